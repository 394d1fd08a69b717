package org.bratezo.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

/**
 * Table model holding the rows of the last query run on its connection. Column names come from the
 * query unless labels are set; rows may also be appended or removed by hand. Cells of the columns
 * the database reports writable may be edited; an edit changes the rows held here only.
 */
public class JDBCAdapter extends AbstractTableModel
{
  private static Logger logger = Logger.getLogger(JDBCAdapter.class.getName());

  private Connection connection;
  private String[] columnNames = new String[0];
  private Object[] columnLabels = null;
  private Class<?>[] columnClasses = new Class<?>[0];
  private boolean[] columnWritable = new boolean[0];
  private Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

  public JDBCAdapter(Connection c)
  {
    connection = c;
  }

  /**
   * Opens its own connection with the given driver and login.
   */
  public JDBCAdapter(String url, String driverName, String user, String password) throws SQLException
  {
    try
    {
      Class.forName(driverName);
    }
    catch (ClassNotFoundException cnfe)
    {
      throw new SQLException("Cannot find the database driver " + driverName, cnfe);
    }
    connection = DriverManager.getConnection(url, user, password);
  }

  /**
   * Runs the SQL and keeps every row it returns; a statement that returns no rows leaves an empty
   * table. Returns null on success, or the exception the database raised.
   */
  public SQLException executeQuery(String query)
  {
    Vector<Vector<Object>> newRows = new Vector<Vector<Object>>();
    String[] newNames = new String[0];
    Class<?>[] newClasses = new Class<?>[0];
    boolean[] newWritable = new boolean[0];
    SQLException failure = null;
    try
    {
      Statement statement = connection.createStatement();
      try
      {
        if (statement.execute(query))
        {
          ResultSet resultSet = statement.getResultSet();
          ResultSetMetaData meta = resultSet.getMetaData();
          int columnCount = meta.getColumnCount();
          newNames = new String[columnCount];
          newClasses = new Class<?>[columnCount];
          newWritable = new boolean[columnCount];
          for (int column = 0; column < columnCount; column++)
          {
            newNames[column] = meta.getColumnLabel(column + 1);
            newWritable[column] = meta.isWritable(column + 1);
            try
            {
              newClasses[column] = Class.forName(meta.getColumnClassName(column + 1));
            }
            catch (ClassNotFoundException cnfe)
            {
              newClasses[column] = Object.class;
            }
          }
          while (resultSet.next())
          {
            Vector<Object> row = new Vector<Object>(columnCount);
            for (int column = 1; column <= columnCount; column++)
              row.addElement(resultSet.getObject(column));
            newRows.addElement(row);
          }
          resultSet.close();
        }
      }
      finally
      {
        statement.close();
      }
    }
    catch (SQLException sqle)
    {
      logger.warn("Query failed: " + query, sqle);
      failure = sqle;
    }
    columnNames = newNames;
    columnClasses = newClasses;
    columnWritable = newWritable;
    rows = newRows;
    fireTableStructureChanged();
    return failure;
  }

  /**
   * Display names for the columns, in column order; columns beyond the labels keep their own
   * names. Null restores the query's names.
   */
  public void setColumnLabels(Object[] labels)
  {
    columnLabels = labels;
    fireTableStructureChanged();
  }

  /**
   * Appends rows, each a Vector of column values. When no query has run, the first row sets the
   * number of columns.
   */
  public void addRows(Vector newRows)
  {
    if (newRows.isEmpty())
      return;
    if (columnNames.length == 0)
    {
      int columnCount = ((Vector) newRows.firstElement()).size();
      columnNames = new String[columnCount];
      columnClasses = new Class<?>[columnCount];
      columnWritable = new boolean[columnCount];
      for (int column = 0; column < columnCount; column++)
      {
        columnNames[column] = "";
        columnClasses[column] = Object.class;
      }
    }
    int firstRow = rows.size();
    for (Object row : newRows)
      rows.addElement(new Vector<Object>((Vector) row));
    fireTableRowsInserted(firstRow, rows.size() - 1);
  }

  /**
   * Removes the row; the caller fires the matching table event.
   */
  public void deleteRow(int row)
  {
    rows.removeElementAt(row);
  }

  /**
   * Writes every row to the file, each value followed by a comma, one row a line; false when it
   * cannot be written.
   */
  public boolean saveResults(File file)
  {
    try
    {
      BufferedWriter out = new BufferedWriter(new FileWriter(file));
      for (Vector<Object> row : rows)
      {
        StringBuilder line = new StringBuilder();
        for (Object value : row)
          line.append(value).append(',');
        out.write(line.toString());
        out.newLine();
      }
      out.close();
      return true;
    }
    catch (IOException ioe)
    {
      logger.error("Cannot write results to " + file, ioe);
      return false;
    }
  }

  public int getRowCount()
  {
    return rows.size();
  }

  public int getColumnCount()
  {
    return columnNames.length;
  }

  public String getColumnName(int column)
  {
    if (columnLabels != null && column < columnLabels.length && columnLabels[column] != null)
      return columnLabels[column].toString();
    return columnNames[column];
  }

  public Class<?> getColumnClass(int column)
  {
    return columnClasses[column];
  }

  public Object getValueAt(int row, int column)
  {
    return rows.elementAt(row).elementAt(column);
  }

  public boolean isCellEditable(int row, int column)
  {
    return columnWritable[column];
  }

  public void setValueAt(Object value, int row, int column)
  {
    rows.elementAt(row).setElementAt(value, column);
    fireTableCellUpdated(row, column);
  }
}
