/*
 * Builds a report that counts patients per hospital code (the source birthplace column) for a date
 * range on d_o_b and a sample-id prefix, with an option to split the counts into twelve monthly
 * columns. Pressing Run starts a worker thread. It stages the matching patient ids in a temp
 * table, runs a grouped count query, loads the result into the shared DataStore and passes it to
 * processData. processData either folds the monthly rows into one dataRow per hospital or keeps
 * the rows as returned, then writes the selected PDF and CSV files and lists them in a viewer
 * dialog. Both PDF writers reuse the dataTable field, so each one rebuilds it through its
 * initialise method before adding cells.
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
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.GroupLayout;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Hospital;
import org.bratezo.LabMaster.reports.templates.PageA4Template;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.core.reports.GenericTableViewer;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.TextFileLogger;

public class PatientsByHospitalReport
    extends MemoryWindow
{
    private static Logger logger = Logger.getLogger(PatientsByHospitalReport.class.getName());
    /**
     * Holds the result set of the last report query. runReport fills it, and processData, the CSV
     * and PDF writers and the Show viewer all read it.
     */
    private DataStore  data = new DataStore();
    /**
     * Rebuilt by initialiseMonthlyDataTable or initialiseUngroupedDataTable at the start of each
     * PDF run, and then filled by the matching PDF writer.
     */
    private Table      dataTable = null;

    /**
     * Fourteen labels: the hospital code, one per month from index 1 (Jan) to 12 (Dec), then the
     * row total. The monthly PDF table and the monthly CSV header both depend on this order.
     */
    private String[]   columnLabels = new String[]
                                      { "Code",
                                        "Jan", "Feb", "Mar", "Apr", "May", "Jun",
                                        "Jul", "Aug", "Sep", "Oct", "Nov", "Dec",
                                        "TOTAL" };
    /**
     * Creates new form PatientsByHospitalReport
     */
    public PatientsByHospitalReport() {
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        // These sub-panels supply the date range, the sample-id prefix and the output directory
        // that the query and file names are built from.
        timeRangePanel = new org.bratezo.LabMaster.reports.forms.TimeRangePanel();
        samplePrefixSelectionPanel = new org.bratezo.LabMaster.reports.forms.SamplePrefixSelectionPanel();
        fileSelectionPanel = new org.bratezo.core.forms.FileSelectionPanel();
        buttonPanel = new javax.swing.JPanel();
        runButton = new javax.swing.JButton();
        quitButton = new javax.swing.JButton();
        showDataButton = new javax.swing.JButton();
        calculateMonthStats = new javax.swing.JCheckBox();
        generatePDFOutput = new javax.swing.JCheckBox();
        generateCSVOutput = new javax.swing.JCheckBox();

        setTitle("Patients By Month By Hospital");
        // Closing the window goes through the same cleanup() as the Quit button.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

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

        // Unchecked by default, so a plain run produces the ungrouped per-hospital totals. The
        // check state is read both when the SQL is built and when the rows are processed.
        calculateMonthStats.setText("Calculate monthly aggregate statistics by hospital"); // NOI18N

        // Both outputs start selected. Each checkbox independently decides whether its file is
        // written.
        generatePDFOutput.setSelected(true);
        generatePDFOutput.setText("Generate PDF Output");

        generateCSVOutput.setSelected(true);
        generateCSVOutput.setText("Generate CSV Output");

        // Stacks the rows vertically in this order: date range, prefix, monthly checkbox, the two
        // output checkboxes side by side, directory chooser, buttons. Every row stretches
        // horizontally.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(timeRangePanel, GroupLayout.DEFAULT_SIZE, 561, Short.MAX_VALUE)
                    .addComponent(samplePrefixSelectionPanel, GroupLayout.DEFAULT_SIZE, 561, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(88, 88, 88)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(generatePDFOutput)
                                .addGap(57, 57, 57)
                                .addComponent(generateCSVOutput))
                            .addComponent(calculateMonthStats)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(fileSelectionPanel, GroupLayout.DEFAULT_SIZE, 541, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 541, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(timeRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(samplePrefixSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(calculateMonthStats)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(generatePDFOutput)
                    .addComponent(generateCSVOutput))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(fileSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the window to the preferred sizes of the layout above.
        pack();
    }//GEN-END:initComponents

    /***************************************************************************
     * Init the PDF table.
     * @throws com.lowagie.text.BadElementException if invalid element supplied
     * @throws com.lowagie.text.DocumentException if PDF issues reported
     **************************************************************************/
    private void initialiseMonthlyDataTable()
        throws BadElementException, DocumentException
    {
		// The date range caption uses the same wording and format as the CSV headers, for example
		// "For Patients Received Between 01 Jan 2020 and 31 Dec 2020".
		SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
        String header2 = "For Patients Received Between " +
                        dt1.format(timeRangePanel.getStartDate()) + " and " +
                        dt1.format(timeRangePanel.getFinishDate());

        // One PDF column per label, which gives 14 columns: code, twelve months and total.
        dataTable = new Table(columnLabels.length);
        dataTable.setAutoFillEmptyCells(true);
        dataTable.setWidth(100f);
        dataTable.setPadding(3f);
        dataTable.setSpacing(0f);
        // These are relative weights, not absolute sizes. The code column gets 12, each month 7
        // and the total 10, out of 106 in all.
        dataTable.setWidths(new int[] { 12, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 10 });

         // The caption cell spans every column, so it fills a whole shaded row above the label
         // row.
         Cell cell = new Cell(new Phrase(header2, FontFactory.getFont("Helvetica", 10, Font.BOLD)));
         cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
         cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
         cell.setLeading(10);
         cell.setColspan(columnLabels.length);
         cell.setBorder(Cell.NO_BORDER);
         cell.setBackgroundColor(new Color(192, 192, 192));
         dataTable.addCell(cell);
         dataTable.setAlignment(Cell.ALIGN_CENTER);
        // The label row must add exactly columnLabels.length cells to complete one row.
        for(int i=0; i<columnLabels.length; i++)
        {
            dataTable.addCell(new Cell(new Phrase(columnLabels[i], FontFactory.getFont("Helvetica", 10, Font.BOLD))));
        }
        // Marks the caption and label rows as the table header, so iText repeats them at the top
        // of each page the table spans.
        dataTable.endHeaders();
        dataTable.setAlignment(Cell.ALIGN_LEFT);
        // Keeps each row on one page instead of letting a cell split across a page break.
        dataTable.setCellsFitPage(true);
    }
    
    /**
     * Init the data table - ungrouped by month.
     * @throws com.lowagie.text.BadElementException if invalid data supplied
     * @throws com.lowagie.text.DocumentException if invalid data to PDF object
     */
    private void initialiseUngroupedDataTable()
        throws BadElementException, DocumentException
    {
		SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
        String header2 = "For Patients Received Between " +
                        dt1.format(timeRangePanel.getStartDate()) + " and " +
                        dt1.format(timeRangePanel.getFinishDate());
        // The three columns are the hospital code, the hospital name looked up per row in
        // processUngroupedPDFData, and the count.
        String[] localColumnLabels = { "Code", "Description", "TOTAL" };

        dataTable = new Table(localColumnLabels.length);
        dataTable.setAutoFillEmptyCells(true);
        dataTable.setWidth(100f);
        dataTable.setPadding(3f);
        dataTable.setSpacing(0f);
        // The relative widths sum to 100, and the description column takes most of the width.
        dataTable.setWidths(new int[] { 12, 78, 10 });

         Cell cell = new Cell(new Phrase(header2, FontFactory.getFont("Helvetica", 10, Font.BOLD)));
         cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
         cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
         cell.setLeading(10);
         cell.setColspan(localColumnLabels.length);
         cell.setBorder(Cell.NO_BORDER);
         cell.setBackgroundColor(new Color(192, 192, 192));
         dataTable.addCell(cell);
         dataTable.setAlignment(Cell.ALIGN_CENTER);
        for(int i=0; i<localColumnLabels.length; i++)
        {
            dataTable.addCell(new Cell(new Phrase(localColumnLabels[i], FontFactory.getFont("Helvetica", 10, Font.BOLD))));
        }
        dataTable.endHeaders();
        dataTable.setAlignment(Cell.ALIGN_LEFT);
        dataTable.setCellsFitPage(true);
    }

    /***************************************************************************
     * Process the data for all outputs.
     **************************************************************************/
    private void processData()
    {
        // The monthly path expects the rows as (code, month, count). The ungrouped path expects
        // (code, count), matching the select list that runReport builds from the same checkbox.
        if(calculateMonthStats.isSelected())
        {
            // summaryRow stays null until the first code change is seen, and the current row is
            // only stored when the next code starts.
            String  lastID = "";
            dataRow summaryRow = null;
            Vector  summaryData = new Vector();

            for(int i=0; i<data.getRowCount(); i++)
            {
                String  id = (String) data.getValueAt(i,0);
                // Column 1 is the month number from the SQL month expression. It must be 1 to 12,
                // because addToSampleCount subtracts one to index the array.
                int     month = ((Number) data.getValueAt(i,1)).intValue();
                int     count = ((Number) data.getValueAt(i,2)).intValue();

                // This relies on the query's order by birthplace, which keeps a hospital's rows
                // consecutive. Codes are compared trimmed and ignoring case. For example, rows
                // (H1,1,3), (H1,1,2), (H1,2,4), (H2,1,1) give H1 with Jan=5 and Feb=4, then H2
                // with Jan=1.
                if(!(id.trim().equalsIgnoreCase(lastID)))
                {
                    if(summaryRow!=null)
                    {
                        summaryData.add(summaryRow);
                    }
                    summaryRow = new dataRow(id.trim());
                }
                summaryRow.addToSampleCount(month, count);
                lastID = id.trim();

            }

            // The last hospital's row is only stored here, because inside the loop a row is stored
            // only when the next code appears. runReport calls processData only when rows exist.
            summaryData.add(summaryRow);

            processMonthlyData(summaryData);

            showDataButton.setEnabled(true);
        }
        else
        {
            processUngroupedData();
            showDataButton.setEnabled(true);
        }

    }

    /**
     * Generate CSV output file monthly grouped.
     * @param data vector of data
     * @return filename generated
     */
    private String processMonthlyCSVData(Vector data)
    {
        // df stamps the file name with yyyyMMdd, and dt1 formats the date-range caption.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat ff = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
		SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
		DecimalFormat   doubleformat = new DecimalFormat("######.0##");

        // The name is built from the directory, the separator, the report name, the upper-cased
        // DBMS user and today's date. TextFileLogger is given the "csv" extension separately, so
        // for user "lab" the result is PatientsByHospitalByMonth_LAB_<yyyyMMdd> plus that
        // extension.
        String  fileName = fileSelectionPanel.getSelectedDirectory() +
                  System.getProperty("file.separator") +
                  "PatientsByHospitalByMonth" + "_" +
                  Common.getDBMSUser().toUpperCase() + "_" +
                  df.format(Common.today());
        
        String header0 = "Patients Received By Hospital By Month Report "+
              "- Samples with Prefix '" +
              samplePrefixSelectionPanel.getSamplePrefix() + "'";
        String header1 = "";
        String header2 = "For Patients Received Between " +
                dt1.format(timeRangePanel.getStartDate()) + " and " +
                dt1.format(timeRangePanel.getFinishDate());

    
        TextFileLogger textFile = new TextFileLogger(fileName, "csv");

        try
        {
            textFile.open();

            textFile.receive(header0);
            textFile.receive(header1);
            textFile.receive(header2);

            String  header = "";

            // Each label is wrapped in single quotes and followed by a comma, so the header line
            // ends with a trailing comma.
            for(int i=0; i<columnLabels.length; i++)
            {
                header = header + "'" + columnLabels[i] + "'" + "," ;
            }
            textFile.receiveLine(header);

            // Each line is the code, then months 0 to 11, then the row sum and a trailing comma.
            // For example, H1 with Jan=5 and Feb=4 gives "H1,5,4,0,0,0,0,0,0,0,0,0,0,9,".
            for(int i=0; i<data.size(); i++)
            {
                int rowSum = 0;
                dataRow row = (dataRow)data.elementAt(i);
                String line = row.getHospitalID();

                for(int j=0; j<12; j++)
                {
                   line += "," + row.getSampleCount(j);
                   rowSum += row.getSampleCount(j);
                }

                line += "," + rowSum + ",";
                textFile.receiveLine(line);
            }

            textFile.close();
            // The full name reported by the logger, extension included, is what the viewer dialog
            // receives.
            return textFile.getFullName();
        }
        catch(IOException ioe)
        {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure",
                    "An error has occurred in generating the report - system message is \n " +
                    ioe.getMessage() + "\n" +
                    "If the error message indicates a disk full, re-run the report and save to a local drive."
                    );

        }
        return null;
    }


    /**
     * Generate the CSV ungrouped dataset.
     * @return filename generated.
     */
    private String processUngroupedCSVData()
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat ff = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
        DecimalFormat   doubleformat = new DecimalFormat("######.0##");

        String  fileName = fileSelectionPanel.getSelectedDirectory() +
                  System.getProperty("file.separator") +
                  "PatientsByHospital" + "_" +
                  Common.getDBMSUser().toUpperCase() + "_" +
                  df.format(Common.today());
    
        String header0 = "Patients Received By Hospital Report "+
              "- Samples with Prefix '" +
              samplePrefixSelectionPanel.getSamplePrefix() + "'";
        String header1 = "";
        String header2 = "For Patients Received Between " +
                dt1.format(timeRangePanel.getStartDate()) + " and " +
                dt1.format(timeRangePanel.getFinishDate());

        TextFileLogger textFile = new TextFileLogger(fileName, "csv");
        // This is set on the shared DataStore before the rows are rendered with getRowAsString
        // below, and the setting stays on the store after the method returns.
        data.setQuotedStringsSuppressed(true);
        try
        {
            textFile.open();

            textFile.receive(header0);
            textFile.receive(header1);
            textFile.receive(header2);

            String  header = "";

            // Unlike the monthly CSV, the header comes from the query's own column names. Each
            // name is quoted and followed by " ,".
            for(int i=0; i<data.getColumnCount(); i++)
            {
                header = header + "'" + data.getColumnName(i) + "' ,";
            }
            textFile.receiveLine(header);

            for(int i=0; i<data.getRowCount(); i++)
            {
                // Each data row is written exactly as the DataStore renders it, with no hospital
                // name lookup and no totals row.
                textFile.receiveLine(data.getRowAsString(i));
            }

            textFile.close();
            return textFile.getFullName();
        }
        catch(IOException ioe)
        {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure",
                    "An error has occurred in generating the report - system message is \n " +
                    ioe.getMessage() + "\n" +
                    "If the error message indicates a disk full, re-run the report and save to a local drive."
                    );

        }
        return null;
    }


    /**
     * Process the ungrouped dataset.
     */
    private void processUngroupedData()
    {
        // Collects the names of the files produced. It is shown after both writers run, even when
        // neither produced a file.
        FileViewerDialog fvd = new FileViewerDialog(this, true);

        fvd.initialise();

        // The PDF is written first, then the CSV. A writer that returns null adds nothing to the
        // viewer.
        if(generatePDFOutput.isSelected()) {
            String pdfFile = processUngroupedPDFData();
            if(pdfFile!=null)
            fvd.setFileName(pdfFile);
        }
            
        if(generateCSVOutput.isSelected()) {
            String csvFile = processUngroupedCSVData();
            
            if(csvFile!=null)
            fvd.setFileName(csvFile);
        }
        
        fvd.setVisible(true);
    }

    /**
     * Process the ungrouped data for the PDF output.
     */
    private String processUngroupedPDFData()
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        // The ".pdf" extension is added here, unlike the CSV name. FileOutputStream replaces any
        // earlier file of the same name, for example from a second run on the same day by the same
        // user.
        String fileName = fileSelectionPanel.getSelectedDirectory() +
                  System.getProperty("file.separator") +
                  "PatientsByHospital" + "_" +
                  Common.getDBMSUser().toUpperCase() + "_" +
                  df.format(Common.today()) + ".pdf";

        try
        {
            Document              document = new Document(PageSize.A4);
            PageA4Template pageTemplate = new PageA4Template();
            PdfWriter writer = PdfWriter.getInstance(document,
                  new FileOutputStream(fileName));

            document.addTitle(pageTemplate.getSiteName());
            document.addSubject("Patients By Hospital Report");
            document.addKeywords("PATIENT HOSPITAL" );
            document.addCreator("Alex Morgan");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");

            String header0 = "Patients Received By Hospital Report "+
                  "- Samples with Prefix '" +
                  samplePrefixSelectionPanel.getSamplePrefix() + "'";
            // The template receives the report title before it is registered as the writer's page
            // event handler. It is registered before document.open(), so it is in place when pages
            // begin.
            pageTemplate.setHeaders(new String[] { header0 });
            writer.setPageEvent(pageTemplate);

            document.open();
            // The document must be open before content is added. This call replaces dataTable with
            // a fresh three-column table that has its headers already added.
            initialiseUngroupedDataTable();
            int columnSum = 0;
            
            for(int i=0; i<data.getRowCount(); i++)
            {
                // In the ungrouped result, column 1 is the count for the hospital code in column
                // 0.
                int rowCount = ((Number)data.getValueAt(i,1)).intValue();
                dataTable.addCell(getCell((String)data.getValueAt(i,0),
                        Cell.ALIGN_LEFT));
    
                // One database lookup is made per row. A code with no Hospital record is still
                // listed, with a placeholder name, so its count still reaches the total.
                Hospital h = Hospital.selectByID((String)data.getValueAt(i,0));
            
                if(h != null)
                {
                    dataTable.addCell(getCell(h.getHospitalName(),
                        Cell.ALIGN_LEFT));
                }
                else
                {
                    dataTable.addCell(getCell("UNREFERENCED HOSPITAL CODE",
                        Cell.ALIGN_LEFT));
                }
                
                dataTable.addCell(getCell(data.getValueAt(i,1), Cell.ALIGN_RIGHT));

                // columnSum is the grand total printed in the TOTALS row.
                columnSum += rowCount;
            }

            // An empty, borderless cell that spans every column, with a large leading, acts as a
            // spacer row before the totals.
            Cell cell = new Cell(new Phrase("", FontFactory.getFont("Helvetica", 10, Font.BOLD)));
            cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
            cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
            cell.setLeading(25);
            cell.setColspan(dataTable.getColumns());
            cell.setBorder(Cell.NO_BORDER);
            dataTable.addCell(cell);
                
            dataTable.addCell(getCell("TOTALS", Cell.ALIGN_LEFT));
            // A blank description keeps the total under the count column, so the row stays three
            // cells wide.
            dataTable.addCell(getCell("", Cell.ALIGN_LEFT));
            dataTable.addCell(getCell(columnSum, Cell.ALIGN_RIGHT));
                    
            document.add(dataTable);
            document.close();
            
            return fileName;
        }
        catch(FileNotFoundException ex)
        {
            logger.warn(ex);
            return null;
        }
        catch(DocumentException ex)
        {
            logger.warn(ex);
            return null;
        }
        catch(IOException ioe)
        {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure",
                    "An error has occurred in generating the report - system message is \n " +
                    ioe.getMessage() + "\n" +
                    "If the error message indicates a disk full, re-run the report and save to a local drive."
                    );
            return null;
        }

    }


    /**
     * Process the monthly grouped output.
     * @param data the vector containing dataRows
     */
    private void processMonthlyData(Vector data)
    {
        // Same sequence as processUngroupedData, but the writers take the folded dataRow list
        // instead of reading the DataStore.
        FileViewerDialog fvd = new FileViewerDialog(this, true);

        fvd.initialise();

        if(generatePDFOutput.isSelected()) {
            String pdfFile = processMonthlyPDFData(data);

            if(pdfFile!=null)
                fvd.setFileName(pdfFile);
        }

        if(generateCSVOutput.isSelected()) {
            String csvFile = processMonthlyCSVData(data);

            if(csvFile!=null)
                fvd.setFileName(csvFile);
        }

        fvd.setVisible(true);
    }

    /**
     * Process the monthly grouped data for the PDF output.
     * @param data vector containing the dataRow members
     * @return the filename generated
     */
    private String processMonthlyPDFData(Vector data)
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

        String fileName = fileSelectionPanel.getSelectedDirectory() +
                  System.getProperty("file.separator") +
                  "PatientsByHospitalByMonth" + "_" +
                  Common.getDBMSUser().toUpperCase() + "_" +
                  df.format(Common.today()) + ".pdf";
        // columnSum[j] accumulates month j (0 = Jan) across all hospitals for the TOTALS row.
        int[]   columnSum = new int[12];

        for(int i=0; i<12; i++)
        {
            columnSum[i] = 0;
        }

        try
        {
            Document              document = new Document(PageSize.A4);
            PageA4Template        pageTemplate = new PageA4Template();
            PdfWriter writer = PdfWriter.getInstance(document,
                  new FileOutputStream(fileName));

            document.addTitle(pageTemplate.getSiteName());
            document.addSubject("Patients By Hospital Report");
            document.addKeywords("PATIENT HOSPITAL" );
            document.addCreator("Alex Morgan");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");

            String header0 = "Patients Received By Hospital By Month Report "+
                  "- Samples with Prefix '" +
                  samplePrefixSelectionPanel.getSamplePrefix() + "'";
            pageTemplate.setHeaders(new String[] { header0 });
            writer.setPageEvent(pageTemplate);

            document.open();
            // Rebuilds dataTable as the 14-column monthly table with its caption and label rows
            // already added.
            initialiseMonthlyDataTable();

            for(int i=0; i<data.size(); i++)
            {
                int     rowSum = 0;
                dataRow row = (dataRow)data.elementAt(i);

                dataTable.addCell(getCell(row.getHospitalID(), Cell.ALIGN_LEFT));

                // Indexes 0 to 11 follow the Jan to Dec label order. For example, Jan=5 and Feb=4
                // add cells 5, 4 and then zeros, with rowSum 9, and add 5 to columnSum[0] and 4 to
                // columnSum[1].
                for(int j=0; j<12; j++)
                {
                    dataTable.addCell(getCell(row.getSampleCount(j), Cell.ALIGN_RIGHT));
                    rowSum = rowSum + row.getSampleCount(j);
                    columnSum[j] += row.getSampleCount(j);
                }

                dataTable.addCell(getCell(rowSum, Cell.ALIGN_RIGHT));
            }

            Cell cell = new Cell(new Phrase("", FontFactory.getFont("Helvetica", 10, Font.BOLD)));
            cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
            cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
            cell.setLeading(25);
            // getColumns() returns 14 here, so the spacer fills one full row.
            cell.setColspan(dataTable.getColumns());
            cell.setBorder(Cell.NO_BORDER);
            dataTable.addCell(cell);

            // The grand total is the sum of the month totals, which equals the sum of every
            // hospital's row total.
            int     finalRowSum = 0;

            dataTable.addCell(getCell("TOTALS", Cell.ALIGN_LEFT));

            for(int j=0; j<12; j++)
            {
                dataTable.addCell(getCell(columnSum[j], Cell.ALIGN_RIGHT));
                finalRowSum = finalRowSum + columnSum[j];
            }

            dataTable.addCell(getCell(finalRowSum, Cell.ALIGN_RIGHT));

            document.add(dataTable);
            document.close();

            return fileName;
        }
        catch(FileNotFoundException ex)
        {
            logger.warn(ex);
            return null;
        }
        catch(DocumentException ex)
        {
            logger.warn(ex);
            return null;
        }
        catch(IOException ioe)
        {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure",
                    "An error has occurred in generating the report - system message is \n " +
                    ioe.getMessage() + "\n" +
                    "If the error message indicates a disk full, re-run the report and save to a local drive."
                    );
            return null;
        }

    }


    /***************************************************************************
     * Create a cell for the table.
     * @param data object to be entered into cell
     * @param alignment alignment of the text entered
     * @return the cell to add to the table
    * @throws com.lowagie.text.BadElementException if cell data invalid
     **************************************************************************/
    private Cell getCell(Object data, int alignment)
        throws BadElementException
    {
        // Strings pass through unchanged. Integer and Double are appended to an empty string, so
        // Integer 42 becomes "42" and Double 2.5 becomes "2.5". Any other object uses its
        // toString. Data cells use 8pt Helvetica, smaller than the 10pt headers.
        String  cellText = "";

        if(data instanceof String)
        {
            cellText = data.toString();
        }
        else if(data instanceof Integer)
        {
            cellText += ((Integer) data).intValue();
        }
        else if(data instanceof Double)
        {
            cellText += ((Double) data).doubleValue();
        }
        else
        {
            cellText = data.toString();
        }

        Cell c = new Cell(new Phrase(cellText, FontFactory.getFont("Helvetica", 8, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    }

    /**
     * Run the actual report - code in thread.
     * @param evt the button event that triggers this method
     */
    private void runButtonActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_runButtonActionPerformed

        // checkFields currently only checks the date range panel.
        boolean ok = checkFields();

        if(ok)
        {
            // The original background is saved so the button can be restored once the run
            // finishes.
            final Color bg = runButton.getBackground();

            runButton.setText("Running...");
            runButton.setBackground(Color.RED);
            runButton.setForeground(Color.WHITE);

            // The report runs on a separate thread, so the query and file writing do not hold the
            // Swing event thread.
            Thread worker = new Thread() {
                public void run() {
                   runReport();
                   // The button is restored on the event thread once runReport returns, including
                   // the early return after a temp-table failure.
                   javax.swing.SwingUtilities.invokeLater(new Runnable()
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
    }//GEN-LAST:event_runButtonActionPerformed


   /**
    * Run the report for real.
    * Set up and run the query.
    */
    private void runReport()
    {

        // This single wrapper on the shared connection runs the count check and then the report
        // query. Its getData reflects the last query run.
        SQLWrapper     query = new SQLWrapper(Common.getConnection());
        // The temp table has a fixed name, so each run first drops any table left under it.
        String    tempTableName = "statrep4";

        // quotes in the prefix are doubled so they stay inside the SQL literal
        String  sql =
         "select patient_id, min(sample_id) as sample_id from source, sample\n" +
         " where sample.sample_id LIKE '" + samplePrefixSelectionPanel.getSamplePrefix().trim().replace("'", "''") + "%" + "'\n" +
         " and d_o_b    >= " + Common.getSQLDate(timeRangePanel.getStartDate()) +
         " and d_o_b    <= " + Common.getSQLDate(timeRangePanel.getFinishDate()) + "\n" +
         " and sample.source_id = source.patient_id\n" +
         " group by patient_id";

        // The result is the statement that is executed below. Success is judged by whether
        // tempTableName can then be counted.
        sql = Common.createTempTableForQuery(sql, tempTableName);
        // The drop clears a table left by an earlier run, so the create in the loop starts fresh.
        Common.executeSQL("drop table IF EXISTS " + tempTableName);

        logger.debug(sql);

        boolean tableCreationSuccess = false;

        // Up to three attempts. Success needs both the create statement and a count query on the
        // temp table to run. Between failed attempts the connection is committed before retrying.
        for(int retries=0; retries<3; retries++)
        {
            boolean okk = false;

            okk = Common.executeSQL(sql);

            // The && short-circuits, so the count query runs only when the create statement
            // succeeded.
            okk = okk && query.executeQuery("select count(*) from " + tempTableName);

            if(okk)
            {
                tableCreationSuccess = true;
                break;
            }
            else
            {
                try
                {
                    Common.getConnection().commit();
                }
                catch(SQLException sex)
                {
                    logger.warn(sex);
                }
            }
        }


        // After three failed attempts the user is told and nothing is loaded or written.
        if(!tableCreationSuccess)
        {
            Common.showMessage(this, "Temp Table Creation Failure",
                "Failed to create temp table for report data, cannot run.");
            return;
        }

        // The monthly grouping is by birthplace and the full d_o_b value, so a hospital can return
        // several rows for the same month. processData sums them into one dataRow.
        String  groupByClause = " group by source.birthplace,d_o_b\n";
        // The month expression comes from Common and is placed second in the select list.
        // processData reads it from column 1.
        String  monthFilter = Common.getSQLMonthFromDate("d_o_b") + ",";

        // Without monthly stats the select list becomes (birthplace, count), grouped only by
        // hospital.
        if(!calculateMonthStats.isSelected())
        {
            monthFilter = "";
            groupByClause = " group by source.birthplace\n";
        }

        // Patients are restricted to those staged in the temp table, and the rows are ordered by
        // birthplace, which processData's grouping needs.
        String reportQuery =
         "select source.birthplace," + monthFilter + " count(*)\n" +
         " from source\n" +
         " where source.patient_id in \n" +
         "(select patient_id from " + tempTableName + ")\n" +
         groupByClause +
         " order by source.birthplace\n";

        logger.debug(reportQuery);

        query.executeQuery(reportQuery);

        // The query's rows, column classes and labels are loaded into the shared DataStore that
        // processData and the viewers read.
        data.addDataSet(query.getData());
        data.setColumnClass(query.getColumnClasses());
        data.setColumnLabels(query.getColumnLabels());

        // An empty result only shows a message. No files are written and the Show button stays as
        // it was.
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


    /***************************************************************************
     * Clean up and remove.
     * @param evt button event that calls this method
     **************************************************************************/
    private void quitButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_quitButtonActionPerformed
    {
        cleanup();
    }//GEN-LAST:event_quitButtonActionPerformed


    /**
     * Show the data in the data store.
     * @param evt event that triggers this method
     */
    private void showDataButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_showDataButtonActionPerformed
    {//GEN-HEADEREND:event_showDataButtonActionPerformed
        // Opens a table viewer on the same DataStore, placed 50 pixels right of and below this
        // window.
        GenericTableViewer tv = new GenericTableViewer();
        tv.setRunStatus(false);

        tv.initialise();
        tv.setData(data);
        tv.setLocation(getX() + 50, getY() + 50);
        tv.setVisible(true);
    }//GEN-LAST:event_showDataButtonActionPerformed


    /***************************************************************************
     * Cleanup when user closes down the window.
     * @param evt window event to dismiss the window
     **************************************************************************/
    private void formWindowClosing(java.awt.event.WindowEvent evt)//GEN-FIRST:event_formWindowClosing
    {
        cleanup();
    }//GEN-LAST:event_formWindowClosing

    /***************************************************************************
     * Init the report dialog.
     **************************************************************************/
    public void initialise()
    {
        // The start date is the current time minus Common.getDateDifference(365), and the finish
        // date is today. The output directory defaults to the configured report directory.
        super.initialise();
        timeRangePanel.setStartDate(new Date(System.currentTimeMillis() -
                                    Common.getDateDifference(365)));
        timeRangePanel.setFinishDate(Common.today());
        fileSelectionPanel.setDefaultDirectory(Common.getReportDirectory());
        // Show stays hidden until a run returns rows.
        showDataButton.setVisible(false);
        setVisible(true);
    }


    /***************************************************************************
     * Verify the data before we do anything.
     * @return true if data entry ok from user false otherwise
     **************************************************************************/
    private boolean checkFields()
    {
        // A failed date range check stops the run before any SQL executes.
        if(!timeRangePanel.verifyData())
        {
            return false;
        }

        return true;
    }

    /***************************************************************************
     * Run the main window in standalone mode.
     * @param args command line arguments to the test form (config file)
     **************************************************************************/
    public static void main(String args[])
    {
        // With no arguments, logging and the Common configuration are loaded from fixed files
        // before the form is built.
        if(args.length==0)
        {
            PropertyConfigurator.configure("/home/alex/log4j.properties");
            Common.build("/home/alex/testLabdbms.conf");
        }

        PatientsByHospitalReport form = new PatientsByHospitalReport();
        form.initialise();
    }

    /**
     * Row of data.
     */
    private class dataRow
    {
        String hospitalID = "";
        /**
         * Index 0 holds January and index 11 holds December.
         */
        int[]  sampleCount = new int[12];

        public dataRow(String id)
        {
            hospitalID = id;

            for(int i=0; i<12; i++)
            {
                sampleCount[i] = 0;
            }
        }

        public void addToSampleCount(int month, int count)
        {
            // month is 1-based, so month 3 adds to index 2. Repeated calls for the same month
            // accumulate.
            sampleCount[month-1] += count;
        }

        public int getSampleCount(int month)
        {
            // Unlike addToSampleCount, this takes a 0-based index from 0 to 11.
            return sampleCount[month];
        }

        public String getHospitalID()
        {
            return hospitalID;
        }
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel buttonPanel;
    /**
     * Read by runReport to shape the SQL and by processData to choose between the monthly and
     * ungrouped outputs.
     */
    private javax.swing.JCheckBox calculateMonthStats;
    private org.bratezo.core.forms.FileSelectionPanel fileSelectionPanel;
    private javax.swing.JCheckBox generateCSVOutput;
    private javax.swing.JCheckBox generatePDFOutput;
    private javax.swing.JButton quitButton;
    private javax.swing.JButton runButton;
    private org.bratezo.LabMaster.reports.forms.SamplePrefixSelectionPanel samplePrefixSelectionPanel;
    private javax.swing.JButton showDataButton;
    private org.bratezo.LabMaster.reports.forms.TimeRangePanel timeRangePanel;
    // End of variables declaration//GEN-END:variables

}
