package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
 * Parameter.java - Parameter for which data can be recorded.
 */
public class Parameter implements Cloneable {
     /**
      * One logger is shared by every Parameter instance.
      */
     private static Logger logger = Logger.getLogger(Parameter.class.getName());
      /**
       * A single static SQLWrapper serves every select, so concurrent selects from different
       * threads would share its connection and result data.
       */
      protected static  SQLWrapper query = new SQLWrapper();
      private boolean isNewRow = true;
      private boolean isEdited = false;
      private String lastErrorMessage = "";
      // columns
      private String paramCode;
      private String description;
      private String unitCode ;
      /**
       * Index order must match getColumn, setColumn, columnTypes and the select column order: 0
       * code, 1 description, 2 units.
       */
      private static String columnNames[] = {"Code", "Description", "Units"};
      private static Class columnTypes[] =
			{
			String.class,
			 String.class,
			 String.class  };
      // methods to set up the table (using the above)
      public static String [] getCreateTableSQL() {
		return createTableSQL;
	}

     public static  String [] getCreateIndexSQL() {
	return createIndexSQL;
    }
    public static  String getInsertSQL() {return insertSQL; }

	public static  String getSelectSQL() {return selectSQL; }
	public static  String getTableName() { return "PARAMETERS"; }


    /**
     * Indexes at or past the column count are logged and give an empty name; a negative index is
     * not checked and throws.
     */
    public static  String getColumnName(int column)   {
		if (column >= columnNames.length) {
		    logger.error("getColumnName: "+column+" outside col count!");
		    return "";
	   }
	   if (columnNames[column] != null)
		return columnNames[column];
	   return "";
      }
      /**
       * No bounds check here, so an index outside 0..2 throws ArrayIndexOutOfBoundsException.
       */
      public static Class getColumnClass(int column)     {
	return columnTypes[column];
      }

      public static int getColumnCount() {
	return columnNames.length;
      }
      /**
       * Method selectAll.
       * @return ArrayList
       */
      public static ArrayList<Parameter> selectAll() {
	// The sort order is appended directly, so selectSQL must not already end in an order by
	// clause.
	return doSelect(selectSQL + defaultSortOrder);
      }
       /**
       * Method doSelect.
       * @param SQL
       * @return ArrayList
       */
      private static ArrayList<Parameter> doSelect(String SQL) {
	// prepare the return list
	ArrayList<Parameter> set = new ArrayList<>();
	logger.debug("Executing " + SQL);
	// perform the select
	query.setConnection(Common.getConnection());
	query.executeQuery(SQL);

       // insert new rows into the list
	Vector dataSet = query.getData();
	if (dataSet != null) {
	    for (int i=0; i<dataSet.size(); i++) {
		Vector currentRow = (Vector)dataSet.elementAt(i);
		// add at end of list
		Parameter row = new Parameter();
		// create expects each row vector to hold code, description and units as Strings in select
		// order.
		row.create(currentRow);
		set.add(row);
	    }
	}
  	// An empty result gives null, not an empty list, so callers must check for null before using
  	// the list.
  	if (set.size() > 0) {
	    return set;
	}
	else {

	    return null;
	}
    }
      /**
       * This is a shallow copy; the String fields are immutable, so the copy is enough for undo
       * purposes.
       */
      public Object clone() throws CloneNotSupportedException {
	return super.clone();
      }
      protected Object getColumn(int aColumn) {
	if (aColumn == 0) return paramCode;
	if (aColumn == 1) return description;
	if (aColumn == 2) return unitCode;
	return null;
      }

