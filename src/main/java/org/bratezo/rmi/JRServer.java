/*
 * Starts the RMI service: it takes a host and port from the command line or falls back to
 * defaults, creates an RMI registry in this JVM on that port, and binds one JRImpl under the name
 * jdbcrmi so that clients can look it up.
 */
package org.bratezo.rmi;

import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.util.TimeZone;

public class JRServer implements SiteInformation {

    static String SERVER_HOST;
    static int SERVER_PORT;

    public static void main(String[] args) {

        // Fewer than two arguments, including none, selects both the default host and the default
        // port; extra arguments are ignored.
        if(args.length < 2) {
            System.out.println("JRServer: usage: JRServer <host> <port> ");
            System.out.println("JRServer: defaulting to <host = " + DEFAULT_RMI_SERVER_NAME + ">  <port = " + DEFAULT_RMI_SERVER_PORT + "> ");
            SERVER_HOST = DEFAULT_RMI_SERVER_NAME;
            SERVER_PORT = DEFAULT_RMI_SERVER_PORT;
        }
        else {
            try {
                SERVER_HOST = args[0].trim();
                // A port that is not numeric ends the JVM with status -999 before anything is
                // started.
                SERVER_PORT = new Integer(args[1]).intValue();
            }
            catch(Exception ex) {
                System.out.println("JRServer: cannot parse port number from " + args[1]);
                System.exit(-999);
            }
        }
        System.out.println("JRServer: Starting JDBCRMI......");
        try {
            // The default zone governs later Date and SimpleDateFormat output in this JVM,
            // including log timestamps and the SMTP Date header.
            TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
            System.out.println("JRServer: Creating registry on port " + SERVER_PORT);
            LocateRegistry.createRegistry(SERVER_PORT);
            System.out.println("JRServer: Creating JDBC connection pool.");
            JRImpl servlet = new JRImpl();
            System.out.println("JRServer: Binding to the RMI registry on Host " + SERVER_HOST + " port " + SERVER_PORT + "...");
            // rebind replaces any existing binding of the same name; with host localhost and port
            // 1099, the URL is //localhost:1099/jdbcrmi.
            Naming.rebind("//" + SERVER_HOST+":"+SERVER_PORT + "/jdbcrmi", servlet);
            System.out.println("JRServer: JDBCRMI is started and ready to accept connections.");
        } catch (Exception e) {
              System.out.println("JRServer: JRImpl.main: an exception occurred: " + e.getMessage());
              e.printStackTrace();
        }
    }
}
