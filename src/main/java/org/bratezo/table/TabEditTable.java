/*
 * A JTable subclass that limits keyboard-driven editing to a chosen list of model column indices
 * and keeps a view-index copy of that list current as columns are added, removed or moved. The
 * table requires an UpdatableDataStore model, because the key handlers and row handlers cast
 * getModel() to it without checking. editCellAt attaches a shared key listener to the editor and
 * disables the Swing focus manager, and editingStopped detaches the listener and restores the
 * manager. While that listener is attached, Tab/Enter, the arrow keys, Escape, Shift+Insert and
 * Shift+Delete commit, cancel or move the edit. A row-selection listener validates the row being
 * left through the store and, if validation fails, keeps the user on that row.
 */
package org.bratezo.table;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.FocusManager;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.bratezo.util.DecimalField;

/**
 * A table that limits user entry to selected columns and allows
 * users to move between the columns in the "normal" order using the Tab and Enter
 * keys. Note that users cannot tab between columns that are not in the list
 * of allowed columns, BUT they can still directly select cells in the non-editable columns.
 */
public class TabEditTable extends JTable {

    /**
     * Shared by all instances; navigation is logged at trace level and a failed row save at warn
     * level.
     */
    private static Logger logger = Logger.getLogger(TabEditTable.class.getName());
    private boolean DEBUG = false;
    /**
     * True only between editCellAt attaching the tab listener and editingStopped removing it;
     * every key handler action except Shift+Insert, Shift+Delete and the row undo of Shift+Escape
     * is gated on it.
     */
    protected boolean inTabbingEditor;
    /**
     * The manager in place before editCellAt disabled Swing's one, so editingStopped can put it
     * back.
     */
    protected FocusManager focusManager;
    /**
     * Model column indices. The find methods return the first entry past the current column in
     * array order, so entries are expected in ascending order: with {1,3,4}, searching forward
     * from column 2 gives 3.
     */
    protected int[] editingColumns;
    /**
     * View indices of editingColumns, rebuilt by convertEditableColumnsToView; hidden columns are
     * left out, and null means no column is editable.
     */
    protected int[] viewEditingColumns;
    /**
     * A single instance, so the same object that was added can be removed in editingStopped.
     */
    protected TabKeyListener tabKeyListener = new TabKeyListener();
    /**
     * Row whose values were last handed to the store's row checker; a move away from it triggers
     * validation.
     */
    int lastRow = -1;
    /**
     * Latest non-empty selected row; insert, delete and undo act on it.
     */
    int currentRow = -1;
    /**
     * Set until the first row selection, which only initialises that row and does not validate a
     * previous row.
     */
    boolean isFirstEntry = true;

    /**
     * Each constructor calls initialise after super so that getModel() already returns the table's
     * model.
     */
    public TabEditTable() {
        initialise();
    }

    public TabEditTable(TableModel dm) {
        super(dm);
        initialise();
    }

    public TabEditTable(TableModel dm, TableColumnModel cm) {
        super(dm, cm);
        initialise();
    }

