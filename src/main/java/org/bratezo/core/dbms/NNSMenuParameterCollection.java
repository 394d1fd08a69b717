package org.bratezo.core.dbms;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.bratezo.table.EditableTableInterface;
import org.bratezo.util.SQLWrapper;

/**
 * Table model over the parameter rows of one menu item. Cell edits must go through updateCell,
 * because setValueAt always refuses.
 */
public class NNSMenuParameterCollection extends AbstractTableModel implements EditableTableInterface {

    protected JFrame parentFrame = null; // Specifies which frame, if any, to take ownership of message forms 
    private ArrayList rows = new ArrayList();
    protected SQLWrapper query = new SQLWrapper();
    boolean DEBUG = true;
    private boolean autoClearData = true;
    private String whereClause = "\n where 1=1\n";
    protected NNSMenuParameters savedRow;
    private NNSMenuItem currentMenuItem = null;

    public NNSMenuParameterCollection() {
        super();
    }

    public void loadFromPersistentStore() {
        rows = NNSMenuParameters.selectAll();
    }

    /**
     * Loads all the menu item parameters for a given action code.
     *
     * @param code the action code for items, should not be null.
     */
    public void loadParametersForActionCode(String code) {
        rows = NNSMenuParameters.selectByActionCode(code);
    }

    /**
     * Loads all the parameters for a particular menu item.
     *
     * @param item any item - unchecked (can be null).
     */
    public void loadParametersForMenuItem(NNSMenuItem item) {
        // The item is kept so addRow can fill in its action code. A null item leaves rows null,
        // which getRowCount reports as zero rows.
        currentMenuItem = item;
        rows = NNSMenuParameters.selectByMenuItem(item);
    }

    /**
     * Returns the loaded rows, loading all rows from the store when none are
     * loaded yet.
     *
     * @return
     */
    public ArrayList<NNSMenuParameters> getDataSet() {
        // An empty list also triggers a full reload, not only a null one.
        if (rows == null || rows.size() == 0) {
            rows = NNSMenuParameters.selectAll();
        }
        return rows;
    }

    public ArrayList<NNSMenuParameters> selectAll() {
        return rows;
    }

    /**
     * *******************************************
     * Implement methods required by TableModel **
     ********************************************
     */
    @Override
    public String getColumnName(int column) {
        return NNSMenuParameters.getColumnName(column);
    }

    @Override
    public Class getColumnClass(int column) {
        return NNSMenuParameters.getColumnClass(column);
    }

    @Override
    public int getRowCount() {
        if (rows == null) {
            return 0;
        }
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return NNSMenuParameters.getColumnClasses().length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        NNSMenuParameters row = (NNSMenuParameters) rows.get(rowIndex);
        return row.getColumn(columnIndex);
    }

    @Override
    public void setValueAt(Object value, int aRow, int aColumn) {
        // Edits reach the rows only through updateCell, so each setter can report a rejected
        // value.
        throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
    }

    /**
     * **************************
     * Implement required methods **
     ***************************
     */
    // Data update methods. Note rows member is used for the underlying data structure containing the selected data set
    @Override
    public boolean addRow(int row) {
        NNSMenuParameters newRow = new NNSMenuParameters();
        newRow.setNew(true);
        // The action code is filled in here because column 0 is edited only without a menu item.
        if (currentMenuItem != null) {
            newRow.setActionCode(currentMenuItem.getActionCode());
        }
        // The row index must be between 0 and the current size inclusive.
        rows.add(row, newRow);
        fireTableRowsInserted(row, row);
        return true;
    }

    public boolean updateRow(int focusedRow) {
        return saveEditedRow(focusedRow);

    }

    @Override
    public boolean saveEditedRow(int focusedRow) {
        // Save data, using the NNSMenuParameters.update method.
        try {
            NNSMenuParameters editingRow = (NNSMenuParameters) rows.get(focusedRow);
            // update() inserts new rows and updates edited ones, so this one call saves either
            // kind.
            return editingRow.update();
        } catch (IndexOutOfBoundsException aix) {
            return true;   // No row to save - treated as successful.
        }
    }

    @Override
    public boolean deleteRow(int focusedRow) {
        if (DEBUG) {
            System.out.println("JavaPrograms:deleteRow: Firing code to delete row " + focusedRow);
        }
        NNSMenuParameters row = (NNSMenuParameters) rows.get(focusedRow);
        boolean OK = row.delete();
        // The row leaves the model only when the store delete succeeds, so the table never hides a
        // row that still exists.
        if (OK) {
            rows.remove(focusedRow);
            super.fireTableRowsDeleted(focusedRow, focusedRow);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean undoRowEdits(int row) {
        // storeRowBeforeEditing must run first for this row. Otherwise savedRow is null or belongs
        // to another row.
        rows.set(row, savedRow);
        fireTableRowsUpdated(row, row);
        return true;
    }

    @Override
    public void storeRowBeforeEditing(int focusedRow) {
        try {
            NNSMenuParameters row = (NNSMenuParameters) rows.get(focusedRow);
            // The clone is shallow, but every field is a String or a boolean, so later edits do
            // not change the snapshot.
            savedRow = (NNSMenuParameters) row.clone();
        } catch (CloneNotSupportedException ex) {
            Logger.getLogger(NNSMenuParameterCollection.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public boolean updateCell(Object value, int focusedRow, int column) {
        NNSMenuParameters row = (NNSMenuParameters) rows.get(focusedRow);
        if (column == 0) {
            return row.setActionCode(value);
        } else if (column == 1) {
            return row.setParamCode(value);
        } else if (column == 2) {
            return row.setParamValue(value);
        } else {
            throw new UnsupportedOperationException("Not supported yet.");
        }

    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    @Override
    public boolean isCellReallyEditable(int focusedRow, int column) {
        NNSMenuParameters row = (NNSMenuParameters) rows.get(focusedRow);
        // Column 0 is locked once stored, or when the action code comes from the selected menu item.
        if (column == 0) {
            return row.isNew() && currentMenuItem == null;
        } else {
            return true;
        }

    }

    /**
     * Sets the parent frame to which any message boxes will attach themselves.
     *
     * @param parent parent frame or null
     */
    public void setParentFrame(JFrame parent) {
        parentFrame = parent;

    }

}
