package com.valbeza.io;

import com.valbeza.lang.TimeSharer;
import com.valbeza.util.Base64;
import com.valbeza.util.Cancelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Class for reading and writing JAR file manifests.
 * Provides ability to read and write manifests to and
 * from byte streams.
 * <p>
 * Typical use would be to create the sections of the manifest
 * with JarManifest.createSection(String, String),
 * then to write the manifest as a byte stream with
 * JarManifest.write(OutputStream). 
 * <p>
 * An existing manifest is loaded with
 * JarManifest.parseManifest(InputStream).
 */
public class JarManifest implements Cancelable {

    public static final String Name = "Name";

    public static final String DigestAlgorithms = "Digest-Algorithms";

    public static final String SHADigest = "SHA-Digest";
    public static final String MD5Digest = "MD5-Digest";

    public static final String ManifestVersion = "Manifest-Version";
    public static final String ManifestVersionNumber = "1.0";

    public static final String MetaInformationPathname = "META-INF";

    static final String ManifestFilename = "MANIFEST.MF";

    static final char Space = ' ';
    static final char Colon = ':';

    static final int CarriageReturn = '\r';
    static final int EOL = '\n';
    static final int EOF = -1;

    static final String JarManifestLogFilename = "jarManifest";

    private static Log jarManifestLog;

    boolean isJar;

    // We're parsing.
    InputStream in;

    // We're creating.
    Vector manifest;

    Properties headerSection;

    // For scanning the manifest file stream.
    boolean isPushedBack;
    int pushedBackToken;
    boolean isPushedBackRaw;
    int pushedBackTokenRaw;

    int lineNumber;

    boolean canceled;

    /**
     * Whether a manifest has been parsed or written to a zip stream.
     */
    public boolean isJar() {
        return isJar;
    }

    /**
     * Returns the main section of the manifest.
     *
     * @return  Manifest main header attributes.

     */
    public Properties getHeader() {
        return headerSection;
    }

    void addHeader(String attribute, String value) {
        if (headerSection == null)
            headerSection = new Properties();
        headerSection.put(attribute, value);
    }

    /**
     * Return the items in the manifest.
     * Returns a copy to ensure that the elements
     * aren't changed.
     *
     * @return  Manifest items.
     */
    public Vector getItems() {
        return (Vector)manifest.clone();
    }

    public void clear() {
        // After clear, getItems and write use the new empty vector; the header section is kept.
        manifest = new Vector();
    }

    /**
     * Add a section to the end of the manifest.
     *
     * @param section  Properties of the attribute to value associations.
     */
    public void addSection(Properties section) {
        if (!canceled)
            manifest.addElement(section);
    }

    /**
     * Writes the manifest into the zip output stream.
     */
    public void write(ZipOutputStream zOut)
        throws Exception {

        isJar = true;

        if (!canceled) {
            ZipEntry zEntry = new ZipEntry(getManifestPathname());
            zOut.putNextEntry(zEntry);

            // write the manifest entry to the zip output stream
            PrintWriter out = new PrintWriter(zOut);
            write(out);

            // Close on runtimes before 1.2, otherwise just flush.
            String version = System.getProperty("java.version");
            // Plain string comparison of version text: "1.1.8" sorts before "1.2", while "1.10" or
            // "9" would also sort before "1.2".
            if (version.compareTo("1.2") < 0)
                out.close();
            else
                out.flush();

            zOut.closeEntry();
        }
    }

    /**
     * Write the manifest out to a stream.
     *
     * @param os  The stream to write to.
     */
    public void write(OutputStream os)
        throws Exception {

        if (!canceled) {
            PrintWriter out = new PrintWriter(os);
            write(out);

            // Close on runtimes before 1.2, otherwise just flush.
            String version = System.getProperty("java.version");
            if (version.compareTo("1.2") < 0)
                out.close();
            else
                out.flush();
        }
    }

    /**
     * Persist the manifest to a byte stream.
     */
    public void write(PrintWriter out)
        throws Exception {

        if ((manifest != null) && (!canceled)) {

            // write the manifest version
           out.println(ManifestVersion + ": " + ManifestVersionNumber);

           if (headerSection != null) {
                // Write out the main header section attribute/value pairs
                Enumeration headers = headerSection.propertyNames();
                while (headers.hasMoreElements()) {
                    String attribute = (String)headers.nextElement();
                    String value = headerSection.getProperty(attribute, "");
                    // the version was written above
                    if (!attribute.equals(ManifestVersion))
                        out.println(attribute + ": " + value);
                }
            }

            // Write out a blank line to end the main header section.
            out.println();

            // Write out each section.
            Enumeration sections = manifest.elements();
            while (sections.hasMoreElements() && !canceled) {
                Properties section = (Properties)sections.nextElement();

                // Need to write out the Name attribute as first entry.
                writeAVPair(section, Name, out);

                writeAVPair(section, DigestAlgorithms, out);
                writeAVPair(section, SHADigest, out);
                writeAVPair(section, MD5Digest, out);

                // write a blank line to terminate
                out.println();

                TimeSharer.yield();
            }
        }
    }

