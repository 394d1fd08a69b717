/*
 * Provides a Swing form for creating or changing one quality-control or standard record. It keeps
 * two objects: `savedItem`, which the caller passed in, and `editableItem`, a clone that receives
 * the edits. The panel starts in insert mode, and `setQualityAndStandards` switches it to update
 * mode. Save copies the field values into `editableItem` and calls `insert()` or `update()`. On
 * success it refreshes `savedItem` and closes the panel through the quit handler with a "SUCCESS"
 * command. Quitting any other way discards the insert or restores the fields, then disposes the
 * parent frame or hides the parent dialog.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.bratezo.util.basicField;
import org.bratezo.util.labelledComboBox;
import org.bratezo.util.labelledDecimalField;
import org.bratezo.util.labelledIntegerField;

public class QualityAndStandardsEditPanel extends JPanel {

  /**
   * The quit handler closes whichever owner was set through `setParent` or `setParentDialog`; a
   * frame is checked first.
   */
  private JFrame parentFrame = null;
  private JDialog parentDialog = null;

  // the standard data object
  private QCAndStandardsData editableItem = new QCAndStandardsData();
  // the original saved data object
  private QCAndStandardsData savedItem = new QCAndStandardsData();

  /**
   * The two mode flags are only changed together, by `setQualityAndStandards`, so exactly one of
   * them is true at any time.
   */
  private boolean insertMode = true;
  private boolean updateMode = false;

  /**
   * When true, `setQualityAndStandards` prints the loaded data value to the console.
   */
  private boolean DEBUG = true;

  private BorderLayout borderLayout1 = new BorderLayout();
  private JPanel buttonPanel = new JPanel();
  private JPanel dataPanel = new JPanel();
  private JButton quitButton = new JButton();
  private Component buttonSpacer;
  private JButton cancelButton = new JButton();
  private JButton saveButton = new JButton();
  private basicField testCodeField = new basicField();
  private labelledComboBox dataTypeField = new labelledComboBox();
  private labelledIntegerField sequenceNumberField = new labelledIntegerField();
  private basicField descriptionField = new basicField();
  private labelledDecimalField dataValueField = new labelledDecimalField();

  public QualityAndStandardsEditPanel() {
    try {
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  // return the edited data
  public QCAndStandardsData getQualityAndStandards() {
    // Returns null after an insert is abandoned without a successful save. In update mode it is
    // the caller's own object, changed in place by a successful save.
    return savedItem;
  }

  // load the data to be edited
  public void setQualityAndStandards(QCAndStandardsData item) {
    // The caller's reference is kept, so a successful update is visible to the caller. Edits go to
    // the clone, which lets cancel restore the fields from the untouched original.
    savedItem = item;
    try {
      editableItem = (QCAndStandardsData)item.clone();
    } catch(CloneNotSupportedException cne) {
      System.out.println("QualityAndStandards: attempt to clone object failed.");
    }
    updateMode = true;
    insertMode = false;
    testCodeField.setText(editableItem.getTestCode());
    // In update mode the save handler reads only description, sequence number and data value from
    // the fields, so the test code is locked here.
    testCodeField.setEditable(false);
    dataTypeField.setSelectedItem(editableItem.getDataType());
    sequenceNumberField.setValue(editableItem.getSequenceNumber());
    descriptionField.setText(editableItem.getDescription());
    dataValueField.setValue(editableItem.getDataValue());
    if (DEBUG) System.out.println("QualityAndStandardsEditPanel:setQualityAndStandards: Data value is " + editableItem.getDataValue());
  }

  /**
   * Wires the three buttons to their handlers and labels the input fields. It places the data
   * fields in the centre and the buttons along the bottom, then fills the type combo.
   */
  void jbInit() throws Exception {
    buttonSpacer = Box.createHorizontalStrut(8);
    this.setLayout(borderLayout1);
    buttonPanel.setBorder(BorderFactory.createEtchedBorder());
    dataPanel.setBorder(BorderFactory.createEtchedBorder());
    quitButton.setMnemonic('q');
    quitButton.setText("Quit");
    quitButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        quitButton_actionPerformed(e);
      }
    });
    cancelButton.setMnemonic('c');
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });
    saveButton.setMnemonic('s');
    saveButton.setText("Save");
    saveButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        saveButton_actionPerformed(e);
      }
    });
    testCodeField.setOrientation(1);
    testCodeField.setLabel("Test ID");
    testCodeField.setTextCase("UPPER");
    sequenceNumberField.setOrientation(1);
    sequenceNumberField.setLabel("Seq. No");
    sequenceNumberField.setColumns(4);
    descriptionField.setOrientation(1);
    descriptionField.setLabel("Description");
    descriptionField.setColumns(20);
    dataValueField.setOrientation(1);
    dataValueField.setLabel("Data Value");
    dataValueField.setColumns(10);
    dataValueField.setDecimals(3);
    dataTypeField.setLabel("Type");
    this.add(buttonPanel, BorderLayout.SOUTH);
    this.add(dataPanel, BorderLayout.CENTER);
    dataPanel.add(testCodeField, null);
    dataPanel.add(dataTypeField, null);
    dataPanel.add(sequenceNumberField, null);
    dataPanel.add(descriptionField, null);
    dataPanel.add(dataValueField, null);
    buttonPanel.add(saveButton, null);
    buttonPanel.add(cancelButton, null);
    buttonPanel.add(buttonSpacer, null);
    buttonPanel.add(quitButton, null);
    initialise();
  }

  // initialise combo boxes etc.
  public void initialise() {
    // These items appear in the combo in the order added, so "S" is listed first.
    dataTypeField.setItem("S"); // standard
    dataTypeField.setItem("Q"); // quality control
  }

  /**
   * A real Quit click carries the button's text as its action command, so it counts as an abandon.
   * Only the save handler passes "SUCCESS".
   */
  void quitButton_actionPerformed(ActionEvent e) {
    // check for the special case where the data wasn't actually saved
    if (!e.getActionCommand().equalsIgnoreCase("SUCCESS")) {
      if (insertMode) savedItem = null; // cancel the operation completely
      else {
        // Resets the fields to the original values; the event argument is not read, so passing
        // null is accepted.
        if (updateMode) cancelButton_actionPerformed(null);
      }
    }
    // The frame is disposed, while a dialog is only hidden. This lets the dialog's owner read
    // `getQualityAndStandards` afterwards.
    if (parentFrame != null) {
      parentFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      parentFrame.setVisible(false);
      parentFrame.dispose();
    }
    else if (parentDialog != null) {
      parentDialog.setVisible(false);
    }
  }

  /**
   * If `insert()` or `update()` returns false, nothing closes, and the form keeps the entered
   * values so the user can correct and retry.
   */
  void saveButton_actionPerformed(ActionEvent e) {
    boolean OK = false;
    // These three values are taken from the form in both modes.
    editableItem.setDescription(descriptionField.getText());
    editableItem.setSequenceNumber(sequenceNumberField.getIntegerValue());
    editableItem.setDataValue(dataValueField.getDoubleValue());
    if (insertMode) {
      // Test code and type are read from the form only on insert.
      editableItem.setTestCode(testCodeField.getText());
      editableItem.setDataType((String)dataTypeField.getSelectedItem());
      OK = editableItem.insert();
      if (OK) {
        // On insert the saved item becomes the edited object itself, so the caller receives the
        // newly stored record.
        savedItem = editableItem;
        quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
      }
    }
    else if (updateMode) {
      OK = editableItem.update();
      if (OK) {
        // transfer the data fields to the savedItem
        savedItem.setDescription(descriptionField.getText());
        savedItem.setSequenceNumber(sequenceNumberField.getIntegerValue());
        savedItem.setDataValue(dataValueField.getDoubleValue());
        quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
      }
    }
  }

  /**
   * Reloads every field from `savedItem` but leaves `editableItem` as it is; the next save rereads
   * the fields anyway.
   */
  void cancelButton_actionPerformed(ActionEvent e) {
    testCodeField.setText(savedItem.getTestCode());
    dataTypeField.setSelectedItem(savedItem.getDataType());
    sequenceNumberField.setValue(savedItem.getSequenceNumber());
    descriptionField.setText(savedItem.getDescription());
    dataValueField.setValue(savedItem.getDataValue());
  }

  public void setParent(JFrame parent) {
    parentFrame = parent;
  }

  public void setParentDialog(JDialog parent) {
    parentDialog = parent;
  }
}
