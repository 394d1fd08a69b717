/*
 * Maps one row of the Staff table to an object and holds the SQL that creates, reads and writes
 * that table. Static finders run their query through one shared SQLWrapper, which they point at
 * Common's connection before each query. Each result row is turned into a Staff by passing its
 * Vector to create, whose indices follow the column order of selectSQL. Setters trim most text,
 * and the getters for the fields that checkFields requires also turn blank values into null, so
 * whitespace-only input counts as missing. insert and update validate first, build literal SQL
 * with quoted values, run it through Common.executeSQL and record the outcome in lastErrorMessage.
 */
package org.bratezo.core.dbms;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;

/**
 * Cloneable lets clone call Object.clone, which makes a field-by-field copy of an instance.
 */
public class Staff implements Cloneable
{
	/**
	 * Shared by all instances; insert, update and delete write their SQL to it at debug level.
	 */
	protected static Logger logger = Logger.getLogger(Staff.class.getName());
	/**
	 * Holds the message from the last failed validation or SQL call. insert, update and delete
	 * reset it to null on success, so read it right after a call that returned false.
	 */
	protected String lastErrorMessage = null;
	
	/**
	 * Header labels indexed by column number. Only indices 0 to 2 are reached through the table
	 * model, because getColumnCount returns 3.
	 */
	private static String[] columnNames
		=
		{
			"Staff ID",
			"Given Name(s)",
			"Fam Name",
			"Address Line 1",
			"Address Line 2",
			"Address Line 3",
			"Address Line 4",
			"Phone No",
			"Fax No",
			"Contact Details",
			"Title",
			"Mobile Phone",
			"Pager No",
			"Email Address,",
			"Access Level",
			"Password",
			"DBMS Login"
		};

	/**
	 * Parallel to columnNames by index: entry 14 is Integer for the access level, and every other
	 * entry is String.
	 */
	private static Class[] columnTypes
	= new Class[]
	  {
	    String.class, String.class, String.class,String.class, String.class, String.class, String.class,
		String.class, String.class,String.class, String.class, String.class, String.class , String.class, Integer.class,String.class,String.class
	  };
	/**
	 * The column widths in this DDL are the limits that getContactName (40) and updateNotes (1024)
	 * cut text to. password and dbms_login are not null, and checkFields requires both.
	 */
	private static String[] createTableSQL =
	{

	   "create table Staff \n" +
	   "  (\n" +
	   "Staff_id char(10) not null ,\n" +
	   "fam_name char(60),\n" +
	   "addr1 char(60),\n" +
	   "addr2 char(60),\n" +
	   "addr3 char(60),\n" +
	   "addr4 char(60),\n" +
	   "phone char(20),\n" +
	   "fax char(20),\n" +
	   "contact char(40),\n" +
	   "coll_title char(10),\n" +
	   "giv_name char(20),\n" +
	   "mobilephone char(20),\n" +
	   "pager char(20),\n" +
	   "email char(60),\n"	 +
	   " access_level integer, \n" +
	   "password char(20) not null, \n" +
	   " dbms_login char(20) not null,\n" +
	   " display_code char(1),\n" +
	   " notes varchar(1024)\n" +
	   "  )\n"
	};
	
	public static String[] getColumnNames()
	{
		return columnNames;
	}
	public static Class[] getColumnClasses()
	{
		return columnTypes;
	}
	/**
	 * Returns an empty string for a null entry. An index outside 0 to 16 throws
	 * ArrayIndexOutOfBoundsException rather than returning empty.
	 */
	public static String getColumnName(int column)
	{
		if (columnNames[column] != null)
		{
			return columnNames[column];
		}
		else
		{
			return "";
		}
	}
	public static Class getColumnClass(int column)
	{
		return columnTypes[column];
	}
	/**
	 * Fixed at 3, so a table shows only ID, given names and family name, the three indices
	 * getColumn answers.
	 */
	public static int getColumnCount()
	{
		return 3;
	}
	
