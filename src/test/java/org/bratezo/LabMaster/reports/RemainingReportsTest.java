/*
 * Runs the remaining report screens on ReportFixture.buildRemaining's data. Most tests open a
 * screen, fill it, set the fields the report needs, run it, and check that the written text lists
 * SMITH and JONES but not BROWN. Then they make one input wrong and expect a message and no file.
 * The helpers share this flow: diagnosis sets and checks the code, run presses Run and requires a
 * file, awaitRun waits for the button to read Run again, and assertRefused combines that wait with
 * a refused press. Tests that change rows undo the change in finally, and the chart screens are
 * checked through the Outcome's chart dataset.
 */
package org.bratezo.LabMaster.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JList;
import javax.swing.JRadioButton;

import org.bratezo.TestDatabase;
import org.bratezo.LabMaster.dbdata.DiagnosisIDField;
import org.bratezo.LabMaster.dbdata.DiagnosisSubTypeCombo;
import org.bratezo.LabMaster.dbdata.ResampleCodeCombo;
import org.bratezo.LabMaster.dbdata.statusCombo;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.util.labelledComboBox;
import org.bratezo.util.labelledIntegerField;
import org.jfree.data.xy.XYDataset;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The diagnosis, overdue, rejected, export and QA reports, on ReportFixture's remaining data. */
public class RemainingReportsTest {

    @BeforeClass
    public static void buildDatabase() throws Exception {
        // Builds the data once for the class; every test reads it.
        ReportFixture.buildRemaining();
    }

    @After
    public void closeWindows() {
        // Runs after each test so a later test's waits find only its own windows.
        ReportFixture.closeWindows();
    }

    /** Chooses the diagnosis code as a user types it (checked on leaving it) and sub code 1. */
    private static void diagnosis(Object screen, String code) throws Exception {
        Object panel = ReportFixture.field(screen, "diagnosisSelectionPanel1");
        DiagnosisIDField id = ReportFixture.field(panel, "diagnosisIDField");
        org.bratezo.TestDatabase.edt(() -> id.setText(code));
        // Running verifySelf after setText catches a code such as XXX before Run is pressed.
        org.bratezo.TestDatabase.edt(() -> id.verifySelf());
        // Sub code 1 is chosen on the panel's combo by item text.
        org.bratezo.TestDatabase.edt(() -> ((DiagnosisSubTypeCombo) ReportFixture.field(panel, "subTypeCombo")).setSelectedItem("1"));
    }

    /** Waits until the screen's button reads Run again: its worker puts it back after the viewer closes. */
    private static void awaitRun(MemoryWindow report) throws Exception {
        // Polls up to 200 times at 50 ms; if Run never returns, this gives up quietly and the
        // press that follows shows the failure.
        for (int i = 0; i < 200 && org.bratezo.TestDatabase.button(report, "Run") == null; i++) {
            Thread.sleep(50);
        }
    }

    /** Runs a report screen on the filled fields and returns the text of what it wrote. */
    private static String run(MemoryWindow report) throws Exception {
        // A run that wrote nothing fails here, with the Outcome as the message.
        ReportFixture.Outcome outcome = ReportFixture.press(report, "Run");
        assertFalse(outcome.toString(), outcome.files.isEmpty());
        return outcome.text();
    }

    private static void assertSmithAndJonesOnly(String text) {
        // The fixture's two matching patients must appear, and the third must not.
        assertTrue(text, text.contains("SMITH") && text.contains("JONES"));
        assertFalse(text, text.contains("BROWN"));
    }

    /** The mistake is refused with a message and no file. */
    private static void assertRefused(MemoryWindow report, String message) throws Exception {
        // Waits first because the previous run may have left the button reading something other
        // than Run.
        awaitRun(report);
        ReportFixture.Outcome outcome = ReportFixture.press(report, "Run");
        assertTrue(outcome.toString(), outcome.files.isEmpty());
        assertTrue(outcome.toString(), outcome.messages.toString().contains(message));
    }

    @Test
    public void diagnosedPatientReportsListThePatientsOfTheDiagnosis() throws Exception {
        // The three screens share one loop of open, fill, diagnosis and run.
        MemoryWindow[] reports = { new DiagnosedPatientsByAgeReport(), new DiagnosedPatientsDetailsReport(),
            new DiagnosedPatientOverdueSampleReport() };
        for (MemoryWindow report : reports) {
            ReportFixture.open(report);
            ReportFixture.fill(report);
            // Only the overdue screen has the overdue-days and status fields.
            if (report instanceof DiagnosedPatientOverdueSampleReport) {
                // Last sample more than a day ago, status ALIVE: BROWN is DEAD.
                org.bratezo.TestDatabase.edt(() -> ((labelledIntegerField) ReportFixture.field(report, "overdueDaysField")).setText("1"));
                org.bratezo.TestDatabase.edt(() -> ((statusCombo) ReportFixture.field(report, "statusCombo")).setSelectedIndex(0));
            }
            diagnosis(report, "PKU");
            assertSmithAndJonesOnly(run(report));
            if (report instanceof DiagnosedPatientsDetailsReport) {
                // Its screen checks no field on Run: a reversed range of birth dates finds no one.
                ReportFixture.reverse(report);
                assertRefused(report, "Query returned no data");
            } else {
                // XXX is not a diagnosis code, so the next Run is refused with an invalid
                // diagnosis code message.
                diagnosis(report, "XXX");
                assertRefused(report, "invalid diagnosis code");
            }
        }
    }

