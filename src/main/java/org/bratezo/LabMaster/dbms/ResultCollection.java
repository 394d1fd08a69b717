package org.bratezo.LabMaster.dbms;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.EditableTableInterface;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;

/**
 * Table model which maintains Result records.
 */
public class ResultCollection extends AbstractTableModel implements EditableTableInterface
{
    private static Logger logger = Logger.getLogger(ResultCollection.class.getName());
    protected JFrame parentFrame = null;
    protected ArrayList rows = new ArrayList();
    protected SQLWrapper query = new SQLWrapper();
    boolean DEBUG = true;
    private boolean autoClearData = true;
    private boolean selectionFilterApplied = false;
    private boolean dateRangeRequested = false;
    /**
     * Records which selection the last load method used (0 all, 1 reportable, 2 reportable for
     * first sample, 3 all for first sample). selectForRange reads it so the per-day queries of a
     * date range use the same selection.
     */
    private int rangeSelection = 0;
    private java.sql.Date startDate = null;
    private java.sql.Date finishDate = null;
    /**
     * The clause starts with an always-true condition so every filter setter can append " and ..."
     * without checking whether it is the first condition. resetSelectionFilter restores this same
     * text.
     */
    private String whereClause = "\n where 1=1\n";
    private String sortOrder = null;
    // store row currently being edited for later undoRowEdits().
    protected Result savedRow = null;

    /**
     * load all Result rows selected by the current Filter.
     */
    public void loadAllResultsByFilter()
    {
        loadFromPersistentStore();
    }

    /**
     * load all Result rows selected by the current Filter.
     */
    public void loadFromPersistentStore()
    {
        // Must be set before fillByDateRange runs, because selectForRange reads it to choose the
        // query.
        rangeSelection = 0;
        logger.trace("selecting results using filter " + whereClause + sortOrder);
        // Once setQueryDateRange has been called, every load runs one query per day over the
        // stored range instead of a single query. Nothing in this class clears the flag again.
        if (dateRangeRequested)
        {
            fillByDateRange();
        } else
        {
            ArrayList selectionSet = Result.selectByFilter(whereClause, sortOrder);
            // With auto-clear the loaded list is replaced by the new selection. Otherwise the new
            // rows are appended after those already loaded, including any duplicates.
            if (autoClearData)
                rows = selectionSet;
            else
            {
                for (Iterator i = selectionSet.iterator(); i.hasNext();)
                {
                    rows.add(i.next());
                }
            }
        }
        fireTableDataChanged();
    }

    /**
     * load all reportable Result rows selected by the current Filter.
     */
    public void loadReportableResultsByFilter()
    {
        rangeSelection = 1;
        logger.debug("selecting results using filter " + whereClause + sortOrder);
        if (dateRangeRequested)
        {
            fillByDateRange();
        } else
        {
            ArrayList selectionSet = Result.selectReportableResultsByFilter(whereClause, sortOrder);
            if (autoClearData)
                rows = selectionSet;
            else
            {
                for (Iterator i = selectionSet.iterator(); i.hasNext();)
                {
                    rows.add(i.next());
                }
            }
        }
        fireTableDataChanged();
    }

    /**
     * load all reportable Result rows selected by the current Filter for the first sample.
     */
    public void loadReportableResultsForFirstSampleByFilter()
    {
        rangeSelection = 2;
        logger.debug("selecting results using filter " + whereClause + sortOrder);
        if (dateRangeRequested)
        {
            fillByDateRange();
        } else
        {
            ArrayList selectionSet = Result.selectReportableResultsForFirstSampleByFilter(whereClause, sortOrder);
            if (autoClearData)
                rows = selectionSet;
            else
            {
                for (Iterator i = selectionSet.iterator(); i.hasNext();)
                {
                    rows.add(i.next());
                }
            }
        }
        fireTableDataChanged();
    }

