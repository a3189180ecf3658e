/*
 * Builds Start menu, startup and desktop shortcut changes as string blocks and hands each block to
 * WindowsUtils.runSpec under the programsMenu subcommand. The many overloads only fill in defaults
 * (no Java prefix, useJavaConsole false, user currentUser) and funnel into add or change. For an
 * added item, add derives the program and its argument string with getExecutable and getArguments,
 * then sends a nine-field block; a delete sends just the first four fields. Off Windows, change
 * runs nothing and every method returns false.
 */
package com.valbeza.runtime;

import java.io.File;

/**
 * Start menu items, startup items and desktop shortcuts, made by the helper program's
 * programsMenu subcommand. Each change is a block of lines in the layout the uninstaller writes
 * to specmenu: the action, the folder, the item and the user, then for an added item its
 * program, arguments, start folder, window style and icon.
 */
public class WindowsMenus extends WindowsCmdFile implements WindowsConstants
{
   /**
    * Name of the spec file that change passes to runSpec along with each block.
    */
   private static final String SpecFilename = "specmenu.tmp";
   /**
    * The user field that every overload without a user parameter sends.
    */
   private static final String CurrentUser = "currentUser";

   public boolean addMenuItem(String menuName, String itemName, String dir, String executableFile, String commandLineArguments, String windowStyle, String icon)
   {
      // With no Java prefix, executableFile is treated as a plain program that getExecutable
      // resolves against dir.
      return addMenuItem(menuName, itemName, dir, false, false, false, "", executableFile, commandLineArguments, windowStyle, icon, CurrentUser);
   }

   public boolean addMenuItem(String menuName, String itemName, String dir, boolean useJavaCommandPrefix, boolean useSwing, String javaCommandPrefix,
                              String executableFile, String commandLineArguments, String windowStyle, String icon)
   {
      // This overload has no useJavaConsole parameter and passes false for it.
      return addMenuItem(menuName, itemName, dir, useJavaCommandPrefix, false, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon, CurrentUser);
   }

   public boolean addMenuItem(String menuName, String itemName, String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix,
                              String executableFile, String commandLineArguments, String windowStyle, String icon)
   {
      return addMenuItem(menuName, itemName, dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon, CurrentUser);
   }

   /**
    * @param user "currentUser" or "allUsers"
    */
   public boolean addMenuItem(String menuName, String itemName, String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix,
                              String executableFile, String commandLineArguments, String windowStyle, String icon, String user)
   {
      // Start menu items carry menuName in the folder field, unlike the startup overloads below.
      return add("addProgramsMenu", menuName, itemName, user, dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix,
                 executableFile, commandLineArguments, windowStyle, icon);
   }

   public boolean deleteMenuItem(String menuName, String itemName)
   {
      return deleteMenuItem(menuName, itemName, CurrentUser);
   }

   public boolean deleteMenuItem(String menuName, String itemName, String user)
   {
      // A delete block stops after the user field, so it holds four entries instead of nine.
      return change(new String[] { "deleteProgramsMenu", menuName, itemName, user });
   }

   public boolean addStartupMenuItem(String menuName, String itemName, String dir, String executableFile, String commandLineArguments, String windowStyle, String icon)
   {
      // This overload sends menuName as the folder field, while the overloads below send an empty
      // folder.
      return add("addStartupMenu", menuName, itemName, CurrentUser, dir, false, false, false, "", executableFile, commandLineArguments, windowStyle, icon);
   }

   public boolean addStartupMenuItem(String itemName, String dir, boolean useJavaCommandPrefix, boolean useSwing, String javaCommandPrefix, String executableFile, String commandLineArguments,
                                     String windowStyle, String icon)
   {
      return addStartupMenuItem(itemName, dir, useJavaCommandPrefix, false, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon, CurrentUser);
   }

   public boolean addStartupMenuItem(String itemName, String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix, String executableFile, String commandLineArguments,
                                     String windowStyle, String icon)
   {
      return addStartupMenuItem(itemName, dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon, CurrentUser);
   }

   public boolean addStartupMenuItem(String itemName, String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix, String executableFile, String commandLineArguments,
                                     String windowStyle, String icon, String user)
   {
      // The folder field is sent empty here, matching the four-field block that
      // deleteStartupMenuItem sends.
      return add("addStartupMenu", "", itemName, user, dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix,
                 executableFile, commandLineArguments, windowStyle, icon);
   }

   public boolean deleteStartupMenuItem(String itemName)
   {
      return deleteStartupMenuItem(itemName, CurrentUser);
   }

   public boolean deleteStartupMenuItem(String itemName, String user)
   {
      // Sends the same empty folder field as the add at 995.
      return change(new String[] { "deleteStartupMenu", "", itemName, user });
   }

   /**
    * Desktop shortcuts name their folder first, then the shortcut.
    */
   public boolean addDesktopShortcut(String folderName, String shortcutName, String dir, String executableFile, String commandLineArguments, String windowStyle, String icon)
   {
      // Desktop shortcuts send folderName in the folder field, so a delete must give the same
      // folderName.
      return add("addDesktopShortcut", folderName, shortcutName, CurrentUser, dir, false, false, false, "", executableFile, commandLineArguments, windowStyle, icon);
   }

