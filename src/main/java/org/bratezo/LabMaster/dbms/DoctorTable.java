/*
 * Shows a Swing table of doctors backed by a DoctorCollection, and wires the frame's buttons to
 * insert, update, delete and note-editing actions on the selected row. initialise must run before
 * the buttons are used. It gives the collection its edit mode and parent frame, loads the rows
 * from the persistent store, then makes the collection the table's data store. The isDataEditable
 * flag, which processParameters can set from an EDIT_MODE menu parameter, decides whether the
 * collection, the notes dialog and the insert and delete buttons allow changes. When the flag is
 * false, the update button is relabelled Details and used for viewing.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.core.dbms.NNSMenuParameters;
import org.bratezo.table.BaseTable;
import org.bratezo.util.NotesDialog;

public class DoctorTable extends BaseTable
{
  /**
   * Defaults to editable. processParameters overwrites it and initialise reads it, so a parameter
   * value only reaches the collection and buttons if processParameters runs before initialise.
   */
  private boolean isDataEditable = true;
  private static Logger logger = Logger.getLogger( DoctorTable.class.getName() );

  /**
   * Single data source for the grid; every button handler indexes into it by the selected row
   * number.
   */
  DoctorCollection collection = new DoctorCollection();
  private boolean DEBUG = true;
  
//---------------------------------------------------------------------------
  public static void main( String[] args )
  {
    //read parameters
    if( args.length == 0) 
    {
	// With no arguments, logging and the application configuration are read from log4j.properties
	// and testdbms.conf in the user's home directory; with any argument, neither is configured
	// here.
	String $HOME = System.getProperty("user.home");
      PropertyConfigurator.configure( $HOME + "/log4j.properties");
      org.bratezo.LabMaster.Common.build( $HOME + "/testdbms.conf");
    }

    DoctorTable table = new DoctorTable();
    
    table.initialise();
    table.setVisible(true);
  }

//---------------------------------------------------------------------------
 /**Create Objects and assemble containers*/
  public void initialise()
  {
    super.initialise();
    setTitle( "List of Doctors");

    // The collection gets its edit mode and frame before it loads, and it is attached as the data
    // store only after its rows are loaded.
    collection.setDataEditable( isDataEditable );
    collection.setParentFrame(this); // allow indirect access to parent frame
    collection.loadFromPersistentStore();

    this.setDataStore( collection );
    // The spare button is turned into the Notes button, handled by spareButton1_actionPerformed,
    // with mnemonic N.
    spareButton1.setText( "Notes");
    spareButton1.setMnemonic( 'n');
    spareButton1.setEnabled(true);
    spareButton1.setVisible(true);
    if( !isDataEditable ) {
      deleteButton.setEnabled( false );
      insertButton.setEnabled( false );
      updateButton.setText( "Details");
      updateButton.setToolTipText("View details for the selected doctor");
    }

    // The 400x600 default applies only when the base class did not restore a saved frame size.
    if( !loadedFrameSizeFromStore )
      this.setSize(400,600);

    setVisible( true);
  }

//-----------------------------------------------------------------------------
  public void processParameters()
  {
    if( params != null )
    {
      Iterator it = params.iterator();
      while( it.hasNext() )
      {
	NNSMenuParameters row = ( NNSMenuParameters ) it.next();
	row.getParamCode();
	// Any value other than TRUE (case-insensitive) turns editing off. A later EDIT_MODE row
	// overrides an earlier one, and without any EDIT_MODE row the flag keeps its current value.
	if( row.getParamCode().equalsIgnoreCase("EDIT_MODE"))
	  if( row.getParamValue().equalsIgnoreCase("TRUE"))
	    isDataEditable = true;
	  else
	    isDataEditable = false;
      }
    }
  }

//-----------------------------------------------------------------------------
  public void spareButton1_actionPerformed( ActionEvent e )
  {
    // get selected row
    Integer currentRow = getSelectedRowNumber();
    // The selected row number is passed straight to the collection to fetch the Doctor whose notes
    // are shown.
    Doctor selectedDoctor = collection.getRowAt( currentRow );

    NotesDialog nd = new NotesDialog( this, true );
    nd.setTitle( "Notes for Doctor " + selectedDoctor.getDoctorID() );
    nd.setNotes( selectedDoctor.getNotes() );
    nd.setLocation( getX() + 50, getY() + 50 );
    // In view-only mode the dialog receives false, so the notes are shown without being editable.
    nd.setDataEditable( isDataEditable );
    nd.setVisible( true );

    // The result is read right after setVisible, so the code relies on the dialog blocking until
    // it closes. Notes are written back only when the user did not cancel.
    if( !nd.isEditCancelled() )
      selectedDoctor.updateNotes( nd.getNotes() );
  }

//-----------------------------------------------------------------------------
  public void insertButton_actionPerformed(ActionEvent e)
  {
    // The parent frame is reset before each operation, so the collection always works with this
    // window as its parent.
    collection.setParentFrame( this );
    collection.insertRow();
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
    if( super.confirmDelete() )
    {
      Integer currentRow = getSelectedRowNumber();
      collection.deleteRow( currentRow );
    }
  }

//-----------------------------------------------------------------------------
  public void runLeftDoubleClick(int row, int column)
  {
    // A left double-click on any cell acts like pressing the update button for the selected row;
    // the clicked row and column are not used.
    updateButton_actionPerformed( null );
  }
  
//-----------------------------------------------------------------------------
  public void runRightClick(int row, int column)
  {
    // A right-click filters the list by ID prefix. The input is uppercased, so "sm" queries "SM",
    // and cancelling the prompt returns null and leaves the list unchanged.
    String s = JOptionPane.showInputDialog( this, "Enter Starting Letters of ID");
    if( s != null )
      collection.doQuery( s.toUpperCase() );
  }
}