    /**
     * load all Result rows selected by the current Filter for the first sample.
     */
    public void loadAllResultsForFirstSampleByFilter()
    {
        rangeSelection = 3;
        logger.debug("selecting results using filter " + whereClause + sortOrder);
        if (dateRangeRequested)
        {
            fillByDateRange();
        } else
        {
            ArrayList selectionSet = Result.selectAllResultsForFirstSampleByFilter(whereClause, sortOrder);
            if (autoClearData)
                rows = selectionSet;
            else
            {
                for (Iterator i = selectionSet.iterator(); i.hasNext();)
                {
                    rows.add(i.next());
                }
            }
        }
        fireTableDataChanged();
    }

    /**
     * Method which returns the currently loaded rows.
     *
     * @return ArrayList
     */
    public ArrayList selectAll()
    {
        return rows;
    }

    /**
     * order rows by Test_id and sub_type.
     */
    public void setSortByTestIDAndSubType()
    {
        // Each sort setter replaces the previous order rather than adding to it.
        sortOrder = " order by sample_id, test_id, sub_type, work_date ";
    }

    /**
     * order rows by Test_id and work_date and sub_type.
     */
    public void setSortByTestIDAndWorkDateAndSubType()
    {
        sortOrder = " order by sample_id, test_id, work_date, sub_type ";
    }

    /**
     * order rows by work_date and test_id.
     */
    public void setSortByWorkDateAndTestID()
    {
        sortOrder = " order by work_date, test_id, sub_type ";
    }

    /**
     * order rows by work_date and sample_id.
     */
    public void setSortByWorkDateAndSampleID()
    {
        sortOrder = " order by work_date, sample_id, test_id, sub_type ";
    }

    public void setAutoClearData(boolean clearData)
    {
        autoClearData = clearData;
    }

    /**
     * Method which clears the current selection filter
     */
    public void resetSelectionFilter()
    {
        whereClause = "\n where 1=1\n";
    }

    /**
     * Method which clears the current sort order
     */
    public void resetSortOrder()
    {
        // A null order is passed on to Result as is, and the log lines in the load methods then
        // end with the text "null".
        sortOrder = null;
    }

    /**
     * Method which applies a selection filter
     */
    public void setQueryPatientIdEqualsValue(String val)
    {
        if (val == null) return;
        // Filters accumulate. Each call adds another AND condition, so two calls with different
        // ids select nothing until resetSelectionFilter is called.
        whereClause = whereClause + " and source_id = " + StringUtilities.quoteString(val) + "\n";
        selectionFilterApplied = true;
    }

    /**
     * Method which applies patient diagnosis filter
     */
    public void setQueryPatientDiagnosisEqualsValue(String val)
    {
        if (val == null) return;
        // The column is qualified as res.source_id, so this condition only resolves in a Result
        // query that gives the result table the alias res.
        whereClause = whereClause + " and res.source_id IN \n" +
                "(select distinct patient_id from patient_diagnosis \n" +
                " where diagnosis_code = " + StringUtilities.quoteString(val) + ")\n";
        selectionFilterApplied = true;
    }

    /**
     * Method which applies patient diagnosis filter
     */
    public void setQueryPatientDiagnosisEqualsValueForPatients(String diagnosis, String startPatient, String finishPatient)
    {
        // The patient range uses SQL BETWEEN, which includes both ends. The ends are quoted text
        // values, so they compare as text.
        whereClause = whereClause + " and res.source_id IN \n" +
                "(select distinct patient_id from patient_diagnosis \n" +
                " where diagnosis_code = " + StringUtilities.quoteString(diagnosis) +
                " and patient_id between " + StringUtilities.quoteString(startPatient) +
                " and " + StringUtilities.quoteString(finishPatient) +
                ")\n";
        selectionFilterApplied = true;
    }

    /**
     * Method which applies patient diagnosis filter
     */
    public void setQueryPatientDiagnosisEqualsValueForPatients(String diagnosis, String subCode, String startPatient, String finishPatient)
    {
        whereClause = whereClause + " and res.source_id IN \n" +
                "(select distinct patient_id from patient_diagnosis \n" +
                " where diagnosis_code = " + StringUtilities.quoteString(diagnosis) +
                " and sub_code = " + StringUtilities.quoteString(subCode) +
                " and patient_id between " + StringUtilities.quoteString(startPatient) +
                " and " + StringUtilities.quoteString(finishPatient) +
                ")\n";
        selectionFilterApplied = true;
    }

