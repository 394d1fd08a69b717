package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

/**
 * Editable table model of state codes; edits go through updateCell, not setValueAt.
 */
public class StateCodesCollection extends AbstractTableModel implements EditableTableInterface, ExtendedTableMetaData{
    private static Logger logger = Logger.getLogger(StateCodesCollection.class.getName());

    private JFrame parentFrame = null;
    private ArrayList<StateCodes> rows = null;
    private StateCodes savedRow = null;

    public StateCodesCollection() {
        // NOOP
    }


    /**
     * Loads all state codes from the persistent store into this collection.
     */
    public void loadFromPersistentStore(){
        // Until this runs, rows is null, so getRowCount returns 0 but the other row methods would
        // throw.
        rows = StateCodes.selectAll();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount() {
        if (rows != null) {
            return rows.size();
        }
        return 0;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int column) {
        return StateCodes.getColumnName(column);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
     */
    @Override
    public Class getColumnClass(int column) {
        return StateCodes.getColumnClass(column);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        return StateCodes.getColumnCount();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        // Always true; the per-cell rule lives in isCellReallyEditable.
        return true;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */

    @Override
    public Object getValueAt(int aRow, int aColumn) {
        StateCodes row = rows.get(aRow);
        return row.getColumn(aColumn);
    }
    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    @Override
    public void setValueAt(Object value, int aRow, int aColumn) {
        throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
    }

    @Override
    public boolean addRow(int row) {
        StateCodes newRow  = new StateCodes();
        newRow.setNew(true);
        // A new row is marked as new so its key column stays editable until it is saved.
        rows.add(row,newRow);
        fireTableRowsInserted(row, row);
        return true;
    }

    /**
     * Persists the row; errors are shown to the user and the result is returned so the caller can
     * keep editing.
     */
    @Override
    public boolean saveEditedRow(int row) {
        try{
            StateCodes editingRow = rows.get(row);
            boolean ok = editingRow.update();
            if (!ok) {
                String message = editingRow.getLastErrorMessage();
                if (message == null || message.trim().isEmpty()) {
                    message = "SQL Error - no further details available; check command window.";
                }
                Common.showMessage(parentFrame, "Insert/Update Error", message);
            }
            return ok;
        } catch(IndexOutOfBoundsException aix) {
            // treated as non-fatal.
            return true;
        }
    }


    @Override
    public boolean deleteRow(int row) {
        StateCodes editingRow = rows.get(row);
        boolean OK = editingRow.delete();
        if (OK) {
            // The row is removed from the model only after the database delete succeeds.
            rows.remove(row);
            super.fireTableRowsDeleted(row,row);
            return true;
        }
        return false;
    }

    @Override
    public boolean undoRowEdits(int row){
        // Relies on storeRowBeforeEditing having run for this row; savedRow holds a single
        // snapshot shared across all rows.
        rows.set(row, savedRow);
        fireTableRowsUpdated(row, row);
        return true;
    }

    @Override
    public void storeRowBeforeEditing(int row) {
        try {
            // The row is cloned so later cell edits do not alter the snapshot.
            savedRow = (StateCodes) rows.get(row).clone();
        } catch (CloneNotSupportedException ex) {
            logger.error(ex);
        }
    }

    /**
     * Update one cell of a row; setValueAt(...) is not supported.
     *
     * @param value the new value for the cell
     * @param aRow the row number of the row in question
     * @param aColumn the column number of the column in question
     * @return true if the row accepted the value
     */
    @Override
    public boolean updateCell(Object value, int aRow, int aColumn) {
        StateCodes row = rows.get(aRow);
        boolean ok = row.setColumn(aColumn, value);
        if (ok) {
            fireTableCellUpdated(aRow,aColumn);
        }
        return ok;
    }


    @Override
    public boolean isCellReallyEditable(int row, int column) {
        StateCodes focusedRow = rows.get(row);
        // Column 0 is the primary key and is editable only on rows not yet saved.
        if (column == 0) {
            // only allow current value to be editable if it's a new record.
            if (focusedRow.isNew()){
                return true;
            } else {
                return false;
            }
        } else {
            // all except the primary key are editable
            return true;
        }
    }


    public void setParentFrame(JFrame parent) {
        parentFrame = parent;
    }

    @Override
    public int[] getColumnWidths() {
        // Widths for the two columns, in the order the StateCodes columns are listed.
        return new int[]{85,250};
    }


    /**
     * The object in the row selected by the user
     */
    @Override
    public Object getSelectedRow(int row){
      // Returns null for a row past the end, but a negative row still throws.
      if (row < rows.size()) {
          return (Object)rows.get(row);
      }
      return null;
    }
    void updateRow(int rowNumber) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public ArrayList<StateCodes> selectAll(){
        return rows;
    }
}
