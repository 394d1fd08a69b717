/*
 * Maps one row of the analyte table, keyed by analyte_code, to an object with four String fields,
 * and holds that table's SQL text and column metadata. selectAll reads every row sorted by code
 * and fills each object through create. update sends an UPDATE for an existing row, or falls
 * through to insert for a row flagged new by setNew. setColumn routes cell edits by column index
 * to the setters. Changes stay in memory until update or insert runs, and each of these prepares
 * its statement on Common's connection.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class Analyte implements Cloneable {

    public Analyte() {
    }

  private static Logger logger = Logger.getLogger(Analyte.class.getName());
  //private variables are the actual column values
  protected static SQLWrapper query = new SQLWrapper();

  /**
   * Set only through setNew and cleared after a successful insert, so rows built from a query keep
   * false.
   */
  private boolean isNewRow = false;
  private String analyteCode; // ANALYTE_CODE not null
  private String description; // DESCRIPTION
  private String unitCode; // UNIT_CODE not null
  private String basisCode; // BASIS_CODE not null

  private static String [] columnNames =
  { "Code", "Description", "Units", "Basis"
  };
  //column types in their native format - use getColumn or select to retrieve values
  private static Class [] columnTypes =
  { String.class, String.class, String.class, String.class
  };


  //Select returns all columns in entity
  private static String selectSQL = "select analyte_code, description, unit_code, basis_code" + 
" from analyte";
  private static String defaultSortOrder = " order by analyte_code";
  private static String [] createTableSQL = { "create table analyte \n  (\n" +
"analyte_code char(10) not null ,\n" +
"description char(60),\n" +
"unit_code char(10) not null ,\n" +
"basis_code char(10) not null ,\n" +
"primary key (analyte_code)\n  )\n"};
  private static String [] createIndexSQL = { };
  /**
   * Placeholders follow the column list: code, description, unit, basis.
   */
  private static String insertSQL = "insert into analyte(analyte_code,description,unit_code,basis_code) values" +
" (?,?,?,?)";
  /**
   * The key is the fourth placeholder, for the where clause, after the three changed columns.
   */
  private static String updateSQL = "update analyte set description = ?,unit_code = ?,basis_code = ?" +
" where analyte_code = ?";
  private static String deleteSQL = "delete from analyte " +
