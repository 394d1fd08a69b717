package org.bratezo.LabMaster.reports.forms;

import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.bratezo.LabMaster.dbdata.LocationIDField;
import org.bratezo.LabMaster.dbms.Hospital;
import org.bratezo.util.basicField;

/**
 * A hospital code with its name beside it, for choosing the hospital (or "*ALL*" / "* ALL *") a
 * report or search is limited to. A right click on the code opens the list of hospitals; with
 * multiple selection several may be picked and the code shows *MULT*.
 */
public class HospitalSelectionPanel extends JPanel {

  private FlowLayout flowLayout1 = new FlowLayout();

  /**The code of the hospital selected*/
  private LocationIDField hospitalID = new LocationIDField();

  /**The name of the hospital selected*/
  private basicField hospitalDescriptionField = new basicField();

  /**Nothing sets this, so a code ending in % is looked up as it stands.*/
  private boolean wildCardSelectionAllowed = false;

  /**
   * Any exception from jbInit is only printed, so the panel is still built, possibly with only
   * some of its fields set up.
   */
  public HospitalSelectionPanel() {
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
    hospitalID.setText("");
    hospitalID.setLabel("For Hospital");
    hospitalID.setToolTipText("Enter the hospital code (right click for a list)");
    hospitalID.setOrientation(0);
    hospitalID.setColumns(8);
    hospitalID.setDisplayField(hospitalDescriptionField);
    hospitalID.setCodeMustExist(true);
    hospitalID.setVerifier();
    hospitalDescriptionField.setText("");
    hospitalDescriptionField.setColumns(25);
    // The name field is read-only and disabled, so only the code can be typed; the name changes
    // only through setHospitalDescription or the code field itself.
    hospitalDescriptionField.setEditable(false);
    hospitalDescriptionField.setEnabled(false);
    this.add(hospitalID, null);
    this.add(hospitalDescriptionField, null);
  }

  /**
   * Checks the code entered; a failure is shown to the user by the field's own message.
   */
  public boolean verifyData() {
    return hospitalID.verifySelf();
  }

  /**
   * In multiple selection mode this returns the *MULT* marker, not the picked codes; use
   * getSelectionSet for those.
   */
  public String getSelectedHospital() {
    return hospitalID.getText();
  }

  public void setHospitalID(String ID) {
    hospitalID.setText(ID);
  }

  public void setHospitalDescription(String desc) {
    hospitalDescriptionField.setText(desc);
  }

  /** Clears the code, the name and any multiple selection. */
  public void clearSelection() {
    hospitalID.clearField();
  }

  public void setMultiSelection(boolean enabled) {
    hospitalID.setMultipleSelection(enabled);
  }

  /**
   * @return the hospitals picked from the list in multiple selection mode, or null if none were
   */
  public ArrayList<Hospital> getSelectionSet() {
    return hospitalID.getSelectionSet();
  }

  public boolean isWildCardSelectionAllowed() {
    return wildCardSelectionAllowed;
  }

  /**
   * @param defaultToUnknown true (the default) fills an empty code with UNKNOWN on checking, false
   *        leaves it empty
   */
  public void setFieldDefaultToUnknown(boolean defaultToUnknown) {
    hospitalID.setDefaultToUnknown(defaultToUnknown);
  }

  /** Puts the title on the panel's border. */
  public void setTitle(String title) {
    // Replaces the etched border set up in jbInit rather than adding to it.
    this.setBorder(BorderFactory.createTitledBorder(title));
  }
}
