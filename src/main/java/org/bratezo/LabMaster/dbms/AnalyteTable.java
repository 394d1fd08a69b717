package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

/**
 * Display all the analytes.
 */

public class AnalyteTable extends EditableBaseTable {

  AnalyteCollection collection = new AnalyteCollection();

  private boolean DEBUG = true;

/**
 * Invocation of GUI client.
 * @param args java.lang.String[]
 */
  public static void main(String[] args) {
    // If no args use the default configuration files.
    if ( args.length == 0 ) {
      // Both files are configured only when no arguments are given; with any argument, neither
      // logging nor Common is set up here.
      PropertyConfigurator.configure("/home/labuser/log4j.properties");
      Common.build("/home/labuser/testLabdbms.conf");
    }
    AnalyteTable table = new AnalyteTable();
    table.initialise();
  }
/**
 * Overide default initialisation with table specific data.
 */
  public void initialise() {

    super.initialise();
    this.setTitle("List of Analyte Codes");

    collection.setParentFrame(this);
    collection.loadFromPersistentStore();
    this.setDataStore(collection);

    // Column 0 is edited through a text field built with "UPPER", and the editor is tied to the
    // same collection that stores the rows.
    SettableCaseJTextField sCase = new SettableCaseJTextField("UPPER");
    StringEditor us = new StringEditor(sCase,collection);
    TableColumnModel tm = getTable().getColumnModel();
    tm.getColumn(0).setCellEditor(us);

    // A size restored from the stored frame settings wins; 700 x 400 applies only when none was
    // loaded.
    if ( ! this.loadedFrameSizeFromStore )
      this.setSize(700, 400);

    // The update button is hidden for this table, so the update handler below runs only if the
    // button is shown again.
    updateButton.setVisible(false);

    this.setVisible(true);
  }
/**
 * Invoked when the insert button is pushed.
 * @param e ActionEvent - contains event information
 */
  public void insertButton_actionPerformed(ActionEvent e) {
    collection.setParentFrame(this);
    // Passing the current row count appends the new row after the last one.
    collection.addRow(collection.getRowCount());
  }
/**
 *  Invoked when the update button is pushed.
 * @param e ActionEvent - contains event information
 */
  public void updateButton_actionPerformed(ActionEvent e) {
    if(DEBUG)
      System.out.println(this.getName()+": update button pressed.");

    Integer currentRow = this.getSelectedRowNumber();
    collection.setParentFrame(this);
    collection.updateRow(currentRow);
  }
/**
 * Invoked when the delete button is pushed.
 * @param e ActionEvent - contains event information
 *
 */
  public void deleteButton_actionPerformed(ActionEvent e) {
    if(super.confirmDelete()) {
      // The selected row is read only after the confirmation dialog closes.
      Integer currentRow = this.getSelectedRowNumber();
      collection.deleteRow(currentRow);
    }
  }
}
