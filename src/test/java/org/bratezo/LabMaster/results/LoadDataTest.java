/*
 * Exercises instrument data loading end to end against the test database: each test writes a small
 * comma-separated plate file into a fresh temporary directory, drives a load form or a
 * command-line entry point with it, then reads back what the load left in result, load_header,
 * qa_data and the error log. The database is built once for the class, ResultData.reset runs
 * before each test and every window is disposed after it, so no test sees another's forms or
 * viewers. Form controls are set on the event thread through TestDatabase.edt. Buttons are pressed
 * with invokeLater, and the test thread then waits for the window the run opens.
 */
package org.bratezo.LabMaster.results;

import static org.bratezo.LabMaster.results.ResultData.field;
import static org.bratezo.LabMaster.results.ResultData.value;
import static org.bratezo.LabMaster.results.ResultData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.bratezo.TestDatabase;
import org.bratezo.LabMaster.dbdata.ConsumableKitSelector;
import org.bratezo.LabMaster.dbdata.InstrumentSelectorCombo;
import org.bratezo.LabMaster.forms.LoadMetadataValuesForm;
import org.bratezo.LabMaster.forms.ui.InstrumentSelectionPanel;
import org.bratezo.util.FileSelectorField;
import org.bratezo.util.FileViewerDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Loading an instrument's data file: the load form, the README commands and the IRT cross check. */
public class LoadDataTest {

    /**
     * Made anew for each test in data(); the data file and the _errors.txt log written beside it
     * both land here.
     */
    private File dir;

    @BeforeClass
    public static void buildDatabase() {
        TestDatabase.build();
    }

    @Before
    public void data() throws Exception {
        ResultData.reset();
        // A separate directory per test keeps one test's plate1.txt or error log from being read
        // by the next.
        dir = Files.createTempDirectory("load").toFile();
    }

