/*
 * Table model that holds an in-memory list of Test records for a JTable and takes its column
 * names, classes and count from Test's static methods. The list is filled by the loaders and by
 * doQuery, each of which swaps in a whole new list. Inserts and updates open a modal
 * TestCodeDialog, and deletes remove the record from the store first. After a successful change
 * the methods here fire a table event so attached views redraw. Cells are never editable in the
 * grid itself.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;

public class TestCodeCollection extends AbstractTableModel
{
    private static Logger logger = Logger.getLogger(TestCodeCollection.class.getName());
    private JFrame parentFrame       = null;
    /**
     * Replaced wholesale by each loader and by a non-empty doQuery, so callers must not hold on to
     * an earlier list; getRowCount treats null as zero rows.
     */
    private ArrayList<Test> rows     = new ArrayList<Test>();
    private boolean         isDataEditable = false;

    /**
     * Swaps in every Test but fires no change event, so a table that already shows this model only
     * redraws when something else fires one.
     */
    public void loadFromPersistentStore()
    {
        rows = Test.selectAll();
        logger.debug("Loaded "+rows.size()+ " into collection." );
    }

    /**
     * Returns the live list, so changes a caller makes to it reach the model without any table
     * event.
     */
    public ArrayList<Test> selectAll()
    {
        return rows;
    }

    @Override
    public String getColumnName(int column)
    {
        return Test.getColumnName(column);
    }

    @Override
    public Class getColumnClass(int column)
    {
        return Test.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        // Always false, so the grid never starts an edit; changes go through the dialog-based
        // methods instead.
        return false;
    }

    @Override
    public int getColumnCount()
    {
        return Test.getColumnCount();
    }

    @Override
    public int getRowCount()
    {
        if(rows != null)
        {
            return rows.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public Object getValueAt(
        int aRow,
        int aColumn)
    {
        // aRow indexes rows directly, so an index outside the list throws
        // IndexOutOfBoundsException.
        Test row = rows.get(aRow);

        return row.getColumn(aColumn);
    }

    public Test getFocusedRow(int aRow)
    {
        return rows.get(aRow);
    }

    public Test getFocusedRow(Integer aRow)
    {
        // Auto-unboxes aRow, so a null Integer throws NullPointerException.
        return rows.get(aRow);
    }

    @Override
    public void setValueAt(Object value,
                           int row,
                           int column)
    {
    }

    public boolean deleteRow(Integer focusedRow)
    {
        return deleteRow(focusedRow.intValue());
    }

    public boolean deleteRow(int focusedRow)
    {
        // The store delete runs first, and the list entry is removed only when it succeeds, so the
        // model never drops a row that is still stored.
        boolean OK = rows.get(focusedRow).delete();

        if(OK)
        {
            rows.remove(focusedRow);
            super.fireTableDataChanged();
            return (true);
        }
        else
        {
            return (false);
        }
    }

    public boolean updateRow(Integer focusedRow)
    {
        return this.updateRow(focusedRow.intValue());
    }

    public boolean updateRow(final int focusedRow)
    {
        // The dialog is modal, so setVisible blocks until it closes. A successful save writes the
        // new values into this same Test object, so the row already shows them when the
        // rows-updated event fires; the event fires and true is returned even when the user quits.
        TestCodeDialog dg = new TestCodeDialog();
        
        dg.setTest(rows.get(focusedRow));
        
        if(parentFrame != null)
        {
            // Offsets the dialog 50 pixels right of and below the parent frame's top-left corner;
            // with no parent frame the dialog keeps its default position.
            dg.setLocation(parentFrame.getX()+50,parentFrame.getY()+50);
        }
        dg.setVisible(true);

        super.fireTableRowsUpdated(focusedRow,focusedRow);

        return (true);
    }

    public boolean replaceRow(
        int focusedRow,
        Object newRow)
    {
        // Fires no table event, so the caller must refresh the view.
        rows.set(focusedRow,(Test)newRow);

        return (true);
    }

    public boolean insertRowAt(
        int focusedRow,
        Object newRow)
    {
        // Valid indexes run from 0 to rows.size(); a value equal to the size appends.
        rows.add(focusedRow,(Test)newRow);
        super.fireTableDataChanged();

        return (true);
    }
    public boolean insertRow()
    {
        TestCodeDialog dg = new TestCodeDialog();

        if(parentFrame != null)
        {
            dg.setLocation(parentFrame.getX()+50,parentFrame.getY()+50);
        }
        dg.setVisible(true);
        // Null means the user left without a successful insert. The new Test is appended at the
        // end of the list, not at any selected position.
        Test newTest = dg.getTest();
        if(newTest != null)
        {
            rows.add(newTest);
            super.fireTableDataChanged();
            return (true);
        }
        else
        {
            return(false);
        }
    }

    public void setParentFrame(JFrame parent)
    {
        this.parentFrame = parent;
    }

    protected void  doQuery(String id)
    {
        // single quotes are doubled so the value stays inside the SQL literal
        String whereClause = " where test_id like '"+id.trim().replace("'", "''")+"%'";
        ArrayList<Test> set = Test.selectByFilter(whereClause);
        // An empty result keeps the current rows and only shows a message.
        if(set.size() > 0)
        {
            rows = set;
            super.fireTableDataChanged();
        }
        else
        {
            Common.showMessage(parentFrame,"No Matches","Nothing matches your selection");
        }
    }

    private void setQueryTestCodeEqualsValue(String string)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /*  Not editable by default.
     * 
     */
    public void setEditable(boolean b)
    {
        isDataEditable = b;
    }

    /**
     * Same load as loadFromPersistentStore, without the log line or any table event.
     */
    public void loadActiveCodes()
    {
        rows = Test.selectAll();
    }

    public void selectDataForFilter(String searchFilter)
    {
        // Replaces the rows without firing an event.
        rows = Test.selectByLookupFilter(searchFilter);
    }
}
