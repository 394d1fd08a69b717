package org.bratezo.table;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * Checkbox cell editor that writes a changed value straight back to the data store when editing
 * stops.
 */
public class BooleanEditor extends BasicCellEditor implements ActionListener, TableCellEditor
{

  public BooleanEditor ( JCheckBox field )
  {
    super(field);
    field.addActionListener(this);
  }

  public BooleanEditor ( JCheckBox field, TableModel model )
  {
    super(field);
    field.addActionListener(this);
    dataStore = model;
  }

  // This method is called when the user starts editing a cell
  public Component getTableCellEditorComponent
  ( JTable tbl, Object newValue, boolean isSelected, int row, int column )
  {
    editor.setForeground( foreground != null ? foreground : tbl.getForeground() );
    editor.setBackground( background != null ? background : tbl.getBackground() );
    editor.setFont( font != null ? font : tbl.getFont() );
    editRow = row;
    editCol = column;
    currentValue=newValue;
    originalValue=newValue;
    boolean isEditable=false;
    // A store that is not an UpdatableDataStore falls back to EditableTableInterface; if that cast
    // fails too, the exception goes to the caller. With no store the cell is read-only.
    try{
      isEditable=((UpdatableDataStore) dataStore).isCellReallyEditable(row,column);
    }
    catch (ClassCastException cce){
      isEditable=((EditableTableInterface) dataStore).isCellReallyEditable(row,column);
    }
    catch (NullPointerException npe){
      if (dataStore != null)
        isEditable=((EditableTableInterface) dataStore).isCellReallyEditable(row,column);
    }
    if (isEditable){
      // Allow editing
      ((JCheckBox)editor).setEnabled(true);
      // A null cell value shows the checkbox unchecked.
      ((JCheckBox)editor).setSelected( newValue!=null && (Boolean)newValue );
    }
    else {
      // Disable editting and fill in current
      ((JCheckBox)editor).setEnabled(false);
     ((JCheckBox)editor).setSelected( newValue!=null && (Boolean)newValue );
    }
    return editor;
  }


  protected void setValue ( Object newValue )
  {
    if ( newValue instanceof JCheckBox) {
            newValue =(JCheckBox)newValue;
            JCheckBox field=new JCheckBox();
            if (newValue==null) field.setSelected(false);
            else
            field.setSelected (((JCheckBox)newValue).isSelected());
          }
    }


  /**
   * Tells the editor that editing should stop and the value of the cell should be updated with the
   * value that is currently in the cell editor.
   *
   * @return a boolean indicating if editing was allowed to stop.
   */
  public boolean stopCellEditing(){

// See if the new value is different than the old one
        JCheckBox field = (JCheckBox)editor;
        // Compares against the value at the start of editing, so toggling twice back to the start
        // value does not write.
        Boolean oldValue=(Boolean)originalValue;
        Boolean b=field.isSelected();
        if (oldValue==null && b!=null){
          return updateTable(b);
        }
        // Reached only when oldValue is not null, so compareTo cannot see a null argument.
        if (b.compareTo(oldValue)!=0){
          return updateTable(b);
        }
            // Its the same value so do not update the table
            currentValue=originalValue;
      return super.stopCellEditing();
  }



  /**
   * On a rejected update the editor beeps and stays open; currentValue is set only after the store
   * accepts the new value.
   */
  private boolean updateTable(Boolean b){
    boolean OK=false;
    try{
      OK=((UpdatableDataStore)dataStore).updateCell( b, editRow, editCol);
    }
    catch (ClassCastException cce){
      OK=((EditableTableInterface)dataStore).updateCell( b, editRow, editCol);
    }
    if (!OK){
      // Beep
      Toolkit.getDefaultToolkit().beep();
      return false;
    }
    currentValue=b;
    return super.stopCellEditing();
  }

}