    /**
     * pass the given row order on to Result
     */
    public void setSortOrder(int[] order)
    {
        // Unlike the String[] overload, this leaves sortOrder untouched. The order is handed to a
        // static method of Result, so it is held there rather than by this collection.
        Result.setRowOrder(order);
    }

    /**
     * sort the result set by column names
     */
    public void setSortOrder(String[] order)
    {
        // Column names are joined as given. For example, {"work_date", "test_id"} gives " order by
        // work_date , test_id". An empty array leaves just " order by ".
        sortOrder = " order by ";
        for (int i = 0; i < order.length; i++)
        {
            if (i == 0)
                sortOrder = sortOrder + order[i];
            else
                sortOrder = sortOrder + " , " + order[i];
        }
    }

    /**
     * Method which applies a selection filter
     */
    public void setQueryWorkDateEqualsValue(java.sql.Date start)
    {
        if (start != null)
            whereClause = whereClause + " and work_date = " + Common.getSQLDate(start) + "\n";
    }

    /**
     * Method which applies a selection filter
     */
    public void setQueryWorkDateEqualsValue(java.util.Date start)
    {
        if (start != null)
            whereClause = whereClause + " and work_date = " + Common.getSQLDate(start) + "\n";
    }

    /**
     * Set the date range to be loaded from database.
     *
     * @param date1 start date(inclusive) range
     * @param date2 end date(inclusive) range
     */
    public void setQueryDateRange(java.sql.Date date1, java.sql.Date date2)
    {
        // This only records the range; the load methods act on it. Both dates are inclusive, and
        // both must be non-null before the next load, since fillByDateRange passes startDate to
        // Calendar.setTime and compares against finishDate.
        dateRangeRequested = true;
        startDate = date1;
        finishDate = date2;
    }

    /**
     * Method which applies a selection filter workdate >= x
     */
    public void setQueryStartDate(java.sql.Date start)
    {
        if (start != null)
            whereClause = whereClause + " and work_date >= " + Common.getSQLDate(start) + "\n";
    }

    /**
     * Method which applies a selection filter workdate <= x
     */
    public void setQueryEndDate(java.sql.Date end)
    {
        if (end != null)
            whereClause = whereClause + " and work_date <= " + Common.getSQLDate(end) + "\n";
    }

    /**
     * Method which applies a selection filter
     */
    public void setQueryTestCodeEqualsValue(String code)
    {
        // The value is trimmed and each single quote is doubled inside the SQL literal, so O'Neil
        // becomes 'O''Neil'. A null code throws NullPointerException.
        whereClause = whereClause + " and test_id = \'" + code.trim().replace("'", "''") + "\'\n";
    }

    /**
     * Method which applies a selection filter
     */
    public void setQueryTestSubTypeEqualsValue(String type)
    {
        whereClause = whereClause + " and sub_type = \'" + type.trim().replace("'", "''") + "\'\n";
    }

    /**
     * Method which applies a selection filter
     */
    public void setQueryTestSubTypeEqualsValue(String type, boolean isEqual)
    {
        if (isEqual)
            whereClause = whereClause + " and sub_type = \'" + type.trim().replace("'", "''") + "\'\n";
        else
            whereClause = whereClause + " and sub_type != \'" + type.trim().replace("'", "''") + "\'\n";
    }

    /**
     * Method which applies a selection filter
     */
    public void setQueryResultEqualsValue(Object val)
    {
        // Null matches rows whose result is NULL. Any other value is inserted unquoted through
        // toString, so it must already be valid SQL literal text, such as a number.
        if (val == null)
            whereClause = whereClause + " and result is NULL\n";
        else
            whereClause = whereClause + " and result = " + val.toString() + "\n";
    }

