/*
 * Tests SampleDataEntryForm. One test checks the patients, samples and results that
 * FormsFixture.load stored. Another enters bad samples through FormsFixture.enterSample and checks
 * that nothing is stored. Two more drive field checks on the event thread and call them twice, to
 * see that the second check gives the same answer. Every window is disposed after each test.
 */
package org.bratezo.LabMaster.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.List;

import javax.swing.JComponent;

import org.bratezo.LabMaster.dbdata.CollectorIDField;
import org.bratezo.TestDatabase;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** SampleDataEntryForm: a new patient and a sample with the tests of a group. */
public class SampleEntryTest {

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
    public void newPatientAndSampleGetTheGroupsTests() throws Exception {
        String id = FormsFixture.patientOf("AB000001");
        // Patient IDs are LM followed by six digits.
        assertTrue(id, id.matches("LM\\d{6}"));
        assertEquals("SMITH", FormsFixture.value("select fam_name from source where patient_id = '" + id + "'"));
        // AB000001 was given two results from its test group, and the stored samples belong to
        // three distinct patients.
        assertEquals("2", FormsFixture.value("select count(*) from result where sample_id = 'AB000001'"));
        assertEquals("3", FormsFixture.value("select count(distinct source_id) from sample"));
    }

    @Test
    public void refusesADateOfBirthInTheFutureAndABadSampleID() throws Exception {
        // A birth date in 2099 is refused as Invalid Date of Birth.
        List<String> shown = FormsFixture.enterSample("Green", "Gil", "2099-01-01", "AB000009", "2024-01-12");
        assertTrue(shown.toString(), shown.toString().contains("Invalid Date of Birth"));
        FormsFixture.enterSample("Green", "Gil", "2024-01-01", "A1", "2024-01-12");
        // Neither attempt, the future birth date or the two-character sample ID A1, stores the
        // patient GREEN.
        assertNull(FormsFixture.value("select fam_name from source where fam_name = 'GREEN'"));
    }

    @Test
    public void anUnknownDoctorIsRefusedEachTimeItIsChecked() throws Exception {
        final SampleDataEntryForm form = new SampleDataEntryForm();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        Object sample = FormsFixture.get(form, "sampleInfo");
        final CollectorIDField doctor = (CollectorIDField) FormsFixture.get(sample, "doctorField");
        FormsFixture.text(sample, "doctorField", "D9");
        // Checked twice to show that the unknown doctor D9 is still refused the second time.
        assertFalse(TestDatabase.edt(() -> doctor.verifySelf()));
        assertFalse(TestDatabase.edt(() -> doctor.verifySelf()));
    }

    @Test
    public void gestationalAgeInWeeksStillPassesOnTheNextFocusChange() throws Exception {
        final SampleDataEntryForm form = new SampleDataEntryForm();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        Object patient = FormsFixture.get(form, "patientInfo");
        // The InputVerifier sits on the inner component named x, not on the field wrapper.
        final JComponent gestAge = (JComponent) FormsFixture.get(FormsFixture.get(patient, "gestAgeField"), "x");
        FormsFixture.text(patient, "gestAgeField", "20");
        assertTrue(TestDatabase.edt(() -> gestAge.getInputVerifier().verify(gestAge)));
        // The value 20 is taken as weeks and rewritten in days: 20 × 7 = 140.
        assertEquals("140", ((javax.swing.text.JTextComponent) gestAge).getText().trim());
        // The rewritten 140 must pass again when focus next leaves the field.
        assertTrue(TestDatabase.edt(() -> gestAge.getInputVerifier().verify(gestAge)));
    }
}
