/*
 * Maps rows of the source table to Patient objects and writes them back. Reads go through
 * selectSQL, and create copies each returned row Vector of 19 values into the fields by position.
 * insert, update and delete bind the fields to prepared statements through doInsert, doUpdate and
 * doDelete. They repeat the same statement on the mirror connection only after the main database
 * reports success. Static methods set the resample column for one patient or a sample range, and
 * the column tables feed grid and report views through getColumn and getReportColumn.
 * getInsertionSQLForPatient and insertPatientFromOfflineData carry a patient as one SQL line whose
 * ID is filled in when it is loaded.
 */
package org.bratezo.LabMaster.dbms;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.LabMasterException;
import org.bratezo.LabMaster.LabMasterInfo;
import org.bratezo.util.DateUtilities;
import org.bratezo.util.FileLogger;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;

/**
 * Each instance holds one patient, and lastErrorMessage records the outcome of its latest write.
 */
public class Patient implements Cloneable {

	
	private static Logger logger = org.apache.log4j.Logger.getLogger(Patient.class.getName());
	/**
	 * Empty after a successful write and the exception text after a failed one; a failing mirror
	 * write also stores its message here while the master call can still return true.
	 */
	private String lastErrorMessage = "";

	
	/**
	 * Table definition; the column order here differs from selectSQL and insertSQL, where
	 * gest_age_in_days comes before enteredby, but those statements name their columns, so binding
	 * is unaffected.
	 */
	private static String[] createTableSQL = {
		"create table source \n" + 
		"  (\n" +
		"patient_id char(10) not null ,\n" +
		"giv_name char(40),\n" + 
		"fam_name char(40),\n" + 
		"mult_code smallint,\n" + 
		"mother_giv_name char(40),\n" + 
		"mother_fam_name char(40),\n" + 
		"spare1 char(60),\n" + 
		"spare2 char(60),\n" + 
		"spare3 char(60),\n" + 
		"spare4 char(10),\n" + 
		"alternate_id char(20),\n" + 
		"d_o_b date,\n" + 
		"sex char(1),\n" + 
		"birthwt decimal(4,2),\n" + 
		"birthplace char(10),\n" + 
		"p_remarks char(70),\n" + 
		"resample char(1),\n" + 
		"enteredby char(20),\n" + 
		"gest_age_in_days smallint, \n" + 
		"primary key (patient_id)\n" + 
		"  )\n"}; 
	
	/**
	 * Ten classes, one per entry of reportColumnNames and per index of getReportColumn; the three
	 * must be changed together.
	 */
	private static Class[] reportColumnClass = {String.class, String.class, String.class, Short.class, String.class,
                                        String.class, Date.class, String.class, String.class, String.class};

	/**
	 * Nineteen classes matching columnNames and getColumn index by index, so getColumnCount,
	 * getColumnClass and getColumnName describe the same grid.
	 */
	private static Class[] columnClass = {String.class, String.class, String.class, Short.class, String.class,
                                        String.class, String.class, String.class, String.class, String.class,
				String.class, Date.class,String.class, Double.class, String.class, String.class,
							String.class, Short.class, String.class};
	
	/**
	 * Valid indexes run 0 to 18; anything else throws ArrayIndexOutOfBoundsException.
	 */
	static Class getColumnClass(int column) {
		return columnClass[column];
		}

	static int getColumnCount() {
		return columnNames.length;
		}
	
	static String getColumnName(int column) {
		return columnNames[column];
		}
	
	static Class getReportColumnClass(int column) {
		return reportColumnClass[column];
		}

	static int getReportColumnCount() {
		return reportColumnNames.length;
		}
	
	static String getReportColumnName(int column) {
		return reportColumnNames[column];
		}

	
	/**
	 * Returns the number of source rows set to "Y", 0 when clinCode has no Resample entry, and -99
	 * after an SQL error. Patients are picked through sample.source_id for sample IDs between
	 * startSample and endSample, and the change is made on the main connection only.
	 */
	public static int setResampleFlagIfRequiredForSampleRange(String clinCode, String startSample, String endSample) {
		String resample = "Y";

		// Only a non-null Resample for the code triggers the update.
		Resample candidate = Resample.findByCommentCode(clinCode);
		if(candidate != null) {
			String sql = "update source set  resample = ?, enteredby = ? where patient_id in(select source_id from sample  where sample_id between ? and ?)";
		
			try {
				PreparedStatement psql = Common.getConnection().prepareStatement(sql);
			
				psql.setString(1,resample); 
				psql.setString(2,Common.getDBMSUser());
				psql.setString(3,startSample); 
				psql.setString(4,endSample); 
			
				int rowsAffected = psql.executeUpdate();		
				psql.close();
				return rowsAffected;
				} 
			catch (SQLException sexx) {
				logger.error("SQL problem - ",sexx);
				sexx.printStackTrace();
				return -99;
				}
			}
			return 0;
		}
	
	
	/**
	 * Returns true when no Resample entry matches, so false only reports a failed update of that
	 * patient.
	 */
	public static boolean setResampleFlagIfRequired(String clinCode, String patientID) {
		Resample candidate = Resample.findByCommentCode(clinCode);
		if(candidate != null) 
			return setResampleRequired(patientID,true);
 		return true;
		}
	
