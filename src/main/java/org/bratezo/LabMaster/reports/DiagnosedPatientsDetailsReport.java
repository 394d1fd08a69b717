/*
 * Lets a user pick a diagnosis, an optional sub code and a date-of-birth range, queries the
 * matching patients and writes them to a CSV file, an A3 landscape PDF table, or both. The
 * constructor builds the form and initialise fills in defaults and shows it. Pressing Run starts a
 * worker thread that calls runReport, which loads the query result into the shared DataStore and
 * then calls processData to write the selected outputs and open a file viewer. processPDFData
 * rebuilds the shared dataTable through initialiseDataTable and fills it one row at a time through
 * getCell. The Show button hands the same DataStore to a table viewer.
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
import java.math.BigDecimal;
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
import org.bratezo.LabMaster.reports.forms.DiagnosisSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.LabMaster.reports.templates.PageA3LandscapeTemplate;
import org.bratezo.core.Common;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.core.reports.GenericTableViewer;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;
import org.bratezo.util.TextFileLogger;

/**
 * Builds on MemoryWindow: initialise calls the superclass version first, and both the Quit button
 * and closing the window go to the inherited cleanup.
 */
public class DiagnosedPatientsDetailsReport extends MemoryWindow {
     private static Logger logger = Logger.getLogger(DiagnosedPatientOverdueSampleReport.class.getName());
    
    /**
     * Filled by runReport and read by processCSVData, processPDFData and the Show button, which
     * all use this one object.
     */
    private DataStore data = new DataStore();
    /**
     * Stays null until initialiseDataTable replaces it, which happens on every PDF run.
     */
    private Table dataTable = null;
    /**
     * Twelve PDF headings whose order must match the twelve cells processPDFData adds per row and
     * the twelve widths in initialiseDataTable; the diagnosis code, sub code and category columns
     * are left out of the PDF.
     */
    private String[] columnLabels = new String[] { "Patient ID",
                                                   "Given Name",
                                                   "Family Name",
                                                   "Mother Giv. Name",
                                                   "Mother Fam. Name",
                                                   "DOB",
                                                   "Sex",
                                                   "Birth Wt",
                                                   "Gest. Age",
                                                   "First Reported",
                                                   "Diagnosis Confirmed",
                                                   "Treatment Commenced" };
    /**
     * Fifteen CSV headings in the same order as the SELECT list, because CSV rows are written
     * straight from DataStore rows; "Definite Diagnosis" heads the diagnosis_category column.
     */
    private String[] columnLabelsForCSV = new String[] { "Patient ID",
                                                   "Given Name",
                                                   "Family Name",
                                                   "Mother Giv. Name",
                                                   "Mother Fam. Name",
                                                   "DOB",
                                                   "Sex",
                                                   "Birth Wt",
                                                   "Gest Age",
                                                   "Diagnosis Code",
                                                   "Sub Code",
                                                   "Definite Diagnosis",
                                                   "First Reported",
                                                   "Diagnosis Confirmed",
                                                   "Treatment Commenced" };
        
    
    public DiagnosedPatientsDetailsReport() {
        initComponents();
    }
    
    /**
     * Returns true every time, so pressing Run always starts the report.
     */
    private boolean checkFields() {
        return true;
    }
    
