/*
 * A Swing window that lists patients with a chosen diagnosis and sub code whose dates of birth
 * fall in a chosen range, and writes the list as a landscape PDF, a CSV file, or both. The
 * constructor builds the controls; initialise() then fills in defaults and shows the window.
 * Pressing Run validates both selection panels and then runs runReport on a background thread.
 * runReport fills the shared DataStore from one SQL query, and processData writes each selected
 * output from that store and opens the results in a FileViewerDialog. The PDF table is rebuilt for
 * each run by initialiseDataTable before any data rows are added to it.
 */
package org.bratezo.LabMaster.reports;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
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

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.reports.forms.DiagnosisSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.LabMaster.reports.templates.PageA4LandscapeTemplate;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;
import org.bratezo.util.TextFileLogger;

public class DiagnosedPatientsByAgeReport extends MemoryWindow {
    private static Logger logger = Logger.getLogger(DiagnosedPatientOverdueSampleReport.class.getName());

    /**
     * Filled by runReport and then read by both the PDF and CSV writers. The CSV writer reads it
     * by column index, so the query's column order decides the CSV layout.
     */
    private DataStore   data = new DataStore(); // contains all the data from the query
    /**
     * Rebuilt by initialiseDataTable at the start of each PDF run, so heading rows always come
     * before data rows.
     */
    private Table dataTable = null;
    /**
     * Nine PDF columns. The count must match the nine widths in initialiseDataTable and the nine
     * cells added per row in processPDFData.
     */
    private String[]    columnLabels = {"Patient ID", "Given Name", "Family Name", "Mother Giv. Name", "Mother Fam. Name",
                                        "DOB", "Sex", "Doctor",  "Status"};

    /**
     * Twenty-three labels in the same order as the twenty-three columns selected in runReport,
     * since CSV values are written by position under these headings.
     */
    private String[] columnLabelsForCSV = {"Patient ID", "Given Name", "Family Name", "Mother Giv. Name", "Mother Fam. Name",
                                        "Address1", "Address2", "Address3", "Postcode",
                                        "Phone", "DOB", "Sex", "B/place",  "Mult Code", "Birth Wt",
                                        "Doctor",  "Status", "Diag. Code", "Sub Code", "First Reported",
                                        "Confirmed", "Treatment Commenced", "Notes"};

    private JPanel buttonPanel;
    private DiagnosisSelectionPanel diagnosisSelectionPanel1;
    private FileSelectionPanel fileSelectionPanel;
    private JCheckBox generateCSVFile;
    private JCheckBox generatePDFFile;
    private JButton quitButton;
    private JButton runButton;
    private JButton showDataButton;
    private TimeRangePanel timeRangePanel1;

    /** Creates new form DiagnosedPatientsByAgeReport */
    public DiagnosedPatientsByAgeReport() {
        initComponents();
    }

    public void initialise(){
        super.initialise();

        // The default range ends today and starts five 365-day years earlier. The difference is
        // subtracted from currentTimeMillis, so it is used as milliseconds.
        Date start = new Date(System.currentTimeMillis() - Common.getDateDifference(5 * 365));
        Date end = new Date(System.currentTimeMillis());
        timeRangePanel1.setStartLabel("Date Of Birth From");
        timeRangePanel1.setFinishLabel("To");
        timeRangePanel1.setStartDate(start);
        timeRangePanel1.setFinishDate(end);
        // Both selectors default to all, and are set before the panel's own initialise runs.
        diagnosisSelectionPanel1.setDiagnosisSelectionAll(true);
        diagnosisSelectionPanel1.setSubTypeSelectionAll(true);
        diagnosisSelectionPanel1.initialise();
        fileSelectionPanel.setDefaultDirectory(Common.getReportDirectory());
        // The Show button stays hidden; runReport later enables it but never makes it visible.
        showDataButton.setVisible(false);
        setVisible(true);
    }

    /**
     * The time range is checked first, and the diagnosis panel is checked only if the time range
     * passes; either failure stops the run.
     */
    private boolean checkFields(){
        if (!timeRangePanel1.verifyData()) return false;
        if (!diagnosisSelectionPanel1.verifyData()) return false;
        return true;
    }
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        this.diagnosisSelectionPanel1 = new DiagnosisSelectionPanel();
        this.fileSelectionPanel = new FileSelectionPanel();
        this.buttonPanel = new JPanel();
        this.runButton = new JButton();
        this.quitButton = new JButton();
        this.showDataButton = new JButton();
        this.timeRangePanel1 = new TimeRangePanel();
        this.generatePDFFile = new JCheckBox();
        this.generateCSVFile = new JCheckBox();

