package org.bratezo.LabMaster.results;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.dbms.Diagnosis;
import org.bratezo.LabMaster.dbms.DiagnosisPrimaryFilter;
import org.bratezo.LabMaster.dbms.DiagnosisSecondaryFilter;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.dbms.TestGroupInserter;
import org.bratezo.core.Common;
import org.bratezo.core.dbms.SiteInformation;
import org.bratezo.util.StringUtilities;
import org.bratezo.util.TextFileLogger;

/**
 * Logic and context for selecting data according to a primary data filter,
 * and secondary filter, accumulating a threshold score, and then creating
 * "follow up" diagnostic records depending on the accumulated score.
 */
public class DisorderProcessingEngine
{
  private final static Logger logger = Logger.getLogger(TestRatioCalculationForm.class.getName());
  private final SimpleDateFormat dt = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");
  private final SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
  private boolean suppressDialogs = false;
  private TextFileLogger datalogger = null;
  private String dataFileName = "DiagnosisFilterReport";
  private String reportDirectory = System.getProperty("user.home");
  private final JFrame parentFrame = null;
  private Sample startSample = null;
  private Sample finishSample = null;
  private boolean isSimulationOnly = true;
  private boolean generatePDFOutput = true;
  private boolean generateCSVOutput = true;
  private final ArrayList<String> generatedFiles = new ArrayList<>();
  private final ArrayList<String> processingMessages = new ArrayList<>();
  private Diagnosis selectedDiagnosis = null;
  private DiagnosisPrimaryFilter primaryFilter = null;
  private Date primaryFilterWorkDateStart;
  private Date primaryFilterWorkDateFinish;
  private Integer dateWindow;
  private String testSubType;
  private Double accumulatedScore = 0.0;
  private ArrayList<Result> primaryResultSet = null;
  
  public TextFileLogger getLogFile() { return this.datalogger; }
  
  public void setReportDirectory(final String directory)
  {
    this.reportDirectory = directory;
  }
  public void setPrimaryFilterWorkDateStart(Date d)
  {
    this.primaryFilterWorkDateStart = d;
  }
  public void setPrimaryFilterWorkDateFinish(Date d)
  {
    this.primaryFilterWorkDateFinish = d;
  }
  public void setSecondryFilterWorkDateWindow(Integer window)
  {
    this.dateWindow = window;
  }
  public void setTestSubType(String s)
  {
    this.testSubType = s;
  }
  public void setDiagnosis(Diagnosis diag)
  {
    this.selectedDiagnosis = diag;
  }
  public void setStartSample(Sample s)
  {
    this.startSample = s;   
  }
  public void setFinishSample(Sample s)
  {
    this.finishSample = s;
  }
  public void setSimulationOnly(boolean b)
  {
    this.isSimulationOnly = b;
  }
  public void setPDFGeneration(boolean b)
  {
    this.generatePDFOutput = b;
  }
  public void setCSVGeneration(boolean b)
  {
    this.generateCSVOutput = b;
  }
  
  public void run()
  {
    // Reset the messages and build the log file name...
    this.processingMessages.clear();
    
    // The report name includes the diagnosis code, database user and today's date, so a second run
    // on the same day by the same user for the same diagnosis uses the same name.
    // selectedDiagnosis must be set before run.
    this.dataFileName = this.reportDirectory 
        + System.getProperty("file.separator")
        + "DiagnosisFilterReport"
        + "_"
        + this.selectedDiagnosis.getDiagnosisCode()
        + "_"
        + Common.getDBMSUser()
        + "_" + this.df.format(Common.today());
    
    // Headers, data and the closing lines go to one file in this order; an IOException at any step
    // skips closeFiles, so the log may be left open and incomplete.
    try
    {
      this.datalogger = new TextFileLogger(this.dataFileName,"txt");
      this.writeFileHeaders();
      this.processData();
      this.closeFiles();
    }
    catch (IOException ex)
    {
      logger.error(ex);
    }
  }
  
