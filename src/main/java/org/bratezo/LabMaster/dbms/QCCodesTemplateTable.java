/*
 * Editing window for QC code templates, listing either all codes or only those of one test.
 * initialise loads the collection, hands it to the base table, and attaches editors: an upper-case
 * text editor on the Test ID column and a combo box of position codes on the Display column. For
 * the filtered view, setTest must be called before initialise.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.BooleanEditor;
import org.bratezo.table.ComboBoxEditor;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

public class QCCodesTemplateTable extends EditableBaseTable
{
    
    private TestHeader selectedTest = null;
    private QCCodesTemplateCollection collection = new QCCodesTemplateCollection();

    /**
     * With no arguments, logging and database settings are read from files in the user's home
     * directory. With any argument, that setup is skipped.
     */
    public static void main(String[] args)
    {
	if(args.length == 0)
	{
	    final String $HOME = System.getProperty("user.home");
	    PropertyConfigurator.configure($HOME + "/log4j.properties");
	    Common.build($HOME + "/testdbms.conf");
	}
	QCCodesTemplateTable table = new QCCodesTemplateTable();
	table.initialise();
    }

    public void initialise()
    {
	super.initialise();
	collection.setParentFrame(this);
	if(selectedTest == null)
	{
	    this.setTitle("List of QC Codes");
	    collection.loadFromPersistentStore();
	}
	else
	{   
	    this.setTitle("List of QC Codes For Test " + selectedTest.getTestCode());
	    collection.setTest(selectedTest);
	    collection.loadCodesForTest(selectedTest.getTestCode());
	}
	setDataStore(collection);

	// The items come from positionCodes, so the combo box offers exactly the display codes that
	// the finders compare against.
	CBBox selector = new CBBox();
	String[] statusCodes = QCCodesTemplate.positionCodes;
	for (int i = 0; i < statusCodes.length; i++)
	{
	    selector.addItem(statusCodes[i]);
	}

	StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"), collection);
	ComboBoxEditor cbe = new ComboBoxEditor(selector, collection);
	BooleanEditor be = new BooleanEditor(new JCheckBox(), collection);
	
	TableColumnModel tm = getTable().getColumnModel();
	tm.getColumn(0).setCellEditor(us);
	tm.getColumn(4).setCellEditor(cbe);
	
	if(!this.loadedFrameSizeFromStore)
	    this.setSize(700,400);
	// The update button is hidden in this window.
	updateButton.setVisible(false);
	setVisible(true);

    }

    public void insertButton_actionPerformed(ActionEvent e)
    {
	collection.setParentFrame(this);
	// Passing getRowCount as the index appends the new row at the end of the list.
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
	if(super.confirmDelete())
	{
	    Integer currentRow = getSelectedRowNumber();
	    collection.deleteRow(currentRow);
	}
    }

    void setTest(TestHeader th)
    {
	selectedTest = th;
    }
    
    /**
     * Trims a string before selecting it, so a value padded with spaces still matches its item.
     * Null and non-string values leave the selection unchanged.
     */
    class CBBox extends JComboBox
    {
	public CBBox()
	{
	}
	public void setSelectedItem(Object val)
	{
	    if(val != null && val instanceof String)
	    {
		super.setSelectedItem(((String)val).trim());
	    }
	}
    }
}
