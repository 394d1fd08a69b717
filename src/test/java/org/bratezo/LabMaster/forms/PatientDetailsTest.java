/*
 * Drives PatientDetailsForm through FormsFixture by typing into named fields, pressing buttons or
 * calling okButtonActionPerformed. It then checks both the messages each action returns and the
 * rows left in patient_details and patient_diagnosis. Setup runs once for the class, so rows one
 * test writes stay visible to the tests after it. The After step disposes every window so no form
 * carries into the next test. Failed saves are provoked by values longer than their columns, such
 * as LONG_NOTE.
 */
package org.bratezo.LabMaster.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;

import org.bratezo.LabMaster.Common;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** PatientDetailsForm: a patient's details and latest diagnosis. */
public class PatientDetailsTest {

    /** Longer than the eighty characters the notes columns hold, so a save that writes it fails. */
    private static final String LONG_NOTE = "Seen at the metabolic clinic with both parents; "
            + "diet reviewed and a repeat sample requested in two weeks";

    @BeforeClass
    public static void load() {
        FormsFixture.load();
        // The diagnosis codes PKU and MSUD must exist before any test types them into the
        // diagnosis field.
        Common.executeSQL("insert into diagnosis_header (diagnosis_code, description) values ('PKU', 'Phenylketonuria')");
        Common.executeSQL("insert into diagnosis_header (diagnosis_code, description) values ('MSUD', 'Maple syrup urine disease')");
    }

    @After
    public void closeWindows() {
        // Disposes every window a test left behind, message dialogs included, so later tests start
        // without stray forms.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    public void detailsAndDiagnosisAreSavedForAKnownPatientOnly() throws Exception {
        PatientDetailsForm form = new PatientDetailsForm();
        form.setRunStatus(false);
        org.bratezo.TestDatabase.edt(() -> form.initialise());
        // An ID with no patient record is tried first, and the returned messages must report no
        // data, the known-patient-only half of the test.
        FormsFixture.text(form, "patientIDField", "LM999999");
        String shown = FormsFixture.press(form, "Select").toString();
        assertTrue(shown, shown.contains("No Patient Data"));

        // Two known patients are selected, edited and saved in turn on the same form, so a save is
        // shown to work for a second patient after the first.
        for (String sample : new String[] {"AB000001", "AB000002"}) {
            String patient = FormsFixture.patientOf(sample);
            FormsFixture.text(form, "patientIDField", patient);
            FormsFixture.press(form, "Select");
            FormsFixture.text(form, "mRNField", "MRN-" + sample);
            FormsFixture.text(form, "addressField1", "1 High St");
            FormsFixture.text(form, "diagnosisIDField", "PKU");
            FormsFixture.text(form, "diagnosisNotesField", "Diet started");
            // The family history tab has a Save of its own; this is the form's.
            shown = FormsFixture.handle(form, "okButtonActionPerformed", ActionEvent.class).toString();
            // Success is checked both in the message and in the stored rows; the MRN embeds the
            // sample ID, so each pass stores a distinct value.
            assertTrue(shown, shown.contains("Update Success"));
            assertEquals("MRN-" + sample, FormsFixture.value("select mrn from patient_details where patient_id = '" + patient + "'"));
            assertEquals("PKU", FormsFixture.value("select diagnosis_code from patient_diagnosis where patient_id = '" + patient + "'"));
        }
    }

    @Test
    public void aDiagnosisChangedAgainInTheSameSessionIsSaved() throws Exception {
        // A one-element array lets the anonymous Runnable assign the form, because a captured
        // local must be effectively final.
        final PatientDetailsForm[] form = new PatientDetailsForm[1];
        // The form is built inside answering, which deals with any message shown while it is
        // constructed and initialised.
        FormsFixture.answering(new Runnable() {
            public void run() {
                form[0] = new PatientDetailsForm();
                form[0].setRunStatus(false);
                form[0].initialise();
            }
        });
        String patient = FormsFixture.patientOf("AB000003");
        FormsFixture.text(form[0], "patientIDField", patient);
        FormsFixture.press(form[0], "Select");
        // The first save inserts the diagnosis, each later change of code replaces it.
        for (String code : new String[] {"PKU", "MSUD", "PKU"}) {
            FormsFixture.text(form[0], "diagnosisIDField", code);
            FormsFixture.handle(form[0], "okButtonActionPerformed", ActionEvent.class);
            // string_agg joins every diagnosis row of the patient with commas, so a leftover row
            // would read as PKU,MSUD and fail; each pass expects only the code just saved.
            assertEquals(code, FormsFixture.value("select string_agg(diagnosis_code, ',') from patient_diagnosis where patient_id = '" + patient + "'"));
        }
    }

    @Test
    public void aFailedDetailsUpdateIsNotReportedAsSaved() throws Exception {
        String patient = FormsFixture.patientOf("AB000003");
        PatientDetailsForm form = FormsFixture.patientDetailsFor(patient);
        // A valid country is saved first, so the later failure has a known stored value to compare
        // with.
        FormsFixture.text(form, "birthCountry", "CHILE");
        FormsFixture.handle(form, "okButtonActionPerformed", ActionEvent.class);
        // Longer than the ten characters the column holds, so the update of the row fails.
        FormsFixture.text(form, "birthCountry", "New Zealand");
        String shown = FormsFixture.handle(form, "okButtonActionPerformed", ActionEvent.class).toString();
        // The failure message must appear without the success one, and the stored country must
        // still be the earlier CHILE.
        assertTrue(shown, shown.contains("Failed to update patient details"));
        assertFalse(shown, shown.contains("Update Success"));
        assertEquals("CHILE", FormsFixture.value("select birth_country from patient_details where patient_id = '" + patient + "'"));
    }

