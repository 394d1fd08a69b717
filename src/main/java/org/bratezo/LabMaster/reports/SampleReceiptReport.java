/*
 * Collects a sample-code range and output choices in a Swing window, then lists every sample in
 * that range together with its source record as an A3 landscape PDF table, a CSV file, or both.
 * Pressing Run checks the range with checkFields and then calls runReport on a worker thread.
 * runReport fills the shared DataStore from the database and, if any rows come back, hands over to
 * processData, which writes each selected output and opens a FileViewerDialog. The same DataStore
 * feeds both writers and the Show viewer, which is enabled only after a run returns rows.
 * initialise must be called after construction, because it loads the low-birthweight threshold and
 * sets up the panels before the window is shown.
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
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.SystemParameters;
import org.bratezo.LabMaster.reports.forms.SampleRangePanel;
import org.bratezo.LabMaster.reports.templates.PageA3LandscapeTemplate;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.core.reports.GenericTableViewer;
import org.bratezo.table.DataStore;
import org.bratezo.util.DateUtilities;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.TextFileLogger;

public class SampleReceiptReport extends MemoryWindow{

    private static Logger         logger = Logger.getLogger(SampleReceiptReport.class.getName());

    /**
     * Receives the query result in runReport through addDataSet. It is then read by the PDF
     * writer, the CSV writer and the Show viewer.
     */
    private DataStore             data = new DataStore();
    /**
     * Used by getCell for java.sql.Date values, so a date of birth appears as day, short month
     * name and four-digit year.
     */
    private SimpleDateFormat      dateStamp = new SimpleDateFormat("dd-MMM-yyyy");
    /**
     * Used for the run time in the report headings of both the PDF and the CSV output.
     */
    private SimpleDateFormat      timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
    /**
     * Used by getCell for java.sql.Timestamp values such as the collection time; it shows minutes
     * but not seconds.
     */
    private SimpleDateFormat      timeStamp2 = new SimpleDateFormat("dd-MMM-yyyy HH:mm");

    /**
     * Stays null until initialise loads it. formatBirthWeight unboxes it for every numeric
     * birthweight, so initialise must run before any report is produced.
     */
    private Double                LOW_BIRTHWT_VAL = null;
    /**
     * The 15 PDF column headings. They must stay in the same order as the cells added per row in
     * processPDFData and in step with the 15 widths in getTable. "BS" heads the
     * birth-to-collection interval column built by dateDiff.
     */
    private String[]              columnLabels = {"Samp No","Patient","Surname","Mother Surname","Mother Name","MLT","Birth Date","B/Wt","Sex","B/Place","Collected","BS","Doctor","Hosp","Milk"};

    private JPanel buttonPanel;
    private FileSelectionPanel fileSelectionPanel1;
    private JCheckBox generateCSVOutput;
    private JCheckBox generatePDFOutput;
    private JButton quitButton;
    private JButton runButton;
    private SampleRangePanel sampleRangePanel;
    private JButton showDataButton;

    /**
     * Builds the widgets only; no parameters or data are loaded until initialise is called.
     */
    public SampleReceiptReport() {
        initComponents();
    }

    /**
     * Lets the range panel run its own verifyData check first, then requires both the start and
     * finish sample to be present. Either failure returns false, so the Run handler does nothing.
     */
    private boolean checkFields() {
        if (!sampleRangePanel.verifyData()) return false;
        if ((sampleRangePanel.getStartSample() == null) ||
            (sampleRangePanel.getFinishSample() == null)) {
            Common.showMessage(this,"Enter Prefix or Range","You must enter a valid sample range.");
            return false;
        }
        return true;
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        sampleRangePanel = new SampleRangePanel();
        generatePDFOutput = new JCheckBox();
        generateCSVOutput = new JCheckBox();
        fileSelectionPanel1 = new FileSelectionPanel();
        buttonPanel = new JPanel();
        runButton = new JButton();
        quitButton = new JButton();
        showDataButton = new JButton();

        setTitle("Parameters for Sample Receipt Report");
        // Closing the window goes through the same cleanup as the Quit button.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Both output checkboxes start selected, so by default a run writes both the PDF and the
        // CSV.
        generatePDFOutput.setSelected(true);
        generatePDFOutput.setText("Generate PDF Output");

        generateCSVOutput.setSelected(true);
        generateCSVOutput.setText("Generate CSV Output");

        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        runButton.setMnemonic('r');
        runButton.setText("Run");
        runButton.setPreferredSize(new Dimension(73, 23));
        runButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(runButton);

        quitButton.setMnemonic('q');
        quitButton.setText("Quit");
        quitButton.setPreferredSize(new Dimension(73, 23));
        // Stops the Quit button from taking keyboard focus when it is clicked.
        quitButton.setRequestFocusEnabled(false);
        quitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                quitButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(quitButton);

        showDataButton.setText("Show");
        showDataButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                showDataButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(showDataButton);

        // Stacks the range panel, the checkbox row, the file panel and the button panel
        // vertically. The panels stretch horizontally from their 595-pixel preferred width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(sampleRangePanel, GroupLayout.DEFAULT_SIZE, 595, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                            .addGap(107, 107, 107)
                            .addComponent(generatePDFOutput)
                            .addGap(57, 57, 57)
                            .addComponent(generateCSVOutput))
                        .addGroup(layout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(fileSelectionPanel1, GroupLayout.DEFAULT_SIZE, 595, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 595, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(sampleRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(generatePDFOutput)
                        .addComponent(generateCSVOutput))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(fileSelectionPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }//GEN-END:initComponents

    /**
     * The order matters here. The threshold must be loaded before any report runs. The file panel
     * is configured as a subdirectory chooser rooted at the report directory before its own
     * initialise is called. Show stays disabled until a run returns rows, and the window is made
     * visible last.
     */
    @Override
    public void initialise() {
        super.initialise();
        LOW_BIRTHWT_VAL = SystemParameters.getLowBirthweightValue();
        sampleRangePanel.initialise();
        fileSelectionPanel1.setSubdirectoriesOnly(true);
        fileSelectionPanel1.setLabel("Output Subdir.");
        fileSelectionPanel1.setDefaultDirectory(Common.getReportDirectory());
        fileSelectionPanel1.initialise();
        showDataButton.setEnabled(false);
        setVisible(true);
    }

    /**
     * Format the data in a CSV format
     */

    private String processCSVData() {

        // Provides the yyyyMMdd date stamp used in the output file name.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");

        // Create the CSV file

        String fileName = new StringBuilder().append(fileSelectionPanel1.getSelectedDirectory())
                                             .append(System.getProperty("file.separator"))
                                             .append("SampleReceiptReport")
                                             .append("_")
                                             .append(Common.getDBMSUser().toUpperCase())
                                             .append("_")
                                             .append(df.format(Common.today())).toString();
        // The file name is the chosen directory plus SampleReceiptReport_, the upper-cased
        // database user, _ and today's yyyyMMdd stamp. For user lab1 it begins
        // SampleReceiptReport_LAB1_. Three heading lines come before the column header: the run
        // description, the sample range, and an empty separator line.
        String header0 = "Sample Receipt Report By Sample Code Range (run by "+Common.getDBMSUser() +" on " + timeStamp.format(Common.today()) +")";
        String header1 = "Samples Received From "+sampleRangePanel.getStartSample()+" To "+sampleRangePanel.getFinishSample();
        String header2 = "";

        TextFileLogger textFile = new TextFileLogger(fileName,"csv"); // Extension gets added by the file logger class
        // This flag is set on the shared DataStore before any row is rendered with getRowAsString,
        // and it remains set after this method returns.
        data.setQuotedStringsSuppressed(true);
        try {
            textFile.open();
            textFile.receive(header0);
            textFile.receive(header1);
            textFile.receive(header2);
            String header = "";
            // Wraps each database column name in single quotes followed by " ,". For example,
            // columns sample_id and patient_id give 'sample_id' ,'patient_id' , with a trailing
            // comma. These are the raw column names, not columnLabels.
            for (int i=0;i<data.getColumnCount();i++) {
                header = header + "'"+data.getColumnName(i)+"' ,";
            }
            textFile.receiveLine(header);
            for (int i=0;i<data.getRowCount();i++) {
                textFile.receiveLine(data.getRowAsString(i));
            }
            textFile.close();
            // Returns the name reported by the logger, which includes the added extension. The
            // null returned on an IOException makes processData skip the CSV file.
            return textFile.getFullName();

        } catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this,"Report Failure","An error has occurred in generating the report - system message is \n "+ioe.getMessage()+"\n"+
                        "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return null;
        }

     }

    /**
     * Called when the run button is pressed. Starts the report
     * in a separate thread.
     *
     * @param evt An ActionEvent object
     */

    private void runButtonActionPerformed (ActionEvent evt) {
        // Validation runs on the event thread. The query and the file output then run on a
        // separate thread so the window keeps repainting, while the button turns red and shows
        // "Running..." for the length of the run.
        boolean ok = checkFields();
        if (ok) {
            // The original background is captured in a final variable so the worker can restore it
            // afterwards; the foreground is reset to black rather than to its earlier colour.
            final Color bg = runButton.getBackground();
            runButton.setText("Running...");
            runButton.setBackground(Color.RED);
            runButton.setForeground(Color.WHITE);
            Thread worker = new Thread() {
                @Override
                public void run() {
                    runReport();
                    // The button is restored through invokeLater, so the Swing update happens on
                    // the event thread after runReport has returned.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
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


    /**
     * Get the data from the database
     *
     */

    private void runReport() {
        // Quotes in the sample codes are doubled so they stay inside the SQL literals
        String sql = new StringBuilder()
                        .append("select\n")
                        .append(" sample.sample_id,\n")
                        .append(" source.patient_id,\n")
                        .append(" source.fam_name,\n")
                        .append(" source.mother_fam_name,\n")
                        .append(" source.mult_code,\n")
                        .append(" source.mother_giv_name,\n")
                        .append(" source.d_o_b,\n")
                        .append(" source.birthwt,\n")
                        .append(" source.sex,\n")
                        .append(" source.birthplace,\n")
                        .append(" sample.collected,\n")
                        .append(" sample.collect_id,\n")
                        .append(" sample.locn_id,\n")
                        .append(" sample.had_milk\n")
                        .append(" from sample,source\n")
                        .append(" where sample.sample_id >= ")
                        .append("'").append(String.valueOf(sampleRangePanel.getStartSample()).replace("'", "''")).append("'")
                        .append(" and sample.sample_id <= ")
                        .append("'").append(String.valueOf(sampleRangePanel.getFinishSample()).replace("'", "''")).append("'\n")
                        .append(" and sample.source_id = source.patient_id\n")
                        .append(" order by sample.sample_id\n").toString();
        // The query returns one row per sample whose sample_id lies in the inclusive
        // start-to-finish range by string comparison. Each sample is joined to the source row
        // whose patient_id equals its source_id, so samples with no matching source are left out,
        // and rows are sorted by sample_id. The query selects 14 columns, which getTable relies
        // on.
        logger.debug(sql);
        SQLWrapper query = new SQLWrapper(Common.getConnection());
        query.executeQuery(sql);
        // The rows, column classes and labels all come from the same query. Later lookups by
        // column name in getCell and data.getValueAt depend on these column names.
        data.addDataSet(query.getData());
        data.setColumnClass(query.getColumnClasses());
        data.setColumnLabels(query.getColumnLabels());

        // When no rows come back, no file is written and the Show button keeps whatever state it
        // already had.
        if (data.getRowCount() > 0) {
            processData();
            showDataButton.setEnabled(true);
        } else {
            Common.showMessage("Query returned no data for specified parameters.");
        }

    }
    /**
     * Process the data
     */

    private void processData() {

        // Each selected output that succeeds passes its file name to the dialog, with the PDF
        // first and the CSV second. The dialog is shown even when neither file was produced.
        FileViewerDialog fvd = new FileViewerDialog(this,true);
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
     * Use iText library to create PDF file
     *
     * @return String indicating filename of report
     */

    private String processPDFData() {

        // Provides the same yyyyMMdd stamp as the CSV, so both outputs share one file-name stem
        // and differ only in extension.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

        // step 1: creation of a document-object
        Document document = new Document(PageSize.A3.rotate());

        // Supplies the page headers through the page event registered on the writer.
        PageA3LandscapeTemplate template = new PageA3LandscapeTemplate(); // Deals with headers

        String fileName = new StringBuilder().append(fileSelectionPanel1.getSelectedDirectory())
                                             .append(System.getProperty("file.separator"))
                                             .append("SampleReceiptReport")
                                             .append("_")
                                             .append(Common.getDBMSUser().toUpperCase())
                                             .append("_")
                                             .append(df.format(Common.today()))
                                             .append(".pdf").toString();

        try {
            // Open the PDF document
            logger.debug("Sample receipt report file to "+fileName);
            // The metadata, headers and page event are all set between creating the writer and
            // calling document.open. iText accepts document metadata only before the document is
            // opened, and the page event must be registered before the first page starts.
            PdfWriter writer = PdfWriter.getInstance(document,new FileOutputStream(fileName));
            document.addTitle(template.getSiteName());
            document.addSubject("Sample Receipt Report");
            document.addKeywords("SAMPLES");
            document.addCreator("Sam Carter");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");
            template.setHeaders(new String[]{"Sample Receipt Report By Sample Code Range (run by "+Common.getDBMSUser() +" on " + timeStamp.format(Common.today()) +")"});
            writer.setPageEvent(template);
            document.open();

            // Process the data into a table

            Table dataTab = getTable();
            // Counts rows only for the debug message below; after the loop it equals
            // data.getRowCount().
            int rowCounter = 0;
            String lastHospital = "";

            // Adds 15 cells per row in the order of columnLabels. Birthweight and the
            // birth-to-collection interval have their own formatters; every other cell is looked
            // up by column name in getCell.
            for (int i=0;i<data.getRowCount();i++) { // All rows

               // Generate the cells

                dataTab.addCell(getCell(i,"sample_id"));
                dataTab.addCell(getCell(i,"patient_id"));
                dataTab.addCell(getCell(i,"fam_name"));
                dataTab.addCell(getCell(i,"mother_fam_name"));
                dataTab.addCell(getCell(i,"mother_giv_name"));
                dataTab.addCell(getCell(i,"mult_code"));
                dataTab.addCell(getCell(i,"d_o_b"));
                dataTab.addCell(formatBirthWeight(i));
                dataTab.addCell(getCell(i,"sex"));
                dataTab.addCell(getCell(i,"birthplace"));
                dataTab.addCell(getCell(i,"collected"));
                dataTab.addCell(dateDiff(i));
                dataTab.addCell(getCell(i,"collect_id"));
                dataTab.addCell(getCell(i,"locn_id"));
                dataTab.addCell(getCell(i,"had_milk"));
                rowCounter++;
            }

            // Send the document to the pdf file
            logger.debug("Sent "+rowCounter+" lines to document.");
            // The whole table is added in one call after every row is built. Its header rows and
            // page-fit setting from getTable decide how it breaks across pages.
            document.add(dataTab);

        } catch (DocumentException de) {
            // A DocumentException is only logged; unlike the IOException branch, the user gets no
            // message.
            logger.error(de);
            return null;  // If we can't create it, don't try to view it.
        } catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this,"Report Failure","An error has occurred in generating the report - system message is \n "+ioe.getMessage()+"\n"+
                        "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return null; // If we can't create it, don't try to view it;
        }

        // step 5: we close the document and writer
        document.close();
        return fileName; // Return its name, so it can be displayed.

    }

    /**
     * Format the birthweight, to show low fetal birthweight in bold
     *
     * @param row - indicating row to be obtained
     */

    private Cell formatBirthWeight(int row) throws BadElementException {
        // A null value gives an empty cell. A Number is printed with three decimals in a width of
        // 8, so 2.4 becomes "   2.400". When the weight is at or below LOW_BIRTHWT_VAL, for
        // example 2.4 against a threshold of 2.5, the cell switches to 9-point bold. Any other
        // type is shown as its trimmed text. Every cell is right-aligned.
        int fontSize = 8;
        int font = Font.NORMAL;
        String cellText = "";
        Object birthwt = data.getValueAt(row,"birthwt");
        if (birthwt == null) {
            cellText = "";
        } else if (birthwt instanceof Number) {
            cellText = String.format("%8.3f",birthwt);
            double bw = ((Number)birthwt).doubleValue();
            if (bw <= LOW_BIRTHWT_VAL) {
                font = Font.BOLD;
                fontSize = 9;
            }
        } else {
            cellText = birthwt.toString().trim();
        }
        Cell c = new Cell(new Phrase(cellText,FontFactory.getFont(FontFactory.HELVETICA,fontSize,font)));
        c.setHorizontalAlignment(Cell.ALIGN_RIGHT);
        return c;
    }

    /**
     * Calculate difference between date of birth and date of
     * collection, if less than 3 days display the difference
     * in hours, otherwise in days. If less than the minimum
     * collection period as stored in the system parameters,
     * display in bold.
     *
     * @param row - specifying which row we are dealing with
     * @return Cell - containing a formatted cell object
     */

    private  Cell dateDiff(int row) throws BadElementException {

        String cellText = "";

        // Read again for every row, so a change to the system parameter takes effect on the next
        // row built.
        int minCollectionHours = SystemParameters.getMinimumCollectionHours();

        Object birth = data.getValueAt(row,"d_o_b");
        Object collected = data.getValueAt(row,"collected");

        int days = 0;
        if ((birth != null) && (collected != null)) {
        } else {
            // When either date is missing, the interval cell is left empty in the normal 8-point
            // font.
            return new Cell(new Phrase(cellText,FontFactory.getFont(FontFactory.HELVETICA,8,Font.NORMAL)));
        }

        // Turn the dates into java Dates

        java.util.Date birthDate = (java.util.Date) birth;
        // These casts require both column values to be java.util.Date instances; java.sql.Date and
        // Timestamp both qualify.
        java.util.Date collectedDate = (java.util.Date) collected;

        // Turn into calendars, so date arithmetic can be performed on them.

        GregorianCalendar birthCal = (GregorianCalendar)Calendar.getInstance();
        birthCal.setTime(birthDate);

        GregorianCalendar collectCal = (GregorianCalendar)Calendar.getInstance();
        collectCal.setTime(collectedDate);

        int birthYear = birthCal.get(Calendar.YEAR);
        // The day count compares calendar days through DAY_OF_YEAR and ignores the time of day.
        int birthDay = birthCal.get(Calendar.DAY_OF_YEAR);

        int collectedYear = collectCal.get(Calendar.YEAR);
        int collectedDay = collectCal.get(Calendar.DAY_OF_YEAR);

        if (collectedYear == birthYear) {
           // A collection dated on the same day as the birth gives 0, and a collection dated
           // before the birth gives a negative count, which the under-3 branch then handles in
           // hours.
           days = collectedDay - birthDay;
        } else { // Need to add up days
            GregorianCalendar counterCal = (GregorianCalendar)Calendar.getInstance();
            counterCal.setTime(birthDate); // Set the calendar to the birth date.
            // Counts the days left in the birth year, adds the full length of every year in
            // between (365 or 366 via getActualMaximum), then adds the collection day. For
            // example, a birth on day 364 of a 365-day year and a collection on day 2 of the next
            // year give 1 + 2 = 3 days.
            int daySum = birthCal.getActualMaximum(Calendar.DAY_OF_YEAR) - birthDay;
            // Add up all the days in intermediate years
            for (int yearCounter = birthYear + 1; yearCounter < collectedYear; yearCounter++) {
                counterCal.set(Calendar.YEAR,yearCounter);
                daySum += counterCal.getActualMaximum(Calendar.DAY_OF_YEAR);
            }
            daySum += collectedDay;
            days = daySum;
        }

        // Under 3 calendar days, the interval is shown as whole hours from
        // DateUtilities.hoursBetween, for example "40 H". From 3 days upward it is shown as days,
        // for example "4 D".
        if (days < 3) { // Display in hours
            long hours = DateUtilities.hoursBetween(new Timestamp(birthDate.getTime()),new Timestamp(collectedDate.getTime())); // Get number of hours
            cellText += hours + " H";
            // Hours below the minimum collection period are shown in 9-point bold. Longer
            // intervals and every day-count cell use the normal 8-point font.
            if (hours < minCollectionHours) { // Low hours, needs highlighting
                return new Cell(new Phrase(cellText,FontFactory.getFont(FontFactory.HELVETICA,9,Font.BOLD)));
            }
        } else {
            cellText += days+ " D";
        }
        return new Cell(new Phrase(cellText,FontFactory.getFont(FontFactory.HELVETICA,8,Font.NORMAL)));
    }

    /**
     * Extract data, format it, and turn it into a pdf cell
     *
     * @param row - The current row of the layout
     * @param columnName - indicating name of the column
     */

    private Cell getCell(int row, String columnName) throws BadElementException {

        // Finds the column by a case-insensitive linear scan of the names. A name that matches no
        // column gives an empty cell with default alignment.
        String cellText = "";
        for (int i=0;i<data.getColumnCount();i++)  { // All the columns
            if (data.getColumnName(i).equalsIgnoreCase(columnName)) {
                Object o = data.getValueAt(row,i);
                if (o == null) {
                    cellText = "";
                } else  if (o instanceof Date) {
                     cellText = dateStamp.format((Date)o);
                } else if (o instanceof Timestamp) {
                     cellText = timeStamp2.format((Timestamp)o);
                } else {
                    cellText = o.toString().trim();
                }

                // Create a cell in appropriate font

                Cell c =  new Cell(new Phrase(cellText,FontFactory.getFont(FontFactory.HELVETICA,8,Font.NORMAL)));

                // Align the cell

                if (columnName.equalsIgnoreCase("sex")||
                    columnName.equalsIgnoreCase("mult_code")||
                    columnName.equalsIgnoreCase("d_o_b")||
                    columnName.equalsIgnoreCase("collected")||
                    columnName.equalsIgnoreCase("had_milk")) {
                    // Short codes and dates are centred, birthweight is right-aligned, and names,
                    // identifiers and every other column are left-aligned.
                    c.setHorizontalAlignment(Cell.ALIGN_CENTER);
                } else if (columnName.equalsIgnoreCase("birthwt")) {
                    c.setHorizontalAlignment(Cell.ALIGN_RIGHT);
                } else {
                    c.setHorizontalAlignment(Cell.ALIGN_LEFT);
                }
                return c;
            }
        }

        return new Cell(new Phrase(cellText,FontFactory.getFont(FontFactory.HELVETICA,8,Font.NORMAL)));

     }

    /**
     * The table contains column headings and data, plus a dynamic page header.
     *
     * @return Table
     *
     */

    private Table getTable() throws BadElementException,DocumentException {
        // Relative widths for the 15 columns. setWidths expects one entry per table column, so
        // this array, columnLabels and the 14 query columns plus the interval column must all
        // agree in length.
        int[] columnWidths = {8,8,16,16,16,4,11,6,4,9,11,5,9,8,4};

        Table dataTab = new Table(data.getColumnCount()+1); // Extra column for the birth to collection interval
        // Any short row is padded with empty cells instead of leaving gaps.
        dataTab.setAutoFillEmptyCells(true);
        dataTab.setWidth(100);
        dataTab.setPadding(3);
        dataTab.setSpacing(0);
        dataTab.setWidths(columnWidths);

        // The first header row is a grey, borderless title that spans all 15 columns and shows the
        // sample range.
        Cell cell = new Cell (new Phrase("Samples Received From "+sampleRangePanel.getStartSample()+" To "+sampleRangePanel.getFinishSample(),FontFactory.getFont(FontFactory.HELVETICA,12,Font.BOLD)));
        cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
        cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        cell.setLeading(25);
        cell.setColspan(data.getColumnCount()+1);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBackgroundColor(new Color(192,192,192));
        dataTab.addCell(cell);

        dataTab.setAlignment(Table.ALIGN_CENTER);
        for (int i = 0; i<columnLabels.length;i++) {
            dataTab.addCell(new Cell(new Phrase(columnLabels[i], FontFactory.getFont(FontFactory.HELVETICA,10, Font.BOLD))));
        }
        // The title row and the column-label row before this call become header rows, which iText
        // repeats at the top of each new page.
        dataTab.endHeaders();

        dataTab.setAlignment(Table.ALIGN_LEFT);
        // The last alignment call wins, so the table ends up left-aligned. Cells that fit the page
        // keep a row from being split across two pages.
        dataTab.setCellsFitPage(true);
        return dataTab;

    }

    private void quitButtonActionPerformed (ActionEvent evt) {
        cleanup();
    }

    /**
     * Opens a table viewer on the shared DataStore from the last run, offset 50 pixels from this
     * window. The button is enabled only after a run has returned rows.
     */
    private void showDataButtonActionPerformed (ActionEvent evt) {
        GenericTableViewer tv = new GenericTableViewer();
        tv.initialise();
        tv.setRunStatus(false);
        tv.setData(data);
        tv.setLocation(getX()+50,getY()+50);
        tv.setVisible(true);

    }

    private void formWindowClosing (WindowEvent evt) {
        cleanup();
    }

   /**
    * With no arguments, configures log4j and the database settings from files in the user's home
    * directory; with any argument, both steps are skipped. The window is then built and shown
    * through initialise.
    */
   public static void main(String args[]) {
       // For testing

       if (args.length == 0) { // Default parameters
          String homeDir = System.getProperty("user.home");
          PropertyConfigurator.configure(homeDir+"/log4j.properties");
          Common.build(homeDir+"/testdbms.conf");
       }
       SampleReceiptReport form = new SampleReceiptReport();
       form.initialise();
    }

}
