package org.bratezo.LabMaster.reports.forms;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.SampleIDField;

public class SampleRangePanel extends JPanel {
  TitledBorder titledBorder1 = new TitledBorder("");
  SampleIDField fromSample = new SampleIDField();
  SampleIDField toSample = new SampleIDField();

  public SampleRangePanel() {
    try {
      jbInit();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Clear the entry widgets on the form.
   */
  public void clearFields() {
    fromSample.setText("");
    toSample.setText("");
  }
  
  private void jbInit() throws Exception {
    this.setBorder(titledBorder1);
    // A fixed preferred size of 550 by 46 fits both fields on one line.
    this.setPreferredSize(new Dimension(550, 46));
    fromSample.setLabel("Starting Sample");
    fromSample.setText("");
    fromSample.setOrientation(0);
    fromSample.setMandatoryDataEntry(true);
    fromSample.setCodeMustExist(true);
    // The verifier is installed after the mandatory and code-must-exist flags are set. Later
    // setter calls change those flags on the same fields.
    fromSample.setVerifier();
    // Selecting all the text on focus lets a new entry replace the old one.
    fromSample.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent focusEvent) {
        fromDate_focusGained(focusEvent);
      }
    });
    
    toSample.setLabel("Finishing Sample");
    toSample.setText("");
    toSample.setOrientation(0);
    toSample.setMandatoryDataEntry(true);
    toSample.setCodeMustExist(true);
    toSample.setVerifier();
    toSample.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent focusEvent) {
        toDate_focusGained(focusEvent);
      }
    });
    this.add(fromSample);
    this.add(toSample);
  }
  
  public void initialise() {

  }
  
  /**
   * Set the mandatory entry field for the components in the panel
   * @param mustEnter If true then the component must have complete data before
   * leaving focus
   */
  public void setMandatoryDataEntry(boolean mustEnter){
    fromSample.setMandatoryDataEntry(mustEnter);
    toSample.setMandatoryDataEntry(mustEnter);
  }
  
  /**
   * Set the code must exist field for the components in the panel
   * @param mustExist If true then the entered sample must exist
   */
  public void setCodeMustExist(boolean mustExist){
    fromSample.setCodeMustExist(mustExist);
    toSample.setCodeMustExist(mustExist);
  }
  
  /**
   * Set the pattern validation field for the components in the panel
   * @param mustValidate If true then the entered value is validated
   * against the sample pattern
   */
  public void setPatternValidation(boolean mustValidate){
    fromSample.setPatternValidation(mustValidate);
    toSample.setPatternValidation(mustValidate);
  }
  
  /**
   * Verify the data captured fully defines a sample range
   * @return boolean True If valid, false if not valid
   */
  public boolean verifyData(){
    Object window = SwingUtilities.getWindowAncestor(this);
    // The cast assumes a Frame ancestor. A dialog ancestor would throw ClassCastException.
    Frame parent = (Frame)window;
    
    if (!fromSample.verifySelf()) {
      Common.showMessage(parent, fromSample.getDialogTitle(), fromSample.getDialogMessage());
      return false;
    }
    if (!toSample.verifySelf()) {
      Common.showMessage(parent, toSample.getDialogTitle(), toSample.getDialogMessage());
      return false;
    }

    // Null values are OK
    if ((fromSample.getSample() == null) && (toSample.getSample() == null)) {
      return true;
    }
    // If only one sample is entered return a dialog
    if ((fromSample.getSample() == null) && (toSample.getSample() != null)) {
      Common.showMessage(parent, "Insufficient Values", "You must enter both a starting sample and a finishing sample, or neither.");
      return false;
    }
    if ((fromSample.getSample() != null) && (toSample.getSample() == null)) {
      Common.showMessage(parent, "Insufficient Values", "You must enter both a starting sample and a finishing sample, or neither.");
      return false;
    }
    // String comparison of the starting and finishing samples
    if (fromSample.getText().trim().compareToIgnoreCase(toSample.getText().trim()) > 0 ) {
      Common.showMessage(parent, "Incorrect Sample Order", "Your 'TO' sample is before your 'FROM' sample.");
      return false;
    }
    return true;
  }

  public String getStartSample() {
    return fromSample.getText();
  }

  public String getFinishSample() {
    return toSample.getText();
  }

  public void fromDate_focusGained(FocusEvent focusEvent) {
    fromSample.selectAll();
  }

  public void toDate_focusGained(FocusEvent focusEvent) {
    toSample.selectAll();
  }
  
}
