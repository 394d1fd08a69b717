/*
 * Caches named settings from the system parameters table in static fields, each read by key with
 * the inherited selectByPrimaryKey. Every getter checks its field for null and, if it is null,
 * calls loadSystemParameters(false). That call loads every key on its first use and afterwards
 * does nothing unless a reload is forced. Most keys fall back to a built-in default when no row is
 * found, and a missing row for a numeric key or the two QA flags is also logged as an error. The
 * loadfile directory, default sample type, sample condition and feeding codes have no default and
 * stay null. Numeric and boolean settings are parsed from the stored string.
 */
package org.bratezo.LabMaster.dbms;

import org.apache.log4j.Logger;

/**
 * Class to house methods to retrieve various parameters from the system_parameters table
 *
 */
public class SystemParameters extends org.bratezo.core.dbms.SystemParameters {

    protected static Logger logger = Logger.getLogger(SystemParameters.class.getName());
    /**
     * Set only as the last step of a full load; if a parse throws partway through, it stays false
     * and the next getter call tries the whole load again.
     */
    private static boolean areSystemParamsLoaded = false;

    /**
     * Has no fallback: it stays null when LOADFILE_DIR is absent.
     */
    private static String loadfileDirectory = null;

    private static String defaultAbnormalClinicalCode = "ABN";
    private static String abnormalClinicalCode = null;

    private static String abnormalClinicalPercentCode = null;
    private static String defaultAbnormalClinicalPercentCode = "ABN_P";

    private static String followupPriority = null;
    private static String defaultFollowupPriority = "AGE";

    private static String ageGranularity = null;
    private static String defaultAgeGranularity = "DAY";

    /**
     * Despite the constant-style name, this holds the loaded value and is null until the first
     * load.
     */
    private static Double LOW_BIRTHWT_VAL = null;
    private static Double DEFAULT_LOW_BIRTHWT_VAL = new Double(1.5);
    
    private static Integer LOW_BIRTHWT_DAYS = null;
    private static Integer DEFAULT_LOW_BIRTHWT_DAYS = new Integer(21);
    
    private static String lowBirthweightFlag = null;
    private static String defaultLowBirthweightFlag = "W";

    private static String sampleStandardsPrefix = null;
    private static String defaultSampleStandardsPrefix = "STD";

    private static String sampleQCPrefix = null;
    private static String defaultSampleQCPrefix = "QC";

    private static String qcHospitalCode = null;
    private static String defaultQCHospitalCode = "QCS";

    public static String defaultPatientIDPrefix = "PC";
    public static String patientIDPrefix = null;
    
    public static String defaultWorklistPaperSize = "A3";
    public static String worklistPaperSize = null;

    public static String defaultPatientReportClass = "org.bratezo.LabMaster.reports.SinglePatientReport";
    public static String patientReportClass = null;

    public static String defaultPatientReportEngine = "org.bratezo.LabMaster.reports.PatientReportEngine";
    public static String patientReportEngine = null;

    /**
     * These three public fields hold the loaded values, not fallbacks, and stay null when their
     * keys are absent.
     */
    public static String defaultSampleType = null;
    public static String defaultSampleConditionCode = null;
    public static String defaultFeedingCode = null;

    /**
     * The public fields here are read directly without the lazy load, so they stay null until some
     * getter or loadSystemParameters has run.
     */
    public static Integer DEFAULT_MIN_COLLECTION_HOURS = 24;
    public static Integer minCollectionHours = null;

    private static boolean defaultForceQAInsertOnWarn = true;
    private static boolean defaultForceQAInsertOnError = false;
    /**
     * Null means not yet loaded; after a load both branches below set a value, so the getters'
     * unboxing has a value to read.
     */
    protected static Boolean forceQAInsertOnWarn = null;
    protected static Boolean forceQAInsertOnError = null;

    public static boolean getQAForceInsertOnWarn() {
        if (forceQAInsertOnWarn == null) loadSystemParameters(false);
        return forceQAInsertOnWarn;
    }

    public static boolean getQAForceInsertOnError() {
        if (forceQAInsertOnError == null) loadSystemParameters(false);
        return forceQAInsertOnError;
    }

