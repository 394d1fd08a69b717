/*
 * Maps one row of the patient_status table, a status code keyed to a description, and supplies the
 * SQL, column metadata and per-row persistence used by the status table model. Rows loaded by
 * selectAll come from doSelect and create, while rows added in the model start flagged as new.
 * update sends a new row to insert, and a successful insert clears the flag so later saves run the
 * update statement. Each insert, update and delete prepares its statement on the connection from
 * Common and reports failure by logging and returning false.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class PatientStatus
  implements Cloneable
{
  private static Logger logger = Logger.getLogger(PatientStatus.class.getName());
  /** SQL Query class - used to access the database */
  protected static SQLWrapper query = new SQLWrapper();
  private boolean isNewRow = false;
  private String statusCode;
  private String description;
  /**
   * The order here must match getColumn, setColumn and columnTypes: index 0 is the code and index
   * 1 the description.
   */
  private static String[]        columnNames =
  {
    "Code",
    "Description"
  };
  private static Class[]         columnTypes =
  {
    String.class,
    String.class
  };
  private static String          selectSQL =
    "select status_code,\n" +
    " status_info\n" +
    " from patient_status";
  private static String          defaultSortOrder =
    " order by status_code";
  private static String[]  createTableSQL =
    { "create table patient_status \n" +
      "  (\n" +
      "status_code char(10) not null ,\n" +
      "status_info char(50),\n" +
      "primary key (status_code)\n" +
      "  )\n",
      "create table patient_status \n" +
      "  (\n" +
      "status_code char(10) not null ,\n" +
      "status_info char(50),\n" +
      "primary key (status_code)\n" +
      "  )\n" };
  private static String[]        createIndexSQL =
  {
    "create unique index pat_status_pk on patient_status (status_code)"
  };
  private static String          insertSQL =
    "insert into patient_status(status_code,\n" +
    "status_info\n" +
    ") values (?,?)";
  private static String updateSQL =
    "update patient_status set status_info = ?\n" +
    " where status_code = ?\n";
  private static String deleteSQL =