    @Test
    public void diagnosedPatientsByAgeListOnlyTheChosenDiagnosisOfAPatientWithAnother() throws Exception {
        // Gives SMITH a second diagnosis, CH, so that the report must list only his PKU row.
        ReportFixture.execute("insert into patient_diagnosis (patient_id, diagnosis_code, sub_code, timestamp, notes)"
                + " values (?, ?, ?, now(), ?)", "PC00000001", "CH", "1", "Other diagnosis");
        try {
            MemoryWindow report = ReportFixture.open(new DiagnosedPatientsByAgeReport());
            ReportFixture.fill(report);
            diagnosis(report, "PKU");
            String text = run(report);
            assertSmithAndJonesOnly(text);
            assertFalse(text, text.contains("Other diagnosis"));
            // Counts lines that begin with SMITH's ID; exactly one shows that the second diagnosis
            // added no row.
            int smithLines = 0;
            for (String line : text.split("\n")) {
                if (line.startsWith("PC00000001")) {
                    smithLines++;
                }
            }
            assertEquals(text, 1, smithLines);
        } finally {
            // Removes every CH row, which only this test adds.
            ReportFixture.execute("delete from patient_diagnosis where diagnosis_code = ?", "CH");
        }
    }

    @Test
    public void diagnosedPatientsDetailsListTheirRowsInATableThatClosesAlone() throws Exception {
        // ReportsTest.openFilled opens and fills the screen; the diagnosis is then chosen inside a
        // single event-thread call.
        final MemoryWindow report = ReportsTest.openFilled(DiagnosedPatientsDetailsReport.class);
        TestDatabase.edt(() -> {
            diagnosis(report, "PKU");
            return null;
        });
        run(report);
        // The check of the table is ReportsTest's shared showTable.
        ReportsTest.showTable(report);
    }

    @Test
    public void overdueSampleReportsListTheResultsOfPatientsToResample() throws Exception {
        // The same field names are used on both classes, one of them from the qld package.
        MemoryWindow[] reports = { new OverdueSampleReport(), new org.bratezo.LabMaster.reports.qld.OverdueSampleReport() };
        for (MemoryWindow report : reports) {
            ReportFixture.open(report);
            ReportFixture.fill(report);
            // An overdue period of one day.
            org.bratezo.TestDatabase.edt(() -> ((labelledIntegerField) ReportFixture.field(report, "overdueDaysField")).setText("1"));
            assertSmithAndJonesOnly(run(report));
            // From AB000002 to AB000001 is a reversed range, so the second run must give no file
            // and at least one message.
            ReportFixture.range(ReportFixture.field(report, "sampleRangePanel"), "fromSample", "AB000002", "toSample", "AB000001");
            awaitRun(report);
            ReportFixture.Outcome outcome = ReportFixture.press(report, "Run");
            assertTrue(outcome.toString(), outcome.files.isEmpty() && !outcome.messages.isEmpty());
        }
    }

    @Test
    public void overdueSamplesByResampleFlagListThePatientsWithTheFlag() throws Exception {
        MemoryWindow[] reports = { new OverdueSamplesByResampleFlagReport(),
            new org.bratezo.LabMaster.reports.qld.OverdueSamplesByResampleFlagReport() };
        for (MemoryWindow report : reports) {
            ReportFixture.open(report);
            ReportFixture.fill(report);
            // With all results chosen and flag Y, both of the expected patients are listed;
            // clearing the flag must then be refused.
            org.bratezo.TestDatabase.edt(() -> ((JRadioButton) ReportFixture.field(report, "allResultsButton")).setSelected(true));
            ResampleCodeCombo flag = ReportFixture.field(report, "resampleCodeCombo");
            org.bratezo.TestDatabase.edt(() -> flag.setSelectedItem("Y"));
            assertSmithAndJonesOnly(run(report));
            org.bratezo.TestDatabase.edt(() -> flag.setSelectedItem(""));
            assertRefused(report, "You must select a resample code");
        }
    }