    /**
     * Creates the widgets declared at the end of the class, wires their listeners and lays them
     * out with a GroupLayout.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        diagnosisSelectionPanel1 = new DiagnosisSelectionPanel();
        buttonPanel = new JPanel();
        runButton = new JButton();
        quitButton = new JButton();
        showDataButton = new JButton();
        timeRangePanel1 = new TimeRangePanel();
        generatePDFFile = new JCheckBox();
        generateCSVFile = new JCheckBox();
        fileSelectionPanel = new FileSelectionPanel();

        setTitle("Diagnosed Patients Data Report");
        // Closing the window goes through the same cleanup as the Quit button.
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

        // These labels say the range filters on date of birth, which matches the d_o_b BETWEEN
        // clause in runReport.
        timeRangePanel1.setFinishLabel("To D.O.B");
        timeRangePanel1.setStartLabel("From D.O.B.");

        generatePDFFile.setText("Generate PDF output");

        // CSV output is ticked by default and PDF is not, so a run with the defaults writes only
        // the CSV file.
        generateCSVFile.setSelected(true);
        generateCSVFile.setText("Generate CSV output");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        // The four panels are stacked at full width, at least 578 wide; the check boxes sit in a
        // separate parallel group placed at fixed gaps of 65 and 152 from the left edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(diagnosisSelectionPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 578, Short.MAX_VALUE)
                    .addComponent(timeRangePanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 578, Short.MAX_VALUE)
                    .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 578, Short.MAX_VALUE)
                    .addComponent(fileSelectionPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 578, Short.MAX_VALUE))
                .addContainerGap())
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(65, 65, 65)
                    .addComponent(generatePDFFile)
                    .addGap(152, 152, 152)
                    .addComponent(generateCSVFile)
                    .addContainerGap(65, Short.MAX_VALUE)))
        );

        // The check boxes are placed 139 from the top in their own group, so they overlap the
        // panel column instead of taking a slot in it; the stretchable gap of at least 54 below
        // the time range panel leaves the room they sit in.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(diagnosisSelectionPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(timeRangePanel1, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 54, Short.MAX_VALUE)
                .addComponent(fileSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(139, 139, 139)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(generatePDFFile)
                        .addComponent(generateCSVFile))
                    .addContainerGap(110, Short.MAX_VALUE)))
        );

        pack();
    }//GEN-END:initComponents
    
    /**
     * The query and file writing run on a separate thread so the window keeps repainting;
     * meanwhile the Run button is disabled and turned red, so a second run cannot start until the
     * first one finishes.
     */
    private void runButtonActionPerformed(ActionEvent evt) {                                          
        boolean ok = checkFields();
        
        if (ok) {
            // The original background is saved so it can be put back afterwards; it is final so
            // the anonymous classes below can read it.
            final Color bg = runButton.getBackground();
            
            runButton.setText("Running...");
            runButton.setEnabled(false);
            runButton.setBackground(Color.RED);
            runButton.setForeground(Color.WHITE);
            
            Thread worker = new Thread() {
                public void run() {
                    runReport();
                    // Restoring the button is queued onto the Swing event thread, and only after
                    // runReport has returned.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            runButton.setBackground(bg);
                            runButton.setForeground(Color.BLACK);
                            runButton.setText("Run");
                            runButton.setEnabled(true);
                            DiagnosedPatientsDetailsReport.this.repaint();
                        }
                    });
                }
            };
            worker.start();
        }
    }                                         

    /**
     * Builds the query from the form, loads the result into data, and produces output only when at
     * least one row came back.
     */
    private void runReport() {
        // single quotes are doubled so the sub code cannot break out of the SQL literal
        String diagnosisSubTypeFilter = " AND sub_code = '" + diagnosisSelectionPanel1.getDiagnosisSubType().trim().replace("'", "''") + "'";
        // After trimming, the check ignores case, so " *all* " also drops the sub code filter and
        // every sub code of the chosen diagnosis is returned.
        if (diagnosisSelectionPanel1.getDiagnosisSubType().trim().equalsIgnoreCase("*ALL*")) {
            diagnosisSubTypeFilter = "";
        }
        
        SQLWrapper query = new SQLWrapper(Common.getConnection());
        
        // Joins source to patient_diagnosis on patient_id and filters on the diagnosis code, the
        // optional sub code and an inclusive BETWEEN range on date of birth, listing the latest
        // births first. processPDFData looks up the column names selected here by name.
        String sql =
                "select "
                + " source.patient_id,\n"
                + " source.giv_name,\n"
                + " source.fam_name,\n"
                + " source.mother_giv_name,\n"
                + " source.mother_fam_name,\n"
                + " source.D_O_B,\n"
                + " source.sex,\n"
                + " source.birthwt,\n"
                + " source.gest_age_in_days,\n"
                + " patient_diagnosis.diagnosis_code,\n"
                + " patient_diagnosis.sub_code,\n"
                + " patient_diagnosis.diagnosis_category,\n"
                + " patient_diagnosis.first_reported,\n"
                + " patient_diagnosis.diagnosis_confirmed,\n"
                + " patient_diagnosis.treatment_commenced\n"
                + " from source, patient_diagnosis\n"
                + " where source.patient_id = patient_diagnosis.patient_id\n"
                + " and patient_diagnosis.diagnosis_code = " + StringUtilities.quoteString(diagnosisSelectionPanel1.getDiagnosisCode()) + "\n"
                + diagnosisSubTypeFilter + "\n"
                + " and source.d_o_b BETWEEN " + Common.getSQLDate(timeRangePanel1.getStartDate()) + " and " + Common.getSQLDate(timeRangePanel1.getFinishDate()) + "\n"
                + " order by source.D_O_B DESC\n";
            
        logger.debug(sql);
        
        logger.trace("Starting main query extract.");
        // The result stays in the SQLWrapper until getData, getColumnClasses and getColumnLabels
        // copy it into the DataStore below.
        query.executeQuery(sql);
        logger.trace("Finished main query extract.");
        
        data.addDataSet(query.getData());
        data.setColumnClass(query.getColumnClasses());
        data.setColumnLabels(query.getColumnLabels());
        
        // When no rows come back the user gets a message and no file or viewer is produced.
        if (data.getRowCount() > 0) {
            logger.trace("Found " + data.getRowCount() + " rows to process.");
            
            processData();
            
            this.showDataButton.setEnabled(true);
        } else {
            Common.showMessage("Query returned no data for specified parameters.");
        }
    }
    
    /**
     * Creates the viewer dialog first, then writes the PDF and after it the CSV if each box is
     * ticked. A null return means that output failed, and its name is then not passed on. The
     * dialog is shown even when neither box is ticked.
     */
    private void processData() {
        FileViewerDialog fvd = new FileViewerDialog(this, true);
        fvd.initialise();
        
        if (generatePDFFile.isSelected()) {
            String pdfFile = processPDFData();
            if (pdfFile != null) {
                fvd.setFileName(pdfFile);
            }
        }
                
        if (generateCSVFile.isSelected()) {
            String csvFile = processCSVData();
            
            if (csvFile != null) {
                // When both outputs are selected, the CSV name is the last one given to the
                // dialog.
                fvd.setFileName(csvFile);
            }
        }
        
        fvd.setVisible(true);
    }
    
    /**
     * Writes three header lines and then one line per DataStore row, and returns the file's full
     * name, or null after an IOException.
     */
    private String processCSVData() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        
        // Gives the base name DiagnosedPatientsByAge_<USER>_<yyyyMMdd> with no extension;
        // TextFileLogger gets "csv" separately, and getFullName returns the name it finally used.
        // The PDF uses the same base name, so repeated runs by one user on the same day produce
        // the same names.
        String fileName =
                fileSelectionPanel.getSelectedDirectory()
                + System.getProperty("file.separator")
                + "DiagnosedPatientsByAge"
                + "_"
                + Common.getDBMSUser().toUpperCase()
                + "_"
                + df.format(Common.today());
        // Line one is the full title with the user and run time, line two the short title, and
        // line three the comma-joined headings; the loop leaves a comma after the last heading.
        String header = "Listing of Patients With " + diagnosisSelectionPanel1.getDiagnosisCode().trim() + " Sub Code " + diagnosisSelectionPanel1.getDiagnosisSubType().trim() + " (run by " + Common.getDBMSUser() + " on " + timeStamp.format(Common.today()) + ")";
        String header2 = "Patients With " + diagnosisSelectionPanel1.getDiagnosisCode().trim() + " Sub Code " + diagnosisSelectionPanel1.getDiagnosisSubType().trim();
        String header3 = "";
        for (int i = 0; i < columnLabelsForCSV.length; i++) {
            header3 += columnLabelsForCSV[i] + ",";
        }
        
        TextFileLogger dataLogger = new TextFileLogger(fileName, "csv");
        // Quoting of strings is switched off before getRowAsString is used to build the rows.
        data.setQuotedStringsSuppressed(true);
        
        try {
            dataLogger.open();
            
            dataLogger.receive(header);
            dataLogger.receive(header2);
            dataLogger.receive(header3);
            
            for (int i = 0; i < data.getRowCount(); i++) {
                dataLogger.receive(data.getRowAsString(i));
            }
            
            dataLogger.close();
            
            return dataLogger.getFullName();
        } catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n " + ioe.getMessage() + "\n" + "If the error message indicates a disk full, re-run the report and save to a local drive.");
        }
        return null;
    }
    
    /**
     * Writes data as a single iText table into a PDF beside the CSV file and returns its path. An
     * IOException makes it return null.
     */
    private String processPDFData() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy");
        
        // Rotating A3 gives a landscape page, which is the layout the page template is for.
        Document document = new Document(PageSize.A3.rotate());
        PageA3LandscapeTemplate template;
        template = new PageA3LandscapeTemplate();
        
        String fileName =
                fileSelectionPanel.getSelectedDirectory()
                + System.getProperty("file.separator")
                + "DiagnosedPatientsByAge"
                + "_"
                + Common.getDBMSUser().toUpperCase()
                + "_"
                + df.format(Common.today())
                + ".pdf";
        
        try {
            // Binding the writer to a FileOutputStream creates the file at fileName before any
            // content is added.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));
            
            document.addTitle(template.getSiteName());
            document.addSubject("Diagnosed Patients By Age Report");
            document.addKeywords("TEST");
            document.addCreator("Jane Example");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");
            
            // The template gets one header line carrying the diagnosis, sub code, user and run
            // time.
            template.setHeaders(new String[] {"Listing of Patients With "
                    + diagnosisSelectionPanel1.getDiagnosisCode().trim()
                    + " Sub Code "
                    + diagnosisSelectionPanel1.getDiagnosisSubType().trim()
                    + " (run by "
                    + Common.getDBMSUser() + " on "
                    + timeStamp.format(Common.today())
                    + ")" });
            
            writer.setPageEvent(template); //sets the page header etc which is dependent on template set above.
            
            // The page event has to be registered before open so that the first page also gets the
            // template header.
            document.open();
            
            // This must run before the row loop because it replaces dataTable and adds the title
            // and heading rows that the data rows follow.
            initialiseDataTable();
            
            for (int i = 0; i < data.getRowCount(); i++) {
                // Values are fetched by the column names from the SELECT. The casts expect Strings
                // for the text columns and Timestamps for the three event columns. Birth weight
                // and gestational age stay as Object, so getCell chooses their format from the
                // runtime type.
                String patientID = (String)data.getValueAt(i, "patient_id");
                String givenName = (String)data.getValueAt(i, "giv_name");
                String familyName = (String)data.getValueAt(i, "fam_name");
                String motherGivenName = (String)data.getValueAt(i, "mother_giv_name");
                String motherFamilyName = (String)data.getValueAt(i, "mother_fam_name");
                java.util.Date DOB = (java.util.Date)data.getValueAt(i, "D_O_B");
                String sex = (String)data.getValueAt(i, "sex");
                Object birthWt = data.getValueAt(i, "birthwt");
                Object gestAge = data.getValueAt(i, "gest_age_in_days");
                Timestamp firstReported = (Timestamp)data.getValueAt(i, "first_reported");
                Timestamp diagnosisConfirmed = (Timestamp)data.getValueAt(i, "diagnosis_confirmed");
                Timestamp treatmentCommenced = (Timestamp)data.getValueAt(i, "treatment_commenced");
                
                dataTable.addCell(getCell(patientID, Element.ALIGN_LEFT));
                dataTable.addCell(getCell(givenName, Element.ALIGN_LEFT));
                dataTable.addCell(getCell(familyName, Element.ALIGN_LEFT));
                dataTable.addCell(getCell(motherGivenName, Element.ALIGN_LEFT));
                dataTable.addCell(getCell(motherFamilyName, Element.ALIGN_LEFT));
                // The three event dates below are pre-formatted as date only.
                dataTable.addCell(getCell(DOB, Element.ALIGN_RIGHT));
                dataTable.addCell(getCell(sex, Element.ALIGN_CENTER));
                dataTable.addCell(getCell(birthWt, Element.ALIGN_RIGHT));
                dataTable.addCell(getCell(gestAge, Element.ALIGN_RIGHT));
                // A null event date reaches getCell as null and gives an empty cell. A non-null
                // one is first turned into a "dd MMM yyyy" string, which drops the hours and
                // minutes getCell would print for a Timestamp.
                if (firstReported != null) dataTable.addCell(getCell(df1.format(firstReported), Element.ALIGN_RIGHT)); else dataTable.addCell(getCell(firstReported, Element.ALIGN_RIGHT));
                if (diagnosisConfirmed != null) dataTable.addCell(getCell(df1.format(diagnosisConfirmed), Element.ALIGN_RIGHT)); else dataTable.addCell(getCell(diagnosisConfirmed, Element.ALIGN_RIGHT));
                if (treatmentCommenced != null) dataTable.addCell(getCell(df1.format(treatmentCommenced), Element.ALIGN_RIGHT)); else dataTable.addCell(getCell(treatmentCommenced, Element.ALIGN_RIGHT));

            }
            
            // The table is added to the document once, after every row has been added to it.
            document.add(dataTable);
            
            
        } catch (DocumentException de) {
            logger.error(de);
        } catch (IOException ioe) {
            logger.error(ioe);
            Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n " + ioe.getMessage() + "\n" + "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return null;
        }
        //finishing the document
        document.close();
        return fileName;
    } 
    
    /**
     * Rebuilds dataTable with a full-width grey title row, a bold heading row and column widths,
     * all ready for the data rows.
     */
    private void initialiseDataTable() throws BadElementException, DocumentException {
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
        
        String header2 = "Patients With " + diagnosisSelectionPanel1.getDiagnosisCode().trim() + " Sub Code " + diagnosisSelectionPanel1.getDiagnosisSubType().trim();
        
        // One column per PDF heading, so columnLabels, columnWidths and the per-row cells in
        // processPDFData must stay the same length.
        dataTable = new com.lowagie.text.Table(columnLabels.length);
        dataTable.setAutoFillEmptyCells(true);
        dataTable.setWidth(100);
        dataTable.setPadding(2);
        dataTable.setSpacing(0);
        // These are relative weights that sum to 121, so, for example, the patient ID column gets
        // 8/121 of the table width, about 6.6%, and the three event dates get about 8.3% each.
        int[] columnWidths = new int[] {8, 12, 15, 13, 15, 10, 6, 6, 6, 10, 10, 10};
        dataTable.setWidths(columnWidths);

        //center align first title
        Cell cell = new Cell(new Phrase(header2, FontFactory.getFont("Helvetica", 10F, Font.BOLD)));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setLeading(5f);
        cell.setColspan(columnLabels.length);
        cell.setBorder(Table.NO_BORDER);
        cell.setBackgroundColor(new Color(192, 192, 192));
        dataTable.addCell(cell);

        dataTable.setAlignment(Element.ALIGN_CENTER);

        //header columns
        for(int i = 0; i < columnLabels.length; i ++) {
            dataTable.addCell(new Cell(new Phrase(columnLabels[i], FontFactory.getFont("Helvetica", 10F, Font.BOLD))));
        }

        dataTable.endHeaders();

        dataTable.setAlignment(Element.ALIGN_LEFT);
        dataTable.setCellsFitPage(true);
    }
    
    /**
     * Turns a value into an 8pt Helvetica cell with the given alignment, choosing the text by
     * runtime type. Null gives an empty cell and Strings are trimmed. An Integer 280 gives "280",
     * and a BigDecimal 3250 goes through doubleValue and gives "3250.0". A Timestamp shows date
     * and minutes, a java.sql.Date shows the date only, and any other type uses toString.
     */
    private Cell getCell(Object data, int alignment) throws BadElementException {
        SimpleDateFormat dateStamper = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat timeStamper = new SimpleDateFormat("dd MMM yyyy HH:mm");
        
        String cellText = "";
        if (data != null) {
            if (data instanceof java.lang.String) {
                cellText = ((String)data).trim();
            } else if (data instanceof java.lang.Integer) {
                cellText += ((Integer)data).intValue();
            } else if (data instanceof java.lang.Double) {
                cellText += ((Double)data).doubleValue();
            } else if (data instanceof java.math.BigDecimal) {
                cellText += ((BigDecimal)data).doubleValue();
            } else if (data instanceof java.sql.Timestamp) {
                cellText += timeStamper.format((Timestamp)data);
            } else if (data instanceof java.sql.Date) {
                cellText += dateStamper.format((Date)data);
            } else {
                cellText = data.toString();
            }
        }
        
        Cell c = new Cell(new Phrase(cellText, FontFactory.getFont("Helvetica", 8F, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        
        return c;
    }
    
    /**
     * Quit and closing the window both end in the inherited cleanup.
     */
    private void quitButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_quitButtonActionPerformed
        cleanup();
    }//GEN-LAST:event_quitButtonActionPerformed

    /**
     * Opens a table viewer 50 pixels below and to the right of this window on the same DataStore;
     * setRunStatus is set before initialise.
     */
    private void showDataButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_showDataButtonActionPerformed
        GenericTableViewer tv = new GenericTableViewer();
        tv.setRunStatus(false);
        tv.initialise();
        tv.setData(this.data);
        tv.setLocation(this.getX() + 50, this.getY() + 50);
        tv.setVisible(true);
    }//GEN-LAST:event_showDataButtonActionPerformed

    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        cleanup();
    }//GEN-LAST:event_formWindowClosing
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // With no arguments, logging and Common are set up from log4j.properties and testdbms.conf
        // in the user's home directory. With any arguments, neither is set up here, so Common must
        // already be configured.
        if (args.length == 0) {
            final String $HOME = System.getProperty("user.home");
            PropertyConfigurator.configure($HOME + "/" + "log4j.properties");
            Common.build($HOME + "/" + "testdbms.conf");
        }
        
        DiagnosedPatientsDetailsReport form = new DiagnosedPatientsDetailsReport();
        form.initialise();
    }
    
    /**
     * Sets the default dates, diagnosis selection and output directory before showing the window,
     * so the form appears already filled in.
     */
    public void initialise() {
        super.initialise();
        
        // The start date is earlier than now by the millisecond offset
        // Common.getDateDifference(1825) returns, and the end date is now.
        Date start = new Date(System.currentTimeMillis() - Common.getDateDifference(1825));
        Date end = new Date(System.currentTimeMillis());
        timeRangePanel1.setStartDate(start);
        timeRangePanel1.setFinishDate(end);
        
        // Sub-type "all" is set before the panel's own initialise runs.
        diagnosisSelectionPanel1.setSubTypeSelectionAll(true);
        
        this.diagnosisSelectionPanel1.initialise();
        
        this.fileSelectionPanel.setDefaultDirectory(Common.getReportDirectory());
        // The Show button starts out hidden.
        showDataButton.setVisible(false);
        
        // The window is made visible only after all the defaults above are in place.
        this.setVisible(true);
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel buttonPanel;
    private DiagnosisSelectionPanel diagnosisSelectionPanel1;
    private FileSelectionPanel fileSelectionPanel;
    private JCheckBox generateCSVFile;
    private JCheckBox generatePDFFile;
    private JButton quitButton;
    private JButton runButton;
    private JButton showDataButton;
    private TimeRangePanel timeRangePanel1;
    // End of variables declaration//GEN-END:variables
    
}
