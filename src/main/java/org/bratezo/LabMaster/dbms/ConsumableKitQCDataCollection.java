/*
 * Swing table model over a list of ConsumableKitQCData rows that shows only the editable column
 * set, so model column n is the row's editable column n. Rows load either for all kits or, after
 * setParentKit, for one kit and test through loadCodesForTest, which includes unsaved
 * placeholders. Edits follow the EditableTableInterface calls: storeRowBeforeEditing clones a row
 * into savedRow, and updateCell pushes values through the row's setters. saveEditedRow then
 * commits the row, or undoRowEdits swaps the clone back. setValueAt is unsupported, so cell values
 * must go through updateCell.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class ConsumableKitQCDataCollection extends AbstractTableModel implements EditableTableInterface, ExtendedTableMetaData {
    private static Logger logger   = Logger.getLogger(ConsumableKitQCDataCollection.class.getName());
    private JFrame parentFrame     = null;
    /**
     * Set by setTest; addRow prefills a new row's key only when it is non-null.
     */
    protected TestHeader selectedTest     = null;
    private ConsumableKit parentKit       = null;
    protected ArrayList<ConsumableKitQCData> rows         = null;
    /**
     * One slot, holding whichever row was stored last, or null before any store.
     */
    protected ConsumableKitQCData   savedRow = null;


    public void loadFromPersistentStore() {
        rows = ConsumableKitQCData.selectAll();
    }

    /**
     * setParentKit must come first, since the kit's sequence number selects the rows.
     */
    public void loadCodesForTest(String testCode) {
        rows = ConsumableKitQCData.selectActiveCodesForTest(parentKit.getSequenceNumber(), testCode);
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
        return ConsumableKitQCData.getEditableColumnName(column);
    }

    public Class getColumnClass(int column) {
        return ConsumableKitQCData.getEditableColumnClass(column) ;
    }

    @Override
    public int getColumnCount() {
        return ConsumableKitQCData.getEditableColumnCount();
    }

    /**
     * Reports every cell as editable to Swing; the narrower rule lives in isCellReallyEditable.
     */
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    @Override
    public Object getValueAt(int aRow, int aColumn) {
        ConsumableKitQCData row = rows.get(aRow);
        return row.getEditableColumn(aColumn);
    }

    @Override
    public void setValueAt(Object value, int aRow, int aColumn) {
        throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
    }

    @Override
    public boolean addRow(int row) {
        ConsumableKitQCData newRow = new ConsumableKitQCData();
        newRow.setNew(true);
        if (selectedTest != null) {
            newRow.setSequenceNumber(parentKit.getSequenceNumber());
            newRow.setTestCode(selectedTest.getTestCode());
        }
        rows.add(row, newRow);
        fireTableRowsInserted(row, row);
        return true;
    }

    /**
     * update() inserts, skips or updates according to the row's flags. On failure it shows the
     * row's message, or a generic text when that message is null or blank. An index out of range
     * returns true.
     */
    public boolean saveEditedRow(int row) {
        try  {
            ConsumableKitQCData editingRow = rows.get(row);
            boolean ok = editingRow.update();
            if (!ok) {
                String message = editingRow.getLastErrorMessage();
                if ((message == null) || message.trim().isEmpty()) {
                    message = "SQL Error - no further details available; check command window.";
                }
                Common.showMessage(parentFrame, "Insert/Update Error", message);
            }
            return ok;
        } catch (IndexOutOfBoundsException aix) {
            // If there are no rows, nothing was saved anyway!
            return true;
        }
    }

    @Override
    public boolean deleteRow(int row) {
        ConsumableKitQCData editingRow = rows.get(row);
        boolean OK = editingRow.delete();
        if (OK) {
            rows.remove(row);
            super.fireTableRowsDeleted(row,row);
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean undoRowEdits(int row) {
        rows.set(row, savedRow);
        fireTableRowsUpdated(row, row);
        return true;
    }

    @Override
    public void storeRowBeforeEditing(int row) {
        try {
            savedRow = (ConsumableKitQCData)rows.get(row).clone();
        }  catch (CloneNotSupportedException ex) {
            logger.error(ex);
        }
    }

    /**
     * Updates a cell with data entered by the user.
     * @param value - an Object to push to the cell
     * @param aRow the index of the row
     * @param aColumn - the index of the editable column within the row.
     * @return true if the value was accepted.
     */
    public boolean updateCell(Object value, int aRow, int aColumn) {
        ConsumableKitQCData row = rows.get(aRow);
        boolean ok = row.setEditableColumn(aColumn, value);
        if (ok) {
            fireTableCellUpdated(aRow, aColumn);
        }
        return ok;
    }

    @Override
    public boolean isCellReallyEditable(int row, int column) {
        // Editable column 0 is the QC code, part of the primary key, which update() cannot change;
        // only the numeric columns are really editable.
        if (column > 0) {
            return true;
        }
        return false;
    }

    public void setParentFrame(JFrame parent) {
        parentFrame = parent;
    }
        
    /**
     * Six widths, one for each editable column.
     */
    public int[] getColumnWidths() {
        return new int[] {85, 90, 90, 90, 90, 90};
    }

    public Object getSelectedRow(int row) {
        // An index at or past the end returns null.
        if (row < rows.size()) {
            return (Object) rows.get(row);
        }
        return null;
    }

    void updateRow(int intValue) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public ArrayList<ConsumableKitQCData> selectAll() {
        return rows;
    }

    public void setTest(TestHeader test) {
        selectedTest = test;
    }

    public void setParentKit(ConsumableKit kit) {
        parentKit = kit;
    }

    /**
     * The parameter shadows the field, so the selectedTest field is not changed here; setTest sets
     * it separately.
     */
    void selectDataForTest(TestHeader selectedTest) {
        loadCodesForTest(selectedTest.getTestCode());
    }
}
