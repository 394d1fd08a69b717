/*
 * Builds the Flotsam schema from scratch through Common.executeSQL. Each create method drops its
 * table, tries its CREATE TABLE statements in order until one returns true, and only then adds
 * indexes and seed rows. buildTables calls Common.getConnection and then runs the create methods
 * in a fixed order. main may first pass its first argument to Common.build. Because every table is
 * dropped first, a run discards any rows those tables already held.
 */
package org.bratezo.flotsam.dbms;

// --------------------------------------------
// Class to build the database tables for Flotsam
// --------------------------------------------
public class databaseBuilder {
    /**
     * All the work happens in construction, so creating an instance rebuilds every table.
     */
    public databaseBuilder() {
        buildTables();
    } //constructor

    public static void main(String[] args) {
        // With no arguments, Common.build is not called before the tables are built; any arguments
        // after the first are ignored.
        if (args.length > 0) Common.build(args[0]);
        new databaseBuilder();
    }

    public void buildTables() {
        // The returned connection is not stored here; every later statement is sent through
        // Common.executeSQL.
        Common.getConnection();

        // The tables are created one after another in this order. No create method returns a
        // result to buildTables, so a failed create is only reported by the text it prints.
        createStreamTypeTable();
        createAuthorTable();

        createProjectHeaderTable();

        createCategoryTable();
        createClassificationTable();
        createSequenceHeaderTable();
        createObjectStoreTable();
        createObjectSequenceTable();
        createObjectCategoryTable();
        createObjectClassificationTable();
    } //buildTables

    /**
     * author_id is declared unique on the column itself, so no separate index is built. The
     * UNKNOWN author row is inserted only after a successful create.
     */
    public void createAuthorTable() {
        boolean ok = false;
        String dropSQL = "drop table author";

        String[] createSQL = {
                "create table author " +
                " ( " + "   author_id char(20) not null unique, " +
                "   given_name char(80), " + "   family_name char(80) " +
                " )"
            };

        // The drop result is ignored, so on a first run, when the table does not exist yet, the
        // build carries on.
        Common.executeSQL(dropSQL);

        // With a single statement the loop runs once. The break keeps later alternatives from
        // running once one has succeeded.
        for (int i = 0; i < createSQL.length; i++) {
            ok = Common.executeSQL(createSQL[i]);

            if (ok == true) {
                System.out.println("Author table creation succeeded for SQL \n" +
                                   createSQL[i] + "\n\n");
                // Add the "UNKNOWN" author
                Common.executeSQL("insert into author " +
                                  "values('UNKNOWN','Unknown','Author'" +
                                  ")");

                break;
            }
            else {
                System.out.println("Author table creation failed for SQL \n" +
                                   createSQL[i] + "\n\n");
            }
        }
    } //createAuthorTable

    public void createProjectTable() {
        // project name = name of project
        boolean ok = false;
        String dropSQL = "drop table project";

        String[] createSQL = {
                "create table project " +
                " ( " + "   project_id char(20) not null unique, " +
                "   project_name char(80), " + "   project_manager char(20) " +
                " )"
            };

        Common.executeSQL(dropSQL);

        for (int i = 0; i < createSQL.length; i++) {
            ok = Common.executeSQL(createSQL[i]);

            if (ok == true) {
                System.out.println("Project table creation succeeded for SQL \n" +
                                   createSQL[i] + "\n\n");
                Common.executeSQL("insert into project " +
                                  "values('UNKNOWN','Unknown Project','UNKNOWN'" +
                                  ")");

                break;
            }
            else {
                System.out.println("Project table creation failed for SQL \n" +
                                   createSQL[i] + "\n\n");
            }
        }
    } //createProjectTable

