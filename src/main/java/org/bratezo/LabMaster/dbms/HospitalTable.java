/*
 * Window that lists hospitals in a table backed by a HospitalCollection, with insert, update,
 * delete, notes and export buttons. processParameters reads the EDIT_MODE menu parameter into
 * isDataEditable. initialise uses that flag to set the collection's editability and to adjust
 * buttons, and the notes dialog also receives it. Button handlers pass the selected row number to
 * the collection, setting this window as its parent frame first.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.core.dbms.NNSMenuParameters;
import org.bratezo.table.BaseTable;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.NotesDialog;
import org.bratezo.util.TextFileLogger;

/**
 *
 * <p>Title: HospitalTable </p>
 * <p>Description: List of Hospitals rendered as a JTable</p>
 */
public class HospitalTable extends BaseTable
{
  private static Logger logger = Logger.getLogger(HospitalTable.class.getName());

  private boolean isDataEditable = true;

  HospitalCollection collection = new HospitalCollection();
  private boolean DEBUG = true;

  /**
   * With no arguments, logging and the application are configured from log4j.properties and
   * testdbms.conf in the user's home directory. With any argument, neither is configured.
   */
  public static void main(String[] args)
  {
    if(args.length == 0)
    {
      String home = System.getProperty("user.home");
      PropertyConfigurator.configure(home + "/log4j.properties");
      Common.build(home + "/testdbms.conf");
    }

    HospitalTable table = new HospitalTable();
    table.setSize(400, 600);
    table.initialise();
    table.setVisible(true);
  }

  public HospitalTable()
  {
  }

  public void initialise()
  {
    // The base initialise runs first, and the collection is fully loaded before setDataStore hands
    // it to the table.
    super.initialise();
    this.setTitle("List of Hospitals");
    collection.setDataEditable(isDataEditable);
    collection.loadFromPersistentStore();

    setDataStore(collection);

    spareButton1.setText("Notes");
    spareButton1.setMnemonic('n');
    spareButton1.setEnabled(true);
    spareButton1.setVisible(true);

    // In read-only mode rows cannot be added or removed, and the update button is relabelled for
    // viewing details.
    if(!isDataEditable)
    {
      deleteButton.setEnabled(false);
      insertButton.setEnabled(false);
      updateButton.setText("Details");
      updateButton.setToolTipText("View details for the selected hospital");
    }

    this.setSize(400, 600);
    this.setVisible(true);
  }

  protected void processParameters()
  {
    if(params != null)
    {
      Iterator it = params.iterator();
      NNSMenuParameters row = null;

      while(it.hasNext())
      {
        row = (NNSMenuParameters)it.next();
        row.getParamCode();

        // Only EDIT_MODE is acted on: TRUE in any case turns editing on, any other value turns it
        // off, and the last occurrence wins. The buttons and the collection reflect the flag only
        // if this runs before initialise.
        if(row.getParamCode().equalsIgnoreCase("EDIT_MODE"))
        {
          if(row.getParamValue().equalsIgnoreCase("TRUE"))
          {
            isDataEditable = true;
          }
          else
          {
            isDataEditable = false;
          }
        }
      }
    }
  }

  /**
  * Run when user clicks the notes button.
  *
  * @param e ActionEvent
  */
  public void spareButton1_actionPerformed(ActionEvent e){
    Integer currentRow = this.getSelectedRowNumber();
    Hospital selectedHospital = collection.getRowAt(currentRow);

    // Create a dialog to display the notes in, with the hospital ID in the title.
    NotesDialog nd = new NotesDialog(this, true);
    nd.setTitle("Notes for Hospital " + selectedHospital.getHospitalID());
    nd.setNotes(selectedHospital.getNotes());
    nd.setLocation(getX() + 50, getY() + 50);
    nd.setDataEditable(isDataEditable);
    nd.setVisible(true);

    // This check runs after setVisible returns, which relies on the dialog blocking until it is
    // closed. Notes are written only when the user did not cancel.
    if(!nd.isEditCancelled())
    {
      selectedHospital.updateNotes(nd.getNotes());
    }
  }

  public void insertButton_actionPerformed(ActionEvent e)
  {
    // Before every insert or update, the collection is given this window as its parent.
    collection.setParentFrame(this);
    collection.insertRow();
  }

  public void updateButton_actionPerformed(ActionEvent e) {
    Integer currentRow = this.getSelectedRowNumber();

    collection.setParentFrame(this);
    collection.updateRow(currentRow.intValue());
  }

  public void deleteButton_actionPerformed(ActionEvent e) {
    if(super.confirmDelete())
    {
      Integer currentRow = this.getSelectedRowNumber();
      collection.deleteRow(currentRow.intValue());
    }
  }

  public void runLeftDoubleClick(int row, int column)
  {
    updateButton_actionPerformed(null);
  }

  public void runRightClick(int row, int column)
  {
    String s = JOptionPane.showInputDialog(this, "Enter Starting Letters of ID");
    if (s != null)
    {
      // The prefix is upper-cased before querying. Cancelling the prompt returns null and leaves
      // the list unchanged.
      collection.doQuery(s.toUpperCase());
    }
  }

  public void exportButton_actionPerformed(ActionEvent e)
  {
    // An empty table gets a message and a log warning instead of a file chooser.
    if(collection == null || collection.getRowCount() == 0)
    {
      Common.showMessage(this, "No Data", "There are no data available to export.");
      logger.warn("Cannot create data as string from null table model.");
      return;
    }

    JFileChooser chooser = new JFileChooser();
    int option = chooser.showSaveDialog(this);
    if(option == JFileChooser.APPROVE_OPTION)
    {
      FileViewerDialog fvd = new FileViewerDialog(this, true);
      fvd.initialise();

      Hospital selectedHospital = null;
      try
      {
        File log = new File(chooser.getSelectedFile().getCanonicalPath());
        TextFileLogger dataFile = new TextFileLogger(log);
        dataFile.setFileNameMangling(false);
        dataFile.open();
        // The file gets one header line from Hospital followed by each row's toString, in table
        // order.
        dataFile.receive(Hospital.getColumnHeadersAsString());

        for(int i = 0; i < collection.getRowCount();i++)
        {
          selectedHospital = collection.getRowAt(i);
          dataFile.receive(selectedHospital.toString());
        }
        dataFile.close();

        // The viewer opens the file only after it is closed, so it shows the complete export.
        fvd.setFileName(chooser.getSelectedFile().getCanonicalPath());
        fvd.setVisible(true);
      }
      catch (IOException ex)
      {
        // Any IOException from resolving the path or writing the file ends the export with a
        // message naming the file, and the viewer is not shown.
        logger.error(ex);
        Common.showMessage(this, "Export Error", "Cannot write the data to " + chooser.getSelectedFile());
      }
    }
  }
}
