/*
 * Remote interface for the SQL service: openConnection returns an index that executeSQL and
 * closeConnection take, while executeBatchSQL opens and closes its own; the four-argument
 * openConnection takes an explicit JDBC driver, URL and credentials.
 */
package org.bratezo.rmi;

import java.util.Vector;

public interface SQLJR extends java.rmi.Remote{
    public int openConnection() throws java.rmi.RemoteException, java.sql.SQLException, java.lang.ClassNotFoundException;
    public int openConnection(String driver, String url, String user, String password) throws java.rmi.RemoteException, java.sql.SQLException, java.lang.ClassNotFoundException;
    public void closeConnection(int i) throws java.rmi.RemoteException, java.sql.SQLException;
    public boolean killDatabaseConnection(int dbchoice) throws java.rmi.RemoteException, java.sql.SQLException;
    public void executeSQL(int i, String mailAddress, String SMTPServer, Vector SQL) throws java.rmi.RemoteException;
    public void executeBatchSQL(String mailAddress, String SMTPServer, Vector SQL) throws java.rmi.RemoteException, java.sql.SQLException, java.lang.ClassNotFoundException;
}
