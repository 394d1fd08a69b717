/*
 * Builds worklists of unresulted results for one test and date range, written as a comma-separated
 * instrument text file plus either a linear PDF table or a microtitre plate PDF. Run checks the
 * form with checkFields, then a worker thread calls runReport, which calls extractData to fill
 * data, processData to build exportSet by placing standard and QC rows between sample rows,
 * createInstrumentFile, and one PDF writer. The row counters, cycling list positions and repData
 * are shared fields that processData resets and the insert and check methods advance, so these
 * calls must happen in that order within one run. initialise must run before Run, because it loads
 * the prefixes, paper size and QC hospital code that the later steps read.
 */
package org.bratezo.LabMaster.reports;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.TestIDField;
import org.bratezo.LabMaster.dbms.Hospital;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.QCCodesTemplate;
import org.bratezo.LabMaster.dbms.ReportControls;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.dbms.StdCodesTemplate;
import org.bratezo.LabMaster.dbms.SystemParameters;
import org.bratezo.LabMaster.reports.templates.ElizaA3Template;
import org.bratezo.LabMaster.reports.templates.PageA3LandscapeTemplate;
import org.bratezo.LabMaster.results.LoadRecord;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileSelectorField;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.TextFileLogger;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledDateField;

public class GenericWorklist extends MemoryWindow 
{
    private static final Logger logger        = Logger.getLogger(LinearWorklist.class.getName());
    /**
     * Rows loaded by extractData, with all sub-type '0' rows before the other sub-types; sample
     * rows in exportSet point back into this store by row index, so it must not change between
     * processData and the PDF writers.
     */
    private final DataStore data              = new DataStore();
    /**
     * Ordered output rows (samples, standards, QC and blank padding) in worklist position order;
     * rebuilt from scratch by each processData call and read by the instrument file and PDF
     * writers.
     */
    private ArrayList<LoadRecord> exportSet   = new ArrayList<>();
    /**
     * Count of rows placed so far, covering samples, standards and QC but not blank padding rows;
     * compared with the start positions and used as the 1-based suffix of dummy standard and QC
     * sample IDs.
     */
    private int absRowCount                   = 0;
    /**
     * Index of the next standard code to use when standards are not inserted as a whole block;
     * wraps to 0 after the last code.
     */
    private int STDStartPos                   = 0;
    /**
     * Rows counted since the last QC insertion; a QC insertion is due once it reaches the report
     * control's QC repeat count.
     */
    private int BetweenQCCount                = 0;
    /**
     * Rows counted since the last standards insertion, compared with the report control's standard
     * repeat count.
     */
    private int BetweenSTDCount               = 0;
    /**
     * Index of the next QC code when QC is not inserted as a block; one index shared by the start,
     * repeat and end QC lists.
     */
    private int QCStartPos                    = 0;
    /**
     * Report control for the selected test, loaded by processData; every placement rule in the
     * insert and check methods reads it, so they must only run after it is set.
     */
    private ReportControls repData            = null;
    private String STDPrefix                  = null;
    private String QCPrefix                   = null;
    private String paperSize                  = null;
    /**
     * Used as a regular expression in processData, matched against the hospital ID of each
     * sample's location.
     */
    private String hospitalQCSourceCode       = null;
    /**
     * Created afresh by each createInstrumentFile call; runReport reads its full name afterwards
     * to pass to the viewer.
     */
    private TextFileLogger instrumentFile     = null;
    /**
     * Built by initialiseDataTable and filled row by row in createLinearPDFFile.
     */
    private Table dataTable                   = null;
    
