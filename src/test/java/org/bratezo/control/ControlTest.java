/*
 * Runs the control programs inside the test JVM against a core database built once for the class.
 * Background reports are written to DIR, which is emptied first. Files are found by polling with
 * fileStartingWith, database state through CoreDatabase.query, and reporter rows by the
 * configuration name in column 5. Multicast traffic goes through localSender, whose time-to-live
 * of 0 keeps packets on this machine; TCP tests use a port from freePort or a local ServerSocket.
 * Threads a test starts are stopped in finally blocks or made daemons, so they neither run into
 * later tests nor hold the JVM open.
 */
package org.bratezo.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.bratezo.TestDatabase;
import org.bratezo.core.ClientReporterFrame;
import org.bratezo.core.Common;
import org.bratezo.core.CoreDatabase;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** The control programs: report daemon, reporters, command server and data logger, on this machine. */
public class ControlTest {

    /**
     * The daemon tests store this same directory as the BACKGROUND_REP_DIR parameter, so the
     * reports they write land where fileStartingWith looks.
     */
    private static final File DIR = new File("/tmp/labcorebg");

    @BeforeClass
    public static void buildDatabase() {
        CoreDatabase.build();
        // mkdirs comes first because listFiles returns null for a directory that does not exist.
        // Clearing old files stops a report from an earlier run from satisfying the searches.
        DIR.mkdirs();
        for (File f : DIR.listFiles()) {
            f.delete();
        }
    }

