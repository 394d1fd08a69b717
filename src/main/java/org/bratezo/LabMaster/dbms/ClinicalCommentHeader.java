package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
 * Read the Clinical Comment Header Records from the CLINCOMM_HEADER table.
 * <pre>
 * The CLINCOMM_HEADER has the code and short description line with the full comment.
 * The short line is suitable for drop down lists.
 * The CLINCOMM_HEADER differs from the classic version as the comment text
 * is a single block rather than being written over multiple lines on the CLINCOMM table.
 * 
 * Columns in the table are:-
 * 
 * clin_code 	 -	Clinical comment code.
 * description   -	Short description of this code. 
 * comment_text  -  The real commentary rather than a pointer.
 * display_code  -  Used to set whether to appear as an option in a dropdown.
 * include_in_statistics - NULL is treated as true.
 * </pre>
 */

public class ClinicalCommentHeader implements Cloneable {
	
	private static Logger logger=Logger.getLogger(ClinicalCommentHeader.class.getName());

  /**
   * Null means unset. Display and statistics flags read as true when unset; followup and resample
   * read as false.
   */
  private String commentCode = null;
  private String description = null;
  private String commentText = null;
  private Boolean displayCode = null;
  private Boolean includeInStats = null;
  private Boolean followupFlag = null;
  private Boolean resampleFlag = null;
  private boolean isNewRow = false;
  
  private String lastErrorMessage = "";

  /**
   * Static, so one wrapper is shared by every instance and by all the static selects.
   */
  protected static SQLWrapper query = new SQLWrapper();
  
//Get column presentation info as static methods.
	/**
	 * Static method declaring the class names for the columns.
	 * The name symbolically describes the column usually as a label for a table column 
	 */
	 public static String[] getColumnNames() {
 	    return columnNames;
 	  }
 	/**
 	 * Static method declaring the class types of the columns.
 	 * The class type is used for calling the correct display or editor technique.
 	 */
 	 public static Class[] getColumnClasses() {
 	    return columnTypes;
 	  }
  /**
   * columnNames and columnTypes are parallel arrays. Their indexes must match getColumn and
   * getColumnWidths in the collection. The comment text and the followup and resample flags are
   * not shown as columns.
   */
  private static String[] columnNames =
    {"Comment Code",  "Description", "Display in Lookup", "Include in Stats"};

  private static Class[] columnTypes = {
    String.class, String.class, Boolean.class, Boolean.class};

	/**
	 * Static method declaring the class names for the columns.
	 * The name symbolically describes the column usually as a label for a table column 
	 * @param column int - the column number.
	 */
	 public static String getColumnName(int column) {
	    // An index past the end is logged and gives "", but a negative index throws
	    // ArrayIndexOutOfBoundsException.
	    if(column >= columnNames.length) {
	      logger.error(": " + column + " outside col count!");
	      return "";
	    }
	    if(columnNames[column] != null)
	      return columnNames[column];
	    else
	      return "";
	  }
	 
	 /**
	   * Returns the type of a column.
	   */
	  public static Class getColumnClass(int column) {
	    // No bounds check; an index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	    return columnTypes[column];
	  }
	 
	 /**
	   * Returns the total number of columns.
	   */
	  public static int getColumnCount() {
	    return columnNames.length;
	  }

 public static ArrayList<ClinicalCommentHeader> selectAllActiveCodes() {
	 
	 ArrayList<ClinicalCommentHeader> items = new ArrayList<ClinicalCommentHeader>();
	 // A NULL display_code fails the != test in SQL, so it is matched explicitly. This keeps unset
	 // rows listed, as getDisplayCode treats them as true.
	 String sql = selectSQL + " where (display_code != 'N' or display_code is NULL)\n" + defaultSortOrder; 
	 query.setConnection(Common.getConnection());
	 query.executeQuery(sql);

	 Vector<Object> dataSet = query.getData();
	 if ( dataSet != null ) {
	 for ( int i=0; i < dataSet.size(); i++ ) {
	 	Vector<Object> currentRow = (Vector<Object>)dataSet.elementAt(i);
	 	ClinicalCommentHeader row = new ClinicalCommentHeader();
	 	row.create(currentRow);
	     	items.add(row);
	 }
	 }
	 return items;
 }