    public void writeAVPair(Properties section, String attribute, PrintWriter out)
        throws Exception {

            // Look up the value for the attribute in the section.
            String value = section.getProperty(attribute);
            // A missing attribute is written as the text "null", since getProperty returns null
            // and string concatenation prints it.
            out.println(attribute + ": " + value);
    }

    /**
     * Creates an attribute section for the manifest file
     * with the SHA and MD5 digests of the file's data,
     * plus its pathname in the jar.
     *
     * @param  fullPath  Fully qualified pathname of the file.
     * @param  entryPathname  Relative pathname of the entry in the jar.
     */
    public static Properties createSection(String fullPath, String entryPathname) {
        Properties section = null;

        FileInputStream fIn = null;
        try {
            File f = new File(fullPath);
            fIn = new FileInputStream(f.getPath());

            MessageDigest sha = MessageDigest.getInstance("SHA");
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            DigestInputStream shaIn = new DigestInputStream(fIn, sha);
            // The MD5 stream wraps the SHA stream, so every byte read through entryIn updates both
            // digests in one pass.
            DigestInputStream entryIn = new DigestInputStream(shaIn, md5);

            long totalBytes = 0;

            // Read buffer size; the digests do not depend on it, only how many reads and yields
            // happen per file.
            int MaxBytes = 30 * 1000;

            int bytesRead;
            byte[] bytes = new byte[MaxBytes];

            bytesRead = entryIn.read(bytes);
            // At end of file read returns -1, and that -1 is added to totalBytes, so the logged
            // count is one less than the real size; an empty file logs -1.
            totalBytes = bytesRead;
 
            // Run through the entire stream to get the digest bits.
            //  The read() does the digest.
            while (bytesRead > 0) {

                TimeSharer.yield();

                bytesRead = entryIn.read(bytes);
                totalBytes += bytesRead;
            }

            log("totalBytesRead: " + String.valueOf(totalBytes));

            // Jar entry names use '/', so the platform separator is converted before the name is
            // stored.
            entryPathname = entryPathname.replace(File.separatorChar, '/');

            // Replace colons since the first colon ends the attribute name.
            entryPathname = entryPathname.replace(':', '|');

            // create the manifest section for this entry
            section = new Properties();
            section.put(Name, entryPathname);
            section.put(DigestAlgorithms, "SHA MD5");
            // digest() resets each MessageDigest, so each base64 call must happen exactly once per
            // stream after all bytes have been read.
            section.put(SHADigest, base64(shaIn));
            section.put(MD5Digest, base64(entryIn));
            log("created section for " + entryPathname + " (" + fullPath + ')');

            entryIn.close();
            shaIn.close();
            fIn.close();

        }
        catch (Throwable e) {
            log("Error adding entry to manifest " + entryPathname);
            log(e);
            try {
                if (fIn != null)
                    fIn.close();
            }
            catch (Throwable closeError) {
            }
        }

        return section;
    }

    /**
     * Parse the input stream into the application vector,
     * mostly for use on the client side. Creates a manifest
     * by parsing the input stream. The manifest vector will
     * consist of
     * section-hashtable
     * .
     * .
     * .
     * section-hashtable
     * 
     * @param inStream the manifest stream to process
     * @exception JarException unable to parse the manifest stream
     */
    public void parseManifest(InputStream inStream)
        throws JarException {

        isJar = true;
        lineNumber = 1;

        log("started to parse manifest");

        try {

            in = inStream;

            try {

                // The first section is the main header.
                if (moreTokens()) {
                    headerSection = parseSection();
                }

                log("starting to add sections");

                // Create and add the items to the
                // manifest sections.

                while (moreTokens() && !canceled) {
                    addSection(parseSection());

                    TimeSharer.yield();
                }

                log("finished adding sections");

            }

            catch (IOException e) {
                e.printStackTrace();
                throw new JarException("Unable to parse manifest at line " + lineNumber + ": " + e);
            }

            in.close();
        }

        catch (Exception e) {
             e.printStackTrace();
             throw new JarException("Manifest stream not readable: " + e);
        }

        log("finished parsing manifest");
    }

    public static String getManifestPathname() {
        return MetaInformationPathname + '/' + ManifestFilename;
    }

    public static String getManifestDirname() {
        return MetaInformationPathname;
    }
  
    public static String getManifestFilename() {
        return ManifestFilename;
    }

    Properties parseSection()
        throws JarException, IOException {

        log("starting to parseSection");

        Properties section = new Properties();

        int count = 0;

        // read attribute/value pairs up to a blank line, then skip any blank lines
        int token = nextToken();
        // Attribute lines are read until a blank line or end of stream; each line's first token is
        // pushed back so parseAvPair sees it.
        while (token != EOL && token != EOF && (!canceled)) {
            pushBack(token);
            parseAvPair(section);
            token = nextToken();
            TimeSharer.yield();
        }
        // Collapse any run of blank lines between sections so the next parseSection starts on an
        // attribute character.
        while (token == EOL && token != EOF && (!canceled)) {
            token = nextToken();
            TimeSharer.yield();
        }

        // push back the last token so the parser will know to start with a fresh attribute if it is still running
        pushBack(token);

        log("finished parseSection");

        return section;
    }

