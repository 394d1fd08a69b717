/*
 * Holds the staff query, its sort order, and the names and classes of the six display columns, all
 * in static fields shared by every instance.
 */
package org.bratezo.LabMaster.dbms;

public class StaffTableMetaData {
    private static String sqlQuery = "select staff_id ,logon_id ,password ,pers_name ,fam_name," +
            "can_enter ,can_verify ,menu_access from staff";
    private static String whereClause = " where TRUE ";
    /**
     * Sorts by the first selected column, staff_id.
     */
    private static String  sortOrder = " order by 1";

    private static String[] columnNames = {"Staff ID", "Given Name", "Family Name",
        "Can Enter Data", "Can Verify Data", "Access Level"
    };
    private static Class[] columnTypes = {String.class, String.class, String.class,
        Boolean.class, Boolean.class, Integer.class
    };


    /**
     * Returns the shared array itself, so a caller's changes are seen everywhere.
     */
    public static String[] getColumnNames(){
        return columnNames;
    }

    public static Class[] getColumnClasses(){
        return columnTypes;
    }
    public String getQuery(){
        return sqlQuery.trim();
    }

    public String getRowOrder(){
        return sortOrder;
    }

    /**
     * A null entry reads as an empty name; a column outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getColumnName(int column) {
        if (columnNames[column] != null) {
            return columnNames[column];
        } else {
            return "";
        }
    }

    public Class getColumnClass(int column) {
        return columnTypes[column];
    }

    public int getColumnCount() {
        return columnNames.length;
    }
}
