package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
 * Row entity for table age_structure: one object per row, with edit and new flags that decide
 * whether update() runs an UPDATE, an INSERT or nothing.
 */
public class AgeStructure implements Cloneable {

    public AgeStructure() {
    }

  private boolean isNew = false;
  private static Logger logger = Logger.getLogger(AgeStructure.class.getName());
  private String message = "";
  /** Return an array of column widths */
  public static int[] getColumnWidths() {
    return new int[] { 60, 60, 60 };
  }

  public static String getDefaultSortOrder() {
    return " order by min_age";
  }

  public static Class getColumnClass(int column) {
    return columnClasses[column];
  }

  public static int getColumnCount() {
    return columnNames.length;
  }

  public static String getColumnName(int column) {
    return columnNames[column];
  }
  //private variables are the actual column values
  private boolean isEdited = false;
  /**
   * Shared by every instance and static call, so selectByID and selectAll reuse one wrapper and
   * its connection.
   */
  protected static SQLWrapper query = new SQLWrapper();

  private Integer sequenceNumber; // SEQUENCE_NUMBER not null
  private Integer minimumAge; // MIN_AGE not null
  private Integer maximumAge; // MAX_AGE not null

  private static String [] columnNames =
  { "Seq. Num", "Min Age", "Max Age"
  };
  //column types in their native format - use getColumn or select to retrieve values
  private static Class [] columnClasses =
  { Integer.class, Integer.class, Integer.class
  };

  //Select returns all columns in entity
  private static String selectSQL = "select sequence_number, min_age, max_age" + 
" from age_structure";
  private static String [] createTableSQL = { "create table age_structure \n  (\n" +
"sequence_number serial not null primary key,\n" +
"min_age integer not null,\n" +
"max_age integer not null\n  )\n"};
  private static String insertSQL = "insert into age_structure( sequence_number, min_age, max_age) values (" +
"?,?,?)";
  private static String [] createIndexSQL = { };

  public static String [] getCreateTableSQL() {
    return createTableSQL;
  }

  public static String [] getCreateIndexSQL() {
    return createIndexSQL;
  }

  public static String getInsertSQL() {
    return insertSQL;
  }

  public static String getUpdateSQL() {
    return "update age_structure " + 
" set min_age = ?, max_age = ?" + 
" where sequence_number = ?";
  }

  public static String getDeleteSQL() {
    return "delete from age_structure where sequence_number = ?";
  }

  public static String getSelectSQL() {
    return selectSQL;
  }

  public static String getTableName() {
    return "AGE_STRUCTURE";
  }

  /** Select a single entity using a known value of the primary key */
  public static AgeStructure selectByID(Integer id) {
    // The id is concatenated into the SQL rather than bound; a null id produces "where
    // sequence_number = null", which matches no row, so null is returned.
    String sql = selectSQL + " where sequence_number = " + id;
    query.setConnection(Common.getConnection());
    query.executeQuery(sql);
    Vector dataSet = query.getData();
    if (dataSet != null) {
      // The loop body returns on the first row, so any further rows are ignored.
      for (int i = 0; i < dataSet.size(); i++) {
        Vector currentRow = (Vector) dataSet.elementAt(i);
        AgeStructure row = new AgeStructure();
        row.create(currentRow);
        // only return the first one
        return row;
      }
    }
    return null;
  }

  public String getErrorMEssage() {
    return message;
  }

  /** Delete particular uniquely defined instance of this entity */
  public boolean delete() {
    try {
      PreparedStatement ps =
	Common.getConnection().prepareStatement(getDeleteSQL());
      boolean OK = doDelete(ps, true);
      if (OK) {
	if (Common.isDataMirroringEnabled()) {
	  PreparedStatement mirrorSQL =
	    Common.getMirrorConnection().prepareStatement(getDeleteSQL());
	  doDelete(mirrorSQL, false);
	  mirrorSQL.close();
	}
      }
      ps.close();
      return OK;
    } catch (SQLException ex) {
      logger.error(ex);
      return false;
    }
  }

