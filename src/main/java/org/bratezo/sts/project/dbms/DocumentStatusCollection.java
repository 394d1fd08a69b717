/*
 * A read-only Swing table model over DocumentStatus rows. getDataSet runs the metadata's query
 * plus its row order through SQLWrapper and rebuilds the row list from the result. Column names,
 * types and count are delegated to DocumentStatusTableMetaData. Cell values come from each row's
 * getDisplayColumn. Deletion first removes the database record. Edits and inserts open a
 * DocumentStatusDialog and then notify the table listeners.
 */
package org.bratezo.sts.project.dbms;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
 * Maintenance of a collection of DocumentStatus objects,
 * exposed as a table model.
 */
public class DocumentStatusCollection extends AbstractTableModel {
  /**
   * Used only to place edit dialogs 50 pixels right of and below its top-left corner.
   */
  private JFrame          parentFrame = null;
  private DocumentStatusTableMetaData classObject = new DocumentStatusTableMetaData();
  /**
   * Holds DocumentStatus objects, one per database row, in query order.
   */
  private Vector          rows     = new Vector();
  protected SQLWrapper    query = new SQLWrapper();
  boolean     DEBUG = true;

  public DocumentStatusCollection() {
  }

  /**
   * If the query yields no data, the existing rows are kept. Otherwise each inner Vector becomes a
   * DocumentStatus via create, which reads column 0 as the ID and column 1 as the description. The
   * raw result Vectors are returned, not the DocumentStatus objects. No table-change event is
   * fired here.
   */
  public Vector getDataSet() {
    Vector         dataSet = null;
    Vector         currentRow = null;
    DocumentStatus       newRow = null;
    int            i = 0;

    query.setConnection(Common.getConnection());
    query.executeQuery(classObject.getQuery() + classObject.getRowOrder());
    dataSet = query.getData();
    if (dataSet != null) {
      rows.removeAllElements();
      for (i = 0; i < dataSet.size(); i++) {
        currentRow = (Vector) dataSet.elementAt(i);
        newRow = new DocumentStatus();
        newRow.create(currentRow);
        rows.addElement(newRow);
      }
    }
    if (DEBUG) System.out.println("DocumentStatusCollection:getDataSet: fetched " + (dataSet == null ? 0 : dataSet.size()) + " rows.");
    return dataSet;
  }

  /**
   * Returns the live internal list, so changes made by a caller affect the model.
   */
  public Vector selectAll() {
    return rows;
  }

  /**
   * Get table column name
   * @return String
   * @param column int
   */
  public String getColumnName(int column) {
    return classObject.getColumnName(column);
  }

  /**
   * Get data type
   * @return Class
   * @param column int
   */
  public Class getColumnClass(int column) {
    return classObject.getColumnClass(column);
  }

  /**
   * All cells not editable
   * @return boolean
   * @param row int
   * @param column int
   */
  public boolean isCellEditable(int row, int column) {
    return false;
  }

  /**
   * Get number of columns
   * @return int
   */
  public int getColumnCount() {
    return classObject.getColumnCount();
  }

  /**
   * Get number of rows
   * @return int
   */
  public int getRowCount() {
    return rows.size();
  }

  /**
   * Get value at specific cell
   * @return Object
   * @param aRow int
   * @param aColumn int
   */
  public Object getValueAt(int aRow, int aColumn) {
    // A column index other than 0 or 1 yields null.
    DocumentStatus row = (DocumentStatus) rows.elementAt(aRow);
    return row.getDisplayColumn(aColumn);
  }

  public void setValueAt(Object value, int row, int column) {
    // Not implemented
  }

  /**
   * Delete specific row
   */
  public boolean deleteRow(Integer focusedRow) {
    // Unboxing a null Integer throws NullPointerException.
    return deleteRow(focusedRow.intValue());
  }

  /**
   * Delete specific row
   */
  public boolean deleteRow(int focusedRow) {
    if (DEBUG) System.out.println("DocumentStatusCollection:deleteRow: Firing code to delete row " + focusedRow);
    // The database delete runs first. The row leaves the list, and listeners are notified, only if
    // that delete succeeds. A failure leaves the model unchanged.
    boolean OK =  ((DocumentStatus) rows.elementAt(focusedRow)).delete();
    if (OK) {
      rows.removeElementAt(focusedRow);
      super.fireTableDataChanged();
      return true;
    }
    else {
      return false;
    }
  }

  public boolean updateRow(Integer focusedRow) {
    return updateRow(focusedRow.intValue());
  }

  /**
   * The dialog edits the row object directly. The row is repainted once setVisible returns, and
   * the method returns true whatever the user did.
   */
  public boolean updateRow(int focusedRow) {
    if (DEBUG) System.out.println("DocumentStatusCollection: Firing code to update row " + focusedRow);

    DocumentStatusDialog dg = new DocumentStatusDialog();
    dg.setDocumentStatus( (DocumentStatus) rows.elementAt(focusedRow));
    if (parentFrame != null) {
      dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
    }
    dg.setVisible(true);
    super.fireTableRowsUpdated(focusedRow, focusedRow);
    return true;
  }

  public boolean insertRow() {
    if (DEBUG) System.out.println("DocumentStatusCollection: Firing code to insert a row.");

    DocumentStatusDialog dg = new DocumentStatusDialog();
    if (parentFrame != null) {
      dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
    }
    dg.setVisible(true);
    // The result is read as soon as setVisible returns. A null result means nothing is added and
    // false is returned.
    DocumentStatus newItem = dg.getDocumentStatus();
    if (newItem != null) {
      // Update collection
      rows.addElement(newItem);
      super.fireTableDataChanged();
      return true;
    }
    else {
      return false;
    }
  }

  public void setParentFrame(JFrame parent) {
    parentFrame = parent;
  }

}
