/*
 * Drives the test, QC, kit, load and related configuration screens against a test database built
 * once for the class, so every test sees the same seed rows and any rows earlier tests left. Each
 * test opens a screen, sets private fields by reflection, and presses buttons or edits rows on the
 * event thread. It then checks the stored effect with SQL counts. Refused entries are checked by
 * waiting for their text in the shared messages buffer. The ConfigScreensTest helpers open
 * screens, click buttons, find a screen's collection and count rows.
 */
package org.bratezo.LabMaster.dbms;

import static org.bratezo.LabMaster.dbms.ConfigScreensTest.click;
import static org.bratezo.LabMaster.dbms.ConfigScreensTest.collectionOf;
import static org.bratezo.LabMaster.dbms.ConfigScreensTest.count;
import static org.bratezo.LabMaster.dbms.ConfigScreensTest.messages;
import static org.bratezo.LabMaster.dbms.ConfigScreensTest.onEventThread;
import static org.bratezo.LabMaster.dbms.ConfigScreensTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.bratezo.TestDatabase;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.forms.ConsumableKitCloneForm;
import org.bratezo.LabMaster.forms.LoadMetadataValuesForm;
import org.bratezo.table.EditableJTable;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.util.DBMSLookupTable;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rest of the test, QC and load configuration screens: each opened as the menu or its parent
 * screen opens it, rows added, edited and deleted through its own dialogs and collections, one
 * refused entry with its message.
 */
public class ConfigMoreScreensTest {

    /** Answers the option panes, as in ConfigScreensTest. */
    private final ConfigScreensTest answerer = new ConfigScreensTest();

    /**
     * Runs once for the class: a fresh database, then the seed rows the tests rely on.
     */
    @BeforeClass
    public static void buildDatabase() {
        TestDatabase.build();
        // Kit 100 (lot LOT9) has one stored QC row and one standards row for PKU, while the
        // templates give PKU two active codes of each, so a kit grid shows two rows with one
        // stored.
        String[] seed = {
            "insert into test(test_id, sub_type, t_name) values ('PKU', '1', 'Phenylalanine'), ('TSH', '1', 'Thyrotropin')",
            "insert into test_header(test_id, description, test_group) values ('PKU', 'Phenylalanine', 'NBS')",
            "insert into instrument_type(instrument_type_code, description, display_code) values ('GSP', 'Processor', 'Y')",
            "insert into manufacturer_codes(manufacturer_code, description, display_code) values ('PE', 'Maker', 'Y')",
            "insert into consumable_kit(kit_seq_number, instrument_type_code, manufacturer_code, lot_code, expiry_date, kit_status, description)"
                + " values (100, 'GSP', 'PE', 'LOT9', '2030-01-31', 'A', 'Kit nine')",
            "insert into qc_codes_template(test_id, qc_code, description, list_position, display_code)"
                + " values ('PKU', 'QC1', 'Low', 1, 'Y'), ('PKU', 'QC2', 'High', 2, 'Y')",
            "insert into std_codes_template(test_id, std_code, description, list_position, display_code)"
                + " values ('PKU', 'S1', 'Std 1', 1, 'Y'), ('PKU', 'S2', 'Std 2', 2, 'Y')",
            "insert into kit_controls values (100, 'PKU', 'QC1', 5, 4, 6, 3, 7)",
            "insert into kit_standards values (100, 'PKU', 'S1', 5, 4, 6, 3, 7)",
            "insert into load_header(header_number, load_timestamp, staff_id, instrument_id, load_file)"
                + " values (7, now(), 'LABUSER', 'GSP', 'load7.csv')",
            "insert into load_metadata_parameters(param_code, description, data_type)"
                + " values ('OPERATOR', 'Operator', 'STRING'), ('TEMP', 'Temperature', 'NUMBER')",
            "insert into qc_and_std_data(test_id, datatype, seqnumber, description, datavalue) values ('PKU', 'Q', 1, 'Low', 1.5)",
            "insert into sample(sample_id, source_id, collect_id) values ('S1', 'P1', 'C1'), ('S2', 'P2', 'C1')" };
        for (String sql : seed) {
            // Each statement must succeed; a failure names the statement.
            assertTrue(sql, Common.executeSQL(sql));
        }
    }

    @Before
    public void answerMessages() {
        // Runs before each test, so a message a screen raises does not block it.
        answerer.answerMessages();
    }

