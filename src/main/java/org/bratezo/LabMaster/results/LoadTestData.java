/*
 * LoadTestData writes parsed load-file values into existing result rows, building on the checks
 * and state of CheckLoad. main reads a settings file, or default logging and settings files when
 * given no arguments, and loads a data file only when a second argument names one. For an abnormal
 * value it records the clinical code and value, inserts a sub type 1 companion row when the result
 * is sub type 0, chooses a follow-up test group by value or by patient age and value using cached
 * range rows, inserts that group, and finally updates the result. Normal values get the NFT code
 * and an update. Each failed database write here is logged under its own error number and counted
 * in dataErrors.
 */
package org.bratezo.LabMaster.results;

import java.sql.Timestamp;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.dbms.Test;
import org.bratezo.LabMaster.dbms.TestAgeRangeValues;
import org.bratezo.LabMaster.dbms.TestGroupInserter;
import org.bratezo.LabMaster.dbms.TestRangeValues;
import org.bratezo.util.DateUtilities;

/**
 *  Loads test results from a load file.
 */
public class LoadTestData extends CheckLoad
{
    private static Logger logger = Logger.getLogger(LoadTestData.class.getName());


    /**
     * Runs the load; with no arguments, default logging and configuration files are used, else
     * the arguments are the settings file and the data file.
     */
    public static void main(String[] args)
    {
        if (args.length == 0)
        {
            PropertyConfigurator.configure("/home/labuser/log4j.properties");
            Common.build("/home/labuser/testLabdbms.conf");
        }
        else
        {
            // Only the settings file is read on this path; PropertyConfigurator is not called.
            Common.build(args[0]);
        }

        LoadTestData loader = new LoadTestData();
        loader.setSimulationMode(false);
        // With fewer than two arguments nothing is loaded; only configuration runs.
        if (args.length > 1)
        {
            runFile(loader, new java.io.File(args[1]));
        }
    }


    /**
     * Update the result row with all fields required for an abnormal result,
     * inserts the critical result row if needed, adds followup tests
     * and updates the result row.
     */
    @Override
    protected void updateResultForAbnormalValue(LoadRecord row, Test currentTest)
    {

        // Uses the abnormal clinical code held by the superclass.
        updateResultForAbnormalValue(row, currentTest, abnormalClinicalCode);

    }


