package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.BaseTable;

/**
 * Basic form to display all the follow_tab table. This deals with only
 * the clinical comment code that fires follow-up checks.
 * The underlying data storage is the collection FollowTabCollection.
 */
public class FollowTabTable extends BaseTable
  {
    FollowTabCollection collection = new FollowTabCollection();
    private boolean DEBUG = true;
    
    public static void main(String[] args)
      { // Test harness
        // With no arguments the harness loads default logging and database settings; with
        // arguments it skips configuration entirely.
        if (args.length == 0)
          { // Default settings
            PropertyConfigurator.configure("/home/labuser/log4j.properties");
            Common.build("/home/labuser/testLabdbms.conf");      
          }    
        FollowTabTable table = new FollowTabTable();
        table.setSize(400, 600);
        table.initialise();
        table.setVisible(true);
      }
    
    @Override
    public void initialise()
      {
        super.initialise();
        setTitle("List of Followup Test Codes");
        // The rows are loaded before the collection becomes the data store, so the table first
        // shows the full list.
        collection.loadFromPersistentStore();
        setDataStore(collection);  
        setSize(400, 600);
        // Rows here hold only a key, so there is nothing to edit; updateRow always returns false.
        updateButton.setVisible(false);  // Not applicable
        setVisible(true);
      }

    @Override
    public void insertButton_actionPerformed(ActionEvent e)
      {
        collection.setParentFrame(this);
        collection.insertRow();
      }
    
    @Override
    public void updateButton_actionPerformed(ActionEvent e)
      { // Update button not used
      }

    @Override
    public void deleteButton_actionPerformed(ActionEvent e)
      {
        if (DEBUG)
          {System.out.println("FollowTabTable: delete button pressed.");}
        if (super.confirmDelete())
          {
            // The selected row number is read only after confirmation; a null selection would
            // throw when the collection unboxes it.
            Integer currentRow = getSelectedRowNumber();
            collection.deleteRow(currentRow);
          }
      }
    
    
  }