    @After
    public void closeWindows() {
        // Windows a test left open are closed, so the next test finds only its own.
        answerer.closeWindows();
    }

    /**
     * Looks the field up on the owner's own class only, not its superclasses. A Number is set
     * through setValue as a Double and anything else through setText, both on the event thread.
     * For example, 1.5 calls setValue(1.5) and "PKU" calls setText("PKU").
     */
    private static void setField(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        Object field = f.get(owner);
        if (value instanceof Number) {
            TestDatabase.edt(() -> field.getClass().getMethod("setValue", Double.class).invoke(field, Double.valueOf(((Number) value).doubleValue())));
        } else {
            TestDatabase.edt(() -> field.getClass().getMethod("setText", String.class).invoke(field, value));
        }
    }

    /** Presses a button and waits for the event to be handled; true if the window then closed. */
    private static boolean pressAndClose(final Window window, final String button) throws Exception {
        onEventThread(new Callable<Boolean>() {
            public Boolean call() {
                TestDatabase.button(window, button).doClick();
                return true;
            }
        });
        // A fixed pause for the handling to finish before the window is checked.
        Thread.sleep(300);
        return !window.isShowing();
    }

    /** Waits up to five seconds for a message holding the given text. */
    private static void waitFor(String text) throws InterruptedException {
        // 250 tries of 20 ms make up the five seconds.
        for (int k = 0; k < 250 && !messages.toString().contains(text); k++) {
            Thread.sleep(20);
        }
        // Fails with the collected messages when the text never came.
        assertTrue(messages.toString(), messages.toString().contains(text));
    }

    private static void select(JTable table, int row) throws Exception {
        TestDatabase.edt(() -> table.setRowSelectionInterval(row, row));
    }

    private static int rowOf(TableModel rows, int column, String value) {
        for (int r = 0; r < rows.getRowCount(); r++) {
            // Cells are compared as trimmed strings, so a padded "QC1 " matches "QC1", and a null
            // cell reads as "null"; -1 means no row matched.
            if (value.equals(String.valueOf(rows.getValueAt(r, column)).trim())) {
                return r;
            }
        }
        return -1;
    }

    /** Cell edits then leaving the row, as the editable grid does. */
    private static boolean enter(final EditableTableInterface rows, final int row, final Object... cells) throws Exception {
        return onEventThread(new Callable<Boolean>() {
            public Boolean call() {
                rows.storeRowBeforeEditing(row);
                // Cells come in pairs of column index then value: enter(rows, 1, 2, 2, 3, "Mid")
                // sets column 2 to 2 and column 3 to "Mid" on row 1.
                for (int k = 0; k < cells.length; k += 2) {
                    // The first refused cell returns false, and the row is not saved.
                    if (!rows.updateCell(cells[k + 1], row, ((Integer) cells[k]).intValue())) {
                        return false;
                    }
                }
                return rows.saveEditedRow(row);
            }
        });
    }

    /** Opens the clinical comment dialog with the button, types into it and saves. */
    private static boolean commentDialog(ClinicalCommentHeaderTable screen, String button, String code, String description)
            throws Exception {
        click(screen, button);
        ClinicalCommentHeaderDialog dialog = TestDatabase.waitForWindow(ClinicalCommentHeaderDialog.class);
        assertNotNull(dialog);
        ClinicalCommentHeaderPanel panel = TestDatabase.find(dialog, ClinicalCommentHeaderPanel.class);
        // A null code leaves the code field as the dialog loaded it, which the update case relies
        // on.
        if (code != null) {
            setField(panel, "clinicalCommentCodeField", code);
        }
        setField(panel, "descriptionField", description);
        boolean closed = pressAndClose(dialog, "Save");
        // A refused Save leaves the dialog open, so Quit closes it before the test goes on.
        if (!closed) {
            pressAndClose(dialog, "Quit");
        }
        return closed;
    }

