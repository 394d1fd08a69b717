/*
 * A table frame that lists every classification through BaseTable. A ClassificationCollection
 * serves as both the data store and the handler for inserting, updating and deleting rows.
 */
package org.bratezo.flotsam.dbms;

import java.awt.event.ActionEvent;

import org.bratezo.table.BaseTable;

/**
 * <p>Displays all Classification (Attribute) entries in a managed table format.</p>
 */

public class ClassificationTable extends BaseTable {
  /**
   * Loaded by initialise and then handed to the table as its data store.
   */
  ClassificationCollection classifications = new ClassificationCollection();

  public ClassificationTable() {
  }


  /**
   * main
   *
   * @param args String[]
   */
  public static void main(String[] args) {
    ClassificationTable at = new ClassificationTable();
    at.setSize(400, 600);
    // initialise sizes and shows the frame itself, so the calls around it repeat that work.
    at.initialise();
    at.setVisible(true);
  }


  public void initialise() {
    this.setTitle("List of Classifications");

    // Data is loaded before setDataStore, so the table opens already filled.
    classifications.getDataSet();
    classifications.setParentFrame(this);

    this.setDataStore(classifications);

    this.setSize(400, 600);
    this.setVisible(true);
  }


  /**
   * insertButton_actionPerformed
   *
   * @param e ActionEvent
   */
  public void insertButton_actionPerformed(ActionEvent e) {
    classifications.insertRow();
  }


  /**
   * updateButton_actionPerformed
   *
   * @param e ActionEvent
   */
  public void updateButton_actionPerformed(ActionEvent e) {
    Integer currentRow = this.getSelectedRowNumber();
    // The row number comes from the table's current selection and is passed straight to the
    // collection.
    classifications.updateRow(currentRow);
  }


  /**
   * deleteButton_actionPerformed
   *
   * @param e ActionEvent
   */
  public void deleteButton_actionPerformed(ActionEvent e) {
    // The row is deleted only after the user confirms.
    if(super.confirmDelete())
    {
      Integer currentRow = this.getSelectedRowNumber();
      classifications.deleteRow(currentRow);
    }
  }
}
