/*
 * Swing table model over all RatioDataHeader rows, loaded in header-number order. setValueAt is
 * refused, so edits go through updateCell. storeRowBeforeEditing keeps one cloned row for
 * undoRowEdits to restore. saveEditedRow and deleteRow write to the database; the list changes
 * only after a successful delete, and a failed save is reported. An isEditable flag can lock every
 * cell.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class RatioDataHeaderCollection
    extends AbstractTableModel
    implements EditableTableInterface, ExtendedTableMetaData
{
    private static Logger logger = Logger.getLogger(RatioDataHeaderCollection.class.getName());

    private JFrame parentFrame = null;
    private ArrayList<RatioDataHeader> rows = null;
    /**
     * When false, isCellReallyEditable refuses every cell; isCellEditable is unaffected.
     */
    private boolean isEditable = true;
    /**
     * One snapshot slot shared by all rows, filled by storeRowBeforeEditing and read by
     * undoRowEdits.
     */
    private RatioDataHeader savedRow = null;

    public void loadActiveCodes()
    {
            // Same as loadFromPersistentStore: every header is loaded, with no filter.
            loadFromPersistentStore();
    }

    public void loadFromPersistentStore()
    {
        // selectAll returns null on an empty table, which leaves rows null.
        rows = RatioDataHeader.selectAll();
    }

    public int getRowCount()
    {
        if (rows != null) {return rows.size();}
        return 0;
    }

    public String getColumnName(int column)
    {
        return RatioDataHeader.getColumnName(column);
    }

    public Class getColumnClass(int column)
    {
        return RatioDataHeader.getColumnClass(column);
    }

    public int getColumnCount()
    {
        return RatioDataHeader.getColumnCount();
    }

    public boolean isCellEditable(int row, int column)
    {
        return true;
    }

    public Object getValueAt(int aRow, int aColumn)
    {
        RatioDataHeader row = rows.get(aRow);
        return row.getColumn(aColumn);
    }

    public void setEditable(boolean b)
    {
        isEditable = b;
    }

    public void setValueAt(Object value,int aRow,int aColumn)
    {
        throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
    }

    public boolean addRow(int row)
    {
        RatioDataHeader newRow = new RatioDataHeader();
        // setNew(true) already draws the header number from the database sequence, so the new row
        // shows its key before any save.
        newRow.setNew(true);
        // The list is created here when nothing was loaded, because an empty table leaves rows
        // null.
        if (rows == null) {rows = new ArrayList<RatioDataHeader>();}
        // Inserts at the given index; the header table passes getRowCount, so the row is appended.
        rows.add(row, newRow);
        fireTableRowsInserted(row,row);
        return true;
    }

    public boolean saveEditedRow(int row)
    {
        try {
            RatioDataHeader editingRow = rows.get(row);
            boolean ok = editingRow.update();
            // update() inserts a new row or updates an existing one; on failure the row's message,
            // or a fallback text, is shown.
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
        RatioDataHeader editingRow = rows.get(row);
        boolean OK = editingRow.delete();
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
            // A clone, because updateCell changes the list's row object in place.
            savedRow = (RatioDataHeader) rows.get(row).clone();
        } catch (CloneNotSupportedException ex) {
			logger.error(ex);
        }
    }

    public boolean updateCell(Object value,int aRow,int aColumn)
    {
        RatioDataHeader row = rows.get(aRow);
        boolean ok = row.setColumn(aColumn, value);
        if (ok)
        {
            fireTableCellUpdated(aRow,aColumn);
        }
        return ok;
    }

    public boolean isCellReallyEditable(int row, int column)
    {
        if (!isEditable) {return false;}
        RatioDataHeader focusedRow = rows.get(row);
        // Column 0 holds the header number that setNew assigns from the sequence, and it is never
        // really editable.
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
        return RatioDataHeader.getColumnWidths();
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
