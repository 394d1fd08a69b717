/*
 * Offers a combo box of active instrument IDs and, when the user picks one, loads that instrument
 * by ID. It then shows the instrument's description in an optional linked field and tells an
 * optional kit selector to list kits for the instrument's type. Both linked widgets are plugged in
 * through setters after construction and are skipped while null, and the last looked-up instrument
 * is kept for getSelectedInstrument.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComboBox;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.dbms.Instrument;
import org.bratezo.util.BasicCombo;
import org.bratezo.util.basicField;

public class InstrumentSelectorCombo extends BasicCombo {
	
	private static Logger  logger = Logger.getLogger(InstrumentSelectorCombo.class.getName());
	
	private JComboBox          dataCombo = null;
	private basicField         descriptionField = null;
	private Instrument        currentSelection = null;
	
	private ConsumableKitSelector kitSelector = null;
	//Constructor

	public InstrumentSelectorCombo() {
		super();
		setLabel("Instrument");
		dataCombo = new JComboBox<> ();
		ArrayList <Instrument> codes = Instrument.selectAllActiveCodes();
		if (codes != null && codes.size() > 0) {
			// A blank first entry makes index 0 mean no choice, which clearField relies on; with
			// no active instruments the only entry is UNKNOWN.
			dataCombo.addItem("");
			for (int i = 0 ; i < codes.size() ; i++) {
				Instrument ps = codes.get(i);
				dataCombo.addItem(ps.getInstrumentID());
			}
		} else {
			dataCombo.addItem("UNKNOWN");			
		}
		
		// The listener is attached only after the items are added, so the automatic selection of
		// the first item during filling triggers no lookup.
		dataCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				comboStateChanged(evt);
			}});
		setOrientation(0);
		setDataField(dataCombo);

		setPreferredSize(new Dimension (60,36));
	}

	private void comboStateChanged(ItemEvent evt) {
		// Only SELECTED events are handled, so the DESELECTED event for the previous item is
		// ignored; a failed lookup still overwrites currentSelection with null.
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			String code = (String) dataCombo.getSelectedItem();
			if (code != null) {
				currentSelection = Instrument.selectByID(code);
				if (currentSelection != null) {
					if (descriptionField != null) 	
						descriptionField.setText(currentSelection.getDescription());

					if (kitSelector != null) {
						kitSelector.setEnabled(true);
						kitSelector.selectKitsForInstrumentType(
								currentSelection.getInstrumentTypeCode());
					}
				} else {
					logger.trace("No instrument with code "+ code);					
				}
			} else {
				logger.trace("Code is null, no lookup.");				
			}
		}
	}

	public void setKitSelector (ConsumableKitSelector ks) {
		this.kitSelector = ks;
	}

	public void setDescriptionDisplayField (basicField f) {
		this.descriptionField = f;
	}

	public void clearField () {
		dataCombo.setSelectedIndex(0);
	}

	@Override
	public int getSelectedIndex () {
		return dataCombo.getSelectedIndex();
	}
	
	public void setSelectedItem (String item) {
		dataCombo.setSelectedItem(item);
	}

	public Instrument getSelectedInstrument() {
		return this.currentSelection;
	}

	public void setEditable(boolean isEditable) {
		this.setEnabled(isEditable);
	}

	@Override
	public void setEnabled (boolean isEditable) {
		dataCombo.setEnabled(isEditable);
	}

}
