/*
 * Tests the audit trail screens against audit rows made once in setup, where a patient's given
 * name, a sample's remarks and the results of sample AB000001 are changed or deleted. Each test
 * builds a form, initialises it on the event thread, fills its fields, and calls its run handlers
 * through FormsFixture. It then counts the rows in the BaseTable window that each run opens. Every
 * window is disposed after each test, so a later wait for a window cannot find one left over from
 * an earlier test.
 */
package org.bratezo.LabMaster.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.Date;
import java.util.concurrent.Callable;

import javax.swing.JTable;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.forms.audit.AuditTrailDisplayForm;
import org.bratezo.LabMaster.forms.audit.ResultAuditDataForm;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.TestDatabase;
import org.bratezo.table.BaseTable;
import org.bratezo.util.labelledComboBox;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The audit trail screens, over the rows the audit triggers keep of changed and deleted data. */
public class AuditFormsTest {

    /**
     * Runs once for the class, so both tests read the same audit rows; the fixture must be loaded
     * before the edits below can find their rows.
     */
    @BeforeClass
    public static void load() throws Exception {
        FormsFixture.load();
        Patient anna = Patient.selectByID(FormsFixture.patientOf("AB000001"));
        anna.setGivenNames("Annie");
        assertTrue(anna.update());
        Sample ben = Sample.selectBySampleID("AB000002");
        ben.setRemarks("Lipaemic");
        assertTrue(ben.update());
        // AB000001 holds PHE and TSH results: PHE is deleted and TSH is modified, which leaves one
        // DELETED and one MODIFIED result audit row.
        for (Result r : Result.selectByFilter(" where sample_id = 'AB000001'", " order by test_id")) {
            if (r.getTestCode().trim().equals("PHE")) {
                assertTrue(r.delete());
            } else {
                // The cast to Object selects the setResult(Object) overload for the value.
                assertTrue(r.setResult((Object) Double.valueOf(3.0)));
                assertTrue(r.update());
            }
        }
    }

    @After
    public void closeWindows() {
        // Window.getWindows also returns windows that are hidden but not yet disposed, and all of
        // them are released here.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /** Waits for the audit rows window a run opens and returns its row count. */
    private static int shownRows() throws Exception {
        // The table is filled in after its window appears, so the field is polled until it is set
        // before the model's row count is read.
        final BaseTable window = TestDatabase.waitForWindow(BaseTable.class);
        FormsFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return FormsFixture.get(window, "dataTable") != null;
            }
        });
        int rows = ((JTable) FormsFixture.get(window, "dataTable")).getModel().getRowCount();
        // Disposed once counted, so the next call waits for the table of its own run.
        window.dispose();
        return rows;
    }

    @Test
    public void trailDisplayShowsResultSampleAndPatientChanges() throws Exception {
        AuditTrailDisplayForm form = new AuditTrailDisplayForm();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        // With no sample ID or other filter entered, the run refuses and its message is checked.
        assertTrue(FormsFixture.handle(form, "runButtonActionPerformed", ActionEvent.class).toString()
            .contains("No Valid Selection Filter"));
        FormsFixture.text(form, "sampleIDField", "AB000001");
        // With the *ALL* subtype, sample AB000001 gives two rows: the deleted PHE result and the
        // modified TSH result.
        TestDatabase.edt(() -> ((org.bratezo.LabMaster.dbdata.TestSubTypeCombo) FormsFixture.get(form, "testSubTypeCombo")).setSelectedItem("*ALL*"));
        FormsFixture.handle(form, "runButtonActionPerformed", ActionEvent.class);
        assertEquals(2, shownRows());

        // The sample query for AB000002 finds one row, the old copy kept when setup changed its
        // remarks.
        FormsFixture.text(form, "sampleIDField1", "AB000002");
        FormsFixture.handle(form, "runSampleQueryButtonActionPerformed", ActionEvent.class);
        assertEquals(1, shownRows());

        Object patients = FormsFixture.get(form, "patientSelectionPanel");
        // A patient never changed since entry has no audit rows.
        Patient lone = new Patient();
        // Inserted directly rather than through a form and never updated, so no source audit row
        // exists for it.
        lone.setFamilyName("LONE");
        lone.setDateOfBirth(java.sql.Timestamp.valueOf("2024-04-01 00:00:00"));
        assertTrue(lone.insert());
        FormsFixture.text(patients, "patientIDField", lone.getPatientID());
        assertTrue(FormsFixture.handle(form, "runPatientSelectionActionPerformed", ActionEvent.class).toString()
            .contains("No Data Found"));
        FormsFixture.text(patients, "patientIDField", FormsFixture.patientOf("AB000001"));
        FormsFixture.handle(form, "runPatientSelectionActionPerformed", ActionEvent.class);
        // The entry form's own update of the new patient, then the edit above: each keeps the old row.
        assertEquals(2, shownRows());
        // Both audit rows hold the given name as it was before each change, stored in upper case
        // as ANNA.
        assertEquals("2", FormsFixture.value("select count(*) from source_audit where giv_name = 'ANNA' and row_status = 'MODIFIED'"));
    }

    @Test
    public void resultAuditFormShowsRowsByStatusWithinTheDates() throws Exception {
        ResultAuditDataForm form = new ResultAuditDataForm();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        assertTrue(FormsFixture.handle(form, "runButton1ActionPerformed", ActionEvent.class).toString()
            .contains("No Valid Selection Filter"));
        // Only DELETED rows are asked for, so the one match is the PHE result deleted in setup.
        TestDatabase.edt(() -> ((labelledComboBox) FormsFixture.get(form, "statusSelector")).setSelectedItem("DELETED"));
        TimeRangePanel dates = (TimeRangePanel) FormsFixture.get(form, "timeRangePanel");
        TestDatabase.edt(() -> dates.setStartDate(Common.today()));
        // 86400000 ms is 24 hours, so the range runs from today to tomorrow and covers the changes
        // setup made today.
        TestDatabase.edt(() -> dates.setFinishDate(new Date(Common.today().getTime() + 86400000L)));
        FormsFixture.handle(form, "runButton1ActionPerformed", ActionEvent.class);
        assertEquals(1, shownRows());

        // The second query uses its own run handler and filters by sample, test and subtype A, and
        // it finds only the TSH change.
        FormsFixture.text(form, "sampleIDField", "AB000001");
        FormsFixture.text(form, "testIDField", "TSH");
        TestDatabase.edt(() -> ((org.bratezo.LabMaster.dbdata.TestSubTypeCombo) FormsFixture.get(form, "testSubTypeCombo")).setSelectedItem("A"));
        FormsFixture.handle(form, "runButtonActionPerformed", ActionEvent.class);
        assertEquals(1, shownRows());
        // The single result audit row for TSH is the copy kept by setup's modification, not a
        // deletion.
        assertEquals("MODIFIED", FormsFixture.value("select row_status from result_audit where test_id = 'TSH'"));
    }
}
