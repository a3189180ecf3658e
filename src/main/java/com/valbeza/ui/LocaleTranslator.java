package com.valbeza.ui;

import com.valbeza.io.LineEndingInputFilter;
import com.valbeza.io.Log;
import com.valbeza.runtime.JRE;
import com.valbeza.util.DataFinder;
import com.valbeza.util.StringArray;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import javax.swing.JLabel;

/** LocaleTranslator is used to translate strings based on the default locale.
 *  You can override the locale used if you like.
 *  LocaleTranslator is non-static, so you can instantiate a lot of them.
 */
public class LocaleTranslator {
   // languages
   static final String Spanish = "es";
   static final String Polish = "pl";
   static final String Portuguese = "pt";
   static final String Dutch = "nl";

   // resouce files
   public static final String EnglishResources = "english";
   public static final String SpanishResources = "spanish";
   public static final String GermanResources = "german";
   public static final String FrenchResources = "french";
   public static final String PolishResources = "polish";
   public static final String JapaneseResources = "japanese";
   public static final String PortugueseResources = "portuguese";
   public static final String ItalianResources = "italian";
   public static final String DutchResources = "dutch";

   public static final String DefaultExtension = ".resources";

public static final String LocaleLog = "locale";
private static Log localeLog;

/*
 *  Language information
 */

public static void setFont(JLabel label, Font font) {
   // This reads the JVM default locale, so an earlier setLocale call changes the result. For
   // Japanese, Korean and Chinese the label keeps the font it already has, and the given font is
   // ignored.
   String language = Locale.getDefault().getLanguage();
   if (language.equals(Locale.JAPANESE.getLanguage()) ||
       language.equals(Locale.KOREAN.getLanguage()) ||
       language.equals(Locale.CHINESE.getLanguage()) ||
       language.equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) ||
       language.equals(Locale.TRADITIONAL_CHINESE.getLanguage())
      ) {
      log("don't change font for non-Latin based language");
   } else {
      label.setFont(font);
   }
}

/*
 *  Logging
 */

private final static void log(String s) {
   startLog();
   localeLog.write(s);
}

private final static void log(Throwable e) {
   startLog();
   localeLog.write(e);
}

/**
 * The Log is static and created on the first message, so every LocaleTranslator writes to the one
 * "locale" log.
 */
private final static void startLog() {
   if (localeLog == null) {
      localeLog = new Log(LocaleTranslator.LocaleLog);
   }
}

/*
 *  resources
 */
private String resourceExtension;
private String defaultLanguage;
private LocaleTranslator localeTranslator;
private PropertyResourceBundle localizedBundle;    // resource bundle based on the current locale
private PropertyResourceBundle defaultBundle;      // the default resource bundle
private boolean inited;
private String activeLanguage;

private final void init()
{
   // decide what locale to use
   setResourceBundle();
   inited = true;
   log("inited LocaleTranslator");
} // init

/** get the resource as an input stream
 *  this input stream is text, not binary data
 */
private final InputStream getResourceAsStream(String name) {
   // Each lookup runs only if the previous one returned null: DataFinder first, then the class
   // loader, then the class's resource URL. A lookup that throws is logged and counts as not
   // found.
   InputStream in = null;
   // may not be on CLASSPATH, try DataFinder first
   try {
      in = DataFinder.getStream(name);
   } catch (RuntimeException ex) {
      log(ex);
   }
   // Names without a leading slash resolve against the package of this object's runtime class. The
   // constructor sets localeTranslator before init, so it is not null here.
   Class localeClass = null;
   if (localeTranslator != null) {
      localeClass = localeTranslator.getClass();  // localize the search within this library
   }
   if ((localeClass != null) && (in == null)) {
      try {
         in = localeClass.getResourceAsStream(name);
      } catch (Throwable ex) {
         log(ex);
      }
   }
   if ((localeClass != null) && (in == null)) {
      try {
         URL url = localeClass.getResource(name);  // this will be relative to the current object's package
         if (url != null) {
            in = url.openStream();
         } else {
            log(new StringBuffer("unable to get url for ").append(name).toString());
         }
      } catch (Throwable ex) {
         log(ex);
      }
   } else if (localeClass == null) {
      log("unable to getClass");
   } else if (in != null) {
      log("got stream, but still unable to get resource");
   } else {
      log("unknown error while getting resource as stream");
   }
   return in;
} // getResourceAsStream