" where analyte_code = ?";

  public static String [] getCreateTableSQL() { return
  createTableSQL; }

  public static String [] getCreateIndexSQL() { return
  createIndexSQL; }

  public static String getInsertSQL() { return insertSQL; }

  public static String getSelectSQL() { return selectSQL; }

  public static String getTableName() { return "ANALYTE"; }

  public static String getColumnName(int column) {
    // An index at or past the column count logs an error and gives an empty name, and a null entry
    // also gives an empty name.
    if (column >= columnNames.length) {
      logger.error("getColumnName: " + column + " outside col count!");
      return "";
    }
    if (columnNames[column] != null) {
      return columnNames[column];
    }
    return "";
  }

  public static Class getColumnClass(int column) {
    return columnTypes[column];
  }

  public static int getColumnCount() { return columnNames.length; }

  /** Select all instances of this entity - only those specified in columnNames */
  public static ArrayList<Analyte> selectAll() {
    return doSelect(selectSQL + defaultSortOrder);
  }

  /**
   * Returns null rather than an empty list when the query yields no rows, so callers must check
   * for null.
   */
  private static ArrayList<Analyte> doSelect(String SQL) {
    ArrayList<Analyte> set = new ArrayList<Analyte>();
    logger.debug("Executing " + SQL);
    query.setConnection(Common.getConnection());
    query.executeQuery(SQL);
    Vector dataSet = query.getData();
    if (dataSet != null) {
      for (int i = 0; i < dataSet.size(); i++) {
        Vector currentRow = (Vector) dataSet.elementAt(i);
        Analyte row = new Analyte();
        row.create(currentRow);
        set.add(row);
      }
    }
    if (set.size() > 0) return set;
    return null;
  }

  /** Returns a shallow copy of this entity */
  public Object clone() throws CloneNotSupportedException {
    // All fields are Strings, which cannot change, so this shallow copy stays independent of the
    // original and serves as an undo snapshot.
    return super.clone();
  }

  /** Return the named column.
   */
  protected Object getColumn(int aColumn) {
    if (aColumn == 0) {
      return analyteCode;
    } else if (aColumn == 1) {
      return description;
    } else if (aColumn == 2) {
      return unitCode;
    } else if (aColumn == 3) {
      return basisCode;
    }
    return null;
  }

  /** Delete particular uniquely defined instance of this entity */
  protected boolean delete() {
    try {
      PreparedStatement psql = Common.getConnection().
	      prepareStatement(deleteSQL);
      psql.setString(1, analyteCode);
      // Returns true whenever no SQLException is thrown, whatever number of rows matched the key.
      psql.executeUpdate();
      return true;
    } catch (SQLException sexx) {
      logger.error(sexx);
      return false;
    }
  }

  boolean isNew() { return isNewRow; }

  /** Set the named column.
   * The changes must then be committed to the database by using
   * the update() method
   */
  boolean setColumn(int aColumn, Object value) {
    if (aColumn == 0) {
      // Each value is cast to String, so a value of any other type throws ClassCastException. A
      // null leaves the field unchanged and returns false, except in the description column.
      return setAnalyteCode((String) value);
    } else if (aColumn == 1) {
      return setDescription((String) value);
    } else if (aColumn == 2) {
      return setUnitCode((String) value);
    } else if (aColumn == 3) {
      return setBasisCode((String) value);
    }
    return false;
  }

  void setNew(boolean isNewRecord) { isNewRow = isNewRecord; }

  /** Insert entity
   * the executed SQL is taken from the declared statement members
   */
  public boolean insert() {
    try {
      PreparedStatement psql = Common.getConnection().
	      prepareStatement(insertSQL);
      psql.setString(1, analyteCode);
      psql.setString(2, description);
      psql.setString(3, unitCode);
      psql.setString(4, basisCode);
      psql.executeUpdate();
      // The flag is cleared only after executeUpdate returns, so a failed insert keeps the row new
      // and a later update tries the insert again.
      isNewRow = false;
      return true;
    } catch (SQLException sexx) {
      logger.error(sexx);
      return false;
    }
  }


  /** Update the entity - insert or update
   * the executed SQL is taken from the declared statement members
   */
  public boolean update() {
    // No edit tracking is kept, so every call on an existing row sends the UPDATE even if nothing
    // changed.
    if (isNewRow) return insert();
    try {
      PreparedStatement psql = Common.getConnection().
	      prepareStatement(updateSQL);
      psql.setString(1, description);
      psql.setString(2, unitCode);
      psql.setString(3, basisCode);
      // The code is bound last to match the where clause of updateSQL.
      psql.setString(4, analyteCode);
      psql.executeUpdate();
      return true;
    } catch (SQLException sexx) {
      logger.error(sexx);
      return false;
    }
  }

  /** Helper method to set this entity */
  private
  void create(Vector currentRow) {
    // The setters trim each value, which removes the padding a char(n) column adds to shorter
    // strings.
    setAnalyteCode((String) currentRow.elementAt(0));
    setDescription((String) currentRow.elementAt(1));
    setUnitCode((String) currentRow.elementAt(2));
    setBasisCode((String) currentRow.elementAt(3));
  }

  private
  boolean setAnalyteCode(String value) {
    if (value != null) {
      analyteCode = value.trim();
      return true;
    }
    return false;
  }

  private
  boolean setUnitCode(String value) {
    if (value != null) {
      unitCode = value.trim();
      return true;
    }
    return false;
  }

  private
  boolean setBasisCode(String value) {
    if (value != null) {
      basisCode = value.trim();
      return true;
    }
    return false;
  }

  private
  boolean setDescription(String value) {
    if (value != null) {
      description = value.trim();
      return true;
    }
    // A null is reported as success but keeps the previous description.
    return true; // description is nullable
  }


}
