/*
 * Checks the sts screens and the database builder against a database that StsDatabase.build
 * creates once for the whole class. The menu test stores one menu row per screen class, builds a
 * ScreeningMenu from those rows, clicks each item found by its text and waits for the matching
 * window. Windows are disposed after every test. The builder test and the hours test work through
 * SQL and read results back with StsDatabase.count and value. All three tests share that one
 * database, and the builder test rebuilds its tables.
 */
package org.bratezo.sts.project.dbms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Window;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.bratezo.TestDatabase;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.menu.ScreeningMenu;
import org.bratezo.core.dbms.NNSMenuItem;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The sts screens open from menu items naming their classes; the builder makes the sts tables. */
public class StsMenuTest {

    /**
     * Each entry must be a Window subclass, because the menu test casts it with
     * asSubclass(Window.class); its simple name is the menu text that item later looks for.
     */
    private static final Class<?>[] SCREENS = { ClientTable.class, STS_StaffTable.class, ScienceProgramTable.class,
        StatusCodeTable.class, GatewayTable.class, DocumentTypesTable.class, DocumentStatusTable.class,
        DocumentTable.class, DocumentQueryDialog.class };

    @BeforeClass
    public static void buildDatabase() {
        StsDatabase.build();
    }

    @After
    public void closeWindows() {
        // Disposing every open window means each test starts with no screens or menus left over
        // from an earlier test.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    public void eachScreenOpensFromAMenuItemNamingItsClass() throws Exception {
        for (int i = 0; i < SCREENS.length; i++) {
            NNSMenuItem row = new NNSMenuItem();
            row.setMenuCode("DATA");
            // Action codes STS0 to STS8 and sort orders 100 to 108 give each of the nine rows its
            // own values, and both descriptions carry the simple name that the item search matches
            // against menu text.
            row.setActionCode("STS" + i);
            row.setShortDescription(SCREENS[i].getSimpleName());
            row.setFullDescription(SCREENS[i].getSimpleName());
            row.setClassName(SCREENS[i].getName());
            row.setSortOrder(Integer.valueOf(100 + i));
            row.setAccessLevel(Integer.valueOf(0));
            row.insert();
        }
        ScreeningMenu menu = new ScreeningMenu();
        // Both steps run on the event thread, and the menu is made visible before its menus are
        // built from the stored rows.
        TestDatabase.edt(() -> menu.setVisible(true));
        TestDatabase.edt(() -> menu.buildMenus());
        for (Class<?> screen : SCREENS) {
            final JMenuItem item = item(menu.getJMenuBar(), screen.getSimpleName());
            // invokeLater returns at once, so the test thread goes straight on to wait for the
            // screen's window instead of blocking until the click's work is done; item returns
            // null when no menu text matches.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    item.doClick();
                }
            });
            assertNotNull(screen.getSimpleName(), TestDatabase.waitForWindow(screen.asSubclass(Window.class)));
        }
        ClientTable clients = TestDatabase.waitForWindow(ClientTable.class);
        // The client screen, still open from its click, must show as many rows as the client table
        // holds under the condition true.
        assertEquals(StsDatabase.count("client", "true"), clients.collection.getRowCount());
    }

    @Test
    public void builderStartedWithTheSettingsRebuildsTheStsTablesInOrder() throws Exception {
        // The extra gateway row shows whether the builder drops what was there: after the rebuild
        // no X row may remain and the gateway table must hold 9 rows.
        Common.executeSQL("insert into gateway values ('X', 'Extra')");
        DataBaseBuilder.main(new String[] { TestDatabase.SETTINGS });
        assertEquals(0, StsDatabase.count("gateway", "gateway_id = 'X'"));
        assertEquals(9, StsDatabase.count("gateway", "true"));
        assertEquals(34, StsDatabase.count("sts_staff", "true"));
        assertEquals(1, StsDatabase.count("document_status", "true"));
        // every table made, the last ones with their references to the tables made before them
        assertEquals(12, StsDatabase.count("information_schema.tables", "table_schema = 'public' and table_name in"
            + " ('sts_staff','client','program','status_codes','gateway','document_types','document_status',"
            + "'project','task','document','project_money','project_hours')"));
        // Reads which table the project_hours foreign key on task_id refers to; it must be task,
        // one of the tables created earlier.
        assertEquals("task", StsDatabase.value("select ccu.table_name from information_schema.table_constraints tc"
            + " join information_schema.constraint_column_usage ccu on tc.constraint_name = ccu.constraint_name"
            + " where tc.table_name = 'project_hours' and tc.constraint_type = 'FOREIGN KEY' and ccu.column_name = 'task_id'"));
    }

    private static JMenuItem item(JMenuBar bar, String text) {
        // Searches each top-level menu in order and returns the first item whose text equals the
        // given text exactly, or null; getItem gives null for separators, hence the null check.
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu m = bar.getMenu(i);
            for (int j = 0; j < m.getItemCount(); j++) {
                if (m.getItem(j) != null && text.equals(m.getItem(j).getText())) {
                    return m.getItem(j);
                }
            }
        }
        return null;
    }

    @Test
    public void hoursAreBookedOnTasksOfTheSameIDInTwoProjects() throws Exception {
        // task IDs are kept per project
        for (String project : new String[] { "HOURS1", "HOURS2" }) {
            org.junit.Assert.assertTrue(Common.executeSQL("insert into project (project_id, client_id, science_program,"
                + " coordinator_id, planned_completion_date, entered_by) values ('" + project + "', 'CA', 'GLA', 'A_HOLT',"
                + " '2027-06-30', 'A_HOLT')"));
            org.junit.Assert.assertTrue(Common.executeSQL("insert into task (task_id, project_id, coordinator_id,"
                + " current_status, gateway_id, entered_by) values ('SURVEY', '" + project + "', 'A_HOLT', 'ACTIVE', '1', 'A_HOLT')"));
            org.junit.Assert.assertTrue(Common.executeSQL("insert into project_hours values ('" + project
                + "', 'SURVEY', 'A_HOLT', '2027-03-01', '2027-03-05', 30)"));
        }
        // Each pass adds one project, a SURVEY task in it and 30 booked hours, so the two passes
        // must leave two project_hours rows for SURVEY.
        assertEquals(2, StsDatabase.count("project_hours", "task_id = 'SURVEY'"));
    }
}
