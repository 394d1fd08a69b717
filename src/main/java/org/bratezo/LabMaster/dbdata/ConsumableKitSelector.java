/*
 * Offers a combo box of consumable kits, each row shown as "lot code - description", and keeps the
 * ConsumableKit that matches the chosen row. Rows are loaded from all active kits at construction
 * and can be reloaded for one instrument type. When kits are found a blank first row comes before
 * them; otherwise there is a single UNKNOWN row. A selection listener maps the selected index back
 * into the kits list and copies the kit's description to an optional display field.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComboBox;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.dbms.ConsumableKit;
import org.bratezo.util.BasicCombo;
import org.bratezo.util.basicField;

/**
 * Combo selector for choosing consumable kits
 */
public class ConsumableKitSelector extends BasicCombo {
    private static Logger       logger 			= Logger.getLogger(InstrumentSelectorCombo.class.getName());

    private JComboBox           dataCombo       = null;
    private basicField          descriptionField = null;        // Displays the description of the general consumables kit
    
    /**
     * Kit for the chosen row; set to null when the blank or UNKNOWN row is selected, and returned
     * by getSelectedKit.
     */
    private ConsumableKit       currentSelection = null;
    /**
     * Same order as the combo rows from index 1 onward; the listener relies on this to map an
     * index to a kit.
     */
    private ArrayList<ConsumableKit> kits 		= null;
    
    public ConsumableKitSelector() {
        setLabel("Kit Lot");
        
        dataCombo = new JComboBox();

		kits = ConsumableKit.selectAllActiveCodes();

		// A null or empty result gives only the UNKNOWN row with no blank row, so index 0 is
		// UNKNOWN in that case.
		if ((kits != null) && (kits.size() > 0)) {
			dataCombo.addItem("");
	        for (int i = 0;  i < kits.size(); i++) {
	            ConsumableKit ps = kits.get(i);
	            dataCombo.addItem(ps.getLotCode() + " - " + ps.getDescription());
	        }
        } else {
        	// Insert default row
        	dataCombo.addItem("UNKNOWN");
        }

        
		dataCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				comboStateChanged(evt);
			}
		});

        setOrientation(0);    
        setDataField(dataCombo);
		setPreferredSize(new Dimension(60, 36));

    }

    
    public void selectKitsForInstrumentType(String type) {
    	// Rows are rebuilt from the kits for the given type in the same blank-plus-kits or UNKNOWN
    	// layout as the constructor.
    	dataCombo.removeAllItems();
    	
    	kits = ConsumableKit.selectByInstrumentType(type);
    	
		if ((kits != null) && (kits.size() > 0)) {
			dataCombo.addItem("");
	        for (int i = 0;  i < kits.size(); i++) {
	            ConsumableKit ps = kits.get(i);
	            dataCombo.addItem(ps.getLotCode() + " - " + ps.getDescription());
	        }
        } else {
        	// Insert default row
        	dataCombo.addItem("UNKNOWN");
        }

        
		dataCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				comboStateChanged(evt);
			}
		});

    }
    
	private void comboStateChanged(ItemEvent evt) {
		
	    // Only SELECTED events act; the matching DESELECTED event for the previous row is ignored.
	    if (evt.getStateChange()== ItemEvent.SELECTED ) {
			String code = (String)dataCombo.getSelectedItem();
	        
	        if (code != null) {
	            logger.debug("Got code " + code);
	            // The blank and UNKNOWN rows clear currentSelection.
	            if (code.equalsIgnoreCase("UNKNOWN") || code.trim().isEmpty()) {
	                currentSelection = null;
	                return;
	            }
	            
                // Index 0 is the blank row, so kits are offset by one
                if (dataCombo.getItemCount() > 0) {
                    // Example: with rows "", "L1 - A" and "L2 - B", selecting index 2 gives
                    // kits.get(1), the L2 kit.
                    currentSelection = kits.get(dataCombo.getSelectedIndex() - 1);
                }
                
                if (currentSelection != null) {
                    if (descriptionField != null) {
                        descriptionField.setText(currentSelection.getDescription());
                    }
                } else {
		            logger.trace("No kit with code " + code);
                }
	        } else {
	            logger.trace("Code is null, no lookup.");
	        }

	    }
	}
	
	/** Set a field for descriptions of kits
	 */
	public void setDescriptionDisplayField(basicField f) {
	    descriptionField = f;
	}

	
	public void clearField() {
		// Index 0 is the blank or UNKNOWN row; when this changes the selection, the listener sets
		// currentSelection to null.
		dataCombo.setSelectedIndex(0);
	}

	public int getSelectedIndex() {
		return dataCombo.getSelectedIndex();
	}
	
	public void setSelectedItem(String item) {
		dataCombo.setSelectedItem(item);
	}
	
    public ConsumableKit getSelectedKit() {
        return currentSelection;
    }
    

    public void setEditable(boolean isEditable) {
    	// Editing and enabling are the same thing here: both only switch the combo on or off.
    	setEnabled(isEditable);
    }

    public void setEnabled(boolean isEditable) {
        dataCombo.setEnabled(isEditable);
    }
    
    
}
