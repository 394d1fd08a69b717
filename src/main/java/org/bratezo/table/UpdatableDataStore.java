package org.bratezo.table;

import java.util.Vector;

/**
 * Data store which allows records to be edited.
 *
 * Must set a checker and use updateCell to make updates, not setValueAt.
 */
public class UpdatableDataStore extends DataStore implements EditableTableInterface {

    private boolean DEBUG = false;

    /**
     * Used to perform validation checks on all individual column fields on the current row
     */
    ColumnValidator columnChecker[];
    /**
     * Used to perform validation checks on the row contents
     */
    RowValidator rowChecker;

    public UpdatableDataStore() {
    }

    public UpdatableDataStore(final ColumnValidator colChecker[]) {
        this.columnChecker = colChecker;
    }

    public UpdatableDataStore(final ColumnValidator colChecker[], final RowValidator rowChecker) {
        this.columnChecker = colChecker;
        this.rowChecker = rowChecker;
    }

    public boolean removeRow(int row) {
        return deleteRow(row);
    }

    @Override
    public boolean deleteRow(final int row) {
        // The row validator is asked first; it both decides and may carry out the underlying
        // removal checks. The validator is required here, and a null rowChecker throws.
        final boolean OK = rowChecker.deleteRow(getRow(row));
        if (OK) {
            super.deleteRow(row);
            // Caches the values of the row that now holds focus, so a later undo restores the
            // right data.
            if (row < getRowCount()) {
                setNewRowValues(row);
            } else {
                setNewRowValues(getRowCount() - 1);
            }
        }
        return OK;
    }

    @Override
    public boolean addRow(final int row) {
        addBlankRow(row);
        return true;
    }

    /**
     * Insert a blank row at the specified location.
     */
    @Override
    public void addBlankRow(final int row) {

        for (int i = 0; i < columnChecker.length; ++i) {
            columnChecker[i].setCellEditableForInsert(true);
        }
        rowChecker.setNewRowStatus(true);

        super.addBlankRow(row);

    }

    public void setColumnValidators(final ColumnValidator colChecker[]) {
        this.columnChecker = colChecker;
    }

    public void setRowValidator(final RowValidator rowChecker) {
        this.rowChecker = rowChecker;
    }

    //interconnects view with data store
    public boolean modifyRow(final int row) {
        return updateTable(row);
    }

    /*
     * Returns true if changes validate as OK.
     */
    public boolean updateTable(final int row) {

        // Tables without a row validator are read-only, so they always report success.
        if (rowChecker != null) { //not all tables have changeable data!
            if (row < getRowCount()) {
                boolean rowOK = rowChecker.isValidRow(getRow(row));
                // The first valid save of an inserted row ends insert mode, locking insert-only
                // columns again.
                if (rowOK && rowChecker.getNewRowStatus()) {
                    //change status of cells that used insertable state to standard
                    for (int i = 0; i < columnChecker.length; ++i) {
                        columnChecker[i].resetEditStatus();
                    }
                    rowChecker.setNewRowStatus(false);
                }
                return rowOK;
            } else {
                System.out.println("UpdatableDataStore: updateTable: row " + row + " out of range!");
                // An out-of-range row, such as -1 before any selection, is treated as nothing to
                // save so navigation is not blocked.
                return true;
            }
        }
        return true;

    }

    public boolean undoModifications(final int row) {
        undoRowEdits(row);
        return true;
    }

    /**
     * Replace row data in table itself with cached pre-edit data
     */
    @Override
    public boolean undoRowEdits(int row) {
        // The cached values come from initialiseRow, which runs on row selection. Each one is
        // written through super.setValueAt, because this class's own setValueAt ignores writes.
        Vector oldData = rowChecker.getOriginalData();

        for (int i = 0; i < oldData.size(); ++i) {
            super.setValueAt(oldData.elementAt(i), row, i);
        }
        //signal to table that its contents have been updated
        super.fireTableDataChanged();
        return true;
    }

    /**
     * Instructs data store to update the specified cell in the view
     * and store it in the underlying vectors. Checks with the
     * columnChecker to be sure it's a valid change.
     */
    @Override
    public boolean updateCell(Object newVal, int row, int col) {


        // A null entry in the column validator array throws here. A rejected value leaves the cell
        // unchanged and makes the caller's stopCellEditing report failure.
        if (columnChecker[col].isValid(newVal)) {
            super.setValueAt(newVal, row, col);
            return true;
        } else {
            System.out.println("TableModel doesn't like the value " + newVal);
            return false;
        }

    }

    /*
     * do NOT use setValueAt to update data store, use updateCell!
     */
    @Override
    public void setValueAt(Object newVal, int row, int col) {
        System.err.println("UpdatableDataStore: DO NOT USE setValueAt, use updateCell!");
    }//setValueAt

    public void setSavedRow(int row) {
        setNewRowValues(row);
    }

    public void setNewRowValues(int row) {
        rowChecker.initialiseRow(getRow(row));
    }

    /**
     * Used to determine whether to allow table cell editing at all
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        return isCellReallyEditable(row, column);
    }

    /**
     * Used to determine whether to pass edit events on to table editor
     */
    @Override
    public boolean isCellReallyEditable(int row, int column) {

        // A column without a validator is never editable.
        if (columnChecker[column] != null) {
            return columnChecker[column].isCellEditable();
        }
        return false;
    }

    @Override
    public boolean saveEditedRow(int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void storeRowBeforeEditing(int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
