package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.BaseTable;

/** DiagnosisTable (extends BaseTable): 
 * <BR>Table of diagnosis codes, optionally restricted to the sub-codes of a master diagnosis.
 */
public class DiagnosisTable extends BaseTable
{
	/** The Logger for this class */
	private static Logger logger = Logger.getLogger(DiagnosisTable.class.getName());
	/** We are typically in the context of being a child of a master diagnosis, but we don't
     * have to be, in that case we'll see the whole mess.
     */
    private DiagnosisHeader masterDiagnosis = null;
	/**
	 * The collection lives as long as the frame and keeps the master diagnosis given before
	 * initialise.
	 */
	DiagnosisCollection collection = new DiagnosisCollection();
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
	        /* this allows us as java programmers to debug and test this file from the command
	         * line without having to worry about putting the relevant properties files in
	         * place.
	         */
	        String $HOME = System.getProperty( "user.home" );
			// Without arguments, configuration is read from the user's home directory.
			PropertyConfigurator.configure($HOME+"/log4j.properties");
			Common.build($HOME+"/testdbms.conf");
		}
		DiagnosisTable table = new DiagnosisTable();
		table.initialise();
		table.setVisible(true);
	}
	public void setMasterDiagnosis(DiagnosisHeader dh)
	{
    	masterDiagnosis = dh;
    	// The collection must get the master before initialise calls loadFromPersistentStore, or
    	// the full list is loaded.
    	collection.setMasterDiagnosis(dh);
	}
	@Override
	public void initialise() 
	{
		super.initialise();
		this.setTitle("List of Diagnosis Codes");
		if (masterDiagnosis != null)
    	{
			// Title names the master when there is one, otherwise all codes are listed.
			this.setTitle("List of Diagnosis Sub-Codes For Diagnosis "+masterDiagnosis.getDiagnosisCode());
    	}
		collection.loadFromPersistentStore();
		this.setDataStore(collection);
		/* The size is only set if there is no saved size for this frame. */
		if (!loadedFrameSizeFromStore)
		{
			this.setSize(400,600);
		}
		setVisible(true);
	}
	/** insertButton_actionPerformed(ActionEvent e)
     * <a CONTRACT >
     * <BR>asks the collection to insert a row.
     * </a>
     * <a PARAM NAME="return" DESC="returns nothing"/>
     */
	@Override
	public void insertButton_actionPerformed(ActionEvent e) 
	{
		collection.setParentFrame(this);
		collection.insertRow();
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
		 // A null selected row number throws NullPointerException when unboxed.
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
			collection.deleteRow(currentRow);
		}
	}
}
