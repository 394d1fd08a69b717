/*
 * Shows a Swing window for viewing and entering the test results of one laboratory sample. The
 * user enters a sample code, optionally a test date and a sort order. Pressing Run, or leaving the
 * sample field with a different sample, fills the read-only patient fields and loads a
 * SampleResultCollection. That collection becomes the model of an editable results table, which
 * takes the place of the blank placeholder table. ResultsData stays null until the first load, and
 * adding tests, committing edits and the right-click comment lookup all do nothing useful before
 * then. Pending cell edits are committed before each reload and when the window is closed or
 * exited.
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

/**
 * Right click on a row of the results table gives details
 * about the clinical comment code (header only) of that row.
 * 
 * <p>Title: ResultsBySample</p>
 * <p>Description: Enter data for a sample</p>
 * <p>Dependencies: Result, 
 * Sample, Patient, SampleResultCollection, ClinicalCodeEditor</p>
 * 
 * <p>Test analytes can be added directly from this interface.</p>
 */

public class ResultsBySample extends MemoryWindow implements PropertyChangeListener
{
  private static Logger  logger = Logger.getLogger(ResultsBySample.class.getName()); 
  private Sample currentSample = new Sample();
  private Patient currentPatient = new Patient();
  /**
   * The real results table is built now but is only put on screen by fetchTestResults, where it
   * replaces the placeholder dataTable.
   */
  private ResultDataTable resultsTable = new ResultDataTable();
  /**
   * Stays null until the first fetchTestResults call; the null checks in saveUncommittedEdits,
   * addTestsButton_actionPerformed and runRightClick rely on this to tell whether a sample has
   * been loaded yet.
   */
  private SampleResultCollection ResultsData  = null; 
  /**
   * Read only in initialise and fetchTestResults, so setDataEditable must be called before those
   * to have any effect.
   */
  private boolean isDataEditable = true;
  /**
   * Seven headers used only by the placeholder table; index 3 to 5 are Flag, Result and Code, the
   * columns later made editable.
   */
  private String columnLabels[] = new String[]
                              {
                                 "Test ID","S/Type","Test Date","Flag","Result","Code","Comments"
                              };
  /**
   * Eight rows of seven empty cells, one per header, so the window shows an empty grid before any
   * sample is loaded.
   */
  private Object[][] blankRows = new Object[][]
                               {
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
  TitledBorder titledBorder1,titledBorder2 ;
  JPanel PatientIDPanel = new JPanel();
  JPanel sampleIDPanel = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  SampleIDField sampleID = new SampleIDField();
  labelledDateField testDateField = new labelledDateField();
  PatientIDField patientID = new PatientIDField();
  GivenNamesField givenNames = new GivenNamesField();
  SurnameField familyName = new SurnameField();
  JPanel dataPanel = new JPanel();
  JScrollPane tableScrollPane = new JScrollPane();
  BorderLayout borderLayout1 = new BorderLayout();
  BorderLayout masterLayout = new BorderLayout();
  JTable dataTable = new JTable(blankRows,columnLabels);
  JPanel buttonPanel = new JPanel();
  JPanel eastPanel = new JPanel();
  JButton  addTestsButton = new JButton();
  JButton saveButton = new JButton();
  TitledBorder titledBorder3;
  
  labelledComboBox sortOrder = new labelledComboBox();
  
  private FileLogger sql_log = new FileLogger("result2","sql",0,86400L);
  private JButton goButton = new JButton();
  
  /**
   * Any exception from building the layout is only printed, not rethrown, so the caller still gets
   * a window object even if jbInit stopped partway.
   */
  public ResultsBySample()
  {
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * With no arguments, log4j and the shared Common settings are configured from files in the
   * user's home directory; with any argument, that setup is skipped and the window is opened
   * straight away.
   */
  public static void main(String[] args)
  {
    if(args.length == 0)
    {
      String home = System.getProperty("user.home");
      // use this properties file
      PropertyConfigurator.configure(home + "/log4j.properties");
      
      Common.build(home + "/testdbms.conf");
    }
    
    ResultsBySample  rbs = new ResultsBySample( );
    rbs.initialise();
  }
  
  /**
   * Besides laying out the widgets, this gives currentSample the shared database connection and
   * registers the window for the results table's DATA_COMPLETE property events.
   */
  private void jbInit() throws Exception
  {
    this.getContentPane().setLayout(masterLayout);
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
    // Leaving the sample field is one of the two ways a sample gets loaded; the other is the Run
    // button.
    sampleID.addFocusListener(new java.awt.event.FocusAdapter()
    {
      public void focusLost(FocusEvent e)
      {
        sampleID_focusLost(e);
      }
    });
    sampleID.setMandatoryDataEntry(false);
    sampleID.setCodeMustExist(true);
    sampleID.setVerifier();
    
    testDateField.setLabel("Test Date");
    testDateField.setColumns(10);
    testDateField.addFocusListener(new FocusAdapter()
                                   {
                                     public void focusGained(FocusEvent e)
                                     {
                                       testDateField_focusGained(e);
                                     }
                                     public void focusLost(FocusEvent e)
                                     {
                                       testDateField_focusLost(e);
                                     }
                                   });
    testDateField.setOrientation(SwingConstants.HORIZONTAL);
    testDateField.setMandatoryDataEntry(false);
    testDateField.setVerifier();
    patientID.setOrientation(SwingConstants.HORIZONTAL);
    patientID.setEditable(false);
    patientID.setEnabled(false);
    
    givenNames.setOrientation(SwingConstants.HORIZONTAL);
    // presently, we will not allow editing of patient's names
    // via the Lab software
    givenNames.setEditable(false);
    givenNames.setEnabled(false);
    givenNames.setLabel("");
    familyName.setOrientation(SwingConstants.HORIZONTAL);
    familyName.setEditable(false);
    familyName.setEnabled(false);
    familyName.setLabel("");
    // Closing the window runs cleanup, so pending table edits are committed before
    // DISPOSE_ON_CLOSE disposes the frame.
    this.addWindowListener(new java.awt.event.WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        super.windowClosing(e);
        this_windowClosing(e);
      }
    });
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.setTitle("Results Entry By Sample");
    dataPanel.setLayout(borderLayout1);
    // Despite the field name the button is labelled Exit; there is no separate save step, because
    // edits are committed by cleanup.
    saveButton.setText("Exit");
    saveButton.setMnemonic('e');
    saveButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        saveButton_actionPerformed(e);
      }
    });
    dataPanel.setBorder(titledBorder3);
    goButton.setText("Run");
    goButton.setMnemonic('r');
    goButton.addActionListener(new ActionListener()
                                {
                                  public void actionPerformed(ActionEvent e)
                                  {
                                    goButton_actionPerformed(e);
                                  }
                                });
    sampleIDPanel.add(sampleID, null);
    sampleIDPanel.add(testDateField,null);
    sampleIDPanel.add(sortOrder,null);
    sampleIDPanel.add(goButton,null);
    PatientIDPanel.add(patientID, null);
    PatientIDPanel.add(givenNames, null);
    PatientIDPanel.add(familyName, null);
    this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(saveButton, null);
    this.getContentPane().add(dataPanel, BorderLayout.CENTER);
    dataPanel.add(tableScrollPane, BorderLayout.CENTER);
    tableScrollPane.getViewport().add(dataTable, null);
    dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    TableColumnModel tm = dataTable.getColumnModel();  
    // Widths are looked up by column index, so the array from SampleResultCollection must have at
    // least as many entries as the table has columns (seven here).
    int[] colWidths = SampleResultCollection.getColumnWidths();
    for(int i=0; i< tm.getColumnCount(); i++)
    {
      tm.getColumn(i).setMinWidth(colWidths[i]);
      tm.getColumn(i).setPreferredWidth(colWidths[i]);
    }
    // Auto-resize is off while the fixed widths are applied, then switched on so only the last
    // column (Comments) takes up extra width.
    dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    tableScrollPane.validate();
    
    headerPanel.add(sampleIDPanel, null);
    headerPanel.add(PatientIDPanel, null);
    currentSample.setConnection(Common.getConnection());
    addTestsButton.setText("Add Test(s)");
    addTestsButton.setMnemonic('a');
    addTestsButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        addTestsButton_actionPerformed(e);
      }
    });
    eastPanel.setLayout(new FlowLayout());
    eastPanel.add(addTestsButton);
    this.getContentPane().add(headerPanel, BorderLayout.NORTH);
    this.getContentPane().add(eastPanel, BorderLayout.EAST);
    resultsTable.addPropertyChangeListener("DATA_COMPLETE", this);
  }
  
  /**
   * Uses a default size of 600 by 400 only when MemoryWindow did not restore a stored size; in
   * read-only mode the Add Test(s) button is disabled and hidden.
   */
  public void initialise()
  {
    super.initialise();
    if(!loadedFrameSizeFromStore)
      setSize(600,400);
    if(!isDataEditable)
    {
      addTestsButton.setEnabled(false);
      addTestsButton.setVisible(false);
    }
    setVisible(true);
  }
  
  /**
   * Puts the given sample into the sample field and then runs the same path as the Run button; the
   * null event is harmless because that handler never reads it.
   */
  public void setSample(Sample s)
  {
    currentSample = s;
    sampleID.setSample(s);  
    goButton_actionPerformed(null); // refresh the table
  }
  
  /**
   * Reloads only when the field resolves to a sample whose ID differs, ignoring case, from
   * currentSample; for the same ID it just rewrites the field text with currentSample's spelling,
   * so for example typing "s100" over a loaded "S100" shows "S100" again without a reload.
   */
  private void sampleID_focusLost(FocusEvent e)
  {
    logger.trace("SampleID: focus lost.");
    if(sampleID.getSample() != null)
    {
      Sample sam = sampleID.getSample();
      if(currentSample != null)
      {
        if(sam.getSampleID().equalsIgnoreCase(currentSample.getSampleID()))
          sampleID.setText(currentSample.getSampleID());
        else
        {
          currentSample = sampleID.getSample(); 
          String x = currentSample.getPatientID();
          // Patient fields are cleared first so details of the previous sample do not remain when
          // the new sample has no patient ID or its patient is not found.
          patientID.setText("");
          givenNames.setText("");
          familyName.setText("");
          if(x != null)
          {
            patientID.setText(currentSample.getPatientID());
            currentPatient = Patient.selectByID(currentSample.getPatientID());
            if(currentPatient != null)
            {
              givenNames.setText(currentPatient.getGivenNames());
              familyName.setText(currentPatient.getFamilyName());
            }
          }
          // repopulate the table from the db
          fetchTestResults();
        }
      }
    }
  }
  
  void saveButton_actionPerformed(ActionEvent e)
  {
    setVisible(false);
    cleanup();
  }
  
  /**
   * Edits are committed before the inherited cleanup runs, while the results table and its model
   * are still in place.
   */
  protected void cleanup()
  {
    saveUncommittedEdits();
    super.cleanup();    
  }
  
  void testDateField_focusGained(FocusEvent e)
  {
    testDateField.selectAll();
  }
  
  void testDateField_focusLost(FocusEvent e)
  {
  }

  /**
   * Does nothing before a sample has been loaded; if the table cannot finish the edit in progress,
   * the user is told that the focused row was not saved.
   */
  private void saveUncommittedEdits()
  {
    if(ResultsData != null)
    {
      if(resultsTable != null)
      {
        boolean finishedEditingOK = resultsTable.finishEditing(); 
	      if (!finishedEditingOK)
            Common.showMessage(this,"Save Failure","Save of data on focused row failed.");
      }
    }
  }
  
  /**
   * Builds a new collection on every call, filtered by sample ID and, when a date is entered, by
   * work date. Sort index 0 ("Test ID") sorts by test ID and sub-type, and any other index sorts
   * by work date then test ID. The editable columns are set only after the model is installed and
   * initialised.
   */
  private void fetchTestResults()
  {
    // commit any outstanding edits first
    saveUncommittedEdits();
    // then, empty the dataTable and populate it from 
    // the db
    ResultsData = new SampleResultCollection();
    ResultsData.setQuerySampleIdEqualsValue(currentSample.getSampleID());
    if(testDateField.getDate() != null)
    {
      ResultsData.setQueryWorkDateEqualsValue(testDateField.getDate());
    }
    
    if(sortOrder.getSelectedIndex() == 0)
      ResultsData.setSortByTestIDAndSubType();
    else
      ResultsData.setSortByWorkDateAndTestID();
    ResultsData.loadFromPersistentStore();
    ResultsData.setParentFrame(this);
    resultsTable.setModel(ResultsData);
    resultsTable.initialise();
    
    if(isDataEditable)
    {
      // set the columns to be editable now
      resultsTable.setEditingColumns(new int[] {3,4,5}); 
    }
    else
    {
      resultsTable.setEnabled(false);
    }
    // A JViewport holds a single view, so adding resultsTable replaces whatever the viewport
    // showed, including on later reloads when it already shows resultsTable.
    tableScrollPane.remove(dataTable);
    tableScrollPane.getViewport().add(resultsTable,null);
    // Same width routine as in jbInit, repeated because the new model produces a new set of
    // columns.
    resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    TableColumnModel tm = resultsTable.getColumnModel();  
    int[] columnWidths = SampleResultCollection.getColumnWidths();
    for(int i=0; i< tm.getColumnCount(); i++)
    {
      tm.getColumn(i).setMinWidth(columnWidths[i]);
      tm.getColumn(i).setPreferredWidth(columnWidths[i]);
    }
    tableScrollPane.validate();
    resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    tableScrollPane.validate();
    // The Code column (index 5) gets its editor last because JTable normally rebuilds its columns
    // when a new model is set, which would drop an editor set earlier.
    StringEditor us = new StringEditor(new ClinicalCodeEditor(), ResultsData);
    tm.getColumn(5).setCellEditor(us);
  }
  
  void this_windowClosing(WindowEvent e)
  {   
    cleanup();
  }
  
  /**
   * Only sets the inherited isStandAlone flag.
   */
  public void setRunStatus(boolean status)
  {
    isStandAlone = status;
  }

  /**
   * Needs a loaded sample. The selected rows are read once the lookup window's setVisible call
   * returns. Element 0 of each selected row is the test ID and element 1 the sub-type, and one
   * Result is inserted per row, stamped with today's date and the current database user. Choosing
   * two rows inserts two results, after which the collection reloads so they appear in the table.
   */
  private void addTestsButton_actionPerformed(ActionEvent e)
  {
    if(ResultsData == null)
    {
      Common.showMessage(this, "You need to enter a sample code first.");
      sampleID.requestFocusInWindow();
      return;
    }
    boolean OK = false;
    int insertedRows = 0;
    TestLookupTable tl = new TestLookupTable(null,Common.getConnection());
    tl.setVisible(true);
    Vector v = tl.getSelectedRows();
    if(v != null)
    {
      for(int i=0; i < v.size(); i++)
      {
        Vector row = (Vector)v.elementAt(i);
        String testID = (String)row.elementAt(0); 
        String subType = (String)row.elementAt(1);
        Result result = new Result();
        result.setSampleID(currentSample.getSampleID()); 
        result.setPatientID(currentSample.getPatientID());
        result.setTestCode(testID); 
        result.setSubType(subType);
        result.setDataEntryPerson(Common.getDBMSUser());
        result.setWorkDate(Common.today());
        result.insert();
      }          
      // the table is only loaded once a sample has been run
      if(ResultsData != null)
        ResultsData.loadFromPersistentStore();
    }
    // The lookup window is disposed whether or not anything was selected.
    tl.dispose();
    tl = null;
  }
  
  /**
   * Three guards run in order (null text, blank text, code not resolving to a sample), each with
   * the same message and returning focus to the sample field. Unlike focusLost, this always
   * reloads, even when the sample is unchanged.
   */
  private void goButton_actionPerformed(ActionEvent e)
  {
    if(sampleID.getText() == null)
    {
      Common.showMessage(this, "You need to enter a sample code first.");
      sampleID.requestFocusInWindow();
      return;
    }
    if(sampleID.getText().trim().equalsIgnoreCase(""))
    {
      Common.showMessage(this, "You need to enter a sample code first.");
      sampleID.requestFocusInWindow();
      return;
    }
    if(sampleID.getSample() == null)
    {
      Common.showMessage(this, "You need to enter a sample code first.");
      sampleID.requestFocusInWindow();
      return;
    }
    
    currentSample = sampleID.getSample(); 
    String x = currentSample.getPatientID();
    // Patient details are filled in only when the sample carries a patient ID; otherwise the
    // patient fields are left blank.
    patientID.setText("");
    givenNames.setText("");
    familyName.setText("");
    if(x != null)
    {
      patientID.setText(currentSample.getPatientID());
      currentPatient = Patient.selectByID(currentSample.getPatientID());
      if(currentPatient != null)
      {
        givenNames.setText(currentPatient.getGivenNames());
        familyName.setText(currentPatient.getFamilyName());
      }
    }
    fetchTestResults();
  }
  
  public void propertyChange(PropertyChangeEvent e)
  {
  }
  
  /**
   * Must be called before initialise and before a sample is loaded, since both read the flag only
   * at that time.
   */
  public void setDataEditable(boolean dataEditable)
  {
    isDataEditable = dataEditable;
  }
    
  /**
   * Inner class, so it reads the enclosing window's current ResultsData and can parent dialogs on
   * the window.
   */
  class ResultDataTable extends EditableJTable
  {
    public ResultDataTable()
    {
      super();
    }
    
    /**
     * The clicked row index is passed straight to the collection to get its Result, whose clinical
     * comment code selects the header shown in a modal, read-only dialog. getX and getY here are
     * the table's own position inside its viewport, which goes negative when scrolled. Each is
     * clamped to 0 before the 50-pixel offset, so if the table is scrolled and getY returns -120,
     * the dialog is placed at y 50. A missing row or header is only logged.
     */
    public void runRightClick(int selectedRow,int columnAtPoint)
    {
      // get the record that corresponds to the row that was clicked
      logger.trace("Right click from subclass - row " + selectedRow 
                                                     + " column "
                                                     + columnAtPoint);
      
     
      if(ResultsData != null)
      {
        Result sam = ResultsData.getRow(selectedRow);  
        if(sam == null)
        {
          logger.error("No SampleResult record returned for row " + selectedRow);
        }
        else
        {
          ClinicalCommentHeader cch = ClinicalCommentHeader.selectByCommentCode(sam.getClinicalCommentCode());
          if(cch != null)
          {
            ClinicalCommentHeaderDialog ccd = new ClinicalCommentHeaderDialog(ResultsBySample.this,
                                                                      "Comment Code Details",
                                                                      true);
            ccd.setClinicalCommentHeader(cch);
            ccd.setDataEditable(false);
            int X = getX();
            int Y = getY();
            if(X < 0)
              X = 0;
            if(Y < 0)
              Y = 0;
            ccd.setLocation(X+50,Y+50);
            ccd.setVisible(true);            
          }
          else
          {
            logger.error("No clinical comment code header for code " + sam.getClinicalCommentCode()); 
          }
        }
      }
    }    
  }

}
