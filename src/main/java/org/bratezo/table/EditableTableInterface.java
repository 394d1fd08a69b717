package org.bratezo.table;

/**
 * An interface to update data on the data source.
 */
public interface EditableTableInterface {

public boolean addRow(int rowNumberAdded);

/**
 * Returning false keeps the user on this row: the table reselects it and reopens the edit.
 */
public boolean saveEditedRow(int rowNumberUpdated);
public boolean deleteRow(int rowNumbertoBeDeleted);
public boolean undoRowEdits(int rowNumberToBeUndone);

public void storeRowBeforeEditing(int rowNumberstored);

/**
 * Update the contents of the specified cell.
 * @param value The new value.
 * @param row The row in the table.
 * @param column the colunm in the table.
 * @return true if success otherwise false.
 */
public boolean updateCell(Object value, int row, int column);

public boolean isCellReallyEditable(int row, int column);
}
