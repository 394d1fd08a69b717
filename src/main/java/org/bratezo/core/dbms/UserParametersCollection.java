package org.bratezo.core.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

/**
 * Data store containing user parameter details.
 * 
 */
public class UserParametersCollection extends AbstractTableModel implements EditableTableInterface, ExtendedTableMetaData {

    /** The Logger object */
    private static Logger logger =
            Logger.getLogger(UserParametersCollection.class.getName());
    private JFrame parentFrame = null;
    /**
     * Stays null until one of the load methods runs; only getRowCount guards against that.
     */
    private ArrayList<UserParameters> rows = null;
    /**
     * Holds a single undo copy, valid only for the row most recently passed to
     * storeRowBeforeEditing.
     */
    private UserParameters savedRow = null;
    /**
     * The staff member whose parameters are loaded; new rows belong to that member.
     */
    private Staff staffMember = null;

    public void loadFromPersistentStore() {
        rows = UserParameters.selectAll();
    }

    /**
     * Load user parameters into the table.
     * 
     * This is used to load the parameters associated with a specific user.
     * @param st staff record
     */
    public void loadDataForUser(Staff st) {
        // Replaces any loaded rows with those whose logon ID equals the staff ID; a null st throws
        // NullPointerException.
        rows = UserParameters.selectByLogonID(st.getStaffID());
        staffMember = st;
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
        return UserParameters.getColumnName(column);
    }

    @Override
    public Class getColumnClass(int column) {
        return UserParameters.getColumnClass(column);
    }

    @Override
    public int getColumnCount() {
        return UserParameters.getColumnCount();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Always true so every cell can reach the editor; the real per-cell check is
        // isCellReallyEditable.
        return true;
    }

    @Override
    public Object getValueAt(int aRow, int aColumn) {
        UserParameters row = rows.get(aRow);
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
        UserParameters newRow = new UserParameters();
        // Marking the row new is what makes its key column editable in isCellReallyEditable.
        newRow.setNew(true);
        if (staffMember != null) {
            newRow.setStaffID(staffMember.getStaffID());
        }
        // Throws IndexOutOfBoundsException if row is below 0 or above getRowCount(); passing
        // getRowCount() appends.
        rows.add(row, newRow);
        fireTableRowsInserted(row, row);
        return true;
    }

    @Override
    public boolean saveEditedRow(int row) {
        try {
            UserParameters editingRow = rows.get(row);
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
        UserParameters editingRow = rows.get(row);
        boolean OK = editingRow.delete();
        // The row is removed from the list and the view only after the store delete succeeds.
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
            savedRow = (UserParameters) rows.get(row).clone();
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
        UserParameters row = rows.get(aRow);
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
        UserParameters focusedRow = rows.get(row);
        // The key column (0) can be set only on rows not yet stored.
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
        return UserParameters.getColumnWidths();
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
