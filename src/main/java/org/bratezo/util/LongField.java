/*
 * Provides a right-aligned text field for whole numbers whose document model refuses any edit that
 * leaves anything but digits and one minus sign, or a value above the upper bound. Typed text
 * becomes a Long only when getLongValue runs parse, while setValue and setText store a value and
 * write formatted text back through the same document check. The lower bound is not checked by the
 * document; it appears in the tooltip, is the fallback for blank setText, and is read by
 * LongIntegerVerifier.
 */
package org.bratezo.util;

import java.awt.BorderLayout;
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

import org.apache.log4j.Logger;

public class LongField extends JTextField implements Serializable
{
   private static Logger logger = Logger.getLogger(LongField.class.getName());


   BorderLayout borderLayout1 = new BorderLayout();
   private Toolkit toolkit;
   /**
    * The pattern has no grouping, so values render as plain digits with a leading minus, which is
    * what IntegerDocument accepts.
    */
   private DecimalFormat integerFormatter = new DecimalFormat("############");
   /**
    * Null stands for blank or unparsable text; parse refreshes it from the visible text.
    */
   private Long currentValue = null;
   private long base;
   private long bound;
   private int intvalue;

   public LongField()
   {
      super(10);
      try
      {
         jbInit(0, Long.MIN_VALUE, Long.MAX_VALUE);
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   public LongField(int value, int columns)
   {
      super(columns);
      try
      {
         jbInit(value, Long.MIN_VALUE, Long.MAX_VALUE);
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   public LongField(int value, int columns, long newBase, long newBound)
   {
      super(columns);
      try
      {
         jbInit(value, newBase, newBound);
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   /**
    * Selecting everything makes the next keystroke replace the old number; false leaves the
    * selection as it is.
    */
   public void setOvertypeMode(boolean overtype)
   {
      if (overtype)
      {
         setCaretPosition(0);
         selectAll();
      }
   }

   public void setValue(Object newValue)
   {
      if(newValue != null)
      {
         // longValue truncates fractions, so 3.9 is stored as 3.
         if (newValue instanceof Number)
         {
            logger.trace("Got value of " + newValue);
            currentValue = new Long(((Number) newValue).longValue());
            String formatted = integerFormatter.format(currentValue);
            logger.trace("Formatted value is " + formatted);
            super.setText(formatted);
         }
         else
         {
            try
            {
               currentValue = new Long((String)newValue);
               super.setText(integerFormatter.format(currentValue.doubleValue()));
            }
            catch(NumberFormatException nex)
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

   private void jbInit(int value, long base, long bound) throws Exception
   {
      setHorizontalAlignment(SwingConstants.RIGHT);
      toolkit = Toolkit.getDefaultToolkit();
      addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusLost(FocusEvent e)
         {
            this_focusLost(e);
         }
      });

      integerFormatter.setParseIntegerOnly(true);
      // setBase and setBound run first, as the document's insert check that setValue passes
      // through compares the value with the bound.
      setBase(base);
      setBound(bound);
      setValue(value);
      setToolTipText("This field accepts integers.");
   }

   private void updateToolTip()
   {
      setToolTipText("Integers from " + getBase() + " to " + getBound());
   }

   void writeObject(ObjectOutputStream oos)
   throws IOException
   {
      oos.defaultWriteObject();
   }
   void readObject(ObjectInputStream ois)
   throws ClassNotFoundException, IOException
   {
      ois.defaultReadObject();
   }


   // set text represented by this formatted text field
   // to value of the passed-in string.
   @Override
   public void setText(String newValue)
   {
      // Null or blank text resets the field to the lower bound rather than clearing it.
      if(newValue == null)
      {
         setValue(getBase());
         return;
      }
      if(newValue.trim().equals(""))
      {
         setValue(getBase());
         return;
      }
      long retVal = 0;
      try
      { retVal = integerFormatter.parse(newValue.trim()).longValue();
         setValue(retVal);  // use integer mode of NumberFormat
      }
      catch(ParseException e)

      {
         System.out.println("Invalid integer format!!");
         Toolkit.getDefaultToolkit().beep(); // sound bell; illegal
         // numeric entry
         super.setText(""); // clear text field
      }
   }

   /**
    * Widens to Long so the whole-number setters end in setValue(Long); a long argument also
    * resolves to that overload.
    */
   public void setValue(int newValue)
   {
      setValue(new Long(newValue));
   }

   public void setValue(Integer val)
   {
      if (val == null)
         super.setText("");
      else
         setValue(val.intValue());
   }

   /**
    * Writes through the document, so its bound check also applies to values set in code.
    */
   public void setValue(Long val)
   {
      currentValue = val;
      if (val == null)
         super.setText("");
      else
         super.setText(integerFormatter.format(currentValue));
   }

   /**
    * Typing changes only the document, so this rebuilds currentValue from the visible text; a lone
    * "-" fails Long parsing and gives null, and a valid number is rewritten in formatted form.
    */
   public void parse()
   {
      if(getText() == null)
      {
         currentValue = null;
         return;
      }

      if(getText().trim().isEmpty())
      {
         currentValue = null;
         return;
      }

      try
      {
         currentValue = new Long(getText());
         super.setText(integerFormatter.format(currentValue));
      }
      catch (NumberFormatException nex)
      {
         currentValue = null;
      }
   }

   /**
    * Reparses on every call, so the result reflects what is currently shown.
    */
   public Long getLongValue()
   {
      parse();
      return currentValue;
   }

   void this_focusLost(FocusEvent e)
   {
   }

   /**
    * Every insertion, whether typed, pasted or set through super.setText, is screened by this
    * model.
    */
   @Override
   protected Document createDefaultModel()
   {
      return new IntegerDocument();
   }
   protected class IntegerDocument extends PlainDocument
   {

      @Override
      public void insertString(int offs, String text, AttributeSet attrs)
      throws BadLocationException
      {

         // The whole text is checked as it would read after the insertion, not just the inserted
         // piece.
         String currentText = getText(0, getLength());
         String beforeOffset = currentText.substring(0, offs);
         String afterOffset = currentText.substring(offs, currentText.length());
         String proposedResult = beforeOffset + text + afterOffset;
         int numSigns = 0;

         // test the validity of the entire string
         char[] source = proposedResult.toCharArray();
         for(int i = 0; i < source.length; i++) {
            if (!Character.isDigit(source[i]))
            {
               // A minus passes at once only when it is the entire text, so a negative number can
               // be started; otherwise one is counted, and its position is left to the Long parse
               // below, which rejects "1-2".
               if (source[i] == '-')
               {
                  // a single '-' is OK
                  if (i == 0 && source.length == 1)
                  {
                     super.insertString(offs, text, attrs);
                     return;
                  }
                  else if (++numSigns > 1)
                  {
                     Toolkit.getDefaultToolkit().beep();
                     return;
                  }
               }
               else
               {
                  Toolkit.getDefaultToolkit().beep();
                  return;
               }
            }
         }

         try
         {
            // This also rejects numbers beyond the long range; with a bound of 100, typing 5 after
            // "12" gives 125, which is refused with a warning.
            Long testVal = new Long(proposedResult.trim());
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
         catch(NumberFormatException nfe)
         {
            Toolkit.getDefaultToolkit().beep();
            return;
         }
         super.insertString(offs, text, attrs);
      }

   }

   /**
    * Both setters refresh the range tooltip but do not revalidate text already shown.
    */
   public void setBase(long newBase)
   {
      base = newBase;
      updateToolTip();
   }

   public long getBase()
   {
      return base;
   }

   public void setBound(long newBound)
   {
      bound = newBound;
      updateToolTip();
   }

   public long getBound()
   {
      return bound;
   }

}
