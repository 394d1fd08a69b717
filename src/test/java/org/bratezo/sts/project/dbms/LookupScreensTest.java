package org.bratezo.sts.project.dbms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JTable;

import org.bratezo.TestDatabase;
import org.bratezo.table.BaseTable;
import org.bratezo.util.basicField;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sts lookup screens: each lists its rows, adds two through its dialog, edits one, deletes one
 * and refuses one mistake.
 */
public class LookupScreensTest {

    @BeforeClass
    public static void buildDatabase() {
        // Builds the schema and the sts tables once per JVM; rows added by other test classes may
        // be present.
        StsDatabase.build();
    }

    @After
    public void closeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    public void clientsRefuseAnEmptyClientID() throws Exception {
        // An empty key is refused by the dialog itself, with the given message.
        exercise(new ClientTable(), ClientDialog.class, "client", "client_id", "given_name",
            new String[] { "clientIDField", "givenNameField", "familyNameField" },
            new String[][] { { "CB", "Carol", "Bishop" }, { "CC", "Colin", "Carter" } }, "Caroline",
            "", "You must enter a Client ID.");
    }

    @Test
    public void staffRefuseAStaffCodeAlreadyKnown() throws Exception {
        // A_HOLT already exists; the other tests use it as coordinator and entered-by.
        exercise(new STS_StaffTable(), STS_StaffDialog.class, "sts_staff", "staff_id", "given_name",
            new String[] { "staffIDField", "givenNameField", "familyNameField" },
            new String[][] { { "B_KNIGHT", "Basil", "Knight" }, { "B_LOWE", "Brian", "Lowe" } }, "Barnaby",
            "A_HOLT", "Staff ID entered already exists - please retry.");
    }

    @Test
    public void scienceProgramsRefuseADuplicateID() throws Exception {
        // A null message means the database refuses the duplicate key and no pane is shown.
        exercise(new ScienceProgramTable(), ScienceProgramDialog.class, "program", "program_id", "description",
            new String[] { "typeIDField", "descriptionField" },
            new String[][] { { "OCEAN", "Oceanography" }, { "GEO", "Geology" } }, "Ocean Science", "BIO", null);
    }

    @Test
    public void statusCodesRefuseADuplicateID() throws Exception {
        exercise(new StatusCodeTable(), StatusCodeDialog.class, "status_codes", "code_id", "description",
            new String[] { "typeIDField", "descriptionField" },
            new String[][] { { "HOLD", "On Hold" }, { "REV", "Under Review" } }, "Held", "ACTIVE", null);
    }

    @Test
    public void gatewaysRefuseADuplicateID() throws Exception {
        exercise(new GatewayTable(), GatewayDialog.class, "gateway", "gateway_id", "description",
            new String[] { "typeIDField", "descriptionField" },
            new String[][] { { "9", "Review" }, { "10", "Archive" } }, "Final Review", "1", null);
    }

    @Test
    public void documentTypesRefuseADuplicateID() throws Exception {
        exercise(new DocumentTypesTable(), DocumentTypesDialog.class, "document_types", "type_id", "description",
            new String[] { "typeIDField", "descriptionField" },
            new String[][] { { "PDF", "Portable Document" }, { "IMG", "Image" } }, "PDF File", "DOC", null);
    }

    @Test
    public void documentStatusesRefuseADuplicateID() throws Exception {
        exercise(new DocumentStatusTable(), DocumentStatusDialog.class, "document_status", "status_id",
            "description", new String[] { "typeIDField", "descriptionField" },
            new String[][] { { "DRAFT", "Draft" }, { "FINAL", "Final" } }, "First Draft", "UNKNOWN", null);
    }

    /**
     * Lists the table's rows, adds two rows through the Create dialog, edits the second column of
     * the first through Update, deletes the second through Delete, then saves a row with a refused
     * key: the dialog stays open with the given message (null: the database refuses, no message)
     * and nothing is written.
     */
    static void exercise(final BaseTable screen, Class<? extends JDialog> dialogClass, String table, String key,
            String column, String[] fields, String[][] rows, String edited, String refusedKey, String message)
            throws Exception {
        screen.setRunStatus(false);
        TestDatabase.edt(() -> screen.initialise());
        JTable grid = TestDatabase.find(screen, JTable.class);
        // Counted, not assumed, because other classes share the same database.
        int before = StsDatabase.count(table, "true");
        assertEquals(before, grid.getRowCount());

        for (String[] row : rows) {
            JDialog dialog = create(screen, dialogClass);
            fill(dialog, fields, row);
            StsDatabase.click(dialog, "Save");
            assertFalse(dialog.isShowing());
        }
        assertEquals(before + 2, StsDatabase.count(table, "true"));
        assertEquals(before + 2, grid.getRowCount());
        // New rows are appended in order, so the second one is at before + 1 with its key in
        // column 0.
        assertEquals(rows[1][0], String.valueOf(grid.getValueAt(before + 1, 0)).trim());

        TestDatabase.edt(() -> grid.setRowSelectionInterval(before, before));
        JDialog update = StsDatabase.open(new Runnable() {
            public void run() {
                TestDatabase.button(screen, "Update").doClick();
            }
        }, dialogClass);
        // fields[1] must be the field stored in the given column, which the grid shows in column
        // 1.
        TestDatabase.edt(() -> ((basicField) StsDatabase.field(panel(update), fields[1])).setText(edited));
        StsDatabase.click(update, "Save");
        // Keys are quoted even when numeric, as the gateway IDs are.
        assertEquals(edited, StsDatabase.value("select " + column + " from " + table + " where " + key + " = '" + rows[0][0] + "'"));
        assertEquals(edited, String.valueOf(grid.getValueAt(before, 1)).trim());

        TestDatabase.edt(() -> grid.setRowSelectionInterval(before + 1, before + 1));
        StsDatabase.clickAnswering(screen, "Delete", "OK");
        assertEquals(0, StsDatabase.count(table, key + " = '" + rows[1][0] + "'"));
        assertEquals(before + 1, grid.getRowCount());

        JDialog dialog = create(screen, dialogClass);
        // The copy leaves rows[1] intact. Its other values belong to a deleted row, so only the
        // key can cause the refusal.
        String[] refused = rows[1].clone();
        refused[0] = refusedKey;
        fill(dialog, fields, refused);
        // Compared exactly; null means no pane was shown.
        assertEquals(message, StsDatabase.clickAnswering(dialog, "Save", "OK"));
        assertTrue(dialog.isShowing());
        // The refused save wrote nothing.
        assertEquals(before + 1, StsDatabase.count(table, "true"));
        StsDatabase.click(dialog, "Quit");
        assertEquals(before + 1, grid.getRowCount());
    }

    private static JDialog create(final BaseTable screen, Class<? extends JDialog> dialogClass) throws Exception {
        return StsDatabase.open(new Runnable() {
            public void run() {
                TestDatabase.button(screen, "Create").doClick();
            }
        }, dialogClass);
    }

    private static Object panel(JDialog dialog) throws Exception {
        return StsDatabase.field(dialog, "detailsPanel");
    }

    private static void fill(JDialog dialog, String[] fields, String[] values) throws Exception {
        for (int i = 0; i < fields.length; i++) {
            // The lambda needs an effectively final copy of the index.
            int k = i;
            TestDatabase.edt(() -> ((basicField) StsDatabase.field(panel(dialog), fields[k])).setText(values[k]));
        }
    }
}
