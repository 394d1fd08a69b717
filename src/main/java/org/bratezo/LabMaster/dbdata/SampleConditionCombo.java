/*
 * A labelled combo box for choosing a sample condition code. At construction it loads the active
 * codes from SampleCondition and shows a blank row followed by "code description" for each one.
 * When no codes load, it shows a blank row and a fixed list of code strings instead. Because the
 * blank sits at index 0, combo index i maps to codes entry i-1, so codes and the combo rows must
 * stay in the same order.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JComboBox;

import org.bratezo.LabMaster.dbms.SampleCondition;
import org.bratezo.util.BasicCombo;

public class SampleConditionCombo extends BasicCombo
{
	private JComboBox dataCombo = null;
	/**
	 * The loaded codes are kept so that a selected row can be turned back into its bare code
	 * rather than the displayed text.
	 */
	private ArrayList<SampleCondition> codes = null;

	public SampleConditionCombo()
	{
		super();
		setLabel("Condition");
		dataCombo = new JComboBox();
		
		codes =  SampleCondition.selectAllActiveCodes();
		
		if (codes != null && codes.size() > 0)
		{
			// add a blank
			dataCombo.addItem("");
			
			for (int i = 0; i < codes.size(); i++)
			{
				SampleCondition ps = codes.get(i);
				// Trimming removes the trailing space when a description is empty.
				String text = ps.getSampleCondition() + " " + ps.getDescription();
				
				dataCombo.addItem(text.trim());
			}
		}
		else
		{
			dataCombo.addItem(""); 
			dataCombo.addItem("LATE");
			dataCombo.addItem("DATE");
			dataCombo.addItem("CONT");
			dataCombo.addItem("STIL");
			dataCombo.addItem("PCONT");
		}
		
		setDataField(dataCombo);
		setPreferredSize(new Dimension(125  , 36));
	}

	public int getSelectedIndex()
	{
		return dataCombo.getSelectedIndex();
	}
	
	public String getSelectedItem()
	{
		// Index 0 (the blank) and -1 (no selection) both give null.
		if (dataCombo.getSelectedIndex() > 0)
		{
			// no codes loaded: the combo holds the fallback code strings
			if (codes == null || codes.isEmpty())
			{
				return (String) dataCombo.getSelectedItem();
			}

			int row = dataCombo.getSelectedIndex() - 1;
			SampleCondition selected = codes.get(row);
		
			return selected.getSampleCondition(); 
		}
		
		return null;
	}

	public void setSelectedItem(String item)
	{
		if (item == null || item.equalsIgnoreCase(""))
		{
			dataCombo.setSelectedIndex(0);
		}
		else
		{
			if (codes != null && codes.size() > 0)
			{
				for (int i = 0; i < codes.size(); i++)
				{
					SampleCondition selected = codes.get(i);

					// The match is case-insensitive on the code only. An item that matches nothing
					// leaves the current selection as it was.
					if (selected.getSampleCondition().equalsIgnoreCase(item))
					{
						dataCombo.setSelectedIndex(i + 1); // the first entry is blank
						return;
					}
				}
			}
			else
			{
				// In fallback mode the string is selected directly and must equal one of the fixed
				// entries.
				dataCombo.setSelectedItem(item);
				return;
			}
		}
	}

	public void setEditable(boolean isEditable)
	{
		dataCombo.setEditable(isEditable);
	}

	public void setEnabled(boolean isEditable)
	{
		dataCombo.setEnabled(isEditable);
	}

	public void clearField()
	{
		dataCombo.setSelectedIndex(0);
	}
}
