/*
 * Window listing authors through an AuthorCollection model, with insert, update and delete
 * handlers that pass the selected row number to the model.
 */
package org.bratezo.flotsam.dbms;

import java.awt.event.ActionEvent;

import org.bratezo.table.BaseTable;

public class AuthorTable extends BaseTable {
  AuthorCollection authors = new AuthorCollection();
  
  public static void main(String[] args){
	AuthorTable at = new AuthorTable();
	at.setSize(400,600);
	at.initialise();
	at.setVisible(true);
  }
  public void initialise() {
	this.setTitle("List of Authors");
    // The model is filled before it is handed to setDataStore.
    authors.getAuthorSet(); // Populates the set of rows.
    this.setDataStore(authors);
    this.setSize(400,600);
    this.setVisible(true);
  }
  /*
  * Provide implementation details for handling the events that trigger
  * insert, update and delete events.
  */

  public void insertButton_actionPerformed(ActionEvent e) {
    authors.insertRow();
  }
  public void updateButton_actionPerformed(ActionEvent e) {
    Integer currentRow = getSelectedRowNumber();
    // Passes the Integer row number to the overload that unboxes it with intValue.
    authors.updateRow(currentRow);
  }
  public void deleteButton_actionPerformed(ActionEvent e) {
    if (super.confirmDelete()) {
    	Integer currentRow = getSelectedRowNumber();
        authors.deleteRow(currentRow);
    }
  }
}
