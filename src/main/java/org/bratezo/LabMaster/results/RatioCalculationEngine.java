/*
 * Compares the results of two laboratory tests over a range of sample IDs and reports the samples
 * whose combined value passes a numeric test. run() copies each test's results for the sample
 * range into its own temporary table. It then joins the two tables on sample ID, applying the
 * configured arithmetic operator, and filters the joined rows with the comparator and comparison
 * value. Each surviving row may trigger insertion of the first test's test group as a followup,
 * and the row carries its followup status into the PDF and CSV writers. All settings live in
 * instance fields filled by the setters, which must be called before run().
 */
package org.bratezo.LabMaster.results;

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
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.dbms.RatioData;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.dbms.Test;
import org.bratezo.LabMaster.dbms.TestGroupInserter;
import org.bratezo.LabMaster.reports.templates.PageA3LandscapeTemplate;
import org.bratezo.core.Common;
import org.bratezo.core.dbms.SiteInformation;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.TextFileLogger;

public class RatioCalculationEngine
{
    // ---------------------------------------------------------------
    // T h e   L O G G E R
    // ---------------------------------------------------------------
    private static Logger logger =
        Logger.getLogger(TestRatioCalculationForm.class.getName());

    // ---------------------------------------------------------------
    // T h e   Q U E R Y   c l a s s
    // ---------------------------------------------------------------
    private static SQLWrapper query = new SQLWrapper();

    // ---------------------------------------------------------------
    // D a t e = T i m e
    // ---------------------------------------------------------------
    private SimpleDateFormat dt = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");
    /**
     * Supplies the date part of the report file name, as eight digits of year, month and day.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
    /**
     * Hides only the "No Data" and zero-division dialogs; temp table failures, SQL errors and file
     * errors still show their dialogs.
     */
    private boolean suppressDialogs = false;
    /**
     * Set to firstTest just before the followup step, so the first test's group code decides what
     * gets inserted.
     */
    private Test followupTest = null; // used to save having to pass through several methods

    // ---------------------------------------------------------------
    // I O
    // ---------------------------------------------------------------
    private TextFileLogger datalogger = null;
    /**
     * Base path without an extension; run() rebuilds it, the CSV writer is given the "csv"
     * extension and the PDF writer appends ".pdf".
     */
    private String dataFileName = "RatioReport";
    private String reportDirectory = ".";

    // ---------------------------------------------------------------
    // M i s c
    // ---------------------------------------------------------------
    private String firstTempTable = "first_set";
    private String secondTempTable = "second_set";
    /**
     * Fixed names reused by every run, which is why run() drops all three tables before creating
     * them again.
     */
    private String finalTempTable = "result_set";
    private JFrame parentFrame = null;

    // ---------------------------------------------------------------
    // Selection data
    // ---------------------------------------------------------------
    private Test firstTest = null;
    private Test secondTest = null;
    private String operator = null;
    private String comparator = null;
    private Double comparisonValue = null;
    private Sample startSample = null;
    private Sample finishSample = null;
    /**
     * Defaults to true, so no followup tests are inserted unless this is cleared; while true, both
     * report headers also carry the "Simulation Run Only" line.
     */
    private boolean isSimulationOnly = true;
    private boolean generatePDFOutput = true;
    private boolean generateCSVOutput = true;
    /**
     * When false, rows whose calculated value is null also pass the comparison filter.
     */
    private boolean excludeNullsFromSelection = true;
    /**
     * When false, rows with a null calculated value are also given a followup insertion; when true
     * they keep the status "N/A".
     */
    private boolean excludeNullsFromCascade = true;
    /**
     * When null, that test's selection has no work_date filter; otherwise only results with that
     * work date are taken.
     */
    private Date testDate1=null;
    private Date testDate2=null;
    /**
     * Holds the path of every report written, including the empty-data CSV; nothing clears it, so
     * paths from earlier runs on the same instance stay in the list.
     */
    ArrayList<String> generatedFiles = new ArrayList<>();


    public RatioCalculationEngine()
    {
    }

    /********************************************
    ******  GENERAL SETTERS / MUTATORS ******
    ********************************************/
    public void setParentFrame(JFrame frame)
    {
        parentFrame = frame;
    }

