/*
 * Maps rows of the sample table to Sample objects and back, and also supplies the table's schema
 * SQL, column metadata for table display, sample ID checks and a one-line SQL export for offline
 * entry. Reads build a select statement from getSelectSQL plus a filter and sort order, run it
 * through the shared static SQLWrapper, and unpack each returned Vector row with create. Writes
 * (insert, update, delete, patient move, reported date) prepare a parameterised statement on the
 * primary connection, bind it in a private helper, and only when that succeeds run the same
 * statement on the mirror connection if Common reports mirroring enabled. The mirror's outcome is
 * logged but never changes the returned result. Instance writes share lastErrorMessage, which
 * holds the last database error text and is cleared when a write changes exactly one row.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.LabMasterException;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;

/**
 * Each instance holds one sample row; setters trim and normalise text on the way in and getters
 * trim and cut text to the database column widths on the way out, so values bound to SQL always
 * come through the getters. Cloning is the shallow Object.clone, so a copy shares the same
 * Timestamp, Date and Connection objects as the original.
 */
public class Sample implements Cloneable {

	//
	//	For the purposes of table display
	//
    private static Logger logger = Logger.getLogger(Sample.class.getName());
    /**
     * Shared by every static read in this class: each caller sets its connection to
     * Common.getConnection(), runs executeQuery, then reads getData, and those three calls depend
     * on one another through this single object's state.
     */
    private static SQLWrapper query = new SQLWrapper();
    /**
     * Holds the localized text of the last SQLException seen by insert, update or delete; a write
     * that changes exactly one row sets it back to null, and doDelete never touches it.
     */
    private String lastErrorMessage = null;
    /**
     * These display column positions run from 1 to 11, while columnNames, columnTypes and
     * getColumn index from 0, so constant k refers to array index k - 1 (SAMPLE_ID = 1 is index 0,
     * "Sample ID").
     */
    public static int SAMPLE_ID = 1;
    public static int PATIENT_ID = 2;
    public static int COLLECTOR_ID = 3;
    public static int LOCATION_ID = 4;
    public static int COLLECTED_DATE = 5;
    public static int CONDITION = 6;
    public static int HAD_MILK = 7;
    public static int REMARKS = 8;
    public static int RECEIVED_DATE = 9;
    public static int REPORTED_DATE = 10;
    public static int DATA_ENTRY_PERSON = 11;

    /**
     * Header labels for the eleven display columns, in the same order as getColumn indexes 0 to 10
     * and as columnTypes; reordering one of the three without the others mislabels or mistypes a
     * column.
     */
    private static String[] columnNames = {
            "Sample ID",
            "Patient ID",
            "Doctor ID",
            "Hospital ID",
            "Collected",
            "Condition",
            "Had Milk",
            "Comments",
            "Received",
            "Reported",
            "Entered By"
    };

    /**
     * The class of the value getColumn returns at each index: collected and received are
     * Timestamps, reported is a Date, and every other column is a String.
     */
    private static Class[] columnTypes = {
            String.class,
            String.class,
            String.class,
            String.class,
            java.sql.Timestamp.class,
            String.class,
            String.class,
            String.class,
            java.sql.Timestamp.class,
            java.sql.Date.class,
            String.class
    };

    /**
     * Twelve is the longest form isSampleCodeAcceptable and getNextSampleID handle, the all-digit
     * twelve-character ID.
     */
    public static int MAXIMUM_SAMPLE_ID_LENGTH = 12;

    /**
     * Returns the array itself, not a copy, so a caller that changes an element changes the labels
     * seen by every later caller.
     */
    public static String[] getColumnNames() {
        return columnNames;
    }

    /**
     * Also returns the shared array itself rather than a copy.
     */
    public static Class[] getColumnClasses() {
        return columnTypes;
    }

    ;

    /**
     * An index outside 0 to 10 throws ArrayIndexOutOfBoundsException before the null check is
     * reached; the empty string is only for a null entry inside the array.
     */
    public static String getColumnName(int column) {
        if (columnNames[column] != null) {
            return columnNames[column];
        }
        return "";
    }

    public static Class getColumnClass(int column) {
        return columnTypes[column];
    }

    ;

    /**
     * Gives 11, the length of columnNames, so getColumn indexes 11 to 13 lie beyond the counted
     * display columns.
     */
    public static int getColumnCount() {
        return columnNames.length;
    }

    ;



    /**
     * Finds the sample with the earliest receipt time by matching recieved (the schema's spelling)
     * against a min() subquery for the same trimmed, quoted patient ID. Samples with a null
     * recieved are ignored by min(), and if all are null the subquery yields NULL, equality never
     * holds and the result is null. When several samples share the earliest time, the default sort
     * by sample_id makes the lowest sample ID win.
     */
    public static Sample getFirstReceivedSampleForPatient(String patientID) {
        if (patientID == null) {
            logger.warn("method passed null Patient - cannot find sample.");
            return null;
        }
        /*
        select
        *
        from sample
        where source_id = '<current patient''
        and recieved = (
           select min(recieved)
           from sample
           where source_id='<current patient''
        )
        */
        String sql =
                " where source_id = " + StringUtilities.quoteString(patientID.trim()) +
                 " and recieved = (select min(recieved)" +
                 " from sample" +
                 " where source_id = " + StringUtilities.quoteString(patientID.trim()) +
                 ")";
        // selectByFilter returns null rather than an empty list when nothing matches, so both
        // checks are needed.
        ArrayList<Sample> set = Sample.selectByFilter(sql);
        if (set != null && set.size() > 0) {
            return set.get(0);
        }
        return null;
    }


    /**
     * Picks whichever of the first-collected and first-received samples happened earlier; either
     * may be null, and when both are null the result is null. Both lookups may return the same
     * sample.
     */
    public static Sample getEarliestSampleForPatient(String patientID) {
        Sample firstCollected = Sample.getFirstCollectedSampleForPatient(patientID);
        Sample firstReceived = Sample.getFirstReceivedSampleForPatient(patientID);
        if (firstReceived == null) {
            return firstCollected;
        }
        if (firstCollected == null) {
            return firstReceived;
        }
        // The first-collected sample always has a non-null collection time and the first-received
        // sample a non-null receipt time, because each was matched by equality with a min() value.
        // The comparison is strict, so a tie goes to the received sample: collected 09:00 and
        // received 09:00 returns firstReceived.
        if (firstCollected.getCollectionTimestamp().before(firstReceived.getReceiptTimestamp())) {
            return firstCollected;
        }
        return firstReceived;
    }