    /**
     * Not loaded: load. Loaded and forceReload true: load again. Loaded and forceReload false:
     * nothing happens, even if some fields are still null.
     */
    public static void loadSystemParameters(boolean forceReload) {
        if (areSystemParamsLoaded) {
            if (forceReload) loadSystemParameters();
        }
        else loadSystemParameters();
    }

    protected static void loadSystemParameters() {
        // The later lookups name this subclass, but it declares no selectByPrimaryKey, so they
        // resolve to the same inherited static method.
        org.bratezo.core.dbms.SystemParameters patientIdPrefixParam = org.bratezo.core.dbms.SystemParameters.selectByPrimaryKey("PATIENT_ID_PREFIX");
        if(patientIdPrefixParam!=null)
            patientIDPrefix = patientIdPrefixParam.getParameterValue();
        else patientIDPrefix = defaultPatientIDPrefix;

        org.bratezo.core.dbms.SystemParameters loadfileDirParam = SystemParameters.selectByPrimaryKey("LOADFILE_DIR");
        // There is no else, so on a forced reload a key that has since been removed leaves the
        // previous value in place; the three default-code lookups further down behave the same
        // way.
        if(loadfileDirParam!=null) loadfileDirectory = loadfileDirParam.getParameterValue();

        org.bratezo.core.dbms.SystemParameters followupPriorityParam = SystemParameters.selectByPrimaryKey("FOLLOWUP_PRIORITY");
        if(followupPriorityParam!=null) followupPriority = followupPriorityParam.getParameterValue();
        else followupPriority = defaultFollowupPriority;

        org.bratezo.core.dbms.SystemParameters ageGranularityParam = SystemParameters.selectByPrimaryKey("AGE_GRANULARITY");
        if(ageGranularityParam!=null) ageGranularity = ageGranularityParam.getParameterValue();
        else ageGranularity = defaultAgeGranularity;

        org.bratezo.core.dbms.SystemParameters abnormalCodeParam = SystemParameters.selectByPrimaryKey("ABNORMAL_CLIN_CODE");
        if(abnormalCodeParam!=null) abnormalClinicalCode = abnormalCodeParam.getParameterValue();
        else abnormalClinicalCode = defaultAbnormalClinicalCode;

        org.bratezo.core.dbms.SystemParameters abnormalPercentCodeParam = SystemParameters.selectByPrimaryKey("ABNORMAL_CLIN_PERCENT_CODE");
        if(abnormalPercentCodeParam!=null) abnormalClinicalPercentCode = abnormalPercentCodeParam.getParameterValue();
        else abnormalClinicalPercentCode = defaultAbnormalClinicalPercentCode;

        org.bratezo.core.dbms.SystemParameters lowBirthwtValueParam = SystemParameters.selectByPrimaryKey("LOW_BIRTHWT_VALUE");
        // The stored text is parsed as a Double, so "2.5" gives 2.5; text that is not a number
        // throws NumberFormatException, which ends the load before the loaded flag is set.
        if(lowBirthwtValueParam!=null)
            LOW_BIRTHWT_VAL = new Double(lowBirthwtValueParam.getParameterValue());
        else {
            LOW_BIRTHWT_VAL = DEFAULT_LOW_BIRTHWT_VAL;
            logger.error("No parameter found for 'LOW_BIRTHWT_VALUE', defaulting to 1.5");
        }

        org.bratezo.core.dbms.SystemParameters standardsPrefixParam = SystemParameters.selectByPrimaryKey("STANDARD_PREFIX");
        if(standardsPrefixParam!=null) sampleStandardsPrefix = standardsPrefixParam.getParameterValue();
        else sampleStandardsPrefix = defaultSampleStandardsPrefix;

        org.bratezo.core.dbms.SystemParameters qcPrefixParam = SystemParameters.selectByPrimaryKey("QC_PREFIX");
        if(qcPrefixParam!=null) sampleQCPrefix = qcPrefixParam.getParameterValue();
        else sampleQCPrefix = defaultSampleQCPrefix;

        org.bratezo.core.dbms.SystemParameters qcHospitalParam = SystemParameters.selectByPrimaryKey("QC_HOSPITAL_CODE");
        if(qcHospitalParam!=null) qcHospitalCode = qcHospitalParam.getParameterValue();
        else qcHospitalCode = defaultQCHospitalCode;

        org.bratezo.core.dbms.SystemParameters lowBirthwtDaysParam = SystemParameters.selectByPrimaryKey("LOW_BIRTHWT_DAYS");
        // Parsed as an integer: "21" gives 21, while "21.5" or blank text throws
        // NumberFormatException.
        if(lowBirthwtDaysParam!=null)
            LOW_BIRTHWT_DAYS = new Integer(lowBirthwtDaysParam.getParameterValue());
        else {
            LOW_BIRTHWT_DAYS = DEFAULT_LOW_BIRTHWT_DAYS;
            logger.error("No parameter found for 'LOW_BIRTHWT_DAYS', defaulting to 21");
        }

        org.bratezo.core.dbms.SystemParameters lowBirthwtFlagParam = SystemParameters.selectByPrimaryKey("LOW_BIRTHWT_FLAG");
        if(lowBirthwtFlagParam!=null) lowBirthweightFlag = lowBirthwtFlagParam.getParameterValue();
        else lowBirthweightFlag = defaultLowBirthweightFlag;

        org.bratezo.core.dbms.SystemParameters worklistPaperSizeParam = SystemParameters.selectByPrimaryKey("WORKLIST_PAPER_SIZE");
        if(worklistPaperSizeParam!=null) worklistPaperSize = worklistPaperSizeParam.getParameterValue();
        else worklistPaperSize = defaultWorklistPaperSize;

        org.bratezo.core.dbms.SystemParameters patientReportClassParam = SystemParameters.selectByPrimaryKey("PATIENT_REPORT_CLASS");
        if(patientReportClassParam!=null) patientReportClass = patientReportClassParam.getParameterValue();
        else patientReportClass = defaultPatientReportClass;

        org.bratezo.core.dbms.SystemParameters patientReportEngineParam = SystemParameters.selectByPrimaryKey("PATIENT_REPORT_ENGINE");
        if(patientReportEngineParam!=null) patientReportEngine = patientReportEngineParam.getParameterValue();
        else patientReportEngine = defaultPatientReportEngine;

        org.bratezo.core.dbms.SystemParameters defaultSampleTypeParam = SystemParameters.selectByPrimaryKey("DEFAULT_SAMPLE_TYPE_CODE");
        if(defaultSampleTypeParam!=null) defaultSampleType = defaultSampleTypeParam.getParameterValue();

        org.bratezo.core.dbms.SystemParameters defaultSampleConditionParam = SystemParameters.selectByPrimaryKey("DEFAULT_SAMPLE_CONDITION_CODE");
        if(defaultSampleConditionParam!=null) defaultSampleConditionCode = defaultSampleConditionParam.getParameterValue();

        org.bratezo.core.dbms.SystemParameters defaultFeedingParam = SystemParameters.selectByPrimaryKey("DEFAULT_FEEDING_CODE");
        if(defaultFeedingParam!=null) defaultFeedingCode = defaultFeedingParam.getParameterValue();

        org.bratezo.core.dbms.SystemParameters minCollectionHoursParam = SystemParameters.selectByPrimaryKey("MIN_COLLECTION_HOURS");
        // Same parsing as LOW_BIRTHWT_DAYS: "48" gives 48 hours, while non-integer text throws.
        if(minCollectionHoursParam!=null)
            minCollectionHours = new Integer(minCollectionHoursParam.getParameterValue());
        else {
            minCollectionHours = DEFAULT_MIN_COLLECTION_HOURS;
            logger.error("No parameter found for 'MIN_COLLECTION_HOURS', defaulting to 24");
        }

        // Forcing insertion of results that return QA warnings
        org.bratezo.core.dbms.SystemParameters forceInsertOnWarnParam = SystemParameters.selectByPrimaryKey("FORCE_QA_INSERT_ON_WARN");
        if(forceInsertOnWarnParam!=null)
            forceQAInsertOnWarn = new Boolean(forceInsertOnWarnParam.getParameterValue());
        else {
            forceQAInsertOnWarn = defaultForceQAInsertOnWarn;
            logger.error("No parameter found for 'FORCE_QA_INSERT_ON_WARN', defaulting to " + defaultForceQAInsertOnWarn);
        }

        // Forcing insertion of results that return QA errors
        org.bratezo.core.dbms.SystemParameters forceInsertOnErrorParam = SystemParameters.selectByPrimaryKey("FORCE_QA_INSERT_ON_ERROR");
        if(forceInsertOnErrorParam!=null)
            forceQAInsertOnError = new Boolean(forceInsertOnErrorParam.getParameterValue());
        else {
            forceQAInsertOnError = defaultForceQAInsertOnError;
            logger.error("No parameter found for 'FORCE_QA_INSERT_ON_ERROR', defaulting to false");
        }
        // Only reached after every key has been read, so it marks a complete load.
        areSystemParamsLoaded = true;
    }