    void parseAvPair(Properties section)
        throws JarException, IOException {

        log("starting to parseAvPair");

        StringBuffer attribute = new StringBuffer();

        int token = nextToken();
        // The attribute name ends at the first colon, which is why entry names have colons
        // replaced when sections are created.
        while (token != Colon && (token != EOL) && (token != EOF) && (!canceled)) {
            attribute.append((char)token);
            token = nextToken();
            TimeSharer.yield();
        }

        if (!canceled) {

            if (token != Colon)
                throw new JarException("Colon expected in manifest at line " + lineNumber);

            token = nextToken();
            if (token != Space)
                throw new JarException("Space expected in manifest at line " + lineNumber);

            StringBuffer value = new StringBuffer();
            boolean more = true;
            token = nextToken();

            while (more) {
                // Continuation rule: after a line end, a leading space means the value goes on and
                // that space is dropped; any other token ends the value.
                if (token == EOL) {
                    token = nextToken();
                    // a line starting with a space continues the value
                    if (token != Space) {
                        // end the value and push back the extra char in case it's an attribute
                        pushBack(token);
                        more = false;

                        // save the attribute and value pair to the section
                        section.put(attribute.toString(), value.toString());
                        log("   attribute: " + attribute.toString() + " value: " + value.toString());
                    }
                }
                else if (token == EOF) {
                    more = false;

                    // the last line may end without a line break
                    section.put(attribute.toString(), value.toString());
                }
                else
                    value.append((char)token);

                if (more)
                    token = nextToken();

                TimeSharer.yield();
            }
        }

        log("finished parseAvPair");
    }

    boolean moreTokens() {
        boolean more = true;

        try {
            // Peeks one token and pushes it back; a read failure is treated as end of input.
            int token = nextToken();
            pushBack(token);
            more = (token == EOF ? false : true);
        }
        catch (Exception e) {
            more = false;
        }

        return more;
    }

    int nextToken()
        throws IOException {
        int token;
        // An EOF pushback is sticky: once EOF is reached every later nextToken returns EOF without
        // reading the stream again.
        if (isPushedBack) {
            token = pushedBackToken;
            if (token != EOF)
                isPushedBack = false;
        }
        else if (isPushedBackRaw) {
            token = pushedBackTokenRaw;
            isPushedBackRaw = false;
        }
        else {
            token = in.read();
            // CR LF and a lone CR are both turned into a single EOL; the byte after a lone CR is
            // kept in the separate raw pushback slot.
            if (token == CarriageReturn) {
                token = in.read();
                if (token != EOL) {
                    pushBackRaw(token);
                    token = EOL;
                }
            }
            // lineNumber counts EOLs only when read from the stream, so pushed-back tokens are not
            // counted twice.
            if (token == EOL)
                ++lineNumber;

            if (token == EOF)
                pushBack(token);
        }
        return token;
    }

    private static final String base64(DigestInputStream out) {
        return Base64.toString(out.getMessageDigest().digest());
    }

    void pushBack(int token) {
        isPushedBack = true;
        pushedBackToken = token;
    }

    void pushBackRaw(int token) {
        isPushedBackRaw = true;
        pushedBackTokenRaw = token;
    }

    public void setCancel(boolean c) {
        canceled = c;
    }

    public boolean isCanceled() {
        return canceled;
    }

    private static final void log(String msg) {
        if (jarManifestLog != null)
            jarManifestLog.write(msg);
    }

    private static final void log(Throwable t) {
        if (jarManifestLog != null)
            jarManifestLog.write(t);
    }

    private final void initFields() {
        manifest = new Vector();
        canceled = false;
    } 

    JarManifest(ZipFile zf)
        throws Exception {

        initFields();
        // The log is a static field, so each new JarManifest replaces the log used by the static
        // createSection.
        jarManifestLog = new Log(JarManifestLogFilename);
        if (zf != null) {
            ZipEntry ze = zf.getEntry(getManifestPathname());
            if (ze != null) {
                InputStream inStream = new ZipEntryInputStream(zf, ze);
                parseManifest(inStream);
                inStream.close();
            }
        }
    }

    public JarManifest(File manifest)
        throws Exception {

        initFields();
        jarManifestLog = new Log(JarManifestLogFilename);
        FileInputStream inStream = new FileInputStream(manifest);
        try {
            parseManifest(inStream);
        }
        finally {
            inStream.close();
        }
    }

    public JarManifest(InputStream inStream)
        throws JarException {

        initFields();
        jarManifestLog = new Log(JarManifestLogFilename);
        parseManifest(inStream);
    }

    public JarManifest() {
        initFields();
        jarManifestLog = new Log(JarManifestLogFilename);
    }
}