    /**
     * Same shape as the first-received lookup, but compares the collected column; ties on the
     * earliest collection time again resolve to the lowest sample ID through the default sort.
     */
    public static Sample getFirstCollectedSampleForPatient(String patientID) {
        if (patientID == null) {
            logger.warn("method passed null Patient - cannot find sample.");
            return null;
        }
        /*
        select
        *
        from sample
        where source_id = '<current patient''
        and collected = (
           select min(collected)
           from sample
           where source_id='<current patient''
           and collected is not null)
        )
        */
        String sql =
                " where source_id = " + StringUtilities.quoteString(patientID.trim()) +
                " and collected = (select min(collected)" +
                " from sample" +
                " where source_id = " + StringUtilities.quoteString(patientID.trim()) +
                " and collected is not null" +
                ")";
        // A null list means no sample for this patient has a collection time.
        ArrayList<Sample> set = Sample.selectByFilter(sql);
        if (set != null && set.size() > 0) {
            return set.get(0);
        }
        return null;
    }


    /**
     * Finds the sample with the greatest receipt time for the trimmed patient ID; when several
     * share that time the default sort returns the lowest sample ID, and a patient whose samples
     * all lack a receipt time gets null.
     */
    public static Sample getLatestSampleForPatient(String patientID) {
        if (patientID == null) {
            logger.warn("method passed null Patient - cannot find sample.");
            return null;
        }
        /*
        select
        *
        from sample
        where source_id = '<current patient''
        and recieved = (
           select max(recieved)
           from sample
           where source_id='<current patient''
        )
        */
        String sql =
                " where source_id = " + StringUtilities.quoteString(patientID.trim()) +
                        " and recieved = (select max(recieved)" +
                        " from sample" +
                        " where source_id = " + StringUtilities.quoteString(patientID.trim()) +
                        ")";
        ArrayList<Sample> set = Sample.selectByFilter(sql);
        if (set != null && set.size() > 0) {
            return set.get(0);
        }
        return null;
    }

    /**
     * check whether a sample ID is of the standard form
     * i.e. two letters followed by 6 numerics, or 9 or 12 numerics
     *
     * @param candidate - the candidate sample ID.
     * @return boolean. true if candidate is a compliant ID
     * text string.
     */
    public static boolean isSampleCodeAcceptable(String candidate) {
        // A null candidate is rejected before any trimming, so callers need no null check of their
        // own.
        if (candidate == null) {
            return false;
        }
        // Eight-character form: two letters then a numeric tail. For example "AB123456" passes,
        // while "AB12X456" fails when the tail is parsed.
        if (candidate.trim().length() == 8) {
            char[] data = candidate.toCharArray();
            if (!Character.isLetter(data[0])) {
                return false;
            }
            if (!Character.isLetter(data[1])) {
                return false;
            }
            // The numeric tail is everything after the first two characters.
            String value = candidate.substring(2);
            int testVal;
            try {
                // The incremented value is never used; only whether parsing throws decides the
                // result.
                testVal = new Integer(value).intValue() + 1;
            } catch (NumberFormatException nex) {
                return false;
            }
            return true;
        } else if (candidate.trim().length() == 9 || candidate.trim().length() == 12) {
            long testVal;
            try {
                testVal = new Long(candidate.trim()).intValue() + 1;
            } catch (NumberFormatException nex) {
                return false;
            }
            return true;
        }
        return false;
    }

    private static boolean DEBUG = true;
    /**
     * Stored trimmed by setSampleID; it is the primary key and the where-clause value for update
     * and delete.
     */
    private String sampleID;
    private String patientID;
    private String collectorID;
    private String locationID;
    /**
     * Collection and receipt are full timestamps, while the reported value is a plain SQL date,
     * matching the column types in createTableSQL.
     */
    private Timestamp collectedOn;
    private String sampleCondition;
    private String hadMilk;
    private String remarks;
    private Timestamp receivedOn;
    private Date reportedOn;
    private String enteredBy;
    private String sampleType;
    private String internalXRef;
    private String externalXRef;
    /**
     * Boolean objects rather than primitives, so each consent can also be unknown; a null flag is
     * bound with an explicit boolean SQL type on insert and update.
     */
    private Boolean collectionConsentFlag;
    private Boolean researchConsentFlag;
    private Boolean storageConsentFlag;
    /**
     * The connection instance writes use. It is null after the no-argument constructor and is
     * filled from Common.getConnection() the first time update, delete, insert or
     * selectLatestSample finds it null, then kept.
     */
    private Connection conn;

    /**
     * Used by the select paths, which fill fields through create; conn stays null until a write
     * asks for a connection.
     */
    public Sample() {
	}

    /**
     * Preloads the connection used by insert, update and delete, so they skip the
     * Common.getConnection() lookup.
     */
    public Sample(Connection c) {
        conn = c;
    }

    public static String getTableName() {
        return "SAMPLE";
    }

    /**
     * DDL for creating the table; the index statements come separately from getCreateIndexSQL.
     */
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
     * The seventeen selected columns are in exactly the order create reads them by position (0
     * sample_id through 16 storage_consent); adding or moving a column here needs the same change
     * in create. Filters and sort orders are appended directly after "from sample".
     */
    public static String getSelectSQL() {
        String selector = "select sample.sample_id, sample.source_id, sample.collect_id, sample.locn_id, sample.collected, sample.condn, sample.had_milk, sample.remarks, sample.recieved, sample.reported, sample.enteredby, sample.sample_type, sample.internal_xref, sample.external_xref, sample.collection_consent, sample.research_consent, sample.storage_consent from sample";
        return selector;
    }

    /**
     * Every sort order begins with a space so it can be appended straight after a filter, and each
     * ends with sample_id so rows with equal leading keys always come back in the same order.
     */
    public static String getDefaultSortOrder() {
        return " order by sample.sample_id";
    }

    public static String getReceiptSortOrder() {
        return " order by sample.recieved, sample.sample_id";
    }

    public static String getCollectedSortOrder() {
        return " order by sample.collected, sample.sample_id";
    }

    public static String getHospitalSortOrder() {
        return " order by sample.locn_id, sample.recieved, sample.sample_id";
    }

    public static String getDoctorSortOrder() {
        return " order by sample.collect_id, sample.recieved, sample.sample_id";
    }

    /**
     * Unpacks one row from SQLWrapper strictly by position and casts each value, so the row must
     * come from getSelectSQL's column list. Going through the setters applies their trimming, and
     * a null sample_id would fail in setSampleID, though the schema declares that column not null.
     */
    private void create(Vector currentRow) {
        this.setSampleID((String) currentRow.elementAt(0));
        this.setPatientID((String) currentRow.elementAt(1));
        this.setCollectorID((String) currentRow.elementAt(2));
        this.setLocationID((String) currentRow.elementAt(3));
        this.setCollectionTimestamp((Timestamp) currentRow.elementAt(4));
        this.setSampleCondition((String) currentRow.elementAt(5));
        this.setHadMilk((String) currentRow.elementAt(6));
        this.setRemarks((String) currentRow.elementAt(7));
        this.setReceiptTimestamp((Timestamp) currentRow.elementAt(8));
        this.setReportedDate((java.sql.Date) currentRow.elementAt(9));
        this.setEnteredBy((String) currentRow.elementAt(10));
        this.setSampleType((String) currentRow.elementAt(11));
        this.setInternalXRef((String) currentRow.elementAt(12));
        this.setExternalXRef((String) currentRow.elementAt(13));
        // Indexes 14 to 16 are the boolean consent columns; the casts require SQLWrapper to hand
        // them back as Boolean objects.
        this.setCollectionConsentFlag((Boolean) currentRow.elementAt(14));
        this.setResearchConsentFlag((Boolean) currentRow.elementAt(15));
        this.setStorageConsentFlag((Boolean) currentRow.elementAt(16));
    }