 public static ArrayList<ClinicalCommentHeader> selectAll() {

 ArrayList<ClinicalCommentHeader> items = new ArrayList<ClinicalCommentHeader>();

 query.setConnection(Common.getConnection());
 query.executeQuery(selectSQL  + defaultSortOrder);

 Vector<Object> dataSet = query.getData();
 if ( dataSet != null ) {
 for ( int i=0; i < dataSet.size(); i++ ) {
 	Vector<Object> currentRow = (Vector<Object>)dataSet.elementAt(i);
 	ClinicalCommentHeader row = new ClinicalCommentHeader();
 	row.create(currentRow);
     	items.add(row);
 }
 }
 return items;
 }

 public static ClinicalCommentHeader selectByCommentCode(String clinCode ) {
	 // A null or blank code returns null without querying.
	 if (clinCode == null || clinCode.trim().isEmpty()) return null;
	 
	 // Single quotes are removed before the code is placed in the quoted literal; for example, A'B
	 // is looked up as AB.
	 if (clinCode.indexOf("'") != -1) {
		 logger.warn("Embedded single quote(s) in code " + clinCode );
		 StringBuffer sb = new StringBuffer();
		 char[] data = clinCode.trim().toCharArray();
		 for (int i=0; i< data.length; i++) {
			 if (data[i] != '\'') sb.append(data[i]);
		 }
		 clinCode = sb.toString();
	 }
 String sql = selectSQL +
                    " where clin_code = " + "'"+ clinCode.trim()+"'";
 query.setConnection(Common.getConnection());
 query.executeQuery(sql);
 Vector<Object> resultSet = query.getData();

 if ( resultSet != null ) {

 // Returns the first row; clin_code is the primary key, so there is at most one.
 for ( int i=0; i < resultSet.size(); i++ ) {
 	Vector<Object> row = (Vector<Object>)resultSet.elementAt(i);
 	ClinicalCommentHeader clinComm = new ClinicalCommentHeader();
 	clinComm.create(row);
 	return clinComm;
 }
 }
 return null;
 }
 
 /**
  * Runs a query for a user supplied WHERE clause.
  * @param restriction a partial SQL statement of the form<br>
  * <code>" where clin_code like 'PJ%'"</code>.
  * @return ArrayList<ClinicalCommentHeader> - list of any matching clinical comments, or null if none match.
  */

 protected static ArrayList<ClinicalCommentHeader> selectByQuery(String restriction) {

	 // The restriction is inserted between the select and the order by, so it must start with a
	 // space and its own where. This method returns null, not an empty list, when nothing matches.
	 ArrayList<ClinicalCommentHeader> items = new ArrayList<ClinicalCommentHeader>();

 query.setConnection(Common.getConnection());
 query.executeQuery(selectSQL + restriction + defaultSortOrder);

 Vector<Object> dataSet = query.getData();
 if ( dataSet != null ) {
 for ( int i=0; i < dataSet.size(); i++ ) {
 	Vector<Object> currentRow = (Vector<Object>)dataSet.elementAt(i);
 	ClinicalCommentHeader row = new ClinicalCommentHeader();
 	row.create(currentRow);
     	items.add(row);
 }
 }
 if ( items.size() == 0) return null;
 return items;
 }
  

 // ----------------------------
 //  SQL Statements
 // ----------------------------
 private static String selectSQL =
   "select clin_code, description, comment_text, include_in_statistics, "
   + "display_code, followup_flag, resample_flag from clincomm_header";

 private static String defaultSortOrder =
  " order by clin_code";

 /**
  * The char(10) and char(60) widths are the limits that validateData checks before insert and
  * update.
  */
 private static String[] createTableSQL =
		   {"create table clincomm_header \n" +
				  "  (\n" +
				  "clin_code char(10) not null ,\n" +
				  "description char(60),\n" +
				  "comment_text varchar(2048),\n" +
				  "display_code char(1),\n" +
				  "include_in_statistics char(1),\n" +
				  "followup_flag char(1),\n" +
				  "resample_flag char(1),\n" +
				  "primary key (clin_code)\n" +
				  "  )\n"};

 /**
  * Insert lists display_code before include_in_statistics, while selectSQL has them the other way
  * round. Parameters 4 and 5 follow this order.
  */
 private static String insertSQL =
   "insert into clincomm_header(clin_code, description, comment_text, display_code, include_in_statistics, followup_flag, resample_flag) " +
   "values (?,?,?,?,?,?,?)";
 