	/**
	 * With this unique index, a lookup by Staff_id returns at most one row.
	 */
	private static String[] createIndexSQL =
		{
		 "create unique index staff_pk on Staff (Staff_id)"                           
		};
	
	public static String[] getCreateTableSQL()
	{
		return createTableSQL;
	}
	public static String[] getCreateIndexSQL()
	{
		return createIndexSQL;
	}
	public static String getInsertSQL()
	{
		return insertSQL;
	}
	public static String getSelectSQL()
	{
		return selectSQL;
	}
	public static String getTableName()
	{
		return "Staff";
	}

	
	/**
	 * Has 17 placeholders, one per listed column, in the order the columns appear; display_code
	 * and notes are not part of it.
	 */
	private static String insertSQL = "insert into Staff " +
	       "(Staff_id,fam_name,addr1,addr2,addr3,addr4,phone," +
	       "fax,contact,coll_title," +
	       "giv_name,mobilephone,pager,email,access_level,password,dbms_login) values (" +
	       "?,?,?,?,?,?,?," +
	       "?,?,?," +
	       "?,?,?,?,?,?,?)";
	
	/**
	 * This column order fixes the Vector indices that create reads: 0 Staff_id through 16
	 * dbms_login, then 17 display_code and 18 notes. Changing the order means changing create to
	 * match.
	 */
	private static String selectSQL =
		"select Staff_id, fam_name, addr1, addr2, addr3, addr4, phone, fax, " +
	    "contact, coll_title, giv_name, mobilephone, pager, email, access_level, password, dbms_login, display_code, notes from Staff\n";
	/**
	 * Appended after any where clause so that lists come back ordered by Staff_id.
	 */
	private static String defaultSortOrder = " order by Staff_id\n";
	   
	/**
	 * Its four columns line up by position with lookupColumnWidths and lookupColumnLabels.
	 */
	private static String lookupSQL = "select Staff_id, giv_name, fam_name, contact from Staff\n";
    private static int[] lookupColumnWidths
      = new int[] { 85, 85, 130, 220 };

    private static String[] lookupColumnLabels
      = new String[] { "ID", "Giv. Name", "Fam. Name", "Contact" };
    

 
   public static String getLookupSQL()
   {
      return lookupSQL;
   }

   public static int[] getLookupColumnWidths()
   {
      return lookupColumnWidths;
   }
   public static String[] getLookupColumnLabels()
   {
      return lookupColumnLabels;
   }
   
   /**
    * Find exactly one Staff record by its ID. If not found, null is returned.
    */
   public static Staff selectByID(String id)
   {
	   // Builds a literal where clause with the id quoted by StringUtilities. The query then runs
	   // on the shared static SQLWrapper once it is pointed at the current connection.
	   String sql = selectSQL + " where Staff_id = " +
		    StringUtilities.quoteString(id);
	      query.setConnection(Common.getConnection());
	      query.executeQuery(sql);
	      Vector dataSet = query.getData();
	      if (dataSet != null)
	      {
	         // The loop returns on its first pass, so only the first row is used. No rows, or a
	         // null data set, falls through to null.
	         for (int i = 0; i < dataSet.size(); i++)
	         {
	            Vector currentRow = (Vector)dataSet.elementAt(i);
	            Staff row = new Staff();
	            row.create(currentRow);
	            return row;
	         }
	      }
	   return null;
   }
   
   /**
    * Fetch the record for the given DBMS login ID. If not found, returns null.
    */
   public static Staff selectByDBMSLoginID(String id)
   {
	   // Same flow as selectByID but matched on dbms_login; if several rows share a login, the
	   // first row the query returns wins.
	   String sql = selectSQL + " where dbms_login = " + StringUtilities.quoteString(id);
	      query.setConnection(Common.getConnection());
	      query.executeQuery(sql);
	      Vector dataSet = query.getData();
	      if (dataSet != null)
	      {
	         for (int i = 0; i < dataSet.size(); i++)
	         {
	            Vector currentRow = (Vector)dataSet.elementAt(i);
	            Staff row = new Staff();
	            row.create(currentRow);
	            return row;
	         }
	      }
	    return null;
   }
   
   
	
