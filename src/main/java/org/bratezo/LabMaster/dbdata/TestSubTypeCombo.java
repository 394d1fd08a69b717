package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.dbms.Test;
import org.bratezo.util.BasicCombo;
import org.bratezo.util.basicField;

public class TestSubTypeCombo extends BasicCombo implements PropertyChangeListener {

  private static Logger logger = Logger.getLogger(TestSubTypeCombo.class.getName());

  private basicField nameDisplayField = null;
  private JComboBox combo = null;
  private ArrayList<Test> testSet = null;

  public TestSubTypeCombo() {
    setLabel("S/Type");
    combo = new JComboBox();

    combo.addItemListener(new ItemListener() {

      public void itemStateChanged(ItemEvent evt) {
        comboStateChanged(evt);
      }

    });
    // The default list is "0" and "*ALL*"; clearField selects index 0, which is "0" only while
    // this list is in place.
    combo.addItem("0");
    combo.addItem("*ALL*");
    combo.setForeground(Color.BLACK);
    setDataField(combo);
    this.setPreferredSize(new Dimension(85,36));
  }

  public void setTestSubType(String testSubCode) {
    setSelectedItem(testSubCode);
  }

  private void comboStateChanged(ItemEvent evt) {
    if (evt.getStateChange() == ItemEvent.SELECTED) {

      // update display field if the selection has a matching test.
      if (testSet != null && testSet.size() > 0
          && combo.getSelectedIndex() > -1
          && combo.getSelectedIndex() < testSet.size()) {

        Test d = testSet.get(combo.getSelectedIndex());
        setDescription(d.getDescription());

      } // end if selected index has a test

    } // end if item changed to select
    else {
      // Any deselect clears the description; the following select event can then fill it again.
      setDescription("");
    }
  }

  /**
   * Called by the code that sets the value of the data item to reset it once
   * the original item is reset.
   */
  public void clearField() {
    // Index 0 exists only while the combo holds items; an empty sub type list leaves it empty.
    if (combo.getItemCount() > 0) {
      combo.setSelectedIndex(0);
    }
  }

  public int getSelectedIndex() {
    return combo.getSelectedIndex();
  }

  /**
   * Method user to set the selected item in the combo box. If the value is not
   * in the model currently, then it is added to the end of the list and
   * marked as the current selectedItem. If item is null, sets the selected item
   * for the combo box to be null.
   *
   * @param item
   *            String The value to set as the currently selected item in the
   *            combo box.
   */
  public void setSelectedItem(String item) {
    if (item == null) {
      combo.setSelectedItem(null);
    }
    else {
      // Values are trimmed before matching, so " A" selects an existing "A" rather than adding a
      // new item.
      item = item.trim();
      ComboBoxModel cm = combo.getModel();

      for (int i = 0; i < cm.getSize(); i++) {
        // Items are compared with equals on the stored objects, so a value is matched only against
        // items equal to the trimmed string.
        if (cm.getElementAt(i).equals(item)) {
          combo.setSelectedItem(item);
          return;
        }
      }

      // not in the list - so add it to the list
      // and select this item.
      combo.addItem(item);
      combo.setSelectedItem(item);
    } // else if item is not null

  } // end setSelectedItem

  public void setEditable(boolean isEditable) {
    combo.setEditable(isEditable);
    setEnabled(isEditable);
  }

  public void setEnabled(boolean isEditable) {
    combo.setEnabled(isEditable);
  }

  public void setDisplayField(basicField name) {
    nameDisplayField = name;
  }

  public void setDescription(String desc) {
    if (nameDisplayField != null) {
      nameDisplayField.setText(desc);
    }
  }

  public void xxsetSubTypesForTest(ArrayList<Test> set) {
    testSet = set;

    if (testSet == null || testSet.size() == 0) {
      combo.removeAllItems();
      combo.validate();
    }
    else {
      // Builds a new JComboBox rather than refilling the old one; the listener is attached after
      // filling, so loading the items fires no description updates.
      combo = new JComboBox();

      for (int i = 0; i < set.size(); i++) {
        Test d = set.get(i);
        combo.addItem(d.getSubType());
      }

      combo.validate();
      combo.addItemListener(new ItemListener() {

        public void itemStateChanged(ItemEvent evt) {
          comboStateChanged(evt);
        }
      });
      setDataField(combo);
    }
  }

  public void setSubTypesForTest(ArrayList<String> set) {

    // An empty or null set empties the current combo in place; a non-empty set replaces it, so
    // other code holding the old combo no longer sees changes.
    if (set == null || set.size() == 0) {
      combo.removeAllItems();
      combo.validate();
    }
    else {
      // Items are added before the listener is attached, so the initial selection from filling
      // does not update the description.
      combo = new JComboBox();

      for (int i = 0; i < set.size(); i++) {
        combo.addItem(set.get(i));
      }

      combo.validate();
      combo.addItemListener(new ItemListener() {

        public void itemStateChanged(ItemEvent evt) {
          comboStateChanged(evt);
        }
      });
      setDataField(combo);
    }

  }

  /**
   * Property changes are only logged; nothing in the combo reacts to them.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    logger.debug(evt.getPropertyName());
  }

} // end TestSubTypeCombo
