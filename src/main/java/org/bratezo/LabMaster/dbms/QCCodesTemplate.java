/*
 * Maps one row of the qc_codes_template table, keyed by test and QC code, to an object and back.
 * Static finders join selectSQL, a where clause and a sort order, run the result through one
 * shared SQLWrapper, and turn each returned row into an instance through create. Setters change
 * fields and raise isEdited. update, insert and delete validate first, then write to the main
 * connection. Only when that write succeeds and mirroring is enabled do they repeat the same
 * statement on the mirror connection. originalQCCode keeps the key as last loaded or saved, so a
 * row whose code was changed can still find its stored record.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;

public class QCCodesTemplate implements Cloneable
{
    /**
     * True for rows made in the grid but not yet stored; update() sends such rows to insert()
     * instead of issuing an UPDATE.
     */
    private boolean isNew = false;
    private static Logger logger = Logger.getLogger(QCCodesTemplate.class.getName());
    /**
     * Holds the last failure text for the caller to show; it is set to empty after each successful
     * write or validation.
     */
    private String message = "";

    public static int[] getColumnWidths()
    {
	return new int[]{60,200,80,80};
    }

    public static String getDefaultSortOrder()
    {
	return " order by test_id, qc_code";
    }

    public static String getReportSortOrder()
    {
	return " order by test_id, list_position";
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

    /**
     * Raised by every setter that accepts a value and cleared after a load or a successful write;
     * while it is false, update() returns true without touching the database.
     */
    private boolean isEdited = false;
    /**
     * Shared by all instances and by every static finder; each lookup sets its connection again
     * before running its query.
     */
    protected static SQLWrapper query = new SQLWrapper();
    private boolean DEBUG = true;
    private String testID;
    private String qc_code;
    private String description;
    private Integer listPosition;
    private String displayCode;
    /**
     * The key as last loaded or saved. The where clause of update and delete uses this value
     * rather than qc_code, so a row whose code was edited still matches its old database record.
     */
    private String originalQCCode = null;
    /**
     * Choices offered for display_code; the select*CodesForTest finders compare against these same
     * literals.
     */
    public static String[] positionCodes = {"START","END","START/END","REPEAT","ALL","NEVER"};
    private static String[] columnNames = {"Test ID","Code","Description","List Pos.","Display"};
    private static Class[] columnClasses = {String.class, String.class, String.class, Integer.class, String.class};
    /**
     * This column order fixes the indexes that create reads: 0 test, 1 code, 2 description, 3
     * position, 4 display code.
     */
    private static String selectSQL = "select test_id, qc_code, description, list_position, display_code from qc_codes_template";

    private static String [] createTableSQL =
    {
	"create table qc_codes_template (test_id char(10) not null, qc_code char(10) not null, description varchar(80), " +
	"list_position integer not null, display_code char(10), primary key (test_id, qc_code))"
    };

    public static String [] getCreateTableSQL()
    {
	return createTableSQL;
    }

    private static String [] createIndexSQL =
    {
    };

    public static String [] getCreateIndexSQL()
    {
	return createIndexSQL;
    }

    private static String insertSQL = "insert into qc_codes_template( test_id, qc_code, description, list_position, display_code) values (?,?,?,?,?)";

    public static String getInsertSQL()
    {
	return insertSQL;
    }
    public static String getUpdateSQL()
    {
	// Parameters 1 to 4 carry the new values and 5 and 6 the key. qc_code can change through this
	// statement, but test_id cannot.
	return "update qc_codes_template  set qc_code = ?,\n description = ?,\n list_position = ?,\n display_code = ?\n where test_id = ? and qc_code = ?";
    }

    public static String getDeleteSQL()
    {
	return "delete from qc_codes_template where test_id = ? and qc_code = ?";
    }

    public static String getSelectSQL()
    {
	return selectSQL;
    }

    public  static String getTableName()
    {
	return "qc_codes_template";
    }

    /**
     * Returns the first matching row, or null when there is none. The loop returns on its first
     * pass, so at most one object is built, and the primary key allows at most one match anyway.
     */
    public static QCCodesTemplate selectByID(String test, String code)
    {
	String sql = selectSQL + " where test_id = " + StringUtilities.quoteString(test) + " and qc_code = " + StringUtilities.quoteString(code);
	query.setConnection(Common.getConnection());
	query.executeQuery(sql);
	Vector dataSet = query.getData();
	if(dataSet != null)
	{
	    for(int i = 0 ; i < dataSet.size() ; i++)
	    {
		Vector currentRow = (Vector)dataSet.elementAt(i);
		QCCodesTemplate row = new QCCodesTemplate();
		row.create(currentRow);
		return row;
	    }
	}
	return null;
    }

    public String getLastErrorMessage()
    {
	return message;
    }

    public boolean delete()
    {
	try
	{
	    PreparedStatement ps = 
		    Common.getConnection().prepareStatement(getDeleteSQL());
	    boolean OK = doDelete(ps, true);
	    // The mirror delete runs only after the main delete removed exactly one row, and its own
	    // result is ignored.
	    if(OK && Common.isDataMirroringEnabled())
	    {
		PreparedStatement mirrorSQL =
			Common.getMirrorConnection().prepareStatement(getDeleteSQL());
		doDelete(mirrorSQL, false);
		mirrorSQL.close();
	    }
	    ps.close();
	    return OK;
	} catch (SQLException ex)
	{
	    logger.error(ex);
	    return false;
	}
    }


    public String getQCCode()
    {
	if(qc_code == null)
	    return null;
	return qc_code.trim();
    }


    /**
     * Deletes by testID and originalQCCode and succeeds only when exactly one row goes. On a zero
     * count it shows a dialog for the main database but stays silent for the mirror.
     */
    private boolean doDelete(PreparedStatement psql, boolean isMaster)
    {
	try
	{
    		psql.setString(1, testID);
		psql.setString( 2, originalQCCode);
		int affectedRows = psql.executeUpdate();
		if (affectedRows == 1)
		{
		    isNew = false;
		    isEdited = false;
		    message = "";
		    return true;
		}
		else if(isMaster)
		{
		    Common.showMessage("Delete Failure",
			"Delete of row failed.");
		}
		return false;
	} catch (SQLException ex)
	{
	    logger.error(ex);
	    message = ex.getMessage();
	    return false;
	}
    }

    /**
     * Returns raw field values in columnNames order for the table model. qc_code comes back
     * untrimmed here, unlike getQCCode.
     */
    public Object getColumn(int columnIndex)
    {
	if(columnIndex == 0)
	    return testID;
	if(columnIndex == 1)
	    return qc_code;
	if(columnIndex == 2)
	    return description;
	if(columnIndex == 3)
	    return listPosition;
	if(columnIndex == 4)
	    return getDisplayCode();
	else
	    return null;
    }

    /**
     * Unlike the String overload, this one accepts null and clears the code.
     */
    public boolean setQCCode(Object value)
    {
	if(value == null)
	{
	    qc_code = null;
	    isEdited = true;
	    return true;
	}
	else if(value instanceof String)
	{
	    setQCCode((String)value);
	    isEdited = true;
	    return true;
	}
	return false;
    }

    public boolean isNew()
    {
	return isNew;
    }

    /**
     * Dispatches a grid edit by column index. Column 1 casts to String, so Java picks
     * setQCCode(String), which refuses null. Column 2 passes the Object, so setDescription(Object)
     * accepts null and clears the field.
     */
    protected boolean setColumn(int aColumn, Object value)
    {
	if(aColumn == 0)
	{
	    return setTestCode((String) value);
	}
	else if(aColumn == 1)
	{
	    return setQCCode((String) value);
	}
	else if(aColumn == 2)
	{
	    return setDescription(value);
	}
	else if(aColumn == 3)
	{
	    return setListPosition((Number) value);
	}
	else if(aColumn == 4)
	{
	    return setDisplayCode((String) value);
	}
	else
	{
	    return false;
	}
    }



    protected boolean setDescription(Object value)
    {
	if(value == null)
	{
	    description = null;
	    isEdited = true;
	    return true;
	}
	else if(value instanceof String)
	{
	    setDescription((String) value);
	    isEdited = true;
	    return true;
	}
	return false;
    }



    protected boolean setDisplayCode(String value)
    {
	// A null or blank value becomes REPEAT, so this setter never leaves the display code empty.
	// Other values are trimmed, so ' START ' is stored as START.
	if(value == null)
	{
	    displayCode = "REPEAT";
	    isEdited = true;
	    return true;
	}
	else if(value.trim().isEmpty())
	{
	    displayCode = "REPEAT";
	    isEdited = true;
	    return true;
	}
	else
	{
	    displayCode = value.trim();
	    isEdited = true;
	    return true;
	}
    }

    void setNew(boolean b)
    {
	isNew = b;
    }

    /**
     * The order of these checks matters. New rows go to insert. Unedited rows report success
     * without a query. Invalid rows fail with message set before any statement is prepared.
     */
    public boolean update()
    {
	if(isNew)
	    return insert();
	if(!isEdited)
	    return true;
	if(!validateFields())
	    return false;
	try
	{
	    PreparedStatement ps =
		    Common.getConnection().prepareStatement(getUpdateSQL());
	    // doUpdate on the main database moves originalQCCode to the new code, so the old key is
	    // saved here and put back for the mirror. For example, renaming QC1 to QC2 updates the
	    // mirror row where qc_code = QC1, and then originalQCCode returns to QC2.
	    String key = originalQCCode;
	    boolean updateOK = doUpdate(ps, true);
	    if(updateOK && Common.isDataMirroringEnabled())
	    {
		PreparedStatement mirrorSQL =
			Common.getMirrorConnection().prepareStatement(getUpdateSQL());
		originalQCCode = key;
		doUpdate(mirrorSQL, false);
		originalQCCode = qc_code;
		mirrorSQL.close();
	    }
	    ps.close();
	    return updateOK;
	} catch (SQLException ex)
	{
	    logger.error(ex);
	    message = ex.getMessage();
	    return false;
	}
    }

    /**
     * Binds the new values, then the key. Unboxing listPosition relies on update having passed
     * validateFields. When exactly one row is affected, the stored key follows the new code and
     * the edit flags clear; otherwise message explains the failure.
     */
    private boolean doUpdate(PreparedStatement psql, boolean isMaster)
    {
	try
	{
	    psql.setString( 1, qc_code);	
	    psql.setString( 2, description);	
	    psql.setInt( 3, listPosition);	
	    psql.setString( 4, displayCode);	
		psql.setString( 5, testID);
	    psql.setString( 6, originalQCCode);
	    int affectedRows = psql.executeUpdate();
	    if (affectedRows == 1)
	    {
		originalQCCode = qc_code;
		isNew = false;
		isEdited = false;
		message = "";
		return true;
	    }
	    else
	    {
		message = "No rows updated.";
		return false;
	    }
	} catch (SQLException ex)
	{
	    logger.error(ex);
	    message = ex.getMessage();
	    return false;
	} catch (Exception ex)
	{
	    logger.error(ex);
	    message = ex.getMessage();
	    return false;
	}
    }


    /**
     * Fills the object from one result row in selectSQL column order. The flags are reset last
     * because each setter raises isEdited. A null display code from the database becomes REPEAT
     * through setDisplayCode.
     */
    private void create(Vector currentRow)
    {
	setTestCode((String) currentRow.elementAt(0));
	setQCCode((String) currentRow.elementAt(1));
	setDescription((String) currentRow.elementAt(2));
	setListPosition((Number) currentRow.elementAt(3));
	setDisplayCode((String) currentRow.elementAt(4));
	originalQCCode = qc_code;
	isNew = false;
	isEdited = false;
    }



    /**
     * Stores the code untrimmed. A null value is refused and leaves the field unchanged.
     */
    public boolean setQCCode(String string)
    {
	if(string != null)
	{
	    qc_code = string;
	    isEdited = true;
	    return true;
	}
	else
	    return false;
    }
    public void setDescription(String string)
    {
	description = string;
	isEdited = true;
    }

    public String getDescription()
    {
	if(description == null)
	    return null;
	return description.trim();
    }

    public static ArrayList<QCCodesTemplate> selectAllActiveCodes()
    {
	// Treats rows with a null display code as active, while excluding the value 'NEVER'.
	return doSelect(selectSQL + " where display_code is null or  display_code != 'NEVER'"+ getDefaultSortOrder());
    }

    /**
     * Unlike selectAllActiveCodes, no is-null test is added here. Under SQL comparison rules, a
     * row whose display_code is null fails != 'NEVER' and is left out.
     */
    public static ArrayList<QCCodesTemplate> selectActiveCodesForTest(String test)
    {
	return doSelect(selectSQL + " where test_id = " + StringUtilities.quoteString(test) + " and display_code != 'NEVER'" + getDefaultSortOrder());
    }

    public static ArrayList<QCCodesTemplate> selectAllCodesForTest(String test)
    {
	return doSelect(selectSQL + " where test_id = " + StringUtilities.quoteString(test) + getDefaultSortOrder());
    }

    /**
     * The start, end and repeat finders sort by list_position, and each one also takes ALL rows. A
     * START/END row appears in both the start list and the end list.
     */
    public static ArrayList<QCCodesTemplate> selectStartCodesForTest(String test)
    {
	return doSelect(selectSQL + " where test_id = " + StringUtilities.quoteString(test) + " and (display_code = 'START/END' or display_code = 'START' or display_code = 'ALL')" + getReportSortOrder());
    }

    public static ArrayList<QCCodesTemplate> selectEndCodesForTest(String test)
    {
	return doSelect(selectSQL + " where test_id = " + StringUtilities.quoteString(test) + " and (display_code = 'START/END' or display_code = 'END' or display_code = 'ALL')" + getReportSortOrder());
    }

    public static ArrayList<QCCodesTemplate> selectRepeatCodesForTest(String test)
    {
	return doSelect(selectSQL + " where test_id = " + StringUtilities.quoteString(test) + " and (display_code = 'REPEAT' or display_code = 'ALL')" + getReportSortOrder());
    }

    /**
     * Always returns a list, which is empty when the wrapper yields no data, so callers need no
     * null check.
     */
    private static ArrayList<QCCodesTemplate> doSelect(String sql)
    {
	ArrayList<QCCodesTemplate> items = new ArrayList<QCCodesTemplate>();
	query.setConnection(Common.getConnection());
	query.executeQuery(sql);
	Vector dataSet = query.getData();
	if(dataSet != null)
	{
	    for(int i = 0 ; i < dataSet.size() ; i++)
	    {
		Vector currentRow = (Vector)dataSet.elementAt(i);
		QCCodesTemplate row = new QCCodesTemplate();
		row.create(currentRow);
		items.add(row);
	    }
	}
	return items;
    }

    public static ArrayList<QCCodesTemplate> selectAll()
    {
	return doSelect(selectSQL + getDefaultSortOrder());
    }

    public Object clone() throws CloneNotSupportedException
    {
	return super.clone();
    }

    /**
     * Validates first, then inserts on the main connection. The row is copied to the mirror only
     * when the main insert succeeded, and the mirror result is not reported.
     */
    public boolean insert()
    {
	if(!validateFields())
	    return false;
	try
	{
	    PreparedStatement ps =
		    Common.getConnection().prepareStatement(getInsertSQL());
	    boolean insertOK = doInsert(ps, true);
	    if(insertOK && Common.isDataMirroringEnabled())
	    {
		PreparedStatement mirrorSQL =
			Common.getMirrorConnection().prepareStatement(getInsertSQL());
		doInsert(mirrorSQL, false);
		mirrorSQL.close();
	    }
	    ps.close();
	    return insertOK;
	} catch (SQLException ex)
	{
	    logger.error(ex);
	    message = ex.getMessage();
	    return false;
	}
    }


    /**
     * Checks run in order and stop at the first failure, leaving its text in message. The 10- and
     * 80-character limits match the char(10) and varchar(80) columns, and codes containing an
     * underscore are refused.
     */
    private boolean validateFields()
    {
	if(testID == null)
	{
	    message = "You must enter a test code.";
	    return false;
	}
	if(testID.trim().isEmpty())
	{
	    message = "You must enter a test code.";
	    return false;
	}
	if(qc_code == null)
	{
	    message = "You must enter a QC code.";
	    return false;
	}
	if(qc_code.trim().isEmpty())
	{
	    message = "You must enter a QC code.";
	    return false;
	}
	if(qc_code.trim().length() > 10)
	{
	    message = "Codes must be no more than 10 characters in length.";
	    return false;
	}
	if(qc_code.contains("_"))
	{
	    message = "Codes must NOT contain uderscore (_) characters.";
	    return false;
	}
	if(description != null && description.trim().length() > 80)
	{
	    message = "Description must be no more than 80 characters in length.";
	    return false;
	}
	if(listPosition == null)
	{
	    message = "List position numbers must be entered.";
	    return false;
	}
	if(displayCode != null && !displayCode.trim().isEmpty())
	{

	}
	message = "";
	return true;
    }


    /**
     * On success the inserted code becomes the stored key, so later updates and deletes find this
     * row.
     */
    private boolean doInsert(PreparedStatement psql, boolean isMaster)
    {
	try
	{
		psql.setString( 1, testID);
	    psql.setString( 2, qc_code);	
	    psql.setString( 3, description);	
	    // validateFields has refused a row without a list position, so this unboxing cannot throw.
	    psql.setInt( 4, listPosition);
	    psql.setString( 5, displayCode);
	    int affectedRows = psql.executeUpdate();
	    if (affectedRows == 1)
	    {
		originalQCCode = qc_code;
		isNew = false;
		isEdited = false;
		message = "";
		return true;
	    }
	    else if(isMaster)
	    {
		Common.showMessage("Insert Failure",
			"Insert of row failed.");
	    }
	    return false;
	} catch (SQLException ex)
	{
	    logger.error(ex);
	    message = ex.getMessage();
	    return false;
	}
    }


    public String getDisplayCode()
    {
	return displayCode;
    }

    /**
     * Trims the value and accepts only non-blank input. A null or blank test is refused and the
     * old value is kept.
     */
    protected boolean setTestCode(String value)
    {
	if(value != null && ! value.trim().isEmpty())
	{
	    testID = value.trim();
	    isEdited = true;
	    return true;
	}
	else
	    return false;
    }


    public Integer getListPosition()
    {
	return listPosition;
    }

    /**
     * Any Number is narrowed with intValue, so 3.7 is stored as 3. A null value is refused and
     * message is set.
     */
    private boolean setListPosition(Number number)
    {
	if(number != null)
	{
	    listPosition = number.intValue();
	    isEdited = true;
	    return true;
	}
	else
	{
	    message = "List position numbers must be entered.";
	    return false;
	}
    }
}
