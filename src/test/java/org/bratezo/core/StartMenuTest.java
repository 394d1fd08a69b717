/*
 * Tests the core main menu end to end. A one-time setup builds the core database and adds two
 * ADMIN menu rows: one naming a real screen class and one naming java.lang.String. The test then
 * starts the program through startMenu.main with the settings path, waits for its frame and clicks
 * menu items from the event thread. A watcher thread records the title of whichever dialog appears
 * when the item that is not a screen is chosen.
 */
package org.bratezo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.bratezo.TestDatabase;
import org.bratezo.core.dbms.ClientTable;
import org.bratezo.core.dbms.NNSMenuItem;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The core main menu, started as the README starts it: with the settings file. */
public class StartMenuTest {

    @BeforeClass
    public static void buildDatabase() {
        // Must come before addItem, because the inserts need the loaded settings and the tables
        // that CoreDatabase builds once per JVM.
        CoreDatabase.build();
        addItem("A1", "Clients", "org.bratezo.core.dbms.ClientTable", 10);
        // java.lang.String is a real class but not a screen, so choosing this item takes the
        // menu's refusal path.
        addItem("A2", "Not a screen", "java.lang.String", 20);
    }

    @After
    public void closeWindows() {
        // Disposing every window after each test keeps one test's frames and dialogs out of the
        // next test's window searches.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    public void opensTheScreenOfTheChosenItemAndRefusesAClassThatIsNone() throws Exception {
        startMenu.main(new String[] { CoreDatabase.settings() });
        JMenuBar bar = TestDatabase.waitForWindow(startMenu.class).getJMenuBar();
        assertEquals(6, bar.getMenuCount());
        click(item(bar, "Admin", "Clients"));
        assertNotNull(TestDatabase.waitForWindow(ClientTable.class));

        // Started with OK_OPTION before the click and interrupted only after the watcher has
        // finished, so it runs for the whole time the refusal dialog can be showing.
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        // A one-element array lets the anonymous thread hand back a value that the test thread
        // reads after join.
        final String[] title = new String[1];
        Thread watcher = new Thread() {
            public void run() {
                try {
                    // Up to 500 passes with a 5 ms sleep, about 2.5 seconds plus scan time; the
                    // loop stops at the first title seen.
                    for (int i = 0; i < 500 && title[0] == null; i++) {
                        for (Window w : Window.getWindows()) {
                            if (w instanceof JDialog && w.isShowing()) {
                                title[0] = ((JDialog) w).getTitle();
                            }
                        }
                        Thread.sleep(5);
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        watcher.start();
        // The watcher is already polling before the click; if no dialog shows in time, title[0]
        // stays null and the assertion fails.
        click(item(bar, "Admin", "Not a screen"));
        watcher.join();
        answerer.interrupt();
        assertEquals("Incorrect Inheritance", title[0]);
    }

    private static JMenuItem item(JMenuBar bar, String menuText, String itemText) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu m = bar.getMenu(i);
            // The menu-text check sits in the loop condition, so items of other menus are never
            // scanned; the first match in bar order wins, and null comes back if nothing matches.
            for (int j = 0; m.getText().equals(menuText) && j < m.getItemCount(); j++) {
                if (m.getItem(j).getText().equals(itemText)) {
                    return m.getItem(j);
                }
            }
        }
        return null;
    }

    private static void click(final JMenuItem item) {
        // invokeLater returns at once, so a modal dialog opened by the click blocks only the event
        // thread, not the test.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                item.doClick();
            }
        });
    }

    private static void addItem(String code, String text, String className, int order) {
        NNSMenuItem row = new NNSMenuItem();
        row.setMenuCode("ADMIN");
        row.setActionCode(code);
        row.setShortDescription(text);
        row.setFullDescription(text);
        row.setClassName(className);
        row.setSortOrder(Integer.valueOf(order));
        row.setAccessLevel(Integer.valueOf(0));
        row.insert();
    }
}
