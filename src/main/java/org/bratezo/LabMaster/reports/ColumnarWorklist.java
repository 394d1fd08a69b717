/*
 * Builds a window where the user picks a date range, a test group and an output subdirectory, then
 * lists that group's outstanding work: result rows with no result and no clin_code. The Run button
 * starts a background thread that calls runReport, which fills the shared data store from SQL.
 * processData then derives one column per test code in the group. buildTestMatrix folds the rows
 * into one line per sample, and buildReportOutput with makeTable writes that grid as an A3
 * landscape PDF. createInstrumentFile then writes the same rows as a quoted comma-separated text
 * file, and both files are handed to a viewer dialog.
 */
package org.bratezo.LabMaster.reports;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.TestGroupField;
import org.bratezo.LabMaster.dbms.TestSet;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.LabMaster.reports.templates.PageA3LandscapeTemplate;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.core.reports.GenericTableViewer;
import org.bratezo.dbConnection;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.TextFileLogger;
import org.bratezo.util.basicField;

/***************************************************************************
 * DESCRIPTION: 
 *  A window to display the outstanding work in a single test group for the
 *  selected date range, as a samples x tests matrix.
 *******************************************************************************/
public class ColumnarWorklist extends MemoryWindow
{
    private static Logger logger = Logger.getLogger(ColumnarWorklist.class.getName());
    private boolean DEBUG = true;
    /**
     * Holds the raw query rows; createInstrumentFile, buildTestMatrix and the Show button all read
     * it, looking columns up by their SQL names.
     */
    private DataStore data = new DataStore();
    BorderLayout borderLayout1 = new BorderLayout();
    JButton runButton = new JButton();
    JPanel buttonPanel = new JPanel();
    JButton cancelButton = new JButton();
    JPanel parameterPanel = new JPanel();
    JPanel testGroupPanel = new JPanel();
    FileSelectionPanel filePanel = new FileSelectionPanel();
    TimeRangePanel datePanel = new TimeRangePanel();
    GridLayout gridLayout1 = new GridLayout();
    TestGroupField testGroup = new TestGroupField();
    basicField groupNameField = new basicField();
    private JPanel jPanel1 = new JPanel();
    private JButton showDataButton = new JButton();
    private Component component1 = Box.createHorizontalStrut(8);
    private BorderLayout borderLayout2 = new BorderLayout();
    private JLabel statusLabel = new JLabel();
    /**
     * Assigned by createInstrumentFile and read afterwards by processData to pass the text file's
     * name to the viewer, so the two calls must stay in that order.
     */
    private TextFileLogger instrumentFile = null;

