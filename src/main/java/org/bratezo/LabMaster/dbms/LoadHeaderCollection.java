package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

/**
 * This is the collection object that contains the load headers. The
 * collection of header rows are read in using the selectAll
 * static method. There are various other loaders that get a
 * subset of the data set, such as the <samp>loadLastThreeMonthsData()</samp>
 * and <samp>loadDataForSpecifiedMonths(Integer)</samp>.
 */
public class LoadHeaderCollection extends AbstractTableModel implements EditableTableInterface
	, ExtendedTableMetaData {


	/** The basic logger for this class. */
	private static Logger logger = Logger.getLogger(LoadHeaderCollection.class.getName());

	/** The parent frame for this collection. */
	private JFrame parentFrame = null;

	/** The list holding the rows retrieved from the database. */
	protected ArrayList<LoadHeader> rows = null;

	/** The saved row data for the currently active row. */
	private LoadHeader savedRow = null;

	/** Class constructor. */
	public LoadHeaderCollection() {
		super();
	}

	/** Load all the working data into the collection. */
	public void loadFromPersistentStore() {
		// Unlike the other loaders this fires no table change event, so it is meant to run before
		// the model is attached to a table, as initialise does.
		rows = LoadHeader.selectAll();
	}

	/**
	 * Replaces the whole row list with the latest month's headers, and only tells the table when
	 * the loader returned a list; on null the rows field is left null, so getRowCount reports zero
	 * without the table being told.
	 */
	public void loadMostRecentMonth() {
		rows = LoadHeader.loadMostRecentMonth();
		if (rows != null) {
			fireTableDataChanged();
		}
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
		return LoadHeader.getColumnName(column);
	}

	/**
	 * Return the Java class associated with this column. This is useful
	 * to get the right kind of editor going if we wanted to.
	 *
	 * @param column The column number in question.
	 * @return The class that represents the real data value.
	 */
	public Class getColumnClass(int column) {
		return LoadHeader.getColumnClass(column);
	}

	/**
	 * Return the actual number of columns in the table. This should be consistent
	 * with the number of columns we support in the table columns array.
	 *
	 * @return The number of columns in our row object.
	 */
	public int getColumnCount() {
		return LoadHeader.getColumnCount();
	}

	public boolean isCellEditable(int row, int column) {
		return false;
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
		// Throws if nothing has been loaded, because rows is still null; the table only asks for
		// cells below getRowCount, which is zero in that case.
		LoadHeader row = rows.get(aRow);
		return row.getColumn(aColumn);
	}

	/**
	 * <p>No setValueAt() method. This is because cells cannot be edited.</p>
	 *
	 * @param value  The value to put in a particular column.
	 * @param aRow   The row number in which the value will be put.
	 * @param aColumn The column for that row.
	 */
	public void setValueAt(Object value, int aRow, int aColumn) {
		// Just don't do anything..
	}

	/**
	 * Inserts a blank header flagged as new at the given index, which may equal the row count to
	 * append. Notifying the table straight after the insert keeps its row count in step with the
	 * list.
	 */
	public boolean addRow(int row) {
		// Add a row to the table and then return the new table part.
		LoadHeader newRow = new LoadHeader();
		newRow.setNew(true);
		rows.add(row, newRow);

		// This is the call that stops the JTable from choking on the new row.
		fireTableRowsInserted(row, row);

		return true;
	}

	/**
	 * An out of range index on the ArrayList counts as success. Any failure from update is
	 * returned without a message.
	 */
	public boolean saveEditedRow(int row) {
		// Save the edited row; a row index outside the list is treated as success.
		try {
			LoadHeader editingRow = rows.get(row);
			return editingRow.update();
		} catch (IndexOutOfBoundsException aix) {
			return true;
		}
	}

	/**
	 * The row leaves the list, and the table is told, only after the database delete succeeds; on
	 * failure the list and the display are unchanged.
	 */
	public boolean deleteRow(int row) {
		LoadHeader editingRow = rows.get(row);
		boolean OK = editingRow.delete();
		if (OK) {
			rows.remove(row);
			super.fireTableRowsDeleted(row, row);
			return true;
		}
		return false;
	}

	/**
	 * Puts back the copy taken by storeRowBeforeEditing. If no copy was stored, null is put into
	 * the list.
	 */
	public boolean undoRowEdits(int row) {
		// Reset the row back to the copy saved before editing started.
		rows.set(row, savedRow);
		fireTableRowsUpdated(row, row);
		return true;
	}

	/**
	 * The copy comes from clone, so the undo restores whatever clone copies; on failure savedRow
	 * keeps its previous value.
	 */
	public void storeRowBeforeEditing(int row) {
		try {
			savedRow = (LoadHeader) rows.get(row).clone();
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
		LoadHeader row = rows.get(aRow);
		boolean ok = row.setColumn(aColumn, value);
		if (ok) {
			fireTableCellUpdated(aRow, aColumn);
		}

		return ok;
	}

	/**
	 * Return yes or no for whether the cell is actually editable.
	 *
	 * @param row The row number of the active cell
	 * @param column The column number of the active cell
	 * @return Yes or no for whether the cell is actually an active one
	 */
	public boolean isCellReallyEditable(int row, int column) {
		return false;
	}

	public void setParentFrame(JFrame parent) {
		this.parentFrame = parent;
	}

	public int [] getColumnWidths() {
		// One width per displayed column, in column order: 60, 80, 80, 80.
		return new int [] {60, 80, 80, 80};
	}

	/**
	 * Returns null when nothing is loaded or the index is past the end. A negative index is not
	 * checked here, so callers filter it out first.
	 */
	public Object getSelectedRow(int row) {
		if (rows == null) {
			return null;
		}
		if (row < rows.size()) {
			return rows.get(row);
		}

		return null;
	}

	/**
	 * Replaces the rows with headers going back the given number of months and refreshes the table
	 * only when a list came back.
	 */
	protected void loadDataForSpecifiedMonths(Integer months) {
		rows = LoadHeader.loadDataForSpecifiedMonths(months);
		if (rows != null) {
			fireTableDataChanged();
		}
	}

	protected void loadLastThreeMonthsData() {
		rows = LoadHeader.loadLastThreeMonthsData();
		if (rows != null) {
			fireTableDataChanged();
		}
	}

	void updateRow(int intValue) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
}
