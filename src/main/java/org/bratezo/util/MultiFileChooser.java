/*
 * A file chooser labelled Select whose approval fires the chosen file as a property change and an
 * action event.
 */
package org.bratezo.util;

import javax.swing.JFileChooser;

public class MultiFileChooser extends JFileChooser {

	public MultiFileChooser(){
		setApproveButtonText("Select");
	}

	public void approveSelection() {
			firePropertyChange(APPROVE_SELECTION, null, getSelectedFile());
			fireActionPerformed(APPROVE_SELECTION);
	}


}
