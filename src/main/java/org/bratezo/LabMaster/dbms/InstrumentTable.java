/*
 * Shows instruments in an editable table window backed by an InstrumentCollection, with a cell
 * editor chosen per column: upper-case text for the code, drop-down lists of active instrument
 * type and manufacturer codes, and a check box. Insert and delete handlers change the shared
 * collection, and a Docs button opens a document window for the selected stored instrument. CBBox
 * trims the value handed to a drop-down so padded codes still select their entry.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.BooleanEditor;
import org.bratezo.table.ComboBoxEditor;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

public class InstrumentTable extends EditableBaseTable {
  InstrumentCollection collection = new InstrumentCollection();
  private boolean DEBUG = true;


  /**
   * When no arguments are given, logging and Common are configured from files in the user's home
   * directory before the window is built.
   */
  public static void main(String[] args) {
    if (args.length == 0) {
      String $HOME = System.getProperty("user.home");
      PropertyConfigurator.configure($HOME + "/log4j.properties");
      Common.build($HOME + "/testdbms.conf");
    }
    InstrumentTable table = new InstrumentTable();
    table.initialise();
  }

  public void initialise() {
    super.initialise();
    setTitle("List of Instrument Codes");
    collection.setParentFrame(this);
    collection.loadFromPersistentStore();
    setDataStore(collection);
    // Both drop-down lists are filled once here, so codes activated later are not offered until
    // the window is opened again.
    CBBox instrumentSelector = new CBBox();
    ArrayList<InstrumentType> instruments = InstrumentType.selectAllActiveCodes();
    for (int i = 0; i < instruments.size(); i++) {
      InstrumentType ix = instruments.get(i);
      instrumentSelector.addItem(ix.getInstrumentTypeCode());
    }
    CBBox manuSelector = new CBBox();
    ArrayList<ManufacturerCodes> manus = ManufacturerCodes.selectAllActiveCodes();
    for (int i = 0; i < manus.size(); i++) {
      ManufacturerCodes ix = manus.get(i);
      manuSelector.addItem(ix.getManufacturerCode());
    }
    ComboBoxEditor cbe1 = new ComboBoxEditor(instrumentSelector,collection); // instrument code
    ComboBoxEditor cbe2 = new ComboBoxEditor(manuSelector,collection);
    StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"),collection);
    BooleanEditor be = new BooleanEditor(new JCheckBox(),collection);
    // Column 1 keeps the table's default editor; only columns 0, 2, 3 and 4 get editors here.
    TableColumnModel tm = getTable().getColumnModel();
    tm.getColumn(0).setCellEditor(us);
    tm.getColumn(2).setCellEditor(cbe1);
    tm.getColumn(3).setCellEditor(cbe2);
    tm.getColumn(4).setCellEditor(be);
    if (!loadedFrameSizeFromStore)
      setSize(700, 400);
    // hide the update button
    updateButton.setVisible(false);
    // The spare button is relabelled Docs and shown; spareButton1_actionPerformed handles its
    // clicks.
    spareButton1.setText("Docs");
    spareButton1.setToolTipText("Documents stored for the selected instrument");
    spareButton1.setVisible(true);
    setVisible(true);
  }

  /**
   * Opens the documents of the selected instrument; a new row not yet saved has none.
   */
  public void spareButton1_actionPerformed(ActionEvent e) {
    Integer currentRow = getSelectedRowNumber();
    // Nothing opens without a selected row, and a row not found or still new is skipped as well.
    if (currentRow == null) return;
    Instrument selected = (Instrument) collection.getSelectedRow(currentRow);
    if (selected == null || selected.isNew()) return;
    // The instrument is handed to the document window before its initialise call.
    InstrumentDocumentTable table = new InstrumentDocumentTable();
    table.setRunStatus(false);
    table.setInstrument(selected);
    table.initialise();
  }

  /**
   * Perform insert by creating a new row and then adding it below current
   * @param e
   */
  public void insertButton_actionPerformed(ActionEvent e) {
    collection.setParentFrame(this);
    // Passing the row count appends the new row after the last one.
    collection.addRow(collection.getRowCount());
  }

  /**
   * Perform the update of the current row
   * @param e
   */
  public void updateButton_actionPerformed(ActionEvent e) {
    Integer currentRow = getSelectedRowNumber();
    collection.setParentFrame(this);
    collection.updateRow(currentRow);
  }

  /**
   * Perform the row deletion of the current row
   * @param e
   */
  public void deleteButton_actionPerformed(ActionEvent e) {
    // Deletion happens only after the user confirms it.
    if (super.confirmDelete()) {
      Integer currentRow = getSelectedRowNumber();
      collection.deleteRow(currentRow);
    }
  }


  class CBBox extends JComboBox {
    public CBBox() {
    }

    /**
     * Null and non-String values leave the selection unchanged; a String is trimmed first, so a
     * value padded with blanks selects the entry with the same text.
     */
    public void setSelectedItem(Object val) {
      if (val != null && val instanceof String)
        super.setSelectedItem(((String) val).trim());
    }
  }


}
