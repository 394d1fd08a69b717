/*
 * Maps rows of the collector table to Doctor objects and back, and supplies the column names,
 * classes, widths and SQL text that table views and setup code read through static getters. The
 * static select methods run a query through one shared SQLWrapper and turn each result row into a
 * Doctor with create(), which reads values by position in selectSQL's column order. insert() and
 * update() check the ID, bind the getters' values into a prepared statement on the main connection
 * and, only when that succeeds and mirroring is enabled, repeat the write on the mirror
 * connection. Each write method records its outcome in lastErrorMessage for callers to read
 * afterwards.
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

/**
 * Cloneable through clone() below, which returns Object.clone's field-by-field copy.
 */
public class Doctor implements Cloneable
{
  private static Logger logger = Logger.getLogger(Doctor.class.getName());
  /**
   * Set to false by create() and by a successful insert or update; no code in this class sets
   * either flag to true.
   */
  private boolean isNew = false;
  private boolean isEdited = false;
  public static int[] getColumnWidths()
  {
    // A new array is built on every call, so a caller may change the returned widths without
    // affecting other callers.
    return new int[] {80, 80, 120, 80};
  }
  private String lastErrorMessage = null;
  /**
   * Index order here is the order getColumn() uses: 0 is the ID, 14 the hospital and 15 the type.
   * It is not the order of selectSQL's columns.
   */
  private static String[] columnNames = {    // The column names for this class.
    "Doctor ID", "Title", "Given Name(s)", "Fam Name", "Address Line 1",
    "Address Line 2", "Address Line 3", "Address Line 4", "Phone No",
    "Fax No", "Contact Details", "Mobile Phone", "Pager No", "Email Address", "Hospital", "Type"};
  /**
   * Index order matches getLookupColumn(): 0 ID, 1 given names, 2 family name, 3 hospital.
   */
  private static String[] lookupColumnNames = {"Doctor ID", "Given Name(s)", "Fam Name", "Hospital"};
  private static Class[] columnTypes = {    // Their type.
    String.class, String.class, String.class, String.class,
    String.class, String.class, String.class, String.class,
    String.class, String.class, String.class, String.class,
    String.class, String.class, String.class, String.class};
  private static Class[] lookupColumnTypes = {String.class, String.class, String.class,
    String.class};
  public static String[] getColumnNames()
  {
    // Returns the shared static array itself, so a change made by one caller is seen by every
    // caller.
    return columnNames;
  }
  public static Class[] getColumnClasses()
  {
    return columnTypes;
  }
  public static String getColumnName(int column)
  {
    // An index outside 0..15 throws ArrayIndexOutOfBoundsException before the null test is
    // reached; the test only turns a null entry into an empty string.
    if (columnNames[column] != null)
      return columnNames[column];
    else
      return "";
  }
  public static String getLookupColumnName(int column)
  {
    // An index outside 0..3 throws ArrayIndexOutOfBoundsException rather than returning an empty
    // string.
    if (lookupColumnNames[column] != null)
      return lookupColumnNames[column];
    else
      return "";
  }
  public static Class getColumnClass(int column)
  {
    return columnTypes[column];
  }
  public static Class getLookupColumnClass(int column)
  {
    return lookupColumnTypes[column];
  }
  public static int getLookupColumnCount()
  {
    return (lookupColumnNames.length);
  }
  public static int getColumnCount()
  {
    return (columnNames.length);
  }