    public TabEditTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
        initialise();
    }

    public TabEditTable(int numRows, int numColumns) {
        super(numRows, numColumns);
        initialise();
    }

    public TabEditTable(Vector rowData, Vector columnNames) {
        super(rowData, columnNames);
        initialise();
    }

    public TabEditTable(final Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
        initialise();
    }

    /**
     * Column reordering is turned off, and the editors are given the model that is current at
     * construction.
     */
    private void initialise() {
        getTableHeader().setReorderingAllowed(false);
        setDefaultRenderer(Number.class, new FractionCellRenderer(10, 3, 4));
        setDefaultRenderer(DateTimeField.class, new DateTimeRenderer());
        setDefaultEditor(Number.class, new NumberEditor(new DecimalField(), getModel()));
        setDefaultEditor(DateTimeField.class, new DateTimeEditor(new DateTimeField(), getModel()));
        setDefaultEditor(String.class, new StringEditor(new JTextField(), getModel()));
        // The listener validates the row being left whenever the selection moves to a different
        // row.
        addRowListener();//check validity of current row when user moves to new one.
        // By default every model column takes part in tabbing.
        setEditingColumns();
    }

    /**
     * Stores the caller's array as given. A null array leaves viewEditingColumns null, after which
     * moveToNextEditor returns without moving.
     */
    public void setEditingColumns(int ed[]) {
        editingColumns = ed;
        convertEditableColumnsToView();
    }

    /**
     * Fills the list with 0..n-1; a model with no columns yields an empty array.
     */
    public void setEditingColumns() {
        int cols = getModel().getColumnCount();
        editingColumns = new int[cols];
        for (int i = 0; i < cols; ++i) {
            editingColumns[i] = i;
        }
        convertEditableColumnsToView();
    }

    public int[] getEditingColumns() {
        return editingColumns;
    }

    /**
     * Any edit in progress is committed first, and if its editor rejects the value, no new edit
     * starts. Tab handling is attached only when the column is in viewEditingColumns. Other
     * columns still edit normally, and the method returns true either way once super succeeded.
     */
    @Override
    public boolean editCellAt(int row, int column, EventObject e) {

        if (isEditing()) {
            TableCellEditor currentEditor = getCellEditor();
            boolean OK = currentEditor.stopCellEditing();
            if (!OK) {
                return false;
            }
        }

        if (!super.editCellAt(row, column, e)) {
            return false;
        }

        if (viewEditingColumns != null) {
            int length = viewEditingColumns.length;
            for (int i = 0; i < length; ++i) {
                if (column == viewEditingColumns[i]) {
                    Component comp = getEditorComponent();
                    comp.addKeyListener(tabKeyListener);
                    // Added to the table as well as the editor component, so keys pressed while
                    // the table has focus are handled too.
                    addKeyListener(tabKeyListener);
                    focusManager = FocusManager.getCurrentManager();
                    // Stops Tab being used for focus traversal, so it reaches the key listener as
                    // a key press.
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

    @Override
    public void editingStopped(ChangeEvent e) {

        // Undoes exactly what editCellAt set up; it must run before removeEditor while
        // getEditorComponent still returns the editor.
        if (inTabbingEditor) {
            Component comp = getEditorComponent();
            comp.removeKeyListener(tabKeyListener);
            removeKeyListener(tabKeyListener);
            FocusManager.setCurrentManager(focusManager);
            inTabbingEditor = false;
        }

        // Unlike JTable's own version, nothing copies the editor value into the model here; the
        // editors are built with the model for that purpose.
        TableCellEditor editor = getCellEditor();

        if (editor != null) {
            removeEditor();
        }

    }

    @Override
    public void editingCanceled(ChangeEvent e) {
        // Cancelling takes the same cleanup path as stopping.
        editingStopped(e);
    }

    /**
     * Maps each model index to its view index and drops any column not in the view. Example:
     * {0,2,5} with column 5 hidden gives {0,2} after the array is trimmed to the filled length.
     */
    protected void convertEditableColumnsToView() {

        if (editingColumns == null) {
            viewEditingColumns = null;
            return;
        }
        int length = editingColumns.length;
        viewEditingColumns = new int[length];

        int nextSlot = 0;

        for (int i = 0; i < length; ++i) {

            int viewIndex = convertColumnIndexToView(editingColumns[i]);
            if (viewIndex != -1) {
                viewEditingColumns[nextSlot] = viewIndex;
                ++nextSlot;
                logger.trace("TabEditTable: converted editable col " + editingColumns[i] + " to view col " + viewIndex);
            }
        }

        if (nextSlot < length) {
            int tempArray[] = new int[nextSlot];
            System.arraycopy(viewEditingColumns, 0, tempArray, 0, nextSlot);
            viewEditingColumns = tempArray;
        }
    }

    /**
     * Forward example with editingColumns {1,3}, at row 4 column 3: findNext(3) is -1, so row 5
     * and findNext(-1)=1, giving (5,1). Backward from row 4 column 1: findPrev(1) is -1, so row 3
     * and findPrev(columnCount)=3, giving (3,3).
     */
    protected void moveToNextEditor(int row, int column, boolean moveForward) {

        int nextCol = 0;
        int nextRow = row;
        logger.trace("TabEditTable: moving to next editor from col. " + column);

        if (moveForward) {
            nextCol = findNextEditableColumn(column);
            if (nextCol == -1) {
                ++nextRow;
                nextCol = findNextEditableColumn(-1);//go to first column of next row
                // An empty editing list falls back to the neighbouring column; the clamps below
                // keep it inside the model.
                if (nextCol == -1) { //no columns are editable! use all of them.
                    nextCol = column + 1;
                }
            }
            logger.trace("TabEditTable: moveForwards: should move to editable col " + nextCol);
        } else {
            nextCol = findPrevEditableColumn(column);
            if (nextCol == -1) {
                --nextRow;
                nextCol = findPrevEditableColumn(getModel().getColumnCount());//go to last column of previous row
                if (nextCol == -1) {//no columns are editable! use all of them.
                    nextCol = column - 1;
                }
            }
            logger.trace("TabEditTable: moveBack: should move to editable col " + nextCol);
        }

        logger.trace("TabEditTable: pre-check: should move to editable col " + nextCol);

        //will occur if columns are not editable...
        if (nextCol < 0) {
            nextCol = 0;
        }
        if (nextCol >= getModel().getColumnCount()) {
            nextCol = getModel().getColumnCount() - 1;
        }

        logger.trace("TabEditTable: post-check: should move to editable col " + nextCol);

        //abort if there are no columns for editing...
        if (viewEditingColumns == null) {
            return;
        }

        //wrap around at the first and last rows
        if (nextRow < 0) {
            if (moveForward) {
                nextRow = 0;
            } else {
                nextRow = this.getRowCount() - 1;
            }
        }
        if (nextRow >= this.getRowCount()) {
            if (moveForward) {
                nextRow = 0;
            } else {
                nextRow = this.getRowCount() - 1;
            }
        }

        final int newRow = nextRow;
        final int newColumn = nextCol;

        // Deferred so the new edit starts after the current key event and editor removal finish.
        // The selection is set after the edit starts, and that selection change makes the row
        // listener validate the row being left.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                editCellAt(newRow, newColumn);//restart editing
                ListSelectionModel rowSel = TabEditTable.this.getSelectionModel();
                ListSelectionModel columnSel = TabEditTable.this.getColumnModel().getSelectionModel();
                rowSel.setSelectionInterval(newRow, newRow);
                columnSel.setSelectionInterval(newColumn, newColumn);
            }
        });
    }

    /**
     * Returns the first listed column greater than currentCol, or -1 if there is none; passing -1
     * returns the first entry.
     */
    public int findNextEditableColumn(int currentCol) {

        for (int i = 0; i < editingColumns.length; ++i) {
            if (editingColumns[i] > currentCol) {
                logger.trace("Fwd: Editing col " + editingColumns[i] + " > " + currentCol);
                return editingColumns[i];
            }
        }
        logger.trace("Fwd: no editable col > " + currentCol + " on current row.");
        return -1;

    }

    /**
     * Scans from the end and returns the last listed column less than currentCol, or -1; passing
     * the column count returns the last entry.
     */
    public int findPrevEditableColumn(int currentCol) {

        for (int i = editingColumns.length - 1; i >= 0; --i) {
            if (editingColumns[i] < currentCol) {
                logger.trace("Rev: Editing col " + editingColumns[i] + " < " + currentCol);
                return editingColumns[i];
            }
        }
        logger.trace("Rev: no editable col < " + currentCol + " on current row.");
        return -1;

    }

    /**
     * Each column model change can shift view positions, so the view list is rebuilt after super
     * updates the table.
     */
    @Override
    public void columnAdded(TableColumnModelEvent e) {
        super.columnAdded(e);
        convertEditableColumnsToView();
    }

    @Override
    public void columnRemoved(TableColumnModelEvent e) {
        super.columnRemoved(e);
        convertEditableColumnsToView();
    }

    @Override
    public void columnMoved(TableColumnModelEvent e) {
        super.columnMoved(e);
        convertEditableColumnsToView();
    }

    /**
     * Active only while attached by editCellAt. Tab/Enter commit and move (Shift reverses),
     * Up/Down commit and change row, Escape cancels, Shift+Escape also restores the row, and
     * Shift+Insert and Shift+Delete add or remove a row.
     */
    public class TabKeyListener extends KeyAdapter {

        @Override
        public void keyPressed(KeyEvent e) {

            if (e.getKeyCode() != KeyEvent.VK_TAB && e.getKeyCode() != KeyEvent.VK_ENTER) {

                if (e.getKeyCode() == KeyEvent.VK_UP) {

                    if (inTabbingEditor) {
                        TableCellEditor editor = getCellEditor();
                        int editRow = getEditingRow();
                        int editColumn = getEditingColumn();
                        if (editor != null) {
                            boolean stopped = editor.stopCellEditing();

                            if (stopped) {
                                boolean forward = !e.isShiftDown();
                                // Passing column+1 backward selects the current column if it is
                                // editable. With {1,3}, editing (4,3) gives findPrev(4)=3 on row
                                // 3, and on row 0 the move wraps to the last row.
                                moveToNextEditor(editRow - 1, editColumn + 1, false);
                            } else {
                                // Consumed when the editor rejects its value, so the key has no
                                // further effect and editing stays in the cell.
                                e.consume();
                            }
                        } else {
                            logger.trace("UpKey: Editor is NULL");
                        }
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_DOWN && !e.isShiftDown()) {

                    if (inTabbingEditor) {
                        TableCellEditor editor = getCellEditor();
                        int editRow = getEditingRow();
                        int editColumn = getEditingColumn();
                        if (editor != null) {
                            boolean stopped = editor.stopCellEditing();
                            if (stopped) {
                                boolean forward = !e.isShiftDown();
                                // Same column trick as Up but with row+1; on the last row the
                                // backward clamp keeps the edit on the last row rather than
                                // wrapping.
                                moveToNextEditor(editRow + 1, editColumn + 1, false);
                            } else {
                                e.consume();
                            }
                        } else {
                            logger.trace("DownKey: Editor is NULL");
                        }
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE && e.isShiftDown()) {

                    // Shift+Escape cancels the cell edit and then reverts the whole row, even when
                    // no tabbing edit is active.
                    logger.trace("Shifted ESC key");
                    e.consume();

                    if (inTabbingEditor) {

                        try {
                            TableCellEditor editor = getCellEditor();

                            int editRow = getEditingRow();
                            int editColumn = getEditingColumn();

                            if (editor != null) {
                                editor.cancelCellEditing();
                            } else {
                                logger.trace("EscapeKey: Editor is NULL");
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    undoRowEdits();
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE && !e.isShiftDown()) {

                    // Plain Escape only discards the current cell edit; earlier committed cells in
                    // the row stay changed.
                    logger.trace("Unshifted ESC key");
                    e.consume();

                    if (inTabbingEditor) {

                        try {
                            TableCellEditor editor = getCellEditor();

                            int editRow = getEditingRow();
                            int editColumn = getEditingColumn();

                            if (editor != null) {
                                editor.cancelCellEditing();
                            } else {
                                logger.trace("EscapeKey: Editor is NULL");
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_INSERT && e.isShiftDown()) {
                    // Consumed first so the editor component does not also act on the key.
                    e.consume();
                    insertNewRow();
                } else if (e.getKeyCode() == KeyEvent.VK_DELETE && e.isShiftDown()) {
                    e.consume();
                    deleteRow();
                }
            } else {

                logger.trace("Tab/enter key pressed");

                if (inTabbingEditor) {
                    TableCellEditor editor = getCellEditor();
                    int editRow = getEditingRow();
                    int editColumn = getEditingColumn();
                    if (editor != null) {
                        boolean stopped = editor.stopCellEditing();
                        if (stopped) {
                            boolean forward = !e.isShiftDown();
                            // Shift reverses the direction; the move only happens once the editor
                            // accepts its value.
                            moveToNextEditor(editRow, editColumn, forward);
                        } else {
                            e.consume();
                        }
                    } else {
                        logger.trace("EnterKey: Editor is NULL");
                    }
                }
            }
        }//keypressed
    }//inner class TabKeyListener

    /**
     * Uses the lowest selected index and ignores -1 from an empty selection. After a failed save,
     * reselecting lastRow fires this listener again with currentRow equal to lastRow, so it does
     * not validate again.
     */
    public void addRowListener() {
        ListSelectionModel rowListener = getSelectionModel();
        rowListener.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                ListSelectionModel lsm =
                        (ListSelectionModel) e.getSource();
                int selectedRow = lsm.getMinSelectionIndex();
                if (selectedRow >= 0) {
                    currentRow = selectedRow;

                    //initialise row that user clicked on..
                    if (isFirstEntry) {
                        ((UpdatableDataStore) getModel()).setNewRowValues(currentRow);
                        // The newly entered row's values are handed to the store before any edit
                        // so they can be restored or validated later.
                        lastRow = currentRow;
                        isFirstEntry = false;
                    } else if (currentRow != lastRow) { //moving to a different row...
                        // Validates the row being left; its result decides whether the user may
                        // move.
                        boolean OK = ((UpdatableDataStore) getModel()).updateTable(lastRow);
                        if (OK) {
                            ((UpdatableDataStore) getModel()).setNewRowValues(currentRow);
                            // lastRow advances only after a successful save, so a rejected row
                            // stays the pending one.
                            lastRow = currentRow;
                        } else {
                            logger.warn("Save failed for row " + lastRow);

                            /*
                             * Stay on lastRow selected
                             */
                            rowListener.setSelectionInterval(lastRow, lastRow);
                            // Editing restarts in the first listed editable column of the rejected
                            // row.
                            int editCols[] = getEditingColumns();
                            editCellAt(lastRow, editCols[0], null);
                        }//invalid data
                    }//newRow
                }
            }
        });
    }

    /**
     * Treats shift record insert as "save pending changes".
     * To undo these use Escape to x out of current cell editor
     * before performing this action. See KeyListener for Escape
     * processing.
     */
    public void insertNewRow() {

        // Every branch follows the same sequence: validate currentRow through updateTable, and
        // only if that passes insert a blank row at currentRow. An open tabbing edit must first
        // accept its value, otherwise nothing is saved or inserted.
        boolean cell_OK = false;
        boolean row_OK = false;

        //User wants to save current row changes...
        if (inTabbingEditor) {

            // An edit outside the tabbing columns is not committed here before the row is saved.
            if (isEditing()) {

                TableCellEditor currentEditor = getCellEditor();
                cell_OK = currentEditor.stopCellEditing();
                if (cell_OK) {
                    //save edits to current row...
                    row_OK = ((UpdatableDataStore) getModel()).updateTable(currentRow);
                    if (row_OK) {
                        ((UpdatableDataStore) getModel()).addBlankRow(currentRow);
                    }
                }
            } else {
                //save edits to current row...
                row_OK = ((UpdatableDataStore) getModel()).updateTable(currentRow);
                if (row_OK) {
                    ((UpdatableDataStore) getModel()).addBlankRow(currentRow);
                }
            }


        } else {

            //save edits to current row...
            row_OK = ((UpdatableDataStore) getModel()).updateTable(currentRow);
            if (row_OK) {
                ((UpdatableDataStore) getModel()).addBlankRow(currentRow);
            }
        }
    }

    /**
     * Deletes the current row after getting the user's confirmation.
     */
    public void deleteRow() {
        // Any open tabbing edit is discarded before the dialog appears. Any answer other than Yes,
        // including No, Cancel or closing the dialog, leaves the row in place.
        boolean cell_OK = false;
        boolean row_OK = false;

        if (inTabbingEditor && isEditing()) {
            TableCellEditor currentEditor = getCellEditor();
            currentEditor.cancelCellEditing();
        }
        //pop up a confirmation message BEFORE removing the row
        int result = JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Please confirm deletion of row");

        if (result != JOptionPane.YES_OPTION) {
            return; //do nothing
        }

        ((UpdatableDataStore) getModel()).deleteRow(currentRow);
        int editCols[] = getEditingColumns();
        // After removal the same index holds the following row; if the last row was deleted,
        // editing moves to the new last row.
        if (currentRow < getModel().getRowCount()) {
            editCellAt(currentRow, editCols[0], null);
        } else { //deleted last row so go to end
            editCellAt(getModel().getRowCount() - 1, editCols[0], null);
        }
    }

    /**
     * Note that this only applies to cached edits.
     * This is called if user hits the shifted Escape key.
     */
    public void undoRowEdits() {

        // The open editor is cancelled first, so its pending text is dropped before the store
        // writes the original row values back and refreshes the table.
        logger.trace(": Undoing row edits");

        if (inTabbingEditor && isEditing()) {
            TableCellEditor currentEditor = getCellEditor();
            currentEditor.cancelCellEditing();
        }
        /*
         * Reject the changes from the view and the data store
         */
        ((UpdatableDataStore) getModel()).undoRowEdits(currentRow);
    }
}
