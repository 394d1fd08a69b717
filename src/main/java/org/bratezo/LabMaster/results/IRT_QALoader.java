/*
 * Flags abnormal results for the selected test in a loaded data file, using two passes. The first
 * pass marks the highest matching result in each block of cellsPerPlate rows. The second pass
 * sorts the matching rows and marks a percentage band at either the top or the bottom end. run()
 * gets system parameters, loads the file, processes it and closes files, in that order. The
 * selected test and the percentage must be set before run(), because processFileData dereferences
 * both. Every flagged row adds a message to abnormalRows, which getRunStatistics reports along
 * with the row and plate counts.
 */
package org.bratezo.LabMaster.results;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.Test;

public class IRT_QALoader 
	extends LoadTestData
{
	private Test selectedTest = null;

	private static Logger logger = Logger.getLogger(IRT_QALoader.class.getName());
	/**
	 * Stays null until setPercentageValue is called, and processFileData unboxes it, so it must be
	 * set whenever there are rows to process.
	 */
	private Integer cutoffPercentage = null;
	/**
	 * When true, the band is taken from the end of the sorted list; when false, from its start.
	 */
	private boolean topEndRange = true;
	private int plateCount = 0;
	/**
	 * Plates are positional blocks of this many rows in file order, and standard and QC rows count
	 * toward them.
	 */
	private int cellsPerPlate = 96;
	private ArrayList<String> abnormalRows = new ArrayList<String>();


	public static void main(String[] args)
	{
		// With no arguments, logging and Common are configured from files in the user's home
		// directory; passing any argument skips this setup.
		if(args.length == 0)
		{
			// Set up log4j...
			String $HOME = System.getProperty("user.home");
			
			PropertyConfigurator.configure($HOME + "/log4j.properties");
			Common.build($HOME + "/testdbms.conf");
		}	
		new IRT_QALoader();
	}

	public void setSelectedTest(Test t)
	{
		selectedTest = t;
	}
	
	public void run()
	{
		getSystemParameters();
		loadFileData(true);
		processFileData();
		closeFiles();
	}
	
	public String getRunStatistics()
	{
		String stats = "Rows read from data file: " + rowsFromFile + "\n" +
					   "Plates in data set      : " + plateCount + "\n";
		for(int i=0; i < abnormalRows.size(); i++)
		{
			stats += abnormalRows.get(i) + "\n";
		}
		
		return stats;
	}
	
	/**
	 * Keeps only rows that are neither standard nor QC and whose test code and subtype match
	 * selectedTest, ignoring case, then replaces testResults with that subset.
	 */
	private void filterDataForSpecifiedTest()
	{
		ArrayList<LoadRecord> set = new ArrayList<LoadRecord>();
				
		for(int i=0; i < testResults.size(); i++)
		{
			LoadRecord	row  = testResults.get(i);
			
			if(!row.getSampleID().startsWith(row.standardValuePrefix) && !row.getSampleID().startsWith(row.QCValuePrefix))
			{
				if(row.getTestID().equalsIgnoreCase(selectedTest.getTestCode()))
				{
					if(row.getSubType().equalsIgnoreCase(selectedTest.getSubType()))
					{
						set.add(row);
					}
				}
			}
		}

		testResults = set;
	}

	/***
	 * Flags the highest result on each plate as abnormal, then flags the results
	 * falling within the chosen percentage of the sorted data set.
	 */
	protected boolean processFileData()
	{
		if(testResults != null && testResults.size() > 0)
		{
			CheckLoad.AbnormalLogger abnormals = new CheckLoad.AbnormalLogger();

			abnormals.writeAbnormalLogEntry("Abnormal Results by Top Result Per Plate and Load File Percentage.");
			// Counts every row, including ignored ones, so plate boundaries depend only on row
			// position.
			int loopCounter = 0;
			LoadRecord cachedRow = null;
			LoadRecord lastRowRead = null;
			
			for(int i=0; i < testResults.size(); i++)
			{
				rowsProcessed++;
				loopCounter++;

				LoadRecord	row  = testResults.get(i);
			
				if(row.getSampleID().startsWith(row.standardValuePrefix) || row.getSampleID().startsWith(row.QCValuePrefix))
				{
					// nothing to do - ignore
				}
				else
				{
					if(row.getTestID().equalsIgnoreCase(selectedTest.getTestCode()))
					{
						if(row.getSubType().equalsIgnoreCase(selectedTest.getSubType()))
						{
							//update result on test result cache
							
							{
								lastRowRead = row;
								
								if(cachedRow  == null)
								{
									cachedRow = row;
								}
								else	// compare result values...
								{
									// The comparison is strict, so when results tie, the earlier
									// row stays the plate's highest.
									if(row.getTestResult().compareTo(cachedRow.getTestResult()) > 0)
									{
										cachedRow = row;
									}
								}
							}
						}
					}
				}

				// Example with 96 cells and 200 rows: plates close after rows 96 and 192, and the
				// last 8 rows are handled after the loop.
				if(loopCounter >= cellsPerPlate)
				{
					// Each plate closes on its last row, whether or not that row matched. A plate
					// with no matching rows has no highest value and is not counted.
					loopCounter = 0;
					if(cachedRow != null)
					{
						plateCount++;
						logger.debug("Last value for plate " + plateCount + " is sample " + lastRowRead.getSampleID() + " with result " + lastRowRead.getTestResult());
						logger.debug("Highest value for plate " + plateCount + " is sample " + cachedRow.getSampleID() + " with result " + cachedRow.getTestResult());
						updateResultForAbnormalValue(cachedRow, selectedTest, abnormalClinicalPercentCode);
						abnormalRows.add("Scheduled followup tests for sample " + cachedRow.getSampleID() + " on plate " + plateCount + " with result value " + cachedRow.getTestResult());
						abnormals.writeAbnormalLogEntry(selectedTest, cachedRow);
						// The next plate starts with no candidate for its highest value.
						cachedRow = null;
					}
				}
			}

			// Closes a trailing partial plate, or the only plate if there are fewer rows than
			// cellsPerPlate.
			if(cachedRow != null)
			{
				plateCount++;
				updateResultForAbnormalValue(cachedRow, selectedTest, abnormalClinicalPercentCode);
				abnormalRows.add("Scheduled followup tests for sample " + cachedRow.getSampleID() + " on plate " + plateCount + " with result value " + cachedRow.getTestResult());
				abnormals.writeAbnormalLogEntry(selectedTest, cachedRow);
			}

			// Now do percentage scoring from file...
			
			filterDataForSpecifiedTest();
			sortDataByResultValue();

			double 	cutoffPercentageValue = cutoffPercentage.intValue() / 100.0;
			// The cast truncates. For 250 rows at 5%, 12.5 becomes 12, so upperMargin is 238 and
			// rows 238 to 249 are flagged. A plate's highest row can be flagged again here.
			int 	bufferSize = (int)((double)testResults.size() * cutoffPercentageValue);
			int		upperMargin = testResults.size() - bufferSize;

			// For 10 rows at 5%, the size computes to 0 and is raised to 1, so the end row is
			// still flagged.
			if(bufferSize == 0 && testResults.size() > 0) // ie final result has rounded down so make sure at least one abnormal result
			{
				bufferSize = 1;
				upperMargin = testResults.size() - bufferSize;
			}
			if(topEndRange == true)
			{
				for(int i=upperMargin; i < testResults.size(); i++)
				{
					LoadRecord	row  = testResults.get(i);
				
					updateResultForAbnormalValue(row, selectedTest, abnormalClinicalPercentCode);
					abnormalRows.add("Scheduled followup tests by percentile for sample " + row.getSampleID() + " with result value " + row.getTestResult());
					abnormals.writeAbnormalLogEntry(selectedTest, row);
				}
			}
			else
			{
				for(int i=0; i < bufferSize && i < testResults.size(); i++)
				{
					LoadRecord	row  = testResults.get(i);
				
					updateResultForAbnormalValue(row, selectedTest, abnormalClinicalPercentCode);
					abnormalRows.add("Scheduled followup tests for sample " + row.getSampleID() + " with result value " + row.getTestResult());
					abnormals.writeAbnormalLogEntry(selectedTest, row);
				}
			}
		}
		// Returns true whether or not anything was processed.
		return true;
	}
	
	protected void sortDataByResultValue()
	{
		// Sorts testResults in place, using the order defined by ResultValueSorter.
		Collections.sort(testResults,new CheckLoad.ResultValueSorter());	
	}
	

	void setPercentageValue(Integer intValue)
	{
		cutoffPercentage = intValue;
	}

	void setRangeSelectionEnd(boolean selected)
	{
		topEndRange = selected;
	}

	public void setCellsPerPlate(Integer integerValue)
	{
		// Unboxing a null argument throws a NullPointerException.
		cellsPerPlate = integerValue;
	}
}
