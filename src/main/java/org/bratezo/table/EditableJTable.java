package org.bratezo.table;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.FocusManager;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.bratezo.util.DecimalField;
import org.bratezo.util.IntegerField;
import org.bratezo.util.SettableCaseJTextField;

/**
 * A JTable whose editing columns are walked with Tab, Enter and the arrow keys, with each row
 * saved through the model when the selection leaves it. Row actions cast the model to
 * EditableTableInterface, so the model must implement it.
 */
public class EditableJTable extends JTable {
  
  private static Logger logger = Logger.getLogger(EditableJTable.class.getName());
  
  /**
   * True from editCellAt on a listed column until editingStopped. The key listener acts only while
   * it is set, and it marks that a saved focus manager is waiting to be put back.
   */
  protected boolean inTabbingEditor;
  protected FocusManager focusManager;
  /**
   * Model column indices. viewEditingColumns holds the same columns as view indices, in this same
   * order, which is the order Tab follows.
   */
  protected int[] editingColumns;
  protected int[] viewEditingColumns;
  protected TabKeyListener tabKeyListener = new TabKeyListener();
  /**
   * Both stay -1 until the first row is selected. lastRowNumber is the row whose snapshot is
   * stored and which is saved on leaving; currentRowNumber is the latest selected row.
   */
  private int lastRowNumber = -1;
  private int currentRowNumber = -1;
  /**
   * The first selection only stores a snapshot, since there is no earlier row to save.
   */
  boolean isFirstEntry = true;

  
  public EditableJTable() {
    super();
    initialise();
  }

  /** Creates an EditableJTable object to support overtype entries.
   * @param dm The TableModel.
   */
  public EditableJTable(TableModel dm) {
    super(dm);
    initialise();
  }

  /** Creates an EditableJTable object to support overtype entries.
   * @param dm The TableModel.
   * @param cm The ColumnModelListener.
   */
  public EditableJTable(TableModel dm, TableColumnModel cm) {
    super(dm, cm);
    initialise();
  }

