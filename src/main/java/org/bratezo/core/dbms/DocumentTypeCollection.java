/*
 * Presents DocumentType records from the persistent store as a Swing table model and lets an
 * editable table add, edit, save, delete and undo rows. The rows live in one list filled by
 * loadFromPersistentStore, which must run before the row accessors, since they read that list
 * directly. Edits go through updateCell, because setValueAt throws. storeRowBeforeEditing keeps
 * one cloned snapshot that undoRowEdits writes back. Saves and deletes call the row object itself
 * and then fire table events so that views refresh.
 */
package org.bratezo.core.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class DocumentTypeCollection extends AbstractTableModel
implements EditableTableInterface, ExtendedTableMetaData {
    private static Logger logger = Logger.getLogger(DocumentTypeCollection.class.getName());

    /**
     * Owner of the error dialog shown by saveEditedRow; it stays null until setParentFrame is
     * called.
     */
    private JFrame parentFrame = null;

    private ArrayList<DocumentType> rows = null;

    /**
     * A single snapshot shared by all rows; undoRowEdits puts the last stored copy at whatever
     * index it is given.
     */
    private DocumentType savedRow = null;

    public DocumentTypeCollection() {
    }

    public void loadFromPersistentStore() {
        rows = DocumentType.selectAll();
    }    
    
    @Override
    public int getRowCount() {
        if(rows != null)
            return rows.size();
        return 0;
    }

    @Override
    public String getColumnName(int column) {
        return DocumentType.getColumnName(column);
    }

    @Override
    public Class getColumnClass(int column) {
        return DocumentType.getColumnClass(column);
    }

    @Override
    public int getColumnCount() {
        return DocumentType.getColumnCount();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Every cell reports editable here; the per-row rule lives in isCellReallyEditable.
        return true;
    }

    @Override
    public Object getValueAt(int aRow, int aColumn) {
        DocumentType row = rows.get(aRow);
        return row.getColumn(aColumn);
    }

    @Override
    public void setValueAt(Object value, int aRow, int aColumn) {
        // Callers must use updateCell instead, which tells them whether the value was accepted.
        throw new UnsupportedOperationException("You cannot use " +
            "setValueAt(...) method!");
    }

    @Override
    public boolean addRow(int row) {
        DocumentType newRow = new DocumentType();
        // The new flag keeps column 0 editable until the row is saved.
        newRow.setNew(true);
        // Inserting at index row shifts the later rows down by one before the insert event fires.
        rows.add(row, newRow);
        fireTableRowsInserted(row, row);
        return true;
    }

    @Override
    public boolean saveEditedRow(int row) {
        try {
            DocumentType editingRow = rows.get(row);
            boolean ok = editingRow.update();
            if(!ok) {
                String message = editingRow.getLastErrorMessage();
                // A blank or missing error message falls back to fixed text, so the dialog is
                // never empty.
                if(message == null || message.trim().isEmpty())
                    message = "SQL Error - no further details available; check command window.";
                Common.showMessage(parentFrame, "Insert/Update Error", message);
            }
            return ok;
        } catch(java.lang.ArrayIndexOutOfBoundsException aix) {
            // An out-of-range index counts as nothing to save and reports success.
            return true;
        }
    }

    @Override
    public boolean deleteRow(int row) {

        DocumentType editingRow = rows.get(row);
        boolean OK = editingRow.delete();
        // The row leaves the list only after the store delete succeeds, so a failed delete keeps
        // it visible.
        if(OK) {
            rows.remove(row);
            super.fireTableRowsDeleted(row, row);
            return true;
        }
        return false;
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
            // Cloning stops later edits from changing the snapshot; if cloning fails, the previous
            // snapshot stays.
            savedRow = (DocumentType)rows.get(row).clone();
        } catch (CloneNotSupportedException ex) {
            logger.error(ex);
        }
    }

    @Override
    public boolean updateCell(Object value, int aRow, int aColumn) {
        DocumentType row = rows.get(aRow);
        // setColumn decides whether the value is accepted, and the cell event fires only on
        // acceptance.
        boolean ok = row.setColumn(aColumn, value);
        if(ok)
            fireTableCellUpdated(aRow, aColumn);
        return ok;

    }

    @Override
    public boolean isCellReallyEditable(int row, int column) {
        DocumentType focusedRow = rows.get(row);
        // A loaded row has column 0 locked, while a row from addRow has it open.
        if(column == 0) { // doc_id
            if(focusedRow.isNew())
                return true;
            else
                return false;
        }
        return true;
    }

    public void setParentFrame(JFrame parent) {
        parentFrame = parent;
    }

    @Override
    public int[] getColumnWidths() {
        // One width per column, in column order.
        return new int[] {
            85,
            250
        };
    }

    @Override
    public Object getSelectedRow(int row) {
        // An index at or past the list size yields null instead of throwing.
        if(row < rows.size())
            return rows.get(row);
        else
            return null;
    }

    void updateRow(int intValue) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public ArrayList<DocumentType> selectAll() {
        // Returns the list the model itself uses, so changes to it reach the table without any
        // events.
        return rows;
    }

    @Override
    public void selectDataByFilter(int focusedRow, int focusedColumn, String searchString) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
