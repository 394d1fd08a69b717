package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
Information on all the follow_tab data in one record from the follow_tab table.
**/

public class FollowTab
  {
    private static Logger logger = Logger.getLogger(FollowTab.class.getName());

  private String clinicalCommentCode;  // Not null, primary key

  static protected SQLWrapper query = new SQLWrapper();
  private boolean DEBUG = true;

  static private String selectSQL =
      "select clin_code from follow_tab";

  static private String[] createTableSQL =
      {"create table follow_tab \n" +
        "  (\n" +
       "clin_code char(10) not null\n" +
        "  )\n"
       };


  static public String[] getCreateTableSQL()
    {return createTableSQL;}

  static private String insertSQL =
      "insert into follow_tab(clin_code) values (?)";

  static private String[] createIndexSQL =
        {"create unique index ix130_1 on follow_tab (clin_code)"};

  static public String[] getCreateIndexSQL()
    {return createIndexSQL;}


  static public String getInsertSQL()
    {return insertSQL;}

  static public String getSelectSQL()
    {return selectSQL;}

  static public String getTableName()
    {return "FOLLOW_TAB";}

  static public Class getColumnClass(int column)
    {return String.class;}

  static int getColumnCount()
    {return 1;}

  static String getColumnName(int column)
    {return "Comment Code";}  // Caption for column header in collection

/**
 * Delivers one record from the follow_tab for the given clinical 
 * comment code.
 * @param code Clinical comment code.
 * @return populated instance of follower on success, null on failure.
 **/
static public FollowTab findByCommentCode(String code)
  {
    if (code != null && !code.trim().isEmpty())
      {
        // Single quotes are doubled so a code containing a quote stays inside the SQL literal. The
        // code is trimmed to match how setClinicalCommentCode stores values.
        String sql = selectSQL + " where clin_code = " + "'" + code.trim().replace("'", "''") + "'";
        // Unlike selectAll, this does not set the connection first, so it relies on whatever
        // connection the shared static query already holds.
        query.executeQuery(sql);
        Vector resultSet = query.getData();

        if (resultSet != null)
          {
            // Only the first row is used; the unique index on clin_code means at most one match is
            // expected.
            for (int i = 0; i < resultSet.size(); i++)
              {
                Vector row = (Vector)resultSet.elementAt(i);
                FollowTab follower = new FollowTab();
                follower.create(row);
                return follower;    // Return on first success
              }
            return null;    // No such row found
          }
        else
          {return null;} // No such row found
      }
    else
      {
        logger.warn("Passed null/empty comment code - cannot check for followup.");
        return null;    // Bad code
      }
  }

 private void create(Vector row)
    {clinicalCommentCode = (String)row.elementAt(0);}

  public String getClinicalCommentCode()
    {return clinicalCommentCode;}

/**
 * Delivers arrayList of all rows in the follow_tab table.
 * @return Every row in the table in an ArrayList, empty if none were found
 */
public static ArrayList<FollowTab> selectAll()
  {
    ArrayList<FollowTab> items = new ArrayList<>();
    // The query object is static and shared by all FollowTab callers, so concurrent use would
    // interleave results.
    query.setConnection(Common.getConnection());
    query.executeQuery(selectSQL);
    Vector dataSet = query.getData();

    if (dataSet != null)
      {
        for (int i = 0; i < dataSet.size(); i++)
          {
            Vector currentRow = (Vector)dataSet.elementAt(i);
            FollowTab row = new FollowTab();
            row.create(currentRow);
            items.add(row);
          }
      }
    return items;
  }   // End selectAll

  public boolean insert()
    {
    try
      {
        PreparedStatement ps =
            Common.getConnection().prepareStatement(getInsertSQL());
        ps.setString(1, clinicalCommentCode);
        int affectedRows = ps.executeUpdate();
        ps.close();
        // Success means exactly one row was written; a duplicate code breaks the unique index and
        // is reported as false through the SQLException path.
        if (affectedRows != 1)
          {return false;}
        return true;
      }
    catch (SQLException ex)
      {
        logger.error(ex);
        return false;
      }
    }

  public boolean delete()
    {
    // A row with no code was never stored, so there is nothing to delete and it counts as success.
    if (clinicalCommentCode != null)
      {
        return Common.executeSQL("delete from " + getTableName()
        + " where clin_code = " + "'" + clinicalCommentCode.replace("'", "''") + "'");
      }
    else
      {return true;}  // Can't be deleted
    } // delete()

  public Object getColumn(int aColumn)
    {return clinicalCommentCode;}

  /**
   * Throws on a null code; stored codes are always trimmed, which lets lookups compare trimmed
   * text.
   */
  public void setClinicalCommentCode(String code)
    {clinicalCommentCode = code.trim();}

  }
