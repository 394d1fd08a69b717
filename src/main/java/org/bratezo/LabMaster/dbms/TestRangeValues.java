/*
 * Maps one row of the test_rangevals table, a numeric range for a test and sub type tied to a
 * followup group code, and supplies the SQL to create, read, insert, update and delete such rows.
 * Static selects build a query, run it through a shared SQLWrapper and turn each result row into
 * an object via create, which clears the new and edited flags. Column setters, reached from a
 * table model through setColumn, trim or convert the value and mark the row edited. update then
 * writes the row, handing off to insert while the row is still new, and a failed save leaves its
 * text in message for the caller to show.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class TestRangeValues implements Cloneable {

    private static Logger logger = Logger.getLogger(TestRangeValues.class.getName());

    /**
     * Shared by every select; doSelect points it at Common's connection again before each query.
     */
    protected static SQLWrapper query = new SQLWrapper();

    private boolean isNewRow = false;

    /**
     * Set by any setter that accepts a value, and cleared after a load, insert or update; the
     * collection's saveAll writes only rows with it set.
     */
    private boolean  isEdited = false;

    /**
     * The serial key; null until the row is loaded or inserted, and the only key update and delete
     * match on.
     */
    private Long sequenceNumber;

    private String  testID;

    private String subType;

    private Double  minValue;

    private Double  maxValue;

    private String  groupCode;

    /**
     * Text of the last failed save, or empty after a successful one.
     */
    private String message = "";

    /**
     * Indexed by column number, parallel to columnTypes and to the order used in getColumn and
     * setColumn.
     */
    private static String[] columnNames = {
    "Test ID",
    "Sub Type",
    "Min Value",
    "Max Value",
    "Followup Group"};

    private static Class[] columnTypes = {
    String.class,
    String.class,
    Double.class,
    Double.class,
    String.class};

    private static String selectSQL =
        "select seq_num, test_id, sub_type, min_value, max_value, group_code" +
        " from test_rangevals";
    private static String defaultSortOrder = " order by test_id, sub_type, min_value";

 	private static String[] createTableSQL =
 		{ "create table test_rangevals \n" +
        "  (\n"+
        " seq_num serial not null primary key, \n" +
        "test_id char(10) not null ,\n"+
        " sub_type char(10) not null,\n"+
        "min_value numeric(10,4),\n"+
        "max_value numeric(10,4) not null ,\n"+
        "group_code char(10) not null ,\n"+
        " CONSTRAINT rangevals_fk1 FOREIGN KEY (test_id, sub_type) REFERENCES test (test_id, sub_type) MATCH SIMPLE ON UPDATE NO ACTION ON DELETE NO ACTION, " +
        "CONSTRAINT rangevals_fk2 FOREIGN KEY (group_code) REFERENCES grp_name (group_code) MATCH SIMPLE ON UPDATE NO ACTION ON DELETE NO ACTION "+
        " )\n"
    	};


 	/**
 	 * Makes the full five-column combination unique, so inserting a duplicate range fails and the
 	 * database's text lands in message.
 	 */
 	private static String[] createIndexSQL = { "create unique index rangevals_pk on test_rangevals (test_id, sub_type, min_value, max_value, group_code)" };


 	private static String insertSQL =
 		"insert into test_rangevals(test_id,sub_type,min_value, max_value,group_code)" +
 		" values (?,?,?,?,?)";

 	private static String updateSQL =
 		"update test_rangevals set " +
 		" test_id = ?, sub_type = ?, min_value = ?, max_value = ?, group_code = ?" +
 		" where seq_num = ?";

 	private static String deleteSQL =
 		"delete from test_rangevals " +
 		" where seq_num = ?";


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
 		return "test_rangevals";
 	}




    /**
     * Indexes at or past the end are logged and yield an empty name.
     */
    public static String getColumnName (final int column) {
		if (column >= columnNames.length) {
			logger.error ("getColumnName: " + column + " outside col count!");
			return "";
		}
        if (columnNames[column] != null) {
            return columnNames[column];
        } else {
            return "";
        }
    }

    public static Class getColumnClass (final int column) {
		return columnTypes[column];
    }

    public static int getColumnCount() {
        return columnNames.length;
    }

	/**
	 * Finds the range holding value, with the lower bound inclusive and the upper exclusive: with
	 * ranges 0 to 5 and 5 to 10, value 5.0 matches only the second. No match gives null, one match
	 * gives that row, and two or more throw.
	 */
	public static TestRangeValues selectByDataValue (String TestID, String SubType, Double value) {
		String sql = selectSQL + " where test_id = " + "\'" + TestID.trim().replace("'", "''") + "\'"
				+ " and sub_type = " + "\'" + SubType.trim().replace("'", "''") + "\'"
				+ " and min_value <=" + value
				+ " and max_value > " + value;

		ArrayList<TestRangeValues> rows = doSelect(sql);

		if (rows == null) {
			return null;
		} else {
			if (rows.size() == 1) {
				return rows.get(0);
			} else {
				throw new UnsupportedOperationException("More than 1 row returned - no handler!!");
			}
		}
	}

    public static ArrayList<TestRangeValues> selectDataForTestAndSubType (String TestID, String SubType) {
		String sql = selectSQL + " where test_id = " + "\'" + TestID.trim().replace("'", "''") + "\'"
				+ " and sub_type = " + "\'" + SubType.trim().replace("'", "''") + "\'"
				+ defaultSortOrder;
		return doSelect (sql);
    }

    public static ArrayList<TestRangeValues> selectAll () {
		return doSelect (selectSQL + defaultSortOrder);
    }

    // Returns null when no rows are found.
    private static ArrayList<TestRangeValues> doSelect (String SQL) {

		// Each row Vector is read by position in selectSQL's column order, which create relies on.
		ArrayList<TestRangeValues> set = new ArrayList<TestRangeValues>();
		logger.debug("Executing " + SQL);
		query.setConnection (Common.getConnection());
        query.executeQuery (SQL);
        Vector dataSet = query.getData();
        if (dataSet != null) {
			for (int i = 0; i < dataSet.size(); i++) {
			    Vector currentRow = (Vector) dataSet.elementAt(i);
				TestRangeValues row = new TestRangeValues();
				row.create (currentRow);
				set.add (row);
			}
        }
        if (set.size() > 0) {
			return set;
        } else {
			return null;
        }
    }

	/**
	 * A shallow copy serves as the collection's undo copy because every field is a boolean, String
	 * or boxed number, and the setters replace these rather than change them.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getGroupCode() {
		return groupCode;
	}

	public Double getMaximumValue() {
		return maxValue;
	}

	public Double getMinimumValue() {
		return minValue;
	}

	public String getSubType() {
		return subType.trim();
	}
	public String getTestID() {
		return testID.trim();
	}

   	/**
   	 * Returns the raw fields in columnNames order; any other index gives null.
   	 */
   	protected Object getColumn (final int aColumn) {
		if (aColumn == 0) {
			return testID;
		} else if (aColumn == 1) {
			return subType;
		} else if (aColumn == 2) {
			return minValue;
		} else if (aColumn == 3) {
			return maxValue;
		} else if (aColumn == 4) {
			return groupCode;
		} else {
			return null;
		}
	}


    /**
     * A new row has no sequence number; its delete matches no stored row.
     */
    protected boolean delete() {

        try {
            PreparedStatement psql = Common.getConnection().prepareStatement (deleteSQL);
            psql.setObject (1, sequenceNumber);
            psql.executeUpdate();
            return true;
        } catch (SQLException sexx) {
            logger.error (sexx);
            return false;
        }
    }

	protected String getMessage() {
		return message;
	}

    protected boolean isNew() {
        return isNewRow;
    }

    protected boolean isEdited() {
		return isEdited;
	}


	/**
	 * value must already have the type columnTypes gives for the column, since it is cast without
	 * a check; null is refused and leaves the field as it was.
	 */
	boolean  setColumn (final int aColumn, final Object value) {

		if (aColumn == 0) {
			return setTestID ((String)value);
		} else if (aColumn == 1) {
			return setSubType ((String)value);
		} else if (aColumn == 2) {
			return setMinimumValue ((Number)value);
		} else if (aColumn == 3) {
			return setMaximumValue ((Number)value);
		} else if (aColumn == 4) {
			return setGroupCode ((String)value);
		} else {
			return false;
		}
	}


	void setNew(boolean b) {
		isNewRow = b;
	}

	public boolean insert(){

		// Every field must be set here, since setDouble below unboxes the two bounds.
		if (testID == null || subType == null || minValue == null || maxValue == null || groupCode == null) {
			message = "You must enter values in all fields.";
			return false;
		}

		try {
			// Asking for seq_num as the generated key lets the new serial be read back after
			// executeUpdate.
			PreparedStatement psql = Common.getConnection().prepareStatement (insertSQL, new String[] {"seq_num"});
			psql.setString (1, testID);
			psql.setString (2, subType);
			psql.setDouble (3, minValue);
			psql.setDouble (4, maxValue);
			psql.setString (5, groupCode);

			psql.executeUpdate();
			// The serial number the database gave the row, which update and delete look it up by.
			java.sql.ResultSet keys = psql.getGeneratedKeys();
			if (keys.next()) {
				sequenceNumber = keys.getLong(1);
			}

			message = "";
			// Clearing isNewRow makes later saves of this object take the update path by
			// sequenceNumber.
			isNewRow = false;
			isEdited = false;
			return true;
		} catch (SQLException sexx) {
			logger.error (sexx);
			message = sexx.getMessage();
			return false;
		}
	}

	public boolean update(){

		// A row added in the table but never saved has no sequenceNumber yet, so it is inserted
		// instead.
		if (isNewRow) {
			return insert();
		}

		if (testID == null || subType == null || minValue == null || maxValue == null || groupCode == null) {
			message = "You must enter values in all fields.";
			return false;
		}

		try {
			PreparedStatement psql = Common.getConnection().prepareStatement (updateSQL);
			psql.setString (1, testID);
			psql.setString (2, subType);
			psql.setDouble (3, minValue);
			psql.setDouble (4, maxValue);
			psql.setString (5, groupCode);
			// sequenceNumber comes from the load or the earlier insert, so only that stored row
			// changes.
			psql.setLong (6, sequenceNumber);

			psql.executeUpdate();

			message = "";
			isNewRow = false;
			isEdited = false;
			return true;
		} catch (SQLException sexx) {
			logger.error (sexx);
			message = sexx.getMessage();
			return false;
		}
	}

    /**
     * Reads the six values by position in selectSQL order; the setters mark the row edited, so
     * both flags are cleared last.
     */
    private void create(Vector currentRow) {
		 setSequenceNumber ((Number)currentRow.elementAt(0));
		 setTestID ((String)currentRow.elementAt(1));
		 setSubType ((String)currentRow.elementAt(2));
		 setMinimumValue ((Number)currentRow.elementAt(3));
		 setMaximumValue ((Number)currentRow.elementAt(4));
		 setGroupCode ((String)currentRow.elementAt(5));
		 isNewRow = false;
		 isEdited = false;
	}

	private boolean  setGroupCode(String string) {
		if (string !=null) {
			// Values are trimmed, which also drops the padding that the char(10) columns carry.
			groupCode = string.trim();
			isEdited = true;
			return true;
		} else {
			return false;
		}
	}

	private boolean  setMaximumValue (Number number) {
		if (number == null) return false;
		// Any Number is widened to double, so an Integer 3 from an editor is stored as 3.0.
		maxValue = number.doubleValue();
		isEdited = true;
		return true;
	}

	private boolean  setMinimumValue (Number number) {
		if (number == null) return false;
		minValue = number.doubleValue();
		isEdited = true;
		return true;
	}

	private void setSequenceNumber (Number number) {
		sequenceNumber = number.longValue();
	}

	protected boolean  setSubType (String string) {
		if (string != null) {
			subType = string.trim();
			isEdited = true;
			return true;
		} else {
			return false;
		}
	}

	protected boolean setTestID(String string) {
		if (string != null) {
			testID = string.trim();
			isEdited = true;
			return true;
		} else {
			return false;
		}
	}
}