    /**
     * Creates the window and lays out its components.
     */
    public ColumnarWorklist()
    {
        try
        {
            // A layout exception is only printed, so the window is still constructed even if
            // jbInit fails part way.
            jbInit();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * MAIN METHOD TO START THE CLASS.
     * 
     * 
     * @param args the command line arguments
     */
    public static void main(String[] args)
    {
        // With no arguments, logging and the DBMS settings are read from fixed file names in the
        // user's home directory; otherwise the first argument names the settings file, and logging
        // is left unconfigured here.
        if (args.length == 0)
        {
            //connect to the default DBMS instance
            String home = System.getProperty("user.home");
            PropertyConfigurator.configure(home + "/log4j.properties"); //setup logging
            Common.build(home + "/testdbms.conf"); //read the dbms details        
        }
        //connect to the correct DBMS instance if passed as an argument
        if (args.length > 0) Common.build(args[0]);
        ColumnarWorklist cr = new ColumnarWorklist();
        // The window is initialised and shown first, so its root pane exists to parent the login
        // dialog below.
        cr.initialise();
        // A configured user of NOBODY, matched ignoring case, means no credentials were supplied,
        // so the user is prompted for them.
        if (Common.getDBMSUser().equalsIgnoreCase("NOBODY"))
        {
            dbConnection userData = new dbConnection(cr.getRootPane(), false);
            Common.setDBMSUser(userData.getUserName());
            Common.setUserPassword(userData.getPassword());
            // A null connection once the credentials are set ends the program with exit status -1;
            // otherwise the title gains the database, host and user.
            if (Common.getConnection() == null)
            {
                Common.showMessage("No Database Connection", "Failed to connect to database - terminating.");
                System.exit(-1);
            }
            else
            {
                cr.setTitle(
                    cr.getTitle()
                        + " - "
                        + Common.getCurrentDBMS()
                        + " on "
                        + Common.getCurrentHost()
                        + " as "
                        + Common.getDBMSUser());
            }
            userData = null;
        }
    }

    /**Initialises the parameter panels and displays the window.
     */
    public void initialise()
    {
        super.initialise();
        datePanel.initialise();
        // The file panel offers only subdirectories, starting from the report directory, and its
        // selection becomes the directory of both output files.
        filePanel.setSubdirectoriesOnly(true);
        filePanel.setLabel("Output Subdir.");
        filePanel.setDefaultDirectory(Common.getReportDirectory());
        filePanel.initialise();
        this.setVisible(true);
    }

    /**This method shows the supplied parameters and runs the report in a background thread.
     * All parameters are mandatory.
     * 
     * @param actionEvent
     */
    public void runButton_actionPerformed(ActionEvent actionEvent)
    {
        Common.showMessage(
            " Running with the following parameters:"
                + "\n"
                + "                        Start Date  : "
                + datePanel.getStartDate()
                + "\n"
                + "                        Finish Date : "
                + datePanel.getFinishDate()
                + "\n"
                + "                        Test Group  : "
                + testGroup.getText()
                + "\n"
                + "                        Write to    : "
                + filePanel.getSelectedDirectory());
        // The status label turns red and Run is disabled, so a second run cannot start until the
        // worker below has finished.
        statusLabel.setBackground(Color.red);
        statusLabel.setText(" Busy... ");
        runButton.setEnabled(false);
        cancelButton.setText("Close");
        // The query and file writing run off the event thread so the window stays responsive while
        // they work.
        Thread worker = new Thread()
        {
            public void run()
            {
                ColumnarWorklist.this.runReport();
                // The Ready state is restored through invokeLater because the Swing components
                // must be updated on the event thread, not the worker.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        statusLabel.setBackground(Color.green);
                        statusLabel.setText(" Ready ");
                        runButton.setEnabled(true);
                        ColumnarWorklist.this.repaint();
                    }
                });
            }
        };
        worker.start();
    }

    /**This method builds and submits the query to the DBMS with the supplied parameters.
     * All parameters are mandatory.
     */
    private void runReport()
    {
        // Both date bounds are inclusive, and a row counts as outstanding only when both result
        // and clin_code are NULL. The ordering by sample_id is required: buildTestMatrix starts a
        // new output line whenever the sample changes, so unsorted rows would split one sample
        // over several lines.
        String sql =
            ""
                + "select\n"
                + " result.sample_id,\n"
                + " result.source_id,\n"
                + " source.fam_name,\n"
                + " source.sex,\n"
                + " source.d_o_b,\n"
                + " result.test_id,\n"
                + " result.sub_type,\n"
                + " result.work_date\n"
                + " from result,source\n"
                + " where result.work_date >= "
                + Common.getSQLDate(datePanel.getStartDate())
                + " and result.work_date <= "
                + Common.getSQLDate(datePanel.getFinishDate())
                + "\n"
                + " and result.test_id IN\n"
                + " (\n"
                + " select DISTINCT test_set.test_id\n"
                + " from test_set\n"
                + " where test_set.group_code = "
                + "'"
                + testGroup.getText().trim().replace("'", "''")
                + "'\n"
                + " )\n"
                + " and source.patient_id = result.source_id\n"
                + " and result.result is NULL \n"
                + " and result.clin_code is NULL\n"
                + " order by result.sample_id, result.test_id, result.sub_type\n";
        logger.debug(sql);
        SQLWrapper query = new SQLWrapper(Common.getConnection());
        query.executeQuery(sql);
        // The labels and classes come from the same query, which is what lets later code fetch
        // values by names such as sample_id and work_date.
        data.addDataSet(query.getData());
        data.setColumnClass(query.getColumnClasses());
        data.setColumnLabels(query.getColumnLabels());
        logger.trace("Fetched " + data.getRowCount() + " rows from database.");
        // processData runs only when rows were fetched, so the matrix and file code below never
        // sees an empty data store from this path.
        if (data.getRowCount() > 0)
        {
            processData();
            this.showDataButton.setEnabled(true);
        }
        else
        {
            Common.showMessage("Query returned no data for specified parameters.");
        }
    }

    /**
     * Builds the column layout from the tests in the group, then writes the
     * PDF report and the instrument file and shows them.
     */
    private void processData()
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        // These five leading columns are filled from each sample's first row; the test columns
        // follow them from index 5 onward.
        String[] fixedCols = { "Sample", "Patient", "Family Name", "Sex", "D.O.B." };
        Class[] fixedClasses =
            {
                java.lang.String.class,
                java.lang.String.class,
                java.lang.String.class,
                java.lang.String.class,
                java.sql.Date.class };
        String[] columnLabels = null;
        Class[] columnClasses = null;
        // The column list comes from the group's test definitions, not from the fetched rows, so a
        // test with no outstanding work still gets an empty column.
        ArrayList tests = TestSet.selectByGroupID(this.testGroup.getText().trim());
        if (tests != null)
        {
            String lastTest = ""; //first time through
            String thisTest = "";
            Vector uniques = new Vector();
            for (int i = 0; i < tests.size(); i++)
            {
                thisTest = ((TestSet) tests.get(i)).getTestID();
                // A code is added only when it differs, ignoring case, from the code just before
                // it, so only adjacent repeats are dropped; for example A, A, B gives columns A
                // and B.
                if (!thisTest.equalsIgnoreCase(lastTest))
                {
                    uniques.addElement(thisTest);
                }
                lastTest = thisTest;
            }
            columnLabels = new String[fixedCols.length + uniques.size()];
            columnClasses = new Class[fixedClasses.length + uniques.size()];
            for (int i = 0; i < fixedCols.length; i++)
            {
                columnLabels[i] = fixedCols[i];
                columnClasses[i] = fixedClasses[i];
            }
            for (int i = 0; i < uniques.size(); i++)
            {
                // The offset 5 equals fixedCols.length, so the test codes sit directly after the
                // fixed columns.
                columnLabels[i + 5] = (String) uniques.elementAt(i);
                columnClasses[i + 5] = java.lang.String.class;
            }
        }
        // columnLabels stays null only when the test lookup returned null, which ends the run with
        // a message instead of writing files.
        if (columnLabels != null)
        {
            //files must be written to the selected directory
            String baseFileName =
                this.filePanel.getSelectedDirectory()
                    + System.getProperty("file.separator")
                    + "ColumnarWorklist"
                    + "_"
                    + testGroup.getText().trim()
                    + "_"
                    + Common.getDBMSUser()
                    + "_"
                    + df.format(Common.today());
            //add the test codes as additional columns to a second DataStore
            DataStore testMatrix = new DataStore();
            testMatrix.setColumnLabels(columnLabels);
            testMatrix.setColumnClass(columnClasses);
            // The PDF is built first; a null name comes back if it could not be written.
            String pdfFileName = this.buildTestMatrix(testMatrix, baseFileName);
            // This call must come before the viewer setup, because it assigns instrumentFile,
            // which is read below.
            this.createInstrumentFile(baseFileName);
            logger.trace(
                "Finished report process at " + Common.today());
            this.showDataButton.setEnabled(true);
            FileViewerDialog fvd = new FileViewerDialog(this, true);
            fvd.initialise();
            fvd.setFileName(pdfFileName);
            // The dialog is given both file names in turn, PDF first and then the text file.
            fvd.setFileName(instrumentFile.getFullName());
            fvd.setVisible(true);
        }
        else
        {
            Common.showMessage(this, "Failure Finding Tests", "Could not find any test codes for specified group - quitting.");
        }

    }

    /**
     * Writes one line per fetched row, four double-quoted fields separated by commas: sample_id,
     * test_id and sub_type, each trimmed, then work_date formatted as yyyyMMdd.
     */
    private void createInstrumentFile(String fileNameBase)
    {
        instrumentFile = new TextFileLogger(fileNameBase, "txt");
        instrumentFile.setFileNameMangling(true);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String line = "";
        try
        {
            instrumentFile.open(true);
            for (int i = 0; i < data.getRowCount(); i++)
            {
                // The casts to String mean these three columns must come back from the query as
                // strings; the date is formatted rather than trimmed.
                line =
                    "\""
                        + ((String) this.data.getValueAt(i, "sample_id")).trim()
                        + "\""
                        + ","
                        + "\""
                        + ((String) this.data.getValueAt(i, "test_id")).trim()
                        + "\""
                        + ","
                        + "\""
                        + ((String) this.data.getValueAt(i, "sub_type")).trim()
                        + "\""
                        + ","
                        + "\""
                        + df.format(this.data.getValueAt(i, "work_date"))
                        + "\"";
                instrumentFile.receive(line);
            }
        }
        catch (IOException ioex)
        {
        }
        instrumentFile.close();
    }

    /**Creates the samples x tests matrix.
     * 
     * @param matrix    a DataStore object
     * @param baseFileName the name for all resultant files
     * @return the name of the resultant PDF file
     */
    private String buildTestMatrix(DataStore matrix, String baseFileName)
    {
        boolean firstTime = true;
        Vector row = new Vector(matrix.getColumnCount());
        // The vector is padded with nulls because setElementAt only replaces existing slots; an
        // empty vector of the same capacity would throw on any index.
        for (int i = 0; i < matrix.getColumnCount(); i++) row.add(null);
        String lastSample = "";
        String currentSample = "";
        String currentTest = "";
        for (int i = 0; i < data.getRowCount(); i++)
        {
            currentSample = (String) data.getValueAt(i, "sample_id");
            currentTest = (String) this.data.getValueAt(i, "test_id");
            // The first row only seeds the pending line, since there is no earlier sample to
            // flush.
            if (firstTime)
            {
                row.setElementAt(data.getValueAt(i, "sample_id"), 0);
                row.setElementAt(data.getValueAt(i, "source_id"), 1);
                row.setElementAt(data.getValueAt(i, "fam_name"), 2);
                row.setElementAt(data.getValueAt(i, "sex"), 3);
                row.setElementAt(data.getValueAt(i, "d_o_b"), 4);
                firstTime = false;
            }
            else
            {
                // Sample ids are compared trimmed and ignoring case, so ids differing only in
                // padding or case share one line.
                if (!currentSample.trim().equalsIgnoreCase(lastSample.trim()))
                {
                    //put a full line to the DataStore object
                    matrix.addRow(row);
                    //clear the vector
                    row = new Vector(matrix.getColumnCount());
                    for (int x = 0; x < matrix.getColumnCount(); x++) row.add(null);
                    row.setElementAt(data.getValueAt(i, "sample_id"), 0);
                    row.setElementAt(data.getValueAt(i, "source_id"), 1);
                    row.setElementAt(data.getValueAt(i, "fam_name"), 2);
                    row.setElementAt(data.getValueAt(i, "sex"), 3);
                    row.setElementAt(data.getValueAt(i, "d_o_b"), 4);
                }
            }
            //put the test code in the correct "column"
            for (int j = 5; j < matrix.getColumnCount(); j++)
            {
                // The column is found by a trimmed, case-insensitive name match, and the untrimmed
                // code is stored. A test code not among the group's columns is not placed
                // anywhere, but its sample still gets a line.
                if (matrix.getColumnName(j).equalsIgnoreCase(currentTest.trim()))
                {
                    row.setElementAt(currentTest, j);
                }
            }
            // lastSample keeps the raw value; it is trimmed only at the comparison.
            lastSample = currentSample;
        }
        //put the last line to the DataStore object
        matrix.addRow(row);
        if (matrix.getRowCount() > 0)
        {
            return buildReportOutput(matrix, baseFileName);
        }
        return null;
    }

    /**Builds the structured printed output for the report.
     * 
     * @param matrix       a DataStore object
     * @param baseFileName the path and base name of the resultant PDF file
     * @return the named PDF file to display
     */
    private String buildReportOutput(DataStore matrix, String baseFileName)
    {
        // dt stamps the run time in the page header; dateTime renders date cells with no time
        // part.
        SimpleDateFormat dt = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");
        SimpleDateFormat dateTime = new SimpleDateFormat("dd MMM yyyy");
        Document document = new Document(com.lowagie.text.PageSize.A3.rotate());
        PageA3LandscapeTemplate template = new PageA3LandscapeTemplate();
        String PDFFileName = baseFileName + ".pdf";
        try
        {
            logger.debug("Columnar worklist file to " + PDFFileName);
            PdfWriter writer =
                PdfWriter.getInstance(document, new FileOutputStream(PDFFileName));
            //now add some meta information
            document.addTitle(template.getSiteName());
            document.addSubject("Columnar Worklist Report");
            document.addKeywords("SAMPLES WORKLIST");
            document.addCreator("Alex Example");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");
            // The header names the group by code and by the name shown in groupNameField, which
            // the test group field fills in.
            template.setHeaders(
                new String[] {
                    ""
                        + "Worklist Report for Test Group "
                        + this.testGroup.getText().trim()
                        + " "
                        + this.groupNameField.getText().trim()
                        + " Run on "
                        + dt.format(Common.today())});
            // The footer holds labelled blank gaps for reagent batch, analyst, acceptance and
            // verification.
            String[] footers =
                {
                    ""
                        + "Reagent Batch:                    Analyst:                    Accepted:                    Verified:" };
            template.setFooters(footers);
            // The template is registered before document.open(), so it also receives the events of
            // the first page.
            writer.setPageEvent(template);
            document.open();
            Table dataTab = makeTable(matrix);
            //set up for appending into the existing table
            int rowCounter = 0;
            String cellText = "";
            for (int i = 0; i < matrix.getRowCount(); i++)
            {
                for (int j = 0; j < matrix.getColumnCount(); j++)
                {
                    Cell c;
                    Object o = matrix.getValueAt(i, j);
                    // Null cells, which are tests not due for that sample, print as empty text.
                    // Both Date and Timestamp values are shown as day, month and year only.
                    if (o == null)
                    {
                        cellText = "";
                    }
                    else
                    {
                        if (o instanceof java.sql.Date)
                        {
                            cellText = dateTime.format(o);
                        }
                        else if (o instanceof java.sql.Timestamp)
                        {
                            cellText = dateTime.format(o);
                        }
                        else
                        {
                            cellText = o.toString().trim();
                        }
                    }
                    c =
                        new Cell(
                            new Phrase(
                                cellText,
                                FontFactory.getFont(FontFactory.HELVETICA, 8, com.lowagie.text.Font.NORMAL)));
                    // Alignment rules: empty, date and one-character string cells are centred,
                    // numbers are right-aligned, and longer text is left-aligned. A one-letter
                    // value such as a sex code is therefore centred.
                    if (o == null)
                    {
                        c.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
                    }
                    else
                    {
                        if (o instanceof java.sql.Date)
                        {
                            c.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
                        }
                        else if (o instanceof java.sql.Timestamp)
                        {
                            c.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
                        }
                        else if (o instanceof java.lang.Number)
                        {
                            c.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_RIGHT);
                        }
                        else if (o instanceof java.lang.String && (cellText.length() < 2))
                        {
                            c.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
                        }
                        else
                        {
                            c.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_LEFT);
                        }
                    }
                    dataTab.addCell(c);
                }
                rowCounter++;
            }
            logger.trace("Sent " + rowCounter + " lines to document.");
            // The whole table is added in one call, after every cell has been appended.
            document.add(dataTab);
        }
        catch (DocumentException de)
        {
            logger.error(de);
        }
        catch (IOException ioe)
        {
            logger.error(ioe);
            Common.showMessage(
                this,
                "Report Failure",
                "An error has occurred in generating the report - system message is \n "
                    + ioe.getMessage()
                    + "\n"
                    + "If the error message indicates a disk full, re-run the report and save to a local drive.");
            // After an IOException the method returns before document.close(), and the caller
            // receives null as the file name.
            return null;
        }
        document.close();
        return PDFFileName;
    }

    /**This method creates a table of the correct size for all data, includes headers
     * and a title.
     * @return a Table object         
     */
    private Table makeTable(DataStore d)
        throws BadElementException, DocumentException
    {
        Table dataTab = new Table(d.getColumnCount());
        int[] widths = new int[d.getColumnCount()];
        // The fixed columns take 46 width units and the test columns share 55. These are relative
        // weights, because setWidths scales them to the table's 100 percent width.
        widths[0] = 8; //sample id
        widths[1] = 8; //patient id
        widths[2] = 15; //patient name
        widths[3] = 5; //sex
        widths[4] = 10; //date of birth
        //the test columns share the remaining width equally
        for (int i = 5; i < d.getColumnCount(); i++)
        {
            // Integer division: with 7 matrix columns, the 2 test columns get 55 / 2 = 27 units
            // each.
            widths[i] = 55 / (d.getColumnCount() - 5);
        }
        dataTab.setCellsFitPage(true);
        // Rows with too few cells are padded with empty cells.
        dataTab.setAutoFillEmptyCells(true);
        dataTab.setWidth(100);
        dataTab.setPadding(3);
        dataTab.setSpacing(0);
        dataTab.setWidths(widths);
        //a title that spans all columns
        Cell cell =
            new Cell(
                new Phrase(
                    ""
                        + "Samples Received From "
                        + this.datePanel.getStartDate()
                        + " To "
                        + this.datePanel.getFinishDate(),
                    FontFactory.getFont(FontFactory.HELVETICA, 12, com.lowagie.text.Font.BOLD)));
        cell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
        cell.setVerticalAlignment(com.lowagie.text.Element.ALIGN_MIDDLE);
        cell.setLeading(25f);
        // The title spans every column, so it fills a full row by itself.
        cell.setColspan(d.getColumnCount());
        cell.setBorder(Cell.NO_BORDER);
        cell.setBackgroundColor(new Color(192, 192, 192));
        dataTab.addCell(cell);
        dataTab.setAlignment(com.lowagie.text.Element.ALIGN_CENTER);
        for (int i = 0; i < 5; i++)
        {
            dataTab.addCell(
                new Cell(
                    new Phrase(
                        d.getColumnName(i),
                        FontFactory.getFont(FontFactory.HELVETICA, 10, com.lowagie.text.Font.BOLD))));
        }
        Cell testLabel =
            new Cell(
                new Phrase(
                    ""
                        + "---------- Tests to be Performed on Samples --------",
                    FontFactory.getFont(FontFactory.HELVETICA, 12, com.lowagie.text.Font.BOLD)));
        testLabel.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
        testLabel.setVerticalAlignment(com.lowagie.text.Element.ALIGN_MIDDLE);
        // The spanning label covers exactly the test columns, so the header row is 5 plus (count -
        // 5) cells wide.
        testLabel.setColspan(d.getColumnCount() - 5);
        dataTab.addCell(testLabel);
        // Every row added so far becomes a header row, which the table repeats when it breaks onto
        // a new page.
        dataTab.endHeaders();
        dataTab.setAlignment(com.lowagie.text.Element.ALIGN_LEFT);
        return dataTab;
    }

    /**This method handles the closure of the window.
     * @param actionEvent
     */
    public void cancelButton_actionPerformed(ActionEvent actionEvent)
    {
        // The Cancel button, relabelled Close once a run starts, and the window's close box both
        // go through cleanup.
        this.cleanup();
    }

    /**This method handles the closure of the window.
     * @param windowEvent
     */
    public void this_windowClosing(WindowEvent windowEvent)
    {
        this.cleanup();
    }

    /**This method allows the display of the data in the DataStore table.
     * @param actionEvent
     */
    public void showDataButton_actionPerformed(ActionEvent actionEvent)
    {
        // The viewer shows the raw query rows in data, not the sample-by-test matrix.
        GenericTableViewer tv = new GenericTableViewer();
        tv.setRunStatus(false);
        tv.initialise();
        tv.setData(this.data);
        tv.setLocation(this.getX() + 50, this.getY() + 50);
        tv.setVisible(true);
    }

    /**This method controls the screen layout.
     *
     */
    private void jbInit() throws Exception
    {
        // The centre of the window is a one-column, three-row grid: date range, then test group
        // with its name, then output directory. The south panel holds the buttons, with the status
        // label on its west side.
        this.setSize(540, 180);
        this.setTitle("Group Worklist Form");
        this.addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(WindowEvent windowEvent)
            {
                ColumnarWorklist.this.this_windowClosing(windowEvent);
            }
        });
        this.getContentPane().setLayout(borderLayout1);
        runButton.setText("Run");
        runButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                ColumnarWorklist.this.runButton_actionPerformed(actionEvent);
            }
        });
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                ColumnarWorklist.this.cancelButton_actionPerformed(actionEvent);
            }
        });
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        buttonPanel.setLayout(borderLayout2);
        parameterPanel.setLayout(gridLayout1);
        gridLayout1.setColumns(1);
        gridLayout1.setRows(3);
        // The group code must be entered and must exist. Its name is shown in groupNameField,
        // which is read-only and later supplies the group name in the PDF header.
        testGroup.setMandatoryDataEntry(true);
        testGroup.setCodeMustExist(true);
        testGroup.setDisplayField(groupNameField);
        testGroup.setVerifier();
        groupNameField.setEnabled(false);
        groupNameField.setEditable(false);
        groupNameField.setText("");
        groupNameField.setColumns(25);
        testGroupPanel.setBorder(BorderFactory.createEtchedBorder());
        // Show stays disabled until a run has fetched rows into data.
        showDataButton.setEnabled(false);
        showDataButton.setText("Show");
        showDataButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                ColumnarWorklist.this.showDataButton_actionPerformed(actionEvent);
            }
        });
        statusLabel.setBackground(Color.green);
        statusLabel.setForeground(Color.white);
        statusLabel.setOpaque(true);
        statusLabel.setText(" Ready ");
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        jPanel1.add(runButton, null);
        jPanel1.add(cancelButton, null);
        jPanel1.add(component1, null);
        jPanel1.add(showDataButton, null);
        this.getContentPane().add(parameterPanel, BorderLayout.CENTER);
        parameterPanel.add(datePanel, null);
        parameterPanel.add(testGroupPanel, null);
        testGroupPanel.add(testGroup, null);
        testGroupPanel.add(groupNameField, null);
        parameterPanel.add(filePanel, null);
        buttonPanel.add(jPanel1, BorderLayout.CENTER);
        buttonPanel.add(statusLabel, BorderLayout.WEST);
    }
}