/** set the language for  the current Locale.  The language is a two letter lower case code.
 */
public void setLocale(String newLanguage, String newCountry) {
   // This changes the default locale for the whole JVM, not just this translator. Bundles already
   // loaded are not reloaded.
   Locale newLocale = new Locale(newLanguage, newCountry);
   Locale.setDefault(newLocale);
   log(new StringBuffer("setLocale to ").append(newLanguage).append(' ').append(newCountry).toString());
}

/** get the language for the current Locale.  The language is a two letter lower case code.
 */
public String getLanguage() {
   log(new StringBuffer("getLanguage ").append(Locale.getDefault().getLanguage()).toString());
   return Locale.getDefault().getLanguage();
}

/** get the country for the current Locale.  The country is an ISO 3166 code, a two letter upper case code.
 */
public String getCountry() {
   log(new StringBuffer("getCountry ").append(Locale.getDefault().getCountry()).toString());
   return Locale.getDefault().getCountry();
}

/** set the language resource name used when no resources are found
 *  for the user's language, e.g. "english" for the resource files "english.resources"
 *
 *  @param newDefaultLanguage is the default language
 */
public void setDefaultLanguage(String newDefaultLanguage) {
   // The constructor has already loaded the bundles and init never runs again, so a new value does
   // not change what this instance returns.
   defaultLanguage = newDefaultLanguage;
   log(new StringBuffer("setDefaultLanguage to ").append(defaultLanguage).toString());
}

public String getDefaultLanguage() {
   return defaultLanguage;
}

/** set the file extension that will be used to get the resource files.
 *  The resource file name is the language name plus this extension,
 *  for example "english.resources".
 */
public void setLanguageExtension(String newFileExtension)
{
   // Like setDefaultLanguage, this does not reload bundles already loaded by the constructor.
   log(new StringBuffer("setLanguageExtension from ").append(resourceExtension).append(" to ").append(newFileExtension).toString());
   resourceExtension = newFileExtension;
} // setLanguageExtension

public String getLanguageExtension() {
   log(new StringBuffer("getLanguageExtension ").append(resourceExtension).toString());
   return resourceExtension;
}

/** get the value for the given key from the current language resource (.resources) file.
 *  The language resource file used is based on the user's native language.
 *  If the key is not found in the user's native language resource file,
 *  then the key is looked for in the default resource file.
 *  If the key is not found in the default resource file,
 *  then a blank string is returned, " "
 *
 *  @param key a String containing the key that identifies the value.
 *  @return
 *     the value for the given key.
 *     If the language is not found or the key is not found,
 *     then " ".
 */
public String getString(String key) {
   // The result is never null. A key missing from both bundles gives " ".
   String value = null;
   boolean ok = true;
   log(new StringBuffer("getString for ").append(key).toString());
   if (!inited)
   {
      log("! inited");
      init();
   }
   // A key that is present with an empty value is returned as "", because the blank substitute is
   // only used after a lookup fails.
   try {
      value = localizedBundle.getString(key);
   } catch (MissingResourceException e) {
      ok = false;
      log("value missing in locale file");
   }
   if (!ok) {
      try {
         if (defaultBundle != null) {
            value = defaultBundle.getString(key);
            ok = true;
         }
      } catch (MissingResourceException e) {
         ok = false;
         log("value missing in default file");
      }
      // defaultBundle is null when the active file is the English one or the English file could
      // not be read. In that case a missing key goes straight to " ".
      if ((!ok) || (value == null) || (value.length() == 0)) {
         value = " ";
         log("value set to blank");
      }
   }
   log(new StringBuffer("value /").append(value).append('/').toString());
   return value;
}

public String getString(String key, String variable) {
   String variables[];

   variables = new String[1];
   variables[0] = variable;
   return getString(key, variables);
}

