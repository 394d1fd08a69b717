/*
 * Changes only how ConsumableKitQCDataCollection shows and edits its data. Headers and cell values
 * come from the editable column accessors of ConsumableKitQCData, edits pass through the row's
 * setColumn, and the first column is locked.
 */
package org.bratezo.LabMaster.dbms;

import org.apache.log4j.Logger;

/** Collection of data for enabling consumable kit data to be managed (viewed, edited, added)
 * in one place for all consumable kit codes
 */
public class EditableConsumableKitDataCollection extends ConsumableKitQCDataCollection
{
  private static Logger logger = Logger.getLogger( EditableConsumableKitDataCollection.class.getName() );

  @Override
  public String getColumnName( int column )
  {
    return ConsumableKitQCData.getEditableColumnName( column );
  }

  @Override
  public Class getColumnClass( int column )
  {
    return ConsumableKitQCData.getColumnClass( column );
  }

  @Override
  public int getColumnCount()
  {
    return ConsumableKitQCData.getColumnCount();
  }

  public Object getValueAt(int aRow, int aColumn)
  {
    ConsumableKitQCData row = rows.get(aRow);
    return row.getEditableColumn( aColumn );
  }

  @Override
  public boolean updateCell( Object value, int aRow, int aColumn)
  {
    ConsumableKitQCData row = rows.get(aRow);
    // Listeners hear of a cell change only when the row accepts the value.
    boolean ok = row.setColumn( aColumn, value);
    if (ok) {
      fireTableCellUpdated( aRow, aColumn);
    }
    return ok;
  }

  @Override
  public boolean isCellReallyEditable( int row, int column)
  {
    ConsumableKitQCData focusedRow = rows.get(row);
    // Column 0, the test code, is read-only on every row, new or saved; all other columns accept
    // edits.
    if( column == 0) // test_code
      return false;
    else
      return true;
  }

}