  /**
   * main_hospital references the location table, so that table must exist before this statement
   * runs. notes is varchar(1024), which is the limit updateNotes() cuts text to.
   */
  private static String[] createTableSQL = {"create table collector \n  (\ncoll_id char(10) not null ,\ncollname char(60),\naddr1 char(60),\naddr2 char(60),\naddr3 char(60),\naddr4 char(60),\nphone char(20),\nfax char(20),\ncontact char(40),\ncoll_title char(10),\ngiv_name char(20),\nmobilephone char(20),\npager char(20),\nemail char(60),\nmain_hospital char(10) references location,\ndoctor_type char(10),\ndisplay_code char(1),\nnotes varchar(1024)\n  )\n"};
  /**
   * The 17 placeholders are filled by doInsert() in this column order; notes is not written here
   * and is only stored by updateNotes().
   */
  private static String insertSQL = "insert into collector (coll_id,collname,addr1,addr2,addr3,addr4,phone,fax,contact,coll_title,giv_name,mobilephone,pager,email,main_hospital,doctor_type,display_code) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  /**
   * Sixteen set columns come first and coll_id is the seventeenth placeholder, which is the
   * binding order doUpdate() follows.
   */
  private static String updateSQL = "update collector set collname = ?,addr1 = ?,addr2 = ?,addr3 = ?,addr4 = ?,phone = ?,fax = ?,contact = ?,coll_title = ?,giv_name = ?,mobilephone = ?,pager = ?,email = ?,main_hospital = ?,doctor_type = ?, display_code = ? where coll_id = ?";
   public static String[] getCreateTableSQL()
   {
     return(createTableSQL);
   }

  /**
   * With a unique coll_id each ID matches at most one row, which is why the write methods treat
   * exactly one affected row as success.
   */
  private static String[] createIndexSQL = {"create unique index ix117_1 on collector (coll_id)"};
  public static String[] getCreateIndexSQL()
  {
    return(createIndexSQL);
  }

  public static String getInsertSQL()
  {
    return(insertSQL);
  }

  public static String getUpdateSQL()
  {
    return(updateSQL);
  }

  public static String getSelectSQL()
  {
    return(selectSQL);
  }

  public static String getTableName()
  {
    return "COLLECTOR";
  }

  /**
   * create() reads values by position in this list: 0 coll_id, 1 collname, 14 display_code, 15
   * notes, 16 main_hospital, 17 doctor_type. Adding or moving a column here means changing
   * create() to match. The trailing newline lets where and order by clauses be appended directly.
   */
  private static String selectSQL =
   "select coll_id, collname, addr1, addr2, addr3, addr4, phone, fax, contact, coll_title, giv_name, mobilephone, pager, email, display_code, notes, main_hospital, doctor_type from collector\n";
  /**
   * Always appended last, after any where clause.
   */
  private static String defaultSortOrder = " order by coll_id\n";
  /**
   * Selects five columns, the same count and order as lookupColumnWidths and lookupColumnLabels.
   */
  private static String lookupSQL = "select coll_id, giv_name, collname, contact, main_hospital from collector\n";
  public static String getLookupSQL()
  {
    return (lookupSQL);
  }
  // "Doctor ID", "Given Name(s)", "Fam Name", "Contact Details", "Hospital"
  private static int[] lookupColumnWidths = {85, 85, 130, 220, 85};
  private static String[] lookupColumnLabels = {"ID", "Giv. Name", "Fam. Name", "Contact", "Hospital"};
  public static int[] getLookupColumnWidths()
  {
    return(lookupColumnWidths);
  }

  public static String[] getLookupColumnLabels()
  {
    return(lookupColumnLabels);
  }

  /**
   * Builds a where clause on the quoted ID and returns a Doctor for the first row only. The loop
   * returns on its first pass, so later rows are ignored, and null is returned when getData gives
   * null or no rows.
   */
  public static Doctor selectByID(String id)
  {
    Vector dataSet;
    String sql = selectSQL + " where coll_id = " + StringUtilities.quoteString(id);

    // query is static and shared, so its connection is set again before each run instead of being
    // kept from an earlier call.
    query.setConnection(Common.getConnection());
    query.executeQuery(sql);
    dataSet = query.getData();
    if (dataSet != null)
    {
      for (int i=0; i < dataSet.size(); i++)
      {
        Vector currentRow = (Vector)dataSet.elementAt(i);
        Doctor row = new Doctor();
        row.create(currentRow);
        return(row);
      }
    }
    return(null);
  }

