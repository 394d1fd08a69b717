/*
 * Runs a Swing window for viewing and entering test results for one sample. The user enters a
 * sample ID, an optional work date and a sort order. Pressing Run, or leaving the sample field
 * with a different sample, refills the patient fields from that sample's patient. It then calls
 * fetchTestResults, which builds and loads a SampleResultCollection and shows it in a
 * ResultDataTable that replaces the blank placeholder table. currentSample and ResultsData are
 * shared by the handlers: adding tests and right-click lookups do nothing useful until a load has
 * set ResultsData. Pending cell edits are committed before each reload and on close.
 */
package org.bratezo.LabMaster.results;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.ClinicalCodeEditor;
import org.bratezo.LabMaster.dbdata.GivenNamesField;
import org.bratezo.LabMaster.dbdata.PatientIDField;
import org.bratezo.LabMaster.dbdata.SampleIDField;
import org.bratezo.LabMaster.dbdata.SurnameField;
import org.bratezo.LabMaster.dbms.ClinicalCommentHeader;
import org.bratezo.LabMaster.dbms.ClinicalCommentHeaderDialog;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.dbms.SampleResultCollection;
import org.bratezo.LabMaster.dbms.TestLookupTable;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.EditableJTable;
import org.bratezo.table.StringEditor;
import org.bratezo.util.FileLogger;
import org.bratezo.util.labelledComboBox;
import org.bratezo.util.labelledDateField;

/** SUPERCEDED
 * This class displays results by sample ID.

 * This form is used to view and enter results.

 * Results are retrieved from the data store, with optional filtering by date on work date.  New test requests can be added to this sample.
 */

public class SUPERCEDEDResultsBySample extends MemoryWindow implements PropertyChangeListener {

	/**
	 * Shared by every instance; the focus handler writes trace entries and the right-click handler
	 * writes trace and error entries.
	 */
	private static Logger logger=Logger.getLogger(SUPERCEDEDResultsBySample.class.getName());

  /**
   * Starts as an empty Sample, so its ID is likely null and the first resolved sample never
   * matches it in sampleID_focusLost, which forces a load.
   */
  private Sample currentSample=new Sample();

	// the currently active patient
	private Patient currentPatient=new Patient();

  // table model of result data
  private ResultDataTable resultsTable=new ResultDataTable();

  /**
   * Stays null until fetchTestResults runs; saveUncommittedEdits, addTestsButton_actionPerformed
   * and runRightClick all test for null before using it.
   */
  private SampleResultCollection ResultsData=null;

  /**
   * Only read in initialise and fetchTestResults, so setDataEditable must be called before those
   * to change the add-tests button or the table's editing.
   */
  private boolean isDataEditable=true; // default is true.

 /**
  * Headers for the placeholder table only; once results load, the column headers come from
  * ResultsData.
  */
 private String[] columnLabels={
    "Test ID",
    "S/Type",
    "Test Date",
    "Flag",
    "Result",
    "Code",
    "Comments"};

   /**
    * Eight rows of seven empty strings, so an empty grid with the seven headers shows before any
    * sample is loaded.
    */
   private Object[][] blankRows={
      {"","","","","","",""},
      {"","","","","","",""},
      {"","","","","","",""},
      {"","","","","","",""},
      {"","","","","","",""},
      {"","","","","","",""},
      {"","","","","","",""},
      {"","","","","","",""}
   };

  JPanel headerPanel = new JPanel();
  TitledBorder titledBorder1,titledBorder2;
  JPanel PatientIDPanel = new JPanel();
  JPanel sampleIDPanel = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  SampleIDField sampleID = new SampleIDField();
  labelledDateField testDateField=new labelledDateField();
  PatientIDField patientID = new PatientIDField();
  GivenNamesField givenNames = new GivenNamesField();
  SurnameField familyName = new SurnameField();
  JPanel dataPanel=new JPanel();
  JScrollPane tableScrollPane=new JScrollPane();
  BorderLayout borderLayout1=new BorderLayout();
  BorderLayout masterLayout=new BorderLayout();
  /**
   * Placeholder shown until the first fetchTestResults removes it from the scroll pane.
   */
  JTable dataTable = new JTable(blankRows, columnLabels);
  JPanel buttonPanel=new JPanel();
  JPanel eastPanel=new JPanel();
  JButton addTestsButton = new JButton();
  JButton saveButton=new JButton();
  TitledBorder titledBorder3;
  labelledComboBox sortOrder=new labelledComboBox();
  private FileLogger sql_log=new FileLogger("result2","sql",0,60*60*24L);
  private JButton goButton=new JButton();