    /**
     * Method which applies a selection filter
     */
    public void setQueryCommentCodeEqualsValue(String val)
    {
        if (val == null)
            whereClause = whereClause + " and clin_code is NULL\n";
        else
            whereClause = whereClause + " and clin_code = \'" + val.trim().replace("'", "''") + "\'\n";
    }

    /**
     * Method which applies a selection filter
     */
    public void setQuerySampleIdEqualsValue(String val)
    {
        whereClause = whereClause + " and sample_id = \'" + val.trim().replace("'", "''") + "\'\n";
    }

    public String getColumnName(int column)
    {
        return Result.getColumnName(column);
    }

    public Class getColumnClass(int column)
    {
        return Result.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column)
    {
        return false;
    }

    public int getColumnCount()
    {
        return Result.getColumnCount();
    }

    public int getRowCount()
    {
        if (rows != null)
            return rows.size();
        else
            return 0;
    }

    public Object getValueAt(int aRow, int aColumn)
    {
        Result row = (Result) rows.get(aRow);
        return row.getColumn(aColumn);
    }

    /**
     * get the db row data
     *
     * @param row int
     * @return Result
     */
    public Result getRow(int row)
    {
        if (rows == null) return null;

        // An out-of-range index returns null rather than throwing. saveEditedRow depends on this
        // null.
        if ((row >= 0) &&
                (row < rows.size()))
            return (Result) rows.get(row);
        else return null;
    }

    /**
     * save the current row (for edit cancellation).
     *
     * @param savedRow - the row data to save
     * @param row      - the current row position
     */
    protected boolean setRow(Result savedRow, int row)
    {
        // Replaces the row object and repaints only that row.
        rows.set(row, savedRow);
        fireTableRowsUpdated(row, row);
        return true;
    }

    public void setValueAt(Object value, int row, int column)
    {
    }

    /**
     * deleteRow mthod (ob object wrapper)
     *
     * @param focusedRow int
     * @return boolean
     */
    public boolean deleteRow(Integer focusedRow)
    {
        return this.deleteRow(focusedRow.intValue());
    }

    /**
     * @param focusedRow The i'th row to delete.
     */
    public boolean deleteRow(int focusedRow)
    {
        if (DEBUG)
        {
            System.out.println("ResultCollection:deleteRow: Firing code to delete row " + focusedRow);
        }
        // The row leaves the model only if the database delete reports success, which keeps the
        // list in step with the store.
        boolean OK = ((Result) rows.get(focusedRow)).delete();
        if (OK)
        {
            // focusedRow is an int here, so this calls remove(int index), not remove(Object).
            rows.remove(focusedRow);
            super.fireTableDataChanged();
            return true;
        }
        return false;
    }

    /**
     * updateRow method which changes object wrapper to int
     *
     * @param focusedRow Integer
     * @return boolean
     */
    public boolean updateRow(Integer focusedRow)
    {
        return this.updateRow(focusedRow.intValue());
    }

    /**
     * Row update is not performed here; always returns true.
     *
     * @param focusedRow int
     * @return boolean
     */
    public boolean updateRow(int focusedRow)
    {
        return true;
    }

    /**
     * Row insertion is not performed here; always returns true.
     *
     * @return boolean
     */
    public boolean insertRow()
    {
        return true;
    }

    /**
     * Method which saves parent for dialogs
     *
     * @param frame JFrame
     */
    public void setParentFrame(JFrame frame)
    {
        this.parentFrame = frame;
    }

    /**
     * Adding rows is not supported; always returns false.
     *
     * @param theRow int
     * @return boolean
     */
    public boolean addRow(int theRow)
    {
        return false;
    }