	private Vector rows = new Vector();
	/**
	 * A single SQLWrapper serves every static and instance query. Each caller sets the connection,
	 * executes, and reads getData immediately afterwards.
	 */
	protected static SQLWrapper query = new SQLWrapper();
	private boolean DEBUG = true;
	private String StaffID = null;
	private String StaffTitle = null;
	private String givenNames = null;
	private String familyName = null;
	private String address1 = null;
	private String address2 = null;
	private String address3 = null;
	private String address4 = null;
	private String contactName = null;
	private String officePhone = null;
	private String officeFax = null;
	private String mobilePhone = null;
	private String pager = null;
	private String emailAddress = null;
	private String displayCode = null;
	private String notes = null;
	/**
	 * Stays null when the row has no value; getStaffAccessLevel reports that as 0.
	 */
	private Integer accessLevel = null;
	private String password = null;
	private String dbmsLogin = null;
	
	/**
	 * Fetch the list of staff. Use appropriate pattern-matching wither for the query (e.g. ' where last_name like %fred%' ).
	 * If nothing is returned, null is returned.
	 * 
	 * @param restriction A SQL query restriction, e.g. " where last_nme like 'Fred%'" 
	 */
	protected static ArrayList<Staff> selectByQuery(String restriction)
	{
		ArrayList<Staff> items = new ArrayList<Staff>();

		query.setConnection(Common.getConnection());
		// restriction is pasted verbatim between selectSQL and the sort order, so it must begin
		// with a space, as in " where ...". An empty string yields all rows.
		query.executeQuery(selectSQL + restriction + defaultSortOrder);
		Vector dataSet = query.getData();
		if (dataSet != null)
		{
			for (int i = 0; i < dataSet.size(); i++)
			{
				Vector currentRow = (Vector) dataSet.elementAt(i);
				Staff row = new Staff();
				row.create(currentRow);
				items.add(row);
			}
		}
		
		// Returns null rather than an empty list when nothing matches, unlike selectAll.
		// StaffCollection.doQuery checks for both cases.
		if (items.size() == 0)
		{
			return null;
		}
		else
		{
			return items;
		}
	}

	/**
	 * Return all Staff codes in a list; currently the same as selectAll().
	 */
	public static ArrayList<Staff> selectAllActiveCodes()
	{
		return selectAll();
	}

	/**
	 * Return all Staff codes in a list, irrespective of active status.
	 */
	public static ArrayList<Staff> selectAll()
	{
		// Always returns a list, which is empty when the query yields no data.
		ArrayList<Staff> items = new ArrayList<Staff>();
		query.setConnection(Common.getConnection());
		query.executeQuery(selectSQL + defaultSortOrder);
		Vector dataSet = query.getData();
		if (dataSet != null)
		{
			for (int i = 0; i < dataSet.size(); i++)
			{
				Vector currentRow = (Vector) dataSet.elementAt(i);
				Staff row = new Staff();
				row.create(currentRow);
				items.add(row);
			}
		}
		
		return items;
	}

    
    /**
     * Trims on read because setPassword stores the value untouched. A whitespace-only password
     * gives null, which checkFields rejects.
     */
    public String getPassword()
    {
    	if (password == null)
    	{
    		return null;
    	}
    	else if (password.trim().isEmpty())
    	{
    		return null;
    	}
    	else
    	{
    		return password.trim();
    	}
    }
	 
	 /**
	  * Stores the value exactly as given and always reports true.
	  */
	 public boolean setPassword(String value)
	 {

    	 password = value;
    	 
    	 return true;
	 }
	
   /**
    * Fills this instance from the first matching row instead of creating a new one. Returns false,
    * leaving fields unchanged, when nothing matches.
    */
   public boolean select(String id)
   {
	      query.setConnection(Common.getConnection());
	      query.executeQuery(selectSQL + " where Staff_id = " +
	    		  StringUtilities.quoteString(id));
	      Vector dataSet = query.getData();
	      if (dataSet != null)
	      {
	         for (int i = 0; i < dataSet.size(); i++)
	         {
	            Vector currentRow = (Vector)dataSet.elementAt(i);
	            create(currentRow);
	            return true;
	         }
	      }
	      return false;
   }

