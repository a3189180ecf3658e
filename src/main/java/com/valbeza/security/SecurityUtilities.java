package com.valbeza.security;

import com.valbeza.util.Base64;

import java.security.MessageDigest;

/**
 * Digests, in the SHA and Base64 form that jar manifests also use.
 */
public class SecurityUtilities {

   /**
    * The SHA digest of the text's UTF-8 bytes, as Base64 text. An installer's
    * installPasswordDigest is this digest of its password.
    */
   public static String toDigestString(String text) {
      String digest = null;
      try {
         // In the standard Java providers, "SHA" is SHA-1.
         MessageDigest sha = MessageDigest.getInstance("SHA");
         // Using UTF-8 gives the same digest whatever the platform's default charset.
         digest = Base64.toString(sha.digest(text.getBytes("UTF-8")));
      }
      catch (Exception e) {
         // Every Java runtime has SHA and UTF-8.
         throw new IllegalStateException(e.toString());
      }
      return digest;
   }
}
