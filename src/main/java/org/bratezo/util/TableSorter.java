package org.bratezo.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Table model that shows the rows of another model in sorted order. A click on a column header
 * sorts on that column, a second click on the same column reverses the order; a left double-click
 * on the table body calls runLeftDoubleClick, which subclasses override.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener
{
  protected TableModel model;
  /**
   * indexes[viewRow] holds the model row shown at that view position.
   */
  private Integer[] indexes = new Integer[0];
  private int sortColumn = -1;
  private boolean ascending = true;

  public TableSorter(TableModel model)
  {
    this.model = model;
    model.addTableModelListener(this);
    reallocateIndexes();
  }

  private void reallocateIndexes()
  {
    int rowCount = model.getRowCount();
    indexes = new Integer[rowCount];
    // The order is reset to model order before sorting. Arrays.sort on objects is stable, so equal
    // rows keep model order.
    for (int row = 0; row < rowCount; row++)
      indexes[row] = row;
  }

  /**
   * The wrapped model changed (a null event is allowed): the row order is rebuilt and the sort
   * applied again.
   */
  public void tableChanged(TableModelEvent e)
  {
    // Every model change rebuilds the order, so the view's row count always matches the model.
    reallocateIndexes();
    // The sort column is checked against the current column count, since the model's columns may
    // have shrunk.
    if (sortColumn >= 0 && sortColumn < model.getColumnCount())
      sortIndexes();
    // HEADER_ROW marks a structure change and is passed on, so the table rebuilds its columns.
    if (e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW)
      fireTableStructureChanged();
    else
      fireTableDataChanged();
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private int compareRows(int row1, int row2)
  {
    Object o1 = model.getValueAt(row1, sortColumn);
    Object o2 = model.getValueAt(row2, sortColumn);
    int result;
    // Nulls sort first when ascending. Numbers compare by double value, so Integer and Long mix.
    // compareTo is used only when o2 is an instance of o1's class. Anything else compares as text,
    // where "10" sorts before "9".
    if (o1 == null && o2 == null) result = 0;
    else if (o1 == null) result = -1;
    else if (o2 == null) result = 1;
    else if (o1 instanceof Number && o2 instanceof Number)
      result = Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
    else if (o1 instanceof Comparable && o1.getClass().isInstance(o2))
      result = ((Comparable) o1).compareTo(o2);
    else
      result = o1.toString().compareTo(o2.toString());
    // Descending order is the comparison result negated.
    return ascending ? result : -result;
  }

  private void sortIndexes()
  {
    Arrays.sort(indexes, new Comparator<Integer>()
    {
      public int compare(Integer a, Integer b)
      {
        return compareRows(a, b);
      }
    });
  }

  private void sortByColumn(int column, boolean isAscending)
  {
    sortColumn = column;
    ascending = isAscending;
    reallocateIndexes();
    sortIndexes();
    fireTableDataChanged();
  }

  /**
   * All column values of the row shown at the given view position.
   */
  public Vector getRowAt(int row)
  {
    Vector values = new Vector();
    // The view row is translated to the model row before reading.
    int modelRow = indexes[row];
    for (int column = 0; column < model.getColumnCount(); column++)
      values.addElement(model.getValueAt(modelRow, column));
    return values;
  }

  public int getRowCount()
  {
    return indexes.length;
  }

  public int getColumnCount()
  {
    return model.getColumnCount();
  }

  public String getColumnName(int column)
  {
    return model.getColumnName(column);
  }

  public Class<?> getColumnClass(int column)
  {
    return model.getColumnClass(column);
  }

  public boolean isCellEditable(int row, int column)
  {
    return model.isCellEditable(indexes[row], column);
  }

  public Object getValueAt(int row, int column)
  {
    return model.getValueAt(indexes[row], column);
  }

  public void setValueAt(Object value, int row, int column)
  {
    // No event is fired here. The view refreshes only when the wrapped model fires one, which
    // tableChanged turns into a re-sort.
    model.setValueAt(value, indexes[row], column);
  }

  /**
   * Sorts on the clicked column; clicking the sorted column again reverses the order.
   */
  public void addMouseListenerToHeaderInTable(final JTable table)
  {
    table.setColumnSelectionAllowed(false);
    MouseAdapter listMouseListener = new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        TableColumnModel columnModel = table.getColumnModel();
        // The click x gives a view column, which is converted because columns may have been
        // reordered.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        if (viewColumn < 0) return;
        int column = table.convertColumnIndexToModel(viewColumn);
        // A click on a new column sorts ascending; a click on the sorted column flips the order.
        if (e.getClickCount() == 1 && column != -1)
          sortByColumn(column, column == sortColumn ? !ascending : true);
      }
    };
    JTableHeader th = table.getTableHeader();
    th.addMouseListener(listMouseListener);
  }

  public void addMouseListenerToTableBody(final JTable table)
  {
    table.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        // The row passed is the selected view row, or -1 if none. The column comes from the click
        // point.
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
          runLeftDoubleClick(table.getSelectedRow(), table.columnAtPoint(e.getPoint()));
      }
    });
  }

  /**
   * Called on a left double-click in the table body with the selected row; does nothing here.
   */
  public void runLeftDoubleClick(int row, int column)
  {
  }
}
