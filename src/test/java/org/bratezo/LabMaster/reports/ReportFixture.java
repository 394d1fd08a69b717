/*
 * Supplies the report tests with data and with a way to drive Swing screens. build loads the
 * database once through the program's entity classes and a few direct statements, and
 * buildRemaining adds more rows on top of it; static flags guard both loads. fill and reverse set
 * a screen's selection fields by reflection, matching each field by type and lowercased name. open
 * initialises a screen, press clicks a button on the event thread, and await polls every window,
 * answering option panes and gathering a file viewer's file list or a chart into an Outcome. Dates
 * are whole days before today's noon, so tests name them with daysAgo.
 */
package org.bratezo.LabMaster.reports;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.bratezo.TestDatabase;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.ClinicalCommentHeader;
import org.bratezo.LabMaster.dbms.Doctor;
import org.bratezo.LabMaster.dbms.GroupName;
import org.bratezo.LabMaster.dbms.Hospital;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.ReportControls;
import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.dbms.TestSet;
import org.bratezo.LabMaster.reports.forms.ClinCodeSelectionPanel;
import org.bratezo.LabMaster.reports.forms.PatientIDRangeSelectionPanel;
import org.bratezo.LabMaster.reports.forms.PatientSelectionPanel;
import org.bratezo.LabMaster.reports.forms.SampleRangePanel;
import org.bratezo.LabMaster.reports.forms.TestSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.LabMaster.reports.forms.WildCardTestSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledDateField;
import org.bratezo.util.labelledDecimalField;
import org.bratezo.util.labelledLongIntegerField;
import org.jfree.chart.JFreeChart;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Test data for the reports, entered through the program's entities: hospitals HOSPA and HOSPB,
 * doctor DOC1, test PHE (group NBS), and three patients with one sample each. Samples AB000001 and
 * AB000002 (patients PC00000001 SMITH, PC00000002 JONES) are received in the range the tests ask
 * for, AB000009 (PC00000009 BROWN) forty days earlier. Reports are written to a temporary
 * directory set as the system parameter REPORT_DIR.
 */
final class ReportFixture {

    /**
     * A long, so days * DAY is worked out in long arithmetic.
     */
    static final long DAY = 24L * 60 * 60 * 1000;
    /** Noon today: the data are placed whole days before it. */
    static final long NOON = java.sql.Date.valueOf(new java.sql.Date(System.currentTimeMillis()).toString()).getTime()
            + 12 * 60 * 60 * 1000;
    /**
     * Set by build and stored as the REPORT_DIR parameter.
     */
    static File reportDir;
    /**
     * Set at the end of build, once every entry is in.
     */
    private static boolean loaded = false;

    private ReportFixture() {
    }

    /**
     * The round trip through toString and valueOf drops the time, giving that day's local
     * midnight. Starting from noon keeps the right date even across a 23 or 25 hour day. For
     * example, daysAgo(3) is midnight three days ago.
     */
    static java.sql.Date daysAgo(int days) {
        return java.sql.Date.valueOf(new java.sql.Date(NOON - days * DAY).toString());
    }

    /**
     * Keeps the noon time, so stampDaysAgo(n) and daysAgo(n) fall on the same date.
     */
    static Timestamp stampDaysAgo(int days) {
        return new Timestamp(NOON - days * DAY);
    }