    public static String getWorklistPaperSize() {
        // The first call to any getter triggers the full load; with no WORKLIST_PAPER_SIZE row,
        // this returns "A3".
        if(worklistPaperSize==null) loadSystemParameters(false);
        return worklistPaperSize;
    }

    public static String getAbnormalCommentCode() {
        if(abnormalClinicalCode==null) loadSystemParameters(false);
        return abnormalClinicalCode;
    }

    public static String getAbnormalPercentCommentCode() {
        if(abnormalClinicalPercentCode==null) loadSystemParameters(false);
        return abnormalClinicalPercentCode;
    }

    public static String getSampleStandardsPrefix() {
        if(sampleStandardsPrefix==null) loadSystemParameters(false);
        return sampleStandardsPrefix;
    }

    public static String getSampleQCPrefix() {
        if(sampleQCPrefix==null) loadSystemParameters(false);
        return sampleQCPrefix;
    }

    public static String getQCHospitalCode() {
        if(qcHospitalCode==null) loadSystemParameters(false);
        return qcHospitalCode;
    }

    public static String getLoadfileDirectory() {
        // With no LOADFILE_DIR row, this returns null. After the first load, the inner call does
        // not query again, so later calls keep returning null.
        if(loadfileDirectory==null) loadSystemParameters(false);
        return loadfileDirectory;
    }

