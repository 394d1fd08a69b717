/*
 * Covers the QA and QC screens and their data classes against shared fixture data. Class setup
 * enters two QC samples with different collection gaps, two test headers, an instrument, a kit and
 * load 41, then gives the QC results values of 2.5 and 4.5 on that load. The move, plot and
 * age-gap tests all read that data. Several screens work on background threads and show messages
 * from them, so tests either answer dialogs on a separate thread or poll a condition with
 * FormsFixture.waitFor before asserting. Stored state is read through FormsFixture.value, which
 * gives a query's value as text, or null when no row matches.
 */
package org.bratezo.LabMaster.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.GroupName;
import org.bratezo.LabMaster.dbms.Hospital;
import org.bratezo.LabMaster.dbms.LoadDocumentCollection;
import org.bratezo.LabMaster.dbms.LoadHeader;
import org.bratezo.LabMaster.dbms.Sample;

import org.bratezo.TestDatabase;
import org.bratezo.util.FileSelectorField;
import org.bratezo.util.TimeSeriesPlotter;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The QA and QC screens: moving QC results to the QA table and plotting them for a kit, the QC
 * cascade, results by days between birth and collection, instrument test values, load documents.
 */
public class QAFormsTest {

    @BeforeClass
    public static void load() throws Exception {
        FormsFixture.load();
        // Two QC samples: born 2024-05-01, collected two and three days later.
        FormsFixture.enterSample("Qclow", "Ann", "2024-05-01", "QC000001", "2024-05-03");
        FormsFixture.enterSample("Qchigh", "Bob", "2024-05-01", "QC000002", "2024-05-04");
        Common.executeSQL("insert into test_header (test_id, description) values ('PHE', 'Phenylalanine')");
        Common.executeSQL("insert into test_header (test_id, description) values ('TSH', 'Thyrotropin')");
        Common.executeSQL("insert into instrument (instrument_id, description, instrument_type_code, manufacturer_code) values ('I1', 'Analyser one', 'MS', 'M1')");
        Common.executeSQL("insert into consumable_kit (kit_seq_number, instrument_type_code, manufacturer_code, lot_code, kit_status, description) values (7, 'MS', 'M1', 'LOT7', 'AVAILABLE', 'Kit seven')");
        Common.executeSQL("insert into load_header (header_number, load_timestamp, staff_id, instrument_id, kit_seq_number, load_file) values (41, now(), 'labuser', 'I1', 7, 'run41.txt')");
        // The update touches every result row of each QC sample, so all of them carry the value,
        // clinical code QC and load 41, which is what the move test filters and counts by.
        Common.executeSQL("update result set result = 2.5, clin_code = 'QC', header_number = 41 where sample_id = 'QC000001'");
        Common.executeSQL("update result set result = 4.5, clin_code = 'QC', header_number = 41 where sample_id = 'QC000002'");
    }

    @After
    public void closeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /** Answers every message from any thread until stopped; the screens below show them from workers. */
    private static void waitWithAnswers(Callable<Boolean> condition) throws Exception {
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        try {
            FormsFixture.waitFor(condition);
        } finally {
            // Interrupting stops the answering thread whether the wait succeeded or threw, so it
            // cannot answer dialogs in a later test.
            answerer.interrupt();
        }
    }

