package org.bratezo.util;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;

/**
 *
 * <p>Title: org.bratezo.util.FileUtilities</p>
 * <p>Description: Exports table data to delimited text files.</p>
 *
 */
public class FileUtilities
{
  private static Logger logger = Logger.getLogger(org.bratezo.util.FileUtilities.class.getName());

  public static void exportTableDataToCSVFile(TableModel data, File exportFile)
  {
    exportTableDataToCSVFile(data, exportFile, false);
  }

  public static void exportTableDataToCSVFile(TableModel data, File exportFile, boolean includeLabels)
  {
    exportTableDataToCSVFile(data, exportFile, includeLabels, (ArrayList <String>) null, ",");
  }

  public static void exportTableDataToCSVFile(TableModel data, File exportFile, boolean includeLabels, ArrayList <String> headers)
  {
    exportTableDataToCSVFile(data, exportFile, includeLabels, headers, ",");
  }

  /**
   * Each row ends with a trailing delimiter, e.g. columns a,b give "a,b,".
   */
  public static void exportTableDataToCSVFile(TableModel data, File exportFile, boolean includeLabels, ArrayList <String> headers, String delimiter)
  {
    if (delimiter == null)
      delimiter = ","; // standard delimiter for Excel and WINCSV

    // open output file

    TextFileLogger dataFile = new TextFileLogger(exportFile);

    // Any IOException is logged and shown, and the file may be left open and partly written.
    try
    {
      dataFile.open();

      // any header information to write before data?

      if (headers != null && headers.size() > 0)
      {
        // Header lines are written as given, before labels and data.
        for (int i = 0; i < headers.size(); i++)
        {
          dataFile.receive(headers.get(i));
        }
      }

      // do labels

      if (includeLabels)
      {
        String labelString = "";

        for (int i = 0; i < data.getColumnCount(); i++)
        {
          labelString += data.getColumnName(i) + delimiter;
        }

        dataFile.receive(labelString);

      }

      // do data

      for (int row = 0; row < data.getRowCount(); row++)
      {
        String textString = "";

        for (int col = 0; col < data.getColumnCount(); col++)
        {
          // Values are not quoted or escaped, so text containing the delimiter or line breaks
          // splits columns.
          textString += dbRepresentation(data.getColumnClass(col), data.getValueAt(row, col)) + delimiter; //defer and intercept type
        }

        dataFile.receive(textString);
      }


      dataFile.close();

    }
    catch (IOException ioex)
    {
      logger.error(ioex);
      Common.showMessage("Export Error", "Cannot write the data to " + exportFile);
    }

  }

  public static String dbRepresentation(Object value)
  {
   // New formatters per call, since SimpleDateFormat is not thread-safe.
   SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");

   SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    if (value == null)
    {
      return "";
    }

    // check if string
    if (value instanceof String)
    {
      return value.toString().trim(); //expect no embedded quotes usually in file
    }

    // sql date or timestamp: format as string and return

    if (value instanceof Date) // java.sql.Date
    {
      return df1.format(value);


    }
    else if (value instanceof Timestamp) // java.sql.Timestamp
    {
      return df2.format(value);

    }
    else if (value instanceof Number) // e.g. Integer, Long, Float, Double, BigDecimal
    {
      return value.toString().trim();
    }
    else
    {
      return value.toString().trim();
    }

  }

  private static String dbRepresentation(Class type, Object value)
  {
    // Always true, so nulls give empty cells and strings are never quoted.
    boolean suppressQuotes = true;


    if (value == null)
    {
      if (suppressQuotes)
        return "";
      else
        return "null";
    }

    // check if string (also accepts java.util.Date, java.sql.Date and java.sql.Timestamp!)

    if (type == String.class ||
            type == java.util.Date.class ||
            type == Date.class ||
            type == Timestamp.class)
    {
      if (suppressQuotes)
        return value.toString().trim();
      else
        return "'" + value.toString().trim() + "'"; //expect no embedded quotes usually in file
    }

    // check for numeric types

    else if (type == Integer.class ||
            type == Long.class ||
            type == Float.class ||
            type == Double.class ||
            type == BigDecimal.class)
    {
      return value.toString().trim();
    }
    else
    {
      // treat remainder schemes as String
      return value.toString().trim(); // no single quotes patch here!!
    }

  }

  public static void exportTableDataToCSVFile(TableModel tm, File selectedFile, boolean b, String delimiter)
  {
    exportTableDataToCSVFile(tm,selectedFile,b,null,delimiter);
  }

}
