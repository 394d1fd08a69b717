/*
 * Provides a labelled decimal entry for a test result, ten columns wide with three decimal places,
 * set and read as a double through its DecimalField; setVerifier hands basicField a
 * DecimalVerifier.
 */
package org.bratezo.LabMaster.dbdata;

import org.bratezo.util.DecimalField;
import org.bratezo.util.DecimalVerifier;
import org.bratezo.util.basicField;

public class ResultField extends basicField {
  private DecimalField x = new DecimalField();

  public ResultField() {
    setText("");
    setToolTipText("Enter test result");
    this.setLabel("Test Result");
    x.setColumns(10);
    x.setDecimals(3);
    setDataField(x);
  }
  public void setVerifier() {
    super.setVerifier(new DecimalVerifier());
  }
  
  public void setValue(double val) {
    x.setValue(val);
  }
  @Override
  public Double getDoubleValue() {
    return x.getDoubleValue();
  }
  
}
