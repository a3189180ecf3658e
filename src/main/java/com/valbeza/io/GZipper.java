/*
 * Packs files into a gzip-compressed tar stream and unpacks such streams into a directory, through
 * one TarArchive kept in the archive field between calls. Writing runs from archiveDirectory into
 * archiveFiles, which creates, fills and closes its own archive. Reading needs openGzipFile first,
 * so that the count, filename, extraction and display methods have an archive to work on;
 * closeGzipFile closes it and sets the field back to null. The overloads that take a filename open
 * and close an archive themselves only when none is already open. Each step is written to a log
 * that is created on first use.
 */
package com.valbeza.io;

import com.valbeza.lang.TimeSharer;
import com.valbeza.ui.TextDisplayable;
import com.ice.tar.TarArchive;
import com.ice.tar.TarEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipper {

	/**
	 * The one archive shared by all methods; null whenever none is open, which the read methods
	 * test before touching it.
	 */
	private TarArchive archive;
	private static final String LogName = "gzipper";

	private Hashtable gzipFileCache;
	private Vector badTarFileCache;
	private String inputGzipFilename;
	private Log gzipLog;
	private Vector files;
	private TextDisplayable textDisplay;
	private boolean debugging;

    // Add all the files in dir to out.
	public void archiveDirectory( File outFile, File directory ) throws Exception {
        archiveDirectory( outFile.getPath(), directory.getPath() );
    }

	public void archiveDirectory( String filename, String directory ) throws Exception {
        archiveDirectory( new FileOutputStream( filename ), directory );
    }

	/**
	 * Only the names returned by dir.list() are added, each turned into a full path under
	 * directory, so "a.txt" in "/data" becomes "/data/a.txt".
	 */
	public void archiveDirectory( OutputStream out, String directory ) throws Exception {

        logMsg( "archiveDirectory: " + directory );

        File dir = new File( directory );
        String[] dirFiles = dir.list(); 
        List fileList = new Vector(); 
        for ( int i=0; i<dirFiles.length; i++ ) {
            TimeSharer.yield();
            String filename = dirFiles[i];
            File fromFile = new File( dir, filename );
            fileList.add( fromFile.getPath() );
        }

        // With an empty directory the stream is just closed, so no tar or gzip data is written to
        // it at all.
        if ( fileList.size() > 0 )
            archiveFiles( out, directory, fileList );
        else
            out.close();
    }

	public void archiveFiles( File outFile, File directory, List fileList ) throws Exception {
        archiveFiles( outFile.getPath(), directory.getPath(), fileList );
    }

	public void archiveFiles( String filename, String directory, List fileList ) throws Exception {
        archiveFiles( new FileOutputStream( filename ), directory, fileList );
    }

	public void archiveFiles( OutputStream out, String directory, List fileList ) throws Exception {

        logMsg( "archiveFiles" );

        // Tar data goes through a GZIPOutputStream, so the bytes written to out are a
        // gzip-compressed tar.
        archive = new TarArchive( new GZIPOutputStream( out ) );

        if ( archive != null ) {

            archive.setDebug( debugging );
            archive.setVerbose( debugging );
            archive.setTarProgressDisplay( null );
            archive.setAsciiTranslation( true );

            // The archive is given directory as its root path, the same directory the full paths
            // in fileList are expected to lie under.
            archive.setRootPath( directory );

            for ( int i=0; i<fileList.size(); i++ ) {
                TimeSharer.yield();
                // Each element of fileList must be a String path; any other type throws
                // ClassCastException here.
                String pathname = (String)fileList.get( i );
                File entryFile = new File( pathname );

                TarEntry entry = new TarEntry( entryFile );
                entry.setUSTarFormat();

                archive.writeEntry( entry, true );
                logMsg( "   " + pathname );
            }
            archive.closeArchive();
            // Clearing the field after closing means a later getCount or unarchive call sees no
            // open archive instead of a closed one.
            archive = null;
            logMsg( "   files ziiped: " + fileList.size() );
        }
    }

	/**
	 * Remembers filename so unarchiveFile can reopen the same file; a missing file or a failed
	 * archive setup ends in an exception rather than a false result.
	 */
	public boolean openGzipFile( String filename ) throws Exception {
        boolean ok = true;

        inputGzipFilename = filename;
        logMsg( "opening: " + inputGzipFilename );

        InputStream in = new FileInputStream( inputGzipFilename );

        try {
            archive = new TarArchive( new GZIPInputStream( in ), 10240 );
        } catch ( Exception e ) {
            // Closes the file stream before rethrowing, for example when the file is not valid
            // gzip, so no open file handle is left behind.
            in.close();
            throw e;
        }

        if ( archive != null ) {
            archive.setDebug( debugging );
            archive.setVerbose( debugging );
            archive.setTarProgressDisplay( null );
            archive.setAsciiTranslation( true );
            archive.setKeepOldFiles( false );
            // A display set earlier through setTextDisplay is passed on here, so it may be set
            // before or after opening.
            if ( textDisplay != null )
                archive.setTextDisplay( textDisplay );
        } else {
            ok = false;
        }
        return ok;
    }

	/**
	 * Needs an open archive; calling it while archive is null throws a NullPointerException.
	 */
	public void closeGzipFile() throws Exception {
        logMsg( "closing archive" );
        archive.closeArchive();
        archive = null;
    }

    public void unarchiveAllFiles( String filename, File directory ) throws Exception {
        boolean openedFile = false;

        // Opens the file only if no archive is open, and closes only what it opened here, so an
        // archive the caller opened stays open.
        if ( archive == null ) {
            openGzipFile( filename );
            openedFile = true;
        }

        if ( archive != null )
            unarchiveAllFiles( directory );

        if ( openedFile )
            closeGzipFile();
    }

    public void unarchiveAllFiles( String filename, String dirName ) throws Exception {

        File directory = new File( dirName );

        unarchiveAllFiles( filename, directory );
    }

	public void unarchiveAllFiles( File directory ) throws Exception {

        logMsg( "unarchiveAllFiles to: " + directory.getPath() );
        if ( archive != null )
            archive.extractContents( directory );
        else
            logMsg( "archive null" );
    }

    public void unarchiveFile( String filepath, String dirName ) throws Exception {

        File directory = new File( dirName );

        unarchiveFile( filepath, directory );
    }

    /**
     * If the first extractEntry reports false, the archive is closed, reopened from
     * inputGzipFilename and searched once more; the result of that second try is not checked.
     */
    public void unarchiveFile( String filepath, File directory ) throws Exception {

        logMsg( "unarchiveFile " + filepath );

        // if it couldn't find the file, then reopen the archive and restart unarchiving
        if ( archive != null )
            if ( !archive.extractEntry( directory, filepath ) ) {
                closeGzipFile();
                openGzipFile( inputGzipFilename );
                logMsg( "restarting search for " + filepath );
                archive.extractEntry( directory, filepath );
        }
    }

    /**
     * Any failure, including one while opening, is logged and the method returns 0 instead of
     * throwing.
     */
    public int getCount( String filename ) {
        int count = 0;

        try {
            if ( archive == null ) {
                openGzipFile( filename );
                count = getCount();
                closeGzipFile();
            } else
                count = getCount();
        } catch ( Throwable t ) {
            log( t );
        }
        return count;
    }

    public int getCount() {
        int count = 0;

        try {
            if ( archive != null )
                count = archive.getCount();
        } catch ( Throwable t ) {
            log( t );
        }
        logMsg( "file count: " + String.valueOf( count ) );
        return count;
    }

    /**
     * Returns null when no archive is open or reading the names failed.
     */
    public List getFilenames() {
        List filenames = null;
        try {
            if ( archive != null )
                filenames = archive.getFilenames();
        } catch ( Throwable t ) {
            log( t );
        }
        if ( filenames != null )
            logMsg( "# of files in archive: " + String.valueOf( filenames.size() ) );
        else 
            logMsg( "no filenames in gzip file" );

        return filenames;
    }

    public void setTextDisplay( TextDisplayable td ) {
        textDisplay = td;

        logMsg( "set textDisplay in gzipper" );
        if ( archive != null ) {
            archive.setTextDisplay( textDisplay );
            logMsg( "set textDisplay in archive" );
        }
    }

    /**
     * An open archive's display wins over the one stored here.
     */
    public TextDisplayable getTextDisplay() {
        TextDisplayable td = textDisplay;

        if ( archive != null )
            td = archive.getTextDisplay();
        return td;
    }

    //
    // Logging
    //

	private final void logMsg( String s ) {
        // Makes sure the log exists before the first write.
        startLog();
        gzipLog.write( s );
        if ( debugging ) System.out.println( s ); 
    }

	/**
	 * Unlike logMsg, also shows the message on the text display when one is set.
	 */
	private final void log( String s ) {
        logMsg( s );
        if ( textDisplay != null )
            textDisplay.displayText( s );
    }

	private final void log( Exception e ) {
        startLog();
        gzipLog.write( e );
    }

	private final void log( Throwable e ) {
        startLog();
        gzipLog.write( e );
    }

	private final void startLog() {
        // Creates the Log once, in the directory and under the name that logFile picks.
        if ( gzipLog == null ) {
            File f = logFile();
            gzipLog = new Log( f.getParent(), f.getName() );
        }
    }

	/**
	 * Looks for a file named like the log file plus ".log"; the constructor turns debugging on
	 * from this result.
	 */
	private final boolean logFileExists() {
        File f = logFile();
        File logFile = new File( f.getParent(), f.getName() + ".log" );
        boolean exists = logFile.exists();
        logMsg(  logFile.getPath() + " exists " + exists );
        return exists;
    }


	private final File logFile() {
        File f = null;

        // Uses the temp directory from TempFiles when there is one, otherwise the user.dir
        // property, or "." if that property is unset.
        File tempDir = TempFiles.getDefaultDirectory();
        if ( tempDir != null ) {
            f = new File( tempDir.toString(), LogName );
        } else {
            String dir = System.getProperty( "user.dir", "." );
            f = new File( dir, LogName );
        }
        return f;
    }

	/**
	 * Sets debugging to false first, so the logMsg calls made while logFileExists runs in the
	 * constructor do not print to the console.
	 */
	private final void initFields() {
        gzipFileCache = new Hashtable();
        badTarFileCache = new Vector();
        files = new Vector();
        textDisplay = null;
        debugging = false;
    }

	public GZipper() {
        initFields();
        archive = null;

        // Debug output is on when the log file already exists.
        debugging = logFileExists();

        // This first message is printed to standard output only if the log file was already
        // present.
        logMsg( "debugging " + debugging );
    }
}
