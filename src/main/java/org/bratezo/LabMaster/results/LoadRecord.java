/*
 * LoadRecord turns one comma-separated line of a result load file into sample ID, test code, sub
 * type, run date and numeric value, then looks up the matching Result row in the database by those
 * four keys. Standards and QC rows are recognised by prefixes read from the system parameters at
 * construction. They are stopped before the lookup: parse returns early when QA data is requested
 * and otherwise throws a ParseException. Every failure to read a field or find the row is reported
 * as a ParseException, so callers treat an exception as a rejected line. Setters and flag
 * accessors let callers tag and adjust a record after parsing.
 */
package org.bratezo.LabMaster.results;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.dbms.SystemParameters;

/**
 *  Encapsulate data included on a load file.
 */
public class LoadRecord
{
    /**
     * Parsed fields, in file column order; the string getters trim them, so values stored through
     * the setters are also returned trimmed.
     */
    protected String sampleID;
    protected String testID;
    protected String testSubType;
    protected Date runDate;
    protected Double testResultValue;

    /**
     * Flags and index kept for the caller; parse never reads or writes them.
     */
    private boolean isSampleRow = true;
    private boolean isBlankRow = false;
    private int dataXrefIndex = 0;
    /**
     * Set only by a successful lookup in parse; a QA/Std row that returns early leaves it
     * untouched.
     */
    private Result dbmsRow = null;
    private String rowType = null;

    /**
     * Each record owns its formatters, which matters because SimpleDateFormat keeps mutable state
     * and is not thread-safe.
     */
    protected SimpleDateFormat oldDecoder = new SimpleDateFormat("ddMMyy");
    protected SimpleDateFormat newDecoder = new SimpleDateFormat("yyyyMMdd");

    /**
     * Filled by getSystemParameters in both constructors; parse calls startsWith on them, so they
     * must be non-null.
     */
    protected String standardValuePrefix = null;
    protected String QCValuePrefix = null;


    /**
     * Constructor.
     */
    public LoadRecord()
    {
        getSystemParameters();
    }

    /**
     * Constructor with immediate parse.
     */
    public LoadRecord(String row) throws ParseException
    {
        // Prefixes are loaded first because parse compares the sample ID against them.
        getSystemParameters();
        parse(row);
    }


    /**
     * Get the standards and QC sample prefixes from the system parameters.
     */
    private void getSystemParameters()
    {
        standardValuePrefix = SystemParameters.getSampleStandardsPrefix();
        QCValuePrefix = SystemParameters.getSampleQCPrefix();
    }