    public static String getFollowupPriorityValue() {
        if(followupPriority==null) loadSystemParameters(false);
        return followupPriority;
    }

    public static String getAgeGranularityValue() {
        if(ageGranularity==null) loadSystemParameters(false);
        return ageGranularity;
    }

    public static Double getLowBirthweightValue() {
        // If LOW_BIRTHWT_VALUE is absent, this returns the default 1.5 and the error has been
        // logged once during the load.
        if(LOW_BIRTHWT_VAL==null) loadSystemParameters(false);
        return LOW_BIRTHWT_VAL;
    }
    public static Integer getLowBirthweightDays() {
        if(LOW_BIRTHWT_DAYS==null) loadSystemParameters(false);
        return LOW_BIRTHWT_DAYS;
    }
    public static String getLowBirthweightFlag() {
        if(lowBirthweightFlag==null) loadSystemParameters(false);
        return lowBirthweightFlag;
    }

    public static String getPatientIDPrefix() {
        if(patientIDPrefix==null) loadSystemParameters(false);
        return patientIDPrefix;
    }
    
    public static String getPatientReportClass() {
        if(patientReportClass==null) loadSystemParameters(false);
        return patientReportClass;
    }
    
    public static String getPatientReportEngine() {
        if(patientReportEngine==null) loadSystemParameters(false);
        return patientReportEngine;
    }
    
    public static String getDefaultSampleType() {
        // Returns null when DEFAULT_SAMPLE_TYPE_CODE is absent, and after the first load that
        // stays the case until a forced reload finds the key.
        if(defaultSampleType==null) loadSystemParameters(false);
        return defaultSampleType;
    }
    
    public static String getDefaultSampleConditionCode() {
        if(defaultSampleConditionCode==null) loadSystemParameters(false);
        return defaultSampleConditionCode;
    }
    
    public static String getdefaultFeedingCode() {
        if(defaultFeedingCode==null) loadSystemParameters(false);
        return defaultFeedingCode;
    }
    
    public static Integer getMinimumCollectionHours() {
        // Returns 24 when MIN_COLLECTION_HOURS is absent, otherwise the parsed integer.
        if(minCollectionHours == null) loadSystemParameters(false);
        return minCollectionHours;
    }
}
