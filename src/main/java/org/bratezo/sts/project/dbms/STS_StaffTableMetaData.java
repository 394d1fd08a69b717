/*
 * Fixed description of the staff list: the select statement, its sort clause, and per-column
 * headers and types, whose order matches the select columns and STS_Staff's column indices.
 */
package org.bratezo.sts.project.dbms;

public class STS_StaffTableMetaData {
    private static String sqlQuery = 
        "select staff_id " + 
            ",given_name " + 
            ",family_name " + 
            "from sts_staff";
    private static String whereClause = " where TRUE ";
    /**
     * getQuery trims the statement, so this leading space is what separates the sort clause from
     * "from sts_staff".
     */
    private static String sortOrder = " order by 1";
    private static String[] columnNames = { 
        "Staff ID" , 
        "Given Name" , 
        "Family Name"  };

    private static Class[] columnTypes = { 
        String.class, 
        String.class, 
        String.class };
    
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
     * The index must be 0 to 2; anything else throws from the array access.
     */
    public String getColumnName(int column) {
        if ((columnNames[column] != null))
            return columnNames[column];
        else
            return "";
    }
    
    public Class getColumnClass(int column) {
        return columnTypes[column];
    }

    public int getColumnCount() {
        return columnNames.length;
    }
}
