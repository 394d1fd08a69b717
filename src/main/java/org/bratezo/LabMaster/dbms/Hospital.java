/*
 * Maps one row of the location table to a Hospital object and holds the SQL, column metadata and
 * static queries that read and write those rows. Static select methods run SQL through one shared
 * SQLWrapper on the connection from Common. Each result row arrives as a Vector in select-column
 * order and becomes an instance through create. Setters trim input, and getters trim again and
 * turn blanks into null or defaults before values are bound into prepared insert and update
 * statements. Writes go to the main connection first and are repeated on a mirror connection only
 * after the main write succeeds.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;

public class Hospital implements Cloneable
{
	private static Logger logger = Logger.getLogger(Hospital.class.getName());
	private boolean isNew = false;
	private boolean isEdited = false;
	private String lastErrorMessage = null;
	/**
	 * Every static select method in this class uses this object. Each one sets its connection
	 * again before executing and reads getData straight after.
	 */
	protected static SQLWrapper query = new SQLWrapper();
	
	/**
	 * Returns a Hospital built from the first row whose locn_id equals id, or null when the query
	 * yields no data. The loop returns on its first pass, so any further rows are ignored.
	 */
	public static Hospital selectByID(String id)
	{
		// The id is embedded as a literal quoted by StringUtilities.quoteString rather than bound
		// as a parameter.
		String sql = Hospital.getSelectSQL() + " where locn_id = "
			+ StringUtilities.quoteString(id) + "\n";
		Hospital.query.setConnection(Common.getConnection());
		Hospital.query.executeQuery(sql);
		Vector dataSet = Hospital.query.getData();
		if (dataSet != null)
		{
			for (int i = 0; i < dataSet.size(); i++) {
				Vector currentRow = (Vector) dataSet.elementAt(i);
				Hospital row = new Hospital();
				row.create(currentRow);				
				return row;
			}
		}
		return null;
	}
	
	protected static ArrayList<Hospital> selectByIDFilter(String searchFilter)
	{
		ArrayList<Hospital> items = null;
		// A trailing % makes the filter a prefix match, so "AB" becomes "AB%" and matches "AB1" or
		// "ABC". A filter already ending in % is left as typed. searchFilter must not be null.
		if (searchFilter.trim().endsWith("%") == false) {
		    searchFilter = searchFilter.trim() + "%";
		}
		// Rows whose display_code is 'N' are dropped. The is NULL test is needed because a SQL
		// comparison with NULL is never true, so rows with no code would otherwise be dropped as
		// well.
		String restriction = new StringBuilder().append(" where locn_id LIKE ")
				.append(StringUtilities.quoteString(searchFilter)).append("\n")
				.append(" and (display_code != 'N' or display_code is NULL)\n")
				.toString();
		items = Hospital.doSelect(Hospital.getSelectSQL() + restriction
				+ Hospital.defaultSortOrder);
		// An empty result becomes null, so callers must test for null rather than for size zero.
		if (items.size() == 0)
		{
			items = null;
		}
		return items;
	}
	
	/**
	 * whereClause is pasted between the select and " order by locn_id" with no separator, so it
	 * must begin with a space and the keyword where. The result comes from doSelect, so it may be
	 * empty but is never null.
	 */
	protected static ArrayList<Hospital> selectByQuery(String whereClause)
	{
		ArrayList<Hospital> items = null;
		items = Hospital.doSelect(Hospital.getSelectSQL() + whereClause + Hospital.defaultSortOrder);
		return items;
	}

	private boolean DEBUG = true;
	/**
	 * Sixteen headers in selectSQL column order. getColumnHeadersAsString joins all of them, while
	 * the table model reads only as many as getColumnCount exposes.
	 */
	private static String[] columnNames =
	{"Hospital ID", "Name", "Address Line 1", "Address Line 2", "Address Line 3",
			"Address Line 4", "Phone No", "Fax No", "Contact Details",
			"Nursery Phone", "Active Code", "Notes", "Region", "State", "Country", "Hospital Type" };
	private static String[] lookupColumnNames =
	{"Hospital ID", "Name", "Phone No" };
	private static Class[] columnTypes =
	{String.class, String.class, String.class, String.class, String.class,
			String.class, String.class, String.class, String.class,
			String.class, String.class, String.class, String.class,
			String.class, String.class, String.class };
	
	private static Class[] lookupColumnTypes =
	{String.class, String.class, String.class };
	
	public static String[] getColumnNames()
	{
		return columnNames;
	}

	public static Class[] getColumnClasses()
	{
		return columnTypes;
	}

	/**
	 * A column outside 0..15 throws ArrayIndexOutOfBoundsException. A null entry is returned as an
	 * empty header.
	 */
	public static String getColumnName(int column)
	{
		if (Hospital.columnNames[column] != null)
		{
			return Hospital.columnNames[column];
		}
		return "";
	}
	
	/**
	 * Unlike getColumnName, a null entry gives null here. Valid columns are 0..2.
	 */
	public static String getLookupColumnName(int column)
	{
		if (Hospital.lookupColumnNames[column] != null)
		{
			return Hospital.lookupColumnNames[column];
		}
		return null;
	}

	public static Class getColumnClass(int column)
	{
		return Hospital.columnTypes[column];
	}

	public static Class getLookupColumnClass(int column)
	{
		return Hospital.lookupColumnTypes[column];
	}

	/**
	 * The table model sees three columns, matching the three indexes getColumn answers (0, 1, 2),
	 * even though columnNames holds sixteen.
	 */
	public static int getColumnCount()
	{
		return 3;
	}
	public static int getLookupColumnCount()
	{
		return 3;
	}
	
	/**
	 * Column sizes line up with limits checked elsewhere. locn_id char(10) matches the
	 * 10-character rule in validateData, contact char(40) matches the cut at 40 in getContactName,
	 * and notes varchar(1024) matches the cut at 1024 in updateNotes.
	 */
	private static String[] createTableSQL =
	{"create table location \n  (\n"
			+ "locn_id char(10) not null ,\n" + "locn_name char(40),\n"
			+ "addr1 char(60),\n" + "addr2 char(60),\n" + "addr3 char(60),\n"
			+ "addr4 char(60),\n" + "phone char(20),\n" + "fax char(20),\n"
			+ "contact char(40),\n" + "nurseryphone char(20),\n"
			+ "display_code char(1),\n" + "notes varchar(1024),\n" + "region_code char(10),\n"
			+ "state_code char(10),\n" + "country_code char(10),\n" + "hospital_type_code char(10),\n"
			+ "primary key (locn_id)\n  )\n"};

	private static String[] createIndexSQL =
	{"create unique index ix119_1 on location (locn_id)"};

	public static String[] getCreateTableSQL()
	{
		return Hospital.createTableSQL;
	}

	public static String[] getCreateIndexSQL()
	{
		return Hospital.createIndexSQL;
	}

	public static String getInsertSQL()
	{
		return Hospital.insertSQL;
	}

	public static String getUpdateSQL()
	{
		return Hospital.updateSQL;
	}

	public static String getSelectSQL()
	{
		return Hospital.selectSQL;
	}

	public static String getTableName()
	{
		return "LOCATION";
	}

	/**
	 * Sixteen columns in the order create reads by index 0..15. Any change to this order needs the
	 * same change in create.
	 */
	private static String selectSQL =
			"select locn_id, locn_name, addr1, addr2, addr3, addr4, phone, "
					+ "fax, contact, nurseryphone, display_code, notes, "
					+ "region_code, state_code, country_code, hospital_type_code from location";

	private static String defaultSortOrder =
			" order by locn_id";

	/**
	 * Fifteen placeholders; notes is left out and is written only by updateNotes. Parameter
	 * positions must match the setString order in doInsert.
	 */
	private static String insertSQL =
			"insert into location ( locn_id, locn_name, addr1, addr2, addr3, "
					+ "addr4, phone, fax, contact, nurseryphone, display_code, region_code, state_code, country_code, hospital_type_code) "
					+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Fourteen SET placeholders, followed by locn_id in the WHERE clause as parameter 15, matching
	 * the binding order in doUpdate.
	 */
	private static String updateSQL =
			"update location set "
					+ " locn_name = ?, addr1 = ?, addr2 = ?, addr3 = ?, addr4 = ?, phone = ?, "
					+ "fax = ?, contact = ?, nurseryphone = ?, display_code = ?, region_code = ?, state_code = ?, country_code = ?, hospital_type_code = ? "
					+ "where locn_id = ?";
	
	/**
	 * Three columns for lookup lists, paired by position with lookupColumnWidths and
	 * lookupColumnLabels.
	 */
	private static String lookupSQL =
			"select locn_id, locn_name, contact from location";
	
	private static int[] lookupColumnWidths = {80, 240, 160};
	
	private static int[] columnWidths = {80, 240, 160};
	
	private static String[] lookupColumnLabels = {"ID", "Hosp. Name", "Contact"};
	
	public static String getLookupSQL()
	{
		return Hospital.lookupSQL;
	}
	
	static int[] getColumnWidths() {
		return Hospital.columnWidths;
	}
	
	public static int[] getLookupColumnWidths()
	{
		return Hospital.lookupColumnWidths;
	}
	
	public static String[] getLookupColumnLabels()
	{
		return Hospital.lookupColumnLabels;
	}

	private Vector rows = new Vector();
	private String hospitalID = null;
	private String hospitalName = null;
	private String address1 = null;
	private String address2 = null;
	private String address3 = null;
	private String address4 = null;
	private String contactName = null;
	private String officePhone = null;
	private String officeFax = null;
	private String nurseryPhone = null;
	private String displayCode = null;
	private String notes = null;
	private String regionCode = null;
	private String stateCode = null;
	private String countryCode = null;
	private String hospitalType = null;

	/**
	 * The setters from here to setNurseryPhone trim non-null input and keep null as null. This
	 * lets create strip the blank padding a fixed-length char column may return.
	 */
	public void setHospitalID(String value)
	{
		if (value != null)
		{
			this.hospitalID = value.trim();
		}
		else
		{
			this.hospitalID = value;
		}
	}

	public void setHospitalName(String value)
	{
		if (value != null)
		{
			this.hospitalName = value.trim();
		}
		else
		{
			this.hospitalName = value;
		}
	}

	public void setAddress1(String value)
	{
		if (value != null)
		{
			this.address1 = value.trim();
		}
		else
		{
			this.address1 = value;
		}
	}

	public void setAddress2(String value)
	{
		if (value != null)
		{
			this.address2 = value.trim();
		}
		else
		{
			this.address2 = value;
		}
	}

	public void setAddress3(String value)
	{
		if (value != null)
		{
			this.address3 = value.trim();
		}
		else
		{
			this.address3 = value;
		}
	}

	public void setAddress4(String value)
	{
		if (value != null)
		{
			this.address4 = value.trim();
		}
		else
		{
			this.address4 = value;
		}
	}

	public void setContactName(String value)
	{
		if (value != null)
		{
			this.contactName = value.trim();
		}
		else
		{
			this.contactName = value;
		}
	}

	public void setOfficePhone(String value)
	{
		if (value != null)
		{
			this.officePhone = value.trim();
		}
		else
		{
			this.officePhone = value;
		}
	}

	public void setOfficeFax(String value)
	{
		if (value != null)
		{
			this.officeFax = value.trim();
		}
		else
		{
			this.officeFax = value;
		}
	}

	public void setNurseryPhone(String value)
	{
		if (value != null)
		{
			this.nurseryPhone = value.trim();
		}
		else
		{
			this.nurseryPhone = value;
		}
	}
	
	/**
	 * Getters trim again and pass null through, so values bound into prepared statements carry no
	 * outer blanks.
	 */
	public String getNurseryPhone() {
		if (this.nurseryPhone == null) {return null;}
		return this.nurseryPhone.trim();
	}
	
	/**
	 * Returns notes exactly as stored, without trimming.
	 */
	String getNotes() {
		return this.notes;
	}
	
	/**
	 * Stores the note and writes only the notes column for this locn_id, on the main connection
	 * and not the mirror. When the trimmed text exceeds 1024 characters, the first 1024 characters
	 * of the untrimmed text are kept; a 1500-character note is stored as its first 1024. noteText
	 * must not be null. Success needs exactly one affected row. An unknown ID gives false with the
	 * message "Notes update altered 0 rows!".
	 */
	protected boolean updateNotes(String noteText) {
		if (noteText.trim().length() > 1024) {
			this.notes = noteText.substring(0, 1024);
		}
		else {
			this.notes = noteText;
		}
		String sql = "update location set notes = ? where locn_id = ?";
		try {
			PreparedStatement psql = Common.getConnection().prepareStatement(sql);
			psql.setString(1, this.getNotes());
			psql.setString(2, this.getHospitalID());
			int affectedRows = psql.executeUpdate();
			psql.close();
			if (affectedRows == 1) {
				this.lastErrorMessage = new String("");
				return true;
			}
			this.lastErrorMessage =
					new String("Notes update altered " + affectedRows
							+ " rows!");
			return false;
		}
		catch (SQLException ex) {
			Hospital.logger.error(ex);
			this.lastErrorMessage = ex.getMessage();
			return false;
		}
	}

	public String getOfficeFax()
	{
		if (this.officeFax == null) {return null;}
		return this.officeFax.trim();
	}

	public String getOfficePhone()
	{
		if (this.officePhone == null) {return null;}
		return this.officePhone.trim();
	}

	public String getContactName()
	{
		if (this.contactName == null) {return null;}
		// A name longer than 40 after trimming is cut to the first 40 characters of the stored
		// value to fit contact char(40). For example, a 55-character name returns its first 40.
		if (this.contactName.trim().length() > 40) return this.contactName.substring(0, 40);
		return this.contactName.trim();
	}

	public String getHospitalID()
	{
		// A blank ID is returned as null, the same as no ID at all.
		if ((this.hospitalID == null) || (this.hospitalID.trim().isEmpty())) {return null;}
		return this.hospitalID.trim();
	}

	public String getHospitalName()
	{
		if (this.hospitalName == null) {return null;}
		return this.hospitalName.trim();
	}

	public String getAddress1()
	{
		if (this.address1 == null) {return null;}
		return this.address1.trim();
	}

	public String getAddress2()
	{
		if (this.address2 == null) {return null;}
		return this.address2.trim();
	}

	public String getAddress3()
	{
		if (this.address3 == null) {return null;}
		return this.address3.trim();
	}

	public String getAddress4()
	{
		if (this.address4 == null) {return null;}
		return this.address4.trim();
	}
	
	/**
	 * Guards insert and update. The ID must be non-blank and at most 10 characters after trimming,
	 * so "  ABC  " passes as "ABC" while an 11-character ID fails. On failure lastErrorMessage
	 * says why and nothing is sent to the database.
	 */
	private boolean validateData() {
		if ((this.hospitalID == null) || (this.hospitalID.trim().isEmpty())) {
			this.lastErrorMessage = "A null or blank hospital ID is not permitted.";
			return false;
		}
		if (this.hospitalID.trim().length() > 10) {
			this.lastErrorMessage = "A hospital ID must be no more than 10 characters.";
			return false;
		}
		return true;
	}

	/**
	 * The insert runs on the main connection. Only if that succeeds, and mirroring is enabled, is
	 * the same insert replayed on the mirror connection. The mirror's result is ignored and its
	 * failures show no dialog; lastErrorMessage is then cleared even if the mirror insert had set
	 * it. A SQLException while preparing either statement is logged and stored as
	 * lastErrorMessage, and the method returns false.
	 */
	public boolean insert()
	{
		if (this.validateData() == false) return false;
		try {
			PreparedStatement ps = Common.getConnection().prepareStatement(Hospital.getInsertSQL());
			boolean insertOK = doInsert(ps, true);
			if (insertOK) {
				if (Common.isDataMirroringEnabled()) {
					PreparedStatement mirrorSQL = Common.getMirrorConnection().prepareStatement(Hospital.getInsertSQL());
					doInsert(mirrorSQL, false);
					mirrorSQL.close();
				}
				this.lastErrorMessage = "";
			}
			ps.close();
			return insertOK;
		}
		catch (SQLException ex) {
			Hospital.logger.error(ex);
			this.lastErrorMessage = ex.getMessage();
			return false;
		}
	}
	
	/**
	 * Binds the fifteen values in insertSQL order: trimmed strings, null for blank codes, and "Y"
	 * or "N" for display_code. isMaster only decides whether a failure dialog is shown. Exactly
	 * one affected row marks the object as saved by clearing isNew and isEdited.
	 */
	private boolean doInsert(PreparedStatement psql, boolean isMaster) {
		try {
			psql.setString(1, this.getHospitalID());
			psql.setString(2, this.getHospitalName());
			psql.setString(3, this.getAddress1());
			psql.setString(4, this.getAddress2());
			psql.setString(5, this.getAddress3());
			psql.setString(6, this.getAddress4());
			psql.setString(7, this.getOfficePhone());
			psql.setString(8, this.getOfficeFax());
			psql.setString(9, this.getContactName());
			psql.setString(10, this.getNurseryPhone());
			psql.setString(11, this.getDisplayCode());
			psql.setString(12, this.getRegionCode());
			psql.setString(13, this.getStateCode());
			psql.setString(14, this.getCountryCode());
			psql.setString(15, this.getHospitalTypeCode());

			int affectedRows = psql.executeUpdate();
			if (affectedRows == 1) {
				this.isNew = false;
				this.isEdited = false;
				this.lastErrorMessage = "";
				return true;
			}
			else {
				if (isMaster) {Common.showMessage("Insert Failure", "Insert of row failed.");}
				return false;
			}
		} catch (SQLException ex)
		{
			Hospital.logger.error(ex);
			this.lastErrorMessage = ex.getMessage();
			return false;
		}
	}

	/**
	 * Follows the same flow as insert: the main update decides the result, and the mirror update
	 * runs only after it succeeds. insertOK here holds the update outcome. An update that matches
	 * no row, such as an unknown ID, returns false and shows the failure dialog.
	 */
	public boolean update() {
		if (this.validateData() == false) return false;
		try {
			PreparedStatement ps = Common.getConnection().prepareStatement(Hospital.getUpdateSQL());
			boolean insertOK = doUpdate(ps, true);
			if (insertOK) {
				if (Common.isDataMirroringEnabled()) {
					PreparedStatement mirrorSQL = Common.getMirrorConnection().prepareStatement(Hospital.getUpdateSQL());
					doUpdate(mirrorSQL, false);
					mirrorSQL.close();
				}
				this.lastErrorMessage = "";
			}
			ps.close();
			return insertOK;
		} catch (SQLException ex)
		{
			Hospital.logger.error(ex);
			this.lastErrorMessage = ex.getMessage();
			return false;
		}
	}
	
	/**
	 * Parameter 15 is the key in the WHERE clause, so the ID itself cannot be changed through an
	 * update.
	 */
	private boolean doUpdate(PreparedStatement psql, boolean isMaster)
	{
		try {
			psql.setString(1, this.getHospitalName());
			psql.setString(2, this.getAddress1());
			psql.setString(3, this.getAddress2());
			psql.setString(4, this.getAddress3());
			psql.setString(5, this.getAddress4());
			psql.setString(6, this.getOfficePhone());
			psql.setString(7, this.getOfficeFax());
			psql.setString(8, this.getContactName());
			psql.setString(9, this.getNurseryPhone());
			psql.setString(10, this.getDisplayCode());
			psql.setString(11, this.getRegionCode());
			psql.setString(12, this.getStateCode());
			psql.setString(13, this.getCountryCode());
			psql.setString(14, this.getHospitalTypeCode());
			psql.setString(15, this.getHospitalID());

			int affectedRows = psql.executeUpdate();
			if (affectedRows == 1) {
				this.isNew = false;
				this.isEdited = false;
				this.lastErrorMessage = "";
				return true;
			}
			else {
				if (isMaster)
					Common.showMessage("Update Failure", "Update of row failed.");
				return false;
			}
			
		} catch (SQLException ex)
		{
			Hospital.logger.error(ex);
			this.lastErrorMessage = ex.getMessage();
			return false;
		}
	}
	
	public String getLastErrorMessage()
	{
		return this.lastErrorMessage;
	}
	
	/**
	 * Deletes by a quoted-literal ID through Common.executeSQL on the main connection; no mirror
	 * statement is run here. On failure the message comes from Common.getSQLException. On success
	 * lastErrorMessage becomes null, unlike the empty string that insert and update set.
	 */
	public boolean delete()
	{
		String sql =
				"delete from location where locn_id = " + StringUtilities.quoteString(this.getHospitalID());
		Hospital.logger.debug(sql);
		boolean OK = Common.executeSQL(sql);
		if (OK == false)
		{
			this.lastErrorMessage = Common.getSQLException().getMessage();
		}
		else
		{
			this.lastErrorMessage = null;
		}
		return OK;
	}

	/**
	 * Serves the three table-model columns: 0 is the ID, 1 the name and 2 the office phone. Any
	 * other index gives null. getLookupColumn below uses the same mapping.
	 */
	public Object getColumn(int col)
	{
		if (col == 0)
			return this.getHospitalID();
		if (col == 1)
			return this.getHospitalName();
		if (col == 2)
			return this.getOfficePhone();
		return null;
	}
	
	public Object getLookupColumn(int col)
	{
		if (col == 0)
			return this.getHospitalID();
		if (col == 1)
			return this.getHospitalName();
		if (col == 2)
			return this.getOfficePhone();
		return null;
	}
	
	/**
	 * Fills every field from a row Vector of at least 16 elements, each a String or null, in
	 * selectSQL order; any other element type throws ClassCastException. Display, notes and code
	 * fields are stored as returned, and the getters normalise them. The object is then marked as
	 * neither new nor edited.
	 */
	public void create(Vector currentRow)
	{
		this.setHospitalID((String) currentRow.elementAt(0));
		this.setHospitalName((String) currentRow.elementAt(1));
		this.setAddress1((String) currentRow.elementAt(2));
		this.setAddress2((String) currentRow.elementAt(3));
		this.setAddress3((String) currentRow.elementAt(4));
		this.setAddress4((String) currentRow.elementAt(5));
		this.setOfficePhone((String) currentRow.elementAt(6));
		this.setOfficeFax((String) currentRow.elementAt(7));
		this.setContactName((String) currentRow.elementAt(8));
		this.setNurseryPhone((String) currentRow.elementAt(9));
		this.setDisplayCode((String) currentRow.elementAt(10));
		this.setNotes((String) currentRow.elementAt(11));
		this.setRegionCode((String) currentRow.elementAt(12));
		this.setStateCode((String) currentRow.elementAt(13));
		this.setCountryCode((String) currentRow.elementAt(14));
		this.setHospitalTypeCode((String) currentRow.elementAt(15));
		this.isNew = false;
		this.isEdited = false;
	}
	
	/**
	 * Applies the same active-row filter as selectByIDFilter, with no ID restriction, sorted by
	 * locn_id.
	 */
	public static ArrayList<Hospital> selectAllActiveCodes() {
		String sql =
			Hospital.getSelectSQL()
					+ " where (display_code != 'N' or display_code is NULL)\n"
					+ Hospital.defaultSortOrder;
		return Hospital.doSelect(sql);
	}
	
	public static ArrayList<Hospital> selectAll()
	{
		return Hospital.doSelect(Hospital.getSelectSQL() + Hospital.defaultSortOrder);
	}
	
	/**
	 * Always returns a list, empty when the query yields no data. It holds one new Hospital per
	 * result row, in query order.
	 */
	private static ArrayList<Hospital> doSelect(String sql) 
	{
		ArrayList<Hospital> items = new ArrayList<Hospital>();
		Hospital.query.setConnection(Common.getConnection());
		Hospital.query.executeQuery(sql);
		Vector dataSet = Hospital.query.getData();
		if (dataSet != null)
		{
			for (int i = 0; i < dataSet.size(); i++) {
				Vector currentRow = (Vector) dataSet.elementAt(i);
				Hospital row = new Hospital();
				row.create(currentRow);
				items.add(row);
			}
		}
		return items;
	}
	
	/**
	 * Loads the first matching row into this object and returns true. When nothing matches it
	 * returns false and leaves the fields unchanged.
	 */
	public boolean select(String ID)
	{
		Hospital.query.setConnection(Common.getConnection());
		Hospital.query.executeQuery(Hospital.getSelectSQL() + " where locn_id = "
						+ StringUtilities.quoteString(ID));
		Vector dataSet = Hospital.query.getData();
		if (dataSet != null)
		{
			for (int i = 0; i < dataSet.size(); i++) {
				Vector currentRow = (Vector) dataSet.elementAt(i);
				this.create(currentRow);				
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Object.clone makes a shallow copy. The String fields are immutable, so they stay
	 * independent, but the rows Vector is shared between the original and the clone.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/**
	 * Stores the code as given; getDisplayCode normalises it on read.
	 */
	public void setDisplayCode(String value) {
		this.displayCode = value;
	}
	
	private void setNotes(String value) {
		this.notes = value;
	}
	
	/**
	 * This setter, setStateCode, setCountryCode and setHospitalTypeCode store the value untrimmed
	 * and always return true. Their getters trim it and turn blank into null, so a blank code is
	 * bound as SQL NULL.
	 */
	public boolean setRegionCode(String code) {
		this.regionCode = code;
		return true;
	}
	
	public boolean setStateCode(String code) {
		this.stateCode = code;
		return true;
	}
	
	public boolean setCountryCode(String code) {
		this.countryCode = code;
		return true;
	}
	
	public String getRegionCode() {
		if (this.regionCode == null) { return null; }
		if (this.regionCode.trim().isEmpty()) { return null; }
		return this.regionCode.trim();
	}

	public String getStateCode() {
		if (this.stateCode == null) { return null; }
		if (this.stateCode.trim().isEmpty()) { return null; }
		return this.stateCode.trim();
	}

	public String getCountryCode() {
		if (this.countryCode == null) { return null; }
		if (this.countryCode.trim().isEmpty()) { return null; }
		return this.countryCode.trim();
	}
	
	/**
	 * Normalises the code to one character. Null or blank gives "Y", anything starting with an
	 * uppercase "Y" gives "Y", and everything else gives "N". The test is case-sensitive and runs
	 * on the untrimmed value, so both "y" and " Y" yield "N".
	 */
	public String getDisplayCode() {
		if (this.displayCode == null) { return "Y"; }
		if (this.displayCode.trim().isEmpty()) { return "Y"; }
		if (this.displayCode.startsWith("Y")) return "Y";
		return "N";
	}
	
	public String getHospitalTypeCode() {
		if (this.hospitalType == null) { return null; }
		if (this.hospitalType.trim().isEmpty()) { return null; }
		return hospitalType.trim();
	}
	
	public boolean setHospitalTypeCode(String type) {
		this.hospitalType = type;
		return true;
	}
	
	public static String getColumnHeadersAsString() {
		String header = "";
		for (int i = 0; i < columnNames.length; i++) {
			if (i > 0) {header += ",";}
			header += columnNames[i];
		}
		return header;
	}

	@Override
	public String toString() {
		String text =
				this.getHospitalID() + 
				"," + this.getHospitalName() + "," + this.getAddress1() + "," + this.getAddress2() + "," +
				this.getAddress3() + "," + this.getAddress4() + "," + this.getOfficePhone() + "," +
				this.getOfficeFax() + "," + this.getContactName() + "," + this.getNurseryPhone() +
				"," + this.getDisplayCode() + "," + this.getNotes() + "," + this.getRegionCode() + 
				"," + this.getStateCode() + "," + this.getCountryCode() + "," + this.getHospitalTypeCode();
		return text;
	}
	
}
