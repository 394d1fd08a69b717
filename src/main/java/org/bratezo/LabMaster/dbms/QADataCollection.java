/*
 * Serves QA result rows, fetched by the static queries of QAData, as a Swing table model. Each
 * load method replaces the whole row list, and before the first load the model reports no rows. To
 * build a selection filter, call resetSelectionFilter, then any of the set methods, which append
 * AND conditions to one shared where clause. Then call loadBySelectionFilter or
 * getStatisticsForQuery, which pass that clause to QAData. Cells cannot be changed through the
 * table, but rows can be deleted, which removes them from the store first and then from the list.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.table.ExtendedTableMetaData;

public class QADataCollection extends AbstractTableModel implements EditableTableInterface, ExtendedTableMetaData {

    private static Logger logger = Logger.getLogger(QADataCollection.class.getName());
    private JFrame parentFrame = null;
    private ArrayList<QAData> rows = null;
    private QAData savedRow = null;
    /**
     * The always-true start lets every setter append " and ..." without checking whether it is the
     * first condition. The clause keeps growing until resetSelectionFilter restores it.
     */
    private String whereClause = " where 1=1";

    /** Creates a new instance of QADataCollection */
    public QADataCollection() {
    }

    /**
     * Each load replaces the row list outright, and no table change event is fired here.
     */
    public void loadFromPersistentStore() {
        rows = QAData.selectAll();
    }

    public void loadByTestID(String testID) {
        rows = QAData.selectByTestID(testID);
    }

    public void loadByTestIDAndSubType(String testID, String subType) {
        rows = QAData.selectByTestIDAndSubType(testID, subType);
    }

    public void loadByTestIDAndDateRange(String testID, String subType, Date startDate, Date endDate) {
        rows = QAData.selectByTestIDAndDateRange(testID, subType, startDate, endDate);
    }

    public void loadByDateRange(Date startDate, Date endDate) {
        rows = QAData.selectByDateRange(startDate, endDate);
    }

    /**
     * Uses every condition the setters have appended since the last reset.
     */
    public void loadBySelectionFilter() {
        rows = QAData.loadBySelectionFilter(whereClause);
    }

    /**
     * Loads the rows of the selection filter, in work date order when asked (the order a plot
     * reads them in).
     */
    public void loadBySelectionFilter(boolean inWorkDateOrder) {
        loadBySelectionFilter();
        if (inWorkDateOrder) {
            // Sorts the loaded list in place, in ascending order of column 3 compared as a Date,
            // so the earliest work date comes first.
            rows.sort((a, b) -> ((Date) a.getColumn(3)).compareTo((Date) b.getColumn(3)));
        }
    }

    public Vector getStatisticsForQuery() {
        return QAData.getStatisticsForQuery(whereClause);
    }

    public void resetSelectionFilter() {
        this.whereClause = " where 1=1";
    }

    /**
     * The value is trimmed, passed through QAData.escapeSQL and quoted, and calling the method
     * twice ANDs both test IDs. For example, setTestID(" T1 ") then setSubType("S") gives " where
     * 1=1 and test_id = 'T1' and sub_type = 'S'" when escapeSQL leaves those values unchanged.
     */
    public void setTestID(String ID) {
        whereClause += " and test_id = '" + QAData.escapeSQL(ID.trim()) + "'";
    }

    public void setSubType(String ID) {
        whereClause += " and sub_type = '" + QAData.escapeSQL(ID.trim()) + "'";
    }

    public void setWorkDateRange(Date startDate, Date endDate) {
        // Both dates are formatted by Common.getSQLDate and inserted without added quotes, and
        // BETWEEN includes both end dates.
        whereClause += " and work_date between " + Common.getSQLDate(startDate) + " and " + Common.getSQLDate(endDate);
    }

    public void setWorkDateEqualsValue(Date workDate) {
        whereClause += " and work_date = " + Common.getSQLDate(workDate);
    }

    public void setQAIDRange(String startID, String endID) {
        whereClause += " and qa_id between '" + QAData.escapeSQL(startID.trim()) + "'" + " and " + "'" + QAData.escapeSQL(endID.trim()) + "'";
    }

    public void setKitFilter(Long kitSequenceNumber) {
        // Limits rows to headers of the given kit through a subquery on load_header.
        whereClause += " and header_number in (select header_number from load_header where kit_seq_number = " + kitSequenceNumber + ")";
    }

    public void setKitAndInstrumentFilter(Long kitSequenceNumber, String instrumentID) {
        // Applies the kit condition first and then an instrument condition, so a row must meet
        // both.
        setKitFilter(kitSequenceNumber);
        // Seeding the list with -1 keeps the IN list from being empty. If the query finds no
        // header or throws, only -1 remains.
        String headers = "-1";
        try {
            PreparedStatement ps = Common.getConnection().prepareStatement("select header_number from load_header where instrument_id = ?");
            ps.setString(1, instrumentID);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                headers += "," + rs.getLong(1);
            }
            rs.close();
            ps.close();
        } catch (SQLException ex) {
            // The error is only logged, and the clause is still extended with whatever headers
            // were read before it.
            logger.error(ex);
        }
        whereClause += " and header_number in (" + headers + ")";
    }

    public void setQAIDLikeValue(String startSample) {
        // Turns the value into a prefix match, so "AB" becomes "AB%" while "AB%" is left as it is.
        if (!startSample.trim().endsWith("%")) {
            startSample = startSample.trim() + "%";
        }
        whereClause += " and qa_id LIKE '" + QAData.escapeSQL(startSample.trim()) + "'";
    }

    public int getRowCount() {
        // Returns zero before any load, so an unloaded table shows no rows.
        if (rows != null) {
            return rows.size();
        }
        return 0;
    }

    public String getColumnName(int column) {
        return QAData.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return QAData.getColumnClass(column);
    }

    public int getColumnCount() {
        return QAData.getColumnCount();
    }

    public boolean isCellEditable(int row, int column) {
        return true;
    }

    public Object getValueAt(int aRow, int aColumn) {
        QAData row = rows.get(aRow);
        return row.getColumn(aColumn);
    }

    public void setValueAt(Object value, int aRow, int aColumn) {
        throw new UnsupportedOperationException("You cannot use setValueAt(...) method!");
    }

    public boolean addRow(int row) {
        return false;
    }

    public boolean saveEditedRow(int row) {
        return false;
    }

    public boolean deleteRow(int row) {
        // The store delete runs first, and only when it succeeds is the list entry removed and the
        // event fired, so list indices stay in step with the view.
        QAData editingRow = rows.get(row);
        boolean OK = editingRow.delete();

        if (OK) {
            rows.remove(row);
            super.fireTableRowsDeleted(row, row);
            return true;
        }
        return false;
    }

    public boolean undoRowEdits(int row) {
        rows.set(row, savedRow);
        fireTableRowsUpdated(row, row);
        return true;
    }

    public void storeRowBeforeEditing(int row) {
    }

    public boolean updateCell(Object value, int aRow, int aColumn) {
        return false;
    }

    public boolean isCellReallyEditable(int row, int column) {
        return false;
    }

    public void setParentFrame(JFrame parent) {
        this.parentFrame = parent;
    }

    public int[] getColumnWidths() {
        return new int[]{85, 250};
    }

    public Object getSelectedRow(int row) {
        // An index at or past the end returns null instead of throwing.
        if (row < rows.size()) {
            return rows.get(row);
        }
        return null;
    }

    /**
     * Like the public loaders, this replaces the row list, here with the rows of one header
     * number.
     */
    void loadDataForHeaderNumber(Long headerNumber) {
        rows = QAData.selectByHeaderID(headerNumber);
    }

    void updateRow(int intValue) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
