package org.bratezo.table;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.postgresql.util.PGInterval;

/**
 * Table model that holds its rows as a Vector of Vectors, one inner Vector per row indexed by
 * column. Column names, widths and classes are parallel arrays indexed by column.
 */
public class DataStore extends AbstractTableModel {

	private static Logger logger =
		Logger.getLogger(DataStore.class.getName());

	String[] columnNames = {};
	Integer[] columnWidth = {};
	Class[] columnTypes = {};

	// Vector of vectors:
	Vector rows = new Vector();

	private boolean DEBUG=false;
	private boolean suppressQuotes = false;

	/** Set/Reset the flag to suppress the quotation marks around strings. */
	public void setQuotedStringsSuppressed(boolean b){
		this.suppressQuotes = b;
	}

	/** Code executed whenever this object is garbage collected. */
	protected void finalize() throws Throwable {
		// Perform standard finalization tasks:
		super.finalize();
	}

	/** Returns the name of the requested column number as a String. */
	public String getColumnName(int column) { 
		// A column outside the array throws. Only a null entry gives an empty name.
		if (columnNames[column] != null)
			return columnNames[column].trim();
		else
			return ("");
	}

	/** Returns the preset width of the requested column number. */
	public int getColumnWidth(int column){
		if (columnWidth[column] != null)
			return columnWidth[column].intValue();
		else return 0;
	}

	/** Returns the class assigned to a column. */
	public Class getColumnClass(int column) {
		// Unlike names and widths, an out-of-range column here is logged and returns null instead
		// of throwing.
		if (column < 0 || column >= columnTypes.length) {
			logger.error("column "+column+" is outside the size of dataset!");
			return null;
		}
		if (columnTypes[column] == null) {
			logger.error("column "+column+" has no assigned class type!");
			return null;
		}
		if (this.DEBUG){
			logger.debug("column "+column+" has class type "+columnTypes[column].getName());
		}
		return columnTypes[column];
	}

	/** Cells of this model are never editable. */
	public boolean isCellEditable(int row, int column){
		// JTable checks this before it starts an editor, so this model never starts editing
		// through JTable itself.
		return false;
	}


	/** Returns the number of columns in the JTable. */
	public int getColumnCount() {
		// The column count comes from the labels alone, so setColumnLabels sets the width seen by
		// JTable, addBlankRow and saveResults.
		return columnNames.length;
	}


	/** Returns the number of rows in the JTable. */
	public int getRowCount() {
		if (rows != null)
			return rows.size();
		else
			return 0;
	}

	/** Returns the value held in a cell, relative to a column name. */
	public Object getValueAt(int row, String colName) {
		// Matching ignores case and surrounding spaces, and the first match wins. An unknown name
		// returns null.
		for(int i=0; i<this.columnNames.length; i++){
			if (this.columnNames[i].trim().equalsIgnoreCase(colName.trim())){
				return getValueAt(row, i);
			}
		}
		return null;
	}

	/** Returns the value held in the given cell. */
	public Object getValueAt(int aRow, int aColumn) {
		if (rows == null)
			return null;
		Vector row = (Vector) rows.elementAt(aRow);
		return row.elementAt(aColumn);
	}

	/** Set the class type of each column in the table. */
	public void setColumnClass(Class[] colClasses){
		if (colClasses == null){
			logger.warn("Received null data for column classes - returning without setting values. ");
			return;
		}
		// A new array replaces the old one. Null entries are still stored after the warning, and
		// getColumnClass later returns null for them.
		this.columnTypes = new Class[colClasses.length];

		for (int i = 0; i < colClasses.length; i++) {
			if (colClasses[i] == null)
				System.err.println("DataStore:setColumnClass: Class for column " +
					i + " is NULL!");
			this.columnTypes[i] = colClasses[i]; 
		}
	}

	/** Format a value according to its column class, for use with a
	* database.
	*/
	public String dbRepresentation(int column, Object value){
		// These formats are created on each call, so no instance is shared between calls.
		SimpleDateFormat stamp1 = new SimpleDateFormat("dd MMM yyyy");
		SimpleDateFormat stamp2 = new SimpleDateFormat("dd MMM yyyy HH:mm");

		// Null becomes the SQL literal null, or an empty string when quotes are suppressed.
		if (value == null) {
			if (this.suppressQuotes)
				return "";
			else
			return ("null");
		}

		// Switch on the basis of the column class:
		Class type = getColumnClass(column);
		if (type == String.class) {
			if (this.suppressQuotes)
				return (value.toString().trim());
			else
				return "'" + (value.toString().trim()) + "'";
		}
		else if (type == java.sql.Date.class ||
			type == java.util.Date.class) {
			if (this.suppressQuotes)
				return (stamp1.format(value));
			else
				// Run through the formatter to remove
				// the time from the value
				return "'" + (stamp1.format(value)) + "'";
		}
		else if (type == java.sql.Timestamp.class){
			if (this.suppressQuotes)
				return (stamp2.format(value));
			else
				return "'" + (stamp2.format(value)) + "'";
		}
		else if (type == Integer.class ||
			type == Long.class ||
			type == Float.class ||
			type == Double.class ||
			type == java.math.BigDecimal.class)
		{
			return (value.toString().trim());
		}
		else if (type == PGInterval.class){
			// Converts the interval to fractional days, so 2 days 12 hours gives "2.5". The double
			// cast keeps 12/24 from truncating to 0. Other interval fields are not used.
			PGInterval val = (PGInterval)value;
			int days = val.getDays();
			double hours = (double)val.getHours();
			return ("" + (days + hours/24));
		}
		else
			return (value.toString().trim());
	}

