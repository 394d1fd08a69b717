/*
 * Drops and re-creates the lab database schema, table by table, from a desktop program that asks
 * for Swing confirmation along the way. main loads the configuration through Common and calls
 * buildTables, which shows the connection details once and then runs the create steps in a fixed
 * order. Most steps ask before dropping one table and re-create it from the SQL its data class
 * supplies; the menu steps also insert starting rows. Views, the day-gap view and the audit tables
 * with their triggers come after the tables they read. All SQL goes through Common.executeSQL, and
 * the one BuilderDataFrame is both the parent of every dialog and the place where progress is
 * shown, while the console gets a fuller log.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.SQLException;

import javax.swing.JOptionPane;

import org.bratezo.LabMaster.Common;
import org.bratezo.core.dbms.FormLocation;
import org.bratezo.core.dbms.NNSMenuHeader;
import org.bratezo.core.dbms.NNSMenuItem;
import org.bratezo.core.dbms.NNSMenuParameters;
import org.bratezo.core.dbms.SiteInformation;

/**
 * The frame is its only field; the connection, the SQL runner and the last SQL error are all read
 * from Common.
 */
public class DatabaseBuilder
{
	/**
	 * Shared by every step: it is the parent of each confirmation dialog, and executeDrop and the
	 * array form of executeCreate write their messages to it.
	 */
	BuilderDataFrame bdf = new BuilderDataFrame();

  /**
   * Mainline: the first argument, if given, is the configuration path.
   */
  public static void main(String[] args)
  {
    // The builder, and with it its frame, is made before the configuration is loaded; nothing
    // touches the database until buildTables runs.
    DatabaseBuilder db = new DatabaseBuilder();
    // With no argument a fixed default path is used, so the first argument, when present, always
    // wins over it.
    org.bratezo.LabMaster.Common.build(args.length > 0 ? args[0] : "C:/Users/labuser/buildLabdbms.conf");
    db.buildTables();
  }
  
  /**
   * Does nothing beyond the field initializer; the frame stays hidden until buildTables places and
   * shows it.
   */
  public DatabaseBuilder() 
	{
	}

