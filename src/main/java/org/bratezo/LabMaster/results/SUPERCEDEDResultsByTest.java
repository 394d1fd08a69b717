/*
 * Shows a window where a user picks a test code, sub-type and date range, then loads the matching
 * results into an editable table. jbInit builds the layout with a blank placeholder table. The Run
 * button validates the fields. fetchTestResults then builds a TestResultCollection query, loads it
 * on a background thread, and swaps the real ResultDataTable into the scroll pane on the Swing
 * event thread. The ResultsData field is shared by the loader, the table model, the right-click
 * handler and the edit-saving step. Exit and window closing both finish any open edit before the
 * parent cleanup runs.
 */
package org.bratezo.LabMaster.results;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.ClinicalCodeEditor;
import org.bratezo.LabMaster.dbdata.TestIDField;
import org.bratezo.LabMaster.dbdata.TestSubTypeField;
import org.bratezo.LabMaster.dbms.ClinicalCommentHeader;
import org.bratezo.LabMaster.dbms.ClinicalCommentHeaderDialog;
import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.dbms.TestResultCollection;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.EditableJTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.DateUtilities;
import org.bratezo.util.FileLogger;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledDateField;

/**
 * Registers itself as a listener for the table's DATA_COMPLETE property, but propertyChange only
 * logs the event.
 */
public class SUPERCEDEDResultsByTest extends MemoryWindow implements PropertyChangeListener{

    private static Logger logger = Logger.getLogger( SUPERCEDEDResultsByTest.class.getName() );


	/* Create the table */
	private ResultDataTable resultsTable = new ResultDataTable();

	/* Create a collection of data to go into the table */
	private TestResultCollection ResultsData;

	/**
	 * Widths are indexed by column position for both the placeholder and the loaded table, so this
	 * array needs an entry for every column either table has.
	 */
	private int[] columnWidths = TestResultCollection.getColumnWidths();


	private String[] columnLabels = TestResultCollection.getColumnLabels();

	/**
	 * Eight empty rows that only let the placeholder table show its headers before any query has
	 * run.
	 */
	Object[][] blankRows = {
			{"", "", "", "", "",},
			{"", "", "", "", "",},
			{"", "", "", "", "",},
			{"", "", "", "", "",},
			{"", "", "", "", "",},
			{"", "", "", "", "",},
			{"", "", "", "", "",},
			{"", "", "", "", "",},
	};

	BorderLayout borderLayout1 = new BorderLayout();
	JPanel headerPanel = new JPanel();
	JPanel buttonPanel = new JPanel();
	JPanel dataPanel = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JScrollPane dataScrollPane = new JScrollPane();
	/**
	 * Placeholder view, removed from the scroll pane after the first load completes.
	 */
	JTable tempTable = new JTable(blankRows, columnLabels);

	BorderLayout borderLayout3 = new BorderLayout();
	JPanel testIDPanel = new JPanel();
	JPanel descriptionPanel = new JPanel();
	TestIDField testID = new TestIDField();
	TestSubTypeField subType = new  TestSubTypeField();
	labelledDateField fromDateField = new labelledDateField();
	labelledDateField endDateField = new labelledDateField();
	basicField testDescription = new basicField();
	JButton closeButton = new JButton();
	TitledBorder titledBorder1;
	TitledBorder titledBorder2;
	private FileLogger sql_log = new FileLogger("result2", "sql", 0, (24 * 3600L));


	private boolean DEBUG = true;
	private JButton goButton = new JButton();

	public SUPERCEDEDResultsByTest() {
		try { jbInit(); }
		catch(Exception e) { e.printStackTrace(); }
	}

	/**
	 * With no arguments, logging and the Common settings are read from fixed file paths; with any
	 * argument, both steps are skipped.
	 */
	public static void main(String[] args) {
		if (args.length == 0){
			PropertyConfigurator.configure( "/home/labuser/log4j.properties" );
			Common.build( "/home/labuser/testLabdbms.conf" );
		}

		SUPERCEDEDResultsByTest rt = new SUPERCEDEDResultsByTest();
		rt.initialise();
	}


