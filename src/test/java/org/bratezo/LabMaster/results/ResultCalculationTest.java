/*
 * Checks the forms that calculate on results already in the database: follow-ups for a top
 * percentage of coded results, averaging of repeats, daily statistics, and single and batch ratio
 * runs. It also checks loading reportable results, sample remarks, counting days over a clock
 * change and reading a decimal comma. Before each test the result data is reset, TSH and PHE
 * results are set to known values and a thread that answers dialogs with OK is started. After each
 * test that thread is interrupted and every window disposed. Forms are set up on the event thread
 * and Run is clicked without waiting. Outcomes are read with waitFor, which is given both the
 * query and the answer expected.
 */
package org.bratezo.LabMaster.results;

import static org.bratezo.LabMaster.results.ResultData.all;
import static org.bratezo.LabMaster.results.ResultData.click;
import static org.bratezo.LabMaster.results.ResultData.field;
import static org.bratezo.LabMaster.results.ResultData.value;
import static org.bratezo.LabMaster.results.ResultData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JList;
import javax.swing.JOptionPane;

import org.bratezo.TestDatabase;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.SampleIDField;
import org.bratezo.LabMaster.dbdata.TestGroupField;
import org.bratezo.LabMaster.dbdata.TestIDField;
import org.bratezo.LabMaster.dbms.ResultCollection;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.reports.forms.SampleRangePanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.util.FileSelectorField;
import org.bratezo.util.DateUtilities;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledComboBox;
import org.bratezo.util.labelledDecimalField;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Calculations on loaded results: follow-ups by percentage, averages, daily statistics, ratios. */
public class ResultCalculationTest {

    /**
     * Kept as a java.sql.Date so it can be passed straight to the date panels and to
     * ResultCollection.
     */
    private static final Date WORK_DATE = Date.valueOf(ResultData.WORK_DATE);

    private Thread answerer;

    @BeforeClass
    public static void buildDatabase() {
        TestDatabase.build();
    }

    @Before
    public void data() {
        ResultData.reset();
        // Known values used throughout: TSH 4.5, 25 and 3.1 for AB000001 to AB000003, PHE 80 and
        // 150 for AB000001 and AB000002 only. These give the ratio and statistics numbers asserted
        // below.
        String[] sql = {
            "update result set result = 4.5 where test_id = 'TSH' and sample_id = 'AB000001'",
            "update result set result = 25 where test_id = 'TSH' and sample_id = 'AB000002'",
            "update result set result = 3.1 where test_id = 'TSH' and sample_id = 'AB000003'",
            "update result set result = 80 where test_id = 'PHE' and sample_id = 'AB000001'",
            "update result set result = 150 where test_id = 'PHE' and sample_id = 'AB000002'",
        };
        for (String s : sql) {
            Common.executeSQL(s);
        }
        // Started for every test so a message box a form opens during its run is answered rather
        // than left waiting.
        answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
    }