    @Test
    public void clinicalCommentsThroughTheirDialog() throws Exception {
        ClinicalCommentHeaderTable screen = open(new ClinicalCommentHeaderTable());
        final ClinicalCommentHeaderCollection rows = (ClinicalCommentHeaderCollection) collectionOf(screen);
        assertTrue(commentDialog(screen, "Create", "CC1", "First comment"));
        assertTrue(commentDialog(screen, "Create", "CC2", "Second comment"));
        assertEquals(2, count("select count(*) from clincomm_header where clin_code like 'CC%'"));
        // Column 0 of the comment list holds the code.
        select(screen.getTable(), rowOf(rows, 0, "CC1"));
        assertTrue(commentDialog(screen, "Update", null, "Changed"));
        assertEquals(1, count("select count(*) from clincomm_header where clin_code = 'CC1' and description = 'Changed'"));
        final int second = rowOf(rows, 0, "CC2");
        assertTrue(onEventThread(new Callable<Boolean>() {
            public Boolean call() {
                // Deleting through the collection removes the stored row as well.
                return rows.deleteRow(second);
            }
        }));
        assertEquals(1, count("select count(*) from clincomm_header where clin_code like 'CC%'"));
        messages.clear();
        // A blank code is refused, so Save does not close the dialog.
        assertFalse(commentDialog(screen, "Create", "", "No code"));
        waitFor("A blank or null comment code is not permitted.");
        assertEquals(1, count("select count(*) from clincomm_header"));
    }

    @Test
    public void aKitIsClonedWithItsDataThenReviewed() throws Exception {
        ConsumableKitTable screen = open(new ConsumableKitTable());
        TableModel kits = (TableModel) collectionOf(screen);
        // Column 1 of the kit list holds the lot code.
        select(screen.getTable(), rowOf(kits, 1, "LOT9"));
        click(screen, "Clone");
        ConsumableKitCloneForm form = TestDatabase.waitForWindow(ConsumableKitCloneForm.class);
        assertNotNull(form);
        // The clone form reports the copied rows of kit 100 as it opens: one of each kind, from
        // the seed.
        waitFor("Cloned 1 STD rows and 1 QC rows.");
        setField(form, "lotCodeField", "LOT10");
        // 81 NUL characters turned into 'x', one past the 80 allowed.
        setField(form, "descriptionField", new String(new char[81]).replace('\0', 'x'));
        messages.clear();
        // Save is refused, so the form stays open.
        assertFalse(pressAndClose(form, "Save"));
        waitFor("Description must be no more than 80 characters in length.");
        setField(form, "descriptionField", "Kit ten");
        assertTrue(pressAndClose(form, "Save"));
        assertEquals(1, count("select count(*) from consumable_kit where lot_code = 'LOT10' and description = 'Kit ten'"));
        // The clone carries the kit's QC and standards rows under its new kit number.
        assertEquals(1, count("select count(*) from kit_controls k, consumable_kit c"
            + " where k.kit_seq_number = c.kit_seq_number and c.lot_code = 'LOT10'"));
        assertEquals(1, count("select count(*) from kit_standards k, consumable_kit c"
            + " where k.kit_seq_number = c.kit_seq_number and c.lot_code = 'LOT10'"));
    }

    /** Opens a kit's QC or standards screen as the kit screen's button does, for test PKU. */
    private static EditableTableInterface kitData(String button, Class<? extends Window> type) throws Exception {
        ConsumableKitTable kits = open(new ConsumableKitTable());
        select(kits.getTable(), rowOf((TableModel) collectionOf(kits), 1, "LOT9"));
        click(kits, button);
        Window screen = TestDatabase.waitForWindow(type);
        assertNotNull(screen);
        setField(screen, "testHeaderField", "PKU");
        // Used only to press Go; the screen stays open, so the result is ignored.
        pressAndClose(screen, "Go");
        EditableJTable grid = TestDatabase.find((Container) screen, EditableJTable.class);
        // The new grid must be on screen with a visible height before its model is used.
        assertTrue(TestDatabase.edt(() -> grid.isShowing() && grid.getVisibleRect().height > 0));
        return (EditableTableInterface) grid.getModel();
    }

    /** The job of a kit's data grid: the stored code edited, the blank one entered, then deleted. */
    private static void kitDataJob(EditableTableInterface rows, String table, String firstCode, String secondCode) throws Exception {
        TableModel model = (TableModel) rows;
        // Two rows, one per active template code, although the seed stores values only for the
        // first code.
        assertEquals(2, model.getRowCount());
        int second = rowOf(model, 0, secondCode);
        // Five values on the not yet stored second code create its row, giving two stored rows for
        // kit 100.
        assertTrue(enter(rows, second, 1, 15.0, 2, 14.0, 3, 16.0, 4, 13.0, 5, 17.0));
        assertEquals(2, count("select count(*) from " + table + " where kit_seq_number = 100"));
        // Column 1 holds the mean: 5.5 replaces the first code's seeded 5.
        assertTrue(enter(rows, rowOf(model, 0, firstCode), 1, 5.5));
        assertEquals(1, count("select count(*) from " + table + " where kit_seq_number = 100 and mean_value = 5.5"));
        // Deleting the second code's row leaves only the first stored.
        assertTrue(TestDatabase.edt(() -> rows.deleteRow(rowOf(model, 0, secondCode))));
        assertEquals(1, count("select count(*) from " + table + " where kit_seq_number = 100"));
    }

