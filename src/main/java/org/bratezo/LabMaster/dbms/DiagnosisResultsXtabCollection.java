package org.bratezo.LabMaster.dbms;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * DiagnosisResultsXtabCollection cross tabs the results for the JTable interface.
 */
public class DiagnosisResultsXtabCollection extends CrossTabbedResultCollection
{
	/** The Logger for this class */
	private static Logger logger = Logger.getLogger(DiagnosisResultsXtabCollection.class.getName());
	/** initialiseData()
	 * <a CONTRACT >
	 * <BR>reset the columns to the default and clear the rows.
	 * </a>
	 */
	@Override
	protected void initialiseData()
	{
		/* Always start with the fixed columns */
		columnLabels.clear();
		// Labels and classes are parallel lists and must keep equal length and order.
		columnClasses.clear();
		data.clear();
		// These four fixed columns are indexes 0 to 3, which crossTabData writes by position.
		columnLabels.add("Patient ID");
		columnLabels.add("Work Date");
		columnLabels.add("Sample ID");
		columnLabels.add("Collected");
		columnClasses.add(String.class);
		columnClasses.add(Date.class);
		columnClasses.add(String.class);
		columnClasses.add(Timestamp.class);
	}
	/** loadReportableResultsForFirstSampleForDiagnosis()
	 * <a CONTRACT >
	 * <BR>Load the reportable results for the first sample and cross tab them.
	 * </a>
	 */
	public void loadReportableResultsForFirstSampleForDiagnosis()
	{
		// Each load resets the columns first so test columns from an earlier load do not remain.
		initialiseData();
		super.loadReportableResultsForFirstSampleByFilter();
		crossTabData();
	}
	/** loadAllResultsForFirstSampleForDiagnosis()
	 * <a CONTRACT >
	 * <BR>Load all results for the first sample and cross tab them.
	 * </a>
	 */
	public void loadAllResultsForFirstSampleForDiagnosis()
	{
		initialiseData();
		super.loadAllResultsForFirstSampleByFilter();
		crossTabData();
	}
	/** loadAllResultsForDiagnosis()
	 * <a CONTRACT >
	 * <BR>Load the data and cross tab results, using all results.
	 * </a>
	 */
	public void loadAllResultsForDiagnosis()
	{
		initialiseData();
		super.loadAllResultsByFilter();
		crossTabData();
	}
	/** loadReportableResultsForDiagnosis()
	 * <a CONTRACT >
	 * <BR>Load the data and cross tab results restricting the results
	 * to the reportable ones.
	 * </a>
	 */
	public void loadReportableResultsForDiagnosis()
	{
		initialiseData();
		super.loadReportableResultsByFilter();
		crossTabData();
	}
	/** crossTabData()
	 * <a CONTRACT >
	 * <BR>cross tabs the result rows, one output row per patient, work date
	 * and sample, and stores it in the table itself.
	 * </a>
	 */
	@Override
	protected void crossTabData()
	{
		// A null last work date marks the first row; this relies on result rows always having a
		// work date.
		Date lastWorkDate = null;
		String lastSampleID = null;
		String lastPatientID = null;
		Vector buffer = new Vector();
    	// The input must be sorted by patient, work date and sample, since a new output row starts
    	// whenever any of these changes.
    	int rawRowCount = rows.size();
    	int moduloCount = 0;
    	logger.debug("Iterating over "+rawRowCount+" rows.");
    	for (int i=0;i<rawRowCount;i++)
    	{
    		moduloCount = i % 10000;
    		if (moduloCount == 0)
    		{
    			logger.debug("Processed "+i+" rows.");
    		}
    		Result rres = super.getRow(i);
    		// Each test and subtype pair gives two columns, the numeric result and its "-Code"
    		// comment, next to each other.
    		String comboTestCode = rres.getTestCode()+"/"+rres.getSubType();
    		Sample currentSample = null;
    		if (lastWorkDate == null)
    		{
    			currentSample = Sample.selectBySampleID(rres.getSampleID());
    			/* first time through */
				columnLabels.add(comboTestCode);
				columnLabels.add(comboTestCode+"-Code");
				columnClasses.add(Double.class);
				columnClasses.add(String.class);
				buffer.add(rres.getPatientID());
				buffer.add(rres.getWorkDate());
				buffer.add(rres.getSampleID());
				buffer.add(currentSample.getCollectionTimestamp());
				buffer.add(rres.getResult());
				buffer.add(rres.getClinicalCommentCode());
    		}
    		else
    		{
    			/* 
    			 * Have we moved from one work date, patient or sample to another. If so
    			 * save the cached data as the next row of the output table.
    			 */
    			if (!rres.getPatientID().equals(lastPatientID) 
    				|| !rres.getWorkDate().equals(lastWorkDate)
    				|| !rres.getSampleID().equals(lastSampleID))
    			{
    				// A copy is stored because the buffer is cleared and reused for the next row.
    				Vector cache = (Vector) buffer.clone();
    				data.add(cache);
    				// Checked after the cache is added, so stopping loses only the remaining input;
    				// it returns because the buffer just added must not be added again after the loop.
    				if (i > 40000)
    				{
    					logger.debug("Near memory limit - aborting.");
    					return;
    				}
    				currentSample = Sample.selectBySampleID(rres.getSampleID());
    				buffer.clear();
    				// The new buffer is sized to all known columns so tests missing for this
    				// sample stay null.
    				buffer.setSize(columnLabels.size());
    				buffer.setElementAt(rres.getPatientID(), 0);
    				buffer.setElementAt(rres.getWorkDate(), 1);
    				buffer.setElementAt(rres.getSampleID(), 2);
    				buffer.setElementAt(currentSample.getCollectionTimestamp(), 3);
    			}
    			Integer idx = findIndexForLabel(comboTestCode);
    			if (idx == null)
    			{
    				columnLabels.add(comboTestCode);
    				columnLabels.add(comboTestCode+"-Code");
    				columnClasses.add(Double.class);
    				columnClasses.add(String.class);
    				// A new test's columns are appended to the end of the buffer, matching their
    				// new label positions; earlier output rows stay shorter.
    				buffer.add(rres.getResult());
    				buffer.add(rres.getClinicalCommentCode());
    			}
    			else
    			{
    				buffer.setElementAt(rres.getResult(), idx);
    				buffer.setElementAt(rres.getClinicalCommentCode(), idx+1);
    			}
    		}
    		lastPatientID = rres.getPatientID();
    		lastWorkDate = rres.getWorkDate();
    		lastSampleID = rres.getSampleID();
    	}
    	// The last group has no following change to flush it, so it is added here; with no input
    	// this adds an empty row.
    	data.add(buffer);
	}
}
