package org.bratezo.sts.project.dbms;

/**
 * This class represents meta data for the corresponding table.
 */

public class ClientTableMetaData{

    // to restrict the number of rows returned,
    // append a where clause here
    private static String sqlQuery = new String("select client_id " +
	",given_name " +
	",family_name " +
    "from client");

	private static String whereClause = " where TRUE ";

	/**
	 * Sorts by the first selected column, client_id.
	 */
	private static String sortOrder = " order by 1";
    
    // names represent how the columns
    // will display in the table heading.
   	private static String[] columnNames = new String[]{"Client ID","Given Name","Family Name"};
   	/**
   	 * columnNames, columnTypes and Client.getColumn must keep the same order and length;
   	 * getColumnCount uses columnNames.length.
   	 */
   	private static Class[] columnTypes = new Class [] {String.class,String.class,String.class};

	/**
	 * Returns the shared static array itself, so changes by a caller affect every instance.
	 */
	public static String[] getColumnNames(){
		return columnNames;
	}

	public static Class[] getColumnClasses(){
		return columnTypes;
	}

	public String getQuery(){
		return sqlQuery.trim();
	}

	public String getRowOrder(){
		return sortOrder;
	}

	public String getColumnName(int column){
       	 // An index outside 0..2 throws ArrayIndexOutOfBoundsException before the null check is
       	 // reached.
       	 if (columnNames[column] != null)
			return columnNames[column];
		else
            return "";
	}

	public Class getColumnClass(int column){
		return columnTypes[column];
	}

	public int getColumnCount(){
		return columnNames.length;
	}
}
