/*
 * Swing panel for viewing, adding or editing one clinical note, hosted by a frame or a dialog. It
 * keeps savedItem, the object handed back to the caller, and editableItem, the working object that
 * the Save button fills from the fields. For a new note the caller sets the patient ID and date;
 * for an existing one it passes the note to setPatientClinicalNotes, which switches to update
 * mode. A successful save inserts or updates and then quits. Quitting in any other way returns
 * null in insert mode or restores the fields in update mode, and then hides the host window.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.bratezo.LabMaster.Common;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledDateField;

public class PatientClinicalNotesDataPanel extends JPanel {
    private Patient             currentPatient                      = null;
    private String              patientID                           = null;

    /**
     * savedItem is what getPatientClinicalNotes returns; editableItem collects the field values
     * until a save succeeds.
     */
    private PatientClinicalNotes savedItem      = new PatientClinicalNotes();
    private PatientClinicalNotes editableItem   = new PatientClinicalNotes();
    
    /**
     * The panel starts in insert mode; only setPatientClinicalNotes switches it to update mode.
     */
    private boolean             insertMode      = true;
    private boolean             updateMode      = false;
    private boolean             DEBUG           = true;

    BorderLayout borderLayout1 = new BorderLayout();
    JPanel buttonPanel = new JPanel();
    JButton saveButton = new JButton();
    JButton cancelButton = new JButton();
    JPanel dataPanel = new JPanel();
    basicField patientIDField = new basicField();
    labelledDateField   observationDateField                        = new labelledDateField();
    
    private JFrame      parentFrame = null;
    private JDialog     parentDialog = null;

    private JLabel  jLabel2 = new JLabel();
    private JButton quitButton = new JButton();
    private Component component1;
    private Component component3;
    private JScrollPane textPane = new JScrollPane();
    private JTextArea commentText = new JTextArea();

    /**
     * An exception during layout is only printed, so the panel may be built only in part.
     */
    public PatientClinicalNotesDataPanel() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public PatientClinicalNotesDataPanel(PatientClinicalNotes me) {
        this();
        setPatientClinicalNotes(me);
    }

    
    public void setParent(JFrame parent) {
        parentFrame = parent;
    }

    public void setParentDialog(JDialog parent) {
        parentDialog = parent;
        if (parent != null) {
            // Closing the window behaves like the Quit button.
            parent.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    // The command is not "SUCCESS", so closing the window discards unsaved edits
                    // just as Quit does.
                    quitButton_actionPerformed(new ActionEvent(PatientClinicalNotesDataPanel.this, 0, "Quit"));
                }
            });
        }
    }

    
    public void setPatient(Patient p) {
        currentPatient = p;
    }

    

    /**
     * Locks the ID field and stamps both items, so Cancel restores the same ID.
     */
    public void setPatientID(String ID) {
        patientID = ID;
        patientIDField.setText(patientID);
        patientIDField.setEditable(false);
        editableItem.setPatientID(patientID);
        savedItem.setPatientID(patientID);
    }

    
    public void setObservationDate(Date d) {
        observationDateField.setDate(d);
    }
    
    
    /**
     * savedItem becomes the caller's own object and editableItem a shallow copy, so edits reach
     * the caller's object only after a successful update.
     */
    public void setPatientClinicalNotes(PatientClinicalNotes me) {
        savedItem = me;
        
        try {
            editableItem = (PatientClinicalNotes)me.clone();
        } catch (CloneNotSupportedException cne) {
            System.out.println("PatientClinicalNotesDataPanel: attempt to clone object failed.");
        }
        
        updateMode = true;
        insertMode = false;

        patientIDField.setEditable(false);
        patientIDField.setText(editableItem.getPatientID());
        observationDateField.setDate(editableItem.getObservationDate());
        commentText.setText(editableItem.getCommentText());
    }

    /**
     * Builds the layout: buttons along the south edge, the ID and date fields in the north and the
     * word-wrapped note text in the centre.
     */
    void jbInit() throws Exception {
        component1 = Box.createVerticalStrut(8);
        component3 = Box.createVerticalStrut(8);
        setLayout(borderLayout1);
        setSize(new Dimension(580, 420));
        saveButton.setMnemonic('s');
        saveButton.setText("Save");
        saveButton.addActionListener(
            new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    saveButton_actionPerformed(e);
                }
            });
        cancelButton.setMnemonic('c');
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(
            new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    cancelButton_actionPerformed(e);
                }
            });
        patientIDField.setLabel("Patient ID");
        patientIDField.setPreferredSize(new Dimension(163, 22));
        patientIDField.setMaximumSize(new Dimension(400, 22));
        observationDateField.setLabel("       Observation Date");
        observationDateField.setColumns(10);
        observationDateField.setPreferredSize(new Dimension(300, 22));
        observationDateField.setMaximumSize(new Dimension(400, 22));
        dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.Y_AXIS));
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        dataPanel.setBorder(BorderFactory.createEtchedBorder());
        dataPanel.setPreferredSize(new Dimension(304, 60));
        quitButton.setMnemonic('q');
        quitButton.setToolTipText("");
        quitButton.setText("Quit");
        quitButton.addActionListener(
            new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    quitButton_actionPerformed(e);
                }
            });
        jLabel2.setToolTipText("     ");
        jLabel2.setText("              ");
        textPane.setPreferredSize(new Dimension(304, 200));


        commentText.setLineWrap(true);
        commentText.setWrapStyleWord(true);

        add(buttonPanel, java.awt.BorderLayout.SOUTH);
        buttonPanel.add(saveButton, null);
        buttonPanel.add(cancelButton, null);
        buttonPanel.add(jLabel2, null);
        buttonPanel.add(quitButton, null);
        add(dataPanel, java.awt.BorderLayout.NORTH);
        dataPanel.add(component1, null);
        dataPanel.add(patientIDField, null);
        dataPanel.add(observationDateField, null);
        dataPanel.add(component3, null);
        add(textPane, java.awt.BorderLayout.CENTER);
        textPane.getViewport().add(commentText, null);
    }

    
    /**
     * The patient ID field and the Quit button are not affected, so a read-only view can still be
     * closed.
     */
    public void setEditable(boolean isEditable) {
        observationDateField.setEditable(isEditable);
        commentText.setEditable(isEditable);

        saveButton.setEnabled(isEditable);
        cancelButton.setEnabled(isEditable);
    }


    /**
     * The date and text are read into editableItem before either branch, so both insert and update
     * see the current field values.
     */
    void saveButton_actionPerformed(ActionEvent e) {
        boolean OK = false;

        editableItem.setObservationDate(observationDateField.getDate());
        editableItem.setCommentText(commentText.getText());


        if (insertMode) {
            // Use whatever patient ID is in the text box.
            editableItem.setPatientID(patientIDField.getText());
            // insert returns true without writing for a blank note and appends to any note already
            // stored for this patient and date.
            OK = editableItem.insert();
            if (OK) {
                // The edited item becomes the saved item
                savedItem = editableItem;
                quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
            } else {
                Common.showMessage("Insert Failure", "The note was not saved - check the observation date.");
            }
        } else if (updateMode) {
            // A failed update leaves the panel open without a message.
            OK = editableItem.update();
            if (OK) {
                savedItem.setObservationDate(editableItem.getObservationDate());
                savedItem.setCommentText(editableItem.getCommentText());
                // Copied explicitly because setCommentText keeps the old prefix when the new text
                // is empty.
                savedItem.setShortComment(editableItem.getShortComment());
                quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
            }
        }
    }

    
    void cancelButton_actionPerformed(ActionEvent e) {
        // Reset all fields to what they were in the original clinical notes item.
         //
        patientIDField.setText(savedItem.getPatientID());
        // In insert mode savedItem holds only the patient ID, so the date and text are reset from
        // its unset values.
        observationDateField.setDate(savedItem.getObservationDate());
        commentText.setText(savedItem.getCommentText());
    }

    
    /**
     * Only a call from a successful save carries the "SUCCESS" command. In insert mode a null
     * savedItem tells the caller that nothing was saved.
     */
    void quitButton_actionPerformed(ActionEvent e) {
        // Always hide the window. Edits are discarded unless the save succeeded.
        
        if (!e.getActionCommand().equalsIgnoreCase("SUCCESS")) {
            if (insertMode) {
                // If we were in insert mode the returned item is set to null
                // since the user is quitting without a save.
                savedItem = null;
            } else if (updateMode) {
                cancelButton_actionPerformed(null);
            }
        }

        if (parentFrame != null) {
            // Always set default close on dispose because Panels can be hosted by Dialogs or Frames.
            parentFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            parentFrame.setVisible(false);
            parentFrame.dispose();
        } else if (parentDialog != null) {
            parentDialog.setVisible(false);
        }
        
    }

    /**
     * Null after quitting an insert without saving; in update mode, the caller's own object with
     * any saved changes.
     */
    public PatientClinicalNotes getPatientClinicalNotes() {
        return savedItem;
    }

    
}
