package com.valbeza.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Moves a progress bar along on a timer, wrapping at its maximum, for work whose length is not
 * known, until stop or pause.
 */
public class AutoProgressBar implements ActionListener {

    private static final int Delay = 200;
    private static final int Step = 2;

    private JProgressBar bar;
    private Timer timer;
    private int value;
    private boolean running;

    /**
     * Starts or resumes the animation.
     */
    public synchronized void start() {
        if (timer == null) {
            // Made once and reused by every start. A Swing Timer fires on the event thread every
            // Delay milliseconds.
            timer = new Timer(Delay, this);
        }
        running = true;
        timer.start();
    }

    /**
     * Stops the animation and leaves the bar as it is; a later start begins from the minimum.
     * Stopping twice is harmless.
     */
    public synchronized void stop() {
        halt();
        value = bar.getMinimum();
    }

    /**
     * Stops the animation where it is; a later start resumes from there.
     */
    public synchronized void pause() {
        halt();
    }

    public void actionPerformed(ActionEvent e) {
        int next;
        synchronized (this) {
            // Drops a tick that was already queued when pause or stop came in.
            if (!running) {
                return;
            }
            value += Step;
            // With Step 2 and a maximum of 100, the value goes 98, 100, and then back to the
            // minimum.
            if (value > bar.getMaximum()) {
                value = bar.getMinimum();
            }
            next = value;
        }
        // Called outside the lock, so the lock is not held while the bar is updated.
        UiLayoutUtilities.update(bar, next);
    }

    private final void halt() {
        running = false;
        if (timer != null) {
            timer.stop();
        }
    }

    public AutoProgressBar(JProgressBar bar) {
        this.bar = bar;
        value = bar.getValue();
    }
}
