package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.BaseTable;

/**
 * Table viewer for patient clinical notes.
 *
 */
public class PatientClinicalNotesTable
	extends BaseTable {

	/**
	 * Set before initialise() by the screen that opens this one; null when opened from a menu
	 * item, so initialise() asks for it.
	 */
	private String patientID = null;
	private boolean isDataEditable = true;

	PatientClinicalNotesCollection collection = new PatientClinicalNotesCollection();
	private boolean DEBUG = true;

	public static void main(String[] args) {
		PatientClinicalNotesTable table = new PatientClinicalNotesTable();

		if (args.length > 0) {
			Common.closeConnection();
			Common.build(args[0]);
		} else {
			//
			// no argument passed, so use the default config file
			//
			PropertyConfigurator.configure("/home/labuser/log4j.properties");
			Common.build("/home/labuser/testLabdbms.conf");
		}
		// set the patient ID so that we can see something
		table.patientID = "PB457859";
		table.initialise();
		table.setVisible(true);

	}

	public void setPatientID(String ID) {
		// A null ID throws here because of the trim.
		patientID = ID.trim();
	}

	public void setEditable(boolean isEditable) {
		isDataEditable = isEditable;
		collection.setEditable(isEditable);
		insertButton.setEnabled(isDataEditable);
		deleteButton.setEnabled(isDataEditable);

		if (!isDataEditable) {
			insertButton.setVisible(false);
			deleteButton.setVisible(false);
			// In read-only mode the update button is kept but relabelled, so rows can still be
			// opened for viewing.
			updateButton.setText("Details");
		}
	}

	/**
	 * set up the table layout and data set.
	 */
	public void initialise() {
		super.initialise();
		// Opened from a menu item no patient is set: ask for it, as PatientDocumentTable does; an
		// unknown patient ID is refused.
		if (patientID == null) {
			String id = JOptionPane.showInputDialog(this, "Enter the ID of the patient whose notes are wanted");
			if (id == null || id.trim().isEmpty()) {
				dispose();
				return;
			}
			if (Patient.selectByID(id.trim()) == null) {
				Common.showMessage(this, "Unknown Patient", "There is no patient with ID " + id.trim() + ".");
				dispose();
				return;
			}
			setPatientID(id);
		}
		setTitle("Clinical Notes for Patient " + patientID);
		// The patient ID must be set before getDataSet() so the collection loads only that
		// patient's notes.
		collection.setPatientID(patientID);
		collection.getDataSet();
		setDataStore(collection);

		setSize(400, 600);

		// Delete is hidden on every table, whatever the editable setting.
		deleteButton.setVisible(false);
		setVisible(true);
	}

	public void insertButton_actionPerformed(ActionEvent e) {
		if (DEBUG) {
			System.out.println("PatientClinicalNotesTable: insert button pressed.");
		}
		collection.setParentFrame(this);
		collection.insertRow();
	}

	public void updateButton_actionPerformed(ActionEvent e) {
		// The selected row number is passed on as-is; what happens when nothing is selected is
		// left to the collection.
		Integer currentRow = getSelectedRowNumber();
		collection.setParentFrame(this);
		collection.updateRow(currentRow);
	}

	public void deleteButton_actionPerformed(ActionEvent e) {
		if (super.confirmDelete()) {
			Integer currentRow = getSelectedRowNumber();
			collection.deleteRow(currentRow);
		}
	}

}
