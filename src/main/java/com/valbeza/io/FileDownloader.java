package com.valbeza.io;

import com.valbeza.ui.FileProgressUI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches one file from a base, an http:, https: or file: URL or a folder, into a folder, with a
 * progress window when the dialog is enabled. Closing the window stops the transfer; isOk tells
 * whether the file arrived whole.
 */
public class FileDownloader extends FileProgressUI {

	private static final int BufferSize = 32 * 1024;
	private static final int ProxyAuthenticationRequired = 407;

	private boolean dialogEnabled = true;

	public void setDialogEnabled(boolean enabled) {
		dialogEnabled = enabled;
	}

	/**
	 * Fetches base/filename into dir/filename and returns when it is done.
	 *
	 * @return isOk()
	 */
	public boolean getFile(String filename, String baseUrl, File dir) {
		File target = new File(dir, filename);
		// Data goes to the .part file first, so a broken transfer never leaves a partial file
		// under the target's name.
		File part = new File(dir, filename + ".part");
		// Starts true on every call; the copy loop stops as soon as isOk turns false.
		ok = true;
		try {
			URL url;
			if (baseUrl.startsWith("http:") || baseUrl.startsWith("https:") || baseUrl.startsWith("file:")) {
				url = new URL(baseUrl.endsWith("/") ? baseUrl + filename : baseUrl + '/' + filename);
			} else {
				url = new File(baseUrl, filename).toURI().toURL();
			}
			setStatus("Getting " + url);
			if (dialogEnabled) {
				show();
			}
			URLConnection connection = url.openConnection();
			if (connection instanceof HttpURLConnection
				&& ((HttpURLConnection)connection).getResponseCode() == ProxyAuthenticationRequired) {
				firewallError = true;
				throw new IOException("A proxy or firewall refused " + url);
			}
			// The length is -1 when the server does not send it; the progress maximum is then left
			// as it was.
			int length = connection.getContentLength();
			if (length > 0) {
				setProgressBarMaximum(length);
			}
			InputStream in = connection.getInputStream();
			dir.mkdirs();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[BufferSize];
				int total = 0;
				int count = in.read(buffer);
				while (count != -1 && isOk()) {
					out.write(buffer, 0, count);
					total += count;
					setProgressBar(total);
					count = in.read(buffer);
				}
			} finally {
				out.close();
				in.close();
			}
			if (isOk()) {
				// The old target is deleted first, as renameTo onto an existing file can fail on
				// some platforms.
				target.delete();
				if (!part.renameTo(target)) {
					throw new IOException("Unable to write " + target.getPath());
				}
			}
		} catch (Throwable e) {
			setError(e);
		}
		// After a good rename there is no .part left; otherwise this removes the partial data.
		part.delete();
		if (dialogEnabled) {
			hide();
		}
		return isOk();
	}

	public FileDownloader() {
		setTitle("Downloading...");
	}
}
