/*
 * Presents a Swing form for a report of laboratory results outside a chosen value window, grouped
 * by sample location, and writes the matches to PDF and/or CSV files. The Run button validates the
 * inputs through checkFields, which fills any empty bound from the chosen test's normal range,
 * then starts a worker thread that calls runReport. runReport picks the full or summary query,
 * loads the rows into the shared DataStore data, and hands off to processFullData or
 * processSummaryData, which write each selected format and open a file viewer. Every output
 * builder reads selectedTest and both bound fields, so checkFields must succeed first.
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
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Test;
import org.bratezo.LabMaster.reports.forms.TestSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.LabMaster.reports.templates.PageA4Template;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.TextFileLogger;
import org.bratezo.util.labelledDecimalField;

/**
 * Dialogue to set up the SR6 - Abnormal Results By Hospital report
 */
public class AbnormalResultsByHospitalReport extends MemoryWindow {

  private static Logger logger = Logger.getLogger(AbnormalResultsByHospitalReport.class.getName());

  /**
   * Test chosen at the last check; assigned only in checkFields and read by every query and
   * heading builder, so those must run after a check that got past test verification.
   */
  private Test selectedTest = null;
  /**
   * Rows of the latest query, filled by runFullReport or runSummaryReport and read back by column
   * name (locn_id, group_count and so on) by the output writers; this is the state shared between
   * the query step and the output step.
   */
  private DataStore data = new DataStore();

  private JPanel buttonPanel;
  private JComboBox dataSorterCombo;
  private TimeRangePanel dateSelectionPanel;
  private FileSelectionPanel fileSelectionPanel;
  private JCheckBox fullReportSelector;
  private JCheckBox generateCSVOutput;
  private JCheckBox generatePDFOutput;
  private labelledDecimalField highResultField;
  private JLabel jLabel1;
  private JPanel jPanel2;
  private labelledDecimalField lowResultField;
  private JButton quitButton;
  private JPanel resultsRangePanel;
  private JButton runButton;
  private JButton showDataButton;
  private TestSelectionPanel testSelectionPanel;

  /**
   * Builds and wires the components only; callers must then call initialise, as main does, to set
   * the default values and show the window.
   */
  public AbnormalResultsByHospitalReport() {
    initComponents();
  }

  /**
   * Reset screen to default values
   */
  @Override
  public void initialise() {
    super.initialise();
    // The start date is now minus Common.getDateDifference(30), a span taken as milliseconds
    // because it is subtracted from System.currentTimeMillis.
    dateSelectionPanel.setStartDate(new Date(System.currentTimeMillis() - Common.getDateDifference(30)));
    dateSelectionPanel.setFinishDate(Common.today());
    // Clearing both bounds leaves them null, so checkFields or the focus handlers later fill them
    // from the selected test's normal range.
    lowResultField.setValue(null);
    highResultField.setValue(null);
    fileSelectionPanel.setDefaultDirectory(Common.getReportDirectory());
    testSelectionPanel.initialise();
    showDataButton.setVisible(false);
    // The window is shown only after every default is in place.
    setVisible(true);
  }

