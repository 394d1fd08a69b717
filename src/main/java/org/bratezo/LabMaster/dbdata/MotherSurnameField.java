/*
 * Wraps an upper-case text field as a labelled, vertical entry for a mother's family name, and
 * forwards text, editability and focus listeners to that inner field. getText returns a trimmed
 * value. setVerifier installs a check that refuses blank input whatever the mandatory setting is,
 * and stores its dialog title and message on the enclosing field.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.bratezo.util.PatchedInputVerifier;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

public class MotherSurnameField extends basicField {
  SettableCaseJTextField x = new SettableCaseJTextField("UPPER");
  public MotherSurnameField() {
    setOrientation(SwingConstants.VERTICAL);
    setText("");
    setToolTipText("Enter mother's family name if known");
    this.setLabel("Mother's Family Name");
    x.setForeground(Color.BLACK);
    x.setDisabledTextColor(Color.BLACK);
    x.setBackground(Color.WHITE);
    x.setColumns(15);
    this.setDataField(x);
  }
  @Override
  public void addFocusListener(FocusAdapter fa) {
    x.addFocusListener(fa);
  }
  /**
   * Putting the caret at 0 before selectAll leaves the whole entry highlighted, so typing replaces
   * it.
   */
  public void FocusGained(FocusEvent e) {
    x.setCaretPosition(0);
    x.selectAll();
  }
  @Override
  public void setEditable(boolean isEditable) {
    x.setEditable(isEditable);
  }
  @Override
  public void setText(String text) {
    x.setText(text);
  }
  @Override
  public String getText() {
    if (x.getText() == null) return "";
    else return x.getText().trim();
  }
  public void setVerifier() {
    x.setVerifier(new motherSurnameVerifier());
  }
  class motherSurnameVerifier extends PatchedInputVerifier {
    @Override
    public boolean verify(JComponent input) {
      JTextField data = (JTextField) input;
      if (data.getText().trim().length() == 0) {
        this.messageText = "Mother's family name must be entered.";
        this.dialogTitle = "Blank Family Name Field";
        MotherSurnameField.this.setDialogTitle(this.dialogTitle);
        MotherSurnameField.this.setDialogMessage(this.messageText);
        return false;
      }
      return true;
    }
  }

}