  private Vector rows = new Vector();
  /**
   * One wrapper is shared by every select in this class. Each select sets the connection, runs
   * executeQuery, then reads getData, and those three calls must stay in that order.
   */
  protected static SQLWrapper query = new SQLWrapper();
  private boolean DEBUG = true;
  private String doctorID = null;
  private String doctorTitle = null;
  private String givenNames = null;
  private String familyName = null;
  private String address1 = null;
  private String address2 = null;
  private String address3 = null;
  private String address4 = null;
  private String contactName = null;
  private String officePhone = null;
  private String officeFax = null;
  private String mobilePhone = null;
  private String pager = null;
  private String emailAddress = null;
  private String displayCode = null;
  private String notes = null;
  private String mainHospital = null;
  private String doctorType = null;

  /**
   * The restriction goes between the select and the order by, so it must be empty or begin with a
   * where clause, for example " where doctor_type = 'X'\n". Returns null instead of an empty list
   * when nothing matches.
   */
  protected static ArrayList<Doctor> selectByQuery(String restriction)
  {
    ArrayList<Doctor> items;
    items  = doSelect(selectSQL + restriction + defaultSortOrder);
    if (items.size() == 0)
      return(null);
    else
      return(items);
  }
  protected static ArrayList<Doctor> selectByIDFilter(String filter)
  {
    // Build an filter clause based on the filter term passed in
    ArrayList<Doctor> items;
    // Turns the filter into a prefix match: "AB" becomes "AB%", and "AB%" is left as it is. The
    // filter must not be null, because trim() is called on it.
    if (!filter.trim().endsWith("%"))
      filter = filter.trim() + "%";
    // display_code != 'N' is unknown for a NULL code in SQL, so the explicit is NULL test is
    // needed to keep rows with no code as active.
    String restriction = " where coll_id like " +
     StringUtilities.quoteString(filter) + "\n" + " and (display_code != 'N' or display_code is NULL)\n";
    items  = doSelect(selectSQL + restriction + defaultSortOrder);
    if (items.size() == 0)
      return(null);
    else
      return(items);
  }
  /**
   * Uses the same active-row test as selectByIDFilter but returns an empty list, not null, when
   * nothing matches.
   */
  public static ArrayList<Doctor> selectAllActiveCodes()
  {
    String sql = selectSQL + " where (display_code != 'N' or display_code is NULL)\n" +
     defaultSortOrder;
    return doSelect (sql);
  }
  public static ArrayList<Doctor> selectAll()
  {
    return doSelect (selectSQL + defaultSortOrder);
  }
  /**
   * Never returns null: when getData gives null or no rows, the list is empty.
   */
  private static ArrayList<Doctor> doSelect(String sql)
  {
    ArrayList<Doctor> items = new ArrayList<Doctor>();
    query.setConnection(Common.getConnection());
    query.executeQuery(sql);
    Vector dataSet = query.getData();
    if (dataSet != null)
    {
      for (int i = 0; i < dataSet.size(); i++)
      {
        Vector currentRow = (Vector)dataSet.elementAt(i);
        Doctor row = new Doctor();
        row.create(currentRow);
        items.add(row);
      }
    }
    return(items);
  }

  /**
   * Fills this instance from the first row with the given ID and returns true. It returns false
   * and leaves the fields as they were when no row matches.
   */
  public boolean select(String ID)
  {
    Vector dataSet;
    query.setConnection(Common.getConnection());
    query.executeQuery(selectSQL +
     " where coll_id = " + StringUtilities.quoteString(ID));
    dataSet = query.getData();
    if (dataSet != null)
    {
      for (int i=0; i < dataSet.size(); i++)
      {
        Vector currentRow = (Vector)dataSet.elementAt(i);
        create(currentRow);
        return(true);
      }
    }
    return false;
  }

  public Doctor()
  {
  }

  /**
   * Every setter below follows this pattern: a non-null value is trimmed, so " D01 " is stored as
   * "D01", and null is stored as null.
   */
  public void setDoctorID(String value)
  {
    if (value != null)
      doctorID = value.trim();
    else
      doctorID = value;
  }

  public void setDoctorTitle(String value)
  {
    if (value != null)
      doctorTitle = value.trim();
    else
      doctorTitle = value;
  }

  public void setGivenNames(String value)
  {
    if (value != null)
      givenNames = value.trim();
    else
      givenNames = value;
  }

