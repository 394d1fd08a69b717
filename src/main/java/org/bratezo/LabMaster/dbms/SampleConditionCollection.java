/*
 * Adapts the SampleCondition rows to a Swing table model that an editable table drives.
 * loadFromPersistentStore fills the row list, cell edits go through updateCell into the row
 * objects, and saveEditedRow, deleteRow and addRow carry changes to the database or to the list.
 * The snapshot taken by storeRowBeforeEditing is what undoRowEdits puts back, so for a given row
 * the two must be called in that order.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class SampleConditionCollection extends AbstractTableModel implements
		EditableTableInterface, ExtendedTableMetaData {

	private static Logger logger = Logger.getLogger(SampleConditionCollection.class.getName());

	private JFrame parentFrame = null;

	/**
	 * Stays null until loadFromPersistentStore runs; getRowCount reports zero until then, but
	 * every method that indexes into the list needs the load first.
	 */
	private ArrayList<SampleCondition> rows = null;
    /**
     * Holds a single snapshot, so starting an edit on another row replaces the saved copy.
     */
    private SampleCondition savedRow = null;

    public  void loadFromPersistentStore() {
       rows = SampleCondition.selectAll();
	}


	@Override
	public int getRowCount() {
		if (rows != null)
			return rows.size();
		else
			return 0;
	}

	@Override
	public String getColumnName(int column) {
		return SampleCondition.getColumnName(column);
	}

	@Override
	public Class getColumnClass(int column) {
		return SampleCondition.getColumnClass(column);
	}

	@Override
	public int getColumnCount() {
		return SampleCondition.getColumnCount();
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return true;
	}

	@Override
	public Object getValueAt(int aRow, int aColumn) {
		SampleCondition row = rows.get(aRow);
		return row.getColumn(aColumn);

	}

	@Override
	public void setValueAt(Object value, int aRow, int aColumn) {
		// Edits go through updateCell instead, which also reports whether the value was accepted.
		throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
	}

	@Override
	public boolean addRow(int row) {
        SampleCondition newRow = new SampleCondition();
        // Marking the row new makes its first update() run an insert, and unlocks its key column.
        newRow.setNew(true);
        rows.add(row,newRow);
        fireTableRowsInserted(row,row);
		return true;
	}

	@Override
	public boolean saveEditedRow(int row) {
		try {
		 SampleCondition editingRow = rows.get(row);
		 return editingRow.update();
		 } catch (ArrayIndexOutOfBoundsException aix) {
			// An index with no row behind it is treated as nothing to save, so the call reports
			// success.
			return true;
		  }
		    catch (IndexOutOfBoundsException aix) {
			return true;
		  }
	}

	@Override
	public boolean deleteRow(int row) {
		SampleCondition editingRow = rows.get(row);
		boolean OK = editingRow.delete();
		if (OK) {
			rows.remove(row);
            super.fireTableRowsDeleted(row, row);
            return true;
		}
		else {
            SQLException error = editingRow.getLastError();
            if (error != null) {
                // When delete failed without recording an SQLException, false is returned without
                // a message.
                Common.showMessage(parentFrame, "Delete Failure", "Could not delete row - "+ error.getMessage());
            }
			return false;
		}

	}

	@Override
	public boolean undoRowEdits(int row) {
        rows.set(row, savedRow);
        fireTableRowsUpdated(row, row);
        return true;
	}

	@Override
	public void storeRowBeforeEditing(int row) {
	    try {
            // The clone copies field references; the setters replace those values rather than
            // changing them, so later edits do not reach the snapshot.
            savedRow = (SampleCondition)rows.get(row).clone();
        }
        catch (CloneNotSupportedException ex) {
            logger.error(ex);
        }
	}

	@Override
	public boolean updateCell(Object value, int aRow, int aColumn) {
	     SampleCondition row = rows.get(aRow);
	     boolean ok = row.setColumn(aColumn,value);
            if ( ok)
		     fireTableCellUpdated(aRow,aColumn);
	     return ok;
	}

	@Override
	public boolean isCellReallyEditable(int row, int column) {
		 SampleCondition focusedRow = rows.get(row);
         // The key column is locked on stored rows because update() finds the database row by that
         // code.
         if (column == 0) {
                 if (focusedRow.isNew()) return true;
                 else return false;
           }
         else return true;
	}

	 public void setParentFrame(JFrame parent) {
	    	this.parentFrame = parent;
	    }

	@Override
	public int[] getColumnWidths() {
		int[] colWidths = {85,250, 85};
		return colWidths;
   }

	@Override
	public Object getSelectedRow(int row) {
		if (row < rows.size()){
			return rows.get(row);
		}
		return null;
	}

	void updateRow(int row) {
		throw new UnsupportedOperationException("Not yet implemented");

	}

}