    /**
     * Indexes 0 to 10 match columnNames and columnTypes; 11 to 13 return sample type and the two
     * cross-references, and any other index, including the consent flags, gives null.
     */
    public Object getColumn(int col) {
        if (col == 0) {
            return this.getSampleID();
        }
        if (col == 1) {
            return this.getPatientID();
        }
        if (col == 2) {
            return this.getCollectorID();
        }
        if (col == 3) {
            return this.getLocationID();
        }
        if (col == 4) {
            return this.getCollectionTimestamp();
        }
        if (col == 5) {
            return this.getSampleCondition();
        }
        if (col == 6) {
            return this.getHadMilk();
        }
        if (col == 7) {
            return this.getRemarks();
        }
        if (col == 8) {
            return this.getReceiptTimestamp();
        }
        if (col == 9) {
            return this.getReportedDate();
        }
        if (col == 10) {
            return this.getEnteredBy();
        }
        if (col == 11) {
            return this.getSampleType();
        }
        if (col == 12) {
            return this.getInternalXRef();
        }
        if (col == 13) {
            return this.getExternalXRef();
        }
        return null;
    }

    public void setConnection(Connection c) {
        conn = c;
    }

    public void setPatientID(String id) {
        // Offline entry has no patient ID yet; the loader gives one.
        patientID = id == null ? null : id.trim();
    }

    public String getPatientID() {
        return patientID;
    }

    /**
     * Trims without a null check, so the argument must not be null.
     */
    public void setSampleID(String id) {
        sampleID = id.trim();
    }

    /**
     * A blank or null ID reads back as null, so callers see one value for "no ID"; otherwise the
     * trimmed ID is returned.
     */
    public String getSampleID() {
        if (sampleID == null) {
            return null;
        }
        if (sampleID.trim().isEmpty()) {
            return null;
        }
        return sampleID.trim();
    }

    /**
     * produce what will soon be the next sample ID in
     * alphanumerically increasing sequence
     *
     * @param currentSampleID - the sample ID to step on from
     * @return String the next sample ID
     * */
    public static String getNextSampleID(String currentSampleID) {
        // A null current ID gives null, as do lengths other than 8, 9 or 12 and any tail that will
        // not parse.
        if (currentSampleID == null) {
            return null;
        }
        String prefix;
        String value;
        String nextID;
        int nextVal;
        long longVal;
        DecimalFormat nf;
        // Letter-prefixed form: the two-letter prefix is kept and the six-digit tail is
        // incremented and zero-padded, so "AB000123" becomes "AB000124". The pattern sets only a
        // minimum digit count, so "AB999999" gives "AB1000000", nine characters.
        if (currentSampleID.trim().length() == 8) {
            nf = new DecimalFormat("000000");
            prefix = currentSampleID.substring(0, 2);
            value = currentSampleID.substring(2);
            nextVal = 0;
            try {
                // The parsed tail plus one; a non-numeric tail returns null from the catch.
                nextVal = new Integer(value).intValue() + 1;
            } catch (NumberFormatException nex) {
                return null;
            }
            nextID = prefix + nf.format(nextVal);
            return nextID;
        } else if (currentSampleID.trim().length() == 9) {
            // Nine-digit form: at most 999999999, which fits an int, so "000000041" becomes
            // "000000042"; 999999999 itself steps to the ten-digit "1000000000".
            nf = new DecimalFormat("000000000");
            nextVal = 0;
            try {
                nextVal = new Integer(currentSampleID.trim()).intValue() + 1;
            } catch (NumberFormatException nex) {
                return null;
            }
            return nf.format(nextVal);
        } else if (currentSampleID.trim().length() == 12) {
            // Twelve-digit form needs a long, since twelve digits exceed the int range:
            // "000000000099" becomes "000000000100".
            nf = new DecimalFormat("000000000000");
            longVal = 0L;
            try {
                longVal = new Long(currentSampleID.trim()) + 1;
            } catch (NumberFormatException nex) {
                return null;
            }
            return nf.format(longVal);
        }
        // Reached for any trimmed length other than 8, 9 or 12.
        return null;
    }

    /**
     * Trims non-null IDs and keeps null as null, so a missing location is stored as SQL NULL.
     */
    public void setLocationID(String id) {
        if (id != null) {
            locationID = id.trim();
        } else {
            locationID = id;
        }
    }

    public String getLocationID() {
        return locationID;
    }

    /**
     * Same trimming rule as the location ID; a null collector is written as an empty string only
     * by the offline export.
     */
    public void setCollectorID(String id) {
        if (id != null) {
            collectorID = id.trim();
        } else {
            collectorID = id;
        }
    }

    public String getCollectorID() {
        return collectorID;
    }

    public void setCollectionTimestamp(java.sql.Timestamp d) {
        collectedOn = d;
    }

    public Timestamp getCollectionTimestamp() {
        return collectedOn;
    }

    public void setReceiptTimestamp(java.sql.Timestamp d) {
        receivedOn = d;
    }

    public Timestamp getReceiptTimestamp() {
        return receivedOn;
    }

    public void setReportedDate(java.sql.Date d) {
        reportedOn = d;
    }

    public java.sql.Date getReportedDate() {
        return reportedOn;
    }

    /**
     * Unlike the other text setters, null is stored as the empty string, which getSampleCondition
     * then reads back as null.
     */
    public void setSampleCondition(String s) {
        if (s != null) {
            sampleCondition = s.trim();
        } else {
            sampleCondition = "";
        }
    }

    /**
     * Blank reads back as null, and longer values are cut to the six characters of the condn
     * column: "ABCDEFGH" is returned as "ABCDEF".
     */
    public String getSampleCondition() {
        if (sampleCondition == null || sampleCondition.trim().isEmpty()) {
            return null;
        }
        if (sampleCondition.trim().length() > 6) {
            return sampleCondition.substring(0, 6);
        }
        return sampleCondition;
    }

    /**
     * Non-null input is trimmed; null stays null.
     */
    public void setSampleType(String s) {
        if (s != null) {
            sampleType = s.trim();
        } else {
            sampleType = null;
        }
    }

    /**
     * Blank reads back as null, and values longer than the twenty-character sample_type column are
     * cut to twenty.
     */
    public String getSampleType() {
        if (sampleType == null || sampleType.trim().isEmpty()) {
            return null;
        }
        if (sampleType.trim().length() > 20) {
            return sampleType.substring(0, 20);
        }
        return sampleType.trim();
    }





