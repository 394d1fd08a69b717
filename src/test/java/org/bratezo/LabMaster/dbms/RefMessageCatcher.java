package org.bratezo.LabMaster.dbms;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.bratezo.TestDatabase;

/**
 * Test helper: answers option pane dialogs with OK and keeps the message of the first one shown.
 */
class RefMessageCatcher {

    /**
     * Starts answering at construction, so any option pane is OKed as soon as it appears.
     */
    private final Thread answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
    /**
     * Written by the watcher and read by the test thread.
     */
    private volatile String message;
    private final Thread watcher = new Thread() {
        public void run() {
            // Stops once a message is held, so only the first one is kept.
            while (message == null && !isInterrupted()) {
                for (Window w : Window.getWindows()) {
                    JOptionPane pane = w instanceof JDialog && w.isShowing() ? TestDatabase.find(w, JOptionPane.class) : null;
                    if (pane != null && message == null) {
                        message = String.valueOf(pane.getMessage());
                    }
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    };

    RefMessageCatcher() {
        // A daemon thread, so a watcher left running cannot keep the JVM alive.
        watcher.setDaemon(true);
        watcher.start();
    }

    /** Waits up to five seconds for a message, stops answering, and returns it (or null). */
    String message() throws InterruptedException {
        // Returns early once a message is held. Both threads are stopped afterwards, even without
        // a message.
        watcher.join(5000);
        watcher.interrupt();
        answerer.interrupt();
        return message;
    }
}
