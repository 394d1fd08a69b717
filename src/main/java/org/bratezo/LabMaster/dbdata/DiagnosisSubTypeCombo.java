/*
 * Wraps a JComboBox of sub-codes for one diagnosis code and shows the description of the selected
 * sub-code in an optional display field. setSubTypesForDiagnosis fills the combo from a list of
 * Diagnosis rows in list order, so the item listener can map a selected index straight back to its
 * row. setSelectedDiagnosis reloads that list for a diagnosis's code before selecting its
 * sub-code.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.dbms.Diagnosis;
import org.bratezo.util.BasicCombo;
import org.bratezo.util.basicField;

public class  DiagnosisSubTypeCombo extends BasicCombo
{
	private static Logger logger = Logger.getLogger(DiagnosisSubTypeCombo.class.getName());
	private basicField nameDisplayField = null;
	private JComboBox combo = null;
	/**
	 * Rows whose sub-codes fill the combo in the same order; null until setSubTypesForDiagnosis
	 * runs, so the initial *ALL* item shows no description.
	 */
	private ArrayList<Diagnosis> diagnosisSet = null;
	private Diagnosis selectedDiagnosis = null;


	public DiagnosisSubTypeCombo()
	{
		this.setLabel("S/Type");
		
		combo = new JComboBox();
		combo.addItemListener(new ItemListener()
							  {
								public void itemStateChanged(ItemEvent evt)
								{
								  comboStateChanged(evt);
								}
							  });
		combo.addItem("*ALL*");
		combo.setForeground(Color.BLACK);
		this.setDataField(combo);
		this.setPreferredSize(new Dimension(80,36));
	}

	public void setDiagnosisSubType(String diagnosisSubCode)
	{
		setSelectedItem(diagnosisSubCode);

	}

	private void comboStateChanged(ItemEvent evt)
	{
		if (evt.getStateChange() == ItemEvent.SELECTED)
		{
			// The bounds check guards the row lookup; selecting index 1 of a two-row set, for
			// example, shows the second row's description.
			if (diagnosisSet !=null && diagnosisSet.size()>0 && combo.getSelectedIndex() > -1 && combo.getSelectedIndex() < diagnosisSet.size())
			{
				Diagnosis d = diagnosisSet.get(combo.getSelectedIndex());
				setDescription(d.getDescription());
			}
		}
		else
			setDescription("");
	}
	public void clearField()
	{
		// Index 0 exists only while the combo holds items; an empty sub type set leaves it empty.
		if (combo.getItemCount() > 0)
			combo.setSelectedIndex(0);
	}

	public int getSelectedIndex()
	{
		return combo.getSelectedIndex();
	}
	/**
	 * Selects only an item already in the model, compared after trimming; an unknown value leaves
	 * the current selection in place, and null clears it.
	 */
	public void setSelectedItem( String item)
	{
		if (item == null)
		{
			combo.setSelectedItem(null);
		}
		else
		{
			item = item.trim();

			ComboBoxModel cm = combo.getModel();

			for (int i = 0; i < cm.getSize(); i++)
			{
				if (cm.getElementAt( i ).equals( item ))
				{
					combo.setSelectedItem(item);
					return;
				}
			}
		}
	}

	public void setEditable( boolean isEditable )
	{
		combo.setEditable( isEditable );
		this.setEnabled(isEditable);
	}
	public void setEnabled( boolean isEditable )
	  {
		  combo.setEnabled(isEditable);
	  }

	public void setDisplayField(basicField name )
	  {
		  nameDisplayField = name;
	  }
	public void setDescription( String desc )
	  {
		if (nameDisplayField != null)
		  nameDisplayField.setText(desc);
	  }


	/**
	 * An empty or null set empties the current combo in place; otherwise a new JComboBox with its
	 * own listener replaces the data field, so the *ALL* item is gone.
	 */
	public void setSubTypesForDiagnosis( ArrayList<Diagnosis> set)
	{
		this.diagnosisSet = set;
		if (diagnosisSet == null || diagnosisSet.size()==0)
		{
			combo.removeAllItems();
			combo.validate();
		}
		else
		{
			combo = new JComboBox();

			for (int i=0; i< set.size(); i++)
			{
				Diagnosis d = set.get(i);
				combo.addItem(d.getSubCode());
			}
			combo.validate();
			combo.addItemListener(new ItemListener()
								  {
									public void itemStateChanged(ItemEvent evt)
									{
									  comboStateChanged(evt);
									}
								  });


			this.setDataField(combo);
		}
	}

	/**
	 * A diagnosis with code A1 and sub-code 02, for example, loads every A1 row and then selects
	 * 02.
	 */
	public void setSelectedDiagnosis( Diagnosis selected )
	{
		this.selectedDiagnosis = selected;

		if ( selectedDiagnosis != null)
		{
			setSubTypesForDiagnosis(Diagnosis.selectByDiagnosisCode(selectedDiagnosis.getDiagnosisCode()));
			setSelectedItem(selectedDiagnosis.getSubCode());
		}
		else
			this.setSelectedItem(null);

	}

}
