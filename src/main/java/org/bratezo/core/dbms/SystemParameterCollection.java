package org.bratezo.core.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

/**
 * Data store containing system parameter details.  This class is instantiated
 * and fronted by SystemParameterTable.
 * 
 */
public class SystemParameterCollection extends AbstractTableModel implements EditableTableInterface, ExtendedTableMetaData {

    /** The Logger object */
    private static Logger logger =
            Logger.getLogger(SystemParameterCollection.class.getName());
    private JFrame parentFrame = null;
    /**
     * Stays null until loadFromPersistentStore runs; only getRowCount guards against that.
     */
    private ArrayList<SystemParameters> rows = null;
    /**
     * Holds a single undo copy, so only the row most recently passed to storeRowBeforeEditing can
     * be restored correctly.
     */
    private SystemParameters savedRow = null;

    public void loadFromPersistentStore() {
        rows = SystemParameters.selectAll();
    }

    @Override
    public int getRowCount() {
        if (rows != null) {
            return rows.size();
        } else {
            return 0;
        }
    }

    @Override
    public String getColumnName(int column) {
        return SystemParameters.getColumnName(column);
    }

    @Override
    public Class getColumnClass(int column) {
        return SystemParameters.getColumnClass(column);
    }

    @Override
    public int getColumnCount() {
        return SystemParameters.getColumnCount();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Always true so every cell can reach the editor; the real per-cell check is
        // isCellReallyEditable.
        return true;
    }

    @Override
    public Object getValueAt(int aRow, int aColumn) {
        SystemParameters row = rows.get(aRow);
        return row.getColumn(aColumn);
    }

    @Override
    public void setValueAt(Object value, int aRow, int aColumn) {
        // All writes must go through updateCell so each change is fired as a cell update and
        // committed later by saveEditedRow.
        throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
    }

    @Override
    public boolean addRow(int row) {
        SystemParameters newRow = new SystemParameters();
        // Marking the row new is what makes its key column editable in isCellReallyEditable.
        newRow.setNew(true);
        // Throws IndexOutOfBoundsException if row is below 0 or above getRowCount(); passing
        // getRowCount() appends.
        rows.add(row, newRow);
        fireTableRowsInserted(row, row);
        return true;
    }

    @Override
    public boolean saveEditedRow(int row) {
        try {
            SystemParameters editingRow = rows.get(row);
            boolean ok = editingRow.update();
            if (!ok) {
                String message = editingRow.getLastErrorMessage();
                if (message == null) {
                    message = "Insert/update failed - no further details available.";
                }
                Common.showMessage(parentFrame, "Insert/Update Failure", message);
            }
            return ok;
        } catch (IndexOutOfBoundsException aix) {
            return true;
        }
    }

    @Override
    public boolean deleteRow(int row) {
        SystemParameters editingRow = rows.get(row);
        boolean OK = editingRow.delete();
        // The row is removed from the list and the view only after the store delete succeeds, so
        // the two never diverge on failure.
        if (OK) {
            rows.remove(row);
            super.fireTableRowsDeleted(row, row);
            return true;
        } else {
            String message = editingRow.getLastErrorMessage();
            if (message == null) {
                // Delete failures reuse the insert/update failure wording.
                message = "Insert/update failed - no further details available.";
            }
            Common.showMessage(parentFrame, "Insert/Update Failure", message);
            return false;
        }
    }

    /**
     * Undo edits, restoring row back to state it was in before the editing
     * started.
     * @param row row to undo
     * @return true if successful
     */
    @Override
    public boolean undoRowEdits(int row) {
        // If storeRowBeforeEditing failed or was never called, this puts null, or a copy of
        // another row, into the list.
        rows.set(row, savedRow);
        fireTableRowsUpdated(row, row);
        return true;
    }

    /**
     * Write out a copy of the current row to support undo editing
     * @param row row to copy
     */
    @Override
    public void storeRowBeforeEditing(int row) {
        try {
            savedRow = (SystemParameters) rows.get(row).clone();
        } catch (CloneNotSupportedException ex) {
            // On failure, savedRow keeps its previous value.
            logger.error(ex);
        }
    }

    /**
     * Save an updated cell as part of editing a row.
     * 
     * If the underlying store does not directly support cell level updates, it
     * just needs to stash it into the object ready for it to be committed 
     * by a call to saveEditedRow()
     * @param value new value
     * @param aRow row being edited
     * @param aColumn column being edited
     * @return true if successful (usually, only false if discrete database updates of the cells are used)
     */
    @Override
    public boolean updateCell(Object value, int aRow, int aColumn) {
        SystemParameters row = rows.get(aRow);
        boolean ok = row.setColumn(aColumn, value);
        if (ok) {
            fireTableCellUpdated(aRow, aColumn);
        }
        return ok;
    }

    /**
     * Check if a cell is editable
     * 
     * @param row row
     * @param column column
     * @return true if the cell is editable.
     */
    @Override
    public boolean isCellReallyEditable(int row, int column) {
        SystemParameters focusedRow = rows.get(row);
        // The key column (0) can be set only on rows not yet stored; existing rows keep their key.
        if (column == 0) {
            if (focusedRow.isNew()) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Set the parentFrame for this collection.
     * 
     * @param parent the parent frame
     */
    public void setParentFrame(JFrame parent) {
        parentFrame = parent;
    }

    @Override
    public int[] getColumnWidths() {
        // One width per column, in pixels: 85 for the first column, 250 for the second.
        return new int[]{85, 250};
    }

    @Override
    public Object getSelectedRow(int row) {
        // Negative row values are not checked here and throw from rows.get.
        if (row < rows.size()) {
            return rows.get(row);
        } else {
            return null;
        }
    }

    void updateRow(int intValue) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
