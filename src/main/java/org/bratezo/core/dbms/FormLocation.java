/*
 * Keeps the saved screen position and frame size of a program window for one program code, IP
 * address and user ID, backed by the form_location table. The three string fields form the table's
 * primary key and must be set before select, insert or update, which all build literal SQL from
 * the fields through doQuote. select fills every field from the matching row, and update tries an
 * UPDATE and falls back to insert when no row was changed. The static members hand the DDL and
 * statement texts to other code.
 */
package org.bratezo.core.dbms;

import java.util.Vector;

import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public
class FormLocation
{
    private String programName;
    private String IPAddress;
    private String userID;
    private int XCoordinate = 0;
    private int YCoordinate = 0;
    private int frameHeight = 0;
    private int frameWidth = 0;
    /**
     * Created with each instance from Common.getConnection(); only select uses it, while insert
     * and update go through Common.executeSQL.
     */
    protected SQLWrapper query = new SQLWrapper (Common.getConnection());

    private boolean DEBUG = true;

    /**
     * The column order here fixes the positions 0 to 6 that select reads back.
     */
    private static String selectSQL = "select program_code, ip_address, logon_id, X_coord, Y_coord, frame_height, frame_width " +
        "from form_location";
    /**
     * Two forms of the same table that differ only in the widths of program_code and ip_address.
     */
    private static String[] createTableSQL = {

        "create table form_location \n" +
        "  (\n" +
        "program_code char(120) not null ,\n" +
        "ip_address char(60),\n" +
        "logon_id char(20) not null ,\n" +
        "X_coord integer not null ,\n" +
        "Y_coord integer not null ,\n" +
        "frame_height integer not null ,\n" +
        "frame_width integer not null ,\n" +
        "primary key (program_code, ip_address, logon_id)\n" +
        "  )\n",

        "create table form_location \n" +
        "  (\n" +
        "program_code char(80) not null ,\n" +
        "ip_address char(20),\n" +
        "logon_id char(20) not null ,\n" +
        "X_coord integer not null ,\n" +
        "Y_coord integer not null ,\n" +
        "frame_height integer not null ,\n" +
        "frame_width integer not null ,\n" +
        "primary key (program_code, ip_address, logon_id)\n" +
        "  )\n"};

    private static String[] createIndexSQL = {
    };

    private static String insertSQL =
        "insert into form_location(program_code,ip_address,logon_id,X_coord,Y_coord, frame_height, frame_width) " +
        "values (?,?,?,?,?,?,?)";

    private static String updateSQL =
        "update form_location " +
        "set X_coord = ?," +
        "Y_coord = ?," +
        "frame_height = ?," +
        "frame_width = ? " +
        "where program_code = ? and ip_address = ? and logon_id = ?";

    /**
     * Returns the result of Common.executeSQL. For key values Lab, h1 and u1 with position 10, 20
     * and size 300 by 400, the text ends in values ('Lab','h1','u1',10,20,300,400).
     */
    public boolean insert()
    {
        String SQL = "insert into form_location" +
                "(program_code,ip_address,logon_id,X_coord,Y_coord, frame_height, frame_width) " +
                "values (" +
                doQuote (getProgramName()) ;
        SQL = SQL + "," + doQuote (getIPAddress());
        SQL = SQL + "," + doQuote (getUserID());
        SQL = SQL + "," + getXCoordinate();
        SQL = SQL + "," + getYCoordinate();
        SQL = SQL + "," + getFrameHeight();
        SQL = SQL + "," + getFrameWidth();
        SQL = SQL + ")";

        boolean OK = Common.executeSQL (SQL);

        return OK;
    }

    /**
     * Only a null result from the query wrapper counts as no match; otherwise every field is
     * overwritten from the first row.
     */
    public boolean select()
    {
        String sql = selectSQL +
                     " where " +
                     " program_code = " + doQuote (getProgramName()) +
                     " and ip_address = " + doQuote (getIPAddress()) +
                     " and logon_id = " + doQuote (getUserID());
        query.executeQuery (sql);
        Vector data = query.getData();
        if (data == null)
        {
            return false;
        }

        Vector row = (Vector) data.elementAt (0);
        programName = (String) row.elementAt (0);
        IPAddress = (String) row.elementAt (1);
        userID = (String) row.elementAt (2);
        // Numeric columns are read through Number, so any numeric type the driver returns converts
        // to int.
        XCoordinate = ((Number) row.elementAt (3)).intValue();
        YCoordinate = ((Number) row.elementAt (4)).intValue();
        frameHeight = ((Number) row.elementAt (5)).intValue();
        frameWidth = ((Number) row.elementAt (6)).intValue();
        return true;
    }

    public boolean update()
    {
        //First try to update a row with the given primary key.  If no row was
        //affected, insert the whole thing as a new row.
        String SQL = "update form_location " +
                     "set X_coord = " + getXCoordinate() + "," +
                     "Y_coord = " + getYCoordinate() + "," +
                     "frame_height = " + getFrameHeight() + "," +
                     "frame_width = " + getFrameWidth() + " " +
                     "where " +
                     " program_code = " + doQuote (getProgramName()) +
                     " and ip_address = " + doQuote (getIPAddress()) +
                     " and logon_id = " + doQuote (getUserID());

        boolean OK = Common.executeSQL (SQL);
        if (OK)
        {
            // Read right after the update so the count belongs to that statement; zero means no
            // row had this key, so the row is inserted and insert's result is returned.
            int rowsAffected = Common.getAffectedRowCount();
            if (rowsAffected == 0)
            {
                return insert();
            }
        }
        return true;
    }

    /**
     * Returns the shared static array itself, not a copy.
     */
    public static String[] getCreateTableSQL()
    {
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL()
    {
        return createIndexSQL;
    }

    public static String getInsertSQL()
    {
        return insertSQL;
    }

    public static String getSelectSQL()
    {
        return selectSQL;
    }

    public static String getTableName()
    {
        return "FORM_LOCATION";
    }

    /**
     * Trims before quoting, so the value O'Neil with surrounding spaces becomes 'O''Neil'. A null
     * argument throws NullPointerException at trim, so each key field must be set before any
     * statement is built.
     */
    private String doQuote (String s)
    {
        // single quotes are doubled so the value can't break out of the literal
        return "'" + s.trim().replace ("'", "''") + "'";
    }

    public void setProgramName (String name)
    {
        this.programName = name;
    }

    public String getProgramName()
    {
        return this.programName;
    }

    public void setIPAddress (String address)
    {
        this.IPAddress = address;
    }

    public String getIPAddress()
    {
        return this.IPAddress;
    }

    public void setUserID (String id)
    {
        this.userID = id;
    }

    public String getUserID()
    {
        return this.userID;
    }

    public void setXCoordinate (int val)
    {
        this.XCoordinate = val;
    }

    public int getXCoordinate()
    {
        return this.XCoordinate;
    }

    public void setYCoordinate (int val)
    {
        this.YCoordinate = val;
    }

    public int getYCoordinate()
    {
        return this.YCoordinate;
    }

    public void setFrameHeight (int val)
    {
        this.frameHeight = val;
    }

    public int getFrameHeight()
    {
        return this.frameHeight;
    }

    public void setFrameWidth (int val)
    {
        this.frameWidth = val;
    }

    public int getFrameWidth()
    {
        return this.frameWidth;
    }
}
