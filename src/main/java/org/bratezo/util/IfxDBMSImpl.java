package org.bratezo.util;

import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Classifies a stored SQLException by its Informix error code.
 */
public class IfxDBMSImpl implements DBMSInterface
{
    private static Logger logger = Logger.getLogger(IfxDBMSImpl.class.getName());
    private SQLException sex = null;

    public IfxDBMSImpl(SQLException sqlex)
    {
	sex = sqlex;
    }

	/**
	 * -239 duplicate value in a unique index, -268 unique constraint violated, -100 ISAM duplicate
	 * record.
	 **/
    public boolean isPrimaryKeyViolation()
    {
	logger.debug("Informix error: " + sex.getErrorCode() + " SQLState: " + sex.getSQLState());
	int code = sex.getErrorCode();
	return (code == -239) || (code == -268) || (code == -100);
    }

	/**
	 * -691 missing key in the referenced table, -692 key still referenced by another table.
	 **/
    public boolean isForeignKeyViolation()
    {
	int code = sex.getErrorCode();
	return (code == -691) || (code == -692);
    }

    public boolean isUndefinedError()
    {
	// Any code other than the key-violation codes counts as undefined. The primary-key check runs
	// first and logs the code at debug level.
	return !isPrimaryKeyViolation() && !isForeignKeyViolation();
    }

    public String getDiagnostics()
    {
	return "Informix error " + sex.getErrorCode() + ": " + sex.getMessage();
    }
}
