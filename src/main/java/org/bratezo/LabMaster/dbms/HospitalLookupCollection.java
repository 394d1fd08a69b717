/*
 * Table model over hospitals that shows only the lookup columns defined by Hospital and loads rows
 * by an ID filter. selectDataForFilter replaces the inherited rows list without firing a table
 * event.
 */
package org.bratezo.LabMaster.dbms;

public class HospitalLookupCollection extends HospitalCollection
{

  public HospitalLookupCollection()
  {
    super();
  }

  public int getColumnCount()
  {
    return Hospital.getLookupColumnCount();
  }

  public String getColumnName(int column)
  {
    return Hospital.getLookupColumnName(column);
  }

  public Class getColumnClass(int column)
  {
    return Hospital.getLookupColumnClass(column);
  }

  public Object getValueAt(int aRow, int aColumn)
  {
    Hospital row = rows.get(aRow);

    return row.getLookupColumn(aColumn);
  }

  public void selectDataForFilter(String searchFilter)
  {
    rows = Hospital.selectByIDFilter(searchFilter);
  }
}
