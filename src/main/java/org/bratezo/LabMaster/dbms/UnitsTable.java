/*
 * Window that shows the units list in an EditableBaseTable. initialise loads every unit, attaches
 * the UnitsCollection and hides the update button. Add appends a blank row at the bottom, and
 * Delete removes the selected row once the user confirms.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableBaseTable;

public class UnitsTable extends EditableBaseTable {
  UnitsCollection collection = new UnitsCollection();
  private boolean DEBUG = true;
  
  public static void main( String args[] ) { 
      
    // With no arguments, logging and the application settings are loaded from fixed files.
    if( args.length== 0 ) {
      PropertyConfigurator.configure( "/home/labuser/log4j.properties" );
      Common.build( "/home/labuser/testLabdbms.conf" );
    }
    
    //Create a new instance of our application's frame, and make it visible.
    UnitsTable table = new UnitsTable();
    // initialise makes the window visible itself, so main needs no setVisible call.
    table.initialise();
  }
  
  
  /** Creates a new instance of UnitsTable */
  public UnitsTable () {
    
  }
  
  @Override
  public void initialise() {
    super.initialise();
    setTitle("List of Unit Codes");
    collection.setParentFrame(this);
    collection.loadFromPersistentStore();
    setDataStore( collection );
    // This size applies only when no stored frame size was loaded.
    if( ! loadedFrameSizeFromStore ) {
      this.setSize(700, 400);
    }
    updateButton.setVisible( false );
    setVisible( true );
  }
  
  
  @Override
  public void insertButton_actionPerformed(ActionEvent e) {
    collection.setParentFrame( this );
    // Passing the current row count places the new row after the last one.
    collection.addRow( collection.getRowCount() );
  }
  
  @Override
  public void updateButton_actionPerformed(ActionEvent e) {
    if(DEBUG) {System.out.println(this.getName() + ": update button pressed."); }
    Integer currentRow = this.getSelectedRowNumber();
    collection.setParentFrame( this );
    collection.updateRow( currentRow.intValue() );
  }
  
  @Override
  public void deleteButton_actionPerformed(ActionEvent e) {
    if( super.confirmDelete() ) {
      Integer currentRow = this.getSelectedRowNumber();
      // The Integer unboxes to the int index that UnitsCollection.deleteRow takes.
      collection.deleteRow( currentRow );
    }
  }
  
}
