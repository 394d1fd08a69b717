package org.bratezo.LabMaster.results;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.ConsumableKit;
import org.bratezo.LabMaster.dbms.Instrument;
import org.bratezo.LabMaster.dbms.LoadHeader;
import org.bratezo.LabMaster.dbms.LoadSummaryStatistics;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.QAData;
import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.dbms.SystemParameters;
import org.bratezo.LabMaster.dbms.Test;
import org.bratezo.LabMaster.dbms.TestAgeNormalValues;
import org.bratezo.LabMaster.dbms.TestAgeRangeValues;
import org.bratezo.LabMaster.dbms.TestRangeValues;
import org.bratezo.util.DateUtilities;
import org.bratezo.util.TextFileLogger;

/**
 * Loads an external data file into the Results table.
 * <P>
 * Each line of the file is parsed into a load record (or a QA record),
 * the records are sorted by test and sub type, and the reading for each
 * record is checked against the test's reference and normal range values.
 * <P>
 * 1.  If the reading lies outside the test's reference range, this is an
 *     error condition and is written to the error log.
 * 2.  If the reading lies within the reference range but outside the
 *     normal range (optionally age dependent), it is treated as abnormal
 *     and written to the abnormal log.
 * 3.  Otherwise the reading is treated as normal.
 * <P>
 * Subclasses override updateResultForAbnormalValue and
 * updateResultforNormalValue to act on each checked result.
 */
public class CheckLoad {

    private static Logger logger = Logger.getLogger(CheckLoad.class.getName());

    /* Instance holding details of each record read from the data file */
    protected ArrayList<LoadRecord> testResults = new ArrayList<LoadRecord>();

    /* Collection of QA data records read in from the data file */
    private ArrayList<QAData> QAData = new ArrayList<QAData>();
    
    /* Caches retrieved normal ranges values from database */
    protected ArrayList<TestAgeNormalValues> cachedTestAgeVals
        = new ArrayList<TestAgeNormalValues>();

    /* Caches retrieved age-specific critical range values from database */
    protected ArrayList<TestAgeRangeValues> cachedAgeRangeVals 
        = new ArrayList<TestAgeRangeValues>();

    /* Caches retrieved critical range values from database */
    protected ArrayList<TestRangeValues> cachedRangeVals 
        = new ArrayList<TestRangeValues>();

    protected ArrayList<String> resultsAbnormalList = new ArrayList<String>();
    protected ArrayList<String> resultsErrorList = new ArrayList<String>();
    
    protected ArrayList<String> qaWarningList = new ArrayList<String>();
    protected ArrayList<String> qaErrorList = new ArrayList<String>();
    
    protected File resultsFile = null;
    protected File abnormalLogFile = null;
    protected File errorLogFile = null;

    protected TextFileLogger errorLog = null;
    protected TextFileLogger abnormalLog = null;
    
    /* Warn the user when overwriting data in the results table */
    protected boolean warnOnOverwrite = true;

    /* Skip records already in the results table when true */
    protected boolean skipOnOverwrite = true;

    /* Log the overwrite error/warning messages in the error log */
    protected boolean logOverwriteErrorMessages = false;

    /* Count of rows read from the file */    
    protected int rowsFromFile = 0;
    
    /* Count of errors on loading data */
    protected int errorsOnLoad = 0;

    /* Count of QA records read from the file */
    protected int QARows = 0;

    /* Count of errors on reading QA records */
    protected int QAReadErrors = 0;

    /* Counters for QA records loaded to the database */
    protected int QALoadErrors = 0;
    protected int QARowsLoaded = 0;

    /* Count of rows processed within the processFileData method */
    protected int rowsProcessed = 0;

    /* Count of actual and potential overwrites */
    protected int attemptedOverwrites = 0;
    protected int overwrittenRows = 0;

    /* Count of errors on processing data */
    protected int dataErrors = 0;

    /* Count of results within the normal range */
    protected int normalResults = 0;

    /* Count of abnormal results */
    protected int abnormalResults = 0;

    /* Header record for this load file */
    protected LoadHeader loadHeader = null;

    /* An Instrument record associated with this load - set by the caller */
    private Instrument instrument = null;
    
    /* A kit record associated with this load - set by the caller */
    private ConsumableKit selectedKit = null;
    
    /* Whether to run in simulation mode */
    private boolean simulationMode = true;
    
    /* Follow-up test comment code control, initialized from the system parameters */
    protected String followupControl = null;

    /* Patient age is calculated in days when true, in hours otherwise */
    protected boolean dayGranularity = true;

    /* Keep QA records that raised a parse warning or error */
    protected boolean forceQAInsertOnWarn = false;
    protected boolean forceQAInsertOnError = false;

    /* System parameters for Abnormal result comments */
    protected String abnormalClinicalCode = "ABN";
    protected String abnormalClinicalPercentCode = "ABN_P";

    /**
     * Checks a data file without loading it: the settings file and the data file are the two
     * arguments.
     */
    public static void main(String[] args) {
        if (args.length == 0) {
            PropertyConfigurator.configure("/home/labuser/log4j.properties");
            org.bratezo.LabMaster.Common.build("/home/labuser/testLabdbms.conf");
        } else {
            org.bratezo.LabMaster.Common.build(args[0]);
        }
        CheckLoad loader = new CheckLoad();
        if (args.length > 1) {
            runFile(loader, new File(args[1]));
        }
    }

    /**
     * Runs a loader on a data file named on the command line, with the abnormal and error logs
     * beside it under the names the load form gives them, and prints the run statistics.
     */
    static void runFile(CheckLoad loader, File dataFile) {
        loader.setInputFile(dataFile);
        loader.setAbnormalLogFile(new File(dataFile.getPath() + "_abnormals.txt"));
        loader.setErrorLogFile(new File(dataFile.getPath() + "_errors.txt"));
        loader.run();
        System.out.println(loader.getRunStatistics());
    }
 
    public CheckLoad() {
    }
    
    /**
     * The order matters: parameters are read first for range checks, the header row must exist
     * before rows are processed and before statistics use its sequence number, and data is sorted
     * before processFileData relies on test grouping.
     */
    public void run() {
        getSystemParameters();
        createLoadHeader();

        loadFileData();
        
        sortData();
        
        processFileData();
        
        updateHeaderData();

        // Statistics are skipped for simulated runs so nothing is written to the statistics table.
        if (generateStatistics && !simulationMode) {
            processLoadStatistics();
        }
        
        closeFiles();
    }
    
