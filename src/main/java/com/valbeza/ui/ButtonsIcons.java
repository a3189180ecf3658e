package com.valbeza.ui;

import com.valbeza.util.DataFinder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Loads images by their bare file name: first through DataFinder, so an install image's own
 * copy in the installer's temporary or start folder wins, then the defaults shipped beside this
 * class.
 */
public class ButtonsIcons {

    /**
     * @return the image, or null if there is none of that name
     */
    public ImageIcon getIcon(String filename) {
        ImageIcon icon = null;
        try {
            InputStream in = DataFinder.getStream(filename);
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The whole stream is read first, because ImageIcon takes the image data as one
                // array.
                byte[] buffer = new byte[8192];
                int count = in.read(buffer);
                while (count != -1) {
                    bytes.write(buffer, 0, count);
                    count = in.read(buffer);
                }
                in.close();
                icon = new ImageIcon(bytes.toByteArray());
            } else {
                // A bare name is looked up in this class's package.
                URL url = ButtonsIcons.class.getResource(filename);
                if (url != null) {
                    icon = new ImageIcon(url);
                }
            }
            // ImageIcon reports a width of -1 when the image fails to load; that counts as no
            // image.
            if (icon != null && icon.getIconWidth() <= 0) {
                icon = null;
            }
        } catch (Throwable e) {
            icon = null;
        }
        return icon;
    }

    /**
     * A button with the text and the image; text only if there is no such image.
     */
    public JButton getIconTextButton(String text, String iconFilename) {
        JButton button;
        ImageIcon icon = getIcon(iconFilename);
        if (icon != null) {
            button = new JButton(text, icon);
        } else {
            button = new JButton(text);
        }
        return button;
    }
}
