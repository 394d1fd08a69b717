/*
 * Presents a list of NNSMenuItem objects as a Swing table model and carries out the
 * EditableTableInterface editing steps on that list. Reads pass through getValueAt to each item's
 * getColumn. Edits skip setValueAt and go through updateCell to the item's Object-typed setters,
 * which mark the item edited. saveEditedRow then stores the item through update, and deleteRow
 * removes it from the database before removing it from the list. storeRowBeforeEditing and
 * undoRowEdits keep one clone for rollback, so an undo must follow a store for the same row.
 */
package org.bratezo.core.dbms;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.util.SQLWrapper;

public class NNSMenuItemCollection extends AbstractTableModel implements EditableTableInterface {

    protected JFrame parentFrame = null; // For showing dialog boxes etc.
    private ArrayList<NNSMenuItem> rows = new ArrayList<NNSMenuItem>();
    protected SQLWrapper query;
    boolean DEBUG = true;
    private boolean autoClearData = true;
    /**
     * One slot shared by all rows; each storeRowBeforeEditing call overwrites it.
     */
    protected NNSMenuItem savedRow; // Used only for doing row editing. Contents are volatile!

    public NNSMenuItemCollection() {
        super();
        query = new SQLWrapper();
    }

    public void loadFromPersistentStore() {
        rows = NNSMenuItem.selectAll();
    }

    /**
     * Queries the database again only when the list is null or empty; otherwise it returns the
     * cached list.
     */
    public ArrayList<NNSMenuItem> getDataSet() {
        if (rows == null || rows.size() == 0) {
            rows = NNSMenuItem.selectAll();
        }
        return rows;
    }

    /**
     * Returns the cached list without querying, unlike NNSMenuItem.selectAll.
     */
    public ArrayList<NNSMenuItem> selectAll() {
        return rows;
    }

    public String getColumnName(int column) {
        return NNSMenuItem.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return NNSMenuItem.getColumnClass(column);
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return NNSMenuItem.getColumnClasses().length;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        NNSMenuItem row = rows.get(rowIndex);
        return row.getColumn(columnIndex);
    }

    /**
     * Edits must go through updateCell, whose setters can reject a value and report it by
     * returning false.
     */
    public void setValueAt(Object value, int aRow, int aColumn) {
        throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
    }

    /**
     * The new item is marked new, so its first save inserts it and its action code cell stays
     * editable until then.
     */
    public boolean addRow(int row) {
        NNSMenuItem newRow = new NNSMenuItem();
        newRow.setNew(true);
        rows.add(row, newRow);
        this.fireTableRowsInserted(row, row);
        return true;
    }

    public boolean updateRow(int focusedRow) {
        return saveEditedRow(focusedRow);
    }

    /**
     * An index outside the list counts as success. On failure a dialog is shown only when the item
     * left failure text.
     */
    public boolean saveEditedRow(int focusedRow) {
        try {
            NNSMenuItem editingRow = rows.get(focusedRow);
            boolean ok = editingRow.update();
            if (ok) {
                return true;
            }
            else {
                String message = editingRow.getErrorMessage();
                if (!message.isEmpty()) {
                    Common.showMessage(parentFrame, "Insert/Update Failure", message);
                }
            }
        }
        catch (IndexOutOfBoundsException aix) {
            return true;
        }
        return false;
    }

    public boolean deleteRow(int focusedRow) {
        if (DEBUG) {
            System.out.println("JavaPrograms:deleteRow: Firing code to delete row " + focusedRow);
        }

        // The database delete comes first; on failure the list and table stay unchanged.
        NNSMenuItem row = rows.get(focusedRow);
        boolean OK = row.delete();
        if (OK) {
            rows.remove(focusedRow);
            super.fireTableRowsDeleted(focusedRow, focusedRow);
            return true;
        }
        else {
            String message = row.getErrorMessage();
            if (!message.isEmpty()) {
                Common.showMessage(parentFrame, "Deletion Failure", message);
            }
            return false;
        }
    }

    /**
     * Puts back the clone taken by storeRowBeforeEditing; with no earlier store, savedRow may be
     * null or belong to another row.
     */
    public boolean undoRowEdits(int row) {
        rows.set(row, savedRow);
        fireTableRowsUpdated(row, row);
        return true;
    }

    public void storeRowBeforeEditing(int focusedRow) {
        try {
            NNSMenuItem row = rows.get(focusedRow);
            savedRow = (NNSMenuItem) row.clone();
        }
        catch (CloneNotSupportedException ex) {
            Logger.getLogger(NNSMenuItemCollection.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public boolean updateCell(Object value, int focusedRow, int column) {
        NNSMenuItem row = rows.get(focusedRow);
        if (column == 0) {
            return row.setMenuCode(value);
        }
        else if (column == 1) {
            return row.setActionCode(value);
        }
        else if (column == 2) {
            return row.setShortDescription(value);
        }
        else if (column == 3) {
            return row.setFullDescription(value);
        }
        else if (column == 4) {
            return row.setClassName(value);
        }
        else if (column == 5) {
            return row.setSortOrder(value);
        }
        else if (column == 6) {
            return row.setAccessLevel(value);
        }
        else {
            return false;
        }
    }

    public boolean isCellEditable(int row, int column) {
        return true;
    }

    /**
     * isCellEditable allows every cell, so this is the real check: the action code column (1) is
     * editable only on new items, because it is the primary key.
     */
    public boolean isCellReallyEditable(int focusedRow, int column) {
        NNSMenuItem row = rows.get(focusedRow);
        if (column == 1) {
            if (row.isNew()) {
                return true;
            }
            else {
                return false;
            }
        }
        return true;
    }

    public void setParentFrame(JFrame parent) {
        parentFrame = parent;
    }

    /**
     * Returns null for an index at or past the end of the list; a negative index throws
     * IndexOutOfBoundsException.
     */
    NNSMenuItem getRow(Integer currentRow) {
        if (rows != null) {
            if (currentRow.intValue() < rows.size()) {
                return rows.get(currentRow.intValue());
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }
}