    /**
     * Sets whether the load is only simulated.
     */
    void setSimulationMode(boolean selected) {
        this.simulationMode = selected;
    }
    
    /**
     * Looks up the cached age-dependent normal values for a particular test
     * type as a function of the patient's age.
     */
    protected TestAgeNormalValues fetchTestAgeNormalValueFromCache(String testCode, String subType, Long ageDifference) {
        // Returns the first cached entry whose test and sub type match and whose age is at least
        // the minimum and below the maximum. This lower-inclusive, upper-exclusive rule means
        // adjacent ranges meet without overlap. For example, an age of 30 matches the range 0 to
        // 30 no, but matches 30 to 60.
        if (cachedTestAgeVals.isEmpty()) { // Is the cache empty?
            return null;   // Then just return null
        } else {    // Cache not empty, so see if we have the required data
            // The key strings are trimmed before matching, while the cached IDs are compared
            // exactly and case sensitively.
            testCode = testCode.trim();
            subType = subType.trim();
            Iterator ix = cachedTestAgeVals.iterator();
            while (ix.hasNext()) {
                 TestAgeNormalValues candidate = ((TestAgeNormalValues)ix.next());
                 if (candidate.getTestID().compareTo(testCode) == 0) {
                     if (candidate.getSubType().compareTo(subType) == 0) {
                         // Comparing intValue() with a Long unboxes ageDifference, so a null age
                         // throws here. The caller passes only computed ages.
                         if (candidate.getMinimumAge().intValue() <= ageDifference) {
                             if (candidate.getMaximumAge().intValue() > ageDifference) {
                                return candidate; // Found it in cache - return the cache object
                             }
                         }
                     }
                }
            }
            // Cache not empty but no value that matches----
            return null;
        }        
    }

    /**
     * Looks up the cached age-dependent range values for a particular test
     * type as a function of the patient's age and the test value.
     */
    protected TestAgeRangeValues fetchTestAgeRangeValueFromCache(String testCode, String subType, Long ageDifference, Double testVal) {
        if (cachedAgeRangeVals.isEmpty()) { // Is the cache empty?
            return null;   // Then just return null
        } else {    // Cache not empty, so see if we have the required data
            testCode = testCode.trim();
            subType = subType.trim();
            Iterator ix = cachedAgeRangeVals.iterator();
            while (ix.hasNext()) {
                 TestAgeRangeValues candidate = ((TestAgeRangeValues)ix.next());
                 if (candidate.getTestID().compareTo(testCode) == 0) {
                     if (candidate.getSubType().compareTo(subType) == 0) {
                         if (candidate.getMinimumAge().intValue() <= ageDifference) { 
                             if (candidate.getMaximumAge().intValue() > ageDifference) {
                                 // The value bounds follow the same lower-inclusive,
                                 // upper-exclusive rule as the age bounds.
                                 if (candidate.getMinimumValue() <= testVal) {
                                     if (candidate.getMaximumValue() > testVal) {                                     
                                        return candidate; // Found it in cache - return the cache object
                                     }
                                 }
                             }
                         }
                     }
                }
            }
            // Cache not empty but no value that matches----
            return null;
        }        
    }
    
    /**
     * Looks up the cached range values for a particular test type
     * as a function of the test value.
     */
    protected TestRangeValues fetchTestRangeValueFromCache(String testCode, String subType, Double testVal) {
        if (cachedRangeVals.isEmpty()) { // Is the cache empty?
            return null;   // Then just return null
        } else {    // Cache not empty, so see if we have the required data
            testCode = testCode.trim();
            subType = subType.trim();
            Iterator ix = cachedRangeVals.iterator();
            while (ix.hasNext()) {
                 TestRangeValues candidate = ((TestRangeValues)ix.next());
                 if (candidate.getTestID().compareTo(testCode) == 0) {
                     if (candidate.getSubType().compareTo(subType) == 0) {
                         // A reading equal to the maximum value does not match this entry.
                         if (candidate.getMinimumValue() <= testVal) {
                             if (candidate.getMaximumValue() > testVal) {
                                return candidate; // Found it in cache - return the cache object
                             }
                         }
                     }
                }
            }
            // Cache not empty but no value that matches----
            return null;
        }        
    }
    
    /**
     * Reads the load-related settings from the system parameters.
     */
    protected void getSystemParameters() {
        followupControl = SystemParameters.getFollowupPriorityValue();
        abnormalClinicalCode = SystemParameters.getAbnormalCommentCode();
        abnormalClinicalPercentCode = SystemParameters.getAbnormalPercentCommentCode();
        forceQAInsertOnWarn = SystemParameters.getQAForceInsertOnWarn();
        forceQAInsertOnError = SystemParameters.getQAForceInsertOnError();
        String ageGranularity = SystemParameters.getAgeGranularityValue();
        // Age granularity is days unless the parameter is HOUR, ignoring case; the parameter is
        // assumed to be non-null.
        if (ageGranularity.equalsIgnoreCase("HOUR")) {
            dayGranularity = false;
        }
    }
    
    /**
     * Uses the information gathered to set the summary details into the
     * LoadHeader record and updates the appropriate row.
     */
    private void updateHeaderData() {
        if (loadHeader != null) {
            // The header is updated only after insertInitialValues has stored it, meaning it is no
            // longer new, and only when it has a sequence number.
            if (!loadHeader.isNew()) {
                if (loadHeader.getSequenceNumber() != null) {
                    // QA records are inserted only in real runs, but the header counters are still
                    // updated in simulation.
                    if (!simulationMode) { // Do not insert QA data if only simulated processing
                        insertQAData(loadHeader.getSequenceNumber());
                    }
                    
                    loadHeader.setAbnormalResults(abnormalResults);
                    loadHeader.setActualOverwrites(overwrittenRows);
                    loadHeader.setDataErrors(dataErrors);
                    loadHeader.setLoadErrors(errorsOnLoad);
                    loadHeader.setNormalResults(normalResults);
                    loadHeader.setPotentialOverwrites(attemptedOverwrites);
                    loadHeader.setRowsInFile(rowsFromFile);
                    loadHeader.setRowsProcessed(rowsProcessed);
                    loadHeader.setQARowsRead(this.QARows);
                    loadHeader.setQAReadErrors(this.QAReadErrors);
                    loadHeader.setQALoadErrors(this.QALoadErrors);
                    loadHeader.setQARowsLoaded(this.QARowsLoaded);
                    loadHeader.update();
                }
            }
        }
    }
    
