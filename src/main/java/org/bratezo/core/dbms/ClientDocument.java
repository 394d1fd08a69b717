/*
 * Maps client_document rows to objects and back, with each stored file's bytes held in the
 * file_data column. The list queries never read those bytes, so a loaded row carries only its
 * metadata until getDocumentFile copies the bytes to disk. A file attached with setSelectedFile
 * waits in dataFile until a save streams it into the row, and is then cleared so later saves write
 * only the type and description. Keys come from client_document_sequence, drawn on the first
 * insert when none is set. Saves and deletes return false with the reason in getLastErrorMessage,
 * while doSelect logs an SQL error and returns the rows read before it.
 */
package org.bratezo.core.dbms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;

/**
 * One row of client_document: a file stored in the database against a client, with its document
 * type and description. The file itself is only fetched when asked for (getDocumentFile).
 */
public class ClientDocument implements Cloneable {
    private static Logger logger = Logger.getLogger(ClientDocument.class.getName());

    /**
     * A new row makes update insert instead; a clear edited flag makes update do nothing.
     */
    private boolean isNew = false;
    private boolean isEdited = false;
    private String message = "";

    /**
     * Null until a key is drawn from the sequence or set by a caller.
     */
    private Long datafilePrimaryKey;
    private String clientID;
    private String documentType;
    private String description;
    private String filePath;
    private String fileName;
    private Timestamp loadDate;
    /**
     * The file waiting to be stored; null when nothing new has been attached since the last
     * successful save.
     */
    private File dataFile;

    /**
     * Index order for getColumn; the file path is held but not shown as a column.
     */
    private static String[] columnNames = {"PK", "Client ID", "Doc Type", "Description", "File Name", "Loaded"};
    private static Class[] columnClasses = {Long.class, String.class, String.class, String.class, String.class,
        Timestamp.class};

    private static String selectSQL = "select datafile_pk, client_id, document_type, description, file_path, "
        + "file_name, load_date from client_document";
    private static String defaultSortOrder = " order by client_id, datafile_pk";

    /**
     * The fixed-width char columns come back padded with blanks, which is why doSelect trims them;
     * description (80) and document_type (10) are the limits checkData enforces.
     */
    private static String[] createTableSQL = {
        "create table client_document \n"
        + "  (\n"
        + "datafile_pk bigint not null ,\n"
        + "client_id char(10) not null ,\n"
        + "document_type char(10),\n"
        + "description char(80),\n"
        + "file_path varchar(255),\n"
        + "file_name varchar(255),\n"
        + "load_date timestamp,\n"
        + "file_data bytea,\n"
        + "primary key (datafile_pk)\n"
        + "  )\n"};
    /**
     * This also creates the sequence that getNextSequenceNumber reads, so it must run before the
     * first insert without a key.
     */
    private static String[] createIndexSQL = {"create index client_document_client on client_document(client_id)",
        "create sequence client_document_sequence"};

