package org.bratezo.core.dbms;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.bratezo.table.EditableTableInterface;
import org.bratezo.util.SQLWrapper;

public class NNSMenuHeaderCollection
    extends AbstractTableModel
    implements EditableTableInterface
{
    protected JFrame parentFrame = null;
    // Collection MUST implement AbstractTableModel
    private ArrayList rows = new ArrayList(); // of NNSMenuHeader
    protected SQLWrapper query = new SQLWrapper();
    boolean DEBUG = true;
    private boolean autoClearData = true;

    /**
     * Default where clause; the default is \n where 1=1\n
     */
    private String whereClause = "\n where 1=1\n";

    protected NNSMenuHeader savedRow;

    public void loadFromPersistentStore()
    {
        rows = NNSMenuHeader.selectAll();
    }

    public ArrayList<NNSMenuHeader> getDataSet()
    {
        // An empty table is read from the database again on every call.
        if(rows == null || rows.size() == 0)
        {
            rows = NNSMenuHeader.selectAll();
        }
        return rows;
    }
    
    public ArrayList<NNSMenuHeader> selectAll()
    {
        return rows;
    }

    @Override
    public String getColumnName(int column)
    {
        return NNSMenuHeader.getColumnName(column);
    }

    @Override
    public Class getColumnClass(int column)
    {
        return NNSMenuHeader.getColumnClass(column);
    }

    @Override
    public int getRowCount()
    {
        return rows.size();
    }

    @Override
    public int getColumnCount()
    {
        return NNSMenuHeader.getColumnClasses().length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        NNSMenuHeader row = (NNSMenuHeader) rows.get(rowIndex);
        return row.getColumn(columnIndex);
    }

    @Override
    public void setValueAt(Object value, int aRow, int aColumn)
    {
        // Edits go through updateCell, which reports whether the value was accepted.
        throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
    }

    /**
     * Adds a new, blank row at the given position in the data
     * store.
     *
     * @param row The number row in the data store.
     * @return A boolean indication of success.
     * @see #deleteRow(int)
     * @see #updateRow(int)
     */
    @Override
    public boolean addRow(int row)
    {
        NNSMenuHeader newRow = new NNSMenuHeader();
        newRow.setNew(true);
        // Inserting at getRowCount() appends; an index past the end throws
        // IndexOutOfBoundsException.
        rows.add(row, newRow);
        fireTableRowsInserted(row, row);
        return true;
    }
    
    /**
     * Provides a calling method to force the effective update of the current
     * row to the collection. This method can be used by external objects
     * to force an update.
     *
     * @param focusedRow The currently 'on-screen' row
     * @return A boolean indicating success.
     */
    public boolean updateRow(int focusedRow)
    {
        return saveEditedRow(focusedRow);
    }

    /**
     * Updates the edited row into the database.
     *
     * @param focusedRow The currently 'on-screen' row
     * @return boolean indicating success.
     */
    @Override
    public boolean saveEditedRow(int focusedRow)
    {
        try
        {
            NNSMenuHeader editingRow = (NNSMenuHeader) rows.get(focusedRow);
            return editingRow.update();
        }
        catch (IndexOutOfBoundsException aix)
        {
            // This row has not been initialised:- most likely because the user hasn't filled out the data
            // Exit gracefully
            return true;
        }
    }

    /**
     * Deletes the currently selected row. This method is called from the associated table
     * object when the delete button is pressed.<br/>
     *
     * This method takes a row index parameter specifying the 'driving' (onscreen) row.
     * @param focusedRow The currently 'on-screen' row
     * @return boolean indicating success.
     */
    @Override
    public boolean deleteRow(int focusedRow)
    {
        if (DEBUG)
        {
            System.out.println("JavaPrograms:deleteRow: Firing code to delete row " + focusedRow);
        }

        NNSMenuHeader row = (NNSMenuHeader) rows.get(focusedRow);
        // The row is removed from the model only after the database delete succeeds, keeping
        // screen and store in step.
        boolean OK = row.delete();  // Deletes from the data store
        if(OK)
        {
            rows.remove(focusedRow);
            super.fireTableRowsDeleted(focusedRow, focusedRow);
            return true;
        }
        else // Error
        {
            return false;
        }
    }

    /**
     * Undoes the row edits by restoring the row saved before editing.
     *
     * @param row The row to restore
     * @return boolean indicating success.
     */
    @Override
    public boolean undoRowEdits(int row)
    {
        // savedRow comes from the most recent storeRowBeforeEditing call, whichever row that was;
        // if none was stored, null goes into the list.
        rows.set(row, savedRow);
        super.fireTableRowsUpdated(row, row);
        

        // For now simple success gets reported:
        return true;
    }
    
    @Override
    public void storeRowBeforeEditing(int focusedRow)
    {
        // Make a copy of the row
        try
        {
            NNSMenuHeader row = (NNSMenuHeader) rows.get(focusedRow);
            // A clone is needed because later cell edits mutate the row object in place.
            savedRow = (NNSMenuHeader)row.clone();
        } 
        catch (CloneNotSupportedException ex)
        {
            Logger.getLogger(NNSMenuHeaderCollection.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Only updates the row on screen; it does not (necessarily) commit the data to the database.<br/>
     * If committing is required, do this by firing code linked to an update button.
     *
     * @return boolean indicating success.
     */
    @Override
    public boolean updateCell(Object value, int focusedRow, int column)
    {
        NNSMenuHeader row = (NNSMenuHeader) rows.get(focusedRow);
        if(column == 0)
        {
            return row.setMenuCode(value);
        }
        if(column == 1)
        {
            return row.setShortDescription(value);
        }
        if(column == 2)
        {
            return row.setFullDescription(value);
        }
        if(column == 3)
        {
            return row.setSortOrder(value);
        }
        if(column == 4)
        {
            return row.setAccessLevel(value);
        }
        // Any column index beyond 4 throws here.
        throw new UnsupportedOperationException("Not supported yet.");
    }
    

    /**
     * All cells are (generally) editable (this method is used to over-ride the
     * native return value of false).
     */
    @Override
    public boolean isCellEditable(int row, int column)
    {
        return true;
    }
    
    /**
     * Interrogates the row itself (the business object) to determine if the cell is really editable
     */
    @Override
    public boolean isCellReallyEditable(int focusedRow, int column)
    {
        NNSMenuHeader row = (NNSMenuHeader) rows.get(focusedRow);
        // OK, business rule for this object is that menu code cannot be changed once set on an existing row
        if(column == 0)
        {
            // The key may only be typed while the row is unsaved; update() uses menuCode in its
            // where clause, so changing it afterwards would update a different row.
            if(row.isNew())
            {
                return true;
            }
            return false;
        }
        return true;
    }

    public void setParentFrame(JFrame parent)
    {
        this.parentFrame = parent;
    }

}
