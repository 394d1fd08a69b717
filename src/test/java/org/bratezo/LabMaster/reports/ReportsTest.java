package org.bratezo.LabMaster.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.bratezo.TestDatabase;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.core.reports.GenericTableViewer;
import org.junit.After;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Each report screen as a menu item opens it: its range fields filled (a week ago to yesterday,
 * samples AB000001-AB000002, patients PC00000001-PC00000002, test PHE/A), Run pressed; the files
 * shown in the file viewer hold the rows in range (SMITH and JONES, or their count) and not the
 * row out of range (BROWN, sample AB000009). With every range reversed, the screen refuses it
 * (or, where it has no check, finds no rows) and writes no file.
 */
@RunWith(Parameterized.class)
public class ReportsTest {

    /**
     * The name pattern {0} labels each run with the report's class name, so a failure names the
     * screen.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> reports() {
        // Shared by many rows below; the expected lists are only read, never changed.
        String[] inRange = { "SMITH", "JONES" };
        String[] csvInRange = { "PC00000001", "PC00000002" };
        // Each row is class name (relative to the reports package), the number of files the run
        // must show, and text every file together must contain.
        return Arrays.asList(new Object[][] {
            // Confirmation reports
            { "ConfirmationReportByDateRange", 1, inRange },
            { "ConfirmationReportBySampleRange", 2, inRange },
            { "LandscapeConfirmationReportByDateRange", 1, inRange },
            { "LandscapeConfirmationReportBySampleRange", 1, inRange },
            { "SampleConfirmationReportByDateRange", 2, inRange },
            { "SampleConfirmationReportBySampleRange", 2, inRange },
            // Patient reports: one report page per patient
            { "SinglePatientReport", 1, new String[] { "BABY SMITH", "AB000001" } },
            { "PatientReportByDateRange", 1, new String[] { "BABY SMITH", "BABY JONES", "AB000002" } },
            { "PatientReportByIDRange", 1, new String[] { "BABY SMITH", "BABY JONES", "AB000002" } },
            { "PatientReportBySampleRange", 1, new String[] { "BABY SMITH", "BABY JONES", "AB000002" } },
            { "qld.SinglePatientReport", 1, new String[] { "BABY SMITH", "AB000001" } },
            { "qld.PatientReportByDateRange", 1, new String[] { "BABY SMITH", "BABY JONES", "AB000002" } },
            { "qld.PatientReportByIDRange", 1, new String[] { "BABY SMITH", "BABY JONES", "AB000002" } },
            { "qld.PatientReportBySampleRange", 1, new String[] { "BABY SMITH", "BABY JONES", "AB000002" } },
            // Lists
            { "AbnormalResultsByHospitalReport", 2, new String[] { "HOSPA,Alpha Hospital,AB000002", "JONES" } },
            { "FooBar", 1, csvInRange },
            { "PatientResultsForTestReport", 1, csvInRange },
            { "PatientsByHospitalReport", 2, new String[] { "HOSPA,2," } },
            { "ResultsReportBySampleRange", 2, new String[] { "AB000001,PC00000001,DOC1,BABY,SMITH",
                "AB000002,PC00000002,DOC1,BABY,JONES" } },
            { "SampleCollectionDelayReport", 2, new String[] { "HOSPA,Alpha Hospital,2.5,2.5,2.5,1.0,1.0,1.0,2," } },
            { "SampleReceiptReport", 2, inRange },
            { "TestsByHospitalReport", 2, new String[] { "HOSPA,Alpha Hospital,2," } },
            { "TestsByTimeRangeReport", 2, new String[] { "PHE,A,2," } },
            { "GroupedTestResultsReport", 2, new String[] { "'int_val' ,'record_count' ,\n4,1,\n" } },
            // Worklists: the repeats (sub type 0) still to be done on the samples in range
            { "LinearWorklist", 2, new String[] { "\"AB000001\",\"PHE\",\"0\"", "\"AB000002\",\"PHE\",\"0\"" } },
            { "ColumnarWorklist", 2, new String[] { "AB000001 PC00000001 SMITH", "\"AB000002\",\"PHE\",\"0\"" } },
            { "ElizaWorklist", 2, new String[] { "AB000001", "AB000002" } },
            { "PunchList", 2, new String[] { "200000001", "200000002" } },
            // Distribution reports: whole days/hours and the count of samples in range
            { "SampleCollectionDistributionReport", 2, new String[] { "'gap' ,'count' ,\n2.0,2," } },
            { "SampleCollectionHourlyDistributionReport", 2, new String[] { "60.0,2," } },
            { "SampleReceiptDistributionReport", 2, new String[] { "3.0,2," } },
            { "SampleReceiptToCollectionDistributionReport", 2, new String[] { "1.0,2," } },
        });
    }

    private final String report;
    private final int fileCount;
    private final String[] expected;

    /**
     * The argument order matches the column order of each parameter row.
     */
    public ReportsTest(String report, int fileCount, String[] expected) {
        this.report = report;
        this.fileCount = fileCount;
        this.expected = expected;
    }

    /**
     * Under Parameterized this runs once for all reports, so every screen reads the same database
     * and none may change it.
     */
    @BeforeClass
    public static void buildDatabase() throws Exception {
        ReportFixture.build();
    }

    /**
     * A window left open would be found by the next test's search for a showing table viewer.
     */
    @After
    public void closeWindows() {
        ReportFixture.closeWindows();
    }

