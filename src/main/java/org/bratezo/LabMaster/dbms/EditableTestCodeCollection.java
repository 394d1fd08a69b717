/*
 * Adds in-grid editing to TestCodeCollection. Columns 0 and 1 can be set only on new rows, and
 * saveEditedRow inserts new rows and updates changed ones. A cloned snapshot taken by
 * storeRowBeforeEditing lets undoRowEdits restore a row.
 */
package org.bratezo.LabMaster.dbms;

import org.apache.log4j.Logger;
import org.bratezo.table.EditableTableInterface;

/** Collection of data for enabling test codes to be managed (viewed, edited, added)
 * in one place 
 */
public class EditableTestCodeCollection extends TestCodeCollection implements EditableTableInterface
{
  private static Logger logger = Logger.getLogger( EditableTestCodeCollection.class.getName() );
  private Test savedRow = null;

  public boolean isCellEditable( int currentRow, int column)
  {
    // New rows skip the lock on columns 0 and 1, so Test.isEditable alone decides. Column 1 can be
    // open on a new row but is always closed on a saved one.
    if( getFocusedRow( currentRow).isNew())
      return Test.isEditable( column);
    if( column == 0 || column == 1)
      return false;
    return Test.isEditable( column);
  }

	public void setValueAt( Object value, int currentRow, int currentCol)
  {
    getFocusedRow( currentRow).setColumn( value, currentCol );
  }

  public boolean removeRow( int currentRow)
  {
    return deleteRow( currentRow);
  }

	public boolean addRow(int currentRow)
  {
    Test newRow = new Test();
    // The parent collection places the blank Test at the given index.
    super.insertRowAt( currentRow, newRow );
    return true;
  }

  /** Update a cell.
   *  @param value New value for cell
   *  @param row Row number of cell
   *  @param column Column number of cell
   *  @return Success/Failure
   */
  public boolean updateCell( Object value, int row, int column)
  {
    // Always reports success; whether the row takes the value is left to Test.setColumn.
    setValueAt(value, row, column);
    return true;
  }

  public boolean isCellReallyEditable( int row, int column)
  {
    return isCellEditable( row, column);
  }

  public boolean saveEditedRow( int currentRow)
  {
    boolean OK = true;
    // A row that is neither new nor changed is not written and counts as saved.
    if( getFocusedRow( currentRow).isNew() )
      OK = getFocusedRow( currentRow).insert();
    else if( getFocusedRow( currentRow).isChanged() )
      OK = getFocusedRow( currentRow).update();
    return OK;
  }

  public boolean undoRowEdits( int row)
  {
    // Restores the single snapshot, so only the most recently stored row can be undone.
    replaceRow( row, savedRow);
    super.fireTableRowsUpdated(row, row);
    return true;
  }

  public void storeRowBeforeEditing( int currentRow)
  {
    try
    {
      savedRow = (Test) getFocusedRow( currentRow).clone();
    }
    catch ( CloneNotSupportedException cne)
    {
      // When cloning fails, the previous snapshot stays in savedRow.
      System.err.println( "EditabletestCodeCollection: Clone error for Test class!");
    }
  }

}
