package org.bratezo.core.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.core.forms.ClientDialog;

/**
 * Table model for Client
 */
public class ClientCollection extends AbstractTableModel {

    private static Logger logger = Logger.getLogger(ClientCollection.class.getName());
    /**
     * Parent frame - need to set this if any components on the table are to be spawned by this model.
     */
    private JFrame parentFrame = null;

    /**
     * rows in table, a row given by an instance of Client. The rows are loaded by loadFromPersistentStore
     */
    private ArrayList<Client> rows = new ArrayList<Client>();

    public ClientCollection() {
    }

    /**
     * Populates collection from the persistent store
     */
    public void loadFromPersistentStore() {
        // Client.selectAll never returns null, so rows stays non-null after loading.
        rows = Client.selectAll();
    }

    /**
     * Returns internal collection of rows.
     *
     * @return collection of rows.
     */
    public ArrayList<Client> selectAll() {
        return rows;
    }

    /**
     * Returns a string containing the name of the column, suitable for use on a label for this column.
     *
     * @param column number
     * @returns String containing name of the column.
     */
    public String getColumnName(int column) {
        return Client.getColumnName(column);
    }

    /**
     * Returns the java.lang class that represents the column data type. Needed for the javax.swing.TableModel structure.
     *
     * @param columnIndex column index required.
     * @return class representing the data type of a given column.
     */
    public Class getColumnClass(int columnIndex) {
        return Client.getColumnClass(columnIndex);
    }

    /**
     * Checks editable cell state.
     *
     * @param row rowIndex.
     * @param column columnIndex.
     * @return always false, cells are not editable.
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Returns number of columns
     *
     * @return integer for number of columns
     */
    public int getColumnCount() {
        return Client.getColumnCount();
    }

    /**
     * Returns row count
     *
     * @return integer for number of rows currently loaded.
     */
    public int getRowCount() {
        if (rows != null) {
            return rows.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns an object interrogated from the rows at the requested indices
     *
     * @param aRow - row index of interest
     * @param aColumn - column index of interest
     * @return Object lifted from the row at the appropriate column
     */
    public Object getValueAt(int aRow, int aColumn) {
        // aRow must be within the current rows; there is no bounds check here.
        Client row = rows.get(aRow);
        return row.getColumn(aColumn);
    }

    /**
     * Does nothing, cells are not editable.
     *
     * @param value - Object to set at the specified location
     * @param row - row index of interest
     * @param column - column index of interest
     */
    public void setValueAt(Object value, int row, int column) {

    }

    /**
     * Delete a row from the table automatically flushing it to disk, if disk based
     *
     * @param focusedRow Integer denoting focused row
     * @return true if sucessful, false otherwise.
     */
    public boolean deleteRow(Integer focusedRow) {
        return deleteRow(focusedRow.intValue());
    }

    /**
     * Delete a row from the table automatically flushing it to disk, if disk based
     *
     * @param focusedRow int denoting focused row
     * @return true if sucessful, false otherwise.
     */
    public boolean deleteRow(int focusedRow) {
        logger.trace("Firing code to delete row " + focusedRow);
        boolean OK = false;

        // The database delete is done first, and the row leaves the model only if it succeeds, so
        // the table never shows a row as removed while it still exists.
        Client deletedRow = rows.get(focusedRow);
        OK = deletedRow.delete();
        if (OK) {
            rows.remove(focusedRow);
            super.fireTableDataChanged();
            return true;
        }

        String errorMessage = deletedRow.getLastErrorMessage();
        // delete() sets null on success and the exception message on failure, but that message can
        // still be blank, so a fallback text is used.
        if (errorMessage == null || errorMessage.trim().isEmpty()) {
            errorMessage = "Deletion failed, no further details available.";
        }

        Common.showMessage(parentFrame, "Deletion Failure", errorMessage);

        return false;
    }

    /**
     * Update the given row, automatically flushing it to disk, if disk based
     *
     * @param focusedRow Integer denoting focused row
     * @return true if sucessful, false otherwise.
     */
    public boolean updateRow(Integer focusedRow) {
        return updateRow(focusedRow.intValue());
    }

    /**
     * Update the given row, automatically flushing it to disk, if disk based
     *
     * @param focusedRow int denoting focused row
     * @return true if sucessful, false otherwise.
     */
    public boolean updateRow(int focusedRow) {
        logger.trace("Firing code to update row " + focusedRow);

        ClientDialog dg = new ClientDialog();
        dg.setClient(rows.get(focusedRow));
        if (parentFrame != null) {
            dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
        }
        // This assumes the dialog is modal: the refresh below runs once setVisible returns. The
        // dialog's own result is not checked, so true is always returned.
        dg.setVisible(true);
        super.fireTableRowsUpdated(focusedRow, focusedRow);
        return true;
    }

    /**
     * Insert a new row, automatically flush changes to disk, if disk based.
     *
     * @return true if sucessful, false otherwise.
     */
    public boolean insertRow() {
        logger.trace("Firing code to insert a row.");
        boolean addOK = false;
        Client newItem = null;
        ClientDialog dg = new ClientDialog();
        if (parentFrame != null) {
            dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
        }
        dg.setVisible(true);
        // A null result means nothing was added; the dialog is expected to have saved the new
        // client itself.
        newItem = dg.getClient();
        if (newItem != null) {
            // This fails if rows became null after doQuery, but selectByQuery returns null only on
            // no matches, which doQuery screens out.
            rows.add(newItem);
            super.fireTableDataChanged();
            addOK = true;
        }

        return addOK;
    }

    /**
     * Sets the parent frame for the table, needs to be set explicitly by calling class
     *
     * @param parent parent frame for child frame creation requests.
     */
    public void setParentFrame(JFrame parent) {
        parentFrame = parent;
    }

    protected void doQuery(String id) {
        // create restriction clause matching client IDs that start with the given text
        String whereClause = " where client_id like '" + id.trim().replace("'", "''") + "%" + "'";
        ArrayList<Client> set = Client.selectByQuery(whereClause);
        // On no match the current rows are left as they were instead of emptying the table.
        if (set != null && set.size() > 0) {
            rows = set;
            super.fireTableDataChanged();
        } else {
            Common.showMessage(parentFrame, "No Matches", "Nothing matches your selection");
        }
    }

    /**
     *
     * @param currentRow row to return
     * @return row at the specified position.
     */
    public Client getRowAt(Integer currentRow) {
        return rows.get(currentRow.intValue());
    }
} // end class ClientCollection
