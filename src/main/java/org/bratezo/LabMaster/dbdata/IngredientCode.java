/*
 * Provides a text field for an ingredient code, made upper-case and cyan, with its verifier
 * installed at construction and all text selected on focus. The verifier checks, in order, for a
 * blank entry, the literal UNKNOWN, a repeat of the last found code, then a database query, and
 * writes the description into an optional description field. It keeps no cache, so each new code
 * is queried. A right-click on an editable, enabled field opens a lookup table of all ingredients,
 * and the picked ingredient's code is written into the field.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.dbms.Ingredient;
import org.bratezo.LabMaster.dbms.IngredientCollection;
import org.bratezo.util.DBMSLookupTable;
import org.bratezo.util.PatchedInputVerifier;
import org.bratezo.util.SettableCaseJTextField;

@SuppressWarnings("deprecation")
public class IngredientCode extends SettableCaseJTextField
{
   private static Logger logger = Logger.getLogger(IngredientCode.class
         .getName());

   /**
    * Defaults to requiring a code; there is no setter here, so only subclasses or classes in the
    * package can change it.
    */
   protected boolean mustEnterCode = true;

   /**
    * Defaults to true: the code must already exist, and a found code fails only when this is
    * false.
    */
   protected boolean codeMustExist = true;

   /**
    * Null until the first check resolves a code.
    */
   private String ingredientDescription = null;

   private String lastEntry = "";

   /**
    * Optional; every write to it is guarded by a null check.
    */
   private JTextField descriptionField;

   private Ingredient currentIngredient = null;

   public IngredientCode()
   {
      setTextCase("UPPER");
      super.setBackground(Color.CYAN);
      // The verifier is in place from construction, unlike the basicField-based fields, which need
      // an explicit setVerifier call.
      setVerifier();

      this.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            this_mouseClicked(e);
         }
      });

      addFocusListener(new FocusAdapter()
      {
         public void focusGained(FocusEvent evt)
         {
            // Selecting all on focus lets typing replace the previous code outright.
            selectAll();
         }
      });

   }

   public void setVerifier()
   {
      setVerifier(new IngredientVerifier());
   }

   /**
    * Same check order as the diet verifier, with no cache step.
    */
   class IngredientVerifier extends PatchedInputVerifier
   {

      public boolean verify(JComponent input)
      {
         JTextField data = (JTextField) input;

         if (data.getText().trim().isEmpty())
         {

            if (mustEnterCode)
            {
               messageText = "You must enter an ingredient dcde.";
               dialogTitle = "No Ingredient Code Entered";
               setDialogTitle(dialogTitle);
               setDialogMessage(messageText);
               
               return false;
            } else {
               // An optional blank is stored as UNKNOWN so the field is never left empty.
               data.setText("UNKNOWN");
               ingredientDescription = "Ingredient details not known";
               if (descriptionField != null)
               {
                  descriptionField.setText(ingredientDescription);
               }
               return true;
            }
         } else {
            // UNKNOWN in any case passes without a query.
            if (data.getText().trim().equalsIgnoreCase("UNKNOWN"))
            {
               ingredientDescription = "Ingredient details not known";
               if (descriptionField != null)
               {
                  descriptionField.setText(ingredientDescription);
               }
               return true;
            } else {

               // A repeat of the last found code, compared ignoring case, reuses currentIngredient
               // without a query.
               if (data.getText().trim().equalsIgnoreCase(lastEntry.trim())
                     && currentIngredient != null)
               {
                  // this either hasn't changed or the info is in the current
                  // ingredient
                  ingredientDescription = currentIngredient.getDescription()
                        .trim();

                  if (descriptionField != null)
                  {
                     descriptionField.setText(ingredientDescription);
                  }
                  return true;
               } else {
                  // Stored before the query, so it changes even when the code is not found.
                  lastEntry = data.getText().trim(); 
                  currentIngredient = Ingredient.selectByID(data.getText()
                        .trim());
                  if (currentIngredient != null)
                  {
                     ingredientDescription = currentIngredient.getDescription()
                           .trim();
                     if (descriptionField != null)
                     {
                        descriptionField.setText(ingredientDescription);
                     }

                     // When codeMustExist is false a found code is a duplicate; the description is
                     // still shown before the rejection.
                     if (!codeMustExist)
                     {
                        messageText = "Ingredient code entered already exists - please retry.";
                        dialogTitle = "Existing Ingredient code";
                        setDialogTitle(dialogTitle);
                        setDialogMessage(messageText);
                        return false;
                     }
                     return true;

                  } else {
                     // Not found: an error when the code must exist, otherwise accepted as a new
                     // code.
                     if (codeMustExist)
                     {
                        messageText = "Invalid ingredient code entered - please retry.";
                        dialogTitle = "Invalid Ingredient Code";
                        setDialogTitle(dialogTitle);
                        setDialogMessage(messageText);
                        return false;
                     } else
                        return true;
                  }
               }
            }
         }
      }
   }

   private void setDialogMessage(String messageText2)
   {
      
      
   }

   private void setDialogTitle(String dialogTitle2)
   {
      
      
   }

   private void this_mouseClicked(MouseEvent e)
   {
      // Clicks on a read-only or disabled field are ignored; a right-click otherwise opens the
      // lookup.
      if (!isEditable() || !isEnabled())
         return;
      if (SwingUtilities.isLeftMouseButton(e))
      {
         if (e.getClickCount() == 2)
         {
         }
      }
      if (SwingUtilities.isMiddleMouseButton(e))
      {

      }
      if (SwingUtilities.isRightMouseButton(e))
      {
         lookup();
      }
      return;
   }

   /**
    * Loads every ingredient into a read-only IngredientCollection, shows it in a DBMSLookupTable,
    * reads the selected row after setVisible returns and disposes the table.
    */
   private void lookup()
   {
      DBMSLookupTable table;
      IngredientCollection data;

      String headerText = "";

      headerText = "List of Ingredient Codes";

      try
      {
         data = new IngredientCollection();
         data.setEditable(false);
         data.loadFromPersistentStore();
         
         java.lang.Object window = SwingUtilities.getWindowAncestor(this);
         // A null window ancestor gives a null parent, and the table keeps its default position.
         Frame parent = (Frame) window;
         table = new DBMSLookupTable(parent, headerText, true);

         table.setData(data);
         if (parent != null)
         {
            table.setLocation(parent.getX() + 50, parent.getY() + 50);
         }
         table.setVisible(true);
         Object o = table.getSelectedRow();
         table.dispose();
         // A null row means nothing was picked and the field is left as it was.
         if (o != null)

         {
            // The pick becomes currentIngredient, but lastEntry is not updated, so the next check
            // queries the code again.
            currentIngredient = (Ingredient) o;
            super.setText(currentIngredient.getIngredientCode());
         }

      } catch (Exception exe)
      {
         // Failures while loading or showing the list are logged at warn level and not rethrown.
         logger.warn(": Exception running LookupTable code.", exe);
      }
      return;
   }

}