  private void closeFiles() throws IOException
  {
    // The messages are written only after the headers and all processing, so the report holds the
    // full trace after the header block.
    if (this.processingMessages.size() > 0)
    {
      this.datalogger.receive(StringUtilities.centreString("Processing/Warning Messages.",80));
      this.datalogger.receive(StringUtilities.centreString("----------------------------",80));  
      this.datalogger.receive(" ");
      for (String processingMessage : this.processingMessages)
      {
        this.datalogger.receive(processingMessage);
      }
      this.datalogger.receive(" ");
    } 
    this.datalogger.receive("***** END OF DATA *****");
    this.datalogger.close();
  }
  private void writeFileHeaders() throws IOException
  {
    String header1;
    String header2;
    String header2a = "";
    String header3;
    String header3a;
    String header4 = "";
    
    SiteInformation siteInfo = new SiteInformation();
    siteInfo.select();
    header1 = siteInfo.getSiteName();
    header2 = "Diagnosis Multiple Ratio Test Results Report Run On " + new java.util.Date(System.currentTimeMillis());
    // Headers 2a and 4 stay empty strings when they do not apply, so the header block always has
    // the same number of lines.
    if (this.startSample != null && this.finishSample != null)
    {
      header2a = "For Samples Between " + this.startSample.getSampleID() + " and " + this.finishSample.getSampleID();
    }
    header3 = "For Diagnosis " + this.selectedDiagnosis.getDiagnosisCode() + " " + this.selectedDiagnosis.getSubCode();
    // Only the start work date is shown here, even though the primary selection uses both start
    // and finish dates.
    header3a = "Primary Filter Work Date: " + this.primaryFilterWorkDateStart + " Secondary Filter Work Date Range: "
        + this.dateWindow + " and Test Sub-Type '" + this.testSubType + "'";
    if (isSimulationOnly)
    {
      header4 = "Simulation Run Only - No Data Altered.";
    }
    
    this.datalogger.receive(StringUtilities.centreString(header1,80));
    this.datalogger.receive(StringUtilities.centreString(header2,80));
    this.datalogger.receive(StringUtilities.centreString(header2a,80));
    this.datalogger.receive(StringUtilities.centreString(header3,80));
    this.datalogger.receive(StringUtilities.centreString(header3a,80));
    this.datalogger.receive(StringUtilities.centreString(header4,80));
    this.datalogger.receive(" ");
    
  }
  
