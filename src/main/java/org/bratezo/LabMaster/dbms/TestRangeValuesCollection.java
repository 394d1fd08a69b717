/*
 * Serves a list of range rows to a Swing table and carries the user's edits back to the database.
 * Rows come from the static selects of TestRangeValues, either all rows or those of one test and
 * sub type; when a select finds nothing the list is null and the model reports zero rows. Cell
 * edits go through updateCell into each row's setters, which mark it edited; saveEditedRow writes
 * one row and saveAll every edited row, showing failures in a message box over parentFrame.
 * storeRowBeforeEditing keeps a clone that undoRowEdits puts back.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class TestRangeValuesCollection extends AbstractTableModel implements EditableTableInterface, ExtendedTableMetaData {
    private static Logger logger = Logger.getLogger(TestRangeValuesCollection.class.getName());

    private JFrame parentFrame = null;

    private ArrayList<TestRangeValues> rows = null;

    /**
     * Clone taken by storeRowBeforeEditing; the model holds one such copy at a time.
     */
    private TestRangeValues savedRow = null;

    /**
     * Supplies the test ID and sub type that addRow fills into new rows.
     */
    private Test     currentTest = null;


    public void loadFromPersistentStore() {
        rows = TestRangeValues.selectAll();
    }

	public void setCurrentTest (final Test test) {
		currentTest = test;
	}


	public void loadDataForCurrentTest() {
		if (currentTest != null) {
			loadDataForTestAndSubType(currentTest);
		}
	}


	/**
	 * Also remembers the test, unlike the string overload below, so rows added later get its
	 * codes.
	 */
	public void loadDataForTestAndSubType (final Test test) {
		currentTest = test;
		rows = TestRangeValues.selectDataForTestAndSubType(test.getTestCode(), test.getSubType());
	}


	public void loadDataForTestAndSubType (final String testID, final String subType) {
		rows = TestRangeValues.selectDataForTestAndSubType(testID, subType);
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
    public String getColumnName (final int column) {
        return TestRangeValues.getColumnName (column);
    }


    @Override
    public Class getColumnClass (final int column) {
        return TestRangeValues.getColumnClass (column);
    }


    @Override
    public int getColumnCount() {
        return TestRangeValues.getColumnCount();
    }


    @Override
    public boolean isCellEditable(final int row, final int column) {
        return true;
    }


	@Override
	public Object getValueAt (int aRow, int aColumn) {
		TestRangeValues row = rows.get(aRow);
		return row.getColumn (aColumn);
	}


    @Override
    public void setValueAt (final Object value, final int aRow, final int aColumn) {
        // Edits go through updateCell instead, which reports whether the row accepted the value.
        throw new UnsupportedOperationException ("You cannot use setValueAt(...) method!");
    }


	@Override
	public boolean addRow (final int row) {
		TestRangeValues newRow = new TestRangeValues();
		// Without a current test the setters aren't called, so the new row stays unedited and
		// saveAll passes over it until a cell is set.
		if (currentTest != null) {
			newRow.setTestID (currentTest.getTestCode());
			newRow.setSubType (currentTest.getSubType());
		}
		newRow.setNew (true);
		if (rows == null) {
			rows = new ArrayList<TestRangeValues>();
		}
		// row is the insert position; the window's insert button passes getRowCount, which appends
		// the row.
		rows.add (row, newRow);
		fireTableRowsInserted (row, row);
		return true;
	}


	@Override
	public boolean saveEditedRow(int row) {
	    // ArrayList.get throws IndexOutOfBoundsException, and this handler catches it.
	    try { // this is needed if an update button pressed when selected row = -1
            TestRangeValues editingRow = rows.get (row);
            boolean ok = editingRow.update();

            if (!ok) {
                String errorMessage = editingRow.getMessage();
                // A failure with an empty message shows nothing but still returns false.
                if (!errorMessage.trim().isEmpty()) {
                    Common.showMessage (parentFrame, "Row Save Failure", errorMessage);
                }
            }
            return ok;
	    } catch (IndexOutOfBoundsException aix) {
	        return true;
	    }
	}


	@Override
	public boolean deleteRow(int row) {
		TestRangeValues editingRow = rows.get (row);
		// The list and the table lose the row only when the delete statement ran without an
		// SQLException.
		boolean OK = editingRow.delete();
		if (OK) {
			rows.remove(row);
			super.fireTableRowsDeleted(row, row);
			return true;
		} else {
			return false;
		}
	}


	@Override
	public boolean undoRowEdits (final int row) {
		// Puts back the copy from the last storeRowBeforeEditing, so that call must have been made
		// for this same row; with none made, null is stored.
		rows.set (row, savedRow);
		fireTableRowsUpdated (row, row);
		return true;
	}


	@Override
	public void storeRowBeforeEditing (final int row) {
		try {
			savedRow = (TestRangeValues)rows.get(row).clone();
		} catch (CloneNotSupportedException ex) {
			logger.error (ex);
		}
	}


	@Override
	public boolean updateCell(final Object value, final int aRow, final int aColumn) {
		TestRangeValues row = rows.get(aRow);
		// A null value or an unknown column is refused and no change is fired.
		boolean ok = row.setColumn(aColumn, value);
		if (ok) {
			fireTableCellUpdated(aRow, aColumn);
		}
		return ok;
	}


    @Override
	public boolean isCellReallyEditable (final int row, final int column) {
		return true;
	}


	public void setParentFrame(JFrame parent) {
		parentFrame = parent;
	}


	@Override
	public int[] getColumnWidths() {
        // One width per column, matching the five columns of TestRangeValues.
        return new int[] {85, 85, 85, 85, 85};
	}


	@Override
	public Object getSelectedRow(int row) {
		if (row < rows.size()) {
			return rows.get (row);
		} else {
		    return null;
		}
	}



	protected boolean saveAll() {

		if (rows != null) {
			// Stops at the first row that fails to save, leaving later edited rows unsaved, and
			// returns false so the caller can keep the window open.
			for (int i = 0; i < rows.size(); i++) {
				TestRangeValues row = rows.get(i);
				if (row.isEdited()) {
					boolean ok = row.update();
					if (!ok) {
						String errorMessage = row.getMessage();
						if (!errorMessage.trim().isEmpty()) {
							Common.showMessage (parentFrame, "Row Save Failure", errorMessage);
						} else {
						    Common.showMessage (parentFrame, "Row Save Failure", "No information available...");
						}
						return false;
					}
				}
			}
		}
		return true;
	}


	void updateRow(int intValue) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
}