    /**
     * Executes an insert of the associated QA data
     */
    private void insertQAData(final long seqNum) {
        for (int i=0; i < QAData.size(); i++) {
            QAData qa = QAData.get(i);
            // Every QA row is linked to this load's header sequence number before insertion.
            qa.setLoadHeaderNumber(seqNum);
            boolean ok = qa.insert();
            if (ok) {
                this.QARowsLoaded++;
            } else {
                this.QALoadErrors++;
                String lastErrorMessage = qa.getLastErrorMessage();
                // A failed insert is counted and logged, and the loop continues, so one bad QA
                // row does not stop the rest. The error log is opened here if nothing has yet.
                writeErrorLog("Insert of QADATA record with data" + qa.getQACode() + "/"
                      + qa.getTestID() + "/" + qa.getSubType() + "/" + qa.getResult() 
                      + " failed - " + lastErrorMessage);
            }
        }
    }
    
    /**
     * Returns a formatted string containing summary details about the run
     */
    public String getRunStatistics() {
        final String stats = "Rows read from data file: " + rowsFromFile + "\n"
                      + "Errors on Load       : " + errorsOnLoad + "\n"
                      + "Rows processed       : " + rowsProcessed + "\n"
                      + "Processing Errors    : " + dataErrors + "\n"
                      + "Normal Results       : " + normalResults + "\n"
                      + "Abnormal Results     : " + abnormalResults + "\n"
                      + "Potential Overwrites : " + attemptedOverwrites + "\n"
                      + "Actual Overwrites    : " + overwrittenRows + "\n"
                      + "QA Rows Read         : " + this.QARows + "\n"
                      + "QA Read Errors       : " + this.QAReadErrors + "\n"
                      + "QA Load Errors       : " + this.QALoadErrors + "\n"
                      + "QA Rows Loaded       : " + this.QARowsLoaded + "\n";
        return stats;
    }
    
    /**
     * Sets the file containing new result data
     */
    public void setInputFile(File f) {
        resultsFile = f;
    }
    
    /**
     * Sets the file to be used for the abnormal log results.
     */
    public void setAbnormalLogFile(File f) {
        abnormalLogFile = f;
    }
    
    /**
     * Sets the error log file to be used.
     */
    public void setErrorLogFile(File f) {
        errorLogFile = f;
    }
    
    /**
     * Set the boolean which controls whether we want to warn the user
     * if their operation will cause an overwrite of data in the results
     * table.
     */
    public void setWarnOnOverwrite(boolean flag) {
        warnOnOverwrite = flag;
    }
    
    /**
     * Set the boolean which controls whether rows are skipped
     * if the operation would cause an overwrite of data in the results
     * table.
     */
    public void setSkipOnOverwrite(boolean flag) {
        skipOnOverwrite = flag;
    }
    
    /**
     * Tells class to log the overwrite error/warning message in the log
     */
    public void setLogOverwriteErrorMessages(boolean flag) {
        logOverwriteErrorMessages = flag;
    }

    /**
     * Method to allow the setting of the instrument selected by a user
     */
    public void setSelectedInstrument(Instrument selectedInstrument) {
        this.instrument = selectedInstrument;
    }
    
    /**
     * Method to allow the setting of the consumable kit selected by a user
     */
    public void setSelectedKit(ConsumableKit kit) {
        this.selectedKit = kit;
    }
    
    /**
     * Creates a loadheader record for further updating throughout
     * the load process, and inserts the initial record to the
     * database.
     */
    private void createLoadHeader() {
        loadHeader = new LoadHeader();
        loadHeader.setSequenceNumber();
        // resultsFile must have been set first, or this throws.
        loadHeader.setFileName(resultsFile.getName());
        loadHeader.setUserID(Common.getDBMSUser());
        if (instrument != null) {
            loadHeader.setInstrumentID(instrument.getInstrumentID());
        } else {
            loadHeader.setInstrumentID("UNKNOWN"); // No instrument selected
        }
        if (selectedKit != null) {
            loadHeader.setConsumableKitSequenceNumber(selectedKit.getSequenceNumber());
        } else {
            // A kit sequence number of 0 means no kit was selected.
            loadHeader.setConsumableKitSequenceNumber(0); // No kit selected
        }
        loadHeader.setLoadTimestamp(Common.current());
        loadHeader.setSimulationRun(simulationMode);
        loadHeader.insertInitialValues();
    }

    /**
     * Reads the data file into load records (and QA records) for processing
     * by the main routine.
     */
    protected boolean loadFileData(boolean includeQAData) {
        BufferedReader input;
        String dataLine;
        LoadRecord row;
        
        try {
            input = new BufferedReader(new FileReader(resultsFile));
            try {
                while ((dataLine = input.readLine()) != null) {
                    // Every line is counted, including lines that fail to parse, so line numbers
                    // in messages are 1-based file lines.
                    rowsFromFile++;
                    row = new LoadRecord();
                    try {
                         row.parse(dataLine, includeQAData);
                         testResults.add(row);
                    } catch (ParseException pex) {
                        // LoadRecord.parse signals a plain load error with error offset 0. Any
                        // other offset means the line is a QA record, which is handed to
                        // QAData.parse.
                        if (pex.getErrorOffset() == 0) { // load error (non-QA record related)
                            errorsOnLoad++;
                            logger.warn(pex.getMessage());
                            writeErrorLog(2, pex.getMessage() + " on line " + rowsFromFile);
                        } else { // QA record problem or error
                            this.QARows++;
                            QAData QArow = new QAData();
                            try {
                                QArow.setSelectedKit(this.selectedKit);
                                QArow.parse(dataLine);
                                QAData.add(QArow);
                            } catch (ParseException pexx) {
                                // QAData.parse reports a warning with offset 0 and an error with
                                // offset 9. Any other offset is counted as a read error, but is
                                // neither listed nor kept.
                                if (pexx.getErrorOffset() == 0) {
                                    if (forceQAInsertOnWarn) {
                                        QAData.add(QArow);
                                    }                                        
                                    qaWarningList.add("QA warning " + pexx.getMessage() + " on line " + rowsFromFile);
                                } else if (pexx.getErrorOffset() == 9) {
                                    if (forceQAInsertOnError) {
                                        QAData.add(QArow);
                                    }                                        
                                    qaErrorList.add("QA error " + pexx.getMessage() + " on line " + rowsFromFile);
                                }
                                this.QAReadErrors++;
                            }
                        }
                    }
                }
            } catch (IOException ioex) {
                logger.error("File io exception for data file - " + ioex.getMessage());
            }
            try {
                input.close();
                return true;
            } catch (IOException ioex) {
                logger.warn("File error for data file - " + ioex.getMessage());
                return true;
            }
        } catch (FileNotFoundException fnf) {
            logger.error("File error for data file - " + fnf.getMessage());
            return false;
        }
    }
    
