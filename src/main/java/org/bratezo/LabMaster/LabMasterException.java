package org.bratezo.LabMaster;

import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.bratezo.util.DBMSInterface;
import org.bratezo.util.IfxDBMSImpl;
import org.bratezo.util.PostgresDBMSImpl;

/**
 * Exception Builder specific to the LabMaster Database - can be extracted
 * to any database.
 *
 */
public class LabMasterException extends Exception
{
  private static Logger logger = Logger.getLogger(LabMasterException.class.getName());
  private SQLException sex = null; // just store it - it may be null
  private DBMSInterface errorHandler = null;

  // essentially, any SQL error is handled by it's handler - whichever class is currently implemented as the errorHandler
  /**
   * Default constructor - no exception specified
   */
  public LabMasterException()
  {
  }
  /**
   * Constructor with the exception used
   * @param sqlex the SQLException that failed
   */
  public LabMasterException(SQLException sqlex)
  {
    // Kept even when no handler matches the engine, so the original exception is still held.
    sex = sqlex; // in case there are methods that care about this
    // initialize the handler for this DBMS:
    if (Common.getDBMSEngine().equalsIgnoreCase("INFORMIX"))
      errorHandler = new IfxDBMSImpl(sqlex);
    else if (Common.getDBMSEngine().toUpperCase().startsWith("POSTGRES"))
      errorHandler = new PostgresDBMSImpl(sqlex);
    else
      logger.error("Connected to " + Common.getDBMSEngine() + " - no defined exception handler!");
  }
  /**
   * Whether the SQL error was a primary key violation
   * @return true if a primary key violation occurred
   */
  public boolean isPrimaryKeyViolation()
  {
    // With no handler for the connected engine, every check answers false, so callers treat the
    // error as an ordinary failure.
    if (errorHandler != null)
      return errorHandler.isPrimaryKeyViolation();
    else
      return false;
  }
}
