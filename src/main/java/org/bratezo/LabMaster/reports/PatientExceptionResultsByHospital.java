/*
 * Builds a desktop window that collects report parameters, queries the laboratory database for
 * test results outside a value range on samples collected soon after birth, and writes them to a
 * landscape A4 PDF grouped by hospital. Pressing Run checks the inputs with verifyFields, then
 * calls runReport on a background thread. runReport fills the shared DataStore, and processData
 * walks its rows to build one page and one table per hospital, then opens the file in a viewer.
 * Choosing a test pre-fills the low and high bounds through propertyChange. The Show button stays
 * disabled until a query returns rows, then shows the same DataStore in a table viewer.
 */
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
import com.lowagie.text.Rectangle;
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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Hospital;
import org.bratezo.LabMaster.dbms.SystemParameters;
import org.bratezo.LabMaster.dbms.Test;
import org.bratezo.LabMaster.dbms.TestHeader;
import org.bratezo.LabMaster.reports.forms.ClinCodeSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TestSelectionPanel;
import org.bratezo.LabMaster.reports.forms.TimeRangePanel;
import org.bratezo.LabMaster.reports.templates.PageA4LandscapeTemplate;
import org.bratezo.core.forms.FileSelectionPanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.core.reports.GenericTableViewer;
import org.bratezo.dbConnection;
import org.bratezo.table.DataStore;
import org.bratezo.util.FileViewerDialog;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.labelledDecimalField;
import org.bratezo.util.labelledIntegerField;

/**
 * Registers itself as a property listener on the test panel so a test choice can pre-fill the
 * result bounds; all report state lives in the fields below.
 */
public class PatientExceptionResultsByHospital extends MemoryWindow implements PropertyChangeListener
{
    private static Logger logger = Logger.getLogger(PatientExceptionResultsByHospital.class.getName());

