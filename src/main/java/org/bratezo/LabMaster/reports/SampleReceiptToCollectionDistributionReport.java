/*
 * Builds a distribution of whole days between sample collection and receipt for samples received
 * in a chosen date range, driven from a Swing form. Pressing Run validates the range, then a
 * background thread runs runReport, which loads gap and count rows below the form's upper limit
 * into the shared DataStore. If rows come back, processData writes a PDF table and/or a CSV file
 * to the chosen directory and hands them to a file viewer. The Show button appears only after such
 * a run and plots the same rows as an XY chart. Callers must invoke initialise after construction
 * to set defaults and show the window.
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
import java.io.FileOutputStream;
import java.sql.Date;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;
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
import org.bratezo.util.XYPlotter;
import org.bratezo.util.labelledIntegerField;

/**
 * Relies on MemoryWindow for initialise and cleanup; this class calls super.initialise before
 * applying its own defaults, and routes both Quit and window closing to cleanup.
 */
public class SampleReceiptToCollectionDistributionReport extends MemoryWindow {
    
    private javax.swing.JPanel buttonPanel;
    /**
     * Exclusive upper bound, in days, on the gaps the query keeps; the SQL uses a strict
     * less-than, so the default of 10 keeps gaps up to 9, and with no lower bound any zero or
     * negative gaps also pass.
     */
    private labelledIntegerField dayDistributionLimit;
    private org.bratezo.core.forms.FileSelectionPanel fileSelectionPanel;
    private javax.swing.JCheckBox generateCSVOutput;
    private javax.swing.JCheckBox generatePDFOutput;
    private javax.swing.JButton quitButton;
    private javax.swing.JButton runButton;
    private javax.swing.JButton showDataButton;
    private TimeRangePanel timeRangePanel;
    
    private static Logger logger = Logger.getLogger(org.bratezo.LabMaster.reports.SampleReceiptToCollectionDistributionReport.class.getName());
    /**
     * Shared result set: runReport fills it, and the PDF, CSV and plot steps read it by the column
     * names gap and count, which come from the aliases in the SQL.
     */
    private DataStore data = new DataStore();
    
    /** Creates the report form */
    public SampleReceiptToCollectionDistributionReport() {
        initComponents();
        
    }
    
    /**
     * Creates the widgets, wires each button and the window close to its handler, and lays the
     * form out; initialise, not this method, sets the date range and report directory.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        timeRangePanel = new TimeRangePanel();
        dayDistributionLimit = new labelledIntegerField();
        fileSelectionPanel = new FileSelectionPanel();
        generatePDFOutput = new javax.swing.JCheckBox();
        generateCSVOutput = new javax.swing.JCheckBox();
        buttonPanel = new javax.swing.JPanel();
        runButton = new javax.swing.JButton();
        quitButton = new javax.swing.JButton();
        showDataButton = new javax.swing.JButton();

        setTitle("Sample Collection To Receipt Distribution Form");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Default limit of 10 days, used whenever the user leaves the field untouched.
        dayDistributionLimit.setIntegerValue(new Integer(10));
        dayDistributionLimit.setLabel("Upper Limit for Distribution (days)");

        // Both outputs start selected; if the user clears both, processData still opens the viewer
        // but passes it no file.
        generatePDFOutput.setSelected(true);
        generatePDFOutput.setText("Generate PDF Output");

        generateCSVOutput.setSelected(true);
        generateCSVOutput.setText("Generate CSV Output");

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
        // Clicking Quit does not move keyboard focus onto the button.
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

        // Stacks the time range, day limit, file selection, the two checkboxes and the button row
        // from top to bottom, with the panels stretching horizontally.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 589, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addGap(90, 90, 90)
                .addComponent(generatePDFOutput)
                .addGap(57, 57, 57)
                .addComponent(generateCSVOutput)
                .addContainerGap(118, Short.MAX_VALUE))
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(3, 3, 3)
                .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 586, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(timeRangePanel, GroupLayout.DEFAULT_SIZE, 565, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGap(135, 135, 135)
                .addComponent(dayDistributionLimit, GroupLayout.PREFERRED_SIZE, 263, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(191, Short.MAX_VALUE))
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(fileSelectionPanel, GroupLayout.DEFAULT_SIZE, 565, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 239, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(timeRangePanel, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(dayDistributionLimit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(fileSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 23, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(generatePDFOutput)
                    .addComponent(generateCSVOutput))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        pack();
    }//GEN-END:initComponents
    
    public void initialise() {
        
        super.initialise();
        
        // Subtracts the value Common.getDateDifference gives for 365 from the current time in
        // milliseconds, so the default range ends today and starts that far back.
        timeRangePanel.setStartDate(new Date(System.currentTimeMillis() - Common.getDateDifference(365)));
        timeRangePanel.setFinishDate(org.bratezo.core.Common.today());
        
        fileSelectionPanel.setDefaultDirectory(org.bratezo.core.Common.getReportDirectory());
        // Hidden until a run returns rows, since plotData has nothing to draw before then.
        showDataButton.setVisible(false);
                
        setVisible(true);
    }
    
    
    /**
     * Only the time range is checked; the day limit is passed to the SQL as entered.
     */
    private boolean checkFields() {
        if (! timeRangePanel.verifyData()) {
            return false;
        } 
        return true;
    }
    
