/*
 * Tests flotsam's main menu against its own database, which is built once for the class. Each test
 * creates a mainMenu without showing it and triggers an action by clicking a button or item on the
 * event thread, or by calling its handler directly with a null event. Modal dialogs are answered
 * by helper threads from TestDatabase, or by the test itself through invokeAndWait. Results are
 * checked through database queries, through fields read by reflection from FlotsamDatabase.get, or
 * by the window that appears. The item helper searches the menu bar and nested menus depth-first.
 */
package org.bratezo.flotsam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.security.Permission;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.bratezo.QueryTool;
import org.bratezo.TestDatabase;
import org.bratezo.flotsam.dbms.Common;
import org.bratezo.util.JDBCAdapter;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** flotsam's main menu: its menus, Exit, Help > About, Admin > Create Database and Admin > SQL Query. */
public class MainMenuTest {

    @BeforeClass
    public static void buildDatabase() {
        // Loads flotsam's settings and runs its builder with builder dialogs answered OK, once for
        // the class.
        FlotsamDatabase.build();
    }

    @After
    public void closeWindows() {
        FlotsamDatabase.closeWindows();
    }

    @Test
    public void menusOfferEveryJob() {
        // The menu is constructed but never shown; only its menu bar is searched.
        mainMenu menu = new mainMenu();
        JMenuBar bar = menu.getJMenuBar();
        assertNotNull(item(bar, "Sequences", "Play a sequence"));
        assertNotNull(item(bar, "Config", "Classifications"));
        assertNotNull(item(bar, "Run", "Query database"));
        assertNotNull(item(bar, "Load", "Selected Images (preview)"));
    }

