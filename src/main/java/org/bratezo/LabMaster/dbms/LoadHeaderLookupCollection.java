/*
 * Shows the inherited LoadHeader rows using LoadHeader's lookup column set, so the names, classes,
 * count and cell values all come from its lookup methods.
 */
package org.bratezo.LabMaster.dbms;

public class LoadHeaderLookupCollection extends LoadHeaderCollection {
    @Override
	public String getColumnName(int column) { 
    	 return LoadHeader.getLookupColumnName(column);  
   }  

   @Override
public Class getColumnClass(int column) { 
         return LoadHeader.getLookupColumnClass(column); 
   }  

   @Override
public int getColumnCount() { 
	   return LoadHeader.getLookupColumnCount();   
   }  

   @Override
public Object getValueAt(int aRow, int aColumn) { 
      // Rows are read from the inherited rows list by index, and each cell comes from that row's
      // lookup column.
      LoadHeader row = rows.get(aRow); 
         return row.getLookupColumn(aColumn); 
   }  
   
	   @Override
	   public int[] getColumnWidths() {
	       return new int[] {60, 80, 80, 80, 80, 160};
	   }

}
