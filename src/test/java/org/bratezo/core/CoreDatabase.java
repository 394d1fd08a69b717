package org.bratezo.core;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.bratezo.LabMaster.dbms.DatabaseBuilder;
import org.bratezo.TestDatabase;

/**
 * Test helper for the core programs: like their own database (README: config/core.conf), they run
 * on schema labcore of the test database, built by the program's own DatabaseBuilder with the
 * LabMaster STAFF table declined, so the core Staff table stands in its place.
 */
public final class CoreDatabase {

    private static File settings;

    private CoreDatabase() {
    }

    /** The core settings: the test settings, with the connection on schema labcore. */
    public static synchronized String settings() throws IOException {
        // Built at most once a JVM, guarded by the synchronized method.
        if (settings == null) {
            List<String> lines = new ArrayList<String>();
            for (String line : Files.readAllLines(new File(TestDatabase.SETTINGS).toPath(), StandardCharsets.UTF_8)) {
                // Only the URL line changes: "URL x" becomes "URL x?currentSchema=labcore". Other
                // lines are copied untrimmed.
                lines.add(line.trim().startsWith("URL ") ? line.trim() + "?currentSchema=labcore" : line);
            }
            settings = File.createTempFile("core", ".conf");
            settings.deleteOnExit();
            Files.write(settings.toPath(), lines, StandardCharsets.UTF_8);
            Common.build(settings.getPath());
            // Dropped with cascade, so each run builds labcore from nothing.
            Common.executeSQL("drop schema if exists labcore cascade");
            Common.executeSQL("create schema labcore");
            Thread answerer = answerBuilder();
            try {
                TestDatabase.edt(() -> new DatabaseBuilder().buildTables());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            } finally {
                answerer.interrupt();
            }
            // Disposes whatever windows the builder left.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        }
        return settings.getPath();
    }

    /** Loads the core settings, building schema labcore once a JVM. */
    public static void build() {
        try {
            Common.build(settings());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Presses a button on the event thread, as a user does, without waiting for a modal dialog. */
    public static void press(final javax.swing.AbstractButton button) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** A private field of a screen or dialog, read as the user sees it. */
    public static <T> T field(Object owner, String name, Class<T> type) throws Exception {
        // Looks only on the runtime class, so a field declared in a superclass is not found.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return type.cast(f.get(owner));
    }

    /** Waits up to ten seconds for a window to close. */
    public static boolean waitForHidden(Window w) throws InterruptedException {
        // Up to 500 polls of 20 ms, ten seconds in all.
        for (int i = 0; i < 500 && w.isShowing(); i++) {
            Thread.sleep(20);
        }
        return !w.isShowing();
    }

    /** The first column of the first row of a query, or null. */
    public static Object query(String sql, Object... params) throws java.sql.SQLException {
        java.sql.PreparedStatement ps = Common.getConnection().prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        java.sql.ResultSet rs = ps.executeQuery();
        // Only the first column of the first row is read; null when there is no row.
        Object value = rs.next() ? rs.getObject(1) : null;
        // Closing the statement also closes its result set.
        ps.close();
        // Strings are trimmed, so a padded char value still equals "EXPIRED".
        return value instanceof String ? ((String) value).trim() : value;
    }

    /** Answers the builder's confirmations as the administrator does: OK, except for table STAFF. */
    private static Thread answerBuilder() {
        Thread t = new Thread() {
            private final Set<JOptionPane> seen = new HashSet<JOptionPane>();

            public void run() {
                while (!isInterrupted()) {
                    for (Window w : Window.getWindows()) {
                        final JOptionPane pane = w instanceof JDialog && w.isShowing()
                            ? TestDatabase.find(w, JOptionPane.class) : null;
                        // A pane is answered from its second sighting, as
                        // TestDatabase.answerDialogs does.
                        if (pane != null && !seen.add(pane)) {
                            // Declining STAFF leaves the core Staff table in its place.
                            final Object answer = String.valueOf(pane.getMessage()).endsWith("table STAFF")
                                ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION;
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    if (pane.isShowing()) {
                                        // Reset first, so the answer is always a change of value,
                                        // which is what closes the dialog.
                                        pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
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
        t.setDaemon(true);
        t.start();
        return t;
    }
}
