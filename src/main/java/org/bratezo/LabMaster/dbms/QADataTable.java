package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.BaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

/**
 * Table frame listing the QA records of a load header
 *
 * StringEditor is used for the first column
 *
 */

public class QADataTable extends BaseTable
{
    private QADataCollection collection = new QADataCollection();
    private Long headerNumber = null;  // Load header sequence number
    /**
     * The delete button is shown only for an access level strictly above this value, so a level
     * equal to it does not get the button.
     */
    private Integer cutoff = new Integer (90);


  /**
   * test method
   * @param args String[]
   */

  public static void main (String[] args)
  {
      // With no arguments, logging and the Common settings are loaded from fixed paths. Any
      // argument skips this, so that setup must already have been done.
      if (args.length == 0)
      {
          PropertyConfigurator.configure("/home/labuser/log4j.properties");
          Common.build("/home/labuser/testLabdbms.conf");
      }

      QADataTable table = new QADataTable();
      table.initialise();
  }

  /**
   * call this BEFORE calling initialise method
   * @param headerNum Long
   */

  public void setHeaderNumber(Long headerNum)
  {
      headerNumber = headerNum;
  }


  /**
   * Initialise table
   */

  public void initialise()
  {
    super.initialise();
    
    // A null header number means both the title and the load cover all QA records, not one header.
    if (headerNumber != null)
        setTitle("List of QA Records for Header " + headerNumber);
    else
        setTitle("List of QA Records");
    
    collection.setParentFrame(this);
    if (headerNumber != null)
        collection.loadDataForHeaderNumber(headerNumber);
    else
        collection.loadFromPersistentStore();
    
    // When nothing loads, the frame is never made visible and its editors and buttons are left as
    // they are. Only the message below appears.
    if (collection.getRowCount() > 0)
    {
        setDataStore(collection);

        // Set to uppercase on keypress
      StringEditor us = new StringEditor(new SettableCaseJTextField(
          "UPPER"), collection);

      // Now that we have a non-null collection, override the editors
      TableColumnModel tm = getTable().getColumnModel();
      tm.getColumn(0).setCellEditor(us);

      // default frame size - make narrower than "standard" table
      if (!loadedFrameSizeFromStore)
          setSize(700, 400);

      // suppress insert and update buttons
      insertButton.setVisible(false);
      updateButton.setVisible(false);
      
      // display delete button ONLY for staff level above cutoff
      Integer accessLevel = Common.getStaffAccessLevel();
      
      // A null access level also hides the delete button.
      if (accessLevel != null && accessLevel .intValue() > cutoff .intValue())
          deleteButton.setVisible(true);
      else
          deleteButton.setVisible(false);

      // now make the table and buttons visible
      
      super.setVisible(true);
    }
    else
    {
        Common.showMessage(parentFrame, "No QA Data", "No QA data linked to this load header exists");
    }
  }


  /**
   * handle insertion of new row
   * @param e ActionEvent
   */

  public void insertButton_actionPerformed(ActionEvent e)
  {
    // The collection's parent frame is set again before each row operation.
    collection.setParentFrame(this);

    // Passing the current row count as the index adds the new row after the last one.
    collection.addRow(collection.getRowCount());
  }


  /**
   * handle change to existing row
   * @param e ActionEvent
   */

  public void updateButton_actionPerformed(ActionEvent e)
  {
    Integer currentRow = getSelectedRowNumber();

    collection.setParentFrame(this);

    collection.updateRow(currentRow);
  }

  /**
   *  delete selected row
   * @param e ActionEvent
   */

  public void deleteButton_actionPerformed(ActionEvent e)
  {
    // The selected row number is read only after the user confirms the delete.
    if (super.confirmDelete())
    {
      Integer currentRow = getSelectedRowNumber();
      collection.deleteRow(currentRow);
    }
  }


  public void spareButton1_actionPerformed(ActionEvent e)
  {
      // not implemented yet - only shows a message
      Integer currentRow = getSelectedRowNumber();
      LoadHeader row = (LoadHeader)collection.getSelectedRow(currentRow);

      Common.showMessage(this, "Not Available",
                         "This function is not yet available");

  }

  public void spareButton2_actionPerformed(ActionEvent e)
  {
      // not implemented yet - only shows a message
      Integer currentRow = getSelectedRowNumber();
      LoadHeader row = (LoadHeader)collection.getSelectedRow(currentRow);

      Common.showMessage(this, "Not Available",
                         "This function is not yet available");

  }

}
