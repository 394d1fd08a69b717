/*
 * Text field for whole numbers. Its document lets in only text that Integer.parseInt accepts, or a
 * lone minus, and that is not above the bound; a value above the bound brings up a warning dialog.
 * The value lives in currentValue and is set through the setValue overloads and setText. parse
 * refreshes it from the typed text, and getIntegerValue calls parse first. Base and bound start as
 * the full int range, and both feed the tool tip.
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

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Integer text field. Its document rejects characters that are not digits and values above the
 * bound. The lower base is checked only by IntegerVerifier.
 */
public class IntegerField extends JTextField implements Serializable
{
   /**
    * The pattern has no grouping separator, so 12345 formats as "12345", which the document's
    * parseInt check accepts.
    */
   private DecimalFormat integerFormatter = new DecimalFormat("##########");
   private Integer currentValue = null;
   private int base;
   private int bound;

   public IntegerField()
   {
      super(10);
      try
      {
         // The defaults cover the whole int range, so by default only int overflow limits typing.
         jbInit(Integer.MIN_VALUE, Integer.MAX_VALUE);
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   private void jbInit(int base, int bound) throws Exception
   {
      setHorizontalAlignment(SwingConstants.RIGHT);
      addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusGained(FocusEvent e)
         {
            // Selecting everything on focus lets typing replace the whole value.
            selectAll();
         }
      });
      // Parsing stops at a decimal point or any other non-digit, so setText("12.7") or
      // setText("12abc") gives 12.
      integerFormatter.setParseIntegerOnly(true);
      setBase(base);
      setBound(bound);
      // This text replaces the range tip that setBase and setBound just set, until either is
      // called again.
      setToolTipText("This field accepts integers.");
   }

   private void updateToolTip()
   {
      setToolTipText("Integers from " + getBase() + " to " + getBound());
   }

   void writeObject(ObjectOutputStream oos) throws IOException
   {
      oos.defaultWriteObject();
   }

   void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
   {
      ois.defaultReadObject();
   }

   /**
    * Accepts a Number, a numeric String or null; text that is not an integer clears the field.
    */
   public void setValue(Object newValue)
   {
      if (newValue == null)
      {
         setValue((Integer) null);
      }
      else if (newValue instanceof Number)
      {
         // intValue narrows the number: Double 2.9 gives 2, and Long 3000000000 wraps to
         // -1294967296.
         setValue(Integer.valueOf(((Number) newValue).intValue()));
      }
      else
      {
         try
         {
            // "7" gives 7, while "7.5" throws NumberFormatException and clears the field.
            setValue(Integer.valueOf(newValue.toString().trim()));
         }
         catch (NumberFormatException nex)
         {
            setValue((Integer) null);
         }
      }
   }

   public void setValue(int newValue)
   {
      setValue(Integer.valueOf(newValue));
   }

   public void setValue(Integer val)
   {
      // The text is written through super.setText, so it skips the override's parsing but still
      // passes the IntegerDocument check.
      currentValue = val;
      if (val == null)
         super.setText("");
      else
         super.setText(integerFormatter.format(val));
   }

   /**
    * Blank text empties the field; text that does not parse beeps and clears it.
    */
   @Override
   public void setText(String newValue)
   {
      if (newValue == null || newValue.trim().isEmpty())
      {
         setValue((Integer) null);
         return;
      }
      try
      {
         // DecimalFormat.parse returns a Long here, and intValue narrows it.
         setValue(integerFormatter.parse(newValue.trim()).intValue());
      }
      catch (ParseException e)
      {
         Toolkit.getDefaultToolkit().beep();
         setValue((Integer) null);
      }
   }

   public void parse()
   {
      // Typed text does not update currentValue until this runs.
      String text = getText();
      if (text == null || text.trim().isEmpty())
      {
         currentValue = null;
         return;
      }
      try
      {
         currentValue = Integer.valueOf(text.trim());
         String formatted = integerFormatter.format(currentValue);
         // Redundant forms are normalised, so "007" becomes "7" and "+5" becomes "5".
         if (!formatted.equals(text))
            super.setText(formatted);
      }
      catch (NumberFormatException nex)
      {
         currentValue = null;
      }
   }

   public Integer getIntegerValue()
   {
      parse();
      return currentValue;
   }

   @Override
   protected Document createDefaultModel()
   {
      // Swing asks for the document while the field is being built, so every IntegerField filters
      // through IntegerDocument.
      return new IntegerDocument();
   }

   protected class IntegerDocument extends PlainDocument
   {
      @Override
      public void insertString(int offs, String text, AttributeSet attrs) throws BadLocationException
      {
         if (text == null)
            return;
         String currentText = getText(0, getLength());
         String proposedResult = currentText.substring(0, offs) + text + currentText.substring(offs);
         // A lone minus is let through so a negative number can be typed from its start, since
         // parseInt rejects "-".
         if (proposedResult.equals("-"))
         {
            super.insertString(offs, text, attrs);
            return;
         }
         try
         {
            // Text beyond the int range, such as "99999999999", throws NumberFormatException and
            // is refused with only a beep.
            int testVal = Integer.parseInt(proposedResult);
            // Only the upper bound is checked while typing; values below the base pass here.
            if (testVal > getBound())
            {
               Toolkit.getDefaultToolkit().beep();
               JOptionPane.showMessageDialog(
                  JOptionPane.getRootFrame(),
                  "Maximum value of " + getBound() + " exceeded!",
                  "Value Too Large", JOptionPane.WARNING_MESSAGE);
               return;
            }
         }
         catch (NumberFormatException nfe)
         {
            Toolkit.getDefaultToolkit().beep();
            return;
         }
         super.insertString(offs, text, attrs);
      }
   }

   public void setBase(int newBase)
   {
      base = newBase;
      updateToolTip();
   }

   public int getBase()
   {
      return base;
   }

   public void setBound(int newBound)
   {
      bound = newBound;
      updateToolTip();
   }

   public int getBound()
   {
      return bound;
   }
}
