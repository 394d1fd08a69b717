/*
 * Writes one row of the objectstore table through prepared statements held by the RowValidator
 * superclass. The constructor passes the insert, update and delete SQL templates up to the
 * superclass. saveAlteredData then picks insertRow or updateRow from the inherited isNewRow flag,
 * while deleteRow removes a row by object id. Each method reads a Vector whose element 0 is the
 * object id and whose elements 1 to 10 follow the column order of the insert template, binding
 * each value by type and turning a null into a typed SQL NULL. An SQLException becomes a message
 * through displayErrorMessage and a false return.
 */
package org.bratezo.flotsam.dbms;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

import org.bratezo.table.RowValidator;

/**
 * Class ObjectTableValidator implements data validation functions on a 
 * table-by-table basis.
 */

class ObjectTableValidator extends RowValidator 
{  
   /**
    * The insert template lists object_id first, so element i binds parameter i+1. The update
    * template moves object_id to the where clause, so elements 1 to 10 bind parameters 1 to 10 and
    * element 0 binds parameter 11. The delete template has one placeholder, the id.
    */
   String insertSQLString
      = "insert into objectstore( "
      + " object_id, name, description, object_type_code, author, created_at, "
      + "reference_time, latitude, longitude, url_path, url_base ) values ( "
      + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?,? )",
       
       updateSQLString
       = "update objectstore set name = ?,"
       + "description = ?,object_type_code = ?,author = ?,created_at = ?,"
       + "reference_time = ?,latitude = ?,longitude = ?,url_path = ?,url_base = ? "
       + "where object_id = ?",
       
       deleteSQLString = "delete from objectstore where object_id = ?";
       
       
   /**
    * The superclass constructor must run before the templates are handed to it, because the
    * setters below belong to RowValidator.
    */
   public ObjectTableValidator()
   {    
      super();
      
      /**
       * Set up the basic SQL template strings for INSERT, UPDATE, and DELETE.
       */
      super.setInsertString(insertSQLString);
      super.setUpdateString(updateSQLString);
      super.setDeleteString(deleteSQLString);
      
      
   }
   
   /**
    * Method saveAlteredData saves modified data to the table.
    */
   public boolean saveAlteredData(Vector data)
   {
      // isNewRow is inherited state, so the caller must set it correctly before saving. The
      // boolean from insertRow or updateRow is passed straight back.
      if( isNewRow )
         return insertRow(data);
      else
         return updateRow(data);      
   }
   
   /**
    * Binds vector elements 1 to 10 to parameters 1 to 10 and element 0, the object id, to parameter
    * 11.
    */
   public boolean updateRow(Vector data) 
   {
      // The vector must hold at least 11 elements, because elementAt is called up to index 10 and
      // an out-of-range index is not caught here. The log line also calls toString on element 0.
      System.out.println("Updating using " + data.elementAt(0).toString());
      
      try 
      {
         // Without a prepared statement nothing is bound or run, and false is returned at once.
         if( updateSQL == null )
         {
            System.out.println(
               "No valid update prepared statement, can't proceed!");
            return false;
         }
         
         
         // The name is trimmed, so "  Map " binds as "Map". If the setter throws SQLException or
         // NullPointerException, the parameter is set to a CHAR NULL instead, so a bad name value
         // does not stop the update.
         if (data.elementAt(1) != null)
         try
         {// Catch the  "cannot set null" error
            updateSQL.setString(1, data.elementAt(1).toString().trim());
            
         }
         catch (SQLException sex )
         {
            updateSQL.setNull(1, Types.CHAR);
         }
         catch (NullPointerException xex )
         {
            updateSQL.setNull(1, Types.CHAR);
         }          
         else
            updateSQL.setNull( 1, Types.CHAR );

         // The description gets the same trim and NULL fallback as the name, on parameter 2.
         if (data.elementAt(2) != null)
         try
         {// Catch the  "cannot set null" error
            updateSQL.setString(2, data.elementAt(2).toString().trim());
            
         }
         catch (SQLException sex )
         {
            updateSQL.setNull(2, Types.CHAR);
         }
         catch (NullPointerException xex )
         {
            updateSQL.setNull(2, Types.CHAR);
         }          
         else
            updateSQL.setNull( 2, Types.CHAR );

         // object_type_code and author are text columns.
         if (data.elementAt(3) != null)
            updateSQL.setString(3, data.elementAt(3).toString().trim());
         else
            updateSQL.setNull( 3, Types.CHAR );

         // The author is bound as trimmed text with no fallback, so an SQLException here goes to
         // the outer handler.
         if (data.elementAt(4) != null)
            updateSQL.setString(4, data.elementAt(4).toString().trim());
         else
            updateSQL.setNull( 4, Types.CHAR );

         // created_at binds as a Timestamp. A null element binds a TIMESTAMP-typed NULL.
         if (data.elementAt(5) != null)
         try
         {
            updateSQL.setTimestamp(5, 
                                   (Timestamp)data.elementAt(5));
            
         }
         catch (ClassCastException cce)
         {
            updateSQL.setString(5, 
            ((Timestamp)data.elementAt(5)).toString().trim());
         } 
         else
            updateSQL.setNull( 5, Types.TIMESTAMP );

         // reference_time uses the same Timestamp binding as created_at, on parameter 6.
         if (data.elementAt(6) != null)
         try
         {
            updateSQL.setTimestamp(6, 
                                   (Timestamp)data.elementAt(6));
            
         }
         catch (ClassCastException cce)
         {
            updateSQL.setString(6, 
            ((Timestamp)data.elementAt(6)).toString().trim());
         } 
         else
            updateSQL.setNull( 6, Types.TIMESTAMP );

         // A Float binds as a float. Otherwise the catch binds the number, typed (Double) or read
         // (BigDecimal), as a double.
         if (data.elementAt(7) != null)
         try
         {
            updateSQL.setFloat(7, 
                               ((Float)data.elementAt(7)).floatValue());
            
         }
         catch (ClassCastException cce)
         {
            updateSQL.setDouble(7, 
                               ((Number)data.elementAt(7)).doubleValue());
         } 
         else
            updateSQL.setNull( 7, Types.FLOAT );

         // Longitude follows the same Float-first, Number-fallback binding as latitude.
         if (data.elementAt(8) != null)
         try
         {
            updateSQL.setFloat(8, 
                               ((Float)data.elementAt(8)).floatValue());
            
         }
         catch (ClassCastException cce)
         {
            updateSQL.setDouble(8, 
                               ((Number)data.elementAt(8)).doubleValue());
         } 
         else
            updateSQL.setNull( 8, Types.FLOAT );

         // url_path and url_base are bound as trimmed text on parameters 9 and 10.
         if (data.elementAt(9) != null)
            updateSQL.setString(9, 
            data.elementAt(9).toString().trim());
         else
            updateSQL.setNull( 9, Types.CHAR );
         if (data.elementAt(10) != null)
            updateSQL.setString(10, data.elementAt(10).toString().trim());
         else
            updateSQL.setNull( 10, Types.CHAR );

         // The object id goes to parameter 11, in the where clause. A null id matches no row,
         // because "= NULL" is never true in SQL.
         if (data.elementAt(0) != null)
         {
            // Here the id must be an Integer. Unlike insertRow and deleteRow, there is no Double
            // branch.
            updateSQL.setInt(11,
                ((Integer)data.elementAt(0)).intValue());
         }
         else
            updateSQL.setNull( 11, Types.INTEGER );
            
         // executeUpdate returns the number of rows changed. A count of 0 is only logged, so the
         // method still returns true when no row matched the id.
         int rows = updateSQL.executeUpdate();
         
         System.out.println("" + rows + " row(s) updated.");
         
      } catch (SQLException sqle) 
      {
         // The driver's error code and message are joined into one text for displayErrorMessage.
         int errCode = sqle.getErrorCode();
         String errMess = sqle.getMessage();
         String errString = "Row update failed with error code " + errCode 
            + ".\n" + errMess;
         displayErrorMessage(errString);
         return false; 
      }

      // true means the statement ran without an SQLException, not that a row changed.
      return true;
   }
      
   /**
    * Values are bound on insertSQL, the statement executed. The null check also tests insertSQL.
    */
   public boolean insertRow(Vector data)
   {
      try
      {
               
         if( insertSQL == null )
         {
            System.out.println(
               "No valid INSERT prepared statement, can't proceed!");
            return false;
         }
         
         // The id binds parameter 1. An Integer binds as is, while a Double is narrowed with
         // intValue, so 42.9 becomes 42.
         if (data.elementAt(0) != null)
         try
         {
            insertSQL.setInt(1, ((Integer)data.elementAt(0)).intValue());
            
         } catch (ClassCastException cce)
         {
            insertSQL.setInt(1, 
                             ((Double)data.elementAt(0)).intValue());
         } 
         else
            insertSQL.setNull( 1, Types.INTEGER );

         // From here on, each parameter index is one higher than its element index, because
         // parameter 1 holds the id.
         if (data.elementAt(1) != null)
         try
         {// Catch the  "cannot set null" error
            insertSQL.setString(2, data.elementAt(1).toString().trim());
            
         }
         catch (SQLException sex )
         {
            insertSQL.setNull(2, Types.CHAR);
         }
         catch (NullPointerException xex )
         {
            insertSQL.setNull(2, Types.CHAR);
         }          
         else
            insertSQL.setNull( 2, Types.CHAR );

         if (data.elementAt(2) != null)
         try
         {// Catch the  "cannot set null" error
            insertSQL.setString(3, data.elementAt(2).toString().trim());
            
         }
         catch (SQLException sex )
         {
            insertSQL.setNull(3, Types.CHAR);
         }
         catch (NullPointerException xex )
         {
            insertSQL.setNull(3, Types.CHAR);
         }          
         else
            insertSQL.setNull( 3, Types.CHAR );

         // A non-Integer value falls back to binding the same element as text.
         if (data.elementAt(3) != null)
         try
         {
            insertSQL.setInt(4, 
                ((Integer)data.elementAt(3)).intValue());
            
         }
         catch (ClassCastException cce)
         {
            insertSQL.setString(4, 
                   data.elementAt(3).toString().trim());
         } 
         else
            insertSQL.setNull( 4, Types.INTEGER );

         // The author gets the same Integer-first, text-fallback binding as object_type_code, on
         // parameter 5. A null element binds an INTEGER-typed NULL, whereas updateRow binds this
         // column as text.
         if (data.elementAt(4) != null)
         try
         {
            insertSQL.setInt(5, 
                ((Integer)data.elementAt(4)).intValue());
            
         }
         catch (ClassCastException cce)
         {
            insertSQL.setString(5, 
                   data.elementAt(4).toString().trim());
         } 
         else
            insertSQL.setNull( 5, Types.INTEGER );

         // created_at and reference_time bind as Timestamps on parameters 6 and 7.
         if (data.elementAt(5) != null)
         try
         {
            insertSQL.setTimestamp(6, 
                                   (Timestamp)data.elementAt(5));
            
         }
         catch (ClassCastException cce)
         {
            insertSQL.setString(6, 
            ((Timestamp)data.elementAt(5)).toString().trim());
         } 
         else
            insertSQL.setNull( 6, Types.TIMESTAMP );

         if (data.elementAt(6) != null)
         try
         {
            insertSQL.setTimestamp(7, 
                                   (Timestamp)data.elementAt(6));
            
         }
         catch (ClassCastException cce)
         {
            insertSQL.setString(7, 
            ((Timestamp)data.elementAt(6)).toString().trim());
         } 
         else
            insertSQL.setNull( 7, Types.TIMESTAMP );

         // Latitude binds as a float when the element is a Float and as a double when it is a
         // Double.
         if (data.elementAt(7) != null)
         try
         {
            insertSQL.setFloat(8, 
                               ((Float)data.elementAt(7)).floatValue());
            
         }
         catch (ClassCastException cce)
         {
            insertSQL.setDouble(8, 
                               ((Double)data.elementAt(7)).doubleValue());
         } 
         else
            insertSQL.setNull( 8, Types.FLOAT );

         // The fallback reads any Number, so a Double or BigDecimal longitude binds as a double.
         if (data.elementAt(8) != null)
         try
         {
            insertSQL.setFloat(9, 
                               ((Float)data.elementAt(8)).floatValue());
            
         }
         catch (ClassCastException cce)
         {
            insertSQL.setDouble(9, 
                               ((Number)data.elementAt(8)).doubleValue());
         } 
         else
            insertSQL.setNull( 9, Types.FLOAT );

         // url_path and url_base go to the last two placeholders, 10 and 11.
         if (data.elementAt(9) != null)
            insertSQL.setString(10, 
            data.elementAt(9).toString().trim());
         else
            insertSQL.setNull( 10, Types.CHAR );
         if (data.elementAt(10) != null)
            insertSQL.setString(11, data.elementAt(10).toString().trim());
         else
            insertSQL.setNull( 11, Types.CHAR );
            
         // As in updateRow, the row count is only logged, and success is decided by the absence of
         // an SQLException.
         int rows = insertSQL.executeUpdate();
         
         System.out.println("" + rows + " row(s) inserted.");
         
      } catch (SQLException sqle) 
      {
         int errCode = sqle.getErrorCode();
         String errMess = sqle.getMessage();
         String errString 
            = "Row insertion failed with error code " + errCode 
            + ".\n" + errMess;
         displayErrorMessage(errString);
         return false; 
      }

      return true;      
   }
   
   
   

   /**
    * Binds element 0 as the id and runs the delete statement. It returns true only when at least
    * one row was removed, and only then updates the inherited row flags. Zero rows or an
    * SQLException return false.
    */
   public boolean deleteRow(Vector data) 
   {
      
      // The guard keeps a null id out of the log line. A null id then binds a NULL, and "= NULL"
      // matches no row, so the call deletes nothing and returns false.
      if(data.elementAt(0) != null )
         System.out.println("Deleting using " + data.elementAt(0).toString());
      
      try 
      {
         
         // An Integer id binds directly, and a Double is narrowed with intValue, the same as in
         // insertRow.
         if (data.elementAt(0) != null)
         try
         {
            deleteSQL.setInt(1, ((Integer)data.elementAt(0)).intValue());
            
         } catch (ClassCastException cce)
         {
            deleteSQL.setInt(1, 
                             ((Double)data.elementAt(0)).intValue());
         } 
         else
            deleteSQL.setNull( 1, Types.INTEGER );

         int rows = deleteSQL.executeUpdate();         
         System.out.println("" + rows + " row(s) deleted.");
                  
         // The flags change only after a real delete, so a miss leaves the validator's row state
         // as it was.
         if( rows > 0 )
         {
            setNewRowStatus(false);
            setLastRowDeleted(true);
            return true;
         }
         else
            return false;

      } catch (SQLException sqle) 
      {
         int errCode = sqle.getErrorCode();
         String errMess = sqle.getMessage();
         String errString 
            = "Row deletion failed with error code " + errCode 
            + ".\n" + errMess;
         displayErrorMessage(errString);
         return false; 
      }
   }
   
   
}