    /**
     * type_code is made unique by index ix100_1 rather than a column constraint, and that index
     * exists only if the create succeeded. No rows are seeded.
     */
    public void createStreamTypeTable() {
        // Stream type table
        // type_code to uniquely identify the code
        boolean ok = false;
        String dropSQL = "drop table stream_types";

        String[] createSQL = {
                "create table stream_types " +
                " ( " + "   type_code char(20) not null , " +
                "   description char(60) not null " + " )"
            };

        Common.executeSQL(dropSQL);

        for (int i = 0; i < createSQL.length; i++) {
            ok = Common.executeSQL(createSQL[i]);

            if (ok == true) {
                System.out.println("stream_types table creation succeeded for SQL \n" +
                                   createSQL[i] + "\n\n");

                break;
            }
            else {
                System.out.println("stream_types table creation failed for SQL \n" +
                                   createSQL[i] + "\n\n");
            }
        }

        // ok holds the result of the last statement tried, which is true whenever the loop broke
        // on a success.
        if (ok) {
            Common.executeSQL("create unique index ix100_1 on stream_types " +
                              "(type_code)");
        }
    } //createStreamTypeTable

    public void createObjectStoreTable() {
        // Alternative table definitions, tried in order until one succeeds
        boolean ok = false;
        String dropSQL = "drop table objectstore";

        // The four definitions keep the same column names and order but differ in types. First:
        // serial id with datetime year to second. Second: serial id with timestamp and
        // decimal(16,4) coordinates. Third: integer with default autoincrement. Fourth: plain
        // integer not null, whose inserts must supply object_id themselves. In decimal(16,4), 4 of
        // the 16 digits follow the point, leaving 12 before it, so a latitude such as -33.8688
        // fits.
        String[] createSQL = {
                "create table objectstore " +
                " ( " + "   object_id serial not null , " +
                "   name char(80) not null , " + "   description char(80), " +
                "   object_type_code char(10), " +
                "   object_subcode char(10), " + "   author char(20), " +
                "   created_at datetime year to second, " +
                "   reference_time datetime year to second, " +
                "   latitude decimal(16), " + // Place total digits via decimal(xx)
                "   longitude decimal(16), " +
                "   url_path char(128), " + "   url_base char(128) " + " )",
                "create table objectstore " +
                " ( " + "   object_id serial not null , " +
                "   name char(80) not null , " + "   description char(80), " +
                "   object_type_code char(10), " +
                "   object_subcode char(10), " + "   author char(20), " +
                "   created_at timestamp, " + "   reference_time timestamp, " +
                "   latitude decimal(16,4), " + // Place total digits
                "   longitude decimal(16,4), " + // and digits after
                "   url_path char(128), " + "   url_base char(128) " + " )",
                "create table objectstore " +
                " ( " + "   object_id integer with default autoincrement, " +
                "   name char(80) not null , " + "   description char(80), " +
                "   object_type_code char(10), " +
                "   object_subcode char(10), " + "   author char(20), " +
                "   created_at timestamp, " + "   reference_time timestamp, " +
                "   latitude decimal(16), " + // Place total digits via decimal(xx)
                "   longitude decimal(16), " +
                "   url_path char(128), " + "   url_base char(128) " + " )",
                "create table objectstore " +
                " ( " + "   object_id integer not null, " +
                "   name char(80) not null , " + "   description char(80), " +
                "   object_type_code char(10), " +
                "   object_subcode char(10), " + "   author char(20), " +
                "   created_at timestamp, " + "   reference_time timestamp, " +
                "   latitude decimal(16), " + // Place total digits via decimal(xx)
                "   longitude decimal(16), " +
                "   url_path char(128), " + "   url_base char(128) " + " )"
            };

        Common.executeSQL(dropSQL);

        // Each failure prints the statement and moves on. If the first fails and the second
        // succeeds, the loop stops at index 1 and the last two are never run. If all four fail, ok
        // ends false and no index is made.
        for (int i = 0; i < createSQL.length; i++) {
            ok = Common.executeSQL(createSQL[i]);

            if (ok == true) {
                System.out.println("ObjectStore table creation succeeded for SQL \n" +
                                   createSQL[i] + "\n\n");

                break;
            }
            else {
                System.out.println("ObjectStore table creation failed for SQL \n" +
                                   createSQL[i] + "\n\n");
            }
        }

        // objectstore_pk1 makes object_id unique. objectstore_pk2 rejects a second row with the
        // same name and url_path pair, even when its object_id differs.
        if (ok) {
            Common.executeSQL("create unique index objectstore_pk1 on " +
                              "objectstore (object_id)");
            Common.executeSQL(
                    "create unique index objectstore_pk2 on objectstore" +
                    " (name,url_path)");
        }
    } //createObjectStoreTable

