/*
 * Opens the editing window for the age structure table on top of EditableBaseTable, with an
 * AgeStructureCollection as its data model. initialise loads the rows, attaches the model and
 * installs integer editors. The insert and delete handlers then act on the collection. The update
 * button is hidden, so rows change through cell editing.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.IntegerEditor;
import org.bratezo.util.IntegerField;

public class AgeStructureTable extends EditableBaseTable {
  AgeStructureCollection collection =
    new AgeStructureCollection();

  private boolean DEBUG = true;

  //Main method to run for debugging purposes
  public static void main(String[] args) {
    // With no arguments, logging and the shared Common settings are set up from fixed files before
    // the window opens; any argument skips that setup.
    if (args.length == 0) {
      PropertyConfigurator.configure("/home/labuser/log4j.properties");
      Common.build("/home/labuser/testLabdbms.conf");
    }
    AgeStructureTable table = new AgeStructureTable();
    table.initialise();
  }

  public void initialise() {
      super.initialise();
      String title = "List of Age Structured Data";
      title += " (" + SystemParameters.getAgeGranularityValue() + ")";
      setTitle(title);
      // The collection gets its frame and rows before setDataStore, so the table has data when it
      // is first shown.
      collection.setParentFrame(this);
      collection.loadFromPersistentStore();
      setDataStore(collection);

      // One IntegerEditor, bound to the collection, serves all three columns.
      IntegerEditor ed = new IntegerEditor(new IntegerField(), collection);
      TableColumnModel tm = getTable().getColumnModel();
      tm.getColumn(0).setCellEditor(ed);
      tm.getColumn(1).setCellEditor(ed);
      tm.getColumn(2).setCellEditor(ed);
      // The default size is used only when the base class did not restore a saved frame size.
      if (!loadedFrameSizeFromStore) {
        setSize(700, 400);
      }
      updateButton.setVisible(false);
      setVisible(true);
  }

  public void insertButton_actionPerformed(ActionEvent e) {
    collection.setParentFrame(this);
    // Passing the current row count appends the new empty row at the end.
    collection.addRow(collection.getRowCount());
  }

  public void updateButton_actionPerformed(ActionEvent e) {
    // for this table, this button is hidden => use cell update
    Integer currentRow = getSelectedRowNumber();
    collection.setParentFrame(this);
    collection.updateRow(currentRow);
  }

  public void deleteButton_actionPerformed(ActionEvent e) {
    if (super.confirmDelete()) {
      // The delete runs only after confirmation; the selected index is unboxed for deleteRow.
      Integer currentRow = getSelectedRowNumber();
      collection.deleteRow(currentRow);
    }
  }
}