  private void processData() 
  {
    // The filter is looked up again on each run, so changes to the diagnosis configuration are
    // picked up between runs.
    this.accumulatedScore = 0.0;
    // Get the diagnosis test filter...
    this.primaryFilter = DiagnosisPrimaryFilter.selectByDiagnosis(this.selectedDiagnosis);
    if (this.primaryFilter == null)
    {
      this.processingMessages.add("No primary filter found for diagnosis, processing cannot proceed.");
      // If this diagnosis has no primary data filter specified, terminate processing from here. 
      return;
    }
    
    String sampleSelectionFilter = "";
    // The sample range applies only when both ends are set; with one end missing, every sample in
    // the work date range is selected.
    if (this.startSample != null && this.finishSample != null)
    {
      sampleSelectionFilter = " and sample_id BETWEEN " + StringUtilities.quoteString(this.startSample.getSampleID())
          + " AND " + StringUtilities.quoteString(this.finishSample.getSampleID());
    }
    
    // The comparator and comparison value from the primary filter are appended to the SQL text
    // unquoted, so they must be valid SQL fragments, such as ">" and a number.
    String primarySqlFilter = " where test_id = " 
        + StringUtilities.quoteString(primaryFilter.getTestID()) 
        + " and sub_type = " + StringUtilities.quoteString(this.testSubType)
        + " and work_date between " + Common.getSQLDate(this.primaryFilterWorkDateStart)
        + " and " + Common.getSQLDate(this.primaryFilterWorkDateFinish)
        + sampleSelectionFilter
        + " and result " + this.primaryFilter.getComparator() + " " + this.primaryFilter.getComparisonValue();
    this.processingMessages.add("Selecting data using primary filter " + primarySqlFilter);
    this.primaryResultSet = Result.selectByFilter(primarySqlFilter);
    // An empty or absent primary result set ends processing here, and closeFiles still writes the
    // messages so the reason appears in the report.
    if (this.primaryResultSet == null || this.primaryResultSet.isEmpty())
    {
      this.processingMessages.add("No data found satisfying SQL query - processing terminated.");
      return;
    }
    
    ArrayList<DiagnosisSecondaryFilter> secondaryFilters = DiagnosisSecondaryFilter.selectAllForDiagnosis(selectedDiagnosis);
    // Only a null list stops processing here; an empty list lets every primary row run with a
    // score of 0.
    if (secondaryFilters == null)
    {
      this.processingMessages.add("No secondary diagnosis filters found - processing terminated.");
      return;
    }
    
    // Process one primary filter result row at a time...for each row, process all secondary filters,
    // and accumulate a score - if the accumulated score exceeds the threshold value for the primary filter,
    // then update the patient with a test group requiring a new sample (this new test group is
    // specified in the primary filter).
    for (Result primaryResultRow : primaryResultSet)
    {
      this.processingMessages.add("\nProcessing data for sample " + primaryResultRow.getSampleID() + " work date " + primaryResultRow.getWorkDate() + " with result " + primaryResultRow.getResult() + "\n");
      // The score is reset for every primary row so that each sample is judged only on its own
      // secondary matches. The calculated value carries over between secondary filters within one
      // row unless reassigned.
      this.accumulatedScore = 0.0;
      Double calculatedValue = 0.0;
      // Process each secondary filter...
      for (DiagnosisSecondaryFilter secondaryRow : secondaryFilters)
      {
        // Every secondary filter result is collected into processingMessages and written only when
        // closeFiles runs, so a large run holds the whole report in memory.
        this.processingMessages.add(secondaryRow.getHeaderString());
        // Find the matching result for this secondary filter, for the first test, via the test_id,
        // for the sample on the result row found by the primary filter, the configured sub-type
        // and the work date of the primary result as the work date center
        // point, together with the configured date window.
        Result firstResult = Result.selectFirstResultForSampleInWindow(secondaryRow.getFirstTest(), testSubType,
            primaryResultRow.getSampleID(), primaryResultRow.getWorkDate(), dateWindow);
        // If no join found, then abort processing for this secondary filter...but other secondary
        // filters on the same primary result can still be processed.
        if (firstResult == null)
        {
          this.processingMessages.add("No result for first defined test - skipping processing.");
          continue;
        }
        // We have found a first result...it must also carry a value.
        if (firstResult.getResult() == null)
        {
          this.processingMessages.add("No result value for first defined test - skipping processing.");
          continue;
        }

        // If we have a second test value, then perform operation using this value.
        if (secondaryRow.getSecondTest() != null)
        {
          // Get the result for the second test for the same sample within the date window.
          Result secondResult = Result.selectFirstResultForSampleInWindow(secondaryRow.getSecondTest(), testSubType,
            primaryResultRow.getSampleID(), primaryResultRow.getWorkDate(), dateWindow);
          // if no join row found, then this results cannot be compared, skip secondary processing...
          if (secondResult == null)
          {
            // A missing second result skips this filter without adding a message, unlike the other
            // skip paths, so the report shows only the header line for it.
            continue;
          }
          if (secondResult.getResult() == null)
          {
          this.processingMessages.add("No result value for second defined test - skipping processing.");
            continue;
          }

          // If we have a first and second result, then perform the calculation specified
          // by the operator...to create a comparison value...
          // already tested for null of first value, so now test for null (absence) of 
          // second value.
          secondaryRow.setActualFirstValue(firstResult.getResult());
          secondaryRow.setActualSecondTestValue(secondResult.getResult());
          // An operator matching none of the four branches leaves calculatedValue at whatever the
          // previous filter produced, or 0.0 for the first filter of the row.
          if (secondaryRow.getOperator().equalsIgnoreCase("+"))
          {
            calculatedValue = firstResult.getResult() + secondResult.getResult();
          }
          else if (secondaryRow.getOperator().equalsIgnoreCase("-"))
          {
            calculatedValue = firstResult.getResult() - secondResult.getResult();
          }
          else if (secondaryRow.getOperator().equalsIgnoreCase("*"))
          {
            calculatedValue = firstResult.getResult() * secondResult.getResult();
          }
          else if (secondaryRow.getOperator().equalsIgnoreCase("/"))
          {
            // Dividing doubles by a zero second result gives infinity or NaN rather than an
            // exception, and the comparison below then proceeds with that value.
            calculatedValue = firstResult.getResult() / secondResult.getResult();
          }
        }
        // If no second test value, then just take the first result value as a value
        // to be used for the comparison
        else
        {
          secondaryRow.setActualFirstValue(firstResult.getResult());
          // The second value is cleared so that the report for this filter does not show a value
          // left from an earlier primary row, since the same filter objects are reused across
          // rows.
          secondaryRow.setActualSecondTestValue(null);
          calculatedValue = firstResult.getResult();
        }
        // Now perform the comparison using the comparison value and the 
        // calculated result value (comparison operand).  If we find a successful
        // condition match, then update the accumulated score with the score
        // defined for the secondary filter.
        
        // Get the comparison value entered by the coder, and the calculated
        // result, from the above section.
        boolean passedCheck = false;
        
        // compareTo is called on the configured comparison value against the calculated value, so
        // the sign is reversed from the comparator as written: ">" passes when checkResult is
        // negative, meaning the calculated value is greater than the comparison value. For
        // example, comparison 5.0 and calculated 7.0 give -1, which passes ">" and ">=".
        int checkResult = secondaryRow.getComparisonValue().compareTo(calculatedValue);
        // A comparator outside the five listed forms never passes, so the filter is recorded as
        // failed and adds nothing to the score.
        if (secondaryRow.getComparator().equalsIgnoreCase(">"))
        {
          if (checkResult < 0 ) 
          {
            passedCheck = true;
            this.accumulatedScore = this.accumulatedScore + secondaryRow.getScoreValue();
          }
        }
        else if (secondaryRow.getComparator().equalsIgnoreCase(">="))
        {
          if (checkResult <= 0 ) 
          {
            passedCheck = true;
            this.accumulatedScore = this.accumulatedScore + secondaryRow.getScoreValue();
          }
        }
        else if (secondaryRow.getComparator().equalsIgnoreCase("<"))
        {
          if (checkResult > 0 ) 
          {
            passedCheck = true;
            this.accumulatedScore = this.accumulatedScore + secondaryRow.getScoreValue();
          }
        }
        else if (secondaryRow.getComparator().equalsIgnoreCase("<="))
        {
          if (checkResult >= 0 ) 
          {
            passedCheck = true;
            this.accumulatedScore = this.accumulatedScore + secondaryRow.getScoreValue();
          }
        }
        else if (secondaryRow.getComparator().equalsIgnoreCase("=="))
        {
          if (checkResult == 0 ) 
          {
            passedCheck = true;
            this.accumulatedScore = this.accumulatedScore + secondaryRow.getScoreValue();
          }
        }
        // Status and value are stored on the shared filter object just before getStringForm, so
        // the message reflects this primary row only.
        secondaryRow.setSuccessStatus(passedCheck);
        secondaryRow.setCalculatedValue(calculatedValue);
        this.processingMessages.add(secondaryRow.getStringForm());
      }
      // The threshold is compared as a whole number.
      if (this.accumulatedScore > this.primaryFilter.getThresholdScore().intValue())
      {
        this.processingMessages.add("Accumulated score of " 
            + this.accumulatedScore 
            + " exceeds threshold score of " 
            + this.primaryFilter.getThresholdScore() + " - likely positive diagnosis.\n");
        // Look up the patient record for the likely diagnosis
        Patient diagnosedPatient = Patient.selectByID(primaryResultRow.getPatientID());
        this.processingMessages.add("Patient ID: " + diagnosedPatient.getPatientID()
            + " Family Name: " + diagnosedPatient.getFamilyName()
            + " Mother Given Name " + diagnosedPatient.getMotherGivenNames()
            + " Mother Family Name: " + diagnosedPatient.getMotherFamilyName()
        + "\n");
        // If simulation only, don't do anything further, otherwise
        // attempt alter the patient record for "further screening" to occur. 
        if (!this.isSimulationOnly)
        {
          // Select the sample under processing, as it must exist, as the sample id
          // comes from the primary result.
          Sample sam = Sample.selectBySampleID(primaryResultRow.getSampleID());
          // Now create the new test group...
          TestGroupInserter inserter = new TestGroupInserter();
          inserter.setPatientID(sam.getPatientID());
          inserter.setSampleID(sam.getSampleID());
          inserter.setTestGroupCode(this.primaryFilter.getFollowupGroup());
          inserter.setWorkDate(Common.today());
          // Errors are suppressed so that a failed insert for one sample does not stop processing
          // of the remaining rows.
          inserter.setErrorMessagesSuppressed(true);
          inserter.insert();
        }
      }
      else
      {
        this.processingMessages.add("Accumulated score of " 
            + this.accumulatedScore
            + " below threshold score of " 
            + this.primaryFilter.getThresholdScore() + " - not significant.\n");
      } 
      this.processingMessages.add("------ end of sample processing ------");
    }
  }
  public void setWarningDialogsSuppressed(boolean b)
  {
    suppressDialogs = b;
  }
  
}
