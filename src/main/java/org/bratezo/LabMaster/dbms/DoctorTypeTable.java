/*
 * Editable Swing grid of doctor type codes backed by a DoctorTypeCollection. initialise loads the
 * collection, registers it as the data store and puts an uppercase-forcing string editor on the
 * type code column. The insert button appends a new row at the end, and deletes ask for
 * confirmation first. Running main with no arguments reads logging and application settings from
 * files in the user's home directory.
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

public class DoctorTypeTable extends EditableBaseTable
{
  DoctorTypeCollection collection = new DoctorTypeCollection();
  
//---------------------------------------------------------------------------
  public static void main( String[] args )
  {
    //read parameters
    if( args.length == 0) 
    {
	String $HOME = System.getProperty("user.home");
      PropertyConfigurator.configure( $HOME + "/log4j.properties");
      Common.build( $HOME + "/testdbms.conf");
    }

    DoctorTypeTable table = new DoctorTypeTable();
    
    table.initialise();
  }

//---------------------------------------------------------------------------
 /**Create Objects and assemble containers*/
  public void initialise()
  {
    super.initialise();
    setTitle( "List of Doctor Type Codess");

    // The frame is set and the rows are loaded before the collection becomes the data store.
    collection.setParentFrame(this); // allow indirect access to parent frame
    collection.loadFromPersistentStore();

    this.setDataStore( collection );
 
		// uppercase ID field
		StringEditor us = new StringEditor( new SettableCaseJTextField( "UPPER"), collection );
		BooleanEditor be = new BooleanEditor( new JCheckBox(), collection); // used for check boxes
		TableColumnModel tm = getTable().getColumnModel();
		// Only column 0, the type code, gets the uppercase editor, so codes typed there are
		// entered in capitals.
		tm.getColumn( 0).setCellEditor( us);
 
    // The 700x400 default applies only when no saved frame size was restored.
    if( !loadedFrameSizeFromStore )
      this.setSize(700,400);

		// Rows are edited in place through the cell editors, so the update button is hidden.
		updateButton.setVisible( false );
    setVisible( true);
  }

//-----------------------------------------------------------------------------
  public void insertButton_actionPerformed(ActionEvent e)
  {
    collection.setParentFrame( this );
    // Passing getRowCount appends after the last row; a 5-row list gets its new row at index 5.
    collection.addRow( collection.getRowCount() );
  }

//-----------------------------------------------------------------------------
  public void updateButton_actionPerformed(ActionEvent e)
  {
    Integer currentRow = getSelectedRowNumber();
    collection.setParentFrame( this );
    collection.updateRow( currentRow );
  }

//-----------------------------------------------------------------------------
  public void deleteButton_actionPerformed(ActionEvent e)
  {
    // The row goes only after the user confirms and the collection's delete succeeds.
    if( super.confirmDelete() )
    {
      Integer currentRow = getSelectedRowNumber();
      collection.deleteRow( currentRow );
    }
  }

}
