/*
 * Tests drive each code-table screen through its collection model and its insert and delete
 * buttons, then check the database with direct SQL through value and count. Most tests give
 * exercise a screen, its table name, key and description columns, two rows of cell values in
 * column order, a new description and an expected refusal message. exercise then inserts, edits,
 * deletes and refuses in that order, comparing count(table) with the count it read at its start.
 * The remaining tests each check one case: a save past the last row, an unsaved row deleted, an
 * age row without a maximum, a ticked box and a cleared date.
 */
package org.bratezo.LabMaster.dbms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

import org.bratezo.TestDatabase;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.EditableTableInterface;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The code-table screens edited in place: each adds two rows, edits one, deletes one through its
 * own collection and buttons, and refuses a row without its key with a message.
 */
public class RefCodeTablesTest {

    /**
     * Runs once for the class, so rows stored by one test stay for later ones; exercise therefore
     * compares counts with the count it reads first, never with fixed numbers.
     */
    @BeforeClass
    public static void buildDatabase() {
        TestDatabase.build();
    }

    @After
    public void closeWindows() {
        // Every window, screens and dialogs alike, is disposed so none is left open for the next
        // test.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    public void countryCodes() throws Exception {
        // The new description goes to the first row added, so after the edit AU's description is
        // expected to read Aotearoa.
        exercise(new CountryCodesTable(), CountryCodes.getTableName(), "country_code", "description",
            row("AU", "Australia"), row("NZ", "New Zealand"), "Aotearoa", "You must enter a country code.");
    }

    @Test
    public void stateCodes() throws Exception {
        exercise(new StateCodesTable(), StateCodes.getTableName(), "state_code", "description",
            row("NSW", "New South Wales"), row("VIC", "Victoria"), "Vic.", "You must enter a state code.");
    }

    @Test
    public void regionCodes() throws Exception {
        exercise(new RegionCodesTable(), RegionCodes.getTableName(), "region_code", "description",
            row("N", "North"), row("S", "South"), "Northern", "You must enter a region code.");
    }

    @Test
    public void doctorTypes() throws Exception {
        exercise(new DoctorTypeTable(), DoctorType.getTableName(), "doctor_type", "description",
            row("GP", "General practitioner"), row("PAED", "Paediatrician"), "Family doctor",
            "You must enter a doctor type code.");
    }

    @Test
    public void doctorTypeGridSavesNothingPastItsLastRowAndKeepsAStoredCodeWhenANewRowIsDeleted() throws Exception {
        // The SURG row is stored directly, not through the screen, so the grid opens with a code
        // already held in the database.
        DoctorType stored = new DoctorType();
        stored.setDoctorType("SURG");
        stored.setDescription("Surgeon");
        assertTrue(stored.insert());
        DoctorTypeTable screen = new DoctorTypeTable();
        DoctorTypeCollection rows = (DoctorTypeCollection) ConfigScreensTest.collectionOf(ConfigScreensTest.open(screen));
        // A row index past the end holds nothing to save.
        assertTrue(TestDatabase.edt(() -> rows.saveEditedRow(rows.getRowCount() + 1)));
        // A new row given a stored code and deleted before it is saved leaves the stored row.
        TestDatabase.edt(() -> screen.insertButton_actionPerformed(null));
        // The insert button appends, so the new row is the last one in the collection.
        int row = rows.getRowCount() - 1;
        assertTrue(TestDatabase.edt(() -> rows.updateCell("SURG", row, 0)));
        assertTrue(TestDatabase.edt(() -> rows.deleteRow(row)));
        // The stored row must still carry its own description after the unsaved duplicate is
        // deleted.
        assertEquals("Surgeon", value(DoctorType.getTableName(), "description", "doctor_type = 'SURG'"));
    }

