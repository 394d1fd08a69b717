package org.bratezo.table;

/**
 * An optional interface for use with SortedTableModel to enable the selection and formatting
 * of a single row in a table by a user - typically from a row selected event.
 */
public interface ExtendedTableMetaData {
  
  /**
   * A method to get the widths of the columns in a table.
   * @return an Array of column widths
   */
  int[] getColumnWidths();
    
  /**
   * Allows a user to get an usually formatted object to be returned from a single row.
   * @param rowNumber the number of the row in the SourceDataTable (the real data source) to be turned into some type of Object 
   * containing its text properties
   * @return (typically) an Object that contains a single formatted row in a table. That object will typically have a 
   * <code>getString()</code> method.
   */
  Object getSelectedRow(int rowNumber);

  /**
   * Selects the rows that match a search string typed against the focused cell; models that
   * offer no such search keep this default, which does nothing.
   */
  default void selectDataByFilter(int focusedRow, int focusedColumn, String searchString) {}
  
}
