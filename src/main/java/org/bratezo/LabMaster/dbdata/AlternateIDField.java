/*
 * Wraps a labelled text field, built with the "UPPER" case setting, that holds an optional
 * alternate ID, and forwards editability, enabled state, text and verifier calls to that inner
 * field. The nested verifier rejects only blank input, and only when its inherited mustEnterData
 * flag is set.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.bratezo.util.PatchedInputVerifier;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

public class AlternateIDField
    extends basicField {
  SettableCaseJTextField x = new SettableCaseJTextField("UPPER");

  public AlternateIDField() {
    this.setOrientation(1);
    this.setText("");
    this.setToolTipText("Enter Alternative ID if any");
    this.setLabel("Alternate ID");

    x.setColumns(12);
    x.setDisabledTextColor(Color.BLACK);
    this.setDataField(x);
  }

  public void setEditable(boolean isEditable) {
    x.setEditable(isEditable);
  }

  public void setEnabled(boolean isEditable) {
    x.setEnabled(isEditable);
  }

  public void setVerifier(InputVerifier verifier) {
    x.setInputVerifier(verifier);
  }

  public void setText(String text){
    x.setText(text);
  }

  /**
   * Installs the blank-entry check below through the inner field's own setVerifier, unlike the
   * overload above, which hands any given verifier to setInputVerifier.
   */
  public void setVerifier() {
    x.setVerifier(new AlternateIDVerifier());
  }

  class AlternateIDVerifier
      extends PatchedInputVerifier {
    public boolean verify(JComponent input) {
      JTextField data = (JTextField) input;
      // Text is trimmed first, so whitespace-only input such as "   " counts as blank and fails
      // when data is required.
      if (data.getText().trim().length() == 0) {
        if (mustEnterData == true) {
          messageText = "An alternate ID must be entered.";
          dialogTitle = "Blank Alternate ID Field";
          setDialogTitle(dialogTitle);
          setDialogMessage(messageText);
          return false;
        } else {
          return true;
        }
      }
      else {
        return true;
      }

    }
  }

}
