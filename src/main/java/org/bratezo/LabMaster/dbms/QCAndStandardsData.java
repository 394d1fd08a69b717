/*
 * Maps one row of qc_and_std_data, keyed by test id, data type and sequence number, to a Java
 * object. It also holds the static SQL and column metadata used to create the table and to drive a
 * table model. Static select methods run a query through one shared SQLWrapper and build each row
 * object with create(). Each row remembers the key it was loaded or saved with, so update() can
 * find the stored row after its key fields are edited. insert(), update() and delete() report
 * failure through lastErrorMessage.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;

/**
 *  Container class for row from qc_and_std_data table
 *
 */

public class QCAndStandardsData implements Cloneable
{
    private static Logger logger = Logger.getLogger(QCAndStandardsData.class.getName());

    private String testID = null;         // test identifier
    private String dataType = null;       // type of this row
    private Integer sequenceNumber = null;        // sequence number within this dataType
    private String description = null;        // description of this QC or Sd value
    private Double dataValue = null;

    // key values of the row as stored in the database
    private String origTestID = null;
    private String origDataType = null;
    private Integer origSequenceNumber = null;

    /**
     * Cleared by create() and by a successful insert(); update() checks it to decide whether the
     * remembered key must be taken from the current fields first.
     */
    private boolean isNew = true; // row not yet inserted
    /**
     * Set by setColumn() and cleared only by a successful update(); the plain setters and insert()
     * leave it alone.
     */
    private boolean isRowChanged = false;  // set true if some field changed

    /**
     * Null after the last insert, update or delete succeeded; otherwise holds the SQLException
     * message or a fixed fallback text.
     */
    private String lastErrorMessage = null;

    /**
     * At most three fraction digits and no grouping, e.g. 12.5 formats as "12.5" and 1.23456 as
     * "1.235".
     */
    private DecimalFormat numberFormatter = new DecimalFormat("#####.###");

    /**
     * static variables used for database creation and access
     */

    protected static SQLWrapper query = new SQLWrapper();

    /**
     * Column order here must match the elementAt indexes in create(): 0 test_id, 1 datatype, 2
     * seqnumber, 3 description, 4 datavalue.
     */
    private static String selectSQL = "select test_id,\n"
                                      +" datatype,\n"
                                      +" seqnumber,\n"
                                      +" description,\n"
                                      +" datavalue\n"
                                      +" from qc_and_std_data";

    public static String getDefaultSortOrder()
    {
      // Positional sort on test_id, datatype, seqnumber; the leading space lets it be appended
      // straight after selectSQL.
      return " order by 1,2,3";
    }


    private static String[] createTableSQL = {
        "create table qc_and_std_data \n " +
        " (\n" +
        "test_id char(10) not null ,\n" +
        "datatype char(1) not null ,\n" +
        "seqnumber smallint not null ,\n" +
        "description char(20) not null ,\n" +
        "datavalue decimal(10,3) not null \n " +
        " )\n"};

   /**
    * The unique index on the three key columns matches the key used in the where clauses of
    * update() and delete().
    */
   private static String[] createIndexSQL = {
       "create unique index qc_std_pk on qc_and_std_data(test_id,datatype,seqnumber)"};


    private static String insertSQL = "insert into qc_and_std_data(test_id,\n" +
        "datatype,\n" +
        "seqnumber,\n" +
        "description,\n" +
        "datavalue\n" +
        ") values (?,?,?,?,?)";

    /**
       * variables for TableModel
       *
       */


    private static String[] columnNames = {"Test ID",
                                           "Data Type",
                                           "Seq. No.",
                                           "Description",
                                           "Value"};

    /**
     * Indexes line up with columnNames and with the branches of getColumn() and setColumn().
     */
    private static Class[] columnTypes = {String.class,
                                          String.class,
                                          Integer.class,
                                          String.class,
                                           Double.class};

