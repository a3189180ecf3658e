package com.valbeza.JExpress.Installer;

import com.valbeza.ui.LocaleTranslator;

/**
 * Static access to the running installer for the panels and helpers that are not handed it.
 */
public class CustomInstaller {

   /**
    * Every method forwards to whatever installer JExpressInstaller.getInstaller() returns at the
    * time of the call.
    */
   public static void logToInstaller(String message) {
      JExpressInstaller.getInstaller().logToInstaller(message);
   }

   public static void logError(String message) {
      JExpressInstaller.getInstaller().logError(message);
   }

   /**
    * The installer's logException takes the object reporting the error first; there is none here,
    * so null is passed.
    */
   public static void logException(String message, Throwable t) {
      JExpressInstaller.getInstaller().logException(null, message, t);
   }

   public static boolean multipleComponents() {
      return JExpressInstaller.getInstaller().multipleComponents();
   }

   public static boolean multipleFileGroups() {
      return JExpressInstaller.getInstaller().multipleFileGroups();
   }

   /**
    * Whether each file-group type is installed in a folder of its own, as a servlet install
    * does.
    */
   public static boolean multipleDirInstall() {
      return JExpressInstaller.getInstaller().isServlet();
   }

   public static String getLanguage() {
      return JExpressInstaller.getInstaller().getLanguage();
   }

   public static LocaleTranslator getCurrentLocale() {
      return JExpressInstaller.getInstaller().getCurrentLocale();
   }

   public static String getLocalizedString(String key) {
      return JExpressInstaller.getInstaller().getLocalizedString(key);
   }
}