    /**
     * Builds a poll condition that runs sql and turns true once its value, as text, equals count;
     * for example rows(...count(*)..., "4") waits until four rows exist.
     */
    private static Callable<Boolean> rows(final String sql, final String count) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return count.equals(FormsFixture.value(sql));
            }
        };
    }

    @Test
    public void qcResultsMoveToQADataAndPlotForTheirKit() throws Exception {
        MoveResultToQAForm move = new MoveResultToQAForm();
        move.setRunStatus(false);
        TestDatabase.edt(() -> move.initialise());
        Object clin = FormsFixture.get(move, "clinCodeSelectionPanel");
        Object hosp = FormsFixture.get(move, "hospitalSelectionPanel");
        // With both the hospital and the clinical code cleared, Run must refuse and report the
        // missing filter.
        TestDatabase.edt(() -> ((org.bratezo.LabMaster.reports.forms.HospitalSelectionPanel) hosp).setHospitalID(""));
        TestDatabase.edt(() -> ((org.bratezo.LabMaster.reports.forms.ClinCodeSelectionPanel) clin).setClinicalCommentCode(""));
        assertTrue(FormsFixture.press(move, "Run").toString().contains("No Selection Filter"));

        TestDatabase.edt(() -> ((org.bratezo.LabMaster.reports.forms.ClinCodeSelectionPanel) clin).setClinicalCommentCode("QC"));
        // Run shows its dialogs from another thread, so an answering thread is started before the
        // press and stopped afterwards.
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        try {
            FormsFixture.press(move, "Run");
        } finally {
            answerer.interrupt();
        }
        // Four rows are expected under load 41, since the setup gave every result row of both QC
        // samples that header.
        waitWithAnswers(rows("select count(*) from qa_data where header_number = 41", "4"));
        // Moving removes the rows from result, so no QC sample is left there.
        assertEquals("0", FormsFixture.value("select count(*) from result where sample_id like 'QC%'"));
        // The second sample's PHE value arrives as 4.5, shown with four decimal places.
        assertEquals("4.5000", FormsFixture.value("select result from qa_data where qa_id = 'QC000002' and test_id = 'PHE'"));

        QADataPlotForSelectedKit plot = new QADataPlotForSelectedKit();
        plot.setRunStatus(false);
        TestDatabase.edt(() -> plot.initialise());
        // Search with no kit chosen is refused.
        assertTrue(FormsFixture.press(plot, "Search").toString().contains("No Kit Selected"));
        Object instruments = FormsFixture.get(plot, "instrumentSelectionPanel1");
        final org.bratezo.LabMaster.dbdata.ConsumableKitSelector kits = (org.bratezo.LabMaster.dbdata.ConsumableKitSelector) FormsFixture.get(instruments, "consumableKitSelector1");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The kit is chosen by its display text, the lot code and description joined by a
                // dash, which matches the kit inserted in setup.
                kits.setSelectedItem("LOT7 - Kit seven");
            }
        });
        // The ID filter QC0 matches both QC samples and the test is PHE, so the table should reach
        // two rows.
        FormsFixture.text(plot, "IDFieldFilter", "QC0");
        FormsFixture.text(FormsFixture.get(plot, "testSelectionPanel"), "testID", "PHE");
        FormsFixture.press(plot, "Search");
        final JTable table = (JTable) FormsFixture.get(plot, "dataTable");
        FormsFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table.getRowCount() == 2;
            }
        });
        FormsFixture.press(plot, "Plot");
        assertNotNull(TestDatabase.waitForWindow(TimeSeriesPlotter.class));

        // One row gives one time for both ends of the reference lines: the plot still opens.
        for (Window w : Window.getWindows()) {
            // Only the plotter is closed; the plot form stays open for the second search.
            if (w instanceof TimeSeriesPlotter) {
                w.dispose();
            }
        }
        // The full ID narrows the search to one row, so both ends of the plotted time span are the
        // same.
        FormsFixture.text(plot, "IDFieldFilter", "QC000002");
        FormsFixture.press(plot, "Search");
        FormsFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table.getRowCount() == 1;
            }
        });
        FormsFixture.press(plot, "Plot");
        assertNotNull(TestDatabase.waitForWindow(TimeSeriesPlotter.class));
    }

    @Test
    public void cascadeCopiesQCResultsUpToItsLimitSkippingTheExcludedHospital() throws Exception {
        // TSH with sub type C is put in group CAS, the group the engine is given, so the cascade
        // has a group test to create.
        Common.executeSQL("insert into test (test_id, sub_type, t_name) values ('TSH', 'C', 'Thyrotropin cascade')");
        Common.executeSQL("insert into grp_name (group_code, group_info) values ('CAS', 'Cascade')");
        Common.executeSQL("insert into test_set (group_code, test_id, sub_type) values ('CAS', 'TSH', 'C')");
        FormsFixture.enterSample("Cas", "One", "2024-06-01", "QD000001", "2024-06-02");
        FormsFixture.enterSample("Cas", "Two", "2024-06-01", "QD000002", "2024-06-02");
        // Both cascade samples get a PHE value of 1.5, which the copied row must carry.
        Common.executeSQL("update result set result = 1.5 where sample_id like 'QD%' and test_id = 'PHE'");

        // The engine is set up through setters and run without its form: PHE sub type A as the
        // source, the two samples as the range, B as the created sub type and a limit of one row.
        QCSampleCascadeEngine engine = new QCSampleCascadeEngine();
        engine.setSelectedTest(org.bratezo.LabMaster.dbms.Test.selectOne("PHE", "A"));
        engine.setStartSample(Sample.selectBySampleID("QD000001"));
        engine.setFinishSample(Sample.selectBySampleID("QD000002"));
        // 86400000 ms is one day, so the work-date range runs from yesterday to today.
        engine.setWorkDateStart(new Date(Common.today().getTime() - 86400000L));
        engine.setWorkDateFinish(Common.today());
        engine.setSelectedTestGroup(GroupName.selectByID("CAS"));
        engine.setCreatedSubType("B");
        engine.setRowsToCascade(1);
        engine.setSimulationOnly(false);
        // Every sample is at the excluded hospital: nothing is created.
        engine.setExcludedHospital(Hospital.selectByID("H1"));
        engine.run();
        // Neither a B nor a C row exists for the cascade samples.
        assertEquals("0", FormsFixture.value("select count(*) from result where sample_id like 'QD%' and sub_type in ('B', 'C')"));

        // With a different hospital excluded, the limit of one yields one B copy of PHE at 1.5 and
        // one C row for the group's TSH.
        engine.setExcludedHospital(Hospital.selectByID("H2"));
        engine.run();
        assertEquals("1", FormsFixture.value("select count(*) from result where sample_id like 'QD%' and test_id = 'PHE' and sub_type = 'B' and result = 1.5"));
        assertEquals("1", FormsFixture.value("select count(*) from result where sample_id like 'QD%' and test_id = 'TSH' and sub_type = 'C'"));
    }

    @Test
    public void ageGapFormListsResultsCollectedThatManyDaysAfterBirthAndExportsThem() throws Exception {
        // Each QC sample gets a TSH result of sub type A, taking its source_id from the sample
        // row.
        Common.executeSQL("insert into result (sample_id, test_id, sub_type, work_date, source_id, result) select 'QC000001', 'TSH', 'A', current_date, source_id, 9 from sample where sample_id = 'QC000001'");
        Common.executeSQL("insert into result (sample_id, test_id, sub_type, work_date, source_id, result) select 'QC000002', 'TSH', 'A', current_date, source_id, 8 from sample where sample_id = 'QC000002'");
        ResultDataByAgeGap form = new ResultDataByAgeGap();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        Object tests = FormsFixture.get(form, "testSelectionPanel");
        // An unknown test code is refused before any search runs.
        FormsFixture.text(tests, "testID", "NOSUCH");
        assertTrue(FormsFixture.press(form, "Run").toString().contains("Incorrect Test Code"));

        FormsFixture.text(tests, "testID", "TSH");
        FormsFixture.text(tests, "subTypeField", "A");
        // A gap of 3 days: both QC samples share a birth date and were collected two and three
        // days later, so only the second qualifies.
        TestDatabase.edt(() -> ((org.bratezo.util.labelledIntegerField) FormsFixture.get(form, "gapField")).setText("3"));
        FormsFixture.press(form, "Run");
        final JTable table = (JTable) FormsFixture.get(form, "dataTable");
        FormsFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two rows are expected: the second QC sample and one fixture sample collected
                // three days after birth.
                return table.getRowCount() == 2;
            }
        });

        // The export goes to a temporary file that is handed to the file chooser below.
        final File csv = File.createTempFile("agegap", ".csv");
        final org.bratezo.core.forms.MemoryWindow owner = form;
        // Export opens a modal chooser, so the click is queued with invokeLater, because
        // invokeAndWait would block until the chooser closed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                TestDatabase.button(owner, "Export").doClick();
            }
        });
        final JDialog chooserDialog = TestDatabase.waitForWindow(JDialog.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The file is chosen and approved inside the chooser on the event thread, as a
                // click on its approve button would do.
                JFileChooser chooser = TestDatabase.find(chooserDialog, JFileChooser.class);
                chooser.setSelectedFile(csv);
                chooser.approveSelection();
            }
        });
        // A length above zero only shows that writing has begun; the short pause after it lets the
        // rest reach the file before it is read.
        FormsFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return csv.length() > 0;
            }
        });
        Thread.sleep(200);
        List<String> lines = Files.readAllLines(csv.toPath());
        // Collected three days after birth: Cara's sample and the second QC sample, not the first.
        assertEquals(lines.toString(), 2, lines.size());
        // Only the first two lines are joined, which together with the size check is the whole
        // file.
        String rows = lines.get(0) + lines.get(1);
        assertTrue(rows, rows.contains("AB000003") && rows.contains("QC000002") && !rows.contains("QC000001"));
    }

    @Test
    public void ageGapFormSetsItsTableOnTheEventThread() throws Exception {
        ResultDataByAgeGap form = new ResultDataByAgeGap();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        Object tests = FormsFixture.get(form, "testSelectionPanel");
        FormsFixture.text(tests, "testID", "PHE");
        FormsFixture.text(tests, "subTypeField", "A");
        TestDatabase.edt(() -> ((org.bratezo.util.labelledIntegerField) FormsFixture.get(form, "gapField")).setText("2"));
        final JTable table = (JTable) FormsFixture.get(form, "dataTable");
        // A copy-on-write list is used because the listener may add from another thread while the
        // test thread reads.
        final List<Boolean> onEventThread = new java.util.concurrent.CopyOnWriteArrayList<Boolean>();
        // The listener fires when the table's model is replaced and records whether that happened
        // on the event dispatch thread.
        TestDatabase.edt(() -> table.addPropertyChangeListener("model",
                e -> onEventThread.add(Boolean.valueOf(SwingUtilities.isEventDispatchThread()))));
        FormsFixture.press(form, "Run");
        FormsFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !onEventThread.isEmpty();
            }
        });
        // Anna's sample was collected two days after birth: the run's rows reach the table on the event thread.
        assertEquals("[true]", onEventThread.toString());
    }

    @Test
    public void instrumentTestValuesAreSeededFromTheTestAndSaved() throws Exception {
        // The PHE row with sub type 0 has normal limits 1 to 2 and a range of 0 to 3, the values
        // the dialog seeds from.
        Common.executeSQL("insert into test (test_id, sub_type, t_name, min_norm, max_norm, min_range, max_range) values ('PHE', '0', 'Phenylalanine', 1, 2, 0, 3)");
        InstrumentOverrideTestValuesDialog dialog = new InstrumentOverrideTestValuesDialog();
        TestDatabase.edt(() -> dialog.setVisible(true));
        // Select with nothing chosen is refused.
        assertTrue(FormsFixture.press(dialog, "Select").toString().contains("No Instrument/Test Selected"));

        Object panel = FormsFixture.get(dialog, "instrumentTestSelectionPanel");
        // Instrument I1 is set through the selector's inner dataCombo, and PHE is typed into the
        // panel.
        FormsFixture.text(FormsFixture.get(panel, "instrumentSelectorCombo"), "dataCombo", "I1");
        FormsFixture.text(panel, "testHeaderField", "PHE");
        FormsFixture.press(dialog, "Select");
        // The maximum normal value is seeded as 2.0 from the test's max_norm.
        assertEquals(Double.valueOf(2.0), ((org.bratezo.util.labelledDecimalField) FormsFixture.get(dialog, "maxNormalValueField")).getDoubleValue());
        // Only the maximum normal value is changed; the saved row must hold 2.5 while the
        // acceptable maximum keeps the seeded 3.
        FormsFixture.text(dialog, "maxNormalValueField", "2.5");
        FormsFixture.press(dialog, "Save");
        assertEquals("2.5000", FormsFixture.value("select max_normal_value from instrument_override_test_values where instrument_id = 'I1' and test_id = 'PHE'"));
        assertEquals("3.0000", FormsFixture.value("select max_acceptable_value from instrument_override_test_values where instrument_id = 'I1' and test_id = 'PHE'"));
    }

    @Test
    public void instrumentTestValuesRowTakesAChangedTestCode() throws Exception {
        // The values are given by position, in the table's column order.
        Common.executeSQL("insert into instrument_override_test_values values ('I1', 'TSH', 1, 2, 0, 3)");
        org.bratezo.LabMaster.dbms.InstrumentOverrideTestValues row = org.bratezo.LabMaster.dbms.InstrumentOverrideTestValues.selectByPrimaryKey("I1", "TSH");
        // Changing the test code and updating must rename the row itself, so a query over both
        // codes finds only T4.
        row.setTestCode("T4");
        assertTrue(row.update());
        assertEquals("T4", FormsFixture.value("select test_id from instrument_override_test_values where test_id in ('TSH', 'T4')"));
    }

    @Test
    public void activeInstrumentTestValuesAreThoseOfActiveInstruments() throws Exception {
        // I2 is given display code N; its TG row must not be listed, while I1's is.
        Common.executeSQL("insert into instrument (instrument_id, description, instrument_type_code, manufacturer_code, display_code) values ('I2', 'Analyser two', 'MS', 'M1', 'N')");
        Common.executeSQL("insert into instrument_override_test_values values ('I1', 'TG', 1, 2, 0, 3), ('I2', 'TG', 1, 2, 0, 3)");
        String rows = "";
        for (org.bratezo.LabMaster.dbms.InstrumentOverrideTestValues row : org.bratezo.LabMaster.dbms.InstrumentOverrideTestValues.selectAllActiveCodes()) {
            rows += row.getInstrumentID() + row.getTestCode() + " ";
        }
        assertTrue(rows, rows.contains("I1TG") && !rows.contains("I2TG"));
    }

    @Test
    public void loadDocumentDialogStoresAFileForItsLoad() throws Exception {
        // Load 42 is a second load, without a kit, that holds the document.
        Common.executeSQL("insert into load_header (header_number, load_timestamp, staff_id, instrument_id, load_file) values (42, now(), 'labuser', 'I1', 'run42.txt')");
        final LoadDocumentCollection documents = new LoadDocumentCollection();
        // The collection is tied to load 42 before insertRow, so the new document belongs to that
        // load.
        documents.setLoadHeader(LoadHeader.selectByHeaderID(Long.valueOf(42)));
        final File file = File.createTempFile("runsheet", ".txt");
        Files.write(file.toPath(), "plate 42".getBytes());
        final boolean[] added = new boolean[1];
        // insertRow opens LoadDocumentDialog and only returns once it is done, so it is queued
        // with invokeLater and records its result in added.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                added[0] = documents.insertRow();
            }
        });
        LoadDocumentDialog dialog = TestDatabase.waitForWindow(LoadDocumentDialog.class);
        final FileSelectorField field = (FileSelectorField) FormsFixture.get(dialog, "dataFileField");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                field.setFileName(file.getPath());
            }
        });
        // A blank description is refused, and the dialog stays open.
        assertTrue(FormsFixture.press(dialog, "Save").toString().contains("blank document description"));
        FormsFixture.text(dialog, "descriptionField", "Run sheet");
        FormsFixture.press(dialog, "Save");
        // The flag is set only when insertRow returns after the dialog's successful save.
        FormsFixture.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return added[0];
            }
        });
        // One document row is expected for the collection, with the file's bytes read back as
        // UTF-8 text and nothing stored against load 41.
        assertEquals(1, documents.getRowCount());
        assertEquals("plate 42", FormsFixture.value("select convert_from(file_data, 'UTF8') from load_document where header_number = 42 and description = 'Run sheet'"));
        assertNull(FormsFixture.value("select description from load_document where header_number = 41"));
    }
}
