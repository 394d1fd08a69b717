/*
 * A Swing window, built on EditableBaseTable, that lists laboratory instrument documents from an
 * InstrumentDocumentCollection. It lists every document, or only one instrument's documents if
 * setInstrument was called before initialise. The insert, update and delete buttons pass the
 * selected row to the collection. A spare button becomes "View": it asks for a directory, gets the
 * selected document's File for that directory and opens it in a FileViewerDialog. setDataEditble
 * can switch off the three editing buttons after the window is built.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.core.Common;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.util.FileSelectorDialog;
import org.bratezo.util.FileViewerDialog;

/*
	Table of the documents of laboratory instruments 
*/
public class InstrumentDocumentTable extends EditableBaseTable {

	private static final Logger logger = Logger.getLogger(InstrumentDocumentTable.class.getName());
	private Instrument currentInstrument = null;
	private InstrumentDocumentCollection collection = new InstrumentDocumentCollection();
	private boolean isDataEditable = true;
	
 	/**
 	 * Starts the window on its own with the cross-platform look and feel; if that look and feel
 	 * cannot be set, the error is ignored and the default stays.
 	 */
 	public static void main (String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (javax.swing.UnsupportedLookAndFeelException | 
				 java.lang.ClassNotFoundException | 
				 java.lang.InstantiationException | 
				 java.lang.IllegalAccessException e) {}
		// Logging and Common are set up from files in the user's home directory only when there
		// are no arguments; with any argument, neither is configured here.
		if (args.length == 0) {
			String home = System.getProperty("user.home");
			PropertyConfigurator.configure(home+"/log4j.properties");
			Common.build(home+"/testdbms.conf");
		}
		InstrumentDocumentTable table = new InstrumentDocumentTable();		
		table.initialise();
	}

	public void setInstrument(Instrument c) {
		currentInstrument = c;
	}
	/**
	 * Sets the collection and title before setDataStore, so the table is bound to data that is
	 * already loaded when the window becomes visible.
	 */
	public void initialise() {
		super.initialise();
		setTitle("List of Instrument Documents");
		collection.setParentFrame(this);
		// With no instrument set, every document is listed; setInstrument must be called before
		// initialise to filter.
		if (currentInstrument == null) {
			collection.loadFromPersistentStore();
		} else {
			// setInstrument already loads that instrument's documents, so the load after it reads them
			// again.
			collection.setInstrument(currentInstrument);
			collection.loadDocumentsForInstrument(currentInstrument.getInstrumentID());
			setTitle("List of Documents for Instrument "+currentInstrument.getInstrumentID());
		}
		setDataStore(collection);
		// loadedFrameSizeFromStore is an inherited flag; the 700x400 default applies only when the
		// base class did not restore a saved size.
		if (!loadedFrameSizeFromStore)
			setSize(700,400);
		setVisible(true);
	}
	public void insertButton_actionPerformed(ActionEvent e) {
		// The parent frame is set again before each insert and update, as well as in initialise.
		collection.setParentFrame(this);
		collection.insertRow();
	}
	public void updateButton_actionPerformed(ActionEvent e) {
		// The index of the selected row, from the base table, is passed straight to the
		// collection, which decides what to do with it.
		Integer currentRow = getSelectedRowNumber();
		collection.setParentFrame(this);
		collection.updateRow(currentRow);
	}
	public void deleteButton_actionPerformed(ActionEvent e) {
		// The row is read and deleted only after the base class's confirmation returns true.
		if (super.confirmDelete()) {
			Integer currentRow = getSelectedRowNumber();
			collection.deleteRow(currentRow);
		}
	}	
	@Override
	protected void jbInit() throws Exception {
		super.jbInit();
		// All seven buttons get the same 85 by 27 preferred and maximum size, so they line up
		// evenly.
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
		
		// Only spareButton1 is made visible; spareButton2 is sized but its visibility is left as
		// the base class set it.
		spareButton1.setVisible(true);
		spareButton1.setText("View");
		spareButton1.setToolTipText("View a stored document/file");
		spareButton1.setMnemonic('v');
	}	

	public void spareButton1_actionPerformed(ActionEvent e) {
		// Viewing needs a selected instrument and at least one row; otherwise it does nothing.
		if (currentInstrument == null) return;
		if (collection.getRowCount() == 0) return;
		Integer currentRow = getSelectedRowNumber();
		InstrumentDocument doc = (InstrumentDocument) collection.getSelectedRow(currentRow);
		FileSelectorDialog fsd = new FileSelectorDialog(this, true);
		fsd.initialise();
		fsd.setDefaultDirectory(Common.getReportDirectory());
		fsd.setVisible(true);
		// The directory chosen in the selector is handed to the document, which produces the File
		// to view; a null File means nothing is shown.
		String dest = fsd.getSelectedDirectory();        
		File pdfFile = doc.getDocumentFile(dest);
		FileViewerDialog fvd = new FileViewerDialog(this, true);
		fvd.initialise();
		if (pdfFile != null) {
			try {
				fvd.setFileName(pdfFile.getCanonicalPath());
				fvd.setVisible(true);
			} catch (IOException ioex) {
				// An IOException from resolving the canonical path is only logged, and the viewer
				// is not shown.
				logger.error(ioex);
			}
		}
	}
	/**
	 * Enables or disables insert, update and delete together; export, quit and View are not
	 * affected.
	 */
	public void setDataEditble(boolean dataEditable) {
		isDataEditable = dataEditable;
		insertButton.setEnabled(dataEditable);
		updateButton.setEnabled(dataEditable);
		deleteButton.setEnabled(dataEditable);
	}
}