  /**
   * Any exception from jbInit is printed and swallowed, so a window object is still returned even
   * if the layout was only partly built.
   */
  public SUPERCEDEDResultsBySample() {
    try    {
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Configures log4j and Common from files in the user's home directory only when no arguments are
   * given; with any argument, neither is configured here.
   */
  public static void main(String[] args){
    if(args.length==0){
      // default
    	String $HOME=System.getProperty("user.home");
      PropertyConfigurator.configure($HOME+"/log4j.properties");
      Common.build($HOME+"/testdbms.conf");
    }

    SUPERCEDEDResultsBySample rbs = new SUPERCEDEDResultsBySample();
    rbs.initialise();
  }
  private void jbInit() throws Exception  {
    getContentPane().setLayout(masterLayout);
    titledBorder1 = new TitledBorder("Sample Data");
    titledBorder3 = new TitledBorder("Test Result Data");

    sortOrder.setLabel("Sort By");
          sortOrder.setOrientation(SwingConstants.HORIZONTAL);
        sortOrder.addItem("Test ID");
        sortOrder.addItem("Work Date");

    headerPanel.setBorder(titledBorder1);
    headerPanel.setPreferredSize(new Dimension(880, 110));
    sampleIDPanel.setLayout(flowLayout1);
    sampleID.setOrientation(SwingConstants.HORIZONTAL);
    sampleID.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        sampleID_focusLost(e);
      }
    });
    // A blank sample ID is allowed, but a code that is entered must exist.
    sampleID.setMandatoryDataEntry(false);
	sampleID.setCodeMustExist(true);
    sampleID.setVerifier();



    testDateField.setLabel("Test Date");
    testDateField.setColumns(10);
    testDateField.addFocusListener(new FocusAdapter() {
	   public void focusGained(FocusEvent e) {
		testDateField_focusGained(e);
	   }
	   public void focusLost(FocusEvent e) {
		testDateField_focusLost(e);
	   }

    });
    testDateField.setOrientation(SwingConstants.HORIZONTAL);
		testDateField.setMandatoryDataEntry(false);
		testDateField.setVerifier();

