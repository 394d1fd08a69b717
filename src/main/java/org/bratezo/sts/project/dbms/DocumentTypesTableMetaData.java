/*
 * Holds the select statement, sort clause, column labels and column classes for a two-column
 * listing of document types. Callers append getRowOrder() to getQuery() and look up headers and
 * column types by position.
 */
package org.bratezo.sts.project.dbms;

public class DocumentTypesTableMetaData  {
    private static String sqlQuery     =
                     "select type_id ,description from document_types";

    private static String whereClause = " where TRUE ";
    private static String sortOrder = " order by 1";
    /**
     * Parallel to columnTypes: index 0 labels type_id and index 1 labels description, in the
     * query's column order.
     */
    private static String[] columnNames = { "Type ID","Description" };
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

// end DocumentTypesTableMetaData