	public void buildTables()
	{
		// Runs before the summary dialog so that the host, database, engine, URL and user read
		// from Common below belong to this connection.
		Common.getConnection();
		int ok = -1;
		// The frame is shown before the first dialog so that dialog has a visible parent.
		bdf.setLocation(40,40);
		bdf.setVisible(true);
		// One overall warning before any table is touched; the per-table confirmations below come
		// after it.
		ok = javax.swing.JOptionPane.showConfirmDialog(bdf, "You are connected to server " + Common.getCurrentHost() + "\n"
			+ "and database " + Common.getCurrentDBMS() + "\n"
			+ "using database engine " + Common.getDBMSEngine() + "\n"
			+ "and connection URL " + Common.getDBMSURL() + "\n"
			+ "as user " + Common.getDBMSUser() + "\n\n"
			+ "Creation of database table(s) irreversibly destroys any current ones\n"
			+ "Are you ABSOLUTELY SURE that you want to continue??", 
			"Destruction Imminent", 
			JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.WARNING_MESSAGE);
		// Cancel ends the JVM here, before any drop has been sent.
		if (ok == JOptionPane.CANCEL_OPTION)
      System.exit(0);
			
		// The steps run in this order; each confirmed step is independent, so declining one table
		// leaves that table as it is and the build moves on to the next.
		this.createRemarksTable();
      this.createMenuListTable();
      this.createMenuTitleTable();
      this.createProgListTable();
      // The core Staff table ("Staff") is the same table as LabMaster's STAFF in PostgreSQL: the
      // core database keeps it by declining STAFF; a database that keeps both gets STAFF.
      createTable(org.bratezo.core.dbms.Staff.getTableName(), org.bratezo.core.dbms.Staff.getCreateTableSQL(), org.bratezo.core.dbms.Staff.getCreateIndexSQL());
      // The unqualified Staff in this step resolves to the class in this package, since only the
      // named core classes are imported.
      this.createStaffTable();
      this.createPatHistTable();
      this.createClinCommTable();
      this.createQualValsTable();
      this.createWorklistTable();
      this.createGrpNameTable();
      this.createTestSetTable();
      this.createPatNumsTable();
      this.createAsciiTabTable();
      this.createResamTabTable();
      this.createDevicesTable();
      this.createSpoolHistTable();
      this.createHypocronTable();
      this.createCronArgsTable();
      this.createTestTable();
      this.createFollowTabTable();
      this.createNBSPatientTable();
      this.createNBSSampleTable();
      this.createPatientAddressTable();
      this.createLocationTable();
      this.createCollectorTable();
      this.createSampleTable();
      this.createResultTable();
      this.createReportControlsTable();
      this.createQCAndStdDataTable();
      this.createSiteInfoTable();
      this.createMedicationTable();
      this.createMedicationBasisTable();
      this.createParametersTable();
      this.createUnitsTable();
      this.createPatParamMasterTable();
      this.createPatientParamsTable();
      this.createPatientDietTable();
      this.createPatDietIngredientTable();
      this.createPatientMedicationTable();
      this.createPatientMedItemTable();
      this.createDietIngredientTable();
      this.createIngredAnalysisTable();
      this.createAnalyteTable();
      this.createSourceTable();
      this.createDiagnosisHeaderTable();
      this.createTestHeaderTable();
      this.createClinCommHeaderTable();
      this.createHeightWeightTable();
      this.createWeightHeightTable();
      this.createPatientDetailsTable();
      this.createPatientDiagnosisTable();
      this.createDiagnosisTable();
      this.createDietTable();
      this.createIngredientTable();
      this.createPatientStatusTable();
      this.createPatientFamilyHistoryTable();
      // Core classes are written out in full here because their simple names are not imported;
      // each goes through the generic createTable step.
      createTable(org.bratezo.core.dbms.Organisation.getTableName(), org.bratezo.core.dbms.Organisation.getCreateTableSQL(), org.bratezo.core.dbms.Organisation.getCreateIndexSQL());
      createTable(org.bratezo.core.dbms.Client.getTableName(), org.bratezo.core.dbms.Client.getCreateTableSQL(), org.bratezo.core.dbms.Client.getCreateIndexSQL());
      createTable(org.bratezo.core.dbms.ClientDocument.getTableName(), org.bratezo.core.dbms.ClientDocument.getCreateTableSQL(), org.bratezo.core.dbms.ClientDocument.getCreateIndexSQL());
      createTable(org.bratezo.core.dbms.DocumentType.getTableName(), org.bratezo.core.dbms.DocumentType.getCreateTableSQL(), org.bratezo.core.dbms.DocumentType.getCreateIndexSQL());
      createTable(org.bratezo.core.dbms.Qualification.getTableName(), org.bratezo.core.dbms.Qualification.getCreateTableSQL(), org.bratezo.core.dbms.Qualification.getCreateIndexSQL());
      createTable(org.bratezo.core.dbms.ClientQualification.getTableName(), org.bratezo.core.dbms.ClientQualification.getCreateTableSQL(), org.bratezo.core.dbms.ClientQualification.getCreateIndexSQL());
      createTable(org.bratezo.core.dbms.SystemDocument.getTableName(), org.bratezo.core.dbms.SystemDocument.getCreateTableSQL(), org.bratezo.core.dbms.SystemDocument.getCreateIndexSQL());
      createTable(org.bratezo.core.dbms.SystemDocumentHistory.getTableName(), org.bratezo.core.dbms.SystemDocumentHistory.getCreateTableSQL(), org.bratezo.core.dbms.SystemDocumentHistory.getCreateIndexSQL());
      createTable(org.bratezo.core.dbms.UserParameters.getTableName(), org.bratezo.core.dbms.UserParameters.getCreateTableSQL(), org.bratezo.core.dbms.UserParameters.getCreateIndexSQL());
      createTable(org.bratezo.core.dbms.BackgroundReportControlData.getTableName(), org.bratezo.core.dbms.BackgroundReportControlData.getCreateTableSQL(), org.bratezo.core.dbms.BackgroundReportControlData.getCreateIndexSQL());
      // Tables of the classes that carry their own create SQL.
      createTable(PatientAdditionalData.getTableName(), PatientAdditionalData.getCreateTableSQL(), PatientAdditionalData.getCreateIndexSQL());
      // These classes are unqualified, so they resolve to this package; each supplies an array of
      // alternative create statements, of which the first that runs is kept.
      createTable(SystemParameters.getTableName(), SystemParameters.getCreateTableSQL(), SystemParameters.getCreateIndexSQL());
      createTable(CountryCodes.getTableName(), CountryCodes.getCreateTableSQL(), CountryCodes.getCreateIndexSQL());
      createTable(StateCodes.getTableName(), StateCodes.getCreateTableSQL(), StateCodes.getCreateIndexSQL());
      createTable(RegionCodes.getTableName(), RegionCodes.getCreateTableSQL(), RegionCodes.getCreateIndexSQL());
      createTable(DoctorType.getTableName(), DoctorType.getCreateTableSQL(), DoctorType.getCreateIndexSQL());
      createTable(HospitalTypeCode.getTableName(), HospitalTypeCode.getCreateTableSQL(), HospitalTypeCode.getCreateIndexSQL());
      createTable(ManufacturerCodes.getTableName(), ManufacturerCodes.getCreateTableSQL(), ManufacturerCodes.getCreateIndexSQL());
      createTable(InstrumentType.getTableName(), InstrumentType.getCreateTableSQL(), InstrumentType.getCreateIndexSQL());
      createTable(SampleTypeCodes.getTableName(), SampleTypeCodes.getCreateTableSQL(), SampleTypeCodes.getCreateIndexSQL());
      createTable(Instrument.getTableName(), Instrument.getCreateTableSQL(), Instrument.getCreateIndexSQL());
      createTable(InstrumentDocument.getTableName(), InstrumentDocument.getCreateTableSQL(), InstrumentDocument.getCreateIndexSQL());
      createTable(PatientDocument.getTableName(), PatientDocument.getCreateTableSQL(), PatientDocument.getCreateIndexSQL());
      createTable(MilkCode.getTableName(), MilkCode.getCreateTableSQL(), MilkCode.getCreateIndexSQL());
      createTable(SampleCondition.getTableName(), SampleCondition.getCreateTableSQL(), SampleCondition.getCreateIndexSQL());
      createTable(ResampleCode.getTableName(), ResampleCode.getCreateTableSQL(), ResampleCode.getCreateIndexSQL());
      createTable(HospitalAssignedDoctor.getTableName(), HospitalAssignedDoctor.getCreateTableSQL(), HospitalAssignedDoctor.getCreateIndexSQL());
      createTable(TestRangeValues.getTableName(), TestRangeValues.getCreateTableSQL(), TestRangeValues.getCreateIndexSQL());
      createTable(TestAgeRangeValues.getTableName(), TestAgeRangeValues.getCreateTableSQL(), TestAgeRangeValues.getCreateIndexSQL());
      createTable(TestAgeNormalValues.getTableName(), TestAgeNormalValues.getCreateTableSQL(), TestAgeNormalValues.getCreateIndexSQL());
      createTable(AgeStructure.getTableName(), AgeStructure.getCreateTableSQL(), AgeStructure.getCreateIndexSQL());
      createTable(ConsumableKit.getTableName(), ConsumableKit.getCreateTableSQL(), ConsumableKit.getCreateIndexSQL());
      createTable(ConsumableKitQCData.getTableName(), ConsumableKitQCData.getCreateTableSQL(), ConsumableKitQCData.getCreateIndexSQL());
      createTable(ConsumableKitStdData.getTableName(), ConsumableKitStdData.getCreateTableSQL(), ConsumableKitStdData.getCreateIndexSQL());
      createTable(QCCodesTemplate.getTableName(), QCCodesTemplate.getCreateTableSQL(), QCCodesTemplate.getCreateIndexSQL());
      createTable(StdCodesTemplate.getTableName(), StdCodesTemplate.getCreateTableSQL(), StdCodesTemplate.getCreateIndexSQL());
      createTable(DiagnosisTests.getTableName(), DiagnosisTests.getCreateTableSQL(), DiagnosisTests.getCreateIndexSQL());
      createTable(RatioDataHeader.getTableName(), RatioDataHeader.getCreateTableSQL(), RatioDataHeader.getCreateIndexSQL());
      createTable(RatioData.getTableName(), RatioData.getCreateTableSQL(), RatioData.getCreateIndexSQL());
      createTable(LoadHeader.getTableName(), LoadHeader.getCreateTableSQL(), LoadHeader.getCreateIndexSQL());
      createTable(LoadMetadataParameters.getTableName(), LoadMetadataParameters.getCreateTableSQL(), LoadMetadataParameters.getCreateIndexSQL());
      createTable(LoadMetadataValues.getTableName(), LoadMetadataValues.getCreateTableSQL(), LoadMetadataValues.getCreateIndexSQL());
      createTable(LoadDocument.getTableName(), LoadDocument.getCreateTableSQL(), LoadDocument.getCreateIndexSQL());
      createTable(AdditionalDataHeader.getTableName(), AdditionalDataHeader.getCreateTableSQL(), AdditionalDataHeader.getCreateIndexSQL());
      createTable(UrgentDiseaseGroup.getTableName(), UrgentDiseaseGroup.getCreateTableSQL(), UrgentDiseaseGroup.getCreateIndexSQL());
      createTable(QAData.getTableName(), QAData.getCreateTableSQL(), QAData.getCreateIndexSQL());
      createTable(DiagnosisSecondaryFilter.getTableName(), DiagnosisSecondaryFilter.getCreateTableSQL(), DiagnosisSecondaryFilter.getCreateIndexSQL());
      createTable(LoadSummaryStatistics.getTableName(), LoadSummaryStatistics.getCreateTableSQL(), LoadSummaryStatistics.getCreateIndexSQL());
      createTable(DailySummaryStatistics.getTableName(), DailySummaryStatistics.getCreateTableSQL(), DailySummaryStatistics.getCreateIndexSQL());
      createTable(ResultArchive.getTableName(), ResultArchive.getCreateTableSQL(), ResultArchive.getCreateIndexSQL());
      createTable(QueryLogger.getTableName(), QueryLogger.getCreateTableSQL(), QueryLogger.getCreateIndexSQL());
      createTable(InstrumentOverrideTestValues.getTableName(), InstrumentOverrideTestValues.getCreateTableSQL(), InstrumentOverrideTestValues.getCreateIndexSQL());
      // The audit forms read result_audit, sample_audit and source_audit: each is its table's
      // columns plus the row status and time of change, filled by a trigger on update or delete.
      createAuditTable("result");
      createAuditTable("sample");
      createAuditTable("source");
      // The menu tables are built after the rest: headers before items, so the item rows that are
      // loaded next can use the menu codes already inserted.
      this.createJavaPrograms();
      this.createNNSMenuHeaders();
      this.createNNSMenuItems();
      this.createNNSMenuParams();
      this.createFormLocationTable();
			// Views come after every table they read, since creating a view over a missing table
			// fails.
			this.createViews();
			// Days between birth and collection for each result (ResultDataByAgeGap).
			Common.executeSQL("create or replace view day_sample_view as select sample.sample_id, sample.source_id as patient_id, sample.collected, sample.recieved, cast(sample.collected as date) - source.d_o_b as gap, source.d_o_b, source.sex, source.birthwt, source.gest_age_in_days, result.test_id, result.sub_type, result.work_date, result.range_flag, result.result, result.clin_code from sample join source on source.patient_id = sample.source_id join result on result.sample_id = sample.sample_id");
      // Both run last, after every table, view and trigger above.
      this.addConstraints();
      this.addPermissions();
  }
	
	/**
	 * Returns true only for the OK button; Cancel or closing the dialog gives false, and the
	 * caller then skips both the drop and the create for that table.
	 */
	private boolean confirmTableDestruction(String tableName)
	{
		int ok = javax.swing.JOptionPane.showConfirmDialog(bdf, "Please confirm irreversible destruction and re-creation of table " + tableName,
			"(Re)Creation of Table " + tableName,
			JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.WARNING_MESSAGE);
		if (ok == JOptionPane.OK_OPTION)
			return true;	// yes, table deletion is OK
		else
			return false;
	}
	
