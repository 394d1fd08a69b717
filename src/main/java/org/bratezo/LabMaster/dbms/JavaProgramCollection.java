/*
 * Table model over JavaPrograms records, which are loaded from the database into a Vector. New
 * records and whole-record changes are entered through a JavaProgramsDialog placed next to the
 * parent frame. In-place edits follow a store, edit, then save or undo cycle:
 * storeRowBeforeEditing keeps a clone, updateCell changes fields, saveEditedRow writes the row and
 * undoRowEdits puts the clone back. While DEBUG is set, each add, update and delete prints a trace
 * line to standard output.
 */
package org.bratezo.LabMaster.dbms;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.bratezo.table.EditableTableInterface;

public class JavaProgramCollection extends AbstractTableModel implements EditableTableInterface
{
    private JFrame parentFrame = null;
    /**
     * Holds JavaPrograms objects, which are cast back on each read.
     */
    private Vector rows = null;
    boolean DEBUG = true;
    private JavaPrograms savedRow = null;
    
    public void loadFromPersistentStore ( )
    {
        rows = JavaPrograms.selectAll ( );
    }

    public Vector getDataSet ( )
    {
        // Unlike selectAll, this loads the rows on first use if loadFromPersistentStore has not
        // run yet.
        if ( rows == null )
            rows = JavaPrograms.selectAll ( );
        return rows;
    }

    public Vector selectAll ( )
    {
        return rows;
    }

    @Override
    public String getColumnName(int column)
    {
        return JavaPrograms.getColumnName(column);
    }

    @Override
    public Class getColumnClass(int column)
    {
        return JavaPrograms.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column )
    {
        return true;
    }

    @Override
    public int getColumnCount()
    {
        return JavaPrograms.getColumnCount();
    }

    @Override
    public int getRowCount()
    {
        // There are zero rows until the data is loaded.
        if ( rows != null )
            return rows.size();
        else
            return 0;
    }

    @Override
    public Object getValueAt(int aRow, int aColumn)
    {
        JavaPrograms row = (JavaPrograms)rows.elementAt(aRow);
        return row.getColumn(aColumn);
    }

    @Override
    public void setValueAt(Object value, int aRow, int aColumn)
    {
        // Edits go through updateCell instead.
        throw new UnsupportedOperationException("You cannot use setValueAt(...) method!"); 
    }

    /**
     * Convenience overload that unboxes its argument, so a null argument throws
     * NullPointerException.
     */
    public boolean deleteRow ( Integer focusedRow ) { return  deleteRow ( focusedRow.intValue() ); }
    
    @Override
    public boolean deleteRow ( int focusedRow )
    {
        if ( DEBUG ) System.out.println("JavaPrograms:deleteRow: Firing code to delete row "+focusedRow);
        // The Vector entry is removed only after the database delete succeeds.
        boolean OK = ((JavaPrograms)rows.elementAt(focusedRow)).delete();
        if ( OK )
        {
            rows.removeElementAt(focusedRow);
            super.fireTableRowsDeleted ( focusedRow, focusedRow );
            return true;
        }
        else return false;
    }

    public boolean updateRow ( Integer focusedRow ) 
    { 
        return updateRow ( focusedRow.intValue() ); 
    }
    
    public boolean updateRow ( int focusedRow )
    {
        if ( DEBUG ) System.out.println("JavaProgramsCollection: Firing code to update row "+focusedRow);
        JavaProgramsDialog dg = new JavaProgramsDialog();
        // The dialog edits the row object itself, which is why the table row is refreshed after
        // the dialog returns.
        dg.setEditableItem((JavaPrograms)rows.elementAt(focusedRow));
        if ( parentFrame != null ) dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
        dg.setVisible(true);
        super.fireTableRowsUpdated ( focusedRow, focusedRow );
        return true;
    }
    
    public void setParentFrame ( JFrame parent )
    {
        parentFrame = parent;
    }

    @Override
    public boolean addRow ( int row)
    {
        if ( DEBUG ) System.out.println("JavaProgramsCollection: Firing code to insert a row.");
        JavaProgramsDialog dg = new JavaProgramsDialog();
        if ( parentFrame != null ) dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 60);
        dg.setVisible(true);
        // getEditedItem is read once setVisible returns, and null means nothing is added. The row
        // argument is not used: the item is always appended and the whole table is refreshed.
        JavaPrograms newItem = dg.getEditedItem();
        if ( newItem != null )
        {
            rows.addElement(newItem);
            super.fireTableDataChanged();
            return true;
        }
        else return false;
    }
    
    @Override
    public boolean saveEditedRow ( int row )
    {
        try
        {
            JavaPrograms editingRow = (JavaPrograms)rows.elementAt(row);
            // A row with no pending edits returns true at once inside update.
            return editingRow.update();
        }
        catch ( ArrayIndexOutOfBoundsException aix )
        {
            return true; // it's OK - no error
        }
    }

    @Override
    public boolean undoRowEdits(int row)
    {
        // storeRowBeforeEditing must have run for this same row, or an older or null copy is put
        // back.
        rows.setElementAt(savedRow, row);
        fireTableRowsUpdated ( row, row );
        return true;
    }

    @Override
    public void storeRowBeforeEditing(int aRow )
    {
        try {
            this.savedRow = (JavaPrograms) ((JavaPrograms) rows.elementAt(aRow)).clone();
        } catch (CloneNotSupportedException ex) {
            Logger.getLogger(JavaProgramCollection.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public boolean updateCell(Object value, int aRow, int aColumn)
    {
        JavaPrograms row = (JavaPrograms)rows.elementAt(aRow);
        // setColumn returns nothing, so this always reports success.
        row.setColumn(aColumn,value);
        fireTableCellUpdated ( aRow, aColumn );
        return true;
    }

    @Override
    public boolean isCellReallyEditable(int row, int column)
    {
        // Column 3, the class name used as the key in the update statement, cannot be edited in
        // the grid.
        if ( column == 0 || column == 1 || column == 2)
            return true;
        else
            return false;
    }
        
}