    private static String insertSQL = "insert into client_document(datafile_pk, client_id, document_type, "
        + "description, file_path, file_name, load_date, file_data) values (?,?,?,?,?,?,?,?)";
    /**
     * The short update leaves the file columns and load date alone; fullUpdateSQL also replaces
     * them along with the file bytes.
     */
    private static String updateSQL = "update client_document set document_type = ?, description = ? "
        + "where datafile_pk = ?";
    private static String fullUpdateSQL = "update client_document set document_type = ?, description = ?, "
        + "file_path = ?, file_name = ?, load_date = ?, file_data = ? where datafile_pk = ?";
    private static String deleteSQL = "delete from client_document where datafile_pk = ?";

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
        return new int[] {50, 80, 80, 200, 150, 120};
    }

    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }

    public static String getTableName() {
        return "client_document";
    }

    public static ArrayList<ClientDocument> selectAll() {
        return doSelect(selectSQL + defaultSortOrder, null);
    }

    public static ArrayList<ClientDocument> selectDocumentsForClient(String client) {
        return doSelect(selectSQL + " where client_id = ?" + defaultSortOrder, client);
    }

    /**
     * With a null client the SQL has no placeholder and none is bound; otherwise the trimmed
     * client ID fills the single placeholder. The client ID, type and description are trimmed of
     * padding, while the file path and name are kept as stored.
     */
    private static ArrayList<ClientDocument> doSelect(String sql, String client) {
        ArrayList<ClientDocument> items = new ArrayList<ClientDocument>();
        try {
            PreparedStatement ps = Common.getConnection().prepareStatement(sql);
            if (client != null) {
                ps.setString(1, client.trim());
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                ClientDocument row = new ClientDocument();
                row.datafilePrimaryKey = rs.getLong(1);
                row.clientID = trim(rs.getString(2));
                row.documentType = trim(rs.getString(3));
                row.description = trim(rs.getString(4));
                row.filePath = rs.getString(5);
                row.fileName = rs.getString(6);
                row.loadDate = rs.getTimestamp(7);
                items.add(row);
            }
            rs.close();
            ps.close();
        } catch (SQLException ex) {
            logger.error(ex);
        }
        return items;
    }

    private static String trim(String s) {
        return (s == null) ? null : s.trim();
    }

    /**
     * Next key from client_document_sequence, or null when the sequence cannot be read.
     */
    public static Long getNextSequenceNumber() {
        try {
            PreparedStatement ps = Common.getConnection().prepareStatement("select nextval('client_document_sequence')");
            ResultSet rs = ps.executeQuery();
            // An empty result gives null, the same as a failed query.
            Long next = rs.next() ? rs.getLong(1) : null;
            rs.close();
            ps.close();
            return next;
        } catch (SQLException ex) {
            logger.error(ex);
            return null;
        }
    }

    Object getColumn(int columnIndex) {
        if (columnIndex == 0) return datafilePrimaryKey;
        if (columnIndex == 1) return clientID;
        if (columnIndex == 2) return documentType;
        if (columnIndex == 3) return description;
        if (columnIndex == 4) return fileName;
        if (columnIndex == 5) return loadDate;
        return null;
    }

    /**
     * Only the document type and description can be changed in a cell; the file goes through the
     * document dialog.
     */
    protected boolean setColumn(int column, Object value) {
        // Anything that is not a String is refused for every column; null clears the type, or
        // clears the description, which then fails checkData at save time.
        if (value != null && !(value instanceof String)) return false;
        if (column == 2) return setDocumentType((String) value);
        if (column == 3) return setDescription((String) value);
        return false;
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

    public Long getDataFilePrimaryKey() {
        return datafilePrimaryKey;
    }

    /**
     * Does not mark the row edited; insert uses a key set here instead of drawing one.
     */
    public void setDataFilePrimaryKey(Long pk) {
        datafilePrimaryKey = pk;
    }

    public String getClientID() {
        return clientID;
    }

    /**
     * Not reachable from a table cell, so the client is only set through code.
     */
    public void setClientID(String id) {
        clientID = trim(id);
        isEdited = true;
    }

    public String getDocumentType() {
        return documentType;
    }

    public boolean setDocumentType(String type) {
        documentType = trim(type);
        isEdited = true;
        return true;
    }

    public String getDescription() {
        return description;
    }

    public boolean setDescription(String text) {
        description = trim(text);
        isEdited = true;
        return true;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public Timestamp getLoadDate() {
        return loadDate;
    }

    /**
     * Attaches a new file; the next save stores it in place of the one held. A null file keeps
     * the stored one.
     */
    public boolean setSelectedFile(File selectedFile) {
        // Returns false and keeps any file already attached.
        if (selectedFile == null) return false;
        dataFile = selectedFile;
        filePath = selectedFile.getPath();
        fileName = selectedFile.getName();
        isEdited = true;
        return true;
    }

    /**
     * The file check runs only when a file is attached; isFile refuses a path that is missing or
     * is a directory. The client ID length is not checked here.
     */
    private boolean checkData() {
        if (clientID == null || clientID.isEmpty()) {
            message = "A document must belong to a client.";
            return false;
        }
        if (description == null || description.isEmpty()) {
            message = "A blank or null document description is not permitted.";
            return false;
        }
        if (description.length() > 80) {
            message = "Descriptions must be no more than 80 characters in length.";
            return false;
        }
        if (documentType != null && documentType.length() > 10) {
            message = "Document types must be no more than 10 characters in length.";
            return false;
        }
        if (dataFile != null && !dataFile.isFile()) {
            message = "The file " + dataFile.getPath() + " cannot be read.";
            return false;
        }
        return true;
    }

    /**
     * The steps run in order: check fields, require a file, take a key, stamp the load date, then
     * stream. A key or load date taken before a failed write is kept, so a retry reuses it rather
     * than drawing a new one.
     */
    public boolean insert() {
        if (!checkData()) return false;
        if (dataFile == null) {
            message = "A document file must be selected.";
            return false;
        }
        if (datafilePrimaryKey == null) datafilePrimaryKey = getNextSequenceNumber();
        if (datafilePrimaryKey == null) {
            message = "No key could be read from client_document_sequence.";
            return false;
        }
        if (loadDate == null) loadDate = Common.current();
        try (FileInputStream fis = new FileInputStream(dataFile);
             PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL)) {
            int i = 1;
            psql.setLong(i++, datafilePrimaryKey);
            psql.setString(i++, clientID);
            psql.setString(i++, documentType);
            psql.setString(i++, description);
            psql.setString(i++, filePath);
            psql.setString(i++, fileName);
            psql.setTimestamp(i++, loadDate);
            // The driver reads the stream during executeUpdate, and the try block closes it
            // afterwards whether or not the insert succeeds.
            psql.setBinaryStream(i++, fis, dataFile.length());
            psql.executeUpdate();
            // The file is now stored; later saves leave it alone unless another one is attached.
            dataFile = null;
            isNew = false;
            isEdited = false;
            message = "";
            return true;
        } catch (SQLException | IOException ex) {
            logger.error(ex);
            message = ex.getMessage();
            return false;
        }
    }

    /**
     * New rows are inserted. With a newly attached file the stored file is replaced too;
     * otherwise only the type and description are written.
     */
    public boolean update() {
        // Returns true at once when nothing was edited; otherwise the write used depends on
        // whether a new file is attached.
        if (isNew) return insert();
        if (!isEdited) return true;
        if (!checkData()) return false;
        try {
            int affectedRows;
            if (dataFile != null) {
                // The load date moves to now before the write, so it stays changed in memory even
                // when the write fails.
                loadDate = Common.current();
                try (FileInputStream fis = new FileInputStream(dataFile);
                     PreparedStatement psql = Common.getConnection().prepareStatement(fullUpdateSQL)) {
                    psql.setString(1, documentType);
                    psql.setString(2, description);
                    psql.setString(3, filePath);
                    psql.setString(4, fileName);
                    psql.setTimestamp(5, loadDate);
                    psql.setBinaryStream(6, fis, dataFile.length());
                    psql.setLong(7, datafilePrimaryKey);
                    affectedRows = psql.executeUpdate();
                }
                // The attached file is dropped only when exactly one row took it, so a failed
                // replace is tried again on the next save.
                if (affectedRows == 1) dataFile = null;
            } else {
                try (PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL)) {
                    psql.setString(1, documentType);
                    psql.setString(2, description);
                    psql.setLong(3, datafilePrimaryKey);
                    affectedRows = psql.executeUpdate();
                }
            }
            // Zero rows means no stored row has this key, for example when it was deleted
            // elsewhere.
            if (affectedRows != 1) {
                message = "Update of document " + datafilePrimaryKey + " changed " + affectedRows + " rows.";
                return false;
            }
            isEdited = false;
            message = "";
            return true;
        } catch (SQLException | IOException ex) {
            logger.error(ex);
            message = ex.getMessage();
            return false;
        }
    }

    /**
     * A row with no key was never stored, so it is only reset and counts as deleted; otherwise
     * exactly one row must be removed, and any other count returns false.
     */
    public boolean delete() {
        if (datafilePrimaryKey == null) {
            isNew = false;
            isEdited = false;
            message = "";
            return true;
        }
        try (PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL)) {
            psql.setLong(1, datafilePrimaryKey);
            int affectedRows = psql.executeUpdate();
            if (affectedRows != 1) {
                message = "Attempted deletion of " + affectedRows + " rows!";
                return false;
            }
            isNew = false;
            isEdited = false;
            message = "";
            return true;
        } catch (SQLException ex) {
            logger.error(ex);
            message = ex.getMessage();
            return false;
        }
    }

    /**
     * Writes the stored file into the given directory under its own name and returns it; null
     * when there is no stored file or it cannot be written.
     */
    public File getDocumentFile(String directory) {
        // The whole file is read into memory, and any file of the same name already in the
        // directory is overwritten.
        try (PreparedStatement ps = Common.getConnection().prepareStatement(
                "select file_data from client_document where datafile_pk = ?")) {
            ps.setLong(1, datafilePrimaryKey);
            ResultSet rs = ps.executeQuery();
            byte[] bytes = rs.next() ? rs.getBytes(1) : null;
            rs.close();
            if (bytes == null || fileName == null) return null;
            // The stored name is trimmed before being joined to the directory.
            File out = new File(directory, fileName.trim());
            try (FileOutputStream fos = new FileOutputStream(out)) {
                fos.write(bytes);
            }
            return out;
        } catch (SQLException | IOException ex) {
            logger.error(ex);
            message = ex.getMessage();
            return null;
        }
    }

    /**
     * A shallow copy: the copy shares the attached file and load date objects with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
