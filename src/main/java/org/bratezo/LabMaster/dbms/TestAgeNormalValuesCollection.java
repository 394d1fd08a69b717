/*
 * Serves as a Swing table model over a list of age normal range rows, taking column names, types
 * and count from TestAgeNormalValues and passing cell edits and saves down to each row object. The
 * list is null until one of the load methods runs, and load results may also be null when nothing
 * matches. Cell edits go through updateCell; saveEditedRow, saveAll and deleteRow push changes to
 * the database and show any failure message in the parent frame. Before a row is edited,
 * storeRowBeforeEditing keeps a copy that undoRowEdits can put back.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class TestAgeNormalValuesCollection extends AbstractTableModel implements EditableTableInterface, ExtendedTableMetaData {
    private static Logger logger = Logger.getLogger(TestAgeNormalValuesCollection.class.getName());
    private JFrame parentFrame = null;
    private ArrayList<TestAgeNormalValues> rows = null;
    private TestAgeNormalValues savedRow = null;
    /**
     * Supplies the test code and sub type for new rows and for loadDataForCurrentTest.
     */
    private Test currentTest = null;

    public TestAgeNormalValuesCollection() {
        super();
    }

    void updateRow(int row) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public void loadFromPersistentStore() {
        rows = TestAgeNormalValues.selectAll();
    }

    public void setCurrentTest(Test test) {
        currentTest = test;
    }

    public void loadDataForCurrentTest() {
        if (currentTest != null) {
            loadDataForTestAndSubType(currentTest);
        }
    }

    public void loadDataForTestAndSubType(Test test) {
        currentTest = test;
        rows = TestAgeNormalValues.selectDataForTestAndSubType(test.getTestCode(), test.getSubType());
    }

    public void loadDataForTestAndSubType(String testID, String subType) {
        rows = TestAgeNormalValues.selectDataForTestAndSubType(testID, subType);

    }

    @Override
    public int getRowCount() {

        // A null list, from no load yet or an empty result, counts as zero rows.
        if (rows != null) {
            return rows.size();
        } else {
            return 0;
        }
    }

    @Override
    public String getColumnName(int column) {
        return TestAgeNormalValues.getColumnName(column);
    }

    @Override
    public Class getColumnClass(int column) {
        return TestAgeNormalValues.getColumnClass(column);
    }

    @Override
    public int getColumnCount() {
        return TestAgeNormalValues.getColumnCount();
    }

    //Everything is editable....
    @Override
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    @Override
    public Object getValueAt(int aRow, int aColumn) {

        TestAgeNormalValues row = rows.get(aRow);
        return row.getColumn(aColumn);

    }

    @Override
    public void setValueAt(Object value, int aRow, int aColumn) {
        // All edits must go through updateCell, which reports whether the row accepted the value.
        throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
    }

    @Override
    public boolean addRow(int row) {

        // With a current test set, the key columns are filled in and the row is already marked
        // edited; without one, the user must type them before the row can be saved.
        TestAgeNormalValues newRow = new TestAgeNormalValues(); //Create an empty row.
        if (currentTest != null) {
            newRow.setTestID(currentTest.getTestCode());
            newRow.setSubType(currentTest.getSubType());
        }
        newRow.setNew(true);

        if (rows == null) {
            rows = new ArrayList<TestAgeNormalValues>();
        }

        // The list is grown lazily here because an empty load leaves it null.
        rows.add(row, newRow);//Insert at the correct row....
        fireTableRowsInserted(row, row);
        return true;
    }

    @Override
    public boolean saveEditedRow(int row) {

        try {

            TestAgeNormalValues editingRow = rows.get(row);
            boolean ok = editingRow.update();
            if (!ok) {
                String errorMessage = editingRow.getMessage();
                if (!errorMessage.trim().isEmpty()) {
                    Common.showMessage(parentFrame, "Row Save Failure", errorMessage);

                } else {
                    Common.showMessage(parentFrame, "Row Save Failure", "No further information available, check command window.");

                }
            }
            return ok;
        } catch (IndexOutOfBoundsException aix) {
            return true;
        }
    }

    @Override
    public boolean deleteRow(int row) {
        TestAgeNormalValues editingRow = rows.get(row);
        // The row leaves the list only if the database delete succeeded, so a new row that was
        // never saved stays on screen.
        boolean OK = editingRow.delete();
        if (OK) {
            rows.remove(row);//Delete it!
            super.fireTableRowsDeleted(row, row);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean undoRowEdits(int row) {
        // Puts back the copy taken by storeRowBeforeEditing, so that call must come first for the
        // same row.
        rows.set(row, savedRow);
        fireTableRowsUpdated(row, row);
        return true;
    }

    @Override
    public void storeRowBeforeEditing(int row) {
        try {
            savedRow = (TestAgeNormalValues) rows.get(row).clone(); //Clone the original row.
        } catch (CloneNotSupportedException ex) {
            logger.error(ex);
        }
    }

    @Override
    public boolean updateCell(Object value, int aRow, int aColumn) {

        TestAgeNormalValues row = rows.get(aRow);
        boolean ok = row.setColumn(aColumn, value);
        if (ok) {
            fireTableCellUpdated(aRow, aColumn);
        }

        return ok;

    }

    @Override
    public boolean isCellReallyEditable(int aRow, int column) {
        //New rows are fully editable; existing rows cannot change their key columns.
        TestAgeNormalValues row = rows.get(aRow);
        if (row.isNew()) {
            return true;//All or nothing!
        } else {
            if (column == 0 || column == 1) {
                return false;//Keys cannot be edited!
            } else {
                return true;
            }

        }
    }

    public void setParentFrame(JFrame parent) {
        parentFrame = parent;
    }

    @Override
    public int[] getColumnWidths() {
        // One width per column, in the same order as the column names.
        return new int[] { 65, 65, 65, 65, 85, 85 };
    }

    @Override
    public Object getSelectedRow(int row) {
        if (row < rows.size()) {
            return rows.get(row);
        } else {
            return null;
        }
    }

    protected boolean saveAll() {

        if (rows != null) {
            // Saves only rows marked edited, in list order, and stops at the first failure,
            // leaving later rows unsaved.
            for (int i = 0; i < rows.size(); i++) {
                TestAgeNormalValues row = rows.get(i);
                if (row.isEdited()) {
                    boolean ok = row.update();
                    if (!ok) {
                        String errorMessage = row.getMessage();
                        if (!errorMessage.trim().isEmpty()) {
                            Common.showMessage(parentFrame, "Row Save Failure", errorMessage);
                        } else {
                            Common.showMessage(parentFrame, "Row Save Failure", "No information available...");
                        }
                        return false;//Don't continue!
                    }
                }
            }
        }

        return true;
    }

}
