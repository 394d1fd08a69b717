/*
 * Shows ingredient codes in an editable table window backed by an IngredientCollection, whose rows
 * come from Ingredient.selectAll and are written back through each Ingredient's insert, update and
 * delete. Initialise loads the rows, installs the collection as the data store and gives the code
 * column an upper-case editor; the insert and delete button handlers then change that same
 * collection.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

public class IngredientTable extends EditableBaseTable {
  IngredientCollection collection = new IngredientCollection();
  private boolean DEBUG = true;

  /**
   * With no arguments, logging and Common are configured from fixed files first; this must come
   * before the table is built because loading the rows takes its database connection from Common.
   */
  public static void main(String[] args) {
    if (args.length == 0) {
      PropertyConfigurator.configure("/home/labuser/log4j.properties");
      Common.build("/home/labuser/testLabdbms.conf");
    }
    IngredientTable table = new IngredientTable();
    table.initialise();
  }

  public void initialise() {
    super.initialise();
    setTitle("List of Ingredient Codes");
    collection.setParentFrame(this);
    collection.loadFromPersistentStore();
    setDataStore(collection);
    StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"),collection);
    TableColumnModel tm = getTable().getColumnModel();
    // The code column is really editable only on rows still flagged as new, so a stored ingredient
    // keeps its code.
    tm.getColumn(0).setCellEditor(us);
    if (!loadedFrameSizeFromStore)
      setSize(700, 400);
    // hide the update button
    updateButton.setVisible(false);
    setVisible(true);
  }

  /**
   * Perform insert by creating a new row and then adding it below current
   * @param e
   */
  public void insertButton_actionPerformed(ActionEvent e) {
    collection.setParentFrame(this);
    // The new row is appended after the last row and flagged as new, so its first save runs an
    // insert rather than an update.
    collection.addRow(collection.getRowCount());
  }

  /**
   * Perform the update of the current row
   * @param e
   */
  public void updateButton_actionPerformed(ActionEvent e) {
    if (DEBUG)
      System.out.println(this.getName() + ": update button pressed.");
    Integer currentRow = getSelectedRowNumber();
    collection.setParentFrame(this);
    collection.updateRow(currentRow);
  }

  /**
   * Perform the row deletion of the current row
   * @param e
   */
  public void deleteButton_actionPerformed(ActionEvent e) {
    if (super.confirmDelete()) {
      Integer currentRow = getSelectedRowNumber();
      // The row leaves the table only if its database delete succeeds; on an SQL error it stays
      // shown.
      collection.deleteRow(currentRow);
    }
  }

}