  /** Creates an EditableJTable object to support overtype entries.
   * @param dm The TableModel.
   * @param cm The ColumnModelListener.
   * @param sm The ListSelectionModel.
   */
  public EditableJTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
    super(dm, cm, sm);
    initialise();
  }

  /** Creates an EditableJTable object to support overtype entries.
   * @param numRows The starting number of rows.
   * @param numColumns The starting number of columns.
   */
  public EditableJTable(int numRows, int numColumns) {
    super(numRows, numColumns);
    initialise();
  }

  /** Creates an EditableJTable object to support overtype entries.
   * @param rowData The table data.
   * @param columnNames The Vector of column names.
   */
  public EditableJTable(Vector rowData, Vector columnNames) {
    super(rowData, columnNames);
    initialise();
  }

  /** Creates an EditableJTable object to support overtype entries.
   * @param rowData The table data.
   * @param columnNames The Array of column names.
   */
  public EditableJTable(Object[][] rowData, Object[] columnNames) {
    super(rowData, columnNames);
    initialise();
  }

  /** Initialise the EditableJTable. */
  public void initialise() {
    // Default Capitals
    new SettableCaseJTextField("UPPER");
    
    // Cell Renderers For Numeric Types
    this.setDefaultRenderer(Number.class, new FractionCellRenderer(10, 3, SwingConstants.RIGHT));
    this.setDefaultRenderer(Double.class, new FractionCellRenderer(10, 3, SwingConstants.RIGHT));
    this.setDefaultRenderer(Float.class, new FractionCellRenderer(10, 3, SwingConstants.RIGHT));
    // Whole-number types get no fraction digits, the floating types three.
    this.setDefaultRenderer(Long.class, new FractionCellRenderer(10, 0, SwingConstants.RIGHT));
    this.setDefaultRenderer(Integer.class, new FractionCellRenderer(10, 0, SwingConstants.RIGHT));

    // Cell Renderer For Date Types
    this.setDefaultRenderer(DateTimeField.class, new DateTimeRenderer());

    // Cell Editor For Numeric Types
    this.setDefaultEditor(Number.class, new NumberEditor(new DecimalField(), getModel()));
    // JTable looks editors up by class and then by superclass, so Double, Float and Long columns
    // fall back to the Number editor. Each editor is handed the model present at this point.
    this.setDefaultEditor(Integer.class, new IntegerEditor(new IntegerField(), getModel()));

    // Cell Editor For Date Types
    this.setDefaultEditor(DateTimeField.class, new DateTimeEditor(new DateTimeField(), getModel()));
    
    // Cell Editor For String Types
    this.setDefaultEditor(String.class, new StringEditor(new JTextField(), getModel()));
    
    // Cell Editor For Boolean Types
    this.setDefaultEditor(Boolean.class, new BooleanEditor(new JCheckBox(), getModel()));
    
    // Show cell grids
    this.setShowGrid(true);
    
    // The next selection then takes a fresh snapshot without saving any row.
    isFirstEntry = true;
    
    addRowListener();
    addFocusListener();
    addMouseListener();
    
    // Enable all columns as editable.
    setEditingColumns();
  }
  
  /**
   * Set those columns that may be edited. If not specified
   * <em>all</em> columns are set as editable.
   * @param columns An array of integers representing the columns that may be 
   * edited.
   */
  public void setEditingColumns(int[] columns) {
    // Model indices. With null, Tab capture is off and editCellAt edits any column without it.
    editingColumns = columns;
    convertEditableColumnsToView();
  }
  
  /**
   * Allow editing for all columns.
   */
  public void setEditingColumns() {
    // With the no-argument constructor the model has no columns yet, so this list is empty.
    int colCount = getModel().getColumnCount();
    editingColumns = new int[colCount];
    for (int i=0; i<colCount; i++) {
      editingColumns[i] = i;
    }
    convertEditableColumnsToView();
  }
  
  /**
   * Return the list of columns that are editable.
   * @return An array of integers representing the columns that may be 
   * edited.
   */
  public int[] getEditingColumns() {
    // The field itself is returned; changing its contents does not refresh the view indices.
    return editingColumns;
  }
  
  /** 
   * This method initializates starts the editing of the value of the cell 
   * identified by
   * <code>row</code> and <code>column</code>, if the cell is
   * editable.<p>
   * To prevent the <code>JTable</code> from editing a particular table, 
   * column or cell
   * value, return false from the <code>isCellEditable</code> method in the
   * <code>TableModel</code> interface.
   * @param row The row of the cell to edit,
   * where 0 is the first row.
   * @param column The column of the cell to edit,
   * where 0 is the first column.
   * @return false if for any reason the cell cannot be edited,
   * or if the indices are out of range.
   * @param evt The mouse event to trigger the entry.
   * @see javax.swing.JTable#isCellEditable(int, int)
   */
  public boolean editCellAt(int row, int column, EventObject evt) {
  // If the current cell refuses to stop, it stays open and no other cell starts editing, so a bad
  // value is not left behind.
  if (isEditing()) {
    TableCellEditor currentEditor = getCellEditor();
    boolean OK = currentEditor.stopCellEditing();
    if (!OK) {
    	return false;
    }
  }  
  if (!super.editCellAt(row, column, evt)) {
    logger.trace("super.editCellAt() returned false");
    return false;
  }
  // Only listed columns get the key listener and focus capture; other editable cells still edit,
  // and the call still returns true.
  if (viewEditingColumns != null) {
    int length = viewEditingColumns.length;
    for (int i=0; i<length; i++) {
      if (column == viewEditingColumns[i]) {
        Component comp = getEditorComponent();
        comp.addKeyListener(tabKeyListener);
        // Attached to both the editor component and the table, so the keys work whichever has
        // focus; editingStopped removes both.
        addKeyListener(tabKeyListener);
        // Capture editing focus.
        focusManager = FocusManager.getCurrentManager();
        // The manager saved just above is what editingStopped reinstates.
        FocusManager.disableSwingFocusManager();
        inTabbingEditor = true;
        comp.requestFocus();
        return true;
      }
    }
    return true;
  } else {
    return true;
  }
}

  /** 
   * This tells the listeners the editor has stopped editing
   * @param evt A ChangeEvent to the editor
   * @see javax.swing.event.CellEditorListener#editingStopped
   * (javax.swing.event.ChangeEvent)
   */
  public void editingStopped(ChangeEvent evt) {
    // Replaces JTable's handling: the editor value is not passed to setValueAt here, since
    // IntegerEditor writes through the data store itself.
    if (inTabbingEditor) {
      Component comp = getEditorComponent();
      if (comp != null) {
        comp.removeKeyListener(tabKeyListener);
      }
      removeKeyListener(tabKeyListener);
      // Release editing focus.
      FocusManager.setCurrentManager(focusManager);
      inTabbingEditor = false;
    }

    TableCellEditor editor = getCellEditor();
    if (editor != null) {
      removeEditor(); // Need to remove the editor on editing stop.
    }
  }

  /**
   * A cancelled cell (Esc) is released the same way, so the flag, the key listeners and the
   * focus manager do not outlive the edit.
   */
  public void editingCanceled(ChangeEvent evt) {
    editingStopped(evt);
  }

  // Don't allow tabbing to non-editable columns.
  /**
   * Converts the specified array of editing columns to view index.
   */
  protected void convertEditableColumnsToView() {
    // columnAdded runs during JTable's own constructor, before editingColumns is set, so null must
    // map to null here.
    if (editingColumns == null) {
      viewEditingColumns = null;
      return;
    }
    int length = editingColumns.length;
    viewEditingColumns = new int[length];
    int nextSlot = 0;
    for (int i=0; i<length; i++) {
      int viewIndex = convertColumnIndexToView(editingColumns[i]);
      // Columns absent from the view give -1 and are dropped. For example {0, 2, 3} with column 2
      // hidden gives two entries, and the array is trimmed to that length.
      if (viewIndex != -1) {
        viewEditingColumns[nextSlot++] = viewIndex;
      }
    }
    if (nextSlot < length) {
      int[] tempArray = new int[nextSlot];
      System.arraycopy(viewEditingColumns, 0, tempArray, 0, nextSlot);
      viewEditingColumns = tempArray;
    }
  }
  
  /**
   * Enable the editing of cells taking into account and ordered properties.
   * @param row The row the cell is on.
   * @param column The column the cell is on.
   * @param forward Order of processing.
   */
  protected void moveToNextEditor(int row, int column, boolean forward) {
    // column is a view index. Forward past the last listed column wraps to the first on the next
    // row, and past the last row to row 0; backward mirrors this. For example, with list {1, 3},
    // row 4 column 3 forward goes to row 5 column 1. A column not in the list goes to the first
    // listed column.
    if (viewEditingColumns != null) {
      int length = viewEditingColumns.length;
      int nextCol = 0;
      for (int i=0; i<length; i++) {
        if (viewEditingColumns[i] == column) {
          if (forward) {
            nextCol = i+1;
            if (nextCol == length) {
              nextCol = 0;
              row++;
              if (row == getRowCount()) {
                row = 0;
              }
            }
          } else {
            nextCol = i-1;
            if (nextCol < 0) {
              nextCol = length-1;
              row--;
              if (row < 0) {
                row = getRowCount()-1;
              }
            }
          }
          break;
        }
      }
      // The arrow keys can pass a row one outside the table; it is clamped to the first or last
      // row.
      if (row < 0) {
        row = 0;
      }
      
      if (row >= getRowCount()) {
        row = getRowCount()-1;
      }
      
      final int newRow = row;
      final int newColumn = viewEditingColumns[nextCol];
      // Runs after the current key event has finished dispatching. Setting the row selection
      // triggers the row listener, which saves the old row when the row changes.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          editCellAt(newRow, newColumn);
          ListSelectionModel rowSel = getSelectionModel();
          ListSelectionModel columnSel = getColumnModel().getSelectionModel();
          rowSel.setSelectionInterval(newRow, newRow);
          columnSel.setSelectionInterval(newColumn, newColumn);
        }
      });
    }
  }
 
  /** 
   * Supports the table column added event.
   * @param e The TableColumnModelEvent.
   * @see javax.swing.JTable#columnAdded(javax.swing.event.TableColumnModelEvent)
   */
  public void columnAdded(TableColumnModelEvent e) {
    super.columnAdded(e);
    convertEditableColumnsToView();
  }

  /** 
   * Supports the table column deleted event.
   * @param e The TableColumnModelEvent.
   * @see javax.swing.JTable#columnRemoved(javax.swing.event.TableColumnModelEvent)
   */
  public void columnRemoved(TableColumnModelEvent e) {
    super.columnRemoved(e);
    convertEditableColumnsToView();
  }

  /**
   * Supports the table column moved event.
   * @param e The TableColumnModelEvent.
   * @see javax.swing.JTable#columnMoved(javax.swing.event.TableColumnModelEvent)
   */
  public void columnMoved(TableColumnModelEvent e) {
    super.columnMoved(e);
    convertEditableColumnsToView();
  }

  /**
   * When a delete leaves lastRowNumber past the last row, the edit of the row that went is ended
   * unsaved, and the next selection only stores a snapshot.
   */
  public void tableChanged(TableModelEvent e) {
    super.tableChanged(e);
    if (e.getType() == TableModelEvent.DELETE && lastRowNumber >= getRowCount()) {
      if (isEditing()) {
        editingStopped(null);
      }
      isFirstEntry = true;
    }
  }
  

  /**
   * Allow users to add a new row dependent upon dataModel being created.
   */
  public void insertNewRow() {
    // A row is added at the current index only if the cell editor stops and the current row saves.
    // currentRowNumber is -1 before any selection.
    boolean cell_OK = false;
    boolean row_OK = false;
    // First stop the editing.
    if (inTabbingEditor) {
      if (isEditing()) {
        TableCellEditor currentEditor = getCellEditor();
        cell_OK = currentEditor.stopCellEditing();
        if (cell_OK) {
          row_OK = ((EditableTableInterface)getModel()).saveEditedRow(currentRowNumber);
          if (row_OK) {
            ((EditableTableInterface)getModel()).addRow(currentRowNumber);			
          }					
        }	
      } else {
        // Still flagged but not editing: release the key listeners and the focus manager first.
        editingStopped(null);
        row_OK = ((EditableTableInterface)getModel()).saveEditedRow(currentRowNumber);
        if (row_OK) {
          ((EditableTableInterface)getModel()).addRow(currentRowNumber);			
        }		
      }
    } else {
      row_OK = ((EditableTableInterface)getModel()).saveEditedRow(currentRowNumber);
      if (row_OK) {
        ((EditableTableInterface)getModel()).addRow(currentRowNumber);			
      }		
    }
  }
  
  /**
   * Pending cell input is discarded before asking. OK_OPTION has the same value as YES_OPTION, so
   * Yes deletes; No, Cancel or closing the dialog keeps the row.
   */
  public void deleteRow() {
    boolean cell_OK = false;
    boolean row_OK = false;
    if (inTabbingEditor && isEditing()) {
      TableCellEditor currentEditor = getCellEditor();
      currentEditor.cancelCellEditing();
    }
    int result = JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Please confirm deletion of row");
    if (result != JOptionPane.OK_OPTION) {
     return; 		
    }
    ((EditableTableInterface)getModel()).deleteRow(currentRowNumber);			
    // After deletion the same index holds the next row; if the last row went, editing reopens on
    // the new last row. The editing column list must have at least one entry.
    int[] editCols = getEditingColumns();
    if (currentRowNumber < this.getModel().getRowCount()) {
      editCellAt(currentRowNumber, editCols[0], null);
    } else {
      editCellAt(this.getModel().getRowCount()-1, editCols[0], null);
    }
    
  }
  
  public void undoRowEdits() {
    logger.debug("Undoing row edits");
    // The cell is cancelled first so its pending value does not outlive the row undo.
    if (inTabbingEditor && isEditing()) {
      TableCellEditor currentEditor = getCellEditor();
      currentEditor.cancelCellEditing();
    }
    ((EditableTableInterface)getModel()).undoRowEdits(currentRowNumber);
  }

  private void addFocusListener() {
  }

  private void addMouseListener() {
    // Add a mouse listener
    MouseAdapter rowMouseListener = new MouseAdapter() {
      // The isConsumed checks keep a hook from running on an event already handled. The row passed
      // is the current selection, not the row under the pointer, and the column is -1 when the
      // click lands outside the columns.
      public void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) { 
          if (e.getClickCount()==2) {
            if (!e.isConsumed()) {
              runLeftDoubleClick(getSelectedRow(), columnAtPoint(e.getPoint()));
            }
            e.consume();
          }
        }		
        if (SwingUtilities.isMiddleMouseButton(e)) { 
          if (!e.isConsumed()) {
            runMiddleClick(getSelectedRow(), columnAtPoint(e.getPoint()));
          }
          e.consume();		
        }
        if (SwingUtilities.isRightMouseButton(e)) { 
          if (!e.isConsumed()) {
            runRightClick(getSelectedRow(), columnAtPoint(e.getPoint()));
          }
          e.consume();		
        }		
        
      }
    };
    addMouseListener(rowMouseListener);

  }
  
  /**
   * Hooks for subclasses; these base versions only log.
   */
  public void runLeftDoubleClick(int selectedRow, int columnAtPoint) {
    logger.trace("Left double-click");
  }

  public void runMiddleClick(int selectedRow, int columnAtPoint) {
    logger.trace("Middle click");
  }

  public void runRightClick(int selectedRow, int columnAtPoint) {
    logger.trace("Right click");
  }

  public class TabKeyListener extends KeyAdapter {
    public void keyPressed(KeyEvent evt) {
      // Tab and Enter move only if the editor accepts its value; otherwise the key is consumed and
      // the cell stays in edit. Shift reverses direction.
      if (evt.getKeyCode() == KeyEvent.VK_TAB
      || evt.getKeyCode() == KeyEvent.VK_ENTER) {
        if (inTabbingEditor)  {
          TableCellEditor editor = getCellEditor();
          int editRow = getEditingRow();
          int editColumn = getEditingColumn();
          if (editor != null) {
            boolean stopped = editor.stopCellEditing();
            // If stopping was allowed then move to next cell, else consume
            // the event.
            if (stopped) {
              boolean forward = !evt.isShiftDown();
              moveToNextEditor(editRow, editColumn, forward);
            } else {
              evt.consume();
            }
          } else {
            logger.debug("EnterKey: Editor is NULL");
          }
        }
      } else if (evt.getKeyCode() == KeyEvent.VK_UP) {
        if (inTabbingEditor)  {
          TableCellEditor editor = getCellEditor();
          int editRow = getEditingRow();
          int editColumn = getEditingColumn();
          if (editor != null) {
            boolean stopped = editor.stopCellEditing();
            // If stopping was allowed then move to next cell, else consume
            // the event.
            if (stopped) {
              boolean forward = !evt.isShiftDown();
              // Steps back from editColumn+1. With consecutive listed columns this lands on
              // editColumn again, one row up; if editColumn+1 is not listed it goes to the first
              // listed column.
              moveToNextEditor(editRow-1, editColumn+1, false);
            } else {
              evt.consume();
            }
          } else {
            logger.debug("UpKey: Editor is NULL");
          }
        }
       } else if (evt.getKeyCode() == KeyEvent.VK_DOWN && ! evt.isShiftDown())  {
        if (inTabbingEditor)  {
          TableCellEditor editor = getCellEditor();
          int editRow = getEditingRow();
          int editColumn = getEditingColumn();
          if (editor != null) {
            boolean stopped = editor.stopCellEditing();
            // If stopping was allowed then move to next cell, else consume
            // the event.
            if (stopped) {
              boolean forward = !evt.isShiftDown();
              // Same as Up but one row down. Shift+Down is left to the table.
              moveToNextEditor(editRow+1, editColumn+1, false);
            } else {
              evt.consume();
            }
          } else {
            logger.debug("DownKey: Editor is NULL");
          }
        }
       } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE && evt.isShiftDown())  {
    	   	// This is to undo any edits to the current row.
    	  logger.debug("Shifted ESC key");
        	// Cancels the cell and then undoes the whole row through the model, even outside tab
        	// mode.
        	evt.consume();
	            if (inTabbingEditor)  {
				  try {
			          TableCellEditor editor = getCellEditor();
			          int editRow = getEditingRow();
			          int editColumn = getEditingColumn();
			          if (editor != null) {
			            editor.cancelCellEditing();
			          } else {
	                    logger.debug("EscapeKey: Editor is NULL");
			          }
				  } catch (Exception ex) {
					  	ex.printStackTrace();
				  }
	          		} 
           undoRowEdits();
        } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE 
            && !evt.isShiftDown())  {
        	logger.debug("Unshifted ESC key");
        	// Plain Esc only cancels the cell; the row's other edits stay pending.
        	evt.consume();
            if (inTabbingEditor)  {
			  try {
		          TableCellEditor editor = getCellEditor();
		          int editRow = getEditingRow();
		          int editColumn = getEditingColumn();
		          if (editor != null) {
		            editor.cancelCellEditing();
		          } else {
                    logger.debug("EscapeKey: Editor is NULL");
		          }
			  } catch (Exception ex) {
				  	ex.printStackTrace();
			  }
          		}
        } else if (evt.getKeyCode() == KeyEvent.VK_INSERT && 
        		evt.isShiftDown()) {
          	// Shift+Insert and F12 both insert a row; Shift+Delete asks before deleting.
          	evt.consume();
          	insertNewRow();
        } else if (evt.getKeyCode() == KeyEvent.VK_F12) {
          	evt.consume();
          	insertNewRow();
        } else if (evt.getKeyCode() == KeyEvent.VK_DELETE && 
        		evt.isShiftDown()) {
          	evt.consume();
          	deleteRow();
        } else if (evt.getKeyCode() == KeyEvent.VK_X && evt.isAltDown())  {
          logger.debug("Alt-X pressed");
          evt.consume();
          fireAltXPressed();
        }
    }
  }
  
  /**
   * Returns true when there is nothing to stop, and false when the cell refuses to stop, the row
   * fails to save, or an exception is caught. It saves lastRowNumber, the row whose snapshot is
   * stored, and fires DATA_COMPLETE only after a successful save.
   */
  private boolean fireAltXPressed() {
    if (inTabbingEditor) {
      try {
        TableCellEditor editor = getCellEditor();
        if (editor != null) {
          boolean ok = editor.stopCellEditing();
          if (ok) {
  				logger.trace("Updating data for row "  + lastRowNumber);
  				boolean OK = ((EditableTableInterface)getModel()).saveEditedRow(lastRowNumber);
  				if (OK) {
  				  logger.trace("Update ok, firing property change");
  				  editingStopped(null);
  				  firePropertyChange("DATA_COMPLETE", null, new String("Complete"));
  				  return OK;
  				} else {
            logger.debug("Attempt to leave JTable edit cancelled - error on row.");
  				  return OK;
  				}
          } else {
            return ok;
          }
        } else {
          logger.debug("Alt-X: Editor is NULL");
          return true;
        }
      } catch (Exception ex2) {
        ex2.printStackTrace();
      }
    }	else {
      return true;
    }
	return false;
  }
  
  /**
   * Public form of Alt+X, for finishing the edit from outside the table.
   */
  public boolean finishEditing() {
	return fireAltXPressed();
  }  
  
  public void addRowListener() {
  	// Add a selection listener
	ListSelectionModel rowListener = this.getSelectionModel();
	// getValueIsAdjusting is not checked, so this runs on every step of a selection change; repeat
	// events for the same row do nothing.
	rowListener.addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
			int selectedRow = lsm.getMinSelectionIndex();
  			if (selectedRow >= 0) {
  			  currentRowNumber = selectedRow;
  			  if (isFirstEntry) {
				((EditableTableInterface)getModel()).storeRowBeforeEditing(currentRowNumber);
				lastRowNumber = currentRowNumber;
				isFirstEntry = false;
  			  } else if (currentRowNumber != lastRowNumber) {
  	  			// Leaving a row saves it first; only then is the new row's snapshot stored.
  	  			boolean OK = ((EditableTableInterface)getModel()).saveEditedRow(lastRowNumber);
  	  			if (OK) {
					((EditableTableInterface)getModel()).storeRowBeforeEditing(currentRowNumber);
		  			lastRowNumber = currentRowNumber;
	  			} else {
  	  			  System.err.println("Save failed for row " + lastRowNumber);
  	  			  // Resetting the selection re-enters this listener with currentRowNumber equal to
  	  			  // lastRowNumber, so no second save runs, and the edit reopens on the row that
  	  			  // failed.
  	  			  rowListener.setSelectionInterval(lastRowNumber, lastRowNumber);
  	  			  int[] editCols = getEditingColumns();
  	  			  editCellAt(lastRowNumber, editCols[0], null);
  	  			}
  			  }
  			}
		}
	});  	
  }
 
}
