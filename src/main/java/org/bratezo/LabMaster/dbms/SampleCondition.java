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
 * One row of the sample_condition table, with flags tracking whether it is new or edited so
 * update() knows whether to insert, write or do nothing.
 */
public class SampleCondition implements Cloneable {

    private static Logger logger = Logger.getLogger(SampleCondition.class.getName());

    private String sampleCondition = null;
    private String description = null;
    private Boolean displayCode = null;
    /**
     * Shared by all instances and static selects, so concurrent selects share one connection
     * setting and result buffer.
     */
    protected static SQLWrapper query = new SQLWrapper();
    private boolean 	DEBUG = true;
    private boolean    isNewRow = false;
    private boolean    isEdited = false;
    // records the most recent error (if any) on this row
    private SQLException lastError = null;

    /**
     * Index order here matches getColumn/setColumn and the select column order: 0 code, 1
     * description, 2 display flag.
     */
    private static String[] columnNames =
    {  "Condition Code",
       "Description",
       "Display"

    };

    private static Class[] columnTypes =
    {
       String.class,
       String.class,
       Boolean.class
    };

    public static String[] getColumnNames() {
        return columnNames;
    }

    public static Class[] getColumnClasses() {
        return columnTypes;
    }
    /**
     * Return the name of the indicated column
     * @param column column index
     * @return column name
     */
    public static String getColumnName(int column) {

        // Only the upper bound is checked; a negative index throws ArrayIndexOutOfBoundsException.
        if (column >= columnNames.length ) {
            logger.error(": " +column + " outside col count!");
            return "";
        }
        else if ( columnNames[column] != null) return columnNames[column];
        else return "";
    }

    /**
     * Return the Java class of the indicated column
     * @param column column index
     * @return Java class of the column
     */
    public static Class getColumnClass(int column) {
        // No bounds check, unlike getColumnName; an index of 3 or more throws.
        return columnTypes[column];
    }

    /**
     * Return the number of columns in the underling database table.
     * This number does not always equal the number of columns displayed
     * on the UI
     *
     * @return number of columns
     */
    public static int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Get a Collection of all SampleConditions that are not marked 'N'.
     *
     * @return Collection of SampleCondiction objects not marked 'N'.
     */

    public static ArrayList<SampleCondition> selectAllActiveCodes() {
        // Rows whose display_code is NULL are also left out, because a comparison with NULL is
        // never true in SQL.
        String SQL = selectSQL + " where display_code != 'N'" + defaultSortOrder;
        return doSelect(SQL);
    }

    /**
     * Get the entire set of SampleConditions from the database
     *
     * @return Collection of SampleConditions objects
     */
    public static ArrayList<SampleCondition> selectAll() {
        return doSelect(selectSQL + defaultSortOrder);
    }


    /**
     * Each result row must hold code, description and display code as Strings in that order, as
     * create() casts them by position. A null data set gives an empty list, not null.
     */
    private static ArrayList<SampleCondition> doSelect(String SQL) {
        ArrayList<SampleCondition>  items = new ArrayList<SampleCondition>();
        logger.trace(SQL);
        query.setConnection(Common.getConnection());
        query.executeQuery(SQL);
        Vector dataSet = query.getData();
        SampleCondition row = null;

        if (dataSet != null) {
            for (int i=0; i< dataSet.size(); i++) {
                Vector currentRow = (Vector)dataSet.elementAt(i);
                row = new SampleCondition();
                row.create(currentRow);
                items.add(row);
            }
        }
        return items;
    }


