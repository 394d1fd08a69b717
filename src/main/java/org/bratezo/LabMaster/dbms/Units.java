/*
 * Maps rows of the units table, each a unit code, a description and a standard ratio, to objects
 * with validation, insert, update and delete. doSelect reads rows through the shared SQLWrapper,
 * and create fills each object through the setters. A row made in the grid carries an isNewRow
 * flag, so update inserts it the first time and updates it afterwards. A validation or SQL failure
 * leaves its text in message, which the collection shows to the user.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class Units  implements Cloneable {
  private static Logger logger = Logger.getLogger(Units.class.getName() );
  /**
   * Shared by every select in this class; doSelect sets its connection on each call.
   */
  protected static SQLWrapper query = new SQLWrapper();
  /**
   * True for a row made in the grid and not yet inserted; a successful insert clears it.
   */
  private boolean isNewRow = false;
  private String unitCode;
  private String description;
  private Double stdRatio;
  private String displayCode;
  /**
   * Holds the last validation or SQL error, and is empty after a successful save.
   */
  private String message = "";
  private static String[] columnNames = new String[] {"Code","Description","Std. Ratio"};
  private static Class[] columnTypes = new Class[] { String.class, String.class, Double.class };                              
  
  private static String selectSQL =  
    "select unit_code, description, std_ratio from units";
  private static String defaultSortOrder = " order by unit_code";
  /**
   * unit_code is the primary key, so it is also the key that update and delete use in their where
   * clause.
   */
  private static String[] createTableSQL =  new String[] {
    "create table units \n  (\n"+
    "unit_code char(10) not null ,\n"+
    "description char(60),\n"+
    "std_ratio decimal(16,4),primary key (unit_code)\n  )\n"};
  private static String[] createIndexSQL =  new String[] { };
  private static String insertSQL = "insert into units( unit_code, description, std_ratio) values (?,?,?)";
  private static String updateSQL = "update units set  description = ?, std_ratio = ? where unit_code = ?";
  private static String deleteSQL = "delete from units  where unit_code = ?";
  
  public static String[] getCreateTableSQL() {
    return createTableSQL;
  }

  public static String[] getCreateIndexSQL() {
    return createIndexSQL;
  }

  public static String getInsertSQL() {
    return insertSQL;
  }

  public static String getSelectSQL() {
    return selectSQL;
  }

  public static String getTableName() {
    return "UNITS";
  }
  
  /**
   * An index past the last column logs an error and returns an empty name instead of throwing.
   */
  public static String getColumnName( int column ) {
    if( column >= columnNames.length ) {
      logger.error("getColumnName: " + column + " outside col count!");
      return "";
    } else {
      if( columnNames[column] != null ) {
        return columnNames[column];
      } else {
        return "";
      }
    }
  }  
  
  public static Class getColumnClass(int column) {
    return columnTypes[column];
  }
  
  public static int getColumnCount() {
    return columnNames.length;
  }
  
  public static ArrayList<Units> selectAll() {
    return Units.doSelect( Units.selectSQL + Units.defaultSortOrder );
  }
  
  /**
   * Returns null, not an empty list, when the query yields no rows, so callers must handle null.
   */
  private static ArrayList<Units> doSelect( String SQL ) {
    ArrayList<Units> set = new ArrayList<>();
    logger.debug("Executing " + SQL );
    Units.query.setConnection( Common.getConnection());
    Units.query.executeQuery(SQL);
    Vector dataSet = Units.query.getData();
    if( dataSet != null ) {
      for( int i=0; i< dataSet.size(); i++) {
        Vector currentRow = (Vector) dataSet.elementAt(i);
        Units row = new Units();
        row.create( currentRow );
        set.add( row );        
      }
    }
    return (set.size()>0?set:null);
  }
  
  
  public Units() {
    
  }  
  
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
  
  protected Object getColumn( int aColumn ) {
    if( aColumn == 0 ) {
      return this.unitCode;
    } else if ( aColumn == 1 ) {
      return this.description;
    } else if ( aColumn == 2 ) {
      return this.stdRatio;
    }
    return null;
  }
  
  /**
   * Success means no SQLException was raised; the count of removed rows is not read.
   */
  protected boolean delete() {
    try {
      PreparedStatement psql = Common.getConnection().prepareStatement( Units.deleteSQL );
      psql.setString( 1, this.unitCode );
      psql.executeUpdate();
      return true;      
    } catch ( SQLException sexx ) {
      logger.error(sexx);      
      return false;
    }
  }
  
  boolean isNew() {
    return isNewRow;
  }
  
  /**
   * Column 2 accepts any Number, so an Integer 3 is stored as the Double 3.0. Any other type, or a
   * column outside 0 to 2, returns false.
   */
  boolean setColumn(int aColumn, Object value ) {
    if( aColumn == 0 ) {
      return setUnitCode( (String)value );
    } else if ( aColumn == 1 ) {
      return setDescription( (String) value );
    } else if ( aColumn == 2 ) {
      if( value instanceof Number ) {
        return setStdRatio( (Number)value );
      } else {
        return false;
      }
    }
    return false;
  }
  
  void setNew( boolean b ) {
    this.isNewRow = b;
  }

  public String getLastErrorMessage() {
    return this.message;
  }
  
  /**
   * Checks run in order and stop at the first failure, whose text goes into message. For example,
   * '   ' fails as empty, and 'ABCDEFGHIJK', which is 11 characters after trimming, fails the
   * 10-character limit that matches the char(10) column.
   */
  private boolean validateFields() {
    if( this.unitCode == null ) {
      this.message = "You must enter a unit code.";
      return false;
    } else if( this.unitCode.trim().isEmpty() ) {
      this.message = "You must enter a unit code.";
      return false;
    } else if( this.unitCode.trim().length() > 10 ) {
      this.message = "Codes must be no more than 10 characters in length.";
      return false;
    } else if( this.description != null && this.description.trim().length() > 80 ) {
      this.message = "Description must be no more than 80 characters in length.";
      return false;
    } else if( this.displayCode != null && ( ! this.displayCode.trim().isEmpty() ) &&
      ( ! this.displayCode.toUpperCase().startsWith( "Y") ) &&
      ( ! this.displayCode.toUpperCase().startsWith( "N") ) ) {
        this.message = "Allowable values for the active code flag field are Y or N.";
        return false;
    } else {
      this.message = "";
      return true;
    }
    
  }
  
  public boolean insert() {
    if( ! validateFields() ) {
      return false;
    }
    try {
      PreparedStatement psql = Common.getConnection().prepareStatement( Units.insertSQL );
      psql.setString( 1, this.unitCode );
      psql.setString( 2, this.description );
      // A missing ratio is bound as SQL NULL, since setDouble needs a value.
      if( this.stdRatio == null ) {
        psql.setNull( 3, Types.DOUBLE );
      } else {
        psql.setDouble( 3, this.stdRatio );
      }
      psql.executeUpdate();
      // Clearing the flag sends later saves of this row through the update branch.
      isNewRow = false;
      message = "";
      psql.close();
      return true;
    } catch( SQLException sexx ) {
      logger.error(sexx);
      message = sexx.getMessage();
      return false;
    }
  }
  
  public boolean update() {
    // A row made in the grid is saved by insert the first time, and later saves become updates.
    if( isNewRow ) {
      return insert();
    }
    if( ! validateFields() ) {
      return false;
    }
    try {
      PreparedStatement psql = Common.getConnection().prepareStatement( Units.updateSQL );
      psql.setString( 1, this.description );
      if( this.stdRatio == null ) {
        psql.setNull( 2, Types.DOUBLE );
      } else {
        psql.setDouble( 2, this.stdRatio );
      }
      // The code is the where-clause key, which is why the grid lets it be typed only on new rows.
      psql.setString( 3,  unitCode );
      psql.executeUpdate();
      message = "";
      psql.close();
      return true;
    } catch( SQLException sexx ) {
      logger.error(sexx);
      message = sexx.getMessage();
      return false;
    }
  }
  
  private void create( Vector currentRow ) {
    this.setUnitCode( (String) currentRow.elementAt(0) );
    this.setDescription( (String) currentRow.elementAt(1) );
    this.setStdRatio( (Number) currentRow.elementAt(2) );
  }
  
  /**
   * Widens any Number to a Double, such as a value read from the decimal column; null clears the
   * ratio. Always reports success.
   */
  private boolean setStdRatio( Number number ) {
    if( number != null ) {
      this.stdRatio = Double.valueOf( number.doubleValue() );
    } else {
      this.stdRatio = null;
    }
    return true;
  }
  
  /**
   * null is refused and leaves the previous code in place; any other value is trimmed.
   */
  private boolean setUnitCode(String string) {
    if( string != null ) {
      this.unitCode = string.trim();
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * null is accepted but leaves the description as it was.
   */
  private boolean setDescription(String string) {
    if( string != null ) {
      this.description = string.trim();
      return true;
    } else {
      return true;
    }
  }

}
