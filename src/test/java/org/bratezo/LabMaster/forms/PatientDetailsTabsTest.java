/*
 * Tests PatientDetailsForm's diet, parameter and family history tabs, its private insurance combo,
 * and the diagnosis entry dialog that PatientDiagnosisCollection.addRow opens. The class setup
 * loads the shared fixture and adds one diagnosis, diet and parameter code for the screens to
 * accept. Each test opens a screen or collection for a fixture patient, drives it through
 * FormsFixture on the event thread, and checks the dialog text and the rows that reach the
 * database. The tests share one database, so each test checks tables or rows for a given patient
 * that no other test writes, or compares row counts before and after.
 */
package org.bratezo.LabMaster.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.YesNoCombo;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.PatientDiagnosisCollection;
import org.bratezo.LabMaster.dbms.PatientFamilyHistoryCollection;
import org.bratezo.LabMaster.dbms.PatientParameterCollection;
import org.bratezo.LabMaster.forms.ui.PatientDiagnosisEntryDialog;
import org.bratezo.TestDatabase;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** PatientDetailsForm's diet, parameters and family history tabs, and the diagnosis entry dialog. */
public class PatientDetailsTabsTest {

    @BeforeClass
    public static void load() {
        FormsFixture.load();
        // CHT, LOWPHE and HEADCIRC are the only codes of their kind inserted, so every other code
        // typed in these tests is unknown to the screens.
        Common.executeSQL("insert into diagnosis_header (diagnosis_code, description) values ('CHT', 'Congenital hypothyroidism')");
        Common.executeSQL("insert into diet (diet_code, description) values ('LOWPHE', 'Low phenylalanine')");
        Common.executeSQL("insert into parameters (param_code, description, unit_code) values ('HEADCIRC', 'Head circumference', 'cm')");
    }

