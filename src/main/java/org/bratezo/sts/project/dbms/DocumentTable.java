/*
 * Frame listing STS documents from a DocumentCollection that doubles as the base table's data
 * store. Its button hooks pass the selected row number to that collection for insert, update and
 * delete.
 */
package org.bratezo.sts.project.dbms;

import java.awt.event.ActionEvent;

import org.bratezo.table.BaseTable;

/**
* Table maintenance frame listing the STS documents, with
* insert, update and delete hooks.
*/
public class DocumentTable extends BaseTable
{
   DocumentCollection collection =
      new DocumentCollection();
   private boolean DEBUG = true;
   
   public DocumentTable()
   {
      super();
   }

   public static void main(String[] args)
   {
      DocumentTable table = new DocumentTable();
      table.initialise();
      table.setVisible(true);
   }
   
   /**
    * Forwards a DocumentTableMetaData to the collection. That class's buildQuery composes a where
    * clause from whichever fields of a Document are set.
    */
   public void setDocumentMetaData(DocumentTableMetaData dtm)
   {
      collection.setDocumentMetaData(dtm);
   }
   
   public void initialise()
   {
      this.setTitle("List of STS Documents");
      // Rows are loaded before setDataStore so the table is filled when first shown. main calls
      // setVisible again, which has no further effect on a frame that is already visible.
      collection.getDataSet();
      super.setDataStore(collection);
      this.setSize(800, 400);
      this.setVisible(true);
   }
   
   public void insertButton_actionPerformed(ActionEvent e)
   {
      if (DEBUG) System.out.println("DocumentTable: insert button pressed.");
      collection.setParentFrame(this);
      collection.insertRow();
   }
 
   public void updateButton_actionPerformed(ActionEvent e)
   {
      if (DEBUG) System.out.println("DocumentTable: update button pressed.");
      Integer currentRow = getSelectedRowNumber();
      collection.setParentFrame(this);
      collection.updateRow(currentRow);
   }
 
   public void deleteButton_actionPerformed(ActionEvent e)
   {
      if (DEBUG) System.out.println("DocumentTable: delete button pressed.");
      if(super.confirmDelete()) {
          Integer currentRow = getSelectedRowNumber();
          collection.deleteRow(currentRow);
      }
   }
}
