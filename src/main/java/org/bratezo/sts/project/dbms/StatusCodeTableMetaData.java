package org.bratezo.sts.project.dbms;

/**
 * Defines the structural and other information about the contents of the
 * status_codes database table.
 */

public class StatusCodeTableMetaData {
    /**
     * The query, the where clause and the sort order are kept as separate fields. The column order
     * here must match columnNames and columnTypes.
     */
    private static String sqlQuery = "select code_id ,description from status_codes";
    /**
     * This is an always-true condition, so extra conditions can be added after it with "and".
     */
    private static String whereClause = " where TRUE ";
    /**
     * Sorts by the first selected column, code_id.
     */
    private static String sortOrder = " order by 1";
    private static String[] columnNames = {
            "Status Code ID", "Description"
    };
    private static Class[] columnTypes = {
            String.class, String.class
    };

    /**
     * Returns the column headers for the grid.
     *
     * @return String[] object
     */
    public static String[] getColumnNames() {
        return columnNames; // set manually
    }

    /**
     * Returns a list of column-specific classes for later optimising of the
     * internal grid representation.
     *
     * @return Class[] object
     */
    public static Class[] getColumnClasses() {
        // set manually
        return columnTypes;
    }

    /**
     * Returns the (manually-written) select statement form the table.
     *
     * @return String object
     */
    public String getQuery() {
        return sqlQuery.trim();
    }

    /**
     * Return the sort order for rows from the table.
     *
     * @return String object - valid ORDER BY clause
     */
    public String getRowOrder() {
        return sortOrder;
    }

/**
 * Returns the column header for a given grid column.
 *
 * @param column int object
 * @return String object
 */
public String getColumnName(int column) {
  // An index outside 0 to 1 throws ArrayIndexOutOfBoundsException rather than returning "".
  if (columnNames[column] != null) {
    return columnNames[column];
  }
  else {
    return "";
  }
}

/**
 * Returns the class for data in the given grid column.
 *
 * @param column int object
 * @return Class object
 */
public Class getColumnClass(int column) {
  return columnTypes[column];
}

/**
 * Returns the number of columns in the grid.
 *
 * @return int object
 */
public int getColumnCount() {
      return columnNames.length;
    }
}
