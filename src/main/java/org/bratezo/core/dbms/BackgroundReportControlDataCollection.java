/*
 * Serves as the Swing table model for an editable grid of BackgroundReportControlData rows, with
 * column names, classes, count and widths taken from static methods of that row class. Rows are
 * loaded in bulk by loadFromPersistentStore. Edits go through updateCell, and saveEditedRow then
 * writes the row to the store; failures are shown in a dialog on the parent frame.
 * storeRowBeforeEditing keeps a clone that undoRowEdits puts back, so the two calls must be made
 * on the same row.
 */
package org.bratezo.core.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class BackgroundReportControlDataCollection extends AbstractTableModel implements EditableTableInterface,
      ExtendedTableMetaData
     {
   private static Logger logger = Logger.getLogger(BackgroundReportControlDataCollection.class.getName());
   private JFrame parentFrame = null;
   /**
    * Stays null until loadFromPersistentStore or the first addRow. getRowCount treats null as zero
    * rows, but the other accessors index it directly.
    */
   protected ArrayList<BackgroundReportControlData> rows = null;

   /**
    * Holds one pre-edit copy for the whole model, overwritten by each storeRowBeforeEditing call,
    * whatever the row.
    */
   private BackgroundReportControlData savedRow = null;

   public void loadFromPersistentStore()
   {
      rows = BackgroundReportControlData.selectAll();

   }

   @Override
   public int getRowCount()
   {
      if (rows != null)
      {
         return rows.size();
      }
      return 0;
   }// getRowCount

   @Override
   public String getColumnName(int column)
   {
      return BackgroundReportControlData.getColumnName(column);
   }

   @Override
   public Class getColumnClass(int column)
   {
      return BackgroundReportControlData.getColumnClass(column);
   }

   @Override
   public int getColumnCount()
   {
      return BackgroundReportControlData.getColumnCount();
   }

   @Override
   public boolean isCellEditable(int row, int column)
   {
      // Answers true for every cell; the per-cell rule lives in isCellReallyEditable.
      return true;
   }

   @Override
   public Object getValueAt(int aRow, int aColumn)
   {
      BackgroundReportControlData row = rows.get(aRow);
      return row.getColumn(aColumn);
   }

   @Override
   public void setValueAt(Object value, int aRow, int aColumn)
   {
      // Cell values are changed through updateCell instead, which reports whether the row accepted
      // the value.
      throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
   }

   @Override
   public boolean addRow(int row)
   {
      BackgroundReportControlData newRow = new BackgroundReportControlData();
      // The new flag is what lets column 0 be edited in isCellReallyEditable.
      newRow.setNew(true);
      if (rows == null)
      {
         rows = new ArrayList<BackgroundReportControlData>();
      }
      // The index must lie between 0 and size inclusive; with 3 rows, index 3 appends at the end.
      rows.add(row, newRow);
      this.fireTableRowsInserted(row, row);
      return true; // always succeeds, currently
   }

   @Override
   public boolean saveEditedRow(int row)
   {
      try
      {
         // An index past the end throws here and is caught below, where it counts as a successful
         // save.
         BackgroundReportControlData editingRow = rows.get(row);

         // The returned flag tells the caller whether the save held; false also brings up the
         // dialog.
         boolean ok = editingRow.update();
         if (!ok)
         { // ok, something failed.
            String message = editingRow.getLastErrorMessage();
            if (message == null || message.trim().isEmpty())
            {
               message = "SQL Error - no further details available; check command window.";
            }
            Common.showMessage(parentFrame, "Insert/Update Error", message);
         }
         return ok;
      } catch (IndexOutOfBoundsException aix)
      {
         // should rely on events raised and tested for. not yet.
         return true;
      }

   }

   @Override
   public boolean deleteRow(int row)
   {
      BackgroundReportControlData editingRow = rows.get(row);

      boolean OK = editingRow.delete();
      if (OK)
      { // May have deleted the row from the table, or not.
         // The row leaves the list only after the store delete succeeds; on failure it stays and
         // the user sees why.
         rows.remove(row);
         super.fireTableRowsDeleted(row, row);
         return true;
      } else
      {// Failed to delete from the table.
         String errorMessage = editingRow.getLastErrorMessage();
         if (errorMessage == null || errorMessage.trim().isEmpty())
         {
            errorMessage = "Deletion failed, no further information available.";
         }
         Common.showMessage(this.parentFrame, "Deletion Failure", errorMessage);
         return false;
      }
   }

   @Override
   public boolean undoRowEdits(int row)
   {
      // Puts back whatever savedRow holds, so storeRowBeforeEditing must have run for this same
      // row.
      rows.set(row, savedRow); // revert to its previous state
      this.fireTableRowsUpdated(row, row);
      return true;
   }

   @Override
   public void storeRowBeforeEditing(int row)
   {
      try
      {
         savedRow = (BackgroundReportControlData) rows.get(row).clone();
      } catch (CloneNotSupportedException ex)
      {
         // On failure only the log records it, and savedRow keeps its earlier value.
         logger.error(ex);
      }
   }

   @Override
   public boolean updateCell(Object value, int aRow, int aColumn)
   {
      BackgroundReportControlData row = rows.get(aRow);
      boolean ok = row.setColumn(aColumn, value);
      if (ok)
      {
         // The event fires only when the row accepts the value, so a rejected value leaves the
         // view unchanged.
         fireTableCellUpdated(aRow, aColumn);
      }
      return ok;
   }

   @Override
   public boolean isCellReallyEditable(int row, int column)
   {
      BackgroundReportControlData focusedRow = rows.get(row);
      // Column 0 can be edited only on rows flagged new, such as those made by addRow; rows
      // without the flag keep it fixed.
      if (column == 0)
      {
         if (focusedRow.isNew())
         {
            return true;
         } else
         {
            return false;
         }
      } else
      {
         return true; // all other fields can always be changed by the user.
      }
   }

   public void setParentFrame(JFrame parent)
   {
      parentFrame = parent;
   }

   @Override
   public int[] getColumnWidths()
   {
      return BackgroundReportControlData.getColumnWidths();
   }

   @Override
   public Object getSelectedRow(int row)
   {
      // An index at or past the end yields null instead of throwing.
      if (row < rows.size())
      {
         return rows.get(row);
      } else
      {
         return null;
      }
   }

   protected void updateRow(int row)
   {
      throw new UnsupportedOperationException("Not yet implemented");
   }

   @Override
   public void selectDataByFilter(int focusedRow, int focusedColumn, String searchString)
   {
      throw new UnsupportedOperationException("Not supported yet.");
   }

}
