/*
 * Provides a dialog for entering or editing one patient diagnosis: a diagnosis code with linked
 * sub-type combo and description display, a definite-diagnosis choice, three dates and free-text
 * notes. setDiagnosis loads a record into the fields and keeps a cloned snapshot in
 * savedDiagnosis. Save runs saveData, which checks the date order and then inserts a new record,
 * updates the existing one, or does a full update when the code has changed; on success the
 * snapshot is refreshed, a message is shown and the dialog is hidden. Cancel copies the snapshot
 * back into the fields. The patient ID written on insert comes from currentPatient, which
 * setPatient sets and setDiagnosis replaces with a lookup by the record's own patient ID.
 */
package org.bratezo.LabMaster.forms.ui;

import java.awt.Frame;
import java.sql.Timestamp;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.bratezo.LabMaster.dbdata.DiagnosisIDField;
import org.bratezo.LabMaster.dbdata.DiagnosisSubTypeCombo;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.PatientDiagnosis;
import org.bratezo.core.Common;
import org.bratezo.util.TimeStampField;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledComboBox;

/**
 * This class is both a display and an entry panel for the Patient Diagnosis
 * Data Entry Dialog.
 *
 * @see JDialog
 */
public class PatientDiagnosisEntryDialog extends JDialog {

	/**
	 * Used only to log clone failures when the snapshot in savedDiagnosis is refreshed.
	 */
	private static Logger logger = Logger
			.getLogger(PatientDiagnosisEntryDialog.class.getName());

	/**
	 * Supplies the patient ID for inserts and full updates, and for the success message;
	 * setPatient assigns it and setDiagnosis overwrites it.
	 */
	private Patient currentPatient = new Patient();
	/**
	 * The record being edited; saveData writes the field values into this object in place and then
	 * stores it, and creates a new one if it is null.
	 */
	private PatientDiagnosis currentDiagnosis = new PatientDiagnosis();
	/**
	 * Snapshot of the last loaded or last successfully saved state, which cancelChanges restores
	 * into the fields; before any load it is an empty PatientDiagnosis.
	 */
	private PatientDiagnosis savedDiagnosis = new PatientDiagnosis();

	private JPanel buttonPanel;
	private JButton cancelButton;
	/**
	 * Offers "", "YES" and "NO" (added in initialise); the selected item is stored as the
	 * diagnosis category.
	 */
	private labelledComboBox definiteDiagnosisCombo;
	private TimeStampField diagnosisConfirmedField;
	private basicField diagnosisDescriptionField;
	/**
	 * The text typed here decides whether saveData writes anything at all and whether an existing
	 * record gets update() or updateFull().
	 */
	private DiagnosisIDField diagnosisIDField;
	private basicField diagnosisNotesField;
	private DiagnosisSubTypeCombo diagnosisSubTypeCombo;
	private TimeStampField firstReportedField;
	private JButton okButton;
	private JButton quitButton;
	private JPanel topPanel;
	private TimeStampField treatmentCommencedField;

	/**
	 * Constructor for given parent and modal mode.
	 *
	 * @param parent
	 *            Frame
	 * @param modal
	 *            boolean
	 */
	public PatientDiagnosisEntryDialog(final Frame parent, final boolean modal) {
		super(parent, modal);
		// initComponents must run first because initialise configures the components that it
		// creates; calling them in the other order would dereference null fields.
		initComponents();
		initialise();
	} // End constructor PatientDiagnosisEntryDialog

	/** Method to initialise class and form parameters. */
	private void initialise() {

		// Initialise Fields
		diagnosisDescriptionField.setEnabled(false);
		// The description is for display only; diagnosisIDField is given it as its display field
		// below.
		diagnosisDescriptionField.setEditable(false);
		diagnosisIDField.setTextCase("UPPER");
		// The code may be left blank, in which case saveData writes nothing, but any code entered
		// must exist.
		diagnosisIDField.setMandatoryDataEntry(false);
		diagnosisIDField.setCodeMustExist(true);
		diagnosisIDField.setDisplayField(diagnosisDescriptionField);
		diagnosisIDField.setSubTypeCombo(diagnosisSubTypeCombo);
		// Installs the verifier once the display field and sub-type combo have been attached to
		// the code field.
		diagnosisIDField.setVerifier();
		diagnosisDescriptionField.setColonsSuppressed(true);

		// Initialise the combo box.
		definiteDiagnosisCombo.setOrientation(SwingConstants.HORIZONTAL);
		// The empty first entry lets the category be left unset.
		definiteDiagnosisCombo.addItem("");
		definiteDiagnosisCombo.addItem("YES");
		definiteDiagnosisCombo.addItem("NO");

	} // End method initialise

