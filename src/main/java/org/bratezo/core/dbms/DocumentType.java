/*
 * Maps document_type rows to objects and back. selectAll and selectAllActiveCodes read every row
 * in code order through the shared SQLWrapper, and create builds each object from its row. A table
 * model can show and edit an object through getColumn and setColumn, using the static column
 * metadata. insert, update and delete each run one prepared statement on Common's connection,
 * return false on an SQLException and keep the driver's message in lastErrorMessage. Setters mark
 * the object edited, which update() uses to skip rows with no changes.
 */
package org.bratezo.core.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.util.SQLWrapper;

/**
 * One row of document_type: a code that classifies stored documents, with its description.
 */
public class DocumentType implements Cloneable {
    private static Logger logger = Logger.getLogger(DocumentType.class.getName());

    private String documentType = null;
    private String description = null;

    /**
     * Shared by every instance and by each select; doSelect sets the connection on it before each
     * query.
     */
    protected static SQLWrapper query = new SQLWrapper();
    /**
     * Starts false, so an object built with new goes through the UPDATE branch of update() unless
     * setNew(true) is called first.
     */
    private boolean isNewRow = false;
    private boolean isEdited = false;
    private String lastErrorMessage = "";

    /**
     * Index 0 is the code and index 1 the description, matching getColumn and setColumn;
     * getColumnName and getColumnClass throw ArrayIndexOutOfBoundsException for any other index.
     */
    private static String[] columnNames = {"Doc Type", "Description"};
    private static Class[] columnTypes = {String.class, String.class};

    private static String selectSQL = "select document_type, description from document_type";
    private static String defaultSortOrder = " order by document_type";

    /**
     * The column sizes here, char(10) and char(60), are the limits checkData enforces.
     */
    private static String[] createTableSQL = {
        "create table document_type \n"
        + "  (\n"
        + "document_type char(10) not null ,\n"
        + "description char(60),\n"
        + "primary key (document_type)\n"
        + "  )\n"};
    private static String[] createIndexSQL = {};

    private static String insertSQL = "insert into document_type(document_type, description) values (?,?)";
    private static String updateSQL = "update document_type set description = ? where document_type = ?";
    private static String deleteSQL = "delete from document_type where document_type = ?";

    public static String getColumnName(int column) {
        return columnNames[column];
    }

    public static Class getColumnClass(int column) {
        return columnTypes[column];
    }

    public static int getColumnCount() {
        return columnNames.length;
    }

    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }

    public static String getTableName() {
        return "document_type";
    }

    public static ArrayList<DocumentType> selectAll() {
        return doSelect(selectSQL + defaultSortOrder);
    }

    /**
     * Every stored code is in use: document types carry no retired flag.
     */
    public static ArrayList<DocumentType> selectAllActiveCodes() {
        return selectAll();
    }

    private static ArrayList<DocumentType> doSelect(String sql) {
        ArrayList<DocumentType> items = new ArrayList<DocumentType>();
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        Vector dataSet = query.getData();
        // A null data set from the wrapper gives an empty list rather than null.
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                DocumentType row = new DocumentType();
                row.create(currentRow);
                items.add(row);
            }
        }
        return items;
    }

    private void create(Vector currentRow) {
        setDocumentType((String) currentRow.elementAt(0));
        setDescription((String) currentRow.elementAt(1));
        // The setters above mark the object edited, so the flags are reset only after them;
        // otherwise a freshly read row would count as changed and be written back by the next
        // update().
        isNewRow = false;
        isEdited = false;
    }

    public boolean setDocumentType(String code) {
        // Codes are stored trimmed and upper case, so " lab " becomes "LAB"; a blank code becomes
        // empty text, which checkData then rejects.
        documentType = (code == null) ? null : code.trim().toUpperCase();
        isEdited = true;
        return true;
    }

    public String getDocumentType() {
        return documentType;
    }

    public boolean setDescription(String desc) {
        description = (desc == null) ? null : desc.trim();
        isEdited = true;
        return true;
    }

    public String getDescription() {
        return description;
    }

    public boolean isNew() {
        return isNewRow;
    }

    protected void setNew(boolean b) {
        isNewRow = b;
    }

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    public Object getColumn(int col) {
        if (col == 0) return documentType;
        if (col == 1) return description;
        return null;
    }

    public boolean setColumn(int col, Object val) {
        // Only a String or null is accepted, and null clears the column; column indexes other than
        // 0 and 1 return false with no change.
        if (val != null && !(val instanceof String)) return false;
        if (col == 0) return setDocumentType((String) val);
        if (col == 1) return setDescription((String) val);
        return false;
    }

    private boolean checkData() {
        // Checks run on the trimmed, upper-cased values the setters stored; for example an
        // 11-character code such as "ABCDEFGHIJK" fails the second test.
        if (documentType == null || documentType.isEmpty()) {
            lastErrorMessage = "A blank document type code is not permitted.";
            return false;
        }
        if (documentType.length() > 10) {
            lastErrorMessage = "Document type codes must be no more than 10 characters in length.";
            return false;
        }
        if (description != null && description.length() > 60) {
            lastErrorMessage = "Descriptions must be no more than 60 characters in length.";
            return false;
        }
        return true;
    }

    public boolean insert() {
        if (!checkData()) return false;
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL);
            psql.setString(1, documentType);
            psql.setString(2, description);
            psql.executeUpdate();
            psql.close();
            isNewRow = false;
            isEdited = false;
            lastErrorMessage = "";
            return true;
        } catch (SQLException ex) {
            logger.error(ex);
            lastErrorMessage = ex.getMessage();
            return false;
        }
    }

    /**
     * New rows are inserted; existing rows with no edits count as saved.
     */
    public boolean update() {
        // A new row goes to insert() and is validated there; an unchanged row returns true without
        // a database call.
        if (isNewRow) return insert();
        if (!isEdited) return true;
        if (!checkData()) return false;
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL);
            // Parameter order follows updateSQL: description first, then the code as key, so the
            // description is written to the row stored under the current code.
            psql.setString(1, description);
            psql.setString(2, documentType);
            psql.executeUpdate();
            psql.close();
            isEdited = false;
            lastErrorMessage = "";
            return true;
        } catch (SQLException ex) {
            logger.error(ex);
            lastErrorMessage = ex.getMessage();
            return false;
        }
    }

    /**
     * delete runs without checkData and binds the current code as the key.
     */
    public boolean delete() {
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL);
            psql.setString(1, documentType);
            psql.executeUpdate();
            psql.close();
            isNewRow = false;
            lastErrorMessage = "";
            return true;
        } catch (SQLException ex) {
            logger.error(ex);
            lastErrorMessage = ex.getMessage();
            return false;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies every field, flags included; the values are immutable Strings and
        // booleans, so the copy can be edited without affecting the original.
        return super.clone();
    }
}
