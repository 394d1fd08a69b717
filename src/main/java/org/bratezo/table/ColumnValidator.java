/*
 * Holds per-column edit flags and a validity check that accepts every value. The editable state
 * can be changed temporarily for inserts and later restored. For example, after
 * setCellEditable(false) and then setCellEditableForInsert(true), a call to resetEditStatus makes
 * the cell read-only again.
 */
package org.bratezo.table;

/**
 *
 * Default column validator: every value is valid. Subclasses override isValid.
 *
 */


public class ColumnValidator {

    boolean isEditable    =false;
    boolean originalEditStatus=false;

    public ColumnValidator(){
    }

    public ColumnValidator(boolean editStatus){
        isEditable=editStatus;
    }

    public boolean isCellEditable(){
        return isEditable;
    }

    /**
     * Sets both the current and the saved state, which becomes the value resetEditStatus restores.
     */
    public void setCellEditable(boolean editStatus){
        isEditable=editStatus;
        originalEditStatus=editStatus;
    }

    /**
     * Changes only the current state, leaving the saved state for resetEditStatus.
     */
    public void setCellEditableForInsert(boolean editStatus){
        isEditable=editStatus;
    }

    public void resetEditStatus(){
        isEditable=originalEditStatus;
    }


    public boolean isValid(Object value){
        return true;
    }

}
