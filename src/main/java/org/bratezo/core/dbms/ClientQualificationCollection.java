package org.bratezo.core.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.core.forms.ClientQualificationDialog;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

/**
 * Collection class for the table of qualifications held by clients. The
 * general process of using this collection is to load the collection using
 * one of the loadXXX() methods, then to inject the table with a call to
 * setDataStore().
 * * setParentFrame()
 * * load...()
 * * setDataStore() with the instantiated collection class
 *
 */
public class ClientQualificationCollection extends AbstractTableModel implements EditableTableInterface, ExtendedTableMetaData {

    private static Logger logger = Logger.getLogger(ClientQualificationCollection.class.getName());
    private boolean isDataEditable = true;
    private Client currentClient = null;
    private JFrame parentFrame = null;
    private ArrayList<ClientQualification> rows = null;

    // copy of a row taken before editing, used by undoRowEdits()
    private ClientQualification savedRow = null;

    /**
     * Inject the table with details of the client.
     */
    public void setClient(Client c) {
        currentClient = c;
    }

    /**
     * Load the collection of all current codes held by the organisation.
     */
    public void loadActiveCodes() {
        rows = ClientQualification.selectAllActiveCodes();
    }

    /**
     * Load a collection directly from the persistent store.
     */
    public void loadFromPersistentStore() {
        rows = ClientQualification.selectAll();
    }

    /**
     * Find all qualification records for one client.
     * @param client
     */
    public void loadQualificationsForClient(String client) {
        rows = ClientQualification.selectQualificationsForClient(client);
    }

    /**
     * Find all qualification records for one qualification
     * @param qual
     */
    public void loadClientsWithQualification(String qual) {
        rows = ClientQualification.selectClientsWithQualification(qual);
    }

    /**
     * @return the number of rows currently held
     */
    @Override
    public int getRowCount() {
        // Before any load the collection reports zero rows rather than failing.
        if (rows != null) {
            return rows.size();
        } else {
            return 0;
        }
    }