    patientID.setOrientation(SwingConstants.HORIZONTAL);
    // The patient ID and name fields are display-only; the sample handlers fill them from the
    // loaded sample's patient.
    patientID.setEditable(false);
    patientID.setEnabled(false);
    givenNames.setOrientation(SwingConstants.HORIZONTAL);
    givenNames.setEditable(false);
    givenNames.setEnabled(false);
    givenNames.setLabel("");
    familyName.setOrientation(SwingConstants.HORIZONTAL);
    familyName.setEditable(false);
    familyName.setEnabled(false);
    familyName.setLabel("");

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
      	// WindowAdapter's own windowClosing does nothing, so the real work is the cleanup in
      	// this_windowClosing.
      	super.windowClosing(e);
        this_windowClosing(e);

      }

    });
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    setTitle("Results Entry By Sample");
    dataPanel.setLayout(borderLayout1);
    // Labelled Exit: its handler hides the window and runs cleanup, which only commits the row
    // being edited.
    saveButton.setText("Exit");
    saveButton.setMnemonic('e');
    saveButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
		saveButton_actionPerformed(e);

      }
    });

    dataPanel.setBorder(titledBorder3);

    goButton.setText("Run");
    goButton.setMnemonic('r');
    goButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        goButton_actionPerformed(e);
      }

    });


    sampleIDPanel.add(sampleID, null);
    sampleIDPanel.add(testDateField, null);
    sampleIDPanel.add(sortOrder, null);
    sampleIDPanel.add(goButton,null);
    PatientIDPanel.add(patientID,null);
    PatientIDPanel.add(givenNames,null);
    PatientIDPanel.add(familyName,null);
   getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(saveButton, null);
    getContentPane().add(dataPanel, BorderLayout.CENTER);
    dataPanel.add(tableScrollPane, BorderLayout.CENTER);
    tableScrollPane.getViewport().add(dataTable, null);
    // Auto-resize is switched off while widths are set so every column takes its own preferred
    // width. Switching to AUTO_RESIZE_LAST_COLUMN afterwards lets the last column absorb the rest.
    // colWidths needs at least seven entries or the loop throws.
    dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	TableColumnModel tm=dataTable.getColumnModel();
	int[] colWidths=SampleResultCollection.getColumnWidths();
	for(int i=0;i<tm.getColumnCount();i++){
		 tm.getColumn(i).setMinWidth(colWidths[i]);
		 tm.getColumn(i).setPreferredWidth(colWidths[i]);
	}
	dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    tableScrollPane.validate();




    headerPanel.add(sampleIDPanel, null);
    headerPanel.add(PatientIDPanel, null);



    currentSample.setConnection(Common.getConnection());
    addTestsButton.setText("Add Test(s)");
    addTestsButton.setMnemonic('a');
    addTestsButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addTestsButton_actionPerformed(e);
      }
    });

    eastPanel.setLayout(new FlowLayout());
    eastPanel.add(addTestsButton);


    getContentPane().add(headerPanel,BorderLayout.NORTH);
    getContentPane().add(eastPanel, BorderLayout.EAST);

    // The DATA_COMPLETE events reach propertyChange below.
    resultsTable.addPropertyChangeListener("DATA_COMPLETE",this);
  }

  /**
   * Applies the 600x400 default only when the base class did not restore a stored size. In
   * read-only mode the add-tests button is also disabled and hidden.
   */
  public void initialise(){
  	super.initialise();
		if(!loadedFrameSizeFromStore)setSize(600,400);
		if(!isDataEditable){
			addTestsButton.setEnabled(false);
			addTestsButton.setVisible(false);
		}
    setVisible(true);
  }

  /**
   * Runs the Run handler directly, so the sample is validated from the field's text and its
   * results are loaded at once.
   */
  public void setSample(Sample s){
  	currentSample=s;
  	sampleID.setSample(s);
  	goButton_actionPerformed(null);
  }

  /**
   * Reacts only when the field resolves to a sample. If the ID matches the current one ignoring
   * case, only the text is rewritten; otherwise the patient fields are refilled and the results
   * reloaded. For example, leaving "s1" when "S1" is current just redisplays "S1".
   */
  private void sampleID_focusLost(FocusEvent e) {
	logger.trace("SampleID: focus lost.");
	if(sampleID.getSample()!=null){

 	  	Sample sam=sampleID.getSample();
        if(currentSample!=null){
        	if(sam.getSampleID().equalsIgnoreCase(currentSample.getSampleID())){
				// same sample: redisplay the current ID
				sampleID.setText(currentSample.getSampleID());
    	  	}
    	  	else {
    	  		// data refresh
        	  	currentSample=sampleID.getSample(); // reset the current sample

    			// A null patient ID means the sample has no patient, so the fields stay blank and
    			// no patient lookup is made.
    			String x=currentSample.getPatientID();
    			// The patient ID and name fields are cleared first, so a sample with no patient ID
    			// shows none.
    			patientID.setText("");
    			givenNames.setText("");
    			familyName.setText("");
    			if(x!=null){
	    	  		patientID.setText(currentSample.getPatientID());

			    	currentPatient=Patient.selectByID(currentSample.getPatientID());
			    	// If no patient is found, the name fields stay blank.
			    	if(currentPatient!=null){
			    	  	givenNames.setText(currentPatient.getGivenNames());
			    	  	familyName.setText(currentPatient.getFamilyName());
			    	}
    	  		}

         	  	fetchTestResults();
    	  	}
        }

	}
  }



  void saveButton_actionPerformed(ActionEvent e) {
  	setVisible(false);
	cleanup();

  }

  /** Overrides method in base class.
   */
  protected void cleanup(){
  	  // save any data on currently edited row
	  saveUncommittedEdits();
	  // Edits are committed before the base class cleanup runs, while the table and its collection
	  // still exist.
	  super.cleanup();
  }


  /**
   * Selecting all text on entry means typing replaces the whole date rather than inserting into
   * it.
   */
  void testDateField_focusGained(FocusEvent e) {
	testDateField.selectAll();
  }

  void testDateField_focusLost(FocusEvent e) {
  }

	/**
	 * A failed finishEditing only shows a message; callers still go on to reload or close, so that
	 * row's edit is not saved.
	 */
	private void saveUncommittedEdits(){
	  // commit any data in the current row
	  if(ResultsData!=null && resultsTable!=null){

		boolean finishedEditingOK=resultsTable.finishEditing();
		if(!finishedEditingOK){
			Common.showMessage(this,"Save Failure", "Save of data on focused row failed.");
		}
	  }
	}

  /**
   * Builds a new collection on each call, so filters and sort order are read afresh every time.
   * Pending edits are committed first, because the old collection is then dropped.
   */
  private void fetchTestResults(){
  	saveUncommittedEdits();

    ResultsData= new SampleResultCollection();
    ResultsData.setQuerySampleIdEqualsValue(currentSample.getSampleID());
    // Without a date, results for every work date of the sample are loaded.
    if(testDateField.getDate()!=null){
    		ResultsData.setQueryWorkDateEqualsValue(testDateField.getDate());
    }
	// Index 0 is the first item added, "Test ID", which sorts by test ID then subtype; index 1,
	// "Work Date", sorts by work date then test ID.
	if(sortOrder.getSelectedIndex()==0){
		ResultsData.setSortByTestIDAndSubType();
	}
	else{
		ResultsData.setSortByWorkDateAndTestID();
	}

	ResultsData.loadFromPersistentStore();
	ResultsData.setParentFrame(this);


    // The model is set before initialise so the table is set up against the loaded data.
    resultsTable.setModel(ResultsData);
    resultsTable.initialise();

    if(isDataEditable)
    	resultsTable.setEditingColumns(new int[]{3,4,5}); // allow editing of flag, result and code
    else
    	resultsTable.setEnabled(false);

    // add table to scroll
	tableScrollPane.remove(dataTable);
   	// Swaps the loaded table into the viewport the placeholder occupied; the width loop below then
   	// repeats the placeholder's sizing.
   	tableScrollPane.getViewport().add(resultsTable, null);
	resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	TableColumnModel tm=resultsTable.getColumnModel();
	int[] columnWidths=SampleResultCollection.getColumnWidths();
	for(int i=0;i<tm.getColumnCount();i++){
		 tm.getColumn(i).setMinWidth(columnWidths[i]);
		 tm.getColumn(i).setPreferredWidth(columnWidths[i]);
	}

   	tableScrollPane.validate();
   	resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    tableScrollPane.validate();

    // set editor for code column
    StringEditor us=new StringEditor(new ClinicalCodeEditor(),ResultsData);
    // tm belongs to resultsTable here, so the clinical code editor goes on column 5 of the loaded
    // table. StringEditor is also given the collection.
    tm.getColumn(5).setCellEditor(us);

  }

  /**
   * Commits edits through cleanup when the window is closed from its frame, matching what the Exit
   * button does.
   */
  void this_windowClosing(WindowEvent e) {
  	cleanup();
  }

  /**
   * Writes the base class's isStandAlone flag.
   */
  public void setRunStatus(boolean status){
  	isStandAlone=status;
  }

  /**
   * Requires a loaded collection. It reads the lookup's selected rows after setVisible returns:
   * element 0 is the test code, element 1 the subtype. Each selected row is inserted as a Result
   * for the current sample and patient, entered by the current database user with today's work
   * date.
   */
  private void addTestsButton_actionPerformed(ActionEvent e) {

  	boolean OK=false;
  	int insertedRows=0;
  	if(ResultsData==null){
		Common.showMessage(this,"You need to enter a sample code first.");
		sampleID.requestFocusInWindow();
		return;
  	}
  	TestLookupTable tl=new TestLookupTable(null,Common.getConnection());
  	tl.setVisible(true);
  	Vector v=tl.getSelectedRows();
  	if(v!=null){
  		for(int i=0;i<v.size();i++){
  			Vector row=(Vector)v.elementAt(i);
  			String testID=(String)row.elementAt(0);
  			String subType=(String)row.elementAt(1);
  			Result result=new Result();
  			result.setSampleID(currentSample.getSampleID());
  			result.setPatientID(currentSample.getPatientID());
  			result.setTestCode(testID);
  			result.setSubType(subType);
  			result.setDataEntryPerson(Common.getDBMSUser());
  			result.setWorkDate(Common.today());
  			result.insert();
  		}
  		// Reloads with the same query settings, so new results show up only if they pass the
  		// current date filter.
  		ResultsData.loadFromPersistentStore(); //update JTable
  	}
  	tl.dispose();
  	tl=null;
  }

  /**
   * The three checks cover null text, blank text and text that resolves to no sample, and all show
   * the same prompt. Unlike the focus handler, this reloads even when the sample is unchanged.
   */
  private void goButton_actionPerformed(ActionEvent e) {


  	if(sampleID.getText()==null){
		Common.showMessage(this,"You need to enter a sample code first.");
		sampleID.requestFocusInWindow();
	}
	else if(sampleID.getText().trim().equalsIgnoreCase("")){
		Common.showMessage(this,"You need to enter a sample code first.");
		sampleID.requestFocusInWindow();
	}
	else if(sampleID.getSample()==null){
		Common.showMessage(this,"You need to enter a sample code first.");
		sampleID.requestFocusInWindow();
	}
	else{
		currentSample=sampleID.getSample();
		String x=currentSample.getPatientID();
		patientID.setText("");
		givenNames.setText("");
		familyName.setText("");
		if(x!=null){
			patientID.setText(currentSample.getPatientID());

			currentPatient=Patient.selectByID(currentSample.getPatientID());
			if(currentPatient!=null){
				givenNames.setText(currentPatient.getGivenNames());
				familyName.setText(currentPatient.getFamilyName());
			}
		}
		fetchTestResults();
	}






  }


  /**
   * Part of PropertyChangeListener implementation.
   */
  public void propertyChange(PropertyChangeEvent e){
  }

  public void setDataEditable(boolean dataEditable){
  	  isDataEditable=dataEditable;
  }

  /**
   * An EditableJTable that adds a right-click lookup of a row's clinical comment header.
   */
  class ResultDataTable extends EditableJTable{


	  public ResultDataTable(){}

	  /** Shows the clinical comment details for the clicked row.
	   */

	  public void runRightClick(int selectedRow, int columnAtPoint){

	  	// Right-clicking does nothing until a result set has been loaded.
	  	logger.trace("Right click from subclass - row "+selectedRow+" column "+columnAtPoint);
		if(ResultsData!=null){
			// A row with no Result is logged and ignored.
			Result sam=ResultsData.getRow(selectedRow);
			if(sam==null){
				logger.error("No SampleResult record returned for row "+selectedRow);
				return;
			}
			// A null header, for example when the row has no comment code, is logged and no dialog
			// opens.
			ClinicalCommentHeader cch=ClinicalCommentHeader.selectByCommentCode(sam.getClinicalCommentCode());
			if(cch!=null){
				ClinicalCommentHeaderDialog ccd=new ClinicalCommentHeaderDialog(SUPERCEDEDResultsBySample.this,"Comment Code Details",true);
				ccd.setClinicalCommentHeader(cch);
				ccd.setDataEditable(false);
				// The dialog is placed 50 pixels right of and below the table's position within
				// its parent. Negative coordinates are clamped first, so a table at x = -20 puts
				// the dialog at x = 50.
				int X=this.getX();
				int Y=this.getY();
				if(X<0)X=0;
				if(Y<0)Y=0;
				ccd.setLocation(X+50,Y+50);
				ccd.setVisible(true);
			}
			else{
				logger.error("No clinical comment code header for code "+sam.getClinicalCommentCode());
			}
		}

	  }


  }

}
