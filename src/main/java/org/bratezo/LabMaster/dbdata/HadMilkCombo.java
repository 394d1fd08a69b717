/*
 * Provides a "Had Milk" combo built once, when constructed, from the active MilkCode rows, each
 * shown as code plus description after a blank first row. If no codes come back it falls back to
 * the fixed items blank, N and Y. getSelectedItem and setSelectedItem translate between the combo
 * position and the stored milk code, using an offset of one for the blank row.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JComboBox;

import org.bratezo.LabMaster.dbms.MilkCode;
import org.bratezo.util.BasicCombo;

public class HadMilkCombo extends BasicCombo
{

   JComboBox milkCombo = null;

   private ArrayList<MilkCode> codes = null;

   public HadMilkCombo()
   {
      super();

      setLabel("Had Milk");

      milkCombo = new JComboBox();

      // Read only in the constructor, so codes added later are not offered until a new combo is
      // built.
      codes = MilkCode.selectAllActiveCodes();

      if (codes != null && codes.size() > 0)
      {
         milkCombo.addItem("");
         for (int i = 0; i < codes.size(); i++)
         {
            MilkCode ps = codes.get(i);
            // The shown text joins code and description with a space; only the code is handed back
            // by getSelectedItem.
            String text = ps.getMilkCode() + " " + ps.getDescription();
            milkCombo.addItem(text.trim());
         }
      } else {
         milkCombo.addItem("");
         milkCombo.addItem("N");
         milkCombo.addItem("Y");
      }
     
      this.setDataField(milkCombo);

      setPreferredSize(new Dimension(105, 36));
   }

   public void clearField()
   {
      milkCombo.setSelectedIndex(0);
   }

   public int getSelectedIndex()
   {
      return milkCombo.getSelectedIndex();
   }

   // we do NOT want the item as literally displayed, but the underlying
   // database code
   public String getSelectedItem()
   {

      // Index 0 is the blank row and -1 means nothing is selected; both return null.
      if (milkCombo.getSelectedIndex() > 0)
      {
         if (codes == null || codes.size() == 0)
         {
            // fallback list holds the codes themselves
            return (String) milkCombo.getSelectedItem();
         }
         // The blank row shifts positions by one: combo index 3 maps to codes.get(2).
         int row = milkCombo.getSelectedIndex() - 1;
         MilkCode selected = codes.get(row);
         return selected.getMilkCode();
      }
      return null;
   }

   public void setSelectedItem(String item)
   {
      // Null or an empty string selects the blank row.
      if (item == null || item.equalsIgnoreCase(""))
      {
         milkCombo.setSelectedIndex(0);
      } else {
         if (this.codes != null && this.codes.size() > 0)
         {
            // A code with no match, compared ignoring case, leaves the current selection as it
            // was.
            for (int i = 0; i < codes.size(); i++)
            {
               MilkCode selected = codes.get(i);
               if (selected.getMilkCode().equalsIgnoreCase(item))
               {
                  milkCombo.setSelectedIndex(i + 1);
                  return;
               }
            }
         } else
         {
            milkCombo.setSelectedItem(item);
         }
      }
      return;
   }

   public void setEditable(boolean isEditable)
   {
      // Editability is expressed by enabling or disabling the combo.
      this.setEnabled(isEditable);
      return;
   }

   public void setEnabled(boolean isEditable)
   {
      milkCombo.setEnabled(isEditable);
      return;
   }
}
