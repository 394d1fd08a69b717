/*
 * Exercises the report screens on ReportFixture's data: the cross-tab display, the QBE patient
 * report reached from PatientDataMasterForm, FooBar, the QBE parameters dialog and
 * PatientReportEngine. Each test opens a screen through ReportFixture and sets fields found by
 * name on the event thread. It then presses buttons and checks the Outcome, meaning the files
 * written, the messages shown and the text of those files. Clicks that start work are queued with
 * invokeLater and followed by bounded polls. ReportFixture.press and ReportFixture.await are used
 * where a test needs the Outcome of one action.
 */
package org.bratezo.LabMaster.reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.bratezo.TestDatabase;
import org.bratezo.LabMaster.dbdata.DateOfBirthField;
import org.bratezo.LabMaster.forms.PatientDataMasterForm;
import org.bratezo.LabMaster.reports.forms.QBEPatientReportDialog;
import org.bratezo.util.basicField;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The cross tab display, the QBE patient report and FooBar's extract, on ReportFixture's data. */
public class LastReportsTest {

    @BeforeClass
    public static void buildDatabase() throws Exception {
        // Builds the shared data once for the class. Tests that add rows remove them in finally,
        // so later tests see the same data.
        ReportFixture.build();
    }

    @After
    public void closeWindows() {
        // Runs after every test, so no screen or dialog from one test is found by another test's
        // waits.
        ReportFixture.closeWindows();
    }

