/*
 * Drives the four SYSTEM maintenance screens as a user would, without showing them. Each test
 * builds a screen, calls setRunStatus(false), runs initialise on the event thread through
 * TestDatabase.edt and then edits its collection with addRow, updateCell and updateRow, each of
 * which must return true. The saved result is read back through the row classes' select methods,
 * or through a freshly initialised screen. The database is built once for the class, so rows
 * written by one test remain for the others.
 */
package org.bratezo.core.dbms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.bratezo.TestDatabase;
import org.bratezo.util.basicField;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The four SYSTEM screens the builder puts on the menu: each saves an edit. */
public class SystemScreensTest {

    @BeforeClass
    public static void buildDatabase() {
        // Built once in @BeforeClass rather than per test, so every test here shares the same
        // tables.
        TestDatabase.build();
    }

    @After
    public void closeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    public void menuItemsScreenAddsAnItem() throws Exception {
        NNSMenuItemTable screen = new NNSMenuItemTable();
        screen.setRunStatus(false);
        TestDatabase.edt(() -> screen.initialise());
        NNSMenuItemCollection rows = screen.collection;
        // The current count is the index one past the end, so addRow appends; with 3 rows, the new
        // row is row 3.
        int row = rows.getRowCount();
        TestDatabase.edt(() -> rows.addRow(row));
        // One value per column, in column order 0 to 6; the loop sets each cell in turn.
        Object[] values = { "ADMIN", "A1", "Clients", "Client maintenance",
            "org.bratezo.core.dbms.ClientTable", Integer.valueOf(10), Integer.valueOf(0) };
        for (int column = 0; column < values.length; column++) {
            // A copy of the loop index is needed because a lambda may capture only effectively
            // final locals.
            int cell = column;
            assertTrue(TestDatabase.edt(() -> rows.updateCell(values[cell], row, cell)));
        }
        assertTrue(TestDatabase.edt(() -> rows.updateRow(row)));
        NNSMenuItem saved = NNSMenuItem.selectByActionCode("A1");
        assertEquals("org.bratezo.core.dbms.ClientTable", saved.getClassName().trim());
        // Exactly one ADMIN item at access level 0 must exist after the save.
        assertEquals(1, NNSMenuItem.selectByMenuCodeAndLevel("ADMIN", Integer.valueOf(0)).size());
    }

    @Test
    public void menuItemsSaveOfARowPastTheEndHasNothingToSave() throws Exception {
        NNSMenuItemTable screen = new NNSMenuItemTable();
        screen.setRunStatus(false);
        TestDatabase.edt(() -> screen.initialise());
        NNSMenuItemCollection rows = screen.collection;
        // getRowCount() is one past the last index; saving that nonexistent row must still report
        // true.
        assertTrue(TestDatabase.edt(() -> rows.saveEditedRow(rows.getRowCount())));
    }

    @Test
    public void menuHeadersScreenSavesAnEdit() throws Exception {
        NNSMenuHeaderTable screen = new NNSMenuHeaderTable();
        screen.setRunStatus(false);
        TestDatabase.edt(() -> screen.initialise());
        NNSMenuHeaderCollection rows = screen.collection;
        assertEquals("FILE", ((String) rows.getValueAt(0, 0)).trim());
        // Column 1 is edited here, and the assertion below reads it back as the short description
        // of the first header.
        assertTrue(TestDatabase.edt(() -> rows.updateCell("Files", 0, 1)));
        assertTrue(TestDatabase.edt(() -> rows.updateRow(0)));
        ArrayList<NNSMenuHeader> headers = NNSMenuHeader.selectAll();
        assertEquals("Files", headers.get(0).getShortDescription().trim());
    }

    @Test
    public void itemParamsScreenSavesAParameter() throws Exception {
        NNSMenuItem item = NNSMenuItem.selectByActionCode("S1");
        NNSMenuParametersTable screen = new NNSMenuParametersTable();
        screen.setRunStatus(false);
        // The screen is bound to item S1 before initialise, so only columns 1 and 2 are filled and
        // the saved parameter is found by S1.
        screen.setMenuItem(item);
        TestDatabase.edt(() -> screen.initialise());
        NNSMenuParameterCollection rows = screen.collection;
        TestDatabase.edt(() -> rows.addRow(rows.getRowCount()));
        // Taken after addRow, so it is the new last row.
        int row = rows.getRowCount() - 1;
        assertTrue(TestDatabase.edt(() -> rows.updateCell("MODE", row, 1)));
        assertTrue(TestDatabase.edt(() -> rows.updateCell("EDIT", row, 2)));
        assertTrue(TestDatabase.edt(() -> rows.updateRow(row)));
        ArrayList<NNSMenuParameters> saved = NNSMenuParameters.selectByActionCode("S1");
        assertEquals(1, saved.size());
        assertEquals("EDIT", saved.get(0).getParamValue().trim());
    }

    @Test
    public void itemParamsFromTheMenuListAllAndTakeTheActionCode() throws Exception {
        NNSMenuParametersTable screen = new NNSMenuParametersTable();
        screen.setRunStatus(false);
        TestDatabase.edt(() -> screen.initialise());
        NNSMenuParameterCollection rows = screen.collection;
        int row = rows.getRowCount();
        TestDatabase.edt(() -> rows.addRow(row));
        // With no item given, column 0 is editable, so the action code S2 can be typed into the
        // row.
        assertTrue(rows.isCellReallyEditable(row, 0));
        assertTrue(TestDatabase.edt(() -> rows.updateCell("S2", row, 0)));
        assertTrue(TestDatabase.edt(() -> rows.updateCell("MODE", row, 1)));
        assertTrue(TestDatabase.edt(() -> rows.updateCell("VIEW", row, 2)));
        assertTrue(TestDatabase.edt(() -> rows.updateRow(row)));
        // A new screen initialised from scratch must list every earlier row plus the one just
        // saved.
        NNSMenuParametersTable again = new NNSMenuParametersTable();
        again.setRunStatus(false);
        TestDatabase.edt(() -> again.initialise());
        assertEquals(row + 1, again.collection.getRowCount());
    }

    @Test
    public void siteInfoScreenSavesAnEdit() throws Exception {
        SiteInformationForm form = new SiteInformationForm();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        TestDatabase.edt(() -> field(form, "siteIDField").setText("LAB1"));
        TestDatabase.edt(() -> field(form, "siteNameField").setText("Screening Laboratory"));
        // The Save button is found by its text and clicked on the event thread.
        TestDatabase.edt(() -> TestDatabase.button(form, "Save").doClick());
        SiteInformation site = new SiteInformation();
        // select() must return true, and then the name typed above is read back; the site ID is
        // only checked to be non-null.
        assertTrue(site.select());
        assertEquals("Screening Laboratory", site.getSiteName().trim());
        assertNotNull(site.getSiteID());
    }

    private static basicField field(SiteInformationForm form, String name) throws Exception {
        // Looked up on SiteInformationForm itself, so a field declared only in a superclass would
        // throw NoSuchFieldException.
        Field f = SiteInformationForm.class.getDeclaredField(name);
        f.setAccessible(true);
        return (basicField) f.get(form);
    }
}
