/*
 * Keeps a right-aligned text field and a Double, currentValue, in step through one DecimalFormat.
 * Values written in as Numbers or Strings are converted to a Double, and the text is rewritten in
 * formatted form; parse reads the text back through the format, reformats it and stores the result
 * or null. base and bound are stored limits that feed the tooltip and DecimalVerifier. The
 * constructors call jbInit first because it installs the document that the text goes into.
 */
package org.bratezo.util;

import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.SwingConstants;

public class DecimalField extends dbTextField implements Serializable
{
  private boolean DEBUG = false;

  private Toolkit toolkit;

  private double base;

  private double bound; // Max allowable value


  /**
   * The pattern asks for at least one integer digit and one to four fraction digits. jbInit raises
   * the minimum to its decimals argument, so with the default of 4 the value 2.5 shows as 2.5000.
   */
  private DecimalFormat decimalFormat = new DecimalFormat("########0.0###");

  private InputVerifier ivf = null;

  private Double currentValue = null;

  public DecimalField()
  {
    super(12);

    try
    {
      // -Double.MAX_VALUE is the most negative finite double, so by default every finite value
      // lies between base and bound.
      double base = -Double.MAX_VALUE;
      double bound = Double.MAX_VALUE;
      int decimals = 4;

      jbInit(base, bound, decimals);

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

  }


  public DecimalField(Double value)
  {
    super(12);
    // Stored before jbInit and put into the text once the document is set up.
    currentValue = value;

    try
    {
      double base = -Double.MAX_VALUE;
      double bound = Double.MAX_VALUE;
      int decimals = 4;

      jbInit(base, bound, decimals);
      setDoubleValue(value);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }


  public DecimalField(double value)
  {
    super(12);
    currentValue = new Double(value);

    try
    {
      double base = -Double.MAX_VALUE;
      double bound = Double.MAX_VALUE;
      int decimals = 4;

      jbInit(base, bound, decimals);
      setDoubleValue(currentValue);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public DecimalField(double value, int columns, int decimals)
  {
    super(columns);
    currentValue = new Double(value);

    try
    {
      double base = -Double.MAX_VALUE;
      double bound = Double.MAX_VALUE;

      jbInit(base, bound, decimals);
      setDoubleValue(currentValue);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  /**
   * Configures the format before building the document from it, then sets the limits. The generic
   * tooltip set at the end replaces the range text that setBase and setBound write.
   */
  private void jbInit(double base, double bound, int decimals) throws Exception
  {
    this.setHorizontalAlignment(SwingConstants.RIGHT);

    toolkit = Toolkit.getDefaultToolkit();

    decimalFormat.setNegativePrefix("-");

    decimalFormat.setMinimumFractionDigits(decimals);

    this.setDocument(new FormattedDocument(decimalFormat));

    setBase(base);
    setBound(bound);

    this.setToolTipText("This field accepts decimal numbers");

    // Select whole field when gaining focus
    this.addFocusListener(new FocusAdapter()
    {
      public void focusGained(FocusEvent evt)
      {
        selectAll();
      }
      public void focusLost(FocusEvent e)
      {
        this_focusLost(e);
      }
    }
    );
  }

  /**
   * Replaces the whole pattern, including any fraction digit minimum set earlier. The shown text
   * changes only the next time a value is formatted.
   */
  public void setFormatMask(String mask)
  {
    decimalFormat.applyPattern(mask);
  }

  public void setDecimals(int decimals)
  {
    decimalFormat.setMinimumFractionDigits(decimals);
  }

  private void updateToolTip()
  {
    this.setToolTipText("This field accepts decimals from " + getBase() + " to " + getBound());
  }

  void this_focusLost(FocusEvent e)
  {

  }

  void writeObject(ObjectOutputStream oos) throws IOException
  {
    oos.defaultWriteObject();
  }

  void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
  {
    ois.defaultReadObject();

  }


  public void setValue(double newValue)
  {
    setDoubleValue(new Double(newValue));
  }

  public void setValue(Double newValue)
  {
    setDoubleValue(newValue);
  }

  /**
   * Every text assignment is forced through numeric conversion, so setText("abc") leaves an empty
   * field and a null value.
   */
  public void setText(String newValue)
  {
    setDoubleValue(newValue);
  }

  public Double getDoubleValue()
  {
    parse();
    return currentValue;
  }

  public boolean verifySelf()
  {
    return true;

  }

  public void parse()
  {
    currentValue = null;

    try {
      String text = getText();
      // DecimalFormat.parse reads only as far as the text forms a number, so "12abc" yields 12.0.
      // Empty text throws, which leaves the value null.
      currentValue = new Double(decimalFormat.parse(text.trim()).doubleValue());

      // Calls the parent setText, because this class's own setText would route back into
      // setDoubleValue.
      super.setText(decimalFormat.format(currentValue)); // restore front-end formatting

    } catch (ParseException nex) {
      currentValue = null;
    }

  }


  public void setDoubleValue(Object val)
  {
    if (val != null)
    {
      if (val instanceof Number)
      {
        currentValue = new Double(((Number)val).doubleValue());
        decimalFormat.format(currentValue);
        super.setText(decimalFormat.format(currentValue));
      }
      else // String representation of Number, e.g. "1234.56"
      {
        try
        {
          // Double(String) uses Java number syntax rather than the DecimalFormat, so "1e3" is
          // accepted and shown as 1000.0000, while "1,234.5" is rejected and clears the field.
          currentValue = new Double((String)val);
          super.setText(decimalFormat.format(currentValue.doubleValue()));
        }
        catch (NumberFormatException nex)
        {
          currentValue = null;
          super.setText("");
        }
      }
    }
    else
    {
      currentValue = null;
      super.setText("");
    }
  }

  public void setBase(double newBase)
  {
    base = newBase;
    updateToolTip();
  }

  public double getBase()
  {
    return base;
  }

  public void setBound(double newBound)
  {
    bound = newBound;
    updateToolTip();
  }

  public double getBound()
  {
    return bound;
  }

}
