/*
 * Cascades quality-control sample results into test group rows. The setters configure the test,
 * the sample ID range, the work date range, the excluded hospital, the target group, an optional
 * new sub-type, the sort direction, a row limit and a simulation flag. run() then queries matching
 * results and walks them in result order. For each kept row it optionally copies the result under
 * the new sub-type and inserts the group's tests. Every action is recorded in processingMessages,
 * which each run clears and getProcessingMessages exposes.
 */
package org.bratezo.LabMaster.forms;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.dbms.GroupName;
import org.bratezo.LabMaster.dbms.Hospital;
import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.dbms.Test;
import org.bratezo.LabMaster.dbms.TestGroupInserter;
import org.bratezo.LabMaster.results.TestRatioCalculationForm;
import org.bratezo.core.Common;
import org.bratezo.util.StringUtilities;

public class QCSampleCascadeEngine {

	private static final Logger logger = Logger.getLogger(TestRatioCalculationForm.class.getName());
	private final SimpleDateFormat dt = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");
	/**
	 * Formats work dates in messages as year, month and day digits with no separators.
	 */
	private final SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
	private final JFrame parentFrame = null;

	private Sample startSample = null;
	private Sample finishSample = null;
	private final ArrayList<String> generatedFiles = new ArrayList<String>();
	private final ArrayList<String> processingMessages = new ArrayList<String>();

	private Date startWorkDate;
	private Date finishWorkDate;
	private Integer cascadeLimit;
	private Test selectedTest;
	private Hospital excludedHospital;
	private GroupName testGroup;
	private String subTypeToCreate;

	private String sortDirection = "ASC";
	/**
	 * Defaults to true, so no rows are written unless setSimulationOnly(false) is called first.
	 */
	private boolean isSimulationOnly = true;

	public QCSampleCascadeEngine() {
		super();
	}

	/**
	 * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
	 */
	public void setSimulationOnly(Boolean isSim) {
		isSimulationOnly = isSim;
	}

	/**
	 * Appended verbatim after "order by result" in run(), so it should be ASC or DESC.
	 */
	public void setSortDirection(String dir) {
		sortDirection = dir;
	}

	public void setSelectedTestGroup(GroupName gn) {
		testGroup = gn;
	}

	public void setExcludedHospital(Hospital hosp) {
		excludedHospital = hosp;
	}

	public void setCreatedSubType(String type) {
		subTypeToCreate = type;
	}

	public void setStartSample(Sample s) {
		startSample = s;
	}

	public void setFinishSample(Sample s) {
		finishSample = s;
	}

	public void setWorkDateStart(Date d) {
		startWorkDate = d;
	}

	public void setWorkDateFinish(Date d) {
		finishWorkDate = d;
	}

	public void setSelectedTest(Test t) {
		selectedTest = t;
	}

	/**
	 * Counts only rows actually cascaded. run() unboxes it in its limit check, so it must be set
	 * before a matching row is reached.
	 */
	public void setRowsToCascade(Integer rows) {
		cascadeLimit = rows;
	}

	/**
	 * Returns the live list, which the next run() clears.
	 */
	public ArrayList<String> getProcessingMessages() {
		return processingMessages;
	}