  /**
   * Check field values entered
   *
   * @return true is entries OK, otherwise false
   */
  private boolean checkFields() {
    // Dates and test are verified before anything is read from the test, so selectedTest is
    // assigned only once the test panel has accepted its entry; any failing check ends with false.
    if (!dateSelectionPanel.verifyData()) {
      return false;
    } else if (!testSelectionPanel.verifyData()) {
      return false;
    }
    selectedTest = testSelectionPanel.getSelectedTest();
    if (!lowResultField.verifySelf()) {
      return false;
    } else if (!highResultField.verifySelf()) {
      return false;
    }
    // getDoubleValue gives null for an empty field, which is the case filled in below.
    Double lowVal = lowResultField.getDoubleValue();
    Double highVal = highResultField.getDoubleValue();
    // The default is written back into the field because the SQL and the report headings read the
    // bound from the field, not from these locals; e.g. an empty low field with a test minimum of
    // 3.5 makes the query use 3.5.
    if (lowVal == null) {
      lowVal = selectedTest.getMinNormalValue();
      lowResultField.setValue(lowVal);
    }
    if (highVal == null) {
      highVal = selectedTest.getMaxNormalValue();
      highResultField.setValue(highVal);
    }
    // Equal bounds pass: low 5 and high 5 are accepted, while low 5 and high 4 are rejected, which
    // keeps the NOT BETWEEN in the queries in ascending order.
    if (highVal.compareTo(lowVal) < 0) {
      Common.showMessage(this, "Values Out of Order", "You cannot have a high value that is less than the low value.");
      return false;
    }
    return true;
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  @SuppressWarnings("unchecked")
    private void initComponents() {//GEN-BEGIN:initComponents
        // Builds the form: the window-closing, focus and button listeners forward to the handler
        // methods below, and the three check boxes start selected so a first run gives a full
        // report in both formats.
        dateSelectionPanel = new org.bratezo.LabMaster.reports.forms.TimeRangePanel();
        testSelectionPanel = new org.bratezo.LabMaster.reports.forms.TestSelectionPanel();
        fileSelectionPanel = new org.bratezo.core.forms.FileSelectionPanel();
        buttonPanel = new JPanel();
        runButton = new JButton();
        quitButton = new JButton();
        showDataButton = new JButton();
        resultsRangePanel = new JPanel();
        lowResultField = new labelledDecimalField();
        highResultField = new labelledDecimalField();
        fullReportSelector = new JCheckBox();
        generatePDFOutput = new JCheckBox();
        generateCSVOutput = new JCheckBox();
        jPanel2 = new JPanel();
        dataSorterCombo = new JComboBox<>();
        jLabel1 = new JLabel();

        setTitle("SR6 - Abnormal Results By Hospital");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        testSelectionPanel.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                testSelectionPanelFocusLost(evt);
            }
        });

        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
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
        // Clicking Quit with the mouse does not request focus, so it does not pull focus away from
        // the field being edited.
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

        resultsRangePanel.setBorder(BorderFactory.createEtchedBorder());
        resultsRangePanel.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                resultsRangePanelFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                resultsRangePanelFocusLost(evt);
            }
        });

        lowResultField.setColumns(6);
        lowResultField.setLabel("And results not between a low of");
        lowResultField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                lowResultFieldFocusGained(evt);
            }
        });

        resultsRangePanel.add(lowResultField);

        highResultField.setColumns(6);
        highResultField.setLabel("And high of");

        resultsRangePanel.add(highResultField);

        fullReportSelector.setSelected(true);
        fullReportSelector.setText("Run Full Report");

        generatePDFOutput.setSelected(true);
        generatePDFOutput.setText("Generate PDF Output");

        generateCSVOutput.setSelected(true);
        generateCSVOutput.setText("Generate CSV Output");

        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        // runFullReport tests for index 0, so Date Collected must stay first; any other index
        // sorts by sample id within each location.
        dataSorterCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Date Collected", "Sample ID" }));

        jLabel1.setText("Sort Data By:");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(26, 26, 26)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dataSorterCombo, GroupLayout.PREFERRED_SIZE, 151, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(63, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(dataSorterCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(resultsRangePanel, GroupLayout.DEFAULT_SIZE, 659, Short.MAX_VALUE)
                            .addComponent(fileSelectionPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 659, Short.MAX_VALUE)
                            .addComponent(buttonPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 659, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(fullReportSelector)
                                .addGap(58, 58, 58)
                                .addComponent(generatePDFOutput)
                                .addGap(57, 57, 57)
                                .addComponent(generateCSVOutput)))
                        )
                    .addGroup(layout.createSequentialGroup()
                        .addGap(167, 167, 167)
                        .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(dateSelectionPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 659, Short.MAX_VALUE)
                        .addComponent(testSelectionPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 659, Short.MAX_VALUE))
                    .addContainerGap())
            )
        );
        // The other components start 120 pixels down, leaving room for the date and test panels,
        // which sit in a second parallel group starting 6 pixels from the top.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(120, 120, 120)
                .addComponent(resultsRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fileSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fullReportSelector)
                    .addComponent(generatePDFOutput)
                    .addComponent(generateCSVOutput))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 22, Short.MAX_VALUE)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(6, 6, 6)
                    .addComponent(dateSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(testSelectionPanel, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(254, Short.MAX_VALUE)))
        );

        // Sizes the window to its components' preferred sizes.
        pack();
    }//GEN-END:initComponents

    /**
     * Writes the full report as text: three heading lines, a line of quoted column names, then one
     * line per data row; returns the file's full name, or null after an IOException, which is
     * logged and shown to the user.
     */
    private String processFullCSVData() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        SimpleDateFormat labelledDate = new SimpleDateFormat("dd MMM yyyy");
        DecimalFormat deciform = new DecimalFormat("######.0##");
        String fileName = fileSelectionPanel.getSelectedDirectory()+System.getProperty("file.separator")+"AbnResByHospFull"+
            "_"+Common.getDBMSUser().toUpperCase()+
            "_"+df.format(Common.today());
        String header0 = "Abnormal Results By Hospital Report (run by "+Common.getDBMSUser()+" on "+timeStamp.format(Common.today())+")";
        // Heading dates use yyyyMMdd here, while the PDF tables print them as dd MMM yyyy.
        String header1 = "For Test "+selectedTest.getTestCode().trim()+" "+selectedTest.getSubType().trim()+
              " Performed from "+df.format(dateSelectionPanel.getStartDate())+" To "+df.format(dateSelectionPanel.getFinishDate());
        // Bounds print with the ######.0## pattern: 12 gives 12.0, 3.14159 gives 3.142, and 0.25
        // gives .25 because the integer part has no required digit.
        String header2 = "And Test Results NOT Between "+deciform.format(lowResultField.getDoubleValue())+
              " And "+deciform.format(highResultField.getDoubleValue());
        // The base name (directory, separator, AbnResByHospFull, the upper-cased database user and
        // today as yyyyMMdd) and the csv extension are passed separately, so two runs by one user
        // on one day use the same name.
        TextFileLogger textFile = new TextFileLogger(fileName, "csv");
        // The setting is made on the shared data store, so it stays in effect after this method
        // returns.
        data.setQuotedStringsSuppressed(true);
        try {
          // open the file
          textFile.open();
          // write header lines
          textFile.receive(header0);
          textFile.receive(header1);
          textFile.receive(header2);
          String header = "";
          for (int i=0;i<data.getColumnCount();i++) {
            // Each name is single-quoted and followed by a space and comma, so two columns give
            // 'locn_id' ,'locn_name' , with a trailing separator.
            header += "'"+data.getColumnName(i)+"' ,";
          }
          textFile.receiveLine(header);
          // now add rows
          for (int i=0;i<data.getRowCount();i++) {
            textFile.receiveLine(data.getRowAsString(i));
          }
          textFile.close();
          // Returns the name as the logger reports it rather than the base fileName built above.
          return textFile.getFullName();
        } catch (IOException ioe) {
          logger.error(ioe);
          Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n "+
            ioe.getMessage()+"\nIf the error message indicates a disk full, re-run the report and save to a local drive.");
        }
        // Null tells the caller there is no file to offer.
        return null;
    }

    /**
     * Writes each selected format of the full report and opens one file viewer; a format whose
     * writer returns null is not passed on.
     */
    private void processFullData() {
        FileViewerDialog fvd = new FileViewerDialog(this, true);
        fvd.initialise();
        if (generatePDFOutput.isSelected()) {
          String pdfFile = processFullPDFData();
          if (pdfFile != null) {
            fvd.setFileName(pdfFile);
          }
        }
        // CSV runs after PDF, so when both succeed the CSV name is the one handed to the viewer
        // last.
        if (generateCSVOutput.isSelected()) {
          String csvFile = processFullCSVData();
          if (csvFile != null) {
            fvd.setFileName(csvFile);
          }
        }
        // The viewer is shown even when neither box is ticked or both writers returned null.
        fvd.setVisible(true);
    }

    /**
     * Writes the full report as an A4 PDF with one table per location, each after the first
     * starting on a new page, and returns the file name, or null on a DocumentException or
     * IOException.
     */
    private String processFullPDFData() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        Document document = new Document(PageSize.A4);
        PageA4Template template = new PageA4Template();
        // Same base name as the CSV output plus .pdf; FileOutputStream replaces an existing file
        // of that name, so a second run by the same user on the same day overwrites the first.
        String fileName = fileSelectionPanel.getSelectedDirectory()+System.getProperty("file.separator")+"AbnResByHospFull"+
            "_"+Common.getDBMSUser().toUpperCase()+
            "_"+df.format(Common.today())+".pdf";
        try {
          PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));
          // set up the document metadata
          document.addTitle(template.getSiteName());
          document.addSubject("Abnormal Results By Hospital Report");
          document.addKeywords("TEST");
          document.addCreator("Jordan Ellis");
          document.addAuthor(Common.getDBMSUser());
          document.addHeader("Expires", "0");
          // to correctly fill out the page header we need to know which
          // report and who is doing it
          template.setHeaders(new String[]{"Abnormal Results By Hospital Report (run by "+Common.getDBMSUser()+
              " on "+timeStamp.format(Common.today())+")"});
          // The page event is registered before document.open so the template also handles the
          // first page.
          writer.setPageEvent(template);
          // open the document
          document.open();
          // now add rows
          Table dataTable = null;
          // Holds the trimmed locn_id of the previous row; this empty start value is never
          // compared because row 0 is handled separately.
          String lastHospital = "";
          // Grouping relies on the query ordering by sample.locn_id first: rows of one location
          // must be adjacent, or that location gets more than one table and page.
          for (int i=0;i<data.getRowCount();i++) {
            Object locnIdValue = data.getValueAt(i, "locn_id");
            Object locnNameValue = data.getValueAt(i, "locn_name");
            Object sampleIdValue = data.getValueAt(i, "sample_id");
            Object collected = data.getValueAt(i, "collected");
            Object sourceIdValue = data.getValueAt(i, "source_id");
            Object famNameValue = data.getValueAt(i, "fam_name");
            Object workDateValue = data.getValueAt(i, "work_date");
            Object resultValue = data.getValueAt(i, "result");
            // select a new page or make a new table
            String currentHospital = (String)locnIdValue;
            String hospitalName = (String)locnNameValue;
            // check for new table
            if (i == 0) {
              dataTable = getFullTable(currentHospital, hospitalName);
            } else if (!lastHospital.equalsIgnoreCase(currentHospital.trim())) {
              // A change of location, compared trimmed and ignoring case, adds the finished table
              // and starts a new page; e.g. H01, h01 and 'H01 ' share one table, and H02 starts
              // the next.
              document.add(dataTable);
              // if different location then different page
              document.newPage();
              dataTable = getFullTable(currentHospital, hospitalName);
            }
            // Six cells per row, in the same order as the six column labels in getFullTable;
            // adding or removing one here needs the same change there.
            dataTable.addCell(getCell(sampleIdValue, Cell.ALIGN_LEFT));
            dataTable.addCell(getCell(collected, Cell.ALIGN_LEFT));
            dataTable.addCell(getCell(sourceIdValue, Cell.ALIGN_LEFT));
            dataTable.addCell(getCell(famNameValue, Cell.ALIGN_LEFT));
            dataTable.addCell(getCell(workDateValue, Cell.ALIGN_CENTER));
            dataTable.addCell(getCell(resultValue, Cell.ALIGN_RIGHT));
            // Stored trimmed so the next comparison ignores trailing spaces.
            lastHospital = currentHospital.trim();
          }
          // The last location's table is added after the loop; runFullReport calls this only when
          // there is at least one row, so dataTable is set by now.
          document.add(dataTable);
        } catch (DocumentException de) {
          // The error is only logged, with no message to the user, and null keeps the file out of
          // the viewer.
          logger.error(de);
          return null;
        } catch (IOException ioe) {
          logger.error(ioe);
          Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n "+
            ioe.getMessage()+"\nIf the error message indicates a disk full, re-run the report and save to a local drive.");
          return null;
        }
        // Reached only on the success path; closing finishes the PDF file.
        document.close();
        return fileName;
    }

    /**
     * Writes the summary as text in the same layout as the full CSV, under the base name
     * AbnResByHospSumm: three heading lines, the quoted column names locn_id, locn_name and
     * group_count, then one line per location; returns the full name, or null after an
     * IOException.
     */
    private String processSummaryCSVData() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        SimpleDateFormat labelledDate = new SimpleDateFormat("dd MMM yyyy");
        DecimalFormat deciform = new DecimalFormat("######.0##");
        String fileName = fileSelectionPanel.getSelectedDirectory()+System.getProperty("file.separator")+"AbnResByHospSumm"+
            "_"+Common.getDBMSUser().toUpperCase()+
            "_"+df.format(Common.today());
        String header0 = "Abnormal Results By Hospital Summary Report (run by "+Common.getDBMSUser()+" on "+timeStamp.format(Common.today())+")";
        String header1 = "For Test "+selectedTest.getTestCode().trim()+" "+selectedTest.getSubType().trim()+
              " Performed from "+df.format(dateSelectionPanel.getStartDate())+" To "+df.format(dateSelectionPanel.getFinishDate());
        String header2 = "And Test Results NOT Between "+deciform.format(lowResultField.getDoubleValue())+
              " And "+deciform.format(highResultField.getDoubleValue());
        TextFileLogger textFile = new TextFileLogger(fileName, "csv");
        // suppress quoting of column values
        data.setQuotedStringsSuppressed(true);
        try {
          // open the file
          textFile.open();
          // write header lines
          textFile.receive(header0);
          textFile.receive(header1);
          textFile.receive(header2);
          String header = "";
          for (int i=0;i<data.getColumnCount();i++) {
            header += "'"+data.getColumnName(i)+"' ,";
          }
          textFile.receiveLine(header);
          // now add rows
          for (int i=0;i<data.getRowCount();i++) {
            textFile.receiveLine(data.getRowAsString(i));
          }
          textFile.close();
          return textFile.getFullName();
        } catch (IOException ioe) {
          logger.error(ioe);
          Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n "+
            ioe.getMessage()+"\nIf the error message indicates a disk full, re-run the report and save to a local drive.");
        }
        return null;
    }

    /**
     * Summary counterpart of processFullData with the same order: PDF first, then CSV, then the
     * viewer is shown whatever the outcome.
     */
    private void processSummaryData() {
        FileViewerDialog fvd = new FileViewerDialog(this, true);
        fvd.initialise();
        if (generatePDFOutput.isSelected()) {
          String pdfFile = processSummaryPDFData();
          if (pdfFile != null) {
            fvd.setFileName(pdfFile);
          }
        }
        if (generateCSVOutput.isSelected()) {
          String csvFile = processSummaryCSVData();
          if (csvFile != null) {
            fvd.setFileName(csvFile);
          }
        }
        fvd.setVisible(true);
    }

    /**
     * Writes every location into one summary table with no page breaks between locations,
     * returning the file name, or null on an IOException.
     */
    private String processSummaryPDFData() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        Document document = new Document(PageSize.A4);
        PageA4Template template = new PageA4Template();
        String fileName = fileSelectionPanel.getSelectedDirectory()+System.getProperty("file.separator")+"AbnResByHospSumm"+
            "_"+Common.getDBMSUser().toUpperCase()+
            "_"+df.format(Common.today())+".pdf";
        try {
          PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));
          // set up the document metadata
          document.addTitle(template.getSiteName());
          document.addSubject("Abnormal Results By Hospital Summary Report");
          document.addKeywords("TEST");
          document.addCreator("Jordan Ellis");
          document.addAuthor(Common.getDBMSUser());
          document.addHeader("Expires", "0");
          // to correctly fill out the page header we need to know which
          // report and who is doing it
          template.setHeaders(new String[]{"Abnormal Results By Hospital Summary Report (run by "+Common.getDBMSUser()+
              " on "+timeStamp.format(Common.today())+")"});
          writer.setPageEvent(template);
          // open the document
          document.open();
          // now add rows
          Table dataTable = getSummaryTable();
          // Three cells per row, matching the three column labels in getSummaryTable.
          for (int i=0;i<data.getRowCount();i++) {
            Object locnIdValue = data.getValueAt(i, "locn_id");
            Object locnNameValue = data.getValueAt(i, "locn_name");
            Object groupCountValue = data.getValueAt(i, "group_count");
            dataTable.addCell(getCell(locnIdValue, Cell.ALIGN_LEFT));
            dataTable.addCell(getCell(locnNameValue, Cell.ALIGN_LEFT));
            dataTable.addCell(getCell(groupCountValue, Cell.ALIGN_RIGHT));
          }
          document.add(dataTable);
        } catch (DocumentException de) {
          // A DocumentException is only printed to standard error, so execution goes on to close
          // the document and return the file name.
          System.err.println(de.getMessage());
        } catch (IOException ioe) {
          logger.error(ioe);
          Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n "+
            ioe.getMessage()+"\nIf the error message indicates a disk full, re-run the report and save to a local drive.");
          return null;
        }
        document.close();
        return fileName;
    }

    /**
     * Builds an 8-point Helvetica cell whose text depends on the value's runtime type: null gives
     * an empty cell, Timestamp prints date and minutes as dd MMM yyyy HH:mm, java.sql.Date prints
     * the date only, and numbers use their own string form.
     */
    private Cell getCell(Object data, int alignment) throws BadElementException {
        SimpleDateFormat dateStamper = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat timeStamper = new SimpleDateFormat("dd MMM yyyy HH:mm");
        String cellText = "";
        if (data != null) {
          if (data instanceof String) {
            cellText = data.toString();
          } else if (data instanceof Integer) {
            Integer intData = (Integer)data;
            cellText += intData;
          } else if (data instanceof Double) {
            Double doubleData = (Double)data;
            // Doubles skip the ######.0## pattern used in headings, so 12 prints as 12.0 and a
            // value such as 0.0001 prints as 1.0E-4.
            cellText += doubleData;
          } else if (data instanceof Timestamp) {
            cellText += timeStamper.format((Timestamp)data);
          } else if (data instanceof Date) {
            cellText += dateStamper.format((Date)data);
          } else {
            // Any other type falls back to its toString.
            cellText = data.toString();
          }
        }
        Cell c = new Cell(new Phrase(cellText, FontFactory.getFont("Helvetica", 8, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    }

    /**
     * Builds the summary table with its title rows and column headers
     * @return the table ready for data rows
     * @throws com.lowagie.text.BadElementException
     * @throws com.lowagie.text.DocumentException
     */
    private Table getSummaryTable() throws BadElementException, DocumentException {
        // Builds a three-column table whose first rows are two grey, borderless, full-width title
        // cells giving the test, date range and result bounds, followed by the bold column labels.
        String[] columnLabels = new String[]{"Code", "Hospital", "Number of Tests"};
        // Relative widths summing to 100, set against a table width of 100 percent.
        int[] columnWidths = new int[]{25, 55, 20};
        Table dataTab = new Table(columnLabels.length);
        dataTab.setAutoFillEmptyCells(true);
        dataTab.setWidth(100f);
        dataTab.setPadding(3f);
        dataTab.setSpacing(0f);
        dataTab.setWidths(columnWidths);
        DecimalFormat deciform = new DecimalFormat("######.0##");
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
        // Heading dates use dd MMM yyyy here, unlike the yyyyMMdd form in the CSV headings.
        String header1 = "For Test "+selectedTest.getTestCode().trim()+" "+selectedTest.getSubType().trim()+
              " Performed from "+df.format(dateSelectionPanel.getStartDate())+" To "+df.format(dateSelectionPanel.getFinishDate());
        String header2 = "And Test Results NOT Between "+deciform.format(lowResultField.getDoubleValue())+
              " And "+deciform.format(highResultField.getDoubleValue());
        Cell cell1 = new Cell(new Phrase(header1,FontFactory.getFont("Helvetica", 12, Font.BOLD)));
        cell1.setHorizontalAlignment(Cell.ALIGN_CENTER);
        cell1.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        cell1.setLeading(10f);
        cell1.setColspan(columnLabels.length);
        cell1.setBorder(Rectangle.NO_BORDER);
        cell1.setBackgroundColor(new Color(192, 192, 192));
        dataTab.addCell(cell1);
        Cell cell2 = new Cell(new Phrase(header2,FontFactory.getFont("Helvetica", 12, Font.BOLD)));
        cell2.setHorizontalAlignment(Cell.ALIGN_CENTER);
        cell2.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        cell2.setLeading(10f);
        cell2.setColspan(columnLabels.length);
        cell2.setBorder(Rectangle.NO_BORDER);
        cell2.setBackgroundColor(new Color(192, 192, 192));
        dataTab.addCell(cell2);
        dataTab.setAlignment(Table.ALIGN_CENTER);
        // first fill out the headers
        for (int i = 0; i < columnLabels.length; i++) {
          dataTab.addCell(new Cell(new Phrase(columnLabels[i],FontFactory.getFont("Helvetica", 10, Font.BOLD))));
        }
        // Marks every row added so far, titles and labels together, as the header repeated at the
        // top of each page the table spans.
        dataTab.endHeaders();
        dataTab.setAlignment(Table.ALIGN_LEFT);
        // Cells are kept whole instead of being split across a page break.
        dataTab.setCellsFitPage(true);
        return dataTab;
    }

    /**
     * Same layout as getSummaryTable but with six data columns and a third title row naming the
     * location, so each location's table carries its own heading on every page it spans.
     */
    private Table getFullTable(String code, String name) throws BadElementException, DocumentException {
        String[] columnLabels = new String[]{"Sample", "Collected", "Patient", "Family Name", "Work Date", "Test Result"};
        int[] columnWidths = new int[]{15, 15, 10, 40, 10, 10};
        Table dataTab = new Table(columnLabels.length);
        dataTab.setAutoFillEmptyCells(true);
        dataTab.setWidth(100f);
        dataTab.setPadding(3f);
        dataTab.setSpacing(0f);
        dataTab.setWidths(columnWidths);
        DecimalFormat deciform = new DecimalFormat("######.0##");
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
        String header1 = "For Test "+selectedTest.getTestCode().trim()+" "+selectedTest.getSubType().trim()+
              " Performed from "+df.format(dateSelectionPanel.getStartDate())+" To "+df.format(dateSelectionPanel.getFinishDate());
        String header2 = "And Test Results NOT Between "+deciform.format(lowResultField.getDoubleValue())+
              " And "+deciform.format(highResultField.getDoubleValue());
        // Code and name are trimmed so padded database values leave no extra spaces in the
        // heading.
        String header3 = "Hospital "+code.trim()+" "+name.trim();
        Cell cell1 = new Cell(new Phrase(header1,FontFactory.getFont("Helvetica", 12, Font.BOLD)));
        cell1.setHorizontalAlignment(Cell.ALIGN_CENTER);
        cell1.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        cell1.setLeading(10f);
        cell1.setColspan(columnLabels.length);
        cell1.setBorder(Rectangle.NO_BORDER);
        cell1.setBackgroundColor(new Color(192, 192, 192));
        dataTab.addCell(cell1);
        Cell cell2 = new Cell(new Phrase(header2,FontFactory.getFont("Helvetica", 12, Font.BOLD)));
        cell2.setHorizontalAlignment(Cell.ALIGN_CENTER);
        cell2.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        cell2.setLeading(10f);
        cell2.setColspan(columnLabels.length);
        cell2.setBorder(Rectangle.NO_BORDER);
        cell2.setBackgroundColor(new Color(192, 192, 192));
        dataTab.addCell(cell2);
        Cell cell3 = new Cell(new Phrase(header3,FontFactory.getFont("Helvetica", 12, Font.BOLD)));
        cell3.setHorizontalAlignment(Cell.ALIGN_CENTER);
        cell3.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        cell3.setLeading(10f);
        cell3.setColspan(columnLabels.length);
        cell3.setBorder(Rectangle.NO_BORDER);
        cell3.setBackgroundColor(new Color(192, 192, 192));
        dataTab.addCell(cell3);
        dataTab.setAlignment(Table.ALIGN_CENTER);
        // first fill out the headers
        for (int i = 0; i < columnLabels.length; i++) {
          dataTab.addCell(new Cell(new Phrase(columnLabels[i],FontFactory.getFont("Helvetica", 10, Font.BOLD))));
        }
        dataTab.endHeaders();
        dataTab.setAlignment(Table.ALIGN_LEFT);
        dataTab.setCellsFitPage(true);
        return dataTab;
    }

    /**
     * Validation runs on the event thread before any thread starts, so its messages and field
     * updates stay on that thread; only a passing check starts a run.
     */
    private void runButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_runButtonActionPerformed
        boolean ok = checkFields();
        // run the report in a separate thread so the button can change colour etc...
        if (ok) {
          // The original background is kept so it can be restored after the run.
          final Color bg = runButton.getBackground();
          runButton.setText("Running...");
          // Disabling the button blocks a second run while the first is still working.
          runButton.setEnabled(false);
          runButton.setBackground(Color.RED);
          runButton.setForeground(Color.WHITE);
          // start the report
          Thread worker = new Thread() {
            @Override
            public void run() {
              // The query and file writing run off the event thread, which keeps the window
              // responsive and lets the button show its red running state.
              runReport();
              // Restoration is posted back to the event thread and is queued only after runReport
              // has returned.
              SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                  runButton.setBackground(bg);
                  runButton.setForeground(Color.BLACK);
                  runButton.setText("Run");
                  runButton.setEnabled(true);
                  repaint();
                }
              });
            }
          };
          worker.start();
        }
    }//GEN-LAST:event_runButtonActionPerformed

  /**
   * Counts the out-of-range results per location and, when any row comes back, writes the summary
   * files; otherwise tells the user nothing matched.
   */
  private void runSummaryReport() {
        // SQL BETWEEN includes both ends, so the date range covers both chosen days and a result
        // equal to a bound counts as normal: with bounds 3.5 and 5.0, 5.0 is left out while 5.1
        // and 3.4 are counted. Test code and sub-type pass through sqlText; the bounds are
        // concatenated as Double text.
        String sql = "select sample.locn_id, location.locn_name, count(*) as group_count\n"+
                " from sample,location,result\n"+
                " where result.test_id = '"+sqlText(selectedTest.getTestCode().trim())+"'"+
                " and result.sub_type = '"+sqlText(selectedTest.getSubType().trim())+"'"+
                " and result.work_date BETWEEN "+Common.getSQLDate(dateSelectionPanel.getStartDate())+
                " and "+Common.getSQLDate(dateSelectionPanel.getFinishDate())+
                " and result.result NOT BETWEEN "+
                lowResultField.getDoubleValue()+" and "+highResultField.getDoubleValue()+
                " and result.sample_id = sample.sample_id"+
                " and sample.locn_id = location.locn_id"+
                " group by sample.locn_id,locn_name"+
                " order by sample.locn_id";
        logger.debug(sql);
        SQLWrapper query = new SQLWrapper(Common.getConnection());
        query.executeQuery(sql);
        // addDataSet replaces the rows of an earlier run, so the data store holds only this run's.
        data.addDataSet(query.getData());
        // Column classes and labels are copied too, because the output writers look values up by
        // column name.
        data.setColumnClass(query.getColumnClasses());
        data.setColumnLabels(query.getColumnLabels());
        if (data.getRowCount()>0) {
          logger.debug("Selected "+data.getRowCount()+" rows of data.");
          processSummaryData();
          showDataButton.setEnabled(true);
        } else {
          Common.showMessage("Query returned no data for specified parameters.");
          showDataButton.setEnabled(false);
        }
  }

  /**
   * Lists each out-of-range result with sample, patient and location details, ordered by location,
   * and writes the full report files when any row comes back.
   */
  private void runFullReport() {
        // Both orderings start with sample.locn_id, which processFullPDFData needs to group rows
        // by location; only the second key follows the sort combo.
        String dataSortOrder = " order by sample.locn_id,sample.sample_id";
        if (dataSorterCombo.getSelectedIndex() == 0) {
          dataSortOrder = " order by sample.locn_id,sample.collected";
        }
        // These are inner joins, so a result whose sample has no location row, or whose source_id
        // matches no source.patient_id, is left out of the report.
        String sql = "select sample.locn_id, location.locn_name, sample.sample_id, sample.collected, sample.source_id, source.fam_name, source.d_o_b, result.work_date, result.result\n"+
                " from sample,location,result,source\n"+
                " where result.test_id = '"+sqlText(selectedTest.getTestCode().trim())+"'"+
                " and result.sub_type = '"+sqlText(selectedTest.getSubType().trim())+"'\n"+
                " and result.work_date BETWEEN "+Common.getSQLDate(dateSelectionPanel.getStartDate())+
                " and "+Common.getSQLDate(dateSelectionPanel.getFinishDate())+"\n"+
                " and result.result NOT BETWEEN "+
                lowResultField.getDoubleValue()+" and "+highResultField.getDoubleValue()+"\n"+
                " and result.sample_id = sample.sample_id\n"+
                " and sample.locn_id = location.locn_id\n"+
                " and source.patient_id = sample.source_id\n"+
                dataSortOrder;
        logger.debug(sql);
        SQLWrapper query = new SQLWrapper(Common.getConnection());
        query.executeQuery(sql);
        data.addDataSet(query.getData());
        data.setColumnClass(query.getColumnClasses());
        data.setColumnLabels(query.getColumnLabels());
        if (data.getRowCount()>0) {
          processFullData();
          showDataButton.setEnabled(true);
        } else {
          Common.showMessage("Query returned no data for specified parameters.");
        }
  }

  /**
   * Doubles each single quote so the value stays inside its quoted SQL literal, e.g. O'B becomes
   * O''B; the argument must not be null.
   */
  private static String sqlText(String value) {
        return value.replace("'", "''");
  }

  /**
   * Runs on the worker thread; the Run Full Report check box picks between the two report kinds.
   */
  private void runReport() {
        if (fullReportSelector.isSelected()) {
          runFullReport();
        } else {
          runSummaryReport();
        }
    }

    private void quitButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_quitButtonActionPerformed
        // Quit and closing the window both go to the inherited cleanup.
        cleanup();
    }//GEN-LAST:event_quitButtonActionPerformed

    private void showDataButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_showDataButtonActionPerformed
    }//GEN-LAST:event_showDataButtonActionPerformed

    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        cleanup();
    }//GEN-LAST:event_formWindowClosing

    /**
     * Leaving the test panel overwrites both bounds with the selected test's normal range, even
     * when values were typed, so the test should be chosen before the bounds are edited; e.g. a
     * test with range 3.5 to 5.0 sets low 3.5 and high 5.0.
     */
    private void testSelectionPanelFocusLost(FocusEvent evt) {//GEN-FIRST:event_testSelectionPanelFocusLost
      logger.trace("test panel lost focus");
      System.out.println("test panel lost focus");
      if (testSelectionPanel.getSelectedTest() != null) {
        lowResultField.setValue(testSelectionPanel.getSelectedTest().getMinNormalValue());
        highResultField.setValue(testSelectionPanel.getSelectedTest().getMaxNormalValue());
      }
    }//GEN-LAST:event_testSelectionPanelFocusLost

    private void resultsRangePanelFocusGained(FocusEvent evt) {//GEN-FIRST:event_resultsRangePanelFocusGained
        System.out.println("results panel gained focus");
    }//GEN-LAST:event_resultsRangePanelFocusGained

    private void resultsRangePanelFocusLost(FocusEvent evt) {//GEN-FIRST:event_resultsRangePanelFocusLost
        System.out.println("results panel lost focus");
    }//GEN-LAST:event_resultsRangePanelFocusLost

    private void lowResultFieldFocusGained(FocusEvent evt) {//GEN-FIRST:event_lowResultFieldFocusGained
      // Only an empty low field triggers the fill, and then both bounds are set, replacing any
      // typed high value; with no test selected nothing changes.
      if (lowResultField.getDoubleValue() == null) {
        Test queryTest = testSelectionPanel.getSelectedTest();
        if (queryTest != null) {
          lowResultField.setValue(queryTest.getMinNormalValue());
          highResultField.setValue(queryTest.getMaxNormalValue());
        }
      }
    }//GEN-LAST:event_lowResultFieldFocusGained

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
      // With no arguments, logging and application settings are read from log4j.properties and
      // testLabdbms.conf in the user's home directory; with any argument neither is configured
      // here.
      if (args.length == 0) {
        String home = System.getProperty("user.home");
        PropertyConfigurator.configure(home+"/log4j.properties");
        Common.build(home+"/testLabdbms.conf");
      }
      // create and display the form
      AbnormalResultsByHospitalReport form = new AbnormalResultsByHospitalReport();
      // initialise applies the defaults and shows the form.
      form.initialise();
    }

}