    /**
     * This is the table that SequenceField's verifier and lookup read. sequence_code gets its
     * uniqueness from index ix109_1, which is created before the seed row is inserted.
     */
    public void createSequenceHeaderTable() {
        boolean ok = false;
        String dropSQL = "drop table sequence_header";

        String[] createSQL = {
                "create table sequence_header " +
                " ( " + "   sequence_code char(20) not null , " +
                "   description char(120), " + "   author char(20), " +
                "   created_on date " + " )"
            };

        Common.executeSQL(dropSQL);

        for (int i = 0; i < createSQL.length; i++) {
            ok = Common.executeSQL(createSQL[i]);

            if (ok == true) {
                System.out.println("sequence_header table creation succeeded for SQL \n" +
                                   createSQL[i] + "\n\n");

                break;
            }
            else {
                System.out.println("sequence_header table creation failed for SQL \n" +
                                   createSQL[i] + "\n\n");
            }
        }

        if (ok) {
            Common.executeSQL("create unique index ix109_1 on sequence_header" +
                              "(sequence_code)");
            // The seed row sets only sequence_code and description, so author and created_on are
            // NULL. SequenceField.getAuthor then returns an empty string for UNPROCESSED, and
            // getCreationDate returns null.
            Common.executeSQL("insert into sequence_header(sequence_code,description) values " +
                              "('UNPROCESSED','Newly loaded items not yet classified.')");
        }
    } //createSequenceHeaderTable

    public void createProjectHeaderTable() {
        // project code = project code
        // description = name of project
        // start date = starting date of project
        // end date = ending date of project
        // sort order = display seq
        // is current = current project being worked on
        boolean ok = false;
        String dropSQL = "drop table project_header";

        String[] createSQL = {
                "create table project_header " +
                " ( " + "   project_code char(20) not null unique, " +
                "   description char(120), " + "   project_leader char(20), " +
                "   start_date date, " + "   end_date date, " +
                "   sort_order integer, " + "   is_current integer " + " )"
            };

        // Like every drop here, its outcome is not checked; only the create result decides whether
        // the seed row and index follow.
        Common.executeSQL(dropSQL);

        for (int i = 0; i < createSQL.length; i++) {
            ok = Common.executeSQL(createSQL[i]);

            // On success the UNKNOWN project row sets only code, description and leader.
            // start_date, end_date, sort_order and is_current stay NULL.
            if (ok == true) {
                System.out.println("\nProject_header table creation succeeded for SQL \n" +
                                   createSQL[i] + "\n\n");
                // Add a default project row
                Common.executeSQL("insert into project_header " +
                                  "(project_code, description, project_leader) " +
                                  " values('UNKNOWN','Unknown Project','UNKNOWN'" +
                                  ")");

                break;
            }
            else {
                System.out.println("Project_header table creation failed for SQL \n" +
                                   createSQL[i] + "\n\n");
            }
        }

        if (ok) {
            Common.executeSQL("create unique index project_pk on Project_header" +
                              "(project_code)");
        }
    } //createProjectHeaderTable