    private static boolean[] isEditable = {true,
                                           true,
                                           true,
                                           true,
                                           true};


    public static String[] getColumnNames()
  {
    // this table has columns 0..4  (as above)
    return columnNames;
  }


  public static Class[] getColumnClasses()
  {
    return columnTypes;
  }

  public static String getColumnName(int column)
  {
    // The null check covers only null entries; an index outside 0..4 throws
    // ArrayIndexOutOfBoundsException before it is reached.
    if (columnNames[column] != null)
      return columnNames[column];
    else
      return "";
  }

  public static Class getColumnClass(int column)
  {
    return columnTypes[column];
  }

  public static boolean isEditable(int column)
  {
    return isEditable[column];
  }

  public static int getColumnCount()
  {
    return columnNames.length;
  }


  /**
   * Constructor
   */

  public QCAndStandardsData()
  {

  }

  /**
   * database creation data getter
   * @return String[]
   */

  public static String[] getCreateTableSQL()
  {
    return createTableSQL;
  }

  /**
 * database creation data getter
 * @return String[]
 */

public static String[] getCreateIndexSQL()
{
  return createIndexSQL;
}

/**
 * database creation data getter
 * @return String
 */

public static String getInsertSQL()
{
  return insertSQL;
}

/**
 * database access default select SQL getter
 * @return String
 */

public static String getSelectSQL()
{
  return selectSQL;
}


/**
 * database access data getter
 * @return String
 */

public static String getTableName()
{
  return "QC_AND_STD_DATA";
}





/**
 * insert this row into the QC and Standards data table
 * @return boolean
 */

  public boolean insert()
  {
    // Values are built into the SQL text rather than bound as parameters. A null sequenceNumber or
    // dataValue becomes the word null, which the not-null columns reject, so the insert fails and
    // sets lastErrorMessage.
    String sql = "insert into qc_and_std_data(test_id,"
                 + "datatype,"
                 + "seqnumber,"
                 + "description,"
                 + "datavalue)"
                 + " values"
                 + " ("
                 + StringUtilities.quoteString(testID)   + " , "
                 + StringUtilities.quoteString(dataType) + " , "
                 + sequenceNumber                        + " , "
                 + StringUtilities.quoteString(description) + " , "
                 + dataValue + ")";

    logger.debug ("insert: executing '" + sql + "'");
    boolean OK = Common.executeSQL(sql);

    if (OK)
    {
        // Once stored, the current key becomes the remembered key, so a later update() targets
        // this row.
        isNew = false;
        rememberKey();
        lastErrorMessage = null;
    }
    else
    {
      // retrieve error information
      SQLException sex = Common.getSQLException();
      // Common may hold no SQLException for the failure, so a fixed message stands in.
      if (sex != null)
          lastErrorMessage = sex.getMessage();
      else
            lastErrorMessage = "Undefined insert problem!";
    }

    return OK;
  }

  public boolean update()
  {
      // A row never loaded or inserted has no remembered key; copying the current fields makes the
      // where clause match on its own values.
      if (isNew)
          rememberKey();

      // Sets every column, key columns included, but finds the row by the key remembered at load
      // or last save. Example: a row loaded as test_id 'T1' and edited to 'T2' is updated where
      // test_id = 'T1'.
      String sql =
              "update qc_and_std_data set "
              + "test_id = " + StringUtilities.quoteString(testID) + " , "
              + "datatype = " + StringUtilities.quoteString(dataType) + " , "
              + "seqnumber = " + sequenceNumber + " , "
              + "description = " + StringUtilities.quoteString(description) + " , "
              + "datavalue = " + dataValue + " "
              + "where " +
              "test_id = " + StringUtilities.quoteString(origTestID) + " and " +
              "datatype = " + StringUtilities.quoteString(origDataType) + " and " +
              "seqnumber = " + origSequenceNumber;

      logger.debug("update: executing '" + sql + "'");
      boolean OK = Common.executeSQL(sql);

      if (OK)
      {
          isRowChanged = false;
          // The new key values become the lookup key for the next update().
          rememberKey();
          lastErrorMessage = null;
      }
      else
      {
          // encountered some error
          SQLException sex = Common.getSQLException();
          if (sex != null)
              lastErrorMessage = sex.getMessage();
          else
              lastErrorMessage = "Undefined update problem!";
      }
      return OK;
  }


