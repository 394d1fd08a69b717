/*
 * Record class for the JavaPrograms database table, holding four text fields that map to grid
 * columns 0 to 3: short description, full description, short name and class name. selectAll runs
 * the select statement through a shared SQLWrapper and builds one object per returned row. insert
 * and update bind the fields into prepared statements, and delete removes a row by its class name.
 * Static arrays and strings hold the column titles, column types, create statements and sort
 * clause read by table models and setup code. An isEdited flag, set by most setters and by
 * setColumn, lets update skip rows that have no changes.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class JavaPrograms implements Cloneable {

    /**
     * One SQLWrapper is shared by every call of selectAll.
     */
    protected static SQLWrapper query = new SQLWrapper();
    private boolean DEBUG = true;
    private boolean isEdited = false;
    private boolean isLoadedFromDatabase = false;

    public static String[] getCreateTableSQL ( ) { return createTableSQL; }
    public static String[] getCreateIndexSQL ( ) { return createIndexSQL; }
    public static String getInsertSQL ( ) { return insertSQL; }
    public static String getUpdateSQL ( ) { return updateSQL; }
    public static String getSelectSQL ( ) { return selectSQL; }
    public static String getTableName ( ) { return "JavaPrograms"; }
    public static Vector<JavaPrograms> selectAll ( )
    {
        Vector<JavaPrograms> items = new Vector<>();
        // The connection is set again on each call, and row values are read by position in the
        // order the select statement lists them.
        query.setConnection ( org.bratezo.LabMaster.Common.getConnection() );
        query.executeQuery ( selectSQL ); 
        Vector dataSet = query.getData();
        if ( dataSet != null )
        {
            for ( int i = 0; i < dataSet.size(); i++ )
            {
                Vector currentRow = (Vector)dataSet.elementAt(i);
                JavaPrograms row = new JavaPrograms();
                // Because create uses the setters, a freshly loaded row already has isEdited set
                // to true.
                row.create ( currentRow );
                row.isLoadedFromDatabase = true;
                items.add(row);
            }
        }
        return items;
    }

    private static String shortQuery = "select short_description,class_name from JavaPrograms";
    /**
     * It starts with a space so it can be appended straight onto a query; selectSQL does not
     * include it.
     */
    private static String sortOrder = " order by 1"; 
    private static String[] columnNames = { "Short Desc", "Full Desc.", "Short Name", "Class Name" }; 
    private static Class[] columnTypes = { String.class, String.class, String.class, String.class }; 
    private static String selectSQL = 
            "select short_description, full_description, short_name, class_name "+
            "from JavaPrograms"; 

    /**
     * Two alternative create statements that differ only in the width of class_name, the primary
     * key.
     */
    private static String[] createTableSQL = 
    {
            "create table JavaPrograms \n"+
            "  (\n"+
                "short_description char(60) not null,\n"+
                "full_description char(255) not null,\n"+
                "short_name char(60) not null,\n"+
                "class_name char(255) not null ,\n"+
                "primary key (class_name)\n"+
            "  )\n",

            "create table JavaPrograms \n"+
            "  (\n"+
                "short_description char(60) not null,\n"+
                "full_description char(255) not null,\n"+
                "short_name char(60) not null,\n"+
                "class_name char(120) not null ,\n"+
                "primary key (class_name)\n"+
            "  )\n",
    }; 

    private static String[] createIndexSQL = 
    {
    }; 

    private static String insertSQL =
    "insert into JavaPrograms( short_description, full_description, short_name, class_name) values (?,?,?,?)" ; 

    /**
     * class_name is bound last and used only in the where clause, so an update cannot change the
     * key; a changed class name would target a different row.
     */
    private static String updateSQL =
    "update JavaPrograms set "+
    " short_description = ?, full_description = ?, short_name = ? where class_name = ?"; 

    private String shortDescription;
    private String fullDescription;
    private String shortName;
    private String className;


    public Object getColumn ( int col )
    {
        // Returns the raw stored values, untrimmed, unlike the getters.
        if ( col == 0 ) return shortDescription;
        else if ( col == 1 ) return fullDescription;
        else if ( col == 2 ) return shortName;
        else if ( col == 3 ) return className;
        else return null;
    }

    public void setColumn ( int col, Object value  )
    {
        String stringValue = null;
        // Any value that is not a String, including null, clears the field, and isEdited is set
        // even when col is out of range.
        if ( value instanceof String ) stringValue = (String)value;
        if ( col == 0 ) setShortDescription ( stringValue );
        else if ( col == 1 ) setFullDescription ( stringValue );
        else if ( col == 2 ) setShortName ( stringValue );
        else if ( col == 3 ) setClassName ( stringValue );
        isEdited = true;
    }

    private void create ( Vector currentRow ) {
        setShortDescription((String)currentRow.elementAt(0));
        setFullDescription((String)currentRow.elementAt(1));
        setShortName((String)currentRow.elementAt(2));
        setClassName((String)currentRow.elementAt(3));
    }


    /**
     * Binds the raw, untrimmed fields. Returns true only when exactly one row is inserted, and
     * false after logging any SQLException.
     */
    public boolean insert ( )
    {
        try {
            PreparedStatement ps = org.bratezo.LabMaster.Common.getConnection().prepareStatement(getInsertSQL());
            ps.setString(1,this.shortDescription);
            ps.setString(2,this.fullDescription);
            ps.setString(3,this.shortName);
            ps.setString(4,this.className);
            int affectedRows = ps.executeUpdate();
            ps.close();
            if ( affectedRows == 1 )
                return true;
            else
                return false;
        } catch (SQLException ex)
        {
            Logger.getLogger(JavaPrograms.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

    public boolean update ( )
    {
        // An unchanged row counts as saved without touching the database.
        if ( !isEdited ) return true;
        try {
            PreparedStatement ps = org.bratezo.LabMaster.Common.getConnection().prepareStatement(getUpdateSQL());
            ps.setString(1,this.shortDescription);
            ps.setString(2,this.fullDescription);
            ps.setString(3,this.shortName);
            ps.setString(4,this.className);
            int affectedRows = ps.executeUpdate();
            ps.close();
            // A key that matches no row gives zero affected rows and returns false, leaving
            // isEdited true so a later save tries again.
            if ( affectedRows == 1 )
            {
                isEdited = false;
                return true;
            }
            else
                return false;
        } catch (SQLException ex)
        {
            Logger.getLogger(JavaPrograms.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }

    }

    /**
     * Needs a non-null className, which is trimmed before use; the result is whatever
     * Common.executeSQL reports.
     */
    public boolean delete ( ) 
    {
        // quotes in the key are doubled so they cannot end the SQL literal
        String sql1 = "delete from JavaPrograms where class_name = '"+ className.trim().replace("'", "''")+"'";
        if ( DEBUG ) System.out.println ( sql1 );
        return org.bratezo.LabMaster.Common.executeSQL(sql1);
    }


    /**
     * Unlike the other setters, this one does not mark the record as edited.
     */
    public void setClassName ( String s ) { className = s; }
    /**
     * Blank values read as null and other values are trimmed: "  AB " gives "AB", and "   " gives
     * null.
     */
    public String getClassName ( ) { if ( className != null ) { if ( className.trim().length() == 0 ) return null; else return className.trim(); } else return className; }

    public void setShortName ( String s ) { shortName = s; isEdited = true; }
    public String getShortName ( ) { if ( shortName != null ) { if ( shortName.trim().length() == 0 ) return null; else return shortName.trim(); } else return shortName; }

    public void setShortDescription ( String s ) { shortDescription = s; isEdited = true; }
    public String getShortDescription ( ) { if ( shortDescription != null ) { if ( shortDescription.trim().length() == 0 ) return null; else return shortDescription.trim(); } else return shortDescription; }

    public void setFullDescription ( String s ) { fullDescription = s; isEdited = true; }
    public String getFullDescription ( ) { if ( fullDescription != null ) { if ( fullDescription.trim().length() == 0 ) return null; else return fullDescription.trim(); } else return fullDescription; }

    public static String[] getColumnNames ( ) { return columnNames; }
    public static Class[] getColumnClasses ( ) { return columnTypes;  }
    public static String getQueryForTable ( ) { return getSelectSQL ( ); }
    public static String getRowOrder ( ) { return sortOrder; }
    public static String getColumnName ( int column )
    {
        // An index past the end logs to standard error and yields an empty title, while a negative
        // index throws.
        if ( column >= columnNames.length ) { System.err.println("JavaPrograms:getColumnName: " + column +" outside col count!"); return ""; }
        if ( columnNames[column] != null ) return columnNames[column];
        else return "";
    }
    /**
     * There is no range check, so an index outside columnTypes throws.
     */
    public static Class getColumnClass ( int column ) { return columnTypes[column];  }
    public static int getColumnCount ( ) { return columnNames.length; }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Object.clone makes a field-by-field copy, and String fields are immutable, so later
        // setter calls on either copy leave the other unchanged.
        return super.clone();
    }

}