  /** return the fields that uniquely identify this row */
  public Integer getInstrumentID() {
    return sequenceNumber;
  }

  private boolean doDelete(PreparedStatement psql, boolean isMaster) {
    try {
	// setInt unboxes sequenceNumber; a null key throws NullPointerException here, which the
	// SQLException handler does not catch.
	psql.setInt(1, sequenceNumber);
      int affectedRows = psql.executeUpdate();
      // Only exactly one affected row counts as success; zero rows (key not found) reports
      // failure, and only the primary connection shows a dialog.
      if (affectedRows == 1) {
	isNew = false; isEdited = false; message = ""; return true;
      }
      if (isMaster) {
	Common.showMessage("Delete Failure", "Delete of row failed.");
      }
      return false;
    } catch (SQLException ex) {
      logger.error(ex);
      message = ex.getMessage();
      return false;
    }
  }

  /** Return the named column.
   */
  Object getColumn(int columnIndex) {
    if (columnIndex == 0) {
      return sequenceNumber;
    } else if (columnIndex == 1) {
      return minimumAge;
    } else if (columnIndex == 2) {
      return maximumAge;
    }
    return null;
  }

  /**
   * Accepts null and marks the row edited; a non-Integer value is rejected without changing the
   * field.
   */
  public boolean setSequenceNumber(Object value) {
    if (value == null) {
      sequenceNumber = null;
      isEdited = true; return true;
    }
    if (!(value instanceof Integer)) return false;
    sequenceNumber = (Integer) value;
    isEdited = true; return true;
  }

  public boolean isNew() { return isNew; }

  /** Set the named column.
   * The changes must then be committed to the database by using
   * the update() method
   */
  protected boolean setColumn(int aColumn, Object value) {
    if (aColumn == 0) {
      // The cast to Integer picks the Integer overload, which rejects null; a non-Integer value
      // throws ClassCastException here instead of returning false.
      return setSequenceNumber((Integer) value);
    } else if (aColumn == 1) {
      return setMinimumAge(value);
    } else if (aColumn == 2) {
      return setMaximumAge(value);
    }
    return false;
  }

  protected boolean setMinimumAge(Object value) {
    if (value == null) {
      minimumAge = null;
      isEdited = true; return true;
    }
    if (!(value instanceof Integer)) return false;
    minimumAge = (Integer) value;
    isEdited = true; return true;
  }
  protected boolean setMaximumAge(Object value) {
    if (value == null) {
      maximumAge = null;
      isEdited = true; return true;
    }
    if (!(value instanceof Integer)) return false;
    maximumAge = (Integer) value;
    isEdited = true; return true;
  }

  void setNew(boolean isNewRecord) { isNew = isNewRecord; }

  /** Update the entity - insert or update
   * the executed SQL is taken from the declared statement members
   */
  public boolean update() {
    if (isNew) return insert();
    if (!isEdited) { return true; }
    try {
      PreparedStatement ps =
	Common.getConnection().prepareStatement(getUpdateSQL());
      boolean updateOK = doUpdate(ps, true);
      if (updateOK) {
	if (Common.isDataMirroringEnabled()) {
	  PreparedStatement mirrorSQL = Common.getMirrorConnection().
	    prepareStatement(getUpdateSQL());
	  doUpdate(mirrorSQL, false);
	  mirrorSQL.close();
	}
      }
      ps.close();
      // The flags are cleared only when the update succeeded, so a failed update keeps its message.
      if (updateOK) {
	isEdited = false; message = "";
      }
      return updateOK;
    } catch (SQLException ex) {
      logger.error(ex);
      message = ex.getMessage();
      return false;
    }
  }

