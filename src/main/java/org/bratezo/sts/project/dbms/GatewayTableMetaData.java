/*
 * Supplies the select, sort clause, column headers and column classes for the gateway listing that
 * GatewayCollection runs and displays. Gateway.create reads result columns by the same positions,
 * so the query's column order must stay gateway_id then description.
 */
package org.bratezo.sts.project.dbms;

public class GatewayTableMetaData {
    private static String sqlQuery     =
                     "select gateway_id ,description from gateway";

    private static String whereClause = " where TRUE ";
    private static String sortOrder = " order by 1";
    private static String[] columnNames = { "Gateway ID","Description" };
    private static Class[] columnTypes = { String.class,String.class };

    public static String[] getColumnNames() {
        return columnNames;
    }

    public static Class[] getColumnClasses() {
        return columnTypes;
    }

    public String getQuery() {
        return sqlQuery.trim();
    }

    public String getRowOrder() {
        return sortOrder;
    }

    /**
     * An index outside 0..1 throws ArrayIndexOutOfBoundsException; the empty-string fallback
     * covers only a null label.
     */
    public String getColumnName( int column ) {
        if ( columnNames[column] != null ) {
            return columnNames[ column ];
        }
        return "";
    }

    public Class getColumnClass( int column ) {
        return columnTypes[ column ];
    }

    public int getColumnCount() {
        return columnNames.length;
    }
}

// end GatewayTableMetaData
