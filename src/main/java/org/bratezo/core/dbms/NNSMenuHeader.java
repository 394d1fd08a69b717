/*
 * Maps one row of the NNSMenuHeader table to an editable object, and keeps the SQL text, column
 * names and column types that describe that table. The static selectByAccessLevel runs a select
 * through a shared SQLWrapper and turns each result row into an instance with create. Edits arrive
 * through the Object-typed setters, which convert the input and raise isEdited. update then either
 * inserts (when isNew is set) or rewrites the row by its key, in both cases only after checkData
 * has validated the fields and filled in defaults. delete removes the row by menu code; failures
 * show up as a false return, with lastErrorMessage holding the reason for validation and SQL
 * errors.
 */
package org.bratezo.core.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class NNSMenuHeader
    implements Cloneable
{
    private static Logger logger = Logger.getLogger(NNSMenuHeader.class.getName());
    /**
     * Shared by every call of selectByAccessLevel, which resets its connection before each query
     * and reads its data straight afterwards.
     */
    private static SQLWrapper query = new SQLWrapper();

    /**
     * Set by a failed checkData or by an SQLException in insert or update, and never cleared on
     * success, so read it only after a false return.
     */
    private String lastErrorMessage = "";

    /**
     * Raised through setNew for rows not yet stored, which makes update insert instead; a
     * successful insert lowers it.
     */
    private boolean isNew = false;
    /**
     * Raised by every Object setter that accepts its input, null included; the plain String and
     * Integer setters leave it alone. update skips the database while it is false.
     */
    private boolean isEdited = false;

    private String menuCode; // char(20)
    private String shortDescription; // char(60)
    private String fullDescription; // char(255)
    private Integer sortOrder; // integer
    private Integer accessLevel; // integer

    /**
     * Indexes 0 to 4 must stay in step with columnTypes, getColumn, create, the select column
     * order and the collection's updateCell.
     */
    private static String[] columnNames =
    { "Menu Code", "Short Desc.", "Full Desc.", "Sort Order", "Access Level" };
    private static Class[] columnTypes =
    { java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.Integer.class, java.lang.Integer.class };
    /**
     * create reads each result row in exactly this column order.
     */
    private static String selectSQL = "select menu_code, short_description, full_description, sort_order, access_level from NNSMenuHeader";
    /**
     * menu_code is the primary key that update and delete use to find the row.
     */
    private static String[] createTableSQL =
    {
          "create table NNSMenuHeader \n  (\n"
        + "menu_code char(20) not null ,\n"
        + "short_description char(60) not null,\n"
        + "full_description char(255),\n"
        + "sort_order integer not null,\n"
        + "access_level integer not null,\n"
        + "primary key (menu_code)\n  )\n"
    };
    private static String[] createIndexSQL =
    {  };
    /**
     * Parameters 1 to 5 follow this column order in insert's setString and setInt calls.
     */
    private static String insertSQL =
        "insert into NNSMenuHeader( menu_code, short_description, full_description, sort_order, access_level) values (?,?,?,?,?)";
    /**
     * The key is parameter 5, after the four value parameters, as update binds them.
     */
    private static String updateSQL =
        "update NNSMenuHeader set  short_description = ?, full_description = ?, sort_order = ?, access_level = ? where menu_code = ?";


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

    public static String getUpdateSQL()
    {
        return updateSQL;
    }

    public static String getSelectSQL()
    {
        return selectSQL;
    }

    public static String getTableName()
    {
        return "NNSMenuHeader";
    }

    public static String[] getColumnNames()
    {
        return columnNames;
    }

    public static String getColumnName(int col)
    {
        // There is no bounds check, so a col outside 0..4 throws ArrayIndexOutOfBoundsException.
        return columnNames[col];
    }

    public static Class[] getColumnClasses()
    {
        return columnTypes;
    }

    public static Class getColumnClass(int col)
    {
        return columnTypes[col];
    }

    /**
     * Returns all entries with an access level of up to 99999.
     *
     * @return An ArrayList<NNSMenuHeader>
     * @see NNSMenuHeader#selectByAccessLevel(int)
     */
    public static ArrayList<NNSMenuHeader> selectAll()
    {
        return selectByAccessLevel(99999);
    }

    public static ArrayList<NNSMenuHeader> selectByAccessLevel(Integer level)
    {
        // A null level is treated as 0, so only entries with access_level of 0 or less are
        // returned.
        if(level == null)
        {
            return selectByAccessLevel(0);
        }
        else
        {
            return selectByAccessLevel(level.intValue());
        }
    }

    public static ArrayList<NNSMenuHeader> selectByAccessLevel(int level)
    {
        ArrayList<NNSMenuHeader> items = new ArrayList<NNSMenuHeader>();

        // Build a query to return only those entries whose access level
        // does not exceed the given level.
        query.setConnection(Common.getConnection());
        // The int level is appended as text, and rows are ordered by ascending sort_order; level
        // 10 gives "... where access_level <= 10 order by sort_order".
        query.executeQuery(selectSQL + " where access_level <= " + level + " order by sort_order");
        Vector dataSet = query.getData();
        // A null result yields an empty list rather than null.
        if(dataSet != null)
        {
            for(int i=0; i<dataSet.size(); i++)
            {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                NNSMenuHeader row = new NNSMenuHeader();
                // Element types must be String, String, String, Integer, Integer; a different type
                // from the driver fails with a ClassCastException.
                row.create(currentRow);
                items.add(row);
            }
        }
        return items;
    }

    /**
     * Unlike getColumnName, an index outside 0..4 returns null instead of throwing.
     */
    public Object getColumn(int col)
    {
        if(col == 0)
        {
            return menuCode;
        }
        if(col == 1)
        {
            return shortDescription;
        }
        if(col == 2)
        {
            return fullDescription;
        }
        if(col == 3)
        {
            return sortOrder;
        }
        if(col == 4)
        {
            return accessLevel;
        }
        return null;
    }

  public String getMenuCode() {
    return menuCode;
  }
  public void setMenuCode(String val)
  {
    menuCode = val;
  }

  public String getShortDescription() {
    return shortDescription;
  }
  public void setShortDescription(String val)
  {
    shortDescription = val;
  }

  public String getFullDescription() {
    return fullDescription;
  }
  public void setFullDescription(String val)
  {
    fullDescription = val;
  }

  public Integer getAccessLevel() {
    return accessLevel;
  }
  public void setAccessLevel(Integer val)
  {
    accessLevel = val;
  }

  public Integer getSortOrder() {
    return sortOrder;
  }
  public void setSortOrder(Integer val)
  {
    sortOrder = val;
  }

  /**
   * Fills the fields through the plain setters, so isNew and isEdited stay false and a loaded row
   * counts as stored and unchanged.
   */
  public void create(Vector currentRow)
  {
    this.setMenuCode((String) currentRow.elementAt(0));
    this.setShortDescription((String) currentRow.elementAt(1));
    this.setFullDescription((String) currentRow.elementAt(2));
    this.setSortOrder((Integer) currentRow.elementAt(3));
    this.setAccessLevel((Integer) currentRow.elementAt(4));
  }

  /**
   * Deletes the row corresponding to this instance from the persistent store.
   *
   * @return A boolean indicating success.
   */
  public boolean delete()
  {
      // encode trims the code and doubles quotes, so O'B becomes 'O''B'; a blank or null code
      // becomes NULL, and "= NULL" matches no row, which ends in the zero-row message.
      String sql = "delete from NNSMenuHeader where menu_code = " + encode(menuCode);
      logger.debug("Executing '" + sql + "'");
      boolean OK = org.bratezo.LabMaster.Common.executeSQL(sql);
      if(OK)
      {
          // Exactly one row is success; zero shows a dialog; any other count returns false without
          // a message.
          int rowsAffected = org.bratezo.LabMaster.Common.getAffectedRowCount();
          if(rowsAffected == 1)
          {
              // All is well
              return true;
          }
          else if(rowsAffected == 0)
          {
              org.bratezo.LabMaster.Common.showMessage("Delete Failure", "Selected row was not deleted.");
              return false;
          }
          else // Error
          {
              return false;
          }
      }
      else
      {
          // SQL executed, but failed.
          return false;
      }
  }

    public boolean isNew()
    {
      return isNew;
    }
    
    /**
     * Accepts null, Integer, any other Number (truncated by intValue, so 3.7 becomes 3) or a
     * decimal String. Any other type returns false and leaves the field unchanged.
     */
    public boolean setAccessLevel(Object value)
    {
        if(value == null)
        {
            accessLevel = null;
            isEdited = true;
            return true;
        }
        else if(value instanceof Integer)
        {
            setAccessLevel((Integer) value);
            isEdited = true;
            return true;
        }
        else if(value instanceof Number)
        {
            setAccessLevel(new Integer(((Number) value).intValue()));
            isEdited = true;
            return true;
        }
        else if(value instanceof String)
        {
            try
            {
                // The String is not trimmed, so " 5" or "12a" throws NumberFormatException and
                // yields false with the field untouched.
                Integer trial = new Integer((String) value);
                setAccessLevel(trial);
                isEdited = true;
                return true;
            }
            catch (NumberFormatException nex)
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Only null or a String is accepted; any other type returns false without marking the row
     * edited.
     */
    public boolean setFullDescription(Object value)
    {
        if(value == null)
        {
            fullDescription = null;
            isEdited = true;
            return true;
        }
        else if(value instanceof String)
        {
            setFullDescription((String) value);
            isEdited = true;
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public boolean setMenuCode(Object value)
    {
        if(value == null)
        {
            menuCode = null;
            isEdited = true;
            return true;
        }
        else if(value instanceof String)
        {
            setMenuCode((String) value);
            isEdited = true;
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean setShortDescription(Object value)
    {
        if(value == null)
        {
            shortDescription = null;
            isEdited = true;
            return true;
        }
        else if(value instanceof String)
        {
            setShortDescription((String) value);
            isEdited = true;
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Converts exactly as setAccessLevel does: Number values are truncated and Strings are parsed
     * without trimming.
     */
    public boolean setSortOrder(Object value)
    {
        if(value == null)
        {
            sortOrder = null;
            isEdited = true;
            return true;
        }
        else if(value instanceof Integer)
        {
            setSortOrder((Integer) value);
            isEdited = true;
            return true;
        }
        else if(value instanceof Number)
        {
            setSortOrder(new Integer(((Number) value).intValue()));
            isEdited = true;
            return true;
        }
        else if(value instanceof String)
        {
            try
            {
                Integer trial = new Integer((String) value);
                setSortOrder(trial);
                isEdited = true;
                return true;
            }
            catch (NumberFormatException nex)
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Rejects a blank menu code or short description and records why. It also writes 0 into a null
     * sortOrder or accessLevel, so this check changes the object as well as testing it.
     */
    private boolean checkData()
    {
        // Check data for validity
        if(menuCode == null || menuCode.trim().isEmpty())
        {
            lastErrorMessage = "No menu code has been entered; you must enter a unique code.";
            return false;
        }
        if(shortDescription == null || shortDescription.trim().isEmpty())
        {
            lastErrorMessage = "No description has been entered; you must enter a short description.";
            return false;
        }
        
        if(sortOrder == null)
        {
            // Needed because insert and update pass these to setInt, where unboxing a null Integer
            // would throw NullPointerException.
            sortOrder = 0;
        }
        if(accessLevel == null)
        {
            accessLevel = 0;
        }
        
        return true;
    }
    
    public boolean insert()
    {
        if(checkData())
        {
            try
            {
                // Each call takes the connection from Common and prepares a fresh statement.
                PreparedStatement ps = Common.getConnection().prepareStatement(getInsertSQL());

                ps.setString(1, menuCode);
                ps.setString(2, shortDescription);
                ps.setString(3, fullDescription);
                ps.setInt(4, sortOrder);
                ps.setInt(5, accessLevel);
                int affectedRows = ps.executeUpdate();
                ps.close();

                // A count other than 1 returns false without touching lastErrorMessage.
                if(affectedRows == 1)
                {
                    // With isNew lowered, later update calls run the update statement instead of
                    // inserting again.
                    isNew = false;
                    isEdited = false;
                    return true;
                }
                else
                {
                    return false;
                }
            }
            catch (SQLException ex)
            {
                lastErrorMessage = ex.getMessage();
                logger.error(ex);
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Encodes a text field for entry into a database, replaces null with the
     * necessary mixture of text and quotes and doubles embedded single quotes.
     */
    private String encode(String s)
    {
        // Both null and whitespace-only strings become the bare NULL keyword; anything else is
        // trimmed, gets its single quotes doubled, and is wrapped in quotes.
        if(s == null)
        {
            return "NULL";
        }
        else if(s.trim().isEmpty())
        {
            return "NULL";
        }
        else
        {
            return "'" + s.trim().replace("'", "''") + "'";
        }
    }
    
    public boolean update()
    {
        // A new row is always inserted, edited or not, and checkData still decides whether that
        // insert is tried.
        if(isNew)
        {
            return insert();
        }
        
        // An update of an unedited row will succeed (by doing nothing)
        if(!isEdited)
        {
            return true;
        }
        
        if(checkData())
        {
            try
            {
                PreparedStatement ps = Common.getConnection().prepareStatement(getUpdateSQL());

                ps.setString(1, shortDescription);
                ps.setString(2, fullDescription);
                // checkData has already replaced a null sortOrder or accessLevel with 0 at this
                // point.
                ps.setInt(3, sortOrder);
                ps.setInt(4, accessLevel);

              // end fields, start keys
                ps.setString(5, menuCode);
                int affectedRows = ps.executeUpdate();
                ps.close();

                // Zero rows means no stored row has this menu code; the call returns false and
                // isEdited stays true.
                if(affectedRows == 1)
                {
                    isEdited = false;
                    return true;
                }
                else
                {
                    return false;
                }
            }
            catch (SQLException ex)
            {
                lastErrorMessage = ex.getMessage();
                logger.error(ex);
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    public String getLastErrorMessage()
    {
        return lastErrorMessage;
    }

    /**
     * Object.clone copies every field, including the isNew and isEdited flags; the field values
     * are Strings and Integers, which cannot be changed in place.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     * Raised for rows added on screen, so the next update inserts them.
     */
    public void setNew(boolean status)
    {
      isNew = status;
    }

}
