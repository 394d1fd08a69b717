/*
 * Swing table model over a list of TestSet rows, holding either one group's tests or every
 * assignment, loaded by loadDataForGroup or by loadFromPersistentStore. Cells are read-only. Rows
 * are added by picking tests in a TestLookupTable and inserting each one as a TestSet for the
 * selected group. Rows are removed by deleting the TestSet first and dropping it from the list
 * only when that succeeds.
 */
package org.bratezo.LabMaster.dbms;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.table.ExtendedTableMetaData;
import org.bratezo.util.SQLWrapper;

/**
 * A list of Tests per Test Group.
 *
 */
public class TestSetCollection extends AbstractTableModel implements ExtendedTableMetaData {

  private static Logger logger = Logger.getLogger(TestSetCollection.class.getName() );
  private GroupName selectedGroup = null;
  private JFrame parentFrame = null;
  private ArrayList<TestSet> rows = new ArrayList<>();
  protected SQLWrapper query = new SQLWrapper();
  
  /** Creates a new instance of TestSetCollection */
  public TestSetCollection() {
  }
  
  public void deleteRow(Integer currentRow) {
    TestSet row = rows.get( currentRow );
    if( row.delete() ) {
      // intValue selects List.remove(int), which removes by index; passing the Integer would call
      // remove(Object) and search for an equal element instead.
      rows.remove( currentRow.intValue() );
      super.fireTableDataChanged();    
      System.out.println("Row deleted successfully");
      logger.trace("Row deleted successfully");
    } else {
      System.out.println("Row NOT deleted successfully");
      logger.trace("Row NOT deleted successfully");
    }
    
  }

  public void setGroupName(GroupName g) {
    selectedGroup = g;
  }
  
  public String getColumnName(int column) {
    return TestSet.getColumnName(column);
  }
  
  public int getRowCount() {
    if( rows != null ) {
      return rows.size();
    } else {
      return 0;
    }
  }
  
  public Class getColumnClass(int column) {
    return TestSet.getColumnClass(column);
  }

  public void insertRow() {
    // setGroupName must have been called first; without a group nothing can be added, and a
    // message is shown instead.
    if( selectedGroup == null ) {
      Common.showMessage(parentFrame, "No Group Specified", "You cannot add new tests to a group unless there is a selected group." );
      return;
    } 
    TestLookupTable tl = new TestLookupTable( null, Common.getConnection() );  
    tl.setVisible( true );
    // Each selected row Vector carries the test ID at index 0 and the sub type at index 1.
    Vector v = tl.getSelectedRows();
    if( v != null ) {
      for( int i = 0; i < v.size(); i++ ) {
        Vector row = (Vector)v.elementAt(i);
        String testID = (String)row.elementAt(0);
        String subType = (String)row.elementAt(1);
        TestSet test = new TestSet();
        test.setGroupCode( selectedGroup.getGroupCode() );
        test.setTestID( testID );
        test.setSubType( subType );
        boolean ok = test.insert();
        // Only rows the database accepted are added to the list; a failed insert, such as a
        // duplicate triple, is skipped without a message.
        if( ok ) {
          rows.add( test );
        }
      }
      this.fireTableDataChanged();
    }
    tl.dispose();
    tl = null;
  }
  
  public boolean isCellEditable(int row, int column) {
    return false;
  }
  
  public int getColumnCount() {
    return TestSet.getColumnCount();            
  }
  
  public Object getValueAt(int rowIndex, int columnIndex) {
    TestSet row = rows.get( rowIndex );
    return row.getColumn(columnIndex);
  }
  
  public void setParentFrame( JFrame parent ) {
    this.parentFrame = parent;
  }
  
  public void updateRow(Integer currentRow) {
  }

  /**
   * Replaces the list without firing a change event, so the data should be loaded before the model
   * is shown.
   */
  public void loadDataForGroup( String group ) {
    this.rows = TestSet.selectByGroupID( group );
  }

  public void loadFromPersistentStore() {
    this.rows = TestSet.selectAll();
  }

  @Override
  public int [] getColumnWidths() {
    // Pixel widths for the group, test ID and sub type columns, in column order.
    return new int [] {60,80,60};
  }

  @Override
  public Object getSelectedRow(int row) {
    throw new UnsupportedOperationException("Not supported yet.");
  }
  
}
