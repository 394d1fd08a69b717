package org.bratezo.LabMaster.dbms;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;

/**
 * Bean for ConsumableKit table
 */

public class ConsumableKit
  implements Cloneable
{
  public static ArrayList<ConsumableKit> selectKitsForManufacturer(String manuCode)
  {
    // Matches on manufacturer code only, so expired and used kits are included, ordered by
    // sequence number.
    String sql = selectSQL + " where manufacturer_code = " +
            StringUtilities.quoteString(manuCode)
            + getDefaultSortOrder();
    return doSelect(sql);
  }

  /**
   * Status values the selection queries compare against; kit_status is stored as plain text, so
   * these must match the stored strings exactly.
   */
  public static String[] statusCodes = {"AVAILABLE", "USED", "EXPIRED"};
  private boolean isNew = false;
  private static Logger logger = Logger.getLogger(ConsumableKit.class.getName());

  private String message = "";

  /**
   * Only two widths for a seven-column full view and a five-column editable view; the collection
   * supplies its own widths for the editable table.
   */
  public static int[] getColumnWidths()
  {
    return new int[]{60, 230};
  }

  public static String getDefaultSortOrder()
  {
    return " order by kit_seq_number";
  }

  public static Class getColumnClass(int column) {
    return columnClasses[column];
  }

  public static Class getEditableColumnClass(int column) {
    return editableColumnClasses[column];
  }


  public static int getColumnCount() {
    return columnNames.length;
  }

  public static int getEditableColumnCount() {
    return editableColumnNames.length;
  }

  public static String getColumnName(int column) {
    return columnNames[column];
  }

  public static String getEditableColumnName(int column) {
    return editableColumnNames[column];
  }
  private boolean isEdited = false;
  protected static SQLWrapper query = new SQLWrapper();
  /**
   * Data fields
   */
  private Long sequenceNumber;
  private String instrumentTypeCode;
  private String manufacturerCode;
  private String lotCode;
  private java.sql.Date expiryDate;
  private String kitStatus;
  private String description;


  /**
   * Indexes must stay aligned with columnClasses, getColumn and setColumn, and with the select
   * column order that create reads by position.
   */
  private static String[]  columnNames = {"Seq.",  "Type",  "Manufact.", "Lot", "Expiry",  "Status", "Description"};

  /**
   * Skips sequence number and manufacturer code, so editable column 0 is full column 1; keep in
   * step with getEditableColumn and setEditableColumn.
   */
  private static String[] editableColumnNames = {"Ins. Type", "Lot",     "Expiry",  "Status", "Description"};
  private static Class[] columnClasses = {
          Long.class,
          String.class,
          String.class,
          String.class,
          java.sql.Date.class,
          String.class,
          String.class};
  private static Class[] editableColumnClasses = {
          String.class,   // Ins Type (cbox)
          String.class,   // Lot
          java.sql.Date.class,   // Expiry
          String.class,   // Status (cbox)
          String.class}; // Description



  /**
   * SQL for Select, Insert, Update and Delete, plus a template Insert
   */

  private static String selectSQL =
    "select " +
    "kit_seq_number, " +
    "instrument_type_code, " +
    "manufacturer_code, " +
    "lot_code, " +
    "expiry_date, " +
    "kit_status, " +
    "description " +
    "from consumable_kit";

  private static String[] createTableSQL = {
    "create table consumable_kit (" +
    "kit_seq_number integer not null primary key, " +
    "instrument_type_code char(10), " +
    "manufacturer_code char(10) not null, " +
    "lot_code char(20), " +
    "expiry_date date, " +
    "kit_status char(10), " +
    "description varchar(80))"
  };
  /**
   * Parameter order here is the order doInsert binds them: sequence number first, description
   * last.
   */
  private static String insertSQL =
    "insert into consumable_kit( " +
    "kit_seq_number, " +
    "instrument_type_code, " +
    "manufacturer_code, " +
    "lot_code, " +
    "expiry_date, " +
    "kit_status, " +
    "description" +
    ") values (?,?,?,?,?,?,?)";

    /** The sequence that getNextSequenceNumber draws kit numbers from. */
    private static String[] createIndexSQL = { "create sequence consumable_kit_seq" };

  /**
   * Getters for String[] with the SQL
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

  /** returns SQL for update */
  public static String getUpdateSQL() {
     // Sequence number is bound last, as parameter 7, to match the where clause; the six set
     // parameters follow doUpdate's binding order.
     return
    "update consumable_kit  " +
    "set instrument_type_code = ?, " +
    "manufacturer_code = ?, " +
    "lot_code = ?, " +
    "expiry_date = ?, " +
    "kit_status = ?, " +
    "description = ? " +
    "where kit_seq_number = ?";

  }

   // del
  public static String getDeleteSQL() {
    return "delete from consumable_kit " +
    "where kit_seq_number = ?";
  }

  public static String getSelectSQL() {
    return selectSQL;
  }

  public static String getTableName() {
    return "consumable_kit";
  }

   /**
    * Static method to select one row by its ID... a string of key values would have
    * to be passed if table has multi-part key
    */
  public static ConsumableKit selectByID(Long id)
  {
    // The id is concatenated without quoting; a null id produces "= null", which matches no row,
    // so the result is null.
    String sql = selectSQL
            + " where kit_seq_number = " + id;
    ArrayList set = doSelect(sql);
    if (set != null && set.size() > 0)
    {
      return (ConsumableKit) set.get(0);
    }
    return null;
  }

  /**
   * Tell calling prog about last error
   * @return
   */
  public String getLastErrorMessage()
  {
    return message;
  }

  /**
  * Delete this from database (write to slave first, if enabled)
  */
  public boolean delete()
  {
    try
    {
      // The master delete runs first, and the mirror is touched only if the master removed exactly
      // one row.
      PreparedStatement ps = Common.getConnection().prepareStatement(getDeleteSQL());
      boolean OK = doDelete(ps, true);
      if (OK && Common.isDataMirroringEnabled())
      {
        // Write to slave
        PreparedStatement mirrorSQL = Common.getMirrorConnection().prepareStatement(
            getDeleteSQL());
        // The mirror result is ignored, so a mirror failure neither changes the return value nor
        // shows a message.
        doDelete(mirrorSQL, false);
        mirrorSQL.close();
      }
      ps.close();
      return OK;
    }
    catch (SQLException ex)
    {
      logger.error(ex);
    }
    return false;
  }

  /**
   * Getters for non-FK fields not used in generated GUI
   */
  /**
   * Trimmed value ready for J-combo box
   * @return
   */
  public String getInstrumentTypeCode()
  {
    if (instrumentTypeCode == null)
    {
      return null;
    }

    return instrumentTypeCode.trim();
  }

  private boolean doDelete(PreparedStatement psql, boolean isMaster)
  {
    try
    {
      // Set parameter(s) on the statement
      psql.setLong(1, sequenceNumber);

      // Execute the delete
      int affectedRows = psql.executeUpdate();

      // Exactly one row must be affected; zero rows, as for a row never saved, count as failure.
      if (affectedRows==1)
      {
        isNew = false;
        isEdited = false;
        message = "";
        return true;
      }
      else if (isMaster)
      {  // Only a failure on the master is reported to the user
        Common.showMessage("Delete Failure", "Delete of row failed.");
      }
    }
    catch (SQLException ex)
    {
      logger.error(ex);
      message = ex.getMessage();
    }
    return false;
  }

  public Object getColumn(int columnIndex)
  {
    if (columnIndex==0)
    {
      return getSequenceNumber();
    }
    else if (columnIndex==1)
    {
      return getInstrumentTypeCode();
    }
    else if (columnIndex==2)
    {
      return getManufacturerCode();
    }
    else if (columnIndex==3)
    {
      return getLotCode();
    }
    else if (columnIndex==4)
    {
      return getExpiryDate();
    }
    else if (columnIndex==5)
    {
      return getKitStatus();
    }
    else if (columnIndex==6)
    {
      return getDescription();
    }
    else
    {
      return null;
    }
  }

  /**
   * Returns the requested column for a table that
   * does not allow the sequence number to be edited. The main reason is nobody could tab to
   * the field to enter a new value!
   * @param columnIndex
   * @return
   */
  public Object getEditableColumn(int columnIndex) {
    if (columnIndex==0)
    {
      return getInstrumentTypeCode();
    }
    else if (columnIndex==1)
    {
      return getLotCode();
    }
    else if (columnIndex==2)
    {
      return getExpiryDate();
    }
    else if (columnIndex==3)
    {
      return getKitStatus();
    }
    else if (columnIndex==4)
    {
      return getDescription();
    }
    else
    {
      return null;
    }
  }

  public boolean isNew() {
    return isNew;
  }

  /**
   * A value of the wrong type throws ClassCastException rather than returning false, so callers
   * must pass the column's class.
   */
  protected boolean setColumn(int aColumn, Object value) {
    if (aColumn==0)
    {
      return setSequenceNumber((Number)value);
    }
    else if (aColumn==1)
    {
      return setInstrumentTypeCode((String)value);
    }
    else if (aColumn==2)
    {
      return setManufacturerCode((String)value);
    }
    else if (aColumn==3)
    {
      return setLotCode((String)value);
    }
    else if (aColumn==4)
    {
      return setExpiryDate((java.sql.Date)value);
    }
    else if (aColumn==5)
    {
      return setKitStatus((String)value);
    }
    else if (aColumn==6)
    {
      return setDescription((String)value);
    }
    else
    {
      return false;
    }
  }

  /**
   * Set the requested column for the type of table that does not allow the sequence number to be edited
   * @param aColumn
   * @param value
   * @return
   */
  protected boolean setEditableColumn(int aColumn, Object value)
  {
    if (aColumn==0)
    {
      return setInstrumentTypeCode((String) value);
    }
    else if (aColumn==1)
    {
      return setLotCode((String) value);
    }
    else if (aColumn==2)
    {
      return setExpiryDate((java.sql.Date) value);
    }
    else if (aColumn==3)
    {
      return setKitStatus((String)value);
    }
    else if (aColumn==4)
    {
      return setDescription((String) value);
    }
    else
    {
      return false;
    }
  }

  /**
   * Get the next sequence number in the local database - NOTE still have to set after update
   */
  public void setSequenceNumber()
  {

    // Takes the number from consumable_kit_seq, the same sequence used for new kits elsewhere.
    sequenceNumber = getNextSequenceNumber().longValue();

  }



  /**
   * Get the next sequence number in the local database - NOTE still have to set after update
   */
  protected static Number getNextSequenceNumber()
  {
    // Keeps the last row's value; with no rows or no data it stays null, and callers calling
    // longValue() on it will throw.
    Number nextVal = null;
    // nextval advances the sequence on every call, so each call consumes a number even if the row
    // is never saved.
    String SQL =
    "select nextval('consumable_kit_seq') ";
    logger.trace("Executing " + SQL);
    query.setConnection(Common.getConnection());
    query.executeQuery(SQL);
    Vector dataSet = query.getData();
    if (dataSet != null)
    {
      for (int i=0; i < dataSet.size(); i++)
      {
        Vector currentRow = (Vector)dataSet.elementAt(i);
        nextVal = (Number)currentRow.elementAt(0);
      }
    }
    return nextVal;
  } // end method to get next sequence number

  /**
   * Setter for primary key used as secondary key (but versioning not needed?
   * @param num
   * @return
   */
  private boolean setSequenceNumber(Number num)
  {
    if (num != null)
    {
      sequenceNumber = num.longValue();
      isEdited = true;
      return true;
    }
    return false;
  }

  /**
   * Takes Object, so calls with a String resolve to the public String overload below, and this
   * body only handles null or the String branch.
   */
  protected boolean setDescription(Object value)
  {
    if (value == null)
    {
      description = null;
      isEdited = true;
      return true;
    }
    else if (value instanceof String)
    {
      setDescription((String) value);
      isEdited = true;
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Blank or whitespace-only input is stored as null, so a blank cell clears the value rather than
   * storing spaces.
   */
  protected boolean setInstrumentTypeCode(String value)
  {
    if (value == null)
    {
      instrumentTypeCode = null;
      isEdited = true;
      return true;
    }
    else if (value.trim().isEmpty())
    {
      instrumentTypeCode = null;
      isEdited = true;
      return true;
    }
    else {
      instrumentTypeCode = value.trim();
      isEdited = true;
      return true;
    }
  }

  protected boolean setManufacturerCode(String value)
  {
    if (value == null)
    {
      manufacturerCode = null;
      isEdited = true;
      return true;
    }
    else if (value.trim().isEmpty())
    {
      manufacturerCode = null;
      isEdited = true;
      return true;
    }
    else
    {
      manufacturerCode = value.trim();
      isEdited = true;
      return true;
    }
  }

  public boolean setLotCode(String value)
  {
    if (value == null)
    {
      lotCode = null;
      isEdited = true;
      return true;
    }
    else if (value.trim().isEmpty())
    {
      lotCode = null;
      isEdited = true;
      return true;
    }
    else {
      lotCode = value.trim();
      isEdited = true;
      return true;
    }
  }

  public boolean setKitStatus(String value)
  {
    if (value == null)
    {
      kitStatus = null;
      isEdited = true;
      return true;
    }
    else if (value.trim().isEmpty())
    {
      kitStatus = null;
      isEdited = true;
      return true;
    }
    else {
      kitStatus = value.trim();
      isEdited = true;
      return true;
    }
  }

  /**
   * Set whether this is a new row needing an insert vs. an update, and give it
   * the next sequence number.
   * @param b
   */
  void setNew(boolean b)
  {
    isNew = b;
    // Draws a new sequence number even when b is false, and throws if the sequence query returns
    // nothing.
    sequenceNumber = getNextSequenceNumber().longValue();

  }

       /**
   * method that updates current row in database
   */
  public boolean update()
  {
    // New rows always go through insert, even when isEdited is false.
    if (isNew)
    {  // Does an isNew mean it already has the next sequence number?
      return insert();
    }
    if (!isEdited)
    {
      // Unedited rows report success without touching the database.
      return true; // isEdited should be set true by the setColumnValue methods
    }

    // Validate Code Fields before going to DBMS
    if (!validateFields())
    {
      return false;
    }

    try
    {
      PreparedStatement ps = Common.getConnection().prepareStatement(this.getUpdateSQL());
      boolean updateOK = doUpdate(ps, true);
      ps.close();
      return updateOK;
    }
    catch (SQLException ex)
    {
      logger.error(ex);
      message = ex.getMessage(); // (Error message to user)
      return false;
    }
  } // END update() method


  private boolean doUpdate(PreparedStatement psql, boolean isMaster)
  {
     try
     {
       // Set parameter(s) on the statement
       psql.setString(1, instrumentTypeCode);
       psql.setString(2, manufacturerCode);
       psql.setString(3, lotCode);
       psql.setDate(4, expiryDate);
       psql.setString(5, kitStatus);
       psql.setString(6, description);
       psql.setLong(7, sequenceNumber);

       // Execute the update
       int affectedRows = psql.executeUpdate();

       if (affectedRows==1)
       {
         isNew = false;
         isEdited = false;
         message = "";
         return true;
       }
       // Zero rows updated, such as when the key no longer exists, fails silently with the
       // previous message left unchanged.
       return false;
     }
     catch (SQLException ex)
     {
       logger.error(ex);
       message = ex.getMessage();
       return false;
     }catch (Exception ex)
     {
       logger.error(ex);
       message = ex.getMessage();
       return false;
     }
  }

  /**
     * Method that fills in row for a vector returned by a query
     * Needed in order to call static method select by key from instance method
     */
    private void create(Vector currentRow)
    {
      // Goes through the setters, so text fields are trimmed and blanks become null; the flags are
      // reset afterwards because the setters mark the row edited.
      setSequenceNumber( (Number) currentRow.elementAt(0));
      setInstrumentTypeCode( (String) currentRow.elementAt(1));
      setManufacturerCode( (String) currentRow.elementAt(2));
      setLotCode( (String) currentRow.elementAt(3));
      setExpiryDate( (java.sql.Date) currentRow.elementAt(4));
      setKitStatus( (String) currentRow.elementAt(5));
      setDescription( (String) currentRow.elementAt(6));
      isNew = false; isEdited = false;
    } // end of create()


  public boolean setDescription(String string)
  {
    description = string;
    isEdited = true;
    return true;
  }

  public String getDescription()
  {
    if (description == null) return null;
    else return description.trim();
  }

  /**
 * Static method that selects all active rows in table into ArrayList of beans
 */
  public static ArrayList<ConsumableKit> selectAllActiveCodes()
  {
    // Filters on 'AVAILABLE' from statusCodes, the status of kits still in use.
    return doSelect(selectSQL + " where kit_status = 'AVAILABLE'" + getDefaultSortOrder());
  }

  public static ArrayList<ConsumableKit> selectByInstrumentType(String type)
  {
    return doSelect(selectSQL + " where instrument_type_code = " +
            StringUtilities.quoteString(type) + " and kit_status = 'AVAILABLE'" +
            getDefaultSortOrder());
  }

  /**
   * Used by the static select methods to select rows into list of beans
   * @param sql
   * @return
   */
  private static ArrayList<ConsumableKit> doSelect(String sql)
  {
    // Always returns a list, empty when the query yields no data, never null.
    ArrayList<ConsumableKit> items = new ArrayList();
    query.setConnection(Common.getConnection());
    query.executeQuery(sql);
    Vector dataSet = query.getData();
    if (dataSet != null)
    {
      for (int i=0; i < dataSet.size(); i++)
      {
        Vector currentRow = (Vector)dataSet.elementAt(i);
        ConsumableKit row = new ConsumableKit();
      row.create(currentRow);
      items.add(row);
      }
    }
    return items;
  }

  /**
   * Static method that selects all in table into ArrayList of beans
   */
  public static ArrayList<ConsumableKit> selectAll()
  {
    return doSelect(selectSQL + getDefaultSortOrder());

  }

  public Object clone()
    throws CloneNotSupportedException
  {
    // Shallow copy; fields are immutable values apart from java.sql.Date, which is shared between
    // the original and the copy.
    return super.clone();
  }

  /**
  * method that inserts current row into database
  */
  public boolean insert()
  {
    // Validate Code Fields before going to DBMS
    if (!validateFields())
    {
      return false;
    }

    try
    {
      PreparedStatement ps = Common.getConnection().prepareStatement(getInsertSQL());
      boolean insertOK = doInsert(ps, true);
      ps.close();
      return insertOK;
    }
    catch (SQLException ex)
    {
      logger.error(ex);
      message = ex.getMessage(); // (Error message to user)
      return false;
    }
  } // END insert()

  private boolean validateFields()
  {
    // Runs before the checks, so a failed validation still consumes a sequence number.
    if (sequenceNumber == null)
    {
      sequenceNumber = getNextSequenceNumber().longValue();
    }

    if (manufacturerCode == null)
    {
      message = "You must enter a manufacturer code.";
      return false;
    }
    else if (manufacturerCode.trim().isEmpty())
    {
      message = "You must enter a manufacturer code.";
      return false;
    }
    else if (manufacturerCode.trim().length() > 10)
    {
      message = "Codes must be no more than 10 characters in length.";
      return false;
    }
    else if ( (description != null) && (description.trim().length() > 80))
    {
      message = "Description must be no more than 80 characters in length.";
      return false;
    }
    // else
    message = "";
    return true;

  } // end of validateFields


  private boolean doInsert(PreparedStatement psql, boolean isMaster)
  {
    try
    {
      // Set parameter(s) on the statement
      psql.setLong(1, sequenceNumber);
      psql.setString(2, instrumentTypeCode);
      psql.setString(3, manufacturerCode);
      psql.setString(4, lotCode);
      psql.setDate(5, expiryDate);
      psql.setString(6, kitStatus);
      psql.setString(7, description);

      // Execute the insert
      int affectedRows = psql.executeUpdate();
      if (affectedRows==1)
      {
        isNew = false;
        isEdited = false;
        message = "";
        return true;
      }
      // else
      if (isMaster)
      {  // Only a failure on the master is reported to the user
        Common.showMessage("Insert Failure", "Insert of row failed.");
      }
      return false;
    }
    catch (SQLException ex)
    {
      logger.error(ex);
      message = ex.getMessage();
      return false;
    }
  } // end of doInsert


  /**
   * Getters for fields shown in JTable. Do not use these for edit boxes, because
   * the Combo-boxes need the trimmed value, and the Copy Action needs to leave the
   * fields unchanged.
   */

  public java.sql.Date getExpiryDate()
  {
    return expiryDate;
  }

  /**
   * Like the other setters, this sets isEdited, so an expiry-only change on an existing row is
   * written by update.
   */
  public boolean setExpiryDate(java.sql.Date date)
  {
    expiryDate = date;
    isEdited = true;
    return true;
  }

  /**
  * Getters for primary key column
  */
  public Long getSequenceNumber()
  {
    return sequenceNumber;
  }




 // NOTE getters with same names for non-PK columns when they are included in JTable showing
 // the complete table

  public String getManufacturerCode()
  {
    return manufacturerCode;
  }


  public String getLotCode()
  {
    return lotCode;
  }


  public String getKitStatus()
  {
    return kitStatus;
  }




}