  public void setFamilyName(String value)
  {
    if (value != null)
      familyName = value.trim();
    else
      familyName = value;
  }

  public void setAddress1(String value)
  {
    if (value != null)
      address1 = value.trim();
    else
      address1 = value;
  }

  public void setAddress2(String value)
  {
      if (value != null)
          address2 = value.trim();
      else
          address2 = value;
  }

  public void setAddress3(String value)
  {
      if (value != null)
          address3 = value.trim();
      else
          address3 = value;
  }

  public void setAddress4(String value)
  {
      if (value != null)
          address4 = value.trim();
      else
          address4 = value;
  }

  public void setContactName(String value)
  {
      if (value != null)
          contactName = value.trim();
      else
          contactName = value;
  }

  public void setOfficePhone(String value)
  {
      if (value != null)
          officePhone = value.trim();
      else
          officePhone = value;
  }

  public void setOfficeFax(String value)
  {
    if (value != null)
      officeFax = value.trim();
    else
      officeFax = value;
  }

  public void setMobilePhone(String value)
  {
    if (value != null)
      mobilePhone = value.trim();
    else
      mobilePhone = value;
  }

  public void setPager(String value)
  {
    if (value != null)
      pager = value.trim();
    else
      pager = value;
  }

  public void setEmailAddress(String value)
  {
    if (value != null)
      emailAddress = value.trim();
    else
      emailAddress = value;
  }

  public void setAssociatedHospital(String value)
  {
    if (value != null)
      mainHospital = value.trim();
    else
      mainHospital = value;
  }

  /**
   * A blank hospital is returned as null, so a blank entry binds null into main_hospital rather
   * than a string that would have to match a location.
   */
  public String getAssociatedHospital()
  {
    if (mainHospital == null)
      return(null);
    else if (mainHospital.trim().isEmpty())
      return(null);
    else
      return(mainHospital.trim());
  }

  public void setDoctorType(String value)
  {
    if (value != null)
      doctorType = value.trim();
    else
      doctorType = value;
  }

  /**
   * As with the hospital, a blank type becomes null before it is bound into a write.
   */
  public String getDoctorType()
  {
    if (doctorType == null)
      return(null);
    else if (doctorType.trim().isEmpty())
      return(null);
    else
      return(doctorType.trim());
  }

  public String getNotes()
  {
    return(notes);
  }

  /**
   * noteText must not be null. Text with a trimmed length over 1024 is cut to its first 1024
   * characters; for example, 1500 characters keep characters 0 to 1023. The field changes before
   * the write, so it keeps the new text even when the write fails. Only the main connection is
   * updated; the mirror is not.
   */
  protected boolean updateNotes(String noteText)
  {
    if (noteText.trim().length() > 1024)
    {
      notes = noteText.substring(0,1024);
    }
    else
    {
      notes = noteText;
    }

    String sql = "update collector set notes = ? where coll_id = ?";
    int affectedRows;

    try
    {
      PreparedStatement psql = Common.getConnection().prepareStatement(sql);
      psql.setString(1,getNotes());
      psql.setString(2,getDoctorID());

      affectedRows = psql.executeUpdate();
      psql.close();
      // Success means exactly one row changed. Zero rows means no row has this ID, and the count
      // is put into the message.
      if (affectedRows == 1)
      {
        lastErrorMessage = "";
        return true;
      }
      else
      {
        lastErrorMessage = "Notes update altered " + affectedRows + " rows!";
        return(false);
      }
    }
    catch ( SQLException ex)
    {
      logger.error(ex);
      lastErrorMessage = ex.getMessage();
      return(false);
    }
  }

  /**
   * Trims and then cuts to 60 characters to fit email char(60); for example, a 75-character
   * address keeps its first 60 characters.
   */
  public String getEmailAddress()
  {
    if (emailAddress == null)
    {
      return(null);
    }
    if (emailAddress.trim().length() > 60)
    {
      return(emailAddress.trim().substring(0,60));
    }
    else
    {
      return(emailAddress.trim());
    }
  }