	 /**
       * Method delete.
       * @return boolean
       */
	protected boolean delete() {
		// The delete matches on paramCode only, so the code must be set before calling.
		try {
		   PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL);

		   psql.setString(1,paramCode);
		   psql.executeUpdate();
		   // After a successful delete the object is marked as neither new nor edited.
		   isNewRow = false;
		   isEdited = false;
		   lastErrorMessage = "";
		   return true;
		}
		catch (SQLException sexx){
		   // On failure the row is left in its current state and the message is kept for
		   // getLastErrorMessage.
		   logger.error(sexx);
		   // most probable error here - referential integrity constraints prevented deletion

		   lastErrorMessage = sexx.getMessage();
		   return false;
		}

	}


    /**
     * Returns the lastErrorMessage.
     * @return String
     */
    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    /**
     * Returns the paramCode.
     * @return String
     */
    public String getParamCode() {
        return paramCode;
    }

    /**
     * Returns the unitCode.
     * @return String
     */
    public String getUnitCode() {
        return unitCode;
    }

    /**
     * Method isNew.
     * @return boolean
     */
    boolean isNew() {
        return isNewRow;
    }

     /**
      * A false return means the value was rejected (null code or units) or the column index was
      * unknown; callers then skip the cell-updated event.
      */
     boolean setColumn(int aColumn, Object value) {
	// set the value (called from table model when user edits)
	// return true if succeeded, so fire table updated event
	// only if not edits pending and not failed.
	if (aColumn == 0)
	    return setParameterCode((String)value);
	if (aColumn == 1)
	    return setDescription((String)value);
	if (aColumn == 2)
	    return setUnitCode((String)value);
	else
	    return false;
    }
     void setNew(boolean b) {
	isNewRow = b;
    }
	    /**
	     * Method insert.
	     * @return boolean
	     */
	public boolean insert() {
	    // insert record created by calling new
	    try {
	      PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL);
		  // insert record
		  psql.setString(1, paramCode);
		  psql.setString(2, description);
		  psql.setString(3, unitCode);
		  psql.executeUpdate();
		  // Once inserted, the row is no longer new, so later saves go through the update path.
		  isNewRow = false;
		  isEdited = false;
                                    lastErrorMessage = "";
		  return true;
		}
	    catch (SQLException sexx){
	      logger.error(sexx);
	      // most probable error here - referential integrity constraints
                lastErrorMessage = sexx.getMessage();
	      return false;
	    }
	}
    /**
     * Method update.
     * @return boolean
     */
    public boolean update() {
	// A new row is inserted rather than updated, so saving a row added in the grid creates it.
	if (isNewRow) {
	    return insert();
	}
	// A row with no edits needs no database work and counts as a successful save.
	if (! isEdited) {
	    return true;
	}

	try {
	    // Parameters bind in updateSQL order: description, units, then the code in the where
	    // clause.
	    PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL);
	    // update record
	      psql.setString(1, description);
	      psql.setString(2, unitCode);
	      psql.setString(3, paramCode);
	      psql.executeUpdate();
	      isNewRow = false;
	      isEdited = false;
                        lastErrorMessage = "";
	      return true;
	   }
	catch (SQLException sexx){
	   logger.error(sexx);
                  lastErrorMessage = sexx.getMessage();
                  return false;
	}
    }

     private void create(Vector currentRow) {
	// The setters mark the row edited, so the flags are reset below, after all three setters have
	// run.
	setParameterCode((String) currentRow.elementAt(0));
             setDescription((String) currentRow.elementAt(1));
             setUnitCode((String) currentRow.elementAt(2));
	isNewRow = false; // it exists in DB
	isEdited = false; // no edits made
    }
    /**
     * Values are trimmed because the table uses fixed-width char columns that come back padded.
     */
    private boolean setParameterCode(String string) {
    // if value changed update to match update and set edited
	if (string != null) {
	   paramCode = string.trim();
    	   isEdited = true;
	   return true;
	}
	else
         return false;
    }
    private boolean setUnitCode(String string) {
	// if value changed update to match update and set edited
	if (string != null) {
          unitCode = string.trim();
     	     isEdited = true;
	   return true;
	}
	else	return false;
     }
    /**
     * Unlike the other setters, a null description still returns true, leaving the old value in
     * place.
     */
    private boolean setDescription(String string) {
	// if value changed update to match update and set edited
	if (string != null) {
        description = string.trim();
        isEdited = true;
	return true;
	}
	else
	    return true;
    }
   /**
    * unit_code is not null, so inserting a row without units fails in the database.
    */
   private static  String [] createTableSQL = {
	 "create table parameters \n  (\nparam_code char(10) not null ,\ndescription char(60),\nunit_code char(10) not null ,primary key (param_code)\n  )\n"
      };

    private static  String defaultSortOrder = " order by param_code";
     private static  String selectSQL = "select " +
            "param_code,\n " +
            "description,\n " +
              "unit_code \n " +
               "from parameters";


      private static  String insertSQL = "insert into parameters(param_code,\n" +
                                                                             "description,\n" +
                                                                               "unit_code \n) values (?,?,?)";

      /**
       * param_code is the key and is never changed by an update; only description and units are
       * written.
       */
      private static  String updateSQL = "update parameters set description = ?,\n" +
                                                                                           "unit_code = ?\n" +
                                                                                " where param_code = ?\n";

    private static String deleteSQL = "delete from parameters  where param_code = ?\n";

     private static  String [] createIndexSQL = { };


}
