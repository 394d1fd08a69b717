package org.bratezo.flotsam.dbms;

import javax.swing.JComboBox;

import org.bratezo.util.BasicCombo;

/**
 * Combo box listing the object sub-types offered when loading.
 */
public class ObjectSubTypes extends BasicCombo {
	/**
	 * The combo owned by this ObjectSubTypes.
	 */
	JComboBox typeCombo = null;
	public ObjectSubTypes() {
		super();
		setLabel("Object Sub-Type");
		typeCombo = new JComboBox();
		typeCombo.addItem("FULLSCREEN");
		typeCombo.addItem("BUTTON");
		// The item order fixes the indices, and ObjectStorePanel relies on index 2 being "OTHER".
		typeCombo.addItem("OTHER");
		setDataField(typeCombo);
	}

	/**
	 * sets the index to be selected in the combo box
	 */
	public void setSelectedIndex(int index) {
		typeCombo.setSelectedIndex(index);
	}
	/**
	 * sets the item to be selected in the combo box
	 */
	public void setSelectedItem(String item) {
		typeCombo.setSelectedItem(item);
	}
	/**
	 * returns the index of the item selected in the combo box
	 */
	public int getSelectedIndex() {
		return typeCombo.getSelectedIndex();
	}
}
