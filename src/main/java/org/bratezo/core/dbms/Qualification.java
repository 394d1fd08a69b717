package org.bratezo.core.dbms;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;

/**
 * One row of qualification: a qualification a client can hold, with the number of days it stays
 * valid after it is issued or renewed.
 */
public class Qualification {
    private static Logger logger = Logger.getLogger(Qualification.class.getName());

    private String qualificationID = null;
    private String description = null;
    private Integer validPeriod = null;

    private static String selectSQL = "select qualification_id, description, valid_period from qualification";
    private static String defaultSortOrder = " order by qualification_id";

    private static String[] createTableSQL = {
        "create table qualification \n"
        + "  (\n"
        + "qualification_id char(20) not null ,\n"
        + "description char(60),\n"
        + "valid_period integer,\n"
        + "primary key (qualification_id)\n"
        + "  )\n"};

    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL() {
        return new String[0];
    }

    public static String getTableName() {
        return "qualification";
    }

    /**
     * Every stored qualification is in use: the table carries no retired flag.
     */
    public static ArrayList<Qualification> selectAllActiveCodes() {
        return doSelect(selectSQL + defaultSortOrder, null);
    }

    /**
     * Returns the qualification with the given ID, or null when there is none.
     */
    public static Qualification selectByID(String id) {
        // A null id gives null without a query.
        if (id == null) {
            return null;
        }
        // Surrounding spaces are dropped before the lookup, so " Q1 " finds Q1.
        ArrayList<Qualification> items = doSelect(selectSQL + " where qualification_id = ?", id.trim());
        // qualification_id is the primary key, so at most one row comes back.
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * The id is bound only when given. On an SQL error the rows read so far are returned, possibly
     * none, and the error is only logged.
     */
    private static ArrayList<Qualification> doSelect(String sql, String id) {
        ArrayList<Qualification> items = new ArrayList<Qualification>();
        try {
            PreparedStatement ps = Common.getConnection().prepareStatement(sql);
            if (id != null) {
                ps.setString(1, id);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Qualification row = new Qualification();
                row.qualificationID = rs.getString(1).trim();
                row.description = rs.getString(2);
                // getInt() gives 0 for SQL NULL; wasNull() keeps a stored null apart from a real
                // 0.
                int days = rs.getInt(3);
                row.validPeriod = rs.wasNull() ? null : days;
                items.add(row);
            }
            rs.close();
            ps.close();
        } catch (SQLException ex) {
            logger.error(ex);
        }
        return items;
    }

    public String getQualificationID() {
        return qualificationID;
    }

    public String getDescription() {
        return (description == null) ? null : description.trim();
    }

    /**
     * Days the qualification stays valid; a qualification stored without a period gives 0.
     */
    public int getValidPeriod() {
        return (validPeriod == null) ? 0 : validPeriod;
    }
}
