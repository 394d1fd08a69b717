/*
 * Presents a list of Hospital rows as a read-only Swing table model and drives row-level changes.
 * The list is replaced from the static Hospital selects: all rows, only active ones, or an
 * ID-prefix match built by doQuery. Deletes go straight to Hospital.delete. Updates and inserts
 * open a HospitalDialog, and the matching table event is fired afterwards so views repaint.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.ExtendedTableMetaData;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;

public class HospitalCollection extends AbstractTableModel implements ExtendedTableMetaData {
	
private static Logger logger = Logger.getLogger(HospitalCollection.class.getName());
	
	private JFrame parentFrame = null;
	protected ArrayList<Hospital> rows = new ArrayList<Hospital>();
	protected SQLWrapper query = new SQLWrapper();
	/**
	 * Passed to the dialog only in updateRow; insertRow opens its dialog without it.
	 */
	private boolean isDataEditable = true;
	
	public void loadActiveCodes() {
		this.rows = Hospital.selectAllActiveCodes();
	}
	
	public void loadFromPersistentStore() {
		this.rows = Hospital.selectAll();
	}
	
	public ArrayList<Hospital> selectAll() {
		return this.rows;
	}
	
	public String getColumnName(int column) {
		return Hospital.getColumnName(column);
	}
	
	public Class getColumnClass(int column) {
		return Hospital.getColumnClass(column);
	}
	
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}
	
	public int getColumnCount() {
		return Hospital.getColumnCount();
	}
	
	/**
	 * A null list counts as zero rows.
	 */
	public int getRowCount() {
		if (this.rows != null)
		{
			return this.rows.size();
		}
		return 0;
	}
	
	/**
	 * aRow indexes the current list directly. Columns past 2 give null through Hospital.getColumn.
	 */
	public Object getValueAt(int aRow, int aColumn) {
		Hospital row = rows.get(aRow);
		return row.getColumn(aColumn);
	}
	
	public void setEditable(boolean b) {
		this.setDataEditable(b);
	}
	
	/**
	 * isCellEditable always returns false, so edits happen only through HospitalDialog and this
	 * method does nothing.
	 */
	public void setValueAt(Object value, int row, int column)
	{
		
	}
	
	public boolean deleteRow(Integer focusedRow) {
		return this.deleteRow(focusedRow.intValue());
	}
	
	/**
	 * The database delete comes first. Only when it succeeds does the row leave the list and the
	 * table refresh, so a failed delete keeps the row on screen with its reason in that Hospital's
	 * lastErrorMessage.
	 */
	public boolean deleteRow(int focusedRow)
	{
		boolean OK = this.rows.get(focusedRow).delete();
		if (OK) {
			this.rows.remove(focusedRow);
			super.fireTableDataChanged();
			return true;
		}
		return false;
	}
	
	public boolean updateRow(Integer focusedRow)
	{
		return this.updateRow(focusedRow.intValue());
	}
	
	/**
	 * Opens the dialog on the selected Hospital object itself, placed 50 pixels right of and below
	 * the parent frame when one is set. It fires an update for that row once setVisible returns
	 * and always returns true, whatever the dialog did.
	 */
	public boolean updateRow(int focusedRow)
	{
		HospitalDialog dg = new HospitalDialog();
		dg.setDataEditable(this.isDataEditable);
		dg.setHospital(this.rows.get(focusedRow));
		if (this.parentFrame != null)
		{
			dg.setLocation(this.parentFrame.getX() + 50, this.parentFrame.getY() + 50);
		}
		dg.setVisible(true);
		super.fireTableRowsUpdated(focusedRow, focusedRow);
		return true;
	}
	
	/**
	 * Adds the dialog's Hospital only when it returns one. A null result leaves the list unchanged
	 * and returns false.
	 */
	public boolean insertRow()
	{
		HospitalDialog dg = new HospitalDialog();
		if (this.parentFrame != null)
		{
			dg.setLocation(this.parentFrame.getX() + 50, this.parentFrame.getY() + 50);
		}
		dg.setVisible(true);
		Hospital newItem = dg.getHospital();
		if (newItem != null)
		{
			this.rows.add(newItem);
			super.fireTableDataChanged();
			return true;
		}
		return false;
	}
	
	public void setParentFrame(JFrame parent)
	{
		this.parentFrame = parent;
	}
	
	/**
	 * Runs a prefix search, so id "AB" becomes the pattern "AB%". A non-empty result replaces the
	 * list. No match keeps the current rows and shows a message instead.
	 */
	protected void doQuery(String id)
	{
		String whereClause =
				new StringBuilder().append(" where locn_id like ")
						.append(StringUtilities.quoteString(id.trim() + "%")).toString();
		ArrayList<Hospital> set = Hospital.selectByQuery(whereClause);
		if (set.size() > 0) {
			this.rows = set;
			super.fireTableDataChanged();
		}
		else {
			Common.showMessage(this.parentFrame, "No Matches", "Nothing matches your selection");
		}
	}
	
	public Hospital getRowAt(Integer currentRow) {
		return this.rows.get(currentRow.intValue());
	}
	
	protected void setDataEditable(boolean dataEditable) {
		this.isDataEditable = dataEditable;
	}

	@Override
	public int[] getColumnWidths() {
		return Hospital.getColumnWidths();
	}

	/**
	 * The int row is boxed to call getRowAt(Integer).
	 */
	@Override
	public Object getSelectedRow(int row) {
		return this.getRowAt(row);
	}
}
