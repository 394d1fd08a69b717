/*
 * Swing table model over a list of LoadMetadataValues rows that also implements the editable-table
 * interface for adding, saving, deleting and undoing rows. Rows are loaded by
 * loadFromPersistentStore or loadDataForLoadHeader. Each row object persists itself while the
 * model keeps the list in step and fires table events. Edits must go through updateCell because
 * setValueAt always throws. Undo depends on storeRowBeforeEditing having saved a clone first, and
 * the frame given to setParentFrame owns the error dialogs.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class LoadMetadataValuesCollection extends AbstractTableModel implements EditableTableInterface,
        ExtendedTableMetaData {

    private static Logger logger = Logger.getLogger(LoadMetadataValuesCollection.class.getName());

    protected JFrame parentFrame = null;
    protected ArrayList<LoadMetadataValues> rows = null;
    /**
     * Only one saved row is kept, so it always holds the row stored most recently, whatever its
     * index.
     */
    private LoadMetadataValues savedRow = null;
    

    public LoadMetadataValuesCollection() {

    }

    /**
     * Load all rows from database table
     *
     */
    public void loadFromPersistentStore() {
        rows = LoadMetadataValues.selectAll();
    }

    @Override
    public int getRowCount() {

        // Before any load the list is null and the table shows as empty.
        if (rows != null) {
            return rows.size();
        }
        return 0;
    }

    public String getColumnName(int column) {
        return LoadMetadataValues.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return LoadMetadataValues.getColumnClass(column);
    }

    public int getColumnCount() {

        return LoadMetadataValues.getColumnCount();
    }

    @Override
    public boolean isCellEditable(int row, int column) {

        return true;
    }

    public Object getValueAt(int aRow, int aColumn) {

        LoadMetadataValues row = rows.get(aRow);

        return row.getColumn(aColumn);
    }

    @Override
    public void setValueAt(Object value, int aRow, int aColumn) {

        // Direct writes are refused so that every edit goes through updateCell, which reports
        // whether the row accepted the value.
        throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");

    }

    @Override
    public boolean addRow(int row) {

        LoadMetadataValues newRow = new LoadMetadataValues();

        newRow.setNew(true);

        // Fails with an index error unless row is between 0 and the current row count; a null
        // list is replaced by an empty one first.
        if (rows == null) {
            rows = new ArrayList<LoadMetadataValues>();
        }
        rows.add(row, newRow);

        fireTableRowsInserted(row, row);

        return true; //add new row should always succeed
    }

    @Override
    public boolean saveEditedRow(int row) {
        boolean ok;

        // With no rows loaded there is nothing to save, so success is reported.
        if (rows == null) return true;
        try {
            LoadMetadataValues editingRow = rows.get(row);
            // The row persists itself. On failure its last error message is shown, or a fallback
            // text when it has none.
            ok = editingRow.update();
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

        // This throws if no rows are loaded or the index is out of range. The row leaves the list
        // and the table only after its own delete succeeds; otherwise it stays and the error is
        // shown.
        LoadMetadataValues editingRow = rows.get(row);

        boolean OK = editingRow.delete();

        if (OK) {

            rows.remove(row);

            super.fireTableRowsDeleted(row, row);

            return true;

        } else {
            String message = editingRow.getLastErrorMessage();
            if (message == null) {
                message = "Insert/update failed - no further details available.";
            }
            Common.showMessage(parentFrame, "Insert/Update Failure", message);
        }

        return false;
    }

    @Override
    public boolean undoRowEdits(int row) {

        // This puts back the clone saved by storeRowBeforeEditing, so that call must come first
        // for the same index.
        rows.set(row, savedRow);
        fireTableRowsUpdated(row, row);
        return true;
    }

    @Override
    public void storeRowBeforeEditing(int row) {
        try {
            // The row is cloned so that undoRowEdits has a separate object to restore. If cloning
            // is refused, the error is only logged and savedRow keeps its earlier value.
            savedRow = (LoadMetadataValues) rows.get(row).clone();
        } catch (CloneNotSupportedException ex) {
            logger.error(ex);
        }
    }

    @Override
    public boolean updateCell(Object value, int aRow, int aColumn) {
        LoadMetadataValues row = rows.get(aRow);

        // The row applies the value itself and reports success, and listeners are told only in
        // that case.
        boolean ok = row.setColumn(aColumn, value);
        if (ok) {
            fireTableCellUpdated(aRow, aColumn);
        }

        return ok;
    }

    @Override
    public boolean isCellReallyEditable(int row, int column) {
        LoadMetadataValues focusedRow = rows.get(row);

        // the first column is only editable on new rows
        if (column == 0) {
            if (focusedRow.isNew()) {
                return true;
            }
            return false;
        }
        return true;
    }

     

    public void setParentFrame(JFrame parent) {
        parentFrame = parent;
    }

    @Override
    public int[] getColumnWidths() {
        return LoadMetadataValues.getColumnWidths();
    }

    @Override
    public Object getSelectedRow(int row) {
        // An index past the end gives null instead of throwing, but a negative index or an
        // unloaded list still throws.
        if (row < rows.size()) {
            return rows.get(row);
        }
        return null;
    }
 

    void updateRow(int intValue) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public void loadDataForLoadHeader(LoadHeader header) {
        // The rows for this header replace the list. A null result is allowed and getRowCount
        // treats it as empty. No table event is fired here.
        rows = LoadMetadataValues.selectByLoadHeaderID(header);
        if (rows != null) {
            logger.debug("Got " + rows.size() + " rows.");
        } else {
            logger.debug("Got no rows back for patient.");
        }
    }

 

}
