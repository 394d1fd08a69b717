/*
 * A Swing window that lets the user choose a test ID and sub type, a date range, one or more
 * clinical comment codes and an output directory, then queries joined result, source and sample
 * rows into a DataStore. Run first validates the panels, then runs the query and output on a
 * worker thread. If rows come back, they are written to a CSV file shown in a viewer dialog, and a
 * Show button appears that opens the same rows in a table viewer. processPDFData can instead lay
 * the rows out as an A4 PDF table. The constructor only builds the widgets; initialise must be
 * called afterwards to set defaults and make the window visible.
 */
package org.bratezo.LabMaster.reports;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.ClinicalCommentHeader;
import org.bratezo.LabMaster.reports.forms.ClinCodeSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.LabMaster.reports.forms.WildCardTestSelectionPanel;
import org.bratezo.LabMaster.reports.templates.PageA4Template;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.core.reports.GenericTableViewer;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;
import org.bratezo.util.TextFileLogger;

/**
 * The inherited initialise is called first from this class's initialise, before any of the form's
 * own defaults are applied.
 */
public class FooBar extends MemoryWindow
{
    
    // Sets up log4j on the class name.
    private static Logger logger = Logger.getLogger(FooBar.class.getName());

    // defines a dataStore object to hold the returned data
    protected DataStore data = new DataStore();
	// PDF table built from the returned data
    private Table dataTable = null;


    // Parameterisable behaviours for this report.
    boolean selectAllTests = true;
    /**
     * Both flags are read only inside initialise, so the setters at the end of the class must be
     * called before initialise for a change to show on the form.
     */
    private boolean selectAllClinCodes = true;

    /**
     * Creates new form
     */
    public FooBar() 
    {
	initComponents();
    }

    /** Function to check fields before attempting report
     *
     * @return boolean - true if all OK, false otherwise
     */
    protected boolean checkFields()
    {
	// Panels are checked in a fixed order (time range, tests, clinical codes) and the method
	// returns at the first failure, so later panels are not verified once one fails.
	if(!timeRangePanel.verifyData())
	    {
		return false;
	    }
	if(!testSelectionPanel.verifyData())
	    {
		return false;
	    }
	if(!clinCodeSelectionPanel1.verifyData())
	    {
		return false;
	    }
	return true;
    }
    private JPanel buttonPanel;
    protected ClinCodeSelectionPanel clinCodeSelectionPanel1;
    protected FileSelectionPanel fileSelectionPanel;
    private JButton quitButton;
    private JButton runButton;
    protected JButton showDataButton;
    protected WildCardTestSelectionPanel testSelectionPanel;
    protected TimeRangePanel timeRangePanel;

