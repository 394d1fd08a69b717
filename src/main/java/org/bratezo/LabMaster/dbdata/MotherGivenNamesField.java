/*
 * Builds a labelled, vertically laid out entry for a mother's given names on top of basicField,
 * with an upper-case text field as its data component. Text and editability calls go straight to
 * that inner field. setVerifier attaches a check that rejects blank input only when the field is
 * marked mandatory, and leaves the dialog title and message on the enclosing field.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.bratezo.util.PatchedInputVerifier;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

public class MotherGivenNamesField extends basicField {
  SettableCaseJTextField x = new SettableCaseJTextField("UPPER");
  public MotherGivenNamesField() {
    setOrientation(SwingConstants.VERTICAL);
    setText("");
    setToolTipText("Enter mother's given names");
    this.setLabel("Mother Given Name(s)");
    x.setColumns(15);
    x.setDisabledTextColor(Color.BLACK);
    x.setBackground(Color.WHITE);
    this.setDataField(x);
  }
  @Override
  public void setEditable(boolean isEditable) {
    x.setEditable(isEditable);
  }
  @Override
  public void setText(String t) {
    x.setText(t);
  }
  public void setVerifier() {
    super.setVerifier(new motherVerifier());
  }

  class motherVerifier extends PatchedInputVerifier {
    @Override
    public boolean verify(JComponent input) {
      JTextField data = (JTextField) input;
      // Because of the trim, whitespace-only input counts as blank, so "   " fails on a mandatory
      // field just as "" does.
      if (data.getText().trim().length() == 0) {
        if (MotherGivenNamesField.this.isMandatoryDataEntry()) {
          this.messageText = "Mother's given names must be entered.";
          this.dialogTitle = "Blank Data Field";
          MotherGivenNamesField.this.setDialogTitle(this.dialogTitle);
          MotherGivenNamesField.this.setDialogMessage(this.messageText);
          return false;
        }
        else return true;
      }
      return true;
    }
  }
}
