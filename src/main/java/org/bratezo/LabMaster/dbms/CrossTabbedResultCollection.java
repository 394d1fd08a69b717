package org.bratezo.LabMaster.dbms;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Reads Results from the Result table but produces a CROSS-tabbed ResultSet so that a person can see
 * the sampleID vertically aligned and all results tests formed as columns horizontally seralised in workdate
 * ascending order. It is NOT Editable.
 * 
 */
public class CrossTabbedResultCollection extends ResultCollection {

    // holds labels of Columns
    protected ArrayList<String> columnLabels = new ArrayList<String>();// contents ~ 'TEST_CODE/SUB_TYPE'
    protected ArrayList<Class> columnClasses = new ArrayList<Class>();
    // contents of the rows
    protected ArrayList data = new ArrayList();

    /**
     * Load ALL results available.
     */
    public void loadAllResultsForPatient() {

        // Clearing first stops columns and rows from an earlier load from mixing with this one;
        // the first two columns are always Work Date and Sample ID.
        initialiseData();

        // The sort must be set before loading, since cross-tabbing relies on equal work date and
        // sample ID being adjacent.
        super.setSortByWorkDateAndSampleID();
        super.loadAllResultsByFilter();
        
        crossTabData();
    }

    /** 
     * Load the reportable results.
     */
    public void loadReportableResultsForPatient() {

        initialiseData();
        
        super.setSortByWorkDateAndSampleID();
        super.loadReportableResultsByFilter();

        crossTabData();
    }
    
    
    
    
    
    
	// Cross tabbing as follows where the buffer holds the current row
	// so we CHANGE ONLY the element at the same index as the col
	// and APPEND to columnLabels name AND class unless the index exists
	// when we a) load the variable to cache, b) clear the buffer setting it to the
	// size of the columnLabels
	//      loop through dataset
	//         IF new WORKDATE & SAMPLEID exists THEN
	//              IF not first time THEN
	//                  data.add(cache)
	//                  buffer.clear();
	//                  buffer.setSize(columnLabels.size());
	//              END IF
	//
	//              buffer.setElementAt(row.getWorkDate()
	//              buffer.setElementAt(row.getSampleID()
	//         ENDIF
	//         Integer idx = findIndexForLabel(row.getLabel())
	//         IF idx == null THEN
	//             columnsLabels.add(row.getLabel()
	//             buffer.add(row.getResult())
	//             buffer.add(row.getComment())
	//         ELSE
	//             buffer.setElementAt(row.getResult(), idx.intValue())
	//             buffer.setElementAt(row.getComment(), idx.intValue()+1)
	//         ENDIF
	//       END LOOP
	//       data.add(buffer)
	// Presentation as below.
	// WORKDATE (DATE)  SAMPLEID (CHAR)   HbA1C (DOUBLE)  HbA1C-Code (CHAR)   WBC (DOUBLE)  WBC-Code (CHAR)
	// 20-SEP-04        0123445           17.0            (nil)               12.3          (nil)
	// 21-SEP-04        1111111           (nil)           (nil)               25.3          (nil)
	
	
	/**
	 * Re-represent the rw data into crosstabb form.
	 */
	protected void crossTabData() {

        // the current sample ID and workDate
        Date lastWorkDate = null;
        // lastWorkDate doubles as the first-row flag; lastSampleID is only compared once a prior
        // row set both.
        String lastSampleID = null;


        Vector buffer = new Vector();
        int rawRowCount = super.getRowCount();
        for (int i = 0; i < rawRowCount; i++) {

            Result rres = super.getRow(i);
            String comboTestCode = rres.getTestCode() + "/" + rres.getSubType();

            // The first row sets up the first result/code pair directly, assuming no test column
            // exists yet.
            if (lastWorkDate == null) {
                columnLabels.add(comboTestCode);
                columnLabels.add(comboTestCode + "-Code");
                // Column classes are kept parallel to columnLabels, one entry per label.
                columnClasses.add(Double.class); // The test Result
                columnClasses.add(String.class); // the code
                buffer.add(rres.getWorkDate());
                buffer.add(rres.getSampleID());
                buffer.add(rres.getResult());
                buffer.add(rres.getClinicalCommentCode());
            } else {

                // if new workdate, sampleID set a NEW ROW
                if (!rres.getWorkDate().equals(lastWorkDate) || 
                    !rres.getSampleID().equals(lastSampleID)) {
                    // The buffer is cloned before clearing because the same Vector is reused;
                    // adding it directly would leave every stored row pointing at one emptied
                    // buffer.
                    Vector cache = (Vector)buffer.clone();
                    data.add(cache);

                    buffer.clear(); // clear the buffer ready to process
                    // Padding to the current label count keeps each known test at its fixed index,
                    // so setElementAt below never goes out of range for existing columns.
                    buffer.setSize(columnLabels.size());
                    // set the workDate and sampleID as 1st 2-cols every time
                    buffer.setElementAt(rres.getWorkDate(), 0);
                    buffer.setElementAt(rres.getSampleID(), 1);
                }


                // Labels match ignoring case, so "HbA1C/X" and "hba1c/x" share one column pair;
                // the Work Date and Sample ID labels could also match a combo code.
                Integer idx = findIndexForLabel(comboTestCode);

                // A new test appends its pair at the buffer's end, which equals
                // columnLabels.size() only because the buffer was padded to that size; earlier
                // stored rows stay shorter.
                if (idx == null) {
                    columnLabels.add(comboTestCode);
                    columnLabels.add(comboTestCode + "-Code");
                    columnClasses.add(Double.class); // The test Result
                    columnClasses.add(String.class); // the code
                    buffer.add(rres.getResult());
                    buffer.add(rres.getClinicalCommentCode());
                } else {
                    // column exists so set contents into buffer
                    buffer.setElementAt(rres.getResult(), idx.intValue());
                    // The clinical comment code always sits one column right of its result, since
                    // labels are added in result/code pairs.
                    buffer.setElementAt(rres.getClinicalCommentCode(), idx.intValue() + 1);
                }

            } // if (lastWorkDate == null)

            // Remembering both keys is what splits rows: the source is sorted by work date then
            // sample ID, so equal keys arrive together.
            lastWorkDate = rres.getWorkDate();
            lastSampleID = rres.getSampleID();
        } // for

        // last buffer
        data.add(buffer);

    }

