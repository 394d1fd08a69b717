/*
 * Displays hospital type codes in an editable table window. Initialise loads the codes into a
 * HospitalTypeCodeCollection, installs that collection as the table's data store and gives the
 * code column an upper-case editor. The insert and delete button handlers then change the same
 * collection field, and the window only appears once initialise has run.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.BooleanEditor;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

public class HospitalTypeCodeTable extends EditableBaseTable {
  HospitalTypeCodeCollection collection = new HospitalTypeCodeCollection();


  /**
   * With no arguments, logging and the shared Common setup are configured from files in the user's
   * home directory before the window is built; with any argument both steps are skipped and the
   * argument values are never read.
   */
  public static void main(String[] args) {
    if (args.length == 0) {
      String $HOME = System.getProperty("user.home");
      PropertyConfigurator.configure($HOME + "/log4j.properties");
      Common.build($HOME + "/testdbms.conf");
    }
    HospitalTypeCodeTable table = new HospitalTypeCodeTable();
    table.initialise();
  }

  public void initialise() {
    super.initialise();
    setTitle("List of Hospital Type Codes");
    collection.setParentFrame(this);
    collection.loadFromPersistentStore();
    setDataStore(collection);
    StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"),collection);
    BooleanEditor be = new BooleanEditor(new JCheckBox(),collection);
    TableColumnModel tm = getTable().getColumnModel();
    tm.getColumn(0).setCellEditor(us);
    // The default 700 by 400 size applies only when no frame size was restored from the store.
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
    // Passing the current row count places the new row after the last row, not below the selected
    // one.
    collection.addRow(collection.getRowCount());
  }

  /**
   * Perform the update of the current row
   * @param e
   */
  public void updateButton_actionPerformed(ActionEvent e) {
    Integer currentRow = getSelectedRowNumber();
    collection.setParentFrame(this);
    collection.updateRow(currentRow);
  }

  /**
   * Perform the row deletion of the current row
   * @param e
   */
  public void deleteButton_actionPerformed(ActionEvent e) {
    // The row is removed only after the user confirms the delete.
    if (super.confirmDelete()) {
      Integer currentRow = getSelectedRowNumber();
      collection.deleteRow(currentRow);
    }
  }

}
