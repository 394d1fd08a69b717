package org.bratezo.rmi;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

// This interface defines all methods exported/seen by RMI clients of the server
public interface DataDelivery extends Remote {
 
/**
 * Both calls run query on the server and deliver its result to rcptTo, by mail or by ftp.
 */
void sendMail(String rcptTo, String query) throws RemoteException, IOException;
  // send data set via email
void ftpSite(String rcptTo, String query) throws RemoteException, IOException;
  // ftp data set
}
