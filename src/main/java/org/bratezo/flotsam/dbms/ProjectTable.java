/*
 * Shows project records in a table window backed by a ProjectCollection. initialise loads the data
 * set and hands it to the table before showing it, and each of the insert, update and delete
 * buttons forwards to the collection.
 */
package org.bratezo.flotsam.dbms;

import java.awt.event.ActionEvent;

import org.bratezo.table.BaseTable;

public class ProjectTable extends BaseTable {

  ProjectCollection data = new ProjectCollection();

  public static void main(String[] args) {
    ProjectTable at = new ProjectTable();
    at.setSize(400, 600);
    at.initialise();
    at.setVisible(true);

  }

  public void initialise() {
    setTitle("List of Projects");
    data.getDataSet();
    setDataStore(data);
    setSize(400, 600);
    setVisible(true);
  }

  public void insertButton_actionPerformed(ActionEvent e) {
    data.insertRow();
  }

  public void updateButton_actionPerformed(ActionEvent e) {
    Integer currentRow = getSelectedRowNumber();
    data.updateRow(currentRow);
  }

  public void deleteButton_actionPerformed(ActionEvent e) {
    boolean confirmed = super.confirmDelete();
    if ( confirmed) {
    // The row number is read after the confirmation prompt closes, so the row deleted is the one
    // selected at that moment.
    Integer currentRow = getSelectedRowNumber();
    data.deleteRow(currentRow);
    }
  }

}