    /**
     * Each row places one objectstore id at a position within one sequence code. The link is kept
     * by matching values alone; no foreign key is declared in this statement.
     */
    public void createObjectSequenceTable() {
        boolean ok = false;
        String dropSQL = "drop table object_sequence";

        String[] createSQL = {
                "create table object_sequence " +
                " ( " + "   sequence_id char(20) not null , " + //sequence code
                "   object_id integer not null , " + //parent object
                "   order_number integer, " + // sequence position in set
                "   display_time integer " + " )"
            };

        Common.executeSQL(dropSQL);

        for (int i = 0; i < createSQL.length; i++) {
            ok = Common.executeSQL(createSQL[i]);

            if (ok == true) {
                System.out.println("object_sequence table creation succeeded for SQL \n" +
                                   createSQL[i] + "\n\n");

                break;
            }
            else {
                System.out.println("object_sequence table creation failed for SQL \n" +
                                   createSQL[i] + "\n\n");
            }
        }

        // obj_seq_ix is not unique, so the same object can appear more than once in one sequence,
        // for example at two different order_number positions.
        if (ok) {
            Common.executeSQL("create index obj_seq_ix on " +
                              "object_sequence (sequence_id, object_id)");
        }
    } //createObjectSequenceTable

    public void createClassificationTable() {
        // classi. code = classification code
        // description = name of object set or type
        // sort order = display seq
        final String[][] catValues =
            {
                {
                    "TONE", "Objects relating to tone", "1"
                },
                {
                    "FORM", "Objects relating to form",
                    "2"
                },
                {
                    "COLOUR", "Objects relating to colour",
                    "3"
                },
                {
                    "SCALE", "Objects relating to scale",
                    "4"
                },
                {
                    "TIME", "Objects relating to time",
                    "5"
                },
                {
                    "PLACE", "Objects relating to place",
                    "6"
                }
            };

        // class_code is the primary key in the create statement below, so no separate index is
        // built for it.
        boolean ok = false;
        String dropSQL = "drop table classification";

        String[] createSQL = {
                "create table classification " +
                " ( " + "   class_code char(20) not null , " +
                "   description char(120), " + "   sort_order integer, " +
                "   primary key (class_code) " + " )"
            };

        Common.executeSQL(dropSQL);

        for (int i = 0; i < createSQL.length; i++) {
            ok = Common.executeSQL(createSQL[i]);

            if (ok == true) {
                System.out.println("classification table creation succeeded for SQL \n" +
                                   createSQL[i] + "\n\n");

                break;
            }
            else {
                System.out.println("classification table creation failed for SQL \n" +
                                   createSQL[i] + "\n\n");
            }
        }

        // The six seed rows are inserted only when the table was created; a failed create leaves
        // nothing inserted.
        if (ok) {
            // Insert the classification truth data
            for (int i = 0; i < catValues.length; i++) {
                // Built by concatenation. The first entry gives: insert into
                // classification(class_code,description,sort_order) values ('TONE','Objects
                // relating to tone',1). The sort order goes in unquoted, landing in the integer
                // column. The quoting holds only while the constant values contain no single
                // quotes.
                String catVal = "insert into classification" +
                                "(class_code,description,sort_order) values " +
                                "(\'" + catValues[i][0] + "\'," + "\'" +
                                catValues[i][1] + "\'," + catValues[i][2] + ")";

                // Each statement is printed before it runs, so the output shows the exact text
                // sent.
                System.out.println(catVal);
                Common.executeSQL(catVal);
            }
        }
    } //createClassificationTable

    /**
     * Links objects to classification codes. The unique index on (object_id,class_code) lets an
     * object carry several codes, each at most once.
     */
    public void createObjectClassificationTable() {
        boolean ok = false;
        String dropSQL = "drop table object_classificn";

        String[] createSQL = {
                "create table object_classificn " +
                " ( " + "   object_id integer not null , " +
                "   class_code char(20) " + " )"
            };

        Common.executeSQL(dropSQL);

        for (int i = 0; i < createSQL.length; i++) {
            ok = Common.executeSQL(createSQL[i]);

            if (ok == true) {
                System.out.println("object_classificn table creation succeeded for SQL \n" +
                                   createSQL[i] + "\n\n");

                break;
            }
            else {
                System.out.println("object_classificn table creation failed for SQL \n" +
                                   createSQL[i] + "\n\n");
            }
        }

        if (ok) {
            Common.executeSQL(
                    "create unique index obj_class_pk on object_classificn" +
                    "(object_id,class_code)");
        }
    } //createObjectClassificationTable

