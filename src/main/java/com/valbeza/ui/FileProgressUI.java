package com.valbeza.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/**
 * A visual indicator for a longer running files operations.
 * Closing the window cancels the operation.
 */
public class FileProgressUI extends JFrame {

	protected volatile boolean ok = true;

	JLabel status;
	JProgressBar progressBar;
	/**
	 * A firewall error makes isOk false even while ok is still true.
	 */
	protected boolean firewallError;
	Exception exceptionError;
	Throwable throwableError;
	private boolean done;

	/**
	 * Closing the window only clears ok; the running operation must poll isOk to stop.
	 */
	void FileProgressUI_WindowClosing(WindowEvent e) {
		userCanceled();
	}

	Box createMainPanel() {
		final int PanelWidth = 400;
		final int Margin = 20;
		EmptyBorder emptyBorder = new EmptyBorder(Margin, Margin, Margin, Margin);
		JPanel p = new JPanel(new GridLayout(2, 1));
		p.setBorder(emptyBorder);
		
		progressBar = new JProgressBar();
		// Default range is 0 to 100 until setProgressBarMaximum changes it.
		progressBar.setMaximum(100);
		p.add(progressBar);

		status = new JLabel("");
		p.add(status);

		Box mainPanel = Box.createVerticalBox();
		mainPanel.add(Box.createRigidArea(new Dimension(PanelWidth, 1)));
		mainPanel.add(p);

		return mainPanel;
	}

	public void setStatus(String text) {
		// Routed through UiLayoutUtilities so updates may come from the worker thread.
		UiLayoutUtilities.update(status, text);
	}

	public void setProgressBarMaximum(int value) {
		progressBar.setMaximum(value);
	}

	/**
	 * Set the value of the progress bar, which must be between
	 * the minimum and maximum values.
	 *
	 * @param value new value
	 * @see #setProgressBarMaximum
	 */
	public void setProgressBar(int value) {
		UiLayoutUtilities.update(progressBar, value);
	}

	/**
	 * This is true if no error occurred and no firewall was detected.
	 */
	public boolean isOk() {
		boolean noError = false;
		if (ok && !firewallError) {
			noError = true;
		}
		return noError;
	}

	/**
	 * This is true when a firewall is detected.
	 */
	public boolean isFirewallError() {
		return firewallError;
	}

	/**
	 * Set an exception to report to the caller.
	 */
	public void setError(Exception e) {
		exceptionError = e;
		ok = false;
	}

	/**
	 * Set an error to report to the caller.
	 */
	public void setError(Throwable e) {
		throwableError = e;
		ok = false;
	}

	/**
	 * The exception that caused the crash.
	 */
	public Exception getError() {
		return exceptionError;
	}

	/**
	 * The exception that caused the crash.
	 */
	public Throwable getThrowableError() {
		return throwableError;
	}

	protected void userCanceled() {
		ok = false;
	}

	/**
	 * Waits until notifyDone has been called, before or during this call. Interruption returns
	 * early.
	 */
	public synchronized void waitUntilDone() {
		try {
			while (!done) {
				wait();
			}
		} catch (InterruptedException ie) {}
	}

	protected synchronized void notifyDone() {
		done = true;
		notify();
	}

	public FileProgressUI() {

		Container c = getContentPane();
		c.add(createMainPanel(), BorderLayout.CENTER);

		setTitle("Getting files...");

		FileProgressUIWindow lWindow = new FileProgressUIWindow();
		addWindowListener(lWindow);

		pack();
		UiLayoutUtilities.centerOnScreen(this);
		
	}

	class FileProgressUIWindow extends WindowAdapter {

		public void windowClosing(WindowEvent event) {
			Object object = event.getSource();
			// Reacts only to its own frame closing.
			if (object == FileProgressUI.this) {
				FileProgressUI_WindowClosing(event);
			}
		}

	}
	
}