    @Test
    public void writesTheRowsInRange() throws Exception {
        // A "qld." prefix resolves to that subpackage of the reports package.
        MemoryWindow screen = (MemoryWindow) Class.forName("org.bratezo.LabMaster.reports." + report).newInstance();
        ReportFixture.open(screen);
        ReportFixture.fill(screen);
        ReportFixture.Outcome outcome = ReportFixture.press(screen, "Run");
        // The outcome's own text is the failure message, so a wrong count shows what was produced.
        assertEquals(outcome.toString(), fileCount, outcome.files.size());
        String text = outcome.text();
        for (String row : expected) {
            assertTrue(row + " in " + text, text.contains(row));
        }
        // The out-of-range row must not appear under any of its names or ids, in any file.
        assertFalse(text, text.contains("BROWN") || text.contains("AB000009") || text.contains("PC00000009"));
    }

    @Test
    public void refusesAReversedRange() throws Exception {
        MemoryWindow screen = (MemoryWindow) Class.forName("org.bratezo.LabMaster.reports." + report).newInstance();
        ReportFixture.open(screen);
        ReportFixture.reverse(screen);
        ReportFixture.Outcome outcome = ReportFixture.press(screen, "Run");
        assertTrue(outcome.toString(), outcome.files.isEmpty());
        // The screen's own check, or, where the screen has none, the query's empty answer.
        assertTrue(outcome.toString(), outcome.messages.get(outcome.messages.size() - 1).matches(
                "Your 'FROM' date is after your 'TO' date\\.|Your 'TO' (sample|patient) is before your 'FROM' (sample|patient)\\."
                + "|Your starting sample number must be less than your ending sample number\\."
                + "|Query returned no data for specified parameters\\.|Selection criteria returned no data\\."));
    }

    /** The reports whose Show button lists the rows of the run in a table. */
    private static final List<String> TABLES = Arrays.asList("ConfirmationReportByDateRange",
            "ConfirmationReportBySampleRange", "LandscapeConfirmationReportByDateRange",
            "LandscapeConfirmationReportBySampleRange", "SampleConfirmationReportByDateRange",
            "SampleConfirmationReportBySampleRange", "SinglePatientReport", "qld.SinglePatientReport", "FooBar",
            "PatientResultsForTestReport", "PatientsByHospitalReport", "ResultsReportBySampleRange",
            "SampleReceiptReport", "GroupedTestResultsReport", "ColumnarWorklist");

    @Test
    public void showListsTheRowsInATableThatClosesAlone() throws Exception {
        // Reports not in TABLES are skipped, not failed.
        Assume.assumeTrue(TABLES.contains(report));
        MemoryWindow screen = openFilled(Class.forName("org.bratezo.LabMaster.reports." + report));
        // Show is pressed only after a run has produced files.
        assertFalse(ReportFixture.press(screen, "Run").files.isEmpty());
        showTable(screen);
    }

    /**
     * Opens a report screen as the menu does, then fills its fields, on the event thread: the
     * fields put their data fields in place in events of their own, which run in between.
     */
    static MemoryWindow openFilled(final Class<?> type) throws Exception {
        final MemoryWindow screen = TestDatabase.edt(() -> ReportFixture.open((MemoryWindow) type.getDeclaredConstructor().newInstance()));
        TestDatabase.edt(() -> {
            ReportFixture.fill(screen);
            return null;
        });
        return screen;
    }

    /**
     * Presses Show once the run has enabled it and closes the table of rows it opens: the table
     * closes alone (a stand-alone window's closing ends the program), the report stays.
     */
    static void showTable(final MemoryWindow screen) throws Exception {
        final JButton show = TestDatabase.edt(() -> TestDatabase.button(screen, "Show"));
        // Waits up to 400 × 50 ms = 20 s; if Show never enables, the search below fails on
        // assertNotNull instead.
        for (int i = 0; i < 400 && !TestDatabase.edt(show::isEnabled); i++) {
            Thread.sleep(50);
        }
        GenericTableViewer found = null;
        // Polls up to 400 × 50 ms = 20 s; pressing when i is 0, 100, 200 and 300 gives four
        // presses at most.
        for (int i = 0; i < 400 && found == null; i++) {
            // Pressed again every five seconds without a table: now and then a press shows none.
            if (i % 100 == 0) {
                // Queued rather than waited on, so the polling thread keeps looking while the
                // press is handled.
                SwingUtilities.invokeLater(show::doClick);
            }
            Thread.sleep(50);
            // The window list and its showing state are read on the event thread.
            found = TestDatabase.edt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof GenericTableViewer && w.isShowing()) {
                        return (GenericTableViewer) w;
                    }
                }
                return null;
            });
        }
        // A final copy for the lambdas below, since found changes inside the loop.
        final GenericTableViewer table = found;
        assertNotNull(table);
        assertTrue(TestDatabase.edt(() -> TestDatabase.find(table, JTable.class).getRowCount() > 0));
        // Checked before Close is pressed: closing a stand-alone viewer would end the test run
        // itself.
        assertFalse("Closing the table would end the program", TestDatabase.edt(table::isStandAlone));
        TestDatabase.edt(() -> {
            TestDatabase.button(table, "Close").doClick();
            return null;
        });
        assertFalse(TestDatabase.edt(table::isShowing));
        // Closing the table must leave the report screen open.
        assertTrue(TestDatabase.edt(screen::isShowing));
    }
}
