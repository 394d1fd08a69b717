/*
 * Maps one row of the milkcode table to an object holding a one-character code, a description and
 * a display flag, and supplies static SQL plus finders that build lists of these objects. Every
 * finder goes through doSelect, which runs the query on a shared static SQLWrapper using the
 * connection from Common and fills one object per result row through create. Each object tracks
 * whether it is new and whether it has been edited. update inserts a new object, skips the
 * database when nothing has changed, and otherwise writes the description and flag. Failures keep
 * their message in lastErrorMessage for the caller. getColumn and setColumn map indexes 0, 1 and 2
 * to the code, description and flag for table models.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
 *  Database access to Milkcode table.
 */

public class MilkCode implements Cloneable {
  private static Logger logger = Logger.getLogger("org.bratezo.LabMaster.dbms.MilkCode");

  private String milkCode = null;
  private String description = null;
  private Boolean displayCode = null;

  /**
   * Shared by every instance and finder; doSelect gives it the current connection before each
   * query.
   */
  protected static SQLWrapper query = new SQLWrapper();
  private boolean DEBUG = true;
  private boolean isNewRow = false;
  private boolean isEdited = false;
  private String lastErrorMessage="";

  private static String[] columnNames = { "Milk Code", "Description", "Display"};
  private static Class[] columnTypes = {String.class,String.class, Boolean.class};
  public static String[] getColumnNames() {
    return columnNames;
  }
  public static Class[] getColumnClasses() {
    return columnTypes;
  }
  public static String getColumnName(int column) {
    // An index at or past the column count is logged and gives an empty name; a negative index
    // still throws.
    if (column >= columnNames.length) {
      logger.error(": "+column+" outside col count!");
      return "";
    }
    if (columnNames[column] != null) {
      return columnNames[column];
    } else {
      return "";
    }
  }
  public static Class getColumnClass(int column) {
    // No bounds check here, so an index outside 0 to 2 throws.
    return columnTypes[column];
  }
  public static int getColumnCount() {
    return columnNames.length;
  }

  public static ArrayList<MilkCode> selectAllActiveCodes() {
    // Rows whose display_code is 'N' are left out; under SQL comparison rules a null display_code
    // also fails != and is excluded too.
    String SQL = selectSQL + " where display_code != 'N'"+ defaultSortOrder;
    return doSelect(SQL);
  }
  public static ArrayList<MilkCode> selectAll() {
    return doSelect(selectSQL + defaultSortOrder);
  }

  private static ArrayList<MilkCode> doSelect(String SQL) {
    ArrayList<MilkCode> items = new ArrayList<MilkCode>();
    logger.trace(SQL);
      query.setConnection(Common.getConnection());
    query.executeQuery(SQL);
    Vector dataSet = query.getData();
    // A null result set gives an empty list, not null.
    if (dataSet != null) {
      for (int i=0; i<dataSet.size(); i++) {
        Vector currentRow = (Vector)dataSet.elementAt(i);
        MilkCode row = new MilkCode();
        row.create(currentRow);
        items.add(row);
      }
    }
    return items;
  }
  /**
   * Select the milk code object identified by the argument
   *  Note: This will return a unique MilkCode
   */
  public static MilkCode selectBymilkCode(String code) {
    if (code == null || code.trim().isEmpty()) {
      return null;
    }
    // Strip bare single quotes embedded in the code
    if (code.indexOf("'") != -1) {
      logger.warn("Embedded single quote(s) in code "+code);
      StringBuffer sb = new StringBuffer();
      char[] data = code.trim().toCharArray();
      for (int i=0; i<data.length; i++) {
        if (data[i] != '\'') {
          sb.append(data[i]);
        }
      }
      code = sb.toString();
    }

    String sql = selectSQL +" where milk_code = "+"'"+code.trim()+"'";
    ArrayList<MilkCode> items = doSelect(sql);
    // milk_code is the primary key, so at most one row can match and the first is returned.
    if (items == null || items.size() == 0) {
      return null;
    } else {
      return items.get(0);
    }
  }

  protected static ArrayList<MilkCode> selectByQuery(String restriction) {
    // The restriction is pasted straight after the table name, so it has to start with a space and
    // a where clause, for example " where description like 'A%'".
    return doSelect(selectSQL + restriction + defaultSortOrder);
  }

  private static  String selectSQL = "select milk_code, description, display_code from milkcode";
  private static String defaultSortOrder = " order by milk_code";

  /**
   * milk_code is char(1), which is why setMilkCode keeps only the first character.
   */
  private static String createTableSQL[] = {

  "create table milkcode \n"+
  "  (\n"+
  "milk_code char(1) not null ,\n"+
  "description char(60),\n"+
  " display_code char(1),\n"+
  "primary key (milk_code)\n"+
  "  )\n"};


  private static String insertSQL = "insert into milkcode(milk_code,description, display_code) values (?,?,?)";
  /**
   * Placeholders are bound in the order description, display_code, milk_code, as update does.
   */
  private static String updateSQL = "update  milkcode set description = ?, display_code = ? where milk_code = ?";
  private static String deleteSQL = "delete from milkcode  where milk_code = ?";
  private static String createIndexSQL[] = { "create unique index milkcode_pk on milkcode(milk_code)"};

  public static String[] getCreateTableSQL() {
    return createTableSQL;
  }
  public static String[] getCreateIndexSQL() {
    return createIndexSQL;
  }

  public static String getInsertSQL() {
        return insertSQL;
  }

