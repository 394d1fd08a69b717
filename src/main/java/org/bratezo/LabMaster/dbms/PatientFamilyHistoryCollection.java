package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

/**
 * Swing table model over one patient's family history rows; cells change only through updateCell.
 */
public class PatientFamilyHistoryCollection
      extends AbstractTableModel
      implements EditableTableInterface, ExtendedTableMetaData
{

   private static Logger logger = Logger.getLogger(
         PatientFamilyHistoryCollection.class.getName());
   private javax.swing.JFrame parentFrame = null;
   private ArrayList<PatientFamilyHistory> rows = null;
   private PatientFamilyHistory savedRow = null;
   private String selectedPatient = null;

   /** Creates new PatientFamilyHistoryCollection */
   public PatientFamilyHistoryCollection()
   {
   }

   // New methods customised for this table

   public void selectDataForPatient(String id)
   {
      selectedPatient = id;
      // The ID is kept so rows added later belong to the same patient.
      rows = PatientFamilyHistory.selectDataForPatient(selectedPatient);
   }

   public void loadFromPersistentStore()
   {
      rows = PatientFamilyHistory.selectAll();
   }

   /** Returns the number of rows in this table */
   public int getRowCount()
   {
      if (rows != null)
      {
         return rows.size();
      }
      return 0;
   }

   /** Return the name of this column */
   public String getColumnName(int column)
   {
      return PatientFamilyHistory.getColumnName(column);
   }

   /** Return the Java data-type for this column */
   public Class getColumnClass(int column)
   {
      return PatientFamilyHistory.getColumnClass(column);
   }

   /** Return the number of columns in this table */
   public int getColumnCount()
   {
      return PatientFamilyHistory.getColumnCount();
   }

   /**
    * Returns true regardless of parameter values.
    *
    * @param row the row whose value is to be queried
    * @param column the column whose value is to be queried
    * @return true
    **/
   public boolean isCellEditable(int row, int column)
   {
      //may return false, but that is OK - we'll check in the edit listener
      return true;
   }

   /**
    * Returns an attribute value for the cell at
    * <i>aColumn</i> and <i>aRow</i>.
    *
    * @param aRow the row whose value is to be queried
    * @param aColumn the column whose value is to be queried
    * @return the value Object at the specified cell
    **/
   public Object getValueAt(int aRow, int aColumn)
   {
      // Throws if rows is null; the table only asks for rows below getRowCount, which is 0 then.
      PatientFamilyHistory row = rows.get(aRow);
      return row.getColumn(aColumn);
   }

   /**
    * Always throws, since cell values must be changed through
    * <i>updateCell</i>.
    *
    * @param value the new value (not used)
    * @param aRow the row whose value is to be changed
    * @param aColumn the column whose value is to be changed
    **/
   public void setValueAt(Object value, int aRow, int aColumn)
   {
      // Define explicitly in order to prevent default implementation
      throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
   }

   // Row-Level Operations Methods to support EditableTableInterface

   /**
    * Used to insert a row at position <i>row</i> into the
    * default model.
    *
    * @param row the real row number in the default data model
    * @return the success of the row insertion as a bool
    **/
   public boolean addRow(int row)
   {
      PatientFamilyHistory newRow = new PatientFamilyHistory();
      newRow.setNew(true);
      newRow.setPatientID(selectedPatient);
      // Each new row takes the next value from the database sequence as soon as it is added, even
      // if it is never saved.
      newRow.setSequenceNumber(PatientFamilyHistory.getNextSequenceNumber());
      if (rows == null)
      {
         rows = new ArrayList<PatientFamilyHistory>();
      }
      // An out-of-range index throws from ArrayList.add.
      rows.add(row, newRow);
      this.fireTableRowsInserted(row, row);
      return true;
   }

   /**
    * Used to write the changes made to the row in memory
    * to the database.
    *
    * @param row the real row number in the default data model
    * @return the success of the update database operation as a bool
    **/
   public boolean saveEditedRow(int row)
   {
      try
      {
         PatientFamilyHistory editingRow =
               rows.get(row);
         return (editingRow.update());
      } catch (IndexOutOfBoundsException aix)
      {
         // A missing row counts as a successful save.
         return true;
      }
   }

   /**
    * Used to delete the selected row from the underlying data store.
    *
    * @param row the real row number in the default data model
    * @return the success of the delete database operation as a bool
    **/
   public boolean deleteRow(int row)
   {
      PatientFamilyHistory editingRow =
            rows.get(row);
      boolean ok = editingRow.delete();
      // The row leaves the model only after the database delete reports success.
      if (ok)
      {
         rows.remove(row);
         super.fireTableRowsDeleted(row, row);
      }
      return ok;
   }

   /**
    * Used to restore the data in the
    * row prior to editing taking place.
    *
    * @param row the real row number in the default data model
    * @return the success of the undo operation as a bool
    **/
   public boolean undoRowEdits(int row)
   {
      // Relies on storeRowBeforeEditing having run for this same row; otherwise the last saved
      // copy, or null, is put back.
      rows.set(row, savedRow);
      this.fireTableRowsUpdated(row, row);
      return true;
   }

   /**
    * Used when a cell editor becomes active to store a copy of the data
    * contained in the edited row.
    *
    * @param row the real row number in the default data model
    **/
   public void storeRowBeforeEditing(int row)
   {
      try
      {
         //Stored value is needed in case row will eventually be rolled back
         savedRow = (PatientFamilyHistory) rows.get(row).clone();
      } catch (CloneNotSupportedException ex)
      {
         logger.error(ex);
      }
   }

   /**
    * Used to update the underlying data model when an edit has taken place
    *
    * @param value the new value to be used in the cell edit
    * @param aRow the real row number in the default data model
    * @param aColumn the real column number in the default data model
    * @return the success of the update operation as a bool
    **/
   public boolean updateCell(java.lang.Object value, int aRow, int aColumn)
   {
      PatientFamilyHistory row = rows.get(aRow);
      boolean ok = row.setColumn(aColumn, value);
      if (ok)
      {
         this.fireTableCellUpdated(aRow, aColumn);
      }
      return ok;
   }

   /**
    * Checks to see if a given cell in a given row is editable
    *
    * @param row the real row number in the default data model
    * @param column the real column number in the default data model
    * @return the boolean status of the check
    **/
   public boolean isCellReallyEditable(int row, int column)
   {
      // Patient ID and sequence number form the key used by update and delete, so they cannot be
      // edited.
      if (column == 0 || column == 1) // always read-only
      {
         return false;
      } else
      {
         return true;
      }
   }

   public void setParentFrame(javax.swing.JFrame parent)
   {
      parentFrame = parent;
   }
   // New methods required by ExtendedTableMetaData

   public int[] getColumnWidths()
   {
      // Ten widths, one per column; the two key columns are kept narrow.
      return new int[]
               {
                  1, 1, 70, 40, 100, 100, 70, 70, 70, 70
               };
   }

   /**
    * Return a row from the collection.
    *
    * @param row row number to retrieve, 0 based
    * @return the row, or null if the row number is out of range
    **/
   public Object getSelectedRow(int row)
   {
      // A negative index still reaches rows.get and throws, and a null rows list throws here too.
      if (row < rows.size())
      {
         return rows.get(row);
      }
      return null;
   }

   void updateRow(int intValue)
   {
      throw new UnsupportedOperationException("Not yet implemented");
   }
}
