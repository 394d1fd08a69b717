/*
 * Extends TestSubTypeField with a verifier that lets any subtype through while the linked test
 * code is a wildcard, a flag set by QBETestIDField's verifier. Otherwise the parent check runs,
 * and when wildcards are allowed a failure is turned into acceptance with a warning in the display
 * field.
 */
package org.bratezo.LabMaster.dbdata;

import javax.swing.JComponent;

public class QBETestSubTypeField extends TestSubTypeField {
  private boolean wildCardSelection  = false;
  private boolean isTestCodeWildCardSelected = false;

  public void setWildCardSelectionAllowed(boolean isAllowed) {
    this.wildCardSelection = isAllowed;
  }

  protected void setTestWildCardSelected(boolean b) {
    this.isTestCodeWildCardSelected = b;
  }
  /*
   * QBETestSubTypeField has a different InputVerifier to permit wildcard selection
   */
  @Override
  public void setVerifier() {
    x.setVerifier(new QBETestSubTypeVerifier());
  }

  class QBETestSubTypeVerifier extends testSubTypeVerifier {
    QBETestSubTypeVerifier() {
      super();
    }
    @Override
    public boolean verify (JComponent input) {
      if (isTestCodeWildCardSelected) {
        return true; /* the test code is a wild card, so the subtype is not verified */
      }
      boolean verified = super.verify(input);
      // Without wildcard permission, the parent's result is returned unchanged.
      if (!verified && wildCardSelection) {
        if (QBETestSubTypeField.this.displayField != null) QBETestSubTypeField.this.displayField.setText("Unverified test/subtype - wild card selection?");
        return true;
      } else return verified;
    }
  }

}
