/*
 * Table model that holds a list of QCCodesTemplate rows and passes each grid action on to them.
 * Reads go through getColumn, edits go through updateCell to setColumn, and saves and deletes go
 * through the row's own update and delete. The list stays null until one of the load methods runs.
 * storeRowBeforeEditing and undoRowEdits share savedRow, so a store must come before each undo.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class QCCodesTemplateCollection extends AbstractTableModel implements
	EditableTableInterface, ExtendedTableMetaData
{
    private static Logger logger =
	    Logger.getLogger(QCCodesTemplateCollection.class.getName());
    private JFrame parentFrame = null;
    /**
     * When this is set, new rows start with this test's code already filled in.
     */
    private TestHeader selectedTest = null;
    private ArrayList<QCCodesTemplate> rows = null;
    private QCCodesTemplate savedRow = null;

    public void loadFromPersistentStore()
    {
	rows = QCCodesTemplate.selectAll();
    }
    
    public void loadCodesForTest(String selectedTest)
    {
	rows = QCCodesTemplate.selectAllCodesForTest(selectedTest);
    }

    public int getRowCount()
    {
	if(rows != null)
	    return rows.size();
	else
	    return 0;
    }

    public String getColumnName(int column)
    {
	return QCCodesTemplate.getColumnName(column);
    }

    public Class getColumnClass(int column)
    {
	return QCCodesTemplate.getColumnClass(column);
    }

    public int getColumnCount()
    {
	return QCCodesTemplate.getColumnCount();
    }

    /**
     * Always true for Swing's sake; the real per-cell rule is in isCellReallyEditable.
     */
    public boolean isCellEditable(int row, int column)
    {
	return true;
    }

    public Object getValueAt(int aRow, int aColumn)
    {
	QCCodesTemplate row = rows.get(aRow);
	return row.getColumn(aColumn);
    }

    /**
     * Edits go through updateCell, which reports whether the row accepted the value; this Swing
     * entry point only throws.
     */
    public void setValueAt(Object value, int aRow, int aColumn)
    {
	throw new UnsupportedOperationException(
		"You cannot use setValueAt(...) method!");
    }

    /**
     * Inserts a row flagged as new at the given index. It is not stored until saveEditedRow runs
     * update on it.
     */
    public boolean addRow(int row)
    {
	QCCodesTemplate newRow = new QCCodesTemplate();
	newRow.setNew(true);
	if(selectedTest != null)
	    newRow.setTestCode(selectedTest.getTestCode());
	rows.add(row,newRow);
	fireTableRowsInserted(row,row);
	return true;
    }

    /**
     * A failed save shows the row's message, or a fallback text when that message is blank. An
     * index past the end of the list counts as success.
     */
    public boolean saveEditedRow(int row)
    {
	try
	{
	    QCCodesTemplate editingRow = rows.get(row);
	    boolean ok = editingRow.update();
	    if (!ok)
	    {
		String message = editingRow.getLastErrorMessage();
		if (message == null || message.trim().isEmpty())
		    message =
			    "SQL Error - no further details available; check command window.";
		Common.showMessage(this.parentFrame, "Insert/Update Error",
			message);
	    }
	    return ok;
	} catch (IndexOutOfBoundsException aix)
	{
	    return true;
	}
    }

    public boolean deleteRow(int row)
    {
	QCCodesTemplate editingRow = rows.get(row);
	boolean OK = editingRow.delete();
	if (OK)
	{

	    rows.remove(row);
	    super.fireTableRowsDeleted(row, row);
	    return true;
	}
	return false;
    }

    /**
     * Puts back the copy made by storeRowBeforeEditing. Object.clone copies the field references,
     * which point to strings, an Integer and flags, so later setter calls on the edited row do not
     * reach the copy.
     */
    public boolean undoRowEdits(int row)
    {
	rows.set(row, savedRow);
	fireTableRowsUpdated(row,row);
	return true;
    }

    public void storeRowBeforeEditing(int row)
    {
	try
	{
	    savedRow = (QCCodesTemplate) rows.get(row).clone();
	} catch (CloneNotSupportedException ex)
	{
	    logger.error(ex);
	}
    }

    public boolean updateCell(Object value, int aRow, int aColumn)
    {
	QCCodesTemplate row = rows.get(aRow);
	boolean ok = row.setColumn(aColumn, value);
	if(ok)
	    fireTableCellUpdated(aRow, aColumn);
	return ok;
    }

    /**
     * The Test ID cell can be typed into only on rows not yet stored, because the update statement
     * never changes the test part of the key.
     */
    public boolean isCellReallyEditable(int row, int column)
    {
	QCCodesTemplate focusedRow = rows.get(row);
	if(column == 0)		// Test Code
	{
	    if (focusedRow.isNew())
		return true;
	    else
		return false;
	}
	else
	    return true;
    }

    public void setParentFrame(JFrame parent)
    {
	this.parentFrame = parent;
    }

    public int[] getColumnWidths()
    {
	return QCCodesTemplate.getColumnWidths();
    }

    /**
     * Returns null for an index at or past the end instead of throwing.
     */
    public Object getSelectedRow(int row)
    {
	if (row < rows.size())
	    return rows.get(row);
	return null;
    }

    void updateRow(int row)
    {
	throw new UnsupportedOperationException("Not yet implemented");
    }

    public ArrayList<QCCodesTemplate> selectAll()
    {
	return rows;
    }

    void setTest(TestHeader test)
    {
	selectedTest = test;
    }
}
