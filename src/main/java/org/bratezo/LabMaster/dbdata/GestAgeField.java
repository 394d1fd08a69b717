/*
 * Provides an integer field for gestational age in days. Its verifier first lets IntegerVerifier
 * decide whether the text is an integer, then range-checks it: 1 to 43 are read as weeks and
 * rewritten in place as days, while negatives, 44 to 139 and values above 308 are rejected. A
 * failure shows a warning dialog from shouldYieldFocus and keeps focus in the field.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.bratezo.util.IntegerField;
import org.bratezo.util.IntegerVerifier;
import org.bratezo.util.basicField;

@SuppressWarnings("deprecation")
public class GestAgeField extends basicField
{
   IntegerField x = new IntegerField();

   public GestAgeField()
   {
      super();
      setOrientation(1);
      setText("");
      setToolTipText("Enter gestational age in days");
      setLabel("Gest. Age");
      x.setColumns(3);
      x.setDisabledTextColor(Color.BLACK);
      x.setBackground(Color.WHITE);
      this.setDataField(x);
   }

   public void clearField()
   {
      // Clears to 0, which the verifier accepts because 0 matches none of the rejected ranges.
      x.setValue(0);
      x.selectAll();
   }

   // TODO -- would this be better adjusted within the verifier??

   public void setIntegerValue(Integer gestationalAge)
   {
      x.setValue(gestationalAge);
   }

   public void setVerifier()
   {
      // Installed directly on the IntegerField rather than through basicField.
      x.setInputVerifier(new GestAgeVerifier());
      return;
   }

   public void setEditable(boolean isEditable)
   {
      x.setEditable(isEditable);
   }

   public void setValue(int val)
   {
      x.setValue(val);
   }

   public void setValue(Integer val)
   {
      x.setValue(val);
   }

   public void selectAll()
   {
      x.selectAll();
   }

   class GestAgeVerifier extends IntegerVerifier
   {
      private String dialogTitle = "";
      private String dialogText = "";
      private boolean showErrorDialog = true;

      public boolean shouldYieldFocus(JComponent input)
      {
         if (verify(input))
         {
            return true;
         } else
         {
            if (showErrorDialog)
            {
               // The verifier is taken off during the dialog and put back after, so the dialog's
               // focus change does not start a second check.
               input.setInputVerifier(null);
               JOptionPane.showMessageDialog(null, dialogText, dialogTitle,
                     JOptionPane.WARNING_MESSAGE);
               input.setInputVerifier(this);
            }
            return false;
         }
      }

      public boolean verify(JComponent input)
      {
         // is it an integer? (super call)

         if (super.verify(input))
         {
            // OK, it's an integer - now range check it

            IntegerField data = (IntegerField) input;

            // A null value passes without any range check.
            Integer gestAge = data.getIntegerValue();
            
            if (gestAge == null) return true;

            // we allow blanks as OK, but not negative #s

            if (gestAge < 0)
            {
               dialogText = "Gest Age (days) " + gestAge
                     + " can NEVER be a negative number.";
               dialogTitle = "Invalid Gestational Age";

               return false;
            }

            // now, if the value is between 1 and 43 we just assume it's in
            // weeks
            // and multiply it out. 
            if (gestAge > 0 && gestAge<=43)
            {

               // 1 to 43 are taken as weeks: 20 gives 140 and passes, while 19 gives 133 and is
               // rejected.
               long calcVal = gestAge * 7;
               if (calcVal < 140)
               {
                  dialogText = "Gest Age (days) " + calcVal
                        + " is less than the allowed minimum of 140 days.";
                  dialogTitle = "Invalid Gestational Age";

                  return false;
               }
               else
               {
                  // Writing the day count back means a second check of 40 weeks sees 280 and takes
                  // the days branch instead of multiplying again.
                  data.setValue(gestAge * 7);
                  return true;
               }
            }
            else if (gestAge>=44 && gestAge<140)
            {
               // values in this range can't be read as either weeks or days
               dialogText = "Gest Age (days) " + gestAge
                     + " is ambiguous - must be at least 140 if entered as days.";
               dialogTitle = "Invalid Gestational Age";

               return false;                 
            }
            else if (gestAge > 140 && gestAge<308)
            {
               // 141 to 307 days pass here.
               return true;
            }
            else if (gestAge>308)
            {
               dialogText = "Gest Age (days) " + gestAge
                     + " is more than the allowed maximum of 308 days.";
               dialogTitle = "Invalid Gestational Age";

               return false;               
            }
            // Values that reach this line, 0, 140 and 308, are accepted.
            return true;
         } else
         {
            // no, it's not an integer, so return the failure response
            return false;
         }
      }
   }
}
