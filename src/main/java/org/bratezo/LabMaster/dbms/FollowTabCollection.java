package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.bratezo.LabMaster.dbdata.ClinCodeField;
import org.bratezo.util.SQLWrapper;

/**
 * FollowTabCollection is a table model holding a list of
 * instances of class FollowTab.
 *<ul>
 * <li>Used to generate JTables showing multiple rows to the user.</li>
 *<li>Can insert or delete rows in the follow_tab table in a database,
 * and delivers this data in an ArrayList.</li>
 *</ul>
 **/

public class FollowTabCollection extends AbstractTableModel
  {
    private JFrame parentFrame = null;

    private ArrayList<FollowTab> rows = new ArrayList<>();

    protected SQLWrapper query = new SQLWrapper();
    boolean DEBUG = true;

/**
 * Select a complete set of data items
 * @return A Collection containing the complete dataset
 */
public ArrayList<FollowTab> selectAll()
  {
    return rows;
  } // selectAll

  @Override
  public String getColumnName(int column)
    {return FollowTab.getColumnName(column);}

  @Override
  public Class getColumnClass(int column)
    {return FollowTab.getColumnClass(column);}

  @Override
  public boolean isCellEditable(int row, int column)
    {return false;}

  @Override
  public int getColumnCount()
    {return FollowTab.getColumnCount();}

  @Override
  public int getRowCount()
    {
      if (rows != null)
        {return rows.size();}
      else
        {return 0;}
    } // getRowCount

  @Override
  public Object getValueAt(int aRow, int aColumn)
    {
      // The single column is ignored by FollowTab.getColumn, which always returns the comment
      // code.
      FollowTab row = rows.get(aRow);
      return row.getColumn(aColumn);
    } // getValueAt

  @Override
    public void setValueAt(Object value, int row, int column)
      {} // Read only

/**
 * Entry point called by the parent JFrame to delete a nominated row.
 * Does not ask for confirmation.
 * @param focusedRow Row number to delete.
 */
public boolean deleteRow(Integer focusedRow)
  {
    // Unboxes the row number; a null Integer, for example when no row is selected, throws here.
    return deleteRow(focusedRow.intValue());
  } // deleteRow

/**
 * Executor method to delete a nominated row. Calls delete() for that row to
 * delete the data from persistent storage. If the persistence operation was
 * a success, then it also deletes the row from its collection.
 * @param focusedRow Row number to delete.
 * @return true on success.
 */
  public boolean deleteRow(int focusedRow)
    {
      // The debug message names ResampleCollection although this is FollowTabCollection.
      if (DEBUG)
        {System.out.println("ResampleCollection:deleteRow: Firing code to delete row "
            + focusedRow);}
      // The in-memory row is removed only after the database delete succeeds, keeping the list and
      // table in step.
      boolean OK = rows.get(focusedRow).delete();
      if (OK)
        {
          // rows.remove is given an int, so it removes by index rather than by object.
          rows.remove(focusedRow);
          super.fireTableDataChanged();
          return true;
        } // if OK
      else
        {return false;} // !OK
    } // deleteRow

/**
 * Entry point to update a nominated row. Rows in this table cannot be
 * updated, so this always fails.
 * @param focusedRow Row number to update
 * @return always false
 */
  public boolean updateRow(Integer focusedRow)
    {
      return updateRow(focusedRow.intValue());
    } // updateRow

  public boolean updateRow(int focusedRow)
    {
      return false;    // No updates in this table
    } // updateRow

/**
 * Inserts a row in the in memory collection and the persistent store.
 */
  public boolean insertRow()
    {
      // The code comes from the lookup dialog, not the parent frame; an empty choice means the
      // user cancelled and nothing is inserted.
      ClinCodeField code = new ClinCodeField();
      code.doLookup();
      String clinCode = code.getText();
      if (clinCode.trim().isEmpty())
        {return false;}
      FollowTab newSam = new FollowTab();    // Create a new member
      newSam.setClinicalCommentCode(clinCode.trim());
      boolean ok = newSam.insert();
      if (ok)
        { // Successful
          // The row is appended only after the insert succeeds, so a failed or duplicate insert
          // leaves the displayed list unchanged.
          rows.add(newSam);
          fireTableDataChanged();
          return true;
        }
      else
        {return false;}
    }

  public void setParentFrame(JFrame parent)
    {parentFrame = parent;}

/**
 * Populates the list from persistent store
 */
public void loadFromPersistentStore()
  {
    // Replaces the list wholesale without firing a change event; call it before the model is
    // attached to a table, as FollowTabTable does.
    rows = FollowTab.selectAll();
  }
} // end class FollowTabCollection