	/**
	 * Method to set the current patient to use in this display. FUNCTIONAL
	 * METHOD
	 *
	 * @param patient
	 *            Patient (class)
	 */
	public void setPatient(final Patient patient) {
		// Only stores the patient; the table of fields is not cleared or refreshed, and a later
		// setDiagnosis replaces this value.
		currentPatient = patient;
	} // End method setPatient

	/**
	 * Method to set the patient diagnosis to use in this display.
	 * FUNCTIONAL METHOD.
	 *
	 * @param diagnosis
	 *            PatientDiagnosis.
	 */
	public void setDiagnosis(final PatientDiagnosis diagnosis) {
		// The diagnosis must be non-null because its patient ID is read on the next line.
		currentDiagnosis = diagnosis;
		currentPatient = Patient.selectByID(currentDiagnosis.getPatientID());
		// Fields are filled from the record before the snapshot is taken, so the snapshot holds
		// the record's values rather than anything typed earlier.
		displayData();
		// Set the saved diagnosis clone
		try {
			// If cloning fails the error is logged and savedDiagnosis keeps its previous snapshot,
			// so Cancel would then restore older values.
			savedDiagnosis = (PatientDiagnosis) currentDiagnosis.clone();
		} catch (final CloneNotSupportedException ex) {
			logger.error(ex);
		}
	} // End method setDiagnosis

	/**
	 * Private method to set data from the current data set.
	 *
	 */
	private void displayData() {
		definiteDiagnosisCombo.setSelectedItem(currentDiagnosis
				.getDiagnosisCategory());
		diagnosisIDField.setText(currentDiagnosis.getDiagnosisCode());
		// The code is set and checked before the sub-type is selected; the sub-type combo was
		// linked to the code field in initialise.
		diagnosisIDField.checkSelf();
		diagnosisSubTypeCombo.setSelectedItem(currentDiagnosis
				.getDiagnosisSubCode());
		diagnosisNotesField.setText(currentDiagnosis.getDiagnosisNotes());
		firstReportedField.setTimestamp(currentDiagnosis
				.getFirstReportedTimestamp());
		diagnosisConfirmedField.setTimestamp(currentDiagnosis
				.getDiagnosisConfirmedTimestamp());
		treatmentCommencedField.setTimestamp(currentDiagnosis
				.getTreatmentCommencedTimestamp());
	}