    /** Builds the database once and enters the test data. */
    static synchronized void build() throws Exception {
        // TestDatabase.build is called on every call, before the guard; only the entries below are
        // made once.
        TestDatabase.build();
        if (loaded) {
            return;
        }
        // The parameter holds 20 characters: a short directory of this run under /tmp.
        reportDir = new File("/tmp/lmr" + (System.nanoTime() % 1000000));
        reportDir.mkdirs();
        // deleteOnExit removes the directory only if it is empty when the JVM exits.
        reportDir.deleteOnExit();
        parameter("REPORT_DIR", reportDir.getAbsolutePath());
        hospital("HOSPA", "Alpha Hospital", "1 First Street");
        hospital("HOSPB", "Beta Hospital", "2 Second Street");
        // DOC1 is the collector of every sample entered below.
        Doctor doctor = new Doctor();
        doctor.setDoctorID("DOC1");
        doctor.setFamilyName("Watson");
        doctor.setAssociatedHospital("HOSPA");
        doctor.insert();

        // The same object is inserted twice, as sub type A, which holds the results, and sub type
        // 0, the pending repeat. The normal range 0 to 10 makes JONES's 15 an abnormal result.
        org.bratezo.LabMaster.dbms.Test test = new org.bratezo.LabMaster.dbms.Test();
        test.setTestCode("PHE");
        test.setSubType("A");
        test.setDescription("Phenylalanine");
        test.setMinNormalValue(Double.valueOf(0));
        test.setMaxNormalValue(Double.valueOf(10));
        test.setMinReferenceValue(Double.valueOf(0));
        test.setMaxReferenceValue(Double.valueOf(100));
        test.setReferenceRange("0 - 10");
        test.setResultFormat(Integer.valueOf(1));
        test.setReportableTest("Y");
        test.setTestGroupCode("NBS");
        test.insert();
        test.setSubType("0");
        test.insert();
        // Group NBS, with a test set linking PHE A to it, is what fill enters in a testgroup
        // field.
        GroupName group = new GroupName();
        group.setGroupCode("NBS");
        group.setGroupDescription("Newborn screen");
        group.insert();
        TestSet set = new TestSet();
        set.setGroupCode("NBS");
        set.setTestID("PHE");
        set.setSubType("A");
        set.insert();

        // NRM is the code fill picks in a clinicalCodePanel.
        ClinicalCommentHeader comment = new ClinicalCommentHeader();
        comment.setClinicalCommentCode("NRM");
        comment.setShortDescription("Normal");
        comment.setCommentText("Result within normal limits");
        comment.insert();

        // Report controls for PHE with zero QC and standard counts.
        ReportControls controls = new ReportControls();
        controls.setTestCode("PHE");
        controls.setQCStartPosition(Integer.valueOf(0));
        controls.setQCRepeatCount(Integer.valueOf(0));
        controls.setQCAbsolutePosition("N");
        controls.setQCBlockRepeat("Y");
        controls.setQCAtEndRun("N");
        controls.setSTDStartPosition(Integer.valueOf(0));
        controls.setSTDRepeatCount(Integer.valueOf(0));
        controls.setSTDAbsolutePosition("N");
        controls.setSTDBlockRepeat("Y");
        controls.setSTDAtEndRun("N");
        controls.insert();

        // Received 3, 2 and 40 days ago. For SMITH this gives birth 6 days ago, collection 4,
        // receipt 3 and reported 2.
        entry("PC00000001", "SMITH", "HOSPA", "AB000001", 3, 4.0);
        entry("PC00000002", "JONES", "HOSPA", "AB000002", 2, 15.0);
        entry("PC00000009", "BROWN", "HOSPA", "AB000009", 40, 6.0);
        // Set only after every insert succeeds, so a build that throws is attempted again on the
        // next call.
        loaded = true;
    }

    /**
     * Guards buildRemaining the way loaded guards build.
     */
    private static boolean remainingLoaded = false;

