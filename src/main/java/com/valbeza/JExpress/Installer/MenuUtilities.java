package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.runtime.OS;
import com.valbeza.util.PropertyList;

/**
 * Utilities.
 */
public class MenuUtilities implements JExpressConstants, InstallerConstants, InstallPropertyNames {

   Log log;

   /**
    * Return true if the menu item is ok to install.
    */
   public static boolean menuOk( PropertyList menuProperties, PropertyList installerProperties, Log log )
      {
      // Starts true and is cleared by any failed check; later checks run only while it is still
      // true.
      boolean ok = true;

      // Stays empty when the platform's required name is missing, but then ok is false and the
      // name is never used.
      String name = "";
      String longName = menuProperties.getProperty( "longName", "" ).trim();
      String shortName = menuProperties.getProperty( "shortName", "" ).trim();

      // Windows uses the long name, other platforms the short name
      if ( OS.isWindows() )
         {
         // On Windows a menu item needs a long name; a blank or whitespace-only one skips the
         // item.
         if ( longName.length() > 0 ) name = longName;
         else
            {
            ok = false;
            logMessage( log, shortName + " does not include a long name so it won't be installed on Windows." );
            }
         }
      else
         {
         // Every other platform needs a short name instead.
         if ( shortName.length() > 0 ) name = shortName;
         else
            {
            ok = false;
            logMessage( log, longName + " does not include a short name so it won't be installed on this OS." );
            }
         }

      /*
       * Check the install type. If it doesn't match, skip the menu item.
       */

      if ( ok )
         {
         // The install type only matters when the user could choose files, components or
         // directories; otherwise every named item is installed.
         boolean customFileSelection
            = ( ( CustomInstaller.multipleFileGroups() || CustomInstaller.multipleComponents() )
                || CustomInstaller.multipleDirInstall() );

         if ( customFileSelection )
            {
            String installType = installerProperties.getProperty( "installType", "" ).trim();
            String associatedInstallType = menuProperties.getProperty( "associatedInstallType", "" ).trim();

            // If either type is blank the item is not filtered by type, except for a servlet,
            // which skips it.
            if ( installType.length() > 0 && associatedInstallType.length() > 0 )
               {
               // don't install a menu item that doesn't belong to the selected install type
               ok = installType.equals( associatedInstallType );

               if ( ok )
                  {
                  // for a servlet, each menu item uses its own application directory
                  if ( JExpressInstaller.getInstaller().isServlet() )
                     {
                     // Copies the per-item directory, keyed as "applicationDirectory" plus the
                     // item name, into the shared key so later steps use this item's directory;
                     // the name must match the key exactly.
                     String dirPath = installerProperties.getProperty( "applicationDirectory" + name );
                     installerProperties.setProperty( "applicationDirectory", dirPath );
                     }
                  }
                  else
                     {
                     logMessage( log, name + " is not associated with the install type: " + installType + ". It is associated with: " + associatedInstallType );
                     }
               }
            else
               {
               // A servlet needs an install type on both sides to pick a per-item directory, so
               // without one the item is skipped.
               if ( JExpressInstaller.getInstaller().isServlet() )
                  ok = false;
               }
            }
         }

      return ok;
      }

   /**
    * Every skip reason goes through here, so log must not be null whenever an item is rejected.
    */
   private final static void logMessage( Log log, String s )
      { log.write( s ); }

   }