public String getString(String key, String[] variables) {
   // Each %VARIABLE% is replaced in order. When the variables run out, the last one is reused. For
   // example, "%VARIABLE% of %VARIABLE% of %VARIABLE%" with {"1", "5"} gives "1 of 5 of 5". A null
   // entry becomes " ".
   String VariableLiteral = "%VARIABLE%";
   String value, variable;
   StringArray sa = new StringArray();
   int varCount, maxVariables;
   int i;
   value = getString(key);
   if (value != null) {
      if (variables != null) {
         sa.setStrings(variables);
         varCount = 0;
         maxVariables = sa.getCount();
         i = value.indexOf(VariableLiteral);
         while (i != -1) {
            variable = sa.getItem(varCount);
            if (variable == null) {
               variable = " ";
            }
            value = new StringBuffer().append(value.substring(0, i)).append(variable).append(value.substring(i + VariableLiteral.length())).toString();
            log(new StringBuffer("   new value /").append(value).append('/').toString());
            i = value.indexOf(VariableLiteral);
            // varCount stops at the last index, which is what repeats the final variable.
            if (varCount < (maxVariables - 1)) {
               varCount++;
            }
         }
      }
   }
   log(new StringBuffer("value /").append(value).append('/').toString());
   return value;
}

/*
 *  Resource bundles
 */

private final void setResourceBundle()
{
InputStream localStream;
String language;
String extension;
InputStream resourceStream;
File japaneseFontFile;

   log("setting resource bundle");
   localStream = null;
   language = Locale.getDefault().getLanguage();
   log(new StringBuffer("user's native language ").append(language).toString());
   // This also normalizes the stored field, so loadResources can later use resourceExtension
   // directly.
   extension = getResourceExtension();
   // Only the language code is matched and the country is ignored. A language with no resource
   // file falls through to defaultLanguage, then to English.
   if (language.equals(Locale.ENGLISH.getLanguage()))
      localStream = findResources(new StringBuffer(EnglishResources).append(extension).toString());
   if (localStream == null)
      if (language.equals(Spanish))
         localStream = findResources(new StringBuffer(SpanishResources).append(extension).toString());
   if (localStream == null)
      if (language.equals(Locale.GERMAN.getLanguage()))
         localStream = findResources(new StringBuffer(GermanResources).append(extension).toString());
   if (localStream == null)
      if (language.equals(Locale.FRENCH.getLanguage()))
         localStream = findResources(new StringBuffer(FrenchResources).append(extension).toString());
   if (localStream == null)
      if (language.equals(Polish))
         localStream = findResources(new StringBuffer(PolishResources).append(extension).toString());
   if (localStream == null)
      if (language.equals(Locale.ITALIAN.getLanguage()))
         localStream = findResources(new StringBuffer(ItalianResources).append(extension).toString());
   if (localStream == null)
      if (language.equals(Portuguese))
         localStream = findResources(new StringBuffer(PortugueseResources).append(extension).toString());
   if (localStream == null)
      if (language.equals(Dutch))
         localStream = findResources(new StringBuffer(DutchResources).append(extension).toString());
   if (localStream == null)
      if (language.equals(Locale.JAPANESE.getLanguage()))
      {
         // Japanese resources are used only if the JRE has a font.properties.ja file. Otherwise
         // the default language is used.
         resourceStream = findResources(new StringBuffer(JapaneseResources).append(extension).toString());
         if (resourceStream != null)
         {
            // "lib" is appended to the Java home with no separator, so this expects
            // getActiveJavaHome to return a path ending in one.
            japaneseFontFile = new File(new StringBuffer().append(JRE.getActiveJavaHome()).append("lib").toString(), new StringBuffer("font.properties.").append(Locale.JAPANESE.getLanguage()).toString());
            // only use the Japanese resources if the JRE has a Japanese font
            if (japaneseFontFile.exists())
               localStream = resourceStream;
            else
            {
               log("Japanese font *not* found");
               try { resourceStream.close(); } catch (IOException e) {}
            }
         }
      }
   if (localStream == null)
   {
      log(new StringBuffer("looking for ").append(defaultLanguage).append(" resources").toString());
      localStream = findResources(new StringBuffer().append(defaultLanguage).append(extension).toString());
   }
   if (localStream == null)
   {
      log("looking for english resources");
      localStream = findResources(new StringBuffer(EnglishResources).append(extension).toString());
      // The default locale becomes en_US here, even if the English file turns out to be missing as
      // well.
      setLocale("en", "US");     // need to set up default English locale
   }
   if (localStream != null)
   {
      loadResources(localStream);
   } else {
      log("Unable to find any resources");
      UiPopups.note("Unable to find any resources");
      // With no resources at all, the JVM exits with status 0 after showing the note.
      System.exit(0);   // abend
   }
} // setResourceBundle

