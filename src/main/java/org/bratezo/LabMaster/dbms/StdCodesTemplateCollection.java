/*
 * Backs an editable Swing grid of StdCodesTemplate rows. It holds an in-memory list loaded either
 * for every record or for one test code, and it takes column names, types, count and widths from
 * static methods on StdCodesTemplate. Editing works in steps: storeRowBeforeEditing keeps a clone
 * of the row, updateCell writes values into the live row, and saveEditedRow persists it (showing a
 * dialog on failure) or undoRowEdits puts the clone back. One of the load methods must run before
 * any row access, and setTest must be called before addRow for new rows to get a test code.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

/**
 * Collection of StdCodesTemplate objects for easy viewing/maintenance
 *
 */
public class StdCodesTemplateCollection extends AbstractTableModel implements EditableTableInterface, ExtendedTableMetaData {

    private static Logger logger = Logger.getLogger(StdCodesTemplateCollection.class.getName());
    private JFrame parentFrame = null;
    private TestHeader selectedTest = null;
    /**
     * Stays null until loadFromPersistentStore or loadCodesForTest runs; only getRowCount checks
     * for null, so every other row method needs a prior load.
     */
    private ArrayList<StdCodesTemplate> rows = null;
    /**
     * Holds a single clone, from the most recent storeRowBeforeEditing call, whichever row that
     * was.
     */
    private StdCodesTemplate savedRow = null;

    public void loadFromPersistentStore() {
        this.rows = StdCodesTemplate.selectAll();
    }
    
    public void loadCodesForTest(String selectedTest) {
        this.rows = StdCodesTemplate.selectAllCodesForTest(selectedTest);
    }

    @Override
    public int getRowCount() {
        if (this.rows != null) return this.rows.size();
        else return 0;
    }

    @Override
    public String getColumnName(int col) {
        return StdCodesTemplate.getColumnName(col);
    }

    @Override
    public Class getColumnClass(int col) {
        return StdCodesTemplate.getColumnClass(col);
    }

    @Override
    public int getColumnCount() {
        return StdCodesTemplate.getColumnCount();
    }

    @Override
    public boolean isCellEditable(int arow, int col) {
        // Every cell passes Swing's check; the per-row rule that actually limits editing is in
        // isCellReallyEditable.
        return true;
    }

    @Override
    public Object getValueAt(int aRow, int col) {
        StdCodesTemplate row = this.rows.get(aRow);
        return row.getColumn(col);
    }

    @Override
    public void setValueAt(Object value, int aRow, int col) {
        // Values are written through updateCell instead, which fires a cell-updated event only
        // when the row accepts the value.
        throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
    }

    @Override
    public boolean addRow(int newRowNumber) {
        StdCodesTemplate newRow = new StdCodesTemplate();
        // Flagging the row as new is what lets isCellReallyEditable open column 0 for it.
        newRow.setNew(true);
        if(selectedTest!=null)
            newRow.setTestCode(selectedTest.getTestCode());
         // Inserting at an index shifts later rows down; with 3 rows, index 3 appends, while index
         // 4 throws IndexOutOfBoundsException.
         rows.add(newRowNumber,newRow);
         this.fireTableRowsInserted(newRowNumber,newRowNumber);
        return true;
    }

    @Override
    public boolean saveEditedRow(int selectedRow) {
        try {
            StdCodesTemplate editingRow = this.rows.get(selectedRow);
            // update reports failure by returning false; its last error message is shown, or a
            // generic text if that message is null or blank.
            boolean ok = editingRow.update();
            if (!ok) {
                String message = editingRow.getLastErrorMessage();
                if (message == null || message.trim().isEmpty()) {
                    message = "SQL Error - no further details available; check command window.";
                }
                Common.showMessage(this.parentFrame, "Insert/Update Error", message);
            }
            return ok;
        } catch (IndexOutOfBoundsException aix) {
            return true; // TODO - Why?
        }
    }

    @Override
    public boolean deleteRow(int rowNumber) {
        StdCodesTemplate editingRow = this.rows.get(rowNumber);
        boolean OK = editingRow.delete();
        if (OK) {
            // The row leaves the list and the grid only after the persistent delete succeeds, so a
            // failed delete leaves the view unchanged.
            this.rows.remove(rowNumber);
            super.fireTableRowsDeleted(rowNumber, rowNumber);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean undoRowEdits(int rowNumber) {
        // Restores whatever clone storeRowBeforeEditing last saved, so that call must have been
        // made for this same row.
        this.rows.set(rowNumber, this.savedRow);
        this.fireTableRowsUpdated(rowNumber, rowNumber);
        return true;
    }

    @Override
    public void storeRowBeforeEditing(int row) {
        try {
            // A clone is stored so that the list entry can be edited in place while this copy is
            // kept for undoRowEdits.
            this.savedRow = (StdCodesTemplate) this.rows.get(row).clone();
        } catch (CloneNotSupportedException ex) {
            logger.error(ex);
        }
    }

    @Override
    public boolean updateCell(Object value, int row, int column) {
        StdCodesTemplate row2 = this.rows.get(row);
        boolean ok = row2.setColumn(column, value);

        if (ok) this.fireTableCellUpdated(row, column);
        return ok;
    }

    @Override
    public boolean isCellReallyEditable(int row, int col) {
        StdCodesTemplate focusedRow = this.rows.get(row);
        // Column 0 is editable only on rows created by addRow; existing rows keep it fixed, and
        // every other column is always editable.
        if (col==0) {
            if (focusedRow.isNew())
                return true;
            else
                return false;
        }
        else
            return true;
    }

    public void setParentFrame(JFrame parent) {
        this.parentFrame = parent;
    }

    @Override
    public int[] getColumnWidths() {
        return StdCodesTemplate.getColumnWidths();
    }

    @Override
    public Object getSelectedRow(int row) {
        // Past the end this returns null; a negative index still reaches ArrayList.get and throws.
        if (row < this.rows.size())
            return this.rows.get(row);
        return null;
    }

    void updateRow(int row) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public ArrayList<StdCodesTemplate> selectAll() {
        // Hands back the model's own list, not a copy.
        return this.rows;
    }

    void setTest(TestHeader test) {
        this.selectedTest = test;
    }
}
