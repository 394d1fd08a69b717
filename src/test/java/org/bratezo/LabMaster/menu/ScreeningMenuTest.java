/*
 * Drives ScreeningMenu through Swing on the TestDatabase seed. Each test shows the window and
 * builds its menu bar on the event thread, then clicks items and waits for the window or side
 * effect the click produces. Rows added under menu code HELP through NNSMenuItem appear only after
 * buildMenus runs again. The class name string chooses what a click does: open a class, run an
 * INTERNAL_EXEC or SYSTEM_EXEC command, or show a message for a class that cannot be found. The
 * last test answers the dbConnection login dialog from a second thread while the test thread is
 * inside the constructor.
 */
package org.bratezo.LabMaster.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bratezo.TestDatabase;
import org.bratezo.dbConnection;
import org.bratezo.core.dbms.NNSMenuHeaderTable;
import org.bratezo.core.dbms.NNSMenuItem;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScreeningMenuTest {

    /**
     * Held in a field so the lambdas and anonymous runnables of each test can reach the window
     * after startMenu assigns it.
     */
    private ScreeningMenu menu;

    @BeforeClass
    public static void buildDatabase() {
        // Runs once for the class; every test reads the seeded menu headers and items.
        TestDatabase.build();
    }

    @After
    public void closeWindows() {
        // Disposes every window, dialogs included, so a wait in the next test cannot find one left
        // over from this one.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    private JMenuBar startMenu() throws Exception {
        menu = new ScreeningMenu();
        // The window is shown first and then built, both on the event thread; the bar is read back
        // only after buildMenus has returned.
        TestDatabase.edt(() -> menu.setVisible(true));
        TestDatabase.edt(() -> menu.buildMenus());
        return menu.getJMenuBar();
    }

    /**
     * Matches menu and item text exactly and returns the first matching item, or null when either
     * text is absent.
     */
    private static JMenuItem item(JMenuBar bar, String menuText, String itemText) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu m = bar.getMenu(i);
            if (m.getText().equals(menuText)) {
                for (int j = 0; j < m.getItemCount(); j++) {
                    if (m.getItem(j).getText().equals(itemText)) {
                        return m.getItem(j);
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void buildsTheMenusSeededByTheBuilder() throws Exception {
        JMenuBar bar = startMenu();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            names.add(bar.getMenu(i).getText());
        }
        // The order of this string is the order of the menus in the bar, so adding or reordering a
        // seeded header changes it.
        assertEquals("[File, Data, Reports, Admin, System, Help]", names.toString());
        assertNotNull(item(bar, "File", "Exit"));
    }

    @Test
    public void systemItemOpensTheScreenItNames() throws Exception {
        JMenuBar bar = startMenu();
        // click only queues the doClick, so the screen opens later; waitForWindow polls for it.
        click(item(bar, "System", "Menu Headers"));
        assertNotNull(TestDatabase.waitForWindow(NNSMenuHeaderTable.class));
    }

    @Test
    public void rebuildShowsAnAddedItemThatOpensItsDialog() throws Exception {
        JMenuBar bar = startMenu();
        addItem("H1", "About", "org.bratezo.LabMaster.menu.AboutSystemDialog", 10);
        addItem("H2", "Rebuild", "INTERNAL_EXEC REBUILD", 20);
        addItem("H3", "Missing", "org.bratezo.NoSuchScreen", 30);
        // The three rows added above show in the Help menu only after this rebuild.
        TestDatabase.edt(() -> menu.buildMenus());
        // invokeAndWait makes sure the rebuild that Rebuild triggers has finished before the next
        // item lookup in the bar.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                item(menu.getJMenuBar(), "Help", "Rebuild").doClick();
            }
        });
        click(item(menu.getJMenuBar(), "Help", "About"));
        assertNotNull(TestDatabase.waitForWindow(AboutSystemDialog.class));

        // A class that is not on the class path is refused with a message.
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        // A one-element array lets the anonymous watcher write the title. The watcher polls up to
        // 500 times at 5 ms, about 2.5 s, for a showing JDialog other than the About dialog.
        final String[] title = new String[1];
        Thread watcher = new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < 500 && title[0] == null; i++) {
                        for (Window w : Window.getWindows()) {
                            if (w instanceof JDialog && w.isShowing() && !(w instanceof AboutSystemDialog)) {
                                title[0] = ((JDialog) w).getTitle();
                            }
                        }
                        Thread.sleep(5);
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        // Started before the click so that the message dialog is seen while it shows.
        watcher.start();
        click(item(menu.getJMenuBar(), "Help", "Missing"));
        // join returns once a title is seen or the polls run out; only then is the answerer
        // stopped.
        watcher.join();
        answerer.interrupt();
        assertEquals("Program Not Found", title[0]);
    }

    @Test
    public void systemExecItemRunsTheCommandAfterThePrefix() throws Exception {
        // nanoTime gives each run a new file name, so a file left by an earlier run cannot make
        // the test pass.
        final java.io.File marker = new java.io.File(System.getProperty("java.io.tmpdir"), "screeningmenu_" + System.nanoTime());
        startMenu();
        // Everything after the SYSTEM_EXEC prefix is the command; touch creates the marker.
        addItem("H5", "Touch", "SYSTEM_EXEC touch " + marker.getPath(), 50);
        TestDatabase.edt(() -> menu.buildMenus());
        click(item(menu.getJMenuBar(), "Help", "Touch"));
        // Polls up to 250 times at 20 ms, about 5 s, because the click is queued and the command
        // runs as a separate process.
        for (int i = 0; i < 250 && !marker.exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(marker.exists());
        marker.delete();
    }

    /** A command that writes much output runs to its end (the timeout stops one left blocked). */
    @Test
    public void systemExecItemRunsANoisyCommandToItsEnd() throws Exception {
        final java.io.File marker = new java.io.File(System.getProperty("java.io.tmpdir"), "screeningmenu_" + System.nanoTime());
        final java.io.File script = java.io.File.createTempFile("noisy", ".sh");
        script.deleteOnExit();
        // The script writes 1,000,000 bytes to stdout and then 1,000,000 to stderr before touching
        // the marker, so the marker exists only if the script got past both writes.
        java.nio.file.Files.write(script.toPath(), ("head -c 1000000 /dev/zero\nhead -c 1000000 /dev/zero >&2\ntouch "
                + marker.getPath() + "\n").getBytes());
        startMenu();
        addItem("H6", "Noisy", "SYSTEM_EXEC timeout 5 sh " + script.getPath(), 60);
        TestDatabase.edt(() -> menu.buildMenus());
        // The click goes through TestDatabase.edt rather than click, and the marker is checked at
        // once with no polling, so the command must have ended by the time that call returns.
        TestDatabase.edt(() -> item(menu.getJMenuBar(), "Help", "Noisy").doClick());
        assertTrue(marker.exists());
        marker.delete();
    }

    /** Chooses a menu item on the event thread, as a user does. */
    private static void click(final JMenuItem item) {
        // invokeLater returns at once, so a click that opens a modal dialog does not block the
        // test thread; callers wait for the outcome themselves.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                item.doClick();
            }
        });
    }

    /**
     * The row goes under menu code HELP, so it shows in the Help menu after the next buildMenus.
     * The class name carries the action and the sort order places the item.
     */
    private static void addItem(String code, String text, String className, int order) {
        NNSMenuItem row = new NNSMenuItem();
        row.setMenuCode("HELP");
        row.setActionCode(code);
        row.setShortDescription(text);
        row.setFullDescription(text);
        row.setClassName(className);
        row.setSortOrder(Integer.valueOf(order));
        row.setAccessLevel(Integer.valueOf(0));
        row.insert();
    }

    @Test
    public void logInDialogTakesUserNameAndPassword() throws Exception {
        // Waits for the login dialog, types the user name and password, and presses OK. Exceptions
        // are swallowed, so a failure shows up as wrong values in the asserts.
        Thread typist = new Thread() {
            public void run() {
                try {
                    dbConnection dialog = TestDatabase.waitForWindow(dbConnection.class);
                    TestDatabase.edt(() -> TestDatabase.find(dialog, JTextField.class).setText("clerk"));
                    TestDatabase.edt(() -> TestDatabase.find(dialog, JPasswordField.class).setText("secret"));
                    TestDatabase.edt(() -> TestDatabase.button(dialog, "OK").doClick());
                } catch (Exception e) {
                }
            }
        };
        typist.start();
        // The asserts follow the constructor directly, so they rely on it returning only after OK
        // is pressed; this is why the typist is started first.
        dbConnection login = new dbConnection(new JDialog().getRootPane(), false);
        assertEquals("clerk", login.getUserName());
        assertEquals("secret", login.getPassword());
    }
}