   public boolean addDesktopShortcut(String folderName, String shortcutName, String dir, boolean useJavaCommandPrefix, boolean useSwing, String javaCommandPrefix, String executableFile, String commandLineArguments,
                                     String windowStyle, String icon)
   {
      return addDesktopShortcut(folderName, shortcutName, dir, useJavaCommandPrefix, false, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon, CurrentUser);
   }

   public boolean addDesktopShortcut(String folderName, String shortcutName, String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix, String executableFile, String commandLineArguments,
                                     String windowStyle, String icon)
   {
      return addDesktopShortcut(folderName, shortcutName, dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix, executableFile, commandLineArguments, windowStyle, icon, CurrentUser);
   }

   public boolean addDesktopShortcut(String folderName, String shortcutName, String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix, String executableFile, String commandLineArguments,
                                     String windowStyle, String icon, String user)
   {
      return add("addDesktopShortcut", folderName, shortcutName, user, dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix,
                 executableFile, commandLineArguments, windowStyle, icon);
   }

   public boolean deleteDesktopShortcut(String folderName, String shortcutName)
   {
      return deleteDesktopShortcut(folderName, shortcutName, CurrentUser);
   }

   public boolean deleteDesktopShortcut(String folderName, String shortcutName, String user)
   {
      return change(new String[] { "deleteDesktopShortcut", folderName, shortcutName, user });
   }

   public static String getExecutable(String dir, boolean useJavaCommandPrefix, boolean useSwing, String javaCommandPrefix, String executableFile)
   {
      return getExecutable(dir, useJavaCommandPrefix, false, useSwing, javaCommandPrefix, executableFile);
   }

   /**
    * For a Java item the Java program that starts the command prefix; otherwise the executable,
    * taken in dir unless its name holds a full path, quoted when it holds a blank.
    */
   public static String getExecutable(String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix, String executableFile)
   {
      String executable;
      if (useJavaCommandPrefix)
      {
         // getCommandArray keeps double quotes inside words, so a quoted Java path stays quoted as
         // the first word; e.g. a prefix of java -cp app.jar gives java.
         String [] words = Exec.getCommandArray(javaCommandPrefix);
         // An empty or blank prefix splits into no words and yields an empty program.
         executable = (words.length > 0) ? words[0] : "";
      }
      else
      {
         File f = new File(executableFile);
         // A relative name is joined to dir, e.g. dir C:\App and run.exe give C:\App\run.exe; an
         // absolute name, or an empty dir, leaves the name as given.
         if (!f.isAbsolute() && dir != null && dir.length() > 0)
            f = new File(dir, executableFile);
         executable = f.getPath();
         // Quoting only names that don't already start with a quote stops a quoted name from being
         // wrapped twice; e.g. C:\My App\run.exe becomes "C:\My App\run.exe".
         if (executable.indexOf(' ') != -1 && !executable.startsWith("\""))
            executable = '"' + executable + '"';
      }
      return executable;
   }

   public static String getArguments(String dir, boolean useJavaCommandPrefix, boolean useSwing, String javaCommandPrefix, String executableFile, String commandLineArguments)
   {
      return getArguments(dir, useJavaCommandPrefix, false, useSwing, javaCommandPrefix, executableFile, commandLineArguments);
   }

   /**
    * For a Java item the rest of the command prefix, its class path adjusted for Swing, then the
    * class and the arguments; otherwise just the arguments.
    */
   public static String getArguments(String dir, boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix, String executableFile, String commandLineArguments)
   {
      StringBuffer arguments = new StringBuffer();
      if (useJavaCommandPrefix)
      {
         // Unlike getExecutable, the prefix is passed through JRE.adjustJreClasspath before it is
         // split, and word 0 is skipped because getExecutable already returns it as the program.
         String [] words = Exec.getCommandArray(JRE.adjustJreClasspath(javaCommandPrefix, dir, false, useSwing));
         for (int i = 1; i < words.length; i++)
            arguments.append(words[i]).append(' ');
         arguments.append(executableFile);
      }
      if (commandLineArguments != null && commandLineArguments.length() > 0)
      {
         // A blank goes in only when something precedes it, so a non-Java item gets just its
         // arguments with no leading blank; null or empty arguments add nothing.
         if (arguments.length() > 0)
            arguments.append(' ');
         arguments.append(commandLineArguments);
      }
      return arguments.toString();
   }

   private final boolean add(String action, String folderName, String itemName, String user, String dir,
                             boolean useJavaCommandPrefix, boolean useJavaConsole, boolean useSwing, String javaCommandPrefix,
                             String executableFile, String commandLineArguments, String windowStyle, String icon)
   {
      // Program and arguments are derived separately from the same inputs; for a Java item they
      // come from splitting the prefix.
      String executable = getExecutable(dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix, executableFile);
      String arguments = getArguments(dir, useJavaCommandPrefix, useJavaConsole, useSwing, javaCommandPrefix, executableFile, commandLineArguments);
      // Field order must match the layout the uninstaller reads back; dir is sent as the start
      // folder as given, even when the program name is absolute.
      return change(new String[] { action, folderName, itemName, user, executable, arguments, dir, windowStyle, icon });
   }

   private final boolean change(String[] block)
   {
      boolean ok = false;
      // The result stays false on any other system, without writing or running anything.
      if (OS.isWindows())
         ok = WindowsUtils.runSpec("programsMenu", SpecFilename, block);
      return ok;
   }

   public WindowsMenus()
   {
   }
}
