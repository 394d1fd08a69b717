/*
 * Serves Resample rows to a Swing table as a read-only model: cells are never editable and
 * setValueAt ignores input. Rows come from Resample.selectAll. insertRow adds one after a clinical
 * code lookup and a database insert. deleteRow removes one once the database delete succeeds. Both
 * changes refresh the whole table.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.bratezo.LabMaster.dbdata.ClinCodeField;
import org.bratezo.util.SQLWrapper;

public class ResampleCollection extends AbstractTableModel {

    private JFrame parentFrame=null;
    private ArrayList<Resample> rows=new ArrayList<Resample>();
    protected  SQLWrapper query    = new  SQLWrapper();
    boolean DEBUG=true;
 
    public ArrayList<Resample> selectAll() {
		// Returns the live list, not a copy, so changes made through it fire no table events.
		return rows;
	}


	@Override
	public String getColumnName(int column) {
		return Resample.getColumnName(column);
	}

	public   Class getColumnClass(int column) {
		return Resample.getColumnClass(column);
      }
   
  public   boolean isCellEditable(int row, int column) {
    return false;
  }
  public   int getColumnCount() {
    return Resample.getColumnCount();
  }
  
  public   int getRowCount() {
	if(rows!=null) {
      return rows.size();
	}
	else {
	  return 0;
	}
  }
  
  public  Object getValueAt(int aRow, int aColumn) {
	Resample row=rows.get(aRow);
	return row.getColumn(aColumn);
  }

  public    void setValueAt(Object value, int row, int column)  {}


 /*==================================================================*/   
  public boolean deleteRow(Integer focusedRow) {
		// Unboxed first so that rows.remove in the int overload removes by index rather than by
		// object equality.
		return deleteRow(focusedRow.intValue());
  }
  
  public boolean deleteRow(int focusedRow) {
      if(DEBUG){System.out.println("ResampleCollection:deleteRow: Firing code to delete row "+focusedRow);}
      // The database delete comes first, and the list keeps the row if it fails.
      boolean OK=rows.get(focusedRow).delete();
      if(OK==true) {
		  rows.remove(focusedRow);
		  super.fireTableDataChanged();
		  return true;
	  }
	  else {
		  return false;
	  }
    }
/*==================================================================*/

	public boolean updateRow(Integer focusedRow) {
		return updateRow(focusedRow.intValue());
	}
  
	public boolean updateRow(int focusedRow) {
	  return false;
    }
 //===================================================================  
  public boolean insertRow() {
    ClinCodeField code=new ClinCodeField();
    code.doLookup();
    // After the lookup, the field's text is taken as the clinical comment code.
    String clinCode=code.getText();
    // A blank lookup result cancels the insert and returns false.
    if(clinCode.trim().isEmpty() ) {
	  return false;
    }
    Resample newSam= new Resample();
    // Only the clinical comment code is set before the insert.
    newSam.setClinicalCommentCode(clinCode.trim());
    boolean ok=newSam.insert();
    if(ok==true) {
	     // Appended only after the database insert succeeds.
	     rows.add(newSam);
		 super.fireTableDataChanged();
		 return true;
    } else {
	  return false;
    }
      
  }

  public  void  setParentFrame(JFrame parent) {
   parentFrame=parent;
  }
  
  public void loadFromPersistentStore() {
	  // Replaces the list wholesale, and no table event is fired here.
	  rows = Resample.selectAll();
  }

}
