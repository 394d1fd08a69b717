/*
 * Edits a JTable cell with a combo box and sends a changed selection to the table model. Opening
 * an edit styles the combo with this editor's colours and font, falling back to the table's. It
 * also records the row, column and starting value, enables the combo only when the model reports
 * the cell really editable, and selects the value. Stopping compares the selection with the
 * starting value and either ends editing or passes the new item to updateTable.
 */
package org.bratezo.table;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

public class ComboBoxEditor extends BasicCellEditor
	implements ActionListener, TableCellEditor
{

	public ComboBoxEditor(JComboBox field) {
		super(field);
		field.addActionListener(this);
	}

	public ComboBoxEditor(JComboBox field, TableModel model) {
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
		boolean isEditable = false;
		try {
			// The store is asked as an UpdatableDataStore first, and as an EditableTableInterface
			// when that cast fails. With no store the cell is read-only.
			isEditable = ((UpdatableDataStore)this.dataStore).isCellReallyEditable(row, column);
		}
		catch (ClassCastException cce) {
			// The model must implement one of the two interfaces; if it implements neither, this
			// second cast throws ClassCastException out of the method.
			isEditable = ((EditableTableInterface)this.dataStore).isCellReallyEditable(row, column);
		}
		catch (NullPointerException npe){
			// Casting null never throws, so a null store fails on the call and lands here rather
			// than in the ClassCastException branch.
			if (this.dataStore != null)
				isEditable = ((EditableTableInterface)this.dataStore).isCellReallyEditable(row, column);
		}
		if (isEditable) {
			((JComboBox)editor).setEnabled(true);
		}

		else
			((JComboBox)editor).setEnabled(false);

		if (newValue != null){
			((JComboBox)editor).setSelectedItem(newValue);
		}
		else{
			((JComboBox)editor).setSelectedItem(null);
		}
		return this.editor;
	}

	public boolean stopCellEditing() {
		JComboBox field = (JComboBox)(editor);
		Object oldValue = this.originalValue;
		Object newValue = field.getSelectedItem();

		// Equality is by reference, so if the original and selected items are equal Strings held
		// as different objects, the last branch runs and the store is asked to update.
		if (oldValue == null && newValue == null) {
			this.currentValue = this.originalValue;
			return super.stopCellEditing();
		}
		else if (oldValue == null && newValue != null)
			return updateTable(newValue);
		else if (oldValue != null && newValue == null)
			return updateTable(newValue);
		else if (newValue == oldValue){
			this.currentValue = this.originalValue;
			return super.stopCellEditing();
		}
		else
			return updateTable(newValue);
	}

	private boolean updateTable(Object newValue){
		boolean OK = false;
		try {
			OK = ((UpdatableDataStore)this.dataStore).updateCell(newValue, this.editRow, this.editCol);
		}
		catch (ClassCastException cce) {
			// Use EditableTableInterface if it fails:
			OK = ((EditableTableInterface)this.dataStore).updateCell(newValue, this.editRow, this.editCol);
		}
		// A false result beeps and returns false, which keeps the combo open so another item can
		// be chosen; only success records the new item as currentValue.
		if (OK == false) {
			Toolkit.getDefaultToolkit().beep();
			return false;
		}
		else {
			this.currentValue = newValue;
			return super.stopCellEditing();
		}
	}
}
