/*
 * A labelled combo box listing the active sample type IDs from SampleTypeCodes after a leading
 * blank row; with no codes, only the blank row appears. Selection works on the displayed ID
 * string, so getSelectedItem returns the ID itself, "" for the blank row, and null when nothing is
 * selected.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JComboBox;

import org.bratezo.LabMaster.dbms.SampleTypeCodes;
import org.bratezo.util.BasicCombo;

/**
 * SampleTypeCodesCombo is a SampleTypeCodes combobox control built with standard
 * format. i.e. BasicCombo with a label. 
 *
 */
public class SampleTypeCodesCombo extends BasicCombo
{
        JComboBox combo = null;

    public SampleTypeCodesCombo()
    {
        super();
        setLabel("Sample Type");
	combo = new JComboBox();
        	
        ArrayList<SampleTypeCodes> codes =  SampleTypeCodes.selectAllActiveCodes();
	
	if (codes != null && codes.size() > 0)
	{
                // add a blank
                combo.addItem("");

                for (int i = 0; i < codes.size(); i++)
                {
                    SampleTypeCodes ps = codes.get(i);
                    combo.addItem(ps.getSampleTypeID());
                }
        }
        else
        {
      		combo.addItem(""); 
        }
	
        setDataField(combo);
        setPreferredSize(new Dimension(65  , 36));
    }

    public void clearField()
    {
		// Index 0 is always the blank row, which exists in both construction branches.
		combo.setSelectedIndex(0);
    }

    public String getSelectedItem()
    {
		if (combo.getSelectedItem() != null)
			return (String)combo.getSelectedItem();
		else
			return null;	
    }
    
    public int getSelectedIndex()
    {
		return combo.getSelectedIndex();	
    }

    public void setSelectedItem(String item)
    {
		// The item must equal a listed ID; any other string leaves the selection unchanged, since
		// the combo box is not editable.
		combo.setSelectedItem(item);
    }

    public void setEditable(boolean isEditable)
    {
		// Editability is mapped onto enabling, so a read-only combo box is also greyed out.
		setEnabled(isEditable); 
    }

    public void setEnabled(boolean isEditable)
    {
		combo.setEnabled(isEditable);
	}
}
