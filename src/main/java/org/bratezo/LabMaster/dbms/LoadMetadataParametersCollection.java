package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

/**
 * This is the collection object that contains the load metadata parameters. The
 * collection of parameter rows are read in using the selectAll
 * static method.
 */
public class LoadMetadataParametersCollection extends AbstractTableModel implements
		EditableTableInterface, ExtendedTableMetaData {


	/** The basic logger for this class. */
	private static Logger logger = Logger.getLogger( LoadMetadataParametersCollection.class.getName() );


	/** The parent frame for this collection. */
	private JFrame parentFrame = null;


	/** The list holding the rows retrieved from the database. */
	private ArrayList<LoadMetadataParameters> rows = null;


	/** The saved row data for the currently active row. */
	private LoadMetadataParameters savedRow = null;

	/** Class constructor. */
	public LoadMetadataParametersCollection() {
		super();
	}


	/** Load all the working data into the collection. */
	public void loadFromPersistentStore() {
		rows = LoadMetadataParameters.selectAll();
	}

	/**
	 * <p>Returns the number of rows in the active working set of data rows, or
	 * zero if they have never been read.</p>
	 *
	 * @return The number of rows in the table
	 */
	public int getRowCount() {
		if (rows != null) {
			return rows.size();
		}
		return 0;
	}


	/**
	 * Returns the column name.
	 *
	 * @param column The column number for which we need a column name.
	 * @return The name of the column to display.
	 */
	public String getColumnName(int column) {
		return LoadMetadataParameters.getColumnName(column);
	}

	/**
	 * Return the Java class associated with this column. This is useful
	 * to get the right kind of editor going if we wanted to.
	 *
	 * @param column The column number in question.
	 * @return The class that represents the real data value.
	 */
	public Class getColumnClass(int column) {
		return LoadMetadataParameters.getColumnClass(column);
	}

	/**
	 * Return the actual number of columns in the table. This should be consistent
	 * with the number of columns we support in the table columns array.
	 *
	 * @return The number of columns in our row object.
	 */
	public int getColumnCount() {
		return LoadMetadataParameters.getColumnCount();
	}

	/**
	 * Every cell is reported as editable here so that the cell editors are used;
	 * {@link #isCellReallyEditable(int, int)} decides whether an edit is allowed.
	 *
	 * @param row The row number in the record set
	 * @param column The column number to be edited
	 * @return Always true.
	 */
	public boolean isCellEditable(int row, int column) {
		// Returning true lets the table start its editors on every cell, so editing rules belong
		// in isCellReallyEditable.
		return true;
	}

	/**
	 * <p>Returns the value associated with the cell (aRow, aColumn). This is an
	 * overridden method of the base default table model class.</p>
	 *
	 * @param aRow    The row number
	 * @param aColumn The column number in that row
	 * @return The data value associated with that row/column position.
	 */
	public Object getValueAt(int aRow, int aColumn) {
		LoadMetadataParameters row = rows.get(aRow);
		return row.getColumn(aColumn);
	}

	/**
	 * <p>Not supported; cells are changed through {@link #updateCell(Object, int, int)}.</p>
	 *
	 * @param value  The value to put in a particular column.
	 * @param aRow   The row number in which the value will be put.
	 * @param aColumn The column for that row.
	 */
	public void setValueAt(Object value, int aRow, int aColumn) {
		// Throws on purpose so that every edit goes through updateCell, which validates through
		// the setters.
		throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
	}

	public boolean addRow(int row) {
		// Add a row to the table and then return the new table part.
		LoadMetadataParameters newRow = new LoadMetadataParameters();
		newRow.setNew(true);
		rows.add(row, newRow);

		// This is the call that stops the JTable from choking on the new row.
		fireTableRowsInserted(row, row);

		return true;
	}

	public boolean saveEditedRow(int row) {
		// Save the edited row and report any failure; a row index outside the list
		// is treated as success.
		try {
			LoadMetadataParameters editingRow = rows.get(row);
			boolean ok = editingRow.update();
			// Falls back to a generic message when the row left no error text, for example when an
			// unknown data type fails validation.
			if (! ok) {
				String message = editingRow.getLastErrorMessage();
				if (message == null || message.trim().isEmpty()) {
					message = "SQL Error - no further details available; check command window.";
				}
				Common.showMessage(parentFrame, "Insert/Update Error", message);
			}

			return ok;
		} catch (IndexOutOfBoundsException aix) {
			return true;
		}
	}

	public boolean deleteRow(int row) {
		LoadMetadataParameters editingRow = rows.get(row);
		boolean OK = editingRow.delete();
		if (OK) {
			rows.remove(row);
			super.fireTableRowsDeleted(row, row);
			return true;
		}
		return false;
	}

	public boolean undoRowEdits(int row) {
		// Reset the row back to the copy saved before editing started.
		rows.set(row, savedRow);
		fireTableRowsUpdated(row, row);
		return true;
	}

	public void storeRowBeforeEditing(int row) {
		try {
			// The copy taken here is what undoRowEdits restores. If cloning fails, an older copy,
			// or null, is restored instead.
			savedRow = (LoadMetadataParameters) rows.get(row).clone();
		} catch (CloneNotSupportedException ex) {
			// This is bad news
			logger.error(ex);
		}
	}

	/**
	 * Sets the value of a single cell in the row and notifies the table when
	 * the value has been accepted.
	 *
	 * @param value  The value typed in the cell.
	 * @param aRow   The row number
	 * @param aColumn The column number in that row
	 * @return Indication of whether the update is a success
	 */
	public boolean updateCell(Object value, int aRow, int aColumn) {
		LoadMetadataParameters row = rows.get(aRow);
		boolean ok = row.setColumn(aColumn, value);
		if (ok) {
			fireTableCellUpdated(aRow, aColumn);
		}

		return ok;
	}

	/**
	 * Return yes or no for whether the cell is actually editable. The parameter
	 * code can only be edited on a new row.
	 *
	 * @param row The row number of the active cell
	 * @param column The column number of the active cell
	 * @return Yes or no for whether the cell is actually an active one
	 */
	public boolean isCellReallyEditable(int row, int column) {
		// The code is the primary key and update keys on it, so it may only be typed in on a row
		// not yet inserted.
		LoadMetadataParameters focusedRow = rows.get(row);
		if (column == 0) {
			if (focusedRow.isNew()) {
				// This is editable.
				return true;
			}

			// Can't edit; it's an old one.
			return false;
		}

		return true;
	}


	public void setParentFrame(JFrame parent) {
		this.parentFrame = parent;
	}

	public int [] getColumnWidths() {
		// Only two widths are given for three columns.
		return new int [] {85, 250};
	}

	public Object getSelectedRow(int row) {
		// Unlike the header collection there is no null check on rows, so this throws if nothing
		// was loaded.
		if (row < rows.size()) {
			return rows.get(row);
		}

		return null;
	}

	/**
	 * Return a list of all the parameters loaded into this collection.
	 *
	 * @return The loaded parameters
	 */
	public ArrayList<LoadMetadataParameters> selectAll() {
		// Returns the live list rather than a copy, so changes by a caller show up in the table
		// without any change event.
		return rows;
	}

	void updateRow(int intValue) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
}
