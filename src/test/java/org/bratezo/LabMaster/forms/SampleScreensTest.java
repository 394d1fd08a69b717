/*
 * Tests the sample update form, the sample search form and finder frame, and the patient deletion
 * form. Setup adds the clinical comment code RPT. Each test initialises a form on the event
 * thread, fills its fields, runs its handlers or presses buttons, and checks the messages shown
 * and the rows stored. Both search tests pass through pickSecondRow, which waits for the lookup
 * table and picks its second row. The picked sample then comes back through a SELECTED_SAMPLE
 * property change.
 */
package org.bratezo.LabMaster.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Timestamp;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.dbms.SampleResultCollection;
import org.bratezo.LabMaster.dbms.SampleTable;
import org.bratezo.TestDatabase;
import org.bratezo.util.TimeStampField;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The sample screens: update with results and comments, search and pick, and patient deletion. */
public class SampleScreensTest {

    @BeforeClass
    public static void load() {
        FormsFixture.load();
        // Gives updateCell a valid comment code; NOSUCH is not added, so it is refused.
        Common.executeSQL("insert into clincomm_header (clin_code, description) values ('RPT', 'Repeat sample requested')");
    }

    @After
    public void closeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    public void updateFormSavesTheSampleAndAClinicalComment() throws Exception {
        SampleUpdateForm form = new SampleUpdateForm();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        FormsFixture.text(form, "sampleIDField", "AB000002");
        // The focus-lost handler loads the typed sample and its two results.
        FormsFixture.handle(form, "sampleIDFieldFocusLost", FocusEvent.class);
        final SampleResultCollection results = (SampleResultCollection) FormsFixture.get(form, "ResultsData");
        assertEquals(2, results.getRowCount());

        // A collection before the birth is refused.
        TimeStampField collected = (TimeStampField) FormsFixture.get(form, "sampleCollectedDateField");
        // Kept so that the stored collection time can be put back after the refused save.
        Timestamp onFile = collected.getTimestamp();
        // 2023-12-01 lies before the patient's birth, so Save reports Date Order Error.
        TestDatabase.edt(() -> collected.setTimestamp(Timestamp.valueOf("2023-12-01 00:00:00")));
        assertTrue(FormsFixture.press(form, "Save").toString().contains("Date Order Error"));
        TestDatabase.edt(() -> collected.setTimestamp(onFile));
        FormsFixture.text(form, "commentsField", "Haemolysed");
        assertTrue(FormsFixture.press(form, "Save").toString().contains("Sample Updated"));
        assertEquals("Haemolysed", FormsFixture.value("select remarks from sample where sample_id = 'AB000002'"));

        // An array, so the anonymous Runnable can hand its results back to the test thread.
        final boolean[] saved = new boolean[2];
        List<String> shown = FormsFixture.answering(new Runnable() {
            public void run() {
                // Row 0 is the PHE result and column 5 takes the comment code.
                saved[0] = results.updateCell("NOSUCH", 1, 5);
                // The && means the row is saved only if the code was accepted.
                saved[1] = results.updateCell("RPT", 0, 5) && results.saveEditedRow(0);
            }
        });
        assertFalse(saved[0]);
        assertTrue(shown.toString(), shown.toString().contains("Invalid Comment Code"));
        assertTrue(saved[1]);
        assertEquals("RPT", FormsFixture.value("select clin_code from result where sample_id = 'AB000002' and test_id = 'PHE'"));
    }