  /**
   * delete this row from the QC and Standards data table
   * @return boolean
   */

  public boolean delete()
  {
      // Matches on the current key fields, not the remembered origKey values.
      String sql = "delete from qc_and_std_data where " +
                   "test_id = " + StringUtilities.quoteString(testID)   + " and " +
                   "datatype = " + StringUtilities.quoteString(dataType) + " and " +
                   "seqnumber = " + sequenceNumber;

      logger.debug("QualityAndStandards: delete: executing '" + sql + "'");
      boolean OK = Common.executeSQL(sql);

      if (OK)
      {
          // successful delete - reset error message
          lastErrorMessage = null;
      }
      else
      {
          // encountered some error
          SQLException sex = Common.getSQLException();
          if (sex != null)
              lastErrorMessage = sex.getMessage();
          else
              lastErrorMessage = "Undefined delete problem!";
      }
      return OK;
  }


  public static ArrayList<QCAndStandardsData> selectByTestIDAndDataType(String ID, String type)
  {
      // Both arguments are trimmed before quoting, so a null ID or type throws
      // NullPointerException. The trailing order by replaces the default sort order.
      String sql =
              getSelectSQL()
              + " where test_id = "
              + StringUtilities.quoteString(ID.trim())
              + " and DataType = "
              + StringUtilities.quoteString(type.trim())
              + " order by seqnumber";
      return doSelect(sql);
  }


  public static ArrayList<QCAndStandardsData> selectByTestID(String ID)
  {
      String sql =
              getSelectSQL()
              + " where test_id = "
              + StringUtilities.quoteString(ID.trim())
              + " order by seqnumber";
      return doSelect(sql);
  }

  /**
   * Shared by all select methods. It always returns a list, empty when the query yields no data
   * set.
   */
  private static ArrayList<QCAndStandardsData> doSelect(String sql)
  {
      ArrayList<QCAndStandardsData> items = new ArrayList<QCAndStandardsData>();

      // prepare for SQL execution
      query.setConnection(Common.getConnection());

      // execute SELECT query
      query.executeQuery(sql);

      // Each element is itself a Vector holding one result row in selectSQL column order.
      Vector dataSet = query.getData();

      if (dataSet != null)
      {
          Vector currentRow;

          for (int i = 0;  i < dataSet .size();  i++)
          {
              // select next row from current dataSet
              currentRow = (Vector) dataSet .elementAt(i);

              // instantiate a new QCAndStandardsData
              QCAndStandardsData row = new QCAndStandardsData();
              // create() marks the row as stored and records its key, ready for update() or
              // delete().
              row.create(currentRow);
              items.add(row);
          }
      }

      return items;
  }


  /**
   * Select all rows from database, in default sort order
   */

  public static ArrayList<QCAndStandardsData> selectall()
  {
      return doSelect(getSelectSQL() + getDefaultSortOrder());
  }


  /**
   * create a QCAndStandardsData  from current row in table
   * @param currentRow Vector
   */

  public void create(Vector currentRow)
  {
      setTestCode ((String)currentRow .elementAt(0));
      setDataType ((String)currentRow .elementAt(1));
      // Columns 2 and 4 are read as Number so whatever numeric type the driver returns is
      // converted to Integer or Double.
      setSequenceNumber((Number)currentRow .elementAt(2));
      setDescription((String)currentRow .elementAt(3));
      setDataValue((Number)currentRow .elementAt(4));
      // Rows built from query results already exist in the database, so later saves go through
      // update() rather than insert().
      isNew = false;
      rememberKey();
  }

