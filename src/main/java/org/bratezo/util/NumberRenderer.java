package org.bratezo.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * A cell renderer for numeric columns.
 * This class renders a table cell containing a number and forces it to be
 * formatted according to a 
 * {@link java.lang.String String} pattern supplied to the class constructor.
 * The format pattern can be any string accepted by the 
 * {@link java.text.DecimalFormat java.text.DecimalFormat} class.
 * 
 * It sets the horizontal alignment of the label component to
 * {@link javax.swing.SwingConstants SwingConstants}.RIGHT so that
 * numeric values in the table cell will generally become right justified
 * when rendered (unless the column alignment is explicitly overridden).
 * 
 */
public class NumberRenderer extends DefaultTableCellRenderer
{
  Class classType;
  DecimalFormat formatter;

  /**
   * The default pattern shows at most three decimal places.
   */
  public NumberRenderer() { this(new DecimalFormat("########0.###")); }
  public NumberRenderer(String pattern) { this(new DecimalFormat(pattern)); }
  /**
   * The type is only consulted for BigDecimal or other non-primitive-wrapper values.
   */
  public NumberRenderer(Class type) { this(); classType = type; }
  public NumberRenderer(String pattern, Class type) { this(new DecimalFormat(pattern)); classType = type; }

  public NumberRenderer(DecimalFormat formatter)
  {
    super();
    this.formatter = formatter;
    setHorizontalAlignment(RIGHT);
  }

  public void setValue(Object value) {
    if (value == null)
      setText("");
    else if ((value.getClass() == Long.class) || (value.getClass() == Integer.class) || (value.getClass() == Short.class))
    {
      formatter.setMinimumFractionDigits(0);
      formatter.setMinimumFractionDigits(0);
      setText(formatter.format(value));
    }
    // These are definately floating-point numeric values
    else if ((value.getClass() == Double.class) || (value.getClass() == Float.class))
      setText(formatter.format(value));
    // Maybe it's not a Long, Double, etc.-the class they used in the results
    // set is a numeric BigDecimal-need to check classType they gave us
    else if (classType != null)
    {
      // The BigDecimal value is truncated to a long here, so 12.7 shows as 12.
      if ((classType == Long.class) || (classType == Integer.class))
      {
        formatter.setMinimumFractionDigits(0);
        formatter.setMinimumFractionDigits(0);
        setText(formatter.format(((BigDecimal) value).longValue()));
      }
      else if ((classType == Double.class) || (classType == Float.class))
        setText(formatter.format(((BigDecimal) value).doubleValue()));
      else // Not sure what kind of data this is, just deal with it as a string
        setText(value.toString());
    }
    // Don't have a clue about the data type in this cell, just deal with it as text
    else
      setText(value.toString());
  }
}