    /**
     * Parse the row into member fields.
     *
     * @param String row - Comma delimited string from the datafile.
     * @param boolean includeQAData - if true try to parse QA/Std data
     *
     * Note: " is an escape character so they are not in the string variables
     */
    public void parse(String row, boolean includeQAData) throws ParseException
    {
        // StringTokenizer merges adjacent commas and drops empty fields, so a line such as
        // A,,B,C,D gives four tokens and is rejected.
        StringTokenizer st = new StringTokenizer(row, ",");

        int valueCount = st.countTokens();
        // Exactly five fields are accepted; six or more fail as well as fewer.
        if (valueCount != 5)
            throw new ParseException("Insufficient tokens in data line", 0);

        sampleID = deleteQuotes(st.nextToken());
        testID = deleteQuotes(st.nextToken());
        testSubType = deleteQuotes(st.nextToken());

        String date = deleteQuotes(st.nextToken());

        try
        {
            // The eight-digit year-first form is tried first; the six-digit day-first form is
            // tried only when it fails, and the line is rejected only if both fail.
            java.util.Date temp = newDecoder.parse(date);
            runDate = new Date(temp.getTime());
        }
        catch (ParseException pex)
        {
            try
            {
                java.util.Date temp = oldDecoder.parse(date);
                runDate = new Date(temp.getTime());
            }
            catch (ParseException pexx)
            {
                throw new ParseException("Could not parse date from string "+
                    date + " using 'ddMMyy' or 'yyMMdd'", 0);
            }
        }

        String result = deleteQuotes(st.nextToken());

        try
        {
            // Any text Double accepts is taken, for example 5.4 or 1e3.
            testResultValue = new Double(result);
        }
        catch (NumberFormatException nfe)
        {
            throw new ParseException("Could not parse number from string "+result, 0);
        }

        // An ID that starts with a non-digit and with either configured prefix marks a standard or
        // QC row; an ID starting with a digit is always a sample row.
        char c = sampleID.charAt(0);
        if (!Character.isDigit(c) && (sampleID.startsWith(standardValuePrefix) || sampleID.startsWith(QCValuePrefix)))
        {
            if (includeQAData)
                return;
            else
            {
                // The error offset of 1, unlike the 0 used by every other failure here,
                // distinguishes this case.
                throw new ParseException("Not a RESULT row, parse for QA/Std Data", 1);
            }
        }

        // try to find the identified result row in the database
        if (sampleID.trim().length() <= Sample.MAXIMUM_SAMPLE_ID_LENGTH)
        {
            // The ID length is checked first, so an over-long ID raises its own message rather
            // than being used as a key.
            dbmsRow = Result.selectByPrimaryKey(testID, testSubType, sampleID, runDate);
        }
        else
        {
            throw new ParseException(
              "Sample or QC Identifier exceeds maximum length of "+Sample.MAXIMUM_SAMPLE_ID_LENGTH+" characters.Test: "+
              testID+" Sub Type: "+ testSubType+
              " Sample ID: "+ sampleID+
              " Work date: "+ runDate, 0);
        }

        // parse only finds existing result rows; it never creates one.
        if (dbmsRow == null)
        {
            String errorMessage = "Could not find result row in database for values Test: "+testID +
                " Sub Type: "+ testSubType+" Sample ID: "+ sampleID.trim().toString()+" Work date: "+ runDate;

            throw new ParseException(errorMessage, 0);
        }
    }

    /**
     * Parse the row into member fields.
     *
     * @param String row - Comma delimited string from the datafile.
     * Note: " is an escape character so they are not in the string variables
     */
    public void parse(String row) throws ParseException
    {
        // Result rows only: standards and QC rows raise a ParseException.
        parse(row, false);
    }

    /**
     * Returns record in a Result object.
     */
    public Result getResult()
    {
        return dbmsRow;
    }

    /**
     * Returns the test result value.
     */
    public Double getTestResult()
    {
        return testResultValue;
    }

    public boolean setTestID(String t)
    {
        this.testID = t;
        return true;
    }

    public String getTestID()
    {
        // Throws NullPointerException if no test ID was parsed or set.
        return testID.trim();
    }

    public boolean setSubType(String st)
    {
        this.testSubType = st;
        return true;
    }

    public String getSubType()
    {
        return testSubType.trim();
    }

    public boolean setSampleID(String id)
    {
        this.sampleID = id;
        return true;
    }

    public String getSampleID()
    {
        return sampleID.trim();
    }

    public boolean setWorkDate(Date d)
    {
        this.runDate = d;
        return true;
    }

    public Date getWorkDate()
    {
        return runDate;
    }


    /**
     * Removes every double-quote character anywhere in the token, not only enclosing ones, then
     * trims; for example a quoted space followed by 5.4 becomes 5.4.
     */
    protected String deleteQuotes(String source)
    {
        StringBuffer st = new StringBuffer(source);
        StringBuffer target = new StringBuffer();
        for (int i=0; i < st.length(); i++)
        {
            if (st.charAt(i) != '\"')
            {
                target.append(st.charAt(i));
            }
        }

        return target.toString().trim();
    }


    public void setSampleRow(boolean isSample)
    {
        isSampleRow = isSample;
    }

    public boolean isSampleRow()
    {
        return isSampleRow;
    }

    /**
     * Stored for the caller; nothing in this class interprets the index.
     */
    public void setDataXrefIndex(int ix)
    {
        dataXrefIndex = ix;
    }

    public int getDataXrefIndex()
    {
        return dataXrefIndex;
    }

    public void setBlankRow(boolean isBlank)
    {
        isBlankRow = isBlank;
    }

    public boolean isBlankRow()
    {
        return isBlankRow;
    }

    public void setRowType(String type)
    {
        rowType = type;
    }

    public String getRowType()
    {
        return rowType;
    }
}