   /**
    * Trims on the way in, so values from fixed-width char columns lose their padding; null is
    * stored as null. The setters below follow the same pattern.
    */
   public void setStaffID(String value)
   {
	   if (value != null)
	   {
		   StaffID = value.trim();
	   }
	   else
	   {
		   StaffID = value;
	   }
   }
   
   public void setStaffTitle(String value)
   {
	   if (value != null)
	   {
		   StaffTitle = value.trim();
	   }
	   else
	   {
		   StaffTitle = value;
	   }
   }

   
   public void setGivenNames(String value)
   {
	   if (value != null)
	   {
		   givenNames = value.trim();
	   }
	   else
	   {
		   givenNames = value;
	   }
   }

   public void setFamilyName(String value)
   {
	   if (value != null)
	   {
		   familyName = value.trim();
	   }
	   else
	   {
		   familyName = value;
	   }
   }

   public void setAddress1(String value)
   {
	   if (value != null)
	   {
		   address1 = value.trim();
	   }
	   else
	   {
		   address1 = value;
	   }
   }

   public void setAddress2(String value)
   {
	   if (value != null)
	   {
		   address2 = value.trim();
	   }
	   else
	   {
		   address2 = value;
	   }
   }
   
   public void setAddress3(String value)
   {
	   if (value != null)
	   {
		   address3 = value.trim();
	   }
	   else
	   {
		   address3 = value;
	   }
   }
   
   public void setAddress4(String value)
   {
	   if (value != null)
	   {
		   address4 = value.trim();
	   }
	   else
	   {
		   address4 = value;
	   }
   }
   public void setContactName(String value)
   {
	   if (value != null)
	   {
		   contactName = value.trim();
	   }
	   else
	   {
		   contactName = value;
	   }
   }
   public void setOfficePhone(String value)
   {
	   if (value != null)
	   {
		   officePhone = value.trim();
	   }
	   else
	   {
		   officePhone = value;
	   }
   }
   public void setOfficeFax(String value)
   {
	   if (value != null)
	   {
		   officeFax = value.trim();
	   }
	   else
	   {
		   officeFax = value;
	   }
   }
   public void setMobilePhone(String value)
   {
	   if (value != null)
	   {
		   mobilePhone = value.trim();
	   }
	   else
	   {
		   mobilePhone = value;
	   }
   }
   public void setPager(String value)
   {
	   if (value != null)
	   {
		   pager = value.trim();
	   }
	   else
	   {
		   pager = value;
	   }
   }

   public void setEmailAddress(String value)
   {
	   if (value != null)
	   {
		   emailAddress = value.trim();
	   }
	   else
	   {
		   emailAddress = value;
	   }
   }
   public String getEmailAddress()
   {
	   if (emailAddress == null)
	   {
		   return null;
	   }
	   else
	   {
		   return emailAddress.trim();
	   }
   }
   
   /**
    * Return the 'notes' field.
    */
	public String getNotes()
	{
		return notes;
	}
	public void setNotes(String text)
	{
		notes = text;
	}
	
	/**
	 * noteText must not be null, because it is trimmed before the length test.
	 */
	public boolean updateNotes(String noteText)
	{
	      // Text whose trimmed length exceeds 1024 is cut to its first 1024 characters, the notes
	      // varchar(1024) width. For example, 1500 characters are stored as characters 0 to 1023.
	      if (noteText.trim().length() > 1024)
	      {
	    	  notes = noteText.substring(0, 1024);
	      }
	      else
	      {
	    	  notes = noteText;
	      }
	      // Writes only the notes column, keyed by the trimmed staff ID. The notes field in memory
	      // has already changed, even if the statement fails.
	      String sql = "update Staff set notes = " + StringUtilities.quoteString(notes)
	    		  + " where Staff_id = " + StringUtilities.quoteString(getStaffID());
	      return Common.executeSQL(sql);
	}
   public String getPager()
   {
	   if (pager == null)
	   {
		   return null;
	   }
	   else
	   {
		   return pager.trim();
	   }
   }
   public String getMobilePhone()
   {
	   if (mobilePhone == null)
	   {
		   return null;
	   }
	   else
	   {
		   return mobilePhone.trim();
	   }
   }
   public String getOfficeFax()
   {
	   if (officeFax == null)
	   {
		   return null;
	   }
	   else
	   {
		   return officeFax.trim();
	   }
   }

