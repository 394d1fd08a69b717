/*
 * Swing table model over a list of Doctor records. Column names, classes, count and widths come
 * from Doctor's static methods, and each cell comes from Doctor.getColumn. The load, filter and
 * query methods replace the rows list as a whole, while deleteRow and insertRow change it in place
 * and fire a table change. Inserts and updates open a DoctorDialog, which makes itself modal, so
 * setVisible blocks until the user is done and the result can be read on the next line.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.ExtendedTableMetaData;

public class DoctorCollection
  extends AbstractTableModel
  implements ExtendedTableMetaData {
  private static Logger logger = Logger.getLogger(DoctorCollection.class.getName());
  private JFrame parentFrame = null;
  /**
   * Protected so DoctorLookupCollection can read the same rows.
   */
  protected ArrayList<Doctor> rows = new ArrayList<Doctor>();
  /**
   * Handed to each update dialog; setEditable sets it.
   */
  private boolean isDataEditable= true;

  public void loadActiveCodes(){
    rows = Doctor.selectAllActiveCodes();
  }

  public void loadFromPersistentStore() {
    rows = Doctor.selectAll();
  }

  public ArrayList<Doctor> selectAll(){
      return rows;
  }

  public String getColumnName(int column) {
    return Doctor.getColumnName(column);
  }

  public Class getColumnClass(int column) {
    return Doctor.getColumnClass(column);
  }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public int getColumnCount() {
    return Doctor.getColumnCount();
  }

  /**
   * A null list counts as zero rows.
   */
  public int getRowCount() {
    if (rows != null) {
      return rows.size();
    }
    else
      return 0;
  }

  public Object getValueAt(int aRow, int aColumn) {
      Doctor row = rows.get(aRow);
    return row.getColumn(aColumn);
  }

    public void setEditable(boolean status){
        setDataEditable(status);
    }


  public void setValueAt(Object value, int row, int column) {

  }

    public boolean deleteRow(Integer focusedRow) {
        return deleteRow(focusedRow.intValue());
    }


    /**
     * The store delete runs first, and the row leaves the list only if it succeeds, so a failed
     * delete leaves the table unchanged. The object is fetched before remove, because remove
     * shifts every later row down by one.
     */
    public boolean deleteRow(int focusedRow) {
    boolean OK = false;
    logger.trace("Firing code to delete row " + focusedRow);
    OK = rows.get(focusedRow).delete();
      if (OK) {
        rows.remove(focusedRow);
        super.fireTableDataChanged();
        return true;
      }
    else
      return false;
  }

  public boolean updateRow(Integer focusedRow) {
    return updateRow(focusedRow.intValue());
  }

  /**
   * The dialog gets the row's own Doctor object and opens 50 pixels right of and below the parent
   * frame; once the modal dialog closes, only that one row is repainted.
   */
  public boolean updateRow(int focusedRow){
      logger.trace("Firing code to update row " + focusedRow);
      DoctorDialog dg = new DoctorDialog();
      dg.setDoctor(rows.get(focusedRow));
      if (parentFrame != null)
        dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
      dg.setDataEditable(isDataEditable);
      dg.setVisible(true);
      super.fireTableRowsUpdated(focusedRow, focusedRow);
      dg = null;
      return true;
    }
  public boolean insertRow(){
      logger.trace("Firing code to insert a row.");
      DoctorDialog dg = new DoctorDialog();
      if (parentFrame != null)
        dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
      dg.setVisible(true);
      Doctor newItem = dg.getDoctor();
      // A null result means the dialog produced no record, so nothing is added.
      if (newItem != null) {
        rows.add(newItem);
        super.fireTableDataChanged();
        return true;
      }
      else
        return false;
    }

  public void setParentFrame(JFrame parent){
      parentFrame = parent;
  }

  /**
   * Prefix match on coll_id: an id of " AB " gives the clause where coll_id like 'AB%'. An empty
   * result keeps the current rows and only shows a message.
   */
  protected void doQuery(String id){
        // Quotes are doubled so the id cannot break out of the SQL literal.
        String whereClause = " where coll_id like '" + id.trim().replace("'", "''") + "%"+"'";
        ArrayList<Doctor> set = Doctor.selectByQuery(whereClause);
      if (set.size() > 0) {
        rows = set;
        super.fireTableDataChanged();
      }
      else
        Common.showMessage(parentFrame, "No Matches", "Nothing matches your selection");
    }

  protected Doctor getRowAt(Integer currentRow) {
    return rows.get(currentRow);
  }

  protected void setDataEditable(boolean dataEditable) {
      isDataEditable = dataEditable;
  }


    public int[] getColumnWidths() {
        return Doctor.getColumnWidths();
    }

    /**
     * The int is boxed so getRowAt can be called; an index outside the list throws.
     */
    public Object getSelectedRow(int row) {
        return getRowAt(row);
    }

    public void selectDataForFilter(String searchFilter) {
        rows = Doctor.selectByIDFilter(searchFilter);
    }
}
