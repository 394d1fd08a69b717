package org.bratezo.LabMaster.reports.forms;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.DiagnosisIDField;
import org.bratezo.LabMaster.dbdata.DiagnosisSubTypeCombo;
import org.bratezo.util.basicField;

/**
 * A diagnosis code, its sub-type and its description. Once a code is checked the sub-type combo
 * lists that code's sub-codes. "*ALL*" stands for every diagnosis or every sub-type where the
 * report allows it.
 */
public class DiagnosisSelectionPanel extends JPanel {

  private static final String ALL = "*ALL*";

  private FlowLayout flowLayout1 = new FlowLayout();

  /**The diagnosis code selected*/
  private DiagnosisIDField diagnosisIDField = new DiagnosisIDField();

  /**The sub-codes of the diagnosis selected*/
  private DiagnosisSubTypeCombo subTypeCombo = new DiagnosisSubTypeCombo();

  /**The description of the diagnosis selected*/
  private basicField descriptionField = new basicField();

  /**
   * Both default to false. diagnosisSelectionAll is read by initialise and verifyData.
   * subTypeSelectionAll is read each time the combo gets a new list.
   */
  private boolean diagnosisSelectionAll = false;
  private boolean subTypeSelectionAll = false;

  public DiagnosisSelectionPanel() {
    super();
    try {
      jbInit();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(flowLayout1);
    this.setBorder(BorderFactory.createEtchedBorder());
    diagnosisIDField.setText("");
    diagnosisIDField.setLabel("For Diagnosis");
    diagnosisIDField.setOrientation(0);
    diagnosisIDField.setMandatoryDataEntry(true);
    diagnosisIDField.setCodeMustExist(true);
    diagnosisIDField.setDisplayField(descriptionField);
    diagnosisIDField.setSubTypeCombo(subTypeCombo);
    diagnosisIDField.setVerifier();
    subTypeCombo.setDisplayField(descriptionField);
    // The combo puts in a new list of sub-codes for each diagnosis checked; where every sub-type
    // may be chosen, *ALL* is added to that list and selected.
    subTypeCombo.addContainerListener(new ContainerAdapter() {
      public void componentAdded(ContainerEvent e) {
        subTypeListAdded(e);
      }
    });
    descriptionField.setText("");
    descriptionField.setColumns(25);
    descriptionField.setEditable(false);
    descriptionField.setEnabled(false);
    this.add(diagnosisIDField, null);
    this.add(subTypeCombo, null);
    this.add(descriptionField, null);
  }

  private void subTypeListAdded(ContainerEvent e) {
    // Only a combo added as a child is a sub-code list.
    if (subTypeSelectionAll && e.getChild() instanceof JComboBox) {
      JComboBox list = (JComboBox) e.getChild();
      // Checking the last item keeps *ALL* from being added twice if the same list is added again.
      // An empty list gets no *ALL*.
      if (list.getItemCount() > 0 && !ALL.equals(list.getItemAt(list.getItemCount() - 1))) {
        // Selecting *ALL* may rewrite the shared description field through the combo, so the
        // diagnosis description is saved and restored.
        String description = descriptionField.getText();
        list.addItem(ALL);
        list.setSelectedItem(ALL);
        descriptionField.setText(description);
      }
    }
  }

  /** Sets whether *ALL* may be entered as the diagnosis code. */
  public void setDiagnosisSelectionAll(boolean all) {
    diagnosisSelectionAll = all;
  }

  /** Sets whether *ALL* may be chosen as the sub-type. */
  public void setSubTypeSelectionAll(boolean all) {
    subTypeSelectionAll = all;
  }

  /**
   * Starts the code at *ALL* where every diagnosis may be chosen, else empty.
   */
  public void initialise() {
    if (diagnosisSelectionAll) {
      diagnosisIDField.setText(ALL);
      // Text only; the *ALL* code is not looked up here.
      descriptionField.setText("All diagnoses in the database");
    } else {
      diagnosisIDField.setText("");
      descriptionField.setText("");
    }
  }

  /**
   * Checks the code and sub-type, telling the user what is wrong when they fail.
   */
  public boolean verifyData() {
    Object window = SwingUtilities.getWindowAncestor(this);
    Frame parent = (window instanceof Frame) ? (Frame) window : null;
    if (!diagnosisIDField.verifySelf()) {
      Common.showMessage(parent, diagnosisIDField.getDialogTitle(), diagnosisIDField.getDialogMessage());
      return false;
    }
    // Compared case-blind, so *all* is refused as well when every diagnosis is not allowed.
    if (!diagnosisSelectionAll && getDiagnosisCode().equalsIgnoreCase(ALL)) {
      Common.showMessage(parent, "Invalid Diagnosis Code", "You must enter a single diagnosis code.");
      return false;
    }
    String subType = getDiagnosisSubType();
    // An empty sub-type is always refused, even where *ALL* is allowed.
    if (subType.isEmpty() || (!subTypeSelectionAll && subType.equalsIgnoreCase(ALL))) {
      Common.showMessage(parent, "Invalid Diagnosis Sub-Type", "You must select a sub-type of the diagnosis.");
      return false;
    }
    return true;
  }

  public String getDiagnosisCode() {
    return diagnosisIDField.getText();
  }

  /**
   * @return the sub-type selected, or an empty string if there is none
   */
  public String getDiagnosisSubType() {
    String subType = subTypeCombo.getText();
    // A null from the combo becomes "", so verifyData can call isEmpty safely.
    return (subType == null) ? "" : subType;
  }
}
