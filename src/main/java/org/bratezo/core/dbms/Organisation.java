/*
 * Reads the organisation table into objects ordered by organisation_code, for use as a code list.
 * Rows are only read, through the SQLWrapper shared by all instances.
 */
package org.bratezo.core.dbms;

import java.util.ArrayList;
import java.util.Vector;

import org.bratezo.core.Common;
import org.bratezo.util.SQLWrapper;

/**
 * One row of organisation: the body a client belongs to (client.organisation_code refers to it).
 */
public class Organisation {

    /**
     * Static, so every call to selectAllActiveCodes reuses it and sets its connection first.
     */
    protected static SQLWrapper query = new SQLWrapper();

    private String organisationID = null;
    private String description = null;

    private static String selectSQL = "select organisation_code, description from organisation";
    private static String defaultSortOrder = " order by organisation_code";

    private static String[] createTableSQL = {
        "create table organisation \n"
        + "  (\n"
        + "organisation_code char(20) not null ,\n"
        + "description char(60),\n"
        + "primary key (organisation_code)\n"
        + "  )\n"};

    public static String[] getCreateTableSQL() {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL() {
        return new String[0];
    }

    public static String getTableName() {
        return "organisation";
    }

    /**
     * Every stored organisation is in use: the table carries no retired flag.
     */
    public static ArrayList<Organisation> selectAllActiveCodes() {
        ArrayList<Organisation> items = new ArrayList<Organisation>();
        query.setConnection(Common.getConnection());
        query.executeQuery(selectSQL + defaultSortOrder);
        Vector dataSet = query.getData();
        // A null data set from the wrapper gives an empty list.
        if (dataSet != null) {
            for (int i = 0; i < dataSet.size(); i++) {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                Organisation row = new Organisation();
                // Codes come back padded to char(20) and are trimmed once here; the description is
                // kept as read and trimmed in getDescription, which returns a null description as
                // null.
                row.organisationID = ((String) currentRow.elementAt(0)).trim();
                row.description = (String) currentRow.elementAt(1);
                items.add(row);
            }
        }
        return items;
    }

    public String getOrganisationID() {
        return organisationID;
    }

    public String getDescription() {
        return (description == null) ? null : description.trim();
    }
}