  private boolean doUpdate(PreparedStatement psql, boolean isMaster) {
    try {
	// Bind order follows getUpdateSQL: the two ages first, then the key for the where clause. A
	// null value is bound as SQL NULL.
	psql.setObject(1, minimumAge, Types.INTEGER);
	psql.setObject(2, maximumAge, Types.INTEGER);
	psql.setObject(3, sequenceNumber, Types.INTEGER);
      int affectedRows = psql.executeUpdate();
      if (affectedRows == 1) {
	isNew = false; isEdited = false; message = ""; return true;
      }
      if (isMaster) {
	Common.showMessage("Update Failure", "Update of row failed.");
      }
      return false;
    } catch (SQLException ex) {
      logger.error(ex);
      message = ex.getMessage();
      return false;
    }
  }

  /** Helper method to set this entity */
  private void create(Vector currentRow) {
    // The casts choose the Integer overloads, which null-check only the key; the setters set
    // isEdited, so the flags are reset afterwards.
    setSequenceNumber( (Integer) currentRow.elementAt(0));
    setMinimumAge( (Integer) currentRow.elementAt(1));
    setMaximumAge( (Integer) currentRow.elementAt(2));
    isNew = false; isEdited = false;
  }

  /**
   * Unlike the Object overload, this one rejects null and leaves the key unchanged.
   */
  public boolean setSequenceNumber(Integer val) {
    if (val != null) {
      sequenceNumber = val;
      isEdited = true; return true;
    }
    return false;
  }

  public Integer getSequenceNumber() {
    if (sequenceNumber == null) {
      return null;
    }
    return sequenceNumber;
  }

  public void setMinimumAge(Integer val) {
    minimumAge = val;
      isEdited = true;
  }

  public Integer getMinimumAge() {
    return minimumAge;
  }

  public void setMaximumAge(Integer val) {
    maximumAge = val;
      isEdited = true;
  }

  public Integer getMaximumAge() {
    return maximumAge;
  }

  /** Select all instances of this entity - only those specified in columnNames */
  public static ArrayList<AgeStructure> selectAll() {
    ArrayList<AgeStructure> items = new ArrayList<AgeStructure>();
    query.setConnection(Common.getConnection());
    query.executeQuery(selectSQL + AgeStructure.getDefaultSortOrder());
    Vector dataSet = query.getData();
    if (dataSet != null) {
      for (int i = 0; i < dataSet.size(); i++) {
        Vector currentRow = (Vector) dataSet.elementAt(i);
        AgeStructure row = new AgeStructure();
        row.create(currentRow);
        items.add(row);
      }
    }
    return items;
  }

  /** Returns a shallow copy of this entity */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /** Insert entity
   * the executed SQL is taken from the declared statement members
   */
  public boolean insert() {
    try {
      PreparedStatement ps = Common.getConnection().
	      prepareStatement(getInsertSQL());
      boolean insertOK = doInsert(ps, true);
      if (insertOK) {
	if (Common.isDataMirroringEnabled()) {
	  PreparedStatement mirrorSQL = Common.getMirrorConnection().
	    prepareStatement(getInsertSQL());
	  doInsert(mirrorSQL, false);
	  mirrorSQL.close();
	}
      }
      ps.close(); message = ""; return insertOK;
    } catch (SQLException ex) {
      logger.error(ex);
      message = ex.getMessage();
      return false;
    }
  }

  private boolean doInsert(PreparedStatement psql, boolean isMaster) {
    try {
	// Bind order must match the column list in insertSQL; a null field is bound as SQL
	// NULL.
	psql.setObject(1, sequenceNumber, Types.INTEGER);
	psql.setObject(2, minimumAge, Types.INTEGER);
	psql.setObject(3, maximumAge, Types.INTEGER);
      int affectedRows = psql.executeUpdate();
      if (affectedRows == 1) {
	isNew = false; isEdited = false; message = ""; return true;
      }
      if (isMaster) {
	Common.showMessage("Insert Failure", "Insert of row failed.");
      }
      return false;
    } catch (SQLException ex) {
      logger.error(ex);
      message = ex.getMessage();
      return false;
    }
  }



}