 private static String updateSQL =
		   "update clincomm_header set "
		   + " description = ?, comment_text = ?, display_code = ?, include_in_statistics = ?, followup_flag = ?, resample_flag = ? where clin_code = ?";
		   
 private static String deleteSQL =
		   "delete from clincomm_header " 
		   + " where clin_code = ?";

 private static String[] createIndexSQL = {
   "create unique index clinhead_pk on clincomm_header(clin_code)"
 };

/**
 * Creates SQL to build table.
 */
 public static String[] getCreateTableSQL() {
 return createTableSQL;
 }
/**
 * Returns index creation SQL.
 */
 public static String[] getCreateIndexSQL() {
 return createIndexSQL;
 }

 public static String getInsertSQL() {
 return insertSQL;
 }

 public static String getSelectSQL() {
 return selectSQL;
 }

 public static String getTableName() {
 return "CLINCOMM_HEADER";
 }

   /**
    * A string starting with "Y" gives true, and any other string gives false, including "y" and
    * "". Null clears the flag. Any other type leaves the previous value. Always returns true.
    */
   protected boolean setDisplayCode(Object val) {
	  if ( val == null ) {
		  displayCode = null;
	  } else if ( val instanceof String) {
		  if ( ((String) val).startsWith("Y")) {
			  displayCode = new Boolean(true);
		  } else {
			  displayCode = new Boolean(false);
		  }
	  } else if ( val instanceof Boolean) {
		  displayCode = (Boolean) val;
	  }
	  return true;
  }

  public Boolean getDisplayCode() { 
	  if ( displayCode != null) return displayCode;
	  return new Boolean(true);
	  }
  
  /**
   * An unset flag is written as "Y", so it reads back as displayed.
   */
  private String getDisplayCodeAsString() { 
	  if (displayCode == null) return "Y";
	  if (displayCode) return "Y"; else return "N";
  }

  /**
   * Same conversion rules as setDisplayCode.
   */
  protected boolean setIncludeInStatistics(Object val) {
  	  if ( val == null ) { 
  		  includeInStats = null;
  	  } else if ( val instanceof String) {
  		  if ( ((String) val).startsWith("Y")) {
  			  includeInStats = new Boolean(true);
  		  } else {
  			  includeInStats = new Boolean(false);
  		  }
  	  } else if ( val instanceof Boolean) {
  		  includeInStats = (Boolean) val;
  	  }
  	  return true;
    }

  public Boolean getIncludeInStatistics() { 
	  if ( includeInStats != null) return includeInStats;
	  return new Boolean(true);
	  }
  
  private String getIncludeInStatisticsAsString() { 
	  // An unset flag is written as "Y", so it reads back as included.
	  if (includeInStats == null) return "Y";
	  if (includeInStats) return "Y"; else return "N";
  }
  
  public void setClinicalCommentCode(String code) { commentCode = code;}
  public String getClinicalCommentCode() { 
  	  // Returns the code trimmed, or null when it is blank.
  	  if ( commentCode == null || commentCode.trim().isEmpty()) return null;
  	  return commentCode.trim();
  }

  public String getShortDescription() {
  if ( description == null || description.trim().isEmpty()) return null;
  return description.trim(); 
  }
  public void setShortDescription(String desc) { description = desc;}

  public String getLastErrorMessage() { return lastErrorMessage;}

/**
 * Delete a Clinical Comment Header.
 * @return boolean
 */
  public boolean delete() {

    String sql1 = "delete from clincomm where clin_code = " + "'" + this.commentCode.trim() + "'";
    logger.trace(sql1);

    // Only the clincomm_header row is deleted by the prepared statement. A null commentCode throws
    // NullPointerException before the try block.
    try {
      PreparedStatement psql
       = Common.getConnection().prepareStatement(deleteSQL);
      psql.setString(1,commentCode.trim());
      
      psql.executeUpdate();
      lastErrorMessage = "";
      return true;
    } catch (SQLException sexx) {
      lastErrorMessage = sexx.getMessage();
      logger.error(sexx);
    }

    return false;
  }
  /**
   * Creates row components
   * @param currentRow - the row as a data vector.
   */
  private void create(Vector currentRow) {
	  // Indexes follow selectSQL: 3 is include_in_statistics and 4 is display_code. The followup
	  // and resample flags are true only for exactly "Y"; null or any other value gives false.
	  setClinicalCommentCode((String) currentRow.elementAt(0));
	  setShortDescription((String) currentRow.elementAt(1));
	  commentText = (String) currentRow.elementAt(2);
	  setIncludeInStatistics(currentRow.elementAt(3));
	  setDisplayCode(currentRow.elementAt(4));
	  followupFlag = "Y".equals(currentRow.elementAt(5));
	  resampleFlag = "Y".equals(currentRow.elementAt(6));
  }

