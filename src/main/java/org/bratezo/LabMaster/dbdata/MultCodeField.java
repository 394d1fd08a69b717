/*
 * Provides a small labelled integer entry for a multiple code, built on an IntegerField given base
 * 0 and bound 9. Setters, focus listeners and the IntegerVerifier installed by setVerifier all go
 * to that inner field, and selectAll highlights its whole content.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.event.FocusAdapter;

import javax.swing.SwingConstants;

import org.bratezo.util.IntegerField;
import org.bratezo.util.IntegerVerifier;
import org.bratezo.util.basicField;

public class MultCodeField extends basicField {
  IntegerField x = new IntegerField();
  public MultCodeField() {
    setOrientation(SwingConstants.VERTICAL);
    setText("");
    setToolTipText("Enter multiple code");
    this.setLabel("Mult. Code");
    x.setColumns(3);
    x.setBase(0);
    x.setBound(9);
    x.setDisabledTextColor(Color.BLACK);
    x.setBackground(Color.WHITE);
    setDataField(x);
  }
  public void setValue(int currentVal) {
    x.setValue(currentVal);
  }
  public void setValue(Integer val) {
    x.setValue(val);
  }
  @Override
  public void setEditable(boolean isEditable) {
    x.setEditable(isEditable);
  }
  @Override
  public void setEnabled(boolean isEditable) {
    x.setEnabled(isEditable);
  }
  @Override
  public void addFocusListener(FocusAdapter fa) {
    x.addFocusListener(fa);
  }
  public void selectAll() {
    x.setCaretPosition(0);
    x.selectAll();
  }
  public void setVerifier() {
    x.setInputVerifier(new IntegerVerifier());
  }

}