	/**
	 * The statements are tried in order; the first form of each view that the engine accepts makes
	 * it, and the later forms of that view are not run.
	 */
	private void createViews()
	{
		// Order matters: all_results reads clinicalcomment and reportable_results reads
		// all_results, so each view must come after the one it selects from. Each view has a plain
		// form followed by a create-or-replace form; all_results's first form uses an outer join
		// written in the from list, and its second uses standard join syntax.
		String[] views = {"CREATE VIEW clinicalcomment AS SELECT clincomm.clin_code, clincomm.r_text FROM clincomm WHERE clincomm.line_num = 1",
											"CREATE OR REPLACE VIEW clinicalcomment AS SELECT clincomm.clin_code, clincomm.r_text FROM clincomm WHERE clincomm.line_num = 1",
											"create view all_results as select distinct result.source_id, result.sample_id, result.test_id, result.sub_type, result.work_date, result.range_flag, result.result, result.clin_code, clinicalcomment.r_text, sample.collect_id, sample.locn_id, sample.collected, sample.recieved, sample.reported, sample.condn, sample.had_milk from result,sample,outer clinicalcomment where sample.sample_id = result.sample_id  and clinicalcomment.clin_code = result.clin_code",
											"create or replace view all_results as select distinct result.source_id, result.sample_id, result.test_id, result.sub_type, result.work_date, result.range_flag, result.result, result.clin_code, clinicalcomment.r_text, sample.collect_id, sample.locn_id, sample.collected, sample.recieved, sample.reported, sample.condn, sample.had_milk from result join sample on sample.sample_id = result.sample_id left outer join clinicalcomment on clinicalcomment.clin_code = result.clin_code",
											"create view reportable_results as  select all_results.* from all_results,test where all_results.test_id = test.test_id  and all_results.sub_type = test.sub_type and  (    (test.rep_test = 'Y')    OR     (test.rep_test = 'A' and result.result NOT BETWEEN test.min_norm and test.max_norm))",
											"create or replace view reportable_results as  select all_results.* from all_results,test where all_results.test_id = test.test_id  and all_results.sub_type = test.sub_type and  (    (test.rep_test = 'Y')    OR     (test.rep_test = 'A' and all_results.result NOT BETWEEN test.min_norm and test.max_norm))"
											};
		// The list of names made so far starts and ends with a space, so every name in it sits
		// between spaces and can be matched whole.
		String made = " ";
		for (int i=0; i<views.length; i++)
		{
			// Once a view is made, the later forms of the same view are skipped. A failure is only
			// printed; the loop then moves on to the next statement.
			String view = views[i].toLowerCase().replaceAll("^.*? view (\\w+) .*$", "$1");
			// Matching with the spaces on both sides keeps one name from being found inside
			// another: " results " is not found in " all_results ".
			if (made.contains(" " + view + " "))
				continue;
			boolean ok = Common.executeSQL(views[i]);
			if (ok)
			{
				System.out.println("Creation of view succeeded for SQL \n" + views[i] + "\n\n");
				// After clinicalcomment and all_results are both made, the list reads "
				// clinicalcomment all_results ".
				made += view + " ";
			}
			else
			{
				System.out.println("Creation of view failed for SQL \n" + views[i] + "\n\n");
			}
		}
	}
	
	/**
	 * Returns the result of Common.executeSQL; on failure the message comes from
	 * Common.getSQLException, and it is left empty when that is null.
	 */
	private boolean executeDrop(String sql, String table)
	{
		// The callers go on to the create whatever this returns, so on a first build, where the
		// table is absent and the drop fails, the create still runs.
		boolean ok = Common.executeSQL(sql);
		if (ok)
     	{
    		System.out.println("Table " + table + " successfully dropped.");
				bdf.setText("Table " + table + " successfully dropped.\n");
      }
    else
    {
				String errMsg = "";
				SQLException ex = Common.getSQLException();
				if (ex != null)
					errMsg = ex.getMessage();
    		System.out.println("Table " + table + " was not dropped - " + errMsg);
				bdf.setText("Table " + table + " was not dropped - " + errMsg);
			}
		return ok;
	}
	
	/**
	 * Runs one create or index statement; unlike executeDrop and the array form, it logs only to
	 * the console and writes nothing to the frame.
	 */
	private boolean executeCreate(String sql, String table)
	{
		boolean ok = Common.executeSQL(sql);
		if (ok)
     	{
    		System.out.println("SQL '" + sql + "'" + " for " + table + " successfully executed.");
      }
    else
		{
				String errMsg = "";
				// When no exception is held the failure is still logged, just without a message.
				if (Common.getSQLException() != null)
					errMsg = Common.getSQLException().getMessage();
    		System.out.println("SQL '" + sql + "'" + "for " + table + " was not successfully executed - " + errMsg);
		}
		return ok;
	}
	
	/**
	 * Tries the alternative statements in order and stops at the first that succeeds: with two
	 * statements where the first fails, both attempts are logged and the second one is kept. If
	 * every statement fails, each failure is logged in turn.
	 */
	private boolean executeCreate(String[] sql, String table)
	{
		boolean ok = false;
		for (int i=0; i<sql.length; i++)
		{
			ok = Common.executeSQL(sql[i]);
			if (ok)
			{
				System.out.println("Creation of table " + table + " succeeded for SQL \n" + sql[i] + "\n\n");
				bdf.setText("Creation of table " + table + " succeeded for SQL \n" + sql[i] + "\n\n");
				// Later alternatives are never sent once one has worked, so an earlier form always
				// takes precedence over a later one.
				break;
			}
			else
			{
				System.out.println("Creation of table " + table + " failed for SQL \n" + sql[i] + "\n\n");
				bdf.setText("Creation of table " + table + " failed for SQL \n" + sql[i] + "\n\n");
			}
		}
		return true;
		
	}
	
	/**
	 * Each create step below follows this pattern: confirm, drop, create the table, then run every
	 * index statement. A failed index statement does not undo the table or stop the next index.
	 */
	private void createRemarksTable()
	{
		boolean ok = false;

		ok = confirmTableDestruction(Remarks.getTableName());
		if (!ok)
			return;	// no, don't go

		// The drop names the table without IF EXISTS, so the drop fails whenever the table is
		// absent; the create below runs anyway.
		String dropSQL = "drop table " + Remarks.getTableName();
		ok = executeDrop (dropSQL, Remarks.getTableName());
		ok = executeCreate (Remarks.getCreateTableSQL(), Remarks.getTableName());
			
		// The index array is fetched again on each pass; an empty array runs no index statement.
		for (int i=0; i<Remarks.getCreateIndexSQL().length; i++)
			ok = ok = executeCreate (Remarks.getCreateIndexSQL()[i], Remarks.getTableName());
	}
	
