/*
 * Provides a labelled combo of patient status codes, filled once at construction from
 * PatientStatus.selectAll. When that returns null or an empty list, a fixed list of seven codes is
 * used instead. Selection is set or read as the code text.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JComboBox;

import org.bratezo.LabMaster.dbms.PatientStatus;
import org.bratezo.util.BasicCombo;

public class statusCombo extends BasicCombo
{
  private JComboBox combo = null;
  
  public statusCombo()
  {
    setLabel("Select...");

    combo = new JComboBox();
    
    ArrayList<PatientStatus> codes = PatientStatus.selectAll();
    // Both a null result and an empty list lead to the fixed defaults.
    if (codes != null && codes.size() > 0)
    {
      for (int i = 0; i < codes.size(); i++)
      {
        PatientStatus ps = codes.get(i);
        combo.addItem(ps.getStatusCode());
      }
    }
    else
    {
      // No codes in database - use hard-coded defaults
      combo.addItem("ALIVE");  
      combo.addItem("DEAD");  
      combo.addItem("ISTATE");  
      combo.addItem("OS");  
      combo.addItem("ACTIVE");  
      combo.addItem("ACTNOT");  
      combo.addItem("UNKNOWN");
    }
    setDataField(combo);
    setPreferredSize(new Dimension(80, 36));
  }
  
  public void setSelected(String selected)
  {
    try
    {
      // For a non-editable JComboBox, a value that is not in the list leaves the current selection
      // unchanged.
      combo.setSelectedItem(selected);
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
    if (combo.getSelectedItem() == null)
      return null;

    return combo.getSelectedItem().toString();
  }

  public void addItem(String code)
  {
    combo.addItem(code);
  }

  /**
   * idx must lie between -1 and the item count minus 1; JComboBox throws IllegalArgumentException
   * otherwise.
   */
  public void setSelectedIndex(int idx)
  {
    combo.setSelectedIndex(idx);
  }
}
