/*
 * Serves country code rows to a Swing table, with the rows loaded by CountryCodes.selectAll and
 * the column names, classes and count taken from static CountryCodes methods. Edits go through the
 * editing interface rather than setValueAt. storeRowBeforeEditing clones a row so undoRowEdits can
 * restore it, updateCell writes single cells, saveEditedRow persists a row and deleteRow removes
 * it. loadFromPersistentStore must run before any row access, because the list is null until then.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class CountryCodesCollection extends AbstractTableModel implements EditableTableInterface, ExtendedTableMetaData
{
    private static Logger logger = Logger.getLogger(CountryCodesCollection.class.getName());

    private JFrame parentFrame = null;
    /**
     * Null until loadFromPersistentStore; getRowCount then reports 0, but the other row methods
     * index into it directly.
     */
    private ArrayList<CountryCodes> rows = null;         // need an array to support random access to rows

    /**
     * Single snapshot written by storeRowBeforeEditing and put back by undoRowEdits.
     */
    private CountryCodes savedRow = null;

    public void loadFromPersistentStore() {
        rows = CountryCodes.selectAll();
    }

	@Override
    public int getRowCount()
    {
        if (rows != null) {
            return rows.size();
        }
        else {
        return 0;
        }
    }

    @Override
    public String getColumnName(int column)
    {
        return CountryCodes.getColumnName(column);
    }

    @Override
    public Class getColumnClass(int column)
    {
        return CountryCodes.getColumnClass(column);
    }

    @Override
    public int getColumnCount()
    {
        return CountryCodes.getColumnCount();
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        // Every cell is reported as editable here; the real per-row check is isCellReallyEditable.
        return true;
    }

    @Override
    public Object getValueAt(int aRow, int aColumn)
    {
        CountryCodes row = rows.get(aRow);

        return row.getColumn(aColumn);
    }

    @Override
    public void setValueAt(Object value, int aRow, int aColumn)
    {
        // Always throws, so every change has to come through updateCell.
        throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
    }

    /**
     * Inserts a row flagged as new at the given index, which must lie in 0 to the current size,
     * and tells listeners about it.
     */
    public boolean addRow(int row)
    {
        CountryCodes newRow = new CountryCodes();
        newRow.setNew(true);
        rows.add(row, newRow);
        fireTableRowsInserted(row, row);
        return true;
    }

    /**
     * Saves the row with update and returns its result. On failure the row's last error is shown,
     * or a fixed fallback when that error is null or blank. An index out of range returns true
     * without saving anything.
     */
    public boolean saveEditedRow(int row)
    {
        try {
            CountryCodes editingRow = rows.get(row);
            boolean ok = editingRow.update();
            if (!ok) {
                String message = editingRow.getLastErrorMessage();
                if (message ==null || message.trim().isEmpty()) {
                    message = "SQL Error - no further details available; check command window.";
                }
                Common.showMessage(parentFrame, "Insert/Update Error", message);
            }
            return ok;
        } catch (IndexOutOfBoundsException aix) {
            return true;        // ignore the error
        }
    }

    /**
     * The database delete comes first; the row leaves the list and listeners are told only when it
     * succeeds, so a failed delete leaves the row in place and returns false.
     */
    public boolean deleteRow(int row)
    {
        CountryCodes editingRow = rows.get(row);
        boolean OK = editingRow.delete();
        if (OK)
        {
            rows.remove(row);
            super.fireTableRowsDeleted(row, row);
            return true;
        }
        else
        {
         return false;
        }
    }

    /**
     * Writes the stored snapshot back into the row and fires an update so the table redraws it.
     */
    public boolean undoRowEdits(int row)
    {
        rows.set(row, savedRow);
        super.fireTableRowsUpdated(row,row);
        return true;
    }

    public void storeRowBeforeEditing(int row)
    {
/*
 * The row we want to edit is in the range 0 - rows.size()-1;
 */
        try {
            // If cloning fails, the error is logged and savedRow keeps its earlier value.
            savedRow = (CountryCodes)rows.get(row).clone();
        } catch (CloneNotSupportedException ex) {
            logger.error(ex);
        }
    }

    public boolean updateCell(Object value, int aRow, int aColumn)
    {
        CountryCodes row = rows.get(aRow);
        // The row's setColumn decides whether the value is accepted; only accepted values fire a
        // cell update.
        boolean ok = row.setColumn(aColumn, value);
        if (ok)
        {
            fireTableCellUpdated(aRow, aColumn);
        }
        return ok;
    }

    /**
     * Column 0 holds the code and can be edited only on rows flagged as new; every other column is
     * always editable.
     */
    public boolean isCellReallyEditable(int row, int column)
    {
        CountryCodes focusedRow = rows.get(row);

        if (column == 0)  // cannot edit if not new row
        {
            if (focusedRow.isNew())
            {
                return true;
            }

            return false;
        }
        else
        {
            return true;
        }
    }

    public void setParentFrame(JFrame parent)
    {
        parentFrame = parent;
    }

    public int[] getColumnWidths()
    {
        // Widths for the two columns, 85 for the code and 250 for the second.
        int[] widths = {85, 250};
        return widths;
    }

    /**
     * Returns null for an index at or past the end of the list instead of throwing.
     */
    public Object getSelectedRow(int row)
    {
        if (row < rows.size()) {
            return rows.get(row);
        }
        else {
            return null;
        }
    }

    void updateRow(int intValue) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    /**
     * Returns the model's own list rather than a copy, so changes to it show in the table.
     */
    public ArrayList<CountryCodes> selectAll() {
        return rows;
    }


    public void selectDataByFilter(int focusedRow, int focusedColumn, String searchString) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

 }
