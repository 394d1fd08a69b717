/*
 * Table model holding DocumentTypes rows loaded through an SQLWrapper query built from
 * DocumentTypesTableMetaData. Column names, classes and count come from that metadata, and cells
 * come from each row's getDisplayColumn. Cells are read-only. Inserts and updates go through a
 * modal DocumentTypesDialog, and deletes go through the row's own delete. The rows vector changes
 * only after those succeed, followed by a table event so the view refreshes.
 */
package org.bratezo.sts.project.dbms;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
* Basic implementation of an abstract table model. 
*/
public class DocumentTypesCollection extends AbstractTableModel
{
   private JFrame parentFrame = null;
   private DocumentTypesTableMetaData classObject = new
                        DocumentTypesTableMetaData();
   /**
    * Cached DocumentTypes objects in query order. selectAll returns this same Vector, so callers
    * share every later change.
    */
   private Vector rows = new Vector();
   protected SQLWrapper query = new SQLWrapper();
	boolean DEBUG = true;
   
   public DocumentTypesCollection()
   {
   }

   public Vector getDataSet()
   {
      Vector dataSet = null;
      query.setConnection(Common.getConnection());
      query.executeQuery(classObject.getQuery() + classObject.getRowOrder());
      dataSet = query.getData();
      // A null result leaves the previous rows in place; a non-null one, even an empty one,
      // replaces them entirely.
      if (dataSet != null) {
         rows.removeAllElements();
         for (int i = 0; i < dataSet.size(); i++) {
            Vector currentRow = (Vector)dataSet.elementAt(i);
            DocumentTypes newRow = new DocumentTypes();
            newRow.create(currentRow);
            rows.addElement(newRow);
         }
      }
      if (DEBUG) {
         System.out.println("DocumentTypesCollection:getDataSet: fetched "+(dataSet == null ? 0 : dataSet.size())+" rows.");
      }
      return dataSet;
   }
      
   public Vector selectAll()
   {
      return rows;
   }
   
   public String getColumnName(int column)
   {
      return classObject.getColumnName(column);
   }
   
   public Class getColumnClass(int column)
   {
      return classObject.getColumnClass(column);
   }
   
   public boolean isCellEditable(int row, int column)
   {
      return false;
   }
   
   public int getColumnCount()
   {
      return classObject.getColumnCount();
   }
   
   public int getRowCount()
   {
      return rows.size();
   }
   
   public Object getValueAt(int aRow, int aColumn)
   {
      DocumentTypes row =
        (DocumentTypes)rows.elementAt(aRow);
      return row.getDisplayColumn(aColumn);
   }
   
   public void setValueAt(Object value, int row, int column)
   {
      // Doing nothing disables user updates to the table
   }
   
   /**
    * Hook for Delete Button
    */
   public boolean deleteRow(Integer focusedRow)
   {
      // The row index is unboxed here, so a null Integer throws NullPointerException.
      return deleteRow(focusedRow.intValue());
   }
   /**
    * Hook for Delete Button
    */
   public boolean deleteRow(int focusedRow)
   {
      if (DEBUG) {
          System.out.println("DocumentTypesCollection:deleteRow: Firing code to delete row " + focusedRow);
      }
      // The database delete runs first, and the row leaves the model only if it reports success,
      // which keeps the model and the database in step.
      boolean OK = ((DocumentTypes)rows.elementAt(focusedRow)).delete();
      if (OK){
         rows.removeElementAt(focusedRow);
         super.fireTableDataChanged();
         return true;
      }   
      return false;
   }
   
   /**
    * Hook for the Update Button
    */
   public boolean updateRow(Integer focusedRow)
   {
      return updateRow(focusedRow.intValue());
   }
   /**
    * Hook for the Update Button
    */
   public boolean updateRow(int focusedRow)
   {
      if (DEBUG) {
          System.out.println("DocumentTypesCollection: Firing code to update row " + focusedRow);
      }
      // The dialog is modal and receives the row object itself, so setVisible blocks until the
      // user quits and a saved description is written into that same object. That is why firing a
      // row update afterwards is enough. The method returns true even if the user cancels.
      DocumentTypesDialog dg = new DocumentTypesDialog();
      dg.setDocumentType((DocumentTypes)rows.elementAt(focusedRow));
      if (parentFrame != null) 
         dg.setLocation(parentFrame.getX()+50, parentFrame.getY()+50);
      dg.setVisible(true);
      super.fireTableRowsUpdated(focusedRow, focusedRow);
      return true;
   }
   
   /**
    * Hook for the INSERT Button
    */
   public boolean insertRow()
   {
      if (DEBUG) {
          System.out.println("DocumentTypesCollection: Firing code to insert a row.");
      }
      DocumentTypesDialog dg = new DocumentTypesDialog();
      if (parentFrame != null) 
         dg.setLocation(parentFrame.getX()+50, parentFrame.getY()+50);
      dg.setVisible(true);
      // This is null when the dialog closed without a successful save, because the panel drops its
      // item on quit in insert mode.
      DocumentTypes newItem = dg.getDocumentType();
      if (newItem != null) {
         rows.addElement(newItem);
         super.fireTableDataChanged();
         return true;
      }   
      return false;
   }
   
   /**
    * Sets the parent frame for the subordinate DataPanel.
    */
   public void setParentFrame(JFrame parent)
   {
      parentFrame = parent;
   }
}
