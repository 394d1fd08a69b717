/*
 * A table model for the sample type code list, holding the SampleTypeCodes rows that
 * loadFromPersistentStore reads. Generic setValueAt is refused; edits go through updateCell, which
 * lets the row accept or reject each value. saveEditedRow writes a row to the database and shows
 * any error in a dialog over parentFrame. storeRowBeforeEditing keeps a clone that undoRowEdits
 * puts back, so the two are called in that order for the same row. Column 0 is the key and can be
 * edited only on new rows.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class SampleTypeCodesCollection extends AbstractTableModel implements EditableTableInterface, ExtendedTableMetaData {

    private static Logger logger = Logger.getLogger(SampleTypeCodesCollection.class.getName());
    private JFrame parentFrame = null;
    /**
     * Stays null until loadFromPersistentStore runs. getRowCount treats null as zero, but the
     * other row methods need the list loaded.
     */
    private ArrayList<SampleTypeCodes> rows = null;
    /**
     * One snapshot is shared by all rows, so only the most recently stored row can be restored.
     */
    private SampleTypeCodes savedRow = null;

    public void loadFromPersistentStore() {
        rows = SampleTypeCodes.selectAll();
    }

    public int getRowCount() {
        if (rows != null) {
            return rows.size();
        } else {
            return 0;
        }
    }

    public String getColumnName(int column) {
        return SampleTypeCodes.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return SampleTypeCodes.getColumnClass(column);
    }

    public int getColumnCount() {
        return SampleTypeCodes.getColumnCount();
    }

    public boolean isCellEditable(int row, int column) {
        // Every cell reports as editable to Swing; the per-cell rule lives in
        // isCellReallyEditable.
        return true;
    }

    public Object getValueAt(int aRow, int aColumn) {
        SampleTypeCodes row = rows.get(aRow);
        return row.getColumn(aColumn);
    }

    public void setValueAt(Object value, int aRow, int aColumn) {
        throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
    }

    public boolean addRow(int row) {
        SampleTypeCodes newRow = new SampleTypeCodes();
        // Marking the row new is what lets isCellReallyEditable open its key column.
        newRow.setNew(true);
        // The index must be between 0 and the row count. Passing the count appends, which is what
        // the table's insert button does.
        rows.add(row, newRow);
        fireTableRowsInserted(row, row);
        return true;
    }

    public boolean saveEditedRow(int row) {
        try {
            SampleTypeCodes editingRow = rows.get(row);
            boolean ok = editingRow.update();
            if (!ok) {
                String message = editingRow.getLastErrorMessage();
                // A generic message is used when the row gives no error text.
                if (message == null || message.trim().isEmpty()) {
                    message = "SQL Error - no further details available; check command window.";
                }
                Common.showMessage(parentFrame, "Insert/Update Error", message);
            }
            return ok;
        } catch (IndexOutOfBoundsException aix) {
            // Thrown when the row is not yet in the table.
            return true;
        }
    }

    public boolean deleteRow(int row) {
        SampleTypeCodes editingRow = rows.get(row);
        boolean OK = editingRow.delete();
        // The row leaves the model only after the database delete succeeds, so the list keeps
        // matching stored data.
        if (OK) {
            rows.remove(row);
            super.fireTableRowsDeleted(row, row);
            return true;
        }
        return false;
    }

    public boolean undoRowEdits(int row) {
        // reset the current row definition for use next time it is loaded
        // into the current row
        rows.set(row, savedRow);
        fireTableRowsUpdated(row, row);
        return true;
    }

    public void storeRowBeforeEditing(int row) {
        try {
            // A clone is stored rather than the live row. If cloning fails, the error is logged
            // and the earlier snapshot is kept.
            savedRow = (SampleTypeCodes) rows.get(row).clone();
        } catch (CloneNotSupportedException ex) {
            logger.error(ex);
        }
    }

    public boolean updateCell(Object value, int aRow, int aColumn) {
        SampleTypeCodes row = rows.get(aRow);
        // The change event fires only when the row accepts the value.
        boolean ok = row.setColumn(aColumn, value);
        if (ok) {
            this.fireTableCellUpdated(aRow, aColumn);
        }
        return ok;
    }

    public boolean isCellReallyEditable(int row, int column) {
        SampleTypeCodes focusedRow = rows.get(row);
        if (column == 0) { // key column
            if (focusedRow.isNew()) {
                return true;
            } else {
                return false; // key column only editable on new rows
            }
        }
        return true;
    }

    public void setParentFrame(JFrame parent) {
        parentFrame = parent;
    }

    public int[] getColumnWidths() {
        // Pixel widths for the first two columns: 85 for the key and 250 for the next.
        return new int[]{85, 250};
    }

    public Object getSelectedRow(int row) {
        // A row past the end gives null, while a negative row throws from ArrayList.get.
        if (row < rows.size()) {
            return rows.get(row);
        }
        return null;
    }

    void updateRow(int row) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public ArrayList<SampleTypeCodes> selectAll() {
        // Returns the live list that backs the table, so changes to it show in the model.
        return rows;
    }
}
