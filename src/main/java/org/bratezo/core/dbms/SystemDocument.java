/*
 * Maps one row of the system_document table, including its file_data blob, to an editable object
 * and back. Static members hold the SQL text and the metadata for a seven-column table view, and
 * build objects by running selects through one shared SQLWrapper and copying each result row in
 * through create. Setters record changes in isEdited, and update then inserts a new record, skips
 * an unchanged one, or rewrites the row with or without the blob depending on fileDataSetNull. The
 * blob is uploaded from a local File chosen with setSelectedFile, and downloaded by writing it
 * into a caller-given directory the first time getDocumentFile is called. Caught SQL and file
 * exceptions are logged, and the write methods then return false, most of them leaving the
 * exception text for getLastErrorMessage.
 */
package org.bratezo.core.dbms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class SystemDocument implements Cloneable {

    /**
     * True only after setNew(true), which makes update route to insert; create, successful
     * inserts, deletes and updates reset it to false.
     */
    private boolean isNew = false;
    
    private static Logger logger = Logger.getLogger(SystemDocument.class.getName());
    
    /**
     * Text of the last failure, reset to empty on each successful write and read back through
     * getLastErrorMessage.
     */
    private String message = "";
    /**
     * Set by setFileDataToNull so that update picks the full update that rewrites file_data;
     * cleared only when that full update changes exactly one row.
     */
    private boolean fileDataSetNull = false;
    
    public static int[] getColumnWidths(){
        return new int[] { 60, 100, 100, 100, 100, 60};
    }
    
    public static String getDefaultSortOrder() {
        // The leading space lets this be appended straight after the bare select or a where
        // clause, as selectAll and selectExpiringDocuments do.
        return " order by datafile_pk" ;
    }

    /**
     * Index must be 0 to 6 or the array lookup throws; each class matches what getColumn returns
     * for the same index.
     */
    public static Class getColumnClass(int column) {
        return columnClasses[column];
    }

    public static int getColumnCount() {
        return columnNames.length;
    }

    public static String getColumnName(int column) {
        return columnNames[column];
    }
    
    /**
     * Set by most setters and cleared after create and after each successful write; while it is
     * false, update returns true without touching the database.
     */
    private boolean isEdited = false;

    /**
     * One wrapper shared by every select in the class, static and instance alike; each use sets
     * the connection, runs the query and reads getData straight after, so those three calls must
     * stay together.
     */
    protected static SQLWrapper query = new SQLWrapper();
    /**
     * Local file holding the blob: the upload source for inserts and full updates, and the cached
     * download target returned by getDocumentFile.
     */
    private File dataFile;
    private Long datafilePrimaryKey;
    private String xrefID;
    private String shortDescription;
    private String longDescription;
    private String filePath;
    private String fileName;
    private Timestamp loadDate;
    private Timestamp issueDate;
    private Timestamp expiryDate;
    /**
     * Read from and written to the last_updated column, and shown as the Last Reviewed column in
     * the table view.
     */
    private Timestamp renewalDate;
    private String status;
    private String docType;
    
    /**
     * Headers for the seven values getColumn serves, index 0 to 6.
     */
    private static String[] columnNames = {"PK", "Xref", "Short Description", "Issued", "Last Reviewed", "Expires", "Status"};
    private static Class[] columnClasses = {Long.class, String.class, String.class, Timestamp.class, Timestamp.class, Timestamp.class, String.class};
    private static String selectFileDataSQL = "select file_data from system_document";
    /**
     * The column order here fixes the element order create reads from each result row, so the two
     * must change together.
     */
    private static String selectSQL = "select datafile_pk, "
            + "xref_id, "
            + "short_description, "
            + "long_description, "
            + "file_path, "
            + "file_name, "
            + "load_date, "
            + "issue_date, "
            + "expiry_date, "
            + "last_updated, "
            + "status,"
            + "document_type from system_document";
    
    /**
     * Uses the PostgreSQL bytea type for the blob; the key column has no default, so every insert
     * must supply it.
     */
    private static String[] createTableSQL = {
        "create table system_document \n"
        + "  (\n"
        + "datafile_pk bigint not null ,\n"
        + "xref_id char(20),\n"
        + "short_description char(80),\n"
        + "long_description varchar(255),\n"
        + "file_path varchar(255),\n"
        + "file_name varchar(255),\n"
        + "load_date timestamp,\n"
        + "issue_date timestamp,\n"
        + "expiry_date timestamp,\n"
        + "last_updated timestamp,\n"
        + "status char(20),\n"
        + "document_type char(10),\n"
        + "file_data bytea,\n"
        + "primary key (datafile_pk)\n"
        + "  )\n"};
    /**
     * Thirteen placeholders that doInsert binds in exactly this order, the key first and file_data
     * last.
     */
    private static String insertSQL = "insert into system_document( datafile_pk, "
                + "xref_id, "
                + "short_description, "
                + "long_description, "
                + "file_path, "
                + "file_name, "
                + "load_date, "
                + "issue_date, "
                + "expiry_date, "
                + "last_updated, "
                + "status, "
                + "document_type, "
                + "file_data) "
                + "values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    
    /**
     * Creates the sequence that getNextSequenceNumber draws new keys from.
     */
    private static String[] createIndexSQL = {"create sequence system_document_sequence"};

    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }

    public static String getInsertSQL() {
        return insertSQL;
    }

    /**
     * Used only while fileDataSetNull is set; unlike getUpdateSQL it also writes load_date and
     * file_data, with file_data as parameter 12 and the key as 13.
     */
    public static String getFullUpdateSQL() {
        return "update system_document set "
            + " xref_id = ?, "
            + "short_description = ?, "
            + "long_description = ?, "
            + "file_path = ?, "
            + "file_name = ?, "
            + "load_date = ?, "
            + "issue_date = ?, "
            + "expiry_date = ?, "
            + "last_updated = ?, "
            + "status = ?, "
            + "document_type = ?, "
            + "file_data = ? "
            + "where datafile_pk = ?";
    }
    
    /**
     * Leaves load_date and file_data untouched, so an ordinary edit keeps the stored blob; the key
     * is parameter 11.
     */
    public static String getUpdateSQL() {
        return "update system_document set "
            + " xref_id = ?, "
            + "short_description = ?, "
            + "long_description = ?, "
            + "file_path = ?, "
            + "file_name = ?, "
            + "issue_date = ?, "
            + "expiry_date = ?, "
            + "last_updated = ?, "
            + "status = ?, "
            + "document_type = ? "
            + "where datafile_pk = ?";
    }

    public static String getDeleteSQL() {
        return "delete from system_document where datafile_pk = ?";
    }

    public static String getSelectSQL() {
        return selectSQL;
    }

    public static String getTableName() {
        return "system_document";
    }

    /**
     * The key is concatenated into the SQL, so a null pk yields datafile_pk = null, which matches
     * no row and gives null. Only the first row is used, since the loop returns on its first pass.
     */
    public static SystemDocument selectByID(Long pk) {
        String sql = selectSQL + " where datafile_pk = " + pk;
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                SystemDocument row = new SystemDocument();
                row.create(currentRow);
                return row;
            }
        }
        return null;
    }

    public String getLastErrorMessage() {
        return message;
    }

    /**
     * The result comes from doDelete; an error from preparing or closing the statement is logged
     * here without updating message.
     */
    public boolean delete() {
        try {
            PreparedStatement ps = Common.getConnection().prepareStatement(getDeleteSQL());
            boolean OK = doDelete(ps);
            ps.close();
            return OK;
        }
        catch (SQLException ex) {
            logger.error(ex);
            return false;
        }
    }
    
    /**
     * Blank or whitespace-only status reads as null, so checkData treats it as missing; padding
     * from the char(20) column is removed only on read, e.g. a padded SUPERCEDED comes back as
     * SUPERCEDED.
     */
    public String getStatus() {
        if (status == null) return null;
        if (status.trim().isEmpty()) return null;
        return status.trim();
    }
    
    /**
     * datafilePrimaryKey must be set, since it is unboxed for the parameter. Any count other than
     * one, e.g. 0 when the row is already gone, returns false with message Attempted deletion of
     * 0!.
     */
    private boolean doDelete(java.sql.PreparedStatement psql) {
        
        try {
            psql.setLong(1, datafilePrimaryKey);
            int affectedRows = psql.executeUpdate();
            if (affectedRows == 1) {
                isNew = false;
                isEdited = false;
                
                message = "";
                return true;
            }
            message = "Attempted deletion of "+affectedRows+"!";
            return false;
        }
        catch (SQLException ex) {
            logger.error(ex);
            message = ex.getMessage();
            return false;
        }
    }
    
    /**
     * Serves the table view: 3 to 5 are the issue, renewal and expiry dates, 6 is the trimmed
     * status, and any other index gives null.
     */
    Object getColumn(int columnIndex) {
        if (columnIndex == 0) return datafilePrimaryKey;
        if (columnIndex == 1) return xrefID;
        if (columnIndex == 2) return shortDescription;
        if (columnIndex == 3) return issueDate;
        if (columnIndex == 4) return renewalDate;
        if (columnIndex == 5) return expiryDate;
        if (columnIndex == 6) return getStatus();
        return null;
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * Indexes 0 to 8 map to key, xref, short and long description, load, issue, expiry and renewal
     * dates, then status, a numbering that differs from getColumn's; other indexes return false.
     */
    protected boolean setColumn(int aColumn, Object value) {
        if (aColumn == 0) return setDataFilePrimaryKey(value);
        if (aColumn == 1) return setXRefID(value);
        if (aColumn == 2) return setShortDescription(value);
        if (aColumn == 3) return setLongDescription(value);
        if (aColumn == 4) return setLoadDate(value);
        if (aColumn == 5) return setIssueDate(value);
        if (aColumn == 6) return setExpiryDate(value);
        if (aColumn == 7) return setLastRenewalDate(value);
        if (aColumn == 8) return setStatus(value);
        return false;
    }

    /**
     * Accepts any Number and keeps its long value, e.g. an Integer 42 becomes 42L; other types
     * return false and leave the key unchanged.
     */
    public boolean setDataFilePrimaryKey(Object value) {
        if (value == null) {
           datafilePrimaryKey = null;
           isEdited = true;
           return true;
        }
        if (value instanceof Number) {
            datafilePrimaryKey = ((Number)value).longValue();
            isEdited = true;
            return true;
        }
        return false;
    }

    public Long getDataFilePrimaryKey() {
        return datafilePrimaryKey;
    }

    public boolean setXRefID(Object value) {
        if (value == null) {
            xrefID = null;
            isEdited = true;
            return true;            
        }
        if (value instanceof String) {
            // Trimming drops the padding the char(20) column adds when the value is read back by
            // create.
            xrefID = ((String)value).trim();
            isEdited = true;
            return true;
        }
        if (value instanceof Number) {
            xrefID = ((Number)value).toString();
        }
        return false;
    }

    public String getXRefID() {
        return xrefID;
    }

    public boolean setShortDescription(Object value) {
        if (value == null) {
            shortDescription = null;
            isEdited = true;
            return true;
        }
        if (value instanceof String) {
            shortDescription = ((String)value).trim();
            isEdited = true;
            return true;
        }
        return false;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public boolean setLongDescription(Object value) {
        if (value == null) {
            longDescription = null;
            isEdited = true;
            return true;
        }
        if (value instanceof String) {
            longDescription = ((String)value).trim();
            isEdited = true;
            return true;
        }
        return false;
    }

    public String getLongDescription() {
        return longDescription;
    }

    /**
     * Neither file setter marks the record edited, so a path or name change on its own is not
     * written by update.
     */
    public boolean setFilePath(Object value) {
        if (value == null) {
            filePath = null;
            return true;
        }
        if (value instanceof String) {
            filePath = (String)value;
            return true;
        }
        return false;
    }

    public boolean setFileName(Object value) {
        if (value == null) {
            fileName = null;
            return true;
        }
        if (value instanceof String) {
            return setFileName((String)value);
        }
        return false;
    }

    /**
     * Always returns true: null clears the name, any other value is stored trimmed.
     */
    public boolean setFileName(String value) {
        if (value == null) {
            fileName = null;
        } else {
            fileName = value.trim();
        }
        return true;
    }
    
    /**
     * A null clears the date but returns false and leaves isEdited alone; the next insert or
     * update then fails checkData on the missing date. The other three date setters follow the
     * same rules.
     */
    public boolean setIssueDate(Object value){
        if (value != null) {
            if (value instanceof java.sql.Timestamp) {
                issueDate = (java.sql.Timestamp)value;
                isEdited = true;
                return true;
            }
            return false;
        }
        issueDate = null;
        return false;
    }

    public boolean setLoadDate(Object value){
        if (value != null) {
            if (value instanceof java.sql.Timestamp) {
                loadDate = (java.sql.Timestamp)value;
                isEdited = true;
                return true;
            }
            return false;
        }
        loadDate = null;
        return false;
    }
    
    public boolean setLastRenewalDate(Object value){
        if (value != null) {
            if (value instanceof java.sql.Timestamp) {
                renewalDate = (java.sql.Timestamp)value;
                isEdited = true;
                return true;
            }
            return false;
        }
        renewalDate = null;
        return false;
    }

    public boolean setExpiryDate(Object value) {
        if (value != null) {
            if (value instanceof java.sql.Timestamp) {
                expiryDate = (java.sql.Timestamp)value;
                isEdited = true;
                return true;
            }
            return false;
        }
        expiryDate = null;
        return false;
    }

    /**
     * Unlike the other text setters, the value is stored untrimmed; getStatus trims on read.
     */
    public boolean setStatus(Object value) {
        if (value == null) {
            status = null;
            isEdited = true;
            return true;
        }

        if (value instanceof String) {
            status = (String)value;
            isEdited = true;
            return true;
        }
        return false;
    }

    /**
     * Package-private, and the only way to flag a record as new so that update inserts it.
     */
    void setNew(boolean b) {
        isNew = b;        
    }

    /**
     * Example: after setFileDataToNull then setSelectedFile(f), both isEdited and fileDataSetNull
     * are set, so the full update path streams f into file_data; without setFileDataToNull the
     * ordinary update leaves the stored blob as it was.
     */
    public boolean update() {
        if (isNew) return insert();
        if (!isEdited) return true;
        try {
            PreparedStatement ps = null;
            boolean updateOK = false;
            if (fileDataSetNull) {
                ps = Common.getConnection().prepareStatement(getFullUpdateSQL());
                updateOK = doFullUpdate(ps);
            }
            else {
                ps = Common.getConnection().prepareStatement(getUpdateSQL());
                updateOK = doUpdate(ps);
            }
            if (updateOK) {
                isEdited = false;
                message = "";
            }
            if (ps != null) ps.close();
            return updateOK;
        }
        catch (SQLException ex) {
            logger.error(ex);
            message = ex.getMessage();
            return false;
        }
    }

    /**
     * Repeats update's new and unedited checks, then checkData, before any parameter is bound.
     */
    private boolean doFullUpdate(java.sql.PreparedStatement psql) {
        if (isNew) return insert();
        if (!isEdited) return true;
        if (!checkData()) return false;
        FileInputStream fis = null;
        try {
            // dataFile is null after setFileDataToNull alone, which sends SQL NULL to file_data; a
            // file chosen afterwards is uploaded instead.
            if (dataFile != null) {
                fis = new FileInputStream(dataFile);
                logger.debug("File length on insert is "+dataFile.length());
            }
            // Binding order must match getFullUpdateSQL: eleven column values, the blob at 12 and
            // the key at 13.
            int i = 1;
            psql.setString(i++, xrefID);
            psql.setString(i++, shortDescription);
            psql.setString(i++, longDescription);
            psql.setString(i++, filePath);
            psql.setString(i++, fileName);
            psql.setTimestamp(i++, loadDate);
            psql.setTimestamp(i++, issueDate);
            psql.setTimestamp(i++, expiryDate);
            psql.setTimestamp(i++, renewalDate);
            psql.setString(i++, status);
            psql.setString(i++, docType);
            if (fis != null) {
                psql.setBinaryStream(i++,fis, (int)dataFile.length());
            } else {
                // No file attached: clear the stored blob
                psql.setNull(i++, Types.BINARY);
            }
            psql.setLong(i++, datafilePrimaryKey);
            int affectedRows = psql.executeUpdate();
            if (affectedRows == 1) {
                isNew = false;
                isEdited = false;
                fileDataSetNull = false;
                message = "";
                return true;
            }
            // This path shows a dialog instead of setting message, so getLastErrorMessage keeps
            // whatever text it held before.
            Common.showMessage("Update Failure", "Update of row failed.");
            return false;
        }
        catch (SQLException ex) {
            logger.error(ex);
            message = ex.getMessage();
            return false;
        } catch (java.io.FileNotFoundException fnf) {
            logger.error(fnf);
            message = fnf.getMessage();
            return false;
        } finally {
            // Runs whether the update succeeded or threw, after executeUpdate has consumed the
            // stream.
            closeQuietly(fis);
        }
    }

    /**
     * Same flow as doFullUpdate without the blob or load date; binding order must match
     * getUpdateSQL, with the key at 11.
     */
    private boolean doUpdate(java.sql.PreparedStatement psql) {
        if (isNew) return insert();
        if (!isEdited) return true;
        if (!checkData()) return false;
        try {
            int i = 1;
            psql.setString(i++, xrefID);
            psql.setString(i++, shortDescription);
            psql.setString(i++, longDescription);
            psql.setString(i++, filePath);
            psql.setString(i++, fileName);
            psql.setTimestamp(i++, issueDate);
            psql.setTimestamp(i++, expiryDate);
            psql.setTimestamp(i++, renewalDate);
            psql.setString(i++, status);
            psql.setString(i++, docType);
            psql.setLong(i++, datafilePrimaryKey);
            int affectedRows = psql.executeUpdate();
            if (affectedRows == 1) {
                isNew = false;
                isEdited = false;
                message = "";
                return true;
            }
            Common.showMessage("Update Failure", "Update of row failed.");
            return false;
        }
        catch (SQLException ex) {
            logger.error(ex);
            message = ex.getMessage();
            return false;
        }        
    }
    
    /**
     * Element 9 is last_updated and feeds the renewal date. The casts expect the driver to return
     * Number, String and Timestamp for those columns. The setters mark the record edited, so both
     * flags are reset at the end to show it as freshly loaded.
     */
    private void create(Vector currentRow) {
        int i = 0;
        setDataFilePrimaryKey((Number)currentRow.elementAt(i++));
        setXRefID(currentRow.elementAt(i++));
        setShortDescription((String)currentRow.elementAt(i++));
        setLongDescription((String)currentRow.elementAt(i++));
        setFilePath((String)currentRow.elementAt(i++));
        setFileName((String)currentRow.elementAt(i++));
        setLoadDate((Timestamp)currentRow.elementAt(i++));
        setIssueDate(currentRow.elementAt(i++));
        setExpiryDate(currentRow.elementAt(i++));
        setLastRenewalDate(currentRow.elementAt(i++));
        setStatus(currentRow.elementAt(i++));
        setDocumentType(currentRow.elementAt(i++));
        isNew = false;
        isEdited = false;
    }

    public static ArrayList<SystemDocument> selectExpiringDocuments(Timestamp startExpiry, Timestamp EndExpiry) {
        // BETWEEN includes both end times. Rows with a NULL status are also left out, because
        // status != 'SUPERCEDED' is not true for NULL in SQL.
        String sql = selectSQL + " where expiry_date BETWEEN "+Common.getSQLTimestamp(startExpiry)+" and "+Common.getSQLTimestamp(EndExpiry)+" and status != 'SUPERCEDED'" + getDefaultSortOrder() ;
        return doSelect(sql);
    }

    /**
     * Returns an empty list, not null, when the wrapper yields no data.
     */
    private static ArrayList<SystemDocument> doSelect(String sql) {
        ArrayList<SystemDocument> items = new ArrayList<SystemDocument>();
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i<dataSet.size(); i++ ){
                Vector currentRow = (Vector) dataSet.elementAt(i);
                SystemDocument row = new SystemDocument();
                row.create(currentRow);
                items.add(row);
            }
        }
        return items;
    }

    public static ArrayList<SystemDocument> selectAll() {
        return doSelect(selectSQL + getDefaultSortOrder());
    }

    /**
     * Object.clone copies field values, so the copy shares the source's Timestamp and File objects
     * and starts with the same flags.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
  
    /**
     * Checks run in this order and stop at the first gap, leaving its text in message; long
     * description, xref, file fields and document type may be null.
     */
    private boolean checkData() {
        if (getShortDescription() == null) {
            message = "A blank or null file description is not permitted.";
            return false;
        }
        if (getIssueDate() == null) {
            message = "A blank or null issue date is not permitted.";
            return false;
        }
        if (getRenewalDate() == null) {
            message = "A blank or null renewal date is not permitted.";
            return false;
        }
        if (getExpiryDate() == null) {
            message = "A blank or null expiry date is not permitted.";
            return false;
        }
        if (getStatus() == null) {
            message = "A blank or null status code is not permitted.";
            return false;
        }
        return true;
    }
    
    public boolean insert() {
        // Validation runs before the statement is prepared, so a rejected record costs no database
        // call.
        if (!checkData()) return false;
        try {
            PreparedStatement ps = Common.getConnection().prepareStatement(getInsertSQL());
            boolean insertOK = doInsert(ps);
            if (insertOK) message = "";
            ps.close();
            return insertOK;
        }
        catch (SQLException ex) {
            logger.error(ex);
            message = ex.getMessage();
            return false;
        }
   }

    /**
     * Needs dataFile and datafilePrimaryKey set beforehand, for example through setSelectedFile
     * and a key from getNextSequenceNumber; the key is unboxed for parameter 1.
     */
    private boolean doInsert(java.sql.PreparedStatement psql) {
        FileInputStream fis = null;
        try {

            // Set loadDate to current date if not already set
            if (loadDate == null) {
                // This default stays on the object even if the insert then fails.
                loadDate = Common.current();
            }
            
            fis = new FileInputStream(dataFile);
            logger.debug("File length on insert is "+dataFile.length());
            
            // Binding order must match insertSQL: key at 1, the eleven column values, then the
            // blob at 13.
            int i = 1;
            psql.setLong(i++, datafilePrimaryKey);
            psql.setString(i++, xrefID);
            psql.setString(i++, shortDescription);
            psql.setString(i++, longDescription);
            psql.setString(i++, filePath);
            psql.setString(i++, fileName);
            psql.setTimestamp(i++, loadDate);
            psql.setTimestamp(i++, issueDate);
            psql.setTimestamp(i++, expiryDate);
            psql.setTimestamp(i++, renewalDate);
            psql.setString(i++, status);
            psql.setString(i++, docType);
            psql.setBinaryStream(i++,fis, (int)dataFile.length());
            int affectedRows = psql.executeUpdate();
            if (affectedRows == 1) {
                isNew = false;
                isEdited = false;
                message = "";
                return true;
            }
            // A row count other than one returns false without setting message.
            return false;
        } catch (java.io.FileNotFoundException fex) {
            logger.error(fex);
            message = fex.getMessage();
            return false;
        } catch (SQLException ex) {
            logger.error(ex);
            message = ex.getMessage();
            return false;
        } finally {
            closeQuietly(fis);
        }
    }

    /**
     * Close errors are logged rather than rethrown, so a failed close never changes the result the
     * caller gets.
     */
    private static void closeQuietly(InputStream is) {
        if (is == null) return;
        try {
            is.close();
        } catch (java.io.IOException ioex) {
            logger.error(ioex);
        }
    }
    
    public java.sql.Timestamp getLoadDate() {
        return loadDate;
    }

    public java.sql.Timestamp getIssueDate() {
        return issueDate;
    }
    
    public java.sql.Timestamp getRenewalDate() {
        return renewalDate;
    }
    
    public java.sql.Timestamp getExpiryDate() {
        return expiryDate;
        
    }

    /**
     * A String goes through the String overload and is stored untrimmed; getDocumentType trims on
     * read.
     */
    public boolean setDocumentType(Object documentType) {
        if (documentType == null) {
            docType = null;
            isEdited = true;
            return true;
        }

        if (documentType instanceof String) {
            setDocumentType((String)documentType);
            isEdited = true;
            return true;
        }
        return false;
    }

    /**
     * Null returns false here, whereas the Object overload accepts null and clears the type.
     */
    public boolean setDocumentType(String string) {
        if (string != null) {
            docType = string;
            isEdited = true;
            return true;
        }
        return false;
    }
    
    public String getDocumentType() {
        if (docType == null) return null;
        return docType.trim();
    }

    /**
     * The argument is the directory to write into, not the stored path. The blob is fetched only
     * while dataFile is null; after that the same File comes back without a query, whatever
     * directory is passed. Returns null when no row or a null blob is found.
     */
    public File getDocumentFile(String filePath) {
        if (dataFile == null) {
            selectDataForFile(filePath);
        }
        return dataFile;        
    }
    
    private void selectDataForFile(String filePath) {
        // The key is concatenated into the SQL; as the primary key it matches at most one row,
        // whose blob is handed to setFileData.
        String sql = selectFileDataSQL + " where datafile_pk = " + datafilePrimaryKey;
        query.setConnection(org.bratezo.core.Common.getConnection());
        query.executeQuery(sql);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i<dataSet.size(); i++ ){
                Vector currentRow = (Vector) dataSet.elementAt(i);
                setFileData(filePath, currentRow.elementAt(0));
            }
        }
    }
    
    // Set the file name and filepath to null, and set a flag that FileData has been set 
    // to null. The next update will therefore update the blob to null, and the code 
    // to a full update which will reset the flag
    public void setFileDataToNull() {
        fileName = null;
        filePath = null;
        dataFile = null;
        fileDataSetNull = true;
        isEdited = true;
    }

    /**
     * The target is outputFilePath, the platform separator and the trimmed fileName, e.g. /tmp and
     * a padded report.pdf give /tmp/report.pdf on Unix, so fileName must be non-null. Callers in
     * this class ignore the returned value.
     */
    public boolean setFileData(String outputFilePath, Object value) {
        if (value == null) {
            dataFile = null;
        }
        else {
            if (value instanceof byte[]) {
                byte[] bytes = (byte[])value;
                logger.debug("File size on retrieval is "+bytes.length);
                String tempFileName = outputFilePath+System.getProperty("file.separator")+fileName.trim();
                try {
                    dataFile = new File(tempFileName);
                    // FileOutputStream replaces any existing file of the same name.
                    FileOutputStream fos = new FileOutputStream(dataFile);
                    for (int i = 0; i < bytes.length; i++ ) {
                        fos.write(bytes[i]);
                    }
                    fos.close();
                    return false;
                }
                catch (java.io.FileNotFoundException fex) {
                    logger.error(fex);
                    return false;
                } catch (java.io.IOException ioex) {
                    logger.error(ioex);
                    return false;
                }
            }
            else if (value instanceof InputStream) {
                try {
                    InputStream is = (InputStream)value;
                    String tempFileName = outputFilePath+System.getProperty("file.separator")+fileName.trim();
                    dataFile = new File(tempFileName);
                    FileOutputStream fos = new FileOutputStream(dataFile);
                    // With a one-byte buffer, read returns 1 per byte and -1 at the end of the
                    // stream, which ends the loop.
                    byte[] buffer = new byte[1];
                    while (is.read(buffer) > 0) {
                        fos.write(buffer);
                    }
                    fos.close();
                    return true;
                }
                catch (java.io.FileNotFoundException fex) {
                    logger.error(fex);
                    return false;
                } catch (java.io.IOException ioex) {
                    logger.error(ioex);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Does not mark the record edited: a new record picks the file up on insert, while an existing
     * one needs setFileDataToNull first for the file to reach file_data.
     */
    public boolean setSelectedFile(File selectedFile) {
        if (selectedFile != null) {
            dataFile = selectedFile;
            filePath = selectedFile.getPath();
            fileName = selectedFile.getName();
            return true;
        }
        return false;
    }

    /**
     * Uses PostgreSQL nextval on the sequence from getCreateIndexSQL, so each call consumes a
     * value whether or not it is used; returns null when the wrapper gives no data.
     */
    public static Number getNextSequenceNumber() {
        Number nextVal = null;
        String SQL = "select nextval('system_document_sequence') ";
        logger.trace("Executing "+SQL);
        query.setConnection(org.bratezo.core.Common.getConnection());
        query.executeQuery(SQL);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i<dataSet.size(); i++ ){
                Vector currentRow = (Vector) dataSet.elementAt(i);
                nextVal = (Number)currentRow.elementAt(0);
            }
            return nextVal;
        }
        return nextVal;
    }

    public String getFileName() {
        return fileName;
    }
    
    public String getFilePath() {
        return filePath;
    }
}
