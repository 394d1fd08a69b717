/*
 * A Swing list window of samples built on BaseTable, with its rows held in a SampleCollection.
 * initialise either loads and shows every sample, or, when setSampleCollection has already
 * supplied a filled collection, skips the load. Button handlers pass the selected row number to
 * the collection. In lookup mode the buttons are relabelled: spare button 1 fires a
 * SELECTED_SAMPLE property change carrying the chosen Sample, and spare button 2 opens a read-only
 * patient form. A left double-click acts like Select.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import org.bratezo.LabMaster.forms.PatientMaintenanceForm;
import org.bratezo.table.BaseTable;

public class SampleTable extends BaseTable {

    private SampleCollection collection;
    private boolean DEBUG = true;
    private boolean isLookupMode = false;
    /**
     * Set only by setSampleCollection, which must run before initialise if the full load is to be
     * skipped.
     */
    private boolean collectionGiven = false;

    /** Main method - for testing purposes only */
    public static void main(String[] args) {
        SampleTable table = new SampleTable();
        table.initialise();
        table.getDataSet();
        table.setVisible(true);
    }
    
    public SampleTable() {
        // This default empty collection is replaced when setSampleCollection is called.
        collection = new SampleCollection();
    }
    
    public void initialise() {
        super.initialise();
        this.setTitle("List of Samples");
        // The model is attached before loading so that fireTableDataChanged refreshes this table.
        this.setDataStore(collection);
        this.setSize(700, 400);
        // Opened from the menu, no search has given a collection: every sample is listed.
        if (!collectionGiven) {
            collection.getDataSet();
            collection.fireTableDataChanged();
            // The window is shown here only in the full-list case; with a supplied collection,
            // initialise leaves it hidden.
            this.setVisible(true);
        }
    }
    
    public void setSampleCollection(SampleCollection sc) {
        this.collection = sc;
        collectionGiven = true;
        // Re-points the table at the new model; the row sorter lets users sort by clicking column
        // headers.
        this.setDataStore(collection);
        this.getTable().setAutoCreateRowSorter(true);
    }
    
    public void getDataSet() {
        collection.getDataSet();
    }

    public void setInsertButtonActive(boolean isActive) {
        insertButton.setVisible(isActive);
        insertButton.setEnabled(isActive);
    }
    
    public void setUpdateButtonActive(boolean isActive) {
        updateButton.setVisible(isActive);
        updateButton.setEnabled(isActive);
    }

    public void setDeleteButtonActive(boolean isActive) {
        deleteButton.setVisible(isActive);
        deleteButton.setEnabled(isActive);
    }

    public void setDetailsButtonActive(boolean isActive) {
        spareButton1.setMnemonic('s');
        spareButton1.setVisible(isActive);
        spareButton1.setEnabled(isActive);
    }
    
    public void setPatientDetailsButtonActive(boolean isActive) {
        spareButton2.setText("Patient");
        spareButton2.setMnemonic('p');
        spareButton2.setVisible(isActive);
        spareButton2.setEnabled(isActive);
    }
    
	@Override
    public void insertButton_actionPerformed(ActionEvent e) {
        if (DEBUG) {
            System.out.println("SampleTable: insert button pressed.");
        }
        // The parent frame is set on each press so the collection works with this window as its
        // parent.
        collection.setParentFrame(this);
        collection.insertRow();
	}

	@Override
    public void updateButton_actionPerformed(ActionEvent e) {
        if (DEBUG) {
            System.out.println("SampleTable: update button pressed.");
        }
        Integer currentRow = getSelectedRowNumber();
        collection.setParentFrame(this);
        collection.updateRow(currentRow);
	}

	@Override
    public void spareButton1_actionPerformed(ActionEvent e) {
        Integer currentRow = getSelectedRowNumber();
        Sample sam = collection.getRow(currentRow);
        if (DEBUG) {
            System.out.println("SampleTable: firing 'SELECTED SAMPLE' property change for row " + currentRow);
        }
        // Because the old value is null, listeners get an event even when the same non-null sample
        // is chosen again.
        this.firePropertyChange("SELECTED_SAMPLE", null, sam);
	}

	@Override
    public void spareButton2_actionPerformed(ActionEvent e) {
        Integer currentRow = getSelectedRowNumber();
        Sample sam = collection.getRow(currentRow);
        // Nothing opens when no sample comes back for the selected row.
        if (sam != null) {
            Patient editingPatient = Patient.selectByID(sam.getPatientID());
            PatientMaintenanceForm form = new PatientMaintenanceForm();
            form.setTitle(form.getTitle() + " for Patient " + sam.getPatientID());
            form.setParent(this);
            // Turning off run status and editing before initialise, then loading the patient after
            // it, opens the form for viewing only.
            form.setRunStatus(false);
            form.setDataEditable(false);
            form.initialise();
            form.setPatient(editingPatient);
            form.setVisible(true);
        }

	}

	@Override
    public void deleteButton_actionPerformed(ActionEvent e) {
        if (DEBUG) {
            System.out.println("SampleTable: delete button pressed.");
        }
        // The row is deleted only after the user confirms.
        if (super.confirmDelete()) {
            Integer currentRow = getSelectedRowNumber();
            collection.deleteRow(currentRow);
        }
	}

    public void setLookupMode(boolean mode) {
        // Passing false only records the flag; it does not restore the buttons that true changed.
        isLookupMode = mode;
        if (isLookupMode) {
            insertButton.setVisible(false);
            insertButton.setEnabled(false);
            updateButton.setText("Details");
            updateButton.setMnemonic('d');
            deleteButton.setVisible(false);
            deleteButton.setEnabled(false);
            spareButton1.setText("Select");
            spareButton1.setMnemonic('s');
            spareButton1.setVisible(true);
            spareButton1.setEnabled(true);
            spareButton2.setText("Patient");
            spareButton2.setMnemonic('p');
            spareButton2.setVisible(true);
            spareButton2.setEnabled(true);
        }
    }
    
    @Override
    public void runLeftDoubleClick(int row, int column) {
        // The clicked row and column are ignored; Select uses the current selection, with a null
        // event.
        this.spareButton1_actionPerformed(null);
	}
        
}
