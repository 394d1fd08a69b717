package org.bratezo.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.bratezo.flotsam.FlotsamDatabase;
import org.bratezo.flotsam.dbms.Common;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The mailrmi server (DataDeliveryServer) started as its README command starts it, on a loopback
 * port, and DataDeliveryClient's command asking it to mail the rows of a query to a mail server on
 * a loopback port, and to send them as a file to an FTP server on a loopback port.
 */
public class DataDeliveryTest {

    private static final String QUERY = "select author_id, given_name from author where author_id like 'DD%' order by 1";
    private static final String ROWS = "author_id\tgiven_name\nDD1\tAda\nDD2\tBrook\n";
    private static java.util.TimeZone zone;

    @BeforeClass
    public static void buildDatabase() {
        zone = java.util.TimeZone.getDefault();
        FlotsamDatabase.build();
        // The servers' default database: the test database (read once, when the first server starts).
        System.setProperty("rmi.database.url", Common.dbURL);
        System.setProperty("rmi.database.user", Common.dbUser);
        System.setProperty("rmi.database.password", Common.dbPassword);
        Common.executeSQL("insert into author values('DD1','Ada','Lovell')");
        Common.executeSQL("insert into author values('DD2','Brook','Hart')");
    }

    /** The servers set the JVM's time zone to their own; the tests that follow keep theirs. */
    @AfterClass
    public static void restoreTimeZone() {
        java.util.TimeZone.setDefault(zone);
    }

    /** The client has the server mail the rows of a query; a query on no such table is refused. */
    @Test
    public void sendMailMailsTheRows() throws Exception {
        Assume.assumeTrue(new File("/usr/lib/python3/dist-packages/aiosmtpd").isDirectory());
        int mailPort = freePort();
        Process mail = start("/usr/bin/python3", "-u", "-m", "aiosmtpd", "-n", "-l", "127.0.0.1:" + mailPort);
        try {
            waitForPort(mailPort);
            int port = freePort();
            DataDeliveryServer.main(new String[] { "127.0.0.1", String.valueOf(port), "127.0.0.1", String.valueOf(mailPort) });
            DataDeliveryClient.main(new String[] { "127.0.0.1", String.valueOf(port), "email", "lab@localhost", QUERY });
            BufferedReader out = new BufferedReader(new InputStreamReader(mail.getInputStream()));
            StringBuilder message = new StringBuilder();
            String line;
            while ((line = out.readLine()) != null && !line.contains("END MESSAGE")) {
                message.append(line).append('\n');
            }
            assertTrue(message.toString(), message.toString().contains("To: lab@localhost"));
            assertTrue(message.toString(), message.toString().contains(ROWS));

            DataDeliveryClient client = new DataDeliveryClient();
            assertTrue(client.connectToRegistry("127.0.0.1", port));
            try {
                client.servlet.sendMail("lab@localhost", "select author_id from nowhere");
                fail("mailed a query on no table");
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("\"nowhere\" does not exist"));
            }
        } finally {
            mail.destroy();
        }
    }

    /** The client has the server send the rows as a file to an FTP site; a wrong password is refused. */
    @Test
    public void ftpSiteSendsTheRowsAsAFile() throws Exception {
        Assume.assumeTrue(new File("/usr/lib/python3/dist-packages/pyftpdlib").isDirectory());
        File site = Files.createTempDirectory("ftpsite").toFile();
        int ftpPort = freePort();
        Process ftp = start("/usr/bin/python3", "-u", "-m", "pyftpdlib", "-i", "127.0.0.1", "-p", String.valueOf(ftpPort),
                "-w", "-d", site.getPath(), "-u", "lab", "-P", "labpass");
        try {
            waitForPort(ftpPort);
            int port = freePort();
            DataDeliveryServer.main(new String[] { "127.0.0.1", String.valueOf(port) });
            DataDeliveryClient.main(new String[] { "127.0.0.1", String.valueOf(port), "ftp",
                    "ftp://lab:labpass@127.0.0.1:" + ftpPort + "/authors.txt", QUERY });
            File sent = new File(site, "authors.txt");
            assertEquals(ROWS, new String(Files.readAllBytes(sent.toPath())));
            sent.delete();

            DataDeliveryClient client = new DataDeliveryClient();
            assertTrue(client.connectToRegistry("127.0.0.1", port));
            try {
                client.servlet.ftpSite("ftp://lab:wrong@127.0.0.1:" + ftpPort + "/refused.txt", QUERY);
                fail("logged in with a wrong password");
            } catch (IOException e) {
                assertTrue(e.toString(), e.toString().contains("FtpLoginException"));
                assertTrue(!new File(site, "refused.txt").exists());
            }
        } finally {
            ftp.destroy();
            site.delete();
        }
    }

    private static Process start(String... command) throws IOException {
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    private static void waitForPort(int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                return;
            } catch (java.net.ConnectException e) {
                if (i > 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    private static int freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }
}
