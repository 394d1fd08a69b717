/*
 * Inserts a new patient document or updates an existing one from a description and a chosen file.
 * Without setPatientDocument the dialog works in insert mode on a fresh PatientDocument; with it,
 * the dialog edits a clone while savedItem keeps the caller's object. Save copies the form into
 * the working copy and calls insert or update; on success it makes the copy the result and hides
 * the dialog through the Quit path with a SUCCESS command. Quit and the window's close button only
 * hide the dialog, and in insert mode Quit also clears the result. Call setPatient or
 * setPatientDocument before showing the dialog.
 */
package org.bratezo.LabMaster.forms;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.PatientDocument;
import org.bratezo.core.Common;
import org.bratezo.util.FileSelectorField;
import org.bratezo.util.basicField;

/**
 * Modal dialog that stores a file as a document of one patient, or changes a stored one.
 * setVisible(true) blocks until the dialog is hidden; getPatientDocument then gives the saved
 * document, the unchanged one after an abandoned edit, or null after an abandoned insert.
 */
public class PatientDocumentDialog extends JDialog {

    private static Logger logger = Logger.getLogger(PatientDocumentDialog.class.getName());
    private JFrame parentFrame = null;
    private Patient currentPatient = null;
    /** working copy that Save fills from the form and writes */
    private PatientDocument editableItem = new PatientDocument();
    /** what getPatientDocument returns */
    private PatientDocument savedItem = null;
    /**
     * Becomes false only when setPatientDocument succeeds; it chooses insert or update on Save and
     * decides what Undo restores.
     */
    private boolean insertMode = true;

    private basicField patientIDField = new basicField();
    private basicField descriptionField = new basicField();
    private FileSelectorField dataFileField = new FileSelectorField();
    private JButton saveButton = new JButton("Save");
    private JButton cancelButton = new JButton("Undo");
    private JButton quitButton = new JButton("Quit");

    public PatientDocumentDialog() {
        // No owner and modal, so setVisible(true) waits until the dialog is hidden.
        this(null, true);
    }

    public PatientDocumentDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        setTitle("Patient Document");
        // Closing the window hides it without running the Quit handler; after an abandoned insert
        // savedItem is still null, because only a successful Save sets it.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        patientIDField.setLabel("Patient ID");
        // The ID is shown but cannot be edited; Save takes it from currentPatient instead.
        patientIDField.setEnabled(false);
        descriptionField.setLabel("Doc Description");
        dataFileField.setLabel("File (right click to select)");
        JPanel fieldPanel = new JPanel(new GridLayout(3, 1, 0, 3));
        fieldPanel.setBorder(BorderFactory.createEtchedBorder());
        fieldPanel.add(patientIDField);
        fieldPanel.add(descriptionField);
        fieldPanel.add(dataFileField);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        saveButton.setMnemonic('s');
        cancelButton.setMnemonic('u');
        quitButton.setMnemonic('q');
        saveButton.addActionListener(evt -> saveButtonActionPerformed());
        cancelButton.addActionListener(evt -> cancelButtonActionPerformed());
        quitButton.addActionListener(evt -> quitButtonActionPerformed(evt));
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(quitButton);
        getContentPane().add(fieldPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        setSize(600, 220);
    }

    public void setParentFrame(JFrame parent) {
        parentFrame = parent;
    }

    public void setPatient(Patient p) {
        currentPatient = p;
        // p must not be null, because its ID is read at once.
        patientIDField.setText(p.getPatientID());
    }

    /**
     * Edit an existing document: the form shows a copy, so an abandoned edit leaves doc untouched.
     */
    public void setPatientDocument(PatientDocument doc) {
        savedItem = doc;
        try {
            // If cloning fails, the method returns with savedItem already set to doc but
            // insertMode still true, so a later Save inserts the fresh working document.
            editableItem = (PatientDocument) doc.clone();
        } catch (CloneNotSupportedException cne) {
            logger.error(cne);
            return;
        }
        insertMode = false;
        // In edit mode the displayed ID comes from the clone's XRefID.
        patientIDField.setText(editableItem.getXRefID());
        descriptionField.setText(editableItem.getDescription());
        dataFileField.setFileName(editableItem.getFilePath());
    }

    public PatientDocument getPatientDocument() {
        return savedItem;
    }

    private void saveButtonActionPerformed() {
        // With no patient set, an edited clone keeps its own XRefID.
        if (currentPatient != null) {
            editableItem.setXRefID(currentPatient.getPatientID());
        }
        editableItem.setDescription(descriptionField.getText());
        // In insert mode the chosen file is always passed on, even when none was picked; in edit
        // mode the stored file is replaced only when a file was picked whose path differs from the
        // stored path.
        if (insertMode) {
            editableItem.setSelectedFile(dataFileField.getSelectedFile());
        } else if (dataFileField.getSelectedFile() != null
                && !dataFileField.getSelectedFile().getPath().equals(editableItem.getFilePath())) {
            // a different file replaces the stored one
            editableItem.setSelectedFile(dataFileField.getSelectedFile());
        }
        boolean OK = insertMode ? editableItem.insert() : editableItem.update();
        if (OK) {
            // The caller's original object is left unmodified; from now on getPatientDocument
            // returns the updated copy.
            savedItem = editableItem;
            // The SUCCESS command tells quitButtonActionPerformed to keep savedItem.
            quitButtonActionPerformed(new ActionEvent(this, 0, "SUCCESS"));
        } else {
            Common.showMessage(parentFrame, insertMode ? "Error on Insert" : "Error on Update",
                editableItem.getLastErrorMessage());
        }
    }

    private void cancelButtonActionPerformed() {
        // Undo resets only the fields; editableItem keeps any values that a failed Save copied
        // into it.
        if (insertMode) {
            descriptionField.setText("");
            dataFileField.setFileName("");
        } else {
            // savedItem cannot be null here, because insertMode becomes false only after
            // setPatientDocument has assigned it.
            descriptionField.setText(savedItem.getDescription());
            dataFileField.setFileName(savedItem.getFilePath());
        }
    }

    private void quitButtonActionPerformed(ActionEvent evt) {
        // The Quit button's command is its text, so only the synthetic SUCCESS event skips the
        // reset; in edit mode the original document stays the result.
        if (!"SUCCESS".equalsIgnoreCase(evt.getActionCommand()) && insertMode) {
            savedItem = null;
        }
        setVisible(false);
    }
}
