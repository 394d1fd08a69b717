package org.bratezo.sts.project.dbms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.bratezo.TestDatabase;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledComboBox;
import org.bratezo.util.labelledDateField;
import org.bratezo.util.labelledIntegerField;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The document screens: the list with its dialog, and the query dialog that finds documents. */
public class DocumentScreensTest {

    /**
     * The database is built once per JVM and shared by every test here, so rows from one test can
     * be present in another.
     */
    @BeforeClass
    public static void buildDatabase() {
        StsDatabase.build();
        // the projects the documents belong to (no screen of this part adds projects)
        for (String project : new String[] { "ICECORE", "BUOY" }) {
            // Documents must name an existing project, so both projects are inserted before any
            // document is saved.
            assertTrue(Common.executeSQL("insert into project (project_id, name, client_id, science_program,"
                + " coordinator_id, planned_completion_date, current_status, current_gateway, entered_by) values ('"
                + project + "', '" + project + " project', 'CA', 'GLA', 'A_HOLT', '2027-06-30', 'ACTIVE', '1', 'A_HOLT')"));
        }
    }

    /**
     * Closes every window, so the next test's window lookups cannot find a screen or dialog left
     * open by this one.
     */
    @After
    public void closeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    public void documentsAreAddedEditedDeletedAndAnUnknownProjectIsRefused() throws Exception {
        final DocumentTable screen = new DocumentTable();
        screen.setRunStatus(false);
        TestDatabase.edt(() -> screen.initialise());
        JTable grid = TestDatabase.find(screen, JTable.class);
        // The count is taken from the table, not assumed, because the other test may already have
        // added documents 201 to 203.
        int before = StsDatabase.count("document", "true");
        assertEquals(before, grid.getRowCount());

        DocumentDialog dialog = create(screen);
        // The required date is typed as day/month/year and stored as 2027-01-15 (checked below).
        fill(dialog, "101", "ICECORE", "Core log", "SCH", "A_MARSH", "15/01/2027");
        StsDatabase.click(dialog, "Save");
        // A successful Save closes the dialog.
        assertFalse(dialog.isShowing());
        dialog = create(screen);
        // A blank required date is accepted.
        fill(dialog, "102", "BUOY", "Buoy wiring", "PCB", "A_CORBY", "");
        StsDatabase.click(dialog, "Save");
        // New rows are appended in the order saved: 101 is at row before and 102 at row before +
        // 1.
        assertEquals(before + 2, grid.getRowCount());
        // Status UNKNOWN and entered by A_HOLT come from fill().
        assertEquals("SCH|A_MARSH|UNKNOWN|A_HOLT|2027-01-15", StsDatabase.value("select trim(type_id)||'|'||"
            + "trim(author_id)||'|'||trim(current_status)||'|'||trim(entered_by)||'|'||required_completion_date"
            + " from document where document_number = 101 and project_id = 'ICECORE'"));

        // Update shows the row's values and saves the edit, keeping the fields it was not asked to change.
        TestDatabase.edt(() -> grid.setRowSelectionInterval(before, before));
        // Update opens the dialog for the selected row, which is document 101.
        DocumentDialog update = StsDatabase.open(new Runnable() {
            public void run() {
                TestDatabase.button(screen, "Update").doClick();
            }
        }, DocumentDialog.class);
        assertEquals("A_MARSH", ((labelledComboBox) field(update, "authorIDField")).getSelectedItem().toString().trim());
        TestDatabase.edt(() -> ((basicField) field(update, "descriptionField")).setText("Core log, revised"));
        StsDatabase.click(update, "Save");
        // Only the description was edited; type, author and required date must be unchanged.
        assertEquals("Core log, revised|SCH|A_MARSH|2027-01-15", StsDatabase.value("select trim(description)||'|'||"
            + "trim(type_id)||'|'||trim(author_id)||'|'||required_completion_date from document where document_number = 101"));
        // Grid column 1 is the description and column 9 the entered-by staff code.
        assertEquals("Core log, revised", grid.getValueAt(before, 1));
        assertEquals("A_HOLT", String.valueOf(grid.getValueAt(before, 9)).trim());

        TestDatabase.edt(() -> grid.setRowSelectionInterval(before + 1, before + 1));
        // Delete asks for confirmation, answered with OK.
        StsDatabase.clickAnswering(screen, "Delete", "OK");
        assertEquals(0, StsDatabase.count("document", "document_number = 102"));
        assertEquals(before + 1, grid.getRowCount());

        // A project ID that no project has is refused with the database's message; nothing is written.
        dialog = create(screen);
        // No project has the ID NOPROJECT, so the foreign key on project_id refuses the row.
        fill(dialog, "103", "NOPROJECT", "Orphan", "DOC", "A_MARSH", "");
        String message = StsDatabase.clickAnswering(dialog, "Save", "OK");
        assertTrue(message, message.contains("foreign key"));
        // The dialog stays open after the refusal so the entry can be corrected.
        assertTrue(dialog.isShowing());
        assertEquals(0, StsDatabase.count("document", "document_number = 103"));
        // Quit closes the dialog without saving; the grid keeps its row count.
        StsDatabase.click(dialog, "Quit");
        assertEquals(before + 1, grid.getRowCount());
    }

