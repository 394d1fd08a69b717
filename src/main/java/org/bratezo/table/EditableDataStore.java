package org.bratezo.table;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

/**
 * Title: EditableDataStore
 * 
 * Description: The standard data table model in Swing requires that you must
 * redefine all relevant table model methods. This can be quite difficult and
 * for those situations where the user defines a query then only minor tweaks
 * are required to change the original data. The purpose of this class is to
 * provide a basic data store which can be "tweaked" as necessary.
 * 
 * This class provides a simple backing for updatable tables.
 */
public class EditableDataStore extends AbstractTableModel implements
		EditableTableInterface, ExtendedTableMetaData {
	private static Logger logger = Logger.getLogger(EditableDataStore.class
			.getName());
	private Vector rows = new Vector();
	private Vector columnNames = new Vector();

	private Vector savedRow = new Vector();

	/**
	 * The vectors are kept by reference. Edits made through this model change the caller's data.
	 */
	public EditableDataStore(Vector data, Vector cols) {
		rows = data;
		columnNames = cols;
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return columnNames.size();

	}

	// ////////////////////////////////////////
	// Table Model Methods
	// ////////////////////////////////////////
	public String getColumnName(int column) {
		// A null column name is shown as an empty string. Other names are trimmed.
		String name = (String) columnNames.get(column);
		if (name != null) {
			return name.trim();
		} else {
			return "";
		}
	}

	public Class getColumnClass(int column) {
		// The class is read from the first row's value in that column. The store must hold at
		// least one row, and that cell must not be null.
		Vector datarow = (Vector) rows.get(0);
		return datarow.get(column).getClass();
	}

	public Object getValueAt(int row, int column) {
		Vector datarow = (Vector) rows.get(row);
		return datarow.get(column);
	}

	public boolean addRow(int row) {
		throw new UnsupportedOperationException("Not supported.");
	}

	public boolean saveEditedRow(int row) {
		// There is nothing to do here as actual edits to the table data have
		// occurred in the updateCell method and there are no underlying
		// database activities required.
		return true;
	}

	public boolean deleteRow(int row) {
		throw new UnsupportedOperationException("Not supported.");
	}

	public boolean undoRowEdits(int row) {
		// Only one saved row is held. storeRowBeforeEditing must be called for the same row before
		// this, or another row's values are put back here.
		rows.set(row, savedRow);
		return true;
	}

	public void storeRowBeforeEditing(int row) {
		Vector datarow = (Vector) rows.get(row);
		// The clone is shallow. The cell objects are shared, but updateCell replaces cells rather
		// than changing them, so the saved copy keeps the old values.
		savedRow = (Vector) datarow.clone();
	}

	public boolean updateCell(Object value, int row, int column) {
		Vector datarow = (Vector) rows.get(row);
		// The edit changes the row in place and fires no table event. The caller must repaint or
		// fire a change itself.
		datarow.set(column, value);
		return true;
	}

	public boolean isCellEditable(int row, int column) {
		return isCellReallyEditable(row, column);
	}

	/**
	 * isCellReallyEditable Returns true for every column except the first.
	 * 
	 * @param row
	 *            int
	 * @param column
	 *            int
	 * @return boolean
	 */
	public boolean isCellReallyEditable(int row, int column) {
		// Column 0 is never editable. Every other column is editable in every row.
		if (column > 0) {
			return true;
		} else
			return false;
	}

	public int[] getColumnWidths() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * getSelectedRow This method is used to support single row selection mode.
	 * 
	 * @param row
	 *            the highlighted row
	 * @return Vector of values held in the given row
	 */
	public Object getSelectedRow(int row) {
		return rows.get(row);
	}
	public void selectDataByFilter(int focusedRow, int focusedColumn, String searchString){
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
