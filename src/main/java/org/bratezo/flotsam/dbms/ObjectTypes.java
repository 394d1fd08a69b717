/*
 * Shows a labelled combo box of four fixed object types inside the BasicCombo wrapper. It passes
 * listener registration, index reads and selection calls through to that inner combo.
 */
package org.bratezo.flotsam.dbms;

import java.awt.event.FocusEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

import org.bratezo.util.BasicCombo;

/**
 * Class ObjectTypes displays a toggle that shows the valid object types
 * with which Flotsam can deal.
 */
public class ObjectTypes extends BasicCombo 
{
   JComboBox typeCombo = new JComboBox();
   
   public ObjectTypes() 
   {
      super();
      
      setLabel("Object Type");
      
      // Insertion order sets the indexes, so getSelectedIndex returns 0 for IMAGE through 3 for
      // OTHER. Reordering these lines changes the values callers receive.
      typeCombo.addItem("IMAGE");
      typeCombo.addItem("EXECUTABLE");
      typeCombo.addItem("SOUND");
      typeCombo.addItem("OTHER");
      
      setDataField(typeCombo);
   }
   
   public void addItemListener( ItemListener listener)
   {
      typeCombo.addItemListener(listener);
   }
   
   public int getSelectedIndex()
   {
      return typeCombo.getSelectedIndex();
   }

   public void setSelectedItem(String item)
   {
      typeCombo.setSelectedItem(item);
   }

   void this_focusGained(FocusEvent e)
   {
   }

   void this_focusLost(FocusEvent e)
   {
      System.out.println("ObjectTypes: focus lost.");
   }

   
}
