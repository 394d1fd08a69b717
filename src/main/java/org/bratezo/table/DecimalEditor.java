/*
 * Edits numeric cells with one DecimalField shared by every DecimalEditor, returning the field's
 * double value rather than its text.
 */
package org.bratezo.table;

import javax.swing.DefaultCellEditor;

import org.bratezo.util.DecimalField;

public class DecimalEditor extends DefaultCellEditor {

    static final DecimalField doubleField = new DecimalField(0.0);
    
    public DecimalEditor() {
        super(doubleField);
    }

    public Object getCellEditorValue() {
        return doubleField.getDoubleValue();
    }
}