    /** Exit and File > Exit both close flotsam's connection and stop the program with status 0. */
    @Test
    public void exitButtonAndFileExitStopTheProgram() throws Exception {
        mainMenu menu = new mainMenu();
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything, so only checkExit acts: System.exit(status) becomes a
        // SecurityException with the message "exit status".
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The same checks run for the quit button and then for File > Exit.
            for (javax.swing.AbstractButton exit : new javax.swing.AbstractButton[] { menu.quitButton, menu.exitMenu }) {
                // The connection is requested before each press, so the second round also starts
                // after a fresh request following the first exit.
                Common.getConnection();
                try {
                    // The exit's SecurityException must reach the catch below through
                    // TestDatabase.edt; if nothing is thrown, fail is reached.
                    TestDatabase.edt(() -> exit.doClick(0));
                    fail("no exit");
                } catch (SecurityException e) {
                    assertEquals("exit 0", e.getMessage());
                }
                // Field cx, read through a new Common instance, must be null once the exit has
                // run.
                assertNull(FlotsamDatabase.get(new Common(), "cx"));
            }
        } finally {
            // Restored in finally so that later code can exit normally.
            System.setSecurityManager(old);
        }
    }

    @Test
    public void helpAboutShowsTheAboutBox() throws Exception {
        final mainMenu menu = new mainMenu();
        // invokeLater keeps the modal about box from blocking the test thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                menu.aboutMenuItem.doClick(0);
            }
        });
        DataDisplay_AboutBox about = TestDatabase.waitForWindow(DataDisplay_AboutBox.class);
        assertNotNull(about);
        assertEquals("About", about.getTitle());
        TestDatabase.edt(() -> TestDatabase.button(about, "OK").doClick(0));
        assertFalse(about.isShowing());
    }

    /** Create Database rebuilds the tables once confirmed; cancelled, it leaves them be. */
    @Test
    public void createDatabaseRebuildsTablesOnlyWhenConfirmed() throws Exception {
        mainMenu menu = new mainMenu();
        // Together with the one author the build leaves, this makes two rows, and a cancelled
        // rebuild must keep both.
        Common.executeSQL("insert into author values('TEMP','Temporary','Author')");
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.CANCEL_OPTION);
        try {
            menu.createDBMS_menuItem_actionPerformed(null);
        } finally {
            answerer.interrupt();
        }
        // The pause lets anything the cancelled call started finish before the count is checked.
        Thread.sleep(500);
        assertEquals("2", FlotsamDatabase.value("select count(*) from author").toString());
        answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        try {
            menu.createDBMS_menuItem_actionPerformed(null);
            // waitFor polls for up to ten seconds and returns an SQL error message while a table
            // is missing, so only an exact match passes.
            assertEquals("6", FlotsamDatabase.waitFor("select count(*) from classification", "6"));
            // After the rebuild, the TEMP author is gone and one author row remains.
            assertEquals("1", FlotsamDatabase.waitFor("select count(*) from author", "1"));
        } finally {
            answerer.interrupt();
        }
    }

    /** SQL Query opens the query tool on flotsam's connection; a select fills its table. */
    @Test
    public void sqlQueryRunsOnFlotsamsConnection() throws Exception {
        mainMenu menu = new mainMenu();
        TestDatabase.edt(() -> menu.sqlQueryItem_actionPerformed(null));
        QueryTool tool = TestDatabase.waitForWindow(QueryTool.class);
        assertNotNull(tool);
        // assertSame checks that the tool holds the very connection object flotsam uses, not
        // merely an equal one.
        assertSame(Common.getConnection(), FlotsamDatabase.get(tool, "conn"));
        FlotsamDatabase.set(tool, "SQL_query", "select author_id, family_name from author");
        TestDatabase.edt(() -> ((JMenuItem) FlotsamDatabase.get(tool, "menuOptionsDisplayResults")).setSelected(true));
        // execute_SQL is private, so it is reached by reflection.
        java.lang.reflect.Method run = QueryTool.class.getDeclaredMethod("execute_SQL");
        run.setAccessible(true);
        TestDatabase.edt(() -> run.invoke(tool));
        JDBCAdapter results = (JDBCAdapter) FlotsamDatabase.get(tool, "dataConnection");
        // Up to 250 polls of 20 ms, about 5 seconds, for rows to arrive.
        for (int i = 0; i < 250 && results.getRowCount() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, results.getRowCount());
        // The only author row is UNKNOWN, read from the first column.
        assertEquals("UNKNOWN", results.getValueAt(0, 0).toString().trim());
    }

    /** SQL Query runs a statement other than a select, once the override is given, on flotsam's connection. */
    @Test
    public void sqlQueryRunsOtherStatementsOnFlotsamsConnection() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                new mainMenu().sqlQueryItem_actionPerformed(null);
            }
        });
        final QueryTool tool = TestDatabase.waitForWindow(QueryTool.class);
        // invokeLater is used because the run stops at the override dialog; invokeAndWait would
        // wait on that modal dialog.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    FlotsamDatabase.set(tool, "SQL_query", "update author set given_name = 'Anon' where author_id = 'UNKNOWN'");
                    java.lang.reflect.Method run = QueryTool.class.getDeclaredMethod("execute_SQL");
                    run.setAccessible(true);
                    run.invoke(tool);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        final javax.swing.JDialog override = TestDatabase.waitForWindow(javax.swing.JDialog.class);
        // A short pause before the dialog is filled in and confirmed.
        Thread.sleep(200);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TestDatabase.find(override, javax.swing.JTextField.class).setText("Freddo");
                TestDatabase.button(override, "OK").doClick(0);
            }
        });
        // Any further dialog shown while the update is awaited is answered with OK.
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        try {
            assertEquals("Anon", FlotsamDatabase.waitFor("select given_name from author where author_id = 'UNKNOWN'", "Anon"));
        } finally {
            answerer.interrupt();
        }
    }

    private static JMenuItem item(java.awt.Container bar, String menu, String text) {
        // A JMenu keeps its items in its popup, so getMenuComponents is used for menus and
        // getComponents for the bar.
        for (java.awt.Component c : bar instanceof JMenu ? ((JMenu) bar).getMenuComponents() : bar.getComponents()) {
            if (c instanceof JMenu && ((JMenu) c).getText().equals(menu)) {
                for (java.awt.Component i : ((JMenu) c).getMenuComponents()) {
                    if (i instanceof JMenuItem && ((JMenuItem) i).getText().equals(text)) {
                        return (JMenuItem) i;
                    }
                }
            }
            // Every submenu is searched recursively as well, so items nested at any depth are
            // found; the first match wins, and null means none.
            if (c instanceof JMenu) {
                JMenuItem found = item((JMenu) c, menu, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
