/*
 * Keeps documents as byte data in the instrument_document table, one row per document tied to an
 * instrument ID. doSelect reads every column except file_data and fills the fields directly,
 * without going through the setters. setSelectedFile names a local file to store: insert streams
 * it in and reads back the generated key, while update writes the instrument and description and
 * streams the file again only when one is selected. The primary key marks a row that is already
 * stored. checkData demands a file only when there is no key, and delete treats a missing key as
 * nothing to delete.
 */
package org.bratezo.LabMaster.dbms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;

/**
 * One document (a file stored as bytes) attached to a laboratory instrument, kept in the instrument_document table.
 * The file itself is read only when getDocumentFile asks for it.
 */
public class InstrumentDocument implements Cloneable {

    private static Logger logger = Logger.getLogger(InstrumentDocument.class.getName());

    private boolean isNew = false;
    private String message = "";
    /**
     * Null until the row is loaded or inserted.
     */
    private Long dataFilePrimaryKey = null;
    /**
     * The instrument ID this document belongs to.
     */
    private String xrefID = null;
    private String description = null;
    private String fileName = null;
    private String filePath = null;
    /**
     * Set to Common.current() each time file data is stored.
     */
    private Timestamp loadDate = null;
    /** the file to store on insert/update, or the copy written out by getDocumentFile */
    private File dataFile = null;

    private static String[] columnNames = { "Doc ID", "Instrument ID", "Description", "File Name", "Loaded" };
    /**
     * Each class here matches what getColumn returns for that index.
     */
    private static Class[] columnClasses = { Long.class, String.class, String.class, String.class, Timestamp.class };

