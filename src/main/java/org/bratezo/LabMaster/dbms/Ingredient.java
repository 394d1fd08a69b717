package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
 * One row of the INGREDIENT table; the flag isNewRow decides whether update() issues an INSERT or
 * an UPDATE.
 */
public class Ingredient implements Cloneable {
  private static Logger logger =
    Logger.getLogger(Ingredient.class.getName());

  /**
   * Shared by every instance, so doSelect calls on different threads would share one wrapper.
   */
  protected static SQLWrapper query = new SQLWrapper();

  /** indicate this being a new row created not yet in the database */
  private boolean isNewRow = false;
  // ingredient_code char(10) not null ,
  private String ingredientCode;
  // description char(60),
  private String description;
  //main_ingredient char(1)
  private Boolean mainIngredient;


  /** Names of the columns to be display when showing these data */
  private static String[] columnNames =
  { "Code", "Description", "Main Ingred." };
  /** Column types */
  private static Class[] columnTypes =
  { String.class, String.class, Boolean.class };


  /** the SQL to select rows from the underlying database table      */
  private static String selectSQL =
    "select ingredient_code, description, main_ingredient from ingredient";

  /** sort the list before presenting it to the user, code order by default */
  private static String defaultSortOrder = " order by ingredient_code";

  /** the SQL to create the underlying database table      */
  private static String[] createTableSQL = {
    "create table ingredient \n" +
    "  (\n" +
    "ingredient_code char(10) not null,\n" +
    "description char(60),\n" +
    "main_ingredient char(1),\n" +
    "primary key (ingredient_code) \n" +
    "  )\n" };

  /** the SQL to insert into table INGREDIENT */
  private static String insertSQL =
    "insert into ingredient(ingredient_code,description,main_ingredient) values (?,?,?)";

  /** the SQL to update a row in  INGREDIENT  */
  private static String updateSQL =
    "update ingredient set  description = ?," +
    " main_ingredient = ? where ingredient_code = ?";

  /** the SQL to delete a row from the database table     */
  private static String deleteSQL =
    "delete from ingredient  where ingredient_code = ?";


  /** the SQL for creating an index  on the table      */
  private static String[] createIndexSQL = new String[] {  };

  /**
   * Returns the internal array itself, so a caller could modify the shared SQL.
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

  public static String getSelectSQL() {
    return selectSQL;
  }

  public static String getTableName() {
    return "INGREDIENT";
  }


  public static String getColumnName(int column) {
    // Only the upper bound is checked; a negative column still throws
    // ArrayIndexOutOfBoundsException.
    if (column >= columnNames.length) {
      logger.error("getColumnName: " + column + " outside col count!");
      return "";
    }
    if (columnNames[column] != null)
      return columnNames[column];
    else
      return "";
  }

  /**
   * Return the referenced column's type in the database table
   * @param column        zero based number of the column
   * @return              the Class type of this column
   */
  public static Class getColumnClass(int column) {
    // No bounds check here, unlike getColumnName.
    return columnTypes[column];
  }

  public static int getColumnCount() {
    return columnNames.length;
  }


  /**
   * Retrieve the frame of data from the current record specified by
   * the primary key
   * @param code
   * @return
   */
  public static Ingredient selectByID(String code) {
    // The key is trimmed before the lookup because the column is char(10) and values arrive padded
    // or unpadded.
    String sql = selectSQL + " where ingredient_code = ?";
    // fetch the data
    try {
      PreparedStatement psql = Common.getConnection().prepareStatement(sql);
      psql.setString(1, code.trim());
      ResultSet rs = psql.executeQuery();
      Ingredient row = null;
      if (rs.next()) {
        Vector currentRow = new Vector();
        currentRow.add(rs.getString(1));
        currentRow.add(rs.getString(2));
        currentRow.add(rs.getString(3));
        row = new Ingredient();
        row.create(currentRow);
      }
      rs.close();
      psql.close();
      return row;
    } catch (SQLException sexx) {
      logger.error(sexx);
    }
    // Null means either no matching row or an SQL failure; callers cannot tell them apart.
    return null;
  }

  /**
   * Retrieve all rows in the default sort order
   * @return the rows, or null when there are none
   */
  public static ArrayList<Ingredient> selectAll() {
    return doSelect(selectSQL + defaultSortOrder);
  }


  /**
   * Use this method in all SELECT operations
   * @param SQL
   * @return
   */
  private static ArrayList<Ingredient> doSelect(String SQL) {
    // Every row of the result is converted through create(), so values are trimmed and the Y/N
    // flag parsed.
    ArrayList<Ingredient> set = new ArrayList<Ingredient>();
    logger.debug("Executing " + SQL);
    query.setConnection(Common.getConnection());
    query.executeQuery(SQL);
    Vector dataSet = query.getData();
    if (dataSet != null) {
      for (int i = 0; i < dataSet.size(); i++) {
        // fetch ingredient row data from the vector
        Vector currentRow = (Vector) dataSet.elementAt(i);
        // build an object...
        Ingredient row = new Ingredient();
        // fill it in with the current row of data from the DB
        row.create(currentRow);
        set.add(row);
      }
    }
    // An empty result yields null rather than an empty list, so callers must null-check.
    if (set.size() > 0)
      return set;
    return null;
  }