    /**
     * @return the headings of the columns
     */
    @Override
    public String getColumnName(int column) {
        return ClientQualification.getColumnName(column);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Class getColumnClass(int column) {
        return ClientQualification.getColumnClass(column);
    }

    @Override
    public int getColumnCount() {
        return ClientQualification.getColumnCount();
    }

    /**
     * Controls whether or not the table cells can be edited.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the global editable flag is checked here; per-column rules are in
        // isCellReallyEditable().
        if (isDataEditable == false) {
            return false;
        }
        return true;
    }

    /**
     * @return the object located in the specified cell
     */
    @Override
    public Object getValueAt(int aRow, int aColumn) {
        // Assumes a load or insert has already filled rows; with rows still null this throws,
        // although getRowCount() reports zero.
        ClientQualification row = rows.get(aRow);
        return row.getColumn(aColumn);
    }

    /**
     * Controls whether or not the data can be edited at all.
     */
    public void setEditable(boolean b) {
        isDataEditable = b;
    }

    /**
     * Does nothing; cell changes are made through updateCell().
     */
    @Override
    public void setValueAt(Object value, int aRow, int aColumn) {
        
    }

    /**
     * Open a dialog to edit the specified row.
     */
    public boolean updateRow(int focusedRow) {
        logger.trace("Firing code to update row " + focusedRow);
        ClientQualificationDialog dg = new ClientQualificationDialog();
        dg.setParentFrame(parentFrame);
        dg.setClientQualification(rows.get(focusedRow));

        if (parentFrame != null) {
            dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
        }

        dg.setVisible(true);
        // The whole table is refreshed whether or not the dialog changed or cancelled anything,
        // and this method always reports true.
        super.fireTableDataChanged();
        return true;
    }

    /**
     * Insert a row into this table. Firstly the user is prompted via a dialog
     * to provide the additional details.
     */
    public boolean insertRow() {
        if (currentClient != null) {
            logger.trace("Firing code to insert a row.");
            ClientQualificationDialog dg = new ClientQualificationDialog();
            dg.setParentFrame(parentFrame);
            dg.setClient(currentClient);

            if (parentFrame != null) {
                dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
            }

            dg.setVisible(true);

            // A null result means the dialog produced no record, so nothing is added and false is
            // returned.
            ClientQualification newItem = dg.getClientQualification();

            if (newItem != null) {
                // Rows may still be null when nothing has been loaded, so the list is created on
                // first insert.
                if (rows == null) {
                    rows = new ArrayList<ClientQualification>();
                }
                rows.add(newItem);

                // let the table know all has changed
                super.fireTableDataChanged();

                return true;
            } else {
                return false;
            }
        } else {
            Common.showMessage(parentFrame, "No Client", "You cannot create a client qualification record "
                    + "without a selected client.");
            return false;
        }
    }

    /**
     * Add a new, empty row for the current client.
     * @param row the row at which to insert the new row
     * @return true if the row is added
     */
    @Override
    public boolean addRow(int row) {
        if (currentClient != null) {
            ClientQualification newRow = new ClientQualification();
            newRow.setNew(true);
            // The new row is tied to the current client, so addRow() refuses to work until
            // setClient() has been called.
            newRow.setClientID(currentClient.getClientID());

            if (rows == null) {
                rows = new ArrayList<ClientQualification>();
            }

            // The index may equal the current size to append; a larger or negative index throws
            // before the table is notified.
            rows.add(row, newRow);
            // notify the table so it can paint the row
            fireTableRowsInserted(row, row);
            return true;
        } else {
            logger.error("Cannot create a ClientQualification object with unknown client.");
            return false;
        }
    }

    /**
     * @param row the row in the collection that has been edited
     * @return true if the update was successful
     */
    @Override
    public boolean saveEditedRow(int row) {
        // an IndexOutOfBoundsException is treated as success
        try {
            // A row index past the end is caught below and reported as success, so the caller
            // treats the edit as saved and no message is shown.
            ClientQualification editingRow = rows.get(row);
            boolean ok = editingRow.update();

            if (ok == false) {
                String message = editingRow.getLastErrorMessage();

                // An empty or blank error text is replaced so the user always sees some message on
                // failure.
                if (message == null || message.trim().isEmpty()) {
                    message = "SQL Error - no further details available; check command window.";
                }
                Common.showMessage(parentFrame, "Insert/Update Error", message);
            }
            return ok;
        } catch (IndexOutOfBoundsException aix) {
            return true;
        }
    }

    /**
     * Delete the specified row.
     */
    @Override
    public boolean deleteRow(int row) {
        ClientQualification editingRow = rows.get(row);
        // The row leaves the collection only after the store reports a successful delete; on
        // failure it stays and the user is told why.
        boolean OK = editingRow.delete();
        if (OK) {
            rows.remove(row);
            // let all know
            super.fireTableRowsDeleted(row, row);
            return true;
        } else {
            String errorMessage = editingRow.getLastErrorMessage();
            if (errorMessage == null || errorMessage.trim().isEmpty()) {
                errorMessage = "Deletion failed, no details available. See command screen for possible further information";
            }
            Common.showMessage(parentFrame, "Deletion Error", errorMessage);
            return false;
        }
    }

    /**
     * Rollback a row edit.
     */
    @Override
    public boolean undoRowEdits(int row) {
        // Rows are restored from the copy taken by storeRowBeforeEditing(); the copy is whatever
        // row was last stored, so the store must come first and for this same row, otherwise
        // another row's values, or null if nothing was stored, are written here.
        rows.set(row, savedRow);
        fireTableRowsUpdated(row, row);
        return true;
    }

    /**
     * Make a copy of the row prior to editing.
     */
    @Override
    public void storeRowBeforeEditing(int row) {
        try {
            // If cloning fails the error is only logged and savedRow keeps its previous value, so
            // a later undo restores that older copy.
            savedRow = (ClientQualification) rows.get(row).clone();
        } catch (CloneNotSupportedException ex) {
            logger.error(ex);
        }
    }

    /**
     * Efficient content update method for Swing tables.
     */
    @Override
    public boolean updateCell(Object value, int aRow, int aColumn) {
        ClientQualification row = rows.get(aRow);
        boolean ok = row.setColumn(aColumn, value);
        if (ok) {
            // ensure any registered listener knows what happened
            fireTableCellUpdated(aRow, aColumn);
        }
        return ok;
    }

    /**
     * Controls whether on not the cell can be edited. Some cells are not editable
     */
    @Override
    public boolean isCellReallyEditable(int row, int column) {
        if (isDataEditable == false) {
            return false;
        }

        ClientQualification focusedRow = rows.get(row);

        // Column 0 can be changed only on a row created by addRow(), which marks it new; on stored
        // rows that column stays fixed.
        if (column == 0) {
            if (focusedRow.isNew()) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Inject the parent frame in order to create a dialog relative to the 
     * location of that frame.
     * @param parent
     */
    public void setParentFrame(JFrame parent) {
        parentFrame = parent;
    }

    @Override
    public int[] getColumnWidths() {
        return ClientQualification.getColumnWidths();
    }

    /**
     * Return the specified row, or null if it is beyond the end of the collection.
     * @param row
     * @return 
     */
    @Override
    public Object getSelectedRow(int row) {
        // Only the upper bound is checked; a negative index still throws, and rows must not be
        // null.
        if (row < rows.size()) {
            return (Object) rows.get(row);
        } else {
            return null;
        }
    }

    /**
     * Not supported in this class.
     * @param focusedRow
     * @param focusedColumn
     * @param searchString 
     */
    @Override
    public void selectDataByFilter(int focusedRow, int focusedColumn, String searchString) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