    /**
     * Find the index of the column with the given label, ignoring case; null if there is none.
     */
    protected Integer findIndexForLabel(String label) {
        for (int i = 0; i < columnLabels.size(); i++) {
            if (columnLabels.get(i).equalsIgnoreCase(label)) {
                return new Integer(i);
            }
        }
        return null;
    }
	

    
    
    /**
     * Clear out the colums and data in the table
     */
    protected void initialiseData() {
        
        columnLabels.clear();
        columnClasses.clear();
        data.clear();
        
        columnLabels.add("Work Date");
        columnLabels.add("Sample ID");

        // This is java.sql.Date, matching the work dates placed in column 0.
        columnClasses.add(Date.class);
        columnClasses.add(String.class);
    }
    
    /**
     * Required for the view.
     */
    public String getColumnName(int column) {
        
        return columnLabels.get(column);
    }    
    
    public Class getColumnClass(int column) {
        return columnClasses.get(column);
    }

    public Object getValueAt(int aRow, int aColumn) {

        // earlier rows may hold fewer cols than the table has
        Vector v = (Vector)data.get(aRow);
        // Rows stored before a later test appeared are shorter than the column count, so missing
        // cells read as null instead of throwing.
        if (aColumn < v.size()) {
            return v.elementAt(aColumn);
        } else {
            return null;
        } // if row right size
    } // getValueAt

    
    // WRAP UP

    public int getColumnCount() {
        return columnLabels.size();
    }

    public int getRowCount() {
        // With no raw rows the loop never runs, yet the final add still stores one empty buffer,
        // so the count is 1, not 0.
        if (data != null) {
            return data.size();
        } else {
            return 0;
        }
    }

    public boolean deleteRow(int focusedRow) {
        // The view is read-only, so deletes and edits are refused rather than applied to the
        // pivoted rows.
        return false;
    }

    public void setValueAt(Object value, int row, int column) {
        throw new UnsupportedOperationException("setValueAt(...) is not supported.");
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public boolean isCellReallyEditable(int row, int column) {
        return false;
    }

    public boolean updateCell(Object value, int aRow, int aColumn) {
        return false;
    }



}
