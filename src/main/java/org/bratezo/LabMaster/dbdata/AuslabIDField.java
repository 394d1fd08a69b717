/*
 * Labelled text field for an AUSLAB ID, built with the "UPPER" case setting. Calls for focus,
 * editability, enabled state, text and verifiers go to the inner field, not the wrapper. Pressing
 * Home clears the entry. The nested verifier rejects a blank ID when data is required, and rejects
 * any non-blank ID that Sample.isInternalXRefValueAcceptable refuses.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.util.PatchedInputVerifier;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

public class AuslabIDField
    extends basicField {
  protected static SQLWrapper
      query = new SQLWrapper();

  SettableCaseJTextField x = new SettableCaseJTextField("UPPER");

  public AuslabIDField() {
    this.setOrientation(0);
    this.setText("");
    this.setToolTipText("Enter AUSLAB ID if any");
    this.setLabel("AUSLAB ID");

    x.setColumns(12);
    x.setDisabledTextColor(Color.BLACK);
    this.setDataField(x);
    x.setCaretColor(Color.GRAY);
    x.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        XKeyPressed(evt);
      }
    });
  }

  /**
   * Consuming the Home press stops the text field's own Home handling, so the key empties the text
   * and leaves the caret at the start instead of only moving the caret.
   */
  private void XKeyPressed(KeyEvent evt) {
    if (evt.getKeyCode() == KeyEvent.VK_HOME) {
      evt.consume();
      x.setText("");
      x.setCaretPosition(0);
    }
  }

  /**
   * Forwarding focus to the inner field puts the caret where typing goes, not on the labelled
   * wrapper.
   */
  public boolean requestFocusInWindow() {
    return x.requestFocusInWindow();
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

  public void setVerifier() {
    x.setVerifier(new AuslabIDVerifier());
  }

  class AuslabIDVerifier
      extends PatchedInputVerifier {
    public boolean verify(JComponent input) {
      JTextField data = (JTextField) input;
      if (data.getText().trim().length() == 0) {
        if (mustEnterData == true) {
          messageText = "An AUSLAB ID must be entered.";
          dialogTitle = "Blank AUSLAB ID Field";
          setDialogTitle(dialogTitle);
          setDialogMessage(messageText);
          return false;
        } else {
          return true;
        }
      }
      else {
        // check to see if ID number is acceptable
        boolean OK = Sample.isInternalXRefValueAcceptable(data.getText().trim());
        if (OK) {
          return true;
        }
        else {
          messageText = "Your AUSLAB ID already exists in the database.";
          dialogTitle = "Existing AUSLAB ID";
          setDialogTitle(dialogTitle);
          setDialogMessage(messageText);
          return false;
        }
      }

    }
  }

}
