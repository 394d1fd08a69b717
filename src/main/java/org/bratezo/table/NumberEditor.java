package org.bratezo.table;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

import org.bratezo.util.DecimalField;

/**
 * An editor for table cells in numeric columns.
 * This class edits numeric cell values utilizing a
 * {@link org.bratezo.util.DecimalField DecimalField}
 * as its editor component.
 * If there's a data store associated with the table, it can
 * also support simple edit validation via an {@link org.bratezo.table.UpdatableDataStore UpdatableDataStore},
 * or more complex validation through an {@link org.bratezo.table.EditableTableInterface EditableTableInterface}.
 * 
 * @see org.bratezo.table.BasicCellEditor
 * @see org.bratezo.util.DecimalField
 * @see org.bratezo.table.UpdatableDataStore
 * @see org.bratezo.table.EditableTableInterface
 * 
 * @see org.bratezo.util.NumberRenderer
 * 
 */
public class NumberEditor extends BasicCellEditor implements ActionListener, TableCellEditor
{
    /**
     * Listens to the field so pressing Enter can commit the edit.
     */
    public NumberEditor(DecimalField field)
    {
        super(field);
        field.addActionListener(this);
        field.setToolTipText("");
    }

    /**
     * The model is used both for editability checks and for writing values in stopCellEditing.
     */
    public NumberEditor(DecimalField field, TableModel model)
    {
        super(field);
        field.addActionListener(this);
        field.setToolTipText("");
        dataStore = model;
    }

    public Component getTableCellEditorComponent(JTable tbl, Object newValue, boolean isSelected, int row, int column) {
        editor.setForeground(foreground != null ? foreground : tbl.getForeground());
        editor.setBackground(background != null ? background : tbl.getBackground());
        editor.setFont(font != null ? font : tbl.getFont());
	// save and restore some cell info in item fields
        editRow = row;
        editCol = column;
        currentValue = newValue;
        originalValue = newValue;
        setValue(newValue);
        ((DecimalField) editor).selectAll();

	// The model is first tried as an UpdatableDataStore; if it is not one,
	// EditableTableInterface is used. With no model the cell is read-only.
	boolean isEditable = false;
	try
	{ isEditable = ((UpdatableDataStore) dataStore).isCellReallyEditable(row, column); }
	catch (ClassCastException cce)
	{ isEditable = ((EditableTableInterface) dataStore).isCellReallyEditable(row, column); }
	catch (NullPointerException npe)
	{ if (dataStore != null) isEditable = ((EditableTableInterface) dataStore).isCellReallyEditable(row, column); }

        // A read-only cell still shows the editor, but with its text locked.
        if (isEditable)
        {
            ((DecimalField) editor).setEditable(true);
            ((DecimalField) editor).selectAll();
        }
        else
        { ((DecimalField) editor).setEditable(false); }

        return editor;
    }

    /**
     * Null shows as empty text; numbers and other objects use their toString form.
     */
    protected void setValue(Object newValue) {
        DecimalField field = (DecimalField) editor;
        if (newValue == null) {
            field.setText("");
            field.selectAll();
        } else if (newValue instanceof Number) {
	    field.setText(newValue.toString());
	} else {
            field.setText(newValue.toString());
        }
    }


    /* Override standard behavior of stopCellEditing.
       This is the method that decides whether or not the
       editor's value gets put into the table at the
       specified location. If the value isn't valid
       for any number of reasons, the method should refuse to
       accept the change.
    */
    public boolean stopCellEditing() {
        DecimalField field = (DecimalField)editor;

        // if the field is empty but the original was null,
        // put the empty field back into the cell
        if (originalValue == null && field.getText().trim().equals(""))
        {
            currentValue = originalValue;
            return super.stopCellEditing();
        }

        // Text equal to the original after trimming is treated as unchanged and not written back.
        if (originalValue == null || !field.getText().trim().equals(originalValue.toString().trim())) {
            Double d = null;
            try
            {
                // Text that is not a valid double keeps the editor open and beeps.
                d = new Double(field.getText());
            }
            catch (NumberFormatException nfe)
            {
                Toolkit.getDefaultToolkit().beep();
		System.out.println("NumberEditor: bad data in cell - " + field.getText());
                return false;
            }

	    // The data store can reject the value; editing then stays open with the rejected text.
	    boolean OK = false;
	    try
	    { OK = ((UpdatableDataStore) dataStore).updateCell(d, editRow, editCol); }
	    catch (ClassCastException cce)
	    { OK = ((EditableTableInterface) dataStore).updateCell(d, editRow, editCol); }
	    if (!OK)
	    {
		Toolkit.getDefaultToolkit().beep();
                return false;
	    }
	    currentValue = d;
            return super.stopCellEditing();
        }
        currentValue = originalValue;
        return super.stopCellEditing();
    }
}
