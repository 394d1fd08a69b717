/*
 * Edits a timestamp cell through a DateTimeField and writes the parsed Timestamp back to the table
 * model. Opening an edit styles the field from this editor's colours and font or the table's, and
 * stores the row, column and starting value. It shows the value's toString text selected and makes
 * the text editable only when the model reports the cell really editable. Stopping ends editing
 * unchanged when the trimmed text matches the starting value's. A changed entry must parse and be
 * accepted by the model, or the editor beeps, returns false and stays open.
 */
package org.bratezo.table;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.sql.Timestamp;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class DateTimeEditor extends BasicCellEditor
	implements ActionListener, TableCellEditor
{

	private static Logger logger =
		Logger.getLogger(DateTimeEditor.class.getName());

	private boolean DEBUG = false;

	public DateTimeEditor(DateTimeField field) {
		super(field);
		field.addActionListener(this);
	}

	public DateTimeEditor(DateTimeField field, TableModel model) {
		super(field);
		field.addActionListener(this);
		this.dataStore = model;
	}
	
	public Component getTableCellEditorComponent(
		JTable tbl,
		Object newValue,
		boolean isSelected,
		int row,
		int column)
	{
		this.editor.setForeground(this.foreground != null ? this.foreground : tbl.getForeground());
		this.editor.setBackground(this.background != null ? this.background : tbl.getBackground());
		this.editor.setFont(this.font != null ? this.font : tbl.getFont());
		this.editRow = row;
		this.editCol = column;
		this.currentValue = newValue;
		this.originalValue = newValue;

		setValue(newValue);
		((DateTimeField)editor).selectAll();

		boolean isEditable = false;
		try {
			isEditable = ((UpdatableDataStore)this.dataStore).isCellReallyEditable(row, column);
		}
		catch (ClassCastException cce) {
			// The model must implement UpdatableDataStore or EditableTableInterface; with neither,
			// this cast throws out of the method.
			isEditable = ((EditableTableInterface)this.dataStore).isCellReallyEditable(row, column);
		}
		catch (NullPointerException npe){
			// A null store makes the first call throw NullPointerException, since casting null
			// succeeds; the cell then stays read-only.
			if (this.dataStore != null)
				isEditable = ((EditableTableInterface)this.dataStore).isCellReallyEditable(row, column);
		}
		if (isEditable) {
			((DateTimeField)editor).setEditable(true);
			((DateTimeField)editor).selectAll();
		}

		else
			((DateTimeField)editor).setEditable(false);
			
		return this.editor;
	}

	protected void setValue(Object newValue) {
		DateTimeField field = (DateTimeField)editor;

		// Null value - show an empty text field:
		if (newValue == null)
			field.setText("");
		else
			field.setText (newValue.toString());

		field.selectAll();
	}

	public boolean stopCellEditing() {
		DateTimeField field = (DateTimeField)editor;
		String originalString = "";

		if(this.originalValue != null)
			originalString = this.originalValue.toString().trim();

		if (!field.getText().trim().equals(originalString.trim()))
		{
			// When parsing succeeds the field text is rewritten in the field's display pattern,
			// and that text becomes s and later currentValue.
			if (!field.isValidFormat()){
				Toolkit.getDefaultToolkit().beep();
				logger.error("String " + field.getText().trim() + " is not a valid timestamp format.");
				return false;
			}
			String s = field.getText().trim();
			// Blank text passes isValidFormat without parsing, so getValue may still hold the last
			// successful parse; blank text is therefore stored as null.
			Timestamp ts = s.length() == 0 ? null : field.getValue();
			boolean OK = false;
			try {
				OK = ((UpdatableDataStore)this.dataStore).updateCell(ts, this.editRow, this.editCol);
			}
			catch (ClassCastException cce) {
				// Use EditableTableInterface if it fails:
				OK = ((EditableTableInterface)this.dataStore).updateCell(ts, this.editRow, this.editCol);
			}
			if (OK == false) {
				Toolkit.getDefaultToolkit().beep();
				return false;
			}
			else{
				this.currentValue = s;
				return super.stopCellEditing();
			}
		}
		else{
			this.currentValue = this.originalValue;
			return super.stopCellEditing();
		}
	}
}
