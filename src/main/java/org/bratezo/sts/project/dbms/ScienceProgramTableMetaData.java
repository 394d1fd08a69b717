/*
 * Supplies the fixed SQL and the column headings and types for the science program table. The two
 * column arrays line up by index with the two selected columns.
 */
package org.bratezo.sts.project.dbms;

public class ScienceProgramTableMetaData
{
	private static String sqlQuery=
		"select program_id ,"+
		"description from program";

	private static String whereClause=" where TRUE ";

	private static String sortOrder=" order by 1";

	private static String [] columnNames={
											 "Science Program",
											 "Description"
										 };

	private static Class [] columnTypes={
											String.class,
											String.class
										};

	static public String [] getColumnNames()
	{return columnNames;}

	static public Class [] getColumnClasses()
	{return columnTypes;}

	public String getQuery()
	{
		return sqlQuery.trim();
	}

	public String getRowOrder()
	{
		return sortOrder;
	}

	public String getColumnName(int column)
	{
		// A null heading becomes an empty string; an index outside 0..1 throws
		// ArrayIndexOutOfBoundsException.
		if (columnNames[column]!=null) return columnNames[column];
	else return "";
}

public Class getColumnClass(int column)
{
	return columnTypes[column];
}

public int getColumnCount()
{
	return columnNames.length;
}

}