    public void setRatioData(RatioData ratioData)
    {
        // Each test is resolved from its code and sub type; the operator, comparator and value are
        // copied as given.
        firstTest = Test.selectOne(ratioData.getFirstTest(), ratioData.getFirstSubType());
        secondTest = Test.selectOne(ratioData.getSecondTest(), ratioData.getSecondSubType());
        operator = ratioData.getOperator();
        comparator = ratioData.getComparator();
        comparisonValue = ratioData.getComparisonValue();
    }

    public void setOperator(String newOperator)
    {
        operator = newOperator;
    }

    public void setComparator(String newComparator)
    {
        comparator = newComparator;
    }

    public void setComparisonValue(Double value)
    {
        comparisonValue = value;
    }

    public void setFirstTest(String testCode, String subType)
    {
        // run() dereferences the looked-up test for its code, so a lookup that finds nothing stops
        // the run.
        firstTest = Test.selectOne(testCode, subType);
    }

    public void setSecondTest(String testCode, String subType)
    {
        secondTest = Test.selectOne(testCode, subType);
    }

    public void setReportDirectory(String directory)
    {
        reportDirectory = directory;
    }

    public void setTestDate1(java.sql.Date date)
    {
        testDate1=date;
    }

    public void setTestDate2(java.sql.Date date)
    {
        testDate2=date;
    }

    public void setStartSample(Sample sample)
    {
        startSample = sample;
    }

    public void setFinishSample(Sample sample)
    {
        finishSample = sample;
    }

    public void setSimulationOnly(boolean simulationOnly)
    {
        isSimulationOnly = simulationOnly;
    }

    public void setPDFGeneration(boolean generate)
    {
        generatePDFOutput = generate;
    }

    public void setCSVGeneration(boolean generate)
    {
        generateCSVOutput = generate;
    }

    /**
     * Maps onto the selection filter built in executeFinalSelection.
     */
    public void ExcludeNullsFromSelection(boolean exclude)
    {
        excludeNullsFromSelection = exclude;
    }

    /**
     * Maps onto the cascade condition in createFollowupTestsIfRequired.
     */
    public void ExcludeNullsFromCascade(boolean exclude)
    {
        excludeNullsFromCascade = exclude;
    }

    /********************************************
    ******  METHODS ******
    ********************************************/
    public void run()
    {
        // With reportDirectory ".", test codes T1 and T2 and DBMS user u, the base name becomes
        // "./RatioReport_T1-T2_u_" followed by today's date digits (the separator depends on the
        // platform). Both samples and both tests must be set before this point.
        dataFileName = reportDirectory + System.getProperty("file.separator") +
                       "RatioReport" + "_" +
                       firstTest.getTestCode() + "-" +
                       secondTest.getTestCode() + "_" +
                       org.bratezo.core.Common.getDBMSUser() + "_" +
                       df.format(org.bratezo.core.Common.today());

        // Clears leftovers from any earlier run, so the creation steps start with no tables of
        // these names.
        dropTemporaryTables();

        // Both selections share one sample range, but each applies its own work date.
        String tab1 =
            buildTempTableSQL(firstTest.getTestCode(), firstTest.getSubType(),
                              startSample.getSampleID(),
                              finishSample.getSampleID(), testDate1, firstTempTable);
        String tab2 =
            buildTempTableSQL(secondTest.getTestCode(), secondTest.getSubType(),
                              startSample.getSampleID(),
                              finishSample.getSampleID(), testDate2, secondTempTable);

        // The steps are chained: the second selection runs only if the first created its table and
        // found rows, and the join only if the second did too. Each failing step has already shown
        // its message or written the empty CSV.
        boolean firstCreationOK = executeFirstSelection(tab1);
        if (firstCreationOK)
        {
            boolean secondCreationOK = executeSecondSelection(tab2);
            if (secondCreationOK)
                executeFinalSelection();
        }
    }

    /**
     * Package-private, so only classes in this package can silence the no-data dialogs.
     */
    void setWarningDialogsSuppressed(boolean suppressed)
    {
        suppressDialogs = suppressed;
    }

    /******************************************************
    ****     Temporary table SQL execution methods     ****
    *******************************************************/

    private void dropTemporaryTables()
    {
        org.bratezo.core.Common.executeSQL("drop table IF EXISTS " +
                                         firstTempTable); // just remove these to be sure
        org.bratezo.core.Common.executeSQL("drop table IF EXISTS " +
                                         secondTempTable); // just remove these to be sure
        org.bratezo.core.Common.executeSQL("drop table IF EXISTS " +
                                         finalTempTable); // just remove these to be sure
    }

