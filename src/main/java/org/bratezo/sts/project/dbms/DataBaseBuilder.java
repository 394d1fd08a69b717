/*
 * Rebuilds a relational schema from scratch through static calls on Common. For each table the
 * code drops any existing copy, creates it again and, for the lookup and people tables, seeds
 * fixed rows. buildTables sets the order: each table is created only after every table its foreign
 * keys name. That puts staff, clients and the lookup codes first, then project, then task and
 * document, and last the money and hours tables recorded against them. Every statement goes
 * through Common.executeSQL, whose boolean result is read only for the create statements. Drop and
 * insert outcomes go unchecked, and building starts as soon as an instance is constructed.
 */
package org.bratezo.sts.project.dbms;

import org.bratezo.LabMaster.Common;

/**
 * Declares no fields; each method works only through static calls on Common, so the class keeps no
 * state between tables and every run starts from whatever the database holds.
 */
public class DataBaseBuilder {

  /**
   * Construction carries the whole side effect: making an instance drops and recreates every
   * table, so doing it against a live database discards the rows those tables held.
   */
  public DataBaseBuilder() {
    buildTables();
  }

  /**
   * The command-line entry point: the first argument, if given, is the settings file that
   * Common.build reads before the builder connects.
   */
  public static void main(String[] args) {
    // With no arguments Common.build is not called, and the program goes straight to constructing
    // the builder.
    if (args.length > 0)
      Common.build(args[0]);
    // The instance is not kept; constructing it is what runs the build.
    new DataBaseBuilder();
  }

  /**
   * Runs the full drop-and-create sequence in a fixed order, because each create statement names
   * its referenced tables and those must already exist. For example, project needs client,
   * program, sts_staff, status_codes and gateway, and all five are created above it. None of the
   * called methods returns a result, so a failure in an early step does not stop the later ones.
   */
  public void buildTables() {
    // Called before any statement runs; whatever it returns is not used here.
    Common.getConnection();
    // Staff comes first because project, task, document, project_money and project_hours all
    // reference sts_staff.
    createSTSStaffTable();
    createClientTable();
    createScienceProgramTable();
    createStatusCodesTable();
    createGatewayTable();
    createDocTypesTable();
    // Both document lookups, types and status, exist before document is created below.
    createDocumentStatusTable();
    // Project is created after all five tables it references and before task, document and
    // project_money, which reference it.
    createProjectTable();
    // Task must come before project_hours, whose composite foreign key points at task's
    // (project_id, task_id) key.
    createTaskTable();
    createDocumentTable();
    createProjectMoneyTable();
    // Last in the sequence because it depends on task, which in turn depends on project.
    createProjectHoursTable();
  }

  /**
   * Creates the table that records amounts spent by a staff member on a project on a given date;
   * it inserts no seed rows.
   */
  public void createProjectMoneyTable() {
    boolean ok = false;
    String dropSQL = "drop table project_money cascade";
    // The key (project_id, staff_id, expense_date) allows one amount per person per project per
    // day. A second expense by the same staff member on the same project and date is rejected, not
    // added to the first. decimal(16,2) keeps two digits after the point and up to fourteen before
    // it.
    String[] createSQL = new String[] {
      "create table project_money " +
      " ( project_id char(20) not null references project, " +
      "staff_id char(20) not null references sts_staff, " +
      "expense_date date not null, " +
      "expense_amount decimal(16,2) not null, " +
      "primary key (project_id,staff_id,expense_date) " +
      " )"
    };

    // With cascade, the drop also removes objects that depend on this table. Its result is
    // ignored, so on a first run, when no table exists and the drop fails, the method still goes
    // on to the create.
    Common.executeSQL(dropSQL);

    // Tries each create statement in order, stops at the first that succeeds and prints every
    // attempt to standard output. With the single statement here the loop runs once; if it fails,
    // the table is left absent and only a message records it.
    for (int i = 0; i < createSQL.length; i++) {
      ok = Common.executeSQL(createSQL[i]);
      // A successful create ends the loop, so any later statements in the array are not tried.
      if (ok) {
        System.out.println("Project Money table creation succeeded for SQL \n" +
                           createSQL[i] + "\n\n");
        break;
      } else {
        System.out.println("Project Money table creation failed for SQL \n" +
                           createSQL[i] + "\n\n");
      }
    }

  } //End createProjectMoneyTable