("delete from patient_status " +
" where status_code = ?\n");

  public static String[] getCreateTableSQL()
  {
    return( createTableSQL);
  }

  public static String[] getCreateIndexSQL()
  {
    return( createIndexSQL);
  }

  public static String getInsertSQL()
  {
    return( insertSQL);
  }

  public static String getSelectSQL()
  {
    return( selectSQL);
  }

  public static String getTableName()
  {
    return( "PATIENT_STATUS");
  }

  /**
   * Return column name of requested column
   */
  public static String getColumnName( int column)
  {
    // Only indices at or past the end are guarded, logging and returning an empty string; a
    // negative index still throws.
    if ( column >= columnNames.length) {
      logger.error( "getColumnName: " + column + " outside col count!");
      return("");
    }
    if ( columnNames[ column ] != null)
      return( columnNames[ column ]);
    return( "");
  } // getColumnName()

  /**
   * Return column class of requested column
   */
  public static Class getColumnClass( int column)
  {
    // Unlike getColumnName there is no bounds check, so an out-of-range index throws.
    return( columnTypes[ column ]);
  } // getColumnClass()

  /**
   * Get report column count
   */
  public static int getColumnCount()
  {
    return( columnNames.length);
  } // getColumnCount()

  /**
   * Select ALL rows from the database table
   */
  public static ArrayList<PatientStatus> selectAll()
  {
    return( doSelect( selectSQL + defaultSortOrder));
  }

  /**
   * Do a select based on the sql provided and return the data
   */
  private static ArrayList<PatientStatus> doSelect( String SQL)
  {
    ArrayList<PatientStatus> set = new ArrayList<PatientStatus>();
    logger.debug( "Executing " + SQL);
    query.setConnection( Common.getConnection());
    query.executeQuery( SQL);
    Vector dataSet = query.getData();
    if ( dataSet != null) {
      for (int i = 0; i < dataSet.size(); i++) {
        Vector currentRow = (Vector) dataSet.elementAt( i);
        PatientStatus row = new PatientStatus();
        row.create( currentRow);
        set.add( row);
      }
    }
    if ( set.size() > 0)
      return( set);
    return( null);
  } // doSelect()

  /**
   * Clone ourself using default behaviour
   */
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  } // clone();

  /**
   * Get value of: statusCode
   */
  public String getStatusCode()
  {
    return( statusCode);
  }

  /**
   * Get value of: description
   */
  public String getDescription()
  {
    return( description);
  }

  /**
   * Get data value from the requested column
   */
  protected Object getColumn(int aColumn)
  {
    if ( aColumn == 0)
      return( statusCode);

    if ( aColumn == 1)
      return( description);
    return( null);
  } // getColumn()

  /**
   * The row is matched by its current statusCode alone; an SQLException is logged and yields
   * false.
   */
  public boolean delete()
  {
    try {
      PreparedStatement psql =
        Common.getConnection().prepareStatement(deleteSQL);
      // Set up prepared statement fields
      psql.setString( 1, statusCode);
      psql.executeUpdate();
      return( true);
    } catch (SQLException sexx) {
      logger.error(sexx);
      return( false);
    }
  }

  /**
   * Was this object instantiated to represent a new row?
   */
  public boolean isNew()
  {
    return( isNewRow);
  }

  /**
   * Casts the value to String, so a non-String value throws ClassCastException; an unknown column
   * returns false, which stops the model from firing a cell update.
   */
  boolean setColumn(int aColumn, Object value)
  {
    if ( aColumn == 0)
      return( setStatusCode( (String) value));

    if ( aColumn == 1)
      return( setDescription( (String) value));

    return( false);
  }

  /**
   * Set the isNewRow flag
   */
  protected void setNew(boolean isNew)
  {
    isNewRow = isNew;
  }

  /**
   * Insert a new row
   */
  public boolean insert()
  {
    try {
      PreparedStatement psql =
        Common.getConnection().prepareStatement(insertSQL);
      // Set up prepared statement fields
      psql.setString( 1, statusCode);
      psql.setString( 2, description);
      psql.executeUpdate();
      // Clearing the flag makes the next update run the update statement instead of inserting the
      // same key again.
      isNewRow = false;
      return( true);
    } catch (SQLException sexx) {
      logger.error(sexx);
      return( false);
    }
  }

  /**
   * Update an existing row
   */
  public boolean update()
  {
    // A row added in the editor has no database row yet, so its first save becomes an insert.
    if ( isNewRow)
      return( insert());
    try {
      PreparedStatement psql =
        Common.getConnection().prepareStatement(updateSQL);
      // Set up prepared statement fields
      psql.setString( 1, description);
      psql.setString( 2, statusCode);
      psql.executeUpdate();
      return( true);
    } catch (SQLException sexx) {
      logger.error(sexx);
      return( false);
    }
  }

  /**
   * Create this object from a returned data row
   */
  private void create( Vector currentRow)
  {
    // Values pass through the setters so that padding from the fixed-width char columns is
    // trimmed.
    setStatusCode( (String) currentRow.elementAt( 0));
    setDescription( (String) currentRow.elementAt( 1));
  } // create()

  /**
   * Set value of: description
   */
  private boolean setDescription( String desc)
  {
    // Always returns true, so setColumn reports success for column 1 whatever the value.
    if ( desc == null)
      description = null;
    else
      description = desc.trim();
    return( true);
  }

  /**
   * Set value of: statusCode
   */
  private boolean setStatusCode( String code)
  {
    // Null stays null; otherwise surrounding blanks are removed, e.g. "ACTIVE    " read from the
    // char(10) column becomes "ACTIVE".
    if ( code == null)
      statusCode = null;
    else
      statusCode = code.trim();
    return( true);
  }
} // PatientStatus
