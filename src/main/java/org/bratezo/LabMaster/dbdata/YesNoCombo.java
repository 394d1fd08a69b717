/*
 * Provides a labelled combo offering a blank entry, YES and NO. setSelectedItem maps a Boolean
 * onto those entries, and getSelectedValue maps the blank entry back to null. The static
 * setSelected reaches only the combo of the most recently constructed instance.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Dimension;

import javax.swing.JComboBox;

import org.bratezo.util.BasicCombo;

public class YesNoCombo extends BasicCombo
{
  /**
   * The combo owned by this YesNoCombo.
   */
  JComboBox combo = null;

  /**
   * Combo made by the most recent constructor; the static setSelected acts on that one.
   */
  static JComboBox lastCombo = null;
  
  public YesNoCombo()
  {
    setLabel("Select...");

    combo = new JComboBox();
    combo.addItem("");    
    combo.addItem("YES");
    combo.addItem("NO");
    lastCombo = combo;
    
    setDataField(combo);
    setPreferredSize(new Dimension(100, 36));
  }
  
  public void setEnabled(boolean isEnabled)
  {
    combo.setEnabled(isEnabled);
  }
  
  /**
   * null selects the blank entry, false selects NO and true selects YES; null is tested first so
   * the later comparisons can unbox safely.
   */
  public void setSelectedItem(Boolean item)
  {
    if (item == null)
    {
      combo.setSelectedItem("");
    }
    else if  (item == false)
    {
      combo.setSelectedItem("NO");
    }
    else if  (item == true)
    {
      combo.setSelectedItem("YES");
    }
  }
   
  /**
   * Before any instance exists lastCombo is null; the resulting NullPointerException is caught and
   * printed.
   */
  static public void setSelected(String selected)
  {
    try
    {
      lastCombo.setSelectedItem(selected);
    }
    catch (java.lang.NullPointerException npe)
    {
      System.out.println("Failed to set combo using " + selected);
      npe.printStackTrace();
    }
  }

  public int getSelectedIndex()
  {
    return( combo.getSelectedIndex() );
  }

  public String getSelectedValue()
  {
    // Index 0 is the blank entry, so an unchosen combo reports null rather than an empty string.
    if (combo.getSelectedIndex() == 0)
      return null;

    if (combo.getSelectedItem() == null)
      return null;

    return combo.getSelectedItem().toString();
  }

  public void addItem(String code)
  {
    combo.addItem(code);
  }

}
