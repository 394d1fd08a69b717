/*
 * Maps rows of the test_set table, each a group code, test ID and sub type triple, to objects and
 * back. Static members supply the table's DDL, its SQL text and the Swing column metadata.
 * selectAll and selectByGroupID run a query through one shared SQLWrapper and turn each returned
 * row Vector into a TestSet via create. Instance insert and delete bind the three fields into
 * prepared statements on the primary connection. Only after that succeeds, and only when mirroring
 * is enabled, they repeat the same statement on the mirror connection.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
 * A list of Tests per Test Group.
 *
 */
public class TestSet {

  private static Logger logger = Logger.getLogger(TestSet.class.getName() );
  /**
   * One wrapper is shared by every query in this class; doSelect points it at the current
   * connection before each use.
   */
  private static SQLWrapper query = new SQLWrapper();
  /**
   * Header names follow the same order as getColumn and the select column list.
   */
  private static String[] columnNames = new String[] {"Group","Test ID","Sub Type"};
  private static Class[] columnClasses = new Class[] { String.class, String.class, String.class };                              
  private String groupCode;
  private String testID;
  private String subType;
  
  /** Creates a new instance of TestSet */
  public TestSet() {
  }
  
  public static Class getColumnClass(int column) {
    return columnClasses[column];
  }
  
  public static int getColumnCount() {
    return columnNames.length;
  }
  
  public static ArrayList<TestSet> selectAll() {
    return TestSet.doSelect( TestSet.getSelectSQL() + TestSet.getDefaultSortOrder() );    
  }  
  
  public static String getDefaultSortOrder() {
    return " order by group_code, test_id, sub_type";
  }

  public static String getColumnName(int column) {
    return columnNames[column];
  }  

  /**
   * Deletes every row of a group in one statement, on the primary connection only, and returns
   * whatever Common.executeSQL reports.
   */
  static boolean deleteByGroupID( String groupCode ) {
    // single quotes are doubled so the code stays inside the SQL literal
    String sql = "delete from " + TestSet.getTableName() + " where group_code = " + "'"+ (groupCode == null ? null : groupCode.replace("'", "''")) +"'";
    logger.debug( sql );
    return Common.executeSQL( sql );
  }

