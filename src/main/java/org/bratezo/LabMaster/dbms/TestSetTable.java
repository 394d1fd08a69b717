/*
 * Window that shows a TestSetCollection in a BaseTable, for either one group or all groups.
 * setGroupName and setPreferredLocation take effect only when called before initialise. initialise
 * chooses the title and the data to load from the group, attaches the model, relabels the insert
 * button as Add and hides the update button. The button handlers pass the insert request, or the
 * selected row, on to the collection.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.BaseTable;

public class TestSetTable extends BaseTable {
  private GroupName selectedGroup = null;
  private Point preferredLocation = null;
  TestSetCollection collection = new TestSetCollection();
  private boolean DEBUG = true;
  
  public static void main( String args[] ) { 
      
    // With no arguments, logging and the application settings are loaded from fixed files before
    // the window is built.
    if( args.length== 0 ) {
      PropertyConfigurator.configure( "/home/labuser/log4j.properties" );
      Common.build( "/home/labuser/testLabdbms.conf" );
    }
    
    //Create a new instance of our application's frame, and make it visible.
    TestSetTable table = new TestSetTable();
    table.setSize( 400, 600 );
    table.initialise();
    table.setVisible( true );  
  }
  
  
  /** Creates a new instance of TestSetTable */
  public TestSetTable () {
    
  }
  
  public void setGroupName( GroupName g ) {
    selectedGroup = g;
  }
  
  public void setPreferredLocation( int x, int y ) {
    preferredLocation = new Point( x, y );
  }
  
  
  
  public void initialise() {
    super.initialise();
    collection.setParentFrame( this );
    // Without a group the collection gets no group either, so Add shows the no-group message in
    // this view.
    if( selectedGroup != null ) {
      this.setTitle( "List of Tests For Group " + selectedGroup.getGroupCode() + " - " + selectedGroup.getGroupDescription() );
      collection.setGroupName( selectedGroup );
      collection.loadDataForGroup( selectedGroup.getGroupCode() );
    } else {
      this.setTitle( "List of Tests Assigned to Groups" );
      collection.loadFromPersistentStore();
    }
    // The load methods fire no change event, so the data is loaded before the model is handed to
    // setDataStore.
    setDataStore( collection );
    insertButton.setText("Add");
    insertButton.setMnemonic('a');
    updateButton.setVisible( false );
    // This fallback size applies only when BaseTable found no stored frame size.
    if( ! loadedFrameSizeFromStore ) {
      setSize(400, 600);
    }
    if( preferredLocation != null ) {
      this.setLocation( preferredLocation );
    }
    setVisible( true );
  }
  
  public void insertButton_actionPerformed(ActionEvent e) {
    // The parent is passed again so that a message from insertRow is parented to this window.
    collection.setParentFrame(this);
    collection.insertRow();
  }
  public void updateButton_actionPerformed(ActionEvent e) {
    Integer currentRow = this.getSelectedRowNumber();
    collection.updateRow( currentRow );
  }
  
  public void deleteButton_actionPerformed(ActionEvent e) {
    if( super.confirmDelete() ) {
      Integer currentRow = this.getSelectedRowNumber();
      collection.deleteRow( currentRow );
    }
  }  


  @Override
  public void saveFormLocation() {
    // Prints each column's current preferred width to standard output before the location is
    // saved.
    TableColumnModel tm = this.getTable().getColumnModel();
    for( int i =0; i < tm.getColumnCount(); i++ ) {
      System.out.println( "Column " + i + " is " + tm.getColumn(i).getPreferredWidth() + " pixels wide." );
    }
    super.saveFormLocation();
  }
  
}