    @Test
    public void qcDataOfAKit() throws Exception {
        EditableTableInterface rows = kitData("QC Data", ConsumableKitQCDataTable.class);
        kitDataJob(rows, "kit_controls", "QC1", "QC2");
        messages.clear();
        // Setting 9.0 in column 2 of the first row is refused by the check of minimum against
        // maximum normal values.
        assertFalse(enter(rows, 0, 2, 9.0));
        waitFor("Your minimum normal value must be less than the maximum.");
    }

    @Test
    public void standardsDataOfAKit() throws Exception {
        EditableTableInterface rows = kitData("STD Data", ConsumableKitStdDataTable.class);
        // The same job on standards; no refusal is checked here.
        kitDataJob(rows, "kit_standards", "S1", "S2");
    }

    @Test
    public void activeKitValuesAreThoseOfTheActiveTemplateCodes() throws Exception {
        java.util.List<String> codes = new java.util.ArrayList<String>();
        // The seeded template codes all have display code Y, so S1 and QC1 must be among the
        // active codes.
        for (ConsumableKitStdData row : ConsumableKitStdData.selectAllActiveCodes()) {
            codes.add(row.getStdCode().trim());
        }
        for (ConsumableKitQCData row : ConsumableKitQCData.selectAllActiveCodes()) {
            codes.add(row.getQCCode().trim());
        }
        assertTrue(codes.toString(), codes.contains("S1") && codes.contains("QC1"));
    }

    @Test
    public void qcAndStandardsValuesThroughTheirDialog() throws Exception {
        final QualityAndStandardsTable screen = open(new QualityAndStandardsTable());
        QualityAndStandardsCollection list = (QualityAndStandardsCollection) collectionOf(screen);
        assertEquals(1, list.getRowCount());
        select(screen.getTable(), 0);
        click(screen, "Update");
        QualityAndStandardsArrayDialog dialog = TestDatabase.waitForWindow(QualityAndStandardsArrayDialog.class);
        assertNotNull(dialog);
        QualityAndStandardsDataPanel panel = TestDatabase.find(dialog, QualityAndStandardsDataPanel.class);
        final javax.swing.JComboBox dataType = TestDatabase.find(panel, javax.swing.JComboBox.class);
        onEventThread(new Callable<Boolean>() {
            public Boolean call() {
                // Type Q picks the QC values, and Select loads them: here the one seeded Low row.
                dataType.setSelectedItem("Q");
                return true;
            }
        });
        pressAndClose(dialog, "Select");
        EditableTableInterface rows = (EditableTableInterface) collectionOf(panel);
        TableModel model = (TableModel) rows;
        assertEquals(1, model.getRowCount());
        pressAndClose(dialog, "Add Row");
        pressAndClose(dialog, "Add Row");
        // Each Add Row appends a blank row.
        assertEquals(3, model.getRowCount());
        // Columns 2, 3 and 4 take the sequence number, description and value; each entered row is
        // stored, giving three.
        assertTrue(enter(rows, 1, 2, Integer.valueOf(2), 3, "Mid", 4, Double.valueOf(2.5)));
        assertTrue(enter(rows, 2, 2, Integer.valueOf(3), 3, "High", 4, Double.valueOf(3.5)));
        assertEquals(3, count("select count(*) from qc_and_std_data where test_id = 'PKU' and datatype = 'Q'"));
        // Editing only the description updates the stored row in place.
        assertTrue(enter(rows, 1, 3, "Middle"));
        assertEquals(1, count("select count(*) from qc_and_std_data where description = 'Middle'"));
        // The sequence number is part of the key: the stored row moves to the new number.
        assertTrue(enter(rows, 1, 2, Integer.valueOf(5)));
        assertEquals(1, count("select count(*) from qc_and_std_data where seqnumber = 5 and description = 'Middle'"));
        // Deleting row 2, the High row, leaves two stored.
        assertTrue(TestDatabase.edt(() -> rows.deleteRow(2)));
        assertEquals(2, count("select count(*) from qc_and_std_data"));
        pressAndClose(dialog, "Add Row");
        messages.clear();
        // Sequence 1 is already held by the seeded Low row, so the database refuses the key.
        assertFalse(enter(rows, 2, 2, Integer.valueOf(1), 3, "Twice", 4, Double.valueOf(1.0)));
        waitFor("duplicate key");
        assertTrue(pressAndClose(dialog, "Quit"));
        // A pause before reading the list, which then shows the two stored rows.
        Thread.sleep(300);
        assertEquals(2, list.getRowCount());
    }

