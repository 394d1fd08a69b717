/*
 * A labelled combo box with fixed entries: blank, "M" and "F". setSex upper-cases its input so
 * that "m" selects "M", and null selects the blank row. getSelectedValue returns null for the
 * blank row or no selection, while getText returns the displayed string, which is "" for the
 * blank.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JComboBox;

import org.bratezo.util.BasicCombo;

/**
 * SexField is a sex combobox control built with standard
 * format. i.e. BasicCombo with a label. The values are hard-coded.
 */
public class SexField extends BasicCombo
{
    private JComboBox sexCombo = null;

    public SexField()
    {
        super();
        setLabel("Sex");
        sexCombo = new JComboBox();
        sexCombo.addItem("");
        sexCombo.addItem("M");
        sexCombo.addItem("F");
        
        sexCombo.setForeground(Color.BLACK);
        
        setDataField(sexCombo);
        setPreferredSize(new Dimension(65  , 36));
    }

    public void clearField()
    {
		sexCombo.setSelectedIndex(0);
    }

    public void setEditable(boolean isEditable)
    {
		// Editability is mapped onto enabling the combo box.
		setEnabled(isEditable);
    }

    public void setEnabled(boolean isEditable)
    {
		sexCombo.setEnabled(isEditable);
    }

    public void setSex(String sex)
    {
    	// Any value other than M, F or blank matches no entry and leaves the selection as it was.
    	if (sex == null)
    		sexCombo.setSelectedItem("");
    	else
    		sexCombo.setSelectedItem(sex.toUpperCase());
    }
    
    public String getText()
    {
    	return sexCombo.getSelectedItem().toString();
    }
    
    public int getSelectedIndex()
    {
    	return sexCombo.getSelectedIndex();
    }
    
    public String getSelectedValue()
    {
    	// Index 0 is the blank row, so it is reported as no value rather than "".
    	if (sexCombo.getSelectedIndex() == 0)
    		return null;
    	else if (sexCombo.getSelectedItem() == null)
    		return null;
    	else
    		return sexCombo.getSelectedItem().toString();
    }
}
