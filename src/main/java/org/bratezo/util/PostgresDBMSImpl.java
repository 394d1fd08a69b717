/*
 * Holds one SQLException, given to the constructor or to setException, and classifies it for
 * callers of DBMSInterface.
 */
package org.bratezo.util;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class PostgresDBMSImpl implements DBMSInterface
{
    private static Logger logger = Logger.getLogger(PostgresDBMSImpl.class.getName());
    private SQLException sex = null;


    public PostgresDBMSImpl()
    {

    }

    public PostgresDBMSImpl(SQLException sqlex)
    {
	sex = sqlex;
    }

    public void setException(SQLException sqlex)
    {
	sex = sqlex;
    }

	/**
	 * Checks whether the stored exception is a primary key (unique) violation.
	 **/
    public boolean isPrimaryKeyViolation()
    {
	// An exception must be stored first; with none stored, sex is null and this call throws
	// NullPointerException.
	logger.debug("Postgres error: " + sex.getErrorCode() + " SQLState: " + sex.getSQLState());

        // True for vendor error code -100 or -239, or for SQLState 23505, the standard
        // unique-violation code; a PostgreSQL duplicate key reports 23505 and so returns true.
        if      // Informix error codes
(   (sex.getErrorCode() == -100) ||
(sex.getErrorCode() == -239) ||
(   // PostgreSQL unique violation
    sex.getSQLState().trim().equals("23505")
) ) { return true; }
	else return false;
    }

    public boolean isForeignKeyViolation()
    {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isUndefinedError()
    {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getDiagnostics()
    {
	throw new UnsupportedOperationException("Not supported yet.");
    }

}
