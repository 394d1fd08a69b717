package org.bratezo.sts.project.dbms;

import java.awt.event.ActionEvent;

import org.bratezo.table.BaseTable;

/**
 * Window listing science programs; the buttons hand insert, update and delete on to the
 * collection.
 */
public class ScienceProgramTable extends BaseTable
{
	ScienceProgramCollection collection=new ScienceProgramCollection();
	private boolean DEBUG=true;

	public static void main(String[] args)
	{
		ScienceProgramTable table=new ScienceProgramTable();
		table.initialise();
		table.setVisible(true);
	}

	public void initialise()
	{
		super.setTitle("List of Science Programs");

		// Populate the collection from the database

		collection.getDataSet();

		super.setDataStore(collection);
		super.setSize(700, 400);
		super.setVisible(true);
	}

	/*********************    BUTTON METHODS OVERRIDDEN HERE  *******************/

	public void insertButton_actionPerformed(ActionEvent e)
	{
		if (DEBUG) System.out.println("ScienceProgramTable: insert button pressed.");

		// pass on the parent to the collection so the dialog can be placed correctly

		collection.setParentFrame(this);
		collection.insertRow();
	}

	// override updateButton handler - it passes the index of the row
	// the user wants updating

	public void updateButton_actionPerformed(ActionEvent e)
	{
		if (DEBUG) System.out.println("ScienceProgramTable: update button pressed.");

		// Passed on unchecked; a null or invalid selection fails inside the collection.
		Integer currentRow=getSelectedRowNumber();

		// pass on the parent to the collection so the dialog can be placed correctly

		collection.setParentFrame(this);
		collection.updateRow(currentRow);
	}

	// override deleteButton handler
	public void deleteButton_actionPerformed(ActionEvent e)
	{
		if (DEBUG) System.out.println("ScienceProgramTable: delete button pressed.");

		// The row number is read only after the user confirms.
		if (super.confirmDelete())
		{
			Integer currentRow=getSelectedRowNumber();
			collection.deleteRow(currentRow);
		}
	}

}
