package org.bratezo.LabMaster.dbms;

import org.bratezo.LabMaster.Common;

/**
 * PatientAdditionalDataSetCollection.java
 * 
 * Table model provided to allow entry of multiple types of data for a patient.
 * Uses the getDataEntryColumn methods of the contained AdditionalData object
 * instead of getColumn.
 */
public class PatientAdditionalDataSetCollection
	extends PatientAdditionalDataCollection {

	@Override
	public String getColumnName(int column) {
		// Column layout comes from the data-entry view of PatientAdditionalData, not from its
		// table view.
		return PatientAdditionalData.getDataEntryColumnName(column);
	}

	@Override
	public Class getColumnClass(int column) {
		return PatientAdditionalData.getDataEntryColumnClass(column);
	}

	@Override
	public int getColumnCount() {
		return PatientAdditionalData.getDataEntryColumnCount();
	}

	@Override
	public Object getValueAt(int aRow, int aColumn) {
		PatientAdditionalData row = rows.get(aRow);
		return row.getDataEntryColumn(aColumn);
	}

	/**
	 * Method updateCell.
	 * @param value
	 * @param aRow
	 * @param aColumn
	 * @return boolean
	 */
	@Override
	public boolean updateCell(Object value, int aRow, int aColumn) {
		// gets around the built in updateCell(...) function in table
		// It provides similar functionality, but has the advantage
		// that it returns a boolean to indicate whether the
		// change has been accepted or not.
		boolean ok = true;
		PatientAdditionalData row = rows.get(aRow);
		// Only string edits to column 3, the data value, are handled; anything else returns true
		// and changes nothing.
		if (aColumn == 3 && value instanceof String) {
			String s = (String) value;
			// Clearing a value that holds data asks for confirmation and then deletes the stored
			// record.
			if (s.trim().isEmpty()) {
				if (row.getDataValue() != null) { // used to contain data
					boolean yes =
						Common.askQuestion(
							parentFrame,
							"Delete Row",
							"Do you really want to delete this value?");
					if (yes) {
						// If the user declines, ok stays true and the value is left as it was.
						ok = row.delete();
						if (ok) {
							// The row stays in the grid as an unsaved outer-join row, so a new
							// value can be entered and inserted later.
							row.setDataValueToNull();
							row.setNew(true);
							row.setOuterJoinRow(true);
						}
					}
				}
			} else {
				ok = row.setDataEntryColumn(aColumn, value);
				if (ok) { // setColumn succeeded, so fire table changed
					fireTableCellUpdated(aRow, aColumn);
				}
			}
		}
		return ok;
	}

	/**
	 * Method isCellReallyEditable.
	 * @param row
	 * @param column
	 * @return boolean
	 */
	@Override
	public boolean isCellReallyEditable(int row, int column) {
		// only the data value column can be edited
		if (column == 3)
			return true;
		else
			return false;
	}

	/**
	 * Method getColumnWidths.
	 * @return int[]
	 */
	@Override
	public int[] getColumnWidths() {
		return PatientAdditionalData.getDataEntryColumnWidths();
	}

}