  /**
   * Snapshot of the key used in update()'s where clause; taken after load, insert and successful
   * update.
   */
  private void rememberKey()
  {
      origTestID = testID;
      origDataType = dataType;
      origSequenceNumber = sequenceNumber;
  }


  /**
   * query method
   * @return boolean
   */

  public boolean isNew()
  {
      return isNew;
  }


  /**
   * query method
   * @return boolean
   */

  public boolean isChanged()
  {
      return isRowChanged;
  }


  /**
   * getter methods for each column
   *
   * @param col int
   * @return Object
   */

  public Object getColumn(int col)
  {
      // Column indexes follow columnNames; any other index yields null.
      if (col == 0)
          return getTestCode();
      else if (col == 1)
          return getDataType();
      else if (col == 2)
          return getSequenceNumber();
      else if (col == 3)
          return getDescription();
      else if (col == 4)
          return getDataValue();
      else
          return null;
  }

  /**
   * setter methods for each column
   *
   * @param val Object
   * @param col int
   */

  public void setColumn(Object val, int col)
  {
      // Column 2 accepts any Number while column 4 requires a Double, as the cast shows.
      if (col == 0)
          setTestCode ( (String) val);
      else if (col == 1)
          setDataType ( (String) val);
      else if (col == 2)
          setSequenceNumber ( (Number) val);
      else if (col == 3)
          setDescription ( (String) val);
      else if (col == 4)
          setDataValue ( (Double) val);
      else
          System.err.println("Test: setColumn: column " + col + " is out of range!");

      // Reached after every branch, including the out-of-range one.
      isRowChanged = true;
  }


  /**
   * setTestCode
   *
   * @param test String
   */

  public void setTestCode(String test)
  {
      testID = test;
  }

  public String getTestCode()
  {
      return testID;
  }

  /**
   * setDataType
   *
   * @param type String
   */

  public void setDataType(String type)
  {
      dataType = type;
  }

  public String getDataType()
  {
      return dataType;
  }

  public Double getDataValue()
  {
      return dataValue;
  }

  /**
   * return data value formatted as string, with any decimal points replaced by "_"
   * ascii code 95
   * @return String
   */

  public String getDataValueAsString()
  {
      String formattedValue = null;

      if (dataValue !=  null)
      {
          formattedValue = numberFormatter .format(dataValue);

          // With a locale whose decimal separator is a dot, 12.5 becomes "12_5". A whole value
          // such as 3.0 formats as "3" and is left unchanged.
          if (formattedValue.contains("."))
              formattedValue = formattedValue.replace(".", "_");
      }

      return formattedValue;
  }

  public void setDescription(String s)
  {
      description = s;
  }

  public String getDescription()
  {
      return description;
  }

  public void setSequenceNumber(Integer seq)
  {
      sequenceNumber = seq;
  }

  /**
   * Setter for sequence number
   * @param seq Number
   */

  public void setSequenceNumber(Number seq)
  {
      // Null is kept as null; other values are truncated by intValue(), e.g. 2.7 becomes 2.
      if (seq == null)
          sequenceNumber = null;
      else
          sequenceNumber = new Integer(seq .intValue());
  }

  public Integer getSequenceNumber()
  {
      return sequenceNumber;
  }

  public void setDataValue(Double val)
  {
      dataValue = val;
  }

  public void setDataValue(Number val)
  {
      // Null stays null; any other Number is widened with doubleValue(), e.g. Integer 4 becomes
      // 4.0.
      if (val == null)
          dataValue = null;
      else
          dataValue = new Double(val .doubleValue());
  }

  public Object clone()
  throws CloneNotSupportedException
  {
      // Object.clone copies field references, so the copy shares the same numberFormatter
      // instance.
      return super.clone ( );
  }

  /**
   * getter method
   * @return String
   */

  public String getLastErrorMessage()
  {
      return lastErrorMessage;
  }
}