    /**
     * Same rule as the sample type: blank gives null and text is cut to the twenty characters of
     * internal_xref.
     */
    public String getInternalXRef() {
        if (internalXRef == null || internalXRef.trim().isEmpty()) {
            return null;
        }
        if (internalXRef.trim().length() > 20) {
            return internalXRef.substring(0, 20);
        }
        return internalXRef.trim();
    }


    /**
     * Blank gives null and text is cut to the twenty characters of external_xref.
     */
    public String getExternalXRef() {
        if (externalXRef == null || externalXRef.trim().isEmpty()) {
            return null;
        }
        if (externalXRef.trim().length() > 20) {
            return externalXRef.substring(0, 20);
        }
        return externalXRef.trim();
    }

    /**
     * check whether an internal XRef value exists within the database
     * - this is crucial as it must be unique.
     * @param val String - the value we want to check for uniqueness
     * @return true if OK
     */
    public static boolean isInternalXRefValueAcceptable(String val) {
        // The value must not be null because it is trimmed; it is quoted into an exact-match query
        // run on the shared SQLWrapper against Common.getConnection().
        String sql="select internal_xref from sample where internal_xref = " +
                    StringUtilities.quoteString(val.trim());
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        Vector resultSet = query.getData();
        // Any row at all means the value is already taken, so the answer is true only when nothing
        // matches.
        if (resultSet != null && resultSet.size() > 0) {
            return false;
        }
        return true;
    }


    /**
     * Trims non-null input and keeps null as null.
     */
    public void setRemarks(String rem) {
        if (rem != null) {
            remarks = rem.trim();
        } else {
            remarks = rem;
        }
    }

    /**
     * Null stays null, but a blank value comes back as the empty string rather than null; text is
     * cut to the sixty characters of the remarks column.
     */
    public String getRemarks() {
        if (remarks == null) {
            return remarks;
        }
        if (remarks.trim().length() > 60) {
            return remarks.substring(0, 60);
        }
        return remarks.trim();
    }

    /**
     * Null and blank both store null; otherwise only the first character of the value as passed is
     * kept, so "Yes" becomes "Y", fitting the one-character had_milk column.
     */
    public void setHadMilk(String milkStatus) {
        if (milkStatus == null) {
            hadMilk = null;
            return;
        }
        if (milkStatus.trim().isEmpty()) {
            hadMilk = null;
            return;
        }
        hadMilk = milkStatus.substring(0, 1);
        return;
    }

    /**
     * Returns the stored character trimmed.
     */
    public String getHadMilk() {
    	if (hadMilk == null) {
    		return null;
		}
        return hadMilk.trim();
    }

    /**
     * Trims non-null input; note that insert and update bind Common.getDBMSUser() for enteredby,
     * not this field.
     */
    public void setEnteredBy(String s) {
        if (s != null) {
            enteredBy = s.trim();
        } else {
            enteredBy = s;
        }
    }

    public String getEnteredBy() {
        return enteredBy;
    }

    /**
     * Writes every column except sample_id for the row whose sample_id equals this sample's ID.
     * The connection is taken from Common on first use and a missing connection returns false at
     * once.
     */
    public boolean update() {
        if (conn == null) {
            conn = Common.getConnection();
            if (conn == null) {
                Sample.this.logger.error("Update: No database connection");
                return false;
            }
        }

        try {
            // This literal string is used only for the debug log line; the statement actually run
            // is the parameterised updateSQL.
            String sqlString = "update sample set( source_id, collect_id, locn_id, collected, condn, had_milk, remarks," +
                    " recieved, reported, enteredby) = ('" +
                    this.getPatientID() + "'" + "," +
                    "'" + this.getCollectorID() + "'" + "," +
                    "'" + this.getLocationID() + "'" + "," +
                    "'" + this.getCollectionTimestamp() + "'" + "," +
                    "'" + this.getSampleCondition() + "'" + "," +
                    "'" + this.getHadMilk() + "'" + "," +
                    "'" + this.getRemarks() + "'" + "," +
                    "'" + this.getReceiptTimestamp() + "'" + "," +
                    "" + this.getReportedDate() + "" + "," +
                    "'" + Common.getDBMSUser() + "'" +
                    ")" +
                    " where sample_id = " +
                    "'" + this.getSampleID() + "'";
            logger.debug(sqlString);
    		// updateSQL has seventeen placeholders, which doUpdate fills: sixteen new column
    		// values, then the sample ID for the where clause.
    		String psqlString = updateSQL;
            PreparedStatement psql = conn.prepareStatement(psqlString);
            // The mirror is written only after the primary row changed successfully, and its
            // result is not used, so the return value reflects the primary database alone.
            boolean updateOK = doUpdate(psql, true);
            if (updateOK) {
        		if (Common.isDataMirroringEnabled()) {
        			Connection mirrorConn = Common.getMirrorConnection();
        			if (mirrorConn != null) {
                        PreparedStatement mirrorsql = mirrorConn.prepareStatement(psqlString);
                        doUpdate(mirrorsql, false);
                        mirrorsql.close();
        			}
        		}
        	}
            psql.close();
            return updateOK;
        } catch (SQLException sex) {
            // Reached when preparing a statement fails; binding and execution errors are caught
            // inside doUpdate instead.
            Sample.this.logger.error("SQL Exception - ", sex);
            lastErrorMessage = sex.getLocalizedMessage();
            return false;
        }
    }

    /**
     * Binds this sample's values into an updateSQL statement and runs it. Success means exactly
     * one row changed: zero means no row has this sample ID, and more than one is reported as an
     * error too. Only the primary (isMaster) side shows a dialog; the mirror side only logs.
     */
    private boolean doUpdate(PreparedStatement psql, boolean isMaster) {
        try {
            // Parameter numbers follow the column order of updateSQL, and index 17 is the
            // where-clause sample ID; the two must be changed together.
            psql.setString(1, this.getPatientID());
            psql.setString(2, this.getCollectorID());
            psql.setString(3, this.getLocationID());
            psql.setTimestamp(4, this.getCollectionTimestamp());
            psql.setString(5, this.getSampleCondition());
            psql.setString(6, this.getHadMilk());
            psql.setString(7, this.getRemarks());
            psql.setTimestamp(8, this.getReceiptTimestamp());
            psql.setDate(9, this.getReportedDate());
            psql.setString(10, Common.getDBMSUser());
            psql.setString(11, this.getSampleType());
            psql.setString(12, this.getInternalXRef());
            psql.setString(13, this.getExternalXRef());
            // setObject with Types.BOOLEAN lets a null flag be passed along with an explicit
            // boolean type instead of an untyped null.
            psql.setObject(14, this.getCollectionConsentFlag(), java.sql.Types.BOOLEAN);
            psql.setObject(15, this.getResearchConsentFlag(), java.sql.Types.BOOLEAN);
            psql.setObject(16, this.getStorageConsentFlag(), java.sql.Types.BOOLEAN);
            psql.setString(17, this.getSampleID());
            int affectedRows = psql.executeUpdate();
            // Only the single-row case clears lastErrorMessage.
            if (affectedRows == 1) {
                lastErrorMessage = null;
                return true;
            } else {
                if (isMaster) {
                    Sample.this.logger.error("Master Update of sample " + getSampleID() +
                            " altered " + affectedRows + " of data and should have altered 1");
                    Common.showMessage(null, "Sample Update Problem",
                            " Update of sample " + getSampleID() +
                            " altered " + affectedRows + " of data and should have altered 1");
                } else {
                    Sample.this.logger.error("Mirror Update of sample " + getSampleID() +
                            " altered " + affectedRows + " of data and should have altered 1");
                }
                return false;
            }
        } catch (SQLException ex) {
            logger.error("SQL exception - ", ex);
            lastErrorMessage = ex.getLocalizedMessage();
            return false;
        }
    }