private final InputStream findResources(String filename)
{
InputStream resourceStream;
InputStream localStream;

   resourceStream = null;
   log(new StringBuffer("looking for resource filename ").append(filename).toString());
   localStream = getResourceAsStream(filename);
   if (localStream != null)
   {
      // This records the file name including the extension, e.g. "german.resources". loadResources
      // compares it with the English file name.
      activeLanguage = filename;
      resourceStream = localStream;
      log(new StringBuffer("found resources ").append(activeLanguage).toString());
   }
   return resourceStream;
} // findResources

private final void loadResources(InputStream localStream)
{
String filename;
LineEndingInputFilter in;
InputStream defaultStream;

   in = null;
   defaultStream = null;
   try {
      try {
         in = new LineEndingInputFilter(localStream);
         in.setIsText(true);
         // The stream is read as text through LineEndingInputFilter. If the localized file can't
         // be parsed, a note is shown and the JVM exits.
         localizedBundle = new PropertyResourceBundle(in);
         log("returned from PropertyResourceBunde instantiation");
      } catch (Throwable e) {
         log("Exception getting local resources");
         UiPopups.note(new StringBuffer("Exception getting local resources: ").append(e).toString());
         System.exit(0);               // abend
      } finally {
         if (in != null) {
            in.close();
            in = null;
         }
      } // try for locale resources

      try {
         filename = new StringBuffer(EnglishResources).append(resourceExtension).toString();
         // English is loaded as a separate fallback only when the active file is not the English
         // one.
         if ((activeLanguage == null) ||
             (!activeLanguage.equals(filename)))
         {
            defaultStream = getResourceAsStream(filename);
            if (defaultStream != null)
            {
               in = new LineEndingInputFilter(defaultStream);
               in.setIsText(true);
               defaultBundle = new PropertyResourceBundle(in);
               log(new StringBuffer("found default resources ").append(filename).toString());
            }
         }
      } catch (Throwable e) {
         // A failure here is only logged. Lookups then use the localized bundle alone.
         filename = new StringBuffer(EnglishResources).append(resourceExtension).toString();
         log(new StringBuffer("Exception getting default resources ").append(filename).toString());
         // ignore the exception and use the locale resources
      } finally {
         if (in != null) {
            in.close();
            in = null;
         }
         if (defaultStream != null) {
            defaultStream.close();
            defaultStream = null;
         }
      } // try for default resources

      // The stream passed in from findResources is closed here as well.
      localStream.close();
   } catch (IOException e) {
      log(e);
   }
} // loadResources

/** return the current resourceExtension, or default to ".resources".
 */
private final String getResourceExtension() {
   // null becomes ".resources", and "txt" becomes ".txt".
   if (resourceExtension == null) {
      resourceExtension = DefaultExtension;
      log("using default resources");
   }
   if (!resourceExtension.startsWith(".")) {
      resourceExtension = new StringBuffer(".").append(resourceExtension).toString();
      log(new StringBuffer("added . to resourceExtension ").append(resourceExtension).toString());
   }
   return resourceExtension;
} // getResourceExtension

private final void initDefaults() {
   resourceExtension = DefaultExtension;
   defaultLanguage = EnglishResources;
   inited = false;
   activeLanguage = null;
} // initDefaults

/** Pass in the file extension of the resource files to use.
 */
public LocaleTranslator(String extension) {
   initDefaults();
   // This must be set before init, because getResourceAsStream uses it to find the class for
   // resource lookup.
   localeTranslator = this;
   // A null extension is replaced with ".resources" when the bundles load.
   resourceExtension = extension;
   // The bundles are loaded during construction. If no usable resources are found, the JVM exits.
   init();
   log(new StringBuffer("LocaleTranslator instantiated with ").append(extension).toString());
   log(new StringBuffer("resourceExtension is ").append(resourceExtension).toString());
} // LocaleTranslator

} // class LocaleTranslator
