/*
 * Represents one row of misc_data_header (parameter code, description and data type) and holds the
 * table's SQL texts and column metadata. selectAll and selectByPrimaryKey run selectSQL through a
 * shared static SQLWrapper and build instances with create. Instance writes use prepared
 * statements on Common's connection. isNewRow and isEdited decide whether update inserts, skips or
 * updates, and lastErrorMessage carries the reason for a failed setter, validation or SQL call.
 * Column indexes 0 to 2 mean the same field in setColumn, getColumn, columnNames and the select
 * column order.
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

public class AdditionalDataHeader implements Cloneable
{
  static private Logger logger = Logger.getLogger(AdditionalDataHeader.class.getName());

  // Value constants
  public static String STRING = "STRING";
  public static String NUMBER = "NUMBER";
  public static String DATE = "DATE";
  public static String TIMESTAMP = "TIMESTAMP";
  public static String BOOLEAN = "BOOLEAN";
  /**
   * isDataAcceptable tests indexes 0 to 4 of this array, so the five types must stay in these
   * positions.
   */
  public static String[] definedDataTypes = new String[]
  { STRING, NUMBER, DATE, TIMESTAMP, BOOLEAN };

  // Table Element Constants
  static private String getDefaultSortOrder()
  {
    // The leading space matters because the text is appended directly to selectSQL.
    return " order by param_code";
  }

  // Instance Variables
  private String parameterCode = null;
  private String description = null;
  private String dataType = null;
  // - End of instance variables
  protected static SQLWrapper query = new SQLWrapper();

  /**
   * isNewRow is set through setNew and cleared by a successful insert, update or delete; isEdited
   * is set by every successful setter and cleared after a successful write.
   */
  private boolean isNewRow = false;
  private boolean isEdited = false;
  /**
   * null at first; set by rejected setters, SQL errors and some validation failures. doInsert sets
   * it to an empty string on success, while the other writes set it to null.
   */
  private String lastErrorMessage = null;

  /**
   * The column order here is what create reads by index: 0 is the code, 1 the description and 2
   * the data type.
   */
  private static String selectSQL = "select param_code, description, data_type from misc_data_header";
  private static String[] createTableSQL =
  { "create table misc_data_header(" +
    "param_code char(20) not null primary key," +
    "description varchar(255) not null," +
    "data_type char(10) not null" + 
    ")" };

  private static String[] createIndexSQL =
  { "create unique index sysparam_pk on misc_data_header(param_code)" };

  private static String insertSQL =
      "insert into misc_data_header(" +
      " param_code, description, data_type)" + 
      " values (?,?,?)";

  /**
   * The parameter order is description, data_type, then param_code, and doUpdate binds in the same
   * order.
   */
  private static String updateSQL =
      "update misc_data_header" +
      " set description = ?," +
      "  data_type = ?" +
      "where param_code = ?";

  private static String deleteSQL =
      "delete from misc_data_header where param_code = ?";

  public static String[] getCreateTableSQL()
  {
    return createTableSQL;
  }

  public static String[] getCreateIndexSQL()
  {
    return createIndexSQL;
  }

  public static String getInsertSQL()
  {
    return insertSQL;
  }

  public static String getSelectSQL()
  {
    return selectSQL;
  }

  /**
   * Deletes by parameterCode only. An SQLException from prepareStatement is logged, and the method
   * returns false without a message.
   */
  public boolean delete()
  {
    try
    {
      PreparedStatement ps =
          Common.getConnection().prepareStatement(getDeleteSQL());
      boolean OK = doDelete(ps, true);
      ps.close();
      return OK;
    }
    catch (SQLException ex)
    {
      logger.error(ex);
      return false;
    }
  }

  public String getLastErrorMessage()
  {
    return lastErrorMessage;
  }

  /**
   * value is cast to String, so a non-String value throws ClassCastException; any index outside 0
   * to 2 returns false.
   */
  protected boolean setColumn(int aColumn, Object value)
  {
    if (aColumn == 0) // Parameter code
    {
      return setParameterCode((String) value);
    }
    else if (aColumn == 1) // Description
    {
      return setDescription((String) value);
    }
    else if (aColumn == 2) // Data type
    {
      return setDataType((String) value);
    }
    else
      // Should never happen!
      return false;
  }

  protected boolean isNew()
  {
    return isNewRow;
  }

  /**
   * The code and the data type must both be non-blank, and the type must match one of the five
   * defined types ignoring case; the description is not checked here. An unknown type returns
   * false without updating lastErrorMessage.
   */
  private boolean isDataAcceptable()
  {
    if (parameterCode == null || parameterCode.trim().isEmpty())
    {
      lastErrorMessage = "The parameter code must not be NULL or blank.";
      return false;
    }
    if (dataType == null || dataType.trim().isEmpty())
    {
      lastErrorMessage = "The data type must not be NULL or blank.";
      return false;
    }
    // Trimming stores the cleaned value, so " number " is saved as "number" and then matches
    // NUMBER, keeping the caller's letter case.
    dataType = dataType.trim();
    if (dataType.equalsIgnoreCase(definedDataTypes[0]))
      return true;
    else if (dataType.equalsIgnoreCase(definedDataTypes[1]))
      return true;
    else if (dataType.equalsIgnoreCase(definedDataTypes[2]))
      return true;
    else if (dataType.equalsIgnoreCase(definedDataTypes[3]))
      return true;
    else if (dataType.equalsIgnoreCase(definedDataTypes[4]))
      return true;
    else
      return false;
  }

  private boolean doInsert(PreparedStatement psql, boolean isMaster)
  {
    try
    {
      psql.setString(1, parameterCode);
      psql.setString(2, description);
      psql.setString(3, dataType);
      int affectedRows = psql.executeUpdate();
      // Success requires exactly one affected row; any other count shows a dialog when isMaster is
      // true and leaves lastErrorMessage unchanged.
      if (affectedRows == 1)
      {
        isNewRow = false;
        isEdited = false;
        lastErrorMessage = "";
        return true;
      }
      else
      {
        if (isMaster)
          Common.showMessage("Insert Failure", "Insert of row failed.");
        return false;
      }
    }
    catch (SQLException ex)
    {
      logger.error(ex);
      lastErrorMessage = ex.getMessage();
      return false;
    }
  }

  private boolean doDelete(PreparedStatement psql, boolean isMaster)
  {
    try
    {
      psql.setString(1, parameterCode);
      int affectedRows = psql.executeUpdate();
      if (affectedRows == 1)
      {
        isNewRow = false;
        isEdited = false;
        lastErrorMessage = null;
        return true;
      }
      else
      {
        if (isMaster)
          Common.showMessage("Delete Failure", "Delete of row failed.");
        return false;
      }
    }
    catch (SQLException ex)
    {
      logger.error(ex);
      lastErrorMessage = ex.getMessage();
      return false;
    }
  }

  private String getDeleteSQL()
  {
    return deleteSQL;
  }

  private String getUpdateSQL()
  {
    return updateSQL;
  }

  /**
   * Upper-case table name, which the SQL strings in this class do not use.
   */
  public static String getTableName()
  {
    return "MISC_DATA_HEADER";
  }

  // Table/View Definition Attributes
  public static String getColumnName(int column)
  {
    // Indexes at or past the end return null; a negative index throws
    // ArrayIndexOutOfBoundsException.
    if (column >= columnNames.length)
      return null;

    if ( columnNames[column] != null)
      return columnNames[column];

    return null;
  }

  private static String[] columnNames =
  { "Param Code", "Description", "Data Type" };

  private static Class[] columnTypes = new Class[]
  { String.class, String.class, String.class };

  /**
   * There is no bounds check, so an out-of-range column throws.
   */
  public static Class getColumnClass(int column)
  {
    return columnTypes[column];
  }

  public static int getColumnCount()
  {
    return columnNames.length;
  }

  // SQL OPERATION METHODS
  public static ArrayList<AdditionalDataHeader> selectAll() 
  {
    // Returns an empty list, never null, when the query yields no data.
    ArrayList<AdditionalDataHeader> items = new ArrayList<AdditionalDataHeader>();

    // The static query object is shared: the connection is set first, the query is run, and its
    // data is read back in that order, so overlapping callers would overwrite each other's
    // results.
    query.setConnection(Common.getConnection());
    query.executeQuery(selectSQL + getDefaultSortOrder());

    Vector dataSet = query.getData();

    if (dataSet != null)
    {
      for (int i = 0; i < dataSet.size(); i++)
      {
        Vector currentRow = (Vector) dataSet.elementAt(i);
        AdditionalDataHeader row = new AdditionalDataHeader();
        row.create(currentRow);
        items.add(row);
      }
    }
    return items;
  }

  public static AdditionalDataHeader selectByPrimaryKey(String code) 
  {
    // The key is quoted by StringUtilities.quoteString and placed directly in the SQL text rather
    // than bound as a parameter.
    String sql = selectSQL +
            " where param_code = " +
            StringUtilities.quoteString(code);

    query.setConnection(Common.getConnection());
    query.executeQuery(sql);

    Vector dataSet = query.getData();

    if (dataSet != null)
    {
      // Returns on the first row, so any later rows are ignored; null means no match was found.
      for (int i = 0; i < dataSet.size(); i++)
      {
        Vector currentRow = (Vector) dataSet.elementAt(i);
        AdditionalDataHeader row = new AdditionalDataHeader();
        row.create(currentRow);
        return row;
      }
    }
    return null;
  }

  /**
   * Validation runs before any database access, and a rejected row never reaches the INSERT.
   */
  protected boolean insert()
  {
    if (!isDataAcceptable())
      return false;
  
    try
    {
      PreparedStatement ps =
          Common.getConnection().prepareStatement(getInsertSQL());
      boolean insertOK = doInsert(ps, true);
      ps.close();
      return insertOK;
    }
    catch (SQLException ex)
    {
      logger.error(ex);
      lastErrorMessage = ex.getMessage();
      return false;
    }
  }

  /**
   * New rows are always inserted, whether or not they were edited. Existing unedited rows return
   * true with no SQL. Edited rows are validated first and then updated.
   */
  public boolean update()
  {
    if (isNewRow)
      return insert();
    
    if (!isEdited)
      return true;
  
    if (!isDataAcceptable())
      return false;

    try
    {
      PreparedStatement ps =
              Common.getConnection().prepareStatement(getUpdateSQL());
  
      boolean updateOK = doUpdate(ps, true);
      ps.close();
      if (updateOK)
        isEdited = false;
      return updateOK;
    }
    catch (SQLException ex)
    {
      logger.error(ex);
      lastErrorMessage = ex.getMessage();
      return false;
    }
  }

  /**
   * A row count other than 1 returns false without a dialog and without changing lastErrorMessage.
   */
  private boolean doUpdate(PreparedStatement psql, boolean isMaster)
  {
    try
    {
      psql.setString(1, description);
      psql.setString(2, dataType);
      psql.setString(3, parameterCode);

      int affectedRows = psql.executeUpdate();
      if (affectedRows == 1)
      {
        isNewRow = false;
        isEdited = false;
        lastErrorMessage = null;
        return true;
      }
      else
      {
        return false;
      }
    }
    catch (SQLException ex)
    {
      logger.error(ex);
      lastErrorMessage = ex.getMessage();
      return false;
    }
  }

  /**
   * Expects a row vector in selectSQL column order. Because it goes through the setters, a loaded
   * row has isEdited true, so update() on it runs the UPDATE. A blank column leaves its field null
   * and sets lastErrorMessage.
   */
  private void create(Vector currentRow)
  {
    setParameterCode((String) currentRow.elementAt(0));
    setDescription((String) currentRow.elementAt(1));
    setDataType((String) currentRow.elementAt(2));
    isNewRow = false;
  }

  /**
   * Getters return the trimmed value, or null when it is blank, while setters store the text
   * untrimmed.
   */
  public String getDescription()
  {
    if (description != null && !description.trim().isEmpty())
      return description.trim();
    else
      return null;
  }

  /**
   * A null or blank description is rejected and the previous value is kept.
   */
  public boolean setDescription(String string)
  {
    if (string != null && !string.trim().isEmpty())
    {
      description = string;
      isEdited = true;
      return true;
    }
    else
    {
      lastErrorMessage = "A null description is not an acceptable value.";
      return false;
    }
  }

  public String getParameterCode()
  {
    if (parameterCode != null && !parameterCode.trim().isEmpty())
      return parameterCode.trim();
    else
      return null;
  }

  public boolean setParameterCode(String string)
  {
    if (string != null && !string.trim().isEmpty())
    {
      parameterCode = string;
      isEdited = true;
      return true;
    }
    else
    {
      lastErrorMessage = "A null parameter code is not an acceptable value.";
      return false;
    }
  }

  protected void setNew(boolean isNew)
  {
    this.isNewRow = isNew;
  }

  /**
   * Returns the raw stored values, untrimmed and possibly null, unlike the getters.
   */
  public Object getColumn(int col)
  {
    if (col == 0)
      return parameterCode;
    else if (col == 1)
      return description;
    else if (col == 2)
      return dataType;
    else
      return null;
  }

  /**
   * Object.clone makes a shallow copy; since the setters replace String references rather than
   * change them, later edits to the original leave the copy as it was.
   */
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }

  public String getDataType()
  {
    if (dataType != null && !dataType.trim().isEmpty())
      return dataType.trim();
    else
      return null;
  }

  public boolean setDataType(String string)
  {
    if (string != null && !string.trim().isEmpty())
    {
      dataType = string;
      isEdited = true;
      return true;
    }
    else
    {
      lastErrorMessage = "A null data type is not an acceptable value.";
      return false;
    }
  }

}