    /**
     * The data of the diagnosis, overdue, rejected, export and QA reports, added to build()'s:
     * diagnosis PKU sub code 1 for the three patients, their details (MRN, doctor DOC1, status
     * ALIVE, BROWN DEAD), resample flag Y on SMITH and JONES (resample code Y), clinical comment
     * REJ (not in statistics), QA results and daily summary statistics of PHE A three and two days
     * ago (and forty days ago, out of range).
     */
    static synchronized void buildRemaining() throws Exception {
        // Run first so the patients and samples these rows refer to already exist.
        build();
        if (remainingLoaded) {
            return;
        }
        org.bratezo.LabMaster.dbms.Diagnosis diagnosis = new org.bratezo.LabMaster.dbms.Diagnosis();
        diagnosis.setDiagnosisCode("PKU");
        diagnosis.setSubCode("1");
        diagnosis.setDescription("Phenylketonuria");
        diagnosis.insert();
        // Each row is patient ID, status, and how many days ago the diagnosis was recorded,
        // matching the receipt days.
        String[][] patients = { { "PC00000001", "ALIVE", "3" }, { "PC00000002", "ALIVE", "2" },
            { "PC00000009", "DEAD", "40" } };
        for (String[] patient : patients) {
            org.bratezo.LabMaster.dbms.PatientDiagnosis pd = new org.bratezo.LabMaster.dbms.PatientDiagnosis();
            pd.setPatientID(patient[0]);
            pd.setDiagnosisCode("PKU");
            pd.setDiagnosisSubCode("1");
            pd.setDiagnosisCategory("C");
            pd.setTimestamp(stampDaysAgo(Integer.parseInt(patient[2])));
            pd.setFirstReportedTimestamp(stampDaysAgo(Integer.parseInt(patient[2])));
            pd.insert();
            org.bratezo.LabMaster.dbms.PatientDetails details = new org.bratezo.LabMaster.dbms.PatientDetails();
            details.setPatientID(patient[0]);
            // substring(9) keeps the last character of the ten-character ID, so PC00000001 gets
            // MRN1.
            details.setMedicalRecordNumber("MRN" + patient[0].substring(9));
            details.setAddress1("1 Home Street");
            details.setPostcode("4000");
            details.setDoctorInCharge("DOC1");
            details.setStatusCode(patient[1]);
            details.insert();
        }
        execute("insert into resamplecode (resample_code, description, report_text, display_code) values (?, ?, ?, ?)",
                "Y", "Resample", "Resample requested", "Y");
        // The resample flag is set directly on the source table: Y for SMITH and JONES, N for
        // BROWN.
        execute("update source set resample = ? where patient_id in (?, ?)", "Y", "PC00000001", "PC00000002");
        execute("update source set resample = ? where patient_id = ?", "N", "PC00000009");
        execute("insert into clincomm_header (clin_code, description, comment_text, include_in_statistics) values (?, ?, ?, ?)",
                "REJ", "Rejected", "Sample rejected", "N");
        // Each pair is days ago and a result; the index gives qa_id QC0 to QC5 and header_number 1
        // to 6.
        Object[][] qa = { { 3, 4.0 }, { 3, 6.0 }, { 2, 8.0 }, { 2, 10.0 }, { 40, 100.0 }, { 40, 90.0 } };
        for (int i = 0; i < qa.length; i++) {
            PreparedStatement ps = Common.getConnection().prepareStatement("insert into qa_data (qa_id, test_id, sub_type,"
                    + " work_date, result, enteredby, header_number) values (?, 'PHE', 'A', ?, ?, 'test', ?)");
            ps.setString(1, "QC" + i);
            // The elements are boxed by the array initialiser, so they are cast back before use.
            ps.setDate(2, daysAgo((Integer) qa[i][0]));
            ps.setDouble(3, (Double) qa[i][1]);
            ps.setInt(4, i + 1);
            ps.executeUpdate();
            ps.close();
        }
        // one_percent_value is set to the number of days ago (3, 2, 40), each with a row count of
        // 10.
        for (int days : new int[] { 3, 2, 40 }) {
            PreparedStatement ps = Common.getConnection().prepareStatement("insert into daily_summary_statistics"
                    + " (work_date, test_id, sub_type, one_percent_value, row_count) values (?, 'PHE', 'A', ?, 10)");
            ps.setDate(1, daysAgo(days));
            ps.setDouble(2, days);
            ps.executeUpdate();
            ps.close();
        }
        remainingLoaded = true;
    }