    @After
    public void closeWindows() {
        // Disposes viewers and dialogs a test left open as well, so the next test's waitForWindow
        // finds only windows of its own run.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /** A file in the layout LoadRecord parses: sample, test, sub type, yyyyMMdd date, value. */
    private File file(String... lines) throws Exception {
        // Every call writes plate1.txt in the same directory, so a second call within one test
        // replaces the first file.
        File f = new File(dir, "plate1.txt");
        FileWriter w = new FileWriter(f);
        for (String line : lines) {
            w.write(line + "\n");
        }
        // Closing flushes the writer; the form must not read the file before this, or it could see
        // it empty or cut short.
        w.close();
        return f;
    }

    /**
     * Seven lines: three TSH results, one PHE, one for an unknown sample, a sixth line with a
     * malformed date and no value, and a QC control row. This gives 7 rows read = 2 load errors +
     * 4 rows processed + 1 QA row.
     */
    private static final String[] PLATE = {
        "\"AB000001\",\"TSH\",\"0\",\"20240201\",4.5",
        "\"AB000002\",\"TSH\",\"0\",\"20240201\",25.0",
        "\"AB000003\",\"TSH\",\"0\",\"20240201\",3.1",
        "\"AB000001\",\"PHE\",\"0\",\"20240201\",80",
        "\"AB000999\",\"PHE\",\"0\",\"20240201\",50",
        "\"AB000003\",\"PHE\",\"0\",garbage",
        "\"QC_L1_01\",\"TSH\",\"0\",\"20240201\",5.0",
    };

    /**
     * In standard SQL, || with a null operand gives null. A null answer therefore means no
     * matching row, or a row whose result or clinical code is null. The arguments go straight into
     * the SQL and are only ever this file's test constants.
     */
    private static String result(String sample, String test, String subType) {
        return value("select result || ' ' || clin_code from result where sample_id = '" + sample + "' and test_id = '"
            + test + "' and sub_type = '" + subType + "'");
    }

    @Test
    public void formLoadsTheFileForTheChosenInstrumentAndKitAndOpensItsMetadata() throws Exception {
        File data = file(PLATE);
        final LoadASCIIDataForm form = new LoadASCIIDataForm();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        InstrumentSelectionPanel panel = field(form, "instrumentSelectionPanel1");
        TestDatabase.edt(() -> TestDatabase.find(panel, InstrumentSelectorCombo.class).setSelectedItem("INST1"));
        TestDatabase.edt(() -> TestDatabase.find(panel, ConsumableKitSelector.class).setSelectedItem("LOT7 - TSH kit"));
        TestDatabase.edt(() -> ((FileSelectorField) field(form, "inputFileName")).setFileName(data.getPath()));
        // Unchecked so the run writes results; checkRunLeavesResultsAsTheyWere leaves it alone and
        // finds simulation_run true with no results.
        TestDatabase.edt(() -> ((JCheckBox) field(form, "testDataRun")).setSelected(false));
        // Returns at once, so the test thread is free to wait for the viewer while the run goes
        // on.
        click(form, "Run");

        FileViewerDialog viewer = TestDatabase.waitForWindow(FileViewerDialog.class);
        assertNotNull(viewer);
        viewer.dispose();
        assertEquals("4.5000 NFT", result("AB000001", "TSH", "0"));
        assertEquals("25.0000 ABN", result("AB000002", "TSH", "0"));
        // Only the abnormal result (25.0, ABN) also gains a sub type 1 row with the same value and
        // code.
        assertEquals("25.0000 ABN", result("AB000002", "TSH", "1"));
        assertEquals("80.0000 NFT", result("AB000001", "PHE", "0"));
        // INST1 and kit 7 come from the selections above; the next five numbers match PLATE's
        // seven rows: 2 errors, 4 processed, 1 QA.
        assertEquals("INST1 7 7 2 4 1 false", value("select instrument_id || ' ' || kit_seq_number || ' ' || rows_in_file"
            + " || ' ' || load_errors || ' ' || rows_processed || ' ' || qa_rows_read || ' ' || simulation_run from load_header"));
        // The QC row is checked against the kit's control values and kept with the load.
        assertEquals("QC_L1_01 5.0000", value("select trim(qa_id) || ' ' || result from qa_data"));
        assertTrue(((JTextArea) field(form, "resultsOutput")).getText().contains("Rows read from data file: 7"));
        // The unknown sample and the malformed line are written to the error log beside the file.
        String errors = new String(Files.readAllBytes(new File(data.getPath() + "_errors.txt").toPath()));
        assertTrue(errors, errors.contains("Sample ID: AB000999") && errors.contains("on line 6"));

        JButton metadata = TestDatabase.button(form, "Metadata");
        // Waits up to 200 × 50 ms, ten seconds, for Metadata to become enabled before pressing it.
        assertTrue(waitUntilEnabled(metadata));
        click(form, "Metadata");
        LoadMetadataValuesForm values = TestDatabase.waitForWindow(LoadMetadataValuesForm.class);
        assertNotNull(values);
        // The title's trailing header number ties the metadata window to this load.
        assertTrue(values.getTitle().endsWith(value("select header_number from load_header")));
    }

    @Test
    public void checkRunLeavesResultsAsTheyWere() throws Exception {
        File data = file(PLATE);
        final LoadASCIIDataForm form = new LoadASCIIDataForm();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        TestDatabase.edt(() -> ((FileSelectorField) field(form, "inputFileName")).setFileName(data.getPath()));
        click(form, "Run");
        FileViewerDialog viewer = TestDatabase.waitForWindow(FileViewerDialog.class);
        assertNotNull(viewer);
        viewer.dispose();
        // No instrument was chosen, so the header records UNKNOWN; the four good rows are
        // processed but, as a simulation, write no result.
        assertEquals("UNKNOWN 4 true", value("select instrument_id || ' ' || rows_processed || ' ' || simulation_run from load_header"));
        assertEquals(null, result("AB000001", "TSH", "0"));
    }

    @Test
    public void formRefusesAFileThatDoesNotExist() throws Exception {
        final LoadASCIIDataForm form = new LoadASCIIDataForm();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        TestDatabase.edt(() -> ((FileSelectorField) field(form, "inputFileName")).setFileName(new File(dir, "none.txt").getPath()));
        // Run is pressed with invokeAndWait, which blocks until the refusal dialog is answered.
        // Without this answering thread the test would hang; the finally stops the thread even if
        // the press throws.
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    TestDatabase.button(form, "Run").doClick();
                }
            });
        } finally {
            answerer.interrupt();
        }
        // No header row at all: the missing file is refused before a load is recorded.
        assertEquals("0", value("select count(*) from load_header"));
    }

    @Test
    public void commandLineLoadAndCheckTakeTheSettingsAndDataFile() throws Exception {
        File data = file(PLATE);
        // Settings file first, then the data file; this entry point only checks the data and
        // records a simulation.
        CheckLoad.main(new String[] {TestDatabase.SETTINGS, data.getPath()});
        assertEquals(null, result("AB000001", "TSH", "0"));
        assertEquals("true", value("select simulation_run from load_header"));

        LoadTestData.main(new String[] {TestDatabase.SETTINGS, data.getPath()});
        assertEquals("4.5000 NFT", result("AB000001", "TSH", "0"));
        assertEquals("80.0000 NFT", result("AB000001", "PHE", "0"));
        // Of the four processed rows, 4.5, 3.1 and 80 are coded NFT and 25.0 is ABN, so three are
        // normal.
        assertEquals("4 3", value("select rows_processed || ' ' || normal_results from load_header where not simulation_run"));
        assertEquals("2", value("select count(*) from load_summary_statistics"));
    }

    @Test
    public void irtCrossCheckMarksTheHighestResultsForFollowUp() throws Exception {
        // The three samples are given IRT sub type 0 rows before the file is cross-checked against
        // them.
        ResultData.addResults("IRT", "0", "AB000001", "AB000002", "AB000003");
        File data = file("\"AB000001\",\"IRT\",\"0\",\"20240201\",20", "\"AB000002\",\"IRT\",\"0\",\"20240201\",90",
            "\"AB000003\",\"IRT\",\"0\",\"20240201\",40", "\"AB000003\",\"IRT\"");
        final IRT_QACrossCheckForm form = new IRT_QACrossCheckForm();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        TestDatabase.edt(() -> ((FileSelectorField) field(form, "inputFileName")).setFileName(data.getPath()));
        click(form, "Run");
        FileViewerDialog viewer = TestDatabase.waitForWindow(FileViewerDialog.class);
        assertNotNull(viewer);
        viewer.dispose();
        assertEquals("90.0000 ABN_P", result("AB000002", "IRT", "0"));
        assertEquals("90.0000 ABN_P", result("AB000002", "IRT", "1"));
        // AB000001's value of 20, the lowest, leaves no coded result, so the query answers null.
        assertEquals(null, result("AB000001", "IRT", "0"));
        String text = ((JTextArea) field(form, "resultsOutput")).getText();
        assertTrue(text, text.contains("Rows read from data file: 4") && text.contains("sample AB000002"));
    }

    private static void click(final Window form, final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Clicking on the event thread through invokeLater lets the caller carry on
                // without waiting for the press's work.
                TestDatabase.button(form, text).doClick();
            }
        });
    }

    /**
     * Polls from the test thread every 50 ms for up to ten seconds and returns the final state for
     * the caller to assert.
     */
    private static boolean waitUntilEnabled(JButton b) throws InterruptedException {
        for (int i = 0; i < 200 && !b.isEnabled(); i++) {
            Thread.sleep(50);
        }
        return b.isEnabled();
    }
}
