package org.bratezo.rmi;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The mailrmi service (DataDelivery): runs a query on the default database and sends
 * the rows to a recipient by email (through the SMTP server it was started with) or
 * as a text file to an FTP site.
 */
public class DataDeliveryServer extends UnicastRemoteObject implements DataDelivery, SiteInformation {
  static String SERVER_HOST;
  static int SERVER_PORT;
  static String MAIL_HOST = System.getProperty("rmi.mail.host", DEFAULT_RMI_SERVER_NAME);
  static int MAIL_PORT = Integer.getInteger("rmi.mail.port", SMTPMessage.SMTP_PORT).intValue();

  String mailHost;
  int mailPort;

  public DataDeliveryServer(String mailHost, int mailPort) throws RemoteException {
    super();
    this.mailHost = mailHost;
    this.mailPort = mailPort;
  }

  // send data set via email
  public void sendMail(String rcptTo, String query) throws RemoteException, IOException {
    String rows = runQuery(query);
    SMTPMessage mail = new SMTPMessage(mailHost, mailPort, rcptTo, "DataDelivery@" + mailHost, "Query results");
    mail.sendHeader();
    mail.sendData(rows.replace("\n", "\r\n"));
    mail.sendEnd();
    System.out.println("DataDeliveryServer: mailed query results to " + rcptTo);
  }

  // ftp data set: rcptTo is the file at the site, ftp://user:password@host:port/path
  public void ftpSite(String rcptTo, String query) throws RemoteException, IOException {
    String rows = runQuery(query);
    Writer out = new OutputStreamWriter(new URL(rcptTo + ";type=a").openConnection().getOutputStream(), "UTF-8");
    out.write(rows);
    out.close();
    System.out.println("DataDeliveryServer: sent query results to " + rcptTo);
  }

  // the rows of the query as tab separated lines, the column labels first
  String runQuery(String query) throws IOException {
    JRConn conn = new JRConn();
    try {
      conn.openConnection();
      try {
        conn.performQuery(query);
        StringBuffer text = new StringBuffer(String.join("\t", conn.getColumnLabels())).append("\n");
        Vector rows = conn.getDataVector();
        for (int i = 0; i < rows.size(); i++) {
          Vector row = (Vector) rows.elementAt(i);
          for (int j = 0; j < row.size(); j++) {
            text.append(j > 0 ? "\t" : "").append(row.elementAt(j) == null ? "" : row.elementAt(j).toString().trim());
          }
          text.append("\n");
        }
        return text.toString();
      } finally {
        conn.closeConnection();
      }
    } catch (Exception e) {
      System.out.println("DataDeliveryServer: query failed: " + e.getMessage());
      throw new IOException(e.getMessage(), e);
    }
  }

public static void main(String[] args) {

/////////////////////////////////////////
//manage command line arguments
/////////////////////////////////////////
if (args.length < 2) {
  System.out.println("DataDeliveryServer: usage: DataDeliveryServer <host> <port> [<mail host> <mail port>]");
  System.out.println("DataDeliveryServer: defaulting to <host = " + DEFAULT_RMI_SERVER_NAME + ">  <port = " + DEFAULT_FTP_SERVER_PORT + "> ");
  SERVER_HOST = DEFAULT_RMI_SERVER_NAME;
  SERVER_PORT = DEFAULT_FTP_SERVER_PORT;
} else {
  try {
    SERVER_HOST = args[0].trim();
    SERVER_PORT = new Integer(args[1]).intValue();
    if (args.length > 3) {
      MAIL_HOST = args[2].trim();
      MAIL_PORT = new Integer(args[3]).intValue();
    }
  } catch (Exception ex) {
    System.out.println("DataDeliveryServer: cannot parse port number from " + args[1] + (args.length > 3 ? " or " + args[3] : ""));
    System.exit(-999);
  }
}

  System.out.println("DataDeliveryServer: Starting mailrmi......");
  try {
	  TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
	  System.out.println("DataDeliveryServer: Creating registry on port " + SERVER_PORT);
	  LocateRegistry.createRegistry(SERVER_PORT);
      DataDeliveryServer servlet = new DataDeliveryServer(MAIL_HOST, MAIL_PORT);
      System.out.println("DataDeliveryServer: Binding to the RMI registry on Host " +
    		  SERVER_HOST + " port " + SERVER_PORT + ", mailing through " + MAIL_HOST + ":" + MAIL_PORT + "...");
      Naming.rebind("//" + SERVER_HOST + ":" + SERVER_PORT + "/mailrmi", servlet);
      System.out.println("DataDeliveryServer: MAILRMI is started and ready to accept connections.");
  } catch (Exception e) {
      System.out.println("DataDeliveryServer: an exception occurred: " + e.getMessage());
      e.printStackTrace();
  }
}
}