    /** Clicks a button on the event thread. */
    private static void click(final JButton button) {
        // invokeLater rather than invokeAndWait, so a button that opens a modal dialog, such as a
        // file chooser, does not block the test thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** The first showing window of the type, waited for. */
    private static <T extends Window> T await(Class<T> type) throws Exception {
        // Polls up to 400 times at 50 ms, about 20 s. When several match, it returns the first
        // showing one in the order Window.getWindows lists them.
        for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No " + type.getSimpleName() + " shown");
    }

    @Test
    public void crossTabDisplaysThePatientsResultsAndExportsThemToCSV() throws Exception {
        CrossTabDataDisplay display = ReportFixture.open(new CrossTabDataDisplay());
        // Export before any run is refused.
        ReportFixture.Outcome refused = ReportFixture.press(display, "Export");
        assertTrue(refused.toString(), refused.files.isEmpty()
                && refused.messages.toString().contains("There are no data available to export"));

        // The field is cast to basicField and set on the event thread, the way typing would set
        // it.
        TestDatabase.edt(() -> ((basicField) ReportFixture.field(display, "patientIDField")).setText("PC00000001"));
        click(TestDatabase.button(display, "Select"));
        // Waits up to 200 polls of 50 ms for Select to put the surname into the title; the assert
        // below expects the ID and surname together.
        for (int i = 0; i < 200 && !display.getTitle().contains("SMITH"); i++) {
            Thread.sleep(50);
        }
        assertTrue(display.getTitle(), display.getTitle().contains("PC00000001 SMITH"));
        click(TestDatabase.button(display, "Run"));
        JTable table = ReportFixture.field(display, "dataTable");
        // The run counts as over once the table's model is a CrossTabbedResultCollection and a
        // button reads Run again.
        for (int i = 0; i < 200 && !(table.getModel() instanceof org.bratezo.LabMaster.dbms.CrossTabbedResultCollection
                && TestDatabase.button(display, "Run") != null); i++) {
            Thread.sleep(50);
        }
        // Flattens every cell into comma-separated text, one line per row, so sample codes and
        // result values can be searched in it.
        StringBuilder rows = new StringBuilder();
        for (int r = 0; r < table.getRowCount(); r++) {
            for (int c = 0; c < table.getColumnCount(); c++) {
                rows.append(table.getValueAt(r, c)).append(',');
            }
            rows.append('\n');
        }
        // SMITH's one sample and result, not JONES's or BROWN's.
        assertTrue(rows.toString(), rows.toString().contains("AB000001") && rows.toString().contains("4.0"));
        assertFalse(rows.toString(), rows.toString().contains("AB000002") || rows.toString().contains("AB000009"));

        // The path given to the file chooser; the Outcome must list this path among the files
        // written.
        final File csv = new File(ReportFixture.reportDir, "crosstab.csv");
        click(TestDatabase.button(display, "Export"));
        // Export opens a JDialog that holds a JFileChooser. The file is chosen and approved on the
        // event thread, as a user would do it.
        final JFileChooser chooser = TestDatabase.find(await(JDialog.class), JFileChooser.class);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                chooser.setSelectedFile(csv);
                chooser.approveSelection();
            }
        });
        // Waits for the display's Outcome after the approval; text() returns what was written.
        ReportFixture.Outcome outcome = ReportFixture.await(display);
        assertTrue(outcome.toString(), outcome.files.contains(csv.getPath()));
        String text = outcome.text();
        assertTrue(text, text.contains("AB000001") && text.contains("4.0"));
        assertFalse(text, text.contains("AB000002"));
    }

    @Test
    public void crossTabRefusesARunAfterAnUnknownPatientAndKeepsItsRunButton() throws Exception {
        CrossTabDataDisplay display = ReportFixture.open(new CrossTabDataDisplay());
        // PC00000077 is not in the fixture, so Select reports it and no patient is chosen for the
        // Run that follows.
        TestDatabase.edt(() -> ((basicField) ReportFixture.field(display, "patientIDField")).setText("PC00000077"));
        ReportFixture.Outcome unknown = ReportFixture.press(display, "Select");
        assertTrue(unknown.toString(), unknown.messages.toString().contains("There is no patient in the database with that ID code"));
        ReportFixture.Outcome refused = ReportFixture.press(display, "Run");
        assertTrue(refused.toString(), refused.messages.toString().contains("You must select a patient before a run is possible"));
        // The lookup is by button text, so a non-null result shows that the button still reads Run
        // after the refusal.
        assertNotNull(TestDatabase.button(display, "Run"));
    }

    @Test
    public void crossTabSetsItsTableOnTheEventThread() throws Exception {
        CrossTabDataDisplay display = ReportFixture.open(new CrossTabDataDisplay());
        TestDatabase.edt(() -> ((basicField) ReportFixture.field(display, "patientIDField")).setText("PC00000001"));
        // Select is run through TestDatabase.edt rather than queued, so the patient is chosen
        // before the listener is added.
        TestDatabase.edt(() -> TestDatabase.button(display, "Select").doClick());
        JTable table = ReportFixture.field(display, "dataTable");
        // A CopyOnWriteArrayList because the listener adds from the thread that sets the model
        // while the test thread reads the list.
        final java.util.List<Boolean> onEventThread = new java.util.concurrent.CopyOnWriteArrayList<Boolean>();
        // For each change of the table's model, records whether the change ran on the event
        // dispatch thread.
        TestDatabase.edt(() -> table.addPropertyChangeListener("model",
                e -> onEventThread.add(Boolean.valueOf(SwingUtilities.isEventDispatchThread()))));
        click(TestDatabase.button(display, "Run"));
        for (int i = 0; i < 200 && onEventThread.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The list must equal exactly [true]; a change made off the event thread would add false
        // and fail.
        assertTrue(onEventThread.toString(), onEventThread.equals(java.util.Arrays.asList(Boolean.TRUE)));
    }

    @Test
    public void qbePatientReportWritesThePatientsTheQueryFound() throws Exception {
        PatientDataMasterForm form = ReportFixture.open(new PatientDataMasterForm());
        // The date fields belong to the form's query panel and are reached by field name in two
        // steps.
        Object panel = ReportFixture.field(form, "patientQueryPanel1");
        DateOfBirthField from = ReportFixture.field(panel, "from_D_O_B");
        DateOfBirthField to = ReportFixture.field(panel, "to_D_O_B");
        // Born from a week ago to yesterday: SMITH and JONES, not BROWN; the reversed order is refused.
        TestDatabase.edt(() -> from.setTimestamp(ReportFixture.stampDaysAgo(1)));
        TestDatabase.edt(() -> to.setTimestamp(ReportFixture.stampDaysAgo(7)));
        ReportFixture.Outcome refused = ReportFixture.press(form, "Search");
        assertTrue(refused.toString(), refused.messages.toString().contains("Your 'TO' date cannot later than your 'FROM' date"));
        TestDatabase.edt(() -> from.setTimestamp(ReportFixture.stampDaysAgo(7)));
        TestDatabase.edt(() -> to.setTimestamp(ReportFixture.stampDaysAgo(1)));
        click(TestDatabase.button(form, "Search"));
        // The test waits up to 200 polls for QBE Rept to become enabled after the queued search.
        JButton report = TestDatabase.button(form, "QBE Rept");
        for (int i = 0; i < 200 && !report.isEnabled(); i++) {
            Thread.sleep(50);
        }
        click(report);
        QBEPatientReportDialog parameters = await(QBEPatientReportDialog.class);
        // Both the PDF and CSV boxes are ticked, so the Outcome must list two files.
        TestDatabase.edt(() -> ((JCheckBox) ReportFixture.field(parameters, "PDF_FileCreator")).setSelected(true));
        TestDatabase.edt(() -> ((JCheckBox) ReportFixture.field(parameters, "CSV_FileCreator")).setSelected(true));
        click(TestDatabase.button(parameters, "Run"));
        ReportFixture.Outcome outcome = ReportFixture.await(form);
        assertTrue(outcome.toString(), outcome.files.size() == 2);
        String text = outcome.text();
        assertTrue(text, text.contains("SMITH") && text.contains("JONES"));
        assertFalse(text, text.contains("BROWN"));
    }

    @Test
    public void fooBarExtractsTheResultsOfTheRangeToCSV() throws Exception {
        // fill sets the screen's fields from the fixture; the extract must hold AB000001 and
        // AB000002 but not AB000009.
        FooBar report = ReportFixture.open(new FooBar());
        ReportFixture.fill(report);
        ReportFixture.Outcome outcome = ReportFixture.press(report, "Run");
        assertFalse(outcome.toString(), outcome.files.isEmpty());
        String text = outcome.text();
        assertTrue(text, text.contains("AB000001") && text.contains("AB000002"));
        assertFalse(text, text.contains("AB000009"));
        // After a run the screen's button reads Show; the lookup by text checks this.
        assertNotNull(TestDatabase.button(report, "Show"));
        // With the range reversed, the test waits for the button to read Run again; the second
        // press must give no file and at least one message.
        ReportFixture.reverse(report);
        for (int i = 0; i < 200 && TestDatabase.button(report, "Run") == null; i++) {
            Thread.sleep(50);
        }
        outcome = ReportFixture.press(report, "Run");
        assertTrue(outcome.toString(), outcome.files.isEmpty() && !outcome.messages.isEmpty());
    }

    @Test
    public void qbeReportParametersClosedByTheTitleBarCountAsACancel() throws Exception {
        // Construction, initialise, the WINDOW_CLOSING event and the isCancelled read all run
        // inside one event-thread call, which hands the flag back to the test.
        boolean cancelled = TestDatabase.edt(() -> {
            QBEPatientReportDialog parameters = new QBEPatientReportDialog(null, false);
            parameters.initialise();
            parameters.dispatchEvent(new WindowEvent(parameters, WindowEvent.WINDOW_CLOSING));
            return parameters.isCancelled();
        });
        assertTrue(cancelled);
    }

    @Test
    public void patientReportEngineRunFromItsOwnScreenWritesThePatientsResults() throws Exception {
        // The engine's own screen sets no address destination; SMITH's result has no clinical comment.
        ReportFixture.execute("insert into test_set (group_code, test_id, sub_type) values (?, ?, ?)", "1", "PHE", "A");
        final File pdf = new File(ReportFixture.reportDir, "PatientDetailsReport.pdf");
        // The old PDF is deleted so that its presence afterwards shows this run wrote it.
        pdf.delete();
        // Answers OK to any dialog the run shows; it is interrupted in finally, so it stops even
        // when an assert fails.
        Thread answerer = TestDatabase.answerDialogs(JOptionPane.OK_OPTION);
        try {
            PatientReportEngine engine = ReportFixture.open(new PatientReportEngine());
            ReportFixture.fill(engine);
            TestDatabase.edt(() -> ((basicField) ReportFixture.field(engine, "patientID")).setText("PC00000001"));
            click(TestDatabase.button(engine, "Run"));
            JLabel status = ReportFixture.field(engine, "statusLabel");
            // The label reads Ready before the run too: the file written is what shows the run ended.
            for (int i = 0; i < 200 && !(pdf.exists() && " Ready ".equals(status.getText())); i++) {
                Thread.sleep(50);
            }
            assertTrue(status.getText(), " Ready ".equals(status.getText()) && pdf.exists());
            // Reads the text of the written PDF so that the patient's name and sample code can be
            // checked.
            String text = ReportFixture.read(pdf.getPath());
            assertTrue(text, text.contains("SMITH") && text.contains("AB000001"));
        } finally {
            answerer.interrupt();
            ReportFixture.execute("delete from test_set where group_code = ?", "1");
            ReportFixture.execute("delete from patient_notes where patient_id = ?", "PC00000001");
        }
    }
}
