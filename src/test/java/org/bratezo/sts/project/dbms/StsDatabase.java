package org.bratezo.sts.project.dbms;

import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.bratezo.TestDatabase;
import org.bratezo.LabMaster.Common;

/**
 * Test helper for the sts screens: builds the LabMaster schema, then the sts tables with the sts
 * DataBaseBuilder on the same connection; opens a screen's dialog as its buttons do, reads rows
 * and catches the message a refusal shows.
 */
final class StsDatabase {

    /**
     * Guards the sts build so that it runs only once; build() is synchronized for this flag.
     */
    private static boolean built = false;

    private StsDatabase() {
    }

    /** Builds the LabMaster schema and, once a JVM, the sts tables over it. */
    static synchronized void build() {
        TestDatabase.build();
        if (!built) {
            new DataBaseBuilder();
            built = true;
        }
    }

    /** Number of rows in a table meeting a condition ("true" for all). */
    static int count(String table, String where) throws Exception {
        // The condition is pasted into the SQL as it is.
        return Integer.parseInt(value("select count(*) from " + table + " where " + where));
    }

    /** The first column of the first row of a query, trimmed, or null. */
    static String value(String sql) throws Exception {
        PreparedStatement s = Common.getConnection().prepareStatement(sql);
        ResultSet rs = s.executeQuery();
        // Null both when there is no row and when the value is SQL NULL.
        String v = rs.next() && rs.getString(1) != null ? rs.getString(1).trim() : null;
        rs.close();
        s.close();
        return v;
    }

    /** Runs a screen's button handler on the event thread and waits for the dialog it opens. */
    static <D extends JDialog> D open(final Runnable button, Class<D> dialog) throws Exception {
        // invokeLater, not invokeAndWait: the button opens a modal dialog, and its handler does
        // not return until that dialog closes.
        SwingUtilities.invokeLater(button);
        D shown = TestDatabase.waitForWindow(dialog);
        // the fields' queued layout work has run once the event queue is empty
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        return shown;
    }

    /** A private field of an object, e.g. the details panel of a dialog or a field of the panel. */
    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only in the object's own class, so the name must be declared
        // there and not in a superclass.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Clicks a button of a window on the event thread and waits for the click to be handled, and
     * for the screen whose modal dialog the click closed to take the result.
     */
    static void click(final Container window, final String text) throws Exception {
        // Returns once the click handler has returned, which includes the closing of any modal
        // dialog the click opened.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TestDatabase.button(window, text).doClick();
            }
        });
        // Two empty passes over the event queue: one for work the click queued, one for work that
        // work queued, such as a screen refreshing its grid after its dialog returns.
        for (int i = 0; i < 2; i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
        }
    }

    /**
     * Clicks a button with option panes answered by the given answer; returns the message of the
     * first pane shown, or null if none was.
     */
    static String clickAnswering(final Container window, final String text, Object answer) throws Exception {
        // A one-element array lets the watcher thread set the message.
        final String[] message = new String[1];
        // Started before the click because a pane shown by the handler is modal; without an
        // answerer the click would never return.
        Thread answerer = TestDatabase.answerDialogs(answer);
        Thread watcher = new Thread() {
            public void run() {
                // Polls every 5 ms and stops at the first pane found, so later panes are not
                // reported.
                while (message[0] == null && !isInterrupted()) {
                    for (Window w : Window.getWindows()) {
                        JOptionPane pane = w instanceof JDialog && w.isShowing() ? TestDatabase.find(w, JOptionPane.class) : null;
                        if (pane != null) {
                            message[0] = String.valueOf(pane.getMessage());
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
        // A daemon thread, so it cannot keep the JVM alive.
        watcher.setDaemon(true);
        watcher.start();
        try {
            click(window, text);
        } finally {
            // Both threads are stopped even when the click throws, so they cannot answer panes in
            // later tests.
            watcher.interrupt();
            answerer.interrupt();
        }
        return message[0];
    }
}