   public String getOfficePhone()
   {
	   if (officePhone == null)
	   {
		   return null;
	   }
	   else
	   {
		   return officePhone.trim();
	   }
   }
   /**
    * Blank becomes null, so checkFields treats it as missing. Text longer than 40 characters after
    * trimming is cut to 40, the contact char(40) width; for example, 55 characters return the
    * first 40.
    */
   public String getContactName()
   {
	   if (contactName != null)
	   {
		   if (contactName.trim().isEmpty())
		   {
			   return null;
		   }
		   if (contactName.trim().length() > 40)
		   {
			   return contactName.substring(0,40);
		   }
	   }
	   return contactName;
   }
   
   
   /**
    * Null and whitespace-only both give null; otherwise this returns the trimmed ID that insert,
    * update and updateNotes key their SQL on.
    */
   public String getStaffID()
   {
	   if (StaffID == null)
	   {
		   return null;
	   }
	   if (StaffID.trim().isEmpty())
	   {
		   return null;
	   }
	   else
	   {
		   return StaffID.trim();
	   }
   }

   public String getStaffTitle()
   {
	   if (StaffTitle == null)
	   {
		   return null;
	   }
	   else
	   {
		   return StaffTitle.trim();
	   }
   }
   
   public String getGivenNames()
   {
	   if (givenNames == null)
	   {
		   return null;
	   }
	   if (givenNames.trim().isEmpty())
	   {
		   return null;
	   }
	   else
	   {
		   return givenNames.trim();
	   }
   }

   public String getFamilyName()
   {
	   if (familyName == null)
	   {
		   return null;
	   }
	   if (familyName.trim().isEmpty())
	   {
		   return null;
	   }
	   else
	   {
		   return familyName.trim();
	   }
   }

   public String getAddress1()
   {
	   if (address1 == null)
	   {
		   return null;
	   }
	   else
	   {
		   return address1.trim();
	   }
   }
   public String getAddress2()
   {
	   if (address2 == null)
	   {
		   return null;
	   }
	   else
	   {
		   return address2.trim();
	   }
   }
   public String getAddress3()
   {
	   if (address3 == null)
	   {
		   return null;
	   }
	   else
	   {
		   return address3.trim();
	   }
   }
   public String getAddress4()
   {
	   if (address4 == null)
	   {
		   return null;
	   }
	   else
	   {
		   return address4.trim();
	   }
   }


	/**
	 * Checks run in this order and stop at the first failure, so lastErrorMessage names only one
	 * field. With every field blank, the staff ID message is the one reported.
	 */
	private boolean checkFields()
	{
		if (getStaffID() == null)
		{
			lastErrorMessage = "You must enter a staff ID.";
			return false;
		}
		if (getFamilyName() == null)
		{
			lastErrorMessage = "You must enter a family name.";
			return false;
		}
		if (getGivenNames() == null)
		{
			lastErrorMessage = "You must enter the given name(s).";
			return false;
		}
		if (getContactName() == null)
		{
			lastErrorMessage = "You must enter the contact details.";
			return false;
		}
		if (getPassword() == null)
		{
			lastErrorMessage = "You must enter a password.";
			return false;
		}
		if (getDBMSLogin() == null)
		{
			lastErrorMessage = "You must enter the database login ID (this is separate from the staff ID).";
			return false;
		}
		
		return true;
	}
	
