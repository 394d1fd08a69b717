package org.bratezo.LabMaster.reports.forms;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.bratezo.util.basicField;

/**
 * Collects the address a report is sent to when the destination is "OTHER". OK and Cancel only
 * hide the dialog; the caller then reads getStatus() and getOverrideAddressData().
 */
public class OverrideAddressDialog extends JDialog {

  /**
   * True only once OK is pressed; closing the window from the title bar leaves it false.
   */
  private boolean status = false;

  /**
   * Name followed by five address lines. The array length sets both the grid rows and how many
   * labels are read, so the labels array needs at least this many entries.
   */
  private basicField[] addressFields = new basicField[6];
  private JPanel dataPanel;
  private JPanel buttonPanel;
  private JButton okButton;
  private JButton cancelButton;

  public OverrideAddressDialog(Frame parent, boolean modal) {
    super(parent, modal);
    initComponents();
  }

  private void initComponents() {
    dataPanel = new JPanel();
    buttonPanel = new JPanel();
    okButton = new JButton();
    cancelButton = new JButton();

    // Hiding instead of disposing keeps the typed lines readable after the window is closed.
    setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    setTitle("Report Address");

    dataPanel.setBorder(BorderFactory.createEtchedBorder());
    dataPanel.setLayout(new GridLayout(addressFields.length, 1));
    String[] labels = {"Name", "Address Line 1", "Address Line 2", "Address Line 3", "Address Line 4", "Address Line 5"};
    for (int i = 0; i < addressFields.length; i++) {
      addressFields[i] = new basicField();
      addressFields[i].setLabel(labels[i]);
      dataPanel.add(addressFields[i]);
    }

    buttonPanel.setBorder(BorderFactory.createEtchedBorder());
    okButton.setText("OK");
    okButton.setPreferredSize(new Dimension(80, 29));
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        okButtonActionPerformed(evt);
      }
    });
    buttonPanel.add(okButton);

    cancelButton.setText("Cancel");
    cancelButton.setPreferredSize(new Dimension(80, 29));
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        cancelButtonActionPerformed(evt);
      }
    });
    buttonPanel.add(cancelButton);

    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
    getContentPane().add(dataPanel);
    getContentPane().add(buttonPanel);
    pack();
  }

  /**
   * For a modal dialog, hiding it returns control to the caller's setVisible(true).
   */
  private void okButtonActionPerformed(ActionEvent evt) {
    status = true;
    this.setVisible(false);
  }

  private void cancelButtonActionPerformed(ActionEvent evt) {
    status = false;
    this.setVisible(false);
  }

  /**
   * @return true if the address was confirmed with OK
   */
  public boolean getStatus() {
    return status;
  }

  /**
   * @return the entered address, one entry per non-blank line, in field order
   */
  public String[] getOverrideAddressData() {
    ArrayList<String> lines = new ArrayList<String>();
    for (int i = 0; i < addressFields.length; i++) {
      String s = addressFields[i].getText();
      if (s != null && !s.trim().isEmpty()) {
        lines.add(s.trim());
      }
    }
    return lines.toArray(new String[lines.size()]);
  }
}
