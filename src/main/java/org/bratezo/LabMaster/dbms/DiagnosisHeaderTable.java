package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

/** DiagnosisHeaderTable: 
 * <BR>Editable lookup table of diagnosis header codes.
 */
public class DiagnosisHeaderTable extends EditableBaseTable
{
	/** The Logger for this class */
	private static Logger logger = Logger.getLogger(DiagnosisHeaderTable.class.getName());
	/**
	 * A single collection is kept for the frame's life and shared by the table and the button
	 * handlers.
	 */
	DiagnosisHeaderCollection collection = new DiagnosisHeaderCollection();
	private boolean DEBUG = true;
	/**
	 * @param args
	 */
	public static void main(String[] args)
	{
		/* this should really be a unit test fragment, but the setup required to make it work */
		/* means that this is more easily dealt with as a main-line class */
		/* this section is just general boiler plate to use the class */ 
		/* we do some extra work to properly initialise the logging systems */
		if (args.length == 0)
		{
			// Without arguments, fixed configuration paths are used to set up logging and the
			// common settings before any table is built.
			PropertyConfigurator.configure("/home/labuser/log4j.properties");
			Common.build("/home/labuser/testLabdbms.conf");
		}
		DiagnosisHeaderTable table = new DiagnosisHeaderTable();
		table.initialise();
	}
	@Override
	public void initialise() 
	{
		super.initialise();
		this.setTitle("List of Diagnosis Header Codes");
		/* Set up the editables and the data */
		collection.setParentFrame(this);
		// Data is loaded before setDataStore so the table sees the rows on first display.
		collection.loadFromPersistentStore();
		this.setDataStore(collection);
		/*
		 * Because this is effectively a lookup shortform table, it is necessary to operate
		 * the ID code field as generally upper case. This is how people expect short form codes to
		 * be presented, it corresponds to "most likely" expected input at data entry, and for this
		 * reason it should never be lower case.
		 */
		StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"),collection);
		TableColumnModel tm = this.getTable().getColumnModel();
		tm.getColumn(0).setCellEditor(us);
		// for now we just set the size if we did not already load from a file
		if (!loadedFrameSizeFromStore) 
		{
			// A fixed default is used only when no saved size was restored for this frame.
			this.setSize(700,400);
		}
		// The update button is hidden because updateRow in the collection always throws
		// UnsupportedOperationException.
		updateButton.setVisible(false);
		spareButton1.setPreferredSize(insertButton.getPreferredSize());
		spareButton1.setMinimumSize(insertButton.getPreferredSize());
		spareButton1.setText("Tests");
		spareButton1.setMnemonic('t');
		spareButton1.setToolTipText("Maintain the test codes linked to this diagnosis");
		spareButton1.setVisible(true);
		spareButton2.setText("SubCodes");
		spareButton2.setMnemonic('s');
		spareButton2.setToolTipText("Maintain the sub diagnoses linked to this diagnosis");
		spareButton2.setVisible(true);
		setVisible(true);
	}
	/** insertButton_actionPerformed(ActionEvent e)
     * <a CONTRACT >
     * <BR>inserts a row at the bottom of the list.
     * </a>
     * <a PARAM NAME="return" DESC="returns nothing"/>
     */
	@Override
	public void insertButton_actionPerformed(ActionEvent e) 
	{
		collection.setParentFrame(this);
		// Adding at the row count appends the new row at the bottom.
		collection.addRow(collection.getRowCount());
	}
	/** updateButton_actionPerformed(ActionEvent e)
     * <a CONTRACT >
     * <BR>passes the selected row on to the collection for updating.
     * </a>
     * <a PARAM NAME="return" DESC="returns nothing"/>
     */
	@Override
	public void updateButton_actionPerformed(ActionEvent e) 
	{
		Integer currentRow = getSelectedRowNumber();
		collection.setParentFrame(this);
		collection.updateRow(currentRow);
	}
	/** deleteButton_actionPerformed(ActionEvent e)
     * <a CONTRACT >
     * <BR>deletes the selected row after confirmation.
     * </a>
     * <a PARAM NAME="return" DESC="returns nothing"/>
     */
	@Override
	public void deleteButton_actionPerformed(ActionEvent e) 
	{
		if (super.confirmDelete())
		{
			Integer currentRow = getSelectedRowNumber();
			// A null selected row number throws NullPointerException when unboxed.
			collection.deleteRow(currentRow);
		}
	}
	/**
	 * @see org.bratezo.table.BaseTable#spareButton1_actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void spareButton1_actionPerformed(ActionEvent e)
	{
		Integer currentRow = getSelectedRowNumber();
		// With no row selected, getSelectedRowNumber may give null and unboxing throws; a row past
		// the end gives null and getDiagnosisCode throws.
		DiagnosisHeader selected = (DiagnosisHeader) collection.getSelectedRow(currentRow);
		logger.debug("Fetching tests linked to diagnosis "+selected.getDiagnosisCode());
		DiagnosisTestsTable table = new DiagnosisTestsTable();
		// Run status is cleared, as for every child frame opened from here.
		table.setRunStatus(false);
		// The master must be set before initialise so the child loads only the rows for this
		// diagnosis.
		table.setMasterDiagnosis(selected);
		table.initialise();
	}
	/**
	 * @see org.bratezo.table.BaseTable#spareButton2_actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void spareButton2_actionPerformed(ActionEvent e)
	{
		Integer currentRow = getSelectedRowNumber();
		DiagnosisHeader selected = (DiagnosisHeader) collection.getSelectedRow(currentRow);
		DiagnosisTable table = new DiagnosisTable();
		table.setRunStatus(false);
		table.setMasterDiagnosis(selected);
		table.initialise();
	}
}
