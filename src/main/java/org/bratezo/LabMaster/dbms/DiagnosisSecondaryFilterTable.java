/*
 * Shows an editable table window of secondary diagnosis filters, optionally tied to one master
 * diagnosis. Call setMasterDiagnosis before initialise, because initialise reads the master once
 * for the title and hands it to the collection. initialise then loads the collection from the
 * persistent store, makes it the table's data store, and installs an editor on each column. The
 * insert, update and delete handlers forward row operations to the same collection, using the
 * selected row. The two inner combo boxes take their choices from the static lists on
 * DiagnosisSecondaryFilter.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.table.TableColumnModel;

import org.bratezo.LabMaster.dbdata.TestIDTextField;
import org.bratezo.table.ComboBoxEditor;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.LongEditor;
import org.bratezo.table.NumberEditor;
import org.bratezo.table.StringEditor;
import org.bratezo.util.DecimalField;
import org.bratezo.util.LongField;

public class DiagnosisSecondaryFilterTable
	extends EditableBaseTable {

  /**
   * Serves as both the table's data store and the backing store of every cell editor created in
   * initialise.
   */
  private final DiagnosisSecondaryFilterCollection collection = new DiagnosisSecondaryFilterCollection();

	/**
	 * While null, the title stays generic and the collection receives null as its master.
	 */
	private Diagnosis masterDiagnosis = null;

  /** Public constructor for application */
  public DiagnosisSecondaryFilterTable() {}

	public void setMasterDiagnosis(Diagnosis master) {
		masterDiagnosis = master;
	}

  /** Builds and displays table form */
  public void initialise() {

    super.initialise();

    setTitle("List of Secondary Diagnosis Filters");

		// Replaces the generic title only when a master diagnosis was set beforehand.
		if (masterDiagnosis != null) {
			setTitle("List of Secondary Diagnosis Filters For Diagnosis " +
							 masterDiagnosis.getDiagnosisCode() + " Sub-type " +
							 masterDiagnosis.getSubCode());
		}

    // The parent frame and master are set before the load, so the collection already has them when
    // it reads from the store.
    collection.setParentFrame(this);
		collection.setMasterDiagnosis(masterDiagnosis);
    collection.loadFromPersistentStore();
    setDataStore(collection);

    //Editors and cell renderers
    OperatorBox operatorSelector	= new OperatorBox();
    ComparatorBox comparatorSelector = new ComparatorBox();
		ComboBoxEditor obe	= new ComboBoxEditor(operatorSelector,collection);
		ComboBoxEditor cbe	= new ComboBoxEditor(comparatorSelector,collection);
		NumberEditor de	= new NumberEditor(new DecimalField(), collection);
		LongEditor le	= new LongEditor(new LongField(), collection);
		// A single upper-case editor instance is shared by columns 1 and 3.
		TestIDTextField tf = new TestIDTextField();
		tf.setTextCase("UPPER");
		StringEditor us = new StringEditor(tf, collection);

		//Set default editors against columns according to type, for Non-Default Editors
    TableColumnModel tm = getTable().getColumnModel();

    // Column editors by index: 0 takes a long, 1 and 3 upper-case text, 2 an operator, 4 a
    // comparator, and 5 and 6 decimals.
    tm.getColumn(0).setCellEditor(le);
		tm.getColumn(1).setCellEditor(us);
		tm.getColumn(2).setCellEditor(obe);
    tm.getColumn(3).setCellEditor(us);
    tm.getColumn(4).setCellEditor(cbe);
    tm.getColumn(5).setCellEditor(de);
    tm.getColumn(6).setCellEditor(de);
    //End Editors

 		if (!loadedFrameSizeFromStore) {
			setSize(700, 400);
		}
	  // Hides the update button, so the user cannot click it in this window.
	  updateButton.setVisible(false);
    setVisible(true);

  }

	/**
   * Insert button event handler
   *
   * @param e ActionEvent
   */
  public void insertButton_actionPerformed(ActionEvent e) {
		collection.setParentFrame(this);
    // Appends at index equal to the row count, so with 3 rows the new row goes in at index 3, the
    // end of the list.
    collection.addRow(Integer.valueOf(collection.getRowCount()));
  }

  /**
   * Update button event handler
   *
   * @param e ActionEvent
   */
  public void updateButton_actionPerformed(ActionEvent e) {
    Integer currentRow = getSelectedRowNumber();
		collection.setParentFrame(this);
		collection.updateRow(currentRow);
  }

  /**
   * Delete button event handler
   *
   * @param e ActionEvent
   */
  public void deleteButton_actionPerformed(ActionEvent e) {
    // Nothing is deleted if the user declines the confirmation.
    if (super.confirmDelete()) {
      Integer currentRow = getSelectedRowNumber();
      collection.deleteRow(currentRow);
    }
  }

  class OperatorBox
      extends JComboBox {
    public OperatorBox() {
      // The leading blank entry lets a filter have no operator.
      addItem("");
      for (String operator: DiagnosisSecondaryFilter.operators) {
        addItem(operator);
      }
    }

    public void setSelectedItem(Object val) {
      // Null and non-String values leave the selection unchanged; strings are trimmed so a value
      // padded with spaces still matches its list entry.
      if (val == null) return;
      if (val instanceof String) {
        super.setSelectedItem(((String)val).trim());
      }
    }
  }

	/**
	 * Unlike OperatorBox, this box has no blank entry, so every choice is one of the listed
	 * comparators.
	 */
	class ComparatorBox
      extends JComboBox {
		public ComparatorBox() {
			for (String comparator : DiagnosisSecondaryFilter.comparators) {
				addItem(comparator);
			}
    }

    public void setSelectedItem(Object val) {
      if (val == null) return;
      if (val instanceof String) {
        super.setSelectedItem(((String)val).trim());
      }
    }
  }
}