   public boolean insert()
   {
	   if (!checkFields())
	   {
		   return false;
	   }
	   // Values follow the same order as the column list. The access level goes in unquoted
	   // because it is numeric and getStaffAccessLevel never returns null.
	   String head = "insert into Staff " +
		    	   "(Staff_id,fam_name,addr1,addr2,addr3,addr4,phone," +
		    	   "fax,contact,coll_title," +
		    	   "giv_name,mobilephone,pager,email,access_level,password,dbms_login) values (" +
		    	   StringUtilities.quoteString(getStaffID()) + "," 
		    	   + StringUtilities.quoteString(getFamilyName()) + "," 
		    	   + StringUtilities.quoteString(getAddress1()) + "," 
		    	   + StringUtilities.quoteString(getAddress2()) + "," 
		    	   + StringUtilities.quoteString(getAddress3()) + "," 
		    	   + StringUtilities.quoteString(getAddress4()) + ","
		    	   + StringUtilities.quoteString(getOfficePhone()) + "," 
		    	   + StringUtilities.quoteString(getOfficeFax()) + "," 
		    	   + StringUtilities.quoteString(getContactName()) + "," 
		    	   + StringUtilities.quoteString(getStaffTitle()) + ","
		    	   + StringUtilities.quoteString(getGivenNames()) + "," 
		    	   + StringUtilities.quoteString(getMobilePhone()) + ","
		    	   + StringUtilities.quoteString(getPager()) + "," 
		    	   + StringUtilities.quoteString(getEmailAddress()) + "," 
		    	   + getStaffAccessLevel() + ",";
	   String tail = "," 
		    	   + StringUtilities.quoteString(getDBMSLogin()) + ")";
	   // The password is quoted and spliced in separately, so the same head and tail can be logged
	   // around a masked placeholder.
	   String sql = head + StringUtilities.quoteString(getPassword()) + tail;
     logger.debug(head + "'********'" + tail);
	   boolean OK = Common.executeSQL(sql);
	   if (! OK)
	   {
		   // On failure the message comes from the exception that Common recorded for its last SQL
		   // call.
		   lastErrorMessage = Common.getSQLException().getMessage();
	   }
	   else
	   {
		   lastErrorMessage = null;
	   }
	   return OK;
   }

   public boolean update()
   {
	   if (!checkFields())
	   {
		   return false;
	   }
	   // Rewrites every column except Staff_id. The where clause uses the current ID, so changing
	   // the ID with setStaffID before update targets a different row rather than renaming this
	   // one.
	   String head = "update Staff set fam_name = " + StringUtilities.quoteString(getFamilyName()) + "," 
			   + "addr1 = " + StringUtilities.quoteString(getAddress1()) + "," 
			   + "addr2 = " + StringUtilities.quoteString(getAddress2()) + "," 
			   + "addr3 = " + StringUtilities.quoteString(getAddress3()) + "," 
			   + "addr4 = " + StringUtilities.quoteString(getAddress4()) + "," 
			   + "phone = " + StringUtilities.quoteString(getOfficePhone()) + "," 
			   + "fax = " + StringUtilities.quoteString(getOfficeFax()) + "," 
			   + "contact = " + StringUtilities.quoteString(getContactName()) + "," 
			   + "coll_title = " + StringUtilities.quoteString(getStaffTitle()) + "," 
			   + "giv_name = " + StringUtilities.quoteString(getGivenNames()) + "," 
			   + "mobilephone = " + StringUtilities.quoteString(getMobilePhone()) + "," 
			   + "pager = " + StringUtilities.quoteString(getPager()) + "," 
			   + "email = " + StringUtilities.quoteString(getEmailAddress()) + "," 
			   + "access_level = " + getStaffAccessLevel() + ","
			   + "password = ";
	   String tail = ","
			   + "dbms_login = " + StringUtilities.quoteString(getDBMSLogin()) 
	 	 	   + " where Staff_id = " + StringUtilities.quoteString(getStaffID());
	   String sql = head + StringUtilities.quoteString(getPassword()) + tail;
	   // Logs the statement with '********' in place of the password, as insert does.
	   logger.debug(head + "'********'" + tail);
	   boolean OK = Common.executeSQL(sql);
	   if (! OK)
	   {
		   lastErrorMessage = Common.getSQLException().getMessage();
	   }
	   else
	   {
		   lastErrorMessage = null;
	   }
	   return OK;
   }
   
