package org.bratezo.sts.project.dbms;

import java.util.Vector;

import org.bratezo.LabMaster.Common;

// this class represents an individual tuple of the status_codes table
// fetched from the database

public class StatusCode  implements Cloneable
{
	// set to true if you want to see lots of debugging messages
	private boolean DEBUG=true;

	// declare a data member for each attribute
	private String gatewayID=null;
	private String description=null;

	// setter method for primary key
	public void setStatusCodeID(String id)
	{
		gatewayID=id;
	}

	// get primary key field
	public String getStatusCodeID()
	{
		return gatewayID;
	}

	private String getSQLStatusCodeID()
	{
		return encode(gatewayID);
	}

	// setter for description field
	public void setDescription(String name)
	{
		description=name;
	}

	// get description field
	public String getDescription()
	{
		return description;
	}

	private String getSQLDescription()
	{
		return encode(description);
	}

	// this method is used to create a DB object from a vector of field
	// values (one field per attribute), and is used normally when
	// retrieving a tuple from the database
	public void create(Vector currentRow)
	{
		// Expects column 0 to be code_id and column 1 the description, both Strings, or the cast
		// throws.
		setStatusCodeID((String)(currentRow.elementAt(0)));
		setDescription((String)(currentRow.elementAt(1)));
	}

	// used by a collection to pull out column data as Java Objects
	public Object getColumn(int col)
	{
		if (col==0) return gatewayID;
		if (col==1) return description;
		return null;
	}

	// same as the method above but used by get methods specified by
	// Swing's AbstractTableModel class
	public Object getDisplayColumn(int col)
	{
		if (col==0) return gatewayID;
		if (col==1) return description;
		return null;
	}

	// SQL methods
	public boolean insert()
	{
		// Values are inlined as SQL literals through encode, and no parameters are bound.
		String SQL="insert into status_codes(code_id ,description ) "+
				   "values ("+
				   getSQLStatusCodeID()+" , "+
				   getSQLDescription()+")";
		if (DEBUG) System.out.println(SQL);
		return Common.executeSQL(SQL);
	}

	public boolean update()
	{
		String SQL="update status_codes set "+
				   "description = "+getSQLDescription()+
				   " where code_id = "+getSQLStatusCodeID();
		if (DEBUG) System.out.println(SQL);
		return Common.executeSQL(SQL);
	}

	public boolean delete()
	{
		String SQL="delete from status_codes where code_id = "+getSQLStatusCodeID();
		if (DEBUG) System.out.println(SQL);
		return Common.executeSQL(SQL);
	}

	// general purpose SQL encoding method, caters for strings containing single quotes
	private String encode(String s)
	{
		// A null value becomes the SQL keyword NULL without quotes.
		if (s==null) return "NULL";
		// Example: " O'Hara " gives 'O''Hara'. Values are trimmed before the quotes are doubled.
		return "'"+s.trim().replace("'", "''")+"'";
	}

	// public so that callers can clone this object
	public Object clone() throws CloneNotSupportedException
	{
		// A shallow copy, enough here because the String fields are immutable.
		return super.clone();
	}

}
