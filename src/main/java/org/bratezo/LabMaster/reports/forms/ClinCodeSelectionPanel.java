package org.bratezo.LabMaster.reports.forms;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.ClinCodeField;
import org.bratezo.LabMaster.dbms.ClinicalCommentHeader;
import org.bratezo.util.basicField;

/**
 * A clinical comment code with its description beside it. "*ALL*" stands for every comment; with
 * wild cards allowed a code holding % is taken as a pattern. A right click on the code opens the
 * list of comments; with multiple selection several may be picked and the code shows *MULT*.
 */
public class ClinCodeSelectionPanel extends JPanel {

  private FlowLayout flowLayout1 = new FlowLayout();

  /**The clinical comment code selected*/
  private ClinCodeField clinCodeField = new ClinCodeField();

  /**The description of the comment selected*/
  private basicField descriptionField = new basicField();

  public ClinCodeSelectionPanel() {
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
    clinCodeField.setText("");
    clinCodeField.setLabel("Comment Code");
    clinCodeField.setToolTipText("Enter the clinical comment code (right click for a list)");
    clinCodeField.setOrientation(0);
    clinCodeField.setDisplayField(descriptionField);
    // A code is mandatory unless setMandatoryDataEntry(false) lifts it.
    clinCodeField.setMandatoryDataEntry(true);
    clinCodeField.setVerifier();
    descriptionField.setText("");
    descriptionField.setColumns(25);
    descriptionField.setEditable(false);
    descriptionField.setEnabled(false);
    this.add(clinCodeField, null);
    this.add(descriptionField, null);
  }

  /**
   * Shows the description of the code now in the field (if it is a valid one).
   */
  public void initialise() {
    // An empty field is not checked, since a mandatory empty code would fail. The result is
    // ignored; only the description is wanted.
    if (!clinCodeField.getText().isEmpty()) {
      clinCodeField.verifySelf();
    }
  }

  /**
   * Checks the code entered, telling the user what is wrong when it fails.
   */
  public boolean verifyData() {
    Object window = SwingUtilities.getWindowAncestor(this);
    // Null when the panel is not in a Frame, for example inside a dialog; the message then has no
    // owner.
    Frame parent = (window instanceof Frame) ? (Frame) window : null;
    if (!clinCodeField.verifySelf()) {
      // The title and text describe the failure found by the check just run.
      Common.showMessage(parent, clinCodeField.getDialogTitle(), clinCodeField.getDialogMessage());
      return false;
    }
    return true;
  }

  public String getClinicalCommentCode() {
    return clinCodeField.getText();
  }

  public void setClinicalCommentCode(String code) {
    clinCodeField.setText(code);
  }

  public void setDescription(String desc) {
    descriptionField.setText(desc);
  }

  /** Sets the label of the code field. */
  public void setLabel(String label) {
    clinCodeField.setLabel(label);
  }

  public void setMandatoryDataEntry(boolean mandatory) {
    clinCodeField.setMandatoryDataEntry(mandatory);
  }

  public void setWildCardsAllowed(boolean allowed) {
    clinCodeField.setWildCardSelectionAllowed(allowed);
  }

  public boolean isWildCardSelectionAllowed() {
    return clinCodeField.isWildCardSelectionAllowed();
  }

  public void setMultiSelection(boolean enabled) {
    clinCodeField.setMultipleSelection(enabled);
  }

  /**
   * @return the comments picked from the list in multiple selection mode, or null if none were
   */
  public ArrayList<ClinicalCommentHeader> getSelectionSet() {
    ArrayList<ClinicalCommentHeader> selectionSet = clinCodeField.getSelectionSet();
    // An empty selection is turned into null, so callers test only one case.
    if (selectionSet == null || selectionSet.isEmpty()) {
      return null;
    }
    return selectionSet;
  }

  /** Clears the code, the description and any multiple selection. */
  public void clearSelection() {
    clinCodeField.clearField();
  }

  /** Same as clearSelection. */
  public void clearFields() {
    // Same body as clearSelection.
    clinCodeField.clearField();
  }

  /** Enables or disables entry of the code as well as the panel. */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // JPanel.setEnabled does not reach child components, so the code field is locked separately.
    clinCodeField.setEditable(enabled);
  }
}