    @Test
    public void searchFormAndFinderFrameListAndPickASample() throws Exception {
        final Sample[] picked = new Sample[2];
        SampleSearchForm search = new SampleSearchForm();
        search.setRunStatus(false);
        // Records the sample the search form publishes when a row is picked.
        search.addPropertyChangeListener("SELECTED_SAMPLE", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                picked[0] = (Sample) e.getNewValue();
            }
        });
        TestDatabase.edt(() -> search.initialise());
        TestDatabase.edt(() -> search.setVisible(true));
        // The search panel matches BROWN exactly, while the finder below is given the pattern
        // BROWN%; each lists two samples, and the second is AB000003.
        FormsFixture.text(FormsFixture.get(search, "searchPanel"), "familyNameField", "BROWN");
        FormsFixture.press(search, "Search");
        pickSecondRow();
        assertEquals("AB000003", picked[0].getSampleID().trim());

        SampleFinderFrame finder = new SampleFinderFrame();
        finder.addPropertyChangeListener("SELECTED_SAMPLE", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                picked[1] = (Sample) e.getNewValue();
            }
        });
        TestDatabase.edt(() -> finder.initialise());
        TestDatabase.edt(() -> finder.setVisible(true));
        FormsFixture.text(FormsFixture.get(finder, "sampleFinder"), "familyName", "BROWN%");
        FormsFixture.press(finder, "Search");
        pickSecondRow();
        assertEquals("AB000003", picked[1].getSampleID().trim());

        // Too short a sample ID is refused.
        FormsFixture.text(FormsFixture.get(search, "searchPanel"), "sampleIDField", "AB");
        // A two-character sample ID is refused, and the check uses the message text as the form
        // shows it.
        assertTrue(FormsFixture.press(search, "Search").toString().contains("Sample ID Insuffient"));
    }

    @Test
    public void searchFormOpenedFromTheMenuShowsItself() throws Exception {
        // The menu calls only the constructor and initialise().
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                SampleSearchForm search = new SampleSearchForm();
                search.setRunStatus(false);
                search.initialise();
            }
        });
        assertNotNull(TestDatabase.waitForWindow(SampleSearchForm.class));
    }

    /** Picks the second sample on the lookup table the search opened. */
    private static void pickSecondRow() throws Exception {
        // Waits until the grid holds exactly two rows before selecting, since it may still be
        // filling.
        final SampleTable table = TestDatabase.waitForWindow(SampleTable.class);
        assertNotNull(table);
        FormsFixture.waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                JTable grid = TestDatabase.find(table, JTable.class);
                return grid != null && grid.getRowCount() == 2;
            }
        });
        // Selecting and firing the spare button run on the event thread, and invokeAndWait returns
        // only after the listener has received the pick.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TestDatabase.find(table, JTable.class).setRowSelectionInterval(1, 1);
                table.spareButton1_actionPerformed((ActionEvent) null);
            }
        });
        table.dispose();
    }

    @Test
    public void deleteFormRefusesUnknownOrSampledPatientsAndDeletesANewOne() throws Exception {
        DeletePatientForm form = new DeletePatientForm();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        FormsFixture.text(form, "sourcePatientIDField", "LM999999");
        FormsFixture.handle(form, "sourcePatientIDFieldFocusLost", FocusEvent.class);
        // LM999999 matches no patient, so the deletion has no patient to act on.
        assertTrue(FormsFixture.press(form, "Delete Selected Patient").toString().contains("No Selected Patient"));

        FormsFixture.text(form, "sourcePatientIDField", FormsFixture.patientOf("AB000001"));
        // The field is verified before its focus-lost handler, the order Swing uses when focus
        // leaves a field with an InputVerifier.
        TestDatabase.edt(() -> ((org.bratezo.util.basicField) FormsFixture.get(form, "sourcePatientIDField")).verifySelf());
        FormsFixture.handle(form, "sourcePatientIDFieldFocusLost", FocusEvent.class);
        // The patient of AB000001 has samples, so deletion is refused.
        assertTrue(FormsFixture.press(form, "Delete Selected Patient").toString().contains("Deletion Refused"));

        Patient lone = new Patient();
        lone.setFamilyName("LONE");
        lone.setDateOfBirth(Timestamp.valueOf("2024-04-01 00:00:00"));
        // A new patient with no samples, which the form deletes.
        assertTrue(lone.insert());
        FormsFixture.text(form, "sourcePatientIDField", lone.getPatientID());
        TestDatabase.edt(() -> ((org.bratezo.util.basicField) FormsFixture.get(form, "sourcePatientIDField")).verifySelf());
        FormsFixture.handle(form, "sourcePatientIDFieldFocusLost", FocusEvent.class);
        List<String> shown = FormsFixture.press(form, "Delete Selected Patient");
        assertTrue(shown.toString(), shown.toString().contains("Deletion Sucessful"));
        assertNull(FormsFixture.value("select patient_id from source where fam_name = 'LONE'"));
    }

    @Test
    public void deleteFormDeletesThePatientsNotesWhenAskedTo() throws Exception {
        Patient noted = new Patient();
        noted.setFamilyName("NOTED");
        noted.setDateOfBirth(Timestamp.valueOf("2024-04-02 00:00:00"));
        assertTrue(noted.insert());
        final String id = noted.getPatientID();
        Common.executeSQL("insert into patient_notes (patient_id, obs_date, clinical_notes) values ('" + id + "', '2024-04-03', 'Seen')");
        final DeletePatientForm[] form = new DeletePatientForm[1];
        // Built and initialised on the event thread, and finished before the fields are filled.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                form[0] = new DeletePatientForm();
                form[0].setRunStatus(false);
                form[0].initialise();
            }
        });
        FormsFixture.text(form[0], "sourcePatientIDField", id);
        final org.bratezo.util.basicField field = (org.bratezo.util.basicField) FormsFixture.get(form[0], "sourcePatientIDField");
        // Run under answering because checking a patient that has notes may ask a question.
        FormsFixture.answering(new Runnable() {
            public void run() {
                field.verifySelf();
            }
        });
        FormsFixture.handle(form[0], "sourcePatientIDFieldFocusLost", FocusEvent.class);
        // Every question is answered OK: delete the notes now, then the patient.
        List<String> shown = FormsFixture.press(form[0], "Delete Selected Patient");
        assertTrue(shown.toString(), shown.toString().contains("Deletion Sucessful"));
        // The notes row is gone along with the patient.
        assertNull(FormsFixture.value("select obs_date from patient_notes where patient_id = '" + id + "'"));
    }
}
