/*
 * Shows patient documents in a frame whose insert, update, delete and view buttons act on the
 * selected row of one shared PatientDocumentCollection. Calling setPatient before initialise
 * limits the list to that patient. Without it, every document is loaded. Inserting with no patient
 * set first asks for a patient ID and then switches the frame and collection to that patient. The
 * View button is spareButton1, set up in jbInit: it asks for a directory, gets the file from the
 * selected document and opens it in a viewer.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.core.Common;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.util.FileSelectorDialog;
import org.bratezo.util.FileViewerDialog;

/*
	Class for making table of Patient Document details 
*/
public class PatientDocumentTable extends EditableBaseTable {

	private static final Logger logger = Logger.getLogger(PatientDocumentTable.class.getName());
	private Patient currentPatient = null;
	private PatientDocumentCollection collection = new PatientDocumentCollection();
	private boolean isDataEditable = true;
	
 	/**
 	 * Standalone launcher. With no arguments it reads the logging and application configuration
 	 * from files in the user's home directory and opens an unfiltered list. A failure to set the
 	 * look and feel is ignored and the default look stays.
 	 */
 	public static void main (String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (javax.swing.UnsupportedLookAndFeelException | 
				 java.lang.ClassNotFoundException | 
				 java.lang.InstantiationException | 
				 java.lang.IllegalAccessException e) {}
		if (args.length == 0) {
			String home = System.getProperty("user.home");
			PropertyConfigurator.configure(home+"/log4j.properties");
			Common.build(home+"/divegear.conf");
		}
		PatientDocumentTable table = new PatientDocumentTable();		
		table.initialise();
	}

	/**
	 * Only affects loading when called before initialise. Calling it later does not reload rows or
	 * update the collection's patient.
	 */
	public void setPatient(Patient c) {
		currentPatient = c;
	}
	public void initialise() {
		super.initialise();
		setTitle("List of Patient Documents");
		// The collection uses this frame as the parent of its dialogs and messages.
		collection.setParentFrame(this);
		if (currentPatient == null) {
			collection.loadFromPersistentStore();
		} else {
			// Records the patient, which insertRow and updateRow need, and loads that patient's
			// rows. The next line queries the same rows again.
			collection.setPatient(currentPatient);
			collection.loadDocumentsForPatient(currentPatient.getPatientID());
			setTitle("List of Documents for Patient "+currentPatient.getPatientID());
		}
		setDataStore(collection);
		// The 700x400 default applies only when the base table did not restore a saved frame size.
		if (!loadedFrameSizeFromStore)
			setSize(700,400);
		setVisible(true);
	}
	/**
	 * With no patient set (opened from the menu), asks for the patient the new document belongs
	 * to; an unknown patient ID is refused.
	 */
	public void insertButton_actionPerformed(ActionEvent e) {
		collection.setParentFrame(this);
		if (currentPatient == null) {
			// Cancel or blank input returns with nothing changed. A known ID points this frame and
			// the collection at that patient for the rest of its life, replacing the unfiltered
			// list with that patient's documents.
			String id = JOptionPane.showInputDialog(this, "Enter the ID of the patient the document belongs to");
			if (id == null || id.trim().isEmpty()) return;
			Patient p = Patient.selectByID(id.trim());
			if (p == null) {
				Common.showMessage(this, "Unknown Patient", "There is no patient with ID " + id.trim() + ".");
				return;
			}
			setPatient(p);
			collection.setPatient(p);
			setTitle("List of Documents for Patient " + p.getPatientID());
		}
		collection.insertRow();
	}
	public void updateButton_actionPerformed(ActionEvent e) {
		// The Integer is unboxed to an int for updateRow.
		Integer currentRow = getSelectedRowNumber();
		collection.setParentFrame(this);
		collection.updateRow(currentRow);
	}
	public void deleteButton_actionPerformed(ActionEvent e) {
		if (super.confirmDelete()) {
			// The selected row is read only after the user confirms the delete.
			Integer currentRow = getSelectedRowNumber();
			collection.deleteRow(currentRow);
		}
	}	
	@Override
	protected void jbInit() throws Exception {
		super.jbInit();
		// All seven buttons get the same 85x27 maximum and preferred size so they line up at one
		// width.
		int maxSize = 85;
		int prefSize = 85;
		insertButton.setMaximumSize(new Dimension(maxSize,27));
		insertButton.setPreferredSize(new Dimension(prefSize,27));
		updateButton.setMaximumSize(new Dimension(maxSize,27));
		updateButton.setPreferredSize(new Dimension(prefSize,27));
		deleteButton.setMaximumSize(new Dimension(maxSize,27));
		deleteButton.setPreferredSize(new Dimension(prefSize,27));
		exportButton.setMaximumSize(new Dimension(maxSize,27));
		exportButton.setPreferredSize(new Dimension(prefSize,27));
		quitButton.setMaximumSize(new Dimension(maxSize,27));
		quitButton.setPreferredSize(new Dimension(prefSize,27));
		spareButton1.setMaximumSize(new Dimension(maxSize,27));
		spareButton1.setPreferredSize(new Dimension(prefSize,27));
		spareButton2.setMaximumSize(new Dimension(maxSize,27));
		spareButton2.setPreferredSize(new Dimension(prefSize,27));
		
		// spareButton1 becomes the View button handled by spareButton1_actionPerformed.
		spareButton1.setVisible(true);
		spareButton1.setText("View");
		spareButton1.setToolTipText("View a stored document/file");
		spareButton1.setMnemonic('v');
	}	

	public void spareButton1_actionPerformed(ActionEvent e) {
		// Viewing needs a selected row; otherwise it does nothing.
		if (collection.getRowCount() == 0) return;
		Integer currentRow = getSelectedRowNumber();
		if (currentRow == null) return;
		PatientDocument doc = (PatientDocument) collection.getSelectedRow(currentRow);
		// The chosen directory is passed to getDocumentFile. When that returns null, the viewer is
		// built but never shown.
		FileSelectorDialog fsd = new FileSelectorDialog(this, true);
		fsd.initialise();
		fsd.setDefaultDirectory(Common.getReportDirectory());
		fsd.setVisible(true);
		String dest = fsd.getSelectedDirectory();        
		File pdfFile = doc.getDocumentFile(dest);
		FileViewerDialog fvd = new FileViewerDialog(this, true);
		fvd.initialise();
		if (pdfFile != null) {
			try {
				fvd.setFileName(pdfFile.getCanonicalPath());
				fvd.setVisible(true);
			} catch (IOException ioex) {
				logger.error(ioex);
			}
		}
	}
	/**
	 * Enables or disables insert, update and delete together, and the View button stays usable
	 * either way.
	 */
	public void setDataEditble(boolean dataEditable) {
		isDataEditable = dataEditable;
		insertButton.setEnabled(dataEditable);
		updateButton.setEnabled(dataEditable);
		deleteButton.setEnabled(dataEditable);
	}
}