    private void runButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_runButtonActionPerformed
        
        boolean ok = checkFields();
        if (ok) {
            
            // start report generation in background thread //
            
            final java.awt.Color bg = runButton.getBackground();
            runButton.setText("Running...");
            runButton.setBackground(Color.RED);
            runButton.setForeground(Color.WHITE);
            // Runs the query and file generation off the event thread so the form stays
            // responsive; the button reset is posted back with invokeLater because Swing
            // components should be changed on the event thread.
            Thread worker = new Thread() {
                public void run() {
                    runReport();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            runButton.setBackground(bg);
                            runButton.setForeground(Color.BLACK);
                            runButton.setText("Run");
                            SampleReceiptToCollectionDistributionReport.this.repaint();
                        }
                    });
                }
            };
            worker.start();
        }
    }//GEN-LAST:event_runButtonActionPerformed
    
    
    private void runReport() {
        
        // Wraps the application's shared connection; all result data is read back from this
        // wrapper after executeQuery.
        org.bratezo.util.SQLWrapper query = new org.bratezo.util.SQLWrapper(org.bratezo.core.Common.getConnection());
        
        java.sql.Date startDate = timeRangePanel.getStartDate();
        java.sql.Date finishDate = timeRangePanel.getFinishDate();
        
        // Groups received samples by the day field of the difference between received and
        // collected, counting samples per gap and ordering by gap. BETWEEN includes both end
        // dates, and the strict less-than on the limit means a limit of 10 yields at most the gaps
        // 0 to 9. Dates are formatted by Common.getSQLDate and the limit is concatenated directly
        // into the text.
        String sql = "SELECT  date_part('day'::text, sample.recieved - sample.collected) AS gap,\n" +
                " count(*) AS count \n" +
                " FROM sample \n" +
                " WHERE sample.recieved between " + org.bratezo.core.Common.getSQLDate(startDate) + " and " + org.bratezo.core.Common.getSQLDate(finishDate) +
                " and date_part('day'::text, sample.recieved - sample.collected) < " + dayDistributionLimit.getIntegerValue() + 
                " GROUP BY date_part('day'::text, sample.recieved - sample.collected) \n" +
                " ORDER BY date_part('day'::text, sample.recieved - sample.collected); \n ";
        logger.debug(sql);
        
        query.executeQuery(sql);
        // Column classes and labels are copied alongside the rows, so later lookups by the names
        // gap and count depend on these labels.
        data.addDataSet(query.getData());
        data.setColumnClass(query.getColumnClasses());
        data.setColumnLabels(query.getColumnLabels());
        
        // With zero rows no files are written and only a message is shown; the Show button is
        // revealed only on this non-empty branch.
        if (data.getRowCount() > 0) {
            processData();
            showDataButton.setVisible(true);
            showDataButton.setEnabled(true);
        } else {
            
            org.bratezo.core.Common.showMessage("Query returned no data for specified parameters.");
        }
    }
    
    private void processData() {
        
        // Both generators run in PDF-then-CSV order; each one that returns a non-null path is
        // passed to setFileName, so with both selected the CSV path is the last one set.
        FileViewerDialog fvd = new FileViewerDialog(this, true);
        fvd.initialise();
        
        if (generatePDFOutput.isSelected()) {
            String pdfFile = processPDFData();
            if (pdfFile != null) {
                fvd.setFileName(pdfFile);
            }
        }  
        
        if (generateCSVOutput.isSelected()) {
            String csvFile = processCSVData();
            if (csvFile != null) {
                fvd.setFileName(csvFile);
            }
        }
        
        fvd.setVisible(true);
        
    }
    
    /**
     * Writes the CSV named from the chosen directory, a fixed base name, the upper-cased DBMS user
     * and today as yyyyMMdd, and TextFileLogger is given the csv extension separately. Returns the
     * logger's full name, or null after logging and showing a message when an IOException occurs.
     */
    private String processCSVData() {
        
        java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyyMMdd");
        java.text.SimpleDateFormat timeStamp = new java.text.SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        java.text.SimpleDateFormat dt1 = new java.text.SimpleDateFormat("dd MMM yyyy");
                
        String fileName = fileSelectionPanel.getSelectedDirectory() + System.getProperty("file.separator") +
        "SampleCollectionToReceiptDistribution" + "_" + org.bratezo.core.Common.getDBMSUser().toUpperCase() + "_" + df.format(org.bratezo.core.Common.today());
        
        String header0 = "Sample Collection To Receipt Distribution Report (run by " + org.bratezo.core.Common.getDBMSUser() + " on " +
                timeStamp.format(org.bratezo.core.Common.today()) + ")";
        String header1 = "Whole Days Between Date Of Collection and Date of Receipt";
        String header2 = "For Samples Received Between " + dt1.format(timeRangePanel.getStartDate()) + " and " + dt1.format(timeRangePanel.getFinishDate());
        
        org.bratezo.util.TextFileLogger textFile = new org.bratezo.util.TextFileLogger(fileName, "csv");
        // Suppressing quotes makes getRowAsString emit plain values for each row.
        data.setQuotedStringsSuppressed(true);
        
        try {
            textFile.open();
            
            // Three title lines come first: who ran it and when, what the gap means, and the
            // received-date range.
            textFile.receive(header0);
            textFile.receive(header1);
            textFile.receive(header2);
            String header = "";
            // Each column name is wrapped in single quotes and followed by " ,", so columns gap
            // and count give the line 'gap' ,'count' , including the trailing comma.
            for (int i = 0; i < data.getColumnCount(); i++) {
                header = header + "'" + data.getColumnName(i) + "' ,";
            }
            textFile.receiveLine(header);
            
            for (int i = 0; i < data.getRowCount(); i++) {
                textFile.receiveLine(data.getRowAsString(i));
            }
            textFile.close();
            return textFile.getFullName();
        } catch (java.io.IOException ioe) {
            
            logger.error(ioe);
            org.bratezo.core.Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n " + ioe.getMessage() + "\n" +
            "If the error message indicates a disk full, re-run the report and save to a local drive." );
            return null;
        }
    }
    
    /**
     * Writes the same rows as a PDF with the same base name as the CSV plus .pdf. Metadata and the
     * page template are set up before open, then one table row is added per DataStore row. Returns
     * the path on success; on DocumentException it logs and returns null without a message, and on
     * IOException it also shows the disk-full hint.
     */
    private String processPDFData() {
        
        String fileName = "";
        java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyyMMdd");
        java.text.SimpleDateFormat timeStamp = new java.text.SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        
        Document document = new Document(PageSize.A4);
        PageA4Template template = new PageA4Template();
        
        fileName = fileSelectionPanel.getSelectedDirectory() + System.getProperty("file.separator") +
        "SampleCollectionToReceiptDistribution" + "_" + org.bratezo.core.Common.getDBMSUser().toUpperCase() + "_" + df.format(org.bratezo.core.Common.today()) + ".pdf";
        
        try {
            
            PdfWriter writer = PdfWriter.getInstance(document,new FileOutputStream(fileName));
            document.addTitle(template.getSiteName());
            document.addSubject("Sample Collection to Receipt Distribution Report");
            document.addKeywords("SAMPLE");
            document.addCreator("Lab Reports");
            document.addAuthor(org.bratezo.core.Common.getDBMSUser());
            document.addHeader("Expires","0");
            template.setHeaders(new String[] {"Sample Collection To Receipt Distribution Report (run by " + org.bratezo.core.Common.getDBMSUser() + " on " + 
                    timeStamp.format(org.bratezo.core.Common.today()) + ")"});
            // The template is registered as the page event before document.open so its header
            // applies from the first page onward.
            writer.setPageEvent(template);
            document.open();
            
            Table dataTable = initialiseDataTable();
            
            for (int i = 0; i < data.getRowCount(); i++) {
                Object gap = data.getValueAt(i,"gap");
                Object count = data.getValueAt(i,"count");
                // Gap and count are read through getCell by column name, and both are
                // right-aligned so the numbers line up.
                dataTable.addCell(getCell(i,"gap",Cell.ALIGN_RIGHT));
                dataTable.addCell(getCell(i,"count",Cell.ALIGN_RIGHT));
            }
            document.add(dataTable);
            
        } catch (DocumentException de) {
            logger.error(de);
            return null;
        } catch (java.io.IOException ioe) {
            
            logger.error(ioe);
            org.bratezo.core.Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n " + ioe.getMessage() + "\n" +
                    "If the error message indicates a disk full, re-run the report and save to a local drive." );
            return null;
        }
        // Reached only when no exception was caught.
        document.close();
        return fileName;
    }
    
    /**
     * Builds a two-column table at 70 percent width with columns in a 40 to 60 ratio. The first
     * row is a grey, borderless, centred heading spanning both columns with the received-date
     * range, followed by the two column labels. endHeaders marks those rows as the table's header
     * rows.
     */
    private Table initialiseDataTable() throws BadElementException, DocumentException {
        
        String[] columnLabels = new String[] {"Gap in Days" , "Sample Count"};
        Table dataTable = new Table(columnLabels.length);
        
        java.text.SimpleDateFormat dt1 = new java.text.SimpleDateFormat("dd MMM yyyy");
        
        String header2 = "For Samples Received Between " + dt1.format(timeRangePanel.getStartDate()) + " and " + dt1.format(timeRangePanel.getFinishDate());
        dataTable = new Table(columnLabels.length);
        Cell cell;
        dataTable.setAutoFillEmptyCells(true);
        dataTable.setWidth(70f);
        dataTable.setPadding(3f);
        dataTable.setSpacing(0f);
        dataTable.setWidths(new int[]{ 40, 60});
        cell = new Cell(new Phrase(header2, FontFactory.getFont("Helvetica", 10, Font.BOLD)));
        cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
        cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        cell.setLeading(10f);
        cell.setColspan(columnLabels.length);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBackgroundColor(new java.awt.Color(0xC0,0xC0,0xC0));
        dataTable.addCell(cell);
        dataTable.setAlignment(Table.ALIGN_CENTER);
        for (int i = 0; i < columnLabels.length; i++) {
            dataTable.addCell(new Cell(new Phrase(columnLabels[i],FontFactory.getFont("Helvetica", 10, Font.BOLD))));
        }
        dataTable.endHeaders();
        dataTable.setAlignment(Table.ALIGN_LEFT);
        
        // Asks iText to keep each row on one page rather than splitting it across a page break.
        dataTable.setCellsFitPage(true);
        return dataTable;
    }
    
    /**
     * Turns any value into a small Helvetica cell; Integer and Double go through their primitive
     * values, and any other type uses toString.
     */
    private Cell getCell(Object data, int alignment) throws BadElementException {
        
        String cellText = "";
        if (data instanceof String) {
            cellText = data.toString();
        } else if (data instanceof Integer) {
            cellText = cellText + ((Integer) data).intValue();
        } else if (data instanceof Double) {
            cellText = cellText + ((Double) data).doubleValue();
        } else {
            cellText = data.toString();
        }
        Cell c = new Cell(new Phrase(cellText,FontFactory.getFont("Helvetica", 8, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    }
    
    /**
     * Looks a value up by row and column name; a null gives an empty cell. Any Number is truncated
     * with intValue, so a gap of 3.0 prints as 3 and 2.7 would print as 2. Other values are
     * trimmed strings.
     */
    private Cell getCell(int row, String columnName, int alignment) throws BadElementException {
        
        String cellText = "";
        Object o = data.getValueAt(row,columnName);
        if (o != null) {
            if (o instanceof Number) {
                cellText = cellText + ((Number) o).intValue();
            } else {
                cellText = o.toString().trim();
            }
        }
        Cell c = new Cell(new Phrase(cellText, FontFactory.getFont("Helvetica",8, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    }
    
    /**
     * Plots gap on the x axis against count on the y axis as a single series named Count. Rows
     * where either value is not a Number are skipped rather than failing, and the chart title
     * repeats the selected date range.
     */
    private void plotData() {
        
        java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("dd MMM yyyy");
        XYSeriesCollection dataset = new XYSeriesCollection();
        XYSeries ts = new XYSeries("Count");
        
        for (int i = 0; i < data.getRowCount(); i++) {
            Object xVal = data.getValueAt(i,"gap");
            Object yVal = data.getValueAt(i,"count");
            if ((xVal instanceof Number) && (yVal instanceof Number)) {
                ts.add((Number) xVal,(Number) yVal);
            }
        }
        dataset.addSeries(ts);
        
        XYPlotter plotter = new XYPlotter();
        plotter.setChartTitle("Sample Collection To Receipt For Period " + df.format(timeRangePanel.getStartDate()) + " To " + df.format(timeRangePanel.getFinishDate()));
        plotter.setXaxisLabel("Days From Birth");
        plotter.setYaxisLabel("No. of Occurrences");
        plotter.initialiseChart(dataset, true);
        plotter.pack();
        
        RefineryUtilities.centerFrameOnScreen(plotter);
        // Disposing on close lets the user close the chart window on its own.
        plotter.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        plotter.setVisible(true);
    }
    
    
    /**
     * Quit and window closing share the inherited cleanup, so both exits behave the same.
     */
    private void quitButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_quitButtonActionPerformed
        
        cleanup();
    }//GEN-LAST:event_quitButtonActionPerformed
    
    private void showDataButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_showDataButtonActionPerformed
        
        plotData();
    }//GEN-LAST:event_showDataButtonActionPerformed
    
    /** Closes the form */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        cleanup();
    }
    
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        
        if (args.length == 0) {
            org.apache.log4j.PropertyConfigurator.configure("/home/labuser/log4j.properties");
            org.bratezo.core.Common.build("/home/labuser/testLabdbms.conf");
        }
        SampleReceiptToCollectionDistributionReport form = new SampleReceiptToCollectionDistributionReport();
        form.initialise();
    }
    
    
}
