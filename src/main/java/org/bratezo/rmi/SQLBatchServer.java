/*
 * Runs lists of SQL statements through the indexed connections inherited from JRImpl. executeSQL
 * runs them synchronously on an index the caller has already opened. executeBatchSQL opens and
 * closes its own connection on a background thread, returns at once, and reports failures only to
 * standard output.
 */
package org.bratezo.rmi;

import java.util.Date;
import java.util.Vector;

public class SQLBatchServer extends JRImpl implements SQLJR {

    public SQLBatchServer() throws java.rmi.RemoteException{
        super();
    }

    public SQLBatchServer(int debug_level) throws java.rmi.RemoteException{
        super(debug_level);
    }

    /**
     * Synchronous: the index i must come from an earlier openConnection call and is left open
     * afterwards; the timestamps print only when DEBUG_LEVEL is 5 or higher.
     */
    public void executeSQL(int i, String mailAddress, String SMTPServer, Vector SQL) throws java.rmi.RemoteException{
        if (DEBUG_LEVEL > 4) System.out.println("JRimpl(" + i + "): Executing JDBC SQL at" + (new Date()).toString());
        jrc[i].executeSQL(mailAddress, SMTPServer, SQL);
        if (DEBUG_LEVEL > 4) System.out.println("JRimpl(" + i + "): Executed JDBC SQL at " + (new Date()).toString());
    }

    public void executeBatchSQL(String mailAddress, String SMTPServer, final Vector SQL) throws java.rmi.RemoteException, java.sql.SQLException, java.lang.ClassNotFoundException {
        // Copied into final locals so the anonymous thread can read them.
        final String ma = mailAddress;
        final String SMTP = SMTPServer;
        try{
            new Thread(){
                public void run(){
                    executeBatch();
                }

                void executeBatch(){
                    int i = -1;
                    try {
                        // A return of -1 means no connection was obtained, so the SQL is skipped.
                        i = openConnection();

                        if (i != -1){
                            if (DEBUG_LEVEL > 4) System.out.println("JRimpl(" + i + "): Executing JDBC SQL at" + (new Date()).toString());
                            jrc[i].executeSQL(ma, SMTP, SQL);
                            if (DEBUG_LEVEL > 4) System.out.println("JRimpl(" + i + "): Executed JDBC SQL at " + (new Date()).toString());
                        }
                    } catch(java.sql.SQLException sqle){
                        System.out.println("JRimpl(" + i + "): SQL Exception " + sqle.getSQLState() + " " + sqle.getMessage());
                    } catch(java.lang.ClassNotFoundException nfe){
                        System.out.println("JRimpl(" + i + "): ClassNotFoundException " + nfe.getMessage());
                    } catch(java.rmi.RemoteException re){
                        System.out.println("JRimpl(" + i + "): RemoteException " + re.getMessage());
                    } finally {
                        try{
                            // Placed in finally so the connection is closed whether the SQL
                            // succeeded or threw; exceptions raised while closing are swallowed.
                            closeConnection(i);
                        } catch (java.sql.SQLException sqle){
                        } catch (java.rmi.RemoteException re){
                        }
                    }
                }
            }.start();
        }catch(Exception ex){
            // Only failures in creating or starting the thread reach here; errors raised while the
            // batch runs are printed by the thread and never reach the caller.
            throw new java.rmi.RemoteException("Batch SQL FAILED at " + (new Date()) + " ! Examine server log for details.");
        }
    }
}
