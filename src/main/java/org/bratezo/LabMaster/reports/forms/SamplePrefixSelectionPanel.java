/*
 * Panel with one labelled, upper-case text field for a sample prefix; initialise puts in the
 * default prefix and the setter and getter read and write the field text directly.
 */
package org.bratezo.LabMaster.reports.forms;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.bratezo.util.basicField;

public class SamplePrefixSelectionPanel extends JPanel {
  basicField samplePrefixField = new basicField();
  FlowLayout flowLayout1 = new FlowLayout();

  public SamplePrefixSelectionPanel() {
    try {
      // An exception while building is only printed, so construction still completes, perhaps
      // without the field.
      jbInit();
    }
    catch(Exception exception) {
      exception.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(flowLayout1);
    samplePrefixField.setLabel("For Samples with Prefix");
    samplePrefixField.setTextCase("UPPER");
    this.setBorder(BorderFactory.createEtchedBorder());
    this.add(samplePrefixField,null);
  }

  public void initialise(){
    // Overwrites any prefix already set, so call it before setSamplePrefix, not after.
    samplePrefixField.setText("BL");
  }

  public void setSamplePrefix(String code){
    samplePrefixField.setText(code);
  }
  
  public String getSamplePrefix(){
    return samplePrefixField.getText();
  }
}
