package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.forms.LoadMetadataValuesForm;
import org.bratezo.table.BaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

/**
 * This is the physical table that looks at the upload headers data and
 * displays a list of them. From a selected header the associated results,
 * QA data and metadata can be opened.
 */
public class LoadHeaderTable extends BaseTable {

	/** The collection of load headers attached to this table. */
	LoadHeaderCollection collection = new LoadHeaderCollection();

	/**
	 * With no arguments the logging and database settings are read from files in the user's home
	 * directory; any argument skips that setup.
	 */
	public static void main(String [] args) {
		if (args.length == 0) {
			String $HOME = System.getProperty("user.home");
			PropertyConfigurator.configure( $HOME + "/log4j.properties");
			Common.build( $HOME + "/testdbms.conf");
		}

		LoadHeaderTable table = new LoadHeaderTable();
		table.initialise();
	}

	public void initialise() {
		super.initialise();
		setTitle("List of Load Header Records");

		collection.setParentFrame(this);
		// The rows are loaded before setDataStore attaches the collection, because the plain
		// loader fires no change event.
		collection.loadFromPersistentStore();
		setDataStore(collection);

		// Allows string columns to be overridden to upper case
		StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"), collection);
		// The upper case editor is attached to column 0 only.
		TableColumnModel tm = getTable().getColumnModel();
		tm.getColumn(0).setCellEditor(us);

		if (! loadedFrameSizeFromStore) {
			setSize(700,400);
		}

		// Headers are read only here, so the standard insert, update and delete buttons are hidden
		// and the three spare buttons open related data instead.
		insertButton.setVisible(false);
		updateButton.setVisible(false);
		deleteButton.setVisible(false);

		spareButton1.setText("Results");
		spareButton1.setMnemonic('r');
		spareButton1.setVisible(true);
		spareButton1.setEnabled(true);
		spareButton2.setText("QA Data");
		spareButton2.setMnemonic('d');
		spareButton2.setVisible(true);
		spareButton2.setEnabled(true);
		spareButton3.setText("Metadata");
		spareButton3.setMnemonic('m');
		spareButton3.setVisible(true);
		spareButton3.setEnabled(true);

		setVisible(true);
	}

	public void insertButton_actionPerformed(ActionEvent e) {
		collection.setParentFrame(this);
		collection.addRow(collection.getRowCount());
	}

	public void updateButton_actionPerformed(ActionEvent e) {
		Integer currentRow = getSelectedRowNumber();
		collection.setParentFrame(this);
		// This reaches updateRow, which always throws UnsupportedOperationException; the update
		// button is hidden in initialise.
		collection.updateRow(currentRow);
	}

	public void deleteButton_actionPerformed(ActionEvent e) {
		if (super.confirmDelete()) {
			Integer currentRow = getSelectedRowNumber();
			collection.deleteRow(currentRow);
		}
	}

	/**
	 * The spare button here actions the retrieval of the result data associated with the
	 * selected load header. The selected header is picked up and then the result data table
	 * is opened for looking at the contents of this table.
	 *
	 * @param e The action event that initiated this action we are doing.
	 */
	public void spareButton1_actionPerformed(ActionEvent e) {
		Integer currentRow = getSelectedRowNumber();
		// A null or negative row number means nothing is selected. getSelectedRow can still return
		// null when the index is past the loaded rows.
		if (currentRow != null && currentRow >= 0) {
			LoadHeader row = (LoadHeader) collection.getSelectedRow(currentRow);
			if (row == null) {
				Common.showMessage(this, "No Data", "There is no row selected, a search is not possible.");
				return;
			}
			ResultDataTable qad = new ResultDataTable();
			qad.setRunStatus(false);
			qad.setParentFrame(this);
			// The result table is opened for the selected header's sequence number and is not run
			// as a standalone application.
			qad.setHeaderNumber(row.getSequenceNumber());
			qad.initialise();
		}
		else {
			Common.showMessage(this, "No Row Selection", "There is no row selected, a search is not possible.");
		}
	}

	public void spareButton2_actionPerformed(ActionEvent e) {
		Integer currentRow = getSelectedRowNumber();
		if (currentRow != null && currentRow >= 0) {
			LoadHeader row = (LoadHeader) collection.getSelectedRow(currentRow);
			if (row == null) {
				Common.showMessage(this, "No Data", "There is no row selected, a search is not possible.");
				return;
			}
			QADataTable qad = new QADataTable();
			qad.setRunStatus(false);
			qad.setParentFrame(this);
			// Same flow as the results button, opening the QA data for the selected header.
			qad.setHeaderNumber(row.getSequenceNumber());
			qad.initialise();
		}
		else {
			Common.showMessage(this, "No Row Selection", "There is no row selected, a search is not possible.");
		}
	}

	public void spareButton3_actionPerformed(ActionEvent e) {
		Integer currentRow = getSelectedRowNumber();
		if (currentRow != null && currentRow >= 0) {
			LoadHeader row = (LoadHeader) collection.getSelectedRow(currentRow);
			if (row == null) {
				Common.showMessage(this, "No Data", "There is no row selected, no action is possible.");
				return;
			}
			LoadMetadataValuesForm table = new LoadMetadataValuesForm();
			table.setRunStatus(false);
			table.setParentFrame(this);
			// The metadata form receives the whole header object rather than just its sequence
			// number.
			table.setSelectedLoadHeader(row);
			table.initialise();
		}
		else {
			Common.showMessage(this, "No Row Selection", "There is no row selected, a search is not possible.");
		}
	}


	/**
	 * Right click asks for a month count and reloads the list with that many months of headers.
	 * Cancel, which returns null, does nothing, and text that is not an integer is reported. The
	 * row and column clicked are not used.
	 */
	public void runRightClick(int row, int column) {
		String s = JOptionPane.showInputDialog(this, "Enter number of months to search backwards");
		if (s != null) {
			try {
				Integer months = new Integer(s.trim());
				// new Integer never returns null, so this check always passes; zero and negative
				// values go to the loader unchanged.
				if (months != null) {
					collection.loadDataForSpecifiedMonths(months);
				}
			} catch (NumberFormatException pex) {
				Common.showMessage(this, "Invalid Number", " Your entered value " + s + " is not a valid number.");
			}
		}
	}
}
