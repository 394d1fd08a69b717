package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import org.bratezo.table.BaseTable;

/**
 * a table for maintaining quality controls and standards
 */
public class QualityAndStandardsTable extends BaseTable {

  QualityAndStandardsCollection collection = new QualityAndStandardsCollection();

  private boolean DEBUG = true;

  public QualityAndStandardsTable() {
  }

  public static void main(String[] args) {
    QualityAndStandardsTable table = new QualityAndStandardsTable();
    table.initialise();
  }

  /**
   * Loads the data before handing the collection to the table, so the first display already shows
   * rows; the window is shown at 500 by 600.
   */
  public void initialise() {
    this.setTitle("List of Quality Controls & Standards");
    collection.getDataSet();
    setDataStore(collection);
    super.setSize(500,600);
    super.setVisible(true);
  }

  // handle the insert button in the table
  // add a new row
  public void insertButton_actionPerformed(ActionEvent e) {
    if (DEBUG) System.out.println("QualityAndStandardsTable: insert button pressed.");
    // handle table edit row
    collection.setParentFrame(this);
    collection.insertRow();
  }

  // handle the update button in the table
  // edit the currently selected row
  public void updateButton_actionPerformed(ActionEvent e) {
    if (DEBUG) System.out.println("QualityAndStandardsTable: update button pressed.");
    // The selected row number is passed on as is; this code does not check whether any row is
    // selected.
    Integer currentRow = this.getSelectedRowNumber();
    // handle table edit row
    collection.setParentFrame(this);
    collection.updateRow(currentRow);
  }


  // handle the delete button in the table
  // delete the currently selected row
  public void deleteButton_actionPerformed(ActionEvent e) {
    if (DEBUG) System.out.println("QualityAndStandardsTable: delete button pressed.");
    // The row is only read after the user confirms, so the selection at confirm time is the one
    // deleted.
    if (super.confirmDelete()) {
      Integer currentRow = this.getSelectedRowNumber();
      collection.deleteRow(currentRow);
    }
  }
}
