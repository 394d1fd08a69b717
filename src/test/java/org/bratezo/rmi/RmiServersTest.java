package org.bratezo.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.rmi.Naming;
import java.util.Vector;

import javax.swing.JTable;

import org.bratezo.flotsam.FlotsamDatabase;
import org.bratezo.flotsam.dbms.Common;
import org.bratezo.flotsam.dbms.ObjectStoreTable;
import org.bratezo.table.UpdatableDataStore;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The RMI servers started as their README commands start them, on loopback ports, each answering a
 * client call against PostgreSQL; SMTPMessage sending to a mail server on a loopback port; and the
 * object store editor saving an edit through EditTable.
 */
public class RmiServersTest {

    private static java.util.TimeZone zone;

    @BeforeClass
    public static void buildDatabase() {
        zone = java.util.TimeZone.getDefault();
        FlotsamDatabase.build();
        // The servers' default database: the test database (read once, when the servers start).
        System.setProperty("rmi.database.url", Common.dbURL);
        System.setProperty("rmi.database.user", Common.dbUser);
        System.setProperty("rmi.database.password", Common.dbPassword);
        Common.executeSQL("insert into objectstore(object_id,name,description,url_path,url_base)"
                + " values(nextval('objectstore_object_id_seq'),'d1.jpg','Ridge','tmp/','/')");
        Common.executeSQL("insert into objectstore(object_id,name,description,url_path,url_base)"
                + " values(nextval('objectstore_object_id_seq'),'d2.jpg','Valley','tmp/','/')");
    }

    @After
    public void closeWindows() {
        FlotsamDatabase.closeWindows();
    }

    /** The servers set the JVM's time zone to their own; the tests that follow keep theirs. */
    @AfterClass
    public static void restoreTimeZone() {
        java.util.TimeZone.setDefault(zone);
    }

    /** JRServer answers a query over RMI; a driver it cannot load is refused. */
    @Test
    public void jdbcServerAnswersAQuery() throws Exception {
        JR server = startJdbcServer();
        int id = server.openConnection(Common.dbDriver, Common.dbURL, Common.dbUser, Common.dbPassword);
        server.performQuery(id, "select name from objectstore order by name");
        Vector rows = server.getDataVector(id);
        assertEquals(2, rows.size());
        assertEquals("d2.jpg", ((Vector) rows.elementAt(1)).elementAt(0).toString().trim());
        server.closeConnection(id);
        try {
            server.openConnection("no.such.Driver", Common.dbURL, Common.dbUser, Common.dbPassword);
            fail("driver loaded");
        } catch (ClassNotFoundException e) {
            assertEquals("no.such.Driver", e.getMessage());
        }
    }

    /** BatchServer runs a batch of SQL on its default database (PostgreSQL) for a client. */
    @Test
    public void batchServerRunsABatch() throws Exception {
        int port = freePort();
        BatchServer.main(new String[] { "127.0.0.1", String.valueOf(port) });
        SQLJR server = (SQLJR) Naming.lookup("//127.0.0.1:" + port + "/batchrmi");
        Vector sql = new Vector();
        sql.add("insert into author values('RMI','Remote','Batch')");
        sql.add("update objectstore set author = 'RMI' where name = 'd1.jpg'");
        server.executeBatchSQL("lab@localhost", "127.0.0.1", sql);
        assertEquals("RMI", FlotsamDatabase.waitFor("select author from objectstore where name = 'd1.jpg'", "RMI"));
        assertEquals("Remote", FlotsamDatabase.value("select given_name from author where author_id = 'RMI'"));
        // The server logs the batch to SQL_log_<connection>.txt in its working directory.
        File log = new File("SQL_log_0.txt");
        String text = "";
        for (int i = 0; i < 250 && !text.contains("finished executing"); i++) {
            Thread.sleep(20);
            text = log.exists() ? new String(java.nio.file.Files.readAllBytes(log.toPath())) : "";
        }
        log.delete();
        assertTrue(text, text.contains("Altered 1 rows of data"));
    }