    /**
     * file_data is left out so listing rows does not pull the stored files.
     */
    private static String selectSQL =
        "select datafile_pk, instrument_id, description, file_name, file_path, load_date from instrument_document";
    private static String defaultSortOrder = " order by datafile_pk";
    /**
     * serial and bytea are PostgreSQL types; serial lets the database assign datafile_pk, which
     * insert reads back.
     */
    private static String[] createTableSQL = {
        "create table instrument_document \n  (\n" +
        "datafile_pk serial not null ,\n" +
        "instrument_id char(10) not null ,\n" +
        "description char(80),\n" +
        "file_name char(120),\n" +
        "file_path char(255),\n" +
        "load_date timestamp,\n" +
        "file_data bytea,\n" +
        "primary key (datafile_pk)\n  )\n"
    };
    private static String[] createIndexSQL = { "create index instrument_document_ix1 on instrument_document (instrument_id)" };
    /**
     * datafile_pk is left out of the insert so the database assigns it.
     */
    private static String insertSQL =
        "insert into instrument_document (instrument_id, description, file_name, file_path, load_date, file_data) values (?,?,?,?,?,?)";
    /**
     * Leaves the stored file alone; updateFileSQL replaces it separately.
     */
    private static String updateSQL =
        "update instrument_document set instrument_id = ?, description = ? where datafile_pk = ?";
    private static String updateFileSQL =
        "update instrument_document set file_name = ?, file_path = ?, load_date = ?, file_data = ? where datafile_pk = ?";
    private static String deleteSQL = "delete from instrument_document where datafile_pk = ?";
    private static String selectFileDataSQL = "select file_data from instrument_document where datafile_pk = ?";

    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }

    public static String getTableName() {
        return "INSTRUMENT_DOCUMENT";
    }

    public static String getColumnName(int column) {
        // No bounds check, so an index outside 0..4 throws.
        return columnNames[column];
    }

    public static Class getColumnClass(int column) {
        return columnClasses[column];
    }

    public static int getColumnCount() {
        return columnNames.length;
    }

    public static int[] getColumnWidths() {
        // Five widths, one per column in columnNames.
        return new int[] { 60, 90, 250, 150, 130 };
    }

    public static ArrayList<InstrumentDocument> selectAll() {
        return doSelect(selectSQL + defaultSortOrder, null);
    }

    public static ArrayList<InstrumentDocument> selectDocumentsForClient(String instrumentID) {
        // Matches instrument_id exactly, after doSelect trims the given ID.
        return doSelect(selectSQL + " where instrument_id = ?" + defaultSortOrder, instrumentID);
    }

    private static ArrayList<InstrumentDocument> doSelect(String sql, String key) {
        ArrayList<InstrumentDocument> items = new ArrayList<>();
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(sql);
            // Binds only when a key is given; selectAll passes null and its SQL has no
            // placeholder.
            if (key != null) psql.setString(1, key.trim());
            ResultSet rs = psql.executeQuery();
            while (rs.next()) {
                InstrumentDocument row = new InstrumentDocument();
                row.dataFilePrimaryKey = rs.getLong(1);
                // Trimming strips the padding of the char columns.
                row.xrefID = trim(rs.getString(2));
                row.description = trim(rs.getString(3));
                row.fileName = trim(rs.getString(4));
                row.filePath = trim(rs.getString(5));
                row.loadDate = rs.getTimestamp(6);
                items.add(row);
            }
            rs.close();
            psql.close();
        } catch (SQLException sexx) {
            // The error is only logged, and the caller gets whatever rows were read before it,
            // possibly none.
            logger.error(sexx);
        }
        return items;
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
        if (col == 1) return xrefID;
        if (col == 2) return description;
        if (col == 3) return fileName;
        if (col == 4) return loadDate;
        return null;
    }

    /**
     * Only the instrument and description can be set through the table; the file comes from
     * setSelectedFile.
     */
    public boolean setColumn(int col, Object value) {
        // Columns 0, 3 and 4 are refused with false; the value is cast to String, so another type
        // throws.
        if (col == 1) return setInstrumentID((String) value);
        if (col == 2) return setDescription((String) value);
        return false;
    }

    public boolean setInstrumentID(String id) {
        // An empty string stays empty rather than becoming null; checkData rejects either.
        xrefID = trim(id);
        return true;
    }

    public String getInstrumentID() {
        return xrefID;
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

    public Long getDataFilePrimaryKey() {
        return dataFilePrimaryKey;
    }

    /**
     * The file to store with the next insert or update; null keeps the stored file.
     */
    public boolean setSelectedFile(File selected) {
        // A null file is refused and any earlier selection is kept.
        if (selected == null) return false;
        dataFile = selected;
        // The bare name is what getDocumentFile later writes the copy under, and the full path is
        // stored only for reference.
        fileName = selected.getName();
        filePath = selected.getPath();
        return true;
    }

    public boolean isNew() {
        return isNew;
    }

    void setNew(boolean b) {
        isNew = b;
    }

    public String getLastErrorMessage() {
        return message;
    }

    private boolean checkData() {
        // Checks run in order and stop at the first failure, leaving its text in message.
        if (xrefID == null || xrefID.isEmpty()) {
            message = "A document must belong to an instrument.";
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
        // A stored row needs no file, but an unsaved one needs a regular file; a directory or a
        // path that does not exist fails.
        if (dataFilePrimaryKey == null && (dataFile == null || !dataFile.isFile())) {
            message = "You must select an existing file to store.";
            return false;
        }
        return true;
    }

    public boolean insert() {
        if (!checkData()) return false;
        // try-with-resources closes the stream whether or not the insert succeeds.
        try (FileInputStream fis = new FileInputStream(dataFile)) {
            loadDate = Common.current();
            // RETURN_GENERATED_KEYS asks the driver to return the datafile_pk that the database
            // assigns.
            PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL, Statement.RETURN_GENERATED_KEYS);
            psql.setString(1, xrefID);
            psql.setString(2, description);
            psql.setString(3, fileName);
            psql.setString(4, filePath);
            psql.setTimestamp(5, loadDate);
            // The length is passed as a long, so the driver knows how many bytes to read from the
            // stream.
            psql.setBinaryStream(6, fis, dataFile.length());
            psql.executeUpdate();
            ResultSet keys = psql.getGeneratedKeys();
            // If no key row comes back, the key stays null.
            if (keys.next()) dataFilePrimaryKey = keys.getLong("datafile_pk");
            keys.close();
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
     * A new row is inserted; otherwise instrument and description are written, and the stored file is
     * replaced only when a file was selected.
     */
    public boolean update() {
        // A row flagged new goes straight to insert, which checks its own data.
        if (isNew) return insert();
        if (!checkData()) return false;
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL);
            psql.setString(1, xrefID);
            psql.setString(2, description);
            psql.setLong(3, dataFilePrimaryKey);
            psql.executeUpdate();
            psql.close();
            // The selected file is not cleared afterwards, so every later update streams the same
            // file again and resets loadDate.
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
        // Without a key there is no stored row, so success is returned without a query.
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

    /**
     * Writes the stored file, under its own name, into the directory given and returns it; null
     * when there is no stored file or it cannot be written.
     */
    public File getDocumentFile(String directory) {
        // A null key, file name or directory returns null without a query.
        if (dataFilePrimaryKey == null || fileName == null || directory == null) return null;
        try {
            PreparedStatement psql = Common.getConnection().prepareStatement(selectFileDataSQL);
            psql.setLong(1, dataFilePrimaryKey);
            ResultSet rs = psql.executeQuery();
            File out = null;
            if (rs.next()) {
                // The whole stored file is read into memory at once.
                byte[] bytes = rs.getBytes(1);
                if (bytes != null) {
                    // FileOutputStream replaces any existing file with this name in the directory.
                    out = new File(directory, fileName);
                    try (FileOutputStream fos = new FileOutputStream(out)) {
                        fos.write(bytes);
                    }
                }
            }
            rs.close();
            psql.close();
            // Null when no row matched or the stored data was null.
            return out;
        } catch (SQLException | IOException ex) {
            logger.error(ex);
            message = ex.getMessage();
            return null;
        }
    }
}
