/*
 * Creates blank Result rows for each test in a test group, for one patient, sample and work date.
 * The setters fill shared fields, and insert reads the group's TestSet members and inserts one
 * Result per member. That Result gets a null result, a null range flag and a null comment, and the
 * current database user as its data entry person. cascadeTestsIfRequired reuses the same fields:
 * it overwrites any values set earlier and then calls insert. Failures are reported row by row,
 * and the loop carries on.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.Date;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;

public class TestGroupInserter
{
    private static Logger logger = Logger.getLogger(TestGroupInserter.class.getName());

    private String  patientID             = null;
    private String  sampleID              = null;
    private String  testGroupCode         = null;
    private Date    workDate              = null;
    private Result  currentResult;
    private boolean suppressErrorMessages = false;

    public void setErrorMessagesSuppressed(boolean b)
    {
        suppressErrorMessages = b;
    }

    public void setPatientID(String code)
    {
        patientID = code;
    }

    /**
     * Trims the code so that stray spaces do not change the group lookup in insert.
     */
    public void setTestGroupCode(String group)
    {
        if(group == null)
        {
            testGroupCode = null;
        }
        else
        {
            testGroupCode = group.trim();
        }
    }

    public void setSampleID(String code)
    {
        sampleID = code;
    }

    public void setWorkDate(Date code)
    {
        workDate = code;
    }

    public boolean insert()
    {
        ArrayList<TestSet> rows = TestSet.selectByGroupID(testGroupCode);
        for(int i = 0; i < rows.size(); i++)
        {
            TestSet row = rows.get(i);

            Result followupTest = new Result();
            followupTest.setErrorMessagesSuppressed(suppressErrorMessages);
            followupTest.setClinicalCommentCode(null);
            followupTest.setDataEntryPerson(Common.getDBMSUser());
            followupTest.setPatientID(patientID);
            followupTest.setRangeFlag(null);
            followupTest.setResult(null);
            followupTest.setSampleID(sampleID);
            followupTest.setSubType(row.getSubType());
            followupTest.setTestCode(row.getTestID());
            followupTest.setWorkDate(workDate);
            // Each member is inserted on its own, so a failure leaves the Results already inserted
            // for the group in place.
            boolean OK = followupTest.insert();

            if(!OK)
            {
                // Shows a message box by default; when messages are suppressed the same text goes
                // to the log as a warning.
                if(!suppressErrorMessages)
                {
                    Common.showMessage(
                        "Insert Failure",
                        "Insert FAILED for Result with values \n" + "Patient ID: " + patientID + "\n" + "Sample ID: " + sampleID + "\n" + "Test Code: " + row.getTestID() + "\n" + "Sub Type: " + row.getSubType() + "\n" + "Work Date: " + workDate);
                }
                else
                {
                    logger.warn(
                        "Insert FAILED for Result with values \n" + "Patient ID: " + patientID + "\n" + "Sample ID: " + sampleID + "\n" + "Test Code: " + row.getTestID() + "\n" + "Sub Type: " + row.getSubType() + "\n" + "Work Date: " + workDate);
                }
            }
        }
        // Always returns true, even when some Result inserts failed.
        return (true);
    }

    /**
     * Always updates the patient's resample flag from the result's comment code. Follow-up tests
     * are inserted only when that code has a FollowTab entry and the result's Test has a test
     * group.
     */
    public void cascadeTestsIfRequired(Result res)
    {
        currentResult = res;
        Patient.setResampleFlagIfRequired(currentResult.getClinicalCommentCode(), currentResult.getPatientID());

        FollowTab group = FollowTab.findByCommentCode(currentResult.getClinicalCommentCode());
        // The FollowTab entry only decides whether to go on; its contents are not used.
        if(group != null)
        {
            Test followupTest = Test.selectOne(currentResult.getTestCode(), currentResult.getSubType());
            if(followupTest != null)
            {
                String testGroup = followupTest.getTestGroupCode();
                if(testGroup != null)
                {
                    setPatientID(currentResult.getPatientID());
                    setSampleID(currentResult.getSampleID());
                    // Follow-up Results are dated today, not with the original result's work date.
                    setWorkDate(Common.today());
                    setTestGroupCode(testGroup);
                    insert();
                }
            }
        }
    }
}