  /** Whether the code calls for followup tests; false when never set. */
  public Boolean getFollowupFlag() { return followupFlag != null && followupFlag; }
  public void setFollowupFlag(boolean flag) { followupFlag = flag; }
  /** Whether the code calls for a resample; false when never set. */
  public Boolean getResampleFlag() { return resampleFlag != null && resampleFlag; }
  public void setResampleFlag(boolean flag) { resampleFlag = flag; }
  /**
   * Unset followup and resample flags are written as "N", unlike the display and statistics flags,
   * which default to "Y".
   */
  private String getFlagAsString(Boolean flag) { return (flag != null && flag) ? "Y" : "N"; }
  
  private boolean validateData() {
	  // Limits match the column widths. The code must be 1 to 10 characters after trimming. The
	  // description may be null, or at most 60 characters after trimming. On failure,
	  // lastErrorMessage says why.
	  if ( commentCode == null || commentCode.trim().isEmpty()) {
			  lastErrorMessage = "A blank or null comment code is not permitted.";
			  return false;
		  } 
	  if (commentCode.trim().length() > 10 ) {
			  lastErrorMessage = "Comment codes must be no more than 10 characters.";
			  return false;
			  } 
	     if ( description != null && description.trim().length() > 60) {
			  lastErrorMessage = "The short description must be no more than 60 characters.";
			  return false;
			  }
	     return true;
  }
  /**
   * Inserts a row into underlying database and returns true or false depending on success.
   */

  public boolean insert() {
	  
	  if (! validateData() ) return false;

    try {
      PreparedStatement psql
       = Common.getConnection().prepareStatement(insertSQL);
      psql.setString(1, this.commentCode);
      psql.setString(2, this.description);
      psql.setString(3, this.commentText);
      psql.setString(4, this.getDisplayCodeAsString());
      psql.setString(5, this.getIncludeInStatisticsAsString());      
      psql.setString(6, getFlagAsString(followupFlag));
      psql.setString(7, getFlagAsString(resampleFlag));
      psql.executeUpdate();
      lastErrorMessage = "";
      return true;
    } catch (SQLException sexx) {
      lastErrorMessage = sexx.getMessage();
      logger.error(sexx);
    }
    return false;
  }

  public void setCommentText(String text) { commentText = text;}
  public String getCommentText() {return commentText;}
  
  public boolean update() {
	  // Rows flagged as new are inserted rather than updated.
	  if ( isNewRow) return insert();
	  if (! validateData() ) return false;

	    try {
	      PreparedStatement psql
	       = Common.getConnection().prepareStatement(updateSQL);
	      psql.setString(1, this.description);
	      psql.setString(2, this.commentText);
	      psql.setString(3, this.getDisplayCodeAsString());
	      psql.setString(4, this.getIncludeInStatisticsAsString());
	      psql.setString(5, getFlagAsString(followupFlag));
	      psql.setString(6, getFlagAsString(resampleFlag));
	      // clin_code is only the key in the where clause, so an update cannot change a row's
	      // code.
	      psql.setString(7, this.commentCode);
	      psql.executeUpdate();
	      lastErrorMessage = "";
	      return true;
	    } catch (SQLException sexx) {
	      lastErrorMessage = sexx.getMessage();
	      logger.error(sexx);
	    }
	    return false;
  }
  
	/**
	 * Indexes match columnNames. Any other index gives null.
	 */
	public Object getColumn(int col) {
      	if ( col == 0 ) return commentCode;
      	if ( col == 1 ) return description;
      	if ( col == 2 ) return getDisplayCode();
      	if ( col == 3 ) return getIncludeInStatistics();
      	return null;
      }
	
	//Shallow copy of this header.
	public Object clone() throws CloneNotSupportedException {

		 // A shallow copy is enough here because every field is a String, a Boolean or a
		 // primitive, and none can be changed in place.
		 return super.clone();
	}

}
