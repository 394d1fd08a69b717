/*
 * Exercises the patient query screen, the maintenance and additional-data forms it leads to, and
 * the PatientCollection and PatientAdditionalData classes used directly. openBrown reaches the
 * maintenance window the way a user would: it sets EDIT_MODE, searches for BROWN, waits for both
 * matching rows, selects the first and presses Patient Data. Later tests edit and save through
 * that window. Checks combine the returned messages with queries on the source and
 * misc_patient_data tables.
 */
package org.bratezo.LabMaster.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.PatientAdditionalData;
import org.bratezo.LabMaster.dbms.PatientAdditionalDataCollection;
import org.bratezo.LabMaster.dbms.PatientCollection;
import org.bratezo.TestDatabase;
import org.bratezo.util.TimeStampField;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The patient screens: query, maintenance with its additional data, deletion. */
public class PatientScreensTest {

    @BeforeClass
    public static void load() {
        FormsFixture.load();
    }

    @After
    public void closeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /** Opens PatientDataMasterForm as the menu does, finds the BROWN patients, opens the first. */
    private static PatientMaintenanceForm openBrown(String editMode) throws Exception {
        PatientDataMasterForm master = new PatientDataMasterForm();
        master.setRunStatus(false);
        // EDIT_MODE is passed in as a configuration parameter; the tests use TRUE for an editable
        // maintenance form and FALSE for a read-only one.
        master.setConfigurationParameters(FormsFixture.params("EDIT_MODE", editMode));
        TestDatabase.edt(() -> master.initialise());
        final Object panel = FormsFixture.get(master, "patientQueryPanel1");
        FormsFixture.text(panel, "familyNameField", "BROWN");
        FormsFixture.press(master, "Search");
        // The search completes in the background, so the test polls until the collection holds
        // exactly the two BROWN rows and the Patient Data button is enabled.
        FormsFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((PatientCollection) FormsFixture.get(panel, "data")).getRowCount() == 2
                    && TestDatabase.button((java.awt.Container) panel, "Patient Data").isEnabled();
            }
        });
        final JTable table = (JTable) FormsFixture.get(panel, "dataTable");
        // The row is selected through invokeAndWait, so the selection is made on the event thread
        // and finished before the button is pressed.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                table.setRowSelectionInterval(0, 0);
            }
        });
        FormsFixture.press(master, "Patient Data");
        // The maintenance form opens as a window of its own, found here by its class.
        return TestDatabase.waitForWindow(PatientMaintenanceForm.class);
    }

    @Test
    public void masterFormFindsPatientsAndMaintenanceSavesAnEdit() throws Exception {
        PatientMaintenanceForm form = openBrown("TRUE");
        assertNotNull(form);
        TimeStampField dob = (TimeStampField) FormsFixture.get(form, "dateOfBirthField");
        // The original birth date is kept so it can be restored after the blank-date check.
        java.sql.Timestamp born = dob.getTimestamp();
        TestDatabase.edt(() -> dob.setTimestamp(null));
        // Saving with no birth date must be refused with a message.
        List<String> shown = FormsFixture.press(form, "Save");
        assertTrue(shown.toString(), shown.toString().contains("Blank Date of Birth"));
        TestDatabase.edt(() -> dob.setTimestamp(born));
        FormsFixture.text(form, "givenNamesField", "Benjamin");
        shown = FormsFixture.press(form, "Save");
        assertTrue(shown.toString(), shown.toString().contains("Update Successful"));
        // Benjamin is typed in mixed case but looked for in upper case; a count of one shows the
        // edit reached a single BROWN row.
        assertEquals("1", FormsFixture.value("select count(*) from source where fam_name = 'BROWN' and giv_name like 'BENJAMIN%'"));
    }

    @Test
    public void readOnlyMenuParameterHidesSaveAndAdditionalDataIsStored() throws Exception {
        PatientMaintenanceForm form = openBrown("FALSE");
        // With EDIT_MODE FALSE the Save button is hidden; that form is disposed before an editable
        // one is opened.
        assertFalse(TestDatabase.button(form, "Save").isVisible());
        form.dispose();

        form = openBrown("TRUE");
        FormsFixture.press(form, "Add. Data");
        PatientAdditionalDataForm extra = TestDatabase.waitForWindow(PatientAdditionalDataForm.class);
        final PatientAdditionalDataCollection rows = (PatientAdditionalDataCollection) FormsFixture.get(extra, "data");
        // The fixture gives this patient exactly one additional-data row.
        assertEquals(1, rows.getRowCount());
        final JTable table = (JTable) FormsFixture.get(extra, "dataTable");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Column 3 of row 0 is changed in the collection, and the row is selected before
                // Save is pressed.
                rows.updateCell("Ward 7", 0, 3);
                table.setRowSelectionInterval(0, 0);
            }
        });
        FormsFixture.press(extra, "Save");
        assertEquals("Ward 7", FormsFixture.value("select data_value from misc_patient_data where param_code = 'WARD'"));
    }

    @Test
    public void aBirthDateRangeWithATimeOfDayEndsWithTheLastDay() throws Exception {
        PatientDataMasterForm master = new PatientDataMasterForm();
        master.setRunStatus(false);
        TestDatabase.edt(() -> master.initialise());
        final Object panel = FormsFixture.get(master, "patientQueryPanel1");
        TimeStampField from = (TimeStampField) FormsFixture.get(panel, "from_D_O_B");
        TimeStampField to = (TimeStampField) FormsFixture.get(panel, "to_D_O_B");
        // Ben is born on 1 February, Cara on 1 March: 1 to 29 February holds Ben alone.
        TestDatabase.edt(() -> from.setTimestamp(java.sql.Timestamp.valueOf("2024-02-01 10:30:00")));
        TestDatabase.edt(() -> to.setTimestamp(java.sql.Timestamp.valueOf("2024-02-29 10:30:00")));
        FormsFixture.text(panel, "familyNameField", "BROWN");
        FormsFixture.press(master, "Search");
        final PatientCollection found = (PatientCollection) FormsFixture.get(panel, "data");
        // The Search button being enabled again marks the end of the search before the count is
        // read.
        FormsFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return TestDatabase.button((java.awt.Container) panel, "Search").isEnabled();
            }
        });
        assertEquals(1, found.getRowCount());
        assertEquals("BEN", String.valueOf(found.getValueAt(0, 1)).trim());
    }

    @Test
    public void aRemarkWithAnApostropheIsStoredAsTyped() throws Exception {
        PatientMaintenanceForm form = openBrown("TRUE");
        // The apostrophe must reach the database unchanged; upper-casing p_remarks in the query
        // makes the check independent of the stored case.
        FormsFixture.text(form, "remarksField", "Mum's note");
        List<String> shown = FormsFixture.press(form, "Save");
        assertTrue(shown.toString(), shown.toString().contains("Update Successful"));
        assertEquals("MUM'S NOTE", FormsFixture.value("select upper(p_remarks) from source where fam_name = 'BROWN' and upper(p_remarks) like 'MUM%'"));
    }

    @Test
    public void aClearedPatientSelectionLoadsNoPatients() throws Exception {
        // The collection is used without any form, so its messages are collected through
        // answering.
        final PatientCollection patients = new PatientCollection();
        List<String> shown = FormsFixture.answering(new Runnable() {
            public void run() {
                // A filtered load, then clearSelection and a second load: the second must report
                // the missing filter and leave no rows, not the SMITH rows from before.
                patients.setSelectionFilter(" and fam_name = 'SMITH'");
                patients.loadFromPersistentStore();
                patients.clearSelection();
                patients.loadFromPersistentStore();
            }
        });
        assertTrue(shown.toString(), shown.toString().contains("No Selection Filter"));
        assertEquals(0, patients.getRowCount());
    }

    @Test
    public void anAdditionalValueMovedToAnotherPatientIsUpdatedInPlace() throws Exception {
        String patient = FormsFixture.patientOf("AB000001");
        // A WARD value is inserted directly for the patient; the finally block deletes it under
        // both IDs, so a failure leaves no row behind.
        Common.executeSQL("insert into misc_patient_data (patient_id, param_code, data_value) values ('" + patient + "', 'WARD', 'Ward 1')");
        try {
            PatientAdditionalData row = PatientAdditionalData.selectByPatientIDAndParamCode(patient, "WARD");
            // Changing the patient ID and updating must move the same row: the old patient ends
            // with none, and the new ID holds the value.
            assertTrue(row.setPatientID("LM999998"));
            assertTrue(row.update());
            assertEquals("0", FormsFixture.value("select count(*) from misc_patient_data where patient_id = '" + patient + "'"));
            assertEquals("Ward 1", FormsFixture.value("select data_value from misc_patient_data where patient_id = 'LM999998'"));
        } finally {
            Common.executeSQL("delete from misc_patient_data where patient_id in ('" + patient + "', 'LM999998')");
        }
    }
}