	// GEN-BEGIN:initComponents
	private void initComponents() {
		topPanel = new JPanel();
		diagnosisIDField = new DiagnosisIDField();
		diagnosisSubTypeCombo = new DiagnosisSubTypeCombo();
		diagnosisDescriptionField = new basicField();
		definiteDiagnosisCombo = new labelledComboBox();
		firstReportedField = new TimeStampField();
		diagnosisConfirmedField = new TimeStampField();
		treatmentCommencedField = new TimeStampField();
		diagnosisNotesField = new basicField();
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		quitButton = new JButton();

		// Closing the window disposes the dialog, whereas Save and Quit only hide it with
		// setVisible(false).
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		topPanel.setBorder(BorderFactory.createEtchedBorder());
		// Orientation 0 equals SwingConstants.HORIZONTAL; initialise sets the same value again for
		// the category combo.
		diagnosisSubTypeCombo.setOrientation(0);
		diagnosisDescriptionField.setColumns(40);
		definiteDiagnosisCombo.setLabel("Definite Diagnosis");
		definiteDiagnosisCombo.setOrientation(0);
		firstReportedField.setLabel("First Reported");
		diagnosisConfirmedField.setLabel("Diagnosis Confirmed");
		treatmentCommencedField.setLabel("Treatment Commenced");
		diagnosisNotesField.setLabel("Diagnosis Notes");

		final GroupLayout topPanelLayout = new GroupLayout(topPanel);
		topPanel.setLayout(topPanelLayout);
		// Horizontal layout, top to bottom: the code field (indented 96 pixels, 245 wide) beside
		// the sub-type combo (197 wide), the full-width description, category beside first
		// reported, confirmed beside treatment commenced, and notes at 679 wide.
		topPanelLayout
				.setHorizontalGroup(topPanelLayout
						.createParallelGroup(GroupLayout.LEADING)
						.add(GroupLayout.TRAILING,
								topPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(topPanelLayout
										.createParallelGroup(
												GroupLayout.TRAILING)
										.add(GroupLayout.LEADING,
												diagnosisDescriptionField,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.add(GroupLayout.LEADING,
												topPanelLayout
														.createSequentialGroup()
														.add(topPanelLayout
																.createParallelGroup(
																		GroupLayout.TRAILING)
																.add(GroupLayout.LEADING,
																		topPanelLayout
																				.createSequentialGroup()
																				.add(96,
																						96,
																						96)
																				.add(diagnosisIDField,
																						GroupLayout.PREFERRED_SIZE,
																						245,
																						GroupLayout.PREFERRED_SIZE)
																				.addPreferredGap(
																						LayoutStyle.RELATED)
																				.add(diagnosisSubTypeCombo,
																						GroupLayout.PREFERRED_SIZE,
																						197,
																						GroupLayout.PREFERRED_SIZE))
																.add(GroupLayout.LEADING,
																		topPanelLayout
																				.createParallelGroup(
																						GroupLayout.TRAILING,
																						false)
																				.add(GroupLayout.LEADING,
																						diagnosisNotesField,
																						GroupLayout.PREFERRED_SIZE,
																						679,
																						GroupLayout.PREFERRED_SIZE)
																				.add(GroupLayout.LEADING,
																						topPanelLayout
																								.createSequentialGroup()
																								.add(6,
																										6,
																										6)
																								.add(topPanelLayout
																										.createParallelGroup(
																												GroupLayout.LEADING)
																										.add(topPanelLayout
																												.createSequentialGroup()
																												.add(definiteDiagnosisCombo,
																														GroupLayout.PREFERRED_SIZE,
																														248,
																														GroupLayout.PREFERRED_SIZE)
																												.addPreferredGap(
																														LayoutStyle.RELATED,
																														GroupLayout.DEFAULT_SIZE,
																														Short.MAX_VALUE)
																												.add(firstReportedField,
																														GroupLayout.PREFERRED_SIZE,
																														GroupLayout.DEFAULT_SIZE,
																														GroupLayout.PREFERRED_SIZE))
																										.add(topPanelLayout
																												.createSequentialGroup()
																												.add(diagnosisConfirmedField,
																														GroupLayout.PREFERRED_SIZE,
																														GroupLayout.DEFAULT_SIZE,
																														GroupLayout.PREFERRED_SIZE)
																												.addPreferredGap(
																														LayoutStyle.RELATED,
																														GroupLayout.DEFAULT_SIZE,
																														Short.MAX_VALUE)
																												.add(treatmentCommencedField,
																														GroupLayout.PREFERRED_SIZE,
																														GroupLayout.DEFAULT_SIZE,
																														GroupLayout.PREFERRED_SIZE))))))
																.add(0,
																		0,
																		Short.MAX_VALUE)))
								.addContainerGap()));
		// Vertical order matches the horizontal rows: code and sub-type, description, category and
		// first reported, confirmed and treatment, then notes, each separated by related gaps.
		topPanelLayout.setVerticalGroup(topPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(topPanelLayout
						.createSequentialGroup()
						.addContainerGap()
						.add(topPanelLayout
								.createParallelGroup(GroupLayout.TRAILING, false)
								.add(diagnosisIDField,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.add(diagnosisSubTypeCombo,
										0, 0,
										Short.MAX_VALUE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(diagnosisDescriptionField,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(topPanelLayout
								.createParallelGroup(GroupLayout.TRAILING)
								.add(definiteDiagnosisCombo,
										GroupLayout.PREFERRED_SIZE, 32,
										GroupLayout.PREFERRED_SIZE)
								.add(firstReportedField,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(topPanelLayout
								.createParallelGroup(GroupLayout.TRAILING)
								.add(diagnosisConfirmedField,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.add(treatmentCommencedField,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(diagnosisNotesField, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE).addContainerGap()));

		buttonPanel.setBorder(BorderFactory.createEtchedBorder());
		// The button panel keeps its default FlowLayout, so the three 80 by 29 buttons added below
		// sit centred in a strip 830 by 45.
		buttonPanel.setMaximumSize(new java.awt.Dimension(830, 45));
		buttonPanel.setPreferredSize(new java.awt.Dimension(830, 45));
		// Alt+A triggers Save.
		okButton.setMnemonic('a');
		okButton.setText("Save");
		okButton.setPreferredSize(new java.awt.Dimension(80, 29));
		okButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		buttonPanel.add(okButton);

		cancelButton.setMnemonic('c');
		cancelButton.setText("Cancel");
		cancelButton.setPreferredSize(new java.awt.Dimension(80, 29));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		buttonPanel.add(cancelButton);

		quitButton.setMnemonic('q');
		quitButton.setText("Quit");
		quitButton.setPreferredSize(new java.awt.Dimension(80, 29));
		quitButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				quitButtonActionPerformed(evt);
			}
		});

		buttonPanel.add(quitButton);

		// Both panels stretch horizontally; vertically the top panel keeps its preferred height, a
		// flexible gap absorbs extra space, and the button panel stays 45 high.
		final GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.LEADING)
				.add(buttonPanel, GroupLayout.PREFERRED_SIZE,
						0, Short.MAX_VALUE)
				.add(topPanel, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(topPanel, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED,
								GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
						.add(buttonPanel, GroupLayout.PREFERRED_SIZE,
								45,
								GroupLayout.PREFERRED_SIZE)));

		// Sizes the dialog to the preferred sizes of the layout built above.
		pack();
	}// GEN-END:initComponents


	private void okButtonActionPerformed(final java.awt.event.ActionEvent evt) {
		// GEN-FIRST:event_okButtonActionPerformed
		// If Ok then hide form.
		final boolean saveOK = saveData();
		// The dialog stays open whenever saveData returns false, so the user can correct the dates
		// or retry after a failed write.
		if (saveOK) {
			Common.showMessage("Update Success",
					"Update of details for patient "
							+ currentPatient.getPatientID().trim()
							+ " was successful.");
			// The quit handler ignores its event argument, so null is passed.
			quitButtonActionPerformed(null);
		}
	}// GEN-LAST:event_okButtonActionPerformed

	private void cancelButtonActionPerformed(final java.awt.event.ActionEvent evt)
	{// GEN-FIRST:event_cancelButtonActionPerformed
		// Reverts only the on-screen fields from the snapshot; the dialog stays open and
		// currentDiagnosis is not changed.
		cancelChanges();
	}// GEN-LAST:event_cancelButtonActionPerformed

	/**
	 * Hides rather than disposes, so the instance and its state remain available.
	 */
	private void quitButtonActionPerformed(final java.awt.event.ActionEvent evt) {
		// GEN-FIRST:event_quitButtonActionPerformed
		setVisible(false);
	}// GEN-LAST:event_quitButtonActionPerformed

	/**
	 * Method to check the logic of the diagnosis dates.
	 *
	 * @return boolean true if logic checks are acceptable, else false.
	 */
	private boolean checkDateLogic() {
		// Each date may be unset (null); only the combinations below are checked.
		final Timestamp reportedDate = firstReportedField.getTimestamp();
		final Timestamp confirmedDate = diagnosisConfirmedField.getTimestamp();
		final Timestamp treatmentDate = treatmentCommencedField.getTimestamp();

		if (reportedDate == null) {
			// Without a reported date nothing can be compared.
			return true; // Reported Date not set, short circuit return.
		}
		if (confirmedDate == null) {
			// A missing confirmed date also skips the treatment check; e.g. reported 10 Mar,
			// confirmed empty, treatment 1 Mar returns true.
			return true; // Confirmed Date not set, short circuit return.
		}
		// Reported date is set:
		if (confirmedDate.before(reportedDate)) {
			// before() is strict, so equal dates pass; e.g. reported 10 Mar and confirmed 8 Mar
			// gives this message and false, while both on 10 Mar is accepted.
			Common.showMessage(null, "Date Error",
					"You cannot have a confirmation date earlier than a reported date");
			return false;
		}
		// Treatment is compared only with the reported date, never with the confirmed date.
		if ((treatmentDate != null) && (treatmentDate.before(reportedDate))) {
			Common.showMessage(null, "Date Error",
					"You cannot have a treatment date earlier than a reported date");
			return false;
		}
		return true;
	}

	/**
	 * Private method to check the data entries and save if these are Ok,
	 *
	 * @return boolean false if the dates are illogical or an insert or update
	 *         fails, otherwise true.
	 */
	private boolean saveData() {
		// A date error, a failed insert or a failed update returns false and keeps the dialog open.
		if (!checkDateLogic()) {
			// checkDateLogic has already shown its own message.
			return false; // Illogical dates.
		}
		if (diagnosisIDField.getText() == null
				|| diagnosisIDField.getText().trim().isEmpty()) {
			// A blank or whitespace-only code writes nothing and still returns true, so Save then
			// shows the success message and hides the dialog.
			return true; // Possible Cancellation of new entry.
		}
		// Test new
		if ((currentDiagnosis == null) || (currentDiagnosis.isNew())) {
			// Fill and store the new record the caller handed in, or a fresh one.
			if (currentDiagnosis == null) currentDiagnosis = new PatientDiagnosis();
			// Patient ID comes from currentPatient, so setPatient or setDiagnosis must have
			// supplied the right patient before a new record is saved.
			currentDiagnosis.setPatientID(currentPatient.getPatientID());
			currentDiagnosis.setDiagnosisCode(diagnosisIDField.getText());
			// The record timestamp is set to the current time only on insert and on a full update,
			// never on a plain update.
			currentDiagnosis.setTimestamp(Common.current());
			currentDiagnosis.setDiagnosisSubCode((String) diagnosisSubTypeCombo
					.getSelectedItem());
			currentDiagnosis.setDiagnosisCategory(definiteDiagnosisCombo
					.getSelectedItem());
			currentDiagnosis.setDiagnosisNotes(diagnosisNotesField.getText());
			currentDiagnosis.setFirstReportedTimestamp(firstReportedField
					.getTimestamp());
			currentDiagnosis
					.setDiagnosisConfirmedTimestamp(diagnosisConfirmedField
							.getTimestamp());
			currentDiagnosis
					.setTreatmentCommencedTimestamp(treatmentCommencedField
							.getTimestamp());

			// On failure, the failure message is shown and saveData returns false.
			final boolean insertOK = currentDiagnosis.insert();
			// On success the snapshot is replaced by a clone of the stored record, so a later
			// Cancel restores these saved values.
			if (insertOK) {
				try { // Give saved data a copy of the updated data.
					savedDiagnosis = (PatientDiagnosis) currentDiagnosis
							.clone();
				} catch (final CloneNotSupportedException ex) {
					logger.error(ex);
				}
			} else {
				// currentDiagnosis keeps the values just written into it even though the insert
				// failed, while savedDiagnosis is unchanged.
				Common.showMessage("Update Failure",
						"Update failed, see command window for details.");
				return false;
			}
		} else { // Do the majority of updates.
			// Existing record: the non-code fields are copied first, then the typed code is
			// compared with the stored code ignoring case and outer spaces; e.g. " j45 " against
			// "J45" counts as unchanged and uses update(), while "J46" uses updateFull(). Both
			// codes must be non-null for that comparison.
			currentDiagnosis.setDiagnosisSubCode((String) diagnosisSubTypeCombo
					.getSelectedItem());
			currentDiagnosis.setDiagnosisCategory(definiteDiagnosisCombo
					.getSelectedItem());
			currentDiagnosis.setDiagnosisNotes(diagnosisNotesField.getText());
			currentDiagnosis.setFirstReportedTimestamp(firstReportedField
					.getTimestamp());
			currentDiagnosis
					.setDiagnosisConfirmedTimestamp(diagnosisConfirmedField
							.getTimestamp());
			currentDiagnosis
					.setTreatmentCommencedTimestamp(treatmentCommencedField
							.getTimestamp());

			// Check if changing the diagnosis ID itself as this requires a
			// different
			// update approach.
			if (diagnosisIDField.getText().trim()
					.equalsIgnoreCase(currentDiagnosis.getDiagnosisCode().trim())) {
				// The diagnosis Codes are the same so do a straight update.
				final boolean updateOK = currentDiagnosis.update();
				// The snapshot is refreshed only after a successful write, so Cancel never
				// restores values that failed to save.
				if (updateOK) { // Give saved data a copy of the updated data.
					try {
						savedDiagnosis = (PatientDiagnosis) currentDiagnosis
								.clone();
					} catch (final CloneNotSupportedException ex) {
						logger.error(ex);
					}
				} else {
					Common.showMessage("Update Failure",
							"Update failed, see command window for details.");
					return false;
				}
			} else { // Do a full update as the diagnosis ID has changed.
				// Patient ID, the new code and a fresh timestamp are set only on this path; the
				// remaining setters write the same field values already copied above.
				currentDiagnosis.setPatientID(currentPatient.getPatientID());
				currentDiagnosis.setDiagnosisCode(diagnosisIDField.getText());
				currentDiagnosis.setTimestamp(Common.current());
				currentDiagnosis
						.setDiagnosisSubCode((String) diagnosisSubTypeCombo
								.getSelectedItem());
				currentDiagnosis
						.setDiagnosisCategory(definiteDiagnosisCombo
								.getSelectedItem());
				currentDiagnosis.setDiagnosisNotes(diagnosisNotesField
						.getText());
				currentDiagnosis
						.setFirstReportedTimestamp(firstReportedField
								.getTimestamp());
				currentDiagnosis
						.setDiagnosisConfirmedTimestamp(diagnosisConfirmedField
								.getTimestamp());
				currentDiagnosis
						.setTreatmentCommencedTimestamp(treatmentCommencedField
								.getTimestamp());
				// Full update with the changed diagnosis code; success and failure are handled as
				// in the other two paths.
				final boolean insertOK = currentDiagnosis.updateFull();
				if (insertOK) {
					// Give the new (cloned )data to the saved version.
					try {
						savedDiagnosis = (PatientDiagnosis) currentDiagnosis
								.clone();
					} catch (final CloneNotSupportedException ex) {
						logger.error(ex);
					} // End Try
				} else {
					// Returning false keeps the dialog open; the snapshot still holds the last
					// saved state.
					Common.showMessage("Update Failure",
							"Update failed, see command window for details.");
					return false;
				} // End if (if successfully updated.)
			}

		}
		// Reached after a successful insert, update or full update.
		return true;
	} // End saveData method.

	/**
	 * Public method to clear up and reset data to basic form. Only cancels the
	 * last change made, as old data kept hidden.
	 *
	 * @return boolean indicating canceled change.
	 */
	public boolean cancelChanges() {
		// Copies the snapshot back into all seven fields without touching currentDiagnosis or
		// saving anything; it always returns true.
		definiteDiagnosisCombo.setSelectedItem(savedDiagnosis
				.getDiagnosisCategory());
		diagnosisIDField.setText(savedDiagnosis.getDiagnosisCode());
		diagnosisNotesField.setText(savedDiagnosis.getDiagnosisNotes());
		// The sub-type is restored after the code text, matching the order used in displayData.
		diagnosisSubTypeCombo.setSelectedItem(savedDiagnosis.getDiagnosisSubCode());
		firstReportedField.setTimestamp(savedDiagnosis
				.getFirstReportedTimestamp());
		diagnosisConfirmedField.setTimestamp(savedDiagnosis
				.getDiagnosisConfirmedTimestamp());
		treatmentCommencedField.setTimestamp(savedDiagnosis
				.getTreatmentCommencedTimestamp());
		return true;
	} // End method cancelChanges

}