    @Test
    public void ageStructureRowWithoutAnAgeIsRefusedWithItsMessage() throws Exception {
        // Sequence number 901 keys this row; the later check reads max_age by that number.
        AgeStructure ages = new AgeStructure();
        ages.setSequenceNumber(Integer.valueOf(901));
        ages.setMinimumAge(Integer.valueOf(0));
        ages.setMaximumAge(null);
        assertFalse(ages.insert());
        ages.setMaximumAge(Integer.valueOf(5));
        assertTrue(ages.insert());
        // A cleared age on the stored row is refused, the message kept and the row unchanged.
        ages.setMaximumAge(null);
        assertFalse(ages.update());
        assertTrue(ages.getErrorMEssage() != null && !ages.getErrorMEssage().isEmpty());
        // value trims and returns text, so the stored maximum age is compared as the string 5.
        assertEquals("5", value(AgeStructure.getTableName(), "max_age", "sequence_number = 901"));
    }

    @Test
    public void hospitalTypes() throws Exception {
        exercise(new HospitalTypeCodeTable(), HospitalTypeCode.getTableName(), "hospital_type_code", "description",
            row("PUB", "Public"), row("PRIV", "Private"), "Public hospital", "You must enter a hospital type code.");
    }

    @Test
    public void manufacturerCodes() throws Exception {
        // These rows have a third cell, a Boolean, written into column 2.
        exercise(new ManufacturerCodesTable(), ManufacturerCodes.getTableName(), "manufacturer_code", "description",
            row("PE", "PerkinElmer", Boolean.TRUE), row("WAT", "Waters", Boolean.TRUE), "Perkin Elmer",
            "You must enter a manufacturer code.");
    }

    @Test
    public void instrumentTypes() throws Exception {
        exercise(new InstrumentTypeTable(), InstrumentType.getTableName(), "instrument_type_code", "description",
            row("MSMS", "Tandem mass spectrometer", Boolean.TRUE), row("FLUOR", "Fluorometer", Boolean.TRUE),
            "Mass spectrometer", "You must enter an instrument type code.");
    }

    @Test
    public void sampleTypeCodes() throws Exception {
        exercise(new SampleTypeCodesTable(), SampleTypeCodes.getTableName(), "sample_type", "description",
            row("B", "Blood spot", Boolean.TRUE), row("U", "Urine", Boolean.TRUE), "Dried blood spot",
            "You must enter a sample type code.");
    }

    @Test
    public void sampleConditions() throws Exception {
        // With a null refusal exercise still expects the save to fail and the count to stay the
        // same, but looks for no message.
        exercise(new SampleConditionTable(), SampleCondition.getTableName(), "condition_code", "description",
            row("OK", "Satisfactory", Boolean.TRUE), row("HAEM", "Haemolysed", Boolean.TRUE), "Good", null);
    }

    @Test
    public void resampleCodes() throws Exception {
        exercise(new ResampleCodeTable(), ResampleCode.getTableName(), "resample_code", "description",
            row("A", "Too early", "Collected before 48 hours", Boolean.TRUE),
            row("B", "Insufficient", "Not enough blood", Boolean.TRUE), "Early collection", null);
    }

    @Test
    public void milkCodes() throws Exception {
        // The expected refusal is an error text about a null milk_code column, matched only by its
        // start.
        exercise(new MilkCodeTable(), MilkCode.getTableName(), "milk_code", "description",
            row("B", "Breast fed", Boolean.TRUE), row("T", "Total parenteral nutrition", Boolean.TRUE),
            "Breast milk",
            "ERROR: null value in column \"milk_code\"");
    }

    @Test
    public void units() throws Exception {
        // The third cell here is a Double, not a Boolean.
        exercise(new UnitsTable(), Units.getTableName(), "unit_code", "description",
            row("UMOL", "Micromoles per litre", Double.valueOf(1.0)), row("MMOL", "Millimoles per litre",
            Double.valueOf(1000.0)), "umol/L", "You must enter a unit code.");
    }

    @Test
    public void ingredients() throws Exception {
        exercise(new IngredientTable(), Ingredient.getTableName(), "ingredient_code", "description",
            row("PHE", "Phenylalanine", Boolean.TRUE), row("TYR", "Tyrosine", Boolean.FALSE), "Phe", null);
    }

