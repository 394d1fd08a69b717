package org.bratezo.sts.project.dbms;

import java.util.Vector;

import org.bratezo.LabMaster.Common;

/**
* A wrapper class for a single row of information in a data table
* with a string primary key whose name is called ID (or ends in ID).
*/
public class DocumentTypes  implements Cloneable
{
   private boolean DEBUG = true;
   
   /**
    * Key column: update() and delete() find the row by this value.
    */
   private String typeID = null;
   private String description = null;
   
   public DocumentTypes()
   {
   }
 
   public void setTypeID(String id)
   {
      typeID = id;
   }
   
   public String getTypeID()
   {
      return typeID;
   }

   private String getSQLTypeID()
   {
      return encode(typeID);
   }
   
   public void setDescription(String name)
   {
      description = name;
   }
   
   public String getDescription()
   {
      return description;
   }
   
   private String getSQLDescription()
   {
      return encode(description);
   }
   
   /**
    * Populates this object from a "currentRow" Vector retrieved from
    * the database, which holds the values in column order.
    */
   public void create(Vector currentRow)
   {
      // Column 0 is type_id and column 1 description; both must be Strings or null, and a shorter
      // row throws.
      setTypeID((String)currentRow.elementAt(0));
      setDescription((String)currentRow.elementAt(1));
   }
   
   /**
    * Returns the value of the given column, or null for an unknown column.
    */
   public Object getColumn(int col)
   {
      if (col == 0)
         return typeID;
      if (col == 1)
         return description;
      return null;
   }
   
   public Object getDisplayColumn(int col)
   {
      if (col == 0)
         return typeID;
      if (col == 1)
         return description;
      return null;
   }
   
   /**
    * Insert the object into the database
    */
   public boolean insert()
   {
      String SQL = null;
      
      SQL = "insert into document_types(type_id ,description " +
               ") values (" + getSQLTypeID() + " , " +
               getSQLDescription() +
               ")";
      if (DEBUG) {
         System.out.println(SQL);
      }
               
      return Common.executeSQL(SQL);
   }
    
   /**
    * Update the row in the database to reflect current object state
    */
   public boolean update()
   {
      String SQL = null;
      // Only description is written; the key is used to find the row and is never changed.
      SQL = "update document_types set description = " +
             getSQLDescription() + " where type_id = " + getSQLTypeID();
      if (DEBUG) {
         System.out.println(SQL);
      }
             
      return Common.executeSQL(SQL);
   }
   
   /**
    * Delete the row in the database that equates to this object
    */
   public boolean delete()
   {
      String SQL = null;
      SQL = "delete from document_types where type_id = " +
                        getSQLTypeID();
      if (DEBUG) {
         System.out.println(SQL);
      }
      return Common.executeSQL(SQL);
   }
   
   /**
    * Helper function to encode the passed String with external quotes
    * and internal escapes. This saves the effort of remembering to do it
    * at every insert/update statement
    */
   private String encode(String s)
   {
      if (s == null)
         return "NULL";

      // Trims, then wraps in quotes and doubles inner ones, so O'Neil becomes 'O''Neil'. Null
      // gives the bare keyword NULL.
      return "'" + s.trim().replace("'", "''") + "'";
   }
   
   public Object clone() throws CloneNotSupportedException
   {
      // Object.clone() copies fields shallowly; the fields are immutable Strings, so setters on
      // the copy leave the original unchanged.
      return super.clone();
   }
}