  /**
   * The 20-character cut matches pager char(20), and the same limit is used for the mobile, fax
   * and phone getters below.
   */
  public String getPager()
  {
    if (pager == null)
      return(null);
    if (pager.trim().length() > 20)
      return(pager.trim().substring(0,20));
    else
      return(pager.trim());
  }

  public String getMobilePhone()
  {
    if (mobilePhone == null)
      return(null);
    if (mobilePhone.trim().length() > 20)
      return(mobilePhone.trim().substring(0,20));
    else
      return(mobilePhone.trim());
  }

  public String getOfficeFax()
  {
    if (officeFax == null)
      return(null);
    if (officeFax.trim().length() > 20)
      return(officeFax.trim().substring(0,20));
    else
      return(officeFax.trim());
  }

  public String getOfficePhone()
  {
    if (officePhone == null)
      return(null);
    if (officePhone.trim().length() > 20)
      return(officePhone.trim().substring(0,20));
    else
      return(officePhone.trim());
  }

  /**
   * Cut at 40 to fit contact char(40).
   */
  public String getContactName()
  {
    if (contactName == null)
      return(null);
    if (contactName.trim().length() > 40)
      return(contactName.trim().substring(0,40));
    else
      return(contactName.trim());
  }

  /**
   * ID, title, names and address getters only trim and never shorten; only the ID length is
   * checked, in validateData().
   */
  public String getDoctorID()
  {
      if (doctorID == null)
          return(null);
      return(doctorID.trim());
  }

  public String getDoctorTitle()
  {
      if (doctorTitle == null)
          return(null);
      return(doctorTitle.trim());
  }

  public String getGivenNames()
  {
    if (givenNames == null)
      return(null);
    return(givenNames.trim());
  }

  public String getFamilyName()
  {
    if (familyName == null)
      return(null);
    return(familyName.trim());
  }

  public String getAddress1()
  {
    if (address1 == null)
      return(null);
    return(address1.trim());
  }

  public String getAddress2()
  {
    if (address2 == null)
      return(null);
    return(address2.trim());
  }

  public String getAddress3()
  {
    if (address3 == null)
      return(null);
    return(address3.trim());
  }

  public String getAddress4()
  {
    if (address4 == null)
      return(null);
    return(address4.trim());
  }

  /**
   * Only the ID is checked. Null, blank or longer than 10 characters after trimming fails:
   * "ABCDEFGHIJK" has 11 characters and is rejected.
   */
  private boolean validateData()
  {
    if ((doctorID == null) || (doctorID.trim().isEmpty()))
    {
      lastErrorMessage = "A null or blank doctor ID is not permitted.";
      return(false);
    }

    if (doctorID.trim().length() > 10)
    {
      lastErrorMessage = "A doctor ID must be no more than 10 characters.";
      return(false);
    }

    return true;
  }

  /**
   * Validation runs before any statement is prepared, so an invalid ID never reaches the database.
   * A failure to prepare the statement is caught and returns false with the driver's message.
   */
  public boolean insert()
  {
    PreparedStatement ps;
    boolean insertOK;

    if (!validateData())
      return(false);

    try
    {
      ps = Common.getConnection().prepareStatement(getInsertSQL());

      insertOK = doInsert(ps, true);

      if ( insertOK )
      {
        // The mirror write is tried only after the main insert succeeded, and its result does not
        // change the return value.
        if (Common.isDataMirroringEnabled())
        {
          PreparedStatement mirrorSQL = Common.getMirrorConnection().prepareStatement(getInsertSQL());
          doInsert(mirrorSQL, false);
          mirrorSQL.close();
        }
        // Cleared after the mirror write, so any message the mirror's doInsert stored is replaced
        // and the call reports only the main result.
        lastErrorMessage = "";
      }

      ps.close();
      return(insertOK);
    }
    catch ( SQLException ex)
    {
      logger.error(ex);
      lastErrorMessage = ex.getMessage();
      return(false);
    }
  }

