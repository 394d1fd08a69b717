/*
 * A Swing table model that holds a list of InstrumentDocument rows, mostly those of one selected
 * Instrument, filled by static select calls on InstrumentDocument. Column names, classes, count
 * and widths come from static InstrumentDocument methods, and cell values come from each row's
 * getColumn. Editing follows an order: storeRowBeforeEditing clones a row into savedRow,
 * updateCell changes it, and then saveEditedRow persists it or undoRowEdits puts the clone back.
 * Dialog inserts and updates, and addRow, need setInstrument to have been called first;
 * parentFrame, when set, positions the dialogs and owns the error messages.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.forms.InstrumentDocumentDialog;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

/**
 * Scroller version of the INSTRUMENT_DOCUMENT table
 */
public class InstrumentDocumentCollection extends AbstractTableModel
  implements EditableTableInterface, ExtendedTableMetaData {
  private static Logger logger =
      Logger.getLogger(InstrumentDocumentCollection.class.getName());

  /**
   * Set only by setInstrument; while it is null, insertRow, addRow and updateRow refuse to work.
   */
  private Instrument currentInstrument = null;

  private JFrame parentFrame = null;
  /**
   * Stays null until a load or an insert; getRowCount treats null as zero rows, but most other
   * methods index into it directly.
   */
  protected ArrayList<InstrumentDocument> rows = null;
  /**
   * One snapshot shared by all rows: each storeRowBeforeEditing call overwrites it, so
   * undoRowEdits writes the most recent clone into whatever row it is given.
   */
  private InstrumentDocument savedRow = null;

  public InstrumentDocumentCollection() { }

  public void setInstrument(Instrument p) {
      currentInstrument = p;
      // The instrument's ID is passed to selectDocumentsForClient, and the result replaces any
      // previously loaded list.
      rows = InstrumentDocument.selectDocumentsForClient(currentInstrument.getInstrumentID());
  }

  public void loadFromPersistentStore() {
      // Loads every document but leaves currentInstrument as it was, so later inserts still use
      // the earlier instrument.
      rows = InstrumentDocument.selectAll();
  }
  
   public void loadDocumentsForInstrument(String client) {
    rows = InstrumentDocument.selectDocumentsForClient(client);
    }
    @Override
    public int getRowCount() {
        if (rows != null)
             return rows.size();
        else
             return 0;
    }
    @Override
    public String getColumnName(int column) {
        return InstrumentDocument.getColumnName(column);
    }
    @Override
    public Class getColumnClass(int column) {
        return InstrumentDocument.getColumnClass(column);
    }
    @Override
    public int getColumnCount() {
       return InstrumentDocument.getColumnCount();
    }
    @Override
    public boolean isCellEditable(int row, int column) {
       // Reports every cell as editable to Swing, while isCellReallyEditable below answers false
       // for every cell.
       return true;
    }
    @Override
    public Object getValueAt(int aRow, int aColumn) {
         InstrumentDocument row = rows.get(aRow);
         return row.getColumn(aColumn);
    }
    @Override
   public void setValueAt(Object value, int aRow, int aColumn) {
        // Cell changes go through updateCell instead, which reports success and fires the update
        // event.
        throw new UnsupportedOperationException(
              "You cannot use setValueAt(...) method!");
    }

  /**
   * Add with dialog, a row to the table and persistent store.
   */
  public boolean insertRow() {
    if (currentInstrument != null) {
        logger.trace("Firing code to insert a row.");
        InstrumentDocumentDialog dg = new InstrumentDocumentDialog();
        dg.setParentFrame(parentFrame);
        dg.setInstrument(currentInstrument);
        // The dialog is offset 50 pixels right of and below the parent's corner; a parent at (100,
        // 200) puts it at (150, 250).
        if (parentFrame != null)
            dg.setLocation(parentFrame.getX() + 50,
                           parentFrame.getY() + 50);
        dg.setVisible(true);
        // Only a non-null document from the dialog is appended; null makes insertRow return false
        // with the table unchanged.
        InstrumentDocument newItem = dg.getInstrumentDocument();
        if (newItem != null) {
            if (rows == null)
                rows = new ArrayList<>();
            rows.add(newItem);
            // The whole table is refreshed, not just the appended row.
            super.fireTableDataChanged();
            return true;
        } else {
            return false;
        }
    } else {
        Common.showMessage(parentFrame,
            "No Instrument",
            "You cannot create an instrument document without a selected instrument.");
        return false;
    }
  }

  /**
   * Adds a new blank row for the current instrument to the table.
   * @param row is the row number of the new row.
   */
  @Override
  public boolean addRow(int row) {
      if (currentInstrument != null) {
          InstrumentDocument newRow = new InstrumentDocument();
          // The blank row is flagged as new and tied to the current instrument; with row 3, the
          // old rows from index 3 onward shift down by one, and row must lie between 0 and the
          // list size or ArrayList.add throws.
          newRow.setNew(true);
          newRow.setInstrumentID(currentInstrument.getInstrumentID());
          if (rows == null) {
              rows = new ArrayList<>();
          }
          rows.add(row,newRow);
          fireTableRowsInserted(row,row);
          return true;
      } else {
          logger.error("Cannot create a InstrumentDocument object with unknown client.");
          return false;
      }
  }

  @Override
  public boolean saveEditedRow(int row) {
    // An index outside rows counts as success: the IndexOutOfBoundsException is caught and true is
    // returned, with nothing saved or shown.
    try {
        InstrumentDocument editingRow = rows.get(row);
        boolean ok = editingRow.update();
        if (!ok) {
            String message = editingRow.getLastErrorMessage();
            // A null or blank error text is replaced with a generic message, so the user always
            // sees some explanation.
            if ((message == null)||message.trim().isEmpty())
               message = "SQL Error - no further details available; check command window." ;
            Common.showMessage(parentFrame,
               "Insert/Update Error",
                message);
        }
        return ok;
    } catch (IndexOutOfBoundsException aix) {
        /* this is bogus, can be thrown when saving a cell when we are
         * inserting a new row...
         */
        return true;
    }
  }

/**
     * Delete the specified row in the table.
     * @param the row to be deleted.
     */
  @Override
    public boolean deleteRow(int row) {
        InstrumentDocument editingRow = rows.get(row);
        boolean OK;
        OK = editingRow.delete();
        if (OK) {
         // The row leaves the list only after delete() succeeds, so a failed delete keeps the
         // table as it was.
         rows.remove(row);
         super.fireTableRowsDeleted(row, row);
         super.fireTableDataChanged();
         return true;
        } else {
            String errorMessage = editingRow.getLastErrorMessage();
            if (errorMessage == null || errorMessage.trim().isEmpty()) {
               errorMessage = "Deletion failed, no further information available.";
            }
            Common.showMessage(parentFrame,
                    "Deletion Failure",
                    errorMessage);
            return false;
        }
    }

  @Override
    public boolean undoRowEdits(int row) {
        // If storeRowBeforeEditing never ran, savedRow is still null and null is stored into the
        // row.
        rows.set(row,savedRow);
        fireTableRowsUpdated(row, row);
        return true;
    }

    /**
     * This method will store the row content so that it can
     * be reinstated in the event of user cancellation.
     */
  @Override
    public void storeRowBeforeEditing(int row) {
        try {
            // The clone keeps the snapshot apart from later setColumn changes made to the live
            // row.
            savedRow = (InstrumentDocument)rows.get(row).clone();
        } catch (CloneNotSupportedException ex) {
            logger.error(ex);  // this should NEVER happen....
        }
    }

  @Override
    public boolean updateCell(Object value, int aRow, int aColumn) {
        InstrumentDocument row = rows.get(aRow);
        // When setColumn reports failure, no event is fired and false is passed back.
        boolean ok = row.setColumn(aColumn,value);
        if (ok)
          fireTableCellUpdated(aRow,aColumn);
        return ok;
    }

    /* No cell is edited directly in the table. */
  @Override
    public boolean isCellReallyEditable(int row, int column) {
        return false;
    }

  /**
     * Set the frame for dialogs.
     */
    public void setParentFrame(JFrame parent) {
        parentFrame = parent;
    }

  @Override
    public int[] getColumnWidths() {
       return InstrumentDocument.getColumnWidths();
    }

  @Override
    public Object getSelectedRow(int row) {
        // Indexes at or past the end give null rather than an exception.
        if (row < rows.size())
            return rows.get(row);
        else
           return null;
    }

    /**
     * The dialog's result replaces the edited row.
     */
    protected boolean updateRow(int intValue) {
      // The row is fetched before the instrument check, so a bad index throws even when no
      // instrument is set.
      InstrumentDocument row = rows.get(intValue);
      InstrumentDocumentDialog dg = new InstrumentDocumentDialog();
      if (currentInstrument != null) {
        dg.setParentFrame(parentFrame);
        dg.setInstrument(currentInstrument);
        dg.setInstrumentDocument(row);
        if (parentFrame != null)
            dg.setLocation(parentFrame.getX() + 50,
                           parentFrame.getY() + 50);
        dg.setVisible(true);
        InstrumentDocument newItem = dg.getInstrumentDocument();
        if (newItem != null) {
            if (rows == null)
                rows = new ArrayList<>();
            // The dialog's document takes the old row's place at the same index.
            rows.set(intValue, newItem);
            super.fireTableDataChanged();
            return true;
        } else {
            return false;
        }
      } else {
        Common.showMessage(parentFrame,
            "No Instrument",
            "You cannot change an instrument document without a selected instrument.");
        return false;

      }
    }

    public void selectDataByFilter(int focusedRow, int focusedColumn, String searchString) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
