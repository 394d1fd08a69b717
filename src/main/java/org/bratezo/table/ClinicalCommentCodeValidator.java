/*
 * Checks a clinical comment code against the database. A value is valid only when it is a non-null
 * String whose trimmed form matches at least one row in clincomm with line_num 1. A database error
 * is printed and treated as no match, so the value is rejected. When DEBUG is on, each rejection
 * is printed to standard output.
 */
package org.bratezo.table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bratezo.LabMaster.Common;

public class ClinicalCommentCodeValidator extends ColumnValidator {

    private boolean DEBUG=true;

    public boolean isValid(Object value){

        String commentCode=null;
        try {
           // A null value passes this cast, so it is rejected below.
           commentCode=(String)value;
        }
        catch (ClassCastException cce){
            if (DEBUG) System.out.println("ClinicalCommentCodeValidator:isValid: Value "+value+" is not a String!");
            return false;
        }
        if (commentCode==null) return false;


        // Look up the first line of the clinical comment for this code
        String codeText=null;
        int recordCount=0;
        try {
           Connection c=Common.getConnection();
           // Uses the shared connection and a bound parameter; try-with-resources closes the
           // statement and result set but not the connection.
           try (PreparedStatement s=c.prepareStatement("select r_text from clincomm where clin_code = ?"+" and line_num = 1")) {
           s.setString(1,commentCode.trim());
           try (ResultSet rs=s.executeQuery()) {

           while (rs.next()){
             codeText=rs.getString(1);
             recordCount++;
           }
           }
           }

        }
        catch (SQLException sex){
            sex.printStackTrace();
        }

        // Only the row count decides the result; codeText is read but has no effect on it.
        if (recordCount==0){
          if (DEBUG)System.out.println("ClinicalCommentCodeValidator:isValid: failed for code "+commentCode);
          return false;
        }

        
        return true;
    }

}