  /**
   * isMaster only decides whether a dialog is shown when the row count is not 1. An SQLException
   * sets lastErrorMessage without a dialog in both cases.
   */
  private boolean doInsert(PreparedStatement psql, boolean isMaster)
  {
    int affectedRows;

    try
    {
      psql.setString(1,getDoctorID());
      psql.setString(2,getFamilyName());
      psql.setString(3,getAddress1());
      psql.setString(4,getAddress2());
      psql.setString(5,getAddress3());
      psql.setString(6,getAddress4());
      psql.setString(7,getOfficePhone());
      psql.setString(8,getOfficeFax());
      psql.setString(9,getContactName());
      psql.setString(10,getDoctorTitle());
      psql.setString(11,getGivenNames());
      psql.setString(12,getMobilePhone());
      psql.setString(13,getPager());
      psql.setString(14,getEmailAddress());
      // getAssociatedHospital and getDoctorType give null for blank values, and the phone, pager,
      // email and contact getters give text already cut to the column widths.
      psql.setString(15, getAssociatedHospital());
      psql.setString(16,getDoctorType());
      // getDisplayCode always gives "Y" or "N", never null.
      psql.setString(17,getDisplayCode());

      affectedRows = psql.executeUpdate();
      if (affectedRows == 1)
      {
        isNew = false;
        isEdited = false;
        lastErrorMessage = "";
        return(true);
      }
      else
      {
        if (isMaster)
          Common.showMessage("Insert Failure","Insert of row failed.");
        return(false);
      }
    }
    catch ( SQLException ex)
    {
      logger.error(ex);
      lastErrorMessage = ex.getMessage();
      return(false);
    }
  }

  /**
   * Same sequence as insert(): validate, write to the main connection, then mirror only on
   * success. insertOK holds the update's result.
   */
  public boolean update()
  {
    PreparedStatement ps;
    boolean insertOK;

    if (!validateData())
      return(false);

    try
    {
      ps = Common.getConnection().prepareStatement(getUpdateSQL());

      insertOK = doUpdate(ps, true);

      if ( insertOK )
      {
        if (Common.isDataMirroringEnabled())
        {
          PreparedStatement mirrorSQL = Common.getMirrorConnection().prepareStatement(getUpdateSQL());
          doUpdate(mirrorSQL, false);
          mirrorSQL.close();
        }
        lastErrorMessage = "";
      }

      ps.close();
      return(insertOK);
    }
    catch ( SQLException ex)
    {
      logger.error(ex);
      lastErrorMessage = ex.getMessage();
      return(false);
    }
  }

  private boolean doUpdate(PreparedStatement psql, boolean isMaster)
  {
    int affectedRows;

    try
    {
      psql.setString(1,getFamilyName());
      psql.setString(2,getAddress1());
      psql.setString(3,getAddress2());
      psql.setString(4,getAddress3());
      psql.setString(5,getAddress4());
      psql.setString(6,getOfficePhone());
      psql.setString(7,getOfficeFax());
      psql.setString(8,getContactName());
      psql.setString(9,getDoctorTitle());
      psql.setString(10,getGivenNames());
      psql.setString(11,getMobilePhone());
      psql.setString(12,getPager());
      psql.setString(13,getEmailAddress());
      psql.setString(14, getAssociatedHospital());
      psql.setString(15,getDoctorType());
      psql.setString(16,getDisplayCode());

      // The ID is bound last because it fills the where placeholder that follows the sixteen set
      // columns.
      psql.setString(17,getDoctorID());

      affectedRows = psql.executeUpdate();
      if (affectedRows == 1)
      {
        isNew = false;
        isEdited = false;
        lastErrorMessage = "";
        return(true);
      }
      else
      {
        if (isMaster)
          Common.showMessage("Update Failure","Update of row failed.");
        return(false);
      }
    }
    catch ( SQLException ex)
    {
      logger.error(ex);
      lastErrorMessage = ex.getMessage();
      return(false);
    }
  }

