package org.bratezo.LabMaster.results;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.Statement;

import org.bratezo.LabMaster.Common;

/**
 * Test data for the results part: two patients, three samples, two tests with ranges, clinical
 * codes, an instrument with a kit and its QC data, and empty result rows on 1 Feb 2024 to load
 * into; and small helpers to read the database and a screen's fields.
 */
final class ResultData {

    /**
     * The work date as text, spliced into SQL literals and parsed by Date.valueOf.
     */
    static final String WORK_DATE = "2024-02-01";

    private ResultData() {
    }

    /** Deletes the rows of earlier tests and writes the data afresh. */
    static void reset() {
        // Rows that name others are deleted first: results before samples, samples before sources,
        // kit controls before kits before instruments, test sets before groups.
        String[] sql = {
            "delete from test_rangevals", "delete from test_ranges_by_age", "delete from test_normal_ranges_by_age",
            "delete from query_logger", "delete from qa_data",
            "delete from ratio_data", "delete from ratio_data_header", "delete from result", "delete from load_summary_statistics", "delete from daily_summary_statistics",
            "delete from load_header", "delete from sample", "delete from source", "delete from kit_controls",
            "delete from consumable_kit", "delete from instrument", "delete from test", "delete from test_header", "delete from clincomm_header",
            "delete from test_set", "delete from grp_name",
            "insert into source(patient_id,giv_name,fam_name,d_o_b,sex) values ('PC0001','ANN','SMITH','2024-01-01','F'),"
                + "('PC0002','BOB','JONES','2024-01-02','M')",
            "insert into sample(sample_id,source_id,collect_id,collected) values ('AB000001','PC0001','C1','2024-01-03 10:00'),"
                + "('AB000002','PC0002','C1','2024-01-04 10:00'),('AB000003','PC0001','C1','2024-01-05 10:00')",
            "insert into test(test_id,sub_type,t_name,min_norm,max_norm,min_range,max_range,rep_test) values "
                + "('TSH','0','Thyroid',0,10,0,500,'Y'),('PHE','0','Phenylalanine',0,120,0,2000,'Y'),"
                + "('TSH','1','Thyroid repeat',0,10,0,500,'Y'),('IRT','0','Trypsinogen',0,60,0,1000,'Y'),('IRT','1','Trypsinogen repeat',0,60,0,1000,'Y')",
            "insert into test_header values ('TSH','Thyroid'),('PHE','Phenylalanine'),('IRT','Trypsinogen')",
            "insert into clincomm_header(clin_code,description) values ('NFT','No further tests'),('ABN','Abnormal'),"
                + "('ABN_P','Abnormal percent'),('RPT','Repeat test')",
            "insert into instrument(instrument_id,description,instrument_type_code,manufacturer_code) values "
                + "('INST1','Plate reader','READER','ACME')",
            "insert into consumable_kit(kit_seq_number,instrument_type_code,manufacturer_code,lot_code,kit_status,description) "
                + "values (7,'READER','ACME','LOT7','AVAILABLE','TSH kit')",
            "insert into kit_controls values (7,'TSH','L1',5,4,6,2,8)",
            "insert into grp_name values ('GRPF','TSH repeat'),('GRPI','IRT repeat')",
            "insert into test_set values ('GRPF','TSH','1'),('GRPI','IRT','1')",
        };
        for (String s : sql) {
            // A failed statement stops the reset with the SQL error, so no test runs on
            // half-written data.
            if (!Common.executeSQL(s)) {
                throw new IllegalStateException(s + ": " + Common.getSQLException());
            }
        }
        // TSH for all three samples, PHE for the first two only.
        addResults("TSH", "0", "AB000001", "AB000002", "AB000003");
        addResults("PHE", "0", "AB000001", "AB000002");
    }

    /** Adds empty result rows for a test on the work date. */
    static void addResults(String test, String subType, String... samples) {
        for (String sample : samples) {
            // The patient is taken from the sample row. An unknown sample ID inserts nothing, and
            // the result of the insert is not checked.
            Common.executeSQL("insert into result(sample_id,test_id,sub_type,work_date,source_id) select '" + sample
                + "','" + test + "','" + subType + "','" + WORK_DATE + "',source_id from sample where sample_id = '"
                + sample + "'");
        }
    }

    /** The first column of the first row of a query, trimmed, or null. */
    static String value(String sql) {
        try {
            Statement st = Common.getConnection().createStatement();
            ResultSet rs = st.executeQuery(sql);
            // Null both for no row and for an SQL null. The value is trimmed, since padded columns
            // come back with trailing spaces.
            String v = rs.next() && rs.getObject(1) != null ? rs.getObject(1).toString().trim() : null;
            st.close();
            return v;
        } catch (Exception e) {
            throw new IllegalStateException(sql, e);
        }
    }

    /** A field of a screen, read as the screen holds it. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object screen, String name) {
        try {
            // Only fields declared on the screen's own class are found, not inherited ones.
            Field f = screen.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // Unchecked: a wrong T fails with a ClassCastException where the caller assigns the
            // value.
            return (T) f.get(screen);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    /** Every component of a class under a container, in the order they were added. */
    static <T extends java.awt.Component> java.util.List<T> all(java.awt.Container parent, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<T>();
        // Depth first in add order. A matching component's own children are not searched.
        for (java.awt.Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            } else if (c instanceof java.awt.Container) {
                found.addAll(all((java.awt.Container) c, type));
            }
        }
        return found;
    }

    /** Presses a screen's button on the event thread, as a user does, without waiting. */
    static void click(final java.awt.Container screen, final String text) {
        // invokeLater, so a dialog opened by the button does not hold up the test thread; callers
        // poll for the outcome.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                org.bratezo.TestDatabase.button(screen, text).doClick();
            }
        });
    }

    /** Waits up to twenty seconds for a query to give the expected value. */
    static String waitFor(String sql, String expected) throws InterruptedException {
        String v = null;
        // 200 tries 100 ms apart. On timeout the last value is returned, so the caller's
        // assertEquals shows what was there.
        for (int i = 0; i < 200; i++) {
            v = value(sql);
            if (expected == null ? v == null : expected.equals(v)) {
                return v;
            }
            Thread.sleep(100);
        }
        return v;
    }
}