    /**
     * Follows the classification pattern with nine seed codes. TIME and PLACE appear in both
     * tables, but as separate tables the codes do not collide.
     */
    public void createCategoryTable() {
        // category code = category code
        // description = name of object set or type
        // sort order = display seq
        final String[][] catValues =
            {
                {
                    "AIR", "Objects relating to air", "1"
                },
                {
                    "ICE", "Objects relating to ice", "2"
                },
                {
                    "WATER", "Objects relating to water",
                    "3"
                },
                {
                    "PLANTLIFE", "Objects relating to plantlife",
                    "4"
                },
                {
                    "WILDLIFE", "Objects relating to wildlife",
                    "5"
                },
                {
                    "HUMANS", "Objects relating to humans", "6"
                },
                {
                    "TECHNOLOGY", "Objects relating to technology",
                    "7"
                },
                {
                    "TIME", "Objects relating to time", "8"
                },
                {
                    "PLACE", "Objects relating to place", "9"
                }
            };

        boolean ok = false;
        String dropSQL = "drop table category";

        String[] createSQL = {
                "create table category " +
                " ( " + "   category_code char(20) not null , " +
                "   description char(80), " + "   sort_order integer, " +
                "   primary key (category_code) " + " )"
            };

        Common.executeSQL(dropSQL);

        for (int i = 0; i < createSQL.length; i++) {
            ok = Common.executeSQL(createSQL[i]);

            if (ok == true) {
                System.out.println("category table creation succeeded for SQL \n" +
                                   createSQL[i] + "\n\n");

                break;
            }
            else {
                System.out.println("category table creation failed for SQL \n" +
                                   createSQL[i] + "\n\n");
            }
        }

        // category_pk is created before the seed rows, so the inserts are checked against it as
        // they run.
        if (ok) {
            Common.executeSQL("create unique index category_pk on category " +
                              "(category_code)");

            // Insert the category truth data
            for (int i = 0; i < catValues.length; i++) {
                // The last entry yields: insert into
                // category(category_code,description,sort_order) values ('PLACE','Objects relating
                // to place',9).
                String catVal = "insert into category" +
                                "(category_code,description,sort_order) values " +
                                "(\'" + catValues[i][0] + "\'," + "\'" +
                                catValues[i][1] + "\'," + catValues[i][2] + ")";

                System.out.println(catVal);
                Common.executeSQL(catVal);
            }
        }
    } //createCategoryTable

    /**
     * sort_order is stored per object-category row. The unique index on (object_id,category_code)
     * permits one row per pair, so adding the same category to an object a second time is refused
     * by the database.
     */
    public void createObjectCategoryTable() {
        boolean ok = false;
        String dropSQL = "drop table object_category";

        String[] createSQL = {
                "create table object_category " +
                " ( " + "   object_id integer not null , " +
                "   sort_order integer, " + "   category_code char(20) " +
                " )"
            };

        Common.executeSQL(dropSQL);

        for (int i = 0; i < createSQL.length; i++) {
            ok = Common.executeSQL(createSQL[i]);

            if (ok == true) {
                System.out.println("object_category table creation succeeded for SQL \n" +
                                   createSQL[i] + "\n\n");

                break;
            }
            else {
                System.out.println("object_category table creation failed for SQL \n" +
                                   createSQL[i] + "\n\n");
            }
        }

        if (ok) {
            Common.executeSQL("create unique index obj_cat_pk on object_category" +
                              "(object_id,category_code)");
        }
    } //createObjectCategoryTable
} //class databaseBuilder
