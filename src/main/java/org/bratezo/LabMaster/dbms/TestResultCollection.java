/*
 * Table model for test results, showing sample ID, range flag, result, comment code and comment
 * description for rows fetched through getRow. Only the flag, result and code columns can be
 * edited, and updateCell passes each new value to the matching Result setter. Rows can't be
 * deleted here and setValueAt is refused, so every change goes through updateCell.
 */
package org.bratezo.LabMaster.dbms;

import org.bratezo.LabMaster.Common;

public class TestResultCollection extends ResultCollection {

	private static String[] columnLabels = {"Sample ID", "Flag", "Result", "Code", "Comments"};
    /**
     * One width per column, in columnLabels order.
     */
    private static int[] columnWidths = {65, 30, 60,  40, 350};
    

   	@Override
   	public String getColumnName (final int column) {
		return columnLabels[column];
	}

    
   	public static String[] getColumnLabels() {
   		return columnLabels;
   	}

   	
   	public static int[] getColumnWidths() {
   		return columnWidths;
   	}

   	
    public static int[] getEditingColumns() {
        // The same columns that isCellReallyEditable allows.
        return new int[] {1, 2, 3};
    }

   	
    /**
     * Only the result column is numeric; any other index, in range or not, is reported as String.
     */
    @Override
   	public Class getColumnClass (final int column) {
   		if (column == 0) {
   			return String.class;
   		} else if (column == 1) {
   			return String.class;
   		} else if (column == 2) {
   			return Double.class;
   		} else if (column == 3) {
   			return String.class;
   		} else if (column == 4) {
   			return String.class;
   		}
   		return String.class;
   	}
   	
   	
	@Override
	public int getColumnCount() {
		return columnLabels.length;
	}


	@Override
	public boolean deleteRow (final int focusedRow) {
		return false;
	}


	@Override
	public Object getValueAt (final int row, final int column) {
		
		Result currentRow = getRow(row);
		if (column == 0) {
			return currentRow.getSampleID();
		} else if (column == 1) {
			return currentRow.getRangeFlag();
		} else if (column == 2) {
			return currentRow.getResult();
		} else if (column == 3) {
			return currentRow.getClinicalCommentCode();
		} else if (column == 4) {
			return currentRow.getClinicalCommentDescription();
		}
        return null;
	}


	@Override
	public void setValueAt(final Object value, final int row, final int column) {
		throw new UnsupportedOperationException ("setValueAt(...) is not supported.");
	} 


    @Override
	public boolean isCellEditable(final int row, final int column) {
		// Delegates so both checks agree on columns 1 to 3.
		return isCellReallyEditable(row, column);
	}


	@Override
	public boolean isCellReallyEditable(final int row, final int column) {
		if (column == 1 || column == 2 || column == 3) {
	        return true;
	   	} else {
	   		return false;
	   	}
	}


	@Override
	public boolean updateCell (final Object value, final int aRow, final int aColumn) {

		Result row = getRow(aRow);
		boolean ok = false;
		// Any exception from a setter ends in false with nothing shown.
		try {
			// Columns 0 and 4 leave ok false, so they return false without firing an update.
			if (aColumn == 1) {
				ok = row.setRangeFlag(value);
			} else if (aColumn == 2) {
				ok = row.setResult (value);
			}  else if (aColumn == 3) {
				ok = row.setClinicalCommentCode (value);
				if (ok) {
					// the comment description column depends on the code
					fireTableCellUpdated (aRow, aColumn);
					// For example, a code set on row 2 fires cells (2,3) and (2,4).
					fireTableCellUpdated (aRow, aColumn + 1);
					return true;
				} else {
					// A refused code is reported by its value in a message over parentFrame.
					Common.showMessage (parentFrame, "Invalid Comment Code",
	        				"There is no such code as '" + value +  "' in the database.");
					return false;
				}
			}
			if (ok) {
				fireTableCellUpdated (aRow, aColumn);
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
	}

}
