/*
 * Serves a Swing table of DiagnosisTests rows, loaded for one master diagnosis or for all of them.
 * Saving, deleting and field checks are left to each DiagnosisTests row; this model relays the
 * outcome to table listeners and shows save errors against parentFrame. A single backup copy,
 * savedRow, serves the undo cycle, so storeRowBeforeEditing must run on a row before undoRowEdits
 * restores that same row. setMasterDiagnosis has to come before loadFromPersistentStore, which
 * replaces the whole row list.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

/**
 * Table model over the DiagnosisTests rows linking tests to a diagnosis. Edits go through
 * updateCell and saveEditedRow, never setValueAt.
 */
public class DiagnosisTestsCollection extends AbstractTableModel implements EditableTableInterface, ExtendedTableMetaData {
    private static Logger logger = Logger.getLogger(DiagnosisTestsCollection.class.getName());
    /**
     * Owner of the error dialogs; null until setParentFrame is called.
     */
    private JFrame parentFrame = null;
    private ArrayList<DiagnosisTests> rows = new ArrayList<DiagnosisTests>();
    /**
     * Holds one row only, the one most recently stored before editing.
     */
    private DiagnosisTests savedRow = null;
    /** When set, only its tests are listed and new rows take its code. */
    private DiagnosisHeader masterDiagnosis = null;

    /**
     * Does not reload; the new filter applies at the next loadFromPersistentStore and to rows
     * added afterwards.
     */
    public void setMasterDiagnosis(DiagnosisHeader dh) {
        masterDiagnosis = dh;
    }

    public void loadFromPersistentStore() {
        if (masterDiagnosis != null)
            rows = DiagnosisTests.selectAllTestsForDiagnosis(masterDiagnosis);
        else
            rows = DiagnosisTests.selectAll();
    }

    public int getRowCount() {
        return rows.size();
    }

    public String getColumnName(int column) {
        return DiagnosisTests.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return DiagnosisTests.getColumnClass(column);
    }

    public int getColumnCount() {
        return DiagnosisTests.getColumnCount();
    }

    /**
     * Every cell passes this check; the real per-cell rule is isCellReallyEditable.
     */
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    public Object getValueAt(int aRow, int aColumn) {
        return rows.get(aRow).getColumn(aColumn);
    }

    public void setValueAt(Object value, int aRow, int aColumn) {
        throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
    }

    public boolean addRow(int row) {
        DiagnosisTests newRow = new DiagnosisTests();
        newRow.setNew(true);
        // New rows default to a single test, a value updateCell accepts.
        newRow.setSingleTest("Y");
        if (masterDiagnosis != null)
            newRow.setDiagnosisCode(masterDiagnosis.getDiagnosisCode());
        rows.add(row, newRow);
        fireTableRowsInserted(row, row);
        return true;
    }

    public boolean saveEditedRow(int row) {
        // An index past the end of the list is treated as already saved and returns true.
        try {
            DiagnosisTests editingRow = rows.get(row);
            boolean ok = editingRow.update();
            if (!ok) {
                String message = editingRow.getLastErrorMessage();
                // Falls back to a fixed text when the row left no message, so the dialog is never
                // blank.
                if (message == null || message.trim().isEmpty())
                    message = "SQL Error - no further details available; check command window.";
                Common.showMessage(parentFrame, "Insert/Update Error", message);
            }
            return ok;
        } catch (IndexOutOfBoundsException aix) {
            return true;
        }
    }

    public boolean deleteRow(int row) {
        DiagnosisTests editingRow = rows.get(row);
        if (editingRow.isNew() || editingRow.delete()) {
            // A row never stored only leaves the list.
            rows.remove(row);
            fireTableRowsDeleted(row, row);
            return true;
        }
        return false;
    }

    public boolean undoRowEdits(int row) {
        // Puts back whatever savedRow holds, without checking which row it came from.
        rows.set(row, savedRow);
        fireTableRowsUpdated(row, row);
        return true;
    }

    public void storeRowBeforeEditing(int row) {
        try {
            savedRow = (DiagnosisTests) rows.get(row).clone();
        } catch (CloneNotSupportedException ex) {
            logger.error(ex);
        }
    }

    /**
     * The test code is stored upper case and the single test flag must be Y or N.
     */
    public boolean updateCell(Object value, int aRow, int aColumn) {
        if (value instanceof String) {
            value = ((String) value).trim().toUpperCase();
            // Column 2 is checked after upper-casing, so " y " becomes "Y" and is accepted, while
            // "yes" becomes "YES" and is refused; values that are not strings skip both steps.
            if (aColumn == 2 && !value.equals("Y") && !value.equals("N")) {
                Common.showMessage(parentFrame, "Invalid Value", "Single test must be Y or N.");
                return false;
            }
        }
        boolean ok = rows.get(aRow).setColumn(aColumn, value);
        if (ok)
            fireTableCellUpdated(aRow, aColumn);
        return ok;
    }

    /**
     * The diagnosis code can only be typed on new rows with no master diagnosis.
     */
    public boolean isCellReallyEditable(int row, int column) {
        if (column == 0)
            return masterDiagnosis == null && rows.get(row).isNew();
        return true;
    }

    public void setParentFrame(JFrame parent) {
        parentFrame = parent;
    }

    public int[] getColumnWidths() {
        // Three widths, in column order.
        return new int[] {100, 100, 80};
    }

    public Object getSelectedRow(int row) {
        // An index past the end gives null; a negative one still throws.
        if (row < rows.size())
            return rows.get(row);
        return null;
    }
}
