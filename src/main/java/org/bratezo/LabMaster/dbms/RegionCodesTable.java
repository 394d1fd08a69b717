/*
 * Opens a window listing region codes for editing. main optionally reads logging and database
 * settings, then initialise loads the rows and installs a RegionCodeCollection as the table's data
 * store, with an upper-case text editor on the code column. Insert appends a blank new row at the
 * end. Delete asks for confirmation first, and the selected row leaves the list only when the
 * database delete succeeds.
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

/**
 * Editable table window listing the region codes
 */
public class RegionCodesTable extends EditableBaseTable
{
  RegionCodeCollection collection = new RegionCodeCollection();
  public RegionCodesTable()
  {
  }

  /**
   * Standalone entry point. With no arguments, logging and the database
   * configuration are read from files in the user's home directory.
   *
   * @param args String[]
   */
  public static void main(String[] args)
  {
    // Any argument at all skips both configuration calls.
    if(args.length == 0)
    {
      String $HOME = System.getProperty("user.home");
      PropertyConfigurator.configure($HOME + "/log4j.properties");
      Common.build($HOME + "/testdbms.conf");
    }
    RegionCodesTable table = new RegionCodesTable();
    table.initialise();
  }

  /**
   * A demonstration of how to use this abstract table class
   */
  public void initialise()
  {
    super.initialise();
    setTitle("List of Region Codes");
    // The parent frame is set first so that the collection's insert/update error dialogs are owned
    // by this window.
    collection.setParentFrame(this);
    // Rows must be loaded before setDataStore and before any insert, since addRow writes into the
    // loaded list.
    collection.loadFromPersistentStore();
    setDataStore(collection);
    StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"),
                                       collection);
    new BooleanEditor(new JCheckBox(),
      collection);
    TableColumnModel tm = getTable().getColumnModel();
    tm.getColumn(0).setCellEditor(us);
    if(!loadedFrameSizeFromStore)
      setSize(700,400);
    updateButton.setVisible(false);    // Not currently implemented
    this.setVisible(true);
  }


  public void insertButton_actionPerformed(ActionEvent e)
  {
    collection.setParentFrame(this);
    // Passing the current row count appends the new row at the end; for example, with 5 rows it
    // goes in at index 5.
    collection.addRow(collection.getRowCount());
  }

  public void updateButton_actionPerformed(ActionEvent e)
  {
    Integer currentRow = getSelectedRowNumber();
    collection.setParentFrame(this);
    collection.updateRow(currentRow);

  }

  public void deleteButton_actionPerformed(ActionEvent e)
  {
    if (super.confirmDelete())
    {
      Integer currentRow = getSelectedRowNumber();
      collection.deleteRow(currentRow);
    }
  }

}
