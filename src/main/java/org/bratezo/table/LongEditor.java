/*
 * Edits table cells holding long integers through a LongField. getTableCellEditorComponent records
 * the cell's row, column and starting value, and makes the field editable only when the data store
 * says the cell may really be edited. stopCellEditing writes a changed value to the data store. It
 * tries UpdatableDataStore first and falls back to EditableTableInterface, and keeps editing open
 * when the store refuses the value.
 */
package org.bratezo.table;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

import org.bratezo.util.LongField;

/**
 * Edits Long cells through a LongField and writes changed values to the data store itself, not
 * through the table.
 */
public class LongEditor extends BasicCellEditor implements ActionListener, TableCellEditor {

  public LongEditor(LongField field) {
    super(field);
    field.addActionListener(this);
    field.setToolTipText("");
  }

  /**
   * The model given here is used as the data store in place of the table's own model.
   */
  public LongEditor(LongField longField, TableModel model) {
    super(longField);
    longField.addActionListener(this);
    longField.setToolTipText("");
    dataStore = model;
  }

  public Component getTableCellEditorComponent(JTable tbl, Object newValue,
    boolean isSelected, int row, int column) {
    editor.setForeground(foreground != null ? foreground : tbl.getForeground());
    editor.setBackground(background != null ? background : tbl.getBackground());
    editor.setFont(font != null ? font : tbl.getFont());
    editRow = row;
    editCol = column;
    currentValue = newValue;
    // originalValue is kept so stopCellEditing can skip writing a value that did not change.
    originalValue = newValue;
    setValue(newValue);
    // Without a store from the constructor, the first table edited supplies it, and later calls
    // keep that store.
    if (dataStore == null) {
      dataStore = tbl.getModel();
    }
    // The store must implement EditableTableInterface, otherwise this cast throws
    // ClassCastException.
    if (((EditableTableInterface)dataStore).isCellReallyEditable(row, column)) {
      ((LongField)editor).setEditable(true);
      ((LongField)editor).selectAll();
    } else {
      ((LongField)editor).setEditable(false);
    }
    return editor;
  }

  protected void setValue(Object newValue) {
    LongField field = (LongField)editor;
    field.setValue(newValue);
    field.selectAll();
  }

  /**
   * Parses the entered value and updates the cell if it differs from the original value; clearing
   * a value writes null.
   * @see javax.swing.CellEditor#stopCellEditing
   */
  public boolean stopCellEditing() {
    Long newValue = ((LongField)editor).getLongValue();
    // Null against null, or equal long values, count as unchanged; an original Integer 5 and an
    // entered 5 write nothing.
    if (newValue == null ? originalValue == null
        : originalValue != null && newValue.longValue() == ((Number)originalValue).longValue()) {
      currentValue = originalValue;
      return super.stopCellEditing();
    }
    boolean OK = false;
    try {
      // A store that is not an UpdatableDataStore fails this cast, and the update goes through
      // EditableTableInterface instead.
      OK = ((UpdatableDataStore)dataStore).updateCell(newValue, editRow, editCol);
    } catch (ClassCastException cce) {
      OK = ((EditableTableInterface)dataStore).updateCell(newValue, editRow, editCol);
    }
    if (!OK) {
      // Returning false leaves the editor open with the entered text.
      return false;
    }
    // currentValue takes the new value only after the store has accepted it.
    currentValue = newValue;
    return super.stopCellEditing();
  }
}