    @After
    public void closeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /** Adds a diagnosis row for the patient, as the diagnosis tab does, and returns its entry dialog. */
    private static PatientDiagnosisEntryDialog addDiagnosis(String patient) throws Exception {
        final PatientDiagnosisCollection diagnoses = new PatientDiagnosisCollection();
        diagnoses.selectAllDiagnosesForPatient(Patient.selectByID(patient));
        // addRow is queued and not waited on, because the test needs the entry dialog that call
        // opens while the call is still running.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                diagnoses.addRow(diagnoses.getRowCount());
            }
        });
        return TestDatabase.waitForWindow(PatientDiagnosisEntryDialog.class);
    }

    @Test
    public void diagnosisIsEnteredThroughTheEntryDialogAfterADateRefusal() throws Exception {
        final String patient = FormsFixture.patientOf("AB000001");
        PatientDiagnosisEntryDialog dialog = addDiagnosis(patient);
        FormsFixture.text(dialog, "diagnosisIDField", "CHT");
        FormsFixture.text(dialog, "firstReportedField", "2024-01-20");
        // The confirmed date 2024-01-15 is five days before the first reported date 2024-01-20,
        // which the save refuses with a Date Error and no row.
        FormsFixture.text(dialog, "diagnosisConfirmedField", "2024-01-15");
        String shown = FormsFixture.press(dialog, "Save").toString();
        assertTrue(shown, shown.contains("Date Error"));
        assertNull(FormsFixture.value("select diagnosis_code from patient_diagnosis where patient_id = '" + patient + "'"));

        // Moving the confirmed date to 2024-01-25 puts it after the first report, so the same
        // dialog now saves and stores CHT.
        FormsFixture.text(dialog, "diagnosisConfirmedField", "2024-01-25");
        shown = FormsFixture.press(dialog, "Save").toString();
        assertTrue(shown, shown.contains("Update Success"));
        assertEquals("CHT", FormsFixture.value("select diagnosis_code from patient_diagnosis where patient_id = '" + patient + "'"));
    }

    @Test
    public void dietIsSavedForAKnownDietCodeOnly() throws Exception {
        String patient = FormsFixture.patientOf("AB000002");
        PatientDetailsForm form = FormsFixture.patientDetailsFor(patient);
        final Object panel = FormsFixture.get(form, "patientDietPanel");
        final JComboBox option = (JComboBox) FormsFixture.get(panel, "optionCombo");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The diet panel's option combo is set to New before the code is typed, as a clerk
                // would do before adding a diet.
                option.setSelectedItem("New");
            }
        });
        FormsFixture.text(panel, "dietCodeField", "NOSUCH");
        String shown = FormsFixture.press((java.awt.Container) panel, "Save Diet").toString();
        assertTrue(shown, shown.contains("Invalid Diet ID"));
        // The refused code NOSUCH must leave the patient with no diet rows, counted through value
        // as the text "0".
        assertEquals("0", FormsFixture.value("select count(*) from patient_diet where patient_id = '" + patient + "'"));

        FormsFixture.text(panel, "dietCodeField", "LOWPHE");
        FormsFixture.press((java.awt.Container) panel, "Save Diet");
        assertEquals("LOWPHE", FormsFixture.value("select diet_code from patient_diet where patient_id = '" + patient + "'"));
    }

    @Test
    public void parameterSetIsSavedOnlyAfterNewSet() throws Exception {
        String patient = FormsFixture.patientOf("AB000003");
        PatientDetailsForm form = FormsFixture.patientDetailsFor(patient);
        Object panel = FormsFixture.get(form, "patientParametersPanel");
        // Save Set stays disabled until New Set has been pressed.
        assertFalse(((JButton) FormsFixture.get(panel, "saveSetButton")).isEnabled());

        FormsFixture.press((java.awt.Container) panel, "New Set");
        FormsFixture.text(panel, "descriptionField", "Clinic visit");
        final PatientParameterCollection set = (PatientParameterCollection) FormsFixture.get(panel, "newSetData");
        // The new set is expected to hold a single row, which is later read back under the code
        // HEADCIRC.
        assertEquals(1, set.getRowCount());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The value goes into row 0, column 3 of the set, and is read back as the amount
                // column of patient_params.
                set.updateCell(Double.valueOf(45.5), 0, 3);
            }
        });
        List<String> shown = FormsFixture.press((java.awt.Container) panel, "Save Set");
        // A valid set is saved without any message dialog, so the answered list must be empty.
        assertTrue(shown.toString(), shown.isEmpty());
        assertEquals("Clinic visit", FormsFixture.value("select description from pat_param_master where patient_id = '" + patient + "'"));
        assertEquals(45.5, Double.parseDouble(FormsFixture.value(
                "select amount from patient_params where patient_id = '" + patient + "' and param_code = 'HEADCIRC'")), 0.001);
    }

    @Test
    public void familyHistoryRowsAreAddedAndDeleteNeedsASelection() throws Exception {
        String patient = FormsFixture.patientOf("AB000001");
        PatientDetailsForm form = FormsFixture.patientDetailsFor(patient);
        final java.awt.Container panel = (java.awt.Container) FormsFixture.get(form, "familyHistoryPanel");
        // With no row selected, Delete shows No Selection Made.
        String shown = FormsFixture.press(panel, "Delete").toString();
        assertTrue(shown, shown.contains("No Selection Made"));

        final PatientFamilyHistoryCollection data = (PatientFamilyHistoryCollection) FormsFixture.get(panel, "data");
        String[][] relatives = {{"MOTHER", "Smith", "Mary"}, {"BROTHER", "Smith", "Tom"}};
        for (final String[] relative : relatives) {
            FormsFixture.press(panel, "Add Relative");
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // The last row is the one Add Relative just appended. Columns 2 and 5 are read
                    // back as relation_type and given_names, and column 4 is given the surname.
                    int row = data.getRowCount() - 1;
                    data.updateCell(relative[0], row, 2);
                    data.updateCell(relative[1], row, 4);
                    data.updateCell(relative[2], row, 5);
                }
            });
        }
        FormsFixture.press(panel, "Save");
        assertEquals("2", FormsFixture.value("select count(*) from pat_family_hist where patient_id = '" + patient + "'"));
        assertEquals("Tom", FormsFixture.value("select given_names from pat_family_hist where patient_id = '" + patient
                + "' and relation_type = 'BROTHER'"));
    }

    @Test
    public void privateInsuranceIsShownOnItsOwnFormWhenTwoAreOpen() throws Exception {
        // Two forms are open at once so the test shows that a choice in one form's private
        // insurance combo leaves the other form's combo blank.
        final PatientDetailsForm first = new PatientDetailsForm();
        first.setRunStatus(false);
        TestDatabase.edt(() -> first.initialise());
        final PatientDetailsForm second = new PatientDetailsForm();
        second.setRunStatus(false);
        TestDatabase.edt(() -> second.initialise());
        final YesNoCombo firstCombo = (YesNoCombo) FormsFixture.get(first, "privateInsuranceCombo");
        final YesNoCombo secondCombo = (YesNoCombo) FormsFixture.get(second, "privateInsuranceCombo");
        TestDatabase.edt(() -> firstCombo.setSelectedItem(Boolean.TRUE));
        assertEquals("YES", TestDatabase.edt(() -> firstCombo.getSelectedItem()));
        assertEquals("", TestDatabase.edt(() -> secondCombo.getSelectedItem()));
    }

    @Test
    public void diagnosisTimeTypedAfterADashDateIsNotSavedAsMidnight() throws Exception {
        final String patient = FormsFixture.patientOf("AB000002");
        PatientDiagnosisEntryDialog dialog = addDiagnosis(patient);
        FormsFixture.text(dialog, "diagnosisIDField", "CHT");
        // Text in day-month-year order with a time is set directly into the inner text field,
        // named x, of the first reported field. The save must refuse it with Incorrect Timestamp
        // Format and store no first_reported value.
        final JTextField reported = (JTextField) FormsFixture.get(FormsFixture.get(dialog, "firstReportedField"), "x");
        TestDatabase.edt(() -> reported.setText("20-01-2024 09:30"));
        String shown = FormsFixture.press(dialog, "Save").toString();
        assertTrue(shown, shown.contains("Incorrect Timestamp Format"));
        assertNull(FormsFixture.value("select first_reported from patient_diagnosis where patient_id = '" + patient + "'"));
    }

    @Test
    public void aQuitDiagnosisEntryAddsNoRow() throws Exception {
        final PatientDiagnosisCollection diagnoses = new PatientDiagnosisCollection();
        diagnoses.selectAllDiagnosesForPatient(Patient.selectByID(FormsFixture.patientOf("AB000003")));
        // The count is taken before the dialog opens, so rows saved for this patient by other
        // tests do not affect the check.
        int before = diagnoses.getRowCount();
        SwingUtilities.invokeLater(() -> diagnoses.addRow(-1));
        FormsFixture.press(TestDatabase.waitForWindow(PatientDiagnosisEntryDialog.class), "Quit");
        // Quit must leave the collection's row count as it was, read on the event thread after the
        // dialog has closed.
        assertEquals(before, (int) TestDatabase.edt(() -> diagnoses.getRowCount()));
    }

    @Test
    public void aSavedDiagnosisEntryAddsTheStoredRow() throws Exception {
        final PatientDiagnosisCollection diagnoses = new PatientDiagnosisCollection();
        diagnoses.selectAllDiagnosesForPatient(Patient.selectByID(FormsFixture.patientOf("AB000003")));
        SwingUtilities.invokeLater(() -> diagnoses.addRow(-1));
        PatientDiagnosisEntryDialog dialog = TestDatabase.waitForWindow(PatientDiagnosisEntryDialog.class);
        FormsFixture.text(dialog, "diagnosisIDField", "CHT");
        FormsFixture.press(dialog, "Save");
        // After Save, the row just added is last in the collection, and its column 0 holds the
        // diagnosis code typed in the dialog.
        assertEquals("CHT", TestDatabase.edt(() -> diagnoses.getValueAt(diagnoses.getRowCount() - 1, 0)));
    }
}
