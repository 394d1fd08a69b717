/*
 * The tests drive the result screens directly, setting their fields and pressing their buttons,
 * then read the result table back from the database. Each test starts from ResultData.reset plus
 * one stored TSH result of 4.5 with code NFT on AB000001, and an answerer thread that answers any
 * option pane with OK. Private screen fields are reached by name through reflection. Steps that
 * must finish first run through TestDatabase.edt or invokeAndWait; presses that save later go
 * through click, and the test then polls the database with waitFor.
 */
package org.bratezo.LabMaster.results;

import static org.bratezo.LabMaster.results.ResultData.all;
import static org.bratezo.LabMaster.results.ResultData.click;
import static org.bratezo.LabMaster.results.ResultData.field;
import static org.bratezo.LabMaster.results.ResultData.value;
import static org.bratezo.LabMaster.results.ResultData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Window;
import java.sql.Date;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bratezo.TestDatabase;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.SampleIDField;
import org.bratezo.LabMaster.dbms.ClinicalCommentHeaderDialog;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.reports.forms.ClinCodeSelectionPanel;
import org.bratezo.LabMaster.reports.forms.SampleRangePanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.LabMaster.reports.forms.WildCardTestSelectionPanel;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledDateField;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Reviewing results and setting their clinical codes: by sample, by test, by sample range. */
public class ResultReviewTest {

    /**
     * Parsed from the same text ResultData uses for work_date, so the screens' date fields match
     * the rows that addResults inserted.
     */
    private static final Date WORK_DATE = Date.valueOf(ResultData.WORK_DATE);

    /**
     * Started for each test in data and interrupted in closeWindows; the thread loops until it is
     * interrupted.
     */
    private Thread answerer;

    /**
     * TestDatabase.build loads the settings on every call but drops and rebuilds the schema only
     * once per JVM.
     */
    @BeforeClass
    public static void buildDatabase() {
        TestDatabase.build();
    }

    @Before
    public void data() {
        ResultData.reset();
        // Gives AB000001's TSH row a known result and code, so tests can tell a replaced code from
        // one left as it was.
        Common.executeSQL("update result set result = 4.5, clin_code = 'NFT' where sample_id = 'AB000001' and test_id = 'TSH'");
        answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
    }

