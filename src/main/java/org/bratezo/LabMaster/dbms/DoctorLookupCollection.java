/*
 * Same Doctor rows as DoctorCollection, but shows the shorter lookup column set: count, class,
 * name and cell values all come from Doctor's lookup methods.
 */
package org.bratezo.LabMaster.dbms;

public class DoctorLookupCollection
    extends DoctorCollection {

    public int getColumnCount() {
        return Doctor.getLookupColumnCount();
    }

    public Class getColumnClass(int column) {
        return Doctor.getLookupColumnClass(column);
    }

    public String getColumnName(int column) {
        return Doctor.getLookupColumnName(column);
    }

    public Object getValueAt(int aRow, int aColumn) {
        Doctor row = rows.get(aRow);
        return row.getLookupColumn(aColumn);
    }
}
