/*
 * Drives report screens whose selection goes beyond the fixture's ranges: an output format, a
 * collection window, a start date, and a patient report engine chosen by a system parameter. The
 * database is built once for the class, and each test opens a screen, fills it, adjusts one field
 * and presses Run. The report's text is read back from the files it offers to view. After each
 * test the engine parameter is cleared and every window is disposed.
 */
package org.bratezo.LabMaster.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JRadioButton;

import org.bratezo.TestDatabase;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.SystemParameters;
import org.bratezo.LabMaster.reports.qld.QldPatientReportEngine;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.util.labelledIntegerField;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The reports whose screens take a choice beyond the range, and the engine a system parameter names. */
public class MoreReportsTest {

    @BeforeClass
    public static void buildDatabase() throws Exception {
        ReportFixture.build();
    }

    @After
    public void closeWindows() {
        // Cleared here so the engine chosen by the last test does not carry into other tests.
        SystemParameters.patientReportEngine = null;
        ReportFixture.closeWindows();
    }

    @Test
    public void genericWorklistWritesTheChosenFormat() throws Exception {
        GenericWorklist worklist = ReportFixture.open(new GenericWorklist());
        ReportFixture.fill(worklist);
        // Each radio button picks one output format. Each run must give two files and list only
        // the two samples received within the week fill sets.
        for (String format : new String[] { "linearListButton", "elizaListButton" }) {
            org.bratezo.TestDatabase.edt(() -> ((JRadioButton) ReportFixture.field(worklist, format)).setSelected(true));
            ReportFixture.Outcome outcome = ReportFixture.press(worklist, "Run");
            assertEquals(outcome.toString(), 2, outcome.files.size());
            String text = outcome.text();
            assertTrue(text, text.contains("AB000001") && text.contains("AB000002"));
            // AB000009 was received forty days ago, outside the week fill sets.
            assertFalse(text, text.contains("AB000009"));
        }
    }

    @Test
    public void exceptionResultsListTheAbnormalResultsOfEarlySamples() throws Exception {
        PatientExceptionResultsByHospital report = ReportFixture.open(new PatientExceptionResultsByHospital());
        ReportFixture.fill(report);
        // Samples collected within 72 hours of birth, results not between 0 and 10: JONES only.
        org.bratezo.TestDatabase.edt(() -> ((labelledIntegerField) ReportFixture.field(report, "collectionDaysField")).setText("72"));
        String text = ReportFixture.press(report, "Run").text();
        assertTrue(text, text.contains("AB000002") && text.contains("JONES"));
        assertFalse(text, text.contains("SMITH") || text.contains("BROWN"));
    }

    @Test
    public void exceptionResultsListTheirRowsInATableThatClosesAlone() throws Exception {
        // Opened and filled through ReportsTest.openFilled; the run then only has to produce some
        // file before the table view is checked by showTable.
        final MemoryWindow report = ReportsTest.openFilled(PatientExceptionResultsByHospital.class);
        // The block returns null because it must yield a value for the kind of task edt is given
        // here.
        TestDatabase.edt(() -> {
            ((labelledIntegerField) ReportFixture.field(report, "collectionDaysField")).setText("72");
            return null;
        });
        assertFalse(ReportFixture.press(report, "Run").files.isEmpty());
        ReportsTest.showTable(report);
    }

    @Test
    public void duplicatePatientReportRefusesABlankDate() throws Exception {
        // The screen is opened but not filled, so its start date stays blank and Run must stop at
        // the validation message without viewing any file.
        DuplicatePatientReport report = TestDatabase.edt(() -> ReportFixture.open(new DuplicatePatientReport()));
        ReportFixture.Outcome outcome = ReportFixture.press(report, "Run");
        assertTrue(outcome.toString(), outcome.files.isEmpty()
                && outcome.messages.contains("You must enter a date in this field."));
    }

    @Test
    public void duplicatePatientReportListsAPatientEnteredTwice() throws Exception {
        // Inserting PC00000001's row again under a new ID gives two patients with the same
        // details, which the report must list together. PC00000002 differs and must not appear.
        Patient again = Patient.selectByID("PC00000001");
        again.setPatientID("PC00000011");
        assertTrue(again.insert());
        DuplicatePatientReport report = ReportFixture.open(new DuplicatePatientReport());
        ReportFixture.fill(report);
        // The start date is moved back to ten days ago, replacing the seven days fill set.
        org.bratezo.TestDatabase.edt(() -> ((org.bratezo.util.labelledDateField) ReportFixture.field(report, "startDateField")).setDate(ReportFixture.daysAgo(10)));
        String text = ReportFixture.press(report, "Run").text();
        assertTrue(text, text.contains("PC00000001") && text.contains("PC00000011"));
        assertFalse(text, text.contains("PC00000002"));
    }

    @Test
    public void patientReportsUseTheEngineTheSystemParameterNames() throws Exception {
        // The parameter holds a class name, and Common.getPatientReportEngine must then return an
        // instance of that class.
        SystemParameters.patientReportEngine = QldPatientReportEngine.class.getName();
        assertTrue(Common.getPatientReportEngine() instanceof QldPatientReportEngine);
        // The qld screen is held in this package's PatientReportByIDRange type, which it must
        // therefore extend.
        PatientReportByIDRange report = ReportFixture.open(new org.bratezo.LabMaster.reports.qld.PatientReportByIDRange());
        ReportFixture.fill(report);
        String text = ReportFixture.press(report, "Run").text();
        // The Queensland engine heads each patient "Report For B/O <mother's names>".
        assertTrue(text, text.contains("Report For B/O") && text.contains("SMITH") && text.contains("JONES"));
        // BROWN is PC00000009, outside the PC00000001 to PC00000002 range fill sets.
        assertFalse(text, text.contains("BROWN"));
    }
}
