package com.valbeza.util;

/**
 * Standard Base64 text, with padding and no line breaks, as used for the digests in jar
 * manifests.
 */
public class Base64 {

   /**
    * Every three bytes become four characters; a short final group is padded with '='.
    */
   public static String toString(byte[] bytes) {
      return java.util.Base64.getEncoder().encodeToString(bytes);
   }
}
