package org.bratezo.sts.project.dbms;

import java.sql.Date;

/**
 * provides metadata for the basicTable widget
 * 
 * <p>
 * 
 */
public class DocumentTableMetaData {

	private boolean DEBUG = true;

	private static String sqlQuery = "select document_number ,description ,project_id ,location_url"
			+ ",required_completion_date,actual_completion_date"
			+ ",current_status,type_id,author_id,entered_by from document";

	/**
	 * An instance field, unlike the other settings, because buildQuery() rewrites it per object;
	 * the TRUE base lets every criterion be appended as " and ...".
	 */
	private String whereClause = " where TRUE ";

	private static String sortOrder = " order by 1";

	/**
	 * Ten entries in select-list order; columnTypes below must keep the same count and order.
	 */
	private static String[] columnNames = { "Document No", "Description",
			"Project ID", "URL", "Req. Completion", "Actual Completion",
			"Status", "Type", "Author", "Entered By" };

	// column classes to aid the column sorter
	private static Class[] columnTypes = new Class[] { Integer.class,
			String.class, String.class, String.class, Date.class, Date.class,
			String.class, String.class, String.class, String.class };

	/**
	 * constructor
	 */
	public DocumentTableMetaData() {
	}

	/**
	 * get the array of column names
	 */
	public static String[] getColumnNames() {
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
		// Returns the query without the filter; getSelectionFilter() and getRowOrder() are kept
		// separate.
		return sqlQuery.trim();
	}

	/**
	 * get required row order for the tableMetaData class
	 */
	public String getRowOrder() {
		return sortOrder;
	}

	/**
	 * get the where clause for the metaDataClass
	 */
	public String getSelectionFilter() {
		return whereClause;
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
	
	/**
	 * Construct the where clause for a selection set of document from the
	 * contents of a passed document object
	 * 
	 * @param doc
	 */
	public boolean buildQuery(Document doc) {
		// Restarts from " where TRUE" on every call, so earlier criteria never carry over, and
		// adds one equality test per set field. With only document number 42 set the clause is "
		// where TRUE and document_number = 42"; with nothing set it matches every row.
		boolean OK = false;
		whereClause = " where TRUE";
		// Dates go through Common.getSQLDate instead of a getSQL getter.
		if (doc.getActualCompletionDate() != null) {
			whereClause += " and actual_completion_date = "
					+ org.bratezo.LabMaster.Common.getSQLDate(doc.getActualCompletionDate());
		}
		if (doc.getAuthorID() != null && doc.getSQLAuthorID() != "NULL") {
			whereClause += " and author_id = " + doc.getSQLAuthorID();
		}
		if (doc.getCurrentStatus() != null && doc.getSQLCurrentStatus() != "NULL") {
			whereClause += " and current_status = " + doc.getSQLCurrentStatus();
		}
		if (doc.getDescription() != null && doc.getSQLDescription() != "NULL") {
			whereClause += " and description = " + doc.getSQLDescription();
		}
		if (doc.getDocumentNumber() != null) {
			// Appended as returned, without an SQL getter, so it compares as a bare value.
			whereClause += " and document_number = " + doc.getDocumentNumber();
		}
		if (doc.getDocumentType() != null
				&& doc.getSQLDocumentType() != "NULL") {
			whereClause += " and type_id = " + doc.getSQLDocumentType();
		}
		if (doc.getEnteredBy() != null && doc.getSQLEnteredBy() != "NULL") {
			whereClause += " and entered_by = " + doc.getSQLEnteredBy();
		}
		if (doc.getLocationURL() != null && doc.getSQLLocationURL() != "NULL") {
			whereClause += " and location_url = " + doc.getSQLLocationURL();
		}
		if (doc.getProjectID() != null && doc.getSQLProjectID() != "NULL") {
			whereClause += " and project_id = " + doc.getSQLProjectID();
		}
		if (doc.getRequiredCompletionDate() != null) {
			whereClause += " and required_completion_date = "
					+ org.bratezo.LabMaster.Common.getSQLDate(doc.getRequiredCompletionDate());
		}
		if (DEBUG) {
			System.out
					.println("DocumentTableMetaData:buildQuery: selection criteria are: "
							+ whereClause);
		}
		return OK;
	}

}
