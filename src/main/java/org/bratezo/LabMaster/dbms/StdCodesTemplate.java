/*
 * Reads std_codes_template rows into objects through a fresh PreparedStatement per select, and
 * writes them back through one execute helper that accepts only a statement touching exactly one
 * row. Loading records each row's key in originalStdCode, so update and delete find the stored row
 * even after the code is edited, and a successful write moves that key to the current code.
 * Setters trim and mark the row edited, and validateFields guards insert and update with the first
 * failing rule's text left in message.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;

/**
 * One row of std_codes_template, keyed by test_id plus std_code: the standards run with a test,
 * as QCCodesTemplate holds its QC codes. Tracks whether the row is new or edited so update()
 * knows whether to insert, update or do nothing.
 */
public class StdCodesTemplate implements Cloneable
{
    private static Logger logger = Logger.getLogger(StdCodesTemplate.class.getName());
    private boolean isNew = false;
    private boolean isEdited = false;
    private String message = "";
    private String testID;
    private String stdCode;
    private String description;
    /**
     * Integer rather than int so a missing position can be told apart; validateFields refuses
     * null.
     */
    private Integer listPosition;
    /**
     * Never null once a setter has run: blank input becomes "REPEAT", and selectActiveCodesForTest
     * leaves out rows holding "NEVER".
     */
    private String displayCode;
    /**
     * Key value as last read from or written to the database; the update statement's WHERE uses
     * it, so std_code itself can be changed by an update.
     */
    private String originalStdCode = null;

    /**
     * Index-aligned with columnClasses, getColumnWidths and getColumn/setColumn.
     */
    private static String[] columnNames = {"Test ID","Code","Description","List Pos.","Display"};
    private static Class[] columnClasses = {String.class, String.class, String.class, Integer.class, String.class};
    private static String selectSQL = "select test_id, std_code, description, list_position, display_code from std_codes_template";
    private static String[] createTableSQL =
    {
	"create table std_codes_template (\n" +
	"test_id char(10) not null,\n" +
	"std_code char(10) not null,\n" +
	"description varchar(80),\n" +
	"list_position integer not null,\n" +
	"display_code char(10),\n" +
	"primary key (test_id, std_code)\n" +
	")"
    };
    private static String[] createIndexSQL = {};
    private static String insertSQL = "insert into std_codes_template( test_id, std_code, description, list_position, display_code) values (?,?,?,?,?)";

    public static int[] getColumnWidths()
    {
	// One width per column in columnNames order, e.g. 200 for Description.
	return new int[]{60,80,200,80,80};
    }

    public static String getDefaultSortOrder()
    {
	return " order by test_id, std_code";
    }

    public static Class getColumnClass(int column)
    {
	return columnClasses[column];
    }

    public static int getColumnCount()
    {
	return columnNames.length;
    }

    public static String getColumnName(int column)
    {
	return columnNames[column];
    }

    public static String[] getCreateTableSQL()
    {
	return createTableSQL;
    }

    public static String[] getCreateIndexSQL()
    {
	return createIndexSQL;
    }

    public static String getTableName()
    {
	return "std_codes_template";
    }

    public static ArrayList<StdCodesTemplate> selectAll()
    {
	// A null test makes doSelect bind nothing, matching this SQL, which has no placeholder.
	return doSelect(selectSQL + getDefaultSortOrder(), null);
    }

    public static ArrayList<StdCodesTemplate> selectAllCodesForTest(String test)
    {
	return doSelect(selectSQL + " where test_id = ?" + getDefaultSortOrder(), test);
    }

    /**
     * Codes of the test whose display code is not NEVER, in list position order.
     */
    public static ArrayList<StdCodesTemplate> selectActiveCodesForTest(String test)
    {
	// Sorted by list position rather than by code, unlike the other two selects.
	return doSelect(selectSQL + " where test_id = ? and (display_code is null or display_code != 'NEVER')"
		+ " order by test_id, list_position", test);
    }

    private static ArrayList<StdCodesTemplate> doSelect(String sql, String test)
    {
	ArrayList<StdCodesTemplate> items = new ArrayList<StdCodesTemplate>();
	try
	{
	    PreparedStatement ps = Common.getConnection().prepareStatement(sql);
	    // The test code is trimmed before binding, so " T1 " is looked up as "T1".
	    if (test != null)
		ps.setString(1, test.trim());
	    ResultSet rs = ps.executeQuery();
	    while (rs.next())
	    {
		StdCodesTemplate row = new StdCodesTemplate();
		row.setTestCode(rs.getString(1));
		row.setStdCode(rs.getString(2));
		// Description and list position are assigned directly, skipping setColumn; the code
		// setters trim, and a NULL display code becomes "REPEAT".
		row.description = rs.getString(3);
		// A NULL column gives null, which validateFields would refuse on the next save.
		row.listPosition = (Integer) rs.getObject(4);
		row.setDisplayCode(rs.getString(5));
		// Records the key as read, so a later update or delete finds this row even after stdCode
		// changes.
		row.originalStdCode = row.stdCode;
		// Reset after the setters above, which mark the row edited, so freshly loaded rows count
		// as clean.
		row.isNew = false;
		row.isEdited = false;
		items.add(row);
	    }
	    rs.close();
	    ps.close();
	} catch (SQLException ex)
	{
	    logger.error(ex);
	}
	return items;
    }

