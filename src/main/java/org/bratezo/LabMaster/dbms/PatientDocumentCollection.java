/*
 * Serves as the Swing table model over a list of PatientDocument rows, loaded either for all
 * patients or for one patient, with column names, classes and widths taken from PatientDocument's
 * static metadata. Inserts and whole-row updates open a PatientDocumentDialog placed near the
 * parent frame, and the document it returns is appended or replaces a row. Cell edits come in
 * through updateCell, not setValueAt. storeRowBeforeEditing keeps a clone that undoRowEdits puts
 * back, so the two must be called in that order. Saves and deletes use the row's own update and
 * delete methods and show the row's last error message when they fail.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.forms.PatientDocumentDialog;
import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

/**
	Collection to support row-id functions on the PatientDocument class
*/
public class PatientDocumentCollection extends AbstractTableModel
			      implements EditableTableInterface, ExtendedTableMetaData {

	private static Logger logger = Logger.getLogger(PatientDocumentCollection.class.getName());
	/**
	 * Set by setPatient. insertRow, addRow and updateRow refuse to work while it is null.
	 */
	private Patient currentPatient = null;
	private JFrame parentFrame = null;
	/**
	 * Stays null until a load method or an insert runs, and getRowCount reports 0 while it is
	 * null.
	 */
	protected ArrayList<PatientDocument> rows = null;
	/**
	 * A single clone shared by all rows, so only the row stored most recently can be restored.
	 */
	private PatientDocument savedRow = null;

	public PatientDocumentCollection() {
		super();
	}
	/**
	 * Replaces rows with this patient's documents, discarding any rows not yet saved. A null
	 * patient throws when its ID is read.
	 */
	public void setPatient(Patient c) {
		currentPatient = c;
		rows = PatientDocument.selectDocumentsForPatient(currentPatient.getPatientID());
	}
	// Read data from access point(s)
	public void loadFromPersistentStore() {
		// Loads documents for every patient, and currentPatient is left as it was.
		rows = PatientDocument.selectAll();
	}
	public void loadDocumentsForPatient(String client) {
		rows = PatientDocument.selectDocumentsForPatient(client);
	}
	public int getRowCount() {
		if (rows != null) return rows.size();
		return 0;
	}
	public String getColumnName(int column) {
		return PatientDocument.getColumnName(column);
	}
	public Class getColumnClass(int column) {
		return PatientDocument.getColumnClass(column);
	}
	public int getColumnCount() {
		return PatientDocument.getColumnCount();
	}
	/**
	 * Swing is told every cell is editable, but setValueAt throws, so changes must reach the rows
	 * through updateCell.
	 */
	public boolean isCellEditable(int row, int column) {
		return true;
	}
	public Object getValueAt(int aRow, int aColumn) {
		PatientDocument row = rows.get(aRow);
		return row.getColumn(aColumn);
	}
	public void setValueAt(Object value, int aRow, int aColumn) {
		throw new java.lang.UnsupportedOperationException("You cannot use setValueAt(...) method!");
    }

	/**
	 * The dialog is offset 50 pixels right and down from the parent frame; a frame at (100,200)
	 * puts it at (150,250). A null document from the dialog leaves rows unchanged and returns
	 * false.
	 */
	public boolean insertRow() {
		if (currentPatient != null) {
			logger.trace("Firing code to insert a row.");
			PatientDocumentDialog dg = new PatientDocumentDialog();
			dg.setParentFrame(parentFrame);
			dg.setPatient(currentPatient);
			if (parentFrame != null) 
				dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
			dg.setVisible(true);
			PatientDocument newItem = dg.getPatientDocument();
			if (newItem != null) {
				if (rows == null) rows = new ArrayList<PatientDocument>();
				rows.add(newItem);
				super.fireTableDataChanged();
				return true;
			}
		} else {
			Common.showMessage(parentFrame, "No Patient", "You cannot create a patient document without a selected patient.");
		}
		return false;
	}
	//
	// We do not support row-id insert, but complete the code for completeness
	// 
	public boolean addRow(int row) {
		// Inserts a blank row marked new and linked to the current patient's ID at the given
		// index. An index past the end throws from ArrayList.add.
		if (currentPatient != null) {
			PatientDocument newRow = new PatientDocument();
			newRow.setNew(true);
			newRow.setXRefID(currentPatient.getPatientID());
			if (rows == null) rows = new ArrayList<PatientDocument>();
			rows.add(row, newRow);
			fireTableRowsInserted(row,row);
			return true;
		} else {
			logger.error("Cannot create a PatientDocument object with unknown client.");
			return false;
		}
	}
	/**
	 * A blank or null error text is replaced with a fallback before it is shown. An index with no
	 * row counts as success and returns true without saving anything.
	 */
	public boolean saveEditedRow(int row) {
		try {
			PatientDocument editingRow = rows.get(row);
			boolean ok = editingRow.update();
			if (!ok) {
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
	/**
	 * The row leaves the list only after delete() succeeds, so a failed delete keeps it on screen.
	 * Both a rows-deleted and a full data-changed event are fired.
	 */
	public boolean deleteRow(int row) {
		PatientDocument editingRow = rows.get(row);
		boolean OK = editingRow.delete();
		if (OK) {
			rows.remove(row);
			super.fireTableRowsDeleted(row, row);
			super.fireTableDataChanged();
			return true;
		} else {
			String errorMessage = editingRow.getLastErrorMessage();
			if (errorMessage == null || errorMessage.trim().isEmpty()) {
				errorMessage = "Deletion failed, no further information available.";
			}
			Common.showMessage(parentFrame, "Deletion Failure", errorMessage);
			return false;
		}
	}	
	/**
	 * Writes back whatever savedRow holds, whichever row it was cloned from, so the store and undo
	 * calls must use the same index.
	 */
	public boolean undoRowEdits(int row) {
		rows.set(row, savedRow);
		fireTableRowsUpdated(row,row);
		return true;
	}
	/**
	 * If cloning fails, the error is only logged and savedRow keeps its earlier value.
	 */
	public void storeRowBeforeEditing(int row) {
		try {
			savedRow = (PatientDocument) rows.get(row).clone();
		} catch (CloneNotSupportedException ex) {
			logger.error(ex);
		}
	}
	/**
	 * PatientDocument.setColumn decides whether the value is accepted, and only a true result
	 * fires a cell-updated event.
	 */
	public boolean updateCell(Object value, int aRow, int aColumn) {
		PatientDocument row = rows.get(aRow);
		boolean ok = false;
		ok = row.setColumn(aColumn, value);
		if (ok) {
			fireTableCellUpdated(aRow, aColumn);
		}
		return ok;
	}
	/**
	 * Returns false for every cell.
	 */
	public boolean isCellReallyEditable(int row, int column) {
		// Override this method if you wish to restrict changes
		// For instance 1st column could be read-only, any others
		// might depend on a finalised status flag
		return false;
	}
	public void setParentFrame(JFrame parent) {
		parentFrame = parent;
	}
	public int[] getColumnWidths() {
		return PatientDocument.getColumnWidths();
	}
	/**
	 * An index at or past the end gives null, while a negative index passes the check and throws
	 * from ArrayList.get.
	 */
	public Object getSelectedRow(int row) {
		if (row < rows.size()) {
			return rows.get(row);
		} else {
			return null;
		}
	}

	/**
	 * The dialog opens holding the existing row, and the document it returns replaces that row at
	 * the same index. A null result keeps the old row and returns false.
	 */
	protected boolean updateRow(int intValue) {
		PatientDocument row = rows.get(intValue);
		PatientDocumentDialog dg = new PatientDocumentDialog();
		if (currentPatient != null) {
			dg.setParentFrame(parentFrame);
			dg.setPatient(currentPatient);			
			dg.setPatientDocument(row);
			if (parentFrame != null) 
				dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
			dg.setVisible(true);
			PatientDocument newItem = dg.getPatientDocument();
			if (newItem != null) {
				if (rows == null) rows = new ArrayList<PatientDocument>();
				rows.set(intValue, newItem);
				super.fireTableDataChanged();
				return true;
			}
		} else {
			Common.showMessage(parentFrame, "No Patient", "You cannot change a patient document without a selected patient.");
		}
		return false;
	}

	public void selectDataByFilter(int focusedRow, int focusedColumn, String searchString) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
