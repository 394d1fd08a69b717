/*
 * Maps one row of the ratio_data_header table to an object and holds the SQL and column metadata
 * that the header table model uses. Static selects run through one shared SQLWrapper and build
 * objects with create, reading columns in select order. The instance methods insert, update and
 * delete use prepared statements on Common's connection. A new row gets its header number from a
 * database sequence when setNew is called. update() chooses insert or update from the new-row flag
 * and keeps the SQL error text for getLastErrorMessage. Column indexes 0 to 3 mean sequence
 * number, name, description and display code throughout.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class RatioDataHeader implements Cloneable
{
    private static Logger logger = Logger.getLogger(RatioDataHeader.class.getName());
  
    /**
     * Shared by every static query; each use sets its connection again before running.
     */
    protected static SQLWrapper query = new SQLWrapper();
    
    public static RatioDataHeader selectByHeaderNumber(Integer headerNumber) {
        // The number is joined into the SQL text. The method returns the first row found, or null
        // when nothing matches, since doSelect gives null on no rows.
        String sql = selectSQL 
                    + " where header_number = " + headerNumber;
        ArrayList<RatioDataHeader> rows = doSelect(sql);
        if (rows == null || rows.size() == 0) {return null;}
        return rows.get(0);
    }

    static int [] getColumnWidths()
    {
        // One width per column, in the same order as columnNames and columnTypes.
        return new int[] {85,85,250, 85};
    }
    /**
     * True for rows created through setNew until a successful insert; update() uses it to choose
     * between insert and update.
     */
    private boolean isNewRow = false;
    private boolean isEdited = false;
    /**
     * Cleared after each successful write; holds the SQLException message after a failed insert or
     * update.
     */
    private String lastErrorMessage = "";

    private Long sequenceNumber; // HEADER_NUMBER integer NOT NULL
    private String headerName; // HEADER_NAME char(80) not null
    private String description; // DESCRIPTION char(80) not null
    private String displayData; // DISPLAY_CODE character(1)
    /**
     * The index into these arrays is the column index used by getColumn and setColumn.
     * getColumnCount reads only columnNames, so columnTypes must keep the same length.
     */
    private static String [] columnNames = new String []
    {
        "Seq. Num",
        "Name",
        "Description",
        "Display"
    };

    private static Class [] columnTypes = new Class []
    {
        Long.class,
        String.class,
        String.class,
        String.class
    };

    /**
     * The column order here must match create, which reads result positions 0 to 3.
     */
    private static String selectSQL = "select "
       + "header_number,\n "
       + "header_name,\n "
       + "description,\n "
       + "display_code\n "
       + "from ratio_data_header";

    private static String defaultSortOrder = " order by header_number";

    private static String [] createTableSQL = new String []
    { "create table ratio_data_header"
        + "("
        + "header_number integer NOT NULL,"
        + "header_name char(80) not null,"
        + "description char(80) not null,"
        + "display_code character(1),"
        + "primary key (header_number)"
        + ");"
    };

    /**
     * insert() fills placeholders 1 to 4 in this order.
     */
    private static String insertSQL = "insert into ratio_data_header("
        + " header_number,\n "
        + "header_name,\n "
        + "description,\n "
        + "display_code\n"
        + ") values (?,?,?,?)";

    /**
     * The key is the last placeholder, so update() binds it fourth, after the three data columns.
     */
    private static String updateSQL = "update ratio_data_header set "
        + "header_name = ?,\n "
        + "description = ?,\n "
        + "display_code = ?\n"
        + " where header_number = ?\n";

    private static String deleteSQL = "delete from ratio_data_header "
        + " where header_number = ?\n";

    /** The sequence that getNextSequenceNumber draws header numbers from. */
    private static String [] createIndexSQL = new String [] { "create sequence ratio_dataheader_seq" };

    public static String []getCreateTableSQL()
    {
        return createTableSQL;
    }

    public static String [] getCreateIndexSQL()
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

    public static String getTableName() {
        return "RATIO_DATA_HEADER";        
    }

    public void setSequenceNumber() {
        this.sequenceNumber = (Long) getNextSequenceNumber();                
    }

    

    /**
     * Runs the sequence query and keeps the value from the last returned row; returns null when
     * the query yields no data.
     */
    protected static Number getNextSequenceNumber() {
        Number nextVal = null;
        String SQL = "select nextval('ratio_dataheader_seq') ";
        logger.trace("Executing " + SQL);
        query.setConnection(Common.getConnection());
        query.executeQuery(SQL);
        Vector dataSet = query.getData();
        if (dataSet != null)
        {
            for (int i = 0 ; i < dataSet.size() ; i++)
            {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                nextVal = (Number) currentRow.elementAt(0);
            }
        }                
        return nextVal;
    }

    public static String getColumnName(int column)
    {
        // Indexes past the end are logged and shown as an empty column heading.
        if (column >= columnNames.length)
        {
            logger.error("getColumnName: " + column + " outside col count!");
            return "";
        }
        if (columnNames[column] != null)
        {
            return columnNames[column];
        }
        return "";
    }

    public static Class getColumnClass(int column)
    {
        return columnTypes [column];
    }

    public static int getColumnCount()
    {
        return columnNames.length;
    }

    public static ArrayList<RatioDataHeader> selectAll()
    {
        // Returns null rather than an empty list when the table has no rows.
        return doSelect(selectSQL + defaultSortOrder);
    }

    /**
     * Builds one object per result row; an empty result gives null, which the collection's
     * getRowCount treats as zero rows.
     */
    private static ArrayList<RatioDataHeader> doSelect(String SQL) {
        ArrayList<RatioDataHeader> set = new ArrayList<RatioDataHeader>();
        logger.trace("Executing " + SQL);
        query.setConnection(Common.getConnection());
        query.executeQuery(SQL);
        Vector dataSet = query.getData();
        if (dataSet != null)
        {
            for (int i = 0 ; i < dataSet.size() ; i++)
            {
                Vector currentRow = (Vector) dataSet.elementAt(i);
                RatioDataHeader row = new RatioDataHeader();
                row.create(currentRow);
                set.add(row);
            }
        }
        if (set.size() > 0)
        {
            return set;
        }
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Object.clone copies the fields. They are Long, String and boolean values, none of which
        // is changed in place, so the copy stays independent of later edits to the original.
        return (RatioDataHeader) super.clone();
    }

    public Long getSequenceNumber() {
        return sequenceNumber;
    }


    protected Object getColumn(int aColumn)
    {
        if (aColumn == 0)
        {
            return sequenceNumber;
        }
        if (aColumn == 1)
        {
            return headerName;
        }
        if (aColumn == 2)
        {
            return description;
        }
        if (aColumn == 3)
        {
            return displayData;
        }
        return null;
    }

    /**
     * Returns false on an SQLException without changing lastErrorMessage.
     */
    protected boolean delete()
    {
        try
        {
            PreparedStatement psql = Common.getConnection().
            prepareStatement(deleteSQL);
            psql.setLong(1, sequenceNumber); // HEADER_NUMBER integer NOT NULL
            psql.executeUpdate();
            return true;
        }
        catch (SQLException sexx)
        {
			logger.error(sexx);
            return false;
        }
    }

    public boolean isNew()
    {
        return isNewRow;
    }

    public boolean setColumn(int aColumn, Object value)
    {
        if (aColumn == 0)
        {
           // Each branch casts the value to that column's type from columnTypes and passes back
           // the setter's result, so a rejected value makes updateCell fire no event; for example,
           // setColumn(1, null) returns false and keeps the old name.
           return setSequenceNumber((Number) value);
        }
        if (aColumn == 1)
        {
           return setHeaderName((String) value);
        }
        if (aColumn == 2)
        {
           return setDescription((String) value);
        }        
        if (aColumn == 3)
        {
           return setDisplayData((String) value);
        }
        // An unknown column index is rejected.
        return false;
    }

    void setNew(boolean b)
    {
        isNewRow = b;
        // Every call draws a fresh sequence value, so a row that is added and never saved still
        // uses up a number.
        sequenceNumber = getNextSequenceNumber().longValue();
    }

    public boolean insert()
    {
        try
        {
            PreparedStatement psql = Common.getConnection().
                prepareStatement(insertSQL);
            psql.setLong(1, sequenceNumber);
            psql.setString(2, headerName);
            psql.setString(3, description);
            psql.setString(4, displayData);
            psql.executeUpdate();
            isNewRow = false;
            isEdited = false;
            lastErrorMessage = "";
            return true;
        }
        catch (SQLException sexx)
        {
            logger.error(sexx);
            lastErrorMessage = sexx.getMessage();
            return false;
        }
    }

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    public boolean update()
    {
        // New rows are inserted instead; insert clears isNewRow, so the first save of an added row
        // creates it and later saves update it.
        if (isNewRow) {return insert();}
        try
        {
            PreparedStatement psql = Common.getConnection().
                prepareStatement(updateSQL);
            psql.setString(1, headerName);
            psql.setString(2, description);
            psql.setString(3, displayData);   
            psql.setLong(4, sequenceNumber);
            psql.executeUpdate();
            isEdited = false;
            lastErrorMessage = "";
            return true;
        }
        catch (SQLException sexx)
        {
            lastErrorMessage = sexx.getMessage();
			logger.error(sexx);
            return false;
        }
    }

    private void create(Vector currentRow)
    {
        // Result positions follow the column order of selectSQL.
        setSequenceNumber((Number)currentRow.elementAt(0)); // HEADER_NUMBER integer NOT NULL
        setHeaderName((String)currentRow.elementAt(1)); // HEADER_NAME char(80) not null
        setDescription((String)currentRow.elementAt(2)); // DESCRIPTION char(80) not null    
        setDisplayData((String)currentRow.elementAt(3)); // DISPLAY_CODE character(1)
        // Rows read from the database already exist, so a later update() issues an UPDATE.
        isNewRow = false;
        isEdited = false;
    }

    public String getDescription() {
        return description;
    }

    public boolean setDescription(String string) {
        if (string != null)
        {  
           // Trimmed before storing, which drops the trailing padding a fixed-width char column
           // returns as well as typed spaces.
           description = string.trim();
           return true;
        }
        return false;
    }

    public String getHeaderName() {
        return headerName;
    }

    public boolean setHeaderName(String string) {
        if (string != null)
        {
          headerName = string.trim();
          return true;
        }
        return false;
    }

    public String getDisplayData() {
        return displayData;
    }

    public boolean setDisplayData(String string) {
        // Null leaves the previous display code in place and still reports success.
        if (string != null)
        {
          displayData = string.trim();
          return true;
        }
        return true; // null okay
    }

    private boolean setSequenceNumber(Number val) {
        // Null is rejected, so setColumn(0, null) leaves the key unchanged and returns false.
        if (val == null) {return false;}
        sequenceNumber = val.longValue();
        return true;
    }

}