    @After
    public void closeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /** A free port on this machine. */
    private static int freePort() throws Exception {
        // Port 0 asks the system for any free port. The socket is then closed so the server under
        // test can bind that port.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /**
     * Returns the first file in DIR that has the prefix and some content, polling every 20 ms for
     * about 10 seconds. An empty file is skipped because it may still be being written. Returns
     * null on timeout, so a check for absence always waits the full time.
     */
    private static File fileStartingWith(String prefix) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (File f : DIR.listFiles()) {
                if (f.getName().startsWith(prefix) && f.length() > 0) {
                    return f;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test(timeout = 60000)
    public void daemonRunsTheDueReportsAndSkipsWhatIsNoReport() throws Exception {
        Common.executeSQL("insert into system_params values ('BACKGROUND_REP_DIR', 'Background reports', 'STRING', '/tmp/labcorebg')");
        // The document expired yesterday but is still CURRENT, so the expiring-documents report
        // should mark it EXPIRED.
        Common.executeSQL("insert into system_document(datafile_pk, short_description, issue_date, last_updated, expiry_date, status) "
            + "values (900, 'Fire permit', now() - interval '1 year', now() - interval '1 year', now() - interval '1 day', 'CURRENT')");
        Common.executeSQL("insert into background_report_control values ('org.bratezo.core.reports.ExpiringSystemDocumentReport', 1, 30, 30, null)");
        // This report already ran today, so it is not due.
        Common.executeSQL("insert into background_report_control values ('org.bratezo.core.reports.TestBackgroundReport', 7, 0, 0, current_date)");
        // java.lang.String is not a report class; the daemon must pass over it and carry on.
        Common.executeSQL("insert into background_report_control values ('java.lang.String', 1, 0, 0, null)");

        BackgroundReportDaemon.main(new String[] { CoreDatabase.settings() });
        assertNotNull(fileStartingWith("ExpiringDocumentsReport_"));
        // The expiring report's file already exists, so two rows carry today's date. The loop
        // waits, about 5 seconds at most, for the third row to be dated.
        for (int i = 0; i < 250 && CoreDatabase.query("select count(*) from background_report_control where last_execution_date = current_date").equals(Long.valueOf(2)); i++) {
            Thread.sleep(20);
        }
        assertEquals("EXPIRED", CoreDatabase.query("select status from system_document where datafile_pk = 900"));
        // The report last run today is not due; the row naming no report is passed over.
        assertNull(fileStartingWith("TestBackgroundReport_"));
        // All three rows end with today's date: the test report's from the insert, the expiring
        // report's from its run, and the String row's although it produced no file.
        assertEquals(Long.valueOf(3), CoreDatabase.query("select count(*) from background_report_control where last_execution_date = current_date"));
    }

    @Test(timeout = 60000)
    public void daemonWritesTheEmptyReportOfAPeriodWithoutDocumentsAndRunsOn() throws Exception {
        String expiring = "org.bratezo.core.reports.ExpiringSystemDocumentReport";
        // on conflict do nothing lets this insert run whether or not the earlier test already
        // stored the parameter, since test order is not fixed.
        Common.executeSQL("insert into system_params values ('BACKGROUND_REP_DIR', 'Background reports', 'STRING', '/tmp/labcorebg') on conflict do nothing");
        // Removing any row for the class leaves exactly the one inserted below for the daemon to
        // run.
        Common.executeSQL("delete from background_report_control where class_name = '" + expiring + "'");
        // The period from 1000 to 1001 days ahead holds no document.
        Common.executeSQL("insert into background_report_control values ('" + expiring + "', 1, -1000, 1001, null)");
        // The daemon is built directly with a delay of 1 rather than through main, so the test
        // holds the instance and can reach its private refreshThread by reflection.
        BackgroundReportDaemon daemon = new BackgroundReportDaemon();
        daemon.setInitialParameter("delay", "1");
        daemon.init();
        java.lang.reflect.Field thread = BackgroundReportDaemon.class.getDeclaredField("refreshThread");
        thread.setAccessible(true);
        String lastRun = "select last_execution_date from background_report_control where class_name = ?";
        try {
            // last_execution_date becomes non-null once the daemon has run the report.
            for (int i = 0; i < 250 && CoreDatabase.query(lastRun, expiring) == null; i++) {
                Thread.sleep(20);
            }
            assertNotNull(CoreDatabase.query(lastRun, expiring));
            // Even with no document in the period, the first page of the PDF carries the report
            // title.
            PdfReader report = new PdfReader(fileStartingWith("ExpiringDocumentsReport_").getPath());
            assertTrue(new PdfTextExtractor(report).getTextFromPage(1).contains("Documents Reaching Expiry Report"));
            // Its next turn runs the report again once it is due.
            Common.executeSQL("update background_report_control set last_execution_date = null where class_name = '" + expiring + "'");
            // Clearing the date made the report due again. This second wait shows the loop kept
            // running after the empty report.
            for (int i = 0; i < 250 && CoreDatabase.query(lastRun, expiring) == null; i++) {
                Thread.sleep(20);
            }
            assertNotNull(CoreDatabase.query(lastRun, expiring));
            assertTrue(((Thread) thread.get(daemon)).isAlive());
        } finally {
            ((BackgroundReportDaemon.BackgroundThread) thread.get(daemon)).stopProcessing();
            // Stopping the thread, then removing the control row and the report files, keeps this
            // daemon and its output out of later tests.
            Common.executeSQL("delete from background_report_control where class_name = '" + expiring + "'");
            for (File f : DIR.listFiles()) {
                if (f.getName().startsWith("ExpiringDocumentsReport_")) {
                    f.delete();
                }
            }
        }
    }

    @Test(timeout = 60000)
    public void reporterScreenListsTheRunningProgramAndIgnoresAnIncompleteReport() throws Exception {
        ClientReporterFrame frame = new ClientReporterFrame();
        frame.setRunStatus(false);
        // initialise builds the frame on the event thread. The loop then waits until its table
        // exists with all ten columns before any message is sent.
        TestDatabase.edt(() -> frame.initialise());
        JTable table = null;
        for (int i = 0; i < 250 && (table == null || table.getColumnCount() < 10); i++) {
            table = TestDatabase.find(frame, JTable.class);
            Thread.sleep(20);
        }
        // A report with too few fields, sent on this machine only, is ignored.
        MulticastServer sender = localSender("230.0.0.1", 9876);
        // Only two comma-separated fields, too few for a client report.
        sender.send("12:00:00 01-Jan-2024,Core Test");
        // A fixed wait is used because an ignored message leaves nothing to poll for.
        Thread.sleep(500);
        assertEquals(-1, row(table, "Core Test"));

        ApplicationReporter reporter = new ApplicationReporter();
        reporter.setInitialParameter("configuration", "Core Test");
        reporter.setInitialParameter("delay", "1");
        // A live reporter for "Core Test" with a delay of 1 should be listed within about 5
        // seconds, with "Up" in column 2.
        reporter.init();
        int row = -1;
        for (int i = 0; i < 250 && row < 0; i++) {
            Thread.sleep(20);
            row = row(table, "Core Test");
        }
        assertTrue(row >= 0);
        assertEquals("Up", table.getModel().getValueAt(row, 2));
        sender.close();
    }

    @Test(timeout = 60000)
    public void reporterPanelChangesItsRowsOnTheEventThreadOnly() throws Exception {
        ClientReporterPanel panel = new ClientReporterPanel();
        TestDatabase.edt(() -> panel.initialise());
        JTable table = TestDatabase.edt(() -> TestDatabase.find(panel, JTable.class));
        assertEquals(10, table.getModel().getColumnCount());
        TableModel clients = table.getModel();
        // The list is synchronized because the listener may be called from any thread, while this
        // thread reads the list at the end.
        List<String> offThread = Collections.synchronizedList(new ArrayList<String>());
        TestDatabase.edt(() -> clients.addTableModelListener(e -> {
            // Records the name of any thread other than the event thread that fires a model
            // change. The test expects none, which prints as "[]".
            if (!SwingUtilities.isEventDispatchThread()) {
                offThread.add(Thread.currentThread().getName());
            }
        }));
        java.lang.reflect.Field thread = ClientReporterPanel.class.getDeclaredField("refreshThread");
        thread.setAccessible(true);
        // The private sweep thread is taken by reflection so it can be woken, and destroyed at the
        // end.
        ClientReporterPanel.BackgroundThread sweeper = (ClientReporterPanel.BackgroundThread) thread.get(panel);
        MulticastServer sender = localSender("230.0.0.1", 9876);
        try {
            // A client last heard from in 2024 is listed, then marked Down by the next sweep.
            sender.send("12:00:00 01-Jan-2024,10:00:00 01-Jan-2024,Sweep Test,10.9.9.9,1.0,17,tester,Linux");
            int row = -1;
            for (int i = 0; i < 250 && row < 0; i++) {
                Thread.sleep(20);
                // row reads the table model, so here it runs on the event thread and does not race
                // the panel's own updates.
                row = TestDatabase.edt(() -> row(table, "Sweep Test"));
            }
            assertTrue(row >= 0);
            // Interrupting the sweeper brings on its next sweep without waiting out its delay.
            sweeper.interrupt();
            // A final copy of row, for use in the lambdas below.
            final int swept = row;
            for (int i = 0; i < 250 && !"Down".equals(TestDatabase.edt(() -> clients.getValueAt(swept, 2))); i++) {
                Thread.sleep(20);
            }
            assertEquals("Down", TestDatabase.edt(() -> clients.getValueAt(swept, 2)));
            assertEquals("[]", offThread.toString());
        } finally {
            sweeper.destroy();
            sender.close();
        }
    }

    /** A sender to a multicast group and port, heard on this machine only. */
    private static MulticastServer localSender(String group, int port) throws Exception {
        MulticastServer sender = new MulticastServer();
        sender.setLoggingEnabled(false);
        sender.setBroadcastGroup(group);
        sender.setBroadcastPort(port);
        sender.initialise();
        // The socket exists only after initialise. A time-to-live of 0 keeps the datagrams on this
        // host.
        sender.socket.setTimeToLive(0);
        return sender;
    }

    /**
     * Column 5 holds the configuration name. Returns the first matching row, or -1 when there is
     * none.
     */
    private static int row(JTable table, String configuration) {
        for (int i = 0; i < table.getModel().getRowCount(); i++) {
            if (configuration.equals(table.getModel().getValueAt(i, 5))) {
                return i;
            }
        }
        return -1;
    }

    @Test(timeout = 60000)
    public void multicastClientShowsWhatTheServerSends() throws Exception {
        JTextField first = new JTextField();
        JTextField second = new JTextField();
        Vector<JTextField> fields = new Vector<JTextField>();
        fields.add(first);
        fields.add(second);
        // The client fills these fields in order from the comma-separated parts of each message it
        // receives.
        final MulticastClient client = new MulticastClient(fields);
        client.setLoggingEnabled(false);
        // The port and group given here must match those the server below sends to.
        client.initialise(9877, "unused", "230.0.0.2");
        Thread listener = new Thread() {
            public void run() {
                // recieve blocks waiting for datagrams, so it runs on a daemon thread that cannot
                // keep the JVM alive.
                client.recieve();
            }
        };
        listener.setDaemon(true);
        listener.start();

        MulticastServer server = localSender("230.0.0.2", 9877);
        server.send("42.5, mg/L");
        for (int i = 0; i < 250 && second.getText().isEmpty(); i++) {
            Thread.sleep(20);
        }
        // "42.5, mg/L" splits at the comma into "42.5" and "mg/L"; the space before mg/L does not
        // reach the second field.
        assertEquals("42.5", first.getText());
        assertEquals("mg/L", second.getText());
        server.close();
    }

    @Test(timeout = 60000)
    public void commandServerAnswersItsClientOnALoopbackPort() throws Exception {
        int port = freePort();
        // The server is given the class name of the command it runs for its connections. start
        // blocks accepting them, hence its own daemon thread.
        final GenericServer server = new GenericServer(port, "org.bratezo.control.GenericThreadCommand");
        Thread accepter = new Thread() {
            public void run() {
                server.start();
            }
        };
        accepter.setDaemon(true);
        accepter.start();
        GenericClient client = new GenericClient("127.0.0.1", port);
        // The padded "  status " comes back as "echo status", so surrounding spaces are trimmed
        // before the echo.
        assertEquals("echo status", client.processInput("  status "));
        assertEquals("echo second command", client.processInput("second command"));
        client.shutdown();
        server.stop();
    }

    @Test(timeout = 60000)
    public void dataLoggerWritesWhatItsSourceSends() throws Exception {
        final ServerSocket source = new ServerSocket(0);
        // The source accepts one connection, sends two lines and closes it; these two lines are
        // all the logger has to record.
        Thread sender = new Thread() {
            public void run() {
                try {
                    Socket s = source.accept();
                    PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                    out.println("ph,7.2");
                    out.println("temp,21.5");
                    s.close();
                } catch (Exception e) {
                }
            }
        };
        sender.setDaemon(true);
        sender.start();
        File settings = new File(DIR, "logger.conf");
        // Settings in the logger's format: a comment line, then the source's address and port, the
        // log file stem inside DIR, and UDP broadcast off.
        Files.write(settings.toPath(), ("// data logger on this machine\nIP_ADDRESS 127.0.0.1\nDATA_PORT "
            + source.getLocalPort() + "\nLOG_FILE " + DIR + "/datalog\nUDP_BROADCAST false\n").getBytes());
        SimpleDataLogger logger = new SimpleDataLogger();
        logger.init(settings.getPath());
        // After logging stops, the log is found by its datalog prefix once it has content.
        logger.stopLogging();
        String logged = new String(Files.readAllBytes(fileStartingWith("datalog").toPath()));
        // Each logged line is a date and time, a comma and the line sent, as in the first line
        // ending ",ph,7.2". (?s) lets \s+ span the line break, and the second line's timestamp is
        // checked only as two space-separated tokens.
        assertTrue(logged, logged.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,ph,7.2\\s+\\S+ \\S+,temp,21.5\\s*"));
        source.close();
    }
}