	/**
	 * Obtain the visual objects
	 * Put them together
	 * Add any event listeners (overridden objects are available)
	 */
	private void jbInit() throws Exception {
		titledBorder1 = new TitledBorder("Test Data");
		titledBorder2 = new TitledBorder("Test Results");
		this.getContentPane().setLayout(borderLayout1);
		dataPanel.setLayout(borderLayout2);
		headerPanel.setLayout(borderLayout3);

		// Linking the sub-type and description fields lets the test ID field fill them in from its
		// lookup.
		testID.setSubTypeField(subType);
		testID.setDisplayField(testDescription);
		testID.setVerifier();
		testID.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(FocusEvent e) {
				testID_focusLost(e);
			}
		});
		subType.setVerifier();
		subType.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(FocusEvent e) {
				subType_focusLost(e);
			}
			public void focusGained(FocusEvent e) {
				subType_focusGained(e);
			}
		});
		fromDateField.setLabel("From Date");
		fromDateField.setColumns(8);
		fromDateField.setDate(new java.sql.Date(System.currentTimeMillis()));
		// The whole date text is selected when the field gains focus, despite the handler's name.
		fromDateField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(FocusEvent e) {
				fromDateField_focusLost(e);
			}
		});
		endDateField.setLabel("To Date");
		endDateField.setColumns(8);
		endDateField.setDate(new java.sql.Date(System.currentTimeMillis()));
		endDateField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(FocusEvent e) {
				toDateField_focusLost(e);
			}
		});

		closeButton.setToolTipText("");
		closeButton.setMnemonic('e');
		closeButton.setText("Exit");
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeButton_actionPerformed(e);
			}
		});
		buttonPanel.setBorder(BorderFactory.createEtchedBorder());
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setTitle("Results Entry By Test Code");
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				this_windowClosing(e);
			}
		});
		headerPanel.setBorder(titledBorder1);
		dataPanel.setBorder(titledBorder2);
		testDescription.setEnabled(false);
		testDescription.setEditable(false);
		testDescription.setColumns(40);
		goButton.setText("Run");
		goButton.setMnemonic('r');
		goButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				goButton_actionPerformed(e);
			}
		});
		this.getContentPane().add(headerPanel, BorderLayout.NORTH);
		headerPanel.add(testIDPanel,  BorderLayout.CENTER);
		testIDPanel.add(testID, null);
		testIDPanel.add(subType, null);
		testIDPanel.add(fromDateField, null);
		testIDPanel.add(endDateField, null);
		testIDPanel.add(goButton, null);
		headerPanel.add(descriptionPanel, BorderLayout.SOUTH);
		descriptionPanel.add(testDescription, null);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(closeButton, null);
		this.getContentPane().add(dataPanel, BorderLayout.CENTER);
		dataPanel.add(dataScrollPane, BorderLayout.CENTER);
		dataScrollPane.getViewport().add(tempTable, null);
		// Auto-resize is switched off while minimum and preferred widths are set, then back on
		// below so the columns still fill the window.
		this.tempTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		TableColumnModel tm = this.tempTable.getColumnModel();
		int[] colWidths = TestResultCollection.getColumnWidths();
		for(int i = 0; i < tm.getColumnCount(); i++) {
			tm.getColumn(i).setMinWidth(colWidths[i]);
			tm.getColumn(i).setPreferredWidth(colWidths[i]);
		}


		this.tempTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		dataScrollPane.validate();
		this.setSize(600,400);
		// Only the DATA_COMPLETE property is listened for.
		resultsTable.addPropertyChangeListener( "DATA_COMPLETE" , this );
	}

	/**
	 * Let like objects do their stuff via inheritance.
	 * Here we just make the window visible
	 */
	public void initialise(){
		super.initialise();
		this.setVisible(true);
	}


	/* select any text to save errant clicks overwriting what was there
	 */
	void fromDateField_focusLost(FocusEvent e) {
		fromDateField.selectAll();
	}

	/* select any text to save errant clicks overwriting what was there
	 */
	void toDateField_focusLost(FocusEvent e) {
		endDateField.selectAll();
	}

	/**
	 * Copies the looked-up name and the trimmed code across. When the code was resolved from the
	 * database, the sub-type is filled in and focus jumps straight to the From date, skipping the
	 * sub-type field.
	 */
	void testID_focusLost(FocusEvent e) {
		this.testDescription.setText(this.testID.getName());
		this.subType.setTestID(this.testID.getText().trim());
		if ( this.testID.isDBMSLookup() ) {
			this.subType.setText(this.testID.getSubType().trim());
			this.testDescription.setText(testID.getName());
			fromDateField.requestFocus();
		}
	}

	/**
	 * A sub-type already filled by a database lookup needs no entry, so focus moves on.
	 */
	void subType_focusGained(FocusEvent e) {
		if ( this.testID.isDBMSLookup() ) {
			fromDateField.requestFocus();
		}
	}

	void subType_focusLost(FocusEvent e) {

	}

	void this_windowClosing(WindowEvent e) {
		this.cleanup();
	}

	void closeButton_actionPerformed(ActionEvent e) {
		this.cleanup();
	}

	/**
	 * Pending cell edits are finished before the parent cleanup runs.
	 */
	protected void cleanup(){
		saveUncommittedEdits();
		super.cleanup();
	}

	void goButton_actionPerformed(ActionEvent e) {

		if (validateFields()) {
			fetchTestResults();
		}

	}

	/**
	 * Checks run in order, and the first failure shows its message and returns false. A missing
	 * end date is allowed and later becomes a single-date query. When both dates are given, a
	 * range whose daysBetween is 4 is rejected, while 3 is accepted.
	 */
	private boolean validateFields(){

		// Step 1:  Validate field contents

		// test type ok?
		if (! this.testID.verifySelf() ){
			Common.showMessage(this, testID.getDialogTitle(),  testID.getDialogMessage());
			return false;
		}

		// subtype ok?
		if (! this.subType.verifySelf() ){
			Common.showMessage(this, subType.getDialogTitle(),  subType.getDialogMessage());
			return false;
		}

		// date from ok?
		if ( this.fromDateField.getDate() == null ){
			Common.showMessage(this, "No Date Entered","You must enter a start date or EVERY row for this test/sub-type will be selected.");
			return false;
		}

		if ( this.endDateField.getDate() != null ){

			// after is strict, so equal From and To dates pass.
			if ( this.fromDateField.getDate().after( this.endDateField.getDate() ) ){
				Common.showMessage(this, "Incorrect Date Order","Your 'FROM' date must be earlier than your 'TO' date.");
				return false;
			}
			else{
				long interval = DateUtilities.daysBetween( fromDateField.getDate() , endDateField.getDate() );
				if ( interval > 3 ){
					Common.showMessage(this, "Invalid Date Range","You are not permitted to select a period of more than 3 days");
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Does nothing until a query has created ResultsData. A failed finishEditing shows a message,
	 * but callers still go on to clean up or fetch.
	 */
	private void saveUncommittedEdits(){
		if ( this.ResultsData != null && this.resultsTable != null ){


			// save any dirty records
			boolean finishedEditingOK = this.resultsTable.finishEditing() ;

			if (!finishedEditingOK){
				Common.showMessage(this, "Save Failure","Save of data on focused row failed.");
			}
		}
	}

	private void fetchTestResults() {

		// The current row's edits are finished before its collection is replaced.
		saveUncommittedEdits();

		// set up a fresh query
		this.ResultsData = new TestResultCollection();
		ResultsData.setQueryTestCodeEqualsValue( this.testID.getText() );
		ResultsData.setQueryTestSubTypeEqualsValue(subType.getText());
		// Both dates give a range query, and only a From date gives an exact work-date query.
		// validateFields rejects a missing From date, so the case with no date filter is never
		// reached through Run.
		if (this.fromDateField.getDate() != null && endDateField.getDate() != null) {
			ResultsData.setQueryDateRange(fromDateField.getDate(), endDateField.getDate());
		}
		else if (this.fromDateField.getDate() != null){
			ResultsData.setQueryWorkDateEqualsValue(fromDateField.getDate());
		}

		// The original background is kept so it can be restored once loading finishes.
		final Color bg = this.goButton.getBackground();
		this.goButton.setText("Running...");
		this.goButton.setBackground(Color.RED);
		this.goButton.setForeground(Color.WHITE);

		// Loading runs off the event thread so the window stays responsive. All table and button
		// changes are posted back with invokeLater, because Swing components are only touched on
		// the event thread.
		Thread thread = new Thread() {

			public void run() {
				ResultsData.loadFromPersistentStore();

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
				// The user is always told how many rows came back, even when there are none.
				if (ResultsData.getRowCount() == 0) {
					Common.showMessage(SUPERCEDEDResultsByTest.this, "No Data", "A search using your parameters returned no rows.");
				}
				else {
					Common.showMessage( SUPERCEDEDResultsByTest.this, "Data Selection", "A search using your parameters returned " + ResultsData.getRowCount() + " rows.");
				}
				// Set on the collection before it becomes the table model.
				ResultsData.setParentFrame(SUPERCEDEDResultsByTest.this);
				// Create a table model from the data collection
				// Install the table model in the table
				resultsTable.setModel(ResultsData);
				resultsTable.initialise();
				resultsTable.setEditingColumns(TestResultCollection.getEditingColumns());
				// On later runs the placeholder is already gone. Adding resultsTable to the
				// viewport again just sets it as the view once more.
				dataScrollPane.remove(tempTable);
				dataScrollPane.getViewport().add(SUPERCEDEDResultsByTest.this.resultsTable, null);

				resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				TableColumnModel tm = resultsTable.getColumnModel();
				// The same off-then-on resize sequence as in jbInit applies the stored widths to
				// the loaded columns.
				for(int i = 0; i < tm.getColumnCount(); i++) {
					tm.getColumn(i).setMinWidth(columnWidths[i]);
					tm.getColumn(i).setPreferredWidth(columnWidths[i]);
				}
				dataScrollPane.validate();

				resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
				dataScrollPane.validate();

				// Column 3 gets a string editor built from a ClinicalCodeEditor and the loaded
				// collection.
				StringEditor us = new StringEditor(new ClinicalCodeEditor(), ResultsData);
				tm.getColumn(3).setCellEditor(us);


				// The button is reset last, after the table swap and width setup above.
				goButton.setBackground(bg);
				goButton.setForeground(Color.BLACK);
				goButton.setText("Run");
				SUPERCEDEDResultsByTest.this.repaint();
					}
				});
			}
		};

		thread.start();

	}


	/**
	 * Only traces the property name; no other action is taken.
	 */
	public void propertyChange(PropertyChangeEvent e){
        logger.trace(" - got property change "  + e.getPropertyName() );
	}

	/**
	 * Selects the From date text.
	 */
	public void testDateField_focusGained(FocusEvent focusEvent) {
		fromDateField.selectAll();
	}
	
	
	/**
	 * Inner table class so it can read the window's ResultsData. A right-click opens a read-only
	 * dialog for the clicked row's clinical comment header.
	 */
	class ResultDataTable extends EditableJTable { 
	    public ResultDataTable() {
	        super();
	    }
	    public void runRightClick(int selectedRow, int columnAtPoint) {
	        logger.trace("Right click from subclass - row "  + selectedRow + " column " + columnAtPoint );
	        // A right-click before any query has run does nothing.
	        if (ResultsData == null) { return; }
	        // A null row is logged as an error and no dialog is shown.
	        final Result sam = ResultsData.getRow(selectedRow);
	        if (sam == null){
	            logger.error("No SampleResult record returned for row " + selectedRow);
	            return;
	        }
	        // Looks up the header by the row's comment code; a missing header is logged instead of
	        // shown.
	        ClinicalCommentHeader cch = ClinicalCommentHeader.selectByCommentCode(sam.getClinicalCommentCode());
	        if (cch != null){
	            ClinicalCommentHeaderDialog ccd = new ClinicalCommentHeaderDialog(SUPERCEDEDResultsByTest.this,"Comment Code Details",true);
	            ccd.setClinicalCommentHeader(cch); 
	            ccd.setDataEditable(false);
	            // The dialog is placed 50 pixels right of and below the table's position in its
	            // parent, with negatives clamped first. For example, X = -20 becomes 0, so the
	            // dialog sits at 50.
	            int X = this.getX();
	            int Y = this.getY();
	            if (X < 0){X = 0;}
	            if (Y < 0){Y=0;}
	            ccd.setLocation(X + 50 , Y + 50 );
	            ccd.setVisible(true);
	        }
	        else {
	            logger.error("No clinical comment code header for code " + sam.getClinicalCommentCode()  );
	        }
	    }
	}

}