    @Test
    public void analytes() throws Exception {
        exercise(new AnalyteTable(), Analyte.getTableName(), "analyte_code", "description",
            row("PHE", "Phenylalanine", "UMOL", "B"), row("TYR", "Tyrosine", "UMOL", "B"), "Phe", null);
    }

    @Test
    public void parameters() throws Exception {
        exercise(new ParameterTable(), Parameter.getTableName(), "param_code", "description",
            row("WT", "Weight", "KG"), row("HT", "Height", "CM"), "Body weight",
            "ERROR: null value in column \"param_code\"");
    }

    @Test
    public void patientStatus() throws Exception {
        // This table's description column is status_info, so the edited text is read back from
        // that column.
        exercise(new PatientStatusTable(), PatientStatus.getTableName(), "status_code", "status_info",
            row("ACT", "Active"), row("DEC", "Deceased"), "Under treatment", null);
    }

    /**
     * Returns the varargs array itself so callers can write a row's cells inline; index 0 must be
     * the key, as exercise uses it in its WHERE clause.
     */
    static Object[] row(Object... values) {
        return values;
    }

    static String value(String table, String column, String where) throws Exception {
        Statement st = Common.getConnection().createStatement();
        // The SQL is built by joining the given texts, so where must be a complete condition with
        // quoted literals, as in doctor_type = 'SURG'.
        ResultSet rs = st.executeQuery("select " + column + " from " + table + " where " + where);
        // Only the first column of the first row is read; no matching row gives null.
        String v = rs.next() ? rs.getString(1) : null;
        st.close();
        // Trimmed so that padding on stored text does not affect comparisons with plain strings.
        return v == null ? null : v.trim();
    }

    static int count(String table) throws Exception {
        // count(*) with the always-true condition 1=1 returns one row, so value never gives null
        // here and parseInt gets a number.
        return Integer.parseInt(value(table, "count(*)", "1=1"));
    }

    /**
     * Adds two rows with the screen's insert button, edits the description of the first, deletes
     * the second with the delete button, then adds a row without its key.
     */
    static void exercise(EditableBaseTable screen, String table, String keyColumn, String descColumn,
            Object[] first, Object[] second, Object newDescription, String refusal) throws Exception {
        // The collection serves both as the table model, for row counts and values, and as
        // EditableTableInterface, for cell updates and saves.
        AbstractTableModel model = (AbstractTableModel) ConfigScreensTest.collectionOf(ConfigScreensTest.open(screen));
        EditableTableInterface rows = (EditableTableInterface) model;
        int before = count(table);
        // Added rows are appended, so the first lands at start and the second at start + 1; with 3
        // rows shown they are rows 3 and 4, the edit goes to row 3 and the delete selects row 4.
        int start = model.getRowCount();
        for (Object[] values : new Object[][] { first, second }) {
            TestDatabase.edt(() -> screen.insertButton_actionPerformed(null));
            int row = model.getRowCount() - 1;
            for (int column = 0; column < values.length; column++) {
                // A copy of the loop index, since the lambda can only capture an effectively final
                // variable.
                int cell = column;
                // The assertion message names the column whose update failed.
                assertTrue("column " + column, TestDatabase.edt(() -> rows.updateCell(values[cell], row, cell)));
            }
            // Each row is saved as soon as its cells are filled, so both are in the table before
            // the count check.
            assertTrue(TestDatabase.edt(() -> rows.saveEditedRow(row)));
        }
        assertEquals(before + 2, count(table));
        // Column 1 is taken to be the description; the edit goes to the first added row.
        assertTrue(TestDatabase.edt(() -> rows.updateCell(newDescription, start, 1)));
        assertTrue(TestDatabase.edt(() -> rows.saveEditedRow(start)));
        // value returns text, so the new description is compared through toString.
        assertEquals(newDescription.toString(), value(table, descColumn, keyColumn + " = '" + first[0] + "'"));

        // The delete button acts on the selected row, here the second row added.
        TestDatabase.edt(() -> screen.getTable().setRowSelectionInterval(start + 1, start + 1));
        // Started before the delete so its confirmation is answered, and interrupted in finally so
        // it stops even when the delete throws.
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        try {
            TestDatabase.edt(() -> screen.deleteButton_actionPerformed(null));
        } finally {
            answerer.interrupt();
        }
        assertEquals(before + 1, count(table));
        // The grid loses the row too, not only the database.
        assertEquals(start + 1, model.getRowCount());

        TestDatabase.edt(() -> screen.insertButton_actionPerformed(null));
        int row = model.getRowCount() - 1;
        // Only the description is set, leaving the key cell empty.
        TestDatabase.edt(() -> rows.updateCell("No key", row, 1));
        // Screens whose collection shows no message (refusal null) only refuse the row.
        RefMessageCatcher catcher = refusal == null ? null : new RefMessageCatcher();
        // The catcher is created before this save so its watcher is already running when the
        // message appears.
        assertFalse(TestDatabase.edt(() -> rows.saveEditedRow(row)));
        if (catcher != null) {
            String message = catcher.message();
            // startsWith lets extra text follow the expected message; the caught text is the
            // failure message.
            assertTrue(message, message != null && message.startsWith(refusal));
        }
        // The refused row adds nothing to the table.
        assertEquals(before + 1, count(table));
    }

