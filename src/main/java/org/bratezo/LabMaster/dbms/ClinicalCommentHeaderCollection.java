package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.ExtendedTableMetaData;
import org.bratezo.util.SQLWrapper;

/**
 * Model an array of ClinicalCommentHeader items for a JTable table model.
 */

public class ClinicalCommentHeaderCollection extends AbstractTableModel implements
		ExtendedTableMetaData {

	/**
	 * Forwarded to the dialog in updateRow.
	 */
	private boolean isDataEditable = true;
	
	private static Logger logger=Logger.getLogger(ClinicalCommentHeaderCollection.class.getName());

	private JFrame parentFrame = null;
	
	private ArrayList<ClinicalCommentHeader> rows = new ArrayList<ClinicalCommentHeader>();
	protected SQLWrapper query = new SQLWrapper();
	boolean DEBUG = true;

	private boolean isEditable = true;

	/**
	 * Load all rows from the database.
	 */

	public void loadFromPersistentStore() {

		// Replaces the whole list. selectAll returns an empty list, not null, when there are no
		// rows.
		rows = ClinicalCommentHeader.selectAll();

	}

	public void loadActiveCodes() {
		rows = ClinicalCommentHeader.selectAllActiveCodes();
	}
	
	public ArrayList<ClinicalCommentHeader> getDataSet() {

		// Unlike selectAll below, this reloads from the database on every call and replaces the
		// rows on display.
		rows = ClinicalCommentHeader.selectAll();
		return rows;

	}
	
	public ArrayList<ClinicalCommentHeader> selectAll() {
		return rows;
	}
	
	/**
	 * Returns the name of the column. The name
	 * symbolically describes the column usually as a label for a table column.
	 * 
	 * @param column
	 *            int - the column number.
	 */
	public String getColumnName(int column) {
		return ClinicalCommentHeader.getColumnName(column);
	}

	/**
	 * Returns the class type of the column. The class type is
	 * used for calling the correct display or editor technique.
	 * 
	 * @param column
	 *            int - the column number.
	 */

	public Class getColumnClass(int column) {
		return ClinicalCommentHeader.getColumnClass(column);
	}

	/**
	 * No cell is editable in place.
	 */
	public boolean isCellEditable(int row, int column) {
		// All changes go through the insert and update dialogs.
		return false;
	}

	/**
	 * Return the number of columns declared for this table.
	 * 
	 * @return number of columns.
	 */
	public int getColumnCount() {
		return ClinicalCommentHeader.getColumnCount();
	}

	/**
	 * Returns the number of rows in the data.
	 */
	public int getRowCount() {
		if (rows != null)
			return rows.size();
		return 0;
	}

	/**
	 * Get a string representation of the item in the row/column cell.
	 */

	public Object getValueAt(int aRow, int aColumn) {

		// No bounds check; callers must pass an index below getRowCount.
		ClinicalCommentHeader row = rows.get(aRow);

		return row.getColumn(aColumn);
	}

	/**
	 * Sets whether the collection is editable.
	 * 
	 * @param status
	 *            the new editable state
	 */

	public void setEditable(boolean status) {
		isEditable = status;
	}

	// Cells are not edited in place.
	public void setValueAt(Object value, int row, int column) {

	}

	public boolean deleteRow(Integer focusedRow) {
		return deleteRow(focusedRow.intValue());
	}

	public boolean deleteRow(int focusedRow) {

		logger.trace("Firing code to delete row " + focusedRow);
		// The database row is deleted first. The list entry is removed only when that succeeds, so
		// a failed delete leaves the table unchanged.
		boolean OK = rows.get(focusedRow).delete();

		if (OK) {
			rows.remove(focusedRow);
			super.fireTableDataChanged();
			return true;
		}

		String errorMessage = rows.get(focusedRow).getLastErrorMessage();
		// Falls back to a fixed message when the row recorded no SQL error text.
		if ( errorMessage == null || errorMessage.trim().isEmpty()) errorMessage =
			"Deletion of clinical comment failed - check command window for errors.";
		Common.showMessage(parentFrame, "Deletion Failure", errorMessage);
		return false;
	}

	/**
	 * Update a row in the collection. Opens a dialog window to make the changes
	 * and updates the collection and underlying database if accepted.
	 * 
	 * @param focusedRow
	 */
	public boolean updateRow(Integer focusedRow) {

		return updateRow(focusedRow.intValue());
	}

	public boolean updateRow(int focusedRow) {

		logger.trace("Firing code to update row " + focusedRow);

		ClinicalCommentHeaderDialog dg = new ClinicalCommentHeaderDialog();
		// The dialog is given the row object itself, not a copy.
		dg.setClinicalCommentHeader(rows.get(focusedRow));
		if (parentFrame != null) dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
		dg.setDataEditable(isDataEditable);
		dg.setVisible(true);
		// The row is redrawn and true is returned whatever the dialog did.
		super.fireTableRowsUpdated(focusedRow, focusedRow);

		return true;
	}

	/**
	 * Show the dialogue to insert a row and update the database.
	 */

	public boolean insertRow() {
		if (DEBUG)
			System.out
					.println("ClinicalCommentHeaderCollection: Firing code to insert a row.");
		ClinicalCommentHeaderDialog dg = new ClinicalCommentHeaderDialog();
		if (parentFrame != null)
			dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
		dg.setVisible(true);
		ClinicalCommentHeader newItem = dg.getClinicalCommentHeader(); // null if user pressed cancel

		if ( newItem != null ) {
			// The new item is appended at the end, not placed in clin_code order, until the list
			// is reloaded.
			rows.add(newItem);
			super.fireTableDataChanged();
			return true;
		}
		return false;
	}

	/**
	 * Sets parent to the panel/frame to which this dialog is attached. Useful
	 * for dialog locatation.
	 */
	public void setParentFrame(JFrame parent) {
		parentFrame = parent;
	}


	/**
	 * Handles the on-screen actoion for a query.
	 * 
	 * @param id
	 *            the beginning part of a clinical comment code to be matched.
	 */
	protected void doQuery(String id) {
		// Prefix match: "AB" becomes the pattern "AB%". A null id throws NullPointerException.
		// When nothing matches, the current rows stay on display.
		ArrayList<ClinicalCommentHeader> set = selectLike("clin_code", id.trim() + "%");

		if (set != null && set.size() > 0) { // No rows if returning null!!!
			rows = set;
			super.fireTableDataChanged();
		} else
			Common.showMessage(parentFrame, "No Matches",
					"Nothing matches your selection");

	}
	/**
	 * Text searches the CLINCOMM_HEADER.comment_text for a given
	 * sub-string. If the string argument does not start with a % then one is added.
	 * If it does not end with one then a % is appended. 
	 */
	protected void doTextSearch(String id) {
		// The leading % is added before trimming, so leading spaces are kept: " blood" becomes "%
		// blood%".
		if (!id.startsWith("%")) id = "%" + id;
		if (!id.trim().endsWith("%")) id = id.trim() + "%";
		ArrayList<ClinicalCommentHeader> set = selectLike("comment_text", id);
	
		if(set != null && set.size() > 0 ) { // No rows if returning null!!!
			rows = set;
			super.fireTableDataChanged();
		} else {
			Common.showMessage(parentFrame,"No Matches","Nothing matches your selection");
		}  
		
 }
	/**
	 * Selects the headers whose given column matches a LIKE pattern.
	 */
	private ArrayList<ClinicalCommentHeader> selectLike(String column, String pattern) {
		ArrayList<ClinicalCommentHeader> items = new ArrayList<ClinicalCommentHeader>();
		try {
			// column is only ever "clin_code" or "comment_text", the fixed names passed by doQuery
			// and doTextSearch. Result indexes follow selectSQL, so 4 is include_in_statistics and
			// 5 is display_code.
			PreparedStatement psql = Common.getConnection().prepareStatement(
					ClinicalCommentHeader.getSelectSQL() + " where " + column + " like ?"
					+ " order by clin_code");
			psql.setString(1, pattern);
			ResultSet rs = psql.executeQuery();
			while (rs.next()) {
				ClinicalCommentHeader item = new ClinicalCommentHeader();
				item.setClinicalCommentCode(rs.getString(1));
				item.setShortDescription(rs.getString(2));
				item.setCommentText(rs.getString(3));
				item.setIncludeInStatistics(rs.getObject(4));
				item.setDisplayCode(rs.getObject(5));
				item.setFollowupFlag("Y".equals(rs.getString(6)));
				item.setResampleFlag("Y".equals(rs.getString(7)));
				items.add(item);
			}
			rs.close();
			psql.close();
		} catch (SQLException sexx) {
			logger.error(sexx);
			// Null on failure; both callers treat it the same as no matches.
			return null;
		}
		return items;
	}
	/**
	 * Return default column widths.
	 */
	public int[] getColumnWidths() {
		// One width per column, in column order. There are four entries, to match getColumnCount.
		int[] widths = { 60, 150, 60,60 };
		return widths;
	}
	/**
	 * Returns the specified row as an object so that it can be cast to the row class.
	 * @param row  - the requested row
	 * @see org.bratezo.table.ExtendedTableMetaData#getSelectedRow(int)
	 */
	
    public Object getSelectedRow(int row) {
    	// Returns the live row object, so changes made through it show in the table.
    	return rows.get(row);
    }
	
	protected void setDataEditable(boolean dataEditable) {
		this.isDataEditable = dataEditable;
	}

}
