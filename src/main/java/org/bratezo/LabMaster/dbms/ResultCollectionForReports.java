/*
 * Holds SampleResults rows for reports and exposes them as a Swing table model. Callers first add
 * filters, each appended as an " and ..." term to a where clause that starts as " where 1 = 1".
 * They then call loadFromPersistentStore, which picks the full or reportable-only query. A
 * separate column mode switches every column accessor between the report subset and the full
 * column set, so all of them always agree on the layout.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import org.bratezo.LabMaster.Common;

/**
 * Table model of SampleResults rows for reports.
 */
public class ResultCollectionForReports extends AbstractTableModel
{
    //property value that stores whether to autoclear all rows when
    //a new collection is requested
    private boolean autoClearData = true;
    /**
     * Set by each filter setter that accepts a value and cleared by resetSelectionFilter; a load
     * refuses to run while it is false.
     */
    private boolean DEBUG = true;
    private boolean selectionFilterApplied = false;
    private boolean selectAllResults = true;
    private boolean selectColumnSubset = true;
    private ArrayList rows = new ArrayList();
    private String whereClause = " where 1 = 1";

    public SampleResults getRow(int row)
    {
        // Only the upper bound is tested, so any index at or past the row count yields null.
        if (row < this.getRowCount())
        {
            return ((SampleResults) rows.get(row));
        } else
            return null;
    }

    /**
     * load all SampleResults rows selected by the current Filter.
     */
    public void loadFromPersistentStore()
    {
        // Without a filter the clause would be just " where 1 = 1" and would select every row, so
        // the user gets a message and the current rows stay as they were.
        if (!selectionFilterApplied)
        {
            Common.showMessage("No Selection Filter", "You must enter at least one selection filter.");
            return;
        }
        if (autoClearData)
            rows.clear();

        String selectionFilter = whereClause;
        if (selectAllResults)
        {
            // The rows list is replaced by the query's result, not appended to, whichever branch
            // runs.
            rows = SampleResults.selectAllByFilter(selectionFilter);
        } else
        {
            rows = SampleResults.selectReportableByFilter(selectionFilter);
        }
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

    public void setReportableResultsSelection(boolean onlyReportables)
    {
        selectAllResults = !onlyReportables;
    }

    public void setColumnSelectionMode(boolean mode)
    {
        selectColumnSubset = mode;
    }

    public void resetSelectionFilter()
    {
        whereClause = " where 1 = 1";
        // Clearing the flag means another filter must be applied before the next load.
        selectionFilterApplied = false;
    }

    /**
     * Method which applies a selection filter
     */
    public void setQueryPatientIdEqualsValue(String val)
    {
        if (val == null) return;
        // The value is trimmed and each single quote is doubled, so an id such as AB'12 becomes
        // the term source_id = 'AB''12'; a null value adds nothing and leaves the flag unchanged.
        whereClause = whereClause + " and source_id = \'" + val.trim().replace("'", "''") + "\'\n";
        selectionFilterApplied = true;
    }

    /**
     * Method which applies a selection filter
     */
    public void setQuerySampleIdEqualsValue(String val)
    {
        if (val == null) return;
        whereClause = whereClause + " and sample_id = \'" + val.trim().replace("'", "''") + "\'\n";
        selectionFilterApplied = true;
    }

    public int getRowCount()
    {
        if (rows != null)
            return rows.size();
        else
            return 0;
    }

    public int getColumnCount()
    {
        // Defaults to true, so the report subset of columns is shown unless
        // setColumnSelectionMode(false) is called.
        if (selectColumnSubset)
            return SampleResults.getReportColumnCount();
        else
            return SampleResults.getColumnCount();
    }

    public String getColumnName(int column)
    {
        if (selectColumnSubset)
            return SampleResults.getReportColumnName(column);
        else
            return SampleResults.getColumnName(column);
    }

    public Class getColumnClass(int column)
    {
        if (selectColumnSubset)
            return SampleResults.getReportColumnClass(column);
        else
            return SampleResults.getColumnClass(column);
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        SampleResults row = (SampleResults) rows.get(rowIndex);
        if (selectColumnSubset)
            return row.getReportColumn(columnIndex);
        else
            return row.getColumn(columnIndex);

    }
}