  public static String getSelectSQL() {
        return selectSQL;
  }

  public static String getTableName() {
      return "MILKCODE";
  }

  // Column GET/SET
  public boolean setMilkCode(String code) {
      if (code != null && code.length() > 0) {
          // Only the first character is kept; for example "AB" is stored as "A".
          milkCode = code.substring(0,1);
          isEdited = true;
          return true;
      } else {
          // Null or empty input is refused and leaves both the code and the edited flag unchanged.
          return false;
      }
  }

  public String getMilkCode() {
    return milkCode;
  }

  public boolean setDescription(String desc) {
      description = desc;
      isEdited = true;
      return true;
  }

  public String getDescription() {
    return description;
  }

  public Boolean getDisplayCode() {
      return displayCode;
  }

  public boolean isNew() {
    return isNewRow;
  }

  protected void setNew(boolean b) {
    isNewRow = b;
  }

  public boolean delete() {
    // This literal statement is only written to the debug log; the database runs the parameterised
    // deleteSQL.
    String sql1 = "delete from milkcode where milk_code = '"+milkCode+"'";
    if (DEBUG) { logger.debug(sql1);}

    try {
      java.sql.PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL);
      psql.setString(1,milkCode);
      // The number of affected rows is not checked, so deleting a code that is not in the table
      // still reports success.
      psql.executeUpdate();
      isNewRow = false;
      lastErrorMessage = "";
      return true;
    } catch(java.sql.SQLException sexx) {
      logger.error(sexx);
      lastErrorMessage = sexx.getMessage();
      return false;
    }
  }

  public void create(Vector currentRow) {
    setMilkCode((String)currentRow.elementAt(0));
    setDescription((String)currentRow.elementAt(1));
    // A stored "Y..." becomes true, any other text becomes false, and null stays null.
    setDisplayCode((String)currentRow.elementAt(2));
    // Reset after the setters, which each mark the object as edited, so a freshly loaded row
    // counts as unchanged.
    isNewRow = false;
    isEdited = false;
  }

  private String getDisplayCodeAsString() {
    if (displayCode == null) {
        // A missing flag is written as "Y", which keeps such rows visible to selectAllActiveCodes.
        return "Y";
    } else if (displayCode) {
        return "Y";
    } else {
        return "N";
    }
  }

  public boolean insert() {
    // Built only for the debug log; the executed insert is the prepared insertSQL, which also
    // stores the display flag.
    String sql = "insert into milkcode(milk_code,description) values ('"+
      milkCode+"',"+
      "'"+description+"'"+")";

    if (DEBUG) { logger.debug(sql); }

    try {
      java.sql.PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL);
      psql.setString(1,milkCode);
      psql.setString(2,description);
      psql.setString(3, getDisplayCodeAsString());
      psql.executeUpdate();
      isNewRow = false;
      isEdited = false;
      lastErrorMessage = "";
      return true;
    } catch(java.sql.SQLException sexx) {
      logger.error(sexx);
      lastErrorMessage = sexx.getMessage();
      return false;
    }
  }

  public boolean update() {
    // A new row is always inserted, whether or not it has been edited.
    if (isNewRow) {
        return insert();
    } else {
      if (!isEdited) {
        // A loaded row with no edits skips the database and reports success.
        return true;
      }
      // Text for the debug log only; the update itself binds its values through updateSQL.
      String sql = "update milkcode set description = '"+(description == null ? null : description.trim())+
          "'"+","+
          " display_code = "+"'"+getDisplayCodeAsString()+"'"+
            " where milk_code = "+"'"+milkCode.trim()+"'";

        if (DEBUG) { logger.debug(sql); }

        try {
	  java.sql.PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL);
          psql.setString(1,description);
          psql.setString(2, getDisplayCodeAsString());
          psql.setString(3,milkCode);
          psql.executeUpdate();
          isNewRow = false;
          isEdited = false;
          lastErrorMessage = "";
          return true;
      } catch(java.sql.SQLException sexx) {
          logger.error(sexx);
          lastErrorMessage = sexx.getMessage();
          return false;
      }
    }
  }
  public String getLastErrorMessage() {
    return lastErrorMessage;
  }

    public Object getColumn(int col) {
    if (col ==0) {
      return milkCode;
    } else if (col == 1) {
      return description;
    } else if (col == 2) {
        return displayCode;
    } else {
      return null;
    }
  }
  public boolean setColumn(int col, Object val) {
    if (col ==0) {
      // A value for column 0 or 1 that is not a String fails the cast and throws
      // ClassCastException.
      return setMilkCode((String)val);
    } else if (col == 1) {
      return setDescription((String)val);
    } else if (col == 2) {
        return setDisplayCode(val);
    } else {
      return false;
    }
  }

  /**
   * Object.clone gives a field-by-field copy; the fields hold only Strings, a Boolean and
   * booleans, so edits to the copy do not affect the original.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

    /**
     * For example, "Yes" gives true and "No" gives false; a value of any other type is ignored yet
     * still returns true without marking the row edited.
     */
    protected boolean setDisplayCode(Object val) {
        if (val == null) {
            displayCode = null;
            isEdited = true;
        }  else if (val instanceof String) {
            if (((String)val).startsWith("Y")) {
                displayCode = new Boolean(true);
            } else {
                displayCode = new Boolean(false);
            }
            isEdited = true;
        } else if (val instanceof Boolean) {
            displayCode = (Boolean)val;
            isEdited = true;
        }
        return true;
    }
}
