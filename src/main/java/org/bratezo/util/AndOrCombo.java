/*
 * Two-choice AND/OR selector: it fills its own combo with AND and OR, preselects OR, hands that
 * combo to the inherited labelled panel, and reads and sets the choice on that combo directly.
 */
package org.bratezo.util;

import javax.swing.JComboBox;

public class AndOrCombo extends BasicCombo {
    JComboBox Combo = new JComboBox();
    public AndOrCombo() {
        setLabel("");
        Combo.addItem("AND"); Combo.addItem("OR");
        Combo.setSelectedIndex(1);
        setDataField(Combo);
    }
    public int getSelectedIndex(){return Combo.getSelectedIndex();}
    /**
     * Throws NullPointerException if the selection was cleared, for example by
     * setSelectedIndex(-1).
     */
    public String getSelectedValue(){return Combo.getSelectedItem().toString();}
    public void setSelectedIndex(int indx){Combo.setSelectedIndex(indx);}
    public void setSelectedItem(String item){Combo.setSelectedItem(item);}
}
