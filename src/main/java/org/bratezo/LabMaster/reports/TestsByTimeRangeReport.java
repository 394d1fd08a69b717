/*
 * Builds a Swing window that counts result rows per test id and sub type within a chosen work-date
 * range, then writes those counts to a PDF table, a CSV file, or both, in a chosen directory. Run
 * validates the range and starts a background thread that calls runReport, which runs the grouped
 * query into the shared DataStore. If rows come back, processData produces each selected output
 * and opens a file viewer dialog. The PDF path first builds the table headers with
 * initialiseDataTable, then adds detail rows, a group total each time the test id changes, and a
 * final report total. Callers must call initialise after construction to set defaults and show the
 * window.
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
import java.text.SimpleDateFormat;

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
import org.bratezo.LabMaster.dbms.Test;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.LabMaster.reports.templates.PageA4Template;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.TextFileLogger;

public class TestsByTimeRangeReport extends MemoryWindow {
    private static Logger logger = Logger.getLogger(TestsByTimeRangeReport.class.getName());
    /**
     * Holds the grouped query rows; runReport fills it, and both processPDFData and processCSVData
     * read it.
     */
    private DataStore data = new DataStore();
    /**
     * Stays null until initialiseDataTable runs, so addGroupTotal and the PDF row loop may only be
     * used after that call.
     */
    private Table dataTable = null;

    private JPanel buttonPanel;
    private FileSelectionPanel fileSelectionPanel;
    private JCheckBox generateCSVFile;
    private JCheckBox generatePDFFile;
    private JButton quitButton;
    private JButton runButton;
    private JButton showDataButton;
    private TimeRangePanel timeRangePanel;

    public TestsByTimeRangeReport() {
        initComponents();
    }

    /**
     * Appends one summary row after the detail rows, styled bold and borderless so it stands apart
     * from them; throws BadElementException if iText rejects a cell.
     */
    private void addGroupTotal(String groupTotalDescription,int groupTotal) throws BadElementException {
        // output the total row: description spanning all but the last column, then the count
        Cell cell1 = new Cell(new Phrase(groupTotalDescription, FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD)));
        cell1.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell1.setVerticalAlignment(Element.ALIGN_MIDDLE);
        // With the four report columns the label spans 4 - 1 = 3 cells, so the total lands under
        // the Count column.
        cell1.setColspan(this.dataTable.getColumns()-1);
        cell1.setBorder(Rectangle.NO_BORDER);
        this.dataTable.addCell(cell1);
        // Concatenating with "" turns the int into a String, so getCell takes its String branch.
        this.dataTable.addCell(getCell(groupTotal+"",Element.ALIGN_RIGHT));

    }

    /**
     * Returns false only when the time range panel rejects its own input; otherwise result stays
     * true.
     */
    private boolean checkFields(){
        boolean result = true;
        if (!this.timeRangePanel.verifyData()) {
            return false;
        }
        return result;
    }

    /**
     * Creates the widgets, wires the Run, Quit and Show buttons and the window-close event to
     * their handlers, and lays everything out with GroupLayout.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
      this.timeRangePanel = new org.bratezo.LabMaster.reports.forms.TimeRangePanel();
      this.fileSelectionPanel = new org.bratezo.core.forms.FileSelectionPanel();
      this.buttonPanel = new JPanel();
      this.runButton = new JButton();
      this.quitButton = new JButton();
      this.showDataButton = new JButton();
      this.generatePDFFile = new JCheckBox();
      this.generateCSVFile = new JCheckBox();

      setTitle("Tests Performed By Period ");
      // Closing the window runs the same cleanup as the Quit button.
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

      // Both output checkboxes start selected, so a run writes both files unless the user clears
      // one.
      this.generatePDFFile.setSelected(true);
      this.generatePDFFile.setText("Generate PDF output");

      this.generateCSVFile.setSelected(true);
      this.generateCSVFile.setText("Generate CSV output");

      // The vertical group stacks the time range panel, the file panel, the checkbox row and the
      // button panel; the horizontal group lets the panels stretch up to Short.MAX_VALUE.
      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
        layout.createParallelGroup(Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(Alignment.LEADING)
              .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                .addComponent(this.fileSelectionPanel, GroupLayout.DEFAULT_SIZE, 540, Short.MAX_VALUE)
                .addComponent(this.timeRangePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
              .addGroup(layout.createSequentialGroup()
                .addGap(36, 36, 36)
                .addComponent(this.generatePDFFile)
                .addGap(152, 152, 152)
                .addComponent(this.generateCSVFile))
              .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(this.buttonPanel, GroupLayout.DEFAULT_SIZE, 528, Short.MAX_VALUE)))
            .addContainerGap())
      );
      layout.setVerticalGroup(
        layout.createParallelGroup(Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
            .addComponent(this.timeRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(this.fileSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.UNRELATED)
            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
              .addComponent(this.generatePDFFile)
              .addComponent(this.generateCSVFile))
            .addPreferredGap(ComponentPlacement.UNRELATED)
            .addComponent(this.buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );

      // Sizes the window to the preferred sizes of the laid-out components.
      pack();
    }//GEN-END:initComponents

    /**
     * Replaces any previous table with a new four-column one. It adds a shaded title row showing
     * the date range across all columns, then one bold label per column; endHeaders marks those
     * rows as the table header.
     */
    private void initialiseDataTable() throws BadElementException, DocumentException {
        // prepare report headers
        // Put text into cells of data table
        SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
        // Both dates use the same "dd MMM yyyy" pattern: a two-digit day, the abbreviated month
        // and a four-digit year.
        String header2 = "Work Date from "+dt1.format(timeRangePanel.getStartDate())+" To "+ dt1.format(timeRangePanel.getFinishDate());
        String[] columnLabels = {
            "Test Code","S/Type","Description","Count"
        };
        this.dataTable = new Table(columnLabels.length);
        this.dataTable.setAutoFillEmptyCells(true);
        this.dataTable.setWidth(100);
        this.dataTable.setPadding(3f);
        this.dataTable.setSpacing(0f);
        // The relative widths sum to 90, so Description gets 60/90, two thirds of the table, and
        // each other column gets 10/90.
        this.dataTable.setWidths(new int[]{10,10,60,10});
        // headers
        Cell cell = new Cell (new Phrase(header2,
                FontFactory.getFont (FontFactory.HELVETICA, 10, Font.BOLD)));
        cell.setHorizontalAlignment (Element.ALIGN_CENTER);
        cell.setVerticalAlignment (Element.ALIGN_MIDDLE);
        cell.setLeading (10);
        cell.setColspan (columnLabels.length);
        cell.setBorder (Rectangle.NO_BORDER);
        cell.setBackgroundColor (new Color (0xC0, 0xC0, 0xC0));
        this.dataTable.addCell (cell);

        this.dataTable.setAlignment(Element.ALIGN_CENTER);
        for (int i=0;i<columnLabels.length;i++) {
            this.dataTable.addCell(new Cell(new Phrase(columnLabels[i],
                FontFactory.getFont (FontFactory.HELVETICA, 10, Font.BOLD))));
        }
        this.dataTable.endHeaders();
        this.dataTable.setAlignment (Element.ALIGN_LEFT);
        // Asks iText not to split a row's cells across a page break.
        this.dataTable.setCellsFitPage (true);

    }

    /**
     * Writes a title line, the date range, a column-name line and one line per data row. It
     * returns the logger's full file name, or null after logging and showing an error on
     * IOException.
     */
    private String processCSVData(){
        SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        // The name is the directory, the separator, "TestsByPeriod_", the upper-cased user and "_"
        // plus today as yyyyMMdd, e.g. user "abc" gives TestsByPeriod_ABC_ followed by the date.
        // The "csv" extension is passed to TextFileLogger separately, and repeated runs by one
        // user on one day produce the same name.
        String fileName = fileSelectionPanel.getSelectedDirectory()+
                System.getProperty("file.separator")+"TestsByPeriod"+"_"+
                Common.getDBMSUser().toUpperCase()+"_"+df.format(Common.today());
        String header = "Tests Performed By Period Report (run by "+Common.getDBMSUser()+" on "+timeStamp.format(Common.today())+")";
        String header2 = "Work Date from "+dt1.format(timeRangePanel.getStartDate())+" To "+ dt1.format(timeRangePanel.getFinishDate());
        String header3 = "";

        // Each column name is followed by a comma, so three columns give "a,b,c," with a trailing
        // comma.
        for (int i = 0;i<this.data.getColumnCount();i++){
            header3 = header3+this.data.getColumnName(i)+",";
        }

        TextFileLogger dataLogger = new TextFileLogger(fileName,"csv");
        // Set before the row loop so every getRowAsString call formats its row the same way.
        this.data.setQuotedStringsSuppressed(true);
        try{
            dataLogger.open();
            dataLogger.receive(header);
            dataLogger.receive(header2);
            dataLogger.receive(header3);
            for (int i = 0;i<this.data.getRowCount();i++) {
                dataLogger.receive(this.data.getRowAsString(i));
            }
            dataLogger.close();
            // The path is returned only after close succeeds; any IOException before that goes to
            // the catch and returns null.
            return dataLogger.getFullName();
        }
        catch (IOException ioe){
            logger.error(ioe);
            Common.showMessage(this,"Report Failure",
                    "An error has occurred in generating the report - system message is \n "+ioe.getMessage()+"\n"+
                            "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return null;
        }
    }

    /**
     * Runs each selected output and passes every non-null file name to the dialog, PDF first and
     * then CSV. The dialog is shown even when neither output was selected or both failed.
     */
    private void processData(){
        FileViewerDialog fvd = new FileViewerDialog(this,true);
        fvd.initialise();
        if (this.generatePDFFile.isSelected()){
            String pdfFile = processPDFData();
            if (pdfFile != null){
                fvd.setFileName(pdfFile);
            }
        }
        if (this.generateCSVFile.isSelected()){
            String csvFile = processCSVData();
            if (csvFile != null){
                fvd.setFileName(csvFile);
            }
        }
        fvd.setVisible(true);
    }

    
    /**
     * Produces the A4 PDF and returns its path, or null when iText fails (logged only) or the file
     * cannot be written (logged and shown to the user). The file name matches the CSV one plus
     * ".pdf".
     */
    private String processPDFData(){
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        Document document = new Document(PageSize.A4);
        PageA4Template template = new PageA4Template();
        String fileName = this.fileSelectionPanel.getSelectedDirectory()+
                System.getProperty("file.separator")+"TestsByPeriod"+"_"+
                Common.getDBMSUser().toUpperCase()+"_"+df.format(Common.today())+".pdf";

        try{
            PdfWriter writer = PdfWriter.getInstance(document,
                    new FileOutputStream(fileName));
            document.addTitle(template.getSiteName());
            document.addSubject("Tests Performed By Period Report");
            document.addKeywords("TEST");
            document.addCreator("Report Author");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");
            template.setHeaders(new String[]{"Tests Performed By Period Report (run by "+Common.getDBMSUser()+" on "+timeStamp.format(Common.today())+")"});
            // The template is registered as the page event before document.open, so its headers
            // apply from the first page.
            writer.setPageEvent(template);
            document.open();
            // Built after open because it reads the current dates from the time range panel.
            initialiseDataTable();
            int groupTotal = 0;
            int totalResult = 0;
            // Holds the previous row's test id; its empty starting value is never compared,
            // because the check below skips row 0.
            String lastFullName = "";
            for (int i = 0;i<this.data.getRowCount();i++){
                String testID = (String)this.data.getValueAt(i,"test_id");
                String subType = (String)this.data.getValueAt(i,"sub_type");
                String testDescription= "Unknown Test/Sub type";
                // Lookup uses trimmed ids; when no Test matches, the placeholder description is
                // kept. Grouping below uses only test id, so sub types of one test share a group:
                // rows (A,1,5),(A,2,3),(B,1,4) give Group Total 8 before B, then Group Total 4 and
                // Report Total 12.
                Test currentTest = Test.selectOne(testID.trim(),subType.trim());
                if (currentTest != null){
                    testDescription = currentTest.getDescription();
                }


                // Skipping the first row avoids emitting a zero total before any data.
                if (i > 0){
                    // Check if the test has changed,
                    // if it has output the group values
                    if (!lastFullName.trim().equalsIgnoreCase(testID.trim())){
                        addGroupTotal("Group Total",groupTotal);
                        groupTotal = 0;
                    }
                }
                // A null or non-numeric count adds nothing to either total, though its cell still
                // shows whatever getCell renders.
                Object o = this.data.getValueAt(i,"record_count");

                if (o != null){
                    if (o instanceof Number){
                        totalResult +=((Number)o).intValue();
                        groupTotal +=((Number)o).intValue();
                    }
                }
                this.dataTable.addCell(getCell(testID,Element.ALIGN_LEFT));
                this.dataTable.addCell(getCell(subType,Element.ALIGN_LEFT));
                this.dataTable.addCell(getCell(testDescription,Element.ALIGN_RIGHT));
                this.dataTable.addCell(getCell(i,"record_count",Element.ALIGN_RIGHT));
                lastFullName = testID;
            }
            // Closes the last group; runReport calls this path only when at least one row exists.
            addGroupTotal("Group Total",groupTotal);
            // Provide a total of all the data in the report
            addGroupTotal("Report Total",totalResult);
            // The whole table is added once, after all rows and totals are in place.
            document.add(this.dataTable);
        }
        catch (DocumentException de){
            logger.error(de);
            return null;
        }
        catch (IOException ioe){
            logger.error(ioe);
            Common.showMessage(this,"Report Failure",
                    "An error has occurred in generating the report - system message is \n "+ioe.getMessage()+"\n"+
                            "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return null;
        }

        // Reached only on success; both catch blocks return before this point.
        document.close();

        return fileName;
    }

    /**
     * Strings are used as they are, Integer and Double values are appended to an empty string, and
     * any other type uses toString. Detail cells use 8pt plain Helvetica, against the 10pt bold
     * used for headers and totals.
     */
    private Cell getCell(Object data,int alignment) throws BadElementException{
        String cellText = "";
        if (data instanceof String){
            cellText = data.toString();
        }
        else if (data instanceof Integer){
            cellText += ((Integer)data).intValue();
        }
        else if (data instanceof Double){
            cellText += ((Double)data).doubleValue();
        }
        else {
            cellText = data.toString();
        }
        Cell c = new Cell(new Phrase(cellText,
                FontFactory.getFont (FontFactory.HELVETICA, 8, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    }

    /**
     * A null value gives an empty cell, any Number is truncated to an int (7.9 shows as "7"), and
     * other values are trimmed strings.
     */
    private Cell getCell(int row,String columnName,int alignment) throws BadElementException{
        String cellText = "";
        Object o = this.data.getValueAt(row,columnName);
        if (o != null){
            if (o instanceof Number){
                cellText += ((Number)o).intValue();
            }
            else {
                cellText = o.toString().trim();
            }
        }
        Cell c = new Cell(new Phrase(cellText,
                FontFactory.getFont (FontFactory.HELVETICA, 8, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    }

    /**
     * Validates on the event thread, then marks the button red with "Running..." while a worker
     * thread runs the report.
     */
    private void runButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_runButtonActionPerformed
        boolean ok = this.checkFields();
        if (ok){
            // The original background is captured so the restore step can put it back afterwards.
            final Color	bg = this.runButton.getBackground();
            this.runButton.setText("Running...");
            this.runButton.setBackground(Color.RED);
            this.runButton.setForeground(Color.WHITE);

            // The query and file writing run off the event thread so the window keeps repainting;
            // the button is restored through invokeLater only after runReport returns.
            Thread worker = new Thread(){
                public void run(){
                    runReport();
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
    }//GEN-LAST:event_runButtonActionPerformed

    /**
     * Builds and runs the grouped count query, stores the rows, and hands off to processData when
     * any rows were found.
     */
    private void runReport(){
        SQLWrapper query = new SQLWrapper(Common.getConnection());
        // BETWEEN includes both end dates; when start and finish are equal, the next line switches
        // to a plain equality test on that one date.
        String timeRestriction = " WHERE result.work_date BETWEEN "+Common.getSQLDate(this.timeRangePanel.getStartDate())+
              " AND "+Common.getSQLDate(this.timeRangePanel.getFinishDate());
        if (this.timeRangePanel.getStartDate().equals(this.timeRangePanel.getFinishDate())){
            timeRestriction = " WHERE result.work_date = "+Common.getSQLDate(this.timeRangePanel.getStartDate());
        }
        // Ordering by test_id then sub_type keeps each test's rows next to each other, which the
        // PDF group totals rely on.
        String firstQuery =
                "select result.test_id, result.sub_type, count(*) as record_count\n"+
                " from result\n"+
                timeRestriction+"\n"+
                " group by result.test_id,result.sub_type"+
                " order by result.test_id,result.sub_type\n";

        System.out.println(firstQuery);
        query.executeQuery(firstQuery);
        this.data.addDataSet(query.getData());
        // Column classes and labels come from the same query, so CSV headers and numeric checks
        // match the fetched columns.
        this.data.setColumnClass(query.getColumnClasses());
        this.data.setColumnLabels(query.getColumnLabels());
        // Outputs are produced and Show is enabled only when rows came back; otherwise the user
        // gets a no-data message.
        if (this.data.getRowCount() > 0){
            processData();
            this.showDataButton.setEnabled(true);
        }
        else {
            Common.showMessage("Query returned no data for specified parameters.");
        }
    }
    private void quitButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_quitButtonActionPerformed
        this.cleanup();
    }//GEN-LAST:event_quitButtonActionPerformed

    private void showDataButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_showDataButtonActionPerformed
    }//GEN-LAST:event_showDataButtonActionPerformed

    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        this.cleanup();
    }//GEN-LAST:event_formWindowClosing

    /**
     * With no arguments it configures logging and Common from fixed files before building the
     * window; with any argument that setup is skipped.
     */
    public static void main(String args[]){
            // Test
        if (args.length == 0){
            PropertyConfigurator.configure("/home/labuser/log4j.properties");
            Common.build("/home/labuser/testLabdbms.conf");
        }
        TestsByTimeRangeReport form = new TestsByTimeRangeReport();
        form.initialise();

    }

    /**
     * Calls the superclass first, then sets the default range from the current time minus
     * Common.getDateDifference(365) to today. It also sets the report directory, hides Show and
     * makes the window visible.
     */
    public void initialise(){
        super.initialise();
        this.timeRangePanel.setStartDate(new Date(System.currentTimeMillis() - Common.getDateDifference(365)));
        this.timeRangePanel.setFinishDate(Common.today());
        this.fileSelectionPanel.setDefaultDirectory(Common.getReportDirectory());
        this.showDataButton.setVisible(false);
        this.setVisible(true);
    }
}
