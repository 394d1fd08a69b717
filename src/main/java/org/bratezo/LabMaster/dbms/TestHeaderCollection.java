/*
 * A Swing table model over a list of TestHeader rows, plus the edit hooks that the editable base
 * table calls: add, save, delete, undo and cell update. Rows load through the TestHeader selects.
 * Each edit changes the row object and then fires the matching table event so the view repaints.
 * setValueAt is disabled, so cell edits must go through updateCell. rows stays null until a load
 * method runs, and every method except getRowCount expects it to be loaded.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class TestHeaderCollection extends AbstractTableModel
  implements EditableTableInterface, ExtendedTableMetaData
{

private static Logger logger = Logger.getLogger(
  TestHeaderCollection.class.getName());

private JFrame parentFrame = null;

private java.util.ArrayList <TestHeader> rows = null;
/**
 * A single snapshot for the whole table. undoRowEdits puts it back at whatever index it is given,
 * so storeRowBeforeEditing must have been called for the same row.
 */
private TestHeader savedRow = null;

/**
 * Loads all rows irrespective of whether entry 'active' or not
 **/ 
public void loadFromPersistentStore() {
	rows = TestHeader.selectAll();
}

/*****************************************************
 *
 * Table Model methods start here
 *
 ****************************************************/
public int getRowCount() {
	if ( rows != null ) { return rows.size(); }
	else {
		return 0;
	}
}


public String getColumnName(int column)
{
  return TestHeader.getColumnName(column);
}


public Class getColumnClass(int column) {
	return TestHeader.getColumnClass(column);
}

public int getColumnCount() {
	return TestHeader.getColumnCount();
}


public boolean isCellEditable(int row, int column) {
	return true;
}


public Object getValueAt(int aRow, int aColumn) {
	TestHeader row = rows.get ( aRow );
	return row.getColumn ( aColumn );
}

public void setValueAt(Object value, int aRow, int aColumn) {
	throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
}
/*********************************************************
 *
 * EditableTableInterface methods start here
 *
 ********************************************************/
public boolean addRow(int row) {
	TestHeader newRow = new TestHeader();
	newRow.setNew(true);
	rows.add(row,newRow); // row where 'focus' record is -> append new row here
	// inform listeners that a new row has been added into our table
	fireTableRowsInserted(row,row);
	return true;
}

/**
 * On failure, shows a dialog with the row's last error, or generic text if that is blank. An index
 * out of range counts as success and returns true.
 */
public boolean saveEditedRow(int row) {
	String message;
	try  {
		TestHeader editingRow = rows.get(row);
		// if row was edited in memory, then persist changes
		boolean ok = editingRow.update();
		if ( !ok ) {
			message = editingRow.getLastErrorMessage();
			if ( message == null || message.trim().isEmpty() ) {
				message = "Insert/update failed, check command window for possible information.";
			}
			Common.showMessage( parentFrame, "Insert/Update Failure", message);
		}
		return ok;
	} catch (IndexOutOfBoundsException aix) {
		return true;
	}
}

/**
 * The row leaves the list and the view only after the database delete succeeds; otherwise the row
 * stays and a dialog reports the stored error.
 */
public boolean deleteRow(int row) {
	TestHeader editingRow = rows.get(row);
	boolean OK = editingRow.delete();
	if ( OK ) {
		rows.remove(row);
		super.fireTableRowsDeleted(row,row);
	} else {
		String errorMessage = editingRow.getLastErrorMessage();
		if ( errorMessage == null ) {
			errorMessage = "Deletion of row failed - no further information available.";
		}
		Common.showMessage(parentFrame, "Deletion Failure",	errorMessage );
	}
	return OK;
}

public boolean undoRowEdits(int row) {
	// Replaces the row object with the clone taken before editing, which drops every in-memory
	// change.
	rows.set(row,savedRow);
	// inform listeners i.e. Swing
	fireTableRowsUpdated(row,row);
	return true;
}

public void storeRowBeforeEditing(int row) {
	try {
		savedRow=(TestHeader) rows.get(row).clone();
	} catch(CloneNotSupportedException ex) {
		logger.error(ex);
	}
}

/**
 * Repaints the cell only when setColumn accepted the column.
 */
public boolean updateCell(Object value, int aRow, int aColumn) {
	TestHeader row = rows.get ( aRow );
	boolean ok = row.setColumn( aColumn, value );
	if ( ok ) this.fireTableCellUpdated(aRow, aColumn);
	return ok;

}
/**
 * The test code column is editable only on rows not yet inserted, because the update statement
 * uses test_id as its key; columns 1 and 2 are always editable.
 */
public boolean isCellReallyEditable(int row, int column){
	TestHeader focusedRow = rows.get ( row );
	if ( column == 0 ) {
		if ( focusedRow.isNew() ) {
			return true;
		} else {
			return false;
		}
	} else {
			return true;
	}
}


	public void setParentFrame(JFrame parent) {
		parentFrame = parent;
	}

	public int[] getColumnWidths() {
		// Pixel widths for the three columns: code, description, group.
		return new int[]{85, 250, 85};
	}


	/**
	 * An index at or beyond the row count returns null rather than throwing.
	 */
	public Object getSelectedRow(int row) {
		if (row < rows.size()) {
			return rows.get(row);
		} else {
			return null;
		}
	}

	void updateRow(int row) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * Same query as loadFromPersistentStore: every row, sorted by test_id.
	 */
	public void loadActiveCodes() {
		rows = TestHeader.selectAll();
	}

	public void selectDataForFilter(String searchFilter) {
		rows = TestHeader.selectByLookupFilter(searchFilter);
	}
}
