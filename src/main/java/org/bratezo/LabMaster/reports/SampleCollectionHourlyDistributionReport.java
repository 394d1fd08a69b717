/*
 * Counts samples by the whole number of hours between the source's date of birth and the sample's
 * collection, for a chosen collection date range and below a chosen hour limit. The Run button
 * checks the date range and starts a worker thread. That thread queries the database and loads the
 * grouped rows into the shared data store. If rows came back, it writes a PDF table and/or a CSV
 * file and opens them in a file viewer dialog. The Show button appears only after a run returns
 * rows and plots the same stored rows as an XY chart. initialise must be called after construction
 * to set the defaults and show the form.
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
import com.lowagie.text.Rectangle;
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
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RefineryUtilities;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.LabMaster.reports.templates.PageA4Template;
import org.bratezo.core.Common;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.TextFileLogger;
import org.bratezo.util.XYPlotter;
import org.bratezo.util.labelledIntegerField;

/**
 * Form to create reports of the hourly distribution of the gap between
 * date of birth and sample collection.<br>
 */
public class SampleCollectionHourlyDistributionReport extends MemoryWindow
{

	private static Logger logger = Logger.getLogger(SampleReceiptToCollectionDistributionReport.class.getName());
	/**
	 * Holds the rows of the latest query; runReport fills it, and the PDF, CSV, cell and plot
	 * methods read from here using the column names gap and count.
	 */
	private DataStore data = new DataStore();
	private JPanel buttonPanel;
	private FileSelectionPanel fileSelectionPanel;
	private JCheckBox generateCSVOutput;
    private JCheckBox generatePDFOutput;
    /**
     * Exclusive upper bound in hours on the gap, applied inside the SQL; the default 2160 is 90
     * days of 24 hours, so a gap of 2159 is counted and 2160 is not.
     */
    private labelledIntegerField hourDistributionLimit;
	private JButton quitButton;
    private JButton runButton;
    private JButton showDataButton;
	private TimeRangePanel timeRangePanel;
	
    /** Creates new form */
    public SampleCollectionHourlyDistributionReport()
    {
        initComponents();
    }
    
