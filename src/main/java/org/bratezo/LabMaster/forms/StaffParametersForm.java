package org.bratezo.LabMaster.forms;

import org.bratezo.core.dbms.Staff;
import org.bratezo.core.dbms.UserParametersTable;

/**
 * The user parameters screen limited to one member of staff, opened from the staff list.
 */
public class StaffParametersForm extends UserParametersTable {

    /**
     * Loads and shows the parameters of this staff member.
     */
    public void setStaffRecord(Staff s) {
        // The staff member is set before initialise, so the load is limited to that member.
        setRunStatus(false);
        setStaffMember(s);
        initialise();
    }
}
