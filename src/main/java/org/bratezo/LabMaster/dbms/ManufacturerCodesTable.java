/*
 * Opens a window listing manufacturer codes, backed by a ManufacturerCodesCollection that it
 * loads, attaches as the data store and gives custom cell editors. main can run it on its own,
 * reading logging and database settings from the user's home directory when no arguments are
 * given. The button handlers work on the selected row: insert appends a blank row, delete asks for
 * confirmation first, and the spare button, relabelled Kits, opens a kit table for the chosen
 * manufacturer.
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

public class ManufacturerCodesTable extends EditableBaseTable {

  ManufacturerCodesCollection collection = new ManufacturerCodesCollection();

  public static void main(String[] args) {
    // Without arguments, load logging and database settings from the user's home directory

    if (args.length == 0) {
      String $HOME = System.getProperty("user.home");
      PropertyConfigurator.configure($HOME+"/log4j.properties");
      Common.build($HOME+"/testdbms.conf");
    }
    ManufacturerCodesTable table =  new ManufacturerCodesTable();
    table.initialise();
  }


  public void initialise() {
    super.initialise();
    
    setTitle("List of Manufacturer Codes");
    // The parent frame is set first so that error dialogs raised during saves have an owner.
    collection.setParentFrame(this);
    // Loading has to happen before setDataStore and before any button use, because the model's row
    // list is null until then.
    collection.loadFromPersistentStore();

    // Create the spreadsheet data
    setDataStore(collection);


    // Set up the cell editors.
    StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"),collection);
    BooleanEditor be = new BooleanEditor(new JCheckBox(),collection);
    TableColumnModel tm = getTable().getColumnModel();
    // The code column gets an editor built on an "UPPER" text field, and column 2 gets a check-box
    // editor.
    tm.getColumn(0).setCellEditor(us);
    tm.getColumn(2).setCellEditor(be);

    // The default size is used only when the base class did not restore a saved frame size.
    if (!loadedFrameSizeFromStore) {
      setSize(700,400);
    }

    // The update button is hidden, and the spare button is reused to open kits for the selected
    // manufacturer.
    updateButton.setVisible(false);
    spareButton1.setText("Kits");
    spareButton1.setVisible(true);
    setVisible(true);
  }



  // Button Interface

  public void spareButton1_actionPerformed(ActionEvent e) {
    Integer currentRow = getSelectedRowNumber();
    // mc is null when the selected index is at or past the end of the list.
    ManufacturerCodes mc = (ManufacturerCodes)collection.getSelectedRow(currentRow);
    ConsumableKitTable table = new ConsumableKitTable();
    table.setRunStatus(false);
    table.setManufacturer(mc);
    table.initialise();
  }
  
  
  public void insertButton_actionPerformed(ActionEvent e) {
    collection.setParentFrame(this);
    // Passing the current row count as the index appends the blank row at the bottom.
    collection.addRow(collection.getRowCount());
  }

  public void updateButton_actionPerformed(ActionEvent e) {
    Integer currentRow = getSelectedRowNumber();
    collection.setParentFrame(this);
    collection.updateRow(currentRow);
  }

  public void deleteButton_actionPerformed(ActionEvent e) {
      // Nothing is deleted unless the user confirms.
      if (super.confirmDelete()) {
        Integer currentRow = getSelectedRowNumber();
        collection.deleteRow(currentRow);
      }
  }
}