    private JCheckBox addPatientDetailsBox;
    private JCheckBox blankFillBox;
    private ButtonGroup buttonGroup1;
    private JPanel buttonPanel;
    private JPanel dateRangePanel;
    private JRadioButton elizaListButton;
    private labelledDateField endDateField;
    private FileSelectorField fileSelectorField1;
    private JPanel jPanel1;
    private JRadioButton linearListButton;
    private JButton quitButton;
    private JButton runButton;
    private JButton showDataButton;
    private labelledDateField startDateField;
    private basicField testDescriptionField;
    private TestIDField testIDField;
    private JPanel testPanel;
        
public GenericWorklist() {
        // Only builds the widgets; initialise must be called afterwards to set defaults, load
        // system parameters and show the window.
        initComponents();
     }

public void initialise() {
        // The parent setup runs first, before the fields are given defaults and verifiers.
        super.initialise();
        
        Date today      = new Date(System.currentTimeMillis());
	// The default range runs from the date computed here up to today; both dates stay editable and
	// are checked again by checkFields.
	Date yesterday  = new Date(today.getTime() + Common.getDateDifference(-1));
	
        startDateField.setDate(yesterday);
        endDateField.setDate(today);
        
        startDateField.setVerifier();
        endDateField.setVerifier();        
        testIDField.setMandatoryDataEntry(true);
        // The description shown here for the chosen test is read again later for the PDF headers.
        testIDField.setDisplayField(testDescriptionField);
        testIDField.setVerifier();
        
        fileSelectorField1.setDefaultDirectory(Common.getReportDirectory());
      
        // These values are read once here and held in fields until initialise runs again;
        // runReport and its helpers read them without reloading.
        STDPrefix              = SystemParameters.getSampleStandardsPrefix();
        QCPrefix               = SystemParameters.getSampleQCPrefix();
        paperSize              = SystemParameters.getWorklistPaperSize();
        hospitalQCSourceCode   = SystemParameters.getQCHospitalCode();
 
        // The Show button is hidden at start, even though runReport later enables it.
        showDataButton.setVisible(false);
        
        setVisible(true);
   }
   
                             
    private void initComponents() {                        
         // Neither radio button is selected here, so until the user picks one, runReport uses the
         // microtitre file name and neither PDF branch matches.
         buttonGroup1 = new javax.swing.ButtonGroup();
        dateRangePanel = new javax.swing.JPanel();
        startDateField = new labelledDateField();
        endDateField = new labelledDateField();
        testPanel = new javax.swing.JPanel();
        testIDField = new TestIDField();
        testDescriptionField = new basicField();
        buttonPanel = new javax.swing.JPanel();
        runButton = new javax.swing.JButton();
        quitButton = new javax.swing.JButton();
        showDataButton = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        fileSelectorField1 = new FileSelectorField();
        linearListButton = new javax.swing.JRadioButton();
        elizaListButton = new javax.swing.JRadioButton();
        blankFillBox = new javax.swing.JCheckBox();
        addPatientDetailsBox = new javax.swing.JCheckBox();

        // Closing only hides the window; the listener below also sends the close through cleanup,
        // as the Quit button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setTitle("Generic Worklist Generation Form");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        dateRangePanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        startDateField.setLabel("From Date");
        startDateField.setMandatoryDataEntry(true);

        endDateField.setLabel("To Date");
        endDateField.setMandatoryDataEntry(true);

        org.jdesktop.layout.GroupLayout dateRangePanelLayout = new org.jdesktop.layout.GroupLayout(dateRangePanel);
        dateRangePanel.setLayout(dateRangePanelLayout);
        dateRangePanelLayout.setHorizontalGroup(
            dateRangePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, dateRangePanelLayout.createSequentialGroup()
                .add(39, 39, 39)
                .add(startDateField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(endDateField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(84, 84, 84))
        );
        dateRangePanelLayout.setVerticalGroup(
            dateRangePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, dateRangePanelLayout.createSequentialGroup()
                .addContainerGap(28, Short.MAX_VALUE)
                .add(dateRangePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(startDateField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(endDateField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        testPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        testIDField.setMandatoryDataEntry(true);

        org.jdesktop.layout.GroupLayout testPanelLayout = new org.jdesktop.layout.GroupLayout(testPanel);
        testPanel.setLayout(testPanelLayout);
        testPanelLayout.setHorizontalGroup(
            testPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(testPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(testIDField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(testDescriptionField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        testPanelLayout.setVerticalGroup(
            testPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, testPanelLayout.createSequentialGroup()
                .addContainerGap(28, Short.MAX_VALUE)
                .add(testPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(testDescriptionField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(testIDField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        buttonPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        runButton.setMnemonic('r');
        runButton.setText("Run");
        runButton.setPreferredSize(new java.awt.Dimension(73, 23));
        runButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(runButton);

        quitButton.setMnemonic('q');
        quitButton.setText("Quit");
        quitButton.setPreferredSize(new java.awt.Dimension(73, 23));
        quitButton.setRequestFocusEnabled(false);
        quitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                quitButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(quitButton);

        showDataButton.setText("Show");
        showDataButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showDataButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(showDataButton);

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        fileSelectorField1.setLabel("Output to files with name");

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(fileSelectorField1, 0, 667, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(fileSelectorField1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        buttonGroup1.add(linearListButton);
        linearListButton.setText("Output as linear worklist format");

        buttonGroup1.add(elizaListButton);
        elizaListButton.setText("Output in microtitre worklist format");

        // Default on; only used when the microtitre format is chosen and the report control asks
        // for standards at the end of the run.
        blankFillBox.setSelected(true);
        blankFillBox.setText("Start end standards on new row");
        blankFillBox.setToolTipText("If output in microtitr format, blank fill to move standards to the next empty row");

        // Default on; only affects the instrument text file, where it adds patient ID, family name
        // and birth date columns.
        addPatientDetailsBox.setSelected(true);
        addPatientDetailsBox.setText("Add patient details to worklist");

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(dateRangePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(testPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(buttonPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .add(21, 21, 21)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(elizaListButton)
                    .add(linearListButton))
                .add(43, 43, 43)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(addPatientDetailsBox)
                    .add(blankFillBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 268, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(dateRangePanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(testPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(linearListButton)
                    .add(addPatientDetailsBox))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(elizaListButton)
                    .add(blankFillBox))
                .add(7, 7, 7)
                .add(buttonPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        pack();
    }
                                                       

    /**
     * Checks run in a fixed order and stop at the first failure, showing that field's own dialog
     * title and message; equal start and end dates pass, since only a start strictly after the end
     * is refused.
     */
    private boolean checkFields() {      
        if (! startDateField.verifySelf()) {
            Common.showMessage(this,startDateField.getDialogTitle(),startDateField.getDialogMessage());
            return false;
        }
        if (! endDateField.verifySelf()) {
            Common.showMessage(this,endDateField.getDialogTitle(),endDateField.getDialogMessage());
            return false;
        }
        if (!testIDField.verifySelf()) {
            Common.showMessage(this,testIDField.getDialogTitle(),testIDField.getDialogMessage());
            return false;
        }
        // Runs after both date fields have verified themselves, so getDate is read only once each
        // date is known to be valid.
        if (startDateField.getDate().after(endDateField.getDate())) {
            Common.showMessage(this, "Incorrect Date Order", "Your 'FROM' date is after your 'TO' date.");
            return false;
        }
        return true;
    }

    /**
     * The report runs on a separate thread so the event thread stays free while the button shows a
     * red, disabled Running state; nothing starts if checkFields fails.
     */
    private void runButtonActionPerformed(ActionEvent evt) {
        boolean ok = checkFields();
        if (ok) {
            // The current background is kept in a final local so that the callback below can put
            // it back.
            final Color bg = runButton.getBackground();
            runButton.setText("Running...");
            runButton.setBackground(Color.RED);
            runButton.setForeground(Color.WHITE);
            runButton.setEnabled(false);

            Thread worker = new Thread() {              
                @Override
                public void run() {                              
                    try {
                        runReport();
                    } finally {
                    // Runs in finally, so the button is reset even when runReport throws;
                    // invokeLater moves the reset onto the event thread.
                    javax.swing.SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            runButton.setEnabled(true);
                            runButton.setBackground(bg);
                            runButton.setForeground(Color.BLACK);
                            runButton.setText("Run");
                            repaint();
                        }
                    });
                    }
                }
            };
            worker.start();
        }
    }

    /**
    * Run the report. The form fields have already been verified by checkFields().
     */
    private void runReport() {

        // The file base joins the chosen directory, the format name, the test ID, the upper-cased
        // database user and the date as eight digits, e.g. test TSH and user abc give a name like
        // LinearWorklist_TSH_ABC_ followed by the date digits.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String outputFileBase = "";
        
        if (linearListButton.isSelected()) {
            outputFileBase = fileSelectorField1.getSelectedDirectory() + System.getProperty("file.separator")  + "LinearWorklist" +
                "_" + testIDField.getText() + "_" +  Common.getDBMSUser().toUpperCase() + "_" + df.format(Common.today()) ;
        } else {
             outputFileBase = fileSelectorField1.getSelectedDirectory() + System.getProperty("file.separator")  + "MicrotitreWorklist" +
                "_" + testIDField.getText() + "_" +  Common.getDBMSUser().toUpperCase() + "_" + df.format(Common.today()) ;
        }
        
        // The instrument file gets the same base with its own extension, so the text and PDF files
        // pair up by name.
        String pdfFileName = outputFileBase + ".pdf";

	// Must run first: processData and both PDF writers read the rows it leaves in data.
	extractData();
        
        // An empty extract writes no files and only shows a message; if processData finds no
        // report control it returns with exportSet empty, and the files below are then written
        // with no data rows.
        if (data.getRowCount() > 0) {
            logger.trace("Starting report process at " + Common.today());
            processData();
            // The instrument file is written for both formats, before the PDF.
            createInstrumentFile(outputFileBase);
            if (linearListButton.isSelected()) {
                createLinearPDFFile(pdfFileName);
            } else if (elizaListButton.isSelected()) {
                  createMicrotitrePDFFile(pdfFileName);
            }
     
            logger.trace("Finished report process at " + Common.today());
  
            showDataButton.setEnabled(true);
            // The viewer is modal and is given the PDF name and then the instrument file name
            // before being shown.
            FileViewerDialog fvd = new FileViewerDialog(this, true);
            fvd.initialise();
            fvd.setFileName(pdfFileName);
            fvd.setFileName(instrumentFile.getFullName());
            fvd.setVisible(true);
        } else {
            Common.showMessage("Query returned no data for specified parameters.");
        }
    }   // runReport()

       
    /**
     * Writes one quoted, comma-separated line per non-blank exportSet row, e.g.
     * "S1","TSH","0","<yyyyMMdd>","" for a plain sample row; the last field is the row type, set
     * to the QC prefix for samples from the QC hospital. Blank padding rows are skipped, and close
     * runs after the loop or after a caught IOException.
     */
    private void createInstrumentFile(String fileNameBase) {
        instrumentFile = new TextFileLogger(fileNameBase, "txt");
        instrumentFile.setFileNameMangling(true);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat dateTime = new SimpleDateFormat("dd MMM yyyy");
        String line = "";
        String ancillaryData = "";
       
        try {
            instrumentFile.open(true);
            for (LoadRecord row : exportSet) {
                if (!row.isBlankRow()) {
                    String rowType = row.getRowType();
                    // String concatenation would print a null row type as the word null, so it is
                    // written as an empty quoted field instead.
                    if (rowType == null) {
                        rowType = "";
                    }
                    line = "\"" + row.getSampleID() + "\"," + "\"" + row.getTestID() + "\"," + "\"" + row.getSubType() + "\"," + "\"" +
                            df.format(row.getWorkDate()) + "\",\"" + rowType + "\"";
                    // The patient lookup runs for every written row, including dummy standard and
                    // QC IDs; when it finds no patient the line keeps only its five base fields.
                    if (addPatientDetailsBox.isSelected()) {
                        Patient p = Sample.getPatientForSample(row.getSampleID());
                        if (p != null) {
                            // Seven commas put seven empty fields between the base fields and the
                            // patient ID, family name and birth date, which is written as dd MMM
                            // yyyy.
                            ancillaryData = ",,,,,,,\"" + p.getPatientID() + "\",\"" + p.getFamilyName() + "\",\"" +
                                    dateTime.format(p.getDateOfBirth()) + "\"";
                            line += ancillaryData;
                        }
                    }
                    instrumentFile.receive(line);
                }
            }
        } catch (IOException ioex) {
            logger.error(ioex);
        }
        instrumentFile.close();
    }
    
    /**
    * Process the data. Runs after the extract and builds exportSet from the loaded sample rows. Standard and QC rows are
    * inserted at the start positions and repeat intervals given by the report control record for the test. After the
    * samples, the end-of-run QC and standards are added if the report control requires them.
    */
    private void processData() {
        // Every counter and cycling position is reset, so a second run from the same window starts
        // placement from position zero.
        exportSet = new ArrayList<>();
        absRowCount = 0;
        STDStartPos = 0;
        BetweenQCCount = 0;
        BetweenSTDCount = 0;
        QCStartPos = 0;
     
        //  Use the repData member variable to run loops from. Load the different QC data into the arrays. 
       
        repData = ReportControls.selectByTestID(testIDField.getText());
        // Without a report control none of the positions or repeat counts exist, so the run stops
        // here with exportSet empty.
        if (repData==null) {
            Common.showMessage(this, "No Report Control", "The report cannot be run for test " + testIDField.getText() +
                    " as there is no report control record.\nWithout this record, placement of standards and controls cannot be determined.");
            return;
        }
        // Four lists for the test: QC codes for the start, repeat and end of the run, and the
        // active standard codes.
        ArrayList<QCCodesTemplate> startQCData  = QCCodesTemplate.selectStartCodesForTest(testIDField.getText());
        ArrayList<QCCodesTemplate> repeatQCData = QCCodesTemplate.selectRepeatCodesForTest(testIDField.getText());
        ArrayList<QCCodesTemplate> endQCData    = QCCodesTemplate.selectEndCodesForTest(testIDField.getText());
        ArrayList<StdCodesTemplate> STDData     = StdCodesTemplate.selectActiveCodesForTest(testIDField.getText());    

       /*
        * The main data loop goes through the sample rows, inserting standards and QC rows whenever the absolute row
        * count reaches a start position or the rows since the last insertion reach the repeat count.
        */
        int rowCounter = 0;
        // Before each sample the four triggers are checked in this order. Because insertions
        // advance absRowCount, a start position only fires if it equals the count exactly at the
        // top of an iteration. Trace with STD start 0, QC start 2, STD repeat 4, QC repeat 3,
        // single-code insertion and no counting flags: STD, S0, QC, S1, S2, S3, STD, QC, S4.
        for (int i = 0; i < data.getRowCount(); i++) {
            if (repData.getSTDStartPosition() == absRowCount) {
                BetweenSTDCount = 0;
                insertSTDData(STDData);
                // Start-of-run QC codes follow the first standards only when that list has
                // entries; an empty or null list adds nothing.
                if (startQCData != null && startQCData.size() > 0) {
                    insertQCData(startQCData);
                }
            }

            if (repData.getQCStartPosition() == absRowCount) {
                BetweenQCCount = 0;
                insertQCData(repeatQCData);
            }

            // A repeat count of 0 makes this test true for every sample, putting standards before
            // each one. After a standards insertion QC is checked at once, so when both are due
            // the order is standards then QC.
            if (BetweenSTDCount >= repData.getSTDRepeatCount()) {
                BetweenSTDCount = 0;
                insertSTDData(STDData);
                checkForQCInsertion(repeatQCData);
            }

            // The mirror case: after a QC insertion standards are checked, so when both are due
            // here the order is QC then standards.
            if (BetweenQCCount >= repData.getQCRepeatCount()) {
                BetweenQCCount = 0;
                insertQCData(repeatQCData);
                checkForSTDInsertion(STDData);
            }
            LoadRecord row = new LoadRecord();
            row.setSampleID((String) data.getValueAt(i, "sample_id"));
            row.setTestID(testIDField.getText());
            row.setSubType((String)data.getValueAt(i, "sub_type"));
            row.setWorkDate((Date)data.getValueAt(i, "work_date"));
            row.setSampleRow(true);
            // The index into data lets the PDF writers read patient columns for this row later.
            row.setDataXrefIndex(i);
            Sample sam = Sample.selectBySampleID(row.getSampleID());
            if (sam != null) {
                Hospital sampleSource = Hospital.selectByID(sam.getLocationID());
                // The sample's location hospital ID is matched as a regular expression; a match
                // marks the row with the QC prefix as its row type, which only the instrument file
                // writes out.
                if (sampleSource != null && sampleSource.getHospitalID().matches(hospitalQCSourceCode)) {
                    row.setRowType(QCPrefix);
                }
            }
            exportSet.add(row);
            // Sample rows advance all three counters by one, so repeat counts are measured in
            // sample rows plus any inserted rows the position flags also count.
            absRowCount++;
            BetweenQCCount++;
            BetweenSTDCount++;
            rowCounter++;
        }
        // End-of-run QC is added when the flag is Y in any case and the end list has entries.
        if (repData.getQCAtEndRun().equalsIgnoreCase("Y")) {
            if (endQCData != null && endQCData.size() > 0) {
                insertQCData(endQCData);
            }
        }
        
        if (repData.getSTDAtEndRun().equalsIgnoreCase("Y")) {
            // Blank padding only applies to the microtitre format with its box ticked. Example: 30
            // placed rows give 30 % 12 = 6, then (12 - 6) % 12 = 6 blanks, so the end standards
            // start a new 12-cell plate row; 36 rows give 0 blanks.
            if (elizaListButton.isSelected() && blankFillBox.isSelected()) {
                int remainder = absRowCount % 12;
                remainder = (12 - remainder) % 12;
                for (int packer = 0;  packer < remainder; ++packer) {
                    LoadRecord row = new LoadRecord();
                    row.setSampleID("BLANK");
                    row.setTestID("");
                    row.setSubType("");
                    row.setWorkDate(Common.today());
                    row.setSampleRow(false);
                    // Blank rows are not added to absRowCount, so the end standards' ID suffixes
                    // continue from the count before the padding; the instrument file skips these
                    // rows and the microtitre PDF prints them as a BLANK cell.
                    row.setBlankRow(true);
                    exportSet.add(row);
                }
            }
            insertSTDData(STDData);
        }
        logger.trace("Sent " + absRowCount + " lines (including standards and QC data) to document.");
    }

    /**
    * Check if QC data needs inserting into the output report. Triggered when the BetweenQCCount overflows the QCRepeatCount data.
     */
    private void checkForQCInsertion(ArrayList<QCCodesTemplate> QCData) {
        // Called straight after a standards insertion, so a QC block that is due at the same
        // sample follows the standards instead of waiting for the next sample.
        if (BetweenQCCount >= repData.getQCRepeatCount()) {
            BetweenQCCount = 0;
            insertQCData(QCData);
        }
    }

    /**
    * Check if standard data needs inserting into the output report. Triggered when the BetweenSTDCount overflows the STDRepeatCount data.
     */
    private void checkForSTDInsertion(ArrayList<StdCodesTemplate> STDData) {
        // Called straight after a QC insertion, so standards that are due at the same sample
        // follow the QC rows.
        if (BetweenSTDCount >= repData.getSTDRepeatCount()) {
            BetweenSTDCount = 0;
            insertSTDData(STDData);
        }
    }

    /**
    * Insert QC data at a specified point in the export set. If the QC block repeat flag is Y, insert all of the QC data as * specified in the array. If it is N, then 1 entry is made into the data array, determined by the integer which points to the
    * next element in the array. This is increased by one, and wraps back to the start once the full array size has been passed through.
     */
    private void insertQCData(ArrayList<QCCodesTemplate> QCData) {
        // The number of rows added here feeds the between-counters at the end, depending on the
        // position flags.
        int rowsInserted = 0;
        if (repData.getQCBlockRepeat().equalsIgnoreCase("Y")) {
            for (QCCodesTemplate qcdata : QCData) {
                // The dummy ID is prefix, code and 1-based run position, e.g. prefix QC, code L1
                // and absRowCount 7 give QC_L1_8.
                String dummySampleID = QCPrefix + "_" + qcdata.getQCCode() + "_" + (absRowCount+1);
                LoadRecord row = new LoadRecord();
                row.setSampleID(dummySampleID);
                row.setTestID(testIDField.getText());
                row.setSubType("0");
                row.setWorkDate(Common.today());
                row.setSampleRow(false);
                exportSet.add(row);
                absRowCount++;
            }
            rowsInserted = QCData.size();
        } else {
            // The single-code path needs at least one code; without one it logs, shows a message
            // and returns with no counters changed.
            if (QCData == null || QCData.isEmpty()) {
                logger.error("No QCCodesTemplate data available, cannot schedule QC rows in file!");
                Common.showMessage(this, "Missing QC Data", "No QCCodesTemplate data available, cannot schedule QC rows in file!");
                return;
            }

            /* Incorrect QC Position values can cause Index out of bounds errors. */
            QCCodesTemplate qcdata = QCData.get(QCStartPos);
            String dummySampleID = QCPrefix + "_" + qcdata.getQCCode() + "_" + (absRowCount+1);
            LoadRecord row = new LoadRecord();
            row.setSampleID(dummySampleID);
            row.setTestID(testIDField.getText());
            row.setSubType("0");
            row.setWorkDate(Common.today());
            row.setSampleRow(false);
            exportSet.add(row);
            rowsInserted = 1;
            absRowCount++;
            // Cycling example: with three codes, position 2 moves to 3 and wraps to 0, so the next
            // insertion uses the first code again. The position carries over between calls and
            // between the start, repeat and end lists.
            QCStartPos++;
            if (QCStartPos >= QCData.size()) {
                QCStartPos = 0;
            }
        }

        // A QC flag of S or A counts inserted QC rows toward the next QC repeat, and an STD flag
        // of Q or A counts them toward the next standards repeat; otherwise the row is not
        // counted. Example: QC repeat 5, flag A, a block of 2 codes leaves the QC count at 2, so
        // the next QC comes after 3 samples.
        if (repData.getQCAbsolutePosition().equalsIgnoreCase("S") || repData.getQCAbsolutePosition().equalsIgnoreCase("A")) {
            BetweenQCCount += rowsInserted;
        }
        if (repData.getSTDAbsolutePosition().equalsIgnoreCase("Q") || repData.getSTDAbsolutePosition().equalsIgnoreCase("A")) {
            BetweenSTDCount += rowsInserted;
        }
    }

    /**
    * Insert STandard data at a specified point in the export set. If the standard block repeat flag is Y, insert all of the standard data as * specified in the array. If it is N, then 1 entry is made into the data array, determined by the integer which points to the
    * next element in the array. This is increased by one, and wraps back to the start once the full array size has been passed through.
     */
    private void insertSTDData(ArrayList<StdCodesTemplate> STDData) {
        // Works like insertQCData with the standards list, the standards prefix and STDStartPos.
        int rowsInserted = 0;
        if (repData.getSTDBlockRepeat().equalsIgnoreCase("Y")) {
            for (StdCodesTemplate stddata : STDData) {
                // Same ID scheme as QC, e.g. prefix STD, code S1 and absRowCount 0 give STD_S1_1.
                String dummySampleID = STDPrefix + "_" + stddata.getStdCode() + "_" + (absRowCount+1);
                LoadRecord row = new LoadRecord();
                row.setSampleID(dummySampleID);
                row.setTestID(testIDField.getText());
                row.setSubType("0");
                row.setWorkDate(Common.today());
                row.setSampleRow(false);
                exportSet.add(row);
                absRowCount++;
            }
            rowsInserted = STDData.size();
        } else if (!STDData.isEmpty()) {
            // An empty standards list inserts nothing, as in LinearWorklist.
            StdCodesTemplate stddata = STDData.get(STDStartPos);
            String dummySampleID = STDPrefix + "_" + stddata.getStdCode() + "_" + (absRowCount+1);
            LoadRecord row = new LoadRecord();
            row.setSampleID(dummySampleID);
            row.setTestID(testIDField.getText());
            row.setSubType("0");
            row.setWorkDate(Common.today());
            row.setSampleRow(false);
            exportSet.add(row);
            rowsInserted = 1;
            absRowCount++;
            // Same wrap rule as QC: the position moves to the next code and returns to 0 past the
            // last one, and it carries across calls.
            STDStartPos++;
            if (STDStartPos >= STDData.size()) {
                STDStartPos = 0;
            }
        }
        // An STD flag of S or A counts inserted standards toward the next standards repeat, and a
        // QC flag of Q or A counts them toward the next QC repeat.
        if (repData.getSTDAbsolutePosition().equalsIgnoreCase("S") || repData.getSTDAbsolutePosition().equalsIgnoreCase("A")) {
            BetweenSTDCount += rowsInserted;
        }
        if (repData.getQCAbsolutePosition().equalsIgnoreCase("Q") || repData.getQCAbsolutePosition().equalsIgnoreCase("A")) {
            BetweenQCCount += rowsInserted;
        }
    }
    
   
    /**
    * Extract the data from the database. The data is extracted into a temp table. The resultset is then split into sub-type 0 and all other sub-types.
     */
    
    private void extractData() {
        // The current time, formatted to the second, is appended to the temp table name so each
        // run names its own table.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmss");
        String appendix = df.format(Common.current());
        // This connection serves every query below and is closed in the finally block, including
        // on the early returns.
        Connection reportConn   = Common.getExclusiveConnection();
        SQLWrapper query        = new SQLWrapper(reportConn);
        
        try {
            // Cleared first, so an early return below leaves no rows from the previous run.
            data.deleteAllRows();
            boolean firstPassFoundData = false;
            String tempTableName = "worklist2_" + appendix;
            // Selects results in the date range for the test that have neither a result nor a
            // clinical code, joined to their source record by patient ID; single quotes in the
            // test ID are doubled to keep the SQL string literal intact.
            String sql = "select result.test_id, result.sample_id, result.sub_type, result.work_date, result.source_id, " +
            "source.fam_name, source.sex, source.d_o_b from result,source where " +
            "result.work_date BETWEEN " + Common.getSQLDate(startDateField.getDate()) + " and " + Common.getSQLDate(endDateField.getDate()) + " and " +
            "  result.test_id = " + "'" + testIDField.getText().replace("'", "''") + "'" + " and " +
            "  source.patient_id = result.source_id" + " and " +
            "  result.result is NULL " + " and " +
            "  result.clin_code is NULL"   ;     
            // The statement returned here is what fills tempTableName; the count query below reads
            // that table to confirm it.
            sql = Common.createTempTableForQuery(sql, tempTableName);
            logger.debug(sql);
            // Any earlier table of the same name is dropped first, so the create statement does
            // not meet an existing table.
            query.executeSQL("drop table IF EXISTS " +  tempTableName);
            logger.debug("Starting main query extract.");
            
            // With retryCount 1 the statement is tried once; a failure commits, raises retries to
            // 1 and ends the loop with tableCreationSuccess still false.
            int retries = 0;
            int retryCount=1;
            boolean tableCreationSuccess = false;
            while (retries < retryCount) {
                boolean okk = query.executeSQL(sql);
                // Success needs both the create statement and the count query to succeed.
                okk = okk && query.executeQuery("select count(*) from " + tempTableName);
                if (okk) {
                    // The row count is only logged; the rows themselves are read by the two
                    // queries further down.
                    Vector rows = query.getData();
                    for (int i = 0; i < rows.size(); i++) {
                        Vector result = (Vector) rows.elementAt(i);
                        Object o = result.elementAt(0);
                        if (o != null && o instanceof Number) {
                            Integer count = ((Number) o).intValue();
                            logger.trace("Fetched " + count + " rows from " + tempTableName);
                        }
                    }
                    tableCreationSuccess = true;
                    break;
                } else {
                    try {
                        reportConn.commit();
                        retries ++;
                    } catch (SQLException sex) {
                        logger.warn(sex);
                        Common.showMessage(this, "Temp Table Creation Warning", "Attempt to commit data on database generated the following message:\n" + sex.getMessage() +"\n" +
                            "Please report this message to your site support person.");
                        return ;
                    }
                }
            }
            
            if (!tableCreationSuccess) {
                Common.showMessage(this, "Temp Table Creation Failure", "Failed to create temp table for report data, cannot run.");
                return;
            }
            
            logger.trace("Finished main query extract.");
                      
            String firstQuery = "" ;
            String secondQuery = "";
            
            // Two passes give data all sub-type '0' rows first and all other sub-types after them,
            // each ordered by test, sample and sub-type; processData follows this order, so the
            // other sub-types are placed after every sub-type '0' sample.
            firstQuery = "select * from " + tempTableName +"\n" +
                " where sub_type = '0'\n" +
                " order by test_id,sample_id,sub_type\n";

            secondQuery = "select * from " + tempTableName + "\n" + 
                " where sub_type != '0'\n" + 
                " order by test_id,sample_id,sub_type\n";
            
            logger.debug(firstQuery);
            logger.trace("Starting extract for sub types of 0.");
            query.executeQuery(firstQuery);
            logger.trace("Finished extract for sub types of 0.");
            
            // The first pass sets column classes and labels whenever it returns data; the second
            // pass only sets them when the first returned none.
            if (query.getData() != null) {
                logger.trace("First pass found " + query.getData().size() + " rows");                
                data.addDataSet(query.getData());
                data.setColumnClass(query.getColumnClasses());
                data.setColumnLabels(query.getColumnLabels());
                firstPassFoundData = true;
            } else {
                logger.trace("First pass for sub-type 0 found NO rows");               
            }

            logger.debug(secondQuery);
            logger.trace("Starting extract for sub types other than 0.");
            query.executeQuery(secondQuery);
            logger.trace("Finished extract for sub types other than 0.");
           
            if (query.getData() != null) {
                logger.trace("Second pass for non-zero sub types found " + query.getData().size() + " rows");
                // Non-zero sub-type rows are appended after the first pass's rows, so their
                // indexes in data come after those rows.
                if (query.getData().size() > 0) {
                    data.appendDataSet(query.getData());
                    if (!firstPassFoundData) {
                        data.setColumnClass(query.getColumnClasses());
                        data.setColumnLabels(query.getColumnLabels());
                    }
                }
            }
       } finally {
           try {
               reportConn.close();
           } catch (SQLException sexx) {
               logger.error(sexx);
           }
       }
   }
    
    
                                          

    private void quitButtonActionPerformed(ActionEvent evt) {                                          
        // Quit and window closing both end in cleanup.
        cleanup();
    }                                         

    private void showDataButtonActionPerformed(ActionEvent evt) {                                               
    }                                              

    private void formWindowClosing(WindowEvent evt) {   
        cleanup();
    }
                            
 
    /**
    * @param args the command line arguments
     */
    public static void main(String args[]) {
        // With no arguments, logging and the database settings are loaded from files under the NBS
        // folder in the user's home; with any argument both steps are skipped.
        if (args.length == 0) {
            String home = System.getProperty("user.home");
            PropertyConfigurator.configure(home + "/NBS/log4j.properties");
            Common.build(home + "/NBS/testdbms.conf");
        }
        GenericWorklist form = new GenericWorklist();
        form.initialise();
    }
                 
    
    /**
     * Writes a seven-column table, one table row per exportSet row, on A4 portrait when the paper
     * size is A4 in any case, else on A3 landscape. Sample rows read their columns from data by
     * cross-reference index; standard, QC and blank rows show their ID with QC/STD in the patient
     * column. A DocumentException is logged and the document still closed; an IOException shows a
     * message and returns before close.
     */
    private void createLinearPDFFile(String pdfFileName) {

        SimpleDateFormat dt         = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");
        SimpleDateFormat df         = new SimpleDateFormat("yyyyMMdd");
        Document document           = null;
        if (paperSize.equalsIgnoreCase("A4")) {
            document = new Document(PageSize.A4);
        } else {
            document = new Document(PageSize.A3.rotate());
        }
        
        PageA3LandscapeTemplate events  = new PageA3LandscapeTemplate();
                
        try {
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFileName));
            document.addTitle(events.getSiteName());
            document.addSubject("Linear Worklist Report");
            document.addKeywords("NNS WORKLIST");
            document.addCreator("Sam Taylor");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");
            // The header and the sign-off footer are passed to the page event template, which
            // receives them through setPageEvent before the document opens.
            String header1 = "Worklist for " + testIDField.getText() + " " + testDescriptionField.getText() + " Run On " + dt.format(Common.today());
            String footer1 = "Reagent Batch:                    Analyst:                    Accepted:                    Verified:";
            events.setHeaders(new String[]{header1});
            events.setFooters(new String[]{footer1});
            writer.setPageEvent(events);
            document.open();
            // The table must be rebuilt each run, since it is a field and would otherwise still
            // hold the previous run's rows.
            initialiseDataTable();
            for (int i = 0; i < exportSet.size(); i++) {
                LoadRecord row = exportSet.get(i);
                if (row.isSampleRow()) {
                    int xrefRow = row.getDataXrefIndex();
                    dataTable.addCell(getCell(xrefRow, "sample_id", Element.ALIGN_LEFT));
                    dataTable.addCell(getCell(xrefRow, "sub_type", Element.ALIGN_LEFT));                        
                    dataTable.addCell(getCell(xrefRow, "source_id", Element.ALIGN_LEFT));
                    dataTable.addCell(getCell(xrefRow, "fam_name", Element.ALIGN_LEFT));
                    dataTable.addCell(getCell(xrefRow, "sex", Element.ALIGN_CENTER));
                    dataTable.addCell(getCell(xrefRow, "d_o_b", Element.ALIGN_LEFT));                    
                } else {
                    dataTable.addCell(getCell(row.getSampleID(), Element.ALIGN_LEFT));
                    dataTable.addCell(getCell("", Element.ALIGN_LEFT));
                    dataTable.addCell(getCell("QC/STD", Element.ALIGN_LEFT));
                    dataTable.addCell(getCell("", Element.ALIGN_LEFT));
                    dataTable.addCell(getCell("", Element.ALIGN_CENTER));
                    dataTable.addCell(getCell("", Element.ALIGN_LEFT));                       
                }                              
                // The position column is the 1-based index in exportSet, so it counts standards,
                // QC and samples alike.
                dataTable.addCell(getCell(Integer.valueOf(i+1), Element.ALIGN_RIGHT));
            }

            logger.trace("Sent " + absRowCount + " lines (including standards and QC data) to document.");
            document.add(dataTable);
        } catch (DocumentException de) {
            logger.error(de);
        } catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n " + ioe.getMessage() + "\n" +
                "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return;
        } 
        document.close();
    }
    
   
    /**
     * Builds the seven-column table, a grey title row spanning all columns with the date range,
     * and the column label row; both rows become header rows through endHeaders. Relative widths
     * 10,5,10,20,5,9,5 add up to 64, so the family name column gets 20/64 of the table width.
     */
    private void initialiseDataTable() throws BadElementException, DocumentException {
        String header2 ;
        SimpleDateFormat dt1    = new SimpleDateFormat("dd MMM yyyy");
        header2 = "For samples logged between " + dt1.format(startDateField.getDate()) + " and " + dt1.format(endDateField.getDate());
      
         String[] columnLabels = {"Sample", "Type", "Patient", "Family Name", "Sex", "D.O.B.", "Pos"};

        dataTable = new Table(columnLabels.length);
        dataTable.setAutoFillEmptyCells(true);
        if (paperSize.equalsIgnoreCase("A4")) {
            // The table takes the full page width on A4 and half the width on any other paper
            // size.
            dataTable.setWidth(100);
        } else {
            dataTable.setWidth(50);
        }

        dataTable.setPadding(3);
        dataTable.setSpacing(0);
        dataTable.setWidths(new int[]{10, 5, 10, 20, 5, 9, 5});

        Cell cell = new Cell(new Phrase(header2, FontFactory.getFont(FontFactory.HELVETICA, 10, com.lowagie.text.Font.BOLD)));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setLeading(25);
        cell.setColspan(columnLabels.length);
        cell.setBorder(Cell.NO_BORDER);
        cell.setBackgroundColor(new Color(192, 192, 192));
        dataTable.addCell(cell);
        dataTable.setAlignment(Element.ALIGN_CENTER);
     
        for (String columnLabel : columnLabels) {
            dataTable.addCell(new Cell(new Phrase(columnLabel, FontFactory.getFont(FontFactory.HELVETICA, 10, com.lowagie.text.Font.BOLD))));
        }
        
        dataTable.endHeaders();
        dataTable.setAlignment(Element.ALIGN_LEFT);
        dataTable.setCellsFitPage(true);       
    }
    
    /**
     * Looks up the column by name, ignoring case, over every column; a name that matches no column
     * gives an empty cell. Dates and timestamps are written as dd-MMM-yyyy, other values trimmed,
     * and null as empty text.
     */
    private Cell getCell(int row, String columnName, int alignment) throws BadElementException {
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String cellText = "";
        for (int i=0; i < data.getColumnCount(); i++) {
            if (data.getColumnName(i).equalsIgnoreCase(columnName)) {
                Object o = data.getValueAt(row, i);
                
                if (o == null) {
                    cellText = "";
                } else if (o instanceof Date || o instanceof java.sql.Timestamp) {
                    cellText = df.format(o);
                } else {
                    cellText = o.toString().trim();
                }
            }
        }
        Cell c = new Cell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA, 8, com.lowagie.text.Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    }
    
    /**
     * Strings, integers, doubles and any other object all become text through toString; the
     * position numbers of the linear table come through here.
     */
    private Cell getCell(Object data, int alignment) throws BadElementException {
        String cellText = "";
        
        if (data instanceof String) {
            cellText = data.toString();
        } else if (data instanceof Integer) {
            cellText += ((Integer)data).toString();
        } else if (data instanceof Double) {
            cellText += ((Double)data).toString();
        } else {
            cellText = data.toString();
        }
        
        Cell c = new Cell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA, 8, com.lowagie.text.Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    }
    
    /**
    * Creates the microtitre PDF report.
     */
    private void createMicrotitrePDFFile(String pdfFileName) {

        // Always writes A3 landscape regardless of the paper size setting. Each exportSet row
        // fills one cell of a 12-column plate table in row order, so 96 cells make a plate of 8
        // rows; each full plate is added with a footer and followed by a new page.
        SimpleDateFormat dt         = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");
        SimpleDateFormat df         = new SimpleDateFormat("yyyyMMdd");
        Document document           = new Document(PageSize.A3.rotate());
        ElizaA3Template events      = new ElizaA3Template();
                
        try {
            logger.debug("Microtitre file to " + pdfFileName);
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFileName));
            document.addTitle(events.getSiteName());
            document.addSubject("Microtitre Report");
            document.addKeywords("Microtitre WORKLIST");
            document.addCreator("Sam Taylor");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");
            String[] headers = new String[]{"Worklist Report for " + testIDField.getText() + " - " + testDescriptionField.getText() + " Run On " + dt.format(Common.today()),
                "For samples logged between " + startDateField.getDate() + " and " + endDateField.getDate()};
            events.setHeaders(headers);
            writer.setPageEvent(events);
            document.open();
            int plateCounter        = 1;
            int  cellCounter        = 0;
            String spacer           =  "\n";
            String spacer2          = " \n\n";
            
            Table elizaTable        = getMicroTitreTable(plateCounter);
            for (LoadRecord row : exportSet) {
                if (row.isSampleRow()) {
                    int xrefRow = row.getDataXrefIndex();
                    String patientID    = (String)data.getValueAt(xrefRow, "source_id");
                    String familyName   = (String)data.getValueAt(xrefRow, "fam_name");
                    // Family names are cut to 12 characters to keep the well cell narrow.
                    if (familyName.length() > 12) {
                        familyName = familyName.substring(0,12);
                    }
                    // A sample cell holds four lines: sub-type, sample ID, patient ID and family
                    // name.
                    String cellText = row.getSubType().trim() + "\n" + row.getSampleID().trim() + "\n" + patientID.trim() + "\n" + familyName  ;
                    elizaTable.addCell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA, 9, com.lowagie.text.Font.NORMAL)));                    
                } else {
                    // Non-sample cells wrap the ID in blank lines so they stand about as tall as
                    // the four-line sample cells.
                    Cell qc_std_Cell = new Cell(new Phrase( spacer + row.getSampleID() + spacer2, FontFactory.getFont(FontFactory.HELVETICA, 9, com.lowagie.text.Font.NORMAL)));
                    elizaTable.addCell(qc_std_Cell);                  
                }
                cellCounter++;
               
                // A plate holds 96 wells; start a new plate once it is full
                if (cellCounter > 95) {
                    // Example: the 96th cell brings the counter to 96, which resets it to 0 and
                    // starts plate 2 on a new page.
                    cellCounter = 0;
                    Paragraph para = new Paragraph();
                    para.add(new Paragraph(""));
                    document.add(para);
                    document.add(elizaTable);
                    document.add(addFooter());
                    document.newPage();
                    logger.debug("Created plate " + plateCounter);
                    plateCounter++;
                    elizaTable = getMicroTitreTable(plateCounter);
                }
            }
                    
            // The last plate is filled with blank three-line cells up to 96 so it always prints 8
            // full rows; when exportSet size is an exact multiple of 96 this last plate holds only
            // blank cells.
            for (int i = cellCounter; i < 96; i++) {
                String cellText_1 = spacer + spacer + spacer;
                elizaTable.addCell(new Phrase(cellText_1, FontFactory.getFont(FontFactory.HELVETICA, 9, com.lowagie.text.Font.NORMAL)));
            }
                    
            Paragraph para = new Paragraph();
            para.add(new Paragraph(""));
            para.add(new Paragraph(""));
            para.add(new Paragraph(""));
            document.add(para);
            document.add(elizaTable);
            document.add(addFooter());
            
        } catch (DocumentException de) {
            logger.error(de);
        } catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n " + ioe.getMessage() + "\n" +
                "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return;
        } 
        document.close();
    }
    
    /**
     * Each plate table has 12 columns, a grey PLATE n title row spanning all of them, and a row of
     * column numbers 1 to 12; endHeaders makes both rows header rows.
     */
    private Table getMicroTitreTable(int plateNum) throws BadElementException, DocumentException {
        Table dataTab = new Table(12,8);
        dataTab.setAutoFillEmptyCells(true);
        if (paperSize.equalsIgnoreCase("A4")) {
            dataTab.setWidth(100f);
            dataTab.setPadding(0);
            dataTab.setSpacing(0);
        } else {
            dataTab.setWidth(85f);
            dataTab.setPadding(2);
            dataTab.setSpacing(0);
        }
        // These calls come after the branch, so both paper sizes end with padding 2 and spacing 0.
        dataTab.setPadding(2);
        dataTab.setSpacing(0);
     
        String header = "PLATE " + plateNum;
        Cell cell = new Cell(new Phrase(header, FontFactory.getFont(FontFactory.HELVETICA, 12, com.lowagie.text.Font.BOLD)));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setLeading(25);
        cell.setColspan(12);
        cell.setBorder(Cell.NO_BORDER);
        cell.setBackgroundColor(new Color(192, 192, 192));
        dataTab.addCell(cell);
        dataTab.setAlignment(Element.ALIGN_CENTER);
     
        for (int i=0; i<12;i++) {
            String s = (i+1) + "";
            dataTab.addCell(new Cell(new Phrase(s, FontFactory.getFont(FontFactory.HELVETICA, 10, com.lowagie.text.Font.BOLD))));
        }
        
        dataTab.endHeaders();
        dataTab.setAlignment(Element.ALIGN_LEFT); 
        return dataTab;
    }

    
    /**
     * Builds the sign-off block added under each plate: Reagent Batch, Analyst, Accepted and
     * Verified labels separated by empty paragraphs and indented 108 points from the left.
     */
    private Paragraph addFooter() {
        Paragraph p = new Paragraph();
        p.setIndentationLeft(108);
        p.add(new Paragraph(""));
        p.add(new Paragraph("Reagent Batch:"));
        p.add(new Paragraph(""));
        p.add(new Paragraph("Analyst:                       "));
        p.add(new Paragraph(""));
        p.add(new Paragraph("Accepted:                       "));
        p.add(new Paragraph(""));
        p.add(new Paragraph("Verified:                       "));
      
        return p;
    }
       
}