    @Test
    public void aBoxTickedOnANewRowAfterATickedRowIsStoredTicked() throws Exception {
        ManufacturerCodesTable screen = new ManufacturerCodesTable();
        AbstractTableModel model = (AbstractTableModel) ConfigScreensTest.collectionOf(ConfigScreensTest.open(screen));
        EditableTableInterface rows = (EditableTableInterface) model;
        TestDatabase.edt(() -> screen.insertButton_actionPerformed(null));
        int ticked = model.getRowCount() - 1;
        // Column 2 holds the box; this row is ticked through the model before its editor is
        // opened.
        assertTrue(TestDatabase.edt(() -> rows.updateCell(Boolean.TRUE, ticked, 2)));
        JTable table = screen.getTable();
        // The ticked row's box is opened and left as it is.
        assertTrue(TestDatabase.edt(() -> table.editCellAt(ticked, 2)));
        assertTrue(TestDatabase.edt(() -> table.getCellEditor().stopCellEditing()));
        // On a new row, whose box holds nothing yet, the box is ticked.
        TestDatabase.edt(() -> screen.insertButton_actionPerformed(null));
        int fresh = model.getRowCount() - 1;
        assertTrue(TestDatabase.edt(() -> table.editCellAt(fresh, 2)));
        // The click must tick the new row's empty box rather than toggle the state the editor held
        // from the ticked row.
        TestDatabase.edt(() -> ((JCheckBox) table.getEditorComponent()).doClick());
        assertEquals(Boolean.TRUE, model.getValueAt(fresh, 2));
    }

    @Test
    public void aKitExpiryDateTypedThenClearedIsCleared() throws Exception {
        ConsumableKitTable screen = new ConsumableKitTable();
        AbstractTableModel model = (AbstractTableModel) ConfigScreensTest.collectionOf(ConfigScreensTest.open(screen));
        TestDatabase.edt(() -> screen.insertButton_actionPerformed(null));
        int row = model.getRowCount() - 1;
        JTable table = screen.getTable();
        assertTrue(TestDatabase.edt(() -> table.editCellAt(row, 2)));
        // The date is typed day first with slashes.
        TestDatabase.edt(() -> ((JTextField) table.getEditorComponent()).setText("31/01/2030"));
        assertTrue(TestDatabase.edt(() -> table.getCellEditor().stopCellEditing()));
        // The stored value must print as the same day in year-month-day form.
        assertEquals(java.sql.Date.valueOf("2030-01-31").toString(), String.valueOf(model.getValueAt(row, 2)));
        assertTrue(TestDatabase.edt(() -> table.editCellAt(row, 2)));
        TestDatabase.edt(() -> ((JTextField) table.getEditorComponent()).setText(""));
        assertTrue(TestDatabase.edt(() -> table.getCellEditor().stopCellEditing()));
        // Clearing the text must leave no date, not keep the earlier one.
        assertEquals(null, model.getValueAt(row, 2));
    }
}
