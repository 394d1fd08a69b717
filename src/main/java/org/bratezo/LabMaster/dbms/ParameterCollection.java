package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

/**
 * ParameterCollection.java
 * 
 * Table model which links to Parameters.
 */
public class ParameterCollection
	extends AbstractTableModel
	implements EditableTableInterface, ExtendedTableMetaData {
	private static Logger logger =
		Logger.getLogger(ParameterCollection.class.getName());


	/**
	 * Owner window for error dialogs; it must be set before saveEditedRow can show a message.
	 */
	private JFrame parentFrame = null;
	/**
	 * Stays null until a load returns data, and addRow then fails because it adds to this list.
	 */
	private ArrayList<Parameter> rows = null;
	private Parameter savedRow = null;

	/**
	* Method loadFromPersistentStore.
	*/
	public void loadFromPersistentStore() {
		// selectAll returns null when the table is empty, which leaves rows null.
		rows = Parameter.selectAll();
	}

	public int getRowCount() {
		if (rows != null) {
			return rows.size();
		} else
			return 0;
	}

	public String getColumnName(int column) {
		return Parameter.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return Parameter.getColumnClass(column);
	}

	public int getColumnCount() {
		return Parameter.getColumnCount();
	}

	public boolean isCellEditable(int row, int column) {
		return true;
	} // all columns all rows editable

	/**
	 * Throws if rows is null or aRow is out of range; Swing asks only for rows below getRowCount.
	 */
	public Object getValueAt(int aRow, int aColumn) {
		Parameter row = rows.get(aRow);
		// column is used to determine which data for row we want to get
		return row.getColumn(aColumn);
	}

	public void setValueAt(Object value, int aRow, int aColumn) {
		// any calls to this method from the table model will cause an exception.
		// All updates are explictly done by table (see updateCell below).
		throw new UnsupportedOperationException(
			"You cannot use setValueAt(...) method!");
	}

	/**
	 * Method addRow.
	 * @param row
	 * @return boolean
	 */
	public boolean addRow(int row) {
		// model is merely updated
		Parameter newRow = new Parameter();
		newRow.setNew(true);
		// an empty table is loaded as null
		if (rows == null) {
			rows = new ArrayList<Parameter>();
		}
		// Inserting at getRowCount appends the row; larger indexes throw.
		rows.add(row, newRow);
		// and notified
		this.fireTableRowsInserted(row, row);
		return true;
	}

	/**
	 * Method saveEditedRow.
	 * @return boolean
	 */
	@Override
	public boolean saveEditedRow(int row) {
		/**
		 * save the specified row
		 * @param row
		 * @return boolean
		 */
		try {

			Parameter editingRow = rows.get(row);
			boolean ok = editingRow.update();
			// The dialog shows the stored SQL message, or a fallback text when that message is
			// blank.
			if (!ok) {
				String message = editingRow.getLastErrorMessage();
				// this signals that the update failed
				if (message == null || message.trim().isEmpty()) {
					message =
						"SQL Error - no further details available; check command window.";
				}
				Common.showMessage(parentFrame, "Insert/Update Error", message);
			}
			return ok;
		} catch (IndexOutOfBoundsException aix) {
			// This indicates that we have not loaded any rows yet
			// i.e. the table has no data loaded from persistent store
			return true;
		}
	}

	/**
	 * Method deleteRow.
	 * @param row
	 * @return boolean
	 */
	@Override
	public boolean deleteRow(int row) {

		Parameter editingRow = rows.get(row);
		boolean OK = editingRow.delete();
		if (OK) { // delete done ok. We remove from table
			// The row leaves the model only after the database delete succeeds, so the grid and
			// the table stay in step.
			rows.remove(row);
			super.fireTableRowsDeleted(row, row);
			return true;
		}
		// delete failed. The record will not have been deleted from the DB
		// the calling method must be prepared to notify user by
		// displaying the error message.
		return false;
	}

	/**
	 * Method undoRowEdits.
	 * @param row
	 * @return boolean
	 */
	@Override
	public boolean undoRowEdits(int row) {
		// savedRow must come from storeRowBeforeEditing on this same row, or another row's data,
		// or null, is put back.
		rows.set(row, savedRow);
		fireTableRowsUpdated(row, row);
		return true;
	}

	/**
	 * Method storeRowBeforeEditing.
	 * @param row
	 */
	@Override
	public void storeRowBeforeEditing(int row) {
		try {
			// The clone keeps the pre-edit values so that undoRowEdits can restore them.
			this.savedRow = (Parameter) rows.get(row).clone();
		} catch (CloneNotSupportedException ex) {
			logger.error(ex);
		}
	}

	/**
	 * Method updateCell.
	 * @param value
	 * @param aRow
	 * @param aColumn
	 * @return boolean
	 */
	@Override
	public boolean updateCell(Object value, int aRow, int aColumn) {
		// gets around the built in updateCell(...) function in table
		// It provides similar functionality, but has the advantage
		// that it returns a boolean to indicate whether the
		// change has been accepted or not.
		Parameter row = rows.get(aRow);
		boolean ok = row.setColumn(aColumn, value);
		if (ok) { // setColumn succeeded, so fire table changed
			fireTableCellUpdated(aRow, aColumn);
		}
		return ok;
	}

	/**
	 * Method isCellReallyEditable.
	 * @param row
	 * @param column
	 * @return boolean
	 */
	@Override
	public boolean isCellReallyEditable(int row, int column) {
		// need to stop editing of old rows in parameteric param_code column
		Parameter focusedRow = rows.get(row);
		// The code is the primary key, so it can be edited only before the row is first saved.
		if (column == 0) {
			if (focusedRow.isNew()) {
				return true;
			}
			return false;
		} else
			return true;
	}

	public void setParentFrame(JFrame parent) {
		this.parentFrame = parent;
	}

	/**
	 * Method getColumnWidths.
	 * @return int[]
	 */
	@Override
	public int[] getColumnWidths() {
		return new int[]{85, 250, 85};
	}

	/**
	 * Method getSelectedRow.
	 * Returns object corresponding to row selected.
	 * @return Object
	 */
	@Override
	public Object getSelectedRow(int row) {
		// Negative indexes are not caught here and will throw.
		if (row < rows.size())
			return rows.get(row);
		else
			return null;
	}

	/**
	 * Method updateRow.
	 * @param intValue
	 */
	void updateRow(int intValue) {
		throw new UnsupportedOperationException("Not yet implemented");

	}

}
