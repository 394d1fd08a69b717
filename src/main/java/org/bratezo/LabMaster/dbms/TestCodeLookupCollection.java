/*
 * Variant of the test code table model for lookup tables. It uses Test's lookup column set for
 * names, classes, count and widths, while keeping the parent's rows and loaders. getSelectedRow
 * returns the Test at the given row index.
 */
package org.bratezo.LabMaster.dbms;

import org.bratezo.table.ExtendedTableMetaData;

public class TestCodeLookupCollection extends TestCodeCollection implements ExtendedTableMetaData
{
    public TestCodeLookupCollection()
    {
        super();
    }

    @Override
    public String getColumnName(
        int column)
    {
        return Test.getLookupColumnName(column);
    }

    @Override
    public Class getColumnClass(
        int column)
    {
        return Test.getLookupColumnClass(column);
    }

    @Override
    public int getColumnCount()
    {
        return Test.getLookupColumnCount();
    }

    @Override
    public int[] getColumnWidths()
    {
        return Test.getLookupColumnWidths();
    }

    @Override
    public Object getSelectedRow(int row)
    {
        return super.getFocusedRow(row);
    }
}
