package org.bratezo.LabMaster.reports;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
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
import java.sql.Date;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.TestIDField;
import org.bratezo.LabMaster.dbms.QCAndStandardsData;
import org.bratezo.LabMaster.dbms.ReportControls;
import org.bratezo.LabMaster.dbms.SystemParameters;
import org.bratezo.LabMaster.reports.templates.PageA3LandscapeTemplate;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileSelectorField;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.TextFileLogger;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledDateField;

/**
 * This form uses ITEXT to draw a PDF worklist file for a test and
 * writes a matching instrument text file.
 *
 * Standards and quality controls are positioned at the start, at the end
 * or interleaved with the sample rows, as set by the report control
 * record for the test. The paper size (A4 or A3 landscape) comes from
 * the system parameters.
 */
public class LinearWorklist extends MemoryWindow {

   private static Logger logger = Logger.getLogger(LinearWorklist.class.
      getName());
   private DataStore data = new DataStore();
   private ReportControls repData = null;
   private Table dataTable = null; // The itext table.
   private int absRowCount = 0; // Total rows added to report.
   private int STDStartPos = 0; // Index of the next standard to insert.
   private int BetweenQCCount = 0; // Current count of rows between quality controls.
   private int BetweenSTDCount = 0; // Current count of rows between standards.
   private int QCStartPos = 0; // Index of the next quality control to insert.
   private TextFileLogger instrumentFile;

   private String STDPrefix = null;
   private String QCPrefix = null;
   private String paperSize = null;

   private javax.swing.JPanel buttonPanel;
   private javax.swing.JPanel dateRangePanel;
   private org.bratezo.util.labelledDateField endDateField;
   private org.bratezo.util.FileSelectorField fileSelectorField1;
   private javax.swing.JButton quitButton;
   private javax.swing.JButton runButton;
   private javax.swing.JButton showDataButton;
   private org.bratezo.util.labelledDateField startDateField;
   private org.bratezo.util.basicField testDescriptionField;
   private org.bratezo.LabMaster.dbdata.TestIDField testIDField;
   private javax.swing.JPanel testPanel;
   
   /** Creates new form LinearWorklist */
   public LinearWorklist() {
      initComponents();
   }

   private boolean checkFields() {

      if (!startDateField.verifySelf()) {
         Common.showMessage(this, startDateField.getDialogTitle(),
            startDateField.getDialogMessage());
         return false;
      }
      if (!endDateField.verifySelf()) {
         Common.showMessage(this, endDateField.getDialogTitle(),
            endDateField.getDialogMessage());
         return false;
      }

      if (!testIDField.verifySelf()) {
         Common.showMessage(this, testIDField.getDialogTitle(), testIDField.
            getDialogMessage());
         return false;
      }

      if (startDateField.getDate().after(endDateField.getDate())) {
         Common.showMessage(this, "Incorrect Date Order",
            "Your 'FROM' date is after your 'TO' date.");
         return false;
      }

      return true;
   }

   /**
    * Returns a cell with string data for a field name given.
    * Uses transform of date to dd-MMM-yyyy to save report space.
    * The caller adds the returned cell to the dataTable.
    *
    * Uses Helvetica font and fixed size of 8, with the given alignment.
    */
   private Cell getCell(int row, String columnName, int alignment) throws
      BadElementException {
      SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
      String cellText = "";

      // Columns are matched by name without regard to case. If no column matches, the cell is left
      // blank, and if two match, the last one wins.
      for (int i = 0; i < data.getColumnCount(); i++) {
         if (data.getColumnName(i).equalsIgnoreCase(columnName)) {
            Object o = data.getValueAt(row, i);
            if (o == null) {
               cellText = "";
            } else if ( (o instanceof java.sql.Date) ||
                        (o instanceof java.sql.Timestamp)) {
               // Date not String.
               cellText = df.format(o);
            } else {
               cellText = o.toString().trim();
            }
         }
      }

      Cell c = new Cell(new Phrase(cellText,
                                   FontFactory.getFont(FontFactory.HELVETICA,8,Font.NORMAL)));
      c.setHorizontalAlignment(alignment);
      return c;
   }

