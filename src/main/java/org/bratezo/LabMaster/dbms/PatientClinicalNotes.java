/*
 * Maps clinical notes between objects and a patient_notes table keyed by patient ID and
 * observation date, and supplies that table's SQL text and display column metadata to a table
 * model. Each instance carries one note: insert, update and delete run prepared statements on
 * Common's main connection and, when mirroring is enabled and a mirror connection exists, repeat
 * the same statement on the mirror only after the main one succeeded. Reads share one static
 * SQLWrapper, whose rows come back as Vectors in selectSQL's column order and are turned into
 * objects by create. An insert for a key that already has a note appends the new text to it and
 * runs an update instead. main configures logging and Common, then runs migrateData, which folds
 * the line-numbered rows of pat_hist into one note per patient and date.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class PatientClinicalNotes implements Cloneable {
    
    private static Logger logger = Logger.getLogger(PatientClinicalNotes.class.getName());   
    /**
     * Shared by every instance and every static select, so each user sets the connection just
     * before it queries and reads the data straight after.
     */
    protected static SQLWrapper query = new SQLWrapper();

    /**
     * historyText is the full note and shortCommentText a prefix of it for the table; patientID
     * and observationDate together form the row key for update and delete.
     */
    private String  patientID           = null;
    private Date    observationDate     = null;
    private String  historyText         = null;
    private String  shortCommentText    = null;
    
    /**
     * The column order here fixes the element indexes 0, 1 and 2 that create reads.
     */
    private static String selectSQL = 
    "select patient_id,\n" +
    " obs_date,\n" +
    " clinical_notes\n" +
    " from patient_notes";
    
    private static String selectIfxDataSQL = "select patient_id,\n" +
    " obs_date,\n" +
    " line_num,\n" +
    " r_text\n" +
    " from pat_hist";

    private static String[] createTableSQL = {
        "create table patient_notes\n" +
        "  (\n" +
        "patient_id char(10) not null ,\n" +
        "obs_date date not null ,\n" +
        "clinical_notes character varying(2048)\n" +
        "  )\n"
    };
    
    /**
     * Parameters are bound in this order by doInsert: patient, date, text.
     */
    private static String insertSQL =
    "insert into patient_notes(patient_id,\n" +
    "obs_date,\n" +
    "clinical_notes\n" +
    ") values (?,?,?)";
    
    /**
     * The text is parameter 1 and the key follows, matching the binding order in doUpdate.
     */
    private static String updateSQL =
    "update patient_notes set clinical_notes = ?\n" +
    " where patient_id = ? and obs_date = ?\n";

    /**
     * The unique index allows at most one note per patient and date, which is why insert appends
     * to an existing note instead of adding a second row.
     */
    private static String[]    createIndexSQL = { 
            "CREATE UNIQUE INDEX patientnotes_ix1" +
            " ON patient_notes(patient_id, obs_date)" 
    };

    private static String[] columnNames = {
        "Patient ID",
        "Date",
        "Notes"
    };
    
    /**
     * The display columns leave out the patient ID, so display index 0 is the date and 1 the
     * notes, matching getColumn.
     */
    private static String[] displayColumnNames = {
        "Date",
        "Notes"
    };
    
    private static Class[] columnTypes = { 
        String.class,
        Date.class,
        String.class 
    };
    
    private static Class[] displayColumnTypes = { 
        Date.class,
        String.class 
    };
    
    
    public PatientClinicalNotes() {
    }
    
    
    /**
     * A column outside 0..1 throws ArrayIndexOutOfBoundsException from the array access.
     */
    public static Class getColumnClass(int column) throws IndexOutOfBoundsException {
        return displayColumnTypes[column];
    }
    
    public static int getColumnCount() {
        return displayColumnNames.length;
    }
    
    public static String getDisplayColumnName(int column)  {
        return PatientClinicalNotes.displayColumnNames[column];
    }
    
    
    /**
     * Column 0 gives the date and column 1 the short comment, not the full text; any other index
     * gives null.
     */
    public Object getColumn(int col) {
        if (col == 0) {
            return observationDate;
        } else if (col == 1) {
            return shortCommentText;
        } else {
            return null;
        }
    }
    
    
    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }
    
    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }
    
    public static String getInsertSQL() {
        return insertSQL;
    }
    
    public static String getUpdateSQL() {
        return updateSQL;
    }
    
    public static String getSelectSQL() {
        return PatientClinicalNotes.selectSQL;
    }
    
    public static String getDeleteSQL() {
        return "delete from patient_notes where patient_id = ? and obs_date = ?";
    }
    
    public static String getTableName() {
        return "PATIENT_NOTES";
    }
    
    /**
     * The row is found by patientID and observationDate. The mirror delete runs only after the
     * main delete succeeded, and its result does not change the returned value; a failure
     * preparing or closing a statement gives false.
     */
    public boolean delete() {
        try {
            PreparedStatement deletePsql = Common.getConnection().prepareStatement(getDeleteSQL());
            boolean deleteOK = doDelete(deletePsql, true);
            
            if (deleteOK && Common.isDataMirroringEnabled()) {
                Connection mirrorConn = Common.getMirrorConnection();
                if (mirrorConn != null) {
                    PreparedStatement mirrorsql = mirrorConn.prepareStatement(getDeleteSQL());
                    doDelete(mirrorsql, false);
                    mirrorsql.close();
                }
            }
            deletePsql.close();
            return deleteOK;
        } catch (SQLException sex) {
            logger.error(sex);
            return false;
        }
    }
    
    /**
     * The result is false only when preparing or closing a statement throws; a failed main update
     * is logged at debug level and the mirror is then skipped.
     */
    public boolean update() {
        try {
            PreparedStatement updatePsql = Common.getConnection().prepareStatement(getUpdateSQL());
            boolean updateOK = doUpdate(updatePsql, true);
            
            if (updateOK) {
                if ( Common.isDataMirroringEnabled() ) {
                    Connection mirrorConn = Common.getMirrorConnection();
                    if (mirrorConn != null) {
                        PreparedStatement mirrorsql = mirrorConn.prepareStatement(getUpdateSQL());
                        boolean mirrorUpdateOK = doUpdate(mirrorsql, false);
                        mirrorsql.close();
                    }
                }
            } else {
                logger.debug("Patient History update failed.");
            }
            
            updatePsql.close();
        } catch (SQLException sex) {
            logger.error(sex);
            return false;
        }
        return true;
    }
    
    
    /**
     * Reads all of pat_hist ordered by patient, date and line number and concatenates r_text of
     * consecutive rows with the same key. Example: (P1,d1,1,"ab"), (P1,d1,2,"cd"), (P2,d1,1,"x")
     * inserts P1/d1 "abcd" when the P2 row arrives, and P2/d1 "x" after the loop.
     */
    private void migrateData() {
        String oldText = "";
        String sql = "select patient_id, obs_date, line_num, r_text from pat_hist  order by patient_id, obs_date, line_num";
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        String lastPID = null;
        java.sql.Date lastOD = null;
        int lastLineNumber = 0;
        boolean firstPass = true;
        
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i=0; i<dataSet.size(); i++) {
                Vector currentRow   = (Vector)dataSet.elementAt(i);

                String PID          = (String)currentRow.elementAt(0);
                java.sql.Date OD    = (java.sql.Date)currentRow.elementAt(1);
                int LN              = ((Number)currentRow.elementAt(2)).intValue();
                String lineData     = (String)currentRow.elementAt(3);
                // Seeding the last key from the first row keeps that row from triggering a write
                // of an empty group.
                if (firstPass) {
                    lastPID = PID;
                    lastOD = OD;
                }

                // Since rows are sorted by date within a patient, "not after" can only mean the
                // same date while the patient is unchanged; patient IDs are compared ignoring
                // case.
                if (lastPID.equalsIgnoreCase(PID) && !OD.after(lastOD)) {
                    //  We are still in data for this PID and OBSDate.
                } else {
                    // OK.  We have to write this data back as a new row.
                    //
                    PatientClinicalNotes pcn = new PatientClinicalNotes();
                    pcn.setPatientID(lastPID);
                    pcn.setObservationDate(lastOD);
                    pcn.setCommentText(oldText);
                    // insert skips blank text and merges with a note already stored for the same
                    // key.
                    pcn.insert();
                    oldText = "";
                }
                lastPID = PID;
                lastOD = OD;
                // Null text lines add nothing but still keep their group open.
                if (lineData != null) {
                    oldText += lineData;
                }
                firstPass = false;
            }
            // With no rows firstPass stays true, so nothing is written.
            if (!firstPass) {
                // Write back the data collected for the final PID and OBSDate.
                PatientClinicalNotes pcn = new PatientClinicalNotes();
                pcn.setPatientID(lastPID);
                pcn.setObservationDate(lastOD);
                pcn.setCommentText(oldText);
                pcn.insert();
            }
        }
    }
    
    
    // Doubles single quotes so a value can be embedded in a quoted SQL literal.
    private static String escapeSQL(String value) {
        return (value == null) ? null : value.replace("'", "''");
    }
    
    
    private void appendOldDataIfRequired() {
        String oldText = "";
        String sql = 
            "select line_num, r_text from pat_hist " +
            " where patient_id = '" + escapeSQL(patientID.trim()) + "'" +
            " and obs_date = " + Common.getSQLDate(observationDate) +
            " order by line_num";
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i=0; i<dataSet.size(); i++) {
                Vector currentRow   = (Vector)dataSet.elementAt(i);     
                String lineData     = (String)currentRow.elementAt(1);
                if (lineData != null) {
                    oldText += lineData;
                }
            }
            oldText = oldText.trim();
            if (!oldText.isEmpty()) {
                historyText = oldText;
            }
        }
    }

    /**
     * Binds text, patient and date in updateSQL's order; an SQLException is logged and reported as
     * false.
     */
    private boolean doUpdate(PreparedStatement psql, boolean isMaster) {
        try {
            psql.setString(1, historyText);
            psql.setString(2, patientID);
            psql.setDate(3, observationDate);

            psql.executeUpdate();
            return true;

        } catch (SQLException ex) {
            logger.error(ex);
            return false;
        }
    }

    /**
     * The text is passed in rather than read from the field, and the binding follows insertSQL's
     * order.
     */
    private boolean doInsert(PreparedStatement psql, String histText, boolean isMaster) {
        try {
            psql.setString(1, patientID);
            psql.setDate(2, observationDate);
            psql.setString(3, histText);
            psql.executeUpdate();
            return true;
        } catch (SQLException ex) {
            logger.error("Cannot insert for patient " + patientID + " and date " + observationDate, ex);
            return false;
        }
    }
    
    private boolean doDelete(PreparedStatement psql, boolean isMaster) {
        try {
            psql.setString(1, patientID);
            psql.setDate(2, observationDate);
            psql.executeUpdate();
            return true;
        } catch (SQLException ex) {
            logger.error(ex);
            return false;
        }
    }
    
    
    /**
     * A null or blank note returns true without touching the database.
     */
    public boolean insert() {
        if (historyText == null || historyText.trim().isEmpty()) {
            return true;
        }
        
        logger.trace("Inserting patient history entry.");

        try {
            // A row already stored for this patient and date switches to the append-and-update
            // path below.
            PatientClinicalNotes lastInsert = getLastEntryForPatientAndDate(patientID,observationDate);
            
            if (lastInsert == null) {
                PreparedStatement insertPsql = Common.getConnection().prepareStatement(getInsertSQL());
                boolean insertOK = doInsert(insertPsql, historyText, true);
                
                if (insertOK) {
                    if ( Common.isDataMirroringEnabled() ) {
                        Connection mirrorConn = Common.getMirrorConnection();
                        if (mirrorConn != null) {                
                            PreparedStatement mirrorsql = mirrorConn.prepareStatement(getInsertSQL());
                            boolean mirrorinsertOK = doInsert(mirrorsql, historyText, false);
                            mirrorsql.close();
                        }
                    }
                } else {
                    logger.debug("Patient History insert failed.");
                }
                insertPsql.close();
                return insertOK;
            } else {
                // Example: stored "BP normal" and new "  recheck " become "BP normal\n\nrecheck",
                // which update then writes over the stored text.
                historyText = lastInsert.getCommentText() + "\n\n" + historyText.trim();
                return update();
            }            
            
        } catch (SQLException ex) {
            logger.error(ex);
            return false;
        }
    }
    
    
    /**
     * The date subquery reads patient_notes, so the row with the latest notes date is found. Only
     * the first matching row is returned; null when there is none.
     */
    public static PatientClinicalNotes selectLatestByPatientID(String ID) {
        // The ID is trimmed and quote-escaped into a literal in both the outer query and the
        // subquery; a null ID throws NullPointerException at trim.
        String sql = PatientClinicalNotes.getSelectSQL() + 
            " where patient_id = " + "'" + escapeSQL(ID.trim()) + "'" +
            " and obs_date = (select max(obs_date) from patient_notes where patient_id = " +
            "'" + escapeSQL(ID.trim()) + "'" + ")" ;
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        
        Vector  dataSet     = query.getData();
        if (dataSet != null) {
            for (int i=0; i<dataSet.size(); i++) {
                Vector currentRow   = (Vector)dataSet.elementAt(i);

                PatientClinicalNotes newRow = new PatientClinicalNotes();
                newRow.setPatientID(ID);
                newRow.create(currentRow);
                return newRow;
            }
        }
        return null;
    }
    
    
    /**
     * Notes come in date order, and an empty list rather than null is returned when there are
     * none.
     */
    public static ArrayList<PatientClinicalNotes> selectAllForPatientID(String ID) {
        ArrayList<PatientClinicalNotes> rows = new ArrayList<PatientClinicalNotes>();
        String sql = PatientClinicalNotes.getSelectSQL() + 
            " where patient_id = " + "'" + escapeSQL(ID.trim()) + "'" + " order by patient_id, obs_date";
        
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        Vector  dataSet     = query.getData();
        
        if (dataSet != null) {
            for (int i=0; i<dataSet.size(); i++) {
                Vector currentRow   = (Vector)dataSet.elementAt(i);
                PatientClinicalNotes newRow = new PatientClinicalNotes();
                newRow.create(currentRow);
                rows.add(newRow);
            }
        }
        return rows;
    }
    
    
    /**
     * Every patient's notes, ordered by patient and then date; an empty list when the table has
     * none.
     */
    public static ArrayList<PatientClinicalNotes> selectAll() {
        ArrayList<PatientClinicalNotes> rows = new ArrayList<PatientClinicalNotes>();
        String sql = PatientClinicalNotes.getSelectSQL() + " order by patient_id, obs_date";
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        Vector  dataSet     = query.getData();
        
        if (dataSet != null) {
            for (int i=0; i<dataSet.size(); i++) {
                Vector currentRow   = (Vector)dataSet.elementAt(i);
                PatientClinicalNotes newRow = new PatientClinicalNotes();
                newRow.create(currentRow);
                rows.add(newRow);
            }
        }
        return rows;
    }

    
    /**
     * With the unique index at most one row matches; null when none does, since doSelect gives
     * null for an empty result.
     */
    private static PatientClinicalNotes getLastEntryForPatientAndDate(String patient, Date date) {
        String sql = PatientClinicalNotes.getSelectSQL() + 
            " where patient_id = " + "'" + escapeSQL(patient) + "'" +
            " and obs_date = " + Common.getSQLDate(date);
        ArrayList<PatientClinicalNotes> obsSet = doSelect(sql);
        if (obsSet != null && obsSet.size() > 0) {
            return obsSet.get(obsSet.size()-1);
        }
        return null;
    }
    
    
    /**
     * Returns null, not an empty list, when the query yields no rows.
     */
    private static ArrayList<PatientClinicalNotes> doSelect(String sql) {
        ArrayList<PatientClinicalNotes> items = new ArrayList<PatientClinicalNotes>();
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        Vector  dataSet  = query.getData();
        if (dataSet != null) {
            for (int i=0; i<dataSet.size(); i++) {
                Vector currentRow   = (Vector)dataSet.elementAt(i);
                PatientClinicalNotes row = new PatientClinicalNotes();
                row.create(currentRow);
                items.add(row);
            }
        }
        return (items.size() > 0) ? items : null;
    }
    
    
    /**
     * Element indexes assume selectSQL's column order; setCommentText also derives the short
     * comment.
     */
    private void create(Vector currentRow) {
        setPatientID( (String)currentRow.elementAt(0));
        setObservationDate( (java.sql.Date)currentRow.elementAt(1));
        setCommentText((String)currentRow.elementAt(2));
    }

        
    public void setObservationDate(Date today) {
        this.observationDate = today;
    }
    
    public Date getObservationDate() {
        return observationDate;
    }
    
    public void setPatientID(String ID) {
        this.patientID = ID;
    }
    
    public String getPatientID() {
        return this.patientID;
    }
    
    /**
     * When the trimmed text is over 60 characters, the short comment is the first 60 characters of
     * the untrimmed text, so leading spaces count; otherwise it is the trimmed text. A null or
     * empty text leaves the previous short comment in place.
     */
    public void setCommentText(String text) {
        this.historyText = text;
        if (historyText != null && !historyText.isEmpty()) {
            if (historyText.trim().length() > 60) {
                this.shortCommentText = historyText.substring(0,60);
            } else {
                this.shortCommentText = historyText.trim();
            }
        }
    }
    
    public String getCommentText() {
        return this.historyText;
    }
    
    /**
     * Overrides the prefix derived by setCommentText.
     */
    public void setShortComment(String s) {
        this.shortCommentText = s;
    }
    
    public String getShortComment() {
        return this.shortCommentText;
    }

    /**
     * Object.clone gives a shallow copy, so the clone shares the same String and Date objects with
     * the original.
     */
    @Override
    public Object clone() throws java.lang.CloneNotSupportedException {
        return super.clone();
    }


    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        // No arguments use fixed default paths; one argument configures logging only and leaves
        // Common unbuilt; two arguments give the Common configuration first and the logging
        // configuration second.
        if (args.length == 0) {
            PropertyConfigurator.configure("/home/labuser/log4j.properties");
            Common.build("/home/labuser/testLabdbms.conf");
        } else if (args.length == 1) {
            PropertyConfigurator.configure(args[0]);
        } else if (args.length == 2) {
            PropertyConfigurator.configure(args[1]);
            Common.build(args[0]);
        }
        
        
        PatientClinicalNotes patClinNotes = new PatientClinicalNotes();
        
        patClinNotes.migrateData();
                
    }
    
    
}