    /**
     * Return a single SampleCondition object, given its code key
     *
     * @param code key for SampleCondition object
     * @return SampleCondition object of null
     */
    public static SampleCondition selectBySampleConditionCode(String code) {

        // Null or blank codes return null without touching the database.
        if ( code == null || code.trim().isEmpty()) return null;

        // Quotes are removed even though the statement below binds the value as a parameter, so a
        // code containing a quote can never be matched.
        if (code.indexOf("'") != -1) {
        // strip embedded quotes from the code
            logger.warn("Embedded single quote(s) in code " + code);
            StringBuffer sb = new StringBuffer();
            char data[] = code.trim().toCharArray();
            for (int i=0; i<data.length; i++) {
              if ( data[i] != '\'') sb.append(data[i]);
            }
            code = sb.toString();
        }

        String sql = selectSQL + " where condition_code = ?";
        logger.trace(sql);
        ArrayList<SampleCondition> items = new ArrayList<SampleCondition>();
        try {
            // The statement and result set are closed only on success; an exception skips both
            // close calls.
            PreparedStatement psql = Common.getConnection().prepareStatement(sql);
            psql.setString(1, code.trim());
            ResultSet rs = psql.executeQuery();
            while (rs.next()) {
                Vector currentRow = new Vector();
                currentRow.add(rs.getString(1));
                currentRow.add(rs.getString(2));
                currentRow.add(rs.getString(3));
                SampleCondition row = new SampleCondition();
                row.create(currentRow);
                items.add(row);
            }
            rs.close();
            psql.close();
        } catch (SQLException sexx) {
            logger.error(sexx);
            return null;
        }
        // Returns the first match only; condition_code is the primary key, so at most one row is
        // expected.
        if (items == null || items.size() ==0) return null;
        else return items.get(0);
    }


    /**
     * Select some database rows from the set of SampleConditions
     * using any desired SQL restriction as the WHERE clause.
     * Rows will be returned in the default sort order.
     *
     * @param restriction SQL string
     * @return Collection of SampleCondition objects
     */
    protected static ArrayList<SampleCondition> selectByQuery(String restriction) {
        // The restriction is appended verbatim, so it must start with a space and "where", e.g. "
        // where description like 'A%'".
        return doSelect(selectSQL + restriction + defaultSortOrder);
    }


// code in support of SQL statement building

    private static String selectSQL = "select condition_code, description, display_code from sample_condition";
    private static String defaultSortOrder = " order by condition_code";
    /**
     * condition_code is char(10); some databases pad char columns with trailing spaces on read,
     * which setSampleCondition trims away.
     */
    private static String[] createTableSQL =
    { "create table sample_condition \n"+
      "  (\n"+
      "condition_code char(10) not null ,\n"+
      "description char(60),\n"+
      " display_code char(1),\n" +
      "primary key (condition_code)\n"+
      "  )\n"
    };
    private static String insertSQL ="insert into sample_condition(condition_code,description, display_code) values (?,?,?)";
    private static String updateSQL ="update sample_condition set description = ?, display_code = ? where condition_code = ?";
    private static String deleteSQL = "delete from sample_condition  where condition_code = ?";

    private static String[] createIndexSQL = {"create unique index SampleCondition_pk on sample_condition(condition_code)" };

    /**
     * Obtain an executable SQL statement that allows this table to be created in the database.
     * @return executable SQL statement
     */
    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }

    /**
     * Obtain an executable SQL statements that allow indexes to be created in the database.
     * @return executable SQL index statements
     */
    public static String[] getCreateIndexSQL() {
        return createIndexSQL;
    }

    /**
     * Generate a SQL string for inserting a row of data into the table
     *
     * @return SQL string
     */
    public static String getInsertSQL() {
        return insertSQL;
    }

    /**
     * Generate an SQL string that will select a set of rows from the table.
     *
     * @return SQL string to use in a select operation
     */
    public static String getSelectSQL() {
        return selectSQL;
    }

    /**
     * Get the name of the physical SQL table represented by this class
     *
     * @return table name
     */
    public static String getTableName() {
        return "SAMPLE_CONDITION";
    }

