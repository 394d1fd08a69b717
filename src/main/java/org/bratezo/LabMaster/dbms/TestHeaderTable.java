/*
 * A window listing test header codes, built on EditableBaseTable and backed by a
 * TestHeaderCollection. initialise loads the rows, installs an upper-case editor on the code and
 * group columns, and disables editing when isDataEditable is false. It also relabels three spare
 * buttons to open QC code, standard code and report control windows for the selected test.
 * processParameters sets isDataEditable from the EDIT_MODE menu parameter, so it has an effect
 * only if it runs before initialise.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.core.dbms.NNSMenuParameters;
import org.bratezo.table.EditableBaseTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.SettableCaseJTextField;

public class TestHeaderTable extends EditableBaseTable {
  private static Logger logger = Logger.getLogger(TestHeaderTable.class.getName());;
  private boolean isDataEditable = true;

  /**
   * Run with no arguments, it configures log4j and Common from files in the user's home directory;
   * run with any arguments, it skips that setup.
   */
  public static void main(String[] args) {
    if (args.length == 0) {
      String $HOME = System.getProperty("user.home");
      PropertyConfigurator.configure($HOME + "/log4j.properties");
      Common.build( $HOME + "/testdbms.conf");
    }
    TestHeaderTable table = new TestHeaderTable();
    table.initialise();
  }
  TestHeaderCollection collection = new TestHeaderCollection();

  public void initialise() {
    super.initialise();
    setTitle("List of Test Header Codes");
    collection.setParentFrame(this);
    collection.loadFromPersistentStore();
    setDataStore(collection);
	// One editor instance is shared by columns 0 and 2, so both take upper-case input.
	StringEditor us = new StringEditor(new SettableCaseJTextField("UPPER"), collection);
	TableColumnModel tm = getTable().getColumnModel();
	tm.getColumn(0).setCellEditor(us);
	tm.getColumn(2).setCellEditor(us);
	// EDIT_MODE other than TRUE: no cell editor is left, and rows cannot be created or deleted.
	if ( !isDataEditable ) {
		tm.getColumn(0).setCellEditor(null);
		tm.getColumn(2).setCellEditor(null);
		getTable().setDefaultEditor(String.class, null);
		getTable().setDefaultEditor(Object.class, null);
		insertButton.setEnabled(false);
		deleteButton.setEnabled(false);
	}
	// The default size applies only when the base class did not restore a saved size.
	if ( !loadedFrameSizeFromStore ) this.setSize(700, 400);
	updateButton.setVisible(false);
	spareButton1.setText("QC Codes");
	spareButton1.setVisible(true);
	spareButton2.setText("STD Codes");
	spareButton2.setVisible(true);
	spareButton3.setVisible(true);
	spareButton3.setText("Controls");
	spareButton3.setToolTipText("Enter report controls for highlighted test");
    this.setVisible(true);

  }

	/**
	 * EDIT_MODE is matched without regard to case; any value other than TRUE turns editing off. If
	 * the parameter is absent, editing stays on.
	 */
	protected void processParameters(){
		if (params != null){
			NNSMenuParameters row;
			Iterator it = params.iterator();
			while (it.hasNext()){
				row = (NNSMenuParameters) it.next();
				row.getParamCode();
				if (row.getParamCode().equalsIgnoreCase("EDIT_MODE")){
					if (row.getParamValue().equalsIgnoreCase("TRUE")){
						isDataEditable = true;
					} else {
						isDataEditable = false;
					}
				}
			}
		}
	}


/**
 * The selected row's TestHeader is handed to a new QC codes window offset by 50 pixels;
 * getSelectedRow gives null for an index past the end.
 */
public void spareButton1_actionPerformed(ActionEvent e) {
	Integer currentRow = this.getSelectedRowNumber();
	TestHeader th = (TestHeader) collection.getSelectedRow(currentRow);
	QCCodesTemplateTable table = new QCCodesTemplateTable();
	table.setLocation(getX() + 50, getY() + 50);
	table.setRunStatus(false);
	table.setTest(th);
	table.initialise();

}

public void spareButton2_actionPerformed(ActionEvent e) {
	Integer currentRow = this.getSelectedRowNumber();
	TestHeader th = (TestHeader) collection.getSelectedRow(currentRow);
	StdCodesTemplateTable table = new StdCodesTemplateTable();
	table.setLocation(getX() + 50, getY() + 50);
	table.setRunStatus(false);
	table.setTest(th);
	table.initialise();

}

/**
 * Here initialise runs before the test header is set, which is the reverse of the order used by
 * the two spare buttons above.
 */
public void spareButton3_actionPerformed(ActionEvent e) {
	ReportControlsDialog qd = new ReportControlsDialog();
	qd.initialise();
	qd.setTestHeader((TestHeader) collection.getSelectedRow(this.getSelectedRowNumber()));
	qd.setLocation(getX() + 50, getY() + 50);
	qd.setRunStatus(false);
	qd.setVisible(true);

}
  public void insertButton_actionPerformed(ActionEvent e) {
    collection.setParentFrame(this);
    // Appends the new row after the last one.
    collection.addRow(collection.getRowCount());
  }

  public void updateButton_actionPerformed(ActionEvent e) {
    Integer currentRow = this.getSelectedRowNumber();
    collection.setParentFrame(this);
    collection.updateRow(currentRow);
  }


  public void deleteButton_actionPerformed(ActionEvent e) {
    // The row is deleted only after the user confirms.
    if (super.confirmDelete()) {
      Integer currentRow = this.getSelectedRowNumber();
      collection.deleteRow(currentRow);
    }
  }
}