	/**
	 * Writes "Y" or "N" with the current DBMS user; returns true only when exactly one row
	 * changed, which is the case when patientID exists, as it is the primary key.
	 */
	public static boolean setResampleRequired(String patientID, boolean isRequired) {
		
		String sql = "update source set  resample = ?, enteredby = ? where patient_id = ?";
		
		String resample = "N";
		if(isRequired) 
			resample = "Y";
		try {
			PreparedStatement psql = Common.getConnection().prepareStatement(sql);
			
			psql.setString(1,resample); 
			psql.setString(2,Common.getDBMSUser());
			psql.setString(3,patientID); 
			
			int rowsAffected = psql.executeUpdate();
	
			// propagate to mirror connection too.
			if (rowsAffected == 1 && Common.isDataMirroringEnabled()) {
				Connection mirrorConn = Common.getMirrorConnection();
				if (mirrorConn != null) {
					java.sql.PreparedStatement mirrorsql = mirrorConn.prepareStatement(sql);
					mirrorsql.setString(1,resample); 
					mirrorsql.setString(2,Common.getDBMSUser());
					mirrorsql.setString(3,patientID); 
					mirrorsql.executeUpdate();
					mirrorsql.close();
					}
					}	

			psql.close();
			
			if(rowsAffected != 1) 
				return false;
			return true;
				
		} catch (SQLException sexx) {
			logger.error("SQL problem - ",sexx);
			sexx.printStackTrace();
			return false;
			}
		}
	
	/**
	 * Computes the flag from this patient's own fields and stores it both in resampleFlag and in
	 * the table. Worked case: if the parameters give a cutoff of 1.5 and 21 days, a birth weight
	 * of 1.2 with a sample taken 10 days after birth gets the parameter flag, while a weight of
	 * 2.0, a sample 25 days after birth or an unknown weight gives "N".
	 */
	public boolean setResampleFlagIfRequired(Sample sample) {
		Double birthwtCutoff = 1.5;
		Integer gapDays = 21;
		String flag = "W";
		String sql = "update source set  resample = ?, enteredby = ? where patient_id = ?";
		String resample = "N";

			// These calls overwrite the defaults above, so the cutoff, day limit and flag text all
			// come from SystemParameters.
			birthwtCutoff = SystemParameters.getLowBirthweightValue();
			gapDays = SystemParameters.getLowBirthweightDays();
			flag = SystemParameters.getLowBirthweightFlag();
			int collectionGap = 0;
			        
	        // use collection timestamp if it exists - if not use receipt date.
	        if(sample.getCollectionTimestamp() != null) {
				collectionGap = DateUtilities.daysBetween(this.getDateOfBirth(), sample.getCollectionTimestamp());
	        }else {
	        	collectionGap = DateUtilities.daysBetween(this.getDateOfBirth(), sample.getReceiptTimestamp());
	        }
	        
			// All three conditions must hold: a known weight, a gap below the day limit and a
			// weight below the cutoff; otherwise resample stays "N".
			if(this.getBirthWeight() != null)
				if (collectionGap < gapDays) {
					if (this.getBirthWeight() < birthwtCutoff) {
						resample = flag;
						}
					}
			
		// The field is set before the write, so it holds the computed flag even when the database
		// update fails.
		resampleFlag = resample;
		
		try {

				PreparedStatement psql = Common.getConnection().prepareStatement(sql);
				
				psql.setString(1,resampleFlag); 
				psql.setString(2,Common.getDBMSUser());
				// Binds the raw patientID field rather than the trimmed value from getPatientID.
				psql.setString(3,patientID); 
				
				int rowsAffected = psql.executeUpdate();	
		
				if (rowsAffected == 1 && Common.isDataMirroringEnabled()) {
					Connection mirrorConn = Common.getMirrorConnection();
					if (mirrorConn != null) {
						java.sql.PreparedStatement mirrorsql = mirrorConn.prepareStatement(sql);
						mirrorsql.setString(1,resampleFlag); 
						mirrorsql.setString(2,Common.getDBMSUser());
						mirrorsql.setString(3,patientID); 
						mirrorsql.executeUpdate();
						mirrorsql.close();
						}
						}	

				psql.close();
				
				if(rowsAffected != 1) 
					return false;
				return true;
					
			} catch (SQLException sexx) {
				logger.error("SQL problem - ",sexx);
				sexx.printStackTrace();
				lastErrorMessage = sexx.getMessage();
				return false;
				}
		}	

	/**
	 * Wraps the same instant as a java.sql.Date for the overload below; a null DOB throws
	 * NullPointerException here.
	 */
	public static ArrayList<Patient> selectPossibleDuplicates(String familyName, String motherGivenName, Timestamp DOB) {
		Date truncDOB = new Date(DOB.getTime());
		return selectPossibleDuplicates(familyName, motherGivenName, truncDOB);	
		}
	
	/**
	 * Finds patients with the same family name, mother's given name and day of birth, ordered by
	 * patient_id. date_trunc('day', d_o_b) drops any time of day in the stored value before
	 * comparing with the literal from Common.getSQLDate. The two markers are bound in order:
	 * family name first, then mother's given name.
	 */
	public static ArrayList<Patient> selectPossibleDuplicates(String familyName, String motherGivenName, Date DOB) {
		String selectionFilter = new StringBuilder(" where fam_name = ?")
			.append(" and date_trunc('day',d_o_b) = ").append(Common.getSQLDate(DOB))
			.append(" and mother_giv_name = ?")
				.append(" order by patient_id, mult_code")
				.toString();
		String sql = selectSQL + selectionFilter;
		logger.debug("selectPossibleDuplicates - executing " + sql);
		ArrayList<Patient> items = new ArrayList<Patient>();
		// Both names are trimmed, and blank names become null before binding.
		Vector dataSet = queryRows(sql, parameterValue(familyName), parameterValue(motherGivenName));
		for (int i=0;i<dataSet.size();i++){
			Vector currentRow = (Vector)dataSet.elementAt(i);
			Patient row = new Patient();
			row.create(currentRow);
			items.add(row);
			}
		return items;
		}

	/**
	 * " Smith " gives "Smith"; null or "   " gives null.
	 */
	private static String parameterValue(String s) {
		if(s == null || s.trim().isEmpty())
			return null;
		return s.trim();
		}