    @After
    public void closeWindows() {
        // Stopped before the windows close, so it does not answer panes of the next test's
        // screens.
        answerer.interrupt();
        // Every window is disposed, so a window left over is not showing when a later test calls
        // waitForWindow.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /**
     * Reads only the sub type 0 row; null means that row has no code, or that there is no such
     * row.
     */
    private static String code(String sample, String test) {
        return value("select clin_code from result where sample_id = '" + sample + "' and test_id = '" + test + "' and sub_type = '0'");
    }

    /**
     * Types a value into a cell of a results table as a user does, leaving the editor open; with
     * enter, the value is then entered (Enter key) and the result of that returned.
     */
    private static boolean type(final JTable table, final int row, final int column, final String text,
        final boolean enter) throws Exception {
        // A one-element array carries the outcome out of the Runnable, since a captured local
        // cannot be assigned.
        final boolean[] entered = new boolean[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // When an edit is already open, for example after a refused value, the text goes
                // into that open editor instead of starting a new edit.
                if (!table.isEditing()) {
                    table.setRowSelectionInterval(row, row);
                    table.editCellAt(row, column);
                }
                ((JTextField) table.getEditorComponent()).setText(text);
                // stopCellEditing returns false when the editor refuses the value and stays open;
                // without enter the value stays in the open editor.
                entered[0] = enter && table.getCellEditor().stopCellEditing();
            }
        });
        return entered[0];
    }

    /**
     * Runs later without waiting, so the test thread stays free to find and dispose the details
     * dialog the right click opens.
     */
    private static void rightClick(final JTable table, final int row, final int column) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((org.bratezo.table.EditableJTable) table).runRightClick(row, column);
            }
        });
    }

    @Test
    public void bySampleShowsCodeDetailsAndSavesANewCodeButRefusesAnUnknownOne() throws Exception {
        ResultsBySample form = new ResultsBySample();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        TestDatabase.edt(() -> form.setSample(Sample.selectBySampleID("AB000001")));
        JTable table = field(form, "resultsTable");
        // AB000001 has a TSH row and a PHE row, and their order is not fixed, so the TSH row is
        // found by the test ID in column 0.
        assertEquals(2, table.getRowCount());
        int tsh = "TSH".equals(table.getValueAt(0, 0).toString().trim()) ? 0 : 1;

        // Column 5 is the clinical code cell, as the typing below shows.
        rightClick(table, tsh, 5);
        ClinicalCommentHeaderDialog details = TestDatabase.waitForWindow(ClinicalCommentHeaderDialog.class);
        assertNotNull(details);
        details.dispose();

        // A changed result is entered.
        assertEquals(true, type(table, tsh, 4, "6.25", true));
        // An unknown code is refused with a message and the cell stays open.
        assertEquals(false, type(table, tsh, 5, "XXX", true));
        // RPT goes into the editor that the refused XXX left open, and the test expects Exit to
        // save it.
        type(table, tsh, 5, "RPT", false);
        click(form, "Exit");
        // The result is read back with four decimals, so 6.25 comes back as "6.2500".
        assertEquals("6.2500", waitFor("select result from result where sample_id = 'AB000001' and test_id = 'TSH'", "6.2500"));
        assertEquals("RPT", waitFor("select clin_code from result where sample_id = 'AB000001' and test_id = 'TSH'", "RPT"));
        // AB000001's PHE row was not edited and still has no code.
        assertEquals(null, code("AB000001", "PHE"));
    }

    @Test
    public void bySampleDoesNotKeepThePreviousPatientForASampleWhosePatientIsNotFound() throws Exception {
        // Patient PC0009 has no source row, so the screen has no name to show for this sample.
        Common.executeSQL("insert into sample(sample_id,source_id,collect_id,collected) values ('AB000004','PC0009','C1','2024-01-06 10:00')");
        ResultsBySample form = new ResultsBySample();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        TestDatabase.edt(() -> form.setSample(Sample.selectBySampleID("AB000001")));
        assertEquals("ANN", ((basicField) field(form, "givenNames")).getText());
        // After ANN's sample, the names must be cleared, while the patient ID still shows the
        // sample's source ID.
        TestDatabase.edt(() -> form.setSample(Sample.selectBySampleID("AB000004")));
        assertEquals("PC0009", ((basicField) field(form, "patientID")).getText());
        assertEquals("", ((basicField) field(form, "givenNames")).getText());
        assertEquals("", ((basicField) field(form, "familyName")).getText());
    }

    @Test
    public void olderBySampleScreenOpenedFromSampleMaintenanceListsTheSampleResults() throws Exception {
        SUPERCEDEDResultsBySample form = new SUPERCEDEDResultsBySample();
        form.setRunStatus(false);
        form.setDataEditable(false);
        // Unlike the newer screen, the sample is set before initialise; AB000002 has a TSH and a
        // PHE row.
        TestDatabase.edt(() -> form.setSample(Sample.selectBySampleID("AB000002")));
        TestDatabase.edt(() -> form.initialise());
        JTable table = field(form, "resultsTable");
        assertEquals(2, table.getRowCount());
    }

    @Test
    public void byTestSavesACodeTypedForOneSample() throws Exception {
        ResultsByTest form = new ResultsByTest();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        TestDatabase.edt(() -> form.testID.setText("TSH"));
        TestDatabase.edt(() -> form.testID.verifySelf());
        TestDatabase.edt(() -> form.subType.setText("0"));
        TestDatabase.edt(() -> form.fromDateField.setDate(WORK_DATE));
        TestDatabase.edt(() -> form.endDateField.setDate(WORK_DATE));
        // Run is pressed without waiting, so the table fills later; the loop polls for up to ten
        // seconds (200 times 50 ms) for the three TSH rows.
        click(form, "Run");
        final JTable table = field(form, "resultsTable");
        for (int i = 0; i < 200 && table.getRowCount() != 3; i++) {
            Thread.sleep(50);
        }
        assertEquals(3, table.getRowCount());
        // On this screen the clinical code is column 3.
        rightClick(table, 0, 3);
        ClinicalCommentHeaderDialog details = TestDatabase.waitForWindow(ClinicalCommentHeaderDialog.class);
        assertNotNull(details);
        details.dispose();
        // The assertion below relies on row 1 holding AB000002.
        type(table, 1, 3, "RPT", false);
        click(form, "Exit");
        assertEquals("RPT", waitFor("select clin_code from result where sample_id = 'AB000002' and test_id = 'TSH'", "RPT"));
    }

    @Test
    public void forSampleRangeWritesValuesToEachSampleButRefusesAReversedRange() throws Exception {
        ResultsForSampleRange form = new ResultsForSampleRange();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        TestDatabase.edt(() -> form.testID.setText("TSH"));
        TestDatabase.edt(() -> form.subType.setText("0"));
        TestDatabase.edt(() -> form.testDateField.setDate(WORK_DATE));
        TestDatabase.edt(() -> form.rangeField.setText("H"));
        TestDatabase.edt(() -> form.resultField.setText("7.5"));
        TestDatabase.edt(() -> form.clinCodeField.setText("RPT"));
        TestDatabase.edt(() -> form.fromSampleID.setText("AB000002"));
        // From AB000002 to AB000001 is a reversed range.
        TestDatabase.edt(() -> form.toSampleID.setText("AB000001"));
        // A reversed range is refused with a message and nothing is written.
        TestDatabase.edt(() -> form.saveButton_actionPerformed(null));
        // The code is still NFT, so nothing was written.
        assertEquals("NFT", code("AB000001", "TSH"));

        TestDatabase.edt(() -> form.fromSampleID.setText("AB000001"));
        TestDatabase.edt(() -> form.toSampleID.setText("AB000002"));
        TestDatabase.edt(() -> form.saveButton_actionPerformed(null));
        // The three columns are joined into one string: 7.5 reads back as "7.5000", with code RPT
        // and the H typed into the range field.
        assertEquals("7.5000 RPT H", value("select result || ' ' || clin_code || ' ' || range_flag from result where sample_id = 'AB000002' and test_id = 'TSH'"));
        // AB000001 is inside the range, so its NFT is replaced; AB000003 is outside it and keeps
        // no code.
        assertEquals("RPT", code("AB000001", "TSH"));
        assertEquals(null, code("AB000003", "TSH"));
    }

    @Test
    public void newTestsAddsARowToEachSampleOfTheRangeOnce() throws Exception {
        NewTestsForSamples form = new NewTestsForSamples();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        // The work date 2024-02-02 is not used by reset, so the count below holds only rows this
        // screen adds: one for each of AB000001 to AB000003.
        TestDatabase.edt(() -> ((basicField) field(form, "testIDField")).setText("PHE"));
        TestDatabase.edt(() -> ((basicField) field(form, "testSubTypeField")).setText("0"));
        TestDatabase.edt(() -> ((labelledDateField) field(form, "workDateField")).setDate(Date.valueOf("2024-02-02")));
        TestDatabase.edt(() -> ((SampleIDField) field(form, "fromSampleIDField")).setText("AB000001"));
        TestDatabase.edt(() -> ((SampleIDField) field(form, "toSampleIDField")).setText("AB000003"));
        // Waits until Run has returned, so the count is read after the rows are added.
        runOnEventThread(form, "Run");
        assertEquals("3", value("select count(*) from result where test_id = 'PHE' and work_date = '2024-02-02'"));
        // A second run finds each row there already and adds none.
        runOnEventThread(form, "Run");
        assertEquals("3", value("select count(*) from result where test_id = 'PHE' and work_date = '2024-02-02'"));
    }

    @Test
    public void clinicalCodeUpdateReplacesOneCodeWithAnotherOnMatchingResults() throws Exception {
        // AB000002 and AB000003 get ABN; AB000001 keeps NFT from data.
        Common.executeSQL("update result set result = 9, clin_code = 'ABN' where test_id = 'TSH' and sample_id in ('AB000002','AB000003')");
        ResultClinicalCodeUpdateForm form = new ResultClinicalCodeUpdateForm();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        WildCardTestSelectionPanel tests = field(form, "wildCardTestSelectionPanel");
        TestDatabase.edt(() -> tests.setTestID("TSH"));
        TestDatabase.edt(() -> tests.setSubType("0"));
        TimeRangePanel dates = field(form, "timeRangePanel");
        TestDatabase.edt(() -> dates.setStartDate(WORK_DATE));
        TestDatabase.edt(() -> dates.setFinishDate(WORK_DATE));
        SampleRangePanel samples = field(form, "sampleRangePanel");
        // The panel's two sample ID fields are taken in the order it added them, the first set to
        // AB000001 and the second to AB000002.
        TestDatabase.edt(() -> all(samples, SampleIDField.class).get(0).setText("AB000001"));
        TestDatabase.edt(() -> all(samples, SampleIDField.class).get(1).setText("AB000002"));
        TestDatabase.edt(() -> ((ClinCodeSelectionPanel) field(form, "oldClinCodePanel")).setClinicalCommentCode("ABN"));
        TestDatabase.edt(() -> ((ClinCodeSelectionPanel) field(form, "newClinCodePanel")).setClinicalCommentCode("RPT"));
        click(form, "Run");
        // Only AB000002 is both in the sample range and coded ABN; AB000001 is in range but NFT,
        // and AB000003 is ABN but out of range.
        assertEquals("RPT", waitFor("select clin_code from result where sample_id = 'AB000002' and test_id = 'TSH'", "RPT"));
        assertEquals("NFT", code("AB000001", "TSH"));
        assertEquals("ABN", code("AB000003", "TSH"));
    }

    /**
     * Unlike click, this waits for the button's action to return, so checks that follow need no
     * polling.
     */
    private static void runOnEventThread(final Window form, final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TestDatabase.button(form, text).doClick();
            }
        });
    }

    /** Results plotted against the result column: the chart holds the chosen test's results only. */
    @Test
    @SuppressWarnings("unchecked")
    public void resultsPlottedAgainstAResultShowOnlyTheChosenTest() throws Exception {
        // Patient PC0001 owns AB000001 and AB000003, so TSH gives two results (4.5 and 6) and PHE
        // gives one (80).
        Common.executeSQL("update result set result = 6 where sample_id = 'AB000003' and test_id = 'TSH'");
        Common.executeSQL("update result set result = 80 where sample_id = 'AB000001' and test_id = 'PHE'");
        final org.bratezo.LabMaster.dbms.ResultCollectionForReports rows = new org.bratezo.LabMaster.dbms.ResultCollectionForReports();
        rows.setQueryPatientIdEqualsValue("PC0001");
        // Rows are loaded on the test thread before the display table is given them.
        rows.loadFromPersistentStore();
        final org.bratezo.table.ResultsDisplayTable screen = new org.bratezo.table.ResultsDisplayTable();
        screen.setRunStatus(false);
        TestDatabase.edt(() -> {
            screen.setDataStore(rows);
            screen.setVisible(true);
        });
        // Pressed without waiting; the test then waits for the plot options window.
        click(screen, "Plot");
        final org.bratezo.PlotArgs args = TestDatabase.waitForWindow(org.bratezo.PlotArgs.class);
        assertNotNull(args);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                javax.swing.JComboBox<String> tests = field(args, "dataOptionCombo");
                for (int i = 0; i < tests.getItemCount(); i++) {
                    // Items are compared after trim, so padding in the item text does not stop the
                    // match.
                    if ("TSH".equals(tests.getItemAt(i).trim())) {
                        tests.setSelectedIndex(i);
                    }
                }
                ((javax.swing.JComboBox<String>) field(args, "xAxisColumnCombo")).setSelectedItem("Result");
                ((javax.swing.JList<String>) field(args, "yAxisColumnList")).setSelectedValue("Result", false);
                ((javax.swing.JButton) field(args, "plotButton")).doClick();
            }
        });
        org.bratezo.util.XYPlotter plotter = TestDatabase.waitForWindow(org.bratezo.util.XYPlotter.class);
        assertNotNull(plotter);
        org.jfree.data.xy.XYDataset data = ((org.jfree.chart.ChartPanel) plotter.getContentPane()).getChart().getXYPlot().getDataset();
        // Series 0 holds the two TSH results only; if PHE's 80 were plotted too, there would be
        // three.
        assertEquals(2, data.getItemCount(0));
    }
}