    @Test
    public void metadataValuesOfALoad() throws Exception {
        LoadHeaderTable screen = open(new LoadHeaderTable());
        // Row 0 is the seeded load 7.
        select(screen.getTable(), 0);
        click(screen, "Metadata");
        LoadMetadataValuesForm form = TestDatabase.waitForWindow(LoadMetadataValuesForm.class);
        assertNotNull(form);
        EditableTableInterface rows = (EditableTableInterface) collectionOf(form);
        TableModel model = (TableModel) rows;
        // Column 0 holds the parameter code and column 3 its value.
        int operator = rowOf(model, 0, "OPERATOR");
        int temperature = rowOf(model, 0, "TEMP");
        assertTrue(enter(rows, operator, 3, "Bob"));
        assertTrue(enter(rows, temperature, 3, "21.5"));
        assertEquals(2, count("select count(*) from load_metadata_values where header_number = 7"));
        // A new value replaces the stored one and does not add a row.
        assertTrue(enter(rows, operator, 3, "Ann"));
        assertEquals(1, count("select count(*) from load_metadata_values where data_value = 'Ann'"));
        // A blank value removes the stored temperature row.
        assertTrue(enter(rows, temperature, 3, " "));
        assertEquals(1, count("select count(*) from load_metadata_values where header_number = 7"));
        messages.clear();
        // TEMP is a NUMBER parameter, so "warm" is refused and nothing is stored.
        assertFalse(enter(rows, temperature, 3, "warm"));
        waitFor("The value warm is not a valid NUMBER for parameter TEMP.");
        assertEquals(1, count("select count(*) from load_metadata_values where header_number = 7"));
    }

    /** Presses Create and picks the comment code at the given row of the lookup. */
    private static void pickResampleCode(ResampleTable screen, int row) throws Exception {
        click(screen, "Create");
        DBMSLookupTable lookup = TestDatabase.waitForWindow(DBMSLookupTable.class);
        assertNotNull(lookup);
        select(TestDatabase.find(lookup, JTable.class), row);
        // Select closes the lookup and adds the picked code; the pause lets the row be stored.
        pressAndClose(lookup, "Select");
        Thread.sleep(300);
    }

    @Test
    public void resampleCodesPickedFromTheComments() throws Exception {
        // Comment codes for the lookup to list.
        Common.executeSQL("insert into clincomm_header(clin_code, description, display_code) values ('R1', 'Repeat', 'Y'), ('R2', 'Redo', 'Y')");
        ResampleTable screen = open(new ResampleTable());
        final ResampleCollection rows = (ResampleCollection) collectionOf(screen);
        pickResampleCode(screen, 0);
        pickResampleCode(screen, 1);
        assertEquals(2, count("select count(*) from resam_tab"));
        assertTrue(onEventThread(new Callable<Boolean>() {
            public Boolean call() {
                return rows.deleteRow(1);
            }
        }));
        assertEquals(1, count("select count(*) from resam_tab"));
        // A code already listed is refused by the table's unique index.
        pickResampleCode(screen, 0);
        assertEquals(1, count("select count(*) from resam_tab"));
        // The refused pick adds no row to the list either.
        assertEquals(1, rows.getRowCount());
    }

    @Test
    public void samplesListedFromTheMenuAndDeleted() throws Exception {
        SampleTable screen = open(new SampleTable());
        assertTrue(screen.isShowing());
        final SampleCollection rows = (SampleCollection) collectionOf(screen);
        // The two seeded samples.
        assertEquals(2, rows.getRowCount());
        assertTrue(onEventThread(new Callable<Boolean>() {
            public Boolean call() {
                return rows.deleteRow(1);
            }
        }));
        assertEquals(1, count("select count(*) from sample"));
    }