    @After
    public void closeWindows() {
        // The answering thread is stopped before windows are disposed, so it does not keep running
        // into the next test.
        answerer.interrupt();
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    private static void samples(java.awt.Container panel, String from, String to) throws Exception {
        // The first SampleIDField that all() finds is taken as the range start and the second as
        // the end.
        TestDatabase.edt(() -> all(panel, SampleIDField.class).get(0).setText(from));
        TestDatabase.edt(() -> all(panel, SampleIDField.class).get(1).setText(to));
    }

    /**
     * Lists the sub type 1 rows dated today, comma-joined in sample order. It answers null when
     * there are none, which the batch test relies on. Follow-ups are dated the day of the run, not
     * WORK_DATE.
     */
    private static final String FOLLOWUPS = "select string_agg(trim(sample_id), ',' order by sample_id) from result"
        + " where sub_type = '1' and work_date = current_date";

    @Test
    public void secondPassSchedulesFollowUpsForTheTopPercentageOfCodedResults() throws Exception {
        ResultData.addResults("IRT", "0", "AB000001", "AB000002", "AB000003");
        // All three IRT results are coded ABN_P, with values 20, 90 and 40; the top two by value
        // are 90 and 40.
        Common.executeSQL("update result set clin_code = 'ABN_P', result = case sample_id when 'AB000001' then 20"
            + " when 'AB000002' then 90 else 40 end where test_id = 'IRT'");
        SecondPassAbnormalDataForm form = new SecondPassAbnormalDataForm();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        TimeRangePanel dates = field(form, "timeRangePanel1");
        TestDatabase.edt(() -> dates.setStartDate(WORK_DATE));
        TestDatabase.edt(() -> dates.setFinishDate(WORK_DATE));
        TestDatabase.edt(() -> TestDatabase.find(form, TestGroupField.class).setText("GRPI"));
        click(form, "Run");
        // 50% of three results rounds up to two: the highest two get the group's tests.
        assertEquals("AB000002,AB000003", waitFor(FOLLOWUPS, "AB000002,AB000003"));
    }

    @Test
    public void averageWritesTheMeanOfTheChosenSubTypesToTheTarget() throws Exception {
        // The added repeat of 27 beside AB000002's 25 gives the expected mean (25 + 27) / 2 = 26.
        ResultData.addResults("TSH", "1", "AB000002");
        Common.executeSQL("update result set result = 27 where test_id = 'TSH' and sub_type = '1'");
        AverageResultsForm form = new AverageResultsForm();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        TestIDField test = field(form, "testIDField");
        TestDatabase.edt(() -> test.setText("TSH"));
        TestDatabase.edt(() -> test.verifySelf());
        // Selects the first two entries of the sub type list.
        TestDatabase.edt(() -> ((JList) field(form, "subTypeList")).setSelectionInterval(0, 1));
        samples((SampleRangePanel) field(form, "sampleRangePanel"), "AB000001", "AB000003");
        click(form, "Run");
        // Only a sample that has a repeat (sub type 1) is averaged.
        assertEquals("26.0000", waitFor("select result from result where test_id = 'TSH' and sub_type = '0'"
            + " and sample_id = 'AB000002'", "26.0000"));
        // AB000001 has no repeat, so its original 4.5 is untouched.
        assertEquals("4.5000", value("select result from result where test_id = 'TSH' and sub_type = '0' and sample_id = 'AB000001'"));
    }

    @Test
    public void dailyStatisticsSummariseEachTestOfEachDay() throws Exception {
        DailySummaryStatisticsForm form = new DailySummaryStatisticsForm();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        TimeRangePanel dates = field(form, "timeRangePanel");
        // Starts the range on 2024-01-31, a day with no results, to check that such a day produces
        // no rows.
        TestDatabase.edt(() -> dates.setStartDate(Date.valueOf("2024-01-31")));
        TestDatabase.edt(() -> dates.setFinishDate(WORK_DATE));
        click(form, "Run");
        // The day before has no results and gives no rows.
        assertEquals("PHE 2 80.0000 150.0000,TSH 3 3.1000 25.0000", waitFor("select string_agg(trim(test_id) || ' ' || row_count"
            + " || ' ' || minimum_value || ' ' || maximum_value, ',' order by test_id) from daily_summary_statistics"
            + " where work_date = '2024-02-01'", "PHE 2 80.0000 150.0000,TSH 3 3.1000 25.0000"));
        assertEquals("0", value("select count(*) from daily_summary_statistics where work_date <> '2024-02-01'"));
    }

    @Test
    public void ratioFormWritesTheRatiosToPdfAndCsvAndSchedulesFollowUps() throws Exception {
        Common.executeSQL("update test set group_code = 'GRPF' where test_id = 'TSH' and sub_type = '0'");
        File dir = Files.createTempDirectory("ratio").toFile();
        TestRatioCalculationForm form = new TestRatioCalculationForm();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        TestDatabase.edt(() -> ((TestIDField) field(form, "firstTestCode")).setText("TSH"));
        TestDatabase.edt(() -> ((TestIDField) field(form, "secondTestCode")).setText("PHE"));
        TestDatabase.edt(() -> ((SampleIDField) field(form, "startSampleIDField")).setText("AB000001"));
        TestDatabase.edt(() -> ((SampleIDField) field(form, "endSampleIDField")).setText("AB000003"));
        // With the two choices below and the value 0.1, the rule reads TSH / PHE > 0.1.
        TestDatabase.edt(() -> ((labelledComboBox) field(form, "operatorComboBox")).setSelectedItem("/"));
        TestDatabase.edt(() -> ((labelledComboBox) field(form, "secondOperatorComboBox")).setSelectedItem(">"));
        TestDatabase.edt(() -> ((labelledDecimalField) field(form, "calculatedValue")).setValue(0.1));
        // A directory is given as the report name; the run's .csv and .pdf appear inside it, and
        // waitForFile looks for them there.
        TestDatabase.edt(() -> ((FileSelectorField) field(form, "reportFileName")).setFileName(dir.getPath()));
        // Cleared so the run actually schedules follow-ups instead of only reporting them.
        TestDatabase.edt(() -> ((javax.swing.JCheckBox) field(form, "simulationOnly")).setSelected(false));
        click(form, "Run");
        // 25/150 is over 0.1; 4.5/80 is not.
        assertEquals("AB000002", waitFor(FOLLOWUPS, "AB000002"));
        File csv = waitForFile(dir, ".csv");
        String text = new String(Files.readAllBytes(csv.toPath()));
        // Sample IDs appear padded with spaces before the comma, so the check matches that exact
        // form.
        assertTrue(text, text.contains("AB000002  ,") && text.contains("SUCCESS") && !text.contains("AB000001  ,"));
        assertNotNull(waitForFile(dir, ".pdf"));
    }

    @Test
    public void ratioBatchRunsEachRatioOfTheSetAndShowsItsFiles() throws Exception {
        Common.executeSQL("insert into ratio_data_header values (1,'Thyroid','Thyroid ratios','Y')");
        // Header 1 holds two ratios: TSH / PHE > 0.1 and PHE − TSH > 0.
        Common.executeSQL("insert into ratio_data values (1,1,'TSH','0','/','PHE','0','>',0.1),(1,2,'PHE','0','-','TSH','0','>',0)");
        // The first ratio divides by a zero result: refused, and its file says there are no rows.
        Common.executeSQL("update result set result = 0 where test_id = 'PHE' and sample_id = 'AB000001'");
        File dir = Files.createTempDirectory("batch").toFile();
        RatioCalculationBatchForm form = new RatioCalculationBatchForm();
        form.setRunStatus(false);
        TestDatabase.edt(() -> form.initialise());
        SampleIDField start = field(form, "startSampleIDField");
        TestDatabase.edt(() -> start.setText("AB000001"));
        TestDatabase.edt(() -> start.verifySelf());
        SampleIDField end = field(form, "endSampleIDField");
        TestDatabase.edt(() -> end.setText("AB000003"));
        TestDatabase.edt(() -> end.verifySelf());
        TestDatabase.edt(() -> ((basicField) field(form, "ratioHeaderNumberField")).setText("1"));
        TestDatabase.edt(() -> ((FileSelectorField) field(form, "reportFileName")).setFileName(dir.getPath()));
        click(form, "Run");
        // One file viewer is expected per ratio; each is closed before waiting for the next.
        for (int i = 0; i < 2; i++) {
            FileViewerDialog viewer = TestDatabase.waitForWindow(FileViewerDialog.class);
            assertNotNull(viewer);
            viewer.dispose();
            Thread.sleep(200);
        }
        String first = new String(Files.readAllBytes(waitForFile(dir, "TSH-PHE", ".csv").toPath()));
        assertTrue(first, first.contains("no rows of data"));
        String second = new String(Files.readAllBytes(waitForFile(dir, "PHE-TSH", ".csv").toPath()));
        // With AB000001's PHE now 0, PHE − TSH is 0 − 4.5 = −4.5 there and 150 − 25 = 125 for
        // AB000002, so only AB000002 passes.
        assertTrue(second, second.contains("AB000002  ,") && !second.contains("AB000001  ,"));
        assertNotNull(waitForFile(dir, "PHE-TSH", ".pdf"));
        // The batch form starts in simulation mode: no follow-up tests.
        assertEquals(null, value(FOLLOWUPS));
    }

    @Test
    public void aDateRangeLoadOfReportableResultsKeepsToReportableTests() throws Exception {
        // Marks PHE as not reportable, so only TSH's three results should be loaded.
        Common.executeSQL("update test set rep_test = 'N' where test_id = 'PHE'");
        ResultCollection results = new ResultCollection();
        results.setQueryDateRange(WORK_DATE, WORK_DATE);
        TestDatabase.edt(() -> results.loadReportableResultsByFilter());
        // Three TSH results; the two PHE results are not reportable.
        assertEquals(3, results.getRowCount());
    }

    @Test
    public void sampleRemarksWithAnApostropheAreStoredAsTyped() throws Exception {
        Sample sample = Sample.selectBySampleID("AB000001");
        sample.setRemarks("Baby's heel");
        // The update runs on the event thread and reports success as true.
        assertTrue(TestDatabase.edt(() -> sample.update()));
        assertEquals("Baby's heel", value("select trim(remarks) from sample where sample_id = 'AB000001'"));
    }

    private static File waitForFile(File dir, String ending) throws InterruptedException {
        return waitForFile(dir, "", ending);
    }

    /**
     * Checks every 100 ms for up to 200 tries, twenty seconds, and returns null if nothing turns
     * up. Only a non-empty file counts, so one just created and still empty is not yet taken.
     */
    private static File waitForFile(File dir, String part, String ending) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            File[] files = dir.listFiles();
            for (File f : files) {
                if (f.getName().contains(part) && f.getName().endsWith(ending) && f.length() > 0) {
                    return f;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void aDateRangeOverTheSpringClockChangeCountsEveryDay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is swapped for one that has a spring clock change and is restored in
        // the finally, so later tests keep their own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        try {
            // The clocks go forward on 31 March 2024: 1 January to 1 April is 91 days, over the
            // 90-day limit of the clinical code update.
            assertEquals(91, DateUtilities.daysBetween(Date.valueOf("2024-01-01"), Date.valueOf("2024-04-01")));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aCalculatedValueTypedWithADecimalCommaIsRead() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale applies only while the form is built. The test expects the field to
        // read a decimal comma afterwards too, once the default locale is restored.
        Locale.setDefault(Locale.GERMANY);
        TestRatioCalculationForm form;
        try {
            form = TestDatabase.edt(() -> new TestRatioCalculationForm());
        } finally {
            Locale.setDefault(locale);
        }
        labelledDecimalField value = field(form, "calculatedValue");
        // Types the text into the data field as a user would, instead of setting a number
        // directly.
        TestDatabase.edt(() -> value.getDataField().replaceSelection("0,1"));
        assertEquals(Double.valueOf(0.1), TestDatabase.edt(() -> value.getDoubleValue()));
    }
}
