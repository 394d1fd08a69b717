/*
 * Serves the resample code rows to a Swing table as an editable model, loading them with
 * ResampleCode.selectAll and passing column metadata and cell values through to ResampleCode.
 * Edits arrive through updateCell rather than setValueAt and are written back one row at a time by
 * saveEditedRow. storeRowBeforeEditing keeps a clone of one row so undoRowEdits can restore it.
 * New rows are flagged so their key can be typed and their first save inserts.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class ResampleCodeCollection  extends AbstractTableModel   implements EditableTableInterface,ExtendedTableMetaData{
	private static Logger logger=Logger.getLogger(ResampleCodeCollection.class.getName());
	private JFrame parentFrame=null;

	/**
	 * Null until loadFromPersistentStore runs; only getRowCount guards against that.
	 */
	private ArrayList<ResampleCode> rows=null;
	/**
	 * Holds a single snapshot, so only the most recently stored row can be restored.
	 */
	private ResampleCode savedRow=null;
	 
	public   void loadFromPersistentStore() {
  	  rows = ResampleCode.selectAll();
    }

	@Override
	public int getRowCount() {
		if(rows!=null) {
			return rows.size();
		}
		else {
			return 0;
		}
    }

	@Override
	public String getColumnName(int column) {
		return ResampleCode.getColumnName(column);
	}

	@Override
	public Class getColumnClass(int column) {
		return ResampleCode.getColumnClass(column);
	}

	@Override
    public int getColumnCount() {	
		return ResampleCode.getColumnCount();
    }

	@Override
    public boolean isCellEditable(int row, int column) {
      // Every cell reports editable here; the key-column rule is applied in isCellReallyEditable.
      return true;
	}

	@Override
  	public Object getValueAt(int aRow, int aColumn) {
		ResampleCode row=rows.get(aRow);
		return row.getColumn(aColumn);
	}

	@Override
	public void setValueAt(Object value, int aRow, int aColumn) {
		throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
	}

	@Override
	public boolean addRow(int row) {
		ResampleCode newRow=new ResampleCode();
		newRow.setNew(true);
		// Inserted at the given index; ResampleCodeTable passes getRowCount, which appends at the
		// end.
		rows.add(row, newRow);
		fireTableRowsInserted(row,row);
		return true;
	}

	@Override
	public boolean saveEditedRow(int row) {
		try {
		ResampleCode editingRow=rows.get(row);
		return editingRow.update();
		}
		catch (IndexOutOfBoundsException aix) {
			// An index with no row is treated as nothing to save and reported as success.
			return true;
		}
	}

	@Override
	public boolean deleteRow(int row) {
		ResampleCode editingRow=rows.get(row);
		boolean OK=editingRow.delete();
		// The list entry is removed only after the database delete succeeds.
		if(OK==true) {
			rows.remove(row);
			super.fireTableRowsDeleted(row,row);
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean undoRowEdits(int row) {
		// Must follow storeRowBeforeEditing for the same row, otherwise it writes whichever row
		// was last stored, or null if none was.
		rows.set(row, savedRow);
		fireTableRowsUpdated(row,row);
		return true;
	}

	@Override
	public void storeRowBeforeEditing(int row) {
		try {
			savedRow=(ResampleCode)rows.get(row).clone();
		} catch (CloneNotSupportedException ex) {
			logger.error(ex);
		}

	}

	@Override
	public boolean updateCell(Object value, int aRow, int aColumn) {
		ResampleCode row=rows.get(aRow);
		boolean ok=row.setColumn(aColumn, value);
		if(ok==true) {
			fireTableCellUpdated(aRow,aColumn);
		} 
		return ok;
	}

	@Override
	public boolean isCellReallyEditable(int row, int column) {
		ResampleCode focusedRow=rows.get(row);
		if(column==0) { // the key column may only be edited on a new, unsaved row.
			if(focusedRow.isNew()) {
				return true;
			}
			else { 
				return false;
			}
		}
		else  {
			return true;
		}
	}

	public  void  setParentFrame(JFrame parent) {
     parentFrame=parent;
    }
	@Override
	public int[] getColumnWidths() {
		return ResampleCode.getColumnWidths();
	}

	@Override
	public Object getSelectedRow(int row) {
		// An index past the end gives null.
		if(row<rows.size()) {
			return rows.get(row);
		}
		else {
			return null;
		}
	}

	void updateRow(int intValue) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
}
