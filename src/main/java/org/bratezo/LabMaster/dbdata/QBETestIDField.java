/*
 * Extends TestIDField with a verifier that accepts test codes containing % once wildcard selection
 * has been allowed; codes without % go to the parent testIDVerifier. An accepted wildcard puts a
 * fixed note in the display field. It also tells a linked QBETestSubTypeField to skip its own
 * check.
 */
package org.bratezo.LabMaster.dbdata;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class QBETestIDField extends TestIDField {
  /**
   * Off by default, so a % in the code is rejected until setWildCardSelectionAllowed(true) is
   * called.
   */
  private boolean wildCardSelection  = false;

  public boolean isWildCardSelection() {
    return wildCardSelection;
  }

  public void setWildCardSelectionAllowed(boolean isAllowed) {
    this.wildCardSelection = isAllowed;
  }
  /*
   * QBETestIDField has a different InputVerifier to permit wildcard selection
   */
  @Override
  public void setVerifier() {
    x.setVerifier(new QBETestIDVerifier());
  }

  class QBETestIDVerifier extends testIDVerifier {
    QBETestIDVerifier() {
      super();
    }
    @Override
    public boolean verify (JComponent input) {
      JTextField data = (JTextField) input;
      if (data.getText().trim().contains("%")) { /* no % allowed if wildcard selections not allowed */
        if (wildCardSelection) {
          QBETestIDField.this.fieldName = "Wild card selection";
          // The length is taken after trimming and counts the %, so "A%" (length 2) is refused and
          // "AB%" (length 3) passes.
          if (data.getText() == null || data.getText().trim().length() < 3) {
            this.messageText = "You must specify AT LEAST two characters in addition to the % symbol for wild card tests.";
            this.dialogTitle = "Invalid Test Code Selection";
            QBETestIDField.this.setDialogTitle(this.dialogTitle);
            QBETestIDField.this.setDialogMessage(this.messageText);
            return false;
          } else {
            if (data.getText().trim().isEmpty()) {
              this.messageText = "You must specify AT LEAST two characters in addition to the % symbol for wild card tests\nor enter a valid test code (no wild card % symbol in the field).";
              this.dialogTitle = "Invalid Test Code Selection";
              QBETestIDField.this.setDialogTitle(this.dialogTitle);
              QBETestIDField.this.setDialogMessage(this.messageText);
              return false;
            }
            if (QBETestIDField.this.displayField != null) QBETestIDField.this.displayField.setText(QBETestIDField.this.fieldName);
            // Because of the instanceof test, only a QBETestSubTypeField is told about the
            // wildcard; a plain TestSubTypeField is left alone.
            if (QBETestIDField.this.subTypeField != null && QBETestIDField.this.subTypeField instanceof QBETestSubTypeField) {
              ((QBETestSubTypeField) QBETestIDField.this.subTypeField).setTestWildCardSelected(true);
            }
            return true;
          }
        } else {
          this.messageText = "Invalid character in test code - wild cards not permitted.";
          this.dialogTitle = "Invalid Test Code";
          QBETestIDField.this.setDialogTitle(this.dialogTitle);
          QBETestIDField.this.setDialogMessage(this.messageText);
          return false;
        }
      } else return super.verify(input);
    }
  }
}