    /** Runs a statement with the given string parameters. */
    static void execute(String sql, String... values) throws Exception {
        // Values are bound as strings in order, at index i + 1 because JDBC parameters start at 1.
        PreparedStatement ps = Common.getConnection().prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            ps.setString(i + 1, values[i]);
        }
        ps.executeUpdate();
        ps.close();
    }

    /**
     * The code is stored as both the parameter code and its description, with data type C.
     */
    private static void parameter(String code, String value) throws Exception {
        PreparedStatement ps = Common.getConnection().prepareStatement(
                "insert into system_params (param_code, description, data_type, data_value) values (?, ?, 'C', ?)");
        ps.setString(1, code);
        ps.setString(2, code);
        ps.setString(3, value);
        ps.executeUpdate();
        ps.close();
    }

    private static void hospital(String id, String name, String address) {
        Hospital h = new Hospital();
        h.setHospitalID(id);
        h.setHospitalName(name);
        h.setAddress1(address);
        h.setContactName("Ward Clerk");
        h.insert();
    }

    /** A patient born a few days before its sample, the sample received that many days ago, one result. */
    private static void entry(String patientID, String name, String hospital, String sampleID, int receivedDaysAgo,
            double value) {
        // Birth is receivedDaysAgo + 3, collection receivedDaysAgo + 1, and the report a day after
        // receipt. The result is worked on the receipt day.
        Patient p = new Patient();
        p.setPatientID(patientID);
        p.setFamilyName(name);
        p.setGivenNames("BABY");
        p.setMotherGivenNames("MARY");
        p.setMotherFamilyName(name);
        p.setSex("M");
        p.setBirthplace(hospital);
        p.setMultipleCode(1);
        p.setDateOfBirth(stampDaysAgo(receivedDaysAgo + 3));
        p.insert();
        Sample s = new Sample();
        s.setSampleID(sampleID);
        s.setPatientID(patientID);
        s.setLocationID(hospital);
        s.setCollectorID("DOC1");
        s.setCollectionTimestamp(stampDaysAgo(receivedDaysAgo + 1));
        s.setReceiptTimestamp(stampDaysAgo(receivedDaysAgo));
        s.setReportedDate(daysAgo(receivedDaysAgo - 1));
        s.setSampleCondition("OK");
        s.setHadMilk("Y");
        s.insert();
        Result r = new Result();
        r.setSampleID(sampleID);
        r.setPatientID(patientID);
        r.setTestCode("PHE");
        r.setSubType("A");
        r.setWorkDate(daysAgo(receivedDaysAgo));
        r.setResult(Double.valueOf(value));
        // Only values above 10 are flagged H, so JONES's 15 is H and the others are N.
        r.setRangeFlag(value > 10 ? "H" : "N");
        r.insert();
        // The repeat of the test, sub type 0, is still to be done: it is on the worklists.
        Result pending = new Result();
        pending.setSampleID(sampleID);
        pending.setPatientID(patientID);
        pending.setTestCode("PHE");
        pending.setSubType("0");
        pending.setWorkDate(daysAgo(receivedDaysAgo));
        // No result value is set, leaving the repeat outstanding.
        pending.insert();
    }

    /** What pressing a screen's button led to: the messages shown, the files viewed, the chart shown. */
    static class Outcome {
        /**
         * Each distinct message once, in the order first seen.
         */
        final List<String> messages = new ArrayList<String>();
        /**
         * The names listed in the file viewer's selector.
         */
        final List<String> files = new ArrayList<String>();
        /**
         * Null unless a chart window was shown.
         */
        JFreeChart chart;

        /** The text of the files viewed: PDF text or the lines of a CSV/text file. */
        String text() throws Exception {
            // Each file's text is followed by a newline; no files gives an empty string.
            StringBuilder text = new StringBuilder();
            for (String name : files) {
                text.append(read(name)).append('\n');
            }
            return text.toString();
        }

        public String toString() {
            return "messages " + messages + ", files " + files;
        }
    }

    static String read(String fileName) throws Exception {
        // Any name not ending in .pdf (checked case-insensitively) is read as text in the
        // platform's default charset.
        if (!fileName.toLowerCase().endsWith(".pdf")) {
            return new String(Files.readAllBytes(new File(fileName).toPath()));
        }
        PdfReader reader = new PdfReader(fileName);
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        StringBuilder text = new StringBuilder();
        // PDF pages are numbered from 1.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(extractor.getTextFromPage(page)).append('\n');
        }
        reader.close();
        return text.toString();
    }

    /**
     * Fills a screen's selection fields, found by their types and names: dates a week ago to
     * yesterday, samples AB000001 to AB000002, patients PC00000001 to PC00000002 (a single patient:
     * PC00000001), test PHE sub type A, test group NBS, results
     * between (or not between) 0 and 10.
     */
    static void fill(Object screen) throws Exception {
        // fill can be called from any thread; off the event thread it resubmits itself there and
        // returns.
        if (!SwingUtilities.isEventDispatchThread()) {
            TestDatabase.edt(() -> fill(screen));
            return;
        }
        // The walk stops on reaching MemoryWindow, so the screen's class must descend from it, and
        // fields that MemoryWindow itself declares are left alone.
        for (Class<?> c = screen.getClass(); c != MemoryWindow.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Private fields are opened for reading; a null field fails every instanceof test
                // and is skipped.
                f.setAccessible(true);
                Object v = f.get(screen);
                // Lowercased so that, for example, startDateField matches "start" and testIDField
                // matches "testid".
                String name = f.getName().toLowerCase();
                // The first matching branch wins. The start and end tests apply only to date
                // fields, so startSample, a labelledLongIntegerField, reaches its own branch
                // further down.
                if (v instanceof TimeRangePanel) {
                    ((TimeRangePanel) v).setStartDate(daysAgo(7));
                    ((TimeRangePanel) v).setFinishDate(daysAgo(1));
                } else if (v instanceof labelledDateField && name.startsWith("start")) {
                    ((labelledDateField) v).setDate(daysAgo(7));
                } else if (v instanceof labelledDateField && name.startsWith("end")) {
                    ((labelledDateField) v).setDate(daysAgo(1));
                } else if (v instanceof SampleRangePanel) {
                    // fromSample and toSample are looked up by name inside the panel.
                    range(v, "fromSample", "AB000001", "toSample", "AB000002");
                } else if (v instanceof PatientIDRangeSelectionPanel) {
                    range(v, "fromPatientID", "PC00000001", "toPatientID", "PC00000002");
                } else if (v instanceof PatientSelectionPanel) {
                    ((basicField) field(v, "patientIDField")).setText("PC00000001");
                } else if (v instanceof TestSelectionPanel) {
                    // As a user types them: the code, checked on leaving it, then the sub type.
                    ((TestSelectionPanel) v).setTestID("PHE");
                    ((TestSelectionPanel) v).verifyData();
                    ((TestSelectionPanel) v).setSubType("A");
                    ((TestSelectionPanel) v).verifyData();
                } else if (v instanceof WildCardTestSelectionPanel) {
                    ((WildCardTestSelectionPanel) v).setTestID("PHE");
                    ((WildCardTestSelectionPanel) v).setSubType("A");
                } else if (v instanceof basicField && name.startsWith("testid")) {
                    ((basicField) v).setText("PHE");
                } else if (v instanceof basicField && name.startsWith("subtype")) {
                    ((basicField) v).setText("A");
                } else if (v instanceof labelledLongIntegerField && name.equals("startsample")) {
                    ((labelledLongIntegerField) v).setText("200000001");
                } else if (v instanceof labelledLongIntegerField && name.equals("endsample")) {
                    ((labelledLongIntegerField) v).setText("200000002");
                } else if (v instanceof ClinCodeSelectionPanel && name.equals("clinicalcodepanel")) {
                    ((ClinCodeSelectionPanel) v).setClinicalCommentCode("NRM");
                } else if (v instanceof labelledDecimalField && name.equals("lowresultfield")) {
                    ((labelledDecimalField) v).setText("0");
                } else if (v instanceof labelledDecimalField && name.equals("highresultfield")) {
                    ((labelledDecimalField) v).setText("10");
                } else if (v instanceof labelledDecimalField && name.equals("multiplierfield")) {
                    ((labelledDecimalField) v).setText("1");
                } else if (v instanceof javax.swing.JList && name.equals("columnlist")) {
                    ((javax.swing.JList<?>) v).setSelectedIndex(0);
                } else if (v instanceof basicField && name.equals("testgroup")) {
                    ((basicField) v).setText("NBS");
                }
            }
        }
    }

    /** The harmless mistake: every range of the screen reversed (from after to). */
    static void reverse(Object screen) throws Exception {
        // Like fill, reverse can be called from any thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            TestDatabase.edt(() -> reverse(screen));
            return;
        }
        // fill runs first, so every other field keeps its usual value and only the ranges below
        // are swapped.
        fill(screen);
        for (Class<?> c = screen.getClass(); c != MemoryWindow.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                Object v = f.get(screen);
                String name = f.getName().toLowerCase();
                if (v instanceof TimeRangePanel) {
                    ((TimeRangePanel) v).setStartDate(daysAgo(1));
                    ((TimeRangePanel) v).setFinishDate(daysAgo(7));
                } else if (v instanceof labelledDateField && name.startsWith("start")) {
                    ((labelledDateField) v).setDate(daysAgo(1));
                } else if (v instanceof labelledDateField && name.startsWith("end")) {
                    ((labelledDateField) v).setDate(daysAgo(7));
                } else if (v instanceof SampleRangePanel) {
                    // From AB000002 to AB000001, the same two samples in the wrong order.
                    range(v, "fromSample", "AB000002", "toSample", "AB000001");
                } else if (v instanceof PatientIDRangeSelectionPanel) {
                    range(v, "fromPatientID", "PC00000002", "toPatientID", "PC00000001");
                } else if (v instanceof labelledLongIntegerField && name.equals("startsample")) {
                    ((labelledLongIntegerField) v).setText("200000002");
                } else if (v instanceof labelledLongIntegerField && name.equals("endsample")) {
                    ((labelledLongIntegerField) v).setText("200000001");
                }
            }
        }
    }

    static void range(Object panel, String from, String fromValue, String to, String toValue) throws Exception {
        // Each panel field is set on the event thread.
        TestDatabase.edt(() -> ((basicField) field(panel, from)).setText(fromValue));
        TestDatabase.edt(() -> ((basicField) field(panel, to)).setText(toValue));
    }

    /** Opens a report screen as the menu does. */
    static <T extends MemoryWindow> T open(T screen) throws Exception {
        // The run status is set before initialise, which runs on the event thread; the same screen
        // is returned.
        screen.setRunStatus(false);
        TestDatabase.edt(() -> screen.initialise());
        return screen;
    }

    /**
     * Presses the button with the given text on the event thread and waits until the report
     * shows its file viewer or a chart, or a message is shown and nothing follows it; each
     * message is answered with OK.
     */
    static Outcome press(Window screen, String buttonText) throws Exception {
        // Found by its text; a missing button fails the test with the button and screen named.
        final JButton button = TestDatabase.button(screen, buttonText);
        if (button == null) {
            throw new AssertionError("No button " + buttonText + " on " + screen.getClass().getName());
        }
        // invokeLater, not invokeAndWait: the click may open a modal dialog that blocks the event
        // thread until answered, and await answers it from this thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
        return await(screen);
    }

    /** Waits for what the report shows next; see press. */
    static Outcome await(Window screen) throws Exception {
        // Polls every 50 ms for up to 60 seconds.
        Outcome outcome = new Outcome();
        // Reset on each message; once 4 seconds pass with no new message and no viewer or chart,
        // await returns with the messages alone.
        long quietSince = System.currentTimeMillis();
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                // Hidden windows and the pressed screen itself are skipped.
                if (!w.isShowing() || w == screen) {
                    continue;
                }
                // Only dialogs are searched for an option pane.
                final JOptionPane pane = w instanceof JDialog ? TestDatabase.find(w, JOptionPane.class) : null;
                if (pane != null) {
                    String message = String.valueOf(pane.getMessage());
                    // A pane still showing on a later poll is seen again, so its message is added
                    // only once.
                    if (!outcome.messages.contains(message)) {
                        outcome.messages.add(message);
                    }
                    // Answered on the event thread, and only if still showing, because the answer
                    // may be queued on more than one poll before the pane closes.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (pane.isShowing()) {
                                pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
                            }
                        }
                    });
                    quietSince = System.currentTimeMillis();
                } else if (w.getClass().getSimpleName().equals("FileViewerDialog")) {
                    JComboBox<?> list = TestDatabase.find((JDialog) w, JComboBox.class);
                    for (int i = 0; i < list.getItemCount(); i++) {
                        outcome.files.add(String.valueOf(list.getItemAt(i)));
                    }
                    // Disposed and waited for, so the window is gone before the test continues.
                    SwingUtilities.invokeAndWait(w::dispose);
                    return outcome;
                } else if (chartOf(w) != null) {
                    outcome.chart = chartOf(w);
                    SwingUtilities.invokeAndWait(w::dispose);
                    return outcome;
                }
            }
            if (!outcome.messages.isEmpty() && System.currentTimeMillis() - quietSince > 4000) {
                return outcome;
            }
            Thread.sleep(50);
        }
        // Timing out returns whatever was gathered, possibly nothing.
        return outcome;
    }

    private static JFreeChart chartOf(Window w) {
        // The first ChartPanel found in the window, or null if there is none.
        org.jfree.chart.ChartPanel panel = TestDatabase.find(w, org.jfree.chart.ChartPanel.class);
        return panel == null ? null : panel.getChart();
    }

    /** A field of a screen or panel by name, of its class or a superclass. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // Searched from the owner's class up to Object; the first declaration found wins, so a
        // subclass field hides a superclass field of the same name.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // The cast to T is unchecked, so a wrong type shows up as a ClassCastException
                // where the caller assigns the result.
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name + " in " + owner.getClass().getName());
    }

    /** Closes every window. */
    static void closeWindows() {
        // Every window the JVM knows of is disposed, including hidden ones.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }
}
