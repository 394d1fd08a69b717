/*
 * Contract for classifying a database error and returning its diagnostic text.
 */
package org.bratezo.util;

public interface DBMSInterface
{
    boolean isPrimaryKeyViolation();
    boolean isForeignKeyViolation();
    boolean isUndefinedError();
    String  getDiagnostics();
}
