package org.bratezo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.DatabaseBuilder;

/**
 * Test helper: loads the test settings and builds the test database with the program's own
 * DatabaseBuilder, answering its confirmation dialogs with OK.
 */
public final class TestDatabase {

    public static final String SETTINGS = System.getProperty("labmaster.test.settings",
            new File("src/test/resources/labmaster-test.conf").getAbsolutePath());

    private static boolean built = false;

    private TestDatabase() {
    }

    /** Loads the test settings and, once a JVM, rebuilds every table. */
    public static synchronized void build() {
        // Settings are loaded on every call; only the schema rebuild below is done once.
        Common.build(SETTINGS);
        if (built) {
            return;
        }
        // An empty schema, so each run builds on nothing that an earlier run left.
        Common.executeSQL("drop schema public cascade");
        Common.executeSQL("create schema public");
        // On the event thread, as a modal dialog shown from another thread can miss its answer.
        Thread answerer = answerDialogs(JOptionPane.OK_OPTION);
        try {
            edt(() -> new DatabaseBuilder().buildTables());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            // Stops the answerer even when the build fails; it leaves its loop on the interrupt.
            answerer.interrupt();
        }
        // Any windows the builder left are disposed, so tests start with none showing.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        // Set only after the build succeeds, so a build that throws is tried again by the next
        // call.
        built = true;
    }

    /**
     * Starts a daemon thread that answers every option pane dialog shown with the given value,
     * until it is interrupted.
     */
    public static Thread answerDialogs(final Object answer) {
        return answerDialogs(answer, 0);
    }

    /** As answerDialogs(answer), answering a pane only once it has shown for the given milliseconds. */
    public static Thread answerDialogs(final Object answer, final long patience) {
        Thread t = new Thread() {
            // Records when each pane was first seen. Entries are never removed, so the map holds
            // every pane met while the thread runs.
            private final Map<JOptionPane, Long> seen = new HashMap<JOptionPane, Long>();

            public void run() {
                while (!isInterrupted()) {
                    for (Window w : Window.getWindows()) {
                        final JOptionPane pane = w instanceof JDialog && w.isShowing() ? findPane(w) : null;
                        // A pane is answered from the second time it is seen, once the event
                        // that resets its value on showing has been handled.
                        if (pane != null && seen.putIfAbsent(pane, Long.valueOf(System.currentTimeMillis())) != null
                                && System.currentTimeMillis() - seen.get(pane).longValue() >= patience) {
                            // On the event thread, to a pane still showing, and always as a
                            // change of value, which is what closes the dialog.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    if (pane.isShowing()) {
                                        if (answer.equals(pane.getValue())) {
                                            pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                                        }
                                        pane.setValue(answer);
                                    }
                                }
                            });
                        }
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // A daemon, so an answerer that is never interrupted does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Finds the first component of the given class under a container, or null. */
    public static <T extends Component> T find(Container parent, Class<T> type) {
        // Searches depth first in component order; the parent itself is never matched.
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Finds the button with the given text under a container, or null. */
    public static JButton button(Container parent, String text) {
        for (Component c : parent.getComponents()) {
            // Exact, case-sensitive match on the button text.
            if (c instanceof JButton && text.equals(((JButton) c).getText())) {
                return (JButton) c;
            }
            if (c instanceof Container) {
                JButton found = button((Container) c, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Something a user does on a screen, run by edt. */
    public interface Action {
        void run() throws Exception;
    }

    /**
     * Does what a user does on a screen: on the event thread, waiting for it. A message it shows
     * that is still unanswered after a second (time for a test's own answerer) is answered with
     * OK, so the test thread is never left waiting on a dialog.
     */
    public static void edt(final Action action) throws Exception {
        edt(new java.util.concurrent.Callable<Object>() {
            public Object call() throws Exception {
                action.run();
                return null;
            }
        });
    }

    /** As edt(Action), returning what the call returns. */
    @SuppressWarnings("unchecked")
    public static <T> T edt(final java.util.concurrent.Callable<T> call) throws Exception {
        // When already on the event thread the call runs directly, because invokeAndWait cannot be
        // called from it and would throw.
        if (SwingUtilities.isEventDispatchThread()) {
            return call.call();
        }
        // Slot 0 holds the result and slot 1 anything thrown on the event thread, so that it is
        // rethrown on the calling thread.
        final Object[] result = new Object[2];
        // A patience of one second leaves each dialog to the test's own answerer first. Only what
        // that answerer leaves unanswered gets OK.
        Thread answerer = answerDialogs(JOptionPane.OK_OPTION, 1000);
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        result[0] = call.call();
                    } catch (Throwable t) {
                        result[1] = t;
                    }
                }
            });
        } finally {
            answerer.interrupt();
        }
        if (result[1] instanceof Error) {
            throw (Error) result[1];
        }
        if (result[1] != null) {
            throw (Exception) result[1];
        }
        return (T) result[0];
    }

    private static JOptionPane findPane(Window w) {
        return find(w, JOptionPane.class);
    }

    /** Waits up to ten seconds for a showing window of the given class. */
    public static <T extends Window> T waitForWindow(Class<T> type) throws InterruptedException {
        // Up to 500 polls of 20 ms; null if no such window shows in time.
        for (int i = 0; i < 500; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(20);
        }
        return null;
    }
}