    /**
     * Creates the widgets and stacks them with GroupLayout: the time range at the top, then the
     * hour limit, the output directory, the two output checkboxes and the button bar at the
     * bottom.
     */
    private void initComponents() //GEN-BEGIN:initComponents
    {
    	timeRangePanel = new TimeRangePanel();
    	hourDistributionLimit = new labelledIntegerField();
    	fileSelectionPanel = new FileSelectionPanel();
    	generatePDFOutput = new JCheckBox();
    	generateCSVOutput = new JCheckBox();
    	buttonPanel = new JPanel();
    	runButton = new JButton();
    	quitButton = new JButton();
    	showDataButton = new JButton();
    	// The closing listener below also calls cleanup.
    	setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    	setTitle("Sample Collection Hourly Distribution Data Form");
    	addWindowListener(new WindowAdapter() {
    		public void windowClosing(WindowEvent evt) {
    			formWindowClosing(evt);
    		}
    	});

    	hourDistributionLimit.setIntegerValue(new Integer(2160));
    	hourDistributionLimit.setLabel("Upper Limit for Distribution (hours)");

    	// Both outputs start selected; if the user clears both, a run still queries the database
    	// but shows the file viewer with no file set.
    	generatePDFOutput.setSelected(true);
    	generatePDFOutput.setText("Generate PDF Output");

    	generateCSVOutput.setSelected(true);
    	generateCSVOutput.setText("Generate CSV Output");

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

    	// The panels and the button bar stretch with the window horizontally, while the checkboxes
    	// and the hour field keep fixed leading gaps.
    	GroupLayout layout = new GroupLayout(getContentPane());
    	getContentPane().setLayout(layout);
    	layout.setHorizontalGroup(
    		layout.createParallelGroup(GroupLayout.Alignment.LEADING)
    		.addGroup(layout.createSequentialGroup()
    			.addGap(90, 90, 90)
    			.addComponent(generatePDFOutput)
    			.addGap(57, 57, 57)
    			.addComponent(generateCSVOutput)
    			.addContainerGap(102, Short.MAX_VALUE))
    		.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
    			.addGap(3, 3, 3)
    			.addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 570, Short.MAX_VALUE))
    		.addGroup(layout.createSequentialGroup()
    			.addContainerGap()
    			.addComponent(timeRangePanel, GroupLayout.DEFAULT_SIZE, 549, Short.MAX_VALUE)
    			.addContainerGap())
    		.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
    			.addContainerGap()
    			.addComponent(fileSelectionPanel, GroupLayout.DEFAULT_SIZE, 549, Short.MAX_VALUE)
    			.addContainerGap())
    		.addGroup(layout.createSequentialGroup()
    			.addGap(135, 135, 135)
    			.addComponent(hourDistributionLimit, GroupLayout.PREFERRED_SIZE, 283, GroupLayout.PREFERRED_SIZE)
    			.addContainerGap(155, Short.MAX_VALUE))
    	);
    	layout.setVerticalGroup(
    		layout.createParallelGroup(GroupLayout.Alignment.LEADING)
    		.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
    			.addComponent(timeRangePanel, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
    			.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
    			.addComponent(hourDistributionLimit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
    			.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
    			.addComponent(fileSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
    			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 53, Short.MAX_VALUE)
    			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
    				.addComponent(generatePDFOutput)
    				.addComponent(generateCSVOutput))
    			.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
    			.addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
    	);
    	// pack sizes the window from the preferred sizes of the layout above, so it has to come
    	// after the layout is built.
    	pack();
    }//GEN-END:initComponents
    
    /**
     * Acts only when the time range passes checkFields; the button turns red and reads Running...
     * while a background thread runs the report, so the query and file writing do not block the
     * event thread, and the button is reset through invokeLater on the event thread afterwards.
     */
    private void runButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_runButtonActionPerformed
    {//GEN-HEADEREND:event_runButtonActionPerformed
	    boolean ok = checkFields();
	    if(ok)
	    {
	        // The original background is kept in a final local so the inner runnable can restore
	        // it once the report has finished.
	        final Color bg = runButton.getBackground();
	        runButton.setText("Running...");
	        runButton.setBackground(Color.RED);
	        runButton.setForeground(Color.WHITE); 
	        Thread worker = new Thread()
	        {
	        	public void run()
	            {
	                runReport();
	                SwingUtilities.invokeLater(new Runnable()
	                {
	                	public void run()
	                    {
	                        runButton.setBackground(bg);
	                        runButton.setForeground(Color.BLACK);
	                        runButton.setText("Run");
	                        repaint();
	                    }
	                });
	            }
	        };
	        worker.start();
	    }
    }
    
    private void runReport()
    {
    	SQLWrapper query = new SQLWrapper(Common.getConnection());
	    // These dates bound sample.collected in the query below, and SQL BETWEEN includes both
	    // ends.
	    Date startDate = timeRangePanel.getStartDate();
	    Date finishDate = timeRangePanel.getFinishDate();
	    
	    // The gap expression turns the interval from date of birth to collection into whole hours
	    // as the day part times 24 plus the hour part, so minutes are dropped: 3 days 5 hours 40
	    // minutes gives 3*24+5 = 77. The same expression appears in the select list, the filter,
	    // GROUP BY and ORDER BY, so each distinct hour value yields one row, in ascending order,
	    // with the number of samples at that hour.
	    String sql =  "SELECT " +
	    " ((date_part('DAY',(sample.collected - source.d_o_b)) * 24)" +
	    "\n + " + "\n " +
	    "date_part('HOUR',(sample.collected - source.d_o_b))) " +
	    "\n" + " AS gap, " + "\n" +
	    " count(*) AS count" + "\n" +
	    " FROM sample, source\n" +
	    " where sample.source_id = source.patient_id" +
		"\n" +
		" and  sample.collected between " + Common.getSQLDate(startDate) +
		" and " + Common.getSQLDate(finishDate) +
		"\n" +
		" and " +
		" ((date_part('DAY',(sample.collected - source.d_o_b)) * 24)" +
		"\n" + " + " + "\n " +
		"date_part('HOUR',(sample.collected - source.d_o_b)))" +
		" < " + hourDistributionLimit.getIntegerValue() + " GROUP BY " +
		"\n" + " ((date_part('DAY',(sample.collected - source.d_o_b)) * 24)" +
		"\n" + " + " + "\n " +
		"date_part('HOUR',(sample.collected - source.d_o_b))) " +
		"\n" + " ORDER BY " + "\n" +
	    " ((date_part('DAY',(sample.collected - source.d_o_b)) * 24)" + 
	    "\n" + " + " + "\n " +
		"date_part('HOUR',(sample.collected - source.d_o_b))) " +
		"\n";
	      
	    logger.debug(sql);	    
	    // The result, its column classes and its labels are copied into the shared store; the
	    // labels gap and count come from the AS aliases and are the names later looked up by the
	    // PDF and plot code.
	    query.executeQuery(sql);
	    data.addDataSet(query.getData());
	    data.setColumnClass(query.getColumnClasses());
	    data.setColumnLabels(query.getColumnLabels());
	    // Output files are produced and the Show button is revealed only when at least one row
	    // came back; otherwise the user gets a message and the Show button keeps its previous
	    // state.
	    if(data.getRowCount() > 0)
	    {
	        processData();
	        showDataButton.setVisible(true);
	        showDataButton.setEnabled(true);
	    }
	    else
	    {
	        Common.showMessage("Query returned no data for specified parameters.");
	    }
    }
    
    /**
     * Writes each selected output and hands each returned file name to the viewer dialog; a null
     * name from a failed write is skipped, and with both outputs chosen the CSV name is set after
     * the PDF name.
     */
    private void processData()
    {
	    FileViewerDialog fvd = new FileViewerDialog(this, true);
	    fvd.initialise();
	    if(generatePDFOutput.isSelected())
	    {
	        String pdfFile = processPDFData();
	        if(pdfFile != null)
	            fvd.setFileName(pdfFile);
	    }
	    if(generateCSVOutput.isSelected())
	    {
	        String csvFile = processCSVData();
	        if(csvFile != null)
	            fvd.setFileName(csvFile);
	    }
	    fvd.setVisible(true);
    }
    
    /**
     * Writes three title lines, a column header line and one line per stored row, then returns the
     * full path reported by the logger, or logs and reports an IOException and returns null.
     */
    private String processCSVData()
    {
	    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
	    SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
	    SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
	    // The base name joins the chosen directory, the separator,
	    // SampleCollectionHourlyDistribution, the upper-cased database user and today as yyyyMMdd;
	    // the csv extension is passed separately to TextFileLogger, and a second run by the same
	    // user on the same day builds the same name.
	    String fileName =  fileSelectionPanel.getSelectedDirectory() + System.getProperty("file.separator") +
	        "SampleCollectionHourlyDistribution" + "_" + Common.getDBMSUser().toUpperCase() + "_" +
	        df.format(Common.today());
	    String header0 = "Sample Collection By Hour Distribution Report (run by " + Common.getDBMSUser() +
	        " on " + timeStamp.format(Common.today()) + ")";
	    String header1 = "Whole Hours Between Date Of Birth and Date Of Collection";
	    String header2 = "For Samples Collected Between " + dt1.format(timeRangePanel.getStartDate()) +
	        " and " + dt1.format(timeRangePanel.getFinishDate());
	    TextFileLogger textFile = new TextFileLogger(fileName, "csv");
	    data.setQuotedStringsSuppressed(true);
	
	try
	    {
	        textFile.open();
	        textFile.receive(header0);
	        textFile.receive(header1);
	        textFile.receive(header2);
	        String header = "";
	        // Each column name is wrapped in single quotes and followed by a space and a comma, so
	        // the two columns give 'gap' ,'count' , as the header line.
	        for(int i = 0; i < data.getColumnCount(); i++)
	        {
	            header += "'" + data.getColumnName(i) + "' ,";
	        }
	        
	        textFile.receiveLine(header);
	        for(int i = 0; i < data.getRowCount(); i++)
	        {
	            textFile.receiveLine(data.getRowAsString(i));
	        }
	        
	        textFile.close();
	        return (textFile.getFullName());
	    }
	    catch(IOException ioe)
	    {
	        logger.error(ioe);
	        Common.showMessage(
	            this,
	            "Report Failure",
	            "An error has occurred in generating the report - system message is \n " + 
	            ioe.getMessage() + "\n" +
	            "If the error message indicates a disk full, re-run the report " +
	            "and save to a local drive.");
	        return(null);
	    }
    }
    
    
    /**
     * Creates an A4 PDF whose page events come from PageA4Template and adds a single table holding
     * one row per stored row; it returns the file path, or null after a document or I/O error.
     */
    private String processPDFData()
    {
	    String fileName = "";
	    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
	    SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
	    Document document = new Document(PageSize.A4);
	    PageA4Template template = new PageA4Template();
	    fileName = fileSelectionPanel.getSelectedDirectory() + System.getProperty("file.separator") +
	         "SampleCollectionHourlyDistribution" + "_" + Common.getDBMSUser().toUpperCase() + "_" +
	         df.format(Common.today()) + ".pdf";
	    try
	    {
	        // The metadata and the page-event template are set before document.open, because iText
	        // accepts document metadata only before the document is opened.
	        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));
	        document.addTitle(template.getSiteName());
	        document.addSubject("Sample Collection By Hour Distribution Report");
	        document.addKeywords("SAMPLE");
	        document.addCreator("Report Author");
	        document.addAuthor(Common.getDBMSUser());
	        document.addHeader("Expires", "0");
	        template.setHeaders(new String[]{"Sample Collection By Hour Distribution Report (run by " +
	            Common.getDBMSUser() + " on " + timeStamp.format(Common.today()) + ")"});
	        writer.setPageEvent(template);
	        document.open();
	        // Each stored row adds a right-aligned gap cell and a right-aligned count cell, so
	        // with two columns every result row fills exactly one table row.
	        Table dataTable = initialiseDataTable();
	        for(int i = 0; i < data.getRowCount(); i++)
	        {
	            data.getValueAt(i, "gap");
	        	data.getValueAt(i, "count");
	            dataTable.addCell(getCell(i, "gap", Cell.ALIGN_RIGHT));
	            dataTable.addCell(getCell(i, "count", Cell.ALIGN_RIGHT));
	        }
	        document.add(dataTable);
	
	    }
	    catch(DocumentException de)
	    {
	        logger.error(de);
	        return(null);
	    }
	    catch(IOException ioe)
	    {
	        logger.error(ioe);
	        Common.showMessage(
	            this,
	            "Report Failure",
	            "An error has occurred in generating the report - system message is \n " + 
	            ioe.getMessage() + "\n" +
	            "If the error message indicates a disk full, re-run the report " +
	            "and save to a local drive.");
	        return(null);
	    }
	    
	    // Closing the document finishes writing the PDF file; this point is reached only when no
	    // exception was thrown above.
	    document.close();
	    
	    return(fileName);
    }
    
    /**
     * Builds a two-column table at 70 percent of the page width with relative column widths 40 and
     * 60. Its first row is a grey, borderless title cell spanning both columns with the date
     * range, followed by a bold label row.
     */
    private Table initialiseDataTable() throws BadElementException, DocumentException
    {
	    String[] columnLabels = new String[]
	    {
	        "Gap in Hours", "Sample Count"
	    };
	    
	    Table dataTable = new Table(columnLabels.length);
	    SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
	    String header2 = "For Samples Collected Between " + dt1.format(timeRangePanel.getStartDate()) +
	        " and " + dt1.format(timeRangePanel.getFinishDate());
	
	    dataTable = new Table(columnLabels.length);
	    dataTable.setAutoFillEmptyCells(true);
	    dataTable.setWidth(70.00f);
	    dataTable.setPadding(3.0f);
	    dataTable.setSpacing(0.0f);
	    dataTable.setWidths(new int[]{40, 60});
	    
	    Cell cell = new Cell(
	        new Phrase(header2, FontFactory.getFont("Helvetica", 10, Font.BOLD)));
	    cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
	    cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
	    cell.setLeading(10);
	    cell.setColspan(columnLabels.length);
	    cell.setBorder(Rectangle.NO_BORDER);
	    cell.setBackgroundColor(new Color(192, 192, 192));
	    dataTable.addCell(cell);
	    dataTable.setAlignment(Table.ALIGN_CENTER);
	    for(int i = 0; i < columnLabels.length; i++)
	    {
	        dataTable.addCell(new Cell(
	        new Phrase(columnLabels[i], FontFactory.getFont("Helvetica", 10, Font.BOLD))));
	    }
	
	    // endHeaders marks the rows added so far, the title and the labels, as the table header,
	    // which iText repeats when the table continues onto a new page.
	    dataTable.endHeaders();
	    dataTable.setAlignment(Table.ALIGN_LEFT);
	    dataTable.setCellsFitPage(true);
	    return(dataTable);
    }
    
    /**
     * Converts a value to text: strings and other objects through toString, and Integer and Double
     * through their primitive values appended to an empty string, then wraps the text in an
     * 8-point Helvetica cell.
     */
    private Cell getCell(Object data, int alignment) throws BadElementException
    {
	    String cellText = "";
	    if(data instanceof String)
	        cellText = data.toString();
	    else if(data instanceof Integer)
	        cellText += ((Integer) data).intValue();
	    else if(data instanceof Double)
	        cellText += ((Double) data).doubleValue();
	    else
	        cellText = data.toString();
	
	    Cell c = new Cell(
	        new Phrase(cellText, FontFactory.getFont("Helvetica", 8, Font.NORMAL)));
	    c.setHorizontalAlignment(alignment);
	    return(c);
    }
    
    /**
     * Reads one value from the shared store by row and column name; numbers are truncated to int,
     * so a gap of 77.0 prints as 77, other values become trimmed strings, and a null value gives
     * an empty cell.
     */
    private Cell getCell(int row, String columnName, int alignment) throws BadElementException
    {
	    String cellText = "";
	    Object o = data.getValueAt(row, columnName);
	    if(o != null)
	    {
	        if(o instanceof Number)
	            cellText += ((Number) o).intValue();
	        else
	            cellText = o.toString().trim();
	    }
	    Cell c = new Cell(
	    new Phrase(cellText, FontFactory.getFont("Helvetica", 8, Font.NORMAL)));
	    c.setHorizontalAlignment(alignment);
	    return(c);
    }
    
    
    /**
     * Builds a single XY series with the gap as x and the count as y, skipping any row where
     * either value is not a Number, and shows it in its own chart frame centred on the screen.
     */
    private void plotData()
    {
	    SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
	    XYSeriesCollection dataset =
	            new XYSeriesCollection();
	    XYSeries ts =new XYSeries("Count");
	    for(int i = 0; i < data.getRowCount(); i++)
	    {
	        Object xVal = data.getValueAt(i, "gap");
	        Object yVal = data.getValueAt(i, "count");
	        if(xVal instanceof Number && yVal instanceof Number)
	        {
	        	ts.add((Number) xVal, (Number) yVal);
	        }
	    }
	    dataset.addSeries(ts);
	    XYPlotter plotter = new XYPlotter();
	    plotter.setChartTitle("Sample Collection By Hour Distribution" +
	                " For Period " + df.format(timeRangePanel.getStartDate()) +
	                " To " + df.format(timeRangePanel.getFinishDate()));
	    plotter.setXaxisLabel("Hours From Birth"); 
	    plotter.setYaxisLabel("No. of Occurrences");
	    plotter.initialiseChart(dataset, true);
	    plotter.pack();
	    RefineryUtilities.centerFrameOnScreen(plotter) ;       
	    // DISPOSE_ON_CLOSE releases only the chart frame, so the form and its stored data remain
	    // available for another plot.
	    plotter.setDefaultCloseOperation(
	                WindowConstants.DISPOSE_ON_CLOSE);
	    plotter.setVisible(true);    
    }
 
    /**
     * After the inherited initialise, sets the defaults: a start date one year back computed
     * through Common.getDateDifference(365), a finish date of today, and the report directory as
     * the default folder. It hides the Show button until a run returns rows, then shows the form.
     */
    public void initialise()
    {
    	super.initialise();
	    timeRangePanel.setStartDate(new Date(
	        System.currentTimeMillis() - Common.getDateDifference(365)));
	    timeRangePanel.setFinishDate(Common.today());
	    fileSelectionPanel.setDefaultDirectory(Common.getReportDirectory());
	    showDataButton.setVisible(false);
	    setVisible(true);
    }
    
    /**
     * Only the time range is validated; the hour limit goes into the SQL exactly as entered.
     */
    private boolean checkFields()
    {
    	if(!timeRangePanel.verifyData())
            return(false);
        return(true);
    }
    
    /**
     * Quit and window closing both go through cleanup, so whatever teardown it does runs whichever
     * way the form is left.
     */
    private void quitButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_quitButtonActionPerformed
    {//GEN-HEADEREND:event_quitButtonActionPerformed
        cleanup();
    }//GEN-LAST:event_quitButtonActionPerformed
    
    private void showDataButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_showDataButtonActionPerformed
    {//GEN-HEADEREND:event_showDataButtonActionPerformed
        plotData();
    }//GEN-LAST:event_showDataButtonActionPerformed
    
    private void formWindowClosing(WindowEvent evt)//GEN-FIRST:event_formWindowClosing
    {//GEN-HEADEREND:event_formWindowClosing
        cleanup();
    }//GEN-LAST:event_formWindowClosing
 
    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {
        // With no arguments, logging and the shared Common settings are configured from fixed
        // files before the form is built; when any argument is given, both steps are skipped.
        if(args.length == 0)
        {
            PropertyConfigurator.configure("/home/user/log4j.properties");
            Common.build("/home/user/testLabdbms.conf");
        }
        SampleCollectionHourlyDistributionReport form = new SampleCollectionHourlyDistributionReport();
        form.initialise();
    }
    
}
