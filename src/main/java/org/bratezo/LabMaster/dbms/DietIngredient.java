/*
 * Maps rows of the diet_ingredient table, keyed by diet code plus ingredient code, to objects and
 * back. Static members hold the table's SQL text and column metadata, and read rows through a
 * shared SQLWrapper into lists of objects, each filled from a positional Vector. Instance methods
 * write one row back with prepared statements on the connection from Common. Column indexes 0 to 4
 * follow the same order in selectSQL, columnNames, columnTypes, getColumn, setColumn and create.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class DietIngredient implements Cloneable{

    private static Logger logger = Logger.getLogger(DietIngredient.class.getName());
    /**
     * One wrapper is shared by every caller of the class, which is why doSelect sets its
     * connection again before each query.
     */
    protected static SQLWrapper query = new SQLWrapper();
    
    private boolean DEBUG = true;
            
    private boolean isNewRow = false;
    
	/**
	 * The setters store codes trimmed, so values read from the char(10) columns hold no trailing
	 * padding.
	 */
	private String dietCode;
	
	private String ingredientCode;
	
	private Double amount;
	
	private String unitCode;
	
	private String basisCode;

    /**
     * The column order here fixes the Vector positions that create reads: 0 diet, 1 ingredient, 2
     * amount, 3 unit, 4 basis.
     */
    private static String selectSQL = "select diet_code,\n" +
				" ingredient_code,\n" +
				" amount,\n" +
				" unit_code,\n" +
				" basis_code\n" +
			" from diet_ingredient";

        private static String defaultSortOrder = " order by diet_code, ingredient_code";

    private static String[] columnNames = {	"Diet Code",
											"Ingred Code",
											"Amount",
											"Units",
											"Basis"		};

    private static Class[] columnTypes = {	String.class,
											String.class,
											Double.class,
											String.class,
											String.class	};

    private static String[] createTableSQL = {	"create table diet_ingredient \n  (\n" +
				"diet_code char(10) not null ,\n" +
				"ingredient_code char(10) not null ,\n" +
				"amount decimal(16,4) not null ,\n" +
				"unit_code char(10) not null ,\n" +
				"basis_code char(10) ,\n" +
				"primary key (diet_code,ingredient_code)\n" +
			"  )\n",
	};

    private static String insertSQL = "insert into diet_ingredient(diet_code,\n" +
				"ingredient_code,\n" +
				"amount,\n" +
				"unit_code,\n" +
				"basis_code\n" +
			") values (?,?,?,?,?)";

    /**
     * Only the non-key columns change; the two key columns come last, as parameters 4 and 5, so
     * update binds them after amount, unit and basis.
     */
    private static String updateSQL = "update diet_ingredient set amount = ?,\n" +
				"unit_code = ?,\n" +
				"basis_code = ?\n" +
			" where diet_code = ? and ingredient_code = ?\n";
	
	private static String deleteSQL = "delete from diet_ingredient " +
			" where diet_code = ? and ingredient_code = ?\n";				
				

	private static String[] createIndexSQL = new String[] {	};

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
        return "DIET_INGREDIENT";
    }

    /**
     * An index at or past the end logs an error and returns an empty string (for example, 5 gives
     * ""), while a negative index is not checked and throws from the array access.
     */
    public static String getColumnName(int column)
    {
    	if (column >= columnNames.length)
    	{
    		logger.error("getColumnName: " + column + " outside col count!");
    		return "";
    	}
    	if (columnNames[column] != null)
   			return columnNames[column];
   		return "";	
    }

    /**
     * Unlike getColumnName there is no bounds check, so an index outside 0 to 4 throws.
     */
    public static Class getColumnClass(int column)
    {
    	return columnTypes[column];
    }

    public static int getColumnCount()
    {
        return columnNames.length;
    }

	/**
	 * The code is trimmed and spliced into the SQL text, so O'Brien becomes 'O''Brien'; a null
	 * dietCode throws before any query runs.
	 */
	public static ArrayList<DietIngredient> selectIngredientsForDiet(String dietCode)
	{
		// quotes are doubled so the code stays a single SQL literal
		String sql = selectSQL + " where diet_code = "
			+ "'" + dietCode.trim().replace("'", "''") + "'" + defaultSortOrder;
		return doSelect(sql);		
	}
	
	public static ArrayList<DietIngredient> selectAll()
	{
		return doSelect(selectSQL + defaultSortOrder);
	}
	
    /**
     * Returns null rather than an empty list when the wrapper has no data or no rows match, so
     * every caller must test for null.
     */
    private static ArrayList<DietIngredient> doSelect(String SQL)
    {
    	ArrayList<DietIngredient> set = new ArrayList<DietIngredient>();
		DietIngredient row = null;
		Vector currentRow;
	
 		logger.debug("Executing " + SQL);
 		
      	query.setConnection(Common.getConnection());
      	query.executeQuery(SQL);
      	
    	Vector dataSet = query.getData();

      	if (dataSet != null)
        {		
    	  	for (int i = 0; i < dataSet.size(); i++)
    	  	{
    	    	currentRow = (Vector) dataSet.elementAt(i);
    		
    		    row = new DietIngredient();
    			// Each row object is built only from the positional Vector, so the Vector must
    			// follow selectSQL's column order.
    			row.create(currentRow);
    			set.add(row);
    	   	}
    	}
    	if (set.size() > 0)
    		return set;
    	return null;			
    }
    
	/**
	 * Copies fields shallowly, including the isNewRow flag.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();		
	}
	
	/**
	 * Any index outside 0 to 4 gives null.
	 */
	protected Object getColumn(int aColumn)
	{
		if (aColumn == 0)		
			return this.dietCode;

		if (aColumn == 1)
			return this.ingredientCode;

		if (aColumn == 2)
			return this.amount;

		if (aColumn == 3)
			return this.unitCode;

		if (aColumn == 4)
			return this.basisCode;
			
		return null;
	}

		/** 
		we need a way to partition "new" rows from "read" rows, and this can
		do so.
		*/

	boolean isNew()
	{
		return isNewRow;
	}

	/**
	 * The value is cast by column, so a wrong type throws ClassCastException. A null code leaves
	 * the field unchanged and returns false, while a null amount is stored and returns true.
	 */
	boolean setColumn(int aColumn, Object value)
	{
		if (aColumn == 0)
			return setDietCode((String) value);

		if (aColumn == 1)
			return setIngredientCode((String) value);

		if (aColumn == 2)
			return setAmount((Double) value);

		if (aColumn == 3)
			return setUnitCode((String) value);

		if (aColumn == 4)
			return setBasisCode((String) value);
			
		return false;
	}

		/** 
		we need a way to partition "new" rows from "read" rows, and this can
		do so.
		*/
	
	void setNew(boolean isNew)
	{
		isNewRow = isNew;
	}

	public boolean insert()
	{
		// amount must not be null here, since doubleValue is called on it and only SQLException is
		// caught.
		try (PreparedStatement psql = Common.getConnection().
				prepareStatement(insertSQL))
		{
			
			psql.setString(1,dietCode);
			psql.setString(2,ingredientCode);
			psql.setDouble(3,amount.doubleValue());
			psql.setString(4,unitCode);
			psql.setString(5,basisCode);
			// On SQLException the error is logged and false is returned; try-with-resources closes
			// the statement either way.
			psql.executeUpdate();
		}
		catch (SQLException sexx)
		{
			logger.error(sexx);
			return false;
		}	
		return true;
	}

	public boolean update()
	{
		// A row marked new is inserted instead of updated; isNewRow is not reset here, so a later
		// call inserts again unless setNew(false) is called.
		if (isNewRow)
			return insert();
			
		try (PreparedStatement psql = Common.getConnection().
				prepareStatement(updateSQL))
		{
			
			psql.setDouble(1,amount.doubleValue());
			psql.setString(2,unitCode);
			psql.setString(3,basisCode);
			psql.setString(4,dietCode);
			psql.setString(5,ingredientCode);
			psql.executeUpdate();
		}
		catch (SQLException sexx)
		{
			logger.error(sexx);
			return false;
		}	
		return true;
	}

	protected boolean delete()
	{
		// Removes the single row matching this object's two key values.
		try (PreparedStatement psql = 
				Common.getConnection().prepareStatement(deleteSQL))
		{
			
			psql.setString(1,dietCode);
			psql.setString(2,ingredientCode);
			psql.executeUpdate();
		}
		catch (SQLException sexx)
		{
			logger.error(sexx);
			return false;
		}
		return true;
	}

	/**
	 * A null in a code column leaves that field null on the fresh object, which is expected for
	 * the nullable basis_code.
	 */
	private void create(Vector currentRow)
	{
		setDietCode((String) currentRow.elementAt(0));
		
		setIngredientCode((String) currentRow.elementAt(1));
			
		setAmount((Number) currentRow.elementAt(2));
			
		setUnitCode((String) currentRow.elementAt(3));
			
		setBasisCode((String) currentRow.elementAt(4));		
	}

	/**
	 * Accepts any Number the driver returns for the decimal(16,4) column, such as a BigDecimal
	 * 12.3456, and stores it as the Double nearest 12.3456; it always returns true.
	 */
	private boolean setAmount(Number value)
	{
		if (value != null)
			amount = new Double(value.doubleValue());
		else
			amount = null;	
		return true;
	}

	private boolean setIngredientCode(String code)
	{
		if (code != null)
		{
			ingredientCode = code.trim();
			return true;
		}
		return false;
	}

	private boolean setDietCode(String code)
	{
		if (code != null)
		{
			dietCode = code.trim();
			return true;
		}
		return false;
	}

	private boolean setUnitCode(String code)
	{
		if (code != null)
		{
			unitCode = code.trim();
			return true;
		}
		return false;
	}

	/**
	 * A null basis is refused with false and the previous value is kept.
	 */
	private boolean setBasisCode(String code)
	{
		if (code != null)
		{
			basisCode = code.trim();
			return true;
		}
		return false;
	}

	public Double getAmount()
	{
		return this.amount;
	}
	
	public String getBasisCode()
	{	
		return this.basisCode;
	}

	public String getIngredientCode()
	{
		return this.ingredientCode;
	}

	public String getUnitCode()
	{
		return this.unitCode;
	}
}
