/*
 * Provides an upper-case medical record number text field whose double left click or right click
 * calls a lookup that only shows a message saying the function is unavailable.
 */
package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.bratezo.LabMaster.Common;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

public class MRNField extends basicField {
	
	
	private SettableCaseJTextField x   = new SettableCaseJTextField("UPPER");
	private String             codeText = "";
	private basicField         displayField = null;
	// Constructor
	public MRNField() {
		setText("");
		setToolTipText("Enter medical record number if known");
		setLabel("MRN");
		x.setColumns(6);
		x.setBackground(Color.cyan);
		
		x.addMouseListener(new MouseAdapter() { 
			public void mouseClicked(MouseEvent e) {
				this_mouseClicked(e);
			}});
				
		setDataField(x);		
	}
	
	
	void this_mouseClicked(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			if (e.getClickCount() == 2) {
				lookup();
			} 
		}
		if (SwingUtilities.isMiddleMouseButton(e)) {
		}
		if (SwingUtilities.isRightMouseButton(e)) {
			lookup();	
		}
		
	}
	
	/**
	 * No search is performed; every click that reaches here shows the same message through Common.
	 */
	private void lookup() {
		Common.showMessage("This function is not currently available.");
	}
	
}
