package com.valbeza.lang;

import java.lang.reflect.Field;

/**
 * Implemented by a container that lets PropertyList reach its own, possibly private, fields,
 * usually with getClass().getDeclaredFields(), getDeclaredField(name) and field.get(this).
 */
public interface FieldAccess {

   /**
    * When implemented with getClass().getDeclaredFields(), inherited fields are left out.
    */
   public Field[] getDeclaredFields() throws Exception;

   public Field getDeclaredField(String name) throws NoSuchFieldException;

   /**
    * Called inside the container, field.get passes Java's access check for private fields.
    */
   public Object getFieldObject(Field f) throws Exception;
}
