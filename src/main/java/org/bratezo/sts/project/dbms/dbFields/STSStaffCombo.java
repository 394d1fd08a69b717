package org.bratezo.sts.project.dbms.dbFields;

import java.util.Vector;

import org.bratezo.sts.project.dbms.STS_StaffCollection;
import org.bratezo.util.labelledComboBox;

/**
 * Specialised combo-box that either displays a list of STS STAFF IDs or
 * helps the user look-up an ID to search by.
 */
public class STSStaffCombo
extends labelledComboBox {

	private Vector rowSet = null;
	private boolean needBlankLine = false;
	private boolean DEBUG = false;

	public STSStaffCombo() {
		super();
	}

	/**
	 * Returns false when the collection gives back no data set. The optional blank row is copied
	 * from the shape of the first row, so an empty data set throws. Each call replaces the items,
	 * so they stay in step with rowSet.
	 */
	public boolean selectData() {
		getDataField().removeAllItems();
		STS_StaffCollection dc = new STS_StaffCollection();
		rowSet = dc.getDataSet();
		// Check for connection failure
		if (rowSet == null) {
			return false;
		}
		if (needBlankLine) {
			Vector newRow = new Vector();
			Vector row = (Vector) rowSet.elementAt(0);
			for (int j = 0; j < row.size(); j++) {
				newRow.addElement("");
			}
			rowSet.add(0, newRow);
		}
		for (int i = 0; i < rowSet.size(); i++) {
			String text = "";
			Vector row = (Vector) rowSet.elementAt(i);
			for (int j = 0; j < row.size(); j++) {
				text = text + row.elementAt(j);
				// The first column is added with no separator. Each later column is trimmed of
				// trailing spaces and followed by one space, so the first two values run together.
				// For example, ["AB","Smith "] is shown as "ABSmith".
				if(j>0) {// columns after the first are followed by a single space
					text = text.trim();
					text = text + " ";
				}
				if(DEBUG)
					System.out.println("'" + text + "'");
			}
			addItem(text.trim());
		}
		return true;
	}

	/**
	 * Gets the code for the select line - separated from name by 1st space on line.
	 * @return Object
	 */
	public Object getSelectedItem() {
		// Returns column 0, the staff ID, of the selected row, using the fact that combo box
		// indexes match the rowSet order. Null when nothing is selected.
		if (getSelectedIndex() < 0) return null;
		Vector row = (Vector) rowSet.elementAt(getSelectedIndex());
		return row.elementAt(0);
	}

	/**
	 * Selects the line whose code (column 0) is the given code: the counterpart of getSelectedItem.
	 */
	public void setSelectedItem(Object code) {
		if (code != null && rowSet != null) {
			for (int i = 0; i < rowSet.size(); i++) {
				Object id = ((Vector) rowSet.elementAt(i)).elementAt(0);
				if (id != null && id.toString().trim().equals(code.toString().trim())) {
					setSelectedIndex(i);
					return;
				}
			}
		}
		super.setSelectedItem(code);
	}

	public void setNullSelection(boolean flag) {
		needBlankLine = flag;
	}
}