    /**
     * Updates an existing result row at the given row index
     */
    public boolean saveEditedRow(int row)
    {
        // An index equal to the row count is treated as a new row: nothing is written and true is
        // returned. Only larger indexes are reported as errors.
        if (row > this.getRowCount())
        {
            Common.showMessage("Update Error",
                    "Value for Row " + row + " is greater than the number of rows in the data set.");
            return false;
        }

        if (row == this.getRowCount())
        {
            //new row
        } else
        {
            //existing row
            try
            {
                Result r = this.getRow(row);
                if (r == null)
                {
                    Common.showMessage("Update Error", "Row " + row + " seems to be NULL and this should not happen.");
                    return false;
                }
                return r.update();
            } catch (ArrayIndexOutOfBoundsException aix)
            {
                //new row
            }
        }
        return true;
    }

    /**
     * cancel current edits and revert to the row stored before editing
     *
     * @param row int
     * @return boolean
     */
    public boolean undoRowEdits(int row)
    {
        // storeRowBeforeEditing must have been called for this same row first. Otherwise whatever
        // savedRow holds is written into this position.
        return this.setRow(savedRow, row);
    }

    /**
     * store row data before edit
     *
     * @param row int
     */
    public void storeRowBeforeEditing(int row)
    {
        try
        {
            // Keeps a clone rather than the row reference. If cloning throws, savedRow keeps its
            // previous value. A null row throws NullPointerException here.
            savedRow = (Result) this.getRow(row).clone();
        } catch (CloneNotSupportedException ex)
        {
            logger.error(ex);
        }
    }

    /**
     * Cell updates are not supported by this model.
     *
     * @param o the value updated
     * @param i row
     * @param j column
     * @return boolean
     */
    public boolean updateCell(Object o, int i, int j)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Not supported by this model.
     *
     * @param row int
     * @param column int
     * @return boolean
     */
    public boolean isCellReallyEditable(int row, int column)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Load all result records related to a specified header number
     *
     * @param headerNumber the load header number
     */
    void loadDataForHeaderNumber(Long headerNumber)
    {
        // Unlike the filter loads, this fires no table change event. ResultDataTable calls it
        // before handing the collection to the table.
        ArrayList selectionSet = Result.selectByLoadHeaderXRef(headerNumber);
        if (autoClearData)
            rows = selectionSet;
        else
        {
            for (Iterator i = selectionSet.iterator(); i.hasNext();)
            {
                rows.add(i.next());
            }
        }
    }

    /**
     * Loads results one work day at a time from startDate to finishDate.
     */
    private void fillByDateRange()
    {
        // Runs one query per day with work_date equal to that day. The saved clause is restored
        // before each day and again at the end, so the day conditions do not pile up. For example,
        // a range from the 1st to the 3rd runs three queries.
        String savedWhereClause = whereClause;
        GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
        cal.setTime(startDate);
        //handle start date
        setQueryWorkDateEqualsValue(startDate);
        ArrayList selectionSet = selectForRange();
        // Only the first day honours autoClearData; rows from later days are always appended.
        if (autoClearData)
            rows = selectionSet;
        else
        {
            for (Iterator i = selectionSet.iterator(); i.hasNext();)
            {
                rows.add(i.next());
            }
        }
        //loop for days in between
        while (true)
        {
            cal.add(Calendar.DAY_OF_YEAR, 1);
            // Stops once the next day is past finishDate, so finishDate itself is loaded. A finish
            // date before the start date still loads the start day.
            if (cal.getTime().after(finishDate))
                break;
            whereClause = savedWhereClause;
            setQueryWorkDateEqualsValue(cal.getTime());
            selectionSet = selectForRange();
            for (Iterator i = selectionSet.iterator(); i.hasNext();)
            {
                rows.add(i.next());
            }
        }
        whereClause = savedWhereClause;
    }

    private ArrayList selectForRange()
    {
        // Maps rangeSelection back to the query used by the calling load method. Any other value
        // falls through to the plain filter select.
        switch (rangeSelection)
        {
            case 1: return Result.selectReportableResultsByFilter(whereClause, sortOrder);
            case 2: return Result.selectReportableResultsForFirstSampleByFilter(whereClause, sortOrder);
            case 3: return Result.selectAllResultsForFirstSampleByFilter(whereClause, sortOrder);
            default: return Result.selectByFilter(whereClause, sortOrder);
        }
    }
}
