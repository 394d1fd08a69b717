package org.bratezo.sts.project.dbms;

// ---------------------- CLASS DocumentStatusTableMetaData -------------------------------------- 
/**
 * provides metadata for the basicTable widget
 * 
 * <p>
 * 
 */
public class DocumentStatusTableMetaData {

	private static String sqlQuery = "select status_id ,description from document_status";

	private static String whereClause = " where TRUE ";

	/**
	 * Sorts by the first selected column, status_id; the leading space lets it be appended
	 * straight to getQuery().
	 */
	private static String sortOrder = " order by 1";

	/**
	 * Names and types must match the select list in count and order; getColumnCount() counts only
	 * the names.
	 */
	private static String[] columnNames = { "Status ID", "Description" };

	// column classes to aid the column sorter
	private static Class[] columnTypes = new Class[] { String.class,
			String.class };

	/**
	 * constructor
	 */
	public DocumentStatusTableMetaData() {
	}

	/**
	 * get the array of column names
	 */
	public static String[] getColumnNames() {
		// Returns the shared static array, so changes made by a caller are seen everywhere.
		return columnNames;
	}

	/**
	 * get the array of column classes
	 */
	public static Class[] getColumnClasses() {
		return columnTypes;
	}

	/**
	 * get the database query for the tableMetaData class
	 */
	public String getQuery() {
		return sqlQuery.trim();
	}

	/**
	 * get required row order for the tableMetaData class
	 */
	public String getRowOrder() {
		return sortOrder;
	}

	/**
	 * get name of column indexed by column #
	 */
	public String getColumnName(int column) {
		if (columnNames[column] != null)
			return columnNames[column];
		return "";
	}

	/**
	 * get class of column indexed by column #
	 */
	public Class getColumnClass(int column) {
		return columnTypes[column];
	}

	/**
	 * get # of columns in the metadata
	 */
	public int getColumnCount() {
		return columnNames.length;
	}

}
