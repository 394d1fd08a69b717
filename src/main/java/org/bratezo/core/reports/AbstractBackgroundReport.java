package org.bratezo.core.reports;

import java.sql.Date;

import org.apache.log4j.Logger;

/**
 * This is the base class for all background report processing, including implementation
 * of generic properties such as start-point, end-point, etc. While individual report
 * classes are typically stereotypes (with start-point, end-point the same, etc.) 
 * used according to their implementation, they can "override" the specific property
 * methods but retain e.g. "repeatFrequencyInDays."  
 */
public abstract class AbstractBackgroundReport {
	protected static Logger logger = Logger.getLogger(AbstractBackgroundReport.class.getName());
	/**
	 * Holds only the most recent setter failure; a later successful call does not clear it.
	 */
	private String lastErrorMessage = "";
	
	public abstract void runReport();

	/**
	 * These stay null until their setters succeed, so the getters return null for any unset
	 * property.
	 */
	private Integer repeatFrequencyInDays;
	private Integer startReportPeriodInDays; 
	private Integer endReportPeriodInDays;
	private Date lastExecutionDate;
	
	/**
	 * Sets the number of days after the last run that the report should run, where zero means run 
	 * on every call.
	 * @param days
	 * @return true if successful, false otherwise
	 */
	public boolean setRepeatFrequencyInDays(Number days) {
		// A null leaves the previously stored value in place and only records the reason in
		// lastErrorMessage.
		if (days == null) {
			lastErrorMessage = "Repeat frequency cannot be null.";
			return false;
		}
		// intValue() drops any fraction (2.9 becomes 2), and a Long outside the int range wraps,
		// so callers should pass whole day counts.
		repeatFrequencyInDays = days.intValue();
		return true;
	}
	public Integer getRepeatFrequencyInDays() {
		return repeatFrequencyInDays;
	}

	/**
	 * Sets the number of days <em>before today</em>  from which the report starts.
	 * @param days
	 * @return true if successful, false otherwise
	 */
	public boolean setStartPointInDays(Number days) {
		if (days == null) {
			lastErrorMessage = "Start point cannot be null.";
			return false;
		}
		// A positive count reaches back before today; subclasses negate it when building the
		// period start.
		startReportPeriodInDays = days.intValue(); 
		return true;
	}
	public Integer getStartPointInDays() {
		return startReportPeriodInDays;
	}

	/**
	 * Sets the number of days <em>after today</em> at which the report finishes.
	 * @param days
	 * @return true if successful, false otherwise
	 */
	public boolean setEndPointInDays(Number days) {
		if (days == null) {
			lastErrorMessage = "End point cannot be null.";
			return false;
		}
		endReportPeriodInDays = days.intValue();
		return true;
	}
	public Integer getEndPointInDays() {
		return endReportPeriodInDays;
	}

	/**
	 * Sets the time that the report was last executed. This method 
	 * returns <code>true</code> by default.
	 * @param d
	 * @return true always
	 */
	public boolean setLastExecutionDate(Date d) {
		lastExecutionDate = d;
		return true;
	}
	
	/**
	 * Returns the last time this report was executed.
	 * This will be null if no execution date has been set.
	 * @return the last execution date
	 */
	public Date getLastExecutionDate() {
		return lastExecutionDate;
	}
}