    /**
     * Order matters: the result is changed in memory first, companion and follow-up rows are
     * inserted, and the update comes last. A failed insert is logged and counted but does not stop
     * the later steps, so the result is still saved.
     */
    protected void updateResultForAbnormalValue(LoadRecord row, Test currentTest, String clinCode)
    {

        Result currentResult = row.getResult();
        currentResult.setClinicalCommentCode(clinCode);
        currentResult.setResult(row.getTestResult());
        currentResult.setDataEntryPerson(Common.getDBMSUser());
        // Without a load header the header number is left unchanged.
        if (loadHeader != null)
        {
            currentResult.setLoadHeaderNumber(loadHeader.getSequenceNumber());
        }




        //check for critical rows.
        if (currentResult.getSubType().trim().equalsIgnoreCase("0"))
        {
            // A sub type 0 result gets a companion sub type 1 row that copies its sample, test,
            // work date, patient, value and code, with no range flag.
            Result followup = new Result();
            // Messages are suppressed, so failure is seen only through the boolean from insert and
            // reported through writeErrorLog.
            followup.setErrorMessagesSuppressed(true);
            followup.setSampleID(currentResult.getSampleID());
            followup.setTestCode(currentResult.getTestCode());
            followup.setSubType("1");
            followup.setWorkDate(currentResult.getWorkDate());
            followup.setPatientID(currentResult.getPatientID());
            followup.setRangeFlag(null);
            followup.setResult(row.getTestResult());
            followup.setClinicalCommentCode(clinCode);
            followup.setDataEntryPerson(Common.getDBMSUser());
            boolean insertOK = followup.insert();
            if (!insertOK)
            {
                writeErrorLog(4,row,"1");
                dataErrors++;
            }
        }

        //check for follow up.
        if (currentTest.getTestGroupCode() != null)
        {
            // The group code of the test is the default follow-up; the range lookups below may
            // replace it.
            String followupTestGroup = currentTest.getTestGroupCode();
            // AGE selects ranges by age and value; any other or null setting selects ranges by
            // value only.
            if (followupControl != null && followupControl.trim().equalsIgnoreCase("AGE"))
            {
              /*
              handle following tests by age and value.
              */
              Sample testedSample = Sample.selectBySampleID(currentResult.getSampleID());
              Patient testedPatient = Patient.selectByID(currentResult.getPatientID());
              Timestamp collected = testedSample.getCollectionTimestamp();
              Timestamp DOB = testedPatient.getDateOfBirth();


              if (collected != null && DOB != null)
              {
                long ageDifference = 0;
                // Age is the whole days or hours between birth and collection, chosen by
                // dayGranularity; for example three days apart gives 3, or about 72 in hours.
                if (dayGranularity)
                {
                  ageDifference = DateUtilities.daysBetween(DOB, collected);
                }
                else
                {
                  ageDifference = DateUtilities.hoursBetween(DOB, collected);
                }

                //retrieve range row.
                TestAgeRangeValues followupGroup = fetchTestAgeRangeValueFromCache(
                    currentTest.getTestCode(),
                    currentTest.getSubType(),
                    ageDifference, row.getTestResult());

                // The cache is checked first, and a database hit is added to it so later rows with
                // the same test, sub type, age and value skip the query; misses are not cached and
                // are queried again each time.
                if (followupGroup == null)
                {
                    followupGroup = TestAgeRangeValues.selectByAgeAndValue(
                        currentTest.getTestCode(),
                        currentTest.getSubType(),
                        ageDifference, row.getTestResult());

                    if (followupGroup != null)
                       cachedAgeRangeVals.add(followupGroup);
                }

                //if there is a followup now add it...
                if (followupGroup != null && followupGroup.getGroupCode() != null)
                {
                    // A matched range without a group code leaves the default group in place.
                    followupTestGroup = followupGroup.getGroupCode().trim();
                }


              }
              else
              {
                 //we cant do followups if there is no date of birth or no collection date.
                 if (collected == null)
                 {
                     // Without both dates no age can be computed, so the default group is still
                     // inserted and each missing date is logged.
                     writeErrorLog("Sample " + testedSample.getSampleID() +
                         " has no date of collection," +
                         " cannot calculate time between collection and date of birth");
                 }
                 if (DOB == null)
                 {
                     writeErrorLog("Patient " + testedPatient.getPatientID() +
                         " has no date of birth," +
                         " cannot calculate time between collection and date of birth");
                 }
              }
            }
            else
            {
                /*
                       handle following tests by value.
                */
                TestRangeValues followGroup = fetchTestRangeValueFromCache(currentTest.getTestCode(), currentTest.getSubType(), row.getTestResult());

                // Same cache-then-database lookup as the age path, keyed by test, sub type and
                // value only.
                if (followGroup == null)
                {
                    followGroup = TestRangeValues.selectByDataValue(currentTest.getTestCode(), currentTest.getSubType(), row.getTestResult());
                    if (followGroup != null)
                      cachedRangeVals.add(followGroup);
                }

                //if there is a followup now add it...
                if (followGroup != null && followGroup.getGroupCode() != null)
                {
                  followupTestGroup = followGroup.getGroupCode().trim();
                }
            }

            TestGroupInserter newTests = new TestGroupInserter();
            newTests.setErrorMessagesSuppressed(true);
            newTests.setPatientID(currentResult.getPatientID());
            newTests.setSampleID(currentResult.getSampleID());
            // The follow-up group is dated today, not the work date of the result, and uses the
            // same patient and sample.
            newTests.setWorkDate(Common.today());
            newTests.setTestGroupCode(followupTestGroup);
            boolean followupsOK = newTests.insert();
            if (!followupsOK)
            {
                writeErrorLog(5,row);
                dataErrors++;
            }
        }

        currentResult.setEdited(true);
        // One update writes back every change made above, including the edited flag.
        boolean updateOK = currentResult.update();
        if (!updateOK)
        {
            writeErrorLog(6,row);
            dataErrors++;
        }
    }


    /*
    Update the result row with all fields required for a normal value.
    */
    @Override
    protected void updateResultforNormalValue(LoadRecord row)
    {

        Result currentResult = row.getResult();
        // Normal values always get the NFT clinical code; unlike the abnormal path, no companion
        // or follow-up rows are added.
        currentResult.setClinicalCommentCode("NFT");
        currentResult.setResult(row.getTestResult());
        currentResult.setDataEntryPerson(Common.getDBMSUser());
        currentResult.setLoadHeaderNumber(loadHeader.getSequenceNumber());
        currentResult.setEdited(true);
        boolean updateOK = currentResult.update();
        if (!updateOK)
        {
            writeErrorLog(7,row);
            dataErrors++;
        }
    }
}
