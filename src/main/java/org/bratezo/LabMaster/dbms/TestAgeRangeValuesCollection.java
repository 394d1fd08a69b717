/*
 * Backs an editable Swing table of age range rows, holding them in a list loaded either for all
 * tests or for one test and sub type. Cell reads go through each row's getColumn, while writes
 * come in through updateCell, because setValueAt throws. Saving, deleting and undo act on the row
 * object and fire the matching table events; storeRowBeforeEditing must run before undoRowEdits so
 * the snapshot exists. saveAll writes every edited row and stops at the first failure.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class TestAgeRangeValuesCollection extends AbstractTableModel
	implements EditableTableInterface, ExtendedTableMetaData {

    private static Logger logger = Logger
	    .getLogger(TestAgeRangeValuesCollection.class.getName());

    private JFrame parentFrame = null;
    /**
     * Null until a load or addRow; a load that finds nothing sets it back to null, because the
     * select returns null for empty results.
     */
    private ArrayList<TestAgeRangeValues> rows = null;
    private TestAgeRangeValues savedRow = null;
    /**
     * When set, new rows get its test code and sub type prefilled.
     */
    private Test currentTest = null;
    
    public TestAgeRangeValuesCollection() {
    }
    
    public void loadFromPersistentStore() {
	rows = TestAgeRangeValues.selectAll();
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
        rows = TestAgeRangeValues.selectDataForTestAndSubType(test.getTestCode(), test.getSubType());
    }
    
    /**
     * Unlike the Test overload, this leaves currentTest as it was, so rows added afterwards are
     * prefilled from the earlier test.
     */
    public void loadDataForTestAndSubType(String testID, String subType) {
        rows = TestAgeRangeValues.selectDataForTestAndSubType(testID, subType);
    }

    @Override
    public int getRowCount() {
	if (rows != null)
	    return rows.size();

	return 0;
    }

    @Override
    public String getColumnName(int column) {
	return TestAgeRangeValues.getColumnName(column);
    }

    @Override
    public Class getColumnClass(int column) {
	return TestAgeRangeValues.getColumnClass(column);
    }

    @Override
    public int getColumnCount() {
	return TestAgeRangeValues.getColumnCount();
    }

    /**
     * Every cell reports editable here; the per-row rule is in isCellReallyEditable.
     */
    @Override
    public boolean isCellEditable(int row, int column) {

	return true;
    }

    @Override
    public Object getValueAt(int aRow, int aColumn) {
	TestAgeRangeValues row = rows.get(aRow);
	return row.getColumn(aColumn);
    }

    @Override
    public void setValueAt(Object value, int aRow, int aColumn) {
	throw new UnsupportedOperationException(
		"You cannot use setValueAt(...) method!");
    }

    /**
     * Inserts at the given index and creates the list if nothing was loaded. The new row stays
     * unsaved until saveEditedRow or saveAll calls its update().
     */
    @Override
    public boolean addRow(int row) {
	TestAgeRangeValues newRow = new TestAgeRangeValues();
        if (currentTest != null) {
            newRow.setTestID(currentTest.getTestCode());
            newRow.setSubType(currentTest.getSubType());
        }
	newRow.setNew(true);
	if (rows == null)
	    rows = new ArrayList<TestAgeRangeValues>();
	
	rows.add(row, newRow);
	fireTableRowsInserted(row, row);
	return true;
    }

    /**
     * A failed update shows the row's message, or a generic hint when the message is blank. An
     * index past the end counts as success.
     */
    @Override
    public boolean saveEditedRow(int row) {
	try {
	    TestAgeRangeValues editingRow = rows.get(row);
	    boolean ok = editingRow.update();
	    if (!ok) {
		String errorMessage = editingRow.getMessage();
		if (!errorMessage.trim().isEmpty()) {
		    Common.showMessage(parentFrame, "Row Save Failure", errorMessage);
		} else {
		    Common.showMessage(
			    parentFrame,
			    "Row Save Failure",
			    "No further information available, check command window.");
		}
	    }
	    return ok;
	} catch (IndexOutOfBoundsException aix) {
	    // the row no longer exists, so there is nothing to save
	    return true;
	}
    }

    /**
     * The row leaves the list only after the database delete succeeds, so a failure leaves the
     * grid unchanged.
     */
    @Override
    public boolean deleteRow(int row) {
	TestAgeRangeValues editingRow = rows.get(row);
	boolean OK = editingRow.delete();

	if (OK) {
	    rows.remove(row);
	    super.fireTableRowsDeleted(row, row);
	    return true;
	}
	return false;
    }

    /**
     * Puts back the clone taken by storeRowBeforeEditing. The model keeps a single snapshot, so it
     * must have been taken for this same row.
     */
    @Override
    public boolean undoRowEdits(int row) {
	rows.set(row, savedRow);
	fireTableRowsUpdated(row, row);
	return true;
    }

    @Override
    public void storeRowBeforeEditing(int row) {
	try {
	    // get a copy of the current row and set in savedRow variable -
	    // so that we can undo it if necessary
	    savedRow = (TestAgeRangeValues) rows.get(row).clone();
	} catch (CloneNotSupportedException ex) {
	    logger.error(ex);
	}
    }

    @Override
    public boolean updateCell(Object value, int aRow, int aColumn) {
        TestAgeRangeValues row = rows.get(aRow);
        boolean ok = row.setColumn(aColumn, value);
        if (ok)
            fireTableCellUpdated(aRow, aColumn);
        return ok;
    }

    /**
     * Test ID and sub type lock once a row is saved, because insert() turns isNew false; until
     * then every column is open.
     */
    @Override
    public boolean isCellReallyEditable(int aRow, int column) {
	TestAgeRangeValues row = rows.get(aRow);

	if (row.isNew()) // new rows are always editable...
	    return true;

	if ((column == 0) || (column == 1)) // columns 0 + 1 are primary key
	    // components so are uneditable once saved
	    return false;

	return true; // default
    }

    public void setParentFrame(JFrame parent) {
	parentFrame = parent;
    }

    /**
     * One width per column, in columnNames order.
     */
    @Override
    public int[] getColumnWidths() {
	return new int[] { 65, 65, 65, 65, 85, 85, 120 };
    }

    @Override
    public Object getSelectedRow(int row) {
	if (row < rows.size()) {
	    return rows.get(row);
	}
	return null;
    }

    /**
     * Only edited rows are written, so a new row with no value set yet is skipped. The first
     * failure shows a message and returns false, leaving later rows unsaved.
     */
    protected boolean saveAll() {
	if (rows != null) {
	    for (int i = 0; i < rows.size(); i++) {
		TestAgeRangeValues row = rows.get(i);
		if (row.isEdited()) {
		    boolean ok = row.update();
		    if (!ok) {
			String errorMessage = row.getMessage();
			if (!errorMessage.trim().isEmpty()) {
			    Common.showMessage(parentFrame, "Row Save Failure", errorMessage);
			} else {
			    Common.showMessage(parentFrame, "Row Save Failure",
				    "No information available...");
			}
			return false;
		    }
		}
	    }
	}
	return true;

    }

    void updateRow(int row) {
	
	throw new UnsupportedOperationException("Not yet implemented");
    }
}
