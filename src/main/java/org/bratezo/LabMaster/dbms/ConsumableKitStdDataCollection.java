/*
 * Presents the editable view of one kit's standard rows for a test as a Swing table model. A
 * caller sets the parent kit, and usually the test, before loading rows with loadCodesForTest.
 * Cell edits go through updateCell into the row objects, and saveEditedRow writes a row through
 * update() and shows any error text. storeRowBeforeEditing and undoRowEdits share a single saved
 * clone for undo, and setValueAt is blocked, so all edits take the updateCell path.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class ConsumableKitStdDataCollection extends AbstractTableModel implements EditableTableInterface, ExtendedTableMetaData
{

    private static Logger logger = Logger.getLogger(ConsumableKitStdDataCollection.class.getName());
    private JFrame parentFrame = null;
    /**
     * The test whose code addRow copies into new rows; setTest sets it.
     */
    protected TestHeader selectedTest = null;
    private ConsumableKit parentKit = null;
    /**
     * The rows shown by the table; null until a load method runs, which getRowCount reports as
     * zero rows.
     */
    protected ArrayList<ConsumableKitStdData> rows = null;
    /**
     * A single clone shared by storeRowBeforeEditing and undoRowEdits, so only the last stored row
     * can be restored.
     */
    protected ConsumableKitStdData savedRow = null;

    public void loadFromPersistentStore()
    {
        rows = ConsumableKitStdData.selectAll();
    }

    /**
     * Needs setParentKit to have been called first, because the kit sequence number comes from
     * parentKit.
     */
    public void loadCodesForTest(final String testCode)
    {
        rows = ConsumableKitStdData.selectActiveCodesForTest(parentKit.getSequenceNumber(), testCode);
    }
    @Override

    public int getRowCount()
    {
        if (rows != null)
        {
            return rows.size();
        } else
        {
            return 0;
        }
    }

    public String getColumnName(final int column)
    {
        return ConsumableKitStdData.getEditableColumnName(column);
    }

    public Class getColumnClass(final int column)
    {
        return ConsumableKitStdData.getEditableColumnClass(column);
    }

    public int getColumnCount()
    {
        return ConsumableKitStdData.getEditableColumnCount();
    }

    /**
     * Every cell reports as editable here; isCellReallyEditable is the check that refuses column
     * 0, the standard code.
     */
    public boolean isCellEditable(final int row, final int column)
    {
        return true;
    }

    public Object getValueAt(final int aRow, final int aColumn)
    {
        ConsumableKitStdData row = rows.get(aRow);
        return row.getEditableColumn(aColumn);
    }

    public void setValueAt(final Object value, final int aRow, final int aColumn)
    {
        // Edits must go through updateCell, which returns whether the value was accepted.
        throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
    }

    @Override
    public boolean addRow(final int row)
    {
        // Inserts an empty new row at the given index and fills in its kit number and test code
        // only when a test is selected. The row reaches the database only when saveEditedRow calls
        // update(), which sends it to insert().
        ConsumableKitStdData newRow = new ConsumableKitStdData();
        newRow.setNew(true);
        if (selectedTest != null)
        {
            newRow.setSequenceNumber(parentKit.getSequenceNumber());
            newRow.setTestCode(selectedTest.getTestCode());
        }
        rows.add(row, newRow);
        fireTableRowsInserted(row, row);
        return true;
    }

    @Override
    public boolean saveEditedRow(final int row)
    {
        try
        {
            ConsumableKitStdData editingRow = rows.get(row);
            boolean ok = editingRow.update();
            if (!ok)
            {
                String message = editingRow.getLastErrorMessage();
                if ((message == null) || (message.trim().isEmpty()))
                {
                    // Used when update() returned false with no message text.
                    message = "SQL Error - no further details available; check command window.";
                }
                Common.showMessage(parentFrame, "Insert/Update Error", message);
            }
            return ok;
        } catch (IndexOutOfBoundsException aix)
        {
            // A row index outside the list is treated as nothing to save and reports success.
            return true;
        }
    }

    @Override
    public boolean deleteRow(final int row)
    {
        ConsumableKitStdData editingRow = rows.get(row);
        boolean OK = editingRow.delete();
        if (OK)
        {
            // The row leaves the list and the table only after the database delete has succeeded.
            rows.remove(row);
            super.fireTableRowsDeleted(row, row);
            return true;
        } else
        {
            return false;
        }
    }

    @Override
    public boolean undoRowEdits(final int row)
    {
        // Puts the last stored clone back at this index, whichever row it came from; the database
        // is not touched.
        rows.set(row, savedRow);
        fireTableRowsUpdated(row, row);
        return true;
    }

    @Override
    public void storeRowBeforeEditing(final int row)
    {
        try
        {
            savedRow = (ConsumableKitStdData) rows.get(row).clone();
        } catch (CloneNotSupportedException ex)
        {
            logger.error(ex);
        }
    }

    @Override
    public boolean updateCell(final Object value, final int aRow, final int aColumn)
    {
        ConsumableKitStdData row = rows.get(aRow);

        // The column index is the editable view's and is passed unchanged to setEditableColumn;
        // the table is told of a change only when the setter accepted the value.
        boolean ok = row.setEditableColumn(aColumn, value);
        if (ok)
        {
            fireTableCellUpdated(aRow, aColumn);
        }
        return ok;
    }

    @Override
    public boolean isCellReallyEditable(final int row, final int column)
    {
        if (column > 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public void setParentFrame(final JFrame parent)
    {
        this.parentFrame = parent;
    }

    @Override
    public int[] getColumnWidths()
    {
        return new int[]
               {
                   85, 90, 90, 90, 90, 90
               };
    }

    @Override
    public Object getSelectedRow(final int row)
    {
        // Returns null for an index at or past the end of the list.
        if (row < rows.size())
        {
            return rows.get(row);
        }
        return null;

    }

    void updateRow(final int intValue)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public ArrayList<ConsumableKitStdData> selectAll()
    {
        return rows;
    }

    public void setTest(TestHeader test)
    {
        selectedTest = test;
    }

    public void setParentKit(final ConsumableKit kit)
    {
        parentKit = kit;
    }

    void selectDataForTest(final TestHeader selectedTest)
    {
        // The parameter hides the selectedTest field, so this loads rows for that test but leaves
        // the field, and thus addRow's test code, as setTest last set it.
        loadCodesForTest(selectedTest.getTestCode());
    }
}// end Class
