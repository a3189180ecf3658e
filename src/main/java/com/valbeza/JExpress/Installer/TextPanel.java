/*
 * Shows a text resource, such as a licence or readme, in a read-only, word-wrapped text area
 * inside an installer wizard panel. setTextFilename stores the bare file name and marks whether it
 * ends in .html or .htm. The first setActive(true) starts a background thread whose run calls
 * getFile, then yields until the volatile gotFile flag is set before it enables Next and shows the
 * text. getFile reads the resource line by line into the shared text buffer, trying a
 * language-specific name before the plain one. If loading fails, run skips ahead to the next
 * panel.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.io.LineEndingInputFilter;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

// A panel for the installer, used to display text files.

public class TextPanel extends WizardPanel implements InstallPropertyNames, Runnable {

    // Panel state
    static final String Loading = "loading";
    static final String Displaying = "displaying";
    static final boolean debugging = false;

    // filenames
    protected String filename;

    // text
    protected StringBuffer text;

    // state
    protected volatile boolean gotFile;
    /**
     * Set only by setActive(true) and reset by initState, so once the panel has been shown it
     * stays active. It gates setNextButtonEnabled and showText.
     */
    protected boolean active;

    Log log;

    // components
    JTextArea textArea;
    JViewport displayViewport;

    // run/threading
    Thread thread;
    boolean startedRun;

    // html
    boolean isHtml;

    /**
     * Next is disabled while reading and re-enabled at the end whatever the outcome. Any Throwable
     * is caught, logged through the installer and turned into a false return.
     */
    public boolean getFile() {
        boolean ok = true;
        setNextButtonEnabled(false);
        log("getting file");
        try {
            if (filename == null) {
                throw new FileNotFoundException("null");
            }
            if (filename.length() <= 0) {
                throw new FileNotFoundException(filename);
            }

            String originalFilename = filename;

            // First, try to get a translated file. If that can't be found, use the default.
            String languageExt = "." + JExpressInstaller.getInstaller().getLanguage();
            log("extension " + languageExt);

            // For example, filename "license.txt" with language "en" gives "license.txt.en".
            String newFilename = filename + languageExt;
            log("filename is " + newFilename);

            File f = new File(newFilename);

            InputStream fIn = null;
            try {
                // Lookup uses only the last path component of f. An exception here is logged and
                // treated as not found, so the default name is tried next.
                fIn = JExpressInstaller.getInstaller().getResourceAsStream(f.getName());
            } catch (Exception npe) {
                log(npe);
            }
            if (fIn == null) {
                log("trying default filename " + filename);
                f = new File(filename);
                // This fallback lookup is not guarded, so its exceptions reach the outer catch.
                fIn = JExpressInstaller.getInstaller().getResourceAsStream(f.getName());
            }
            if (fIn == null) {
                throw new FileNotFoundException(filename);
            }

            // The filter receives the untranslated name even when the translated resource was
            // opened.
            LineEndingInputFilter leIn = new LineEndingInputFilter(originalFilename, fIn);
            BufferedReader in = new BufferedReader(new InputStreamReader(leIn));
            text = new StringBuffer();

            String line = in.readLine();
            while (line != null) {
                log(line);
                // readLine strips line terminators, so the platform separator is appended again
                // after each line.
                text.append(line + System.getProperty("line.separator"));
                line = in.readLine();
                Thread.yield();
            }
            in.close();
            leIn.close();
            fIn.close();

            log(f.getPath() + " received");

            // make sure text is updated
            showText();

            // Set after showText, so a waiting setActive only continues once the buffer is
            // complete.
            gotFile = true;

            if (active) {
                log("Panel is active");
            }

        } catch (Throwable e) {
            ok = false;
            String msg = "Unable to load text file " + filename;
            log(msg);
            JExpressInstaller.getInstaller().logException(this, msg, e);
        }
        setNextButtonEnabled(true);
        return ok;
    }

    // When active, set next button enable state and run as a thread if
    // not already initialized
    public void setActive(boolean active) {

        // ignore being set to not active, for text panels we only change the text when active
        // so panels stays up until we change it when we become active again.
        if (active) {
            log("Panel active: " + String.valueOf(active));

            this.active = active;

            // The loader thread starts only while nothing has been loaded yet.
            if (!gotFile) {
                new Thread(this).start();
            }
            // Waits for the loader thread to set gotFile. run sets it even when getFile fails, so
            // the loop always finishes once run completes.
            while (!gotFile) {
                Thread.yield();
            }
            setNextButtonEnabled(gotFile);
            showText();
        }
    }

    // file retrieval thread
    public void run() {
        boolean ok = true;
        if (!gotFile) {
            ok = getFile();
        }
        // Set unconditionally so that setActive's wait ends even after a failed load.
        gotFile = true;
        if (ok) {
            setNextButtonEnabled(ok);
        } else {
            // skip this panel if we didn't get a valid file
            showNextPanel();
        }
    }

    protected void setTextFilename(String name) {
        log("Setting filename to " + name);
        // Example: "docs\readme.HTML" becomes "readme.HTML", and isHtml becomes true. If the name
        // contains any backslash, slashes are not checked, so "a\b/c.txt" becomes "b/c.txt".
        filename = trimFilename(name);
        boolean html = false;
        // Lower-casing makes the extension test case-insensitive.
        if (filename.toLowerCase().endsWith(".html") || filename.toLowerCase().endsWith(".htm")) {
            html = true;
        }
        this.isHtml = html;
    }

    protected StringBuffer getText() {
        return text;
    }

    protected void setNextButtonEnabled(boolean enabled) {
        // if the panel isn't active, skip this call
        if (active) {
            getNextButton().setEnabled(enabled);
            // Making Next the root pane's default button lets Enter advance the wizard.
            getRootPane().setDefaultButton(getNextButton());
        }
    }

    protected void showText() {
        if (active) {
            log("Showing text: " + text.toString());
            // When inactive, a single space is shown instead, so the real text appears only after
            // activation.
            updateText(text.toString());
        } else {
            // make sure we draw a blank until we're active, then we show the real
            // text
            updateText(" ");
        }
    }

    private final void updateText(String t) {
        // update the text area, then refresh the viewport at its current position
        UiLayoutUtilities.update(textArea, t);
        // The position is read after the text change and then handed to UiLayoutUtilities to
        // refresh the viewport there.
        Point p = displayViewport.getViewPosition();
        UiLayoutUtilities.update(displayViewport, p);
    }

    /**
     * Cuts everything up to and including the last backslash, or the last slash if there is no
     * backslash. A name with neither is returned unchanged.
     */
    private final String trimFilename(String name) {
        // chop off directories if there are any:
        int i = name.lastIndexOf('\\');
        if (i < 0) {
            i = name.lastIndexOf('/');
        }
        if (i >= 0) {
            name = name.substring(i + 1);
        }
        return name;
    }

    private final String getLocalizedString(String key) {
        return JExpressInstaller.getInstaller().getLocalizedString(key);
    }

    protected void log(String msg) {
        log.write(msg);
    }

    protected void log(Throwable e) {
        log.write(e);
        // Besides the log, the trace also goes to standard error.
        e.printStackTrace();
    }

    void debug(String text) {}

    /**
     * Resets all flags so a new panel starts unloaded, inactive and treated as plain text.
     */
    private final void initState() {
        gotFile = false;
        active = false;
        startedRun = false;
        isHtml = false;
    }

    public TextPanel(PropertyList properties, Log errorLog) {

        super(properties, errorLog);

        // Must run before anything reads gotFile or active.
        initState();

        log = new Log("textpanel");

        String loadingString = getLocalizedString("LoadingFile");

        // The localized "LoadingFile" string is the buffer's content until getFile replaces the
        // buffer.
        text = new StringBuffer(loadingString);

        final int Margin = 12;
        Border emptyBorder = new EmptyBorder(Margin, Margin, Margin, Margin);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(emptyBorder);

        JPanel displayPanel = new JPanel();
            GridBagControl gc = new GridBagControl(displayPanel);
                GridBagConstraints textAreaConstraints = gc.getConstraints();
                textAreaConstraints.fill = GridBagConstraints.BOTH;
                textAreaConstraints.weightx = 1.0;
                textAreaConstraints.weighty = 1.0;
                // The text area starts with the loading message copied from the buffer.
                textArea = new JTextArea(text.toString());
                textArea.setEditable(false);
                textArea.setLineWrap(true);
                textArea.setWrapStyleWord(true);
            // With no horizontal scrollbar, line wrapping at word boundaries keeps long lines
            // within the viewport width.
            JScrollPane displayScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            displayViewport = displayScrollPane.getViewport();
            displayViewport.add(textArea);
            gc.endRow(textAreaConstraints, displayScrollPane);
        add(displayPanel);

        Action action = new Action();
    }

    // A class for catching button clicks
    class Action implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
        }
    }
}
