package org.bratezo.LabMaster.dbms;

import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.forms.SampleMaintenanceFrame;
import org.bratezo.util.SQLWrapper;

public class SampleCollection extends AbstractTableModel
{

    private JFrame parentFrame = null;
    private ArrayList<Sample> rows = new ArrayList();
    protected SQLWrapper query = new SQLWrapper();
    boolean DEBUG = true;
    private boolean autoClearData = true;
    private boolean selectionFilterApplied = false;
    private boolean isDataEditable = false;
    /**
     * The clause starts with an always-true condition so every setter can append " and ..."
     * conditions.
     */
    private String whereClause = "\n where 1=1\n";

    public void getDataSet()
    {
        // With auto-clear the list is replaced by the new selection; otherwise the new rows are
        // appended to those already loaded.
        if (autoClearData)
            rows = Sample.selectByFilter(whereClause);
        else
        {
            ArrayList<Sample> newData = Sample.selectByFilter(whereClause);
            rows.addAll(newData);
        }
    }

    public ArrayList<Sample> selectAll()
    {
        return rows;
    }

    public void setAutoClearData(boolean clearData)
    {
        autoClearData = clearData;
    }

    public void resetSelectionFilter()
    {
        whereClause = "\n where 1=1\n";
        selectionFilterApplied = false;
    }

    /**
     * internal flag which controls edit mode. Default false
     */
    public void setDataEditable(boolean b)
    {
        isDataEditable = b;
    }


    /**
     * Method which applies a collection date filter
     */
    public void setQueryCollectedStartDate(java.sql.Date start)
    {
        // Every filter setter sets selectionFilterApplied, so callers can use
        // isSelectionFilterApplied to refuse an unfiltered load. Only resetSelectionFilter clears
        // the flag.
        whereClause = whereClause + " and collected >= " + Common.getSQLDate(start) + "\n";
        selectionFilterApplied = true;

    }

    /**
     * Method which applies a collection date filter
     */
    public void setQueryCollectedEndDate(java.sql.Date end)
    {
        whereClause = whereClause + " and collected <= " + Common.getSQLDate(end) + "\n";
        selectionFilterApplied = true;
    }

    /**
     * Method which applies a receive date filter
     */
    public void setQueryReceivedStartDate(java.sql.Date start)
    {
        whereClause = whereClause + " and recieved >= " + Common.getSQLDate(start) + "\n";

        selectionFilterApplied = true;
    }

    /**
     * Method which applies a receive date filter
     */
    public void setQueryReceivedEndDate(java.sql.Date end)
    {
        whereClause = whereClause + " and recieved <= " + Common.getSQLDate(end) + "\n";
        selectionFilterApplied = true;
    }

    /**
     * Method which applies a selection filter
     */
    public void setQueryHospitalCodeEqualsValue(String code)
    {
        whereClause = whereClause + " and locn_id = '" + code.trim().replace("'", "''") + "'\n";
        selectionFilterApplied = true;
    }

    /**
     * Method which applies a selection filter
     */
    public void setQueryDoctorCodeEqualsValue(String code)
    {
        whereClause = whereClause + " and collect_id = '" + code.trim().replace("'", "''") + "'\n";
        selectionFilterApplied = true;
    }
    /**
     * Method which applies a selection filter
     */
    public void setQueryPatientIdEqualsValue(String val)
    {
        if (val == null) return;
        whereClause = whereClause + " and source_id = '" + val.trim().replace("'", "''") + "'\n";
        selectionFilterApplied = true;
    }
    /**
     * Method which applies a selection filter
     */
    public void setQueryPatientIdInList(String val)
    {
        if (val == null) return;
        // The search panels hand over a sub-query that selects the patient IDs; it goes in as it is.
        if (val.trim().toLowerCase().startsWith("select"))
        {
            whereClause = whereClause + " and source_id in (" + val.trim() + ")\n";
            selectionFilterApplied = true;
            return;
        }
        // A plain list is split on commas and each item is quoted separately. For example, a, 'b',
        // O'Neil becomes 'a', 'b', 'O''Neil'.
        StringBuilder list = new StringBuilder();
        for (String item : val.trim().split(","))
        {
            if (list.length() > 0)
                list.append(", ");
            list.append(quoteListItem(item));
        }
        whereClause = whereClause + " and source_id in (" + list + ")\n";
        selectionFilterApplied = true;
    }