  /**
   * Provide a clone to add the ability to restore the row to the previous
   * state.
   * @return ...in fact all clients must expect Ingredient here
   * @throws java.lang.CloneNotSupportedException
   */
  public Object clone() throws CloneNotSupportedException {
    // A shallow copy; fields are immutable String and Boolean, so the copy is independent enough
    // for undo.
    return super.clone();
  }


  public String getIngredientCode() {
    return ingredientCode;
  }

  protected Object getColumn(int aColumn) {
    if (aColumn == 0)
      return ingredientCode;
    else if (aColumn == 1)
      return description;
    else if (aColumn == 2)
      return mainIngredient;
    return null;
  }

  /**
   * True only for rows added in the grid and not yet written.
   */
  boolean isNew() {
    return isNewRow;
  }

  /**
   * Column 0 ignores null codes, column 2 accepts either a Y/N string or a Boolean, any other
   * column is rejected.
   */
  boolean setColumn(int aColumn, Object value) {
    if (aColumn == 0)
      return setIngredientCode((String)value);
    if (aColumn == 1) {
      return setIngredientDescription((String)value);
    }
    if (aColumn == 2) {
      if (value instanceof String)
        return setMainIngredient((String)value);
      else if (value instanceof Boolean)
        return setMainIngredient((Boolean)value);
      else
        return false;
    }
    return false;
  }

  void setNew(boolean b) {
    isNewRow = b;
  }

  /**
   * Statements here are never closed; isNewRow is not cleared after a successful insert, so later
   * updates keep inserting.
   */
  public boolean insert() {
    try {
      PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL);
      psql.setString(1, ingredientCode);
      psql.setString(2, description);
      psql.setString(3, getMainIngredientStringValue());
      psql.executeUpdate();
      isNewRow = false;
      return true;
    } catch (SQLException sexx) {
      logger.error(sexx);
      return false;
    }
  }

  /**
   * New rows go through insert; insert clears isNewRow so the next save updates.
   */
  public boolean update() {
    if (isNewRow)
      return insert();
    try {
      PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL);
      psql.setString(1, description);
      psql.setString(2, getMainIngredientStringValue());
      psql.setString(3, ingredientCode);
      psql.executeUpdate();
      return true;
    } catch (SQLException sexx) {
      logger.error(sexx);
      return false;
    }
  }

  public boolean delete() {
    try {
      PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL);
      psql.setString(1, ingredientCode);
      psql.executeUpdate();
      return true;
    } catch (SQLException sexx) {
      logger.error(sexx);
      return false;
    }
  }

  /**
   * Create a row from a vector supplied from the RSet
   *
   * @param currentRow
   */
  private void create(Vector currentRow) {
    // Column order must match selectSQL: code, description, main_ingredient.
    setIngredient((String)currentRow.elementAt(0));
    setDescription((String)currentRow.elementAt(1));
    setMainIngredient((String) currentRow.elementAt(2));
  }

  /**
   * Maps the Boolean to the char(1) column: null stays null, true is "Y", false is "N".
   */
  private String getMainIngredientStringValue() {
    if (mainIngredient == null)
      return null;
    else if (mainIngredient)
      return "Y";
    else
      return "N";
  }

  private void setDescription(String desc) {
    if (desc == null)
      description = null;
    else
      description = desc.trim();
  }

  private void setIngredient(String ingred) {
    if (ingred == null)
      ingredientCode = null;
    else
      ingredientCode = ingred.trim();
  }

  private boolean setIngredientCode(String string) {
    if (string != null) {
        setIngredient(string);
        return true;
      }
      return false;
  }

  private boolean setIngredientDescription(String string) {
    setDescription(string);
    return true;
  }



  public String getDescription() {
    return description;
  }

  private boolean setMainIngredient(Boolean aBoolean) {
    this.mainIngredient =aBoolean;
    return true;
  }

  private boolean setMainIngredient(boolean aBoolean) {
    this.mainIngredient = new Boolean(aBoolean);
    return true;
  }


  /**
   * Set the given value after testing it
   * @param isMain the test value : "Y" or "N", "y" or "n"
   * @return true if the value was accepted, false if it is not valid
   */
  private boolean setMainIngredient(String isMain) {
    if (isMain == null) {
      mainIngredient = null;
      return true;
    }
    // Padding is trimmed and case ignored, so " y" is accepted as true.
    if (isMain.trim().equalsIgnoreCase("Y")) {
      mainIngredient = new Boolean(true);
      return true;
    } else if (isMain.trim().equalsIgnoreCase("N")) {
      mainIngredient = new Boolean(false);
      return true;
    } else {
      // An unrecognised value leaves the previous flag unchanged.
      logger.error("Code " + isMain + " is not a valid value for main ingredient");
      return false;
    }
  }


}
