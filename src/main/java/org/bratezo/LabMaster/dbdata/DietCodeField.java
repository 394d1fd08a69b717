/*
 * Provides a form field for a diet code: an upper-case text field wrapped in a basicField, checked
 * by an inner verifier. The verifier looks the code up as a Diet and copies its description into
 * an optional linked display field. Each Diet fetched is kept in a list that is searched, ignoring
 * case, before the database, and the last entry is remembered so a repeat check can skip the
 * lookup. Two flags steer the result: mustEnterCode decides whether a blank is rejected or turned
 * into UNKNOWN, and codeMustExist decides whether a found code passes or is refused as a
 * duplicate. A verifier must be installed through a setVerifier method before verifySelf or
 * checkSelf, since both call it from the text field.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.dbms.Diet;
import org.bratezo.LabMaster.dbms.DietCollection;
import org.bratezo.util.DBMSLookupTable;
import org.bratezo.util.PatchedInputVerifier;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

@SuppressWarnings(
{ "deprecation", "rawtypes" })
public class DietCodeField extends basicField
{
   private static Logger logger = Logger.getLogger(CollectorIDField.class
         .getName());

   // When true a blank entry fails; when false a blank is rewritten to UNKNOWN and accepted.
   private boolean mustEnterCode = true;
   // True means the code must match an existing diet; false means a new code is being entered, so
   // a match is rejected as a duplicate.
   private boolean codeMustExist = false;
   // Cleared by checkSelf for the length of its check and set back right after.
   private boolean showErrorDialog = true;
   // Mirrors the last setEditable call; a right-click opens the lookup only while it is true.
   private boolean allowEdits = true;
   
   // Receives the diet description whenever the verifier resolves a code; null means nothing is
   // displayed.
   private basicField nameDisplayField = null;

   // Holds the typed code; the setters, colour changes and the verifier all act on this field
   // rather than on the basicField.
   private SettableCaseJTextField x = new SettableCaseJTextField("UPPER");

   // Empty until a check resolves a code, then the diet's trimmed description or the fixed text
   // used for UNKNOWN.
   private String dietDescription = "";
   // Diet from the latest lookup or from the lookup table; null when the last code was not found
   // or after clearField.
   private Diet currentDiet = null;
   // Diets already fetched from the database, searched by searchList before any new query; entries
   // are only ever added.
   private ArrayList<Diet> cachedDiets = new ArrayList<Diet>();

   // Trimmed text from the last check that reached the lookup step, compared with the next entry
   // to skip a repeat query.
   private String lastEntry = "";

   public DietCodeField()
   {
      super();
      setOrientation(1);
      setText("");
      setToolTipText("Enter diet code if known");
      setLabel("Diet Code");
      
      x.setColumns(8);
      x.setDisabledTextColor(Color.BLACK);
      x.setForeground(Color.BLACK);
      // Cyan on black is the normal look; checkSelf switches to red on white for a failed check
      // and verifySelf restores this look once a check passes.
      x.setBackground(Color.cyan);
      x.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            this_mouseClicked(e);
         }
      });
      
      this.setDataField(x);
   }

   public void clearField()
   {
      x.setText("");
      // Resetting lastEntry and currentDiet along with the text keeps the next check from reusing
      // the old diet.
      lastEntry = "";
      currentDiet = null;
      return;
   }

   public void setVerifier()
   {
      InputVerifier verifier = new DietVerifier();
      x.setInputVerifier(verifier);
      return;
   }

   @Override
   public void setVerifier(InputVerifier v)
   {
      x.setInputVerifier(v);
      return;
   }

   @Override
   public boolean verifySelf()
   {
      // Runs the installed verifier the same way a focus change would; only a pass changes the
      // colours here.
      boolean OK = (x.getInputVerifier().shouldYieldFocus(x));
      if (OK)
      {
         x.setBackground(Color.cyan);
         x.setForeground(Color.black);
      }
      return OK;
   }

   public boolean checkSelf()
   {
      // The flag is switched off only around this one check; a failure marks the field red on
      // white instead of leaving it unchanged.
      showErrorDialog = false;
      boolean OK = (x.getInputVerifier().shouldYieldFocus(x));
      showErrorDialog = true;
      if (!OK)
      {
         x.setBackground(Color.white);
         x.setForeground(Color.red);
      }
      return OK;
   }


   @Override
   public void setText(String t)
   {
      x.setText(t);
      return;
   }

   // this is the case where the field enclosing the set method will display the
   // name associated with the code set by the user

   public void setInformationField(basicField name)
   {
      nameDisplayField = name;
      return;
   }

   // setInformationField, setDisplayField and setNameDisplayField all set the same
   // nameDisplayField.
   public void setDisplayField(basicField name)
   {
      nameDisplayField = name;
      return;
   }

   public void isMandatoryEntry(boolean mustFill)
   {
      mustEnterCode = mustFill;
      return;
   }

   public void setCodeMustExist(boolean isNew)
   {
      // Passing true requires the code to be found; passing false makes a found code a failure.
      codeMustExist = isNew;
      return;
   }

   @Override
   public void setEditable(boolean isEditable)
   {
      x.setEditable(isEditable);
      // The flag is kept separately so the right-click lookup can be blocked when editing is off.
      allowEdits = isEditable;
      logger.trace("CollectorIDField:setEditable: set to " + allowEdits);
      return;
   }

   /**
    * Returns the diet's description as retrieved from the database when the
    * code was verified (used when this object is embedded within another).
    * This will return an empty string until the code has been verified.
    * 
    * @return The description of the diet.
    */
   public String getName()
   {
      return dietDescription;
   }

   // Checks the typed code in a fixed order: blank, the literal UNKNOWN, a repeat of the last
   // found code, the cache, then the database; dialog title and message are set only on the
   // failing paths.
   class DietVerifier extends PatchedInputVerifier
   {

      public boolean verify(JComponent input)
      {
         JTextField data = (JTextField) input;

         // A blank after trimming is either rejected or filled with UNKNOWN, depending on
         // mustEnterCode.
         if (data.getText().trim().isEmpty())
         {

            if (mustEnterCode)
            {
               messageText = "You must enter a Diet Code.";
               dialogTitle = "No Diet Code Entered";

               setDialogTitle(dialogTitle);
               setDialogMessage(messageText);

               return false;
            } else {
               
               // Writing UNKNOWN back means an optional code is never left empty.
               data.setText("UNKNOWN");
               dietDescription = "Diet details not known";
               if (nameDisplayField != null)
               {
                  nameDisplayField.setText(dietDescription);
               }
               return true;
            }
         } else {
            
            // UNKNOWN in any case passes without a lookup, whatever codeMustExist is.
            if (data.getText().trim().equalsIgnoreCase("UNKNOWN"))
            {
               dietDescription = "Diet details not known";
               if (nameDisplayField != null)
               {
                  nameDisplayField.setText(dietDescription);
               }
               return true;
            }

            // Repeat entry when the code must exist, compared without regard to case: reuse the
            // held diet and make no lookup.
            if (data.getText().trim().equalsIgnoreCase(lastEntry.trim())
                  && currentDiet != null && codeMustExist)
            {
               // this either hasn't changed or the info is in the current
               // diet
               dietDescription = currentDiet.getDescription().trim();

               if (nameDisplayField != null)
               {
                  nameDisplayField.setText(dietDescription);
               }
               return true;
            }

            // Stored before the lookup, so lastEntry changes even when the code is not found; the
            // repeat shortcut above also needs currentDiet to be non-null.
            lastEntry = data.getText().trim();
            // now we need to check to see if we have a diet object with this id
            // in
            // the cache
            Diet existing = searchList(data.getText().trim());
            // A cache hit avoids a database call; typing d1 after D1 was found earlier matches
            // because searchList ignores case.
            if (existing != null)
            {
               currentDiet = existing;
            } else {
               // only if we have no object at all do we do this
               currentDiet = Diet.selectByID(data.getText().trim());
               // Only found diets are cached, so an unknown code is queried again on every check.
               if (currentDiet != null)
               {
                  cachedDiets.add(currentDiet);
               }
            }

            if (currentDiet != null)
            {
               dietDescription = currentDiet.getDescription().trim();
               if (nameDisplayField != null)
               {
                  nameDisplayField.setText(dietDescription);
               }

               // With codeMustExist false a found code is a duplicate; its description is still
               // shown before the rejection.
               if (!codeMustExist)
               {
                  messageText = "Diet ID code entered already exists - please retry.";
                  dialogTitle = "Existing Diet ID";
                  setDialogTitle(dialogTitle);
                  
                  setDialogMessage(messageText);

                  return false;
               }
               return true;
            } else
            {

               // Not found: an error when the code had to exist, otherwise accepted as a new code
               // with dietDescription left as it was.
               if (codeMustExist)
               {
                  messageText = "Invalid Diet ID code entered - please retry.";
                  dialogTitle = "Invalid Diet ID";
                  setDialogTitle(dialogTitle);
                  setDialogMessage(messageText);

                  return false;
               } else {
                  return true;
               }
            }
         }
      }
   }

   // Scans cachedDiets in order, comparing diet codes without regard to case and skipping diets
   // whose code is null; returns the first match or null.
   private Diet searchList(String ID)
   {
      Diet d;

      Iterator i = cachedDiets.iterator();
      while (i.hasNext())
      {
         d = (Diet) i.next();
         if (d.getDietCode() != null)
         {
            if (d.getDietCode().equalsIgnoreCase(ID))
            {
               return d;
            }
         }
      }
      // if we get here, we didn't find a matching diet in the list
      return null;
   }

   void this_mouseClicked(MouseEvent e)
   {
      // Clicks on a read-only or disabled field are ignored.
      if (!x.isEditable() || !x.isEnabled())
      {
         return;
      } else {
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
            // Only the right button does anything here, and only while allowEdits is set.
            if (allowEdits)
            {
               lookup();
            }
         }
      }

      return;
   }

   // Loads every diet into a read-only DietCollection, shows it in a DBMSLookupTable, reads the
   // selected row after setVisible returns, then disposes the table.
   private void lookup()
   {
      DBMSLookupTable table;
      DietCollection data;

      String headerText = "List of Diet Codes";

      try
      {
         data = new DietCollection();
         data.setEditable(false);
         data.loadFromPersistentStore();
         
         java.lang.Object window = SwingUtilities.getWindowAncestor(this);
         // With no window ancestor the parent is null and the table keeps its default position.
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
         // A null row means nothing was picked and the field is left unchanged.
         if (o != null)

         {
            // The pick becomes currentDiet, but lastEntry is not updated, so the next check looks
            // the code up again.
            currentDiet = (Diet) o;
            super.setText(currentDiet.getDietCode());
         }

      } catch (Exception exe)
      {
         // Any failure while loading or showing the list is logged at warn level and not rethrown.
         logger.warn(": Exception running LookupTable code.", exe);
      }
      return;
   }

   public boolean isMustEnterCode()
   {
      return mustEnterCode;
   }

   @Override
   public void setMandatoryDataEntry(boolean mustEnterCode)
   {
      // Sets the same flag as isMandatoryEntry.
      this.mustEnterCode = mustEnterCode;
   }

   public boolean isEditable()
   {
      return x.isEditable();
   }

   public basicField getNameDisplayField()
   {
      return nameDisplayField;
   }

   public void setNameDisplayField(basicField nameDisplayField)
   {
      this.nameDisplayField = nameDisplayField;
   }
}