    /**
     * Quote a single list entry, accepting entries given with or without
     * surrounding single quotes.
     */
    private static String quoteListItem(String item)
    {
        String v = item.trim();
        // An item already in quotes is unquoted and its doubled quotes are undone before quoting
        // again, so it is not escaped twice: 'O''Neil' and O'Neil both give 'O''Neil'. The length
        // check makes a lone ' count as text.
        if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'"))
            v = v.substring(1, v.length() - 1).replace("''", "'");
        return "'" + v.replace("'", "''") + "'";
    }
    /**
     * Method which applies a selection filter
     */
    public void setQuerySampleIdEqualsValue(String val)
    {
        whereClause = whereClause + " and sample_id = '" + val.trim().replace("'", "''") + "'\n";
        selectionFilterApplied = true;
    }

    public boolean isSelectionFilterApplied()
    {
        return selectionFilterApplied;
    }
    public String getColumnName(int column)
    {
        return Sample.getColumnName(column);
    }

    public Class getColumnClass(int column)
    {
        return Sample.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column)
    {
        return false;
    }

    public int getColumnCount()
    {
        return Sample.getColumnCount();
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
        Sample row = rows.get(aRow);
        return row.getColumn(aColumn);
    }

    /**
     * get the db row data
     *
     * @param row int
     * @return Sample
     */
    public Sample getRow(int row)
    {
        // An out-of-range index returns null rather than throwing.
        if ((row >= 0) &&
                (row < this.getRowCount()))
            return rows.get(row);
        else return null;
    }

    /**
     * Apply a filter on the sample table so sampleid LIKE value
     *
     * @param val  String
     */
    public void setQuerySampleIdLikeValue(String val)
    {
        // A trailing % is kept; otherwise one is added so the value matches as a prefix. For
        // example, 123 gives LIKE '123%'. Any % or _ inside the value still acts as a wildcard.
        if (val.trim().endsWith("%"))
            whereClause = whereClause + " and sample_id LIKE \'" + val.trim().replace("'", "''") + "\'\n";
        else
            whereClause = whereClause + " and sample_id LIKE \'" + val.trim().replace("'", "''") + "%\'\n";
        selectionFilterApplied = true;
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
            System.out.println("SampleCollection:deleteRow: Firing code to delete row " + focusedRow);
        }
        boolean OK = rows.get(focusedRow).delete();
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
     * Method which opens the sample maintenance frame for the row
     *
     * @param focusedRow int
     * @return boolean
     */
    public boolean updateRow(int focusedRow)
    {
        //open the frame for editing
        SampleMaintenanceFrame dg = new SampleMaintenanceFrame();
        dg.setRunStatus(false);
        dg.setDataEditable(this.isDataEditable);
        dg.initialise();
        // rows.get throws for an out-of-range index before this check is reached. Only a null
        // element returns false.
        if ( rows.get(focusedRow) != null)
        {
            dg.setSample(rows.get(focusedRow));
            // The frame is placed 50 pixels right of and below the parent's corner. Without a
            // parent, the frame keeps its default position.
            if (parentFrame != null)
                dg.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
            dg.setTitle(dg.getTitle() + " for Sample " + rows.get(focusedRow).getSampleID());
            dg.setVisible(true);
            super.fireTableRowsUpdated(focusedRow, focusedRow);
            return true;
        } else
            return false;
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
     * @param parent JFrame
     */
    public void setParentFrame(JFrame parent)
    {
        this.parentFrame = parent;
    }
}