    @Test
    public void queryFindsDocumentsByProjectTypeStatusAndStaff() throws Exception {
        // Numbers are 200 and up so that search() can leave out documents from the other test.
        String[][] documents = { { "201", "ICECORE", "SCH", "A_BRENT" }, { "202", "ICECORE", "DOC", "A_DENTON" },
            { "203", "BUOY", "SCH", "A_DENTON" } };
        for (String[] d : documents) {
            assertTrue(Common.executeSQL("insert into document (document_number, description, project_id,"
                + " current_status, type_id, author_id, entered_by) values (" + d[0] + ", 'Document " + d[0] + "', '"
                + d[1] + "', 'UNKNOWN', '" + d[2] + "', '" + d[3] + "', 'A_HOLT')"));
        }
        final DocumentQueryDialog query = new DocumentQueryDialog();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                query.setVisible(true);
            }
        });
        TestDatabase.waitForWindow(DocumentQueryDialog.class);

        // A blank criterion matches anything: ICECORE alone finds 201 and 202.
        assertEquals("[201, 202]", search(query, "ICECORE", "", "", ""));
        // The author "A_" is cleared to blank in search(), so this finds every SCH document
        // whatever its author.
        assertEquals("[201, 203]", search(query, "", "SCH", "", "A_"));
        assertEquals("[202, 203]", search(query, "", "", "", "A_DENTON"));
        // The criteria combine: every one of them must match.
        assertEquals("[203]", search(query, "BUOY", "SCH", "UNKNOWN", "A_DENTON"));
        // No match gives an empty list.
        assertEquals("[]", search(query, "ICECORE", "PCB", "", ""));
    }

    /** Sets the criteria of the query dialog (blank: any), presses Search and lists the numbers found from 200 up. */
    private static String search(DocumentQueryDialog query, String project, String type, String status, String author)
            throws Exception {
        // The criteria fields are private fields of the dialog's private details panel, so they
        // are read by reflection.
        Object panel = StsDatabase.field(query, "detailsPanel");
        TestDatabase.edt(() -> ((basicField) StsDatabase.field(panel, "projectIDField")).setText(project));
        TestDatabase.edt(() -> ((labelledComboBox) StsDatabase.field(panel, "documentTypeCombo")).setSelectedItem(type));
        TestDatabase.edt(() -> ((labelledComboBox) StsDatabase.field(panel, "documentStatusCombo")).setSelectedItem(status));
        // An author ending in "_" is set as blank, meaning any author.
        TestDatabase.edt(() -> ((labelledComboBox) StsDatabase.field(panel, "authorIDField")).setSelectedItem(author.endsWith("_") ? "" : author));
        StsDatabase.click(query, "Search");
        DocumentTable found = TestDatabase.waitForWindow(DocumentTable.class);
        assertNotNull(found);
        JTable grid = TestDatabase.find(found, JTable.class);
        java.util.List<Integer> numbers = new java.util.ArrayList<Integer>();
        for (int row = 0; row < grid.getRowCount(); row++) {
            // Column 0 holds the document number as an Integer.
            Integer number = (Integer) grid.getValueAt(row, 0);
            if (number.intValue() >= 200) {
                numbers.add(number);
            }
        }
        return numbers.toString();
    }

    /**
     * Opens the Create dialog the way the screen's button does.
     */
    private static DocumentDialog create(final DocumentTable screen) throws Exception {
        return StsDatabase.open(new Runnable() {
            public void run() {
                TestDatabase.button(screen, "Create").doClick();
            }
        }, DocumentDialog.class);
    }

    /**
     * The dialog's fields are private fields of its details panel.
     */
    private static Object field(DocumentDialog dialog, String name) throws Exception {
        return StsDatabase.field(StsDatabase.field(dialog, "detailsPanel"), name);
    }

    /** Fills the document dialog: status UNKNOWN, entered by A_HOLT. */
    private static void fill(DocumentDialog dialog, String number, String project, String description, String type,
            String author, String required) throws Exception {
        TestDatabase.edt(() -> ((labelledIntegerField) field(dialog, "documentNumberField")).setText(number));
        TestDatabase.edt(() -> ((basicField) field(dialog, "projectIDField")).setText(project));
        TestDatabase.edt(() -> ((basicField) field(dialog, "descriptionField")).setText(description));
        TestDatabase.edt(() -> ((labelledComboBox) field(dialog, "documentTypeCombo")).setSelectedItem(type));
        TestDatabase.edt(() -> ((labelledComboBox) field(dialog, "documentStatusCombo")).setSelectedItem("UNKNOWN"));
        TestDatabase.edt(() -> ((labelledComboBox) field(dialog, "authorIDField")).setSelectedItem(author));
        TestDatabase.edt(() -> ((labelledComboBox) field(dialog, "enteredByIDField")).setSelectedItem("A_HOLT"));
        // An empty string leaves the required completion date blank.
        TestDatabase.edt(() -> ((labelledDateField) field(dialog, "requiredCompletionDate")).setText(required));
    }
}
