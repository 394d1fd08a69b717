package org.bratezo.sts.project.dbms;

import java.util.Vector;

/**
 * One row of the client table; insert, update and delete build SQL text from the fields through
 * encode.
 */
public class Client implements Cloneable{
    private boolean		DEBUG              = true;
    private 	String	clientID = null;
    private 	String	givenName = null;
    private 	String	familyName = null;

    public Client(){
    }

    public void setClientID(String arg){
        clientID = arg;
    }

    public String getClientID(){
        return clientID;
    }

	private String getSQLClientID(){
        return this.encode(clientID);
	}

    public void setGivenName(String arg){
        givenName = arg;
    }

    public String getGivenName(){
        return givenName;
    }

	private String getSQLGivenName(){
        return this.encode(givenName);
	}

    public void setFamilyName(String arg){
        familyName = arg;
    }

    public String getFamilyName(){
        return familyName;
    }

	private String getSQLFamilyName(){
        return this.encode(familyName);
	}


    // this function instantiates a new object and
    // sets its attributes with the column values passed in
    // the vector.
	public void create(Vector currentRow){
	    // Element order must match the select in ClientTableMetaData: client_id, given_name,
	    // family_name. A non-String element throws ClassCastException.
	    setClientID((String)currentRow.elementAt(0));
        setGivenName((String)currentRow.elementAt(1));
        setFamilyName((String)currentRow.elementAt(2));
	}

	// this function returns the value of the
	// attribute associated with the column
	public Object getColumn(int col){
		// Same column order as create; any other index gives null.
		if (col == 0) return clientID;
		if (col == 1) return givenName;
		if (col == 2) return familyName;
		return null;
	}

	// this function returns the actual value of the
	// attribute associated with the column
	// except where a code must be translated to
	// a meaningful string.
	public Object getDisplayColumn(int col){
		if (col == 0) return clientID;
		if (col == 1) return givenName;
		if (col == 2) return familyName;
		return null;
	}




	/**
	* insert is used to add this record to the database
	*/
	public boolean insert(){

		// define the SQL insert statement
		String SQL = "insert into client(client_id " +
		",given_name " +
		",family_name " +
		") values (" +
		getSQLClientID() + " , " +

		getSQLGivenName() + " , " +

		getSQLFamilyName() +
		")";
		if (DEBUG) System.out.println(SQL);

		return org.bratezo.LabMaster.Common.executeSQL(SQL);
	}


	/**
	* update is used to alter this record's data in the database
	*/
	public boolean update(){

		// define the SQL update statement
		String SQL = "update client " +
		"set given_name = " + getSQLGivenName() + " , " +
		"family_name = " + getSQLFamilyName() +
		" where client_id = " + getSQLClientID();

		if (DEBUG) System.out.println(SQL);

		return org.bratezo.LabMaster.Common.executeSQL(SQL);
	}




	/**
	* delete is used to delete this record's data from the database
	*/
	public boolean delete(){

		// define the SQL delete statement
		String SQL = "delete from client " +
		"where client_id = " + getSQLClientID();

		if (DEBUG) System.out.println(SQL);

		return org.bratezo.LabMaster.Common.executeSQL(SQL);
	}


	/**
	* encode returns a string that can be passed to
	* the database as a parameter
	*/
	private String encode(String s){
		// null becomes an unquoted NULL; other values are trimmed first, so "  O'Neil " becomes
		// 'O''Neil'.
		if (s == null) return "NULL";
		// embedded single quotes are doubled so the literal stays intact
		return  "'" + s.trim().replace("'", "''") + "'";
	}

  /**
   * Creates and returns a shallow copy of this object.
   *
   * @return     a clone of this instance.
   * @exception  CloneNotSupportedException  if the object cannot be cloned.
   * @see java.lang.Cloneable
   */
  public Object clone()
    throws CloneNotSupportedException{
    // A shallow copy is enough here, since every field is a String or a boolean.
    return super.clone();
  }

} // class
