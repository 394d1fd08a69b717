/*
 * Table model that holds a list of QCAndStandardsData rows read from the database and shows them
 * in a Swing table, passing column names, classes, editability and cell values through to the row
 * class. getDataSet and getDataSetForTestAndDataType replace the whole list. Cell edits go into
 * the row object through setValueAt, and saveEditedRow writes that row with insert when it is new
 * or update when it is changed. storeRowBeforeEditing clones one row into savedRow so that
 * undoRowEdits can put it back, so the two must be called in that order for the same row.
 * updateRow and insertRow open a data dialog for one test code and then reload every row.
 */
package org.bratezo.LabMaster.dbms;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;
import org.bratezo.util.SQLWrapper;

public class QualityAndStandardsCollection extends AbstractTableModel implements
        EditableTableInterface, ExtendedTableMetaData {

    private static Logger logger =
            Logger.getLogger(QualityAndStandardsCollection.class.getName());
    /**
     * Holds the pre-edit copy of one row only; each call to storeRowBeforeEditing replaces it.
     */
    private QCAndStandardsData savedRow = null;
    private JFrame parentFrame = null;
    /**
     * False by default, so no cell is editable until setDataEditable(true) is called.
     */
    protected boolean editsPermitted = false;
    private java.util.ArrayList<QCAndStandardsData> rows = new java.util.ArrayList<>();
    protected SQLWrapper query = new SQLWrapper();
    /**
     * Widths in pixels for the columns in order, returned by getColumnWidths. The field is static,
     * so every instance shares the same array.
     */
    public static int[] columnWidths = {75, 75, 75, 270, 80};

    /**
     * Default constructor
     */
    public QualityAndStandardsCollection() {
    }

    public java.util.ArrayList<QCAndStandardsData> getDataSet() {
        // Replaces the list with every row and returns the model's own list rather than a copy. No
        // table event is fired here, so callers must fire one.
        rows = QCAndStandardsData.selectall();
        return rows;
    }

    public java.util.ArrayList<QCAndStandardsData> getDataSetForTestAndDataType(String testID, String dataType) {
        logger.trace("Searching for rows with test ID " + testID + " and data type " + dataType);
        rows = QCAndStandardsData.selectByTestIDAndDataType(testID, dataType);
        return rows;
    }

    public void setDataEditable(boolean isEditable) {
        editsPermitted = isEditable;
    }

    @Override
    public boolean isCellEditable(int currentRow, int column) {
        if (!editsPermitted) {
            return false;
        }
        // New rows may edit any column the row class allows. Saved rows also lock columns 0 and 1,
        // the test code and data type. For example, with edits permitted, a saved row at column 1
        // gives false, while at column 3 the answer comes from QCAndStandardsData.isEditable(3).
        if (getFocusedRow(currentRow).isNew()) {
            return (QCAndStandardsData.isEditable(column));
        } else {
            if ((column == 0) || (column == 1)) {
                return false;
            } else {
                return (QCAndStandardsData.isEditable(column));
            }
        }
    }

    @Override
    public void setValueAt(Object value, int currentRow, int currentCol) {
        // No table event is fired here, and the value reaches the database only when saveEditedRow
        // runs.
        getFocusedRow(currentRow).setColumn(value, currentCol);
    }

    @Override
    public boolean undoRowEdits(int currentRow) {
        // Puts the clone taken by storeRowBeforeEditing back at this position, so that method must
        // have run for the same row. Listeners are told that only this row changed.
        replaceRow(currentRow, savedRow);
        super.fireTableRowsUpdated(currentRow,
                currentRow);
        return true;
    }

    public boolean removeRow(int currentRow) {
        return (deleteRow(currentRow));
    }

    /**
     * Add a new row, using the specified first two column values
     *
     * @param currentRow position to insert at; a negative value appends
     * @param test the test code for the new row
     * @param dataType the data type for the new row
     * @return true once the row has been added
     */
    public boolean addRow(int currentRow, String test, String dataType) {
        QCAndStandardsData newRow = new QCAndStandardsData();
        newRow.setTestCode(test);
        newRow.setDataType(dataType);
        // A currentRow of -1, which is what a JTable reports when nothing is selected, appends the
        // row. The row exists only in memory until saveEditedRow inserts it.
        return insertRowAt(currentRow, newRow);
    }

    @Override
    public boolean addRow(int currentRow) {
        logger.debug("addRow: adding row after " + currentRow);
        QCAndStandardsData newRow = new QCAndStandardsData();
        insertRowAt(currentRow, newRow);
        return true;
    }

    @Override
    public boolean updateCell(Object value, int row, int column) {
        setValueAt(value, row, column);
        return true;
    }

    @Override
    public boolean isCellReallyEditable(int row, int column) {
        return this.isCellEditable(row, column);
    }

    @Override
    public String getColumnName(int column) {
        return (QCAndStandardsData.getColumnName(column));
    }

    @Override
    public Class getColumnClass(int column) {
        return (QCAndStandardsData.getColumnClass(column));
    }

    public int getColumnCount() {
        return (QCAndStandardsData.getColumnCount());
    }

    @Override
    public int getRowCount() {
        // Guards against a loader having left the list null.
        if (rows != null) {
            return rows.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getValueAt(int aRow, int aColumn) {
        // There is no bounds check, so aRow must be below getRowCount.
        QCAndStandardsData row = rows.get(aRow);
        return row.getColumn(aColumn);
    }

    /**
     * @param aRow the int containing the row number of the focused row
     * @return a QCAndStandardsData value for the supplied row value
     */
    public QCAndStandardsData getFocusedRow(int aRow) {
        return (rows.get(aRow));
    }

    /**
     * @param aRow the Integer containing the row number of the focused row
     * @return a QCAndStandardsData value for the supplied row value
     */
    public QCAndStandardsData getFocusedRow(Integer aRow) {
        // Unboxing a null Integer here throws NullPointerException.
        return (rows.get(aRow));
    }

    public boolean deleteRow(Integer focusedRow) {
        return deleteRow(focusedRow.intValue());
    }

    @Override
    public boolean deleteRow(int focusedRow) {
        logger.debug("deleteRow: Firing code to delete row " + focusedRow);
        boolean OK = false;
        // The database delete runs first. The row leaves the list only if delete reports success,
        // so a failed delete leaves the table unchanged and fires no event.
        OK = rows.get(focusedRow).delete();
        if (OK) {
            rows.remove(focusedRow);
        } else {
            return (false);
        }
        super.fireTableDataChanged();
        return true;
    }

    /**
     * Opens the data dialog for the test of the selected row.
     */
    public boolean updateRow(Integer focusedRow) {
        // The dialog works from the row's test code, and when it closes the whole list is
        // reloaded.
        return showDataDialog(getFocusedRow(focusedRow).getTestCode());
    }

    public boolean replaceRow(int focusedRow, Object newRow) {
        // newRow must be a QCAndStandardsData, or the cast throws. No event is fired here;
        // undoRowEdits fires it.
        rows.set(focusedRow, (QCAndStandardsData) newRow);
        return true;
    }

    public boolean insertRowAt(int focusedRow, Object newRow) {
        // A negative index appends. An index above the list size makes ArrayList.add throw
        // IndexOutOfBoundsException.
        if (focusedRow >= 0) {
            rows.add(focusedRow, (QCAndStandardsData) newRow);
        } else {
            rows.add((QCAndStandardsData) newRow);
        }
        super.fireTableDataChanged();
        return true;
    }

    /**
     * Asks for a test code and opens the data dialog for it, where its rows are added.
     */
    public boolean insertRow() {
        String code = javax.swing.JOptionPane.showInputDialog(parentFrame, "Enter the test code");
        // Cancel (null) or blank input returns false without opening the dialog. Other input is
        // trimmed and upper-cased, so " ab1 " becomes "AB1".
        if (code == null || code.trim().isEmpty()) {
            return false;
        }
        return showDataDialog(code.trim().toUpperCase());
    }

    /**
     * Shows the modal data dialog for one test, then reloads the list with its changes.
     */
    private boolean showDataDialog(String testCode) {
        QualityAndStandardsArrayDialog dg = new QualityAndStandardsArrayDialog(parentFrame, "", true);
        dg.setRunStatus(false);
        dg.setTestCode(testCode.trim());
        dg.initialise();
        if (parentFrame != null) {
            // Offsets the dialog 50 pixels right and down from the parent's corner. Without a
            // parent, the dialog keeps its default location.
            dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
        }
        dg.setVisible(true);
        // Reloads every row, not only this test's rows, so any set filtered by test and data type
        // is replaced.
        getDataSet();
        fireTableDataChanged();
        return true;
    }

    public void setParentFrame(JFrame parent) {
        this.parentFrame = parent;
    }

    @Override
    public boolean saveEditedRow(int currentRow) {
        boolean OK = true;
        QCAndStandardsData focusedRow = this.getFocusedRow(currentRow);
        if (focusedRow.isNew()) {
            logger.debug("modifyRow: inserting row " + currentRow);
            // A row that is neither new nor changed leaves OK true and touches nothing.
            OK = focusedRow.insert();
        } else if (focusedRow.isChanged()) {
            logger.debug("modifyRow: updating row " + currentRow);
            OK = focusedRow.update();
        }
        if (!OK) {
            String message = "Insert/Update failed, no further information available.";
            String lastErrorMessage = focusedRow.getLastErrorMessage();
            // Falls back to a generic message when the row gives no error text.
            if (lastErrorMessage == null || lastErrorMessage.trim().isEmpty()) {
                lastErrorMessage = message;
            }
            Common.showMessage(parentFrame, "SQL Error", lastErrorMessage);
        }
        return OK;
    }

    @Override
    public void storeRowBeforeEditing(int row) {
        try {
            // If cloning fails, the error is only logged, and savedRow keeps the previous snapshot
            // or null.
            savedRow = (QCAndStandardsData) getFocusedRow(row).clone();
        } catch (CloneNotSupportedException cne) {
            logger.error("Clone error for QualityAndStandards class!");
        }
    }

    @Override
    public int[] getColumnWidths() {
        return columnWidths;
    }

    @Override
    public Object getSelectedRow(int row) {
        // Returns the row object held by the model itself.
        return getFocusedRow(row);
    }

}
