package org.bratezo.flotsam.dbms;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.bratezo.util.SQLWrapper;

/**
 * Read-only table model over ProjectData rows, filled by getDataSet and edited through
 * ProjectDialog.
 */
public class ProjectCollection extends AbstractTableModel 
{
   protected String[] columnNames =
   { "Project Code", "Description", "Project Leader" };
   
   /**
    * Starts empty, so getColumnWidth throws ArrayIndexOutOfBoundsException until setColumnWidth
    * has been called.
    */
   Integer[] columnWidth = new Integer[0];
   
   Class[] columnTypes = 
   { String.class, String.class, String.class};
   
   Vector rows = new Vector();
   
   protected SQLWrapper query = new SQLWrapper();
   
   protected String sql_query = "select project_code, description, project_leader from project_header";
   
   
   boolean DEBUG = true;
   
   //----------------------------------------------
   
   public Vector getDataSet()
   {
      Vector projectSet = null;
      
      // Appends to rows without clearing them first, so a second call duplicates every project.
      // Call deleteAllRows before reloading.
      query.setConnection(Common.getConnection());  
      query.executeQuery(sql_query); 
      projectSet = query.getData(); 
      
      
      // A null result leaves rows unchanged. The method returns the raw result vectors, not the
      // ProjectData objects.
      if( projectSet != null )
      {
         for( int i=0; i < projectSet.size(); i++ )
         {
            /**
             * Pull out one of the returned rows (as a vector) and
             * load a ProjectData object with it
             */
            Vector currentRow = (Vector)projectSet.elementAt(i);
            ProjectData thisProject = new ProjectData();
            
            // Each column must be a String. The description and leader setters trim their value,
            // so a null in those columns throws a NullPointerException.
            thisProject.setProjectCode((String)currentRow.elementAt(0));
            thisProject.setDescription((String)currentRow.elementAt(1));
            thisProject.setProjectLeader((String)currentRow.elementAt(2));
 
            /**
             * Add the set of selected data to this collection's
             * vector of data sets.
             */
         
            rows.addElement( thisProject );
            
            
         }
      }
      
      return projectSet;
   }

   /**
    * Method selectAll returns the rows loaded into the collection.
    *
    * @return A Vector object consisting of every row's viewable data.
    */
   public Vector selectAll()
   {
     // Returns the live vector, not a copy, so changes made by the caller show up in the table.
     return rows;
   }
   
   public String getColumnName(int column) 
   {
      if(columnNames[column] != null)
         return columnNames[column];
      else
         return "";
   }
   
   /**
    * A null width entry reads as 0. Non-null entries are unboxed.
    */
   public int getColumnWidth(int column) 
   {
      if(columnWidth[column] != null)
         return columnWidth[column];
      else
         return 0;
   }
   
   
   public Class getColumnClass(int column) 
   {
      return columnTypes[column];
   }
   
   public boolean isCellEditable(int row, int column) 
   {
      return false; // Don't allow the table to be edited.
   }
   
   public int getColumnCount() 
   {
      return columnNames.length;
   }
   
   public int getRowCount() 
   {
      return rows.size();
   }
   
   public Object getValueAt(int aRow, int aColumn) 
   {
      ProjectData row = (ProjectData)rows.elementAt(aRow);
      // Column 0 maps to project code, 1 to description and 2 to leader, as ProjectData.getColumn
      // defines.
      return row.getColumn(aColumn);
   }
   
   public void setColumnClass( Class[] colClasses ) 
   {
      columnTypes = new Class[colClasses.length];
      
      for( int i=0; i < colClasses.length; i++ )
         columnTypes[i] = colClasses[i];
      
   }
   
   public void setValueAt(Object value, int row, int column) 
   {
      //By setting this empty, we can prevent editing.
   }
   
   public void setColumnLabels( String[] labels )
   {
      columnNames = new String[labels.length];
      
      for( int i=0; i < labels.length; i++ )
         columnNames[i] = labels[i];
      
   }
   
   public void setColumnWidth( Integer[] colWidth )
   {
      columnWidth = new Integer[colWidth.length];
      
      for( int i=0; i < colWidth.length; i++ )
         columnWidth[i] = colWidth[i];
      
   }
   
   /**
    * Method deleteAllRows removes all currently viewable rows from the
    * collection.  No backing-store entities are deleted, just the "list"
    * of rows.
    */
   public void deleteAllRows()
   {
      rows.removeAllElements();
   }
   
   /**
    * Method deleteRow deletes a row that the user has selected.
    *
    * @param focusedRow The Java Integer type object corresponding to the row 
    * number to be deleted.
    */
   public boolean deleteRow( Integer focusedRow )
   {
      return deleteRow(focusedRow.intValue());
   }
   
   /**
    * Method deleteRow deletes the currently viewable row from the
    * collection, and calls on the ProjectData object to actually delete
    * the correct row from its pertinent table.
    */
   public boolean deleteRow( int focusedRow )
   {
      if(DEBUG)
         System.out.println("Firing code to delete row " + focusedRow );
      
      /**
       * Make the ProjectData object represented by the currently-selected
       * row go bye-bye.
       */
      
      boolean OK = ((ProjectData)rows.elementAt(focusedRow)).delete();

      if( OK )
      {
         rows.removeElementAt(focusedRow);
         super.fireTableDataChanged();              
      }
      else
         return false;
      
      return true;
   }   
      
   /**
    * Method updateRow lets the user edit a row that has been selected.
    *
    * @param focusedRow The Integer value corresponding to the row 
    * number to be updated.
    */
   public boolean updateRow( Integer focusedRow )
   {
      return updateRow(focusedRow.intValue());
   }
   
   /**
    * Method updateRow lets the user edit a row that has been selected.
    *
    * @param focusedRow The integer value corresponding to the row 
    * number to be updated.
    */
   public boolean updateRow( int focusedRow )
   {
      if(DEBUG)
         System.out.println("Firing code to update row " 
            + focusedRow );
      
      /**
       * Call on the class ProjectDialog to edit our data for us.
       */
      ProjectDialog pd = new ProjectDialog();
      
      pd.setProject((ProjectData)rows.elementAt(focusedRow));
      // Relies on setVisible blocking (a modal dialog) so that the event fires after editing. The
      // result is always true, even when the user quits.
      pd.setVisible(true);
         
      /**
       * Fire a change to the table model so everybody gets the word.
       */
      
      super.fireTableRowsUpdated(focusedRow, focusedRow);
         
      return true;
      
   }   
      
   /**
    * Method insertRow lets the user enter a new row and adds it to the
    * collection.
    */
   public boolean insertRow()
   {
         
      if(DEBUG)
         System.out.println("Firing code to insert a row.");
      
      
      /**
       * Call on the class ProjectDialog to edit our data for us.
       */
      ProjectDialog pd = new ProjectDialog();

      pd.setVisible(true);
            
      // A null project means the dialog was quit without saving, and nothing is added.
      ProjectData newProject = pd.getProject();
      
      if( newProject != null )
      {
         /**
          * Add the newly-constructed ProjectData object to this
          * collection's vector of rows.
          */
         
         rows.addElement( newProject );
         
         super.fireTableDataChanged();
      }
      else
         return false;
      
      return true;
      
   }   
   
}