   /**
    * Returns a cell with string data for the object given.
    *
    * Uses Helvetica font and fixed size of 8, with the given alignment.
    */
   private Cell getCell(Object data, int alignment) throws BadElementException {
      String cellText = "";

      // There is a toString() method on each class of Integer,etc.
      if (data instanceof String) {
         cellText = data.toString();
      } else if (data instanceof Integer) {
         cellText += ((Integer)data).intValue();
      } else if (data instanceof Double) {
         cellText += ((Double)data).doubleValue();
      } else {
         cellText = data.toString();
      }

      Cell c = new Cell(new Phrase(cellText,
                                   FontFactory.getFont(FontFactory.HELVETICA,8,Font.NORMAL)));
      c.setHorizontalAlignment(alignment);
      return c;
   }

   /**
    * Adds a footer at the end
    * of the pdf document
    */

   private Paragraph addFooter(){
      Paragraph p= new Paragraph();
      p.setIndentationLeft(108);

      p.add(new Paragraph(""));       // Spacer lines.
      p.add(new Paragraph(""));
      p.add(new Paragraph("Reagent Batch:"));
      p.add(new Paragraph(""));
      p.add(new Paragraph ("Analyst:                       "));
      p.add(new Paragraph(""));
      p.add(new Paragraph ("Accepted:                       "));
      p.add(new Paragraph(""));
      p.add(new Paragraph ("Verified:                       "));


      return p;
   }

   /**
    * Writes cells to an internal iText table for a data row,
    * when the type of column is unknown. It actually uses a DataStore
    * to allow the data types to be handled directly from the db.
    *
    * The offsets of all columns are fixed here. This routine cannot
    * be used for any other table.
    */
   private void doPDFWrite(int row) throws BadElementException {
      // Work data is from the global DataStore.

      dataTable.addCell(getCell(row,"sample_id",Cell.ALIGN_LEFT));
      dataTable.addCell(getCell(row,"sub_type",Cell.ALIGN_LEFT));
      dataTable.addCell(getCell(row,"source_id",Cell.ALIGN_LEFT));
      dataTable.addCell(getCell(row,"fam_name",Cell.ALIGN_LEFT));
      dataTable.addCell(getCell(row,"sex",Cell.ALIGN_CENTER));
      dataTable.addCell(getCell(row,"d_o_b",Cell.ALIGN_LEFT));
      // The position column shows absRowCount plus one, so the first row written is numbered 1.
      // absRowCount is increased only after this call.
      dataTable.addCell(getCell(absRowCount+1,Cell.ALIGN_RIGHT)); // From zero.
   }

   /**
    * Writes cells to an internal iText table for a standard or
    * control, where the data is passed from a type object.
    *
    * The row here is the absolute value (1st, 2nd, 3rd, etc)
    */
   private void doPDFWrite(String type, Integer sequenceNumber, String description,
                           Double dataValue, int absRowCount) throws
      BadElementException {
      DecimalFormat df = new DecimalFormat("######0.0###");

      // The dataTable is the global internal iText table
      String typeString = type + " " + sequenceNumber.intValue()+" ";
      // The pattern shows at least one and at most four decimals, for example 12.5 becomes "12.5"
      // and 3.14159 becomes "3.1416".
      String valString  ="Value=" + df.format(
         dataValue)+"";
      dataTable.addCell(getCell(typeString, Cell.ALIGN_RIGHT));
      dataTable.addCell(getCell("", Cell.ALIGN_LEFT));
      dataTable.addCell(getCell(description,
                                Cell.ALIGN_LEFT));
      dataTable.addCell(getCell("", Cell.ALIGN_LEFT));
      dataTable.addCell(getCell("", Cell.ALIGN_LEFT));
      dataTable.addCell(getCell(valString,Cell.ALIGN_RIGHT));
      // The absRowCount parameter hides the field. The caller passes the field's value, so the
      // position column matches sample rows.
      dataTable.addCell(getCell(absRowCount + 1, Cell.ALIGN_RIGHT));
   }