  /**
   * Deletes by the raw doctorID field, with no validation and no mirror write. On success
   * lastErrorMessage becomes null, while insert and update set it to an empty string.
   */
  public boolean delete()
  {
      String sql = "delete from collector where coll_id = " + StringUtilities.quoteString(doctorID);
      logger.debug(sql);
      boolean OK = Common.executeSQL (sql);
      if ( !OK )
        lastErrorMessage = Common.getSQLException().getMessage();
      else
        lastErrorMessage = null;
      return(OK);
  }

  public String getLastErrorMessage()
  {
    return(lastErrorMessage);
  }

  /**
   * Indices 0 to 3 follow lookupColumnNames; any other index gives null.
   */
  public Object getLookupColumn(int col)
  {
    if (col == 0)  return(getDoctorID());
    if (col == 1)  return(getGivenNames());
    if (col == 2)  return(getFamilyName());
    if (col == 3)  return(getAssociatedHospital());
    return(null);
  }

  /**
   * Indices follow columnNames, 0 to 15. Notes and display code have no index here, and an index
   * out of range gives null instead of throwing.
   */
  public Object getColumn(int col)
  {
    if (col == 0)
      return(getDoctorID());
    if (col == 1)
      return(getDoctorTitle());
    if (col == 2)
      return(getGivenNames());
    if (col == 3)
      return(getFamilyName());
    if (col == 4)
      return(getAddress1());
    if (col == 5)
      return(getAddress2());
    if (col == 6)
      return(getAddress3());
    if (col == 7)
      return(getAddress4());
    if (col == 8)
      return(getOfficePhone());
    if (col == 9)
      return(getOfficeFax());
    if (col == 10)
      return(getContactName());
    if (col == 11)
      return(getMobilePhone());
    if (col == 12)
      return(getPager());
    if (col == 13)
      return(getEmailAddress());
    if (col == 14)
      return(getAssociatedHospital());
    if (col == 15)
      return(getDoctorType());

    return null;
  }

  /**
   * Positions follow selectSQL's column order, not columnNames. Each element is cast to String, so
   * a non-String value throws ClassCastException, and a row with fewer than 18 elements throws
   * ArrayIndexOutOfBoundsException. The flags are reset last, after all fields are set.
   */
  public void create(Vector currentRow)
  {
    setDoctorID((String)currentRow.elementAt(0));
    setFamilyName((String)currentRow.elementAt(1));
    setAddress1((String)currentRow.elementAt(2));
    setAddress2((String)currentRow.elementAt(3));
    setAddress3((String)currentRow.elementAt(4));
    setAddress4((String)currentRow.elementAt(5));
    setOfficePhone((String)currentRow.elementAt(6));
    setOfficeFax((String)currentRow.elementAt(7));
    setContactName((String)currentRow.elementAt(8));
    setDoctorTitle((String)currentRow.elementAt(9));
    setGivenNames((String)currentRow.elementAt(10));
    setMobilePhone((String)currentRow.elementAt(11));
    setPager((String)currentRow.elementAt(12));
    setEmailAddress((String)currentRow.elementAt(13));
    setDisplayCode((String)currentRow.elementAt(14));
    setNotes((String)currentRow.elementAt(15));
    setAssociatedHospital((String)currentRow.elementAt(16));
    setDoctorType((String)currentRow.elementAt(17));
    isNew = false;
    isEdited = false;
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // Copies fields one by one; the rows Vector is shared between the original and the copy, while
    // the String fields are immutable.
    return super.clone();
  }

  /**
   * Stored as given, without trimming; getDisplayCode() reads the stored value.
   */
  public void setDisplayCode(String code)
  {
    displayCode = code;
  }

  /**
   * Worked cases: null gives "Y", "  " gives "Y", "Yes" gives "Y", "N" gives "N", and lowercase
   * "y" gives "N" because startsWith is case-sensitive.
   */
  public String getDisplayCode()
  {
    if (displayCode == null)
    {
      return("Y");
    }
    if (displayCode.trim().isEmpty())
    {
      return("Y");
    }
    if (displayCode.startsWith("Y"))
    {
      return("Y");
    }
    return("N");
  }

  /**
   * Private and called only from create(), so notes come from a select or from updateNotes().
   */
  private void setNotes(String text)
  {
    notes = text;
  }
}
