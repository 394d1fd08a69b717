package org.bratezo.sts.project.dbms;

import java.awt.event.ActionEvent;

import org.bratezo.table.BaseTable;

/**
 * Screen to display a grid containing entries in the status code database table.
 */

public class StatusCodeTable
    extends BaseTable
{
  /** Collection of status codes - to display in this table
   */
  StatusCodeCollection collection = new StatusCodeCollection();
  /**
   * DEBUG is true here, so every button press prints a trace line to standard output.
   */
  private boolean DEBUG = true;

  public StatusCodeTable()
  {

  }

  /**
   * Starts the status code list screen on its own. initialise() makes it visible, so the
   * setVisible call that follows has no further effect.
   */
  public static void main(String[] args)
  {
    StatusCodeTable table = new StatusCodeTable();
    table.initialise();
    table.setVisible(true);
  }

  /**
   * External initialiser - loads the status codes into the grid and shows
   * the screen.
   */
  public void initialise()
  {
    setTitle("List of Status Codes");
    collection.getDataSet();
    setDataStore(collection);
    setSize(700, 400);
    setVisible(true);
  }

  /**
   * Calls collection object's row-based insert method.
   */
  public void insertButton_actionPerformed(ActionEvent e)
  {
    if (DEBUG)
      System.out.println("StatusCodeTable: insert button pressed.");
    // The collection is given this frame before each insert or update, so any dialog it opens has
    // this window as its parent.
    collection.setParentFrame(this);
    collection.insertRow();
  }

  /**
   * Calls collection object's row-based update method.
   */
  public void updateButton_actionPerformed(ActionEvent e)
  {
    if (DEBUG)
      System.out.println("StatusCodeTable: update button pressed.");
    Integer currentRow = getSelectedRowNumber();
    collection.setParentFrame(this);
    collection.updateRow(currentRow);
  }

  /**
   * Calls collection object's row-based delete method.
   */
  public void deleteButton_actionPerformed(ActionEvent e)
  {
    if (DEBUG)
      System.out.println("StatusCodeTable: delete button pressed.");
   // The row is only read after the user confirms, so cancelling the prompt leaves the data
   // untouched.
   if(super.confirmDelete()) {
	    Integer currentRow = getSelectedRowNumber();
	    collection.deleteRow(currentRow);
   }
  }

}
