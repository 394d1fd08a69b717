/*
 * Decimal input field for a birth weight in kilograms. Its verifier, installed by setVerifier,
 * keeps values below 10 as kilograms, converts values from 10 up to under 10000 to kilograms by
 * dividing by 1000, and rejects negatives and anything larger. Value access, editability,
 * selection and focus listeners are all forwarded to the inner DecimalField.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.event.FocusAdapter;

import javax.swing.JComponent;

import org.bratezo.util.DecimalField;
import org.bratezo.util.DecimalVerifier;
import org.bratezo.util.basicField;

public class BirthWeightField
    extends basicField {
  private DecimalField x;

  public BirthWeightField() {
    x = new DecimalField();
    this.setOrientation(1);
    this.setText("");
    this.setToolTipText("Enter child's birth wt in kg");
    this.setLabel("Birth Wt.");

    new DecimalVerifier();
    x.setColumns(5);
    x.setBase(0.000);
    x.setDecimals(3);
    x.setDisabledTextColor(Color.BLACK);
    this.setDataField(x);

  }

  public void setVerifier(){
    x.setInputVerifier(new BirthWeightVerifier());
  }

  public void setEditable(boolean isEditable){
    x.setEditable(isEditable);
  }

  public void setValue(double val){
    x.setValue(val);
  }

  public void setValue(Double val){
    x.setValue(val);
  }

  public Double getDoubleValue(){
    return x.getDoubleValue();
  }

  public void setDoubleValue(Double val){
    x.setDoubleValue(val);
  }

  public void selectAll(){
    x.setCaretPosition(0);
    x.selectAll();
  }

  public void addFocusListener(FocusAdapter listener){
    x.addFocusListener(listener);
  }

  /**
   * Runs the inherited decimal check first. When that check fails the result is false, and no
   * birth-weight message is set here.
   */
  class BirthWeightVerifier
      extends DecimalVerifier {
    private boolean showErrorDialog = true;
    public BirthWeightVerifier() {
    }

    public boolean verify(JComponent input) {
      if (super.verify(input)){
        DecimalField data = (DecimalField) input;
        Double candidateVal = data.getDoubleValue();
        // A null value passes without any range check.
        if (candidateVal == null){
          return true;
        }
        if (candidateVal < 0.0) {
          messageText = "Birth weight " + candidateVal.doubleValue() +
              " can NEVER be a negative number.";
          dialogTitle = "Invalid Birth Weight";
          setDialogTitle(dialogTitle);
          setDialogMessage(messageText);
          return false;
        }
        if (candidateVal.doubleValue() == 0.0) {
          return true;
        }

        // Values above 0 and below 10 are taken as already in kilograms and left unchanged, so
        // 3.45 stays 3.45.
        if (candidateVal > 0.0 && candidateVal < 10.0) {
          return true;
        }

        // values entered in grams are converted to kilograms
        if (candidateVal >= 10.0 && candidateVal < 10000.0) {
          double kiloValue = candidateVal/1000.0;
          x.setDoubleValue(new Double(kiloValue));
          return true;
        }

        messageText = "Birth weight " + candidateVal.doubleValue() +
            " is greater than the allowed maximum of 10 kg.";
        dialogTitle = "Invalid Birth Weight";
        setDialogTitle(dialogTitle);
        setDialogMessage(messageText);
        return false;

      }

      return false;

    }
  }

}