   private void initComponents() {
      dateRangePanel = new JPanel();
      startDateField = new labelledDateField();
      endDateField = new labelledDateField();
      testPanel = new JPanel();
      testIDField = new TestIDField();
      testDescriptionField = new basicField();
      fileSelectorField1 = new FileSelectorField();
      buttonPanel = new JPanel();
      runButton = new JButton();
      quitButton = new JButton();
      showDataButton = new JButton();

      setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
      setTitle("Linear Worklist Form");
      addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent evt) {
            formWindowClosing(evt);
         }
      });

      dateRangePanel.setBorder(BorderFactory.createEtchedBorder());

      startDateField.setLabel("From Date");
      startDateField.setMandatoryDataEntry(true);

      endDateField.setLabel("To Date");
      endDateField.setMandatoryDataEntry(true);

      GroupLayout dateRangePanelLayout = new GroupLayout(dateRangePanel);
      dateRangePanel.setLayout(dateRangePanelLayout);
      dateRangePanelLayout.setHorizontalGroup(
         dateRangePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, dateRangePanelLayout.createSequentialGroup().addGap(39, 39, 39).addComponent(startDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 236, Short.MAX_VALUE).addComponent(endDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(84, 84, 84))
      );
      dateRangePanelLayout.setVerticalGroup(
         dateRangePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, dateRangePanelLayout.createSequentialGroup().addContainerGap(20, Short.MAX_VALUE).addGroup(dateRangePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(startDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(endDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap())
      );

      testPanel.setBorder(BorderFactory.createEtchedBorder());

      testIDField.setDisplayField(testDescriptionField);
      testIDField.setMandatoryDataEntry(true);

      GroupLayout testPanelLayout = new GroupLayout(testPanel);
      testPanel.setLayout(testPanelLayout);
      testPanelLayout.setHorizontalGroup(
         testPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(testPanelLayout.createSequentialGroup().addContainerGap().addComponent(testIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(testDescriptionField, GroupLayout.DEFAULT_SIZE, 556, Short.MAX_VALUE).addContainerGap())
      );
      testPanelLayout.setVerticalGroup(
         testPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, testPanelLayout.createSequentialGroup().addContainerGap(20, Short.MAX_VALUE).addGroup(testPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(testDescriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(testIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap())
      );

      fileSelectorField1.setLabel("Output to files with name");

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

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(dateRangePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(fileSelectorField1, 0, 0, Short.MAX_VALUE).addContainerGap()).addComponent(testPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(buttonPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 753, Short.MAX_VALUE)
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(dateRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(testPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(fileSelectorField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap())
      );

      pack();
   }

   @Override
   public void initialise() {

      super.initialise();

      // The start date defaults to one day before today and the end date to today.
      Date today = new Date(System.currentTimeMillis());
      Date yesterday = new Date(today.getTime() +
                                Common.getDateDifference( -1));

      startDateField.setDate(yesterday);
      endDateField.setDate(today);

      startDateField.setVerifier();
      endDateField.setVerifier();

      testIDField.setMandatoryDataEntry(true);
      testIDField.setVerifier();

      fileSelectorField1.setDefaultDirectory(Common.getReportDirectory());

      STDPrefix = SystemParameters.getSampleStandardsPrefix();
      QCPrefix = SystemParameters.getSampleQCPrefix();

      //get paper size parameter
	  paperSize = SystemParameters.getWorklistPaperSize();

      showDataButton.setVisible(false);

      setVisible(true);

   }

   /**
    * The data table is a global for al methods here.
    * This routine sets up a static part - ie the first table line
    * and column labels. The rest of it is built dynamically.
    *
    * The labels are held in an array.
    */
   private void initialiseDataTable() throws BadElementException,
      DocumentException {

      SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
      String header2 = "For samples logged between " +
         dt1.format(startDateField.getDate()) + " and " +
         dt1.format(endDateField.getDate());

      String[] columnLabels = {"Sample", "Type", "Patient", "Family Name",
         "Sex", "D.O.B.", "Pos"};

      dataTable = new Table(columnLabels.length);
      dataTable.setAutoFillEmptyCells(true);
	// For A4 the table fills the page width. On any other paper size, where the page is A3
	// landscape, it takes half the width.
	if(paperSize.equalsIgnoreCase("A4")){
				dataTable.setWidth(100);
				}else{
	dataTable.setWidth(50);
	}
      dataTable.setPadding(3);
      dataTable.setSpacing(0);
      // These relative widths must stay in step with columnLabels and with the seven cells that
      // each doPDFWrite adds per row.
      dataTable.setWidths(new int[] {10, 5, 10, 20, 5, 9, 5});

      Cell cell = new Cell(new Phrase(header2,
                                      FontFactory.getFont(FontFactory.HELVETICA,10,Font.BOLD)));
      cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
      cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
      cell.setLeading(25);
      // The date-range banner spans all columns and sits above the column labels, so both repeat
      // as headers on each page.
      cell.setColspan(columnLabels.length);
      cell.setBorder(Cell.NO_BORDER);
      cell.setBackgroundColor(new Color(0xC0C0C0));
      dataTable.addCell(cell);

      dataTable.setAlignment(Cell.ALIGN_CENTER);

      for (int i = 0; i < columnLabels.length; i++) {
         dataTable.addCell(new Cell(new Phrase(columnLabels[i],
                                               FontFactory.getFont(FontFactory.HELVETICA,10,Font.BOLD))));
      }

      // Rows added before endHeaders form the header block that iText repeats on every page the
      // table continues onto.
      dataTable.endHeaders();
      dataTable.setAlignment(Cell.ALIGN_LEFT);
      dataTable.setCellsFitPage(true);
   }

   /**
    * This routine writes standards and quality controls to
    * the dataTable. Nearly all of the work is done in the
    * doPDFWrite routine and this one controls the number of
    * entries written to the table.
    *
    * The start position for standards and QCs is the absolute
    * count of rows, starting from 0.
    */
   private void insertQualityControls(ArrayList<QCAndStandardsData> qcData) throws
      BadElementException {
      int rowsInserted = 0;

      // When block repeat is "Y", every control is written in list order, each taking its own row
      // position. An empty list writes nothing and adds 0 to the counters.
      if (repData.getQCBlockRepeat().equalsIgnoreCase("Y")) {
         // Repeat all
         Iterator it = qcData.iterator();
         while (it.hasNext()) {
            QCAndStandardsData qcdata = (QCAndStandardsData) it.next();
            doPDFWrite(QCPrefix, qcdata.getSequenceNumber(), qcdata.getDescription(),
                       qcdata.getDataValue(), absRowCount);
            // Write QC to instrument file
            writeToFile(QCPrefix + "_" + qcdata.getSequenceNumber() + "_" +
                        qcdata.getDataValueAsString(), "0", Common.today(), QCPrefix);
            // absRowCount advances once per written row, so the "Pos" column and later
            // start-position checks both see the controls.
            absRowCount++;
         }
         rowsInserted = qcData.size();
      } else if (!qcData.isEmpty()) {
         // In single mode one control is written per insertion, and the controls are taken in
         // turn. QCStartPos wraps to 0 after the last one, so 3 controls are used in the order 0,
         // 1, 2, 0, 1 and so on. An empty list writes nothing.
         QCAndStandardsData qcdata = qcData.get(QCStartPos);
         doPDFWrite(QCPrefix, qcdata.getSequenceNumber(), qcdata.getDescription(),
                    qcdata.getDataValue(), absRowCount);
         // Write QC to instrument file
         writeToFile(QCPrefix + "_" + qcdata.getSequenceNumber() + "_" +
                     qcdata.getDataValueAsString(), "0", Common.today(), QCPrefix);
         rowsInserted = 1;
         absRowCount++;
         // Update to next position controls.
         QCStartPos++;
         if (QCStartPos >= qcData.size()) {
            QCStartPos = 0;
         }
      }

      // The QC position mode decides whether rows written by a QC block count toward the QC
      // interval. "S" and "A" include them, and any other value leaves the QC counter counting
      // only rows outside QC blocks.
      if (repData.getQCAbsolutePosition().equalsIgnoreCase("S") ||
          repData.getQCAbsolutePosition().equalsIgnoreCase("A")) {
         BetweenQCCount += rowsInserted;
      }

      // The standards position mode works the same way for standards. "Q" and "A" let QC rows
      // count toward the next standards insertion.
      if (repData.getSTDAbsolutePosition().equalsIgnoreCase("Q") ||
          repData.getSTDAbsolutePosition().equalsIgnoreCase("A")) {
         BetweenSTDCount += rowsInserted;
      }
   }

   private void insertStandards(ArrayList<QCAndStandardsData> stdData) throws
      BadElementException {

      int rowsInserted = 0;

      // When block repeat is "Y", every standard is written in list order, each taking its own row
      // position. An empty list writes nothing.
      if (repData.getSTDBlockRepeat().equalsIgnoreCase("Y")) {
         // Repeat all
         Iterator it = stdData.iterator();
         while (it.hasNext()) {
            QCAndStandardsData qcdata = (QCAndStandardsData) it.next();
            doPDFWrite(STDPrefix, qcdata.getSequenceNumber(), qcdata.getDescription(),
                       qcdata.getDataValue(), absRowCount);

            // Write Standards to instrument file
            writeToFile(STDPrefix + "_" + qcdata.getSequenceNumber() + "_" +
                        qcdata.getDataValueAsString(), "0", Common.today(), STDPrefix);
            absRowCount++;
         }

         rowsInserted = stdData.size();

      } else if (!stdData.isEmpty()) {
         // In single mode one standard is written per insertion, and STDStartPos cycles through
         // the list and wraps to 0. An empty standards list writes nothing.
         QCAndStandardsData qcdata = stdData.get(STDStartPos);
         doPDFWrite(STDPrefix, qcdata.getSequenceNumber(), qcdata.getDescription(),
                    qcdata.getDataValue(), absRowCount);
         // Write Standards to instrument file
         writeToFile(STDPrefix + "_" + qcdata.getSequenceNumber() + "_" +
                     qcdata.getDataValueAsString(), "0", Common.today(), STDPrefix);
         rowsInserted = 1;
         absRowCount++;
         // Update to next position for standards.
         STDStartPos++;
         if (STDStartPos >= stdData.size()) {
            STDStartPos = 0;
         }
      }

      // Increment counts.
      if (repData.getQCAbsolutePosition().equalsIgnoreCase("S") ||
          repData.getQCAbsolutePosition().equalsIgnoreCase("A")) {
         BetweenQCCount += rowsInserted;
      }

      // Standards rows count toward their own interval only when the standards position mode is
      // "Q" or "A". Any such rows added here are cleared by the caller's reset before the next
      // sample.
      if (repData.getSTDAbsolutePosition().equalsIgnoreCase("Q") ||
          repData.getSTDAbsolutePosition().equalsIgnoreCase("A")) {
         BetweenSTDCount += rowsInserted;
      }
   }

   private void processData() {
      // The DataStore must already contain the data for display.

      // Need to write standards and QCs into the
      // table at given interleaf locations. If specified.
      absRowCount = 0;
      STDStartPos = 0;
      BetweenQCCount = 0;
      BetweenSTDCount = 0;
      QCStartPos = 0;
      String pdfFileName = "";

      SimpleDateFormat dt = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");
      SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

      Document document = null;
      // At this point, build the template object for writes.
	  	if(paperSize.equalsIgnoreCase("A4")){
				document = new Document(PageSize.A4);
				}else{
	   document = new Document(PageSize.A3.rotate());
	   }
      PageA3LandscapeTemplate events = new PageA3LandscapeTemplate();

      // Lookup the repcontrol values
      repData = ReportControls.selectByTestID(testIDField.getText());

      // The report stops before any file is created when there is no report control record,
      // because it supplies every placement setting used below.
      if (repData == null) {
         Common.showMessage(this, "No Report Control",
                            "The report cannot be run for test " +
                            testIDField.getText() +
                            " as there is no report control record.\n" +
                            "Without this record, placement of standards " +
                            "and controls cannot be determined.");
         return;
      }

      // Work out the qc and standards data - can have more than one.
      ArrayList<QCAndStandardsData> qcData = QCAndStandardsData.selectByTestIDAndDataType(
         testIDField.getText(), "Q");
      ArrayList<QCAndStandardsData> stdData = QCAndStandardsData.selectByTestIDAndDataType(
         testIDField.getText(), "S");

      // Write file
      try {
         // Create instrument file
         String outputFileBase = fileSelectorField1.getSelectedDirectory() +
            java.lang.System.getProperty("file.separator") +
            "LinearWorklist" + "_" + testIDField.getText() + "_" +
            Common.getDBMSUser().toUpperCase() + "_" +
            df.format(Common.today());
         instrumentFile = new TextFileLogger(outputFileBase, "txt");
         pdfFileName = outputFileBase + ".pdf";

         // step 2
         PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(
            pdfFileName));

         // step 3: we add some meta information to the PDF
         document.addTitle(events.getSiteName());
         document.addSubject("Linear Worklist Report");
         document.addKeywords("NNS WORKLIST");
         document.addCreator("Alex Sample");
         document.addAuthor(org.bratezo.LabMaster.Common.getDBMSUser());
         // Expire the document immediately.
         document.addHeader("Expires", "0");

         // step 4: we add the data grids to new pages with headers and footers

         String header1 = "Worklist for " + testIDField.getText() + " " +
            testDescriptionField.getText() +
            " Run On " + dt.format(org.bratezo.LabMaster.Common.today());
         String footer1 = "Reagent Batch:                    " +
            "Analyst:                    " +
            "Accepted:                    " +
            "Verified:";

         // Set the header and footer text elements.
         events.setHeaders(new String[] {header1});
         events.setFooters(new String[] {footer1});
         writer.setPageEvent(events);

         // The document must be opened after the page events are set, so the first page already
         // gets the header and footer.
         document.open();
         // Initialise the table with column labels for the data fetch results
         initialiseDataTable();
         // Output the results as DataStore rows.
         int rowCounter = 0;
         for (int i = 0; i < data.getRowCount(); i++) {
            // Millions of Interleave options.

            if (repData.getSTDStartPosition().intValue() == absRowCount) {
               // Add at start of run
               BetweenSTDCount = 0;
               insertStandards(stdData);
            }

            if (repData.getQCStartPosition().intValue() == absRowCount) {
               // Add at start of run
               BetweenQCCount = 0;
               insertQualityControls(qcData);
            }

            // Insert the data.
            doPDFWrite(i);

            // Write Samples to instrument file
            writeToFile( (String) data.getValueAt(i, "sample_id"),
                        (String) data.getValueAt(i, "sub_type"),
                        (Date) data.getValueAt(i, "work_date"), "SAMPLE");
            absRowCount++;
            BetweenQCCount++;
            BetweenSTDCount++;

            // This test runs after every sample row. A repeat count of 0 or 1 therefore inserts
            // standards after each sample, and the counter is reset here rather than inside
            // insertStandards.
            if (BetweenSTDCount >= repData.getSTDRepeatCount().intValue()
                ) {
               // Add into the table, keeping track of number of
               // offset of the standards used.
               BetweenSTDCount = 0;
               insertStandards(stdData);
            }

            // The QC check runs after the standards check. When both intervals fall due on the
            // same row, the standards are written first and, if the QC position mode counts them,
            // they add to BetweenQCCount before the reset.
            if (BetweenQCCount >= repData.getQCRepeatCount().intValue()
                ) {
               // Add into the table, keeping track of number of
               // offset of the quality controls used.
               BetweenQCCount = 0;
               insertQualityControls(qcData);
            }

            rowCounter++;
         }

         // Standards and QCs

         if (repData.getSTDAtEndRun().equalsIgnoreCase("Y")) {
            insertStandards(stdData);
         }

         if (repData.getQCAtEndRun().equalsIgnoreCase("Y")) {
            insertQualityControls(qcData);
         }

         logger.trace("Sent " + absRowCount +
                      " lines (including standards and QC data) to document.");
         // The table is added only once every row has been built, so the whole worklist is held in
         // memory until this point.
         document.add(dataTable);
         
        
      } catch (DocumentException de) {
         logger.error(de);
      } catch (java.io.IOException ioe) {
         logger.error(ioe);
         Common.showMessage(this, "Report Failure",
                            "An error has occurred in generating the report - system message is \n " +
                            ioe.getMessage() + "\n" +
                            "If the error message indicates a disk full, " +
                            "re-run the report and save to a local drive." );
         return;
      }
      // The document is closed outside the try, so it runs after a DocumentException too, but not
      // after an IOException, which returns early.
      document.close();
      
      instrumentFile.close();

      FileViewerDialog fvd = new FileViewerDialog(this, true);
      fvd.initialise();
      // The viewer receives the PDF name and then the text file name. Both go to the same setter,
      // so the later call is the one that stays in effect.
      fvd.setFileName(pdfFileName);
      fvd.setFileName(instrumentFile.getFullName());
      fvd.setVisible(true);

   }

   private void quitButtonActionPerformed(java.awt.event.ActionEvent evt) {
      cleanup();
   }

   private void runButtonActionPerformed(java.awt.event.ActionEvent evt) {
      boolean ok = checkFields();
      if (ok) {
         final java.awt.Color bg = runButton.getBackground();
         runButton.setText("Running...");
         runButton.setEnabled(false);
         runButton.setBackground(Color.red);
         runButton.setForeground(Color.white);

         // The report runs off the event thread so the window stays responsive. The button is
         // restored through invokeLater because Swing components must be changed on the event
         // thread.
         final Thread worker = new Thread() {
            public void run() {
               runReport(); // the retrieval and generation of PDF
               // the runnable task to run in the awt thread.
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     runButton.setBackground(bg);
                     runButton.setForeground(Color.black);
                     runButton.setText("Run");
                     runButton.setEnabled(true);
                     repaint();
                  }
               });
            }
         };
         worker.start();

      }
   }

   private void runReport() {
      try {
         // The commit ends any open transaction before the temporary table is dropped and rebuilt.
         Common.getConnection().commit();
      } catch (SQLException ex) {
         logger.error(ex);
      }
      SQLWrapper query = new SQLWrapper(Common.getConnection());
      boolean firstPassFoundData = false;
      // Extract the worklist data into a temporary table.

      String tempTableName = "worklist2";

      String sql =
         "select result.test_id, result.sample_id, result.sub_type, result.work_date, "
         + "result.source_id, source.fam_name, source.sex, source.d_o_b "
         + "from result,source "
         + "where result.work_date "
         + "BETWEEN "
         + Common.getSQLDate(startDateField.getDate())
         + " and "
         + Common.getSQLDate(endDateField.getDate())
         + " and " + "  result.test_id = "
         + "'" + testIDField.getText().replace("'", "''") + "'"
         + " and " + "  source.patient_id = result.source_id"
         + " and " + "  result.result is NULL "
         + " and " + "  result.clin_code is NULL";

      sql=org.bratezo.LabMaster.Common.createTempTableForQuery(sql,tempTableName);
      logger.debug(sql);

      //Does not matter if fails here.
      org.bratezo.LabMaster.Common.executeSQL("drop table IF EXISTS " + tempTableName);

      logger.trace("Starting main query extract.");
      int retries = 0;
      boolean tableCreationSuccess = false;
      // Creation is tried at most 3 times. Success needs both the create statement and a count
      // read from the temp table.
      while (retries < 3) {
         boolean okk = false;
         okk = org.bratezo.LabMaster.Common.executeSQL(sql);

         okk = okk && query.executeQuery("select count(*) from " + tempTableName);
         if (!okk) {
            try {
               Common.getConnection().commit();
               retries++;
               continue;
            } catch (SQLException sex) {
               logger.warn(sex);
               Common.showMessage(this, "Temp Table Creation Warning",
                     "Attempt to commit data on database generated the following message:\n" +
                     sex.getMessage() + "\n" +
                     "Please report this message to your site support person.");
                     return;
               
            }
         } else {
            Vector rows = query.getData();

            for (int i = 0; i < rows.size(); i++) {
               Vector result = (Vector) rows.elementAt(i);
               Object o = result.elementAt(0);
               if (o == null)
                  continue;
               if (o instanceof Number) {
                  Integer count = ((Number) o).intValue();
                  logger.trace("Fetched " + count + " rows from " + tempTableName);
               }
            }

            tableCreationSuccess = true;
            break;
         }
      }

      if (!tableCreationSuccess) {

         Common.showMessage(this, "Temp Table Creation Failure",
                            "Failed to create temp table for report data, cannot run.");
         return;
      }

      logger.trace("Finished main query extract.");

      // Split the query into sub type 0 samples and all other samples.

      String firstQuery = "select * from " + tempTableName + "\n" +
         " where sub_type = '0'\n" +
         " order by test_id,sample_id,sub_type\n";

      String secondQuery = "select * from " + tempTableName + "\n" +
         " where sub_type != '0'\n" +
         " order by test_id,sample_id,sub_type\n";

      // =================================================================
      logger.debug(firstQuery);
      logger.trace("Starting extract for sub types of 0.");
      query.executeQuery(firstQuery);
      logger.trace("Finished extract for sub types of 0.");
      data.deleteAllRows();

      if (query.getData() != null) {
         logger.trace("First pass found " + query.getData().size() + " rows");
         data.addDataSet(query.getData());
         data.setColumnClass(query.getColumnClasses());
         data.setColumnLabels(query.getColumnLabels());
         firstPassFoundData = true;
      } else {
         logger.trace("First pass for sub-type 0 found NO rows");
      }

      // =================================================================

      logger.debug(secondQuery);
      logger.trace("Starting extract for sub types other than 0.");
      query.executeQuery(secondQuery);
      logger.trace("Finished extract for sub types other than 0.");

      if (query.getData() != null) {
         logger.trace("Second pass for non-zero sub types found " +
                      query.getData().size() + " rows");
         if (query.getData().size() > 0) {
            data.appendDataSet(query.getData());
            // Column classes and labels come from the second query only when the first query set
            // none. Both queries select the same columns from the same table.
            if (!firstPassFoundData) {
               data.setColumnClass(query.getColumnClasses());
               data.setColumnLabels(query.getColumnLabels());
            }
         }
      }

      if (data.getRowCount() > 0) {
         logger.trace("Starting report process at " + org.bratezo.LabMaster.Common.today());
         processData();
         logger.trace("Finished report process at " + org.bratezo.LabMaster.Common.today());
         showDataButton.setEnabled(true);
      } else {
         org.bratezo.LabMaster.Common.showMessage(
            "Query returned no data for specified parameters.");
      }
   }

   private void formWindowClosing(java.awt.event.WindowEvent evt) {
      cleanup();
   }

   private void showDataButtonActionPerformed(java.awt.event.ActionEvent evt) {
      /**@todo add data show viewer */
   }

   public static void main(String[] args) {
      // Check for the ones w/o arguments - use a default
      // in the user home dir.
      if (args.length == 0) {
         String home = java.lang.System.getProperty("user.home");
         org.apache.log4j.PropertyConfigurator.configure(home + "/log4j.properties");
         org.bratezo.LabMaster.Common.build(home + "/QLD_TEST/qld_dbms.conf");

      }
      LinearWorklist form = new LinearWorklist();
      form.initialise();
   }

   private void writeToFile(String sampleID, String subType, Date today,
                            String controlFlag) {

      SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

      String line = "";

      // Samples and controls give the same quoted four-field line: id, test, sub type and date as
      // yyyyMMdd. For controls the "id" is prefix_sequence_value and the sub type is "0".
      if (controlFlag.equalsIgnoreCase("SAMPLE")) {
         line =
            "\"" + sampleID.trim() + "\"," + "\"" + testIDField.getText() +
            "\"," + "\"" + subType.trim() + "\"," + "\"" + df.format(today) + "\"";
      } else {
         line =
            "\"" + sampleID.trim() + "\"," + "\"" + testIDField.getText() +
            "\"," + "\"" + subType.trim() + "\"," + "\"" + df.format(today) + "\"";
      }

      // flush into text log instance
      instrumentFile.receiveLine(line);
   }

}
