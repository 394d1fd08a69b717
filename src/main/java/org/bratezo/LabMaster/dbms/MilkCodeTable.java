/*
 * Shows the stored milk codes in an editable table window backed by a MilkCodeCollection.
 * initialise loads the collection from persistent store, makes it the table's data store and sets
 * an editor on the first column. The insert and delete buttons then act on that collection; insert
 * and update set this window as its parent frame first.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

public class MilkCodeTable extends EditableBaseTable
{
	MilkCodeCollection collection = new MilkCodeCollection();
	private boolean DEBUG = false;

	public static void main(String[] args)
	{
		// Only a run with no arguments configures log4j and builds the Common settings from files
		// in the user's home directory; any argument skips both.
		if (args.length == 0)
		{
			String $HOME = System.getProperty("user.home");
			PropertyConfigurator.configure($HOME + "/log4j.properties");

			Common.build($HOME + "/testdbms.conf");
		}

		MilkCodeTable table = new MilkCodeTable();
		table.initialise();
	}

	public void initialise()
	{
		super.initialise();

		setTitle("List of Milk Codes");

		// Create a Collection from PersistentStore
		collection.setParentFrame(this);
		// Rows are read from persistent store before the collection is handed to the table as its
		// data store.
		collection.loadFromPersistentStore();
		setDataStore(collection);

	   StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"), collection);

		TableColumnModel tm = getTable().getColumnModel();

		// Only column 0 gets this editor; the other columns keep whatever the base table sets up.
		tm.getColumn(0).setCellEditor(us);

		// A frame size loaded from the store wins; 700 by 400 applies only when none was loaded.
		if (!loadedFrameSizeFromStore)
			setSize(700, 400);

		// With the button hidden, updateButton_actionPerformed runs only if some other code calls
		// it.
		updateButton.setVisible(false);

		setVisible(true);
	}
	
	public void insertButton_actionPerformed(ActionEvent e)
	{
		collection.setParentFrame(this);
		// The new row goes at the index equal to the row count, so with 5 rows (0 to 4) it is
		// added at index 5, after the last.
		collection.addRow(collection.getRowCount());
	}
	
	public void updateButton_actionPerformed(ActionEvent e)
	{
		Integer currentRow = getSelectedRowNumber();

		collection.setParentFrame(this);
		collection.updateRow(currentRow);
	}
	
	public void deleteButton_actionPerformed(ActionEvent e)
	{
		if (confirmDelete())
		{
			Integer currentRow = getSelectedRowNumber();

			collection.deleteRow(currentRow);
		}
	}
	
	
	
}
