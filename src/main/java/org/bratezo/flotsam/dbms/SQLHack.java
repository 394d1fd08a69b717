/*
 * Builds a display sequence in one run: it selects objectstore rows whose name and url_base match
 * fixed patterns, ordered by name, and inserts one object_sequence row for each under a fixed
 * sequence id with a display time of 2000. SQL errors are printed, not rethrown.
 */
package org.bratezo.flotsam.dbms;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SQLHack {
  public SQLHack() {
    makeSequence();
  }

  public static void main(String[] args) {
    SQLHack sqlHack = new SQLHack();
  }

  public void makeSequence() {
    Connection dbConn = Common.getConnection();
    try {
      Statement selectSQL = dbConn.createStatement();
      Statement insertSQL = dbConn.createStatement();
      ResultSet rs = selectSQL.executeQuery(
          "select object_id,name from objectstore where name like 'image_0202%' and url_base like '%Amery%' order by name");
      // Order numbers rise in steps of ten, so the first three rows get 0, 10 and 20.
      int i = 0;
      while (rs.next()) {
        int id = rs.getInt(1);
        String name = rs.getString(2);
        insertSQL.execute(
            "insert into object_sequence( sequence_id,object_id,order_number,display_time) values('AMERYSHELF'," + id + "," +
            i + ",2000)");
        i = i + 10;
        System.out.println(name + " added to sequence.");
      }

    } catch (SQLException sex) {
      sex.printStackTrace();
    }
  }
}