    @Test
    public void rejectedSampleReportListsTheSamplesWithACommentLeftOutOfStatistics() throws Exception {
        // Marks every result of sub type A with clin_code REJ; finally sets those REJ codes back
        // to null.
        ReportFixture.execute("update result set clin_code = ? where sub_type = ?", "REJ", "A");
        try {
            RejectedSampleReport report = ReportFixture.open(new RejectedSampleReport());
            ReportFixture.fill(report);
            // The screen starts at prefix BM: the user types the prefix of these samples.
            org.bratezo.TestDatabase.edt(() -> ((org.bratezo.LabMaster.reports.forms.SamplePrefixSelectionPanel) ReportFixture.field(report,
                    "samplePrefixSelectionPanel")).setSamplePrefix("AB"));
            ReportFixture.Outcome outcome = ReportFixture.press(report, "Run");
            // PDF and CSV are both chosen: the viewer lists both files.
            assertEquals(outcome.toString(), 2, outcome.files.size());
            String text = outcome.text();
            assertTrue(text, text.contains("AB000001") && text.contains("AB000002"));
            assertFalse(text, text.contains("AB000009"));
            // Reversing the range must end in no file and a message.
            ReportFixture.reverse(report);
            awaitRun(report);
            outcome = ReportFixture.press(report, "Run");
            assertTrue(outcome.toString(), outcome.files.isEmpty() && !outcome.messages.isEmpty());
        } finally {
            ReportFixture.execute("update result set clin_code = null where clin_code = ?", "REJ");
        }
    }

    @Test
    public void cernerExportWritesAMessagePerResultOfPatientsWithAnMRN() throws Exception {
        CernerExportReport report = ReportFixture.open(new CernerExportReport());
        ReportFixture.fill(report);
        // The export reports completion in a message, and its files are found in reportDir by the
        // CernerExport_PHE-A name prefix.
        ReportFixture.Outcome outcome = ReportFixture.press(report, "Run");
        assertTrue(outcome.toString(), outcome.messages.toString().contains("Data extract is now complete"));
        StringBuilder text = new StringBuilder();
        for (File f : ReportFixture.reportDir.listFiles()) {
            if (f.getName().startsWith("CernerExport_PHE-A")) {
                text.append(ReportFixture.read(f.getPath()));
            }
        }
        String export = text.toString();
        // A PID segment must carry each patient's MRN and surname.
        assertTrue(export, export.contains("PID|1||MRN1||SMITH") && export.contains("PID|1||MRN2||JONES"));
        assertFalse(export, export.contains("BROWN"));
        // An empty sub-type must be refused before any export.
        org.bratezo.TestDatabase.edt(() -> ((org.bratezo.LabMaster.reports.forms.WildCardTestSelectionPanel) ReportFixture.field(report, "testSelectionPanel"))
                .setSubType(""));
        assertRefused(report, "You must select a test sub-type");
    }

    @Test
    public void qaMovingAveragePlotsTheDailyQAResults() throws Exception {
        QAMovingAveragePlotter plotter = ReportFixture.open(new QAMovingAveragePlotter());
        ReportFixture.fill(plotter);
        ReportFixture.Outcome outcome = ReportFixture.press(plotter, "Run");
        assertNotNull(outcome.toString(), outcome.chart);
        XYDataset data = outcome.chart.getXYPlot().getDataset();
        StringBuilder series = new StringBuilder();
        // Builds text of the form "key=count " for each series, so item counts can be searched.
        for (int s = 0; s < data.getSeriesCount(); s++) {
            series.append(data.getSeriesKey(s)).append('=').append(data.getItemCount(s)).append(' ');
        }
        // Two days in range, the QA result forty days ago left out.
        assertTrue(series.toString(), series.toString().contains("=2 "));
        // No series may have three points.
        assertFalse(series.toString(), series.toString().contains("=3 "));
        ReportFixture.reverse(plotter);
        awaitRun(plotter);
        outcome = ReportFixture.press(plotter, "Run");
        assertTrue(outcome.toString(), outcome.chart == null && !outcome.messages.isEmpty());
    }

    @Test
    public void rankStatisticsPlotsTheChosenPercentileOfTheDays() throws Exception {
        RankStatisticsPlotter plotter = ReportFixture.open(new RankStatisticsPlotter());
        ReportFixture.fill(plotter);
        org.bratezo.TestDatabase.edt(() -> ((labelledComboBox) ReportFixture.field(plotter, "tableSelector")).setSelectedIndex(1));
        ReportFixture.Outcome outcome = ReportFixture.press(plotter, "Run");
        assertNotNull(outcome.toString(), outcome.chart);
        XYDataset data = outcome.chart.getXYPlot().getDataset();
        // One series with two points, whose y values must be 3.0 and then 2.0 within 0.001.
        assertEquals(1, data.getSeriesCount());
        assertEquals(2, data.getItemCount(0));
        assertEquals(3.0, data.getYValue(0, 0), 0.001);
        assertEquals(2.0, data.getYValue(0, 1), 0.001);
        // With no column selected, Run must be refused with a message.
        org.bratezo.TestDatabase.edt(() -> ((JList<?>) ReportFixture.field(plotter, "columnList")).clearSelection());
        awaitRun(plotter);
        outcome = ReportFixture.press(plotter, "Run");
        assertTrue(outcome.toString(), outcome.messages.toString().contains("You must select at least one column"));
    }
}