	/**
	 * Binds each param as a string to markers 1..n and returns each row as a Vector of column
	 * values in select order. On SQLException the error is logged and the rows read so far are
	 * returned, so callers get an empty Vector rather than null.
	 */
	private static Vector queryRows(String sql, String... params) {
		Vector rows = new Vector();
		try {
			PreparedStatement psql = Common.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				psql.setString(i + 1, params[i]);
			ResultSet rs = psql.executeQuery();
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Vector row = new Vector();
				for (int c = 1; c <= columns; c++)
					row.add(rs.getObject(c));
				rows.add(row);
				}
			rs.close();
			psql.close();
		} catch (SQLException sexx) {
			logger.error("SQL problem - ",sexx);
			}
		return rows;
		}
	
	/**
	 * selectionFilter is pasted as raw SQL between selectSQL and " order by patient_id", so it
	 * must start with a space and a where clause and must not carry its own order by.
	 */
	public static ArrayList<Patient>  selectByFilter(String selectionFilter) {
		String sql = selectSQL + selectionFilter + defaultSortOrder;
		return doSelect(sql);
	 	}
	
	/**
	 * The ID is trimmed before binding, so a null id throws NullPointerException; returns the
	 * first matching row or null.
	 */
	public static Patient selectByID(String id) {
		String trimmedID = id.trim();
		String sql = selectSQL + " where patient_id = ?";
		Vector dataSet = queryRows(sql, trimmedID);		
		if (dataSet != null && !dataSet.isEmpty()) { 			
			Vector currentRow = (Vector)dataSet.elementAt(0);
			Patient row = new Patient();
			row.create(currentRow);
	        return row; 
			}
		return null;
		}
	
	/**
	 * Runs through the single static SQLWrapper, whose connection is reset on every call; a null
	 * data set gives an empty list.
	 */
	private static ArrayList<Patient> doSelect(String sql)  {
		logger.debug("doSelect - executing " + sql);
		
		ArrayList<Patient> items = new ArrayList<Patient>();
		query.setConnection(Common.getConnection());
		query.executeQuery(sql);
		Vector dataSet = query.getData();		
		if (dataSet != null) { 			
			for (int i=0;i<dataSet.size();i++){
				Vector currentRow = (Vector)dataSet.elementAt(i);
				Patient row = new Patient();
				row.create(currentRow);
		        items.add(row); 
		 		}
		 	}
		return items;
	}
	
	public void setDataEntryPerson(String text) {
		enteredBy = text;		
	}

	/**
	 * Indexes follow the column order of selectSQL, so changing that string means changing these
	 * positions. Numeric columns go through Number so whatever numeric type the driver returns for
	 * smallint and decimal converts.
	 */
	private void create(Vector row) { 
		patientID = (String)row.elementAt(0);
		givenNames = (String)row.elementAt(1);
		familyName = (String)row.elementAt(2);
		
		Object mc = row.elementAt(3);
		if (mc == null) {multipleCode = null;} else {multipleCode = ((Number)mc).intValue();}
		motherGivenNames = (String)row.elementAt(4);
		motherFamilyName = (String)row.elementAt(5);

		spare1 = (String)row.elementAt(6);
		spare2 = (String)row.elementAt(7);
		spare3 = (String)row.elementAt(8);
		spare4 = (String)row.elementAt(9);
		alternateID = (String)row.elementAt(10);
		// some databases return a Date rather than a Timestamp for the dob column.
		try {
			// A null d_o_b casts cleanly to a null Timestamp; only a java.sql.Date value reaches
			// the catch.
			dateOfBirth = (Timestamp)row.elementAt(11);
		} catch (ClassCastException cce) {
			java.sql.Date temp = (Date)row.elementAt(11);
			dateOfBirth = new Timestamp(temp.getTime());
			}
		sex = (String)row.elementAt(12);
		
	   Object bw = row.elementAt(13);
		if (bw == null) {birthWeight = null;} else {birthWeight = ((Number)bw).doubleValue();}
	    
        birthplace = (String)row.elementAt(14);
		remarks = (String)row.elementAt(15);
		resampleFlag = (String)row.elementAt(16);

		Object o = row.elementAt(17);
		if (o == null) {gestationalAge = null;} else {gestationalAge = ((Number)o).intValue();}
		
		enteredBy = (String)row.elementAt(18);
		}
		
	/**
	 * One wrapper serves all doSelect calls; each call replaces its connection and result data.
	 */
	private static SQLWrapper query = new SQLWrapper();
	
	private static boolean DEBUG = true;
	private FileLogger sql_log;
	
    /**
     * CHAR columns come back blank-padded from the database, which is why most getters below trim.
     */
    private String patientID;
    private String familyName;
    private String motherFamilyName;
    private String givenNames;
    private String motherGivenNames;
    private String sex;
    private String birthplace;
    private String alternateID;
    private Integer gestationalAge;
	private Integer multipleCode;
    private Timestamp dateOfBirth;
    private Double birthWeight;
    private String remarks;
    private String resampleFlag;
    private String enteredBy;
	private String spare1;
	private String spare2;
	private String spare3;
	private String spare4;
	
	public static String getTableName() {return "SOURCE";}

	public static String[] getCreateTableSQL() {return createTableSQL;}
	
	public static String[] getCreateIndexSQL() {return createIndexSQL;}

	/**
	 * pat_ix5 covers the three columns that selectPossibleDuplicates filters on.
	 */
	private static String[] createIndexSQL = {
	    "create unique index ix103_1 on source (patient_id)"
		,"create index pat_ix3 on source (fam_name,mother_giv_name)"
		,"create index pat_ix5 on source (fam_name,d_o_b,mother_giv_name)"
		,"create index pat_ix4 on source (d_o_b)"
		,"create index pat_ix6 on source (mother_fam_name)"
		} ;	
	
	/**
	 * Nineteen markers bound by doInsert in this column order; gest_age_in_days is marker 18 and
	 * enteredby 19.
	 */
	private static String insertSQL = "insert into source ( patient_id, giv_name, fam_name, mult_code, mother_giv_name, mother_fam_name, spare1, spare2, spare3, spare4, alternate_id, d_o_b, sex, birthwt, birthplace, p_remarks, resample, gest_age_in_days, enteredby)" +
			" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * create reads the result by position in exactly this column order.
	 */
	private static String selectSQL = "select patient_id, giv_name, fam_name, mult_code, mother_giv_name, " +
			"mother_fam_name, spare1, spare2, spare3, spare4, alternate_id, d_o_b, sex, birthwt, birthplace, p_remarks, resample, gest_age_in_days, enteredby from source";
	private static String defaultSortOrder = " order by patient_id";
	/**
	 * Row-value assignment: markers 1 to 14 are the listed columns in order and 15 is the
	 * patient_id key, as bound by doUpdate; spare1 to spare4 are never changed by this statement.
	 */
	private static String updateString = "update source set(giv_name,fam_name,mult_code,mother_giv_name,mother_fam_name,alternate_id,d_o_b,sex,birthwt," +
			"birthplace,p_remarks,resample,gest_age_in_days,enteredby) = (?,?,?,?,?,?,?,?,?,?,?,?,?,?) where patient_id = ?";

	/**
	 * Display names for the 19 grid columns, matching columnClass and getColumn.
	 */
	private static String[] columnNames = {"Patient ID", "Given Name", "Family Name", "Mult Code", "Mother Given Name",
                                        "Mother Family Name", "Spare1", "Spare2,", "Spare3", "Spare4",
                                        "Alternate ID", "D.O.B", "Sex", "BirthWt", "Birthplace", "Comments",
										"Resample", "Gest Age", "Entered By"};

	/**
	 * Must stay after columnNames, since static fields initialise in text order and moving this
	 * above it would read a null array during class loading. Indexes 11, 12, 14 and 10 give D.O.B,
	 * Sex, Birthplace and Alternate ID, the order getReportColumn uses for 6 to 9.
	 */
	private static String[] reportColumnNames = {Patient.columnNames[0], Patient.columnNames[1], Patient.columnNames[2],
                                        Patient.columnNames[3], Patient.columnNames[4], Patient.columnNames[5],
                                        Patient.columnNames[11], Patient.columnNames[12], Patient.columnNames[14],
                                        Patient.columnNames[10]};

	public static String getInsertSQL() {return insertSQL;}
	
	public static String getSelectSQL() {return selectSQL;}
	
	public static String getDefaultSortOrder() {return defaultSortOrder;}
	
	/**
	 * Returns the outcome of the main insert; the mirror result does not change it.
	 */
	public boolean insert() {
		
		// getPatientID turns a blank ID into null, so both a missing and a blank ID take a new one
		// from getNextPatientID here.
		if (getPatientID() == null) {
			setPatientID(getNextPatientID());
			}
			
		// A missing date of birth stops the insert before any SQL runs, with a dialog rather than
		// an exception.
		if(dateOfBirth == null) {
			Common.showMessage("Patient Insert Error","Cannot insert a new patient record - Date of Birth field is blank.");
			return false;
			}

		// This literal statement is only traced and logged; the row itself is written by the
		// prepared insertSQL below.
		String sqlString = "insert into source(patient_id,giv_name,fam_name,mult_code,mother_giv_name,mother_fam_name,alternate_id,d_o_b,sex,birthwt,birthplace,p_remarks,resample,gest_age_in_days,enteredby) values (" +			SQLEncode(patientID) + "," +
			SQLEncode(givenNames) + "," +
			SQLEncode(familyName) + "," +
			getSQLMultipleCode() + "," +
			SQLEncode(motherGivenNames) + "," +
			SQLEncode(motherFamilyName) + "," +
			SQLEncode(alternateID) + "," +
			getSQLDateOfBirth() + "," +
			SQLEncode(sex) + "," +
			getSQLBirthWeight() + "," +
			SQLEncode(birthplace) + "," +
			SQLEncode(remarks) + "," +
			getSQLResampleFlag() + "," +
			getSQLGestationalAge() + "," +
			SQLEncode(Common.getDBMSUser()) + ");";
		
		logger.trace("SQL is " + sqlString);
		
		// After the step above this fails only when getNextPatientID itself yields null or blank.
		if(getPatientID() == null || getPatientID().trim().isEmpty()) {
			Common.showMessage("Patient Insert Error","Cannot insert a new patient record - ID field is blank.");
			return false;
			}
			
		if (sql_log != null) {
			try {sql_log.receive(sqlString);} catch (IOException ioe) {logger.warn("Cannot write to file " + sql_log);}
			}	
		try {
			// The mirror insert runs only after the master insert succeeded, and its result only
			// reaches the log and lastErrorMessage.
			PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL);
			boolean insertOK = doInsert(psql,true);
			if(insertOK) {
				if (Common.isDataMirroringEnabled()) {
					Connection mirrorConn = Common.getMirrorConnection();
					if (mirrorConn != null) {
						java.sql.PreparedStatement mirrorsql = mirrorConn.prepareStatement(insertSQL);
						doInsert(mirrorsql,false);
						mirrorsql.close();
						}
						}
				}		
			psql.close();
			return insertOK;
		} catch (SQLException sexx) {
			logger.error("SQL problem - ",sexx);
			lastErrorMessage = sexx.getMessage();
			return false;
			}			
		}	

	/**
	 * Binds all 19 insertSQL markers from the getters, so text goes in trimmed and a blank given
	 * name goes in as null. isMaster decides whether failures show a dialog; mirror failures are
	 * only logged.
	 */
	private boolean doInsert(PreparedStatement psql, boolean isMaster) {			
try {			
			psql.setString(1,getPatientID()); 
			psql.setString(2,getGivenNames());
			psql.setString(3,getFamilyName());
			// A null multiple code becomes 0 both in the row and on this object, so the mirror
			// insert that follows also binds 0.
			if(getMultipleCode() != null) psql.setInt(4,getMultipleCode()); 
			else {
				setMultipleCode(0);
				psql.setInt(4,0); // mult code seems to be the only int which has to have a value!
				}
			
			psql.setString(5,getMotherGivenNames());
			psql.setString(6,getMotherFamilyName());
			psql.setString(7,getSpare1());
			psql.setString(8,getSpare2());
			psql.setString(9,getSpare3());
			psql.setString(10,getSpare4());
			psql.setString(11,getAlternateID());
			psql.setTimestamp(12,getDateOfBirth());
			psql.setString(13,getSex());
			// Unboxing a null Double throws NullPointerException, which this catch turns into an
			// SQL NULL; gestational age is handled the same way.
			try {psql.setDouble(14,getBirthWeight());} catch (NullPointerException npe)
				{psql.setNull(14,java.sql.Types.DOUBLE);}
			psql.setString(15,getBirthplace());
			psql.setString(16,getRemarks());
			psql.setString(17,getResampleFlag());
			try{psql.setInt(18,getGestationalAge());} catch (NullPointerException npe)
				{psql.setNull(18,java.sql.Types.INTEGER);}		
			psql.setString(19,Common.getDBMSUser());
	
			int rowsAffected = psql.executeUpdate();		
				// SQL Update command completes OK and reports 1 row altered.
				if(rowsAffected == 1) {
					lastErrorMessage = "";
					return true;
				}
				
			} catch (NullPointerException nex) {
				// Exception while attempting patient insert.
				lastErrorMessage = nex.getMessage();
				if(isMaster) {
					Common.showMessage("Insert Error For Patient",nex.getMessage());
					logger.error("Master insert attempt on patient with ID " + getPatientID() + " generated null pointer exception - " + nex.getMessage());
					logger.error("Master Exception is ",nex);
				} else {
					logger.error("Mirror insert attempt on patient with ID " + getPatientID() + " generated null pointer exception - " + nex.getMessage());
					logger.error("Mirror Exception is ",nex);
					}
				return false;
			} catch (SQLException sexx) {
				lastErrorMessage = sexx.getMessage();
				if (isMaster) {
					logger.error("Master insert failed with SQL Error.");
					LabMasterException lme = new LabMasterException(sexx);
					// LabMasterException inspects the SQLException, so a duplicate ID gets a short
					// message instead of the raw error.
					if (lme.isPrimaryKeyViolation()) {
						Common.showMessage("Your Patient ID already exists in the database.");
					} else {
						Common.showMessage("Insert Error For Patient",sexx.getMessage());
						logger.error("Master Exception is ",sexx);
						sexx.printStackTrace();
					}
				} else {
					logger.error("Mirror insert attempt on patient with ID " + getPatientID() + " generated sql exception - " + sexx.getMessage());
					logger.error("Mirror Exception is ",sexx);
					}
				return false;
				}
			catch (Exception ex) {
				lastErrorMessage = ex.getMessage();
				if(isMaster) Common.showMessage("Insert Failure",new StringBuilder("Insert Error For Patient: \n")
																							.append(ex.getMessage()).append("\n")
																							.append("Please report this to your internal support person along with\n")
																							.append("full details of the patient data you were trying to insert - \n")
																							.append("capturing a screen copy would be useful.").toString());
				logger.error(ex);
				return false;
				}
		lastErrorMessage = "";
		return true;
			}	

	/**
	 * Boxes the value and goes through the Object overload, so true stores "Y" and false "N".
	 */
	public void setResampleFlag(boolean flag) {
		setResampleFlag(new Boolean(flag));		
		}

	/**
	 * Strings are stored as given, Booleans become "Y" or "N", and any other object its toString
	 * text; the cast to String makes the call select the String overload instead of recursing
	 * here.
	 */
	public void setResampleFlag(Object selectedItem) {
		if(selectedItem == null) {
			resampleFlag = null;
			return;
			}

		if (selectedItem instanceof String) {
			setResampleFlag((String)selectedItem);
			} else if (selectedItem instanceof Boolean) {
				if((Boolean)selectedItem) {
					setResampleFlag("Y");
					}else {
					setResampleFlag("N");				
					}
				} else {
				setResampleFlag(selectedItem.toString());
				}
		}		
	
	public void setResampleFlag(String selectedItem) {
		resampleFlag = selectedItem;		
		}

	/**
	 * Returns the outcome of the main update only; the mirror repeats it only after success.
	 */
	public boolean update() {
		try {		
			// Built only for the debug log; the update itself runs through the prepared
			// updateString.
			String sqlString = new StringBuilder("update source set")
				.append("(giv_name,fam_name,mult_code,mother_giv_name,mother_fam_name,alternate_id,d_o_b,sex,birthwt")
				.append(",birthplace,p_remarks,resample,gest_age_in_days,enteredby)")
				.append(" = (")
				.append(SQLEncode(givenNames)).append(",")
				.append(SQLEncode(familyName)).append(",")
				.append(getMultipleCode()).append(",")
				.append(SQLEncode(motherGivenNames)).append(",")
				.append(SQLEncode(motherFamilyName)).append(",")
				.append(SQLEncode(alternateID)).append(",")
				.append("'").append(getDateOfBirth()).append("'").append(",")
				.append(SQLEncode(sex)).append(",")
				.append(getBirthWeight()).append(",")
				.append(SQLEncode(birthplace)).append(",")
				.append(SQLEncode(remarks)).append(",")
				.append(getSQLResampleFlag()).append(",")
				.append(getGestationalAge()).append(",")
				.append(SQLEncode(Common.getDBMSUser())).append(")")
				.append(" where patient_id = ")
				.append(SQLEncode(patientID)).toString();
				
			logger.debug("Update using " + sqlString);

			PreparedStatement psql = Common.getConnection().prepareStatement(updateString);
			boolean updateOK = doUpdate(psql,true);
			if(updateOK) {
				// do mirroring from here, so that the method above can just return true or false to advise on
				// update success
				if (Common.isDataMirroringEnabled()) {
					Connection mirrorConn = Common.getMirrorConnection();
					if (mirrorConn != null) {
						java.sql.PreparedStatement mirrorsql = mirrorConn.prepareStatement(updateString);
						doUpdate(mirrorsql,false);
						mirrorsql.close();
						}
						}
				}
				
		
			psql.close();
			return updateOK;
		} catch (SQLException sexx) {
			logger.error("Update SQL Exception",sexx);
			lastErrorMessage = sexx.getMessage();
			return false;
			}			
 	}

	/**
	 * Binds markers 1 to 14 from the getters and the key as 15. Returns true only for exactly one
	 * changed row; zero rows, meaning no such patient, or more than one are logged and end in the
	 * final false below.
	 */
	private boolean doUpdate(PreparedStatement psql, boolean isMaster) {

		try {
			
			psql.setString(1, getGivenNames());
			psql.setString(2, getFamilyName());
			if(getMultipleCode() != null) psql.setInt(3,getMultipleCode()); 
			else {
				// As in doInsert, a null multiple code becomes 0 on the object too.
				setMultipleCode(0);
				psql.setInt(3,0); // mult code seems to be the only int which has to have a value!
				}
			
			psql.setString(4,getMotherGivenNames());
			psql.setString(5,getMotherFamilyName());
			psql.setString(6, getAlternateID());
			psql.setTimestamp(7, getDateOfBirth());
			psql.setString(8, getSex());
			try{psql.setDouble(9,getBirthWeight());} catch (NullPointerException npe)
				{psql.setNull(9,java.sql.Types.DOUBLE);}
			psql.setString(10,getBirthplace());
			psql.setString(11,getRemarks());
			psql.setString(12,getResampleFlag());
			try{psql.setInt(13,getGestationalAge());} catch (NullPointerException npe)
				{psql.setNull(13,java.sql.Types.INTEGER);}		
			psql.setString(14,Common.getDBMSUser());
			
			psql.setString(15,getPatientID()); 
			
		    int rowsAffected = psql.executeUpdate();
		
			if (rowsAffected == 1) {
					lastErrorMessage = "";
					return true;
				} else {
					 if (rowsAffected == 0) {
						 logger.error("Update attempt on patient with ID " + getPatientID() + " altered no data!");
					} else {
						logger.error("Update attempt on patient with ID " + getPatientID() + " altered " + rowsAffected + " data!\n" +
							"This should be impossible as Patient ID is the primary key.");	
						}
					}
				} catch (SQLException ex) {
					logger.error(ex);
					lastErrorMessage = ex.getMessage();
					return false;					
					}	
	
        logger.error("Update attempt on patient with ID " + getPatientID() + " did not complete properly - unknown reason.");					             
		return false;	
		}	


	/**
	 * Returns the outcome of the main delete; the mirror delete runs only after it removed exactly
	 * one row.
	 */
	public boolean delete() {
		
			try {		
				String sqlString = "delete from source where patient_id = '" + getPatientID() + "'";
				logger.debug("Delete using " + sqlString);
				
				String psqlString = "delete from source where patient_id = ? ";
				
				java.sql.PreparedStatement psql = Common.getConnection().prepareStatement(psqlString);
				boolean deleteOK = doDelete(psql,true);
				if(deleteOK) {
					if (Common.isDataMirroringEnabled()) {
						Connection mirrorConn = Common.getMirrorConnection();
						if (mirrorConn != null) {
							java.sql.PreparedStatement mirrorsql = mirrorConn.prepareStatement(psqlString);
							doDelete(mirrorsql,false);
							mirrorsql.close();
							}
							}	
					} 
			
				psql.close();
				return deleteOK;
		} catch (SQLException sexx) {
			logger.error(sexx);
			lastErrorMessage = sexx.getMessage();
			return false;
			}			
	}

	/**
	 * True only when exactly one row is deleted; zero rows gives false with a dialog on the
	 * master, and SQL errors are logged and stored in lastErrorMessage.
	 */
	private boolean doDelete(java.sql.PreparedStatement psql, boolean isMaster) {
			try {				
					psql.setString(1,getPatientID()); 
					int deletedRows = 0;
					deletedRows = psql.executeUpdate();	
			
					if(deletedRows == 1) {
						lastErrorMessage = "";
						return true;
					} else {
						if(isMaster) Common.showMessage("Deletion Failure","Deletion of patient " + getPatientID() + "failed.");
						return false;
					}
			}	catch (SQLException ex) {
						lastErrorMessage = ex.getMessage();
						String errorMessage = "Deletion of patient " + getPatientID() + "failed with error " + ex.getMessage();
						if(isMaster) {
							Common.showMessage("Deletion Failure",errorMessage);
							logger.error("Master " + errorMessage,ex);
							}
						logger.error("Mirror " + errorMessage,ex);
						return false;				
							}			
	}

	public void setPatientID(String id) {
		patientID = id;		
		}

	/**
	 * Returns the ID trimmed; a blank ID is reset to null in the field, so later reads and the
	 * null check in insert see null.
	 */
	public String getPatientID() {
		if(patientID == null)
			return null;
		if(patientID.trim().isEmpty()) {
			patientID = null;		// force the patientID set to null instead of an empty string.
			return null;
		} else
			return patientID.trim();
			}

	public void setFamilyName(String famName) {
		familyName = famName;
		}

	public String getFamilyName() {
		if(familyName == null)
			return null;
		return familyName.trim();
		}
	
	public void setMotherFamilyName(String famName) {
		motherFamilyName = famName;
		}

	public String getMotherFamilyName() {
		if(motherFamilyName == null)
			return null;
		return motherFamilyName.trim();
		}
	
	public void setGivenNames(String givNames) {
		givenNames = givNames;
		}

	/**
	 * Unlike the other name getters, a blank given name reads as null, so it is bound as NULL.
	 */
	public String getGivenNames() {
		if(givenNames == null)
			return null;
		if(givenNames.trim().isEmpty())
			return null;
		return givenNames.trim();
		}

	public String getSpare1() {
		if(spare1 == null)
			return null;
		return spare1.trim();
	}
	/**
	 * The spare setters trim on the way in and store blank as null, while the other setters store
	 * their argument unchanged and trim only on read.
	 */
	public void setSpare1(String s) { 		
		if(s == null)
			spare1 = null;
		else if(s.trim().isEmpty())
			spare1 = null;
			else spare1 = s.trim();
				
	}
	
	public String getSpare2() {
		if(spare2 == null)
			return null;
		return spare2.trim();
		}
	public void setSpare2(String s) { 		
		if(s == null)
			spare2 = null;
		else if(s.trim().isEmpty())
			spare2 = null;
			else spare2 = s.trim();
				
		}
	public String getSpare3() {
		if(spare3 == null)
			return null;
		return spare3.trim();
		}
	public void setSpare3(String s) { 		
		if(s == null)
			spare3 = null;
		else if(s.trim().isEmpty())
			spare3 = null;
			else spare3 = s.trim();
				
		}

	public String getSpare4() {
		if(spare4 ==null)
			return null;
		return spare4.trim();
		}
	
	public void setSpare4(String s) { 		
		if(s == null)
			spare4 = null;
		else if(s.trim().isEmpty())
			spare4 = null;
			else spare4 = s.trim();
				
		}

	public void setMotherGivenNames(String givNames) {
		motherGivenNames = givNames;
		}

	public String getMotherGivenNames() {
		if(motherGivenNames == null)
			return null;
		return motherGivenNames.trim();
		}

	public void setSex(String x) { 
		sex = x;	
		}
		
	public String getSex() {
		if(sex == null)
			return null;
		return sex.trim();
		}

	public void setBirthplace(String bp) { 
		birthplace = bp;	
		}
		
	public String getBirthplace() {
		if(birthplace == null)
			return null;
		return birthplace.trim();
		}
		
	public String getResampleFlag() {
		if(resampleFlag == null)
			return null;
		return resampleFlag.trim();
		}
		
	public String getDataEntryPerson() {
		if(enteredBy == null)
			return null;
		return enteredBy.trim();
		}
				
	/**
	 * Index order matches columnNames. Most values come through the trimming getters, while spare1
	 * to spare4, dateOfBirth, birthWeight and gestationalAge are the raw fields. Indexes outside 0
	 * to 18 throw UnsupportedOperationException.
	 */
	public Object getColumn(final int columnIndex) {

		if (columnIndex == 0) {return getPatientID();}
		else if (columnIndex == 1) {return getGivenNames();}
		else if (columnIndex == 2) {return getFamilyName();}
		else if (columnIndex == 3) {return getMultipleCode();}
		else if (columnIndex == 4) {return getMotherGivenNames();}
		else if (columnIndex == 5) {return getMotherFamilyName();}
		else if (columnIndex == 6) {return spare1;}
		else if (columnIndex == 7) {return spare2;}
		else if (columnIndex == 8) {return spare3;}
		else if (columnIndex == 9) {return spare4;}
		else if (columnIndex == 10) {return getAlternateID();}
		else if (columnIndex == 11) {return dateOfBirth;}
		else if (columnIndex == 12) {return getSex();}
		else if (columnIndex == 13) {return birthWeight;}
		else if (columnIndex == 14) {return getBirthplace();}
		else if (columnIndex == 15) {return getRemarks();}
		else if (columnIndex == 16) {return getResampleFlag();}
		else if (columnIndex == 17) {return gestationalAge;}
		else if (columnIndex == 18) {return getDataEntryPerson();}
		
		else {throw new UnsupportedOperationException("Column Index out of range.");}
		}
	
	/**
	 * Returns raw fields without trimming, so CHAR values can keep the padding the database adds.
	 */
	public Object getReportColumn(final int columnIndex) {

		if (columnIndex == 0) {return patientID;}
		else if (columnIndex == 1) {return givenNames;}
		else if (columnIndex == 2) {return familyName;}
		else if (columnIndex == 3) {return multipleCode;}
		else if (columnIndex == 4) {return motherGivenNames;}
		else if (columnIndex == 5) {return motherFamilyName;}
		else if (columnIndex == 6) {return dateOfBirth;}
		else if (columnIndex == 7) {return sex;}
		else if (columnIndex == 8) {return birthplace;}
		else if (columnIndex == 9) {return alternateID;}

		else {throw new UnsupportedOperationException("Column Index out of range.");}
		}
	
	/**
	 * Literal form used in the logged statements: null or blank gives NULL, otherwise the trimmed
	 * flag in single quotes, such as 'Y'.
	 */
	private String getSQLResampleFlag() {
		if(resampleFlag == null || resampleFlag.trim().isEmpty())
			return "NULL";
		return "'" + resampleFlag.trim() + "'";
		}
	
	private String getSQLBirthplace() {
		if((birthplace == null) || (birthplace.trim().length() <= 0))
			return "NULL";
		return "'" + birthplace.trim() + "'";
		}

	public void setAlternateID(String aid) {
		alternateID = aid;
		}
		
	public String getAlternateID() {
		if(alternateID == null)
			return null;
		return alternateID.trim();
		}
		
	private String getSQLAlternateID() {
		if((alternateID == null) || (alternateID.trim().length() <= 0))
			return "NULL";
		return "'" + alternateID.trim() + "'";
		}
	
	public void setGestationalAge(int age) {
		gestationalAge = new Integer(age);
		}

	public void setGestationalAge(Integer age) {
		gestationalAge = age;
		}

	
	public Integer getGestationalAge() {
		return gestationalAge;
		}
	
	/**
	 * Only positive ages are written: null, 0 and negatives give NULL, while 280 gives 280.
	 */
	private String getSQLGestationalAge() {
		if(gestationalAge == null)
			return "NULL";
		if(gestationalAge.intValue() > 0)
			return "" + gestationalAge.intValue();
		return "NULL" ;
		}
	
	public void setMultipleCode(int code) {
		multipleCode = new Integer(code);
	}

	public void setMultipleCode(Integer code) {
		multipleCode = code;
		}
	
	
	public Integer getMultipleCode() {
		return multipleCode;
		}
	
	/**
	 * Zero counts as no value here: null or 0 gives NULL and 2 gives 2, whereas doInsert and
	 * doUpdate bind 0.
	 */
	public String getSQLMultipleCode() {
		if(multipleCode == null)
			return "NULL";
		if(multipleCode.intValue() > 0)
			return "" + multipleCode.intValue();
		return "NULL" ;
		}
	
	public void setDateOfBirth(Timestamp dob) {
		dateOfBirth = dob;
		}
	
	public Timestamp getDateOfBirth() {
		return dateOfBirth;
		}

	/**
	 * Formats with Common.getTimestampFormat and adds quotes; a null dateOfBirth throws, so
	 * callers check it first.
	 */
	private String getSQLDateOfBirth() {
		SimpleDateFormat sdf = Common.getTimestampFormat();
		return "'" + sdf.format(dateOfBirth) + "'";
		}
	
	public void setBirthWeight (Double wt) {
		if(wt != null) {
			birthWeight = wt;
		} else {
			birthWeight = null;
			}		
		}

	public void setBirthWeight (float wt) {
		birthWeight = new Double(wt);
		}

	public Double getBirthWeight() {
		return birthWeight;
		}
	
	/**
	 * Zero is also treated as unknown: 0.0 gives NULL and 2.35 gives 2.35.
	 */
	private String getSQLBirthWeight() {
		if(birthWeight == null)
			return "NULL";
		if(birthWeight.doubleValue() != 0.) {
			return "" + birthWeight.doubleValue();
		}
		return "NULL" ;
		}
	
	public void setRemarks(String rem) {
		remarks = rem;
		}
	
	/**
	 * Cuts the stored text to 70 characters, the width of p_remarks, and keeps the cut value in
	 * the field. The cut counts leading spaces, so two spaces followed by 75 letters keeps 68
	 * letters.
	 */
	public String getRemarks() {
		if(remarks == null)
			return null;
		if(remarks.trim().length() > 70) remarks = remarks.substring(0,70);
		return remarks.trim();
		}

	/**
	 * Delegates to LabMasterInfo; insert uses this when the patient has no ID.
	 */
	public static String getNextPatientID()
	{	
		return LabMasterInfo.getPatientID();
		}

	/** Stands for the patient ID in SQL written offline; the loader puts the real ID in its place. */
	static final String OFFLINE_PATIENT_ID = "'#PATIENT_ID#'";

	/**
	 * One line of SQL that inserts this patient, for the offline data entry file. The patient ID is
	 * left as OFFLINE_PATIENT_ID, as the ID is only known when the line is loaded.
	 */
	public String getInsertionSQLForPatient() {
		// Unlike getSQLMultipleCode, a null multiple code is written as 0 here. A null date of
		// birth becomes NULL, and a missing data entry person falls back to the current DBMS user.
		return new StringBuilder("insert into source (patient_id, giv_name, fam_name, mult_code, mother_giv_name, mother_fam_name, alternate_id, d_o_b, sex, birthwt, birthplace, p_remarks, resample, gest_age_in_days, enteredby) values (")
			.append(OFFLINE_PATIENT_ID).append(",")
			.append(StringUtilities.quoteString(givenNames)).append(",")
			.append(StringUtilities.quoteString(familyName)).append(",")
			.append(multipleCode == null ? 0 : multipleCode.intValue()).append(",")
			.append(StringUtilities.quoteString(motherGivenNames)).append(",")
			.append(StringUtilities.quoteString(motherFamilyName)).append(",")
			.append(StringUtilities.quoteString(alternateID)).append(",")
			.append(dateOfBirth == null ? "NULL" : getSQLDateOfBirth()).append(",")
			.append(StringUtilities.quoteString(sex)).append(",")
			.append(getSQLBirthWeight()).append(",")
			.append(StringUtilities.quoteString(birthplace)).append(",")
			.append(StringUtilities.quoteString(remarks)).append(",")
			.append(StringUtilities.quoteString(resampleFlag)).append(",")
			.append(getSQLGestationalAge()).append(",")
			.append(StringUtilities.quoteString(enteredBy == null ? Common.getDBMSUser() : enteredBy)).append(")")
			.toString();
		}

	/**
	 * Runs a patient insert line written by getInsertionSQLForPatient, giving the patient the ID
	 * patientID.
	 * @return the patient as stored, or null if no row was inserted
	 */
	public static Patient insertPatientFromOfflineData(String patientID, String insertSQL) throws SQLException {
		// String.replace swaps every occurrence of the placeholder for the quoted ID. A plain
		// Statement is used because the line is already complete SQL text.
		String sql = insertSQL.replace(OFFLINE_PATIENT_ID, StringUtilities.quoteString(patientID));
		java.sql.Statement statement = Common.getConnection().createStatement();
		int rowsAffected = statement.executeUpdate(sql);
		statement.close();
		// When the line did not insert exactly one row, nothing is sent to the mirror and null is
		// returned.
		if (rowsAffected != 1)
			return null;
		if (Common.isDataMirroringEnabled()) {
			Connection mirrorConn = Common.getMirrorConnection();
			if (mirrorConn != null) {
				java.sql.Statement mirrorStatement = mirrorConn.createStatement();
				mirrorStatement.executeUpdate(sql);
				mirrorStatement.close();
				}
			}
		// Rereads the row, so the returned object carries the values as the database stored them.
		return selectByID(patientID);
		}
	
	
	/**
	 * Shallow copy: the clone shares the same Timestamp object for the date of birth, so mutating
	 * that Timestamp affects both.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {	
		return super.clone();
		}
	
	/**
	 * Turns text into an SQL literal for the logged statements: null or blank gives NULL, and "
	 * Ann " gives 'Ann'.
	 */
	private static String SQLEncode(String s) {
		if(s == null || s.trim().isEmpty())
			return "NULL";
		else
			return new StringBuilder("'").append(s.trim()).append("'").toString();		
			}

	public String getLastErrorMessage() {
		return lastErrorMessage;
		}
	}