    private boolean DEBUG = true;
    /**
     * Rows from the last query; runReport fills it, processData and getCell read it, and the Show
     * button hands it to a table viewer, so it is shared across the worker thread and the UI.
     */
    private DataStore data = new DataStore();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel buttonPanel = new JPanel();
    private JPanel parameterPanel = new JPanel();
    private JButton runButton = new JButton();
    private JButton cancelButton = new JButton();
    private GridLayout gridLayout1 = new GridLayout();
    private TimeRangePanel datePanel = new org.bratezo.LabMaster.reports.forms.TimeRangePanel();
    private FileSelectionPanel filePanel = new FileSelectionPanel();
    private JPanel birthDateRangePanel = new JPanel();
    private JPanel jPanel4 = new JPanel();
    private ClinCodeSelectionPanel ClinicalCodePanel = new org.bratezo.LabMaster.reports.forms.ClinCodeSelectionPanel();
    private JPanel resultPanel = new JPanel();
    private TestSelectionPanel testPanel = new org.bratezo.LabMaster.reports.forms.TestSelectionPanel();
    private labelledDecimalField maxValueField = new org.bratezo.util.labelledDecimalField();
    private labelledDecimalField minValueField = new org.bratezo.util.labelledDecimalField();
    /**
     * Holds a number of hours despite the field name; runReport turns it into an interval literal
     * and getTable prints it as hours.
     */
    private labelledIntegerField collectionDaysField = new org.bratezo.util.labelledIntegerField();
    private Component component1 = Box.createHorizontalStrut(100);
    private JPanel jPanel1 = new JPanel();
    private Component component2 = Box.createHorizontalStrut(8);
    private JButton showDataButton = new JButton();
    private BorderLayout borderLayout2 = new BorderLayout();
    private JLabel statusLabel = new JLabel();
    /**Construct the frame*/
    public PatientExceptionResultsByHospital()
    {
        try
        {
            // Any failure while building the components is only printed, so the window can still
            // open partly built.
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**Component initialization*/
    private void jbInit() throws Exception
    {
        component2 = Box.createHorizontalStrut(8);
        this.setSize(580,400);
        this.getContentPane().setLayout(borderLayout1);
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        buttonPanel.setLayout(borderLayout2);
        runButton.setText("Run");
        runButton.addActionListener(new java.awt.event.ActionListener()
                                    {
                                        public void actionPerformed(ActionEvent e)
                                        {
                                            runButton_actionPerformed(e);
                                        }
                                    });
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener()
                                       {
                                           public void actionPerformed(ActionEvent e)
                                           {
                                               cancelButton_actionPerformed(e);
                                           }
                                       });
        parameterPanel.setLayout(gridLayout1);
        gridLayout1.setColumns(1);
        // Seven single-column rows hold, in order, the date range, test, result bounds, hours,
        // clinical code, output directory and an empty spacer panel.
        gridLayout1.setRows(7);
        maxValueField.setLabel("And high of");
        maxValueField.setText("");
        minValueField.setLabel("Results NOT between a low of");
        minValueField.setText("");
        resultPanel.setBorder(BorderFactory.createEtchedBorder());
        birthDateRangePanel.setBorder(BorderFactory.createEtchedBorder());
        collectionDaysField.setLabel("Number of hours between birth and sample collection");
        collectionDaysField.setText("");
        // Starts from the system's minimum collection hours so a user who never edits the field
        // still gets a sensible default.
        collectionDaysField.setValue(SystemParameters.getMinimumCollectionHours());
        collectionDaysField.setColumns(2);
        ClinicalCodePanel.setLabel("Clinical Comment Code NOT Equal to");
        filePanel.setLabel("Output Subdir.");
        this.addWindowListener(new java.awt.event.WindowAdapter()
                               {
                                   public void windowClosing(WindowEvent e)
                                   {
                                       this_windowClosing(e);
                                   }
                               });
        // Stays disabled until runReport finds at least one row, so the viewer never opens on an
        // empty DataStore.
        showDataButton.setEnabled(false);
        showDataButton.setText("Show");
        showDataButton.addActionListener(new java.awt.event.ActionListener()
                                         {
                                             public void actionPerformed(ActionEvent e)
                                             {
                                                 showDataButton_actionPerformed(e);
                                             }
                                         });
        statusLabel.setBackground(Color.green);
        statusLabel.setForeground(Color.white);
        statusLabel.setOpaque(true);
        statusLabel.setText(" Ready ");
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        jPanel1.add(runButton, null);
        jPanel1.add(cancelButton, null);
        jPanel1.add(component2, null);
        jPanel1.add(showDataButton, null);
        this.getContentPane().add(parameterPanel, BorderLayout.CENTER);
        parameterPanel.add(datePanel, null);
        parameterPanel.add(testPanel, null);
        parameterPanel.add(resultPanel, null);
        resultPanel.add(minValueField, null);
        resultPanel.add(maxValueField, null);
        parameterPanel.add(birthDateRangePanel, null);
        birthDateRangePanel.add(collectionDaysField, null);
        birthDateRangePanel.add(component1, null);
        parameterPanel.add(ClinicalCodePanel, null);
        parameterPanel.add(filePanel, null);
        parameterPanel.add(jPanel4, null);
        buttonPanel.add(jPanel1, BorderLayout.CENTER);
        buttonPanel.add(statusLabel, BorderLayout.WEST);
        // Both property names are watched because the test panel can report either a full Test or
        // just a code; propertyChange handles each form.
        testPanel.addPropertyChangeListener("SELECTED_TEST", this);
        testPanel.addPropertyChangeListener("SELECTED_TESTCODE", this);
    }
    /**Main method*/
    public static void main(String[] args)
    {
        // With no argument the logging setup and database settings are read from files in the
        // user's home directory; an argument gives the settings file path instead, and logging is
        // then left as it is.
        if (args.length == 0)
        {
            String $HOME = System.getProperty("user.home");
            PropertyConfigurator.configure($HOME+ "/log4j.properties");
            Common.build($HOME +"/testdbms.conf");
        }
        if (args.length > 0) Common.build(args[0]);
        PatientExceptionResultsByHospital rep = new PatientExceptionResultsByHospital();
        rep.initialise();
        rep.setVisible(true);
        // A user name of "NOBODY" means no login came from the settings, so a login dialog is
        // shown and the program exits if no connection can be made.
        if ( Common.getDBMSUser().equalsIgnoreCase("NOBODY") )
        {
            dbConnection userData = new dbConnection(rep.getRootPane(), false);
            Common.setDBMSUser(userData.getUserName());
            Common.setUserPassword(userData.getPassword());
            if ( Common.getConnection() == null )
            {
                Common.showMessage("No Database Connection","Failed to connect to database - terminating.");
                System.exit(-1);
            }
            else rep.setTitle(rep.getTitle()+" - "+ Common.getCurrentDBMS()+" on "+ Common.getCurrentHost()+" as "+ Common.getDBMSUser());
            userData = null;
        }
    }

    public void initialise()
    {
        super.initialise();
        this.setTitle("Patient Exception (Early Samples) By Hospital Report");
        // Points the output directory chooser at the configured report directory so the PDF lands
        // there unless the user changes it.
        filePanel.setDefaultDirectory(Common.getReportDirectory());
        setVisible(true);
    }

    private boolean verifyFields()
    {
        // Checks run in order and stop at the first failure with a message. The two null checks
        // must come before the before() comparison, which needs both dates.
        if (datePanel.getStartDate() == null)
        {
            Common.showMessage("You must enter a starting date.");
            return false;
        }
        if (datePanel.getFinishDate() == null)
        {
            Common.showMessage("You must enter a finishing date.");
            return false;
        }
        if (datePanel.getFinishDate().before(datePanel.getStartDate()))
        {
            Common.showMessage("The finishing date MUST be later than the starting date.");
            return false;
        }
        if ( testPanel.getSelectedTest() == null )
        {
            Common.showMessage("You must enter a valid test code and sub type.");
            return false;
        }
        // Equal bounds pass this check; only a high strictly below the low is rejected.
        if ( maxValueField.getValue() < minValueField.getValue())
        {
            Common.showMessage("Maximum value MUST be greater than minimum value.");
            return false;
        }
        if ( ClinicalCodePanel.getClinicalCommentCode().trim().isEmpty() )
        {
            Common.showMessage("You must enter a valid clinical comment code.");
            return false;
        }
        return true;
    }

    public void runButton_actionPerformed(ActionEvent e)
    {
        if (verifyFields())
        {
            // Echoes every parameter before the query starts, so the user sees exactly what will
            // be searched for.
            Common.showMessage(" Running with the following parameters:\n"+
                               "                        Start Date    : " + datePanel.getStartDate() + "\n" +
                               "                        Finish Date   : " + datePanel.getFinishDate() + "\n" +
                               "                        Test Code     : " + testPanel.getSelectedTestID() + "/" + testPanel.getSelectedSubType() + "\n" +
                               "       Result Value Range not between : " + minValueField.getValue() + " and " + maxValueField.getValue() + "\n" +
                               " Days between birth and collection <= : " + collectionDaysField.getIntegerValue()+"\n" +
                               "           Excluding Clinical Comment : " + ClinicalCodePanel.getClinicalCommentCode()+"\n"+
                               "                        Output To     : " + filePanel.getSelectedDirectory());
            statusLabel.setBackground(Color.red);
            statusLabel.setText(" Busy... ");
            // Relabels Cancel as Close and disables Run so a second report cannot start while this
            // one is still running.
            cancelButton.setText("Close");
            runButton.setEnabled(false);
            // The query and PDF build run off the event thread so the window stays responsive; the
            // reset below is posted back with invokeLater because Swing components belong to the
            // event thread.
            Thread worker = new Thread()
            {
                public void run()
                {
                    runReport();
                    SwingUtilities.invokeLater(new Runnable()
                                               {
                                                   public void run()
                                                   {
                                                       statusLabel.setBackground(Color.green);
                                                       statusLabel.setText(" Ready ");
                                                       runButton.setEnabled(true);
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
        // Single quotes in the test id, sub type and clinical code are doubled so they stay inside
        // their SQL string literals. The hours become an interval literal; for example 48 gives
        // '48:00:00', which is compared with collection time minus date of birth.
        String sql = "select\n"+
                     " sample.locn_id,\n"+
                     " sample.sample_id,\n"+
                     " sample.source_id,\n"+
                     " sample.collected,\n"+
                     " source.fam_name,\n"+
                     " source.d_o_b,\n"+
                     " result.work_date,\n"+
                     " result.result,\n"+
                     " result.clin_code\n"+
                     " from sample,location,result,source\n"+
                     " where result.test_id   = '"+ String.valueOf(testPanel.getSelectedTestID()).replace("'", "''")+"'"+"\n"+
                     " and   result.sub_type  = '"+ String.valueOf(testPanel.getSelectedSubType()).replace("'", "''")+"'"+"\n"+
                     "and (sample.Collected - Source.D_O_B) < "+"'"+ collectionDaysField.getIntegerValue()+":00:00'"+"\n"+
                     " and   result.work_date >= "+ Common.getSQLDate( datePanel.getStartDate())+
                     " and result.work_date <= "+ Common.getSQLDate( datePanel.getFinishDate())+"\n"+
                     " and \n"+
                     "    (\n"+
                     "    result.result NOT BETWEEN "+ minValueField.getValue() +" and "+ maxValueField.getValue()+"\n"+
                     "    )\n"+
                     " and\n"+
                     "   (\n"+
                     "   result.clin_code  != "+"'"+ ClinicalCodePanel.getClinicalCommentCode().replace("'", "''") +"'"+" OR result.clin_code is NULL\n"+
                     "   )\n"+
                     " and   result.sample_id  = sample.sample_id\n"+
                     " and   sample.locn_id    = location.locn_id\n"+
                     " and   source.patient_id = sample.source_id\n" +
                     " order by sample.locn_id,sample.sample_id\n";
        System.out.println(sql);
        SQLWrapper query = new SQLWrapper(Common.getConnection());
        query.executeQuery(sql);
        // The column classes and labels come from the same query so the DataStore can show them in
        // the table viewer.
        data.addDataSet(query.getData());
        data.setColumnClass(query.getColumnClasses());
        data.setColumnLabels(query.getColumnLabels());
        // processData and the Show button are used only when rows came back; an empty result just
        // shows a message.
        if (data.getRowCount() > 0)
        {
            processData();
            showDataButton.setEnabled(true);
        }
        else Common.showMessage("Query returned no data for specified parameters.");
    }

    private void processData()
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Document document = new Document( PageSize.A4.rotate() );
        PageA4LandscapeTemplate template = new PageA4LandscapeTemplate();
        // The file name joins the chosen directory, the upper-cased user name and today's date as
        // an eight-digit year-month-day stamp, so each user gets one file per day and a rerun on
        // the same day replaces it.
        String fileName = filePanel.getSelectedDirectory()+
                          System.getProperty("file.separator")+
                          "PatientExceptionResults"+
                          "_"+
                          Common.getDBMSUser().toUpperCase()+
                          "_"+
                          df.format(Common.today()) +
                          ".pdf";
        try
        {
            if (DEBUG) System.out.println("Patient Early Samples By Hospital Report file to " + fileName);
            // The writer must be tied to the document before it is opened, and the template is set
            // as the page event so each page gets the template's header.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));
            document.addTitle(template.getSiteName());
            document.addSubject("Patient Early Samples By Hospital Report");
            document.addKeywords("EARLY SAMPLES");
            document.addCreator("Alex Morgan");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");
            template.setHeaders(new String[]{"Patient Early Samples By Hospital Report"});
            writer.setPageEvent(template);
            document.open();
            // getTable builds the two title rows and the column bar, so each hospital's table
            // starts with its own headings.
            Table dataTab = getTable(); // sets the table header rows too
            // Note that the above throws a DocumentException.... hence the catch below
            int rowCounter = 0;
            String lastHospital = "";
            for (int i = 0; i < data.getRowCount(); i++)
            {
                String thisHospital = (String) data.getValueAt(i, "locn_id");
                // Rows arrive sorted by hospital. For example, with locations A, A, B, the first A
                // row prints A's details, the second A row only adds cells, and the B row adds A's
                // finished table, starts a new page, prints B's details and begins a fresh table.
                if (rowCounter == 0)
                {
                    lastHospital = thisHospital;
                    document.add(getHospitalDetails(thisHospital));
                }
                else
                {
                    if (!thisHospital.equalsIgnoreCase(lastHospital))
                    {
                        // A table is added to the document only when its hospital is finished, so
                        // every page holds exactly one hospital's rows.
                        document.add(dataTab);
                        document.newPage();
                        document.add(getHospitalDetails(thisHospital));
                        dataTab = getTable();
                        lastHospital = thisHospital;
                    }
                }
                // Names and birth dates are left-aligned and the result is right-aligned.
                dataTab.addCell(getCell(i, "sample_id",Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i, "collected",Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i, "source_id",Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i, "fam_name",Cell.ALIGN_LEFT));
                dataTab.addCell(getCell(i, "d_o_b",Cell.ALIGN_LEFT));
                dataTab.addCell(getCell(i, "work_date",Cell.ALIGN_CENTER));
                dataTab.addCell(getCell(i, "result",Cell.ALIGN_RIGHT));
                dataTab.addCell(getCell(i, "clin_code",Cell.ALIGN_CENTER));
                rowCounter++;
            }
            System.out.println("Sent " + rowCounter + " lines to document.");
            // The last hospital's table is never closed by a change of location inside the loop,
            // so it is added here.
            document.add(dataTab);
        }
        catch (DocumentException de)
        {
            // After logging, the user gets the message and the method returns before the viewer
            // opens.
            logger.error(de);
            Common.showMessage(this,"Report Failure",
                               "An error has occurred in generating the report - system message is \n "+
                               de.getMessage());
            return;
        }
        catch (IOException ioe)
        {
            logger.error(ioe);
            Common.showMessage(this,"Report Failure",
                               "An error has occurred in generating the report - system message is \n "+
                               ioe.getMessage()+"\n"+
                               "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return;
        }
        // The document is closed to finish the file before the viewer reads it.
        document.close();
        FileViewerDialog fvd = new FileViewerDialog(this,true);
        fvd.initialise();
        fvd.setFileName(fileName);
        fvd.setVisible(true);
    }

    /**
     * Scans every column for a name matching case-insensitively; if more than one matches, the
     * last one wins. A null value or an unknown column name gives an empty cell rather than an
     * error.
     */
    private Cell getCell(int row, String columnName, int alignment) throws BadElementException
    {
        String cellText = "";
        for (int i = 0; i < data.getColumnCount(); i++)
        {
            if (data.getColumnName(i).equalsIgnoreCase(columnName))
            {
                Object o = data.getValueAt(row, i);
                if (o == null) cellText = "";
                else cellText = o.toString().trim();
            }
        }
        Cell c = new Cell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA,8F,Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    }

    /**
     * Joins two columns' trimmed values with a single space into one cell. If the first column is
     * null or missing but the second has a value, the text starts with that space.
     */
    private Cell getCell(int row, String columnName1,String columnName2, int alignment) throws BadElementException
    {
        String cellText = "";
        for (int i = 0; i < data.getColumnCount(); i++)
        {
            if (data.getColumnName(i).equalsIgnoreCase(columnName1)) //OK, this column is a keeper
            {
                Object o = data.getValueAt(row, i);
                if (o == null) cellText = "";
                else cellText = o.toString().trim();
            }
        }
        for (int i = 0; i < data.getColumnCount(); i++)
        {
            if (data.getColumnName(i).equalsIgnoreCase(columnName2)) //OK, this column is a keeper
            {
                Object o = data.getValueAt(row, i);
                if (o == null) cellText += "";
                else cellText += (" "+o.toString().trim());
            }
        }
        Cell c = new Cell(new Phrase(cellText, FontFactory.getFont(FontFactory.HELVETICA,8F,Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    }

    /**
     * Builds a fresh eight-column table each time it is called, because processData needs a new
     * one for every hospital.
     */
    private Table getTable() throws BadElementException, DocumentException
    {
        String[] columnLabels = new String[]
        {
        "Sample","Collected","Patient","Family Name","D.O.B","Work Date","Test Result","Code"
        };
        // make a Table and set some general properties
        Table dataTab = new Table(columnLabels.length);
        dataTab.setAutoFillEmptyCells(true);
        dataTab.setWidth(100F);
        dataTab.setPadding(3F);
        dataTab.setSpacing(0F);
        // The widths are relative weights, so the family name column gets the largest share of the
        // page width.
        dataTab.setWidths( new int[] {10,15,10,25,15,10,10,10});
        // create the 'page header' rows, each a cell spanning all columns at the start of the table
        String header = "For Test "+testPanel.getSelectedTestID()+" "+testPanel.getSelectedSubType()+" Performed from "+datePanel.getStartDate()+" To "+datePanel.getFinishDate();
        String header2 ="And Test Results NOT Between "+minValueField.getValue()+" And "+maxValueField.getValue()+" for "+collectionDaysField.getIntegerValue()+" Hours between Birth & Collection";
        Cell cell = new Cell(new Phrase(header, FontFactory.getFont(FontFactory.HELVETICA,12F,Font.BOLD)));
        cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
        cell.setVerticalAlignment(Table.ALIGN_MIDDLE);
        cell.setColspan( columnLabels.length);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBackgroundColor(new Color( 0xC0, 0xC0, 0xC0 ));
        dataTab.addCell( cell );
        cell = new Cell(new Phrase(header2, FontFactory.getFont(FontFactory.HELVETICA,12F,Font.BOLD)));
        cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
        cell.setVerticalAlignment(Table.ALIGN_MIDDLE);
        cell.setColspan( columnLabels.length);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBackgroundColor(new Color( 0xC0, 0xC0, 0xC0 ));
        dataTab.addCell( cell );
        // create the 'cell bar' with the column headings
        dataTab.setAlignment( Table.ALIGN_CENTER );
        for (int i=0; i<columnLabels.length; i++) dataTab.addCell(new Cell(new Phrase(columnLabels[i],FontFactory.getFont(FontFactory.HELVETICA,10F,Font.BOLD))));
        // Rows added before endHeaders form the table header, which iText repeats at the top of
        // each page the table spans.
        dataTab.endHeaders();
        // now set the normal cell alignment
        dataTab.setAlignment(Table.ALIGN_LEFT);
        // Keeps each row from being split across a page break.
        dataTab.setCellsFitPage( true );
        return dataTab;
    }

    /**
     * Looks up the hospital by id. When found, it shows the id with the name, or the id alone in
     * the default font if the name is null. When not found, it returns a fixed notice instead.
     */
    private Paragraph getHospitalDetails(String hospitalID)
    {
        Hospital currentHospital = new Hospital();
        boolean ok = currentHospital.select(hospitalID);
        if (ok)
        {
            Paragraph p1 = new Paragraph();
            p1.setAlignment("CENTER");
            if (currentHospital.getHospitalName() != null) p1.add(new Paragraph(hospitalID+" "+currentHospital.getHospitalName(), FontFactory.getFont(FontFactory.HELVETICA,12F)));
            else p1.add(new Paragraph(hospitalID)); // just the hospital ID
            return p1;
        }
        return new Paragraph("No hospital address details available at present.....");
    }
    /**Closes the window when Cancel/Close is pressed*/
    public void cancelButton_actionPerformed(ActionEvent e)
    {
        cleanup();
    }
    /**Cleans up when the window is closed*/
    public void this_windowClosing(WindowEvent e)
    {
        cleanup();
    }

    /**
     * Sets the low and high bounds from the chosen test's normal range. A TestHeader or a bare
     * code string is looked up with sub type "0" to get that range.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        String propertyName = e.getPropertyName();
        if ( propertyName.equals("SELECTED_TEST") )
        {
            Object o = e.getNewValue();
            if ( o instanceof Test )
            {
                Test test = (Test) e.getNewValue();
                if ( test != null )
                {
                    minValueField.setValue(test.getMinNormalValue());
                    maxValueField.setValue(test.getMaxNormalValue());
                }
            }
        }
        else if ( propertyName.equals("SELECTED_TESTCODE") )
        {
            Object o = e.getNewValue();
            if ( o instanceof Test )
            {
                Test test = (Test) e.getNewValue();
                if ( test != null )
                {
                    minValueField.setValue(test.getMinNormalValue());
                    maxValueField.setValue(test.getMaxNormalValue());
                }
            }
            else if ( o instanceof TestHeader )
            {
                TestHeader th = (TestHeader) e.getNewValue();
                if ( th != null )
                {
                    Test test = Test.selectOne(th.getTestCode(), "0");
                    minValueField.setValue(test.getMinNormalValue());
                    maxValueField.setValue(test.getMaxNormalValue());
                }
            }
            else if ( o instanceof String )
            {
                String testcode = (String) e.getNewValue();
                if ( testcode != null )
                {
                    Test test = Test.selectOne(testcode, "0");
                    minValueField.setValue(test.getMinNormalValue());
                    maxValueField.setValue(test.getMaxNormalValue());
                }
            }
        }
    }
    /**
     * Opens the viewer 50 pixels right and down from this window so it does not cover it exactly;
     * it is given the same DataStore the report was built from.
     */
    public void showDataButton_actionPerformed(ActionEvent e)
    {
        GenericTableViewer tv = new GenericTableViewer();
        tv.setRunStatus(false);
        tv.initialise();
        tv.setData(data);
        tv.setLocation(getX()+50,getY()+50);
        tv.setVisible(true);
    }
}