    /**
     * Reassigns one sample to another patient by changing only source_id and EnteredBy, first on
     * the primary connection and then, if that changed exactly one row and mirroring is on, on the
     * mirror. Both arguments must be non-null.
     */
    public static boolean moveSampleToNewPatient(Patient newPatient,
                                                 Sample currentSample) {
        try {
            // Built only for the debug log; the parameterised movesql below is what runs.
            String sql = "update sample set source_id  = '" + newPatient.getPatientID() + "'" + ","
                    + " EnteredBy = '" + Common.getDBMSUser() + "'" +
                    " where sample_id = " + "'" + currentSample.getSampleID() + "'";
            String movesql = "update sample set source_id  = ?, EnteredBy = ? where sample_id = ?";
            logger.debug("moveSampleToNewPatient: executing '" + sql + "'");
            PreparedStatement psql = Common.getConnection().prepareStatement(movesql);
            // The shared helper binds new patient ID, DBMS user and sample ID in movesql's
            // placeholder order.
            boolean moveOK = moveSampleToPatient(newPatient.getPatientID(), currentSample.getSampleID(), psql, true);
            if (moveOK) {
        		if (Common.isDataMirroringEnabled()) {
        			Connection mirrorConn = Common.getMirrorConnection();
        			if (mirrorConn != null) {
                        PreparedStatement mirrorsql = mirrorConn.prepareStatement(movesql);
                        moveSampleToPatient(newPatient.getPatientID(), currentSample.getSampleID(), mirrorsql, false);
                        mirrorsql.close();
        			}
        		}
            }
            psql.close();
        	return moveOK;
        } catch (SQLException ex) {
        	logger.error("SQL Exception - ", ex);
        	return false;
        }
    }
    
    /**
     * Deletes the row with this sample's ID from the primary database and, on success, from the
     * mirror when mirroring is enabled. The result is true only if the primary delete removed
     * exactly one row.
     */
    public boolean delete() {
        if (conn == null) {
            conn = Common.getConnection();
            if (conn == null) {
                Sample.this.logger.error("Delete: No database connection");
                return false;
            }
        }
        try {
            conn.createStatement();
            String sqlString = "delete from sample where sample_id = '" + this.getSampleID() + "'";
            logger.debug(sqlString);
    		// One placeholder, filled with the sample ID by doDelete.
    		String psqlString = "delete from sample where sample_id = ? ";
            PreparedStatement psql = conn.prepareStatement(psqlString);
            boolean deleteOK = doDelete(psql, true);
            if (deleteOK) {
        		if (Common.isDataMirroringEnabled()) {
        			Connection mirrorConn = Common.getMirrorConnection();
        			if (mirrorConn != null) {
                        PreparedStatement mirrorsql = mirrorConn.prepareStatement(psqlString);
                        boolean mirrorDeleteOK = doDelete(mirrorsql, false);
                        if (mirrorDeleteOK) {
                        	logger.debug("Mirror sample deletion of sample " + this.getSampleID() + " succeeded");
                        } else {
                        	logger.error("Mirror sample delete failed - no error diagnostics available.");
                        }
                        mirrorsql.close();
        			}
        		}
                logger.debug("Deleted sample " + this.getSampleID() + " successfully.");
                // Cleared only after a successful primary delete; a failed row count leaves any
                // earlier message in place.
                lastErrorMessage = null;
        	} else {
        		logger.error("Master sample insert failed - no error diagnostics available.");
            }
            psql.close();
            return deleteOK;
        } catch (SQLException sex) {
            Sample.this.logger.error("SQL Exception - ", sex);
            lastErrorMessage = sex.getLocalizedMessage();
            return false;
        }
    }


    /**
     * Success means exactly one row deleted; a missing sample ID gives zero rows and false. Unlike
     * the insert and update helpers it never sets lastErrorMessage.
     */
    private boolean doDelete(PreparedStatement psql, boolean isMaster) {
        try {
            psql.setString(1, this.getSampleID());
            int affectedRows = psql.executeUpdate();
            if (affectedRows != 1) {
                return false;
            } else {
                return true;
            }
        } catch (SQLException ex) {
            logger.error("SQL Exception - ", ex);
            return false;
        }
    }

    /**
     * Column order here fixes the parameter numbers doInsert binds, 1 (sample_id) through 17
     * (storage_consent).
     */
    private static String insertSQL =
            "insert into sample(" +
                    " sample_id, source_id, collect_id," +
                    " locn_id, collected, condn, had_milk," +
                    " remarks, recieved, reported," +
                    " enteredby, sample_type, internal_xref, external_xref," +
                    " collection_consent, research_consent, storage_consent" +
                    ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Sixteen set placeholders followed by the where-clause sample ID, seventeen in all, matching
     * doUpdate.
     */
    private static String updateSQL =
            "update sample set " +
                    "source_id = ?, collect_id = ?, " +
                    "locn_id = ?, collected = ?, condn = ?, had_milk = ?, " +
                    "remarks = ?, recieved = ?, reported = ?, " +
                    "enteredby = ?, sample_type = ?, internal_xref = ?, external_xref = ?, " +
                    "collection_consent = ?, research_consent = ?, storage_consent = ? " +
                    "where sample_id = ?";

    /**
     * The column widths here are the lengths the getters cut text to: condn 6, had_milk 1, remarks
     * 60, and 20 for sample_type and the two cross-references.
     */
    private static String[] createTableSQL = {
            "create table sample \n" +
                    "  (\n" +
                    "sample_id char(10) not null ,\n" +
                    "source_id char(10) not null ,\n" +
                    "collect_id char(10) not null ,\n" +
                    "locn_id char(10),\n" +
                    "collected timestamp,\n" +
                    "condn char(6),\n" +
                    "had_milk char(1),\n" +
                    "remarks char(60),\n" +
                    "recieved timestamp,\n" +
                    "reported date,\n" +
                    "enteredby char(20),\n" +
                    "sample_type char(20),\n" +
                    "internal_xref char(20),\n" +
                    "external_xref char(20),\n" +
                    "collection_consent boolean,\n" +
                    "research_consent boolean,\n" +
                    "storage_consent boolean,\n" +
                    "primary key(sample_id)\n" +
                    "  )\n"
    };
    //
    //  Any indexes required on this table
    //
    private static String[] createIndexSQL = {
            "create index sam_ix2 on sample (source_id)",
            "create index sam_ix3 on sample (collect_id)",
            "create index ix111_5 on sample (locn_id)",
            "create unique index sam_ix1 on sample (sample_id)"
    };