   public boolean delete()
   {
	      // Uses the stored StaffID field directly rather than getStaffID, and runs no checkFields
	      // validation first.
	      String sql = "delete from Staff where Staff_id = " + StringUtilities.quoteString(StaffID);
	      logger.debug(sql);
	      boolean OK = Common.executeSQL(sql);
		   if (! OK)
		   {
			   lastErrorMessage = Common.getSQLException().getMessage();
		   }
		   else
		   {
			   lastErrorMessage = null;
		   }
	      return OK;
   }
   public String getLastErrorMessage()
   {
	   return lastErrorMessage;
   }

   /**
    * Supplies values for the three table columns; any other index yields null.
    */
   public Object getColumn(int col)
   {
      if (col == 0)
      {
        return getStaffID();
      }
      else if (col == 1)
      {
        return getGivenNames();
      }
      else if (col == 2)
      {
        return getFamilyName();
      }
      else
      {
        return null;
      }
   }

   /**
    * Expects a row of at least 19 elements in selectSQL's order. The casts assume text columns
    * arrive as String and access_level as a Number.
    */
   public void create(Vector currentRow)
   {
	   setStaffID((String) currentRow.elementAt(0));
	   setFamilyName((String) currentRow.elementAt(1));
	   setAddress1((String) currentRow.elementAt(2));
	   setAddress2((String) currentRow.elementAt(3));
	   setAddress3((String) currentRow.elementAt(4));
	   setAddress4((String) currentRow.elementAt(5));
	   setOfficePhone((String) currentRow.elementAt(6));
	   setOfficeFax((String) currentRow.elementAt(7));
	   setContactName((String) currentRow.elementAt(8));
	   setStaffTitle((String) currentRow.elementAt(9));
	   setGivenNames((String) currentRow.elementAt(10));
	   setMobilePhone((String) currentRow.elementAt(11));
	   setPager((String) currentRow.elementAt(12));
	   setEmailAddress((String) currentRow.elementAt(13));
	   // Casting to Number selects the private overload, which converts whatever numeric type the
	   // driver returns to int via intValue.
	   setStaffAccessLevel((Number)currentRow.elementAt(14));
	   setPassword((String)currentRow.elementAt(15));
	   setDBMSLogin((String)currentRow.elementAt(16));
	   setDisplayCode((String)currentRow.elementAt(17));
	   setNotes((String)currentRow.elementAt(18));
   }

   /**
    * Object.clone copies field values, so the copy and the original share the same String, Integer
    * and Vector objects.
    */
   public Object clone() throws CloneNotSupportedException
   {
      return super.clone();
   }
	/**
	 * A null level becomes 0 through autoboxing, so the SQL builders always receive a number.
	 */
	public Integer getStaffAccessLevel()
	{
		if (accessLevel == null)
		{
			return 0;
		}
		else
		{
			return accessLevel;
		}
	}
	public boolean setStaffAccessLevel(Integer level)
	{
	    accessLevel = level;
	    return true;
	}
	/**
	 * Stored untrimmed; getDBMSLogin trims it and turns blank into null.
	 */
	public boolean setDBMSLogin(String login)
	{
		dbmsLogin = login;
		return true;
	}
	public String getDBMSLogin()
	{
		if (dbmsLogin == null)
		{
			return null;
		}
		else if (dbmsLogin.trim().isEmpty())
		{
			return null;
		}
		else
		{
			return dbmsLogin.trim();
		}
	}
	private void setDisplayCode(String code)
	{
		displayCode = code;
	}

/**
 * Null stays null; any other number is truncated by intValue, so 2.7 becomes 2.
 */
private void setStaffAccessLevel(Number number)
{
	if (number == null)
	{
	   accessLevel = null;
	}
	else
	{
	   accessLevel = number.intValue();
	}
}
}