  private static String selectSQL =  "select group_code, test_id, sub_type from test_set";
  private static String[] createTableSQL =  new String[] {"create table test_set \n  (\ngroup_code char(10) not null ,\ntest_id char(10) not null ,\nsub_type char(10) not null \n  )\n"};
  /**
   * The unique index covers all three columns, so a triple exists at most once: an exact delete
   * matches zero or one row, and a duplicate insert is rejected.
   */
  private static String[] createIndexSQL =  new String[] {"create unique index tset_ix1 on test_set (group_code,test_id,sub_type)"};
  private static String insertSQL = "insert into test_set( group_code, test_id, sub_type) values (?,?,?)";
  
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
    return "TEST_SET";
  }

  public static ArrayList<TestSet> selectByGroupID( String id ) {
    // id must be non-null; it is trimmed and its quotes doubled, so O'K becomes 'O''K' inside the
    // literal. No sort order is appended, unlike selectAll.
    String sql = selectSQL + " where group_code = '"+id.trim().replace("'", "''")+"'";
    return TestSet.doSelect( sql );
  }

  private static ArrayList<TestSet> doSelect( String sql ) {
    ArrayList<TestSet> items = new ArrayList<>();
    TestSet.query.setConnection( Common.getConnection());
    TestSet.query.executeQuery( sql );
    Vector dataSet = TestSet.query.getData();
    // A null data set leaves the list empty, so callers get an empty list rather than null.
    if( dataSet != null ) {
	    for( int i=0; i< dataSet.size(); i++) {
	      // Each row Vector holds the columns in select order: group_code, test_id, sub_type.
	      Vector currentRow = (Vector) dataSet.elementAt(i);
	      TestSet row = new TestSet();
	      row.create( currentRow );
	      items.add( row );
	    }
    } 
    return items;
  }
  
  public boolean delete() {
    try {    
      // This literal form of the statement is built only for the debug log; the statement that
      // runs binds the values as parameters.
      String xsql = "delete from " + TestSet.getTableName() + 
        " where group_code = " + "'" + this.getGroupCode() + "'"+
        " and test_id = " + "'" + this.getTestID() + "'"+
        " and sub_type = " + "'" + this.getSubType() + "'"; 
      logger.debug( xsql );  
      String sql = "delete from " + TestSet.getTableName() + 
        " where group_code = ?"+
        " and test_id = ?"+
        " and sub_type = ?"; 
      PreparedStatement psql = Common.getConnection().prepareStatement( sql );
      boolean deleteOK = this.doDelete( psql );
      // The mirror is written only after the primary delete removed exactly one row, and the
      // mirror's own result does not change the return value.
      if( deleteOK && Common.isDataMirroringEnabled() ) {
        PreparedStatement mirrorSQL = Common.getMirrorConnection().prepareStatement( sql );
        this.doDelete( mirrorSQL );
        mirrorSQL.close();
      }
      psql.close();
      return deleteOK;
    } catch( SQLException ex ) {
      TestSet.logger.error( ex );
      return false;
    }
  }

  private boolean doDelete( PreparedStatement psql ) {
    try {
      psql.setString( 1, this.getGroupCode() );
      psql.setString( 2, this.getTestID() );
      psql.setString( 3, this.getSubType() );
        int rows = psql.executeUpdate();
        // Success means exactly one affected row; zero rows, meaning no match, gives false.
        if( rows != 1 ) {
          return false;
        } else {
          return true;
        }
      } catch( SQLException ex ) {
        logger.error( ex );
        return false;
      }    
  }
  
  /**
   * The column index follows columnNames: 0 is the group, 1 the test ID, 2 the sub type, and any
   * other index gives null.
   */
  Object getColumn( int columnIndex ) {
    if( columnIndex == 0 ) {
      return this.groupCode;
    } else if ( columnIndex == 1 ) {
      return this.testID;
    } else if ( columnIndex == 2 ) {
      return this.subType;
    }    
    return null;
  }
  
  public boolean insert() {
    try {
      PreparedStatement psql = Common.getConnection().prepareStatement( TestSet.getInsertSQL() );
      boolean insertOK = this.doInsert( psql );
      // A failed primary insert returns before the mirror is touched.
      if( ! insertOK ) {
        return false;
      }
      if( Common.isDataMirroringEnabled() ) {
        PreparedStatement mirrorsql = Common.getMirrorConnection().prepareStatement( TestSet.getInsertSQL() );
        this.doInsert( mirrorsql );
        mirrorsql.close();
      }
      psql.close();
      return true;
    } catch( SQLException ex ) {
      logger.error( ex );
      return false;
    }
  }
  
  private boolean doInsert( PreparedStatement psql ) {
    try {
      psql.setString( 1, this.getGroupCode() );
      psql.setString( 2, this.getTestID() );
      psql.setString( 3, this.getSubType() );
        // A duplicate triple is refused by the unique index, which raises SQLException, so the
        // catch returns false.
        int rows = psql.executeUpdate();
        if( rows != 1 ) {
          return false;
        } else {
          return true;
        }
      } catch( SQLException ex ) {
        logger.error( ex );
        return false;
      }    
  }
  
  /**
   * Assigns the raw column values without going through the setters, so any padding from the
   * char(10) columns stays until a getter trims it. getGroupCode returns its value untrimmed.
   */
  private void create( Vector row ) {
    this.groupCode = (String) row.elementAt(0); 
    this.testID = (String) row.elementAt(1);
    this.subType = (String) row.elementAt(2);
  }

  public String getGroupCode() {
    return groupCode;
  }

  /**
   * Trims the code and stores null for blank input: '  G1 ' becomes 'G1', and '   ' becomes null.
   * setTestID and setSubType follow the same rule.
   */
  public void setGroupCode( String code ) {
    if( code == null ) {
      this.groupCode = null;
    } else if( code.trim().isEmpty() ) {
      this.groupCode = null;
    } else {
      this.groupCode = code.trim();
    }
  }

  public String getTestID() {
    // The value is trimmed on the way out, so a padded or blank stored value comes back trimmed or
    // as null.
    if( this.testID == null ) {
      return null;
    } else if( this.testID.trim().isEmpty() ) {
      return null;
    } else {
      return this.testID.trim();
    }
  }

  public void setTestID(String code) {
    if( code == null ) {
      this.testID = null;
    } else if( code.trim().isEmpty() ) {
      this.testID = null;
    } else {
      this.testID = code.trim();
    }
  }

  public String getSubType() {
    if( this.subType == null ) {
      return null;
    } else if( this.subType.trim().isEmpty() ) {
      return null;
    } else {
      return this.subType.trim();
    }
  }

  public void setSubType(String code) {
    if( code == null ) {
      this.subType = null;
    } else if( code.trim().isEmpty() ) {
      this.subType = null;
    } else {
      this.subType = code.trim();
    }
  }
  
}
