package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

/**
 * PatientAdditionalDataCollection.java
 * 
 * Table model provided for AdditionalData for a patient.
 */
public class PatientAdditionalDataCollection extends AbstractTableModel
	implements EditableTableInterface, ExtendedTableMetaData {
	private static Logger logger =
		Logger.getLogger(PatientAdditionalDataCollection.class.getName());

	/**
	 * Protected so that subclasses can open their own dialogs over this frame.
	 */
	protected JFrame parentFrame = null;
	/**
	 * Stays null until a load returns data; getRowCount reports 0 then, but the other row methods
	 * throw.
	 */
	protected ArrayList<PatientAdditionalData> rows = null;
	private PatientAdditionalData savedRow = null;

	/**
	* Method loadFromPersistentStore.
	*/
	public void loadFromPersistentStore() {
		// Replaces any rows loaded for a single patient.
		rows = PatientAdditionalData.selectAll();
	}

	@Override
	public int getRowCount() {
		if (rows != null) {
			return rows.size();
		} else
			return 0;
	}

	@Override
	public String getColumnName(int column) {
		return PatientAdditionalData.getColumnName(column);
	}

	@Override
	public Class getColumnClass(int column) {
		return PatientAdditionalData.getColumnClass(column);
	}

	@Override
	public int getColumnCount() {
		return PatientAdditionalData.getColumnCount();
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return true;
	}

	@Override
	public Object getValueAt(int aRow, int aColumn) {
		PatientAdditionalData row = rows.get(aRow);
		return row.getColumn(aColumn);
	}

	@Override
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
	@Override
	public boolean addRow(int row) {
		// model is merely updated
		PatientAdditionalData newRow = new PatientAdditionalData();
		newRow.setNew(true);
		if (rows == null) {
			rows = new ArrayList<PatientAdditionalData>();
		}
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
		if (rows == null) return true;
		try {

			PatientAdditionalData editingRow = rows.get(row);
			boolean ok = editingRow.update();
			if (!ok) {
				String message = editingRow.getLastErrorMessage();
				// Unlike ParameterCollection, only a null message gets the fallback, so an empty
				// message shows a blank dialog.
				if (message == null) {
					message = "Insert/update failed - no further details available.";
				}
				Common.showMessage(parentFrame, "Insert/Update Failure", message);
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

		PatientAdditionalData editingRow = rows.get(row);
		boolean OK = editingRow.delete();
		if (OK) { // delete done ok. We remove from table
			rows.remove(row);
			super.fireTableRowsDeleted(row, row);
			return true;
		}
		// delete failed. The record will not have been deleted from the DB
		// we display whatever error message we have, and return
		String message = editingRow.getLastErrorMessage();
		// This class reports delete failures itself, so callers need not show the error again.
		if (message == null) {
			message = "Insert/update failed - no further details available.";
		}
		Common.showMessage(parentFrame, "Insert/Update Failure", message);
		return false;
	}

	/**
	 * Method undoRowEdits.
	 * @param row
	 * @return boolean
	 */
	@Override
	public boolean undoRowEdits(int row) {
		// Restores the clone taken by storeRowBeforeEditing; that must have been called for this
		// row first.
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
		try { // we store a clone of the row in case user does not save changes
			this.savedRow = (PatientAdditionalData) rows.get(row).clone();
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
		PatientAdditionalData row = rows.get(aRow);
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
		// need to stop editing of the first column in rows that already exist
		PatientAdditionalData focusedRow = rows.get(row);
		// Column 0 is fixed once the row exists and can be set only while the row is new.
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
		return PatientAdditionalData.getColumnWidths();
	}

	/**
	 * Method getSelectedRow.
	 * Returns object corresponding to row selected.
	 * @return Object
	 */
	@Override
	public Object getSelectedRow(int row) {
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

	/**
	 * Method loadDataForPatient.
	 * @param newPatient
	 */
	public void loadDataForPatient(Patient newPatient) {
		// May set rows to null when the patient has no data, after which row access throws.
		rows = PatientAdditionalData.selectDataForPatient(newPatient);
		if (rows != null)
			logger.debug("Got " + rows.size() + " rows.");
		else
			logger.debug("Got no rows back for patient.");
	}

}
