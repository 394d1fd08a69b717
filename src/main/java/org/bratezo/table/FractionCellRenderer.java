/*
 * Shows numeric cells as decimal text with a fixed number of fraction digits and a cap on integer
 * digits, and applies the constructor's alignment to every cell value.
 */
package org.bratezo.table;

import java.text.DecimalFormat;

import javax.swing.table.DefaultTableCellRenderer;

public class FractionCellRenderer extends DefaultTableCellRenderer {
  protected int integer;
  protected int fraction;
  protected int align;
  protected DecimalFormat decimalFormat;
    
  public FractionCellRenderer(int integer, int fraction, int align) {
    this.integer = integer;
    this.fraction = fraction;
    this.align = align;
    decimalFormat = new DecimalFormat("########0.0###"); 
    decimalFormat.setMaximumIntegerDigits(integer);
    decimalFormat.setMaximumFractionDigits(fraction);
    // With the minimum and maximum fraction digits equal, a fraction of 3 shows 2.5 as "2.500",
    // and a fraction of 0 shows no decimal part.
    decimalFormat.setMinimumFractionDigits(fraction);
  }

  protected void setValue(Object value) {
    if ((value != null) && (value instanceof Number)) {
      setText(decimalFormat.format(((Number)value).doubleValue()));
    } else {
      super.setValue(value);
    }
    // This runs after both branches, so non-numeric values are aligned too.
    setHorizontalAlignment(align);
    
  }
}
