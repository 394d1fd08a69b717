package org.bratezo.table;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

import org.bratezo.util.IntegerField;

	/**
	 * Edits Integer cells through an IntegerField and writes changed values to the data store
	 * itself, not through the table.
	 */
	public class IntegerEditor extends BasicCellEditor implements ActionListener, TableCellEditor {
	  
		/** With no data store the table's own model takes the value, through setValueAt. */
		public IntegerEditor() {
		  this(new IntegerField());
		}
		
		public IntegerEditor(IntegerField field) {
		  super(field);
		  field.addActionListener(this);
		  field.setToolTipText("");
		}
		
		public IntegerEditor(IntegerField integerField, TableModel model) {
			  super(integerField);
			  integerField.addActionListener(this);
			  integerField.setToolTipText("");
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
		    originalValue = newValue;
		    setValue(newValue);
		    ((IntegerField)editor).selectAll();
		    boolean isEditable = false;
   		    // dataStore must implement EditableTableInterface, or be null when the table's model
   		    // takes the value. Read-only cells still open the
   		    // editor, but the field cannot be typed in.
   		    isEditable = dataStore == null || ((EditableTableInterface)dataStore).isCellReallyEditable(row, column);
   		    if (isEditable) {
		    	((IntegerField)editor).setEditable(true);	
		    	((IntegerField)editor).selectAll();
		    } else {
		    	((IntegerField)editor).setEditable(false);		    	
		    }
		    
		    return editor;
		}
		
	  protected void setValue(Object newValue) {
	    IntegerField field = (IntegerField)editor;
	    field.setValue(newValue);
	  	field.selectAll();
	  }
	  
	  /** 
	   * Parses the entered value and updates the cell if it differs from the original value.
	   * @see javax.swing.CellEditor#stopCellEditing
	   */
	  public boolean stopCellEditing() {
	  	IntegerField field = (IntegerField)editor;
	  	field.parse();
	    Integer newValue = field.getIntegerValue();
	    // Only a changed value reaches the store: both blank, or equal numbers, close without a
	    // write, while clearing a value writes null.
	    if (originalValue == null && newValue == null) {
		    currentValue = originalValue;
		    return super.stopCellEditing();
	    } else if (originalValue == null && newValue != null) {
		    return updateCell(newValue); 	    	
	    } else if (originalValue != null && newValue == null) {
	      	// If originalValue exists and newValue is blank then update the cell
	      	// with that blank value
		    return updateCell(newValue); 	    	        		
	    } else if (newValue.compareTo(((Number)originalValue).intValue()) == 0) {
	      // The new value is the same as the original so don't bother updating the cell
	      // as nothing has changed.
	      currentValue = originalValue;
	      return super.stopCellEditing();
	    } else {
	      // By here the originalValue must be numeric and the newValue is different
	      // so update the cell.
	      return updateCell(newValue);
	    }
	  }
	  
	  private boolean updateCell(Number value) {
	    boolean OK = false;
	    try {
	      // UpdatableDataStore is tried first, and EditableTableInterface on ClassCastException.
	      // If the store returns false, the editor stays open.
	      OK = dataStore == null || ((UpdatableDataStore)dataStore).updateCell(value, editRow, editCol);
	    } catch (ClassCastException cce) {
	    	OK = ((EditableTableInterface)dataStore).updateCell(value, editRow, editCol);	
	    }
	    if (!OK) {
	      return false;
	    }
	    currentValue = value;
	    return super.stopCellEditing();
	  } 
	  
	}
