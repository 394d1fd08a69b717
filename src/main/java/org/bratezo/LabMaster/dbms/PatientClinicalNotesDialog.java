/*
 * Shows the latest clinical notes of a patient in a dialog and lets the caller read back what was
 * entered. The dialog holds a PatientClinicalNotesDataPanel and passes setters and the getter
 * through to it. setPatientDataID looks up the patient and that patient's latest notes from the
 * database before the panel shows them.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.sql.Date;

import javax.swing.JDialog;

/**
 *  Dialog box for editing/inserting Clinical Note data for a Patient.
 */
public class PatientClinicalNotesDialog extends JDialog {
	/**
	 * Every call in this class goes to this panel; the dialog keeps no note data of its own.
	 */
	private PatientClinicalNotesDataPanel detailsPanel = new PatientClinicalNotesDataPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private Patient currentPatient = null;

	/**
	 * If jbInit throws, the stack trace is printed and pack() is skipped, so the dialog comes up
	 * without its content laid out.
	 */
	public PatientClinicalNotesDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public PatientClinicalNotesDialog() {
		// Passes a null owner frame, an empty title and non-modal; jbInit then makes it modal and
		// replaces the title.
		this(null, "", false);
	}

	void setEditable(boolean dataEditable) {
		detailsPanel.setEditable(dataEditable);
	}

	private void jbInit() throws Exception {
		setSize(new Dimension(600, 420));
		// This always makes the dialog modal, whatever the constructor's modal argument was.
		setModal(true);
		setTitle("Clinical Notes for Patient");

		getContentPane().add(detailsPanel, BorderLayout.CENTER);

		// Gives the panel a reference back to this dialog.
		detailsPanel.setParentDialog(this);
	}

	public void setPatientDataID(String id) {

		String patientID = id;
		// An unknown ID gives null here, and the panel is then left as it was.
		currentPatient = Patient.selectByID(patientID);

		if (currentPatient != null) {
			// If the patient has no notes yet, pcn is null and nothing reaches the panel.
			PatientClinicalNotes pcn = PatientClinicalNotes.selectLatestByPatientID(id);
			if (pcn != null) {
				setPatientClinicalNotes(pcn);
			}
		}
	}

	public void initialise() {
	}

	/**
	 * pass the clinical notes to the details panel for display.
	 */
	public void setPatientClinicalNotes(PatientClinicalNotes ia) {
		detailsPanel.setPatientClinicalNotes(ia);
	}

	public void setPatientID(String ID) {
		detailsPanel.setPatientID(ID);
	}

	public void setObservationDate(java.sql.Date d) {
		detailsPanel.setObservationDate(d);
	}

	public PatientClinicalNotes getPatientClinicalNotes() {
		return detailsPanel.getPatientClinicalNotes();
	}
}
