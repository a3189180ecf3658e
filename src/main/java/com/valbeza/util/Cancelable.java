package com.valbeza.util;

/**
 * An object whose ongoing operations can be canceled.
 */
public interface Cancelable {

   /**
    * Set the cancel state of any ongoing operations.
    */
   public void setCancel(boolean c);

   /**
    * Return true if any operation in progress has been canceled.
    */
   public boolean isCanceled();
}