    @Test
    public void cancelOnAPatientWithoutDetailsKeepsThatPatientsEmptyDetails() throws Exception {
        String first = FormsFixture.patientOf("AB000001");
        String second = FormsFixture.patientOf("AB000002");
        // Removing the second patient's details row leaves that patient with nothing to load.
        Common.executeSQL("delete from patient_details where patient_id = '" + second + "'");
        PatientDetailsForm form = FormsFixture.patientDetailsFor(first);
        // The first patient is saved with an address, so the form holds a non-empty address when
        // the second patient is selected.
        FormsFixture.text(form, "addressField1", "1 High St");
        FormsFixture.handle(form, "okButtonActionPerformed", ActionEvent.class);

        FormsFixture.text(form, "patientIDField", second);
        FormsFixture.press(form, "Select");
        // Cancel is pressed while the patient without details is shown, and the ID field must
        // still name that patient.
        FormsFixture.press(form, "Cancel");
        String shownID = org.bratezo.TestDatabase.edt(() -> ((org.bratezo.util.basicField) FormsFixture.get(form, "patientIDField")).getText());
        assertEquals(second, shownID.trim());
        FormsFixture.handle(form, "okButtonActionPerformed", ActionEvent.class);
        // A save now must not carry the first patient's address across; coalesce makes a null
        // address compare equal to the empty string.
        assertEquals("", FormsFixture.value("select coalesce(addr1, '') from patient_details where patient_id = '" + second + "'"));
    }

    @Test
    public void cancelAfterAFailedSaveRestoresTheBirthCountry() throws Exception {
        PatientDetailsForm form = FormsFixture.patientDetailsFor(FormsFixture.patientOf("AB000002"));
        // CHILE is saved as the baseline that Cancel is expected to bring back.
        FormsFixture.text(form, "birthCountry", "CHILE");
        FormsFixture.handle(form, "okButtonActionPerformed", ActionEvent.class);
        FormsFixture.text(form, "birthCountry", "PERU");
        // The save fails on the note.
        FormsFixture.text(form, "generalNotesField", LONG_NOTE);
        String shown = FormsFixture.handle(form, "okButtonActionPerformed", ActionEvent.class).toString();
        assertTrue(shown, shown.contains("Failed to update patient details"));
        // Cancel must restore the last saved country rather than the PERU typed before the failed
        // save.
        FormsFixture.press(form, "Cancel");
        String country = org.bratezo.TestDatabase.edt(() -> ((org.bratezo.util.basicField) FormsFixture.get(form, "birthCountry")).getText());
        assertEquals("CHILE", country.trim());
    }

    @Test
    public void cancelRestoresTheDiagnosisDates() throws Exception {
        String patient = FormsFixture.patientOf("AB000003");
        PatientDetailsForm form = FormsFixture.patientDetailsFor(patient);
        // The diagnosis and a first-reported value are saved as the baseline.
        FormsFixture.text(form, "diagnosisIDField", "PKU");
        FormsFixture.text(form, "firstReportedField", "2024-01-20");
        FormsFixture.handle(form, "okButtonActionPerformed", ActionEvent.class);
        // A different value is typed and then cancelled, so the save that follows must store the
        // baseline again.
        FormsFixture.text(form, "firstReportedField", "2024-02-20");
        FormsFixture.press(form, "Cancel");
        FormsFixture.handle(form, "okButtonActionPerformed", ActionEvent.class);
        // Casting to date drops any time of day, so the stored value is compared by calendar day.
        assertEquals("2024-01-20", FormsFixture.value("select first_reported::date from patient_diagnosis where patient_id = '" + patient + "'"));
    }

    @Test
    public void saveAfterAnUnknownIDSavesThePatientStillShown() throws Exception {
        String patient = FormsFixture.patientOf("AB000002");
        PatientDetailsForm form = FormsFixture.patientDetailsFor(patient);
        // Selecting an unknown ID is expected to leave the known patient on show.
        FormsFixture.text(form, "patientIDField", "LM999999");
        FormsFixture.press(form, "Select");
        FormsFixture.text(form, "diagnosisIDField", "MSUD");
        // The save must still succeed and write the diagnosis to the patient shown before the
        // unknown ID was tried.
        String shown = FormsFixture.handle(form, "okButtonActionPerformed", ActionEvent.class).toString();
        assertTrue(shown, shown.contains("Update Success"));
        assertEquals("MSUD", FormsFixture.value("select diagnosis_code from patient_diagnosis where patient_id = '" + patient + "'"));
    }

    @Test
    public void aFailedDiagnosisUpdateIsNotReportedAsSaved() throws Exception {
        // PKU is saved first, so the later saves change an existing diagnosis.
        PatientDetailsForm form = FormsFixture.patientDetailsFor(FormsFixture.patientOf("AB000001"));
        FormsFixture.text(form, "diagnosisIDField", "PKU");
        FormsFixture.handle(form, "okButtonActionPerformed", ActionEvent.class);
        // The diagnosis update fails on the note.
        FormsFixture.text(form, "diagnosisNotesField", LONG_NOTE);
        // The same code and a changed code are both tried; each save fails on the long note and
        // must report failure without also reporting success.
        for (String code : new String[] {"PKU", "MSUD"}) {
            FormsFixture.text(form, "diagnosisIDField", code);
            String shown = FormsFixture.handle(form, "okButtonActionPerformed", ActionEvent.class).toString();
            assertTrue(shown, shown.contains("Update Failure"));
            assertFalse(shown, shown.contains("Update Success"));
        }
    }
}
