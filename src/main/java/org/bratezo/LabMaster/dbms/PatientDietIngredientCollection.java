/*
 * Presents a list of PatientDietIngredient rows as an editable Swing table model, with all column
 * names, types and counts taken from PatientDietIngredient. Rows come from a diet's default
 * ingredients, from one patient diet, or from the whole table. Cell edits go through updateCell
 * rather than setValueAt, and saves and deletes call the row's own update and delete before the
 * model fires change events. storeRowBeforeEditing takes a snapshot that undoRowEdits puts back,
 * so the two must be called in that order for the same row.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class PatientDietIngredientCollection
      extends AbstractTableModel
      implements EditableTableInterface, ExtendedTableMetaData {

   private static Logger logger=Logger.getLogger(
         PatientDietIngredientCollection.class.getName());
   private javax.swing.JFrame parentFrame = null;
   private ArrayList<PatientDietIngredient> rows = null;
   private PatientDietIngredient savedRow = null;

   public PatientDietIngredientCollection() {
   }

   /**
    * Each default ingredient becomes a new, unsaved row keyed by the header's patient ID and
    * sequence number. If the diet has no defaults, the lookup gives null or an empty list and the
    * current rows are left as they were.
    */
   public void loadDefaultIngredientsForDiet(PatientDiet header) {
      // Build new patient ingredient rows from the default ingredients of this diet
      ArrayList<DietIngredient> set
            = DietIngredient.selectIngredientsForDiet(header.getDietCode());
      if (set != null && set.size() > 0) {
         rows = new ArrayList<PatientDietIngredient>();
         for (int i = 0; i < set.size(); i++) {
            DietIngredient ing = set.get(i);
            PatientDietIngredient pdi = new PatientDietIngredient();
            pdi.setNew(true);
            pdi.setPatientID(header.getPatientID());
            pdi.setSequenceNumber(header.getSequenceNumber());
            // copy ingredients from codes table
            pdi.setAmount(ing.getAmount());
            pdi.setBasisCode(ing.getBasisCode());
            pdi.setIngredientCode(ing.getIngredientCode());
            pdi.setUnitCode(ing.getUnitCode());
            rows.add(pdi);
         }
      }
   }

   public void loadFromPersistentStore() {
      rows = PatientDietIngredient.selectAll();
   }

   public void loadDataForPatientDiet(java.lang.String patientID, java.lang.Long seqNum) {
      rows = PatientDietIngredient.selectDataForPatientDiet(patientID, seqNum);
   }

   public int getRowCount() {
      if (rows != null) {
         return rows.size();
      }
      return 0;
   }

   public String getColumnName(int column) {
      return PatientDietIngredient.getColumnName(column);
   }

   public Class getColumnClass(int column) {
      return PatientDietIngredient.getColumnClass(column);
   }

   public int getColumnCount() {
      return PatientDietIngredient.getColumnCount();
   }

   public boolean isCellEditable(int row, int column) {
      //may return false, but that is OK - we'll check in the edit listener
      return true;
   }

   public Object getValueAt(int aRow, int aColumn) {
      PatientDietIngredient row = rows.get(aRow);
      return row.getColumn(aColumn);
   }

   public void setValueAt(Object value, int aRow, int aColumn) {
      // Define explicitly in order to prevent default implementation
      throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
   }

   public boolean addRow(PatientDietIngredient newRow, int row) {
      newRow.setNew(true);
      if (rows != null) {
         // An index outside the current list appends the row instead of failing; for example, row
         // 7 on a list of 3 rows becomes the fourth row.
         if (row >= 0 && row < rows.size()) {
            rows.add(row, newRow);
         } else {
            rows.add(newRow);
         }
      } else {
         rows = new ArrayList<PatientDietIngredient>();
         rows.add(newRow);
      }
      this.fireTableRowsInserted(row, row);
      return true;
   }

   public boolean addRow(int row) {
      PatientDietIngredient newRow = new PatientDietIngredient();
      newRow.setNew(true);
      if (rows == null) {
         rows = new ArrayList<PatientDietIngredient>();
      }
      // Unlike the other addRow, an index above the list size is not clamped and makes
      // ArrayList.add throw IndexOutOfBoundsException.
      rows.add(row, newRow);
      this.fireTableRowsInserted(row, row);
      return true;
   }

   public boolean saveEditedRow(int row) {
      // A row index outside the list is reported as saved (true); otherwise the result of the
      // row's own update is returned.
      try {
         PatientDietIngredient editingRow =
               rows.get(row);
         return (editingRow.update());
      } catch (IndexOutOfBoundsException aix) {
         return true;
      }
   }

   public boolean deleteRow(int row) {
      PatientDietIngredient editingRow =
            rows.get(row);
      // The row leaves the list, and the table is told, only after the database delete succeeds;
      // on failure the row stays and false is returned.
      boolean OK = editingRow.delete();
      if (OK) {
         rows.remove(row);
         super.fireTableRowsDeleted(row, row);
         return true;
      }
      return false;
   }

   public boolean undoRowEdits(int row) {
      // Puts back the single shared copy from storeRowBeforeEditing, so it is only right for the
      // row last passed to that method.
      rows.set(row, savedRow);
      this.fireTableRowsUpdated(row, row);
      return true;
   }

   public void storeRowBeforeEditing(int row) {
      try {
         //Stored value is needed in case row will eventually be rolled back
         savedRow = (PatientDietIngredient) rows.get(row).clone();
      } catch (CloneNotSupportedException ex) {
         logger.error(ex);
      }
   }

   public boolean updateCell(java.lang.Object value, int aRow, int aColumn) {
      PatientDietIngredient row = rows.get(aRow);
      // setColumn decides whether the value is accepted, and the cell event is fired only when it
      // is.
      boolean ok = row.setColumn(aColumn, value);
      if (ok) {
         this.fireTableCellUpdated(aRow, aColumn);
      }
      return ok;
   }

   /**
    * Checks to see if a given cell in a given row is editable
    **/
   public boolean isCellReallyEditable(int row, int column) {
      PatientDietIngredient focusedRow = rows.get(row);
      // Column 3 is editable on any row, while columns 4 and 5 are editable only while the row
      // isNew; every other column is read-only. For example, column 4 of a row loaded from the
      // database gives false.
      if (column == 3) // always editable - this is patient specific!
      {
         return true;
      } else {
         if (focusedRow.isNew()) {
            if (column == 4 || column == 5) {
               return true;
            }
         }
      }
      return false;
   }

   public void setParentFrame(javax.swing.JFrame parent) {
      parentFrame = parent;
   }
   // New methods required by ExtendedTableMetaData

   public int[] getColumnWidths() {
      // There is one width per column, six in all, and the first column gets width 1 so it is
      // barely shown.
      return new int[]{1, 85, 85, 85, 85, 85};
   }

   /**
    * Return a row from the collection.
    *
    * @param row row number to retrieve, 0 based
    * @return the row, or null if the row number is out of range
    **/
   public Object getSelectedRow(int row) {
      if (row < rows.size()) {
         return rows.get(row);
      }
      return null;
   }

   void updateRow(int intValue) {
      throw new UnsupportedOperationException("Not yet implemented");
   }
}
