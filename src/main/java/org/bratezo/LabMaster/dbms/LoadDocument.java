/*
 * Each object maps one row of the load_document table: a stored file, kept as bytes, that belongs
 * to a load header number. Static methods give the DDL and column metadata, list the rows through
 * doSelect, and take new keys from the serial column's sequence. The file to store is chosen with
 * setSelectedFile and is read only when the row is saved. insert streams the file into file_data,
 * while update writes the header and description and replaces the bytes only when a readable file
 * has been selected. Each save or delete records its outcome in message for getLastErrorMessage,
 * and setNew(true) makes update insert instead.
 */
package org.bratezo.LabMaster.dbms;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;

/**
 * One document (a file stored as bytes) attached to a data load, kept in the load_document table
 * under the load header's number.
 */
public class LoadDocument implements Cloneable {

    private static Logger logger = Logger.getLogger(LoadDocument.class.getName());

    /**
     * Set by setNew; it makes update take the insert path, which needs a file.
     */
    private boolean isNew = false;
    private String message = "";
    /**
     * Stays null until the row is read from the table, assigned by setDataFilePrimaryKey, or
     * filled from the sequence during insert.
     */
    private Long dataFilePrimaryKey = null;
    private Long loadHeaderID = null;
    private String description = null;
    private String fileName = null;
    private String filePath = null;
    /**
     * Reset to Common.current() each time the file bytes are written.
     */
    private Timestamp loadDate = null;
    /** the file to store on insert/update */
    private File dataFile = null;

    /**
     * Five display columns, matched by getColumn and getColumnWidths; filePath is kept but is not
     * a column.
     */
    private static String[] columnNames = { "Doc ID", "Load Header", "Description", "File Name", "Loaded" };
    private static Class[] columnClasses = { Long.class, Long.class, String.class, String.class, Timestamp.class };

