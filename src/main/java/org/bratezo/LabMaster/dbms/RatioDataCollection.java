/*
 * Swing table model presenting RatioData rows, either all of them or only those of one master
 * header that is set through setMasterHeader before loadFromPersistentStore. setValueAt refuses
 * edits, so every change goes through updateCell. storeRowBeforeEditing keeps a clone of one row
 * so that undoRowEdits can put it back, while saveEditedRow and deleteRow push a row to the
 * database and report failures. Column names, types and widths all come from RatioData's static
 * metadata.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class RatioDataCollection
    extends AbstractTableModel
    implements EditableTableInterface, ExtendedTableMetaData
{
	private static Logger logger = Logger.getLogger(RatioDataCollection.class.getName());

    private JFrame parentFrame = null;
    private ArrayList<RatioData> rows = null;
    /**
     * One snapshot slot shared by all rows, so only the row most recently passed to
     * storeRowBeforeEditing can be restored.
     */
    private RatioData savedRow = null;
    /**
     * When null, loading selects every RatioData row and new rows are not given a header number.
     */
    private RatioDataHeader masterHeader = null;

    public void setMasterHeader(RatioDataHeader master) {
        masterHeader = master;
    }

    /**
     * Replaces the whole row list; the master header must already be set for the filter to apply.
     */
    public void loadFromPersistentStore()
    {
    	if (masterHeader == null) {
        	rows = RatioData.selectAll();        		
    	}
    	else {
    		rows = RatioData.selectAllForHeader(masterHeader.getSequenceNumber());
    	}
    }

    public int getRowCount()
    {
        // rows stays null until a load or the first addRow, so an empty model reports zero rows
        // instead of failing.
        if (rows != null) {return rows.size();}
        return 0;
    }

    public String getColumnName(int column)
    {
        return RatioData.getColumnName(column);
    }

    public Class getColumnClass(int column)
    {
        return RatioData.getColumnClass(column);
    }

    public int getColumnCount()
    {
        return RatioData.getColumnCount();
    }

    /**
     * Every cell answers true here; the column 0 exception is kept by isCellReallyEditable.
     */
    public boolean isCellEditable(int row, int column)
    {
        return true;
    }

    public Object getValueAt(int aRow, int aColumn)
    {
        RatioData row = rows.get(aRow);
        return row.getColumn(aColumn);
    }

    public void setValueAt(Object value,int aRow,int aColumn)
    {
        // Changes must go through updateCell, which returns whether the row accepted the value.
        throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
    }

    public boolean addRow(int row)
    {
	RatioData newRow = new RatioData();
	// Marks the row as not yet stored, so that a later save goes through the row's new-row
	// handling.
	newRow.setNew(true);
        // Copies the header's sequence number into the new row so that it belongs to that header.
        if (masterHeader != null) {
            newRow.setSequenceNumber(masterHeader.getSequenceNumber());            
        }
        if (rows == null) {
            rows = new ArrayList<RatioData>();
        }
        // Inserts at the given index and shifts later rows down; both tables pass getRowCount, so
        // new rows are appended.
        rows.add(row, newRow);
        fireTableRowsInserted(row,row);
        return true;
    }

    public boolean saveEditedRow(int row)
    {
        try {
            RatioData editingRow = rows.get(row);
            boolean ok = editingRow.update();
            // A false result from update() is shown to the user, with a fallback text when the row
            // gives no message.
            if (!ok) {
                String lastErrorMessage = editingRow.getLastErrorMessage();
                if (lastErrorMessage == null || lastErrorMessage.trim().isEmpty()) {
                    lastErrorMessage = "Insert/Update failed, no further details available.";
                }
                Common.showMessage(parentFrame, "Insert/Update Failure", lastErrorMessage);                        
            }
            return ok;
        }
        catch (IndexOutOfBoundsException aix) {
            // An index outside the list counts as nothing to save and reports success.
            return true;
        }
    }


    public boolean deleteRow(int row)
    {
        RatioData editingRow = rows.get(row);
        boolean OK = editingRow.delete();
        // The row leaves the list and the view only after the database delete succeeded, so both
        // stay in step with the store.
        if (OK)
        {
            rows.remove(row);
            super.fireTableRowsDeleted(row,row);
            return true;
        }
        return false;
    }

    public boolean undoRowEdits(int row)
    {
        // Precondition: storeRowBeforeEditing was called for this same row; otherwise savedRow is
        // null or a copy of another row.
        rows.set(row, savedRow);
        fireTableRowsUpdated(row,row);
        return true;
    }

    public void storeRowBeforeEditing(int row) {
        // and make one row copy
        try {
            // A clone rather than the row itself, because updateCell changes the list's row object
            // in place.
            savedRow = (RatioData) rows.get(row).clone();
        } catch (CloneNotSupportedException ex) {
			logger.error(ex);
        }
    }

    public boolean updateCell(Object value, int aRow, int aColumn)
    {
        RatioData row = rows.get(aRow);
        boolean ok = row.setColumn(aColumn, value);
        if (ok)
        {
            // No event fires when setColumn rejects the value, so the view keeps showing the old
            // value.
            fireTableCellUpdated(aRow,aColumn);
        }
        return ok;
    }

    public boolean isCellReallyEditable(int row, int column)
    {
        RatioData focusedRow = rows.get(row);
        // Column 0 is never really editable, whatever the row holds.
        if (column == 0) {return false;}
        return true;
    }

    public void setParentFrame(JFrame parent)
    {
        parentFrame = parent;
    }

    //#################################################################
    // Implements ExtendedTableMetaData
    //#################################################################
    public int[] getColumnWidths()
    {
        return RatioData.getColumnWidths();
    }

    public Object getSelectedRow(int row)
    {
        // An index past the end gives null instead of an exception.
        if (row < rows.size()) {return rows.get(row);}
        return null;
    }

    void updateRow(int intValue) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
