/*
 * Tests offline sample entry and loading. The first test writes a properties file that gives milk
 * and condition code lists, then opens the entry form. The form's file dialog is filled in with
 * that file and an output file name. Three samples are typed in, one of them with no birth date,
 * and the written file is loaded into the database with the load form. The second test loads a
 * hand-written SQL file whose #PATIENT_ID# placeholder joins a patient to its samples. It then
 * checks what is stored when a sample insert fails.
 */
package org.bratezo.LabMaster.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.SwingUtilities;

import org.bratezo.TestDatabase;
import org.bratezo.util.FileSelectorDialog;
import org.bratezo.util.FileSelectorField;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Samples entered offline into a file by OfflineSampleEntryForm2016, then loaded by OfflineSampleDataLoadForm. */
public class OfflineEntryTest {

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

    @Test
    public void samplesEnteredOfflineAreLoadedWithTheirTests() throws Exception {
        File dir = Files.createTempDirectory("offline").toFile();
        File properties = new File(dir, "NBS_offline.properties");
        // The first entry of each code list, Y for milk and LATE for condition, is what enter
        // types into the combos.
        Files.write(properties.toPath(), "filepath = x\nmilk_codes = Y,N\ncondn_codes = LATE,CONT\n".getBytes());

        final OfflineSampleEntryForm2016 form = new OfflineSampleEntryForm2016();
        // Queued rather than waited for, because the file dialog that initialise opens must still
        // be filled in and closed by the steps below.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                form.initialise();
            }
        });
        // The dialog's two fields name the properties file to read and the file that entered
        // samples are written to.
        final FileSelectorDialog files = TestDatabase.waitForWindow(FileSelectorDialog.class);
        TestDatabase.edt(() -> ((FileSelectorField) FormsFixture.get(files, "propertyFileField")).setFileName(properties.getPath()));
        TestDatabase.edt(() -> ((FileSelectorField) FormsFixture.get(files, "sqlFileField")).setFileName(new File(dir, "entered").getPath()));
        // OK is also queued, so this thread can go on to poll for the form being built.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                TestDatabase.button(files, "OK").doClick();
            }
        });
        // The form's log field is set only once the dialog is done with, so typing must wait until
        // it exists.
        FormsFixture.waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() throws Exception {
                return FormsFixture.get(form, "sql_log") != null;
            }
        });

        enter(form, "White", "2024-05-01", "OF000001");
        enter(form, "Black", "2024-05-02", "OF000002");
        // An empty birth date leaves the field null, so the form reports Patient Data Error for
        // the third sample.
        List<String> shown = enter(form, "Grey", "", "OF000003");
        assertTrue(shown.toString(), shown.toString().contains("Patient Data Error"));

        // Found by prefix, because the name the form writes under may extend the one given in the
        // dialog.
        File written = dir.listFiles((d, name) -> name.startsWith("entered"))[0];
        List<String> lines = Files.readAllLines(written.toPath());
        // Five lines hold what the two accepted samples wrote.
        assertEquals(5, lines.size());

        OfflineSampleDataLoadForm loader = new OfflineSampleDataLoadForm();
        loader.setRunStatus(false);
        TestDatabase.edt(() -> loader.initialise());
        FormsFixture.text(loader, "testGroupField", "NBS");
        // Saving before an input file is chosen is refused with No Input File.
        shown = FormsFixture.press(loader, "Save");
        assertTrue(shown.toString(), shown.toString().contains("No Input File"));
        TestDatabase.edt(() -> ((FileSelectorField) FormsFixture.get(loader, "inputFileName")).setFileName(written.getPath()));
        FormsFixture.press(loader, "Save");

        String patient = FormsFixture.patientOf("OF000002");
        assertNotNull(patient);
        // The family name typed as Black is stored upper case.
        assertEquals("BLACK", FormsFixture.value("select fam_name from source where patient_id = '" + patient + "'"));
        // The first codes of the lists are kept.
        assertEquals("LATE", FormsFixture.value("select condn from sample where sample_id = 'OF000002'"));
        assertEquals("Y", FormsFixture.value("select had_milk from sample where sample_id = 'OF000002'"));
        // Four results are created across the two loaded samples for the NBS test group.
        assertEquals("4", FormsFixture.value("select count(*) from result where sample_id like 'OF%'"));
    }

    @Test
    public void aPatientWhoseSampleFailedIsNotInsertedAgainForALaterSample() throws Exception {
        File file = File.createTempFile("offline", ".sql");
        // All three statements share one #PATIENT_ID# placeholder, so both samples refer to the
        // patient from the first line.
        Files.write(file.toPath(), java.util.Arrays.asList(
                "insert into source (patient_id, fam_name, giv_name) values ('#PATIENT_ID#', 'STALE', 'Kim')",
                // AB000001 is already stored, so this sample fails after its patient was inserted.
                "insert into sample (sample_id, source_id) values ('AB000001', '#PATIENT_ID#')",
                "insert into sample (sample_id, source_id) values ('OX000001', '#PATIENT_ID#')"));
        OfflineSampleDataLoadForm loader = new OfflineSampleDataLoadForm();
        loader.setRunStatus(false);
        TestDatabase.edt(() -> loader.initialise());
        FormsFixture.text(loader, "testGroupField", "NBS");
        TestDatabase.edt(() -> ((FileSelectorField) FormsFixture.get(loader, "inputFileName")).setFileName(file.getPath()));
        FormsFixture.press(loader, "Save");

        // The patient row stays after its sample failed, and it is stored exactly once even though
        // a second sample refers to it.
        assertEquals("1", FormsFixture.value("select count(*) from source where fam_name = 'STALE'"));
        // The later sample of the same patient is not stored either.
        assertEquals("0", FormsFixture.value("select count(*) from sample where sample_id = 'OX000001'"));
    }

    /** Types one patient and sample, with the first milk and condition codes, into the offline form and saves it. */
    private static List<String> enter(OfflineSampleEntryForm2016 form, String surname, String dob, String sampleID)
            throws Exception {
        Object patient = FormsFixture.get(form, "patientDataPanel1");
        Object sample = FormsFixture.get(form, "sampleDataPanel1");
        FormsFixture.text(patient, "surnameField", surname);
        FormsFixture.text(patient, "givenNamesField", "Kim");
        FormsFixture.text(patient, "motherSurnameField", surname);
        FormsFixture.text(patient, "motherGivenNamesField", "Mary");
        // An empty string means no birth date, so null is passed to clear the field.
        if (dob.isEmpty()) {
            FormsFixture.text(patient, "dateOfBirthField", null);
        } else {
            FormsFixture.text(patient, "dateOfBirthField", dob);
        }
        FormsFixture.text(patient, "sexField", "M");
        FormsFixture.text(patient, "gestAgeField", "275");
        FormsFixture.text(sample, "sampleIDField", sampleID);
        FormsFixture.text(sample, "doctorIDField", "D1");
        FormsFixture.text(sample, "hospitalIDField", "H2");
        FormsFixture.text(sample, "sampleCollectedDateField", "2024-05-06");
        FormsFixture.text(sample, "sampleReceivedDateField", "2024-05-07");
        FormsFixture.text(FormsFixture.get(sample, "hadMilkCombo"), "fieldText", "Y");
        FormsFixture.text(FormsFixture.get(sample, "sampleConditionCombo"), "fieldText", "LATE");
        return FormsFixture.press(form, "Save");
    }
}