	/**
	 * Builds the MenuList table; declining the prompt skips only this table and the build carries
	 * on to MenuTitle.
	 */
	private void createMenuListTable()
	{
		boolean ok = false;

		ok = confirmTableDestruction (MenuList.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + MenuList.getTableName();
		ok = executeDrop (dropSQL, MenuList.getTableName());
		ok = executeCreate (MenuList.getCreateTableSQL(), MenuList.getTableName());
			
		for (int i=0; i<MenuList.getCreateIndexSQL().length; i++)
			ok = executeCreate (MenuList.getCreateIndexSQL()[i], MenuList.getTableName());
	}
	
	/**
	 * Same pattern for MenuTitle; the table name comes from the class, so a change of name there
	 * moves both the drop and the create.
	 */
	private void createMenuTitleTable()
	{
		boolean ok = false;

		ok = confirmTableDestruction (MenuTitle.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + MenuTitle.getTableName();
		ok = executeDrop (dropSQL, MenuTitle.getTableName());
		ok = executeCreate (MenuTitle.getCreateTableSQL(), MenuTitle.getTableName());
			
		for (int i=0; i<MenuTitle.getCreateIndexSQL().length; i++)
			ok = executeCreate(MenuTitle.getCreateIndexSQL()[i], MenuTitle.getTableName());
	}
	/**
	 * Builds the ProgramList table through the single-statement create, so no alternative SQL is
	 * tried when the create fails.
	 */
	private void createProgListTable()
	{
		boolean ok = false;

		ok = confirmTableDestruction (ProgramList.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + ProgramList.getTableName();
		ok = executeDrop (dropSQL, ProgramList.getTableName());
		ok = executeCreate (ProgramList.getCreateTableSQL(), ProgramList.getTableName());
			
		for (int i=0; i<ProgramList.getCreateIndexSQL().length; i++)
			ok = executeCreate (ProgramList.getCreateIndexSQL()[i], ProgramList.getTableName());
	}
	/**
	 * Runs just after the core Staff step in buildTables, and its drop is sent only after its own
	 * separate confirmation.
	 */
	private void createStaffTable()
	{
		boolean ok = false;

		ok = confirmTableDestruction (Staff.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + Staff.getTableName();
		ok = executeDrop (dropSQL, Staff.getTableName());
		ok = executeCreate (Staff.getCreateTableSQL(), Staff.getTableName());
			
		for (int i=0; i<Staff.getCreateIndexSQL().length; i++)
			ok = executeCreate (Staff.getCreateIndexSQL()[i], Staff.getTableName());
	}
	/**
	 * The table comes from PatientClinicalNotes; the method name and the class name differ, and
	 * the class decides which table is dropped.
	 */
	private void createPatHistTable()
	{
		boolean ok = false;

		ok = confirmTableDestruction (PatientClinicalNotes.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + PatientClinicalNotes.getTableName();
		ok = executeDrop (dropSQL, PatientClinicalNotes.getTableName());
		ok = executeCreate (PatientClinicalNotes.getCreateTableSQL(), PatientClinicalNotes.getTableName());
			
		for (int i=0; i<PatientClinicalNotes.getCreateIndexSQL().length; i++)
			ok = executeCreate (PatientClinicalNotes.getCreateIndexSQL()[i], PatientClinicalNotes.getTableName());
	}
	/**
	 * The drop SQL is put in the frame first, and executeDrop then writes its own success or
	 * failure message to it.
	 */
	private void createClinCommTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (ClinicalComment.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + ClinicalComment.getTableName();
		bdf.setText(dropSQL);
		ok = executeDrop (dropSQL, ClinicalComment.getTableName());
		ok = executeCreate (ClinicalComment.getCreateTableSQL(), ClinicalComment.getTableName());
			
		for (int i=0; i<ClinicalComment.getCreateIndexSQL().length; i++)
			ok = executeCreate (ClinicalComment.getCreateIndexSQL()[i], ClinicalComment.getTableName());
	}
	
	/**
	 * Uses QualityControl for the table name and SQL; no rows are loaded.
	 */
	private void createQualValsTable()
	{
		boolean ok = false;

		ok = confirmTableDestruction (QualityControl.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + QualityControl.getTableName();
		ok = executeDrop (dropSQL, QualityControl.getTableName());
		ok = executeCreate (QualityControl.getCreateTableSQL(), QualityControl.getTableName());
			
		for (int i=0; i<QualityControl.getCreateIndexSQL().length; i++)
			ok = executeCreate (QualityControl.getCreateIndexSQL()[i], QualityControl.getTableName());
	}
	/**
	 * Builds the Worklist table; its create failure is only logged to the console and the build
	 * goes on.
	 */
	private void createWorklistTable()
	{
		boolean ok = false;

		ok = confirmTableDestruction (Worklist.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + Worklist.getTableName();
		ok = executeDrop (dropSQL, Worklist.getTableName());
		ok = executeCreate (Worklist.getCreateTableSQL(), Worklist.getTableName());
			
		for (int i=0; i<Worklist.getCreateIndexSQL().length; i++)
			ok = executeCreate (Worklist.getCreateIndexSQL()[i], Worklist.getTableName());
	}
	/**
	 * Uses GroupName; a failed drop does not stop the create, so an absent table is simply
	 * created.
	 */
	private void createGrpNameTable()
	{
		boolean ok = false;

		ok = confirmTableDestruction (GroupName.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + GroupName.getTableName();
		ok = executeDrop (dropSQL, GroupName.getTableName());
		ok = executeCreate (GroupName.getCreateTableSQL(), GroupName.getTableName());
			
		for (int i=0; i<GroupName.getCreateIndexSQL().length; i++)
			ok = executeCreate (GroupName.getCreateIndexSQL()[i], GroupName.getTableName());
	}
	/**
	 * Builds the TestSet table from its class's create and index SQL.
	 */
	private void createTestSetTable()
	{
		boolean ok = false;

		ok = confirmTableDestruction (TestSet.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + TestSet.getTableName();
		ok = executeDrop (dropSQL, TestSet.getTableName());
		ok = executeCreate (TestSet.getCreateTableSQL(), TestSet.getTableName());
			
		for (int i=0; i<TestSet.getCreateIndexSQL().length; i++)
			ok = executeCreate (TestSet.getCreateIndexSQL()[i], TestSet.getTableName());
	}
	/**
	 * Uses PatientNumber for the table name, the create and the indexes.
	 */
	private void createPatNumsTable()
	{
		boolean ok = false;

		ok = confirmTableDestruction (PatientNumber.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + PatientNumber.getTableName();
		ok = executeDrop (dropSQL, PatientNumber.getTableName());
		ok = executeCreate (PatientNumber.getCreateTableSQL(), PatientNumber.getTableName());
			
		for (int i=0; i<PatientNumber.getCreateIndexSQL().length; i++)
			ok = executeCreate (PatientNumber.getCreateIndexSQL()[i], PatientNumber.getTableName());
	}
	/**
	 * Shows the drop SQL in the frame before dropping the AsciiTable table.
	 */
	private void createAsciiTabTable()
	{
		boolean ok = false;

		ok = confirmTableDestruction (AsciiTable.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + AsciiTable.getTableName();
		bdf.setText(dropSQL);
		ok = executeDrop (dropSQL, AsciiTable.getTableName());
		ok = executeCreate (AsciiTable.getCreateTableSQL(), AsciiTable.getTableName());
			
		for (int i=0; i<AsciiTable.getCreateIndexSQL().length; i++)
			ok = executeCreate (AsciiTable.getCreateIndexSQL()[i], AsciiTable.getTableName());
	}
	/**
	 * The table comes from Resample, not from a class named after the method.
	 */
	private void createResamTabTable()
	{
		boolean ok = false;

		ok = confirmTableDestruction (Resample.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + Resample.getTableName();
		ok = executeDrop (dropSQL, Resample.getTableName());
		ok = executeCreate (Resample.getCreateTableSQL(), Resample.getTableName());
			
		for (int i=0; i<Resample.getCreateIndexSQL().length; i++)
			ok = executeCreate (Resample.getCreateIndexSQL()[i], Resample.getTableName());
	}
	/**
	 * Shows the drop SQL in the frame, then drops and re-creates the Devices table.
	 */
	private void createDevicesTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (Devices.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + Devices.getTableName();
		bdf.setText(dropSQL);
		ok = executeDrop (dropSQL, Devices.getTableName());
		ok = executeCreate (Devices.getCreateTableSQL(), Devices.getTableName());
			
		for (int i=0; i<Devices.getCreateIndexSQL().length; i++)
			ok = executeCreate (Devices.getCreateIndexSQL()[i], Devices.getTableName());
	}
	/**
	 * Builds the SpoolHistory table; index statements run one at a time, each logged on its own.
	 */
	private void createSpoolHistTable()
	{
		boolean ok = false;

		ok = confirmTableDestruction (SpoolHistory.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + SpoolHistory.getTableName();
		ok = executeDrop (dropSQL, SpoolHistory.getTableName());
		ok = executeCreate (SpoolHistory.getCreateTableSQL(), SpoolHistory.getTableName());
			
		for (int i=0; i<SpoolHistory.getCreateIndexSQL().length; i++)
			ok = executeCreate (SpoolHistory.getCreateIndexSQL()[i], SpoolHistory.getTableName());
	}
	private void createHypocronTable()
	{
	}
	private void createCronArgsTable()
	{
		boolean ok = false;

	}
	/**
	 * The reportable_results view made later reads test_id, sub_type, rep_test, min_norm and
	 * max_norm from a table named test.
	 */
	private void createTestTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (Test.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + Test.getTableName();
		ok = executeDrop (dropSQL, Test.getTableName());
		ok = executeCreate (Test.getCreateTableSQL(), Test.getTableName());
			
		for (int i=0; i<Test.getCreateIndexSQL().length; i++)
			ok = executeCreate (Test.getCreateIndexSQL()[i], Test.getTableName());
	}
	/**
	 * Builds the FollowTab table after its own confirmation.
	 */
	private void createFollowTabTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (FollowTab.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + FollowTab.getTableName();
		ok = executeDrop (dropSQL, FollowTab.getTableName());
		ok = executeCreate (FollowTab.getCreateTableSQL(), FollowTab.getTableName());
			
		for (int i=0; i<FollowTab.getCreateIndexSQL().length; i++)
			ok = executeCreate (FollowTab.getCreateIndexSQL()[i], FollowTab.getTableName());
	}
	/**
	 * Builds the NBSPatient table; buildTables runs it just before the NBSSample step.
	 */
	private void createNBSPatientTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (NBSPatient.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + NBSPatient.getTableName();
		ok = executeDrop (dropSQL, NBSPatient.getTableName());
		ok = executeCreate (NBSPatient.getCreateTableSQL(), NBSPatient.getTableName());
			
		for (int i=0; i<NBSPatient.getCreateIndexSQL().length; i++)
			ok = executeCreate (NBSPatient.getCreateIndexSQL()[i], NBSPatient.getTableName());
	}
	/**
	 * Builds the NBSSample table from its class's SQL; a failed create is logged and the build
	 * continues.
	 */
	private void createNBSSampleTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (NBSSample.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + NBSSample.getTableName();
		ok = executeDrop (dropSQL, NBSSample.getTableName());
		ok = executeCreate (NBSSample.getCreateTableSQL(), NBSSample.getTableName());
			
		for (int i=0; i<NBSSample.getCreateIndexSQL().length; i++)
			ok = executeCreate (NBSSample.getCreateIndexSQL()[i], NBSSample.getTableName());
	}
	/**
	 * Builds the PatientAddress table; declining keeps the existing table and its rows.
	 */
	private void createPatientAddressTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (PatientAddress.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + PatientAddress.getTableName();
		ok = executeDrop (dropSQL, PatientAddress.getTableName());
		ok = executeCreate (PatientAddress.getCreateTableSQL(), PatientAddress.getTableName());
			
		for (int i=0; i<PatientAddress.getCreateIndexSQL().length; i++)
			ok = executeCreate (PatientAddress.getCreateIndexSQL()[i], PatientAddress.getTableName());
	}
	/**
	 * The table comes from Doctor; buildTables runs this step after createLocationTable, although
	 * it is declared before it here.
	 */
	private void createCollectorTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (Doctor.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + Doctor.getTableName();
		bdf.setText(dropSQL);
		ok = executeDrop (dropSQL, Doctor.getTableName());
		ok = executeCreate (Doctor.getCreateTableSQL(), Doctor.getTableName());
			
		for (int i=0; i<Doctor.getCreateIndexSQL().length; i++)
			ok = executeCreate (Doctor.getCreateIndexSQL()[i], Doctor.getTableName());
	}
	/**
	 * The table comes from Hospital; it is built just before the Doctor table.
	 */
	private void createLocationTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (Hospital.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + Hospital.getTableName();
		ok = executeDrop (dropSQL, Hospital.getTableName());
		ok = executeCreate (Hospital.getCreateTableSQL(), Hospital.getTableName());
			
		for (int i=0; i<Hospital.getCreateIndexSQL().length; i++)
			ok = executeCreate (Hospital.getCreateIndexSQL()[i], Hospital.getTableName());
	}
	/**
	 * Built before the Result step and before the audit step, which copies the columns of a table
	 * named sample.
	 */
	private void createSampleTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (Sample.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + Sample.getTableName();
		ok = executeDrop (dropSQL, Sample.getTableName());
		ok = executeCreate (Sample.getCreateTableSQL(), Sample.getTableName());
			
		for (int i=0; i<Sample.getCreateIndexSQL().length; i++)
			ok = executeCreate (Sample.getCreateIndexSQL()[i], Sample.getTableName());
	}
	/**
	 * Built after the Sample step; the audit step later copies the columns of a table named
	 * result.
	 */
	private void createResultTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (Result.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + Result.getTableName();
		ok = executeDrop (dropSQL, Result.getTableName());
		ok = executeCreate (Result.getCreateTableSQL(), Result.getTableName());
			
		for (int i=0; i<Result.getCreateIndexSQL().length; i++)
			ok = executeCreate (Result.getCreateIndexSQL()[i], Result.getTableName());
	}
	/**
	 * Builds the ReportControls table with its indexes.
	 */
	private void createReportControlsTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (ReportControls.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + ReportControls.getTableName();
		ok = executeDrop (dropSQL, ReportControls.getTableName());
		ok = executeCreate (ReportControls.getCreateTableSQL(), ReportControls.getTableName());
			
		for (int i=0; i<ReportControls.getCreateIndexSQL().length; i++)
			ok = executeCreate (ReportControls.getCreateIndexSQL()[i], ReportControls.getTableName());
	}
	/**
	 * Uses QCAndStandardsData for the name and SQL of the table.
	 */
	private void createQCAndStdDataTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (QCAndStandardsData.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + QCAndStandardsData.getTableName();
		ok = executeDrop (dropSQL, QCAndStandardsData.getTableName());
		ok = executeCreate (QCAndStandardsData.getCreateTableSQL(), QCAndStandardsData.getTableName());
			
		for (int i=0; i<QCAndStandardsData.getCreateIndexSQL().length; i++)
			ok = executeCreate (QCAndStandardsData.getCreateIndexSQL()[i], QCAndStandardsData.getTableName());
	}
	/**
	 * SiteInformation is the imported core class, so this table comes from the core package even
	 * though it is built in the same way as the local ones.
	 */
	private void createSiteInfoTable()
	{
		boolean ok = false;

		ok = confirmTableDestruction (SiteInformation.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + SiteInformation.getTableName();
		ok = executeDrop (dropSQL, SiteInformation.getTableName());
		ok = executeCreate (SiteInformation.getCreateTableSQL(), SiteInformation.getTableName());

		for (int i=0; i<SiteInformation.getCreateIndexSQL().length; i++)
			ok = executeCreate (SiteInformation.getCreateIndexSQL()[i], SiteInformation.getTableName());
	}
	
	/**
	 * Builds the Medication table; it runs before the MedicationBasis step.
	 */
	private void createMedicationTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (Medication.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + Medication.getTableName();
		ok = executeDrop (dropSQL, Medication.getTableName());
		ok = executeCreate (Medication.getCreateTableSQL(), Medication.getTableName());
			
		for (int i=0; i<Medication.getCreateIndexSQL().length; i++)
			ok = executeCreate (Medication.getCreateIndexSQL()[i], Medication.getTableName());
	}
	/**
	 * Builds the MedicationBasis table from its class's SQL.
	 */
	private void createMedicationBasisTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (MedicationBasis.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + MedicationBasis.getTableName();
		ok = executeDrop (dropSQL, MedicationBasis.getTableName());
		ok = executeCreate (MedicationBasis.getCreateTableSQL(), MedicationBasis.getTableName());
			
		for (int i=0; i<MedicationBasis.getCreateIndexSQL().length; i++)
			ok = executeCreate (MedicationBasis.getCreateIndexSQL()[i], MedicationBasis.getTableName());
	}
	/**
	 * The table comes from Parameter; a failed drop or create is only reported.
	 */
	private void createParametersTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (Parameter.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + Parameter.getTableName();
		ok = executeDrop (dropSQL, Parameter.getTableName());
		ok = executeCreate (Parameter.getCreateTableSQL(), Parameter.getTableName());
			
		for (int i=0; i<Parameter.getCreateIndexSQL().length; i++)
			ok = executeCreate (Parameter.getCreateIndexSQL()[i], Parameter.getTableName());
	}
	/**
	 * Builds the Units table with its index statements.
	 */
	private void createUnitsTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (Units.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + Units.getTableName();
		ok = executeDrop (dropSQL, Units.getTableName());
		ok = executeCreate (Units.getCreateTableSQL(), Units.getTableName());
			
		for (int i=0; i<Units.getCreateIndexSQL().length; i++)
			ok = executeCreate (Units.getCreateIndexSQL()[i], Units.getTableName());
	}
	/**
	 * Uses PatientParameterMaster; buildTables runs it before the PatientParameters step.
	 */
	private void createPatParamMasterTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (PatientParameterMaster.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + PatientParameterMaster.getTableName();
		ok = executeDrop (dropSQL, PatientParameterMaster.getTableName());
		ok = executeCreate (PatientParameterMaster.getCreateTableSQL(), PatientParameterMaster.getTableName());
			
		for (int i=0; i<PatientParameterMaster.getCreateIndexSQL().length; i++)
			ok = executeCreate (PatientParameterMaster.getCreateIndexSQL()[i], PatientParameterMaster.getTableName());
	}
	/**
	 * Builds the PatientParameters table after its own confirmation.
	 */
	private void createPatientParamsTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (PatientParameters.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + PatientParameters.getTableName();
		ok = executeDrop (dropSQL, PatientParameters.getTableName());
		ok = executeCreate (PatientParameters.getCreateTableSQL(), PatientParameters.getTableName());
			
		for (int i=0; i<PatientParameters.getCreateIndexSQL().length; i++)
			ok = executeCreate (PatientParameters.getCreateIndexSQL()[i], PatientParameters.getTableName());
	}
	/**
	 * Builds the PatientDiet table; it runs before the PatientDietIngredient step.
	 */
	private void createPatientDietTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (PatientDiet.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + PatientDiet.getTableName();
		ok = executeDrop (dropSQL, PatientDiet.getTableName());
		ok = executeCreate (PatientDiet.getCreateTableSQL(), PatientDiet.getTableName());
			
		for (int i=0; i<PatientDiet.getCreateIndexSQL().length; i++)
			ok = executeCreate (PatientDiet.getCreateIndexSQL()[i], PatientDiet.getTableName());
	}
	/**
	 * The table comes from PatientDietIngredient.
	 */
	private void createPatDietIngredientTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (PatientDietIngredient.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + PatientDietIngredient.getTableName();
		ok = executeDrop (dropSQL, PatientDietIngredient.getTableName());
		ok = executeCreate (PatientDietIngredient.getCreateTableSQL(), PatientDietIngredient.getTableName());
			
		for (int i=0; i<PatientDietIngredient.getCreateIndexSQL().length; i++)
			ok = executeCreate (PatientDietIngredient.getCreateIndexSQL()[i], PatientDietIngredient.getTableName());
	}
	/**
	 * Builds the PatientMedication table with its index statements.
	 */
	private void createPatientMedicationTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (PatientMedication.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + PatientMedication.getTableName();
		ok = executeDrop (dropSQL, PatientMedication.getTableName());
		ok = executeCreate (PatientMedication.getCreateTableSQL(), PatientMedication.getTableName());
			
		for (int i=0; i<PatientMedication.getCreateIndexSQL().length; i++)
			ok = executeCreate (PatientMedication.getCreateIndexSQL()[i], PatientMedication.getTableName());
	}
	/**
	 * The table comes from PatientMedicalItem.
	 */
	private void createPatientMedItemTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (PatientMedicalItem.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + PatientMedicalItem.getTableName();
		ok = executeDrop (dropSQL, PatientMedicalItem.getTableName());
		ok = executeCreate (PatientMedicalItem.getCreateTableSQL(), PatientMedicalItem.getTableName());
			
		for (int i=0; i<PatientMedicalItem.getCreateIndexSQL().length; i++)
			ok = executeCreate (PatientMedicalItem.getCreateIndexSQL()[i], PatientMedicalItem.getTableName());
	}
	/**
	 * Shows the drop SQL in the frame, then re-creates the DietIngredient table.
	 */
	private void createDietIngredientTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (DietIngredient.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + DietIngredient.getTableName();
		bdf.setText(dropSQL);
		ok = executeDrop (dropSQL, DietIngredient.getTableName());
		ok = executeCreate (DietIngredient.getCreateTableSQL(), DietIngredient.getTableName());
			
		for (int i=0; i<DietIngredient.getCreateIndexSQL().length; i++)
			ok = executeCreate (DietIngredient.getCreateIndexSQL()[i], DietIngredient.getTableName());
	}
	/**
	 * Builds the IngredientAnalysis table; declining the prompt skips only this table.
	 */
	private void createIngredAnalysisTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (IngredientAnalysis.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + IngredientAnalysis.getTableName();
		ok = executeDrop (dropSQL, IngredientAnalysis.getTableName());
		ok = executeCreate (IngredientAnalysis.getCreateTableSQL(), IngredientAnalysis.getTableName());
			
		for (int i=0; i<IngredientAnalysis.getCreateIndexSQL().length; i++)
			ok = executeCreate (IngredientAnalysis.getCreateIndexSQL()[i], IngredientAnalysis.getTableName());
	}
	/**
	 * Shows the drop SQL before re-creating the Analyte table.
	 */
	private void createAnalyteTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (Analyte.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + Analyte.getTableName();
		bdf.setText(dropSQL);
		ok = executeDrop (dropSQL, Analyte.getTableName());
		ok = executeCreate (Analyte.getCreateTableSQL(), Analyte.getTableName());
			
		for (int i=0; i<Analyte.getCreateIndexSQL().length; i++)
			ok = executeCreate (Analyte.getCreateIndexSQL()[i], Analyte.getTableName());
	}
	/**
	 * Runs late in buildTables, after the audit tables; shows the drop SQL, then rebuilds the
	 * JavaPrograms table.
	 */
	private void createJavaPrograms()
  {
		boolean ok = false;

		ok = confirmTableDestruction (JavaPrograms.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + JavaPrograms.getTableName();
		bdf.setText(dropSQL);
		ok = executeDrop (dropSQL, JavaPrograms.getTableName());
		ok = executeCreate (JavaPrograms.getCreateTableSQL(), JavaPrograms.getTableName());
			
		for (int i=0; i<JavaPrograms.getCreateIndexSQL().length; i++)
			ok = executeCreate (JavaPrograms.getCreateIndexSQL()[i], JavaPrograms.getTableName());
	}
	/**
	 * Rebuilds the core menu header table and loads six header rows into it.
	 */
	private void createNNSMenuHeaders()
  {
		boolean ok = false;

		ok = confirmTableDestruction (NNSMenuHeader.getTableName());
		if (!ok)
			return;	// no, don't go

		// CASCADE makes PostgreSQL also drop objects that depend on this table, such as foreign
		// keys or views that refer to it, so the drop does not fail because of them.
		String dropSQL = "drop table " + NNSMenuHeader.getTableName() + " CASCADE";
		bdf.setText(dropSQL);
		ok = executeDrop (dropSQL, NNSMenuHeader.getTableName());
		ok = executeCreate (NNSMenuHeader.getCreateTableSQL(), NNSMenuHeader.getTableName());
			
		for (int i=0; i<NNSMenuHeader.getCreateIndexSQL().length; i++)
			ok = executeCreate (NNSMenuHeader.getCreateIndexSQL()[i], NNSMenuHeader.getTableName());

		//Now, load the menu headers
		NNSMenuHeader inserter = new NNSMenuHeader();
		// One object is reused for every row: each insert writes its current fields, and only the
		// fields set again change between rows.
		inserter.setMenuCode("FILE");
		// Access level 0 is set only for the first row and carries over to all six, since the
		// later rows never set it again.
		inserter.setAccessLevel(new Integer(0));
		inserter.setFullDescription("File items");
		inserter.setShortDescription("File");
		inserter.setSortOrder(new Integer(10));
		// The insert result is stored but not checked, so a failed row does not stop the rows
		// after it.
		ok = inserter.insert();
		// Code, both descriptions and sort order are overwritten for each row; sort orders run 10,
		// 20, 30, 40, 50, 60 in the order of insertion.
		inserter.setMenuCode("DATA");
		inserter.setFullDescription("Data Entry");
		inserter.setShortDescription("Data");
		inserter.setSortOrder(new Integer(20));
		ok = inserter.insert();
		inserter.setMenuCode("REPORTS");
		inserter.setFullDescription("Report programs");
		inserter.setShortDescription("Reports");
		inserter.setSortOrder(new Integer(30));
		ok = inserter.insert();
		inserter.setMenuCode("ADMIN");
		inserter.setFullDescription("Administration programs");
		inserter.setShortDescription("Admin");
		inserter.setSortOrder(new Integer(40));
		ok = inserter.insert();
		inserter.setMenuCode("SYSTEM");
		inserter.setFullDescription("System Administration programs");
		inserter.setShortDescription("System");
		inserter.setSortOrder(new Integer(50));
		ok = inserter.insert();
		inserter.setMenuCode("HELP");
		inserter.setFullDescription("Help programs");
		inserter.setShortDescription("Help");
		inserter.setSortOrder(new Integer(60));
		ok = inserter.insert();
	}
	/**
	 * Rebuilds the core menu item table, dropping with CASCADE as the header step does, and loads
	 * five item rows.
	 */
	private void createNNSMenuItems()
  {
		boolean ok = false;

		ok = confirmTableDestruction (NNSMenuItem.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + NNSMenuItem.getTableName() + " CASCADE";
		bdf.setText(dropSQL);
		ok = executeDrop (dropSQL, NNSMenuItem.getTableName());
		ok = executeCreate (NNSMenuItem.getCreateTableSQL(), NNSMenuItem.getTableName());
			
		for (int i=0; i<NNSMenuItem.getCreateIndexSQL().length; i++)
			ok = executeCreate (NNSMenuItem.getCreateIndexSQL()[i], NNSMenuItem.getTableName());
			
			//Now, load the menu items
		NNSMenuItem inserter = new NNSMenuItem();
		// The menu codes SYSTEM and FILE match header rows inserted by createNNSMenuHeaders, which
		// buildTables runs just before this step.
		inserter.setMenuCode("SYSTEM");
		inserter.setActionCode("S1");
		// Every field, access level included, is set again for each row, so no value carries over
		// from the row before.
		inserter.setAccessLevel(new Integer(0));
		inserter.setFullDescription("Menu Headers");
		inserter.setShortDescription("Menu Headers");
		// Each item stores a fully qualified class name as a string; it is written as given and
		// not checked here.
		inserter.setClassName("org.bratezo.core.dbms.NNSMenuHeaderTable");
		inserter.setSortOrder(new Integer(10));
		ok = inserter.insert();
		inserter.setMenuCode("SYSTEM");
		inserter.setActionCode("S2");
		inserter.setAccessLevel(new Integer(0));
		inserter.setFullDescription("Menu Items");
		inserter.setShortDescription("Menu Items");
		inserter.setClassName("org.bratezo.core.dbms.NNSMenuItemTable");
		inserter.setSortOrder(new Integer(20));
		ok = inserter.insert();
		inserter.setMenuCode("SYSTEM");
		inserter.setActionCode("S3");
		inserter.setAccessLevel(new Integer(0));
		inserter.setFullDescription("Item Parameters");
		inserter.setShortDescription("Item Params");
		inserter.setClassName("org.bratezo.core.dbms.NNSMenuParametersTable");
		inserter.setSortOrder(new Integer(30));
		ok = inserter.insert();
		inserter.setMenuCode("SYSTEM");
		inserter.setActionCode("S4");
		inserter.setAccessLevel(new Integer(0));
		inserter.setFullDescription("Site Information");
		inserter.setShortDescription("Site Info");
		inserter.setClassName("org.bratezo.core.dbms.SiteInformationForm");
		inserter.setSortOrder(new Integer(40));
		ok = inserter.insert();
		inserter.setMenuCode("FILE");
		inserter.setActionCode("F99");
		inserter.setAccessLevel(new Integer(0));
		inserter.setFullDescription("Exit this program and return to the operating system");
		inserter.setShortDescription("Exit");
		// The Exit item stores this call text in the class-name field as written; how it is read
		// depends on the menu code that loads it.
		inserter.setClassName("System.exit(0)");
		// 999 is the largest sort order among the rows inserted here.
		inserter.setSortOrder(new Integer(999));
		ok = inserter.insert();
	}
	/**
	 * Unlike the header and item steps, it inserts no rows, and its drop is sent without CASCADE.
	 */
	private void createNNSMenuParams()
  {
		boolean ok = false;

		ok = confirmTableDestruction (NNSMenuParameters.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + NNSMenuParameters.getTableName();
		bdf.setText(dropSQL);
		ok = executeDrop (dropSQL, NNSMenuParameters.getTableName());
		ok = executeCreate (NNSMenuParameters.getCreateTableSQL(), NNSMenuParameters.getTableName());
			
		for (int i=0; i<NNSMenuParameters.getCreateIndexSQL().length; i++)
			ok = executeCreate (NNSMenuParameters.getCreateIndexSQL()[i], NNSMenuParameters.getTableName());

	}
	/**
	 * FormLocation is the imported core class; the table is built with its indexes and starts
	 * empty.
	 */
	private void createFormLocationTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (FormLocation.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + FormLocation.getTableName();
		bdf.setText(dropSQL);
		ok = executeDrop (dropSQL, FormLocation.getTableName());
		ok = executeCreate (FormLocation.getCreateTableSQL(), FormLocation.getTableName());
			
		for (int i=0; i<FormLocation.getCreateIndexSQL().length; i++)
			ok = executeCreate (FormLocation.getCreateIndexSQL()[i], FormLocation.getTableName());
	}
	
	/**
	 * The table comes from Patient, built after Analyte in buildTables.
	 */
	private void createSourceTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (Patient.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + Patient.getTableName();
		ok = executeDrop (dropSQL, Patient.getTableName());
		ok = executeCreate (Patient.getCreateTableSQL(), Patient.getTableName());
			
		for (int i=0; i<Patient.getCreateIndexSQL().length; i++)
			ok = executeCreate (Patient.getCreateIndexSQL()[i], Patient.getTableName());
	}
	/**
	 * Shows the drop SQL in the frame before re-creating the DiagnosisHeader table.
	 */
	private void createDiagnosisHeaderTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (DiagnosisHeader.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + DiagnosisHeader.getTableName();
		bdf.setText(dropSQL);
		ok = executeDrop (dropSQL, DiagnosisHeader.getTableName());
		ok = executeCreate (DiagnosisHeader.getCreateTableSQL(), DiagnosisHeader.getTableName());
			
		for (int i=0; i<DiagnosisHeader.getCreateIndexSQL().length; i++)
			ok = executeCreate (DiagnosisHeader.getCreateIndexSQL()[i], DiagnosisHeader.getTableName());
	}
	/**
	 * Builds the TestHeader table from its class's SQL.
	 */
	private void createTestHeaderTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (TestHeader.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + TestHeader.getTableName();
		ok = executeDrop (dropSQL, TestHeader.getTableName());
		ok = executeCreate (TestHeader.getCreateTableSQL(), TestHeader.getTableName());
			
		for (int i=0; i<TestHeader.getCreateIndexSQL().length; i++)
			ok = executeCreate (TestHeader.getCreateIndexSQL()[i], TestHeader.getTableName());
	}
	/**
	 * Shows the drop SQL, then rebuilds the ClinicalCommentHeader table.
	 */
	private void createClinCommHeaderTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (ClinicalCommentHeader.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + ClinicalCommentHeader.getTableName();
		bdf.setText(dropSQL);
		ok = executeDrop (dropSQL, ClinicalCommentHeader.getTableName());
		ok = executeCreate (ClinicalCommentHeader.getCreateTableSQL(), ClinicalCommentHeader.getTableName());
			
		for (int i=0; i<ClinicalCommentHeader.getCreateIndexSQL().length; i++)
			ok = executeCreate (ClinicalCommentHeader.getCreateIndexSQL()[i], ClinicalCommentHeader.getTableName());
	}
	/**
	 * Builds the HeightWeight table; it runs just before the WeightHeight step.
	 */
	private void createHeightWeightTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (HeightWeight.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + HeightWeight.getTableName();
		ok = executeDrop (dropSQL, HeightWeight.getTableName());
		ok = executeCreate (HeightWeight.getCreateTableSQL(), HeightWeight.getTableName());
			
		for (int i=0; i<HeightWeight.getCreateIndexSQL().length; i++)
			ok = executeCreate (HeightWeight.getCreateIndexSQL()[i], HeightWeight.getTableName());
	}
	/**
	 * Builds the WeightHeight table with its index statements.
	 */
	private void createWeightHeightTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (WeightHeight.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + WeightHeight.getTableName();
		ok = executeDrop (dropSQL, WeightHeight.getTableName());
		ok = executeCreate (WeightHeight.getCreateTableSQL(), WeightHeight.getTableName());
			
		for (int i=0; i<WeightHeight.getCreateIndexSQL().length; i++)
			ok = executeCreate (WeightHeight.getCreateIndexSQL()[i], WeightHeight.getTableName());
	}
	
	/**
	 * Builds the PatientDetails table after its own confirmation.
	 */
	private void createPatientDetailsTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (PatientDetails.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + PatientDetails.getTableName();
		ok = executeDrop (dropSQL, PatientDetails.getTableName());
		ok = executeCreate (PatientDetails.getCreateTableSQL(), PatientDetails.getTableName());
			
		for (int i=0; i<PatientDetails.getCreateIndexSQL().length; i++)
			ok = executeCreate (PatientDetails.getCreateIndexSQL()[i], PatientDetails.getTableName());
	}
	/**
	 * Builds the PatientDiagnosis table; buildTables runs it before the Diagnosis step.
	 */
	private void createPatientDiagnosisTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (PatientDiagnosis.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + PatientDiagnosis.getTableName();
		ok = executeDrop (dropSQL, PatientDiagnosis.getTableName());
		ok = executeCreate (PatientDiagnosis.getCreateTableSQL(), PatientDiagnosis.getTableName());
			
		for (int i=0; i<PatientDiagnosis.getCreateIndexSQL().length; i++)
			ok = executeCreate (PatientDiagnosis.getCreateIndexSQL()[i], PatientDiagnosis.getTableName());
	}
	/**
	 * Shows the drop SQL, then rebuilds the Diagnosis table.
	 */
	private void createDiagnosisTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (Diagnosis.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + Diagnosis.getTableName();
		bdf.setText(dropSQL);
		ok = executeDrop (dropSQL, Diagnosis.getTableName());
		ok = executeCreate (Diagnosis.getCreateTableSQL(), Diagnosis.getTableName());
			
		for (int i=0; i<Diagnosis.getCreateIndexSQL().length; i++)
			ok = executeCreate (Diagnosis.getCreateIndexSQL()[i], Diagnosis.getTableName());
	}
	/**
	 * Shows the drop SQL, then rebuilds the Diet table.
	 */
	private void createDietTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (Diet.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + Diet.getTableName();
		bdf.setText(dropSQL);
		ok = executeDrop (dropSQL, Diet.getTableName());
		ok = executeCreate (Diet.getCreateTableSQL(), Diet.getTableName());
			
		for (int i=0; i<Diet.getCreateIndexSQL().length; i++)
			ok = executeCreate (Diet.getCreateIndexSQL()[i], Diet.getTableName());
	}
	/**
	 * Builds the Ingredient table from its class's SQL.
	 */
	private void createIngredientTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (Ingredient.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + Ingredient.getTableName();
		ok = executeDrop (dropSQL, Ingredient.getTableName());
		ok = executeCreate (Ingredient.getCreateTableSQL(), Ingredient.getTableName());
			
		for (int i=0; i<Ingredient.getCreateIndexSQL().length; i++)
			ok = executeCreate (Ingredient.getCreateIndexSQL()[i], Ingredient.getTableName());
	}
	/**
	 * Builds the PatientStatus table with its index statements.
	 */
	private void createPatientStatusTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (PatientStatus.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + PatientStatus.getTableName();
		ok = executeDrop (dropSQL, PatientStatus.getTableName());
		ok = executeCreate (PatientStatus.getCreateTableSQL(), PatientStatus.getTableName());
			
		for (int i=0; i<PatientStatus.getCreateIndexSQL().length; i++)
			ok = executeCreate (PatientStatus.getCreateIndexSQL()[i], PatientStatus.getTableName());
	}
	/**
	 * The last of the named create steps; the generic createTable calls in buildTables come after
	 * it.
	 */
	private void createPatientFamilyHistoryTable()
  {
		boolean ok = false;

		ok = confirmTableDestruction (PatientFamilyHistory.getTableName());
		if (!ok)
			return;	// no, don't go

		String dropSQL = "drop table " + PatientFamilyHistory.getTableName();
		ok = executeDrop (dropSQL, PatientFamilyHistory.getTableName());
		ok = executeCreate (PatientFamilyHistory.getCreateTableSQL(), PatientFamilyHistory.getTableName());
			
		for (int i=0; i<PatientFamilyHistory.getCreateIndexSQL().length; i++)
			ok = executeCreate (PatientFamilyHistory.getCreateIndexSQL()[i], PatientFamilyHistory.getTableName());
	}
	
	/**
	 * Drops and creates the table of a class that carries its own create SQL, after confirmation,
	 * as each create step above does.
	 */
	private void createTable(String tableName, String[] createSQL, String[] indexSQL)
	{
		// Declining the prompt skips the drop, the create and every index statement for this
		// table.
		if (!confirmTableDestruction (tableName))
			return;	// no, don't go

		String dropSQL = "drop table " + tableName;
		bdf.setText(dropSQL);
		executeDrop (dropSQL, tableName);
		// The create array is a list of alternatives, and only the first that succeeds is kept;
		// the index array is different, since every entry in it is run.
		executeCreate (createSQL, tableName);

		// Index statements run in order and independently; a failure in one is logged and the rest
		// are still sent.
		for (int i=0; i<indexSQL.length; i++)
			executeCreate (indexSQL[i], tableName);
	}

	/**
	 * Creates table_audit with the columns of the table plus row_status (MODIFIED or DELETED) and
	 * modified, and the trigger that copies each updated or deleted row into it.
	 */
	private void createAuditTable(String table)
	{
		// For "sample" the audit table is sample_audit, and the function and trigger are both
		// named sample_audit_row.
		String audit = table + "_audit";
		// The where false makes the new table take the base table's columns with no rows, plus two
		// more at the end: row_status as char(10), which holds both 'MODIFIED' (8 characters) and
		// 'DELETED' (7), and modified as a timestamp. The insert relies on this order, since
		// (OLD).* fills the leading columns in the base table's column order. The old trigger is
		// dropped if present, because creating a trigger whose name is already in use on the table
		// fails. That drop also lets the step work whether or not the base table was re-created
		// above. As an AFTER trigger the function's null return is ignored, and a statement that
		// updates three rows writes three audit rows.
		createTable(audit, new String[] {"create table " + audit + " as select " + table + ".*, cast('' as char(10)) as row_status, localtimestamp as modified from " + table + " where false"},
			new String[] {"create or replace function " + audit + "_row() returns trigger as $$ begin insert into " + audit + " select (OLD).*, case when TG_OP = 'DELETE' then 'DELETED' else 'MODIFIED' end, localtimestamp; return null; end $$ language plpgsql",
				"drop trigger if exists " + audit + "_row on " + table,
				"create trigger " + audit + "_row after update or delete on " + table + " for each row execute procedure " + audit + "_row()"});
	}

	private void addConstraints()
	{
	}
	
	private void addPermissions()
	{
	}
	
}