// set/update methods
    /**
     * Set the sample condition identifier
     *
     * @param  code identifier
     * @return true if the value was accepted
     */
    public boolean setSampleCondition(String code) {
        // A null code is rejected and leaves the object unedited; any other value is stored
        // trimmed.
        if ( code != null) {
            sampleCondition = code.trim();
            isEdited = true;
            return true;
        }
        else return false;
    }

    /**
     * Get the sample condition identifer
     *
     * @return identifier
     */
    public String getSampleCondition() {
        return sampleCondition;
    }

    /**
     * Set the description field
     *
     * @param desc descriptive value
     * @return true if value was accepted
     */
    public boolean setDescription(String desc) {
        description = desc;
        isEdited = true;
        return true;
    }

    /**
     * Get the description field
     *
     * @return value or null
     */
    public String getDescription() {
        return description;
    }


    /**
     * Remove this object from the database
     *
     * @return true on success
     */
    public boolean delete() {
        // This string is only logged; the delete actually runs through the parameterised
        // deleteSQL.
        String sql1 = "delete from sample_condition where condition_code = '" + sampleCondition+"'";
        logger.debug(sql1);
        try (PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL)) {
            // Success is reported even when no row matched the code, since the update count is
            // ignored.
            psql.setString(1,sampleCondition);

            psql.executeUpdate();
            isNewRow = false;
            lastError = null;
            return true;
        } catch (SQLException sexx) {
          lastError = sexx;
          logger.error(sexx);
          return false;
        }

    }

    /**
     * Create a SampleCondition object from a Vector of elements.
     * The Vector will be part of a Collection that is being created.
     *
     * @param currentRow
     */
    private void create(Vector currentRow) {
        // The setters mark the row edited, so the flag is cleared afterwards to show a freshly
        // loaded row as unchanged.
        setSampleCondition((String)currentRow.elementAt(0));
        setDescription((String)currentRow.elementAt(1));
        setDisplayCode((String)currentRow.elementAt(2));

        isEdited = false;
        return;
    }

    /**
     * Add this objects attributes as a new row of data to the table.
     *
     * @return true on success
     */
    public boolean insert() {
        // Only for logging.
        String sql = "insert into sample_condition(condition_code,description) values ('"+
            sampleCondition + "',"+
            "'"+description+"'"+")";
        logger.debug(sql);

        try (PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL)) {
            psql.setString(1,sampleCondition);
            psql.setString(2,description);
            // A null display flag is written as "Y".
            psql.setString(3,getDisplayCodeAsString());

            psql.executeUpdate();
            isNewRow = false;
            isEdited = false;
            lastError = null;
            return true;
        } catch (SQLException sexx) {
          lastError = sexx;
          logger.error(sexx);
          return false;
        }
    }


    /**
     * Update the database row associated with this object
     *
     * @return true on success
     */
    public boolean update() {
      // An unedited row counts as saved without a database call.
      if (!isEdited) return true;
      // New rows are inserted rather than updated; insert() clears isNewRow so the next save
      // updates.
      if (isNewRow) return insert();
        // Logged only, and only when DEBUG, which is always true here.
        String sql = "update sample_condition set description = " + "'" + description + "'"+"," +
                     " display_code = " + "'" + getDisplayCodeAsString() +"'" +
                     " where condition_code = " +"'"+ sampleCondition.trim()+"'";
        if (DEBUG) logger.debug(sql);
        try (PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL)) {

            psql.setString(1,description);
            psql.setString(2,getDisplayCodeAsString());
            psql.setString(3,sampleCondition);

            psql.executeUpdate();
            isNewRow = false;
            isEdited = false;
            lastError  = null;
            return true;
        } catch (SQLException sexx) {
          lastError = sexx;
          logger.error(sexx);
          return false;
        }

    }

/*
 *
 *
 * Table model methods
 *
 *
 */

    /**
     * Get the column indexed entity (attribute)
     *
     * @param col column index
     * @return Java value
     */
    public Object getColumn(int col) {
        if ( col == 0) return sampleCondition;
        else if ( col == 1) return description;
        else if ( col == 2) return displayCode;
        else return null;
    }

    /**
     * Set the column indexed entity (attribute)
     *
     * @param col column index
     * @param val Java object
     * @return true if value was accepted
     */
    public boolean setColumn(int col, Object val) {
        if ( col == 0) return setSampleCondition((String)val);
        else if ( col == 1) return setDescription((String)val);
        else if ( col == 2) return setDisplayCode(val);
        else return false;
    }

    /**
     * Clone this sample condition.
     *
     * @return clone
     * @throws CloneNotSupportedException
     */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Any String beginning with "Y" means true and anything else false, e.g. "Yes" gives true and
	 * "y" gives false. Values of other types are ignored but the row is still marked edited.
	 */
	protected boolean setDisplayCode(Object val) {
       if (val == null) displayCode = null;
       else if (val instanceof String) {
        if (((String) val).startsWith("Y")) this.displayCode = new Boolean(true);
        else this.displayCode = new Boolean(false);
       }
       else if (val instanceof Boolean)
           this.displayCode = (Boolean) val;

       isEdited = true;
       return true;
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

    SQLException getLastError() {
        return lastError;
    }

	private String getDisplayCodeAsString() {
		if (displayCode == null)
			return "Y";

		else if (displayCode)
			return "Y";
		else
			return "N";
	}

}
