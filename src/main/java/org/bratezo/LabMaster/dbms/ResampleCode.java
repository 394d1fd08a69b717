/*
 * Maps rows of the resamplecode table to objects and back. Static methods build a select from
 * selectSQL, an optional where clause and defaultSortOrder. doSelect runs it through one shared
 * SQLWrapper and turns each result row into an object via create. Instance methods write one row
 * with prepared statements, and update falls back to insert while the row is flagged new. Static
 * column metadata and getColumn/setColumn give a table model index-based access in the order code,
 * description, report text, display.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class ResampleCode  implements Cloneable{
	private static Logger logger=Logger.getLogger(ResampleCode.class.getName());

	private String resampleCode=null;
	private String description=null;
	/**
	 * Null means no value has been set; getDisplayCodeAsString writes it to the database as "Y".
	 */
	private Boolean displayCode=null;
	private String reportText=null;
	/**
	 * Shared by all static selects; doSelect resets its connection before each query.
	 */
	protected static SQLWrapper query   = new  SQLWrapper();
	private boolean DEBUG=true;
	/**
	 * Set through setNew for rows created in the editor; while true, update performs an insert
	 * instead.
	 */
	private boolean isNewRow=false;

	/**
	 * The index order here must match columnTypes, getColumnWidths, getColumn and setColumn.
	 */
	private static String[] columnNames=   {"Resample Code","Description","Report Text","Display"};
	private static Class[]  columnTypes=     {String.class, String.class, String.class,Boolean.class};

	
	public static String[] getColumnNames() {
		return columnNames;
	}
	
	public static Class[]  getColumnClasses() {
		return columnTypes;
	}
	
	public static String getColumnName(int column) {
		// Only the upper bound is checked; an index past the end is logged and yields an empty
		// name.
		if(column>= columnNames.length) {
			logger.error(": "+column+" outside col count!");
			return "";
		}
		if(columnNames[column]!=null) {
			return columnNames[column];
		}
		else return "";
	}
	
	public static Class getColumnClass(int column) {
		
		// Unlike getColumnName, no bounds check is made here.
		return columnTypes[column];
	}
	
	public static int[] getColumnWidths() {
	    // One width per column, in columnNames order.
	    return new int[]{80,200,500,40};
	}
	public static int getColumnCount() {
		return columnNames.length;
	}
	
	public static ArrayList<ResampleCode> selectAllActiveCodes() {
		// Under SQL comparison rules a NULL display_code also fails this test, so only rows with a
		// non-null value other than 'N' come back.
		String SQL=selectSQL+" where display_code != 'N'"+defaultSortOrder;
		return doSelect(SQL);
	}
	
	public static ArrayList<ResampleCode> selectAll() {
		return doSelect(selectSQL+defaultSortOrder);
	}
	private static ArrayList<ResampleCode> doSelect(String SQL) {
		ArrayList<ResampleCode>items=new ArrayList<ResampleCode>();
		logger.trace(SQL);
		// The connection is set on every call because the wrapper is shared by all selects.
		query.setConnection(Common.getConnection());
		query.executeQuery(SQL);
		Vector dataSet=query.getData();
		// A null data set yields an empty list, never null.
		if(dataSet!=null) {
			for(int i=0;i<dataSet.size();i++){
				// Each row is a Vector of values in selectSQL column order, which create relies
				// on.
				Vector currentRow=(Vector)dataSet.elementAt(i);
				ResampleCode row=new ResampleCode();
				row.create(currentRow);
				items.add(row);
			}
		}
		return items;
		
	}
	
	public static ResampleCode selectByResampleCode(String code) {
		// A null or blank code returns null without querying.
		if (code==null || code.trim().isEmpty() ) {
			return null;
		}
		// Single quotes are stripped before the code goes inside the quoted literal, so O'K is
		// looked up as OK and a quote cannot end the literal early.
		if(code.indexOf("'")!=-1) {
			logger.warn("Embedded single quote(s) in code "+code);
			StringBuffer sb= new StringBuffer();
			char[] data=code.trim().toCharArray();
			for(int i=0;i<data.length;i++) {
				if(data[i]!='\'') {
					sb.append(data[i]);
				}
			}
			code=sb.toString();
		}
		// This is a single row pk select, so no need to worry about sort order.
		String sql=selectSQL+" where resample_code = "+"'"+(code.trim())+"'";
		ArrayList<ResampleCode>items=doSelect(sql);
		// The code is the primary key, so at most one row is expected and the first is returned.
		if(items==null || items.size()==0) {
			return null;
		}
		else {
			return items.get(0);
		}
		
	}
	/**
	 * The restriction is appended as given, so it must bring its own leading space and where
	 * clause.
	 */
	protected static ArrayList<ResampleCode> selectByQuery(String restriction) {
		return doSelect(selectSQL+restriction+defaultSortOrder);
	}

	

	/**
	 * Column order here fixes the element order that create reads.
	 */
	private static String  selectSQL="select resample_code, description,report_text, display_code from resamplecode";
	private static String  defaultSortOrder=" order by resample_code";
	
	// get the create table stuff

	private static String[] createTableSQL= { 

	"create table resamplecode \n  ("
	+ "\n"
	+ "resample_code char(1) not null ,\n"
	+ "description char(60),\n"
	+ "report_text varchar(255),\n"
	+ " display_code char(1),\n"
	+ "primary key (resample_code)\n"
	+ "  )\n"
   };
	
	
	/**
	 * Parameter order is code, description, report text, display flag.
	 */
	private static String insertSQL=
		"insert into resamplecode(resample_code,description,report_text, display_code) values (?,?,?,?)";
	
	/**
	 * The key is bound last, after the three updatable columns.
	 */
	private static String updateSQL= 
		"update  resamplecode set  description = ?, report_text = ?, display_code = ? where resample_code = ?";

	private static String deleteSQL = "delete from resamplecode  where resample_code = ?";
	
	private static String[] createIndexSQL= {
	"create unique index resamplecode_pk on resamplecode(resample_code)"
    };

	public ResampleCode() {
	}
	
	/*========================================================================*/
	/**
	 *  Gets createTableSQL attribute of the ResampleCode object
	 *
	 * @return    The createTableSQL value
	 */
