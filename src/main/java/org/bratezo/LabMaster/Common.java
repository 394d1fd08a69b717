package org.bratezo.LabMaster;

import org.bratezo.LabMaster.dbms.Staff;
import org.bratezo.LabMaster.dbms.SystemParameters;
import org.bratezo.LabMaster.reports.PatientReportEngine;
import org.bratezo.LabMaster.reports.SinglePatientReport;

/**
 * Title:        Common class for a Java application
 * Description:  Common methods and variables for use by (mostly) any java
 *               application.
 */

public class Common extends org.bratezo.core.Common
{
  /**
   *    Constructor
   *
   */
  public Common()
  {
    // set up defaults:
    DBMS      = "POSTGRES";
    serialKey = "";
    dbDriver  = "org.postgresql.Driver";
    dbURL     = "jdbc:postgresql://127.0.0.1/labmaster";
    dbUser    = "labuser";
    dbPassword = "CHANGE_ME";
    dbSchema   = "";
    hostName   = "Localhost";
    connectedDBMS = "LabMaster";
    patientIDPrefix  = "PC";
  }

  /**
   * Cached after the first successful lookup; every later access-level check reads this record
   * until setCurrentStaffRecord replaces it.
   */
  private static Staff currentUser = null;
  /**
   *  Get Access Level of current user
   *  called when a form loads that allows update of records (e.g. patient
   *  editing form, sample editor).  For staff, their security level is
   *  determined by the security level assigned them in the Staff table.
   *  The preferences should be loaded before this is first called.
   *
   *  @return Integer value representing the access level (or null if no staff record exists for the user)
   */
  public static Integer getStaffAccessLevel()
  {
    // records should exist for any user except the super-user DBA
    if (currentUser == null)
    {
      // load the record (will return null for admin
      currentUser = Staff.selectByLoginID(dbUser);
      // A null record is not cached, so each later call looks up the Staff table again until a
      // record is found or setCurrentStaffRecord supplies one.
      if (currentUser == null)
        return null;
      else
        return currentUser.getAccessLevel();
    }
    else
    {
      // return the access level of the current record
      return currentUser.getAccessLevel();
    }
  }
  /**
   * Set a 'new' staff record.  Only use this in the log-in window after
   * a successful authorization
   * @param login the newly logged in user record.
   */
  public static void setCurrentStaffRecord(Staff login)
  {
    // Replaces the cached record, so later access-level checks use this user and no longer look up
    // dbUser.
    currentUser = login;
  }

  /**
   * Load the Patient Report Class (a subclass of SinglePatientReport).
   * The class to use is stored in the database as SystemParameters.
   * Failures while creating the instance are logged and not passed on.
   * NOTE: The value returned is null if the class is not loaded or
   * an exception is thrown.
   * @return A new instance of the class selected or null if not loaded.
   */
  public static SinglePatientReport getPatientReportForm()
  {
    Object component = null;
    String className = SystemParameters.getPatientReportClass();
    try
    {
        // Class.forName loads the class by its full name from the system parameter, and
        // newInstance needs a public no-argument constructor; any failure ends in the null return
        // below.
        component = Class.forName(className).newInstance();
        // A loaded class that does not extend SinglePatientReport is logged and null is returned
        // rather than a ClassCastException being raised.
        if (component instanceof SinglePatientReport)
          return (SinglePatientReport) component;
        else
        {
          logger.error("Class " + component.getClass() + " is not a subclass of PatientReportEngine!");
        }
    }
    catch (LinkageError le)
    {
      logger.error("Link Error Failure creating " + className);
      le.printStackTrace();
    }
    catch (ClassNotFoundException cnfe)
    {
      logger.error("Class not found exception for " + className);
      cnfe.printStackTrace();
    }
    catch (Exception exex)
    {
      // Other failures, such as a missing no-argument constructor or a blank class name, are
      // printed to standard error and end in a null return.
      System.err.println("Failure creating " + className);
      exex.printStackTrace();
    }
    return null;
  }

  /**
   * Load the Patient Report Engine.
   * The engine to use is stored in the database as SystemParameters.
   * Failures while creating the engine are logged and not passed on.
   * NOTE: The value returned is null if the engine is not loaded or
   * an exception is thrown.
   * @return A new instance of the engine selected or null if not loaded.
   */
  public static PatientReportEngine getPatientReportEngine()
  {
    Object component = null;
    String className = SystemParameters.getPatientReportEngine();
    try
    {
        // Same reflective loading as the report form: the named class needs a public no-argument
        // constructor, and every failure returns null.
        component = Class.forName(className).newInstance();
        // A class that does not extend PatientReportEngine is logged and yields null.
        if (component instanceof PatientReportEngine)
          return (PatientReportEngine) component;
        else
        {
          logger.error("Class " + component.getClass() + " is not a subclass of PatientReportEngine!");
        }
    }
    catch (LinkageError le)
    {
      logger.error("Link Error Failure creating " + className);
      le.printStackTrace();
    }
    catch (ClassNotFoundException cnfe)
    {
      logger.error("Class not found exception for " + className);
      cnfe.printStackTrace();
    }
    catch (Exception exex)
    {
      System.err.println("Failure creating " + className);
      exex.printStackTrace();
    }
    return null;
  }

}