    /**
     * Pads text on the left only, so that it sits roughly centred in the given width. For text of
     * 20 characters and width 80, padAmount is (80 - 20) / 2 = 30, so the result is 30 spaces and
     * then the trimmed text, with no trailing spaces.
     */
    private String centreString(String text, int width)
    {
        // shortcut for empty strings
        int stringSize = text.trim().length();
        // Blank or empty text becomes a single space, so the output still gets a line.
        if (stringSize == 0)
            return " ";
        int padAmount = (width - stringSize) / 2;
        // Text at least as wide as the field, or only one character short, comes back unchanged
        // and untrimmed.
        if (padAmount < 0)
            return text;
        if (padAmount == 0)
            return text;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < padAmount; i++)
        {
            sb.append(" ");
        }
        sb.append(text.trim());
        return sb.toString();
    }

    private String buildTempTableSQL(String testCode, String subType,
                                     String firstSample, String lastSample, Date workDate,
                                     String tempTableName)
    {
        // Built before the null check; when workDate is null the clause is replaced by an empty
        // string.
        String timeRestriction =
                " and work_date = " + Common.getSQLDate(workDate);
        if (workDate==null) timeRestriction="";

        // The sample bounds are compared as strings and BETWEEN includes both ends, so IDs order
        // character by character. For example, "S10" lies between "S1" and "S2".
        String selectSQL =
            "select result.sample_id, result.result from result\n"
            + " where result.test_id = " + "'" + testCode + "'"
            + " and result.sub_type  = " + "'" + subType + "'\n"
            + " and result.sample_id BETWEEN " + "'" + firstSample + "'" + " AND " + "'" + lastSample + "'\n"
            + timeRestriction;

        // The select is wrapped into a statement that creates the named table from it; the caller
        // executes the returned SQL.
        return Common.createTempTableForQuery(selectSQL, tempTableName);

    }

    private boolean executeFirstSelection(String createSet1)
    {
        logger.debug("Executing SQL '" + createSet1 + "'");
        boolean tableCreationSuccess = false;

        // Up to three attempts are made. An attempt counts only if the creation statement
        // succeeded and a count query on the new table also ran.
        for (int retries = 0; retries < 3; retries++)
        {
            boolean okk = false;
            okk = org.bratezo.core.Common.executeSQL(createSet1);
            okk = okk && query.executeQuery("select count(*) from " + firstTempTable);
            if (okk)
            {
                tableCreationSuccess = true;
                break;
            }
            try
            {
                // Committing after a failed attempt ends the current transaction before the next
                // try; a failure to commit is only logged.
                org.bratezo.core.Common.getConnection().commit();
            }
            catch (SQLException sex)
            {
                logger.warn(sex);
            }
        }
        // After three failed attempts this dialog appears regardless of suppressDialogs, and no
        // empty CSV is written.
        if (tableCreationSuccess == false)
        {
            org.bratezo.core.Common.showMessage(parentFrame,
            "Temp Table Creation Failure", "Failed to create temp table for report data, cannot run.");
            return false;
        }

        // The literal name matches firstTempTable's value. The count is queried again so that
        // getData returns it for the row check below.
        query.executeQuery("select count(*) from first_set");
        Vector dataset = query.getData();
        // A count(*) result is one row with one column, read through Number so that any numeric
        // type the driver returns will work.
        Vector row = (Vector) dataset.elementAt(0);
        logger.debug("First selection set found " +
                           row.elementAt(0) + " rows.");
        int rowsFound = ((Number)row.elementAt(0)).intValue();
        // An empty first set writes the empty-data CSV and returns false, so run() never builds
        // the second set.
        if (rowsFound == 0)
        {
            if (suppressDialogs == false)
                org.bratezo.core.Common.showMessage(parentFrame, "No Data", "Selection of data for the first test returned no rows.");
            this.createEmptyDataFile();
            return false;
        }
        return true;
    }

    private boolean executeSecondSelection(String createSet2)
    {
        logger.debug("Executing SQL '" + createSet2 + "'");

        boolean tableCreationSuccess = false;

        for (int retries = 0; retries < 3; retries++)
        {
            boolean okk = false;
            okk = org.bratezo.core.Common.executeSQL(createSet2);
            // The same three-attempt pattern as the first selection, checked against the second
            // table.
            okk = okk && query.executeQuery("select count(*) from " + secondTempTable);
            if (okk)
            {
                tableCreationSuccess = true;
                break;
            }
            try
            {
                org.bratezo.core.Common.getConnection().commit();
            }
            catch (SQLException sex)
            {
                logger.warn(sex);
            }
        }
        if (tableCreationSuccess == false)
        {
            org.bratezo.core.Common.showMessage(parentFrame,
            "Temp Table Creation Failure",
            "Failed to create temp table for second data set, cannot run.");
            return false;
        }

        // The count is read again here for the empty-set check, just as for the first set.
        query.executeQuery("select count(*) from " + secondTempTable);
        Vector dataset = query.getData();
        Vector row = (Vector) dataset.elementAt(0);
        logger.debug("Second selection set found " +
                           row.elementAt(0) + " rows.");
        int rowsFound = ((Number)row.elementAt(0)).intValue();
        if (rowsFound == 0)
        {
            if (suppressDialogs == false)
                org.bratezo.core.Common.showMessage(parentFrame, "No Data", "Selection of data for the second test returned no rows.");
            this.createEmptyDataFile();
            return false;
        }

        // zero results only matter if we are dividing
        query.executeQuery("select count(*) from " + secondTempTable +
                           " where RESULT = 0");
        dataset = query.getData();
        row = (Vector) dataset.elementAt(0);
        logger.debug("Second selection set has " +
                           row.elementAt(0) + " rows with result of zero.");
        rowsFound = ((Number)row.elementAt(0)).intValue();
        if (rowsFound > 0 && operator.equals("/"))
        {
            if (suppressDialogs == false)
                org.bratezo.core.Common.showMessage(parentFrame, "Results with Zero Values",
                            "Selection of data for the second test returned rows with results value(s) of zero.\n" +
                            "You cannot perform a division operation or a numeric overflow error will result. ");
            this.createEmptyDataFile();
            return false;

        }
        return true;
    }

    private boolean executeFinalSelection()
    {
        // The comma join with a sample_id match keeps only samples present in both sets. For
        // example, sample results of 10 and 4 with operator "/" give a CALCULATED_VAL of 2.5;
        // under standard SQL, a null in either result makes the calculated value null.
        String joinSQL =
            "SELECT " + firstTempTable + ".sample_id, " + firstTempTable + ".result as RESULT1, " +
            secondTempTable + ".result as RESULT2,\n" +
            "(" + firstTempTable + ".result " + operator + " " + secondTempTable + ".result) as CALCULATED_VAL\n" +
            " from " + firstTempTable + " , " + secondTempTable + " where " +
            firstTempTable + ".sample_id = " + secondTempTable + ".sample_id";
      // The join is wrapped into a table-creation statement for result_set, and the debug log
      // below shows the wrapped statement.
      joinSQL = Common.createTempTableForQuery(joinSQL, finalTempTable);
        logger.debug("Executing SQL '" + joinSQL + "'");

        boolean tableCreationSuccess = false;

        for (int retries = 0; retries < 3; retries++)
        {
            boolean okk = false;
            okk = org.bratezo.core.Common.executeSQL(joinSQL);
            okk = okk && query.executeQuery("select count(*) from " + finalTempTable);
            if (okk)
            {
                tableCreationSuccess = true;
                break;
            }
            try
            {
                org.bratezo.core.Common.getConnection().commit();
            }
            catch (SQLException sex)
            {
                logger.warn(sex);
            }
        }
        // Once all three attempts fail, the dialog shows the SQLException that Common recorded, if
        // there is one, or a generic message otherwise. Neither dialog can be suppressed, and no
        // CSV is written.
        if (tableCreationSuccess == false)
        {
            // report the trapped SQLException, if any
            SQLException sex = Common.getSQLException();
            if (sex != null)
            {
                org.bratezo.core.Common.showMessage(parentFrame, "SQL Error on Table Operation",
                sex.getMessage() + "\n" +
                "Please check the command window for any available diagnostic information.\n" +
                "Further execution of this program is not possible. ");
            }
            else
                org.bratezo.core.Common.showMessage(parentFrame, "Error on Table Operation",
                "An untrapped error occurred while attempting the operation on the data sets\n" +
                "Please check the command window for any available diagnostic information.\n" +
                "Further execution of this program is not possible. ");

            return false;
        }

        query.executeQuery("select count(*) from " + finalTempTable);
        Vector dataset1 = query.getData();
        Vector row = (Vector) dataset1.elementAt(0);
        logger.debug("Resultset selection set found " +
                           row.elementAt(0) + " rows.");
        int rowsFound = ((Number)row.elementAt(0)).intValue();
        // No matching sample IDs between the two sets ends up here: the empty CSV is written and
        // there is no followup.
        if (rowsFound == 0)
        {
            if (suppressDialogs == false)
                org.bratezo.core.Common.showMessage(parentFrame, "No Data", "Selection of data for the joined test data returned no rows.");
            this.createEmptyDataFile();
            return false;
        }

        String includeNulls="";
        // Null calculated values fail any comparison in SQL, so they are only kept by adding them
        // explicitly with "or".
        if (excludeNullsFromSelection == false)
            includeNulls=" or calculated_val is null";

        // The comparator and value are spliced in as text. With comparator ">" and value 2.0, the
        // filter reads "calculated_val > 2.0", so the 2.5 row is kept. Rows come back in ascending
        // calculated value order.
        String resultSQL =
            "select sample_id, result1, result2, calculated_val from " + finalTempTable + "\n"
            + " where calculated_val "  + comparator + " " + comparisonValue
            + includeNulls
            + "\n order by calculated_val";

        logger.debug("Executing SQL '" + resultSQL + "'");
        query.executeQuery(resultSQL);
        Vector dataset2 = query.getData();
        // Only a null data set takes this branch; a non-null empty one continues to the followup
        // and report steps, which then contain no data rows.
        if (dataset2 == null)
        {
            if (suppressDialogs == false)
                org.bratezo.core.Common.showMessage(parentFrame, "No Data", "Selection of data using the math operator and value returned no rows.\n" +
                                                                           "There will be no data rows in the report(s) and no followup tests generated.");

            this.createEmptyDataFile();
            return false;
        }
        followupTest = firstTest; //pass this puppy through for the cascade insertion methods.
        // The rows returned are the same row vectors, each now with a fifth element, the followup
        // status, which both report writers read.
        Vector finalSet = createFollowupTestsIfRequired(dataset2); // return rows with the status of the insert
        processData(finalSet);
        return true;
    }

    /**
     * Each writer is independent; a failed writer returns null and leaves its file off the
     * generated list.
     */
    private void processData(Vector dataset2)
    {
        if (generatePDFOutput)
        {
            String pdfFile=processPDFData(dataset2);
            if (pdfFile != null) generatedFiles.add(pdfFile);
        }

        if (generateCSVOutput)
        {
            String csvFile=processCSVData(dataset2);
            if (csvFile != null) generatedFiles.add(csvFile);
        }
    }

    public ArrayList<String> getGeneratedFiles()
    {
        return generatedFiles;
    }



    private String processCSVData(Vector dataset2)
    {
        // A fresh logger is opened on the base name for each CSV, replacing any earlier one in the
        // field.
        datalogger = new TextFileLogger(this.dataFileName, "csv");
        try
        {
            writeFileHeaders();
            for (int i = 0; i < dataset2.size(); i++)
            {
                writeDataToFile( (Vector) dataset2.elementAt(i));
            }
            // The end marker is written after the last row, even when there are no rows.
            datalogger.receive("***** END OF DATA *****");
            datalogger.close();
            return datalogger.getFullName();
        }
        catch (IOException ioex)
        {
            // On an I/O error the dialog is shown, the error is logged, and null is returned so
            // processData records no file.
            org.bratezo.core.Common.showMessage(parentFrame,
            "File Creation Error",
            "Unable to create file - see command window for possible details.");
            logger.error(ioex);
            ioex.printStackTrace();
            return null;
        }

    }

    /**
     * Writes one report row as five comma-separated fields that line up with the column labels in
     * writeFileHeaders. Any I/O error is logged and the row is skipped.
     */
    private void writeDataToFile(Vector vector)
    {
        String formattedData;
        try
        {
            Double c1 = null, c2 = null, c3 = null;
            String sampleID = (String)vector.elementAt(0);
            try
            {
                // A SQL null reaches here as null: the cast succeeds, doubleValue throws
                // NullPointerException, and c1 stays null. String.format then prints "null" padded
                // to 16 characters in place of the number.
                c1 = ((Number) vector.elementAt(1)).doubleValue();
            }
            catch (NullPointerException npe)
            {}
            try
            {
                c2 = ((Number) vector.elementAt(2)).doubleValue();
            }
            catch (NullPointerException npe)
            {}
            try
            {
                c3 = ((Number) vector.elementAt(3)).doubleValue();
            }
            catch (NullPointerException npe)
            {}
            // Element 4 only exists after createFollowupTestsIfRequired has appended it, so rows
            // must pass through that method first.
            String followupStatus = (String) vector.elementAt(4);

            // Numbers are printed with four decimals, so 2.5 appears as "2.5000" right-aligned in
            // 16 characters.
            formattedData = String.format("%9s, %16.4f, %16.4f, %16.4f, %17s",
                                          sampleID, c1, c2, c3, followupStatus);
            datalogger.receive(formattedData);
        }
        catch (IOException ex)
        {
            logger.error(ex);
        }
    }

    /******************************************************
    ****                PDF METHODS                 ****
    *******************************************************/
    private String processPDFData(Vector data)
    {
        SimpleDateFormat timeStamp = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        // The page size is A3 turned to landscape; the template supplies the page decoration.
        com.lowagie.text.Document document = new com.lowagie.text.Document(
            com.lowagie.text.PageSize.A3.rotate());
        PageA3LandscapeTemplate template = new PageA3LandscapeTemplate();
        String fileName = this.dataFileName + ".pdf";
        try
        {
            // Binds the writer to the document and output file; the file path is the base name
            // plus ".pdf".
            PdfWriter writer = PdfWriter.getInstance(document,
                new FileOutputStream(fileName));
            document.addTitle(template.getSiteName());
            document.addSubject("Followup Test Results Report");
            document.addKeywords("TEST RESULT");
            document.addCreator("Sam Carter");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");
            // The template receives a single header line naming the DBMS user and the run time.
            template.setHeaders(new String[]{"Followup Test Results Report (run by " +
                Common.getDBMSUser() + " on " +
                timeStamp.format(org.bratezo.core.Common.today()) + ")"});

            // The template is registered for the writer's page events, which lets it draw on each
            // page.
            writer.setPageEvent(template);

            // The document has to be opened before the table can be added.
            document.open();
            Table dataTable = initialiseDataTable();
            for (int i = 0; i < data.size(); i++)
            {
                Vector vector = (Vector)data.elementAt(i);
                Double c1 = null, c2 = null, c3 = null;
                String sampleID = (String)vector.elementAt(0);
                try
                {
                    c1 = ((Number) vector.elementAt(1)).doubleValue();
                }
                catch (NullPointerException npe)
                {}
                try
                {
                    c2 = ((Number) vector.elementAt(2)).doubleValue();
                }
                catch (NullPointerException npe)
                {}
                try
                {
                    c3 = ((Number) vector.elementAt(3)).doubleValue();
                }
                catch (NullPointerException npe)
                {}
                String followupStatus = (String) vector.elementAt(4);

                dataTable.addCell(getCell(sampleID , Cell.ALIGN_LEFT));
                // Null values follow the same path as in the CSV and show up in the PDF as "null".
                dataTable.addCell(getCell(String.format("%16.4f", c1) , Cell.ALIGN_RIGHT));
                dataTable.addCell(getCell(String.format("%16.4f", c2) , Cell.ALIGN_RIGHT));
                dataTable.addCell(getCell(String.format("%16.4f", c3) , Cell.ALIGN_RIGHT));
                dataTable.addCell(getCell(followupStatus , Cell.ALIGN_RIGHT));
            }
            document.add(dataTable);
        }
        catch (com.lowagie.text.DocumentException de)
        {
            logger.error(de);
            return null;
        }
        catch (IOException ioe)
        {
            logger.error(ioe);
            org.bratezo.core.Common.showMessage(this.parentFrame, "Report Failure",
                                              "An error has occurred in generating the report - system message is \n " +
                                              ioe.getMessage() + "\n" +
                                              "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return null;
        }

        // Closing the document finishes the file; only the success path gets this far.
        document.close();
        return fileName;
    }

    /**
     * Builds a five-column table whose first rows form its header: three full-width grey title
     * rows and a row of column labels. The data rows come after it.
     */
    private Table initialiseDataTable() throws BadElementException, DocumentException
    {
        Table dataTable = null;

        SimpleDateFormat outFormat = new SimpleDateFormat("dd MMM yyyy");

        String header2 = "For Samples Between " + startSample.getSampleID() + " and " + finishSample.getSampleID();
        String header3 = "For Test " + firstTest.getTestCode() + " " + firstTest.getSubType() +
                     " Against Test " + secondTest.getTestCode() + " " + secondTest.getSubType() +
                     " Using Operand '" + operator + "'" +
                     " And Results " + comparator + " " + comparisonValue;
        String header4="";
        // When the run is not a simulation, header4 stays empty, but its grey row is still added.
        if (isSimulationOnly==true) header4="Simulation Run Only - No Data Altered.";

        String[] columnLabels =
            {"Sample ID", firstTest.getTestCode()+"/"+firstTest.getSubType(),
             secondTest.getTestCode()+"/"+secondTest.getSubType() ,
             "Comp. Ratio", "Followup Status"};

        dataTable = new Table(columnLabels.length);
        dataTable.setAutoFillEmptyCells(true);
        // Width is 50 percent of the page, shared equally among the five columns by the relative
        // widths of 20 each.
        dataTable.setWidth(50);
        dataTable.setPadding(3);
        dataTable.setSpacing(0);
        dataTable.setWidths(new int[]
                            {20, 20, 20, 20, 20});

        // Each title cell spans every column and has no border, which makes it a grey banner line.
        Cell cell = new Cell(new Phrase(header2,
                                        FontFactory.getFont("Helvetica", 10, Font.BOLD)));
        cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
        cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        cell.setLeading(10f);
        cell.setColspan(columnLabels.length);
        cell.setBorder(Cell.NO_BORDER);
        cell.setBackgroundColor(new Color(192, 192, 192));
        dataTable.addCell(cell);

        cell = new Cell(new Phrase(header3,
                                        FontFactory.getFont("Helvetica", 10, Font.BOLD)));
        cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
        cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        cell.setLeading(10f);
        cell.setColspan(columnLabels.length);
        cell.setBorder(Cell.NO_BORDER);
        cell.setBackgroundColor(new Color(192, 192, 192));
        dataTable.addCell(cell);


        cell = new Cell(new Phrase(header4,
                                        FontFactory.getFont("Helvetica", 10, Font.BOLD)));
        cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
        cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        cell.setLeading(10f);
        cell.setColspan(columnLabels.length);
        cell.setBorder(Cell.NO_BORDER);
        cell.setBackgroundColor(new Color(192, 192, 192));
        dataTable.addCell(cell);

        dataTable.setAlignment(Cell.ALIGN_CENTER);
        for (int i = 0; i < columnLabels.length; i++)
        {
            dataTable.addCell(new Cell(new Phrase(columnLabels[i],
                FontFactory.getFont("Helvetica", 10,
                                    Font.BOLD))));
        }
        // Marks every row added so far as the table's header.
        dataTable.endHeaders();
        dataTable.setAlignment(Cell.ALIGN_LEFT);
        dataTable.setCellsFitPage(true);
        return dataTable;
    }

    /**
     * Turns the value into text, with special cases for String, Integer and Double, and returns a
     * cell in 8-point Helvetica with the given alignment. The callers here pass only strings.
     */
    private Cell getCell(Object data, int alignment) throws
        BadElementException
    {
        String cellText = "";
        if (data instanceof String)
        {
            cellText = ( (String) data).toString();
        }
        else if (data instanceof Integer)
        {
            cellText += ( (Integer) data).intValue();
        }
        else if (data instanceof Double)
        {
            cellText += ( (Double) data).doubleValue();
        }
        else
        {
            cellText = data.toString();
        }

        Cell c = new Cell(new Phrase(cellText,
            FontFactory.getFont("Helvetica", 8, Font.NORMAL)));
        c.setHorizontalAlignment(alignment);
        return c;
    }

    /**
     * Writes a CSV with the normal headers and one line saying nothing matched, then records its
     * path. It is called on every no-data, empty-join and zero-divisor exit, but not when a table
     * cannot be created.
     */
    private void createEmptyDataFile()
    {
        try
        {
            datalogger = new TextFileLogger(this.dataFileName, "csv");
            writeFileHeaders();
            datalogger.receive(
                "There were no rows of data found which matched your selection criteria.");
            datalogger.receive("***** END OF DATA *****");
            datalogger.close();
            generatedFiles.add(datalogger.getFullName());
        }
        catch (IOException ex)
        {
            logger.error(ex);
            org.bratezo.core.Common.showMessage(parentFrame,
                                              "File Creation Error",
                                              "Unable to create file - see command window for possible details.");

        }
    }

    /**
     * Writes the CSV preamble: five centred title lines from the current settings and site, then
     * the comma-separated column labels and a blank line. An I/O error is logged and the file goes
     * on without the rest of the header.
     */
    private void writeFileHeaders()
    {
        try
        {
            SiteInformation siteInfo = new SiteInformation();
            // Site details are read from the database on every call, so the site name is current
            // for each file.
            siteInfo.select();

            String header1 = siteInfo.getSiteName();
            String header2 =
                "Followup Test Results Report Run On " +
                new java.util.Date(System.currentTimeMillis());
            String header2a = "For Samples Between " + startSample.getSampleID() + " and " + finishSample.getSampleID();
            String header3 = "For Test " + firstTest.getTestCode() + " " + firstTest.getSubType() +
                             " Against Test " + secondTest.getTestCode() + " " + secondTest.getSubType() +
                             " Using Operand '" + operator + "'" +
                             " And Results " + comparator + " " + comparisonValue;
            String header4="";
            if (isSimulationOnly==true) header4="Simulation Run Only - No Data Altered.";

            // These five labels match the field order that writeDataToFile writes.
            String header5 = "Sample ID" + "," +
                             firstTest.getTestCode()+"/"+firstTest.getSubType() + "," +
                             secondTest.getTestCode()+"/"+secondTest.getSubType() +  "," +
                             "Comp. Ratio" + "," +
                             "Followup Status";

            // Each title line is padded to centre within 80 characters.
            datalogger.receive(centreString(header1, 80));
            datalogger.receive(centreString(header2, 80));
            datalogger.receive(centreString(header2a, 80));
            datalogger.receive(centreString(header3, 80));
            datalogger.receive(centreString(header4, 80));
            datalogger.receive(header5);
            datalogger.receive(" ");
        }
        catch (IOException ex)
        {
            logger.error(ex);
        }

    }

    /**
     * Works out a followup status for each row and appends it to the row as element 4, returning
     * the rows in a new Vector in the same order. The default status is "N/A"; an attempted
     * insertion gives "SUCCESS" or "FAILURE".
     */
    private Vector createFollowupTestsIfRequired(Vector data)
    {

        Vector returnData = new Vector();
        for (int i = 0; i < data.size(); i++)
        {
            String followupStatus = "N/A";
            Vector vector = (Vector) data.elementAt(i);
            TestGroupInserter inserter;
            Sample sam;
            Double c1 = null, c2 = null, c3 = null;
            String sampleID = (String)vector.elementAt(0);
            try
            {
                c1 = ((Number) vector.elementAt(1)).doubleValue();
            }
            catch (NullPointerException npe)
            {}
            try
            {
                c2 = ((Number) vector.elementAt(2)).doubleValue();
            }
            catch (NullPointerException npe)
            {}
            try
            {
                c3 = ((Number) vector.elementAt(3)).doubleValue();
            }
            catch (NullPointerException npe)
            {}

            // do insert of followup test if required; null results only cascade when allowed
            if (isSimulationOnly == false && (c3 != null || excludeNullsFromCascade == false))
            {
                if (followupTest != null)
                {
                    // A null or blank group code on the first test means nothing is inserted and
                    // every row stays "N/A".
                    if (followupTest.getTestGroupCode() != null &&
                        !followupTest.getTestGroupCode().trim().isEmpty())
                    {
                        // The sample is looked up again by its ID to get the patient the test
                        // group belongs to.
                        sam = Sample.selectBySampleID(sampleID);
                        inserter = new TestGroupInserter();
                        inserter.setPatientID(sam.getPatientID());
                        inserter.setSampleID(sam.getSampleID());
                        inserter.setTestGroupCode(followupTest.getTestGroupCode().trim());
                        // Followup tests are dated today, not with the work date of the source
                        // results.
                        inserter.setWorkDate(org.bratezo.core.Common.today());
                        // Insertion messages are silenced, so the only record of the outcome is
                        // the status text shown in the reports.
                        inserter.setErrorMessagesSuppressed(true);
                        boolean ok = inserter.insert();
                        if (ok == true)
                            followupStatus = "SUCCESS";
                        else
                            followupStatus = "FAILURE";
                    }
                }
            }
            // The status is appended to the original row object, so the input rows change as well.
            vector.addElement(followupStatus);
            returnData.addElement(vector);
        }
        return returnData;
    }


}