    /**
     * The ID must be non-null; it is trimmed and quoted, and results come back in sample ID order,
     * or null when the patient has none.
     */
    public static ArrayList<Sample> selectByPatientID(String ID) {
        String filter = " where source_id = " + StringUtilities.quoteString(ID.trim());
        return Sample.selectByFilter(filter);
    }

    /**
     * Select samples whose sample ID lies between two string values.
     *
     * @param startSample
     * @param endSample
     * @return ArrayList of qualifying samples.
     */

    public static ArrayList<Sample> selectBySampleRange(String startSample,
                                                        String endSample) {
        // BETWEEN is inclusive and compares the IDs as strings, so the range "AB000100" to
        // "AB000199" includes both ends; zero-padded IDs of one length sort in numeric order.
        String filter = " where sample_id BETWEEN " + StringUtilities.quoteString(startSample.trim()) +
                " AND " + StringUtilities.quoteString(endSample.trim());
        return Sample.selectByFilter(filter);
    }

    /**
     * get the count of items between two sample ID's -
     * uses an inclusive between
     * @param startSample
     * @param finishSample
     * @return - the count, or null if none
     */
    public static Integer selectCountBetweenSamples(String startSample,
                                        String finishSample) {
        // count(*) always yields one row, and with no matching samples its value is 0, so the
        // method returns 0; null comes back only if the query returns no data or a null count.
        String sql=
                "select count(*) from sample where sample_id between " +
                StringUtilities.quoteString(startSample) +
                " and " +
                StringUtilities.quoteString(finishSample) ;
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                // Cast to Number rather than a specific class, so whichever numeric type
                // SQLWrapper returns for the count is accepted.
                Number count = (Number) currentRow.elementAt(0);
                if (count != null) {
                    return new Integer(count.intValue());
                }
                return null;
            }
        }
        return null;
    }

   /**
     * Check that date of birth, collection date and receipt date are in order.
     * Any of them may be null, in which case the comparisons involving it are skipped.
     *
     * @return a message describing the first inconsistency, or null if the dates are consistent
     * @param DOB
     * @param recpDate
     * @param collectDate
     */
    public static String checkDateConsistency(Timestamp DOB,
                                              Timestamp recpDate,
                                              Timestamp collectDate) {
        // Checks run in a fixed order and the first failure is returned: receipt before
        // collection, then collection before birth, then receipt before birth. before() is strict,
        // so equal times pass; a receipt one hour before collection fails the first check.
        if (collectDate != null && recpDate != null && recpDate.before(collectDate)) {
            return "The date of sample receipt cannot be before the date of collection.";
        }
        if (DOB != null && collectDate != null && collectDate.before(DOB)) {
            return "The date of sample collection cannot be before the patient date of birth.";
        }
        if (DOB != null && recpDate != null && recpDate.before(DOB)) {
            return "The date of sample receipt cannot be before the patient date of birth.";
        }
        // Null when every comparison that had both dates present passed, including when all three
        // are null.
        return null; // check is OK
    }


    /**
     * The filter is appended directly after "from sample", so it must start with a space and its
     * own "where", as the callers' filters do; results sort by sample ID.
     */
    public static ArrayList<Sample> selectByFilter(String selectionFilter) {
        String sql = Sample.getSelectSQL() + selectionFilter + Sample.getDefaultSortOrder();
        return doSelect(sql);
    }

    /**
     * Same as the default variant, but the caller supplies the sort clause, such as
     * getReceiptSortOrder(), including its leading space.
     */
    public static ArrayList<Sample> selectByFilter(String selectionFilter, String sortOrder) {
        String sql = Sample.getSelectSQL() + selectionFilter + sortOrder;
        return doSelect(sql);
    }

    /**
     * get a sample by ID.   Sample id is the natural key.
     *
     * @param id - String
     * field name is <i><b>sample_id</b></i>
     */
    public static Sample selectBySampleID(String id) {
        // sample_id is the primary key, so at most one row matches; the loop returns on its first
        // pass and null means no such sample. The id must be non-null because it is trimmed.
        String sql = Sample.getSelectSQL() + " where sample_id = " +
                StringUtilities.quoteString(id.trim());
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                Sample row = new Sample();
                row.create(currentRow);
                return row;
            }
        }
        return null;
    }

    /**
     * Update a group of Samples to the same reported date
     *
     * @param patient
     * @return true if at least one sample was updated
     */
    public static boolean updateReportedDateForPatient(Patient patient) {
        try {
            // Built only for the trace log; the parameterised updatesql below is what runs.
            String sql = "update sample set reported  = " + Common.getSQLDate(Common.today()) + "," +
                    " EnteredBy = " + "'" + Common.getDBMSUser() + "'" +
                    " where source_id = " + "'" + patient.getPatientID() + "'" +
                    " and reported is NULL";

            // Only samples whose reported date is still null get today's date, so samples already
            // reported keep their earlier dates.
            String updatesql = "update sample set reported  = ?, EnteredBy = ? where source_id = ? and reported is NULL";
            logger.trace("updateReportedDateForPatient: executing '" + sql + "'");
            PreparedStatement psql = Common.getConnection().prepareStatement(updatesql);
            // Returns false when no row changed, which includes the case where every one of the
            // patient's samples already has a reported date; the mirror is updated only after at
            // least one primary row changed.
            boolean updateOK = updateReportedDateForPatient(patient.getPatientID(), psql, true);
            if (updateOK) {
                if (Common.isDataMirroringEnabled()) {
                    Connection mirrorConn = Common.getMirrorConnection();
                    if (mirrorConn != null) {
                        PreparedStatement mirrorsql = mirrorConn.prepareStatement(updatesql);
                        updateReportedDateForPatient(patient.getPatientID(), mirrorsql, false);
                        mirrorsql.close();
                    }
                }
            }
            psql.close();
            return updateOK;
        } catch (SQLException ex) {
            logger.error("SQL Exception - ", ex);
            return false;
        }
    }

    /**
     * Unlike the other helpers this accepts any positive row count, since one patient can have
     * many unreported samples; zero rows is only traced, not shown to the user.
     */
    private static boolean updateReportedDateForPatient(String patientID, PreparedStatement psql, boolean isMaster) {
        try {
            psql.setDate(1, Common.today());
            psql.setString(2, Common.getDBMSUser());
            psql.setString(3, patientID);
            int affectedRows = psql.executeUpdate();
            if (affectedRows < 1) {
                String message = "sample update of reported column altered NO rows  - this is incorrect if there are samples with null reported values for patient " + patientID;
                if (isMaster) {
                    logger.trace("Master " + message);
                } else {
                    logger.trace("Mirror " + message);
                }
                return false;
            }
        } catch (SQLException ex) {
            if (isMaster) {
                logger.error("Master SQL Exception - ", ex);
            } else {
                logger.error("Mirror SQL Exception - ", ex);
            }
            return false;
        }
        return true;
    }

    /**
     * Binds new patient ID, DBMS user and sample ID in movesql's order; exactly one changed row is
     * success, and only the primary side shows a message dialog.
     */
    private static boolean moveSampleToPatient(String patientID, String sampleID,
                                               PreparedStatement psql, boolean isMaster) {
        try {
            psql.setString(1, patientID);
            psql.setString(2, Common.getDBMSUser());
            psql.setString(3, sampleID);
            int affectedRows = psql.executeUpdate();
            if (affectedRows != 1) {
                String message = "Sample update altered NO rows  - this is incorrect if there is a sample with ID " + sampleID;
                if (isMaster) {
                    Common.showMessage("Update Problem", message);
                    logger.error("Master " + message);
                } else {
                    logger.error("Mirror " + message);
                }
                return false;
            }
        } catch (SQLException ex) {
            if (isMaster) {
                logger.error("Master SQL Exception - ", ex);
            } else {
                logger.error("Mirror SQL Exception - ", ex);
            }
            return false;
        }
        return true;
    }

    /**
     * Adds this sample as a new row on the primary connection and, after a successful primary
     * insert with mirroring enabled, on the mirror. The return value is the primary result only.
     */
    public boolean insert() {
        try {
            if (conn == null) {
                conn = Common.getConnection();
                if (conn == null) {
                    Sample.this.logger.warn("Insert: No database connection");
                    return false;
                }
            }
            String psqlString = insertSQL;
            PreparedStatement psql = conn.prepareStatement(psqlString);
            // The primary insert must succeed first so the mirror never receives a row the primary
            // lacks.
            boolean insertOK = doInsert(psql, true);
            if (insertOK) {
                if (Common.isDataMirroringEnabled()) {
                    Connection mirrorConn = Common.getMirrorConnection();
                    if (mirrorConn != null) {
                        PreparedStatement mirrorsql = mirrorConn.prepareStatement(psqlString);
                        doInsert(mirrorsql, false);
                        mirrorsql.close();
                    }
                }
            }
            psql.close();
            return insertOK;
        } catch (SQLException ex) {
            logger.error("SQL Exception - ", ex);
            lastErrorMessage = ex.getLocalizedMessage();
            return false;
        }
    }

    /**
     * Binds all seventeen insertSQL parameters from the getters, so text is already trimmed and
     * cut to column width, and runs the insert. Exactly one row is success. SQL errors record
     * lastErrorMessage, and on the primary side a duplicate sample ID gets its own message.
     */
    private boolean doInsert(PreparedStatement psql, boolean isMaster) {
        try {
            psql.setString(1, this.getSampleID());
            psql.setString(2, this.getPatientID());
            psql.setString(3, this.getCollectorID());
            psql.setString(4, this.getLocationID());
            psql.setTimestamp(5, this.getCollectionTimestamp());
            psql.setString(6, this.getSampleCondition());
            psql.setString(7, this.getHadMilk());
            psql.setString(8, this.getRemarks());
            psql.setTimestamp(9, this.getReceiptTimestamp());
            psql.setDate(10, this.getReportedDate());
            // The entered-by column always records the current database user rather than the
            // enteredBy field.
            psql.setString(11, Common.getDBMSUser());
            psql.setString(12, this.getSampleType());
            psql.setString(13, this.getInternalXRef());
            psql.setString(14, this.getExternalXRef());
            psql.setObject(15, this.getCollectionConsentFlag(), java.sql.Types.BOOLEAN);
            psql.setObject(16, this.getResearchConsentFlag(), java.sql.Types.BOOLEAN);
            psql.setObject(17, this.getStorageConsentFlag(), java.sql.Types.BOOLEAN);
            //
            //  This ensures that at least we
            //  get the row count -
            //
            int rowsInserted = psql.executeUpdate();
            if (rowsInserted == 1) {
                lastErrorMessage = null;
                return true;
            }
            if (isMaster) {
                Sample.this.logger.error("Master sample insert failed - no error diagnostics available.");
            } else {
                Sample.this.logger.error("Mirror sample insert failed - no error diagnostics available.");
            }
            return false;
        } catch (SQLException ex) {
            logger.error("SQL Exception - ", ex);
            lastErrorMessage = ex.getLocalizedMessage();

            if (isMaster) {
                Sample.this.logger.error("Master sample insert failed - " + ex.getMessage());
                LabMasterException lme = new LabMasterException(ex);
                // LabMasterException classifies the SQLException; only a primary-key clash,
                // meaning this sample ID already exists, gets the user-facing message.
                if (lme.isPrimaryKeyViolation()) {
                    Common.showMessage("Insert Failure", "A record with sample ID "
                            + this.getSampleID() + " already exists in the database.");
                } else {
                    Sample.this.logger.error(ex);
                }
            } else {
                Sample.this.logger.error("Mirror sample insert failed - " + ex.getMessage());
                Sample.this.logger.error(ex);
            }
            return false;
        } catch (Exception ex) {
            // Any non-SQL failure while binding or executing ends here; only the primary side
            // shows the message to the user.
            String message = "Insert Error For Sample " + this.getSampleID() + "\n" +
                    ex.getMessage() + "\n" +
                    "Please report this to your internal support person along with\n" +
                    "full details of the sample data you were trying to insert - \n" +
                    "capturing a screen copy would be useful.";
            if (isMaster) {
                Common.showMessage("Insert Failure", message);
                Sample.this.logger.error("Master " + message, ex);
            } else {
                Sample.this.logger.error("Mirror " + message, ex);
            }
            return false;
        }
    }


    /**
     * Runs any full select built from getSelectSQL on the shared SQLWrapper and turns each row
     * into a Sample via create, keeping the order the query returned.
     */
    private static ArrayList<Sample> doSelect(String sql) {
        ArrayList<Sample> items = new ArrayList<Sample>();
        query.setConnection(Common.getConnection());
        query.executeQuery(sql);
        Vector dataSet = query.getData();
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                Sample row = new Sample();
                row.create(currentRow);
                items.add(row);
            }
        }
        // An empty result becomes null rather than an empty list, which is why every caller tests
        // for null.
        if (items.size() > 0) {
            return items;
        }
        return null;
    }

    /**
     * Returns the patient's sample with the greatest receipt time, or null. A missing instance
     * connection that cannot be filled from Common stops the method before any query; ties on
     * receipt time go to the lowest sample ID through doSelect's default-free query order as
     * written.
     */
    public Sample selectLatestSample(String patientID) {
        if (this.conn == null) {
            this.conn = Common.getConnection();
            if (this.conn == null) {
                System.err.println("Sample: selectLatestSample: no DBMS connection available, no query run!");
                return null;
            }
        }
        int rowCounter = 0;
        String sql = Sample.getSelectSQL() + " where sample.source_id = " +
                StringUtilities.quoteString(patientID) +
                " and recieved = " +
                "(" +
                " select max(recieved) from sample" +
                " where source_id = " +
                StringUtilities.quoteString(patientID) +
                ")"
        ;

        logger.debug("SelectLatestSample: executing sql '" + sql + "'");
        // doSelect returns null when nothing matched, so both checks are kept.
        ArrayList<Sample> samples = doSelect(sql);
        if (samples != null && samples.size() > 0) {
            return samples.get(0);
        }
        return null;
    }

    /**
     * Object.clone copies fields by reference, so the copy shares the original's Timestamp and
     * Date objects and its connection.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Blank text is stored as null, so an empty form field is written as SQL NULL rather than an
     * empty string.
     */
    public void setInternalXRef(String text) {
        if (text == null || text.trim().isEmpty()) {
            internalXRef = null;
            return;
        }
        internalXRef = text.trim();
    }

    /**
     * Same rule as the internal reference: blank becomes null, otherwise trimmed.
     */
    public void setExternalXRef(String text) {
        if (text == null || text.trim().isEmpty()) {
            externalXRef = null;
            return;
        }
        externalXRef = text.trim();
    }
    public Boolean getCollectionConsentFlag() {
        return collectionConsentFlag;
    }

    public void setCollectionConsentFlag(Boolean flag) {
        collectionConsentFlag = flag;
    }

    public Boolean getResearchConsentFlag() {
        return researchConsentFlag;
    }

    public void setResearchConsentFlag(Boolean flag) {
        researchConsentFlag = flag;
    }

    public Boolean getStorageConsentFlag() {
        return storageConsentFlag;
    }

    public void setStorageConsentFlag(Boolean flag) {
        storageConsentFlag = flag;
    }

    /**
     * the patient the sample with this ID was taken from.
     * @return the patient, or null if there is no such sample or patient
     */
    public static Patient getPatientForSample(String sampleID) {
        // Two lookups: the sample by ID, then the patient by that sample's patient ID; a missing
        // sample or missing patient ID stops at null.
        Sample sample = Sample.selectBySampleID(sampleID);
        if (sample == null || sample.getPatientID() == null) {
            return null;
        }
        return Patient.selectByID(sample.getPatientID());
    }

    /**
     * Renders text as an SQL literal for the offline file: null becomes the bare keyword NULL, and
     * otherwise the text is trimmed, cut to the column width and quoted.
     */
    private static String offlineText(String s, int maximumLength) {
        // Unquoted NULL so the loaded line stores SQL NULL rather than the four-letter string.
        if (s == null) {
            return "NULL";
        }
        String text = s.trim();
        // Truncation happens before quote doubling, so the stored value fits the column even
        // though the literal may be longer.
        if (text.length() > maximumLength) {
            text = text.substring(0, maximumLength);
        }
        // Doubling each single quote keeps it inside the literal: it's becomes 'it''s'.
        return "'" + text.replace("'", "''") + "'";
    }

    /**
     * Null becomes NULL; otherwise the timestamp is formatted with Common's timestamp format and
     * quoted.
     */
    private static String offlineTimestamp(Timestamp t) {
        if (t == null) {
            return "NULL";
        }
        return "'" + Common.getTimestampFormat().format(t) + "'";
    }

    /**
     * One line of SQL that inserts this sample, for the offline data entry file. The patient ID is
     * left as Patient.OFFLINE_PATIENT_ID, to be filled in when the line is loaded.
     */
    public String getInsertionSQLForSample() {
        // Column list and order match insertSQL. The patient position holds
        // Patient.OFFLINE_PATIENT_ID unquoted, for insertSampleFromOfflineData to replace. A null
        // collector is written as '' because collect_id is declared not null. The reported date
        // uses java.sql.Date's yyyy-mm-dd text, and a null consent flag concatenates as null,
        // which SQL reads as NULL.
        return "insert into sample(sample_id, source_id, collect_id, locn_id, collected, condn, had_milk," +
                " remarks, recieved, reported, enteredby, sample_type, internal_xref, external_xref," +
                " collection_consent, research_consent, storage_consent) values (" +
                offlineText(sampleID, 10) + "," +
                Patient.OFFLINE_PATIENT_ID + "," +
                offlineText(collectorID == null ? "" : collectorID, 10) + "," +
                offlineText(locationID, 10) + "," +
                offlineTimestamp(collectedOn) + "," +
                offlineText(getSampleCondition(), 6) + "," +
                offlineText(getHadMilk(), 1) + "," +
                offlineText(remarks, 60) + "," +
                offlineTimestamp(receivedOn) + "," +
                (reportedOn == null ? "NULL" : "'" + reportedOn + "'") + "," +
                offlineText(enteredBy, 20) + "," +
                offlineText(getSampleType(), 20) + "," +
                offlineText(getInternalXRef(), 20) + "," +
                offlineText(getExternalXRef(), 20) + "," +
                collectionConsentFlag + "," +
                researchConsentFlag + "," +
                storageConsentFlag + ")";
    }

    /**
     * Runs a sample insert line written by getInsertionSQLForSample, for the patient patientID.
     * @return the sample as stored, or null if no row was inserted
     */
    public static Sample insertSampleFromOfflineData(String patientID, String insertSQL) throws SQLException {
        // Every occurrence of the placeholder is replaced by the quoted patient ID before the line
        // runs; an SQLException from either connection propagates to the caller.
        String sql = insertSQL.replace(Patient.OFFLINE_PATIENT_ID, StringUtilities.quoteString(patientID));
        java.sql.Statement statement = Common.getConnection().createStatement();
        // Executed as a plain statement because the line already carries its literal values.
        int rowsAffected = statement.executeUpdate(sql);
        statement.close();
        // No row inserted means null is returned and the mirror is not touched.
        if (rowsAffected != 1) {
            return null;
        }
        // The mirror runs the same finished SQL text, and its row count is not checked.
        if (Common.isDataMirroringEnabled()) {
            Connection mirrorConn = Common.getMirrorConnection();
            if (mirrorConn != null) {
                java.sql.Statement mirrorStatement = mirrorConn.createStatement();
                mirrorStatement.executeUpdate(sql);
                mirrorStatement.close();
            }
        }
        // Reads back all of the patient's samples in sample ID order; a null list means none were
        // found.
        ArrayList<Sample> samples = Sample.selectByPatientID(patientID);
        if (samples == null) {
            return null;
        }
        // Returns the patient's sample with the highest sample ID, which is the one just inserted
        // when its ID sorts last among that patient's samples.
        return samples.get(samples.size() - 1);
    }

    /**
     * get the last error message passed back from the RDBMS -
     * this is reset when we successfully update, insert or delete
     * a sample which was completely OK.
     * @return String. Null if the last operation succeeded.
     */
    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

}