	/** Stores a value in the given cell and notifies listeners. */
	public void setValueAt(Object value, int row, int column) {
		Vector dataRow = (Vector)this.rows.elementAt(row);
		try {
			// A column beyond the row's size throws here. The error is logged and no update event
			// is fired.
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
		catch (Exception e){
			logger.error("Error updating JTable vector.");
			e.printStackTrace();
		}
	}

	/** Adds a new row of null data at the current position. */
	public void addBlankRow(int row) {
		if (this.DEBUG)
			logger.debug("Firing JDBCAdaptor code to add blank row.");
		Vector newRow = new Vector();
		// One null per column, so the new row matches getColumnCount.
		for (int i = 1; i <= getColumnCount(); i++)
			newRow.addElement(null);

		// The row must be between 0 and getRowCount(), inclusive.
		this.rows.insertElementAt(newRow, row);
		super.fireTableDataChanged();
	}

	/** Add the specified row to the end of the Object table's data. */
	public void addRow(Vector newRow){
		this.rows.insertElementAt(newRow, getRowCount());
		super.fireTableDataChanged();
	}

	/** Initialises this.rows with the given data. */
	public void addDataSet(Vector newSet){
		// The given Vector becomes the model's storage, not a copy. A null event makes JTable
		// treat this as a full structure change and rebuild its columns.
		this.rows = newSet;
		super.fireTableChanged( null );
	}

	/** Adds the given data to this.rows */
	public void appendDataSet(Vector newSet){
		if (newSet == null){
			return;
		}
		if (newSet.size() == 0){
			return;
		}
		// When the model is empty, newSet itself becomes the storage, and later appends go into
		// the caller's Vector.
		if (this.rows == null || this.rows.size() == 0)
			this.rows = newSet;
		else{
			for (int i = 0; i < newSet.size(); i++)
				this.rows.addElement(newSet.elementAt(i));
		}
		super.fireTableChanged( null );
	}

	/** Add labels to the columns used in the Object table. */
	public void setColumnLabels(String[] labels) {
		if (labels == null){
			logger.warn("Received null data for column labels - returning without setting values. ");
			return;
		}
		this.columnNames = new String[labels.length];
		for (int i = 0; i < labels.length; i++)
			this.columnNames[i] = labels[i];
	}

	/** Defines the width of each column as properties. */
	public void setColumnWidth(Integer[] colWidth){
		// colWidth must not be null, because there is no null check here.
		this.columnWidth = new Integer[colWidth.length];
		for (int i = 0; i < colWidth.length; i++)
			this.columnWidth[i] = colWidth[i];
	}

	/** Delete all rows, leaving a fully empty table. */
	public void deleteAllRows(){
		// Only perform this if the vector is non-null:
		if (this.rows != null)
			this.rows.removeAllElements();
		super.fireTableDataChanged();
	}

	/** Delete the given row in the object table. */
	public boolean deleteRow(int row) {
		if (this.DEBUG)
			logger.debug("Firing JDBCAdaptor code to delete row.");
		this.rows.removeElementAt(row);
		super.fireTableDataChanged();
		return true;
	}

	/** Save the contents of the table to the specified file; false when it cannot be written. */
	public boolean saveResults (File fout) {

		try {
			BufferedWriter outfile = new BufferedWriter(new FileWriter(fout));

			// Header record is column names:
			String headers = "";
			for(int col=0; col<getColumnCount(); col++){
				// Every header ends with a comma, which matches the trailing comma added by
				// getRowAsString.
				headers += getColumnName(col) + ",";
			}
			outfile.write(headers + '\n');

			// Each subsequent row contains data values:
			for (int row=0; row<getRowCount(); row++){
				String textString = getRowAsString(row);
				outfile.write(textString + '\n');
			}
			outfile.close();
			return true;
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
	}

	/** Returns the data in the requested row of the object table as a Vector. */
	public Vector getRow(int row){
		return ((Vector)this.rows.elementAt(row));
	}

	/** Returns the requested row in a CSV-formatted String. */
	public String getRowAsString(int thisRow){
		String textString = "";
		for(int col=0;col<getColumnCount();col++){
			// Values go through dbRepresentation, so the row ("ab", 3, null) gives 'ab',3,null,
			// unless quotes are suppressed.
			textString += dbRepresentation(col, getValueAt(thisRow, col))+",";
		}
		return textString;
	}
}
