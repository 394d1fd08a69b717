package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;

/**
 * data collection for the table model of Patient DBMS objects.
 */

public class PatientCollection
	extends AbstractTableModel {

	private static Logger logger = Logger.getLogger(PatientCollection.class.getName());

	private boolean autoClearData = true;

	private boolean DEBUG  = true;

	private boolean selectionFilterApplied = false;
	private boolean selectColumnSubset = true;

	private java.util.ArrayList <Patient> rows = new ArrayList <Patient>();
	/**
	 * "1 = 1" lets every filter method append " and ..." without checking whether it is the first
	 * condition.
	 */
	private String whereClause = " where 1 = 1";

	public PatientCollection() {
	}


	/**
	 * Clears out all the previous selection values applied to this collection
	 * and clears the data.
	 */
	public void clearSelection() {
		resetSelectionFilter();
		rows.clear();
		fireTableDataChanged();
	}


	/**
	 * returns the Patient object at position i in the collection.
	 */
	public Patient getPatientAt(int i) {
		// Indexes past the end give null rather than an exception; negative indexes still throw.
		if (i >= rows.size()) {
			return null;
		}
		return this.rows.get(i);
	} //end method getPatientAt

	/**
	 * primary method to pull data into the collection from the persistent store.
	 * This method passes the selection filter to the Patient query and populates
	 * the collection from the result.
	 * <p>If no selection fields are applied, warn the calling program and take no
	 * action. Assumes previous selection requirements have been applied using other
	 * methods.
	 */
	public void loadFromPersistentStore() {
		// Without this guard the query would run with only "where 1 = 1" and return every patient.
		if (!selectionFilterApplied) {
			// warn the calling program and take no action
			Common.showMessage("No Selection Filter", "You must enter at least one selection filter.");
			return;
		}

		// The clear has no lasting effect, because rows is replaced by the query result just
		// below.
		if (autoClearData) {
			rows.clear();
		}


		String selectionFilter = whereClause;
		logger.trace(" Passing filter " + selectionFilter);
		// The list is replaced, not appended to, so earlier rows are dropped even when
		// autoClearData is false.
		rows = Patient.selectByFilter(selectionFilter);
		fireTableDataChanged();
	} //end of method loadFromPersistentStore

	//------------------------------------------------------------------------
	// methods required for use with selection filter fields
	//------------------------------------------------------------------------
	public void resetSelectionFilter() {
		// Both the filter text and selectionFilterApplied are reset.
		whereClause = " where 1 = 1";
		selectionFilterApplied = false;
	}


	/**
	 * <p>append an Equals() parameter into the where clause of the query predicate.
	 * A null value adds no parameter.</p>
	 * @param {String} val
	 */
	public void setQueryPatientIdEqualsValue(String val) {
		if (val == null) {
			return;
		}
		// Doubling single quotes keeps a quote in the ID inside the literal. For example "O'Neil "
		// becomes 'O''Neil'. Each call adds another AND, so two calls must both match.
		whereClause += " and source_id = '" + val.trim().replace("'", "''") + "'\n";

		selectionFilterApplied = true;
	}

	//**************************************************************************
	//**************************************************************************
	// inherited methods from AbstractTableModel
	//**************************************************************************
	//**************************************************************************

	/**
	 * getRowCount returns the number of records (rows) in the table
	 */
	public int getRowCount() {
		// rows can become null if the select returns null, so the count falls back to 0.
		if (rows != null) {
			return rows.size();
		} else {
			return 0;
		}
	}

	/**
	 * method returns the number of columns in the table.
	 */
	public int getColumnCount() {
		// This switch must match the one in getColumnName, getColumnClass and getValueAt, or
		// headers, types and values disagree.
		if (selectColumnSubset) {
			return Patient.getReportColumnCount();
		} else {
			return Patient.getColumnCount();
		}
	}

	/**
	 * Returns the name for the column.
	 */
	public String getColumnName(int column) {
		if (selectColumnSubset) {
			return Patient.getReportColumnName(column);
		}

		return Patient.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		if (selectColumnSubset) {
			return Patient.getReportColumnClass(column);
		}

		return Patient.getColumnClass(column);
	}

	/**
	 * get the value at column columnIndex of row rowIndex.
	 * <p>Here the value is obtained from the correct element of rows.
	 */
	public Object getValueAt(int rowIndex,
							 int columnIndex) {
		Patient row = this.rows.get(rowIndex);
		if (selectColumnSubset) {
			return row.getReportColumn(columnIndex);
		}

		return row.getColumn(columnIndex);
	}

	//**************************************************************************
	//**************************************************************************
	// data objects for use with this collection tabular data
	//**************************************************************************
	//**************************************************************************

	public void setColumnSubsetDisplay(boolean subset) {
		selectColumnSubset = subset;
	}

	public void setSelectionFilter(String filter) {
		// The filter is appended raw, so it must start with " and ..." to follow "where 1 = 1".
		whereClause += filter;
		selectionFilterApplied = true;
	}

}

// end of class