/*========================================================================*/
	public static String[] getCreateTableSQL()
	{
		return createTableSQL;
	}

	/*========================================================================*/
	/**
	 *  Gets createIndexSQL attribute of the ResampleCode object
	 *
	 * @return    The createIndexSQL value
	 */
/*========================================================================*/
	public static String[] getCreateIndexSQL()
	{
		return createIndexSQL;
	}
	/*========================================================================*/
	/**
	 *  Gets insertSQL attribute of the ResampleCode class
	 *
	 * @return    The insertSQL value
	 */
/*========================================================================*/
	public static String getInsertSQL()
	{
		return insertSQL;
	}
	public static String getSelectSQL()
	{
		return selectSQL;
	}

	/*========================================================================*/
	/**
	 *  Gets tableName attribute of the ResampleCode class
	 *
	 * @return    The tableName value
	 */
/*========================================================================*/
	public static String getTableName()
	{
		return "RESAMPLECODE";
	}

	public boolean setResampleCode(String code) {
	  if(code!=null) {
        // Only the first character is kept, matching the char(1) key column, so "AB" is stored as
        // "A". A null leaves the current value and returns false.
        resampleCode=code.substring(0,1);
        return true;
      } else {
        return false;
      }
	}
	public String getResampleCode() {
      return resampleCode;
    }
	public boolean setDescription(String desc) {
	  description=desc;
      return true;
    }
	public boolean setReportText(String desc) {
	  reportText=desc;
      return true;
    }
	public String getDescription() {
	  // Blank text reads as null and other text is trimmed, so "  Lost sample " reads as "Lost
	  // sample".
	  if(description==null) {return description;} 
	  else if(description.trim().isEmpty()) { return null;}
	  else { return description.trim();}
    }
	public String getReportText() {
	  if(reportText==null) {return reportText;} 
	  else if(reportText.trim().isEmpty()) { return null;}
	  else { return reportText.trim();}
    }
	public boolean delete() {
	  // This string is only logged; the delete itself runs deleteSQL with the code bound as a
	  // parameter.
	  String sql1="delete from resamplecode"+
		  				   " where resample_code = '"+resampleCode+"'";
	  logger.debug(sql1);
   	  try  {
	    PreparedStatement psql=  Common.getConnection().prepareStatement(deleteSQL);
	    psql.setString(1,resampleCode);
	    psql.executeUpdate();
        isNewRow=false;
	    return true;
       } catch (SQLException sexx) {
   	    // Failure is logged and reported as false, and the table collection then keeps its list
   	    // entry.
   	    logger.error(sexx);
   	    return false;
   	  }
	}
	/*========================================================================*/
	/**
	 *  Fills this object from one row of a select result.
	 *
	 * @param  currentRow  The row values in select column order
	 */
	/*========================================================================*/
		public void create(Vector currentRow)
	{
		// The casts assume every column arrives as a String; setDisplayCode turns the stored flag
		// into a Boolean.
		this.setResampleCode((String)currentRow.elementAt(0));			
		this.setDescription((String)currentRow.elementAt(1));		
		this.setReportText((String)currentRow.elementAt(2));	
		this.setDisplayCode((String)currentRow.elementAt(3));
	}


	public boolean insert() {
	  try {
	    PreparedStatement psql=  Common.getConnection().prepareStatement(insertSQL);
	    psql.setString(1,resampleCode);
	    psql.setString(2,description);
	    psql.setString(3,reportText);
	    // A null display flag is written as "Y".
	    psql.setString(4,getDisplayCodeAsString());
	    psql.executeUpdate();
        // Clearing the flag makes later update calls run an UPDATE rather than a second insert.
        isNewRow=false;
	    return true;
	  } catch (SQLException sexx) {
   	    logger.error(sexx);
   	    return false;
   	  }
	  
	}

	public boolean update() {
      // A row flagged new has no database row yet, so saving it inserts.
      if(isNewRow==true) {
        return insert();
      }
	  try {
	    PreparedStatement psql=  Common.getConnection().prepareStatement(updateSQL);
		psql.setString(1,description);
		psql.setString(2,reportText);
		psql.setString(3,getDisplayCodeAsString());
	    psql.setString(4,resampleCode);
	    psql.executeUpdate();
        isNewRow=false;
	    return true;
	  } catch (SQLException sexx) {
   	    logger.error(sexx);
   	    return false;
   	  }
    }
    
    public Object getColumn(int col) {
      if(col==0) { return getResampleCode();}
      else if(col==1) { return getDescription();}
      else if(col==2) { return getReportText();}
      else if(col==3) { return displayCode;}
      else {return null;}
    }

    public boolean setColumn(int col,  Object val) {
      // Text columns are cast to String; each setter's result is passed back so the caller decides
      // whether to fire a cell update.
      if(col==0) { return setResampleCode((String)val);}
      else if(col==1) { return setDescription((String)val);}
      else if(col==2) { return setReportText((String)val);}
      else if(col==3) {
        return setDisplayCode( val);
      }
      else {return false;}
    }

	@Override
	public Object clone() throws CloneNotSupportedException {
		// A shallow copy is enough because the fields hold Strings, a Boolean and primitives, none
		// of which can change in place.
		return super.clone();
	}

	protected boolean setDisplayCode(Object val) {
        
        if(val ==null) {
            displayCode=null;
        } else  if (val instanceof String) {
            // Only strings starting with an upper-case "Y" count as true; "y", "N" or "" give
            // false.
            if (((String)val).startsWith("Y") ) {
                displayCode=new Boolean(true);
            }
            else {
                displayCode=new Boolean(false);
            }
        }
        else if (val instanceof Boolean) {
            // Any other type leaves the flag unchanged, though true is still returned.
            displayCode=(Boolean)val;
        }
        return true;
    }
    public Boolean getDisplayCode() {
        return displayCode;
    }
    
	public boolean isNew(){
        return   isNewRow;
    }

	protected void setNew(boolean b) {
		isNewRow=b;
	}
    private String getDisplayCodeAsString() {
        if(displayCode==null) {
            // An unset flag defaults to displayed.
            return "Y";
        }
        else if(displayCode.booleanValue()==true) {
            return "Y";
        } else {
            return "N";
        }
    }
}
