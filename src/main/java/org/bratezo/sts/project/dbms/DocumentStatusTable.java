/*
 * Frame listing document status rows from a DocumentStatusCollection, which also serves as the
 * base table's data store. The insert, update and delete buttons hand the selected row to that
 * collection to do the work.
 */
package org.bratezo.sts.project.dbms;

import java.awt.event.ActionEvent;

import org.bratezo.table.BaseTable;

/**
* Table maintenance frame listing the document status rows, with
* insert, update and delete hooks.
*/
public class DocumentStatusTable extends BaseTable
{
   DocumentStatusCollection collection =
      new DocumentStatusCollection();
   private boolean DEBUG = true;
   
   public DocumentStatusTable()
   {
      super();
   }

   public static void main(String[] args)
   {
      DocumentStatusTable table = new DocumentStatusTable();
      table.initialise();
      table.setVisible(true);
   }

   public void initialise()
   {
      this.setTitle("List of Document Types");
      // Rows are fetched before the collection is handed to the base table, so the table is
      // already filled when it is first shown.
      collection.getDataSet();
      super.setDataStore(collection);
      this.setSize(700, 400);
      this.setVisible(true);
   }
   
   public void insertButton_actionPerformed(ActionEvent e)
   {
      if (DEBUG) System.out.println("DocumentStatusTable: insert button pressed.");
      // The frame is passed on each insert and update so the collection knows its current parent
      // frame.
      collection.setParentFrame(this);
      collection.insertRow();
   }
 
   public void updateButton_actionPerformed(ActionEvent e)
   {
      if (DEBUG) System.out.println("DocumentStatusTable: update button pressed.");
      Integer currentRow = getSelectedRowNumber();
      collection.setParentFrame(this);
      collection.updateRow(currentRow);
   }
 
   public void deleteButton_actionPerformed(ActionEvent e)
   {
      if (DEBUG) System.out.println("DocumentStatusTable: delete button pressed.");
      // Nothing is deleted unless the base table's confirmation returns true.
      if(super.confirmDelete()) {
          Integer currentRow = getSelectedRowNumber();
          collection.deleteRow(currentRow);
      }
   }
}