  /**
   * Creates the table of hours a staff member logged against one task over a date range; it
   * inserts no seed rows.
   */
  public void createProjectHoursTable() {
    boolean ok = false;
    String dropSQL = "drop table project_hours cascade";
    // The composite foreign key lists project_id and task_id in the same order as task's primary
    // key. The primary key includes from_date but not to_date, so two rows for the same person and
    // task that start on the same date conflict even when their end dates differ. hours_expended
    // is an integer, so only whole hours can be stored.
    String[] createSQL = new String[] {
      "create table project_hours " +
      " ( project_id char(20) not null, " +
      "task_id char(20) not null, " +
      "staff_id char(20) not null references sts_staff, " +
      "from_date date not null, " +
      "to_date date not null, " +
      "hours_expended integer not null, " +
      "primary key (project_id, task_id, staff_id, from_date), " +
      "foreign key (project_id,task_id) references task(project_id,task_id) " +
      " )"
    };

    Common.executeSQL(dropSQL);

    // Same first-success loop as the other creates; a failure here only prints, since buildTables
    // checks nothing.
    for (int i = 0; i < createSQL.length; i++) {
      ok = Common.executeSQL(createSQL[i]);
      if (ok) {
        System.out.println("Project Hours table creation succeeded for SQL \n" +
                           createSQL[i] + "\n\n");
        break;
      } else {
        System.out.println("Project Hours table creation failed for SQL \n" +
                           createSQL[i] + "\n\n");
      }
    }

  } //End createProjectHoursTable


  /**
   * Creates the staff table and, only if that create succeeds, inserts its fixed set of staff
   * rows.
   */
  public void createSTSStaffTable() {
    boolean ok = false;
    String dropSQL = "drop table sts_staff cascade";
    // staff_id is the target of every staff reference in the schema. Because it is char(20), a
    // stored id is fixed width and padded with spaces up to twenty characters.
    String[] createSQL = new String[] {
      "create table sts_staff " +
      " ( " +
      " staff_id char(20) not null unique primary key, " +
      " given_name char(80), " +
      " family_name char(80), " +
      " functional_area char(10) " +
      " )"
    };

    // Dropping sts_staff with cascade also removes dependent objects, such as foreign-key
    // constraints in tables left from an earlier run. That is why it can be dropped first even
    // though other tables still point at it.
    Common.executeSQL(dropSQL);

    for (int i = 0; i < createSQL.length; i++) {
      ok = Common.executeSQL(createSQL[i]);
      // On failure the loop moves to the next create statement. There is none, so the method ends
      // with only the printed message and no seed rows.
      if (!ok) {
        System.out.println("STS Staff table creation failed for SQL \n" +
                           createSQL[i] + "\n\n");
        continue;
      } else {
        System.out.println("STS Staff table creation succeeded for SQL \n" +
                           createSQL[i] + "\n\n");

        // The seed inserts run one by one and their results are ignored, so a rejected row, for
        // instance one with a duplicate staff_id, is skipped silently while the rest still go in.
        // The UNKNOWN row gives the not-null staff columns in project, task and document a row
        // they can reference.
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('UNKNOWN','Unknown','Person','UNKNOWN')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('A_HOLT','Adam','Holt','IWS')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('A_MARSH','Arthur','Marsh','ELAB')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('A_BRENT','Alex','Brent','ELAB')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('A_CORBY','Albert','Corby','MSS')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('A_DENTON','Anthony','Denton','MSS')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('A_FARROW','Austin','Farrow','IWS')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('A_GARLAND','Ambrose','Garland','LABS')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('A_HARTLEY','Angus','Hartley','MSS')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('B_WALLACE','Bernard','Wallace','MSS')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('C_LANGLEY','Clive','Langley','IWS')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('C_MORTON','Colin','Morton','IWS')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('E_NORWOOD','Edgar','Norwood','IWS')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('F_OSBORNE','Felix','Osborne','DESIGN')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('G_PEMBERTON','Gordon','Pemberton','IWS')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('G_QUINCEY','Gilbert','Quincey','EMU')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('J_RADCLIFFE','Judith','Radcliffe','EMU')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('J_SELBY','Julian','Selby','IWS')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('J_TRAVERS','Jasper','Travers','ADMIN')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('J_UPTON','Jacob','Upton','ADMIN')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('K_VAUGHAN','Keith','Vaughan','MSS')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('K_WHITLOCK','Karen','Whitlock','ELAB')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('K_YARDLEY','Kenneth','Yardley','DESIGN')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('L_ASHBY','Leonard','Ashby','DESIGN')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('OTHER','Other','Person','ADMIN')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('P_BECKETT','Philip','Beckett','ELAB')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('P_CALDWELL','Patrick','Caldwell','IWS')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('P_DRAYTON','Percy','Drayton','DESIGN')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('P_ELLISON','Preston','Ellison','MSS')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('R_FAIRFAX','Ralph','Fairfax','ELAB')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('R_GODWIN','Rupert','Godwin','ELAB')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('S_HAWKINS','Stanley','Hawkins','IWS')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('A_IRVING','Arnold','Irving','MSS')");
        Common.executeSQL(
            "insert into sts_staff (staff_id,given_name,family_name,functional_area) values('W_JARVIS','Walter','Jarvis','ELAB')");
        // Stops the loop after the first successful create, so the seed rows are inserted only
        // once.
        break;
      }
    }

  } //End createSTSStaffTable

