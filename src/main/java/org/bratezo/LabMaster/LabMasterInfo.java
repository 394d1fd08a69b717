package org.bratezo.LabMaster;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.dbms.SystemParameters;

/**
 * A few informational routines  that are used by many Windows.  These are
 * in fact, database-dependent - the remains of the existence
 * of multiple DBMS engines.  The default implementation in these routines is
 * postgres now.
 * They are separated from DBMS classes so they can be used without implementing
 * the DBMS class for this DB engine.  Ultimately, they may be part of the
 * database engine implementation as a means of determining ID codes.
 *
 */
public class LabMasterInfo
{
  private static Logger logger = Logger.getLogger(LabMasterInfo.class.getName());
  /**
   * Find the next (unique) new Patient ID Code for use with a new, unique
   * patient.
   * @return the next patient id code, or null if none could be obtained
   */
  public static String getPatientID()
  {
    String nextID = null;
    if (Common.getDBMSEngine().equalsIgnoreCase("INFORMIX"))
    {
      logger.trace("Connected to Informix database.");
      int retries = 0;
      while (retries < 3)
      {
        try
        {
          nextID = getInformixPatientID();
          // Returns on the first success; after three SQLExceptions the loop ends and nextID stays
          // null.
          return nextID;
        }
        catch (SQLException sex)
        {
          // Error -104 means the connection was lost, so it is closed and reopened before the next
          // of at most three attempts.
          if (sex.getErrorCode() == -104)
          {
            // if you lose your connection, re-establish - hopefully this solves all problems
            System.err.println("LabMasterInfo closing dbms connection - Informix error -104");
            Common.closeConnection();
            Common.getConnection();
          }
          retries++;
        }
      }
    }
    else if (Common.getDBMSEngine().toUpperCase().startsWith("POSTGRES"))
    {
      logger.trace("Connected to Informix database.");
      // Postgres takes its numbers from a sequence, so no table lock is needed here.
      nextID = getPatientIDFromSequence();
    }
    else
    {
      logger.error("Connected to " + Common.getDBMSEngine() + " - no defined handler for patient ID!");
      nextID = null; // punt
    }
    return nextID;
  }
  /**
   * Access the postgres sequence for the patient number.
   * @return the patient id code for the next patient record
   */
  public static String getPatientIDFromSequence()
  {
    String nextID = null;
    int nextNumber = -1;
    boolean OK = false;
    Connection cx = Common.getConnection();
    Statement sql = null;
    ResultSet rs = null;
    // Pads the number to six digits; with prefix "PC", sequence value 42 gives "PC000042".
    NumberFormat formatter = new DecimalFormat("000000");
    try
    {
      String SQL = "select nextval('patient_number_sequence') ";
      logger.trace(SQL);
      sql = cx.createStatement();
      rs = sql.executeQuery(SQL);
      if (rs.next())
      {
        // With no row returned, nextNumber stays -1 and the ID is built from -1.
        nextNumber = rs.getInt(1);
      }
      rs.close();
      sql.close();
      // The prefix is trimmed so padding stored in the parameter does not end up inside the ID.
      nextID = SystemParameters.getPatientIDPrefix().trim() +
                   formatter.format(nextNumber);
    }
    catch (SQLException sex)
    {
      logger.error(sex);
      sex.printStackTrace();
      nextID = null;
    }
    finally
    {
      // rs or sql may still be null if the statement could not be created; the
      // NullPointerException catch covers that case.
      try
      {
        rs.close();
        sql.close();
      }
      catch (SQLException sex)
      {
        // nothing to do in any case
      }
      catch (NullPointerException nex)
      {
        // ditto
      }
    }
    return nextID;
  }
  /**
   * Obtain the next patient id code - special business logic in Informix to
   * ensure patient ID's are only used once (gaps are okay)
   * @return a patient id string code for the next patientid to be issued
   */
  public static String getInformixPatientID()throws SQLException
  {
    String nextID = null;
    int lastNumber = -1;
    int failures = 0;
    boolean OK = false;
    Connection cx = Common.getConnection();
    Statement sql = null;
    ResultSet rs = null;
    try
    {
      sql = cx.createStatement();
      // loop up to 20 times with half-second naps in between
      while (failures < 20)
      {
        try
        {
          // The exclusive lock stops two sessions from reading the same max(pat_code) and issuing
          // the same ID.
          sql.execute("lock table pat_nums in exclusive mode");
          OK = true;
          break;
        }
        catch (SQLException sexx)
        {
          // check for two possible exceptions to handle gracefully:
          if (sexx.getErrorCode() == -242 || sexx.getErrorCode() == -215)
          {
            // Errors -242 and -215 count as lock contention and are retried every 500 ms, so the
            // wait lasts about ten seconds at most.
            failures++;
            if (failures >= 20)
            {
              System.err.println("LabMasterInfo - 20 lock failures - quitting.");
              Common.showMessage("Could not get patient ID code - please re-try.");
              nextID = null;
              return nextID;
            }
            else
            {
              try
              {
                Thread.sleep(500);
              }
              catch (InterruptedException iex)
              {
              }
            }
          }
          else if (sexx.getErrorCode() == -104)
          {
            // exception dangling as if connection was lost - inform caller that uh - oh...
            throw sexx;
          }
          else
          {
            System.err.println("Table lock failed with error code " + sexx.getErrorCode());
            nextID = null;
            return nextID;
          }
        }
      }
      // yes - they are now locked and I have exclusive access:
      rs = sql.executeQuery("select max(pat_code) from pat_nums");
      if (rs.next())
      {
        lastNumber = rs.getInt(1);
      }
      rs.close();
      // the stored number is incremented after it has been read - this isn't
      // the most efficient way to handle this, but its tolerant.
      sql.execute("update pat_nums set pat_code = pat_code + 1");
      sql.execute("unlock table pat_nums");
      OK = false;
      sql.close();
      // the next unused number
      int nextNum = lastNumber + 1;
      // Unlike the Postgres path, the number is not zero-padded; prefix "PC" with last value 41
      // gives "PC42".
      nextID = SystemParameters.getPatientIDPrefix().trim() + nextNum;
    }
    catch (SQLException sex)
    {
      // a lost connection is passed on so the caller can reconnect
      if (sex.getErrorCode() == -104)
        throw sex;
      // this happens when running multi-user and sessions overlap.
      sex.printStackTrace();
      nextID = null;
    }
    finally
    {
      if (OK)
      {
        try
        {
          sql.execute("unlock table pat_nums");
        }
        catch (SQLException sexu)
        {
          // nothing to do in any case
        }
      }
      try
      {
        rs.close();
        sql.close();
      }
      catch (SQLException sex)
      {
        // nothing to do in any case
      }
      catch (NullPointerException nex)
      {
        // ditto
      }
    }
    return nextID;
  }
  /**
   * Handle a SQL Exception by passing it to a handler for this particular
   * DBMS
   * @param sex the Exception Thrown
   */
  public void handleSQLException(SQLException sex)
  {
    // to handle exceptions, they have to be manufactured correctly.
    // the handler is instantiated here
    if (Common.getDBMSEngine().equalsIgnoreCase("INFORMIX"))
      handleInformixSQLException(sex);
    // add other exceptions here...
  }
  /**
   * Handle a SQLException caused by a failed informix statement - do something
   * nice - pop up a window.  This is experimental - not used a lot.
   * @param sex the Informix SQL Exception
   */
  private void handleInformixSQLException(SQLException sex)
  {
    // Only -100 gets a dialog; every other code is only printed.
    if (sex.getErrorCode() == -100)
    {
      // primary key violation:
      JOptionPane.showMessageDialog(null,"Primary Key Violation");
    }
    else
      sex.printStackTrace(); // if all else fails...
  }
} // end of class, really