    public String getLastErrorMessage()
    {
	return message;
    }

    public String getStdCode()
    {
	if (stdCode == null)
	    return null;
	return stdCode.trim();
    }

    public boolean isNew()
    {
	return isNew;
    }

    void setNew(boolean b)
    {
	isNew = b;
    }

    public Object getColumn(int columnIndex)
    {
	if (columnIndex == 0)
	    return testID;
	if (columnIndex == 1)
	    return getStdCode();
	if (columnIndex == 2)
	    return description;
	if (columnIndex == 3)
	    return listPosition;
	if (columnIndex == 4)
	    return displayCode;
	return null;
    }

    /**
     * Column 3 takes any Number and keeps its int value, so a Long 5 is stored as 5; null is
     * refused with a message, and an unknown column returns false.
     */
    protected boolean setColumn(int aColumn, Object value)
    {
	if (aColumn == 0)
	    return setTestCode((String) value);
	if (aColumn == 1)
	    return setStdCode((String) value);
	if (aColumn == 2)
	{
	    description = (String) value;
	    isEdited = true;
	    return true;
	}
	if (aColumn == 3)
	{
	    if (value == null)
	    {
		message = "List position numbers must be entered.";
		return false;
	    }
	    listPosition = ((Number) value).intValue();
	    isEdited = true;
	    return true;
	}
	if (aColumn == 4)
	    return setDisplayCode((String) value);
	return false;
    }

    protected boolean setTestCode(String value)
    {
	// Null or blank input is refused and leaves testID as it was.
	if (value != null && !value.trim().isEmpty())
	{
	    testID = value.trim();
	    isEdited = true;
	    return true;
	}
	return false;
    }

    private boolean setStdCode(String value)
    {
	if (value == null)
	    return false;
	stdCode = value.trim();
	isEdited = true;
	return true;
    }

    /**
     * Null or blank becomes "REPEAT", as for QC codes.
     */
    private boolean setDisplayCode(String value)
    {
	if (value == null || value.trim().isEmpty())
	    displayCode = "REPEAT";
	else
	    displayCode = value.trim();
	isEdited = true;
	return true;
    }

    private boolean validateFields()
    {
	// Rules run in order and stop at the first failure; the underscore ban applies only to the
	// standards code.
	if (testID == null || testID.trim().isEmpty())
	{
	    message = "You must enter a test code.";
	    return false;
	}
	if (stdCode == null || stdCode.trim().isEmpty())
	{
	    message = "You must enter a standards code.";
	    return false;
	}
	if (stdCode.trim().length() > 10)
	{
	    message = "Codes must be no more than 10 characters in length.";
	    return false;
	}
	if (stdCode.contains("_"))
	{
	    message = "Codes must NOT contain underscore (_) characters.";
	    return false;
	}
	// Length is measured after trimming.
	if (description != null && description.trim().length() > 80)
	{
	    message = "Description must be no more than 80 characters in length.";
	    return false;
	}
	if (listPosition == null)
	{
	    message = "List position numbers must be entered.";
	    return false;
	}
	message = "";
	return true;
    }

    public boolean update()
    {
	if (isNew)
	    return insert();
	if (!isEdited)
	    return true;
	if (!validateFields())
	    return false;
	// std_code is set from the current value while the row is found by originalStdCode, so
	// renaming S1 to S2 rewrites the row stored as S1; test_id appears only in the WHERE and is
	// not changed.
	return execute("update std_codes_template set std_code = ?, description = ?, list_position = ?, display_code = ? where test_id = ? and std_code = ?",
		stdCode, description, listPosition, displayCode, testID, originalStdCode);
    }

    public boolean insert()
    {
	if (!validateFields())
	    return false;
	// Values follow the column order of insertSQL.
	return execute(insertSQL, testID, stdCode, description, listPosition, displayCode);
    }

    public boolean delete()
    {
	// Keyed on originalStdCode, so a code edited but not yet saved still deletes the stored row.
	return execute("delete from std_codes_template where test_id = ? and std_code = ?", testID, originalStdCode);
    }

    /**
     * Runs one statement that must touch exactly one row; on success the stored key follows the
     * code and the row is clean.
     */
    private boolean execute(String sql, Object... values)
    {
	try
	{
	    PreparedStatement ps = Common.getConnection().prepareStatement(sql);
	    for (int i = 0; i < values.length; i++)
		ps.setObject(i + 1, values[i]);
	    // Any count other than one, such as zero for a row already gone, returns false with "No
	    // rows updated." and leaves the flags and key as they were, even though the statement has
	    // run.
	    int affectedRows = ps.executeUpdate();
	    ps.close();
	    if (affectedRows == 1)
	    {
		// Keeps the WHERE key of the next update or delete in step with the code just written.
		originalStdCode = stdCode;
		isNew = false;
		isEdited = false;
		message = "";
		return true;
	    }
	    message = "No rows updated.";
	    return false;
	} catch (SQLException ex)
	{
	    logger.error(ex);
	    message = ex.getMessage();
	    return false;
	}
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
	// Shallow, but every field is a primitive, String or Integer, so the copy shares nothing
	// mutable.
	return super.clone();
    }
}
