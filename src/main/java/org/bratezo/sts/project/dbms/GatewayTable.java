/*
 * Shows gateway rows in a BaseTable window and turns its insert, update and delete button events
 * into calls on a GatewayCollection that holds the rows.
 */
package org.bratezo.sts.project.dbms;

import java.awt.event.ActionEvent;

import org.bratezo.table.BaseTable;

   /**
    * Implement the actions required by the table.
    */
public class GatewayTable
    extends BaseTable
{

   GatewayCollection collection = new GatewayCollection();
   private boolean DEBUG = true;

public static void main(String[] args) {
    GatewayTable table = new GatewayTable();
    table.initialise();
    table.setVisible(true);
  }

  public void initialise ( ) {
      this.setTitle("List of Document Types");
      // Rows must be loaded before the collection becomes the data store, because the model's row
      // count and cell values come from what getDataSet fetched.
      this.collection.getDataSet();
      this.setDataStore(this.collection);
      this.setSize(700, 400);
      this.setVisible(true);

  }

   public void insertButton_actionPerformed(ActionEvent e) {
       if ( DEBUG )
           System.out.println("GatewayTable: insert button pressed.");
       // Passing this frame lets the collection place the edit dialog 50 pixels right of and below
       // this window.
       collection.setParentFrame(this);
       collection.insertRow();
   }

   public void updateButton_actionPerformed(ActionEvent e) {
       if ( DEBUG )
           System.out.println("GatewayTable: update button pressed.");
       Integer currentRow = this.getSelectedRowNumber();
       collection.setParentFrame(this);
       collection.updateRow(currentRow);
   }


   public void deleteButton_actionPerformed(ActionEvent e) {
       if ( DEBUG )
           System.out.println("GatewayTable: delete button pressed.");
       if ( super.confirmDelete() ) {
           Integer currentRow = this.getSelectedRowNumber();
           collection.deleteRow(currentRow);
      }
   }

}

/* end of file - GatewayTable.java */
