package org.bratezo.table;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * Text cell editor that writes a changed value back through dataStore and only ends the edit when
 * the store accepts it.
 */
public class StringEditor extends BasicCellEditor implements ActionListener, TableCellEditor
{
/**
 * StringEditor constructor - initialises its action listener
 * @param field JTextField
 */
 	public StringEditor( JTextField field )
	{
		super( field );

		field.addActionListener( this );
 	}
/**
 * StringEditor constructor
 * @param field JTextField
 * @param model TableModel
 */
	public StringEditor( JTextField field, TableModel model )
	{
		super( field );

		field.addActionListener( this );
		dataStore = model;
 	}
/**
 * StringEditor constructor
 * @param jCheckBox JCheckBox
 * @param model TableModel
 */
	StringEditor( JCheckBox jCheckBox, TableModel model )
	{
		super( jCheckBox );

		jCheckBox.addActionListener( this );
		dataStore = model;
	}
/**
 * Called when editing starts; sets up the editor for the given cell.
 * @param tbl JTable
 * @param newValue Object
 * @param isSelected boolean
 * @param row int
 * @param column int
 * @return Component
 */
	public Component getTableCellEditorComponent( JTable tbl, Object newValue, boolean isSelected, int row, int column )
	{
		editor.setForeground(foreground != null ? foreground : tbl.getForeground());
		editor.setBackground(background != null ? background : tbl.getBackground());

        editor.setFont(font != null ? font : tbl.getFont());

		 // The row and column are kept because stopCellEditing writes back to this cell after the
		 // table has moved on.
		 editRow 			= row;			// retained for callback
		 editCol			= column;

	 	currentValue	= newValue;			// save the value
		// originalValue is the baseline for deciding in stopCellEditing whether anything changed.
		originalValue	= newValue;			// save the value

		setValue( newValue );
		boolean isEditable = false;

		// The store is first tried as an UpdatableDataStore. If it is not one, the
		// EditableTableInterface check is used. With no store the cell is read-only.
		try
		{
			isEditable	= ((UpdatableDataStore)dataStore).isCellReallyEditable( row, column );
		}
		catch ( ClassCastException cce )
			{
			isEditable	= ((EditableTableInterface)dataStore).isCellReallyEditable( row, column );
		}
		catch ( java.lang.NullPointerException npe )
		{
			if ( dataStore != null )
				isEditable	= ((EditableTableInterface)dataStore).isCellReallyEditable( row, column );
		}

		// A non-editable cell is still shown in the editor, but as read-only text (a check box is
		// shown disabled).
		if ( editor instanceof JCheckBox )
			editor.setEnabled( isEditable );
		else if ( isEditable )
		{
			((JTextField)editor).setEditable( true );	// set cell to be editable
			((JTextField)editor).selectAll();
			((JTextField)editor).setCaretPosition(0);
		}
		else
		{	((JTextField)editor).setEditable( false );	// set cell to be uneditable
		}

		return editor;
	}
/**
 * Sets the editor's value.
 * @param newValue Object
 */
  	protected void setValue( Object newValue )
	{
		// A check box is ticked for a value whose text is "true" and cleared for any other.
		if ( editor instanceof JCheckBox )
		{
			((JCheckBox)editor).setSelected( newValue != null && Boolean.parseBoolean( newValue.toString().trim() ) );
			return;
		}
		JTextField field = (JTextField)editor;

		if ( newValue == null )
		{
			field.setText( "" );
			field.selectAll();
		}
      	else
		{
			// Leading and trailing spaces are dropped before display, matching the trimmed
			// comparison in stopCellEditing.
			field.setText( newValue.toString().trim() );
			field.selectAll();
		}
  	}
/**
 * Indicate that editing is done and the value changed is stored in the
 * data store.
 * @return boolean
 */
	public boolean stopCellEditing()
	{
		// A check box's text is "true" or "false", as it is ticked or not.
		String text = editor instanceof JCheckBox ? String.valueOf( ((JCheckBox)editor).isSelected() ) : ((JTextField)editor).getText();

		InputVerifier iv = editor.getInputVerifier();

		// If the verifier rejects the input, editing stays open and the value is not written.
		if ( iv != null && !iv.verify( editor ) )
		{
			iv.shouldYieldFocus( editor );
			return false;
		}
		String originalString = "";
		if ( originalValue == null )
		{
			originalString = "";
		}
		else
		{
			originalString = originalValue.toString().trim();
		}

		// The comparison uses trimmed text on both sides, so "abc " against "abc" is no change and
		// nothing is written. A null original compares as "".
		if ( !text.trim().equals( originalString.trim() ) )
		{
			String s = text.trim();

			boolean OK = false;

			// The store's updateCell is called only for real changes. It uses the same fallback
			// from UpdatableDataStore to EditableTableInterface as editing start, but a null store
			// is not caught here.
			try
			{
				OK = ((UpdatableDataStore)dataStore).updateCell( s, editRow, editCol );
			}
			catch ( ClassCastException cce )
			{
				OK = ((EditableTableInterface)dataStore).updateCell( s, editRow, editCol );
			}

			// When the store refuses the value, the editor beeps and stays open with the rejected
			// text.
			if ( !OK )
			{
				Toolkit.getDefaultToolkit().beep();
				return false;
			}

			currentValue	= s ;

		return super.stopCellEditing();
		}
		// With no change, the editor reports the original object rather than the trimmed text.
		currentValue	= originalValue ;

		return super.stopCellEditing();
	}
}
