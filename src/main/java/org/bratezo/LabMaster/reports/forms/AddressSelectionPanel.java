package org.bratezo.LabMaster.reports.forms;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Chooses where a patient report is addressed. The items are the destinations the report engine
 * handles; "OTHER" means the address is typed in an OverrideAddressDialog.
 */
public class AddressSelectionPanel extends JPanel {
  JLabel addressLabel = new JLabel();
  /**
   * getSelectedItem returns these strings as they stand, so renaming an item changes the value
   * callers receive. Only "OTHER" calls for a typed address.
   */
  JComboBox addressCombo = new JComboBox(new String[] {"DOCTOR", "BIRTH HOSPITAL", "COLLECTING HOSPITAL", "OTHER"});
  FlowLayout flowLayout1 = new FlowLayout();

  public AddressSelectionPanel() {
    try {
      // Any setup exception is only printed, so the panel may be left partly built.
      jbInit();
    }
    catch(Exception exception) {
      exception.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(flowLayout1);
    addressLabel.setText("Send Report To");
    addressCombo.setToolTipText("Select the address the report is sent to");
    // The doctor is the usual destination, so it is selected first.
    addressCombo.setSelectedIndex(0);
    this.setBorder(BorderFactory.createEtchedBorder());
    this.add(addressLabel, null);
    this.add(addressCombo, null);
  }

  /**
   * @return the selected destination: DOCTOR, BIRTH HOSPITAL, COLLECTING HOSPITAL or OTHER
   */
  public Object getSelectedItem() {
    // The items are Strings, so callers may compare the result as text.
    return addressCombo.getSelectedItem();
  }
}
