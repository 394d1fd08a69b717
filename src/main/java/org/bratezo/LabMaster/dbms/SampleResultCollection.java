/*
 * Presents a sample's results as a seven-column table over the rows held by ResultCollection. It
 * shows part of the Result columns in its own order, plus the clinical comment's description. Only
 * the range flag, result and comment code columns can be edited, and each edit goes through
 * updateCell into the Result row. Deletion is refused unless the caller asks for it through the
 * two-argument deleteRow.
 */
package org.bratezo.LabMaster.dbms;

import org.bratezo.LabMaster.Common;

public class SampleResultCollection extends ResultCollection {


	/**
	 * Indexed by this table's column, not by Result's, so the order follows getValueAt.
	 */
	private String[] columnLabels =  {	"Test ID",   	"S/Type",  			"Test Date",
	                                           "Flag",   			"Result",   			"Code",
	                                           "Comments"
	                                      };

      // specify the column width in pixels
	private static int[] columnWidths =
	                                      {65, 			45, 								70,
	                                              30, 							60, 							40,
	                                              350
	                                      };


       public String getColumnName(int column) {
    	   return columnLabels[column];
       }

       public static int[] getColumnWidths() {
  		return columnWidths;
      }


       public Class getColumnClass(int column) {
    	                   // Columns 0 to 2 read Result columns 1 to 3, and columns 3 to 5 read
    	                   // Result columns 5 to 7, so Result columns 0 and 4 are never shown. For
    	                   // example, column 5 here is Result column 7. Column 6 has no Result
    	                   // column and is always text.
    	                   if (column == 0) return Result.getColumnClass(column+1); // result_id
    	              else if (column == 1) return Result.getColumnClass(column+1); // sample type
    	              else if (column == 2) return Result.getColumnClass(column+1); // result date
    				        else if (column == 3) return Result.getColumnClass(column+2); // range flag
    				        else if (column == 4) return Result.getColumnClass(column+2); //result
    				        else if (column == 5) return Result.getColumnClass(column+2); // clncomnt code
    	                  else if (column == 6) return String.class; // clncomnt desc
    	                  else return String.class;
       }

       public int getColumnCount() {
    	   // getColumnName indexes the seven-entry label array directly, so this count has to stay
    	   // at seven.
    	   return Result.getColumnCount()-2;
       }



       /**
        * Sample results cannot be deleted through the single-argument
        * deleteRow; this overload deletes the row only when override is true.
        *
        * @param focusedRow row index
        * @param override true to allow the deletion
        * @return true if the row was deleted
        */
       public boolean deleteRow(int focusedRow, boolean override) {
           // Without override this behaves like the single-argument deleteRow and refuses.
           if (override)
	          return super.deleteRow(focusedRow);
		else
		   return false;

	   }

       public boolean deleteRow(int focusedRow) {
	   return false; // cannot delete sample results ever
       }

       public Object getValueAt(int row, int column) {
    	   Result currentRow = getRow(row);
    	              // Uses the same offsets as getColumnClass, so a change to one mapping has to
    	              // be made in both.
    	              if (column == 0) return  currentRow.getColumn(column+1);
    	              else if (column == 1) return  currentRow.getColumn(column+1);
    	              else if (column == 2) return  currentRow.getColumn(column+1);
			      else if (column == 3) return  currentRow.getColumn(column+2);
			      else if (column == 4) return  currentRow.getColumn(column+2);
			      else if (column == 5) return  currentRow.getColumn(column+2);// clincommnt code
			      else if (column == 6) return currentRow.getClinicalCommentDescription(); // clincomnt desc
                  else return null;
       }

		  public void setValueAt(Object value, int row, int column) {
			// Edits go through updateCell, which checks the value for each column.
			throw new UnsupportedOperationException("setValueAt(...) is not supported.");
		  }

		public boolean isCellEditable(int row, int column) {
			// Must agree with isCellReallyEditable, which allows the same three columns.
			if (column == 3 ||   // norm flag
				column == 4 ||     // result
				column == 5)    // clincommnt code
				return true;
			else
				return false;
		}

	    public boolean isCellReallyEditable(int row, int column) {
	        if (column == 3 ||   // norm flag
	            column == 4 ||     // result
				column == 5)    // clincommnt code
	            return true;
	        else
	            return false;
	    }

	    /* (non-Javadoc)
	     * @see org.bratezo.table.EditableTableInterface#updateCell(java.lang.Object, int, int)
	     */
	    @Override

    	public boolean updateCell(Object value, int aRow, int aColumn) {
	     Result row = getRow(aRow);
	     boolean ok = false;
    	      try {
    		      if (aColumn == 3 )
    		      	   ok = row.setRangeFlag(value);
                  else if (aColumn == 4 )
    		      	   ok = row.setResult(value);
                  else if (aColumn == 5 ) {
    		      	   // On success both cells are refreshed, because the description in column 6
    		      	   // is derived from the code. A code the row rejects raises a message naming
    		      	   // the value.
    		      	   ok = row.setClinicalCommentCode(value);
    		      	   if (ok) {
    		      		   fireTableCellUpdated(aRow,aColumn);
    		      		   fireTableCellUpdated(aRow,6);
    		      		   return true;
    		      	   }
    		      	   else {
              		     Common.showMessage(parentFrame, "Invalid Comment Code", "There is no such code as '" +
              		    		 value + "' in the database.");
              		     return false;
              	         }

    		          }
    		     else ok = false;

                 if ( ok) {
    		         fireTableCellUpdated(aRow,aColumn);
    		         return true;
                   }
    		     else return false;

    		    } catch (Exception ex) {
    		        // An exception from any setter counts as a rejected value and does not reach
    		        // the table.
    		        return false;
    		    }
	             }
}