	public void run() {
		Sample sam;
		// Clearing first means the list reflects only the latest run.
		processingMessages.clear();
		//select all qc sample results between start date and finish date, ordered by result
		String sqlFilter = new StringBuilder().append(" where test_id = ").append(StringUtilities.quoteString(selectedTest.getTestCode()))
				.append(" and sub_type = ").append(StringUtilities.quoteString(selectedTest.getSubType())).append("\n")
				.append(" and sample_id between ").append(StringUtilities.quoteString(startSample.getSampleID())).append(" and ")
				.append(StringUtilities.quoteString(finishSample.getSampleID())).append("\n")
				.append(" and work_date between ").append(Common.getSQLDate(startWorkDate)).append(" and ")
				.append(Common.getSQLDate(finishWorkDate)).append("\n")
				.append(" and result is not null\n").toString();
		// The query fetches at most 200 rows. Skipped rows don't count toward cascadeLimit, so
		// fewer than cascadeLimit rows may be cascaded.
		String sortOrder = new StringBuilder().append(" order by result ").append(this.sortDirection).append(" limit 200").toString();
		//now for each result process this sample
		processingMessages.add(new StringBuilder().append("Executing ").append(Result.getSelectSQL()).toString());
		// Records the exact filter and ordering used, so a simulation shows which rows would be
		// chosen.
		processingMessages.add(new StringBuilder().append(sqlFilter).append(sortOrder).toString());
		ArrayList<Result> resultSet = Result.selectByFilter(sqlFilter, sortOrder);
		// A null or empty result list ends the run with a single explanatory message.
		if (resultSet == null || resultSet.isEmpty()) {
			processingMessages.add("No matching rows found for query - returning.");
			return;
		}
		int rowsCascaded = 0;
		for (Result resultRow : resultSet) {
			sam = Sample.selectBySampleID(resultRow.getSampleID());
			// Samples located at the excluded hospital, compared case-insensitively by ID, are
			// skipped without counting toward the limit.
			if (sam.getLocationID().equalsIgnoreCase(excludedHospital.getHospitalID())) continue;
			if (resultRow.getResult() == null) continue;
			// When a sub-type is set, the row is copied with only its sub-type replaced. A null
			// sub-type skips straight to the group cascade.
			if (this.subTypeToCreate != null) {
				Result newRow = new Result();
				newRow.setPatientID(resultRow.getPatientID());
				newRow.setClinicalCommentCode(resultRow.getClinicalCommentCode());
				newRow.setLoadHeaderNumber(resultRow.getLoadHeaderNumber());
				newRow.setRangeFlag(resultRow.getRangeFlag());
				newRow.setResult(resultRow.getResult());
				newRow.setSampleID(resultRow.getSampleID());
				newRow.setSubType(this.subTypeToCreate);
				newRow.setTestCode(resultRow.getTestCode());
				newRow.setWorkDate(resultRow.getWorkDate());
				// The message is added even in simulation mode, describing what would have been
				// inserted.
				if (!this.isSimulationOnly) newRow.insert();
				processingMessages.add(new StringBuilder().append("Created result row with sub-type ").append(this.subTypeToCreate)
						.append(" for sample ").append(resultRow.getSampleID())
						.append(" test ").append(resultRow.getTestCode()).append("/").append(resultRow.getSubType())
						.append(" work date ").append(df.format(resultRow.getWorkDate()))
						.append(" result ").append(resultRow.getResult()).toString());
			}
			//now create test group rows
			TestGroupInserter inserter = new TestGroupInserter();
			inserter.setErrorMessagesSuppressed(false);
			inserter.setTestGroupCode(testGroup.getGroupCode());
			inserter.setPatientID(resultRow.getPatientID());
			inserter.setSampleID(resultRow.getSampleID());
			// Group rows take today's date rather than the source result's work date.
			inserter.setWorkDate(Common.today());
			if (!isSimulationOnly) inserter.insert();
			processingMessages.add(new StringBuilder().append("Cascaded tests in group ").append(testGroup.getGroupCode())
					.append(" for sample ").append(resultRow.getSampleID())
					.append(" test ").append(resultRow.getTestCode()).append("/").append(resultRow.getSubType())
					.append(" work date ").append(df.format(resultRow.getWorkDate()))
					.append(" result ").append(resultRow.getResult()).toString());
			rowsCascaded++;
			// The check runs after the increment, so with cascadeLimit 3 the method returns after
			// the third cascaded row. A limit of 0 still cascades one row, because 1 >= 0 returns
			// only then.
			if (rowsCascaded >= this.cascadeLimit) return;   //stop creating entries
		}
	}
}