        setTitle("PKU-3  -  Diagnosed Patients By Age Group Report");
        // Closing the window goes through the same cleanup as the Quit button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        this.buttonPanel.setBorder(BorderFactory.createEtchedBorder());
      this.runButton.setMnemonic('r');
      this.runButton.setText("Run");
        this.runButton.setPreferredSize(new Dimension(73, 23));
        this.runButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });

        this.buttonPanel.add(this.runButton);

      this.quitButton.setMnemonic('q');
      this.quitButton.setText("Quit");
        this.quitButton.setPreferredSize(new Dimension(73, 23));
        this.quitButton.setRequestFocusEnabled(false);
        this.quitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                quitButtonActionPerformed(evt);
            }
        });

        this.buttonPanel.add(this.quitButton);

        this.showDataButton.setText("Show");
        this.showDataButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showDataButtonActionPerformed(evt);
            }
        });

        this.buttonPanel.add(this.showDataButton);

        this.generatePDFFile.setText("Generate PDF output");

        // CSV output is ticked by default and PDF output is not, so a plain Run produces only the
        // CSV file.
        this.generateCSVFile.setSelected(true);
        this.generateCSVFile.setText("Generate CSV output");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The three selection panels are stacked and can stretch horizontally from 623 pixels. The
        // two checkboxes sit on one row with fixed gaps, and the button panel goes below them.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(this.timeRangePanel1, GroupLayout.DEFAULT_SIZE, 623, Short.MAX_VALUE)
                            .addComponent(this.diagnosisSelectionPanel1, GroupLayout.DEFAULT_SIZE, 623, Short.MAX_VALUE)
                            .addComponent(this.fileSelectionPanel, GroupLayout.DEFAULT_SIZE, 623, Short.MAX_VALUE)
                        )
                    )
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(this.buttonPanel, GroupLayout.DEFAULT_SIZE, 623, Short.MAX_VALUE)
                    )
                    .addGroup(layout.createSequentialGroup()
                        .addGap(79, 79, 79)
                        .addComponent(this.generatePDFFile)
                        .addGap(152, 152, 152)
                        .addComponent(this.generateCSVFile)
                    )
                )
                .addContainerGap()
            )
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(this.timeRangePanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(this.diagnosisSelectionPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(this.fileSelectionPanel, GroupLayout.DEFAULT_SIZE, 46, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(this.generatePDFFile)
                    .addComponent(this.generateCSVFile)
                )
                .addGap(18, 18, 18)
                .addComponent(this.buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(20, 20, 20)
            )
        );
        pack();
    }

    /**
     * Returns the full name of the written file, or null if writing failed with an IOException.
     * The base name is directory + separator + DiagnosedPatientsByAge_ + upper-cased DBMS user + _
     * + today as yyyyMMdd; for user labuser this gives DiagnosedPatientsByAge_LABUSER_ followed by
     * the eight-digit date. The "csv" extension is passed to TextFileLogger separately.
     */
    private String processCSVData(){
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        String fileName = fileSelectionPanel.getSelectedDirectory() + System.getProperty("file.separator") +
                          "DiagnosedPatientsByAge" + "_" + Common.getDBMSUser().toUpperCase() + "_" +
                          df.format(Common.today());
        String header = "Listing of Patients With " + diagnosisSelectionPanel1.getDiagnosisCode().trim() + " Sub Code " + diagnosisSelectionPanel1.getDiagnosisSubType().trim() +
                        " (run by " + Common.getDBMSUser() + " on " +
                        timeStamp.format(Common.today()) + ")";
        // Three heading lines come before the data: the run description, a short title, and the
        // column labels.
        String header2 = "Patients With " + diagnosisSelectionPanel1.getDiagnosisCode().trim() + " Sub Code " + diagnosisSelectionPanel1.getDiagnosisSubType().trim();
        String header3 = "";
        // Each label is followed by a comma, so the label line ends with a trailing comma; data
        // lines below do the same.
        for (int i = 0; i <columnLabelsForCSV.length; i++) {
            header3 = header3 + columnLabelsForCSV[i] + ",";
        }
        TextFileLogger dataLogger = new TextFileLogger(fileName, "csv");
        // Set before dbRepresentation is called for each value below.
        data.setQuotedStringsSuppressed(true);
        try {
            dataLogger.open();
            dataLogger.receive(header);
            dataLogger.receive(header2);
            dataLogger.receive(header3);
            for (int i = 0; i < data.getRowCount(); i++) {
                // A value holding a comma or a double quote is put in double quotes, so an address
                // or note with a comma stays one column.
                String dataLine = "";
                for (int col = 0; col < data.getColumnCount(); col++) {
                    String value = data.dbRepresentation(col, data.getValueAt(i, col));
                    // For example, a note reading say "hi", now becomes "say ""hi"", now": inner
                    // quotes are doubled, then the whole value is wrapped in quotes.
                    if (value.contains(",") || value.contains("\"")) value = "\"" + value.replace("\"", "\"\"") + "\"";
                    dataLine += value + ",";
                }
                dataLogger.receive(dataLine);
            }
            dataLogger.close();
            return dataLogger.getFullName();
        } catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n " +
                ioe.getMessage() + "\n" +
                "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return null;
        }
    }

    /**
     * When both outputs are selected, the PDF is written first, then the CSV, and setFileName is
     * called for each in that order. A null result skips its call. The dialog is shown even if
     * neither file was produced.
     */
    private void processData(){
        FileViewerDialog fvd = new FileViewerDialog(this, true);
        fvd.initialise();
        if (generatePDFFile.isSelected()){
            String pdfFile = processPDFData();
            if (pdfFile != null) fvd.setFileName(pdfFile);
        }

        if (generateCSVFile.isSelected()) {
            String csvFile = processCSVData();
           if (csvFile != null) fvd.setFileName(csvFile);
         }
        fvd.setVisible(true);
     }

    /**
     * Returns the PDF's path, or null after an IOException. The name has the same form as the CSV
     * base name with ".pdf" appended. A DocumentException is only logged; the code then continues
     * to close the document and return the name.
     */
    private String processPDFData(){
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        // Rotating A4 gives a landscape page.
        Document document = new Document(PageSize.A4.rotate());
        PageA4LandscapeTemplate template = new PageA4LandscapeTemplate();
        String fileName = fileSelectionPanel.getSelectedDirectory() + System.getProperty("file.separator") +
                          "DiagnosedPatientsByAge" + "_" + Common.getDBMSUser().toUpperCase() + "_" +
                          df.format(Common.today()) + ".pdf";
        try {
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));
            document.addTitle(template.getSiteName());
            document.addSubject("Diagnosed Patients By Age Report");
            document.addKeywords("TEST");
            document.addCreator("Alex Marsh");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");
            template.setHeaders(new String[] {"Listing of Patients With " + diagnosisSelectionPanel1.getDiagnosisCode().trim() + " Sub Code " + diagnosisSelectionPanel1.getDiagnosisSubType().trim() +
                                                    " (run by " + Common.getDBMSUser() + " on " +
                                                    timeStamp.format(Common.today()) + ")"});
            // The template is registered as the page event handler before document.open, so the
            // run heading set just above is handled from the first page on.
            writer.setPageEvent(template);
            document.open();
            initialiseDataTable();
            // Each row adds exactly nine cells, in the order of columnLabels. The date of birth is
            // right-aligned and sex is centred.
            for (int i = 0; i < data.getRowCount(); i++) {
                String patientID         = (String)data.getValueAt(i, "patient_id");
                String givenName         = (String)data.getValueAt(i, "giv_name");
                String familyName        = (String)data.getValueAt(i, "fam_name");
                String motherGivenName   = (String)data.getValueAt(i, "mother_giv_name");
                String motherFamilyName  = (String)data.getValueAt(i, "mother_fam_name");
                String address1          = (String)data.getValueAt(i, "addr1");
                String address2          = (String)data.getValueAt(i, "addr2");
                String address3          = (String)data.getValueAt(i, "addr3");
                String postcode          = (String)data.getValueAt(i, "postcode");
                String phone             = (String)data.getValueAt(i, "phone");
                    java.util.Date DOB     = (java.util.Date)data.getValueAt(i, "D_O_B");
                String sex               = (String)data.getValueAt(i, "sex");
                String doctorInCharge    = (String)data.getValueAt(i, "doctor_in_charge");
                String currentStatus     = (String)data.getValueAt(i, "status_code");
                dataTable.addCell(getCell(patientID, Cell.ALIGN_LEFT));
                dataTable.addCell(getCell(givenName, Cell.ALIGN_LEFT));
                dataTable.addCell(getCell(familyName, Cell.ALIGN_LEFT));
                dataTable.addCell(getCell(motherGivenName, Cell.ALIGN_LEFT));
                dataTable.addCell(getCell(motherFamilyName, Cell.ALIGN_LEFT));
                dataTable.addCell(getCell(DOB, Cell.ALIGN_RIGHT));
                dataTable.addCell(getCell(sex, Cell.ALIGN_CENTER));
                dataTable.addCell(getCell(doctorInCharge, Cell.ALIGN_LEFT));
                dataTable.addCell(getCell(currentStatus, Cell.ALIGN_LEFT));
            }
            // The table is added as a whole after all rows are filled.
            document.add(dataTable);
        } catch (DocumentException de) {
            logger.error(de);
        } catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n " +
                ioe.getMessage() + "\n" +
                "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return null;
        }
        document.close();
        return fileName ;
    }

    /**
     * Builds a nine-column table at full width. The first row is one grey, borderless title cell
     * spanning all columns; the second row holds the bold column labels. The relative widths add
     * up to 102, so for example the 18 given to the third column is about 17.6 percent of the
     * table.
     */
    private void initialiseDataTable() throws BadElementException, DocumentException {
        SimpleDateFormat dateStamper = new SimpleDateFormat("dd MMM yyyy");
        String header2 = "Patients With " + diagnosisSelectionPanel1.getDiagnosisCode().trim() + " Sub Code " + diagnosisSelectionPanel1.getDiagnosisSubType().trim();
        dataTable = new Table(columnLabels.length);
        dataTable.setAutoFillEmptyCells(true);
        dataTable.setWidth(100.0F);
        dataTable.setPadding(3);
        dataTable.setSpacing(0);
        dataTable.setWidths(new int[]{8, 10, 18, 18, 10, 14, 8, 8, 8});
        Cell cell = new Cell(new Phrase(header2, FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD)));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setLeading(5);
        cell.setColspan(columnLabels.length);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBackgroundColor(new Color(192,192,192));
        dataTable.addCell(cell);
        dataTable.setAlignment(Element.ALIGN_CENTER);
        for (int i = 0; i < columnLabels.length; i++) {
            dataTable.addCell(new Cell(new Phrase(columnLabels[i], FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD))));
        }
        // Marks the two rows added so far as the table's header rows, ending the header section
        // before the data rows are added.
        dataTable.endHeaders();
        dataTable.setAlignment(Element.ALIGN_LEFT);
        dataTable.setCellsFitPage(true);
    }

    /**
     * Turns a value into an 8-point Helvetica cell. Null gives an empty cell. An Integer 42
     * becomes "42". A Timestamp is shown with hours and minutes, a java.sql.Date with the day
     * only, and any other object uses toString.
     */
    private Cell getCell(Object data, int alignment) throws BadElementException {
        SimpleDateFormat dateStamper = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat timeStamper = new SimpleDateFormat("dd MMM yyyy HH:mm");
        String cellText = "";
        if (data != null) {
            if (data instanceof String)         cellText = data.toString();
            else if (data instanceof Integer)   cellText += ((Integer) data).intValue();
            else if (data instanceof Double)    cellText += ((Double) data).doubleValue();
            else if (data instanceof Timestamp) cellText += timeStamper.format(data);
            else if (data instanceof Date)      cellText += dateStamper.format(data);
            else cellText = data.toString();
        }
        // The alignment passed in is applied only to this data cell.
        Cell c = new Cell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    }

    private void runButtonActionPerformed(ActionEvent evt){
        boolean ok = checkFields();
        if (ok){
            // The original background is captured so the invokeLater block can restore it after
            // the run.
            final Color bg = runButton.getBackground();
            this.runButton.setText("Running...");
            this.runButton.setBackground(Color.RED);
            this.runButton.setForeground(Color.WHITE);
            // Disabling the button while the worker runs blocks a second run from starting until
            // the first one finishes.
            this.runButton.setEnabled(false);
            Thread worker = new Thread(){
                @Override
                public void run(){
                    runReport();
                    // The button is restored on the event dispatch thread, after runReport has
                    // returned.
                    SwingUtilities.invokeLater(
                           new Runnable(){
                               public void run() {
                                   runButton.setBackground(bg);
                                   runButton.setForeground(Color.BLACK);
                                   runButton.setText("Run");
                                   runButton.setEnabled(true);
                                   repaint();
                               }
                           }
                    );
                }
            };
            worker.start();
        }
    }

    private void runReport(){
        // Each filter starts with " AND " so it can be appended after "where TRUE" in the
        // subquery and to the join on patient_diagnosis. A code of *ALL* (any case, surrounding
        // spaces ignored) drops that filter entirely, so both set to *ALL* selects every patient
        // with any diagnosis row.
        String diagnosisFilter = " AND diagnosis_code = " + StringUtilities.quoteString(diagnosisSelectionPanel1.getDiagnosisCode());
        if (diagnosisSelectionPanel1.getDiagnosisCode().trim().equalsIgnoreCase("*ALL*")) diagnosisFilter = "";
        String diagnosisSubTypeFilter = " AND sub_code = " + StringUtilities.quoteString(diagnosisSelectionPanel1.getDiagnosisSubType().trim());
        if (diagnosisSelectionPanel1.getDiagnosisSubType().trim().equalsIgnoreCase("*ALL*")) diagnosisSubTypeFilter = "";
        SQLWrapper query = new SQLWrapper(Common.getConnection());
        // The subquery picks patients having at least one matching diagnosis, and the join to
        // patient_diagnosis takes only their matching rows, so a patient's other diagnoses are
        // not listed. Rows are ordered youngest first by date of birth.
        String sql = "select  source.patient_id, source.giv_name, source.fam_name,\n" +
                     " source.mother_giv_name, source.mother_fam_name, patient_details.addr1,\n" +
                     " patient_details.addr2, patient_details.addr3, patient_details.postcode,\n" +
                     " patient_details.phone, source.D_O_B, source.sex,\n" +
                     " source.birthplace,\n" +
                     " source.mult_code,\n" +
                     " source.birthwt,\n" +
                     " patient_details.doctor_in_charge, patient_details.status_code,\n" +
                     " patient_diagnosis.diagnosis_code, patient_diagnosis.sub_code, patient_diagnosis.first_reported, patient_diagnosis.diagnosis_confirmed, patient_diagnosis.treatment_commenced, patient_diagnosis.notes\n" +
                     " from source, patient_details, patient_diagnosis\n" +
                     " where source.patient_id in (\n" +
                     " select DISTINCT patient_id  from patient_diagnosis\n" +
                     " where TRUE " + diagnosisFilter + diagnosisSubTypeFilter + ")\n" +
                     " and source.d_o_b BETWEEN " + Common.getSQLDate(timeRangePanel1.getStartDate()) + " and " + Common.getSQLDate(timeRangePanel1.getFinishDate()) + "\n" +
                     " and patient_details.patient_id = source.patient_id\n" +
                     " and patient_diagnosis.patient_id = source.patient_id" + diagnosisFilter + diagnosisSubTypeFilter + "\n" +
                     " order by source.D_O_B DESC\n";
        logger.debug(sql);
        logger.trace("Starting main query extract.");
        query.executeQuery(sql);
        logger.trace("Finished main query extract.");
        // Column classes and labels are taken from the same query result as the rows, so the
        // getValueAt lookups by name and the date formatting in getCell see the query's own
        // columns.
        data.addDataSet(query.getData());
        data.setColumnClass(query.getColumnClasses());
        data.setColumnLabels(query.getColumnLabels());
        // With zero rows, no file is written and only a message is shown.
        if (data.getRowCount() > 0){
            logger.trace("Found " + data.getRowCount() + " rows to process.");
            processData();
            showDataButton.setEnabled(true);
        } else {
            Common.showMessage("Query returned no data for specified parameters.");
        }
    }

    /**
     * Quit and window closing both end in the same cleanup call.
     */
    private void quitButtonActionPerformed(ActionEvent evt) {
        cleanup();
    }

    private void showDataButtonActionPerformed(ActionEvent evt) {

    }

    private void formWindowClosing(WindowEvent evt) {
        cleanup();
    }

   /**
     * With no arguments, the logging and database settings are loaded from
     * the NBS directory in the user's home directory.
     */
    public static void main(String[] args) {
        // Passing any argument at all skips loading the logging and database settings here.
        if (args.length == 0) {
            final String home = System.getProperty("user.home");
            PropertyConfigurator.configure(home + "/NBS/log4j.properties");
            Common.build(home + "/NBS/testdbms.conf");
        }
        // initialise must be called after construction, because it sets the defaults and makes the
        // window visible.
        DiagnosedPatientsByAgeReport form = new DiagnosedPatientsByAgeReport();
        form.initialise();
    }
}