  /**
   * Creates the client table and seeds client rows after a successful create; every
   * project.client_id must match one of these ids.
   */
  public void createClientTable() {
    boolean ok = false;
    String dropSQL = "drop table client cascade";
    // Only client_id is required. The seed inserts fill given_name, family_name and email_address
    // and leave phone_number and mobile_phone null.
    String[] createSQL = new String[] {
      "create table client " +
      " ( " +
      "   client_id char(20) not null unique primary key, " +
      "   given_name char(80), " +
      "   family_name char(80), " +
      "   email_address char(80), " +
      "   phone_number char(20), " +
      "   mobile_phone char(20) " +
      " )"
    };

    Common.executeSQL(dropSQL);

    for (int i = 0; i < createSQL.length; i++) {
      ok = Common.executeSQL(createSQL[i]);
      if (!ok) {
        System.out.println("Client table creation failed for SQL \n" +
                           createSQL[i] + "\n\n");
        continue;
      } else {
        System.out.println("Client table creation succeeded for SQL \n" +
                           createSQL[i] + "\n\n");
        // The UNKNOWN row and a few others below store an empty string for email_address instead
        // of leaving it null. Code that reads this column therefore sees a blank value for those
        // clients, not a null.
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('UNKNOWN','Unknown','Person','')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('CA', 'Cedric','Abbott','cedric.abbott@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('DA','Dorian','Ainsley','dorian.ainsley@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('EA','Eliot','Ambler','eliot.ambler@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('AH','Angus','Hartley','angus.hartley@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('BL','Beatrice','Langford','beatrice.langford@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('CS','Chief','Scientist','chief.scientist@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('CL','Conrad','Lyle','conrad.lyle@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('DN','Desmond','Norcross','desmond.norcross@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('DO','Daphne','Ormond','daphne.ormond@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('DP','Duncan','Pryor','duncan.pryor@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('GR','Gideon','Rowe','gideon.rowe@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('GS','Giles','Sterling','giles.sterling@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('HT','Horace','Tilbury','horace.tilbury@staff.example')");
        // Client ids are not uniform: most are two upper-case letters, but some, like this one,
        // are longer and mixed case, so any lookup has to match the stored id exactly as written.
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('HugoW','Hugo','Westbrook','hugo.westbrook@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('IU','Isaac','Underwood','isaac.underwood@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('IV','Ivor','Vance','ivor.vance@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('JM','Jules-Henri','Marchetti','')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('JW','Jerome','Whitby','jerome.whitby@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('JA','Jeremy','Aldridge','jeremy.aldridge@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('KB','Kevin','Barlow','kevin.barlow@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('KC','Kendall','Crane','kendall.crane@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('LA','La','Trobe','')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('LD','Lionel','Dawes','lionel.dawes@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('ME','Maurice','Eastwood','maurice.eastwood@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('Marine','Marine','','')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('MF','Miles','Fenwick','miles.fenwick@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('MalcolmG','Malcolm','Gresham','malcolm.gresham@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('MontyH','Monty','hargreaves','monty.hargreaves@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('NA','Nigel','Ashworth','nigel.ashworth@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('PB','Piers','Bramley','piers.bramley@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('PC','Prudence','Cartwright','prudence.cartwright@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('PD','Phineas','Dunmore','phineas.dunmore@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('PE','Perry','Eldridge','perry.eldridge@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('RF','Reuben','Forsyth','reuben.forsyth@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('RG','Roland','Gilmore','roland.gilmore@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('SH','Sidney','Harcourt','sidney.harcourt@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('SI','Silas','Ingram','silas.ingram@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('SM','Sora','Miyabe','sora.miyabe@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('SJ','Stuart','Jennings','stuart.jennings@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('TK','Terence','Kimber','terence.kimber@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('TL','Tarjei','Lundqvist','tarjei.lundqvist@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('VN','Valerie','Norris','valerie.norris@staff.example')");
        Common.executeSQL(
            "Insert into client (client_id, given_name, family_name, email_address) " +
            "VALUES ('VO','Victor','Oakley','victor.oakley@staff.example')");

        // Ends the loop once seeding is done, so the inserts run a single time.
        break;
      }
    }

  } //End createClientTable


  /**
   * Creates the program table, referenced by project.science_program, and seeds program codes with
   * their descriptions after a successful create.
   */
  public void createScienceProgramTable() {
    boolean ok = false;
    String dropSQL = "drop table program cascade";
    String[] createSQL = new String[] {
      "create table program " +
      " ( " +
      "   program_id char(20) not null unique primary key, " +
      "   description char(80) " +
      " )"
    };

    Common.executeSQL(dropSQL);

    for (int i = 0; i < createSQL.length; i++) {
      ok = Common.executeSQL(createSQL[i]);
      if (!ok) {
        System.out.println("program table creation failed for SQL \n" +
                           createSQL[i] + "\n\n");
        continue;
      } else {
        System.out.println("Program table creation succeeded for SQL \n" +
                           createSQL[i] + "\n\n");
        // These inserts give no column list, so values bind in declared order, program_id then
        // description. If a column is added to the create statement, these inserts fail until they
        // are updated to match.
        Common.executeSQL("insert into program values('UNKNOWN','Unknown Program')");
        Common.executeSQL("insert into program " +
                          "VALUES ('AMLR', 'AMLR')");
        Common.executeSQL("insert into program " +
                          "VALUES ('BIO', 'Biology')");
        Common.executeSQL("insert into program " +
                          "VALUES ('CORP', 'Corperate')");
        Common.executeSQL("insert into program " +
                          "VALUES ('DATA', 'Data Centre')");
        Common.executeSQL("insert into program " +
                          "VALUES ('ENG', 'Engineering')");
        Common.executeSQL("insert into program " +
                          "VALUES ('GLA', 'Glaciology')");
        Common.executeSQL("insert into program " +
                          "VALUES ('HI', 'Human Impacts')");
        Common.executeSQL("insert into program " +
                          "VALUES ('MED', 'Polar Medician')");
        Common.executeSQL("insert into program " +
                          "VALUES ('MSS', 'Marine Science')");
        Common.executeSQL("insert into program " +
                          "VALUES ('OG', 'OG ?')");
        Common.executeSQL("insert into program " +
                          "VALUES ('OPS', 'Operations')");
        Common.executeSQL("insert into program " +
                          "VALUES ('SAS', 'Space and Atmospheric Science')");
        Common.executeSQL("insert into program " +
                          "VALUES ('Science', 'Science')");
        Common.executeSQL("insert into program " +
                          "VALUES ('STS', 'Science Techincal Support')");
        // Leaves the loop after one successful create and its seed rows.
        break;
      }
    }

  } //End createScienceProgramTable

  /**
   * Creates the status code table referenced by project.current_status and task.current_status,
   * and seeds six codes after a successful create.
   */
  public void createStatusCodesTable() {
    boolean ok = false;
    String dropSQL = "drop table status_codes cascade";
    String[] createSQL = new String[] {
      "create table status_codes " +
      " ( " +
      "   code_id char(20) not null unique primary key, " +
      "   description char(80) " +
      " )"
    };

    Common.executeSQL(dropSQL);

    for (int i = 0; i < createSQL.length; i++) {
      ok = Common.executeSQL(createSQL[i]);
      if (!ok) {
        System.out.println("Status Code table creation failed for SQL \n" +
                           createSQL[i] + "\n\n");
        continue;
      } else {
        System.out.println("Status Code table creation succeeded for SQL \n" +
                           createSQL[i] + "\n\n");
        // Positional insert again, code_id first and description second. The UNKNOWN code gives
        // task.current_status, which is not null, a value it can always hold.
        Common.executeSQL(
            "insert into status_codes VALUES ('UNKNOWN', 'Unknown Status')");
        Common.executeSQL(
            "insert into status_codes VALUES ('ACTIVE', 'Active Project')");
        Common.executeSQL(
            "insert into status_codes VALUES ('CAN', 'Cancelled')");
        Common.executeSQL(
            "insert into status_codes VALUES ('COMP', 'Completed')");
        Common.executeSQL(
            "insert into status_codes VALUES ('DEF', 'Deferred')");
        Common.executeSQL("insert into status_codes VALUES ('NOTE', 'Noted')");
        break;
      }
    }

  } //End createStatusCodesTable


  /**
   * Creates the gateway table, referenced by project.current_gateway and task.gateway_id, and
   * seeds it after a successful create.
   */
  public void createGatewayTable() {
    boolean ok = false;
    String dropSQL = "drop table gateway cascade";
    String[] createSQL = new String[] {
      "create table gateway " +
      " ( " +
      "   gateway_id char(20) not null unique primary key, " +
      "   description char(255) " +
      " )"
    };

    Common.executeSQL(dropSQL);

    for (int i = 0; i < createSQL.length; i++) {
      ok = Common.executeSQL(createSQL[i]);
      if (!ok) {
        System.out.println("Gateway table creation failed for SQL \n" +
                           createSQL[i] + "\n\n");
        continue;
      } else {
        System.out.println("Gateway table creation succeeded for SQL \n" +
                           createSQL[i] + "\n\n");
        Common.executeSQL(
            "insert into gateway values('UNKNOWN','Unknown Gateway')");
        // Gateway ids are stored as text, so they sort as strings. The single digits 1 to 8 sort
        // as expected, but an id of '10' would sort between '1' and '2'.
        Common.executeSQL(
            "insert into gateway VALUES ('1', 'Inital Contact')");
        Common.executeSQL("insert into gateway VALUES ('2', 'Budget Estimate')");
        Common.executeSQL(
            "insert into gateway VALUES ('3', 'Specifcation')");
        Common.executeSQL(
            "insert into gateway VALUES ('4', 'Design')");
        Common.executeSQL(
            "insert into gateway VALUES ('5', 'Manufacture')");
        Common.executeSQL(
            "insert into gateway VALUES ('6', 'Deployment')");
        Common.executeSQL(
            "insert into gateway VALUES ('7', 'Analysis')");
        Common.executeSQL(
            "insert into gateway VALUES ('8', 'Closed')");
        break;
      }
    }

  } //End createGatewayTable
  
  /**
   * Creates the document type table referenced by document.type_id, and seeds twenty type codes
   * after a successful create.
   */
  public void createDocTypesTable() {
    boolean ok = false;
    String dropSQL = "drop table document_types cascade";
    String[] createSQL = new String[] {
      "create table document_types " +
      " ( " +
      "   type_id char(20) not null unique primary key, " +
      "   description char(80) " +
      " )"
    };

    Common.executeSQL(dropSQL);

    for (int i = 0; i < createSQL.length; i++) {
      ok = Common.executeSQL(createSQL[i]);
      if (!ok) {
        System.out.println("Document Types table creation failed for SQL \n" +
                           createSQL[i] + "\n\n");
        continue;
      } else {
        System.out.println(
            "Document Types table creation succeeded for SQL \n" +
            createSQL[i] + "\n\n");
        // Each row pairs a short upper-case code, which document rows store in type_id, with a
        // readable description.
        Common.executeSQL(
            "insert into document_types VALUES ('UNKNOWN', 'Unknown Type')");
        Common.executeSQL(
            "insert into document_types VALUES ('VSD', 'Visio Drawing')");
        Common.executeSQL(
            "insert into document_types VALUES ('DOC', 'Document')");
        Common.executeSQL(
            "insert into document_types VALUES ('NOTE', 'Design Notes')");
        Common.executeSQL(
            "insert into document_types VALUES ('SCH', 'Schematic')");
         Common.executeSQL(
            "insert into document_types VALUES ('CLOSE', 'Project Closure Document')");
         Common.executeSQL(
            "insert into document_types VALUES ('REQ', 'Project Requirments Document')");
        Common.executeSQL(
            "insert into document_types VALUES ('SPEC', 'Project Specification Document')");
        Common.executeSQL(
            "insert into document_types VALUES ('TRAIN', 'Training Document')");
         Common.executeSQL(
            "insert into document_types VALUES ('ASSY', 'Mechanical Assembly')");
         Common.executeSQL(
            "insert into document_types VALUES ('SUB', 'Mechanical Sub-Assembly')");
         Common.executeSQL(
            "insert into document_types VALUES ('CONFIG', 'Configuration Document')");
         Common.executeSQL(
            "insert into document_types VALUES ('OPER', 'Operation Document')");
         Common.executeSQL(
            "insert into document_types VALUES ('PCB', 'Printed Circuit Board')");
         Common.executeSQL(
            "insert into document_types VALUES ('REP', 'Report')");
         Common.executeSQL(
            "insert into document_types VALUES ('USER', 'User Guide')");
         Common.executeSQL(
            "insert into document_types VALUES ('DDB', 'Protel Design Database')");
         Common.executeSQL(
            "insert into document_types VALUES ('XLS', 'Excel Spread Sheet')");
        Common.executeSQL(
            "insert into document_types VALUES ('PART', 'Solid Works Part')");
        Common.executeSQL(
            "insert into document_types VALUES ('DWG', 'Solid Works Drawing')");

        break;
      }
    }

  } //End createDocTypesTable


  /**
   * Creates the document status table referenced by document.current_status; on success it inserts
   * a single UNKNOWN row.
   */
  public void createDocumentStatusTable() {
    boolean ok = false;
    String dropSQL = "drop table document_status cascade";
    String[] createSQL = new String[] {
      "create table document_status " +
      " ( " +
      "   status_id char(20) not null unique primary key, " +
      "   description char(80) " +
      " )"
    };

    Common.executeSQL(dropSQL);

    for (int i = 0; i < createSQL.length; i++) {
      ok = Common.executeSQL(createSQL[i]);
      if (ok) {
        System.out.println(
            "Document Status table creation succeeded for SQL \n" +
            createSQL[i] + "\n\n");
        // This is the only row seeded here, so every document's not-null current_status must be
        // 'UNKNOWN' until more statuses are inserted.
        Common.executeSQL(
            "insert into document_status values('UNKNOWN','Unknown Document Status')");
        break;
      } else {
        System.out.println(
            "Document Status table creation failed for SQL \n" + createSQL[i] +
            "\n\n");
      }
    }

  } //End createDocumentStatusTable

  /**
   * Creates the task table with no seed rows; the create succeeds only if project, sts_staff,
   * status_codes and gateway already exist.
   */
  public void createTaskTable() {
    boolean ok = false;
    String dropSQL = "drop table task cascade";
    String[] createSQL;

    // Task ids are unique only within a project because the primary key is (project_id, task_id),
    // so two projects may each have a task with the same id. Unlike project, this table makes
    // current_status and gateway_id not null, so every task needs matching rows in status_codes
    // and gateway. The embedded newlines only make the printed statement easier to read; SQL
    // treats them as whitespace.
    createSQL = new String[] {
      "create table task\n" +
      " ( task_id char(20) not null,\n" +
      " description char(80),\n" +
      " notification_date date,\n" +
      " name char(80),\n" +
      " project_id char(20) not null references project,\n" +
      " charge_code char(20),\n" +
      " coordinator_id char(20) not null references sts_staff,\n" +
      " sts_area char(20),\n" +
      " required_completion_date date,\n" +
      " actual_completion_date date,\n" +
      " current_status char(20) not null references status_codes,\n" +
      " gateway_id char(20) not null references gateway, \n " +
      " entered_by char(20) not null references sts_staff, " +
      "primary key( project_id,task_id) " +
      " )"
    };

    Common.executeSQL(dropSQL);

    for (int i = 0; i < createSQL.length; i++) {
      ok = Common.executeSQL(createSQL[i]);
      if (ok) {
        System.out.println("Task table creation succeeded for SQL \n" +
                           createSQL[i] + "\n\n");
        break;
      } else {
        System.out.println("Task table creation failed for SQL \n" + createSQL[i] +
                           "\n\n");
      }
    }

  } //End createTaskTable

  /**
   * Creates the document table with no seed rows; it needs project, document_status,
   * document_types and sts_staff to exist first.
   */
  public void createDocumentTable() {
    boolean ok = false;
    String dropSQL = "drop table document cascade";
    String[] createSQL;

    // Documents are numbered within a project: the key (project_id, document_number) lets two
    // different projects each hold document 1, but one project cannot hold two document 1 rows.
    // Both author_id and entered_by must name existing staff.
    createSQL = new String[] {
      "create table document\n" +
      " ( document_number integer not null,\n" +
      " description char(255),\n" +
      " project_id char(20) not null references project,\n" +
      " location_url char(255),\n" +
      " required_completion_date date,\n" +
      " actual_completion_date date,\n" +
      " current_status char(20) not null references document_status,\n" +
      " type_id char(20) not null references document_types, " +
      " author_id char(20) not null references sts_staff," +
      " entered_by char(20) not null references sts_staff, " +
      "primary key(project_id,document_number) " +
      " )"
    };

    Common.executeSQL(dropSQL);

    for (int i = 0; i < createSQL.length; i++) {
      ok = Common.executeSQL(createSQL[i]);
      if (ok) {
        System.out.println("Document table creation succeeded for SQL \n" +
                           createSQL[i] + "\n\n");
        break;
      } else {
        System.out.println("Document table creation failed for SQL \n" +
                           createSQL[i] + "\n\n");
      }
    }

  } //End createDocumentTable

  /**
   * Creates the project table, which task, document and project_money reference; it inserts no
   * seed rows.
   */
  public void createProjectTable() {
    boolean ok = false;
    String dropSQL = "drop table project cascade";
    String[] createSQL;

    // project_id is the key other tables use. project_number is a separate unique integer that may
    // be null, and current_status and current_gateway may also be null. The client, program,
    // coordinator, entered_by and planned_completion_date columns are required. charge_code is an
    // integer here but char(20) in task.
    createSQL = new String[] {
      "create table project\n" +
      " ( project_id char(20) not null unique primary key,\n" +
      " name char(255),\n" +
      " description char(255),\n" +
      " project_number integer unique,\n" +
      " client_id char(20) not null references client,\n" +
      " science_program char(20) not null references program,\n" +
      " coordinator_id char(20) not null references sts_staff,\n" +
      " notification_date date,\n" +
      " planned_completion_date date not null,\n" +
      " actual_completion_date date,\n" +
      " voyage_required char(20),\n" +
      " current_status char(20) references status_codes,\n" +
      " current_gateway char(20) references gateway,\n" +
      " asset_code char(20),\n" +
      " charge_code integer,\n" +
      " budget_hours integer,\n " +
      " budget_dollars integer,\n" +
      " entered_by char(20) not null references sts_staff " +
      " )"
    };

    // With cascade, dropping project also removes the constraints that task, document and
    // project_money from an earlier run hold on it. Those tables are then dropped and recreated by
    // their own methods later in buildTables.
    Common.executeSQL(dropSQL);

    // If this create fails, the project table stays absent, and the later creates of task,
    // document and project_money, which reference it, cannot succeed either. They still run and
    // print their own failures, because buildTables checks no results.
    for (int i = 0; i < createSQL.length; i++) {
      ok = Common.executeSQL(createSQL[i]);
      if (ok) {
        System.out.println("Project table creation succeeded for SQL \n" +
                           createSQL[i] + "\n\n");
        break;
      } else {
        System.out.println("Project table creation failed for SQL \n" +
                           createSQL[i] + "\n\n");
      }
    }

  } //End createProjectTable

}
