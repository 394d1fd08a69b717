/*
 * Swing table model over a list of doctor–hospital pairings, with three modes: one doctor's
 * hospitals, one hospital's doctors, or every pair. The mode comes from two flags set by the
 * setSelected and load methods. Neither flag is ever cleared, and when both are set the doctor
 * mode wins. Column names, counts and cell values all route through the mode to the matching
 * accessors of HospitalAssignedDoctor. Adding opens a lookup dialog and inserts one pairing per
 * chosen entry, while deleting removes the row from the database first and from the list only on
 * success.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.ExtendedTableMetaData;
import org.bratezo.util.DBMSLookupTable;
import org.bratezo.util.SQLWrapper;

public class HospitalAssignedDoctorCollection extends AbstractTableModel implements ExtendedTableMetaData
{

    //Create a logger
    private static final Logger logger = Logger.getLogger(
            TestSetCollection.class.getName());
    private Doctor selectedDoctor = null;
    private Hospital selectedHospital = null;
    private JFrame parentFrame = null;
    /**
     * Replaced as a whole by each load method; it starts empty, so the table shows no rows before
     * loading.
     */
    private ArrayList<HospitalAssignedDoctor> rows = new ArrayList<HospitalAssignedDoctor>();
    protected SQLWrapper query = new SQLWrapper();
    private boolean selectionByDoctor = false;
    private boolean selectionByHospital = false;

    public void updateRow(Integer currentRow) {
    }

    /**
     * currentRow must be a valid, non-null index, or get throws. The list entry is dropped only
     * after the database delete succeeds, which keeps the list in step with the table.
     */
    public void deleteRow(Integer currentRow)
    {
        HospitalAssignedDoctor row = rows.get(currentRow);
        if (row.delete())
        {
            rows.remove(row);
            super.fireTableDataChanged();
            logger.trace("Row deleted successfully");
        } else
        {
            System.out.println("Row NOT deleted successfully");
            logger.trace("Row NOT deleted successfully");
        }
    }

    /**
     * Turns on doctor mode; insertHospitalRow later reads this doctor to pair it with the chosen
     * hospitals.
     */
    public void setSelectedDoctor(Doctor doctor) {
        this.selectedDoctor = doctor;
        selectionByDoctor = true;
    }
    
    public void setSelectedHospital(Hospital hosp) {
        this.selectedHospital = hosp;
        selectionByHospital = true;
    }

    @Override
    public String getColumnName(int column)
    {
        // Doctor mode is tested first, so if both flags are set the hospital columns are shown.
        if (selectionByDoctor) {
            return HospitalAssignedDoctor.getHospitalColumnName(column);
        } else if (selectionByHospital) {
            return HospitalAssignedDoctor.getDoctorColumnName(column);
        } else
        {
            return HospitalAssignedDoctor.getColumnName(column);
        }
    }

    @Override
    public int getRowCount()
    {
        if (rows != null)
        {
            return rows.size();
        } else
        {
            return 0;
        }
    }

    @Override
    public Class getColumnClass(int column)
    {
        return HospitalAssignedDoctor.getColumnClass(column);
    }

    /**
     * With neither selection flag set, nothing is added.
     */
    public void insertRow() {
        if (selectionByDoctor) {
            insertHospitalRow();
        } else if (selectionByHospital) {
            insertDoctorRow();
        }
    }

    /**
     * Example: choosing H1 and H2 for doctor D1 attempts the inserts D1/H1 and D1/H2. If D1/H1
     * already exists, its insert fails and only D1/H2 is appended.
     */
    public void insertHospitalRow()
    {
        if (selectedDoctor == null)
        {
            Common.showMessage(parentFrame, "No Doctor Specified",
                    "You cannot add new hospitals to a doctor unless"
                    + " there is a selected doctor.");
            return;
        }
        // pick the hospitals to add
        ArrayList<Hospital> selectionSet = null;
        String headerText = "List of Hospitals";
        try
        {
            HospitalLookupCollection data = new HospitalLookupCollection();
            data.setEditable(false);
            data.loadActiveCodes();
            DBMSLookupTable table = new DBMSLookupTable(parentFrame, headerText, true);
            table.setMultipleSelectionMode(true);
            table.setData(data);
            if (parentFrame != null)
            {
                table.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
            }
            table.setVisible(true);

            // retrieve the selected rows
            selectionSet = table.getSelectedRows();
            // The selections are read once setVisible returns; a null set adds nothing and skips
            // the refresh.
            if (selectionSet != null)
            {
                for (Hospital hosp : selectionSet)
                {
                    HospitalAssignedDoctor doc = new HospitalAssignedDoctor();
                    doc.setDoctorCode(selectedDoctor.getDoctorID());
                    doc.setHospitalCode(hosp.getHospitalID());
                    boolean OK = doc.insert();
                    if (OK)
                    {
                        rows.add(doc);
                    }
                }
                // A single refresh after the loop covers every appended row.
                super.fireTableDataChanged();
            }

            table.dispose();
        } catch (Exception exe)
        {
            logger.warn(": Exception running LookupTable code.", exe);
        }
    }
    
    /**
     * Mirrors insertHospitalRow with the roles swapped: the selected hospital stays fixed and each
     * chosen doctor is paired with it.
     */
    public void insertDoctorRow()
    {
        if (selectedHospital == null)
        {
            Common.showMessage(parentFrame, "No Hospital Specified",
                    "You cannot add new doctors to a hospital unless"
                    + " there is a selected hospital.");
            return;
        }
        // pick the docs to add
        ArrayList<Doctor> selectionSet = null;
        String headerText = "List of Doctors";
        try
        {
            DoctorLookupCollection data = new DoctorLookupCollection();
            data.setEditable(false);
            data.loadActiveCodes();
            DBMSLookupTable table = new DBMSLookupTable(parentFrame, headerText, true);
            table.setMultipleSelectionMode(true);
            table.setData(data);
            if (parentFrame != null)
            {
                table.setLocation(parentFrame.getX() + 50, parentFrame.getY() + 50);
            }
            table.setVisible(true);

            // retrieve the selected rows
            selectionSet = table.getSelectedRows();
            if (selectionSet != null)
            {
                for (Doctor doc : selectionSet)
                {
                    HospitalAssignedDoctor row = new HospitalAssignedDoctor();
                    row.setDoctorCode(doc.getDoctorID());
                    row.setHospitalCode(selectedHospital.getHospitalID());
                    boolean OK = row.insert();
                    if (OK)
                    {
                        rows.add(row);
                    }
                }
                super.fireTableDataChanged();
            }

            table.dispose();
        } catch (Exception exe)
        {
            logger.warn(": Exception running LookupTable code.", exe);
        }
        
    }

    /**
     * Cells are read-only; pairings change only through adding and deleting rows.
     */
    @Override
    public boolean isCellEditable(int row, int column)
    {
        return false;
    }  
    
    @Override
    public int getColumnCount() {
        if (selectionByDoctor) {
            return HospitalAssignedDoctor.getHospitalColumnCount();
        } else if (selectionByHospital) {
            return HospitalAssignedDoctor.getDoctorColumnCount();
        } else {
            return HospitalAssignedDoctor.getColumnCount();
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        HospitalAssignedDoctor row = rows.get(rowIndex);
        if (selectionByDoctor) {
            return row.GetColumnForHospital(columnIndex);
        } else if (selectionByHospital) {
            return row.GetColumnForDoctor(columnIndex);
        } else {
            return row.getColumn(columnIndex);
        }
    }    
    
    /**
     * Two widths, matching the two columns that every mode has.
     */
    @Override
    public int[] getColumnWidths() {
        return new int[]{30, 120};
    }

    public void setParentFrame(JFrame parent) {
        this.parentFrame = parent;
    }

    public void loadFromPersistentStore() {
        rows = HospitalAssignedDoctor.selectAll();
    }

    /**
     * Turns on doctor mode itself, so the columns switch even without setSelectedDoctor, though
     * adding hospitals still needs a selected doctor.
     */
    public void loadDataForDoctor(String doc) {
        selectionByDoctor = true;
        rows = HospitalAssignedDoctor.selectAllHospitalsForDoctor(doc);

    }

    /**
     * Turns on hospital mode itself; adding doctors still needs setSelectedHospital.
     */
    public void loadDataForHospital(String hosp) {
        selectionByHospital = true;
        rows = HospitalAssignedDoctor.selectAllDoctorsForHospital(hosp);

    }

    @Override
    public Object getSelectedRow(int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void selectDataByFilter(int focusedRow, int focusedColumn, String searchString) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
