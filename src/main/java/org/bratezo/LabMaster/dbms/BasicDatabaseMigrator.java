/*
 * Copies table rows from a source database connection into a target connection through JDBC, one
 * table at a time. main sets up logging and the shared Common settings. migrateData then opens
 * both connections into the sourceDBMS and targetDBMS fields, switches the target to manual
 * commits and calls six transfer methods in a fixed order. Each transfer method prepares its table
 * class's insert on the target, runs that class's select on the source, and hands both to
 * doTransfer. doTransfer first deletes the target rows, then binds each source column to the
 * insert by position. It commits every 10000 rows and wraps each insert in a savepoint, so a
 * failing row is dropped without undoing the others.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.core.dbms.FormLocation;
import org.bratezo.core.dbms.NNSMenuHeader;
import org.bratezo.core.dbms.NNSMenuItem;
import org.bratezo.core.dbms.NNSMenuParameters;

public class BasicDatabaseMigrator {
    private static Logger logger = Logger.getLogger(BasicDatabaseMigrator.class.getName());

    /**
     * Both connections are set by migrateData and then read by every transfer method and by
     * doTransfer; they stay null until then, so no transfer may run before migrateData has
     * succeeded.
     */
    private Connection sourceDBMS = null;
    private Connection targetDBMS = null;
    /**
     * While true, doTransfer never checks rowLimit, so each table is copied in full whatever limit
     * its caller passes.
     */
    private boolean ignoreLimitCount = true;
    /**
     * While true, doTransfer runs the caller's delete before copying; if set false, rows are
     * inserted on top of whatever the target table already holds.
     */
    private boolean deleteDataFirst = true;

    public static void main(String[] args) {
	// With no arguments, fixed logging and configuration files are used. One argument is taken as
	// the log4j properties file only, and Common.build is not called. Two arguments are the
	// configuration file followed by the log4j file. With three or more, neither is configured,
	// but the migration still starts.
	if (args.length == 0) {
	    // Pick up from hardcoded values
	    PropertyConfigurator.configure("/home/labuser/log4j.properties");
	    Common.build("/home/labuser/testLabdbms.conf");
	} else if (args.length == 1) {
	    PropertyConfigurator.configure(args[0]);
	} else if (args.length == 2) {
	    PropertyConfigurator.configure(args[1]);
	    Common.build(args[0]);
	}
	// The whole migration runs inside this call; main returns once every transfer has finished or
	// migrateData has quit early.
	BasicDatabaseMigrator form = new BasicDatabaseMigrator();
	form.initialise();
    }

    private void initialise() {
	migrateData();
    }

    private void migrateData() {
	// The source is opened before the target; if either comes back null, the method logs it and
	// returns before any table is touched.
	sourceDBMS = getSourceConnection();
	targetDBMS = getTargetConnection();
	boolean ok = false;

	if (sourceDBMS == null) {
	    logger.error("No source database connection - quitting.");
	    return;
	}

	if (targetDBMS == null) {
	    logger.error("No target database connection - quitting.");
	    return;
	}

	try {
	    // doTransfer depends on manual commit mode: its savepoints, its commits every 10000 rows
	    // and its per-row rollbacks all need an open transaction. A failure here is only logged,
	    // and the transfers still run.
	    targetDBMS.setAutoCommit(false);
	} catch (SQLException sex) {
	    logger.error(sex);
	}

	// The three NNS menu tables are copied first, then source, sample and result. Each call's
	// boolean result is discarded, so one failed table does not stop the later ones. With
	// deleteDataFirst, each table is emptied just before its own copy, not all at once up front.
	transferNNSMenuHeaderData();
	transferNNSMenuItemData();
	transferNNSMenuParamData();
	// These three transfers pass a where clause that restricts both the rows read from the source
	// and the rows deleted from the target.
	transferSourceData();
	transferSampleData();
	transferResultData();

	return;
    }

    /**
     * Prefers the mirror connection held by Common. Otherwise it loads the PostgreSQL driver and
     * connects to a fixed local database with fixed credentials. It returns null when the driver
     * class is missing or the connection attempt throws.
     */
    private Connection getTargetConnection() {
	if (Common.getMirrorConnection() != null)
	    return Common.getMirrorConnection();
	String DBMS = "POSTGRES";
	String serialKey = "";
	String dbDriver = "org.postgresql.Driver";
	String dbURL = "jdbc:postgresql://127.0.0.1/foo";
	String dbUser = "labuser";
	String dbPassword = "CHANGE_ME";
	String dbSchema = "";
	String hostName = "127.0.0.1";
	String connectedDBMS = "LabMaster";
	try {
	    // Class.forName loads and registers the JDBC driver so that DriverManager can find a
	    // driver for the postgresql URL.
	    Class.forName(dbDriver);
	} catch (java.lang.ClassNotFoundException cnf) {
	    logger.error("Database driver '" + dbDriver + "'" 
		    + " for database '" + DBMS + "'" + " not found - check CLASSPATH");
	    return null;
	}

	logger.trace("Connecting to target database " + dbURL);
	try {
	    // Also stores the new connection in the field, which migrateData then assigns again with
	    // the same value.
	    targetDBMS = DriverManager.getConnection(dbURL, dbUser, dbPassword);
	} catch (SQLException sxx) {
	    // On a connection failure the stack trace goes to standard error instead of the logger;
	    // the caller sees only the null return.
	    sxx.printStackTrace();
	    return null;
	}
	return targetDBMS;
    }

    /**
     * Follows the same steps as getTargetConnection, except it prefers Common.getConnection, and
     * its fallback URL names a different database on the same host.
     */
    private Connection getSourceConnection() {
	if (Common.getConnection() != null)
	    return Common.getConnection();
	String DBMS = "POSTGRES";
	String serialKey = "";
	String dbDriver = "org.postgresql.Driver";
	String dbURL = "jdbc:postgresql://127.0.0.1/labmaster";
	String dbUser = "labuser";
	String dbPassword = "CHANGE_ME";
	String dbSchema = "";
	String hostName = "127.0.0.1";
	String connectedDBMS = "foo";
	try {
	    Class.forName(dbDriver);
	} catch (java.lang.ClassNotFoundException cnf) {
	    logger.error("Database driver '" + dbDriver + "'" 
		    + " for database '" + DBMS + "'" + " not found - check CLASSPATH");
	    return null;
	}

	logger.trace("Connecting to source database " + dbURL);
	try {
	    sourceDBMS = DriverManager.getConnection(dbURL, dbUser, dbPassword);
	} catch (SQLException sxx) {
	    sxx.printStackTrace();
	    return null;
	}
	return sourceDBMS;
    }

    /**
     * Copies every row selected by NNSMenuHeader into the target. The four-argument doTransfer
     * empties the whole target table first. Parameters are bound by column position, so the select
     * must list its columns in the order the insert expects them.
     */
    private boolean transferNNSMenuHeaderData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(NNSMenuHeader.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(NNSMenuHeader.getSelectSQL());
	    // The limit is passed along, but it only takes effect when ignoreLimitCount is false.
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit, 
		    NNSMenuHeader.getTableName());
	    // These closes run only when doTransfer returns normally; an SQLException thrown earlier
	    // jumps to the catch, and the method reports false.
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Returns false without reading or writing either database.
     */
    private boolean transferSiteinfoData() {
	return false;
    }


    /**
     * Copies rows through Patient's select and insert, but its delete runs against the table named
     * source, so the rows removed and the rows inserted come from the names given here.
     */
    private boolean transferSourceData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(Patient.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    // The trailing newline keeps the sort clause appended next separate from the filter. The
	    // same clause is reused in the delete, so only target rows that pass the filter are
	    // removed, and rows that fail it are left as they are. The comparison is a string
	    // comparison on patient_id.
	    String whereClause = " where patient_id > 'PC621000'\n";
	    ResultSet results = source.executeQuery(Patient.getSelectSQL() 
		    + whereClause + Patient.getDefaultSortOrder());
	    long limit = 2000000;
	    // With deleteDataFirst true, this delete runs and is committed before any source row is
	    // read. If the copy then fails, the matching rows are already gone from the target.
	    String SQL = "delete from source " + whereClause;
	    logger.trace(SQL);
	    // Uses the five-argument overload so that this filtered delete replaces the whole-table
	    // delete the shorter overload would build.
	    boolean ok = doTransfer(results, inserter, limit, Patient.getTableName(), SQL);
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    private boolean transferSampleData() {
	try {
	    // Follows the same pattern as transferSourceData, but with a two-part filter. sample_id
	    // must compare above the given value and must also start with BM, because the like pattern
	    // anchors only the prefix.
	    PreparedStatement inserter = targetDBMS.prepareStatement(Sample.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    String whereClause = " where sample_id > 'BM265000' and sample_id like 'BM%'\n";
	    ResultSet results = source.executeQuery(Sample.getSelectSQL() 
		    + whereClause + Sample.getDefaultSortOrder());
	    // This cap is a tenth of the caps used for source and result, but like them it is ignored
	    // while ignoreLimitCount is true.
	    long limit = 200000;
	    String SQL = "delete from sample " + whereClause;
	    logger.trace(SQL);
	    boolean ok = doTransfer(results, inserter, limit, Sample.getTableName(), SQL);
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Applies the sample filter to result rows, so results are replaced for the same sample_id
     * range whose sample rows were just replaced. Rows are read in Result's sample sort order
     * instead of its default order.
     */
    private boolean transferResultData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(Result.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    String whereClause = " where sample_id > 'BM265000' and sample_id like 'BM%'\n";
	    ResultSet results = source.executeQuery(Result.getSelectSQL() 
		    + whereClause + Result.getSampleSortOrder());
	    long limit = 2000000;
	    String SQL = "delete from result " + whereClause;
	    logger.trace(SQL);
	    boolean ok = doTransfer(results, inserter, limit,
		    Result.getTableName(), SQL);
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * No where clause is used here, so the four-argument overload deletes every row of the target
     * archive table before the full copy. The sample sort order is appended directly to the
     * select.
     */
    private boolean transferResultArchiveData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(ResultArchive.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(ResultArchive.getSelectSQL()
		    + ResultArchive.getSampleSortOrder());
	    long limit = 2000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    ResultArchive.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies Diagnosis rows after emptying its target table; rows arrive in whatever order
     * Diagnosis's select yields.
     */
    private boolean transferDiagnosisData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(Diagnosis.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(Diagnosis.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    Diagnosis.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies Analyte rows into a target table that is emptied first; each row is bound by column
     * position.
     */
    private boolean transferAnalyteData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(Analyte.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(Analyte.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    Analyte.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies Remarks rows in full; a row that fails to insert is logged and skipped, and the
     * others remain.
     */
    private boolean transferRemarksData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(Remarks.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(Remarks.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    Remarks.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies MenuList rows; the prepared insert must accept as many parameters as the select
     * returns columns.
     */
    private boolean transferMenuListData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(MenuList.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(MenuList.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    MenuList.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies MenuTitle rows after deleting every row of its target table.
     */
    private boolean transferMenuTitleData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(MenuTitle.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(MenuTitle.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    MenuTitle.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows using ProgramList's SQL and table name, not a class named after the method.
     */
    private boolean transferProgListData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(ProgramList.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(ProgramList.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    ProgramList.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies Staff rows; commits land every 10000 inserted rows and once more at the end.
     */
    private boolean transferStaffData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(Staff.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(Staff.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    Staff.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Reads and writes through PatientClinicalNotes, whose table name also sets the whole-table
     * delete.
     */
    private boolean transferPatHistData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(PatientClinicalNotes.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(PatientClinicalNotes.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    PatientClinicalNotes.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows using ClinicalComment's SQL; failed rows do not add to the count that is logged.
     */
    private boolean transferClinCommData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(ClinicalComment.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(ClinicalComment.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    ClinicalComment.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies through QualityControl's select, insert and table name.
     */
    private boolean transferQualValsData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(QualityControl.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(QualityControl.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    QualityControl.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies Worklist rows after its target table is emptied; the limit is passed on but is not
     * checked.
     */
    private boolean transferWorklistData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(Worklist.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(Worklist.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    Worklist.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows using GroupName's SQL and table name.
     */
    private boolean transferGrpNameData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(GroupName.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(GroupName.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    GroupName.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies TestSet rows; a null source value is bound as a typed null using the source column's
     * type.
     */
    private boolean transferTestSetData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(TestSet.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(TestSet.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    TestSet.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies through PatientNumber's select and insert.
     */
    private boolean transferPatNumsData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(PatientNumber.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(PatientNumber.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    PatientNumber.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows using AsciiTable's SQL and table name.
     */
    private boolean transferAsciiTabData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(AsciiTable.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(AsciiTable.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    AsciiTable.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies through Resample's SQL; its table name decides which target table is emptied.
     */
    private boolean transferResamTabData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(Resample.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(Resample.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    Resample.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies Devices rows in full, deleting the target table's rows first.
     */
    private boolean transferDevicesData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(Devices.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(Devices.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    Devices.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows using SpoolHistory's SQL and table name.
     */
    private boolean transferSpoolHistData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(SpoolHistory.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(SpoolHistory.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    SpoolHistory.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Reports success without copying any rows.
     */
    private boolean transferHypocronData() {
	return true;
    }

    /**
     * Reports success without touching either database.
     */
    private boolean transferCronArgsData() {
	return true;
    }

    /**
     * Copies Test rows; the statement objects are closed only if doTransfer returns without
     * throwing.
     */
    private boolean transferTestData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(Test.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(Test.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    Test.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies FollowTab rows after emptying the table named by FollowTab.getTableName.
     */
    private boolean transferFollowTabData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(FollowTab.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(FollowTab.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    FollowTab.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies NBSPatient rows with no filter, unlike transferSourceData.
     */
    private boolean transferNBSPatientData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(NBSPatient.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(NBSPatient.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    NBSPatient.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies NBSSample rows with no filter, so every target row is deleted first.
     */
    private boolean transferNBSSampleData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(NBSSample.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(NBSSample.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    NBSSample.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows using PatientAddress's SQL and table name.
     */
    private boolean transferPatientAddressData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(PatientAddress.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(PatientAddress.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    PatientAddress.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Reads and writes through Doctor's SQL and table name.
     */
    private boolean transferCollectorData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(Doctor.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(Doctor.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    Doctor.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Reads and writes through Hospital's SQL and table name.
     */
    private boolean transferLocationData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(Hospital.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(Hospital.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    Hospital.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies ReportControls rows; the elapsed time and total count are logged at debug level.
     */
    private boolean transferReportControlsData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(ReportControls.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(ReportControls.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    ReportControls.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows through QCAndStandardsData's select, insert and table name.
     */
    private boolean transferQCAndStdDataData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(QCAndStandardsData.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(QCAndStandardsData.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    QCAndStandardsData.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Returns false without reading or writing either database.
     */
    private boolean transferSiteInfoData() {
	return false;
    }

    /**
     * Copies Medication rows after emptying its target table.
     */
    private boolean transferMedicationData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(Medication.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(Medication.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    Medication.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows using MedicationBasis's SQL and table name.
     */
    private boolean transferMedicationBasisData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(MedicationBasis.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(MedicationBasis.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    MedicationBasis.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows through Parameter's SQL; the target table emptied is Parameter.getTableName.
     */
    private boolean transferParametersData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(Parameter.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(Parameter.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    Parameter.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies Units rows in full; a column that cannot be bound drops its whole row.
     */
    private boolean transferUnitsData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(Units.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(Units.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    Units.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows using PatientParameterMaster's SQL and table name.
     */
    private boolean transferPatParamMasterData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(PatientParameterMaster.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(PatientParameterMaster.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    PatientParameterMaster.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies PatientParameters rows after a whole-table delete on the target.
     */
    private boolean transferPatientParamsData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(PatientParameters.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(PatientParameters.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    PatientParameters.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows using PatientDiet's SQL and table name.
     */
    private boolean transferPatientDietData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(PatientDiet.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(PatientDiet.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    PatientDiet.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows through PatientDietIngredient's select and insert.
     */
    private boolean transferPatDietIngredientData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(PatientDietIngredient.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(PatientDietIngredient.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    PatientDietIngredient.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies PatientMedication rows; each insert gets its own savepoint.
     */
    private boolean transferPatientMedicationData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(PatientMedication.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(PatientMedication.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    PatientMedication.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Reads and writes through PatientMedicalItem's SQL and table name.
     */
    private boolean transferPatientMedItemData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(PatientMedicalItem.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(PatientMedicalItem.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    PatientMedicalItem.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows using DietIngredient's SQL and table name.
     */
    private boolean transferDietIngredientData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(DietIngredient.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(DietIngredient.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    DietIngredient.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows through IngredientAnalysis's select and insert.
     */
    private boolean transferIngredAnalysisData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(IngredientAnalysis.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(IngredientAnalysis.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    IngredientAnalysis.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies DiagnosisHeader rows after deleting all of its target rows.
     */
    private boolean transferDiagnosisHeaderData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(DiagnosisHeader.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(DiagnosisHeader.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    DiagnosisHeader.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows using TestHeader's SQL and table name.
     */
    private boolean transferTestHeaderData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(TestHeader.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(TestHeader.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    TestHeader.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows through ClinicalCommentHeader's SQL and table name.
     */
    private boolean transferClinCommHeaderData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(ClinicalCommentHeader.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(ClinicalCommentHeader.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    ClinicalCommentHeader.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies HeightWeight rows in full.
     */
    private boolean transferHeightWeightData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(HeightWeight.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(HeightWeight.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    HeightWeight.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows using WeightHeight's SQL, which is a separate class from HeightWeight.
     */
    private boolean transferWeightHeightData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(WeightHeight.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(WeightHeight.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    WeightHeight.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows using PatientDetails's SQL and table name.
     */
    private boolean transferPatientDetailsData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(PatientDetails.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(PatientDetails.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    PatientDetails.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies PatientDiagnosis rows after emptying its target table.
     */
    private boolean transferPatientDiagnosisData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(PatientDiagnosis.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(PatientDiagnosis.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    PatientDiagnosis.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows using Diet's SQL and table name.
     */
    private boolean transferDietData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(Diet.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(Diet.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    Diet.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows through Ingredient's select and insert.
     */
    private boolean transferIngredientData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(Ingredient.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(Ingredient.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    Ingredient.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows using PatientStatus's SQL and table name.
     */
    private boolean transferPatientStatusData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(PatientStatus.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(PatientStatus.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    PatientStatus.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows using PatientFamilyHistory's SQL and table name.
     */
    private boolean transferPatientFamilyHistoryData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(PatientFamilyHistory.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(PatientFamilyHistory.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    PatientFamilyHistory.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows through JavaPrograms's SQL and table name.
     */
    private boolean transferJavaProgramData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(JavaPrograms.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(JavaPrograms.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    JavaPrograms.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }


    /**
     * Second of the three menu tables copied by migrateData; its target table is emptied before
     * the copy.
     */
    private boolean transferNNSMenuItemData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(NNSMenuItem.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(NNSMenuItem.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    NNSMenuItem.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Third menu table copied by migrateData; after it, the filtered patient, sample and result
     * transfers run.
     */
    private boolean transferNNSMenuParamData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(NNSMenuParameters.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(NNSMenuParameters.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    NNSMenuParameters.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies rows using FormLocation's SQL and table name, both taken from the imported core
     * class.
     */
    private boolean transferFormLocationData() {
	try {
	    PreparedStatement inserter = targetDBMS.prepareStatement(FormLocation.getInsertSQL());
	    Statement source = sourceDBMS.createStatement();
	    ResultSet results = source.executeQuery(FormLocation.getSelectSQL());
	    long limit = 1000000;
	    boolean ok = doTransfer(results, inserter, limit,
		    FormLocation.getTableName());
	    results.close();
	    source.close();
	    inserter.close();
	    return ok;
	} catch (SQLException ex) {
	    logger.error(ex);
	    return false;
	}
    }

    /**
     * Copies each row of results into the target through writer, binding source column i to
     * parameter i. It returns the value of the last successful writer.execute(); JDBC makes that
     * true only when a statement yields a result set, and it stays false if no row is written. An
     * exception from the delete or from reading results ends the copy early, while a failed insert
     * only skips its own row.
     */
    private boolean doTransfer(ResultSet results, PreparedStatement writer,
	    long rowLimit, String table, String deleteSQL) {
        boolean ok = false;
	if (deleteDataFirst) {
	    try {
		// Commits pending target work first, so the delete runs in a transaction of its own, and
		// commits again after the delete. A failed delete logs the error and returns false without
		// reading any row.
		targetDBMS.commit();
		Statement killer = targetDBMS.createStatement();
		killer.execute(deleteSQL);
		killer.close();
		targetDBMS.commit();
	    } catch (SQLException kex) {
		logger.error(kex);
		return false;
	    }
	}
	try {
	    Timestamp startTime = new Timestamp(System.currentTimeMillis());
	    ResultSetMetaData rsmd = results.getMetaData();
	    // The column count comes from the source metadata, so writer must have exactly this many
	    // parameters, in the same order.
	    int columnCount = rsmd.getColumnCount();
	    int rowCount = 0;
	    logger.debug("Starting copy of " + table + " data.");
	    // The label lets a binding failure inside the column loop skip straight to the next source
	    // row.
	    rows: while (results.next()) {
		for (int i=1; i<=columnCount; i++) {
		    try {
			// A null value is bound with setNull and the source column's SQL type, which gives the
			// driver a type for the empty value.
			if (results.getObject(i) == null)
			    writer.setNull(i, rsmd.getColumnType(i));
			else
			    writer.setObject(i, results.getObject(i));
		    } catch (Exception ex) {
			logger.error("Can't write object of type " 
				+ results.getObject(i).getClass());
			// Remaining columns are skipped and the row is not written
			continue rows;
		    }
		}
		// A savepoint around each insert lets a failing row be undone alone, while the rows
		// already inserted in the open transaction are kept.
		Savepoint rowStart = null;
		try {
		    rowStart = targetDBMS.setSavepoint();
		    ok = writer.execute();
		    targetDBMS.releaseSavepoint(rowStart);
		    rowCount++;
		    // Commits after every 10000 successful rows, so at rows 10000, 20000 and so on; the
		    // rest is committed after the loop. Failed rows are not counted.
		    if  (rowCount % 10000 == 0) {
			targetDBMS.commit();
			logger.debug("Transferred " + rowCount + " rows to table " + table);
		    }
		    // This is checked after counting, so with a limit of 1000000 the loop stops only once
		    // row 1000001 has been inserted. The break still reaches the final commit and the
		    // timing log.
		    if (!ignoreLimitCount && rowCount > rowLimit) {
			logger.debug("Reached transfer row limit of " + rowLimit 
			    + " rows transferred to table "
			    + table + " - skipping to next table.");
			break;
		    }
		} catch (SQLException sex) {
		    logger.error(sex);
		    // Builds a comma-joined copy of the failing row for the log. For example, values 7,
		    // null and abc give 7,null,abc.
		    String badData = "";
		    for (int i=1; i<=columnCount; i++) {
			if (i > 1)
			    badData += ",";
			badData += results.getObject(i);
		    }
		    logger.error("Bad data is '" + badData + "'");
		    // The failed insert is rolled back to its savepoint, then this commit keeps the rows
		    // written before it, so the following rows are written in a new transaction.
		    if (rowStart != null)
			targetDBMS.rollback(rowStart);
		    targetDBMS.commit();
		    // The row is dropped; rowCount and ok keep the values they had before it.
		    continue;
		}
	    }
	    // Commits the rows written since the last multiple of 10000; for a table of 23456 rows,
	    // that is rows 20001 to 23456.
	    targetDBMS.commit();
	    Timestamp endTime = new Timestamp(System.currentTimeMillis());
	    // Whole seconds, truncated by integer division: 125400 ms of copying is logged as 125
	    // seconds.
	    long elapsedTime = (endTime.getTime() - startTime.getTime())/1000;
	    logger.debug("Transferred a total of " + rowCount + " rows to table " + table);
	    logger.debug("Finished copy of " + table + " data in " 
		    + elapsedTime + " seconds.");
	    return ok;
	} catch (SQLException ex) {
	    // Rows inserted since the last commit stay in the open transaction. When deleteDataFirst
	    // is true, the next doTransfer commits them before running its delete.
	    logger.error(ex);
	}
	return ok;
    }

    /**
     * Used by tables copied without a filter. It builds a delete with no where clause from the
     * table name, so when deleteDataFirst is true the whole target table is emptied before the
     * copy.
     */
    private boolean doTransfer(ResultSet results, PreparedStatement writer,
	    long rowLimit, String table) {
	// The table name is put into the SQL text as it is, so it must be a name the target database
	// accepts in a delete statement.
	String sql = " delete from " + table + " cascade";
	return doTransfer(results, writer, rowLimit, table, sql);
    }

}
