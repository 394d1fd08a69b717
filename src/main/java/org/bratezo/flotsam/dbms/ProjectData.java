package org.bratezo.flotsam.dbms;

import java.sql.Date;
import java.util.Vector;

import org.bratezo.util.SQLWrapper;

/**
 * Class ProjectData provides a data-carrying structure for use with the
 * Java JTable object.
 */
public class ProjectData implements Cloneable 
{ 
   
   protected SQLWrapper query = new SQLWrapper();
   
   /**
    * Select all the columns we want to display in the table.
    */
   protected String sql_query 
      = "select project_code, description, project_leader from project_header";	
   
   /**
    * DEBUG has a value of 0 for a production code version, 1..4 for 
      * development versions.
    */
   private int DEBUG = 4;
   
   private String projectCode;
   private String description;
   private String projectLeader;
   private Date startDate;
   private Date endDate;
   private int sortOrder;
   private int isCurrent;
   
   //----------------------------------------------
   
   public Object getColumn( int col ) 
   {
      // Columns 3 to 6 exist here but are never set by this class, so the dates are null and the
      // ints are 0.
      if(col == 0)
         return projectCode;
      else if(col == 1)
         return description;
      else if(col == 2)
         return projectLeader;
      else if(col == 3)
         return startDate;            
      else if(col == 4)
         return endDate;            
      else if(col == 5)
         return new Integer(sortOrder);      
      else if(col == 6)
         return new Integer(isCurrent);      
      else
         return null;
   }
   
   /**
    * Method setProjectCode takes as a parameter the ID for this
    * project.
    *
    * @param id A String object carrying the project's ID.
    */
   
   public void setProjectCode( String id ) 
   {
      // Unlike the other setters, this one does not trim, so the stored code keeps its spaces and
      // getProjectCode trims on every read.
      this.projectCode = id;
   }
   
   /**
    * Method getProjectCode returns a String object from
    * the ProjectCode instance variable. 
    *
    * @return A String object containing the current value of the projectCode
      * instance variable.
    */
   
   public String getProjectCode() 
   {
      return projectCode.trim();
   }
   
   /**
    * Method getSQLProjectCode returns a String object from
    * the ProjectCode instance variable, enclosed in quotes because its
    * a character-type field, and ready to use in an INSERT, UPDATE, or DELETE
    * clause.
    *
    * @return A String object containing the current value of the projectCode
      * instance variable.
    */
   
   private String getSQLProjectCode() 
   {
      // Doubling single quotes keeps the value inside the SQL literal: O'Neil becomes 'O''Neil'. A
      // null code throws a NullPointerException.
      return "'" + projectCode.trim().replace("'", "''") + "'";
   }
   
   /**
    * Method setDescription takes as a parameter the description for this
    * project.
    *
    * @param desc A String object carrying the project's description.
    */
   
   public void setDescription( String desc ) 
   {
      description = desc.trim();
   }
   
   /**
    * Method getDescription returns a String object from
    * the Description instance variable. 
    *
    * @return A String object containing the current value of the description
      * instance variable.
    */
   
   public String getDescription() 
   {
      return description.trim();
   }
   
   
   /**
    * Method getSQLDescription returns a String object from
    * the Description instance variable, enclosed in quotes because its
    * a character-type field, and ready to use in an INSERT, UPDATE, or DELETE
    * clause.
    *
    * @return A String object containing the current value of the description
      * instance variable.
    */
   
   private String getSQLDescription() 
   {
      return "'" + description.trim().replace("'", "''") + "'";
   }
   
   
   /**
    * Method setProjectLeader takes as a parameter the ProjectLeader for this
    * Project.
    *
    * @param leader A String object carrying the Project's ProjectLeader.
    */
   
   public void setProjectLeader( String leader ) 
   {
      this.projectLeader = leader.trim();
   }
   
   /**
    * Method getProjectLeader returns a String object from
    * the ProjectLeader instance variable. 
    *
    * @return A String object containing the current value of the projectLeader
      * instance variable.
    */
   
   public String getProjectLeader() 
   {
      return projectLeader.trim();
   }
   
   
   /**
    * Method getSQLProjectLeader returns a String object from
    * the ProjectLeader instance variable, enclosed in quotes because its
    * a character-type field, and ready to use in an INSERT, UPDATE, or DELETE
    * clause.
    *
    * @return A String object containing the current value of the projectLeader
      * instance variable.
    */
   
   private String getSQLProjectLeader() 
   {
      return "'" + projectLeader.trim().replace("'", "''") + "'";
   }
   
   /**
    * Method insert() inserts the object's data into the DBMS.
    *
    * @return Boolean "true" if the SQL statement succeded, "false" otherwise.
    */
   public boolean insert()
   {
      String sql =
         "insert into project_header "
         + " (  "
          + " project_code,"
          + " description,"
          + " project_leader"
          + " ) values "
          + " ("
          + getSQLProjectCode() + ","
             + getSQLDescription() + ","         
                + getSQLProjectLeader() + "  "
                + ")";
      
      // Common.executeSQL reports failure by returning false. The exception is then read from
      // Common.getSQLException.
      boolean OK = Common.executeSQL(sql);
      
      if (OK)
      {
         Common.showMessage("Project Header record successfully inserted.");
      }
      else
      {
         Common.showMessage("Project Header record insertion failed.");
         System.out.println(Common.getSQLException().getSQLState());
      }
      
      return OK;
   }
   
   /**
    * Method update() updates the object's data in the DBMS.
    *
    * @return Boolean "true" if the SQL statement succeded, "false" otherwise.
    */
   public boolean update()
   {
      // The project code is only the key in the where clause and cannot be changed by an update.
      String sql =
         "update project_header set description = " 
         + getSQLDescription() 
         + ","
         + " project_leader = " 
         + getSQLProjectLeader()
         + " where project_code = " 
         + getSQLProjectCode()
       ;
      
      return Common.executeSQL(sql);
   }
   
   /**
    * Method delete() deletes the object's data from the DBMS.
    *
    * @return Boolean "true" if the SQL statement succeded, "false" otherwise.
    */
   public boolean delete()
   {
      String sql =
         "delete from project_header where project_code = " 
             + getSQLProjectCode()
       ;

      return Common.executeSQL(sql);
      
   }
   
   public ProjectData getProjectHeader( String id )
   {
      String selectQuery = sql_query + " where project_code = '" 
         + id.trim().replace("'", "''") + "'";
      
      Vector codes = null;
      
      ProjectData thisProject = null;
      
      query.setConnection(Common.getConnection());  
      query.executeQuery( selectQuery );
      codes = query.getData();
      
      // A non-null result with no rows would make elementAt(0) throw. Only the first matching row
      // is used.
      if( codes != null)
      {
         Vector row = (Vector)codes.elementAt(0);
         
         thisProject = new ProjectData();
         
         thisProject.setProjectCode( (String)row.elementAt(0) );
         thisProject.setDescription( (String)row.elementAt(1) );
         thisProject.setProjectLeader( (String)row.elementAt(2) );
         
      }
      
      return thisProject;
   }
   
   public Vector select( String id )
   {
      Vector codes = null;
      
      query.setConnection(Common.getConnection());  
      query.executeQuery( sql_query + " where project_code = '" + id.trim().replace("'", "''") + "'");
      codes = query.getData();
      
      return codes;
   }
   
   
   /**
    * A shallow copy: the String and Date fields are shared, which is harmless because they are
    * immutable, and query is shared as well.
    */
   public Object clone() throws CloneNotSupportedException
   { 
      return super.clone(); 
   }
   
}
