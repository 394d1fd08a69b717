/*
 * Exposes the list of group name objects as a Swing table model that editing code drives through
 * EditableTableInterface. Rows come from GroupName.selectAll. Edits go through updateCell and are
 * written by saveEditedRow. storeRowBeforeEditing clones a row into savedRow so that undoRowEdits
 * can restore it. Deletion is applied to the database first and to the list only if it succeeds.
 * The row model also opens a test set window for a chosen group.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;
import org.bratezo.util.SQLWrapper;

public class GroupNameCollection extends AbstractTableModel
    implements EditableTableInterface, ExtendedTableMetaData {
  private static Logger logger = Logger.getLogger(GroupNameCollection.class.getName());
  private JFrame parentFrame = null;
  private ArrayList<GroupName> rows = new ArrayList<GroupName>();
  protected SQLWrapper query = new SQLWrapper();
  protected GroupName savedRow;
  private boolean isEditable = true;

  /**
   * The row leaves the list and the table is refreshed only after the database delete succeeds. On
   * failure, a non-empty reason is shown in a dialog over parentFrame.
   */
  public boolean deleteRow(Integer currentRow) {
    GroupName row = rows.get(currentRow);
    if (row.delete()) {
      // intValue picks ArrayList.remove(int), which removes by position. Passing the Integer
      // itself would call remove(Object) and search for an equal element instead.
      rows.remove(currentRow.intValue());
      fireTableDataChanged();
      logger.trace("Row deleted successfully");
      return true;
    }
    else {
      logger.trace("Row NOT deleted successfully");
      String message = row.getErrorMessage();
      if (! message.isEmpty()) {
        Common.showMessage(parentFrame, "Deletion Failure", message);
      }
    }
    return false;
  }

  @Override
  public String getColumnName(int column) {
    return GroupName.getColumnName(column);
  }

  @Override
  public int getRowCount() {
    if (rows != null) {
      return rows.size();
    }
    else {
      return 0;
    }
  }

  @Override
  public Class getColumnClass(int column) {
    return GroupName.getColumnClass(column);
  }

  /**
   * Ignores the given index and always appends the blank row at the end.
   */
  public void insertRow(Integer currentRow) {
    addRow(getRowCount());
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    if (isEditable) {
      return true;
    }
    return false;
  }

  @Override
  public int getColumnCount() {
    return GroupName.getColumnCount();

  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    GroupName row = rows.get(rowIndex);
    return row.getColumn(columnIndex);
  }

  public void setParentFrame(JFrame parent) {
    parentFrame = parent;
  }

  public void loadFromPersistentStore() {
    rows = GroupName.selectAll();
  }

  /**
   * Opens a test set window for the group at this index rather than saving anything. When a parent
   * frame is set, the window is placed 50 pixels right and down from it, so a frame at (100, 200)
   * gives (150, 250).
   */
  public void updateRow(Integer currentRow) {
    GroupName row = rows.get(currentRow);
    TestSetTable t = new TestSetTable();
    t.setGroupName(row);
    t.setRunStatus(false);
    if (parentFrame != null) {
      int x = parentFrame.getX();
      int y = parentFrame.getY();
      t.setPreferredLocation(x + 50, y + 50);
    }
    t.initialise();
  }

  /**
   * The new row is flagged as new, so its first save inserts it and its code column stays
   * editable.
   */
  @Override
  public boolean addRow(int row) {
    GroupName newRow = new GroupName();
    newRow.setNew(true);
    rows.add(row, newRow);
    fireTableRowsInserted(row, row);
    return true;
  }

  @Override
  public boolean saveEditedRow(int focusedRow) {
    try {
      GroupName editingRow = rows.get(focusedRow);
      boolean updateOK = editingRow.update();
      if (updateOK) {
        return true;
      }
      else {
        String message = editingRow.getErrorMessage();
        if (! message.isEmpty()) {
          Common.showMessage(parentFrame, "Insert/Update Failure", message);
        }
        return false;
      }
    }
    catch (IndexOutOfBoundsException aix) {
      // A row that no longer exists leaves nothing to save.
      return true;
    }
  }

  @Override
  public boolean deleteRow(int row) {
    // Boxing the index selects the Integer overload. Without it this call would invoke itself.
    return deleteRow(new Integer(row));
  }

  /**
   * Relies on storeRowBeforeEditing having been called for the same row. Otherwise savedRow may be
   * null or a copy of another row.
   */
  @Override
  public boolean undoRowEdits(int row) {
    rows.set(row, savedRow);
    fireTableRowsUpdated(row, row);
    return true;
  }

  /**
   * If cloning fails, the error is logged and savedRow keeps its previous value.
   */
  @Override
  public void storeRowBeforeEditing(int focusedRow) {
    try {
      GroupName row = rows.get(focusedRow);
      savedRow = (GroupName) row.clone();
    }
    catch (CloneNotSupportedException ex) {
      logger.error(ex);
    }
  }

  @Override
  public boolean updateCell(Object value, int focusedRow, int column) {
    GroupName row = rows.get(focusedRow);
    if (column == 0) {
      return row.setGroupCode(value);
    }
    else if (column == 1) {
      return row.setGroupDescription(value);
    }
    return false;
  }

  /**
   * The code is the key that update matches in its where clause, so it may be edited only on rows
   * not yet saved. The description is always editable.
   */
  @Override
  public boolean isCellReallyEditable(int focusedRow, int column) {
    GroupName row = rows.get(focusedRow);
    if (column == 0) {
      if (row.isNew()) {
        return true;
      }
      else {
        return false;
      }
    }
    return true;
  }

  public void setEditable(boolean status) {
    isEditable = status;
  }

  @Override
  public int[] getColumnWidths() {
    return new int[] {85, 250};
  }

  @Override
  public Object getSelectedRow(int focusedRow) {
    return rows.get(focusedRow);
  }

}