    private void initComponents() {//GEN-BEGIN:initComponents
        timeRangePanel = new TimeRangePanel();
        fileSelectionPanel = new FileSelectionPanel();
        buttonPanel = new JPanel();
        runButton = new JButton();
        quitButton = new JButton();
        showDataButton = new JButton();
        clinCodeSelectionPanel1 = new ClinCodeSelectionPanel();
        testSelectionPanel = new WildCardTestSelectionPanel();
        
        setTitle("PR4 - Extract Results Data by Test Code");
        // Closing the window goes through the same cleanup call as the Quit button.
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent evt) {
                    formWindowClosing(evt);
                }
            });
        
        
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        runButton.setMnemonic('r');
        runButton.setText("Run");
        runButton.setPreferredSize(new Dimension(73, 23));
        runButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    runButtonActionPerformed(evt);
                }
            });
        
        buttonPanel.add(runButton);
        
        quitButton.setMnemonic('q');
        quitButton.setText("Quit");
        quitButton.setPreferredSize(new Dimension(73, 23));
        // Clicking Quit does not move keyboard focus onto the button.
        quitButton.setRequestFocusEnabled(false);
        quitButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    quitButtonActionPerformed(evt);
                }
            });
        
        buttonPanel.add(quitButton);
        
        showDataButton.setText("Show");
        showDataButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    showDataButtonActionPerformed(evt);
                }
            });
        
        buttonPanel.add(showDataButton);
        
        // Horizontally, all five components share one parallel group and stretch to the window
        // width from a preferred 613. Vertically, they are stacked in this order (tests, time
        // range, clinical codes, file, buttons), each at its preferred height with related gaps
        // between them.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(testSelectionPanel, GroupLayout.DEFAULT_SIZE, 613, Short.MAX_VALUE).addComponent(timeRangePanel, GroupLayout.DEFAULT_SIZE, 613, Short.MAX_VALUE).addComponent(clinCodeSelectionPanel1, GroupLayout.DEFAULT_SIZE, 613, Short.MAX_VALUE).addComponent(fileSelectionPanel, GroupLayout.DEFAULT_SIZE, 613, Short.MAX_VALUE).addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 613, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(testSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(timeRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(clinCodeSelectionPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(fileSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        
        // Sizes the window to its preferred layout; it is not shown here, because initialise does
        // that after setting defaults.
        pack();
    }//GEN-END:initComponents

    /**
     * Builds a new nine-column table whose first rows are a grey title cell spanning every column,
     * followed by one bold label per column. endHeaders marks these rows as the header, which
     * iText repeats on each new page. Data rows are added afterwards by processPDFData.
     */
    private void initialiseDataTable()throws BadElementException,DocumentException
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        DecimalFormat decimalFormat = new DecimalFormat("######0.0###");
        DecimalFormat integerFormat = new DecimalFormat("##0");


        // The title repeats the current panel selections. For test GLU with sub type *ALL* and
        // code *ALL*, it reads "For Test  GLU S/type *ALL* Performed From", then both dates in dd
        // MMM yyyy form, then " For Code *ALL*".
        String header2 = "For Test  " + testSelectionPanel.getSelectedTestID() +
            " S/type " + testSelectionPanel.getSelectedSubType()+ 
            " Performed From " + dateFormat.format(timeRangePanel.getStartDate()) +
            " To " + dateFormat.format(timeRangePanel.getFinishDate()) +
            " For Code " + clinCodeSelectionPanel1.getClinicalCommentCode();

        String[] columnLabels ={"Patient ID","D.O.B.","Sex","Birthwt","B/Place",
                    "Collected","Sample ID","Result","Code"};

        dataTable = new Table(columnLabels.length);
        dataTable.setAutoFillEmptyCells(true);
        dataTable.setWidth(100); // in % of total width
        dataTable.setPadding(3);
        dataTable.setSpacing(0);
        // Relative weights summing to 90, spread over the full width. Sample ID, for example, gets
        // 12/90, about 13.3%. The array must hold exactly nine entries, matching columnLabels, or
        // iText rejects it.
        dataTable.setWidths(new int[]{10,10,8,10,10,10,12,10,10});

        Cell headerCell = new Cell(new Phrase(header2,FontFactory.getFont("Helvetica",10,Font.BOLD)));
        headerCell.setHorizontalAlignment(Cell.ALIGN_CENTER);
        headerCell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        headerCell.setLeading(5);
        headerCell.setColspan(columnLabels.length);
        headerCell.setBorder(Cell.NO_BORDER);
        headerCell.setBackgroundColor(new Color(192,192,192));
        dataTable.addCell(headerCell);
        dataTable.setAlignment(Cell.ALIGN_CENTER);
        for(int i=0;i<columnLabels.length;i++)
        {
            dataTable.addCell(new Cell(new Phrase(
                columnLabels[i],
                FontFactory.getFont("Helvetica",10,Font.BOLD))));
        }
        dataTable.endHeaders();
        // Table alignment is only a stored setting, so this last value, left, is the one in force
        // when the table is added to the document.
        dataTable.setAlignment(Cell.ALIGN_LEFT);
        // Rows are kept whole rather than split across a page break.
        dataTable.setCellsFitPage(true);
    }

    /**
     * writes the returned data to a CSV file
     *
     * @return the full name of the file written, or null on failure
     */
    private String processCSVData()
    {
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
	// The name is the chosen directory, the platform separator, PatientResultData_, the
	// upper-cased database user, an underscore and today's date as yyyyMMdd. The csv extension is
	// passed separately to TextFileLogger, whereas the PDF path appends .pdf itself, so both
	// outputs from one day share the same stem.
	String fileName = fileSelectionPanel.getSelectedDirectory() + 
	    System.getProperty("file.separator") + "PatientResultData" +
	    "_" + Common.getDBMSUser().toUpperCase() + "_" + 
	    df.format(Common.today());
	TextFileLogger textFile = new TextFileLogger(fileName,"csv");
	try
	    {

		// Open the text logger file
		textFile.open();

		// Transmit the header
		String header = "";
		// Each column name is wrapped in single quotes and followed by " ,". Two columns therefore
		// give 'patient_id' ,'d_o_b' , with a trailing separator.
		for(int i=0;i<data.getColumnCount();i++)
		{
		    header += "'" + data.getColumnName(i) + "' ,";
		}
		textFile.receiveLine(header);

		// transmit the data
		for(int i=0;i<data.getRowCount();i++)
		{
		    // Row formatting is left entirely to DataStore.getRowAsString; this method adds
		    // nothing per row.
		    textFile.receiveLine(data.getRowAsString(i));
		}
		textFile.close();
		// The full name lets processData point the viewer at the file; null is returned only from
		// the IOException branch and is the failure signal.
		return textFile.getFullName();
	    }
	catch(IOException ioe)
	    {
		logger.error(ioe);
                
                Common.showMessage(
                    this,
                    "Report Failure",
                    "An error has occurred in generating the report - system message is \n " +
                    ioe.getMessage() + "\n" + 
                    "If the error message indicates a disk full, re-run the report and save to a local drive.");
		return null;
                
	    }
    }

    /**
     * writes the returned data to CSV and shows it in a viewing dialog
     */
    private void processData()
    {
	// The dialog is created and initialised before the file is written, but it is only given a
	// file and shown when processCSVData returns a name.
	FileViewerDialog fvd = new FileViewerDialog(this,true);
	fvd.initialise();
	String csvFile = processCSVData();
	if(csvFile != null)
	    {
		fvd.setFileName(csvFile);
		fvd.setVisible(true);
	    }
    }

    /**
     * processes data returned for pdf output ONLY - does NOT show a viewing dialog.
     */
    private void processPDFData()
    {
        // Builds the same base name as the CSV output, with .pdf appended here.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        
        // Step 1: Creation of a document-object 
        Document document = new Document(PageSize.A4);
        
        // Step 2: we construct a writer 
        // that listens to the document 
        // and directs a PDF-stream to a file 
        
        // Construct an instance of the A4 template for this document
        PageA4Template template = new PageA4Template();
        
        // build the filename
	String fileName = fileSelectionPanel.getSelectedDirectory() + 
	    System.getProperty("file.separator") + "PatientResultData" +
	    "_" + Common.getDBMSUser().toUpperCase() + "_" + 
	    df.format(Common.today()) + ".pdf";
        try
        {
            // The writer is attached, and the metadata below is added, before document.open, as
            // iText requires.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));
            
            document.addTitle(template.getSiteName());
            document.addSubject("Test Result Report");
            document.addKeywords("TEST");
            document.addCreator("Report Author");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");
            
            // Initialise template and the headers
            template.setHeaders(
                new String[]{
                    "Test Result Report For Test " + testSelectionPanel.getSelectedTestID() +
                    " (run by " + Common.getDBMSUser() +
                    " on " + timeStamp.format(Common.today()) + ")"}
            );

            // The template is registered as the page-event listener before the document opens, so
            // its headers apply from the first page.
            writer.setPageEvent(template);
            
            // Step 3: we open the document 
            document.open();

	    // Initialise the table
	    initialiseDataTable();

	    int totalCount = 0;
            
            // declare the numeric formats
            DecimalFormat birthweightFormatter = new DecimalFormat("##0.0##");
            DecimalFormat resultFormatter = new DecimalFormat("######0.0##");

	    // iterate over returned dataset, printing the data
	    for(int i=0;i<data.getRowCount();i++)
            {
                // Birthweight and result stay blank when their values are null. When present they
                // must be Numbers, because DecimalFormat.format rejects other objects. With the
                // pattern ######0.0##, 5 prints as 5.0 and 5.12345 as 5.123.
                String birthwtString = "";
                String resultString = "";
                // sort out birthweight
                if(data.getValueAt(i,"birthwt") != null)
                {
                    birthwtString = birthweightFormatter.format(data.getValueAt(i,"birthwt"));
                }
                // sort out result value
                if(data.getValueAt(i,"result") != null)
                {
                    resultString = resultFormatter.format(data.getValueAt(i,"result"));
                }
                // add range flag
                if(data.getValueAt(i,"range_flag") != null)
                {
                    // The trimmed range flag is appended straight after the number, so result 12.5
                    // with flag "H " becomes 12.5H. A flag with a null result prints on its own.
                    resultString += data.getValueAt(i,"range_flag").toString().trim();
                }

                // Exactly nine cells are added per row, in the same order as columnLabels, so each
                // value lands under its heading; range_flag has no column of its own because it is
                // merged into the result text.
                dataTable.addCell(getCell(data.getValueAt(i,"patient_id"),Cell.ALIGN_LEFT));
                dataTable.addCell(getCell(data.getValueAt(i,"d_o_b"),Cell.ALIGN_LEFT));
                dataTable.addCell(getCell(data.getValueAt(i,"sex"),Cell.ALIGN_LEFT));
                dataTable.addCell(getCell(birthwtString,Cell.ALIGN_RIGHT));
                dataTable.addCell(getCell(data.getValueAt(i,"birthplace"),Cell.ALIGN_LEFT));
                dataTable.addCell(getCell(data.getValueAt(i,"collected"),Cell.ALIGN_LEFT));
                dataTable.addCell(getCell(data.getValueAt(i,"sample_id"),Cell.ALIGN_LEFT));
                dataTable.addCell(getCell(resultString,Cell.ALIGN_RIGHT));
                dataTable.addCell(getCell(data.getValueAt(i,"clin_code"),Cell.ALIGN_LEFT));
            }
            // The whole table is built in memory from every row and added to the document in one
            // call.
            document.add(dataTable);
        }
        catch(DocumentException de)
        {
            // A DocumentException is only logged; execution still reaches the close and the
            // "Report Complete" message below.
            logger.error(de);
        }
        catch(IOException ioe)
        {
            logger.error(ioe);
            
            Common.showMessage(
                this,
                "Report Failure",
                "An error has occurred in generating the report - system message is \n " +
                ioe.getMessage() + "\n" + 
                "If the error message indicates a disk full, re-run the report and save to a local drive.");
            // On an IOException the method returns here, before the document close and the
            // completion message.
            return;
        }
        // Step 5: close the document 
        document.close(); 
        
        Common.showMessage(
            this,
            "Report Complete",
            "Your report has been written to file " + fileName);
    }

    /**
     * common function to turn a data object into a properly formatted printer cell
     */
    private Cell getCell(Object data,int alignment)throws BadElementException
    {
        // Converts one value to 8pt text. Null becomes an empty string and Strings are trimmed.
        // Integer and Double are appended through string concatenation, so 3.0 prints as 3.0 and
        // 0.00001 as 1.0E-5. A java.sql.Date is shown as dd-MMM-yyyy, and anything else, including
        // a java.sql.Timestamp (which is not a java.sql.Date), falls to toString.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        
	String cellText = "";

	// NULL value processing
	if(data != null)
	    {
        // Explicit cast of data objects to native SQL format
		if(data instanceof String)
		    {
			cellText = ((String)data).toString().trim();
		    }
		else
		    if(data instanceof Integer)
			{
			    cellText += ((Integer)data).intValue();
			}
		else
		    if(data instanceof Double)
			{
			    cellText += ((Double)data).doubleValue();
			}
		else
		    if(data instanceof Date)
			{ 
			    cellText += df.format((Date)data);
			}
		else
		    // catch-all - assume string
            {
			cellText = data.toString().trim();
            }
	    }

        // Data cells use 8pt Helvetica, smaller than the 10pt bold used for the title and labels.
        Cell c = new Cell(new Phrase(cellText,FontFactory.getFont("Helvetica",8,Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    }

    /**
     * ActionListener function runButtonActionPerformed
     *
     * Check the fields, then run the report in a worker thread.
     * 
     * Turn the Run button red whilst the report is running.
     *
     */ 
    private void runButtonActionPerformed(ActionEvent evt)
    {
	// Validation runs on the event thread; only when it passes is the report handed to a new
	// thread, so the window keeps repainting during the query.
	boolean ok = checkFields();

	if(ok)
	    {

		// Make the button go red to indicate running of report
		final Color bg = runButton.getBackground();
		runButton.setText("Running...");
		runButton.setBackground(Color.RED);
		runButton.setForeground(Color.WHITE);

		Thread worker = new Thread()
		    {
			public void run()
			{
			    runReport();

			    // Restoration of the button is posted to the event dispatch thread, because Swing
			    // components are meant to be changed there; it runs after runReport returns.
			    SwingUtilities.invokeLater(
				new Runnable(){
				    public void run(){
					runButton.setBackground(bg);
					runButton.setForeground(Color.BLACK);
					runButton.setText("Run");
					repaint();
				    }
				}
			    );
			}
		    };
		worker.start();
	    }
    }

    /**
     * Builds the query, restricting by the selected tests, clinical codes and
     * time range, executes it and shows the data.
     */
    protected void runReport()
    {
	SQLWrapper query = new SQLWrapper(Common.getConnection());
	
	// Filter by clinical comment
	String clinCodeFilter = "";

	// Process the selection set
	ArrayList<ClinicalCommentHeader> selectionSet = clinCodeSelectionPanel1.getSelectionSet();
	// With a non-null selection set, any size other than one builds an IN list. For codes A1 and
	// B2 that is " and result.clin_code IN (" plus each code quoted by
	// StringUtilities.quoteString, joined by " , ". An empty set gives an IN list with no items. A
	// set of exactly one uses equality on the panel's single code rather than on the set element.
	if(selectionSet != null)  // multi-selection
	    {
		if(selectionSet.size() != 1) // ignore if only one item
		    {
			clinCodeFilter = " and result.clin_code IN (";
			for(int i=0;i<selectionSet.size();i++)
			    {
				if(i > 0)
				    {
					clinCodeFilter += " , ";
				    }
				ClinicalCommentHeader currentComment = 
				    selectionSet.get(i);
				clinCodeFilter += StringUtilities.quoteString(currentComment.getClinicalCommentCode());
			    }
			clinCodeFilter += ")\n";
		    }
		else
		    {
			clinCodeFilter = " and result.clin_code = " +
			    StringUtilities.quoteString(clinCodeSelectionPanel1.getClinicalCommentCode()) + 
			    "\n";
		    }
	    }
	else
	    {
		// Without a selection set, *ALL* in any case adds no filter. A code ending in % uses LIKE,
		// but only when the panel allows wildcards; anything else uses equality.
		if(!clinCodeSelectionPanel1.getClinicalCommentCode().equalsIgnoreCase("*ALL*"))
		    {
			if(clinCodeSelectionPanel1.isWildCardSelectionAllowed() &&
			   clinCodeSelectionPanel1.getClinicalCommentCode().endsWith("%"))
			    {
				clinCodeFilter = " and result.clin_code LIKE " +
				    StringUtilities.quoteString(clinCodeSelectionPanel1.getClinicalCommentCode()) + 
				    "\n";
			    }
			else
			    {
				clinCodeFilter = " and result.clin_code = " +
				    StringUtilities.quoteString(clinCodeSelectionPanel1.getClinicalCommentCode()) + 
				    "\n";
			    }
		    }
	    }
	
	// produce the time range restrictions of the data
	String timeRestrictionFilter = " result.work_date BETWEEN " +
	    Common.getSQLDate(timeRangePanel.getStartDate()) + " AND " +
	    Common.getSQLDate(timeRangePanel.getFinishDate()) + "\n";
	// If dates are identical, re-use same SQL
	if(timeRangePanel.getStartDate().equals(timeRangePanel.getFinishDate()))
	    {
		// Equal start and finish dates use = instead of BETWEEN, which is inclusive at both ends
		// anyway. The time condition always follows "where" directly, which is why every other
		// filter begins with " and".
		timeRestrictionFilter = " result.work_date = " +
		    Common.getSQLDate(timeRangePanel.getStartDate()) + "\n";
	    }

	// produce the result.test_id filter condition
	String testRestrictionFilter = "";
	// Test ID rules, after trimming: empty adds no filter; a trailing % gives LIKE, checked before
	// *ALL*; *ALL* in any case adds no filter; anything else gives equality. Unlike clinical
	// codes, no wildcard permission is checked here.
	String testIDSelection = testSelectionPanel.getSelectedTestID().trim();
	if(!testIDSelection.isEmpty())
	    {
		if(testIDSelection.endsWith("%"))
		    {
			testRestrictionFilter = 
			    " and result.test_id LIKE " + StringUtilities.quoteString(testIDSelection) + "\n";
		    }
		else
		    {
			// Chekc for *ALL* wildcard
			if(!testIDSelection.equalsIgnoreCase("*ALL*"))
			    {
				testRestrictionFilter = 
				    " and result.test_id = " + StringUtilities.quoteString(testIDSelection) + "\n";
			    }
		    }
	    }

	// produce the result.sub_type filter condition
	String subTypeRestrictionFilter = "";
	// The sub type follows exactly the same rules as the test ID, applied to result.sub_type.
	String subTypeSelection = testSelectionPanel.getSelectedSubType().trim();
	if(!subTypeSelection.isEmpty())
	    {
		if(subTypeSelection.endsWith("%"))
		    {
			subTypeRestrictionFilter = 
			    " and result.sub_type LIKE " + StringUtilities.quoteString(subTypeSelection) + "\n";
		    }
		else
		    {
			// Chekc for *ALL* wildcard
			if(!subTypeSelection.equalsIgnoreCase("*ALL*"))
			    {
				subTypeRestrictionFilter = 
				    " and result.sub_type = " + StringUtilities.quoteString(subTypeSelection) + "\n";
			    }
		    }
	    }

	// Joins result to source through source_id = patient_id and to sample through sample_id,
	// ordered by birth date then patient. The column names in this select list are the keys
	// processPDFData reads back by name.
	String sql =
	    "select source.patient_id,\n" +
	    " source.d_o_b,\n" +
	    " source.sex,\n" +
	    " source.birthwt,\n" +
	    " source.birthplace,\n" +
	    " sample.collected,\n"+
	    " result.sample_id,\n" +
	    " result.range_flag,\n" +
	    " result.result,\n" +
	    " result.clin_code\n" +
	    " from result,source,sample\n" +
	    " where " +
	    timeRestrictionFilter +
	    testRestrictionFilter +
	    subTypeRestrictionFilter +
	    clinCodeFilter +
	    " and result.source_id = source.patient_id\n" +
	    " and result.sample_id = sample.sample_id\n" +
	    " order by source.d_o_b,source.patient_id\n";

	// The full SQL, including every filter value, is written at debug level.
	logger.debug(sql);
	try
	{
	    // Run the query
	    query.executeQuery(sql);
	    // Transmit the data into a dataStore object
	    data.addDataSet(query.getData());
	    // Transmit the column classe tyhpes too
	    data.setColumnClass(query.getColumnClasses());
	    // finally, transmit the colum labels
	    data.setColumnLabels(query.getColumnLabels());

	    // Only a non-empty result produces the CSV output and reveals the Show button, which
	    // initialise hides.
	    if(data.getRowCount() > 0)
		{
		    
		    logger.trace("Fetched " + data.getRowCount() + " rows of data.");

		    // Process into CSV and show it
            processData();
            showDataButton.setVisible(true);
            showDataButton.setEnabled(true);
		}
	    else
		{
		    // With no rows, the user gets a message, and the Show button keeps its previous state.
		    Common.showMessage("Query returned no data for specified parameters.");
		}
	}
	catch(OutOfMemoryError oome)
	    {
		// The catch covers both the query and the CSV output. It requests a garbage collection
		// before showing the message, which suggests a smaller range or more memory.
		System.gc();
		Common.showMessage(
		    this,
		    "Data Overflow", 
		    "Extraction and formatting of data failed due to a Java out of memory error.\n" +
		    "Either request a smaller time range, less tests, less clinical codes or \n" +
		    "increase the amount of memory allocated to the java program at startup.");
	    }
    }

    /**
     * Action Handler for quit
     */
    private void quitButtonActionPerformed(ActionEvent evt) 
    {
	// Quit and window closing both end in the inherited cleanup.
	cleanup();
    }

    private void showDataButtonActionPerformed(ActionEvent evt) 
    {
	// Opens a viewer on the same DataStore the report filled, offset 50 pixels right and down from
	// this window.
	GenericTableViewer tv = new GenericTableViewer();
	tv.setRunStatus(false);
	tv.initialise();
	tv.setData(data);
	tv.setLocation(getX()+50,getY()+50);
	tv.setVisible(true);
    }

    /** Exit the Application */
    private void formWindowClosing(WindowEvent evt) {
	cleanup();
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) 
    {

        // With no arguments, log4j and Common are configured from files in the user's home
        // directory. With any arguments neither happens, so both must already be set up by other
        // means.
        if(args.length == 0)
	    {
		String home = System.getProperty("user.home");
		PropertyConfigurator.configure(home + "/log4j.properties");
		Common.build(home + "/testdbms.conf");
	    }
        FooBar form = new FooBar();
	// The constructor only builds widgets; initialise applies the defaults and shows the window.
	form.initialise();
    }

    /**
     * initialise
     */
    public void initialise()
    {
	// The parent is initialised first; the start date is set back from the current time by
	// Common.getDateDifference(30), and the finish date is today.
	super.initialise();
	
	// Initialise the date controls
	timeRangePanel.setStartDate(new Date(System.currentTimeMillis() - Common.getDateDifference(30)));
	timeRangePanel.setFinishDate(Common.today());
	
	// The *ALL* values are placed on the test panel before its own initialise runs; with them,
	// runReport adds no test or sub type filter.
	if(selectAllTests)
	    {
		testSelectionPanel.setTestID("*ALL*");
		testSelectionPanel.setTestDescription("All tests in database");
		testSelectionPanel.setSubType("*ALL*");
	    }

	// Initialise the testSelectionPanel
	testSelectionPanel.initialise();

	if(selectAllClinCodes)
	    {
		clinCodeSelectionPanel1.setClinicalCommentCode("*ALL*");
	    }
	// Turning on wildcards and multi-selection is what lets runReport reach its LIKE and IN
	// branches for clinical codes.
	clinCodeSelectionPanel1.setWildCardsAllowed(true);
	clinCodeSelectionPanel1.setMultiSelection(true);

	// Initialise the report output directory
	fileSelectionPanel.setDefaultDirectory(Common.getReportDirectory());

    // The showDataButton is visible only when the query completes
    showDataButton.setVisible(false);

	// The window is shown only after every default is in place.
	setVisible(true);
    }

    /**
     * parameterisable behaviour code - on or off
     */
    protected void setAllTestSelection(boolean selectAll)
    {
	// This takes effect only on a later call to initialise, the one place the flag is read.
	selectAllTests = selectAll;
    }

    /**
     * parameterisable behaviour code - on or off
     */
    protected void setAllClinCodeSelection(boolean selectAll)
    {
	// As with the test flag, this is read only during initialise, where it presets *ALL*.
	selectAllClinCodes = selectAll;
    }
}
