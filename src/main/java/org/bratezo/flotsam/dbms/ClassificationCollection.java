package org.bratezo.flotsam.dbms;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.bratezo.util.SQLWrapper;

/**
 * <p>Description: Holds a vector of classification objects and supplies information to
 * a JTable data grid, and methods for table navigation such as get, set,
 * etc.</p>
 */

public class ClassificationCollection extends AbstractTableModel
{
  private JFrame parentFrame = null;

  // The names of the columns in the table.
  protected String[] columnNames =
    {
    "Classification Code",
    "Description",
    "Sort Order"
  };

  // The width of each column.
	Integer[] columnWidth = new Integer[0];

  // The data types held in the collection.
	Class[] columnTypes =
    {
    String.class,
    String.class,
    Integer.class
  };

  // A vector to contain source data to be fed into the table.
  Vector rows = new Vector();

	protected SQLWrapper query = new SQLWrapper();
  protected String sql = "select class_code,description,sort_order from classification";

	boolean DEBUG = true;

	/**
	 * The Vector returned is for information only inasmuch as it is an
	 * encapsulation of a generic ResultSet. The task of putting the data into
	 * the table is managed by the collection class which uses it to build
	 * instances of the object type upon which the table rests.
	 */
	public Vector getDataSet()
  {
    Vector dataSet = null;

		query.setConnection(Common.getConnection());
		query.executeQuery(sql);
		dataSet = query.getData();

    if (dataSet != null)
    {
      rows.removeAllElements();
      for(int i= 0; i < dataSet.size(); i++)
      {
        Vector currentRow = (Vector)dataSet.elementAt(i);
        Classification thisClassification = new Classification();
        thisClassification.setClassificationCode((String)currentRow.elementAt(0));
        thisClassification.setDescription((String)currentRow.elementAt(1));
        thisClassification.setSortOrder((Integer)currentRow.elementAt(2));
        rows.addElement(thisClassification);
      }
    }
		return dataSet;
  }

	public Vector selectAll()
  {
    return rows;
  }

  public String getColumnName(int column)
  {
    if(columnNames[column] != null)
      return columnNames[column];
    else
      return "";
  }

	public int getColumnWidth(int column)
	{
		// columnWidth starts empty, so calling this before setColumnWidth throws
		// ArrayIndexOutOfBoundsException.
		if(columnWidth[column] != null)
			return columnWidth[column];
		else
			return 0;
	}

	public Class getColumnClass(int column)
	{
		return columnTypes[column];
	}

	/**
	 * Cells are read-only; changes go through the dialogs instead.
	 */
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

  public int getColumnCount()
  {
    return columnNames.length;
  }
  public int getRowCount()
  {
    return rows.size();
  }
  public Object getValueAt(int aRow, int aColumn)
  {
    Classification row = (Classification)rows.elementAt(aRow);
    return row.getColumn(aColumn);
  }

	public void setColumnClass(Class[] colClasses)
	{
		columnTypes = new Class[colClasses.length];
		for(int i = 0; i < colClasses.length; i++)
		{
			columnTypes[i] = colClasses[i];
		}
	}

	/**
	 * Does nothing, which matches isCellEditable always returning false.
	 */
	public void setValueAt(Object value, int row, int column)
	{
	}

	public void setColumnLabels(String[] labels)
  {
    columnNames = new String[labels.length];
    for(int i=0; i < labels.length; i++)
    {
      columnNames[i] = labels[i];
    }
  }

  public void setColumnWidth(Integer[] colWidth)
  {
    columnWidth = new Integer[colWidth.length];
    for(int i=0; i < colWidth.length; i++)
    {
      columnWidth[i] = colWidth[i];
    }
  }

  public void deleteAllRows()
  {
    rows.removeAllElements();
  }

  public boolean deleteRow(Integer focusedRow)
  {
    return deleteRow(focusedRow.intValue());
  }

  /**
   * The row is removed from the table only after the database delete succeeds.
   */
  public boolean deleteRow(int focusedRow)
  {
    if(DEBUG) System.out.println("Firing code to delete row " + focusedRow);

		boolean OK = ((Classification)rows.elementAt(focusedRow)).delete();
    if(OK)
    {
      rows.removeElementAt(focusedRow);
      super.fireTableDataChanged();
      return true;
    }
    return false;
  }

  public boolean updateRow(Integer focusedRow)
  {
    return updateRow(focusedRow.intValue());
  }

  /**
   * The dialog edits the stored Classification object in place. Because the dialog is modal, the
   * refresh below runs after it closes, and it fires whether or not a change was saved.
   */
  public boolean updateRow(int focusedRow)
  {
    if(DEBUG) System.out.println("Firing code to update row " + focusedRow);

		ClassificationDialog dialog = new ClassificationDialog();
    dialog.setClassification((Classification)rows.elementAt(focusedRow));
    if(parentFrame != null)
      dialog.setLocation(parentFrame.getX() + 50,parentFrame.getY() + 50);
    // This call blocks until the modal dialog is closed.
    dialog.setVisible(true);

    super.fireTableRowsUpdated(focusedRow,focusedRow);
    return true;
  }

  public boolean insertRow()
  {
    if(DEBUG) System.out.println("Firing code to insert a row.");

		ClassificationDialog dialog = new ClassificationDialog();
    if(parentFrame != null)
      dialog.setLocation(parentFrame.getX() + 50,parentFrame.getY() + 50);
    dialog.setVisible(true);

    // If the dialog has returned a new object then add it to the collection
    // and notify the event listener of the change.
    Classification newClassification = dialog.getClassification();
    // A null result means the user quit without a successful insert.
    if(newClassification != null)
    {
      rows.addElement(newClassification);
      super.fireTableDataChanged();
      return true;
    }
    return false;
  }

  public void setParentFrame(JFrame parent)
  {
    parentFrame = parent;
  }
}