    /**
     * Loads the data file without QA records.
     */
    protected boolean loadFileData() {
        return loadFileData(false);
    }

    
    /**
     * The main processing routine for a results file, checking each loaded
     * value against the test's reference and normal ranges and passing the
     * row to the appropriate update method.
     */
    protected boolean processFileData() {
        LoadRecord row = null;
        Test currentTest = null;
        boolean isOverwriteRow = false;

        AbnormalLogger abnormals = new AbnormalLogger();
        
        for (int i=0; i < testResults.size(); i++) {
            isOverwriteRow = false;
            row = testResults.get(i);

            if (row.getResult() == null) {
                String errMsg = "Found null Result for Sample " + row.getSampleID() 
                                + "/Test " + row.getTestID() + "/Stype" + row.getSubType()
                                + "/Date" + row.getWorkDate();
                logger.warn(errMsg);
                writeErrorLog(errMsg);
                continue;
            }

            // The first row always fetches its Test. Later rows reuse currentTest until the test
            // code or sub type changes, which limits database lookups because the rows are sorted.
            if (rowsProcessed == 0) {
                currentTest = Test.selectOne(row.getResult().getTestCode(), row.getResult().getSubType());
            } else {
                if (currentTest != null) {
                    // A Test with no code is skipped before rowsProcessed is counted, so such rows
                    // do not appear in the processed total.
                    if (currentTest.getTestCode() == null) {
                        logger.warn(" found null test ID!");
                        continue;
                    } else if (!currentTest.getTestCode().equalsIgnoreCase(row.getResult().getTestCode()) ||
                          !currentTest.getSubType().equalsIgnoreCase(row.getResult().getSubType())) {
                        currentTest = Test.selectOne(row.getResult().getTestCode(), row.getResult().getSubType());
                    }
                } else {
                    currentTest = Test.selectOne(row.getResult().getTestCode(), row.getResult().getSubType());
                }
            }
            rowsProcessed++;
            boolean commentIsNull = true;
            boolean resultIsNull = true;
            
            // A failed Test lookup is logged with code 1 and the row is counted as processed but
            // is not counted as normal, abnormal or a data error.
            if (currentTest == null) {
                /*
                    The above test means that this record is invalid and
                    we shouldn't proceed to use its data.  Log this and continue
                    with the main processing loop.
                */            
                writeErrorLog(1, row);
            } else {
                if (row.getResult().getClinicalCommentCode() != null) {
                    if (!row.getResult().getClinicalCommentCode().trim().isEmpty()) {
                        commentIsNull = false;
                    }
                }
                if (row.getResult().getResult() != null) {
                    resultIsNull = false;
                }
                // A row counts as a potential overwrite when it already carries a result value or
                // a non-blank clinical comment code. Only rows flagged here are affected by
                // skipOnOverwrite.
                if (!commentIsNull || !resultIsNull) { 
                    /* This just looks to see if any result or comment value exists -
                       used to determine if the load would overwrite existing values
                    */
                    attemptedOverwrites++;
                    isOverwriteRow = true;
                    if (logOverwriteErrorMessages) {
                        writeErrorLog(8, row);
                    } else if (warnOnOverwrite && logOverwriteErrorMessages) {
                        writeErrorLog(9, row);
                    }
                }
                
                /*
                    Check the reading against the test's reference and normal
                    ranges and pass the row to the overridable update methods.
                */
                Double instrumentReading = row.getTestResult();
                // Both reference bounds must be set for the reading to be checked. If either is
                // missing the reading is treated as normal and a warning is logged.
                if (currentTest.getMaxReferenceValue() != null && currentTest.getMinReferenceValue() != null) {
                    // Both reference bounds are inclusive. A reading equal to the minimum or the
                    // maximum passes on to the normal range check.
                    if ((instrumentReading.compareTo((currentTest.getMinReferenceValue())) >= 0) &&
                      (instrumentReading.compareTo(currentTest.getMaxReferenceValue()) <= 0)) {
                        // Compare to normal test range
                        Double minimumNormalValue = currentTest.getMinNormalValue();
                        Double maximumNormalValue = currentTest.getMaxNormalValue();
                        Timestamp collected = null;
                        Long ageDifference = null;
                        /* The following block determines if this test has age-dependent
                          normal ranges set - if so gets the minimum and maximum normal reference
                          values to be used in the comparison below.
                        */
                        Sample testedSample = null;
                        Patient testedPatient = null;
                        // Age-specific normal ranges are used only when the follow-up control
                        // parameter is AGE, compared after trimming and ignoring case. Otherwise
                        // the test's own normal range applies.
                        if (followupControl != null) {  // Age dependent follow-up testing?
                            if (followupControl.trim().equalsIgnoreCase("AGE")) {
                                testedSample = Sample.selectBySampleID(row.getSampleID());
                                testedPatient = Patient.selectByID(testedSample.getPatientID());
                                collected = testedSample.getCollectionTimestamp();

                                Timestamp DOB = testedPatient.getDateOfBirth();
                                if ((collected != null) && (DOB != null)) {
                                    if (dayGranularity) {
                                        // ageDifference is in days or hours depending on
                                        // dayGranularity. The cached and stored age ranges must be
                                        // in the same unit.
                                        ageDifference = new Long(DateUtilities.daysBetween(DOB, collected));
                                    } else { // hour granularity
                                        ageDifference = DateUtilities.hoursBetween(DOB, collected);
                                    }
                                    TestAgeNormalValues normalRange = fetchTestAgeNormalValueFromCache(currentTest.getTestCode(), 
                                                           currentTest.getSubType(), ageDifference);
                                    // On a cache miss the database is queried, and only a found
                                    // range is added to the cache, so a missing range is queried
                                    // again for every later row.
                                    if (normalRange == null) {
                                        normalRange = TestAgeNormalValues.selectByAge(currentTest.getTestCode(), currentTest.getSubType(), ageDifference);
                                        if (normalRange != null) {
                                            cachedTestAgeVals.add(normalRange);
                                        }
                                    }
                                    if (normalRange != null) {
                                        // Simple double check that the values are actually set
                                        if ((normalRange.getMinimumValue() == null) || 
                                            (normalRange.getMaximumValue() == null)) {
                                            String errorMessage = "Minimum or maximum normal range definition for age "
                                                    + ageDifference + " for test/subtype "
                                                    + currentTest.getTestCode() + "/" + currentTest.getSubType()
                                                    + " has no value set, defaulting to main defined range values.";
                                            logger.warn(errorMessage);
                                            writeErrorLog(errorMessage);
                                        } else {
                                            minimumNormalValue = normalRange.getMinimumValue();
                                            maximumNormalValue = normalRange.getMaximumValue();
                                        }
                                    }
                                } else { // Sample and patient have insufficient time and date information
                                    // Without both dates no age can be computed, ageDifference
                                    // stays null and the default normal range applies.
                                    if (collected == null) {
                                        String errorMessage = "Sample " + testedSample.getSampleID() 
                                                   + " has no date of collection," 
                                                   + " cannot calculate time between collection "
                                                   + "and date of birth";
                                        logger.warn(errorMessage);
                                        writeErrorLog(errorMessage);
                                    }
                                    if (DOB == null) {
                                        String errorMessage = "Patient " + testedPatient.getPatientID()
                                                   + " has no date of birth," 
                                                   + " cannot calculate time between collection "
                                                   + "and date of birth";
                                        logger.warn(errorMessage);
                                        writeErrorLog(errorMessage);
                                    }
                                }
                            }
                        }
                          
                        /*
                          The following block tests the instrument reading against the
                          normal values for the test.
                        */
                        
                        if (minimumNormalValue != null && maximumNormalValue != null) {
                            // Normal bounds are inclusive. A reading from min to max counts as
                            // normal.
                            if (instrumentReading.compareTo(minimumNormalValue) >= 0
                              && instrumentReading.compareTo(maximumNormalValue) <= 0) {
                                // Regular processing
                                normalResults++;
                                if (isOverwriteRow) {
                                    if (!skipOnOverwrite) {
                                        updateResultforNormalValue(row);
                                        overwrittenRows++;
                                    }
                                } else {
                                    updateResultforNormalValue(row);
                                }
                            } else {
                                if (isOverwriteRow) {
                                    if (!skipOnOverwrite) {
                                        updateResultForAbnormalValue(row, currentTest);
                                        overwrittenRows++;
                                    }
                                } else {
                                    updateResultForAbnormalValue(row, currentTest);
                                }
                                // The abnormal entry is logged even when the overwrite is skipped.
                                // ageDifference may be null here, and the entry still describes
                                // the range as overriding the default.
                                abnormals.writeAbnormalLogEntry(currentTest, row, ageDifference, 
                                                   minimumNormalValue, maximumNormalValue);

                                abnormalResults++;
                            }
                        } else { // Invalid normal range for this test
                            String message = "Test/Subtype " + currentTest.getTestCode() 
                                       + "/" +currentTest.getSubType() 
                                       + " has an undefined max or min normal value\n";
                            String question = "Abort load now?";
                            // With no normal range the user is asked whether to abort. Answering
                            // yes ends processing at once, and updateHeaderData then records the
                            // counters reached so far.
                            boolean abort = Common.askQuestion(null, "Undefined Test Range", (message + question));
                            if (abort) {
                                logger.warn(message + "Load Aborted");
                                writeErrorLog(message + "Load Aborted");
                                return false;
                            } else {
                                logger.warn(message + "Load Continued");
                                writeErrorLog(message + "Load Continued");
                            }
                        }
                    } else {
                        // A reading outside the reference range is a data error. Neither update
                        // method is called, and it is not counted as normal or abnormal.
                        writeErrorLog(3, row);
                        dataErrors++;
                    }
                } else { // One or more of the critical range reference values is missing
                    String message = "Test/Subtype " + currentTest.getTestCode() + currentTest.getSubType() 
                            + " has an undefined max/min abnormal value, result assumed normal.";
                    logger.warn(message);
                    writeErrorLog(message);
                    normalResults++;
                    if (isOverwriteRow) {
                        if (!skipOnOverwrite) {
                            updateResultforNormalValue(row);
                            overwrittenRows++;
                        }
                    } else {
                        updateResultforNormalValue(row);
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Writes the QA warning and error reports and closes the log files.
     */
    protected boolean closeFiles() {
        try {
            // The QA warnings go to the abnormal log, which is opened here if no abnormal result
            // has opened it yet.
            if (qaWarningList.size() > 0) {
                if (abnormalLog == null) {
                    openAbnormalLog();
                }
                
                abnormalLog.receive("");
                abnormalLog.receive("");
                abnormalLog.receive("");
                abnormalLog.receive("QC/STD Load Abnormal Results Report");
                abnormalLog.receive("-----------------------------------");
                abnormalLog.receive("");
                abnormalLog.receive("");
                for (int i = 0; i < qaWarningList.size(); i++) {
                    abnormalLog.receive(qaWarningList.get(i));
                }
            }
            
            if (qaErrorList.size() > 0) {
                writeErrorLog("");
                writeErrorLog("");
                writeErrorLog("");
                writeErrorLog("QC/STD Load Error Results Report");
                writeErrorLog("--------------------------------");
                writeErrorLog("");
                writeErrorLog("");
                for (int i = 0; i < qaErrorList.size(); i++) {
                    writeErrorLog(qaErrorList.get(i));
                }
            }
            
            if (errorLog != null) {
                errorLog.close();
            }
            if (abnormalLog != null) {
                abnormalLog.close();
            }
        } catch (IOException ioex) {}
        return true;
    }
    
    /**
     * Method to be overridden in derived classes to implement the action
     * required for an abnormal result value.
     */
    protected void updateResultForAbnormalValue(LoadRecord row, Test currentTest) {
    }
    
    /**
     * Method to be overridden in derived classes to implement the action
     * required for a normal result value.
     */
    protected void updateResultforNormalValue(LoadRecord row){
    }    
    
    /**
     * Centres a text string.
     */
    private String centreString(final String str, final int width) {
        final int stringSize = str.trim().length();
        // The padding is half the spare width, trimmed. For example, a 20-character string in a
        // width of 120 gets 50 leading spaces. A string as wide as or wider than the width is
        // returned untrimmed.
        final int padAmount = ((width-stringSize)/2);

        if (padAmount < 0) {
            return str;
        }
        if (padAmount == 0) {
            return str;
        }
        
        StringBuffer sb = new StringBuffer();
        
        for (int i=0; i < padAmount; i++) {
            sb.append(" ");
        }
        sb.append(str.trim());
        return sb.toString();
    }
    
    /**
     * Opens and initializes the error file
     */
    protected void openErrorLog() {
        // The log is opened lazily by the first write, so an error log file is created only when
        // there is something to report.
        errorLog = new TextFileLogger(errorLogFile);
        try {
            errorLog.open();
            String header1 = "Sample Load Error Report Produced At " 
                    + Common.getRawSQLTimestamp(System.currentTimeMillis())
                    + " For " + Common.getDBMSUser();
            String header2 = "Connected to database " + Common.getCurrentDBMS()
                           + " on server " + Common.getCurrentHost()
                           + " Using database server " + Common.getDBMSEngine();
            String header3 = "For Data loaded from File " + resultsFile.getName();
            String header4 = "------------------------------------------------------------------------------\n\n";
            errorLog.receive(centreString(header1,120));
            errorLog.receive(centreString(header2,120));
            errorLog.receive(centreString(header3,120));
            errorLog.receive(centreString(header4,120));
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
    
    /**
     * Opens and initializes the abnormal file
     */
    protected void openAbnormalLog() {
        abnormalLog = new TextFileLogger(abnormalLogFile);
        try {
            abnormalLog.open();
            String header1 = "Sample Load Abnormal Data Report Produced At " 
                    + Common.getRawSQLTimestamp(System.currentTimeMillis())
                    + " For " + Common.getDBMSUser();
            String header2 = "Connected to database " + Common.getCurrentDBMS()
                           + " on server " + Common.getCurrentHost()
                           + " Using database server " + Common.getDBMSEngine();
            String header3 = "For Data loaded from File " + resultsFile.getName();
            String header4 = "------------------------------------------------------------------------------\n\n";
            abnormalLog.receive(centreString(header1,120));
            abnormalLog.receive(centreString(header2,120));
            abnormalLog.receive(centreString(header3,120));
            abnormalLog.receive(centreString(header4,120));
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }        
    }
    
    /**
     * Writes a coded error message to the error log
     */
    protected void writeErrorLog(final int errorCode, final LoadRecord row) {
        // Uses the row's own sub type; the three-argument form lets code 1 report a different sub
        // type.
        writeErrorLog(errorCode, row, row.getSubType());
    }
    
    /**
     * Writes a coded error message to the error log, allowing for subtype override
     */
    protected void writeErrorLog(final int errorCode, final LoadRecord row, final String subType) {
        String errorString = "";
        if (errorCode == 1) {
            errorString = "ERROR - There is no test record with key " 
                          + " test ID" + row.getTestID() 
                          + " sub type " + subType
                          + " to validate data row - result for sample "
                          + row.getSampleID() + " cannot be loaded(skipped)\n"
                          + "THIS SHOULD NEVER HAPPEN UNLESS THE TEST TABLE OR LOAD FILE IS CORRUPT!!\n";
            writeErrorLog(errorString);
        } else if (errorCode == 2) {
            errorString = "ERROR - There is no result record for sample "
                          + row.getSampleID()
                          + " Test " + row.getTestID()
                          + " sub type " + row.getSubType()
                          + " on " + Common.getSQLDate(row.getWorkDate())
                          + " - entry of result cannot proceed.";
            writeErrorLog(errorString);
        } else if (errorCode == 3) {
            errorString = "ERROR - Transfer of result for sample"
                          + row.getSampleID()
                          + " Test " + row.getTestID()
                          + " sub type " + row.getSubType()
                          + "aborted - result " + row.getTestResult()
                          + " outside allowable range for test.";
            writeErrorLog(errorString);
        } else if (errorCode == 4) {
            errorString = "ERROR - Insertion of ABN result record for sample "
                          + row.getSampleID()
                          + " Test " + row.getTestID()
                          + " sub type " + row.getSubType()
                          + " on " + Common.getSQLDate(row.getWorkDate())
                          + "failed - result row already exists??";
            writeErrorLog(errorString);
        } else if (errorCode == 5) {
            errorString = "ERROR - Insertion of one or more followup test group results for sample "
                          + row.getSampleID()
                          + " Test " + row.getTestID()
                          + " sub type " + row.getSubType()
                          + " on " + Common.getSQLDate(row.getWorkDate())
                          + "failed - result row already exists??";
            writeErrorLog(errorString);
        } else if (errorCode == 6) {
            errorString = "ERROR - Update of ABN result record for sample "
                          + row.getSampleID()
                          + " Test " + row.getTestID()
                          + " sub type " + row.getSubType()
                          + " on " + Common.getSQLDate(row.getWorkDate())
                          + "failed - row not found ??";
            writeErrorLog(errorString);
        } else if (errorCode == 7) {
            errorString = "ERROR - Update of NFT result record for sample "
                          + row.getSampleID()
                          + " Test " + row.getTestID()
                          + " sub type " + row.getSubType()
                          + " on " + Common.getSQLDate(row.getWorkDate())
                          + "failed - row not found ??";
            writeErrorLog(errorString);
        } else if (errorCode == 8) {
            errorString = "ERROR - Update of result record for sample "
                          + row.getSampleID()
                          + " Test " + row.getTestID()
                          + " sub type " + row.getSubType()
                          + " on " + Common.getSQLDate(row.getWorkDate())
                          + " would cause overwrite of previously entered values - skipped.";
            writeErrorLog(errorString);
        } else if (errorCode == 9) {
            errorString = "WARNING - Update of result record for sample "
                          + row.getSampleID()
                          + " Test " + row.getTestID()
                          + " sub type " + row.getSubType()
                          + " on " + Common.getSQLDate(row.getWorkDate())
                          + " will cause overwrite of previously entered values.";
            writeErrorLog(errorString);
        } else {
            writeErrorLog("Unknown Error Code " + errorCode + " - no details available.");
        }
    }
    
    /**
     * Writes a generic error message to the error log
     */
    protected void writeErrorLog(final int errorCode, final String message) {
        writeErrorLog("Error " + errorCode + " - " + message);
    }
    
    /**
     * Writes a message to the error log file
     */
    protected void writeErrorLog(String message) {
        try {
            if (errorLog == null) {
                openErrorLog();
            }
            errorLog.receive(message);
        } catch (IOException ex) {
            logger.error(ex);
        }
    }
    
    /**
     * Writes a message to the abnormal log file
     */
    protected void writeAbnormalLog(final String message) {
        try {
            if (abnormalLog == null) {
                openAbnormalLog();
            }
            abnormalLog.receive(message);
        } catch (IOException ex) {
            logger.error(ex);
        }
    }
    
    protected void sortData() {
        Collections.sort(testResults, new TestSorter());
    }
    
    protected void setStatisticsGeneration(boolean generateStats) {
        generateStatistics = generateStats;
    }
    
    public LoadHeader getLoadHeader() {
        return loadHeader;
    }
    
    /**
     * Orders load records so that all rows of one test and sub type lie next to each other;
     * processFileData and processLoadStatistics depend on this.
     */
    public class TestSorter implements Comparator {
        
        public int compare(Object first, Object second) {
            LoadRecord a, b;
            a = (LoadRecord)first;
            b = (LoadRecord)second;

            // Sorting is on the plain concatenation of test ID and sub type, which is case
            // sensitive, while later grouping compares test and sub type separately ignoring case.
            String test1 = (a.getTestID() + a.getSubType());
            String test2 = (b.getTestID() + b.getSubType());
            
            return test1.compareTo(test2);
        }
    }
    
    class AbnormalLogger {
        String lastTest = "";
        String lastSubType = "";
        String line = "------------------------------------------------------------------------------\n\n";
        DecimalFormat df = new DecimalFormat("###,###,##0.0###");
        
        public AbnormalLogger() {
        }
      
        protected void writeAbnormalLogEntry(Test currentTest, LoadRecord row, Long age, 
                                             Double min, Double max) {
            // The text always says days, even when ages are computed in hours.
            String extraData = "(Age at collection " + age + " days. Normal range of "
                               + min + " to " + max + " overrides default range.)";
            writeAbnormalLogEntry(currentTest, row.getResult(), row.getTestResult(), extraData);
        }
        
        protected void writeAbnormalLogEntry(final String textString) {
            if (abnormalLog == null) {
                abnormalLog = new TextFileLogger(abnormalLogFile);
                try {
                    abnormalLog.open();
                    
                    String header1 = "Sample Load Abnormal Results By Percentage Report Produced at "
                                   + Common.getRawSQLTimestamp(System.currentTimeMillis());
                    String header3 = " For Data loaded from File " + resultsFile.getName();
                    
                    abnormalLog.receive(centreString(header1, 100));
                    abnormalLog.receive(centreString(header3, 100));
                    abnormalLog.receive(centreString(line, 100));
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            try {
                abnormalLog.receive(centreString(textString, 100));
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    
        protected void writeAbnormalLogEntry(Test currentTest, LoadRecord row) {
            writeAbnormalLogEntry(currentTest, row.getResult(), row.getTestResult(), "");
        }
        
        protected void writeAbnormalLogEntry(Test currentTest, Result currentResult, Double loadedValue, String extraInfo) {
            String dataString = "";

            String header5 = "\nTest: " + currentTest.getTestCode() + " "
                           + currentTest.getSubType() + " " + currentTest.getDescription() + " ( "
                           + "Min. Normal Value: " + currentTest.getMinNormalValue() + " "
                           + "Max. Normal Value: " + (currentTest.getMaxNormalValue() != null
                                   ? df.format(currentTest.getMaxNormalValue()) : "null") + " )";

            // The first entry opens the log and writes a header that includes the work date of the
            // first abnormal result, and seeds lastTest so no second test header is written.
            if (abnormalLog == null) {
                abnormalLog = new TextFileLogger(abnormalLogFile);
                try {
                    abnormalLog.open();
                    
                    String header1 = "Sample Load Abnormal Results Report Produced at "
                                   + Common.getRawSQLTimestamp(System.currentTimeMillis());
                    String header3 = " For Data loaded from File " + resultsFile.getName()
                                   + " and Work Date " + currentResult.getWorkDate().toString();
                    
                    abnormalLog.receive(centreString(header1,100));
                    abnormalLog.receive(centreString(header3,100));
                    abnormalLog.receive(centreString(header5,100));
                    abnormalLog.receive(centreString(line,100));
                    lastTest = currentTest.getTestCode();
                    lastSubType = currentTest.getSubType();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (lastTest == null) {
                lastTest = currentTest.getTestCode();
            }
            if (lastSubType == null) {
                lastSubType = currentTest.getSubType();
            }
            // A test header is written whenever the test or sub type changes from the previous
            // entry. The rows are sorted, so each test normally gets one header.
            if ((!lastTest.equalsIgnoreCase(currentTest.getTestCode())) ||
                (!lastSubType.equalsIgnoreCase(currentTest.getSubType()))) {
                try {
                    abnormalLog.receive(centreString(header5,100));
                    abnormalLog.receive(centreString(line,100));
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }             
            }
            dataString = currentResult.getSampleID().trim() + " " 
                       + currentResult.getTestCode().trim() + " " 
                       + currentResult.getSubType().trim()  + " " 
                       + Common.getDateString(currentResult.getWorkDate()) + " " 
                       + loadedValue + " " + extraInfo;
            try {
                abnormalLog.receive(dataString);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            lastTest = currentTest.getTestCode();
            lastSubType = currentTest.getSubType();
        }
    }
    
    /*
    * Statistics summarization section
    */
    protected boolean generateStatistics = true;
    
    /**
     * Runs only when statistics generation is on and the load is not simulated, and always after
     * processFileData, so the rows are in test and sub type order.
     */
    protected void processLoadStatistics() {
        if (testResults.size() > 0) {
            ArrayList<LoadRecord> testSet = new ArrayList<LoadRecord>();
            LoadRecord row;
            
            LoadRecord checkRow = testResults.get(0);
            for (int i=0; i < testResults.size(); i++) {
                row = testResults.get(i);
                
                // Grouping relies on testResults already being sorted by test ID and sub type,
                // which run() does in sortData before this is called; rows of one test that are
                // not adjacent produce separate statistics records.
                if ((row.getTestID().equalsIgnoreCase(checkRow.getTestID()) ) &&
                    (row.getSubType().equalsIgnoreCase(checkRow.getSubType()) )) {
                    testSet.add(row);
                } else {
                    calculateStatisticsForTest(testSet);
                    // The list is cleared only after calculateStatisticsForTest returns, because
                    // that method sorts and reads the same list.
                    testSet.clear();
                    testSet.add(row);
                    checkRow = row;
                }
            }
            // The last group never meets a differing row inside the loop, so it is summarized
            // here.
            calculateStatisticsForTest(testSet);
        }
    }
    
    private void calculateStatisticsForTest(ArrayList<LoadRecord> set) {
        if (set != null) {
            if (set.size() > 0) {
                logger.trace("Processing test " + set.get(0).getTestID() + "/" + set.get(0).getSubType());
                // Get one percent row
                int rowCount = set.size();
                // Dividing by 100.0 keeps the fraction; with fewer than 100 rows one percent is
                // below 1, so the low percentiles all truncate to index 0.
                double onePercent = rowCount/100.0;
                
                logger.trace("One percent value is " + onePercent);
                int onePercentRoww = (int)onePercent;
                logger.trace("One percent row is " + onePercentRoww);

                int twoPercentRoww = (int)(onePercent * 2);
                logger.trace("Two percent row is " + twoPercentRoww);

                int fivePercentRoww = (int)(onePercent * 5);
                logger.trace("Five percent row is " + fivePercentRoww);

                int tenPercentRoww = (int)(onePercent * 10);
                int twentyPercentRoww = (int)(onePercent * 20);
                int thirtyPercentRoww = (int)(onePercent * 30);
                int fortyPercentRoww = (int)(onePercent * 40);
                
                int fiftyPercentRoww = (int)(onePercent * 50);
                logger.trace("Fifty percent row is " + fiftyPercentRoww);
                int sixtyPercentRoww = (int)(onePercent * 60);
                int seventyPercentRoww = (int)(onePercent * 70);
                int eightyPercentRoww = (int)(onePercent * 80);
                int ninetyPercentRoww = (int)(onePercent * 90);
                logger.trace("Ninety percent row is " + ninetyPercentRoww);
                
                int ninetyFivePercentRoww = (int)(onePercent * 95);
                logger.trace("Ninety Five percent row is " + ninetyFivePercentRoww);
                
                int ninetyEightPercentRoww = (int)(onePercent * 98);
                logger.trace("Ninety Eight percent row is " + ninetyEightPercentRoww);
                
                int ninetyNinePercentRoww = (int)(onePercent * 99);
                logger.trace("Ninety Nine percent row is " + ninetyNinePercentRoww);
                
                // The set must be sorted by reading before the percentile rows and the first and
                // last rows are taken, since minimum and maximum are read from the two ends.
                Collections.sort(set, new ResultValueSorter());

                // Percentile indices come from truncating count/100 * p; with 150 rows one percent
                // is 1.5, so the 1% row is index 1, the 50% row is index 75 and the 99% row is
                // index 148. Every index stays below the size because p is at most 99.
                LoadRecord onePercentRow = set.get(onePercentRoww);
                LoadRecord twoPercentRow = set.get(twoPercentRoww);
                LoadRecord fivePercentRow = set.get(fivePercentRoww);
                LoadRecord tenPercentRow = set.get(tenPercentRoww);
                LoadRecord twentyPercentRow = set.get(twentyPercentRoww);
                LoadRecord thirtyPercentRow = set.get(thirtyPercentRoww);
                LoadRecord fortyPercentRow = set.get(fortyPercentRoww);
                
                LoadRecord fiftyPercentRow = set.get(fiftyPercentRoww);
                LoadRecord sixtyPercentRow = set.get(sixtyPercentRoww);
                LoadRecord seventyPercentRow = set.get(seventyPercentRoww);
                LoadRecord eightyPercentRow = set.get(eightyPercentRoww);
                LoadRecord ninetyPercentRow = set.get(ninetyPercentRoww);
                
                LoadRecord ninetyFivePercentRow = set.get(ninetyFivePercentRoww);
                LoadRecord ninetyEightPercentRow = set.get(ninetyEightPercentRoww);
                LoadRecord ninetyNinePercentRow = set.get(ninetyNinePercentRoww);
                
                LoadSummaryStatistics stats = new LoadSummaryStatistics();
                stats.setSequenceNumber(loadHeader.getSequenceNumber());
                stats.setLoadTimestamp(loadHeader.getLoadTimestamp());
                
                stats.setTestID(set.get(0).getTestID());
                stats.setSubType(set.get(0).getSubType());
                
                stats.setOnePercentValue(onePercentRow.getTestResult());
                stats.setTwoPercentValue(twoPercentRow.getTestResult());
                stats.setFivePercentValue(fivePercentRow.getTestResult());
                stats.setTenPercentValue(tenPercentRow.getTestResult());
                stats.setTwentyPercentValue(twentyPercentRow.getTestResult());
                stats.setThirtyPercentValue(thirtyPercentRow.getTestResult());
                stats.setFortyPercentValue(fortyPercentRow.getTestResult());
                stats.setFiftyPercentValue(fiftyPercentRow.getTestResult());
                stats.setSixtyPercentValue(sixtyPercentRow.getTestResult());
                stats.setSeventyPercentValue(seventyPercentRow.getTestResult());

                stats.setEightyPercentValue(eightyPercentRow.getTestResult());
                stats.setNinetyPercentValue(ninetyPercentRow.getTestResult());
                stats.setNinetyFivePercentValue(ninetyFivePercentRow.getTestResult());
                stats.setNinetyEightPercentValue(ninetyEightPercentRow.getTestResult());
                stats.setNinetyNinePercentValue(ninetyNinePercentRow.getTestResult());
                
                stats.setRowCount(set.size());
                stats.setMinimumValue(set.get(0).getTestResult());
                stats.setMaximumValue(set.get(set.size()-1).getTestResult());
                
                boolean ok = stats.insert();
                if (!ok) {
                    logger.error("Insert of Load Statistics record failed - check log.");
                }
            }
        }
    }
    
    /**
     * Orders load records by reading, smallest first.
     */
    public class ResultValueSorter implements Comparator {
        
        public int compare(Object first, Object second) {
            LoadRecord a, b;
            a = (LoadRecord)first;
            b = (LoadRecord)second;

            Double test1 = a.getTestResult();
            Double test2 = b.getTestResult();
            
            // Null readings are not handled; compareTo throws if either reading is null.
            return test1.compareTo(test2);
        }
    }
}
