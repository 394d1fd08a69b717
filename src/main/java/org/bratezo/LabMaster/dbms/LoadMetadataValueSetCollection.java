/*
 * Table model for a data-entry view of load metadata values in which only column 3, the value, can
 * be changed. Column names, classes, count and widths come from the data-entry methods of
 * LoadMetadataValues. Rows come from selectDataForLoad, which must run before the table reads any
 * row.
 */
package org.bratezo.LabMaster.dbms;

import org.bratezo.LabMaster.Common;

public class LoadMetadataValueSetCollection extends LoadMetadataValuesCollection {

    public LoadMetadataValueSetCollection() {

    }

    public String getColumnName(int column) {
        return LoadMetadataValues.getDataEntryColumnName(column);
    }

    public Class getColumnClass(int column) {
        return LoadMetadataValues.getDataEntryColumnClass(column);
    }

    public int getColumnCount() {

        return LoadMetadataValues.getDataEntryColumnCount();
    }

    public Object getValueAt(int aRow, int aColumn) {

        LoadMetadataValues row = rows.get(aRow);

        return row.getDataEntryColumn(aColumn);
    }

    /**
     * For any column other than 3, or for a value that is not a String, nothing changes and true
     * is returned. A blank string on a row that holds a value asks for confirmation. It then
     * deletes the stored value but keeps the row in the table, reset to an empty new outer-join
     * row. If the user declines, or the row has no value, the row stays as it is and true is
     * returned.
     */
    public boolean updateCell(Object value, int aRow, int aColumn) {
        boolean ok = true;
        LoadMetadataValues row = rows.get(aRow);

        if (aColumn == 3) {

            if (value instanceof String) {
                String s = (String) value;

                if (s.trim().isEmpty()) {
                    if (row.getDataValue() != null) {
                        boolean yes = Common.askQuestion(parentFrame, "Delete Row",
                                "Do you really want to delete this value?");
                        if (yes) {
                            ok = row.delete();
                            if (ok) {
                                row.setDataValueToNull();
                                row.setNew(true);
                                row.setOuterJoinRow(true);
                            }
                        }

                    }

                } else {

                    // A non-blank string is passed to the row, and listeners hear of the change
                    // only when the row accepts it.
                    ok = row.setDataEntryColumn(aColumn, value);
                    if (ok) {
                        fireTableCellUpdated(aRow, aColumn);
                    }

                }
            }
        }
        return ok;
    }

    @Override
    public boolean isCellReallyEditable(int row, int column) {

        //only value is editable
        if (column == 3) {
            return true;
        }
        return false;
    }

    @Override
    public int[] getColumnWidths() {
        return LoadMetadataValues.getDataEntryColumnWidths();
    }

    public void selectDataForLoad(LoadHeader currentHeader) {
        // Replaces the whole row list without firing a table event, so the caller has to refresh
        // the view.
        rows = LoadMetadataValues.selectDataForLoad(currentHeader);
    }

}
