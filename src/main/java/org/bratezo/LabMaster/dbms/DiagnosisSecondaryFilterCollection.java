/*
 * Presents the secondary filter rules of one diagnosis, or of all diagnoses when none is set, as
 * an editable Swing table model. loadFromPersistentStore fills a list of DiagnosisSecondaryFilter
 * objects, and cells are read and written through their seven-column editable layout. Writes go
 * through updateCell instead of setValueAt. Save, delete and undo act per row:
 * storeRowBeforeEditing keeps a clone that undoRowEdits puts back, and saveEditedRow writes the
 * row and shows any error in a dialog over the parent frame.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class DiagnosisSecondaryFilterCollection extends AbstractTableModel implements EditableTableInterface, ExtendedTableMetaData {

    private static final Logger logger = Logger.getLogger(DiagnosisSecondaryFilterCollection.class.getName());
    private JFrame parentFrame = null;
    /**
     * Null until loaded or a row is added, and again after a load that finds nothing; getRowCount
     * reports 0 then.
     */
    private ArrayList<DiagnosisSecondaryFilter> rows = null;
    /**
     * Holds one snapshot, for the row most recently passed to storeRowBeforeEditing.
     */
    private DiagnosisSecondaryFilter savedRow = null;
    
    /**
     * When set, loading and new rows are limited to this diagnosis.
     */
    private Diagnosis masterDiagnosis=null;
    
    public void setMasterDiagnosis(Diagnosis master) {
        masterDiagnosis=master;
    }
    
    /**
     * Replaces the whole row list; call setMasterDiagnosis first to narrow it.
     */
    public void loadFromPersistentStore() {
        if (masterDiagnosis == null) {
            rows = DiagnosisSecondaryFilter.selectAll();
        } else {
            rows = DiagnosisSecondaryFilter.selectAllForDiagnosis(masterDiagnosis);
        }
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
        return DiagnosisSecondaryFilter.getColumnName(column);
    }

    @Override
    public Class getColumnClass(int column) {
        return DiagnosisSecondaryFilter.getColumnClass(column);
    }

    @Override
    public int getColumnCount() {
        return DiagnosisSecondaryFilter.getColumnCount();
    }

    /**
     * Every cell is editable, including the row number that is part of the key.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    @Override
    public boolean isCellReallyEditable(int row, int column) {
       return true;
    }

    @Override
    public Object getValueAt(int aRow, int aColumn) {
        DiagnosisSecondaryFilter row = rows.get(aRow);
        return row.getEditableColumn(aColumn);
    }

    @Override
    public void setValueAt(Object value, int aRow, int aColumn) {
       // Writes go through updateCell, which returns whether the setter accepted the value.
       throw new UnsupportedOperationException ("You cannot use setValueAt(...) method!");
    }

    public void setParentFrame(JFrame parent) {
        parentFrame = parent;

    }
    @Override
    public boolean addRow(int row) {
        // Adds an unsaved row at the given index, keyed to the master diagnosis when one is set.
        // It reaches the database only through saveEditedRow, whose update call turns into insert.
        DiagnosisSecondaryFilter newRow = new DiagnosisSecondaryFilter();
        newRow.setNew(true);
        if (masterDiagnosis!=null)
            newRow.setDiagnosis(masterDiagnosis);
        if (rows == null)
            rows = new ArrayList <DiagnosisSecondaryFilter>();

        rows.add(row,  newRow);
        fireTableRowsInserted(row, row);
        return true;
    }

    /* @return status of TRUE if update is performed, or if record is new
        * and is saved to database.  Returns FALSE if error on update or 
        * if error on saving a new record.
    */
    @Override
    public boolean saveEditedRow(int row) {
        // An index past the list counts as success.
        try {
        DiagnosisSecondaryFilter editingRow = rows.get(row);
        boolean ok = editingRow.update();

        if (!ok) {
            String lastErrorMessage = editingRow.getLastErrorMessage();
            // Uses a generic text when the row left no message.
            if ( (lastErrorMessage == null) || (lastErrorMessage.trim().isEmpty()))
                lastErrorMessage = "Insert/Update failed, no further details available.";
            Common.showMessage(parentFrame, "Insert/Update Failure", 
                    lastErrorMessage);
        }
        return ok;
        } catch (IndexOutOfBoundsException aix) {
            return true;
        }
    }

    @Override
    public boolean deleteRow(int row) {
        // The row leaves the list only after the database delete returns true, so a failed delete
        // keeps it shown.
        DiagnosisSecondaryFilter editingRow = rows.get(row);
        boolean OK = editingRow.delete();
        if (OK) {
            rows.remove(row);
            super.fireTableRowsDeleted(row,row);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean undoRowEdits(int row) {
        // Puts back the clone from storeRowBeforeEditing at this index, so it restores the right
        // data only if that call was made for the same row.
        rows.set(row, savedRow);
        fireTableRowsUpdated(row, row);
        return true;

    }

    @Override
    public void storeRowBeforeEditing(int row) {
        try {
            savedRow = (DiagnosisSecondaryFilter) rows.get(row).clone();
        } catch (CloneNotSupportedException ex) {
            logger.error(ex);
        }
    }

    @Override
    public boolean updateCell(Object value, int aRow, int aColumn) {
        DiagnosisSecondaryFilter row = rows.get(aRow);
        // Listeners are told only when the setter accepted the value; a refused null leaves the
        // cell unchanged.
        boolean ok = row.setEditableColumn(aColumn, value);
        if (ok)
            fireTableCellUpdated(aRow, aColumn);
        return ok;

    }

    @Override
    public int[] getColumnWidths() {
        return DiagnosisSecondaryFilter.getColumnWidths();
    }

    @Override
    public Object getSelectedRow(int row) {
        // An index past the list gives null instead of throwing.
        if (row < rows.size())
            return rows.get(row);
        else
            return null;
    }

    void updateRow(int intValue) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void selectDataByFilter(int focusedRow, int focusedColumn, String searchString) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
