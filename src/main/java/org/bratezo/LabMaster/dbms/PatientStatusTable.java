/*
 * Opens the editable window listing patient status codes, wiring a PatientStatusCollection model
 * to the base table and routing the insert, update and delete buttons to it. initialise must run
 * after construction: it loads the rows before registering the model, then fits an upper-case
 * editor to the code column.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

public class PatientStatusTable extends EditableBaseTable
{
  PatientStatusCollection collection = new PatientStatusCollection();
  // used for debugging purposes
  private boolean DEBUG = true;

  public static void main(String[] args)
  {
    // With no arguments, logging and database settings are read from fixed file paths before the
    // window is built.
    if ( args.length == 0) {
      PropertyConfigurator.configure( "/home/user/log4j.properties");
      Common.build( "/home/user/testLabdbms.conf");
    }
    PatientStatusTable table = new PatientStatusTable();
    table.initialise();
  }

  public void initialise() {
    super.initialise();
    this.setTitle( "List of Patient Status Codes");
    collection.setParentFrame( this);
    collection.loadFromPersistentStore();
    setDataStore( collection);
  // Set up a special editor
    StringEditor us = new StringEditor( new SettableCaseJTextField("UPPER"), collection);
    TableColumnModel tm = getTable().getColumnModel();
    // Column 0 is the status code, so codes are typed in upper case.
    tm.getColumn( 0).setCellEditor( us);
    // A frame size loaded from the store is kept; otherwise the window falls back to 400 by 400.
    if ( ! loadedFrameSizeFromStore)
      setSize( 400, 400);
    this.updateButton.setVisible( false);
    setVisible(true);
  } // initialise()

  // Button handlers
  public void insertButton_actionPerformed(ActionEvent e)
  {
    collection.setParentFrame( this);
    // Passing the current row count appends the blank row at the end of the table.
    collection.addRow( collection.getRowCount());
  }

  public void updateButton_actionPerformed(ActionEvent e)
  {
    if ( DEBUG)
      System.out.println( this.getName() + ": update button pressed.");

    Integer currentRow = getSelectedRowNumber();
    collection.setParentFrame( this);
    collection.updateRow( currentRow);
  }

  public void deleteButton_actionPerformed(ActionEvent e)
  {
    // Nothing is deleted unless the user confirms.
    if (super.confirmDelete()) {
      Integer currentRow = getSelectedRowNumber();
      collection.deleteRow( currentRow);
    }
  }
} // PatientStatusTable
