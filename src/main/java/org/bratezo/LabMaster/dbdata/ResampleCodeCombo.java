/*
 * Offers resample codes in a labelled combo box. The list is filled from the active codes in the
 * database with a leading blank entry, or from a fixed list of letters when none are active.
 * Callers read the selection either as its display string, with blank turned into null, or as the
 * matching ResampleCode.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JComboBox;

import org.bratezo.LabMaster.dbms.ResampleCode;
import org.bratezo.util.BasicCombo;

public class ResampleCodeCombo extends BasicCombo {
  private ArrayList<ResampleCode> codes = null;
  private JComboBox resampleCombo       = null;

  public ResampleCodeCombo() {
    this.setLabel("Resample");

    /* load the resample codes, falling back to a fixed list if none are active */
    resampleCombo = new JComboBox();
    codes  = ResampleCode.selectAllActiveCodes();
    // The fallback list has no blank first item, so index 0 is "N" there and getSelectedCode finds
    // no code object.
    if (codes == null || codes.size() <= 0) {
        resampleCombo.addItem("N");
        resampleCombo.addItem("Y");
        resampleCombo.addItem("D");
        resampleCombo.addItem("W");
        resampleCombo.addItem("I");
        resampleCombo.addItem("L");
        resampleCombo.addItem("R");
        resampleCombo.addItem("E");
    } else {
      // The blank at index 0 shifts each code down by one, so combo index i holds codes.get(i -
      // 1).
      resampleCombo.addItem("");
      for (int i = 0; i < codes.size(); i++) {
        ResampleCode ps = codes.get(i);
        resampleCombo.addItem(ps.getResampleCode());
      }
    }
    resampleCombo.setForeground(Color.BLACK);
    this.setDataField(resampleCombo);
    this.setPreferredSize(new Dimension(65, 36));
  }

  public void clearField() {
    resampleCombo.setSelectedIndex(0);
  }

  @Override
  public int getSelectedIndex() { return resampleCombo.getSelectedIndex(); }

  public ResampleCode getSelectedCode() {
    ResampleCode profileCode;
    int selectedIndex = resampleCombo.getSelectedIndex();
    // For example, index 3 returns codes.get(2). Index 0, an index past the list, or a null or
    // empty code list gives null.
    if ( selectedIndex > 0 && codes != null && selectedIndex <= codes.size()) {
      profileCode = codes.get(selectedIndex - 1);
      return profileCode;
    } else return null;
  }
  
  @Override
  public Object getSelectedItem() { 
    Object selected = resampleCombo.getSelectedItem();
    if (selected != null) {
      // Items are cast to String, so only string items belong in this combo.
      if (((String) selected).trim().isEmpty()) return null;
      else return resampleCombo.getSelectedItem();
    } else return null;
  }

  public void setSelectedItem(String item) { resampleCombo.setSelectedItem(item); }

  public void setEditable(boolean isEditable) {
    resampleCombo.setEditable(isEditable);
    this.setEnabled(isEditable);
  }
  @Override
  public void setEnabled(boolean isEditable) { resampleCombo.setEnabled(isEditable); }
}