    /** Opens the test code dialog from the collection, types into it and saves. */
    private static boolean testCodeDialog(final TestCodeCollection rows, final Integer row, String[] values) throws Exception {
        // Queued with invokeLater and not waited on, so this thread can go on to find the dialog
        // that insertRow or updateRow opens.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (row == null) {
                    rows.insertRow();
                } else {
                    rows.updateRow(row.intValue());
                }
            }
        });
        TestCodeDialog dialog = TestDatabase.waitForWindow(TestCodeDialog.class);
        assertNotNull(dialog);
        TestCodeDataPanel panel = TestDatabase.find(dialog, TestCodeDataPanel.class);
        // Field names are in the same order as the values; a null value leaves that field as
        // loaded.
        String[] names = {"testCodeField", "subTypeField", "descriptionField"};
        for (int k = 0; k < names.length; k++) {
            if (values[k] != null) {
                setField(panel, names[k], values[k]);
            }
        }
        boolean closed = pressAndClose(dialog, "Save");
        if (!closed) {
            pressAndClose(dialog, "Quit");
        }
        return closed;
    }

    @Test
    public void testCodesThroughTheirDialog() throws Exception {
        // Used without a screen, and loaded first so its rows can be found and updated.
        TestCodeCollection rows = new TestCodeCollection();
        rows.loadFromPersistentStore();
        assertTrue(testCodeDialog(rows, null, new String[] {"BIO", "1", "Biotinidase"}));
        assertTrue(testCodeDialog(rows, null, new String[] {"GAL", "1", "Galactose"}));
        // PKU and TSH from the seed, plus BIO and GAL.
        assertEquals(4, count("select count(*) from test"));
        assertTrue(testCodeDialog(rows, Integer.valueOf(rowOf(rows, 0, "BIO")), new String[] {null, null, "Biotin"}));
        assertEquals(1, count("select count(*) from test where test_id = 'BIO' and t_name = 'Biotin'"));
        assertTrue(TestDatabase.edt(() -> rows.deleteRow(rowOf(rows, 0, "GAL"))));
        assertEquals(3, count("select count(*) from test"));
        messages.clear();
        // BIO again breaks the key, so Save is refused and the dialog is quit.
        assertFalse(testCodeDialog(rows, null, new String[] {"BIO", "1", "Twice"}));
        waitFor("duplicate key");
    }

    @Test
    public void microtitreStandardsOfATest() throws Exception {
        // Only the test code is set on this Test before it is handed to each frame.
        org.bratezo.LabMaster.dbms.Test test = new org.bratezo.LabMaster.dbms.Test();
        test.setTestCode("TSH");
        ElizaQualityDataFrame frame = open(new ElizaQualityDataFrame());
        TestDatabase.edt(() -> frame.setTest(test));
        // Numbers go through setValue and text through setText, so QC_A takes text.
        setField(frame, "STD_1", 1.5);
        setField(frame, "STD_2", 2.5);
        setField(frame, "QC_A", "AB");
        assertTrue(pressAndClose(frame, "OK"));
        // STD_2 is stored in column qc2.
        assertEquals(1, count("select count(*) from qualvals where test_id = 'TSH' and qc2 = 2.5"));
        ElizaQualityDataFrame again = open(new ElizaQualityDataFrame());
        TestDatabase.edt(() -> again.setTest(test));
        setField(again, "STD_2", 3.5);
        assertTrue(pressAndClose(again, "OK"));
        // qc1 keeps 1.5 although this frame set only STD_2.
        assertEquals(1, count("select count(*) from qualvals where test_id = 'TSH' and qc2 = 3.5 and qc1 = 1.5"));
        ElizaQualityDataFrame refused = open(new ElizaQualityDataFrame());
        TestDatabase.edt(() -> refused.setTest(test));
        // 20000 is over the 9999.9 limit, so OK is refused and the frame stays open.
        setField(refused, "STD_3", 20000.0);
        messages.clear();
        assertFalse(pressAndClose(refused, "OK"));
        waitFor("Your QC3 value exceeds the allowable limit of 9999.9");
    }

    /** Clone with no kit selected is refused; no kit is cloned. */
    @Test
    public void cloneWithNoKitSelectedIsRefused() throws Exception {
        ConsumableKitTable screen = open(new ConsumableKitTable());
        // The kit count before the refused clone, so the test can show it does not change.
        long kits = count("select count(*) from consumable_kit");
        messages.clear();
        click(screen, "Clone");
        waitFor("No row selected to clone. Select a row first.");
        assertEquals(kits, count("select count(*) from consumable_kit"));
    }
}
