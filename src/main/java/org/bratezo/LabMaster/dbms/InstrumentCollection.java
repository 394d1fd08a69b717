/*
 * A Swing table model over a list of Instrument rows; column names, classes and cell values all
 * come from Instrument. loadFromPersistentStore fills the list and must run before rows are read
 * or added, since until then getRowCount reports 0 and other calls find no list. One edit cycle
 * works like this: storeRowBeforeEditing keeps a clone in savedRow, updateCell changes fields,
 * saveEditedRow writes through Instrument.update and shows any error, and undoRowEdits puts the
 * clone back. addRow adds a row flagged new, so its first save inserts it. deleteRow removes a row
 * from the list only after the database delete succeeds.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

/**
 * Table model over the instrument rows; editing goes through updateCell and saveEditedRow,
 * never through setValueAt.
 */
public class InstrumentCollection extends AbstractTableModel implements EditableTableInterface,ExtendedTableMetaData
{
    private static Logger logger = Logger.getLogger(InstrumentCollection.class.getName());
    
    private JFrame parentFrame = null;
    private ArrayList<Instrument> rows = null;
    /**
     * Holds one snapshot for the whole model, so only the row most recently passed to
     * storeRowBeforeEditing can be restored.
     */
    private Instrument savedRow = null;

    public void loadFromPersistentStore ( )
    {
        // Replaces the whole list with a fresh read in ID order.
        rows = Instrument.selectAll ( );
    }
    
    @Override
    public int getRowCount()
    {
        // Reports 0 before the first load instead of touching the null list.
        if ( rows != null )
            return rows.size();
        else
            return 0;
    }

    @Override
    public String getColumnName(int column)
    {
        return Instrument.getColumnName(column);
    }

    @Override
    public Class getColumnClass(int column)
    {
        return Instrument.getColumnClass(column);
    }

    @Override
    public int getColumnCount()
    {
        return Instrument.getColumnCount();
    }

    @Override
    public boolean isCellEditable(int row, int column )
    {
        // Every cell reports editable here; isCellReallyEditable applies the real rule.
        return true;
    }

    @Override
    public Object getValueAt(int aRow, int aColumn)
    {
        Instrument row = rows.get(aRow);
        return row.getColumn(aColumn);
    }

    @Override
    public void setValueAt(Object value, int aRow, int aColumn)
    {
        // Cell changes must go through updateCell, which reports whether the value was accepted.
        throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
    }

    /**
     * @param row - row to delete
     */
    @Override
    public boolean deleteRow ( int row )
    {
        Instrument editingRow = rows.get(row);
        // The database delete runs first, so a failed delete leaves the row in the list and on
        // screen.
        boolean OK = editingRow.delete();
        if ( OK )
        {
            rows.remove(row);
            // Fired after the removal so the view sees the list already one row shorter.
            super.fireTableRowsDeleted ( row,row );
            return true;
        }
        else return false;
    }

    void updateRow(int intValue) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    
    public void setParentFrame ( JFrame parent )
    {
        parentFrame = parent;
    }

    @Override
    public boolean addRow ( int row )
    {
        Instrument newRow = new Instrument();
        // Flagging the row new makes its first saveEditedRow an insert.
        newRow.setNew ( true );
        // row may range from 0 to the list size; a value of size adds the row at the end.
        rows.add(row,newRow);
        super.fireTableRowsInserted(row,row);
        return true;
    }

    @Override
    public boolean saveEditedRow ( int row )
    {
        try
        {
            Instrument editingRow = rows.get(row);
            boolean ok = editingRow.update();
            if ( !ok )
            {
                String message = editingRow.getLastErrorMessage();
                // A blank message gets a fixed text so the dialog is never empty.
                if ( message == null || message.trim().isEmpty() )
                    message = "SQL Error - no further details available; check command window.";
                Common.showMessage(parentFrame,"Insert/Update Error",message);
            }
            return ok;
        }
        catch ( IndexOutOfBoundsException aix )
        {
            // An index past the end of the list counts as nothing to save and reports success.
            return true; // it's OK - no error
        }
    }

    @Override
    public boolean undoRowEdits(int row)
    {
        // Puts back the clone taken by storeRowBeforeEditing; that call must come first for the
        // same row.
        rows.set(row, savedRow );
        fireTableRowsUpdated ( row, row );
        return true;
    }

    @Override
    public void storeRowBeforeEditing(int row )
    {
        try
        {
            // The clone is shallow, but all of Instrument's fields are Strings, Booleans or
            // booleans, so edits to the live row leave this copy as it was.
            savedRow = (Instrument) rows.get(row).clone();
        } catch (CloneNotSupportedException ex)
        {
            logger.error(ex);
        }
    }

    @Override
    public boolean updateCell(Object value, int aRow, int aColumn)
    {
        Instrument row = rows.get(aRow);
        boolean ok = row.setColumn(aColumn,value);
        // The view is told only when the setter accepted the value.
        if ( ok ) fireTableCellUpdated ( aRow, aColumn );
        return ok;
    }

    @Override
    public boolean isCellReallyEditable(int row, int column)
    {
        Instrument focusedRow = rows.get(row);
        // The ID column can be edited only on a new row, because update uses the ID to find the
        // stored row.
        if ( column == 0)
        {
            if ( focusedRow.isNew() )
                return true;
            else
                return false;
        }
        else
            return true;
    }
    
    @Override
    public int[] getColumnWidths() { return new int[] { 85, 250, 100, 100, 60 }; }
    
    @Override
    public Object getSelectedRow(int intValue) {
        // An index at or past the end returns null; a negative index is not caught and throws.
        if ( intValue < rows.size() )
        {
            return rows.get(intValue);
        }
        else
            return null;
    }

    public ArrayList<Instrument> selectAll() {
        // Returns the model's own list, not a copy.
        return rows;
    }
    
}