    /** SMTPMessage sends a message to the mail server its arguments name; none there, it fails. */
    @Test
    public void smtpMessageSendsToTheNamedServer() throws Exception {
        Assume.assumeTrue(new File("/usr/lib/python3/dist-packages/aiosmtpd").isDirectory());
        int port = freePort();
        SMTPMessage refused = new SMTPMessage("127.0.0.1", port, "lab@localhost", "flotsam@localhost", "Results");
        try {
            refused.sendHeader();
            fail("sent with no server");
        } catch (IOException e) {
            // connection refused
        }
        Process mail = new ProcessBuilder("/usr/bin/python3", "-u", "-m", "aiosmtpd", "-n", "-l", "127.0.0.1:" + port)
                .redirectErrorStream(true).start();
        try {
            SMTPMessage message = new SMTPMessage("127.0.0.1", port, "lab@localhost", "flotsam@localhost", "Results");
            for (int i = 0; ; i++) {
                try {
                    message.sendHeader();
                    break;
                } catch (java.net.ConnectException e) {
                    if (i > 100) {
                        throw e;
                    }
                    Thread.sleep(50);
                }
            }
            message.sendData("Two rows found.\r\n");
            message.sendEnd();
            BufferedReader out = new BufferedReader(new InputStreamReader(mail.getInputStream()));
            String line;
            boolean seen = false;
            while (!seen && (line = out.readLine()) != null) {
                seen = line.contains("Two rows found.");
            }
            assertTrue(seen);
        } finally {
            mail.destroy();
        }
    }

    /** The object store editor saves an edited cell when the user moves to another row. */
    @Test
    public void objectStoreTableSavesAnEdit() throws Exception {
        ObjectStoreTable editor = new ObjectStoreTable();
        Object editTable = FlotsamDatabase.get(editor, "et");
        JTable table = (JTable) FlotsamDatabase.get(editTable, "tbl");
        UpdatableDataStore rows = (UpdatableDataStore) table.getModel();
        assertEquals(2, rows.getRowCount());
        org.bratezo.TestDatabase.edt(() -> table.setRowSelectionInterval(0, 0));
        org.bratezo.TestDatabase.edt(() -> rows.updateCell("Long ridge", 0, 2));
        org.bratezo.TestDatabase.edt(() -> table.setRowSelectionInterval(1, 1));
        assertEquals("Long ridge", FlotsamDatabase.value("select description from objectstore where name = 'd1.jpg'"));
    }

    /** Starts a JRServer on a free port, as its main does, and looks it up over RMI. */
    private static JR startJdbcServer() throws Exception {
        int port = freePort();
        JRServer.main(new String[] { "127.0.0.1", String.valueOf(port) });
        return (JR) Naming.lookup("//127.0.0.1:" + port + "/jdbcrmi");
    }

    private static int freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /** A query that fails on a JRServer connection leaves that connection free for the next query. */
    @Test
    public void jdbcServerAnswersAQueryAfterAFailedOne() throws Exception {
        JR server = startJdbcServer();
        int id = server.openConnection(Common.dbDriver, Common.dbURL, Common.dbUser, Common.dbPassword);
        try {
            server.performQuery(id, "select name from nowhere");
            fail("queried no table");
        } catch (java.sql.SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("\"nowhere\" does not exist"));
        }
        server.performQuery(id, "select name from objectstore order by name");
        assertEquals(2, server.getDataVector(id).size());
        server.closeConnection(id);
    }

    /** Opens that JRServer refuses take none of its 64 connections: after 64 of them it still serves a query. */
    @Test
    public void jdbcServerOpensAConnectionAfterRefusedOpens() throws Exception {
        JR server = startJdbcServer();
        for (int i = 0; i < 64; i++) {
            try {
                server.openConnection("no.such.Driver", Common.dbURL, Common.dbUser, Common.dbPassword);
                fail("driver loaded");
            } catch (ClassNotFoundException e) {
                // refused
            }
        }
        int id = server.openConnection(Common.dbDriver, Common.dbURL, Common.dbUser, Common.dbPassword);
        server.performQuery(id, "select name from objectstore order by name");
        assertEquals(2, server.getDataVector(id).size());
        server.closeConnection(id);
    }
}
