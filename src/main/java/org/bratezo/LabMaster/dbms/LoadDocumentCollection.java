package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.forms.LoadDocumentDialog;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

/**
 * Subclass of AbstractTableModel to permit display and maintenance of
 * LoadDocument collections. This class is designed to permit editing
 * of the collection at the current state, saving any changes or additions
 * as necessary.
 * 
 * A LoadHeader is mandatory for adding rows.
 */
public class LoadDocumentCollection extends AbstractTableModel 
            implements EditableTableInterface, ExtendedTableMetaData {
    private static Logger logger = Logger.getLogger(LoadDocumentCollection.class.getName());
    /** Cache of the LoadHeader object. */
    private LoadHeader currentHeader = null;
    /**
     * Parent frame; all forms that permit editing must have a parent frame.
     */
    private JFrame parentFrame = null;
    /** 
     * Rows representing the contents as persisted to the database. Used
     * to force editing functions and to determine whether an insert or
     * an update is required. 
     */
    protected java.util.ArrayList<LoadDocument> rows = null;
    /**
     * Stored copy of the row currently being edited. If the edits are
     * unacceptable, then the code may undo the edit requested and it
     * will be changed back to this value.
     */
    private LoadDocument savedRow = null;
    
    /** No args constructor. */
    public LoadDocumentCollection() {
        // Do not set anything here.
    }
    
    /**
     * Set the load header we are working with. Load all of the documents associated
     * with the current load headers.
     * @param header The specified current header.
     */
    public void setLoadHeader(LoadHeader header) {
        currentHeader = header;
        // The header is cached before loading because insertRow, addRow and updateRow all require
        // a non-null header; a null header fails here when its ID is read.
        rows = LoadDocument.selectDocumentsForLoadHeader(currentHeader.getLoadHeaderID());
    }
    
    /** Load the current table from the persistent store. */
    public void loadFromPersistentStore() {
        // This loads every document regardless of header and leaves the cached header as it was.
        rows = LoadDocument.selectAll();
    }
    
    /**
     * Load all load documents for the provided loadHeader ID.
     * @param loadHeaderID The loadHeaderID for which all load documents will be
     * loaded into the ArrayList.
     */
    public void loadDocumentsForLoadHeader(Long loadHeaderID) {
        // Only the rows change here; the cached header is not set, so adding rows still depends on
        // setLoadHeader.
        rows = LoadDocument.selectDocumentsForLoadHeader(loadHeaderID);
    }
    
    /**
     * Obtain the number of rows currently displayed. Return zero if
     * no rows are loaded.
     * 
     * @return The number of rows.
     */
    @Override
    public int getRowCount() {
        // Rows stay null until one of the load methods runs or a row is added, so an unloaded
        // model shows as empty.
        if (rows != null) {
            return rows.size();
        } else {
            return 0;
        }
    }

    /**
     * Obtain the column name.
     * 
     * @param column The column number.
     * @return Column name.
     */
    @Override
    public String getColumnName(int column) {
        return LoadDocument.getColumnName(column);
    }

    /**
     * Obtain the column class for this column.
     * 
     * @param column The column number.
     * @return Class of column value.
     */
    @Override
    public Class getColumnClass(int column) {
        return LoadDocument.getColumnClass(column);
    }
/**
 * Obtain the number of columns in the current model.
 * 
 * @return Number of columns.
 */
    @Override
    public int getColumnCount() {
        return LoadDocument.getColumnCount();
    }

    /**
     * Return true if the cell is editable. Note that this method will return 
     * true; but a method exists to test whether the cell is really editable.
     * That method should be used for this class.
     * 
     * @param row The row number
     * @param column The column number.
     * @return True if editable.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        // Always true; whether a cell may actually be edited is decided by isCellReallyEditable.
        return true;
    }

    /**
     * Obtain the value of the specified cell.
     * 
     * @param aRow The row number.
     * @param aColumn The column number.
     * @return The value of the cell as an object.
     */
    @Override
    public Object getValueAt(int aRow, int aColumn) {
        // Unlike getRowCount, this assumes rows are already loaded.
        LoadDocument row = rows.get(aRow);
        return row.getColumn(aColumn);
    }

    /**
     * Not supported; cell values are changed through updateCell instead.
     * 
     * @param value New value.
     * @param aRow The row number.
     * @param aColumn The column number.
     * @throws UnsupportedOperationException Always.
     */
    @Override
    public void setValueAt(Object value, int aRow, int aColumn) {
        // Edits must go through updateCell, which lets the row reject a value and fires the cell
        // event only on acceptance.
        throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
    }

    /**
     * Insert a row via the LoadDocument dialog form.
     * 
     * The current header must be set to something other than null or 
     * this method will fail; you cannot create a lab instrument document
     * without specifying a paret instrument.
     * @return True if a new row was added; false otherwise.
     */
    public boolean insertRow() {
        // first, require parent header
        if (currentHeader != null) {
            logger.trace("Firing code to insert a row.");
            LoadDocumentDialog dg = new LoadDocumentDialog();
            dg.setParentFrame(parentFrame);
            dg.setLoadHeader(currentHeader);
            if (parentFrame != null) {
                // The dialog opens 50 pixels right of and below the parent frame's corner, for
                // example at 150, 250 for a frame at 100, 200.
                dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
            }
            // The dialog is shown before its result is read; the document is read back only
            // afterwards.
            dg.setVisible(true);
            // the dg dialog object will hold the newly created iobject
            LoadDocument newItem = dg.getLoadDocument();
            // A null document from the dialog means nothing was created, and the model stays
            // unchanged.
            if (newItem != null) {
                if (this.rows == null) {
                    // The list is created lazily because no load may have run yet.
                    this.rows = new java.util.ArrayList();
                }
                this.rows.add(newItem);
                // A full data-changed event is used because the new row is appended at an index
                // not known to the table beforehand.
                super.fireTableDataChanged();
                return true;
            } else {
                return false;
            }
        } else {
            // display message only if cannot continue
            Common.showMessage(this.parentFrame, "No Instrument",
            "You cannot create an instrument document without a selected instrument.");
            return false;
        }
    }
    
    /**
     * Add a row to the list. 
     * 
     * @param row Row upone which data is to be inserted
     * @return Boolean indicating success (true) or failure (false).
     */
    @Override
    public boolean addRow(int row) {
        if (this.currentHeader != null) {
            LoadDocument newRow = new LoadDocument();
            // The row is flagged new so it can be told apart from rows already in the database; it
            // takes its header ID from the current header.
            newRow.setNew(true);
            newRow.setLoadHeaderID(this.currentHeader.getLoadHeaderID());
            if (this.rows == null) {
                this.rows = new java.util.ArrayList();
            }
            // The row goes at the given index, so the index must lie between zero and the current
            // row count; 0 puts it first, the row count appends it.
            this.rows.add(row, newRow);
            // Only the one inserted index is announced, matching the single row added.
            super.fireTableRowsInserted(row, row);
            return true;
        } else {
            // Without a header no row is added and the table is not notified.
            logger.error("Cannot create a LoadDocument object with unknown header.");
            return false;
        }
    }

    /**
     * Persist row to the database upon completion of editing.
     * 
     * @param row The row we are storing.
     * @return True if successfully saved; false otherwise.
     */
    @Override
    public boolean saveEditedRow(int row) {
        // an out-of-range row is treated as nothing to save
        try {
            // A row index past the end is meant to count as nothing to save and report success.
            LoadDocument editingRow = rows.get(row);
            boolean ok = editingRow.update();
            if (!ok) {
                String message = editingRow.getLastErrorMessage();
                // A blank message is swapped for a fixed text so the user never sees an empty
                // error box.
                if (message == null || message.trim().isEmpty()) {
                    message = "SQL Error - no further details available; check command window.";
                }
                Common.showMessage(this.parentFrame, "Insert/Update Error", message);
            }
            return ok;
        } catch (IndexOutOfBoundsException aix) {
            return true;
        }
    }

    /**
     * Delete the row with the container displayed..
     * 
     * @param row The row number.
     * @return True if successful; false otherwise.
     */
    @Override
    public boolean deleteRow(int row) {
        LoadDocument editingRow = this.rows.get(row);
        // The database delete comes first; the row leaves the list only if it succeeded, so a
        // failed delete leaves the display unchanged.
        boolean OK = editingRow.delete();
        if (OK) {
            this.rows.remove(row);
            super.fireTableRowsDeleted(row, row);
            // A full data-changed event follows the row event so every view refreshes after the
            // removal.
            super.fireTableDataChanged();
            return true;
        } else {
            // display error at this point
            String errorMessage = editingRow.getLastErrorMessage();
            if (errorMessage == null || errorMessage.trim().isEmpty()) {
                errorMessage = "Deletion failed, no further information available.";
            }
            Common.showMessage(this.parentFrame, "Deletion Failure", errorMessage);
            return false;
        }
    }
    
    /**
     * Undo any table edits.
     * 
     * @param row The row number which was edited.
     * @return Always true.
     */
    @Override
    public boolean undoRowEdits(int row) {
        // This replaces the row with the copy from storeRowBeforeEditing, so that method must have
        // run for the same row first; the table is told only this one row changed.
        this.rows.set(row, this.savedRow);
        super.fireTableRowsUpdated(row, row);
        return true;
    }

    /**
     * Called byt eh table class upon editing of a cell; stores the 
     * cell value being edited for possible reset.
     * 
     * @param row The row being edited.
     */
    @Override
    public void storeRowBeforeEditing(int row) {
        try {
            // The copy is taken before any cell changes so undoRowEdits can put it back; if
            // cloning fails, savedRow keeps whatever copy was stored earlier, or null if none was.
            this.savedRow = (LoadDocument) this.rows.get(row).clone();
        } catch (CloneNotSupportedException ex) {
            logger.error(ex);
        }
    }
    
    /**
     * Update the cell if the code determines the data is appropriate.
     * 
     * If successful fire a cell update for this single cell.
     * @param value The data value to be stored.
     * @param aRow The row number.
     * @param aColumn The column number.
     * @return True is successful; false otherwise.
     */
    @Override
    public boolean updateCell(Object value, int aRow, int aColumn) {
        LoadDocument row = rows.get(aRow);
        // The row decides whether the value is acceptable; on rejection no event is fired and the
        // caller gets false.
        boolean ok = row.setColumn(aColumn, value);
        if (ok) {
            super.fireTableCellUpdated(aRow, aColumn);
        }
        return ok;
    }
    
    /** 
     * Return false if the cell column is not really editable.
     * 
     * @param row The row.
     * @param column The column.
     * @return Boolean.
     */
    @Override
    public boolean isCellReallyEditable(int row, int column) {
        // Every cell reports as not really editable here, even though isCellEditable answers true
        // for all of them; the table is expected to consult this method before editing.
        return false;
    }

    /**
     * Set the parent frame upon which any edits will be displayed.
     * @param aFrame The specified frame.
     */
    public void setParentFrame(JFrame aFrame) {
        this.parentFrame = aFrame;
    }

    /** 
     * Obtain the integer array of column widths.
     * 
     * @return Integer array.
     */
    @Override
    public int[] getColumnWidths() {
        return LoadDocument.getColumnWidths();
    }
/**
 * Obtain the object cached at the row number.
 * @param row Tow number.
 * @return The row object if valid; or null otherwise.
 */
    @Override
    public Object getSelectedRow(int row) {
        // Only the upper bound is checked; an index at or past the row count gives null instead of
        // an exception.
        if (row < this.rows.size()) {
            return this.rows.get(row);
        } else {
            return null;
        }
    }

    /**
     * Prompt update for row; return true if successful.
     * @param intValue The row number to be updated.
     * @return True if successful.
     */
    protected boolean updateRow(int intValue) {
        LoadDocument row = this.rows.get(intValue);
        LoadDocumentDialog dg = new LoadDocumentDialog();
        // The dialog is created before the header check, but it is configured and shown only when
        // a header is cached.
        if (currentHeader != null) {
            dg.setParentFrame(parentFrame);
            dg.setLoadHeader(currentHeader);
            dg.setLoadDocument(row);
            if (parentFrame != null) {
                dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
            }
            dg.setVisible(true);
            
            // update may mean a new object was created
            LoadDocument newItem = dg.getLoadDocument();
            if (newItem != null) {
                if (this.rows == null) {
                    this.rows = new java.util.ArrayList();
                }
                this.rows.set(intValue, newItem);
                super.fireTableDataChanged();
                return true;
            } else {
                return false;
            }
        } else {
            // display message only if we cannot continue
            Common.showMessage(parentFrame, "No Client", 
            "You cannot create a client qualification record without a selected client.");
            return false;
        }
    }
    
    /**
     * This method does not apply to this class.
     *
     * @param focusedRow Row number for sort.
     * @param focusedColumn Column number for sort.
     * @param searchString String specification.
     * @throws UnsupportedOperationException If invoked.
     */
    @Override
    public void selectDataByFilter(int focusedRow, int focusedColumn, String searchString) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
