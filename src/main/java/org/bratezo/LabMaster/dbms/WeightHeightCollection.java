/*
 * Presents weight_height rows as a Swing table model, loading them into a list of WeightHeight
 * beans and passing column names, classes and values through to the bean's column-indexed methods.
 * Editing follows a sequence: storeRowBeforeEditing keeps a clone of the row, updateCell changes
 * the bean in memory, then saveEditedRow writes it to the database or undoRowEdits puts the clone
 * back. The list may be null after a load that found nothing, which getRowCount reports as zero
 * rows.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

/**
 * Contains all of the weight : height table entries.
 */
public class WeightHeightCollection extends AbstractTableModel
        implements EditableTableInterface,
        ExtendedTableMetaData {

    private static Logger logger = Logger.getLogger(WeightHeightCollection.class.getName());
    private JFrame parentFrame = null;
    private ArrayList<WeightHeight> rows = null;
    /**
     * Holds one saved copy, so only the row most recently passed to storeRowBeforeEditing can be
     * restored.
     */
    private WeightHeight savedRow = null;

    public void loadFromPersistentStore() {
        rows = WeightHeight.selectAll();
    }

    /**
     * Select all the weight and height entries for a given sex.
     * The selected rows become the active set.
     *
     * @param sex Sex code.
     * @see WeightHeight#getSex()
     */
    public void loadFromPersistentStore(String sex) {
        rows = WeightHeight.selectBySex(sex);
    }

    @Override
    public int getRowCount() {
        if (rows != null) {
            return rows.size();
        }
        return 0;
    }

    @Override
    public String getColumnName(int column) {
        return WeightHeight.getColumnName(column);
    }

    @Override
    public Class getColumnClass(int column) {
        return WeightHeight.getColumnClass(column);
    }

    @Override
    public int getColumnCount() {
        return WeightHeight.getColumnCount();
    }

    /**
     * Every cell reports editable to Swing; the key columns are refused separately through
     * isCellReallyEditable.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    @Override
    public Object getValueAt(int aRow, int aColumn) {
        WeightHeight row = rows.get(aRow);
        return row.getColumn(aColumn);
    }

    /**
     * Edits go through updateCell instead, which reports whether the bean accepted the value.
     */
    @Override
    public void setValueAt(Object value, int aRow, int aColumn) {
        throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
    }

    @Override
    public boolean addRow(int row) {
        WeightHeight newRow = new WeightHeight();
        newRow.setNew(true);
        rows.add(row, newRow);
        this.fireTableRowsInserted(row, row);
        return true;
    }

    @Override
    public boolean saveEditedRow(int row) {
        // Returns what WeightHeight.update returns, which is false only when an SQLException
        // occurred.
        try {
            WeightHeight editingRow = rows.get(row);
            return editingRow.update();
        } catch (IndexOutOfBoundsException aix) {
            // Edited row is now gone...
            return true;
        }
    }

    @Override
    public boolean deleteRow(int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean undoRowEdits(int row) {
        // Assumes storeRowBeforeEditing was last called for this same row, since savedRow is put
        // back at whatever index is given.
        rows.set(row, savedRow);
        fireTableRowsUpdated(row, row);
        return true;
    }

    @Override
    public void storeRowBeforeEditing(int row) {
        try {
            // If cloning fails the error is logged and the previous savedRow is kept.
            savedRow = (WeightHeight) rows.get(row).clone();
        } catch (CloneNotSupportedException ex) {
            logger.error(ex);
        }
    }

    @Override
    public boolean updateCell(Object value, int aRow, int aColumn) {
        WeightHeight row = rows.get(aRow);
        boolean ok = row.setColumn(aColumn, value);
        // The cell event fires only when setColumn accepted the value, e.g. a null, or a String in
        // a weight column, returns false and leaves the view unchanged.
        if (ok) {
            fireTableCellUpdated(aRow, aColumn);
        }
        return ok;
    }

    /**
     * Only columns outside the primary key are editable.
     *
     * @param row
     * @param column
     * @return true if the cell may be edited.
     */
    @Override
    public boolean isCellReallyEditable(int row, int column) {
        // Columns 0 and 1 are sex and height, which update and delete use in their where clause,
        // so changing them would leave the bean no longer matching its stored row.
        if (column == 0 || column == 1) {
            return false;
        }
        return true;
    }

    /**
     * Sets the immediate parent.
     *
     * @param parent
     */
    public void setParentFrame(JFrame parent) {
        this.parentFrame = parent;
    }

    @Override
    public int[] getColumnWidths() {

        return new int[]{26, 60, 85, 85, 85, 85, 85, 85};
    }

    @Override
    public Object getSelectedRow(int row) {
        // An index at or past the end gives null; a negative index is not checked here, so
        // rows.get throws.
        if (row < rows.size()) {
            return rows.get(row);
        }
        return null;
    }
}
