package org.bratezo.LabMaster.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;

import org.bratezo.LabMaster.Common;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** PatientDetailsForm: a patient's details and latest diagnosis. */
public class PatientDetailsTest {

    @BeforeClass
    public static void load() {
        FormsFixture.load();
        Common.executeSQL("insert into diagnosis_header (diagnosis_code, description) values ('PKU', 'Phenylketonuria')");
    }

    @After
    public void closeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    public void detailsAndDiagnosisAreSavedForAKnownPatientOnly() throws Exception {
        PatientDetailsForm form = new PatientDetailsForm();
        form.setRunStatus(false);
        org.bratezo.TestDatabase.edt(() -> form.initialise());
        FormsFixture.text(form, "patientIDField", "LM999999");
        String shown = FormsFixture.press(form, "Select").toString();
        assertTrue(shown, shown.contains("No Patient Data"));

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
            assertTrue(shown, shown.contains("Update Success"));
            assertEquals("MRN-" + sample, FormsFixture.value("select mrn from patient_details where patient_id = '" + patient + "'"));
            assertEquals("PKU", FormsFixture.value("select diagnosis_code from patient_diagnosis where patient_id = '" + patient + "'"));
        }
    }
}
