package org.bratezo.table;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.table.TableModel;

/**
 * Base of the table cell editors. It holds the editing component, the cell being edited, its
 * value at the start of editing and the value to hand back to the table, and the data store the
 * subclasses write changed values to. Pressing Enter in the component (an action event) ends the
 * edit through the subclass's stopCellEditing.
 */
public class BasicCellEditor extends AbstractCellEditor implements ActionListener
{
  /** The component that does the editing. */
  protected JComponent editor;
  /** Colours and font for the editor; null means take them from the table. */
  protected Color foreground = null;
  protected Color background = null;
  protected Font font = null;
  /** The cell being edited. */
  protected int editRow = -1;
  protected int editCol = -1;
  /** The value at the start of editing, and the value returned to the table. */
  protected Object originalValue = null;
  protected Object currentValue = null;
  /** The model that changed values are written to. */
  protected TableModel dataStore = null;

  public BasicCellEditor(JComponent editor)
  {
    this.editor = editor;
  }

  public Object getCellEditorValue()
  {
    return currentValue;
  }

  public void actionPerformed(ActionEvent e)
  {
    stopCellEditing();
  }
}