    /**
     * file_data is left out, so listing rows reads no file bytes, and loaded rows have dataFile
     * null until a file is selected.
     */
    private static String selectSQL =
        "select datafile_pk, header_number, description, file_name, file_path, load_date from load_document";
    private static String defaultSortOrder = " order by datafile_pk";
    private static String[] createTableSQL = {
        "create table load_document \n  (\n" +
        "datafile_pk serial not null ,\n" +
        "header_number integer not null ,\n" +
        "description varchar(80),\n" +
        "file_name varchar(120),\n" +
        "file_path varchar(255),\n" +
        "load_date timestamp,\n" +
        "file_data bytea,\n" +
        "primary key (datafile_pk)\n  )\n"
    };
    /**
     * The header_number index supports selectDocumentsForLoadHeader.
     */
    private static String[] createIndexSQL = { "create index load_document_ix1 on load_document (header_number)" };
    private static String insertSQL =
        "insert into load_document (datafile_pk, header_number, description, file_name, file_path, load_date, file_data) values (?,?,?,?,?,?,?)";
    private static String updateSQL =
        "update load_document set header_number = ?, description = ? where datafile_pk = ?";
    private static String updateFileSQL =
        "update load_document set file_name = ?, file_path = ?, load_date = ?, file_data = ? where datafile_pk = ?";
    private static String deleteSQL = "delete from load_document where datafile_pk = ?";

    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }

    public static String getTableName() {
        return "LOAD_DOCUMENT";
    }

    /**
     * Has no bounds check, unlike InstrumentType.getColumnName.
     */
    public static String getColumnName(int column) {
        return columnNames[column];
    }

    public static Class getColumnClass(int column) {
        return columnClasses[column];
    }

    public static int getColumnCount() {
        return columnNames.length;
    }

    public static int[] getColumnWidths() {
        return new int[] { 60, 90, 250, 150, 130 };
    }

    public static ArrayList<LoadDocument> selectAll() {
        return doSelect(selectSQL + defaultSortOrder, null);
    }

    public static ArrayList<LoadDocument> selectDocumentsForLoadHeader(Long loadHeaderID) {
        return doSelect(selectSQL + " where header_number = ?" + defaultSortOrder, loadHeaderID);
    }

    /**
     * The key is bound to the single placeholder only when it is not null; selectAll passes null
     * because its SQL has no placeholder. On an SQLException the rows read so far are returned.
     */
    private static ArrayList<LoadDocument> doSelect(String sql, Long key) {
        ArrayList<LoadDocument> items = new ArrayList<>();
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(sql);
            if (key != null) psql.setLong(1, key);
            ResultSet rs = psql.executeQuery();
            while (rs.next()) {
                LoadDocument row = new LoadDocument();
                // Both key columns are declared not null, so getLong's 0 for SQL NULL does not
                // occur here.
                row.dataFilePrimaryKey = rs.getLong(1);
                row.loadHeaderID = rs.getLong(2);
                row.description = trim(rs.getString(3));
                row.fileName = trim(rs.getString(4));
                row.filePath = trim(rs.getString(5));
                row.loadDate = rs.getTimestamp(6);
                items.add(row);
            }
            rs.close();
            psql.close();
        } catch (SQLException sexx) {
            logger.error(sexx);
        }
        return items;
    }

    /**
     * The next document key, from the sequence of the serial key column; null if it cannot be read.
     */
    public static Number getNextSequenceNumber() {
        try {
            // Uses the PostgreSQL naming of the serial column's sequence, table_column_seq. Each
            // call takes a new value, even if the key it returns is never used.
            PreparedStatement psql = Common.getConnection().prepareStatement("select nextval('load_document_datafile_pk_seq')");
            ResultSet rs = psql.executeQuery();
            Number nextVal = null;
            // If the query returns no row, nextVal stays null.
            if (rs.next()) nextVal = rs.getLong(1);
            rs.close();
            psql.close();
            return nextVal;
        } catch (SQLException sexx) {
            logger.error(sexx);
            return null;
        }
    }

    private static String trim(String s) {
        return (s == null ? null : s.trim());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Object getColumn(int col) {
        if (col == 0) return dataFilePrimaryKey;
        if (col == 1) return loadHeaderID;
        if (col == 2) return description;
        if (col == 3) return fileName;
        if (col == 4) return loadDate;
        return null;
    }

    /**
     * Only the description can be set through the table; the file comes from setSelectedFile.
     */
    public boolean setColumn(int col, Object value) {
        // Every other column returns false and is left unchanged.
        if (col == 2) return setDescription((String) value);
        return false;
    }

    public boolean setDataFilePrimaryKey(Number key) {
        // Any Number is narrowed to a long with longValue.
        dataFilePrimaryKey = (key == null ? null : key.longValue());
        return true;
    }

    public void setLoadHeaderID(Long id) {
        loadHeaderID = id;
    }

    public Long getLoadHeaderID() {
        return loadHeaderID;
    }

    public boolean setDescription(String text) {
        description = trim(text);
        return true;
    }

    public String getDescription() {
        return description;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The file to store with the next insert or update; null keeps the stored file.
     */
    public boolean setSelectedFile(File selected) {
        // A null file is refused and keeps the earlier selection. fileName is only the last part
        // of the path, while filePath keeps the path as given.
        if (selected == null) return false;
        dataFile = selected;
        fileName = selected.getName();
        filePath = selected.getPath();
        return true;
    }

    void setNew(boolean b) {
        isNew = b;
    }

    public String getLastErrorMessage() {
        return message;
    }

    /**
     * Checked in order: the header, then the description, then its 80-character limit (which
     * matches varchar(80)), then the file only when needFile is true. The first failure sets
     * message and stops.
     */
    private boolean checkData(boolean needFile) {
        if (loadHeaderID == null) {
            message = "A document must belong to a load.";
            return false;
        }
        if (description == null || description.isEmpty()) {
            message = "A blank document description is not permitted.";
            return false;
        }
        if (description.length() > 80) {
            message = "The description must be no more than 80 characters.";
            return false;
        }
        if (needFile && (dataFile == null || !dataFile.isFile())) {
            message = "You must select an existing file to store.";
            return false;
        }
        return true;
    }

    /** Inserts with the key already set, or a fresh one from the sequence. */
    public boolean insert() {
        if (!checkData(true)) return false;
        // The stream is opened before any key is taken, so a file that cannot be opened fails with
        // an IOException before any sequence value is used.
        try (FileInputStream fis = new FileInputStream(dataFile)) {
            if (dataFilePrimaryKey == null) setDataFilePrimaryKey(getNextSequenceNumber());
            loadDate = Common.current();
            PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL);
            psql.setLong(1, dataFilePrimaryKey);
            psql.setLong(2, loadHeaderID);
            psql.setString(3, description);
            psql.setString(4, fileName);
            psql.setString(5, filePath);
            psql.setTimestamp(6, loadDate);
            // The byte count comes from the file's length when the statement is built.
            psql.setBinaryStream(7, fis, dataFile.length());
            psql.executeUpdate();
            psql.close();
            isNew = false;
            message = "";
            return true;
        } catch (SQLException | IOException ex) {
            logger.error(ex);
            message = ex.getMessage();
            return false;
        }
    }

    /**
     * A new row is inserted; otherwise header and description are written, and the stored file is
     * replaced only when a file was selected.
     */
    public boolean update() {
        // New rows are inserted, so they need a selected file; existing rows skip the file check.
        if (isNew) return insert();
        if (!checkData(false)) return false;
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL);
            psql.setLong(1, loadHeaderID);
            psql.setString(2, description);
            psql.setLong(3, dataFilePrimaryKey);
            psql.executeUpdate();
            psql.close();
            // The file bytes are written only when a file was selected and still exists. This is a
            // second statement run after the header and description update.
            if (dataFile != null && dataFile.isFile()) {
                try (FileInputStream fis = new FileInputStream(dataFile)) {
                    loadDate = Common.current();
                    psql = Common.getConnection().prepareStatement(updateFileSQL);
                    psql.setString(1, fileName);
                    psql.setString(2, filePath);
                    psql.setTimestamp(3, loadDate);
                    psql.setBinaryStream(4, fis, dataFile.length());
                    psql.setLong(5, dataFilePrimaryKey);
                    psql.executeUpdate();
                    psql.close();
                }
            }
            message = "";
            return true;
        } catch (SQLException | IOException ex) {
            logger.error(ex);
            message = ex.getMessage();
            return false;
        }
    }

    /**
     * A row never saved has nothing to delete and counts as deleted.
     */
    public boolean delete() {
        // A row with no key was never stored, so the method returns true without touching the
        // database.
        if (dataFilePrimaryKey == null) return true;
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL);
            psql.setLong(1, dataFilePrimaryKey);
            psql.executeUpdate();
            psql.close();
            message = "";
            return true;
        } catch (SQLException sexx) {
            logger.error(sexx);
            message = sexx.getMessage();
            return false;
        }
    }
}
