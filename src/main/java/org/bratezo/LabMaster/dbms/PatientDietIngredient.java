/*
 * Maps one row of pat_diet_ingred, an ingredient amount with its unit and basis codes, and
 * supplies the SQL and column metadata for a table model. Rows are keyed by seq_num together with
 * ingredient_code, and selectDataForPatientDiet loads the ingredients that share one seq_num and
 * patient ID. Static selects run through the shared SQLWrapper and build instances with create,
 * while insert, update and delete use prepared statements on Common's connection. update() inserts
 * a row still flagged new, and a successful insert clears that flag so the next save issues an
 * UPDATE.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

public class PatientDietIngredient implements Cloneable 
{
	private static Logger logger = Logger.getLogger(PatientDietIngredient.class.getName());       
    /**
     * Shared wrapper; each select calls setConnection, executeQuery and getData in that order.
     */
    protected static SQLWrapper query = new SQLWrapper();
    private boolean DEBUG = true;

    //row data
    private boolean     isNewRow = false;
    private Long        sequenceNumber;
    private String     patientID;
	private String     ingredientCode;
	private Double     amount;
	private String     unitCode; 
	private String     basisCode;

	/**
	 * Positions 0 to 5 must match columnTypes, getColumn and setColumn.
	 */
	private static String [] columnNames =
	new String [] {"Seq. Num", "Patient ID", "Ingred. Code", "Amount", "Units", "Basis"};
   
	private static Class    [] columnTypes = {Long.class, String.class, String.class, Double.class, String.class, String.class};
	
	private static  String selectSQL = "select seq_num,\n" 
	+" patient_id,\n" 
	+" ingredient_code,\n" 
	+" amount,\n" 
	+" unit_code,\n" 
	+" basis_code\n" 
	+" from pat_diet_ingred"; 
	private static String defaultSortOrder = " order by patient_id, ingredient_code";
	
	/**
	 * The composite key lets one seq_num carry several ingredients, each code at most once.
	 */
	private static  String [] createTableSQL = {"create table pat_diet_ingred \n" 
	+"  (\n" 
	+"seq_num integer not null ,\n" 
	+"patient_id char(10) not null ,\n" 
	+"ingredient_code char(10) not null ,\n" 
	+"amount decimal(16,4) not null ,\n" 
	+"unit_code char(10) not null ,\n" 
	+"basis_code char(10) not null ,\n" 
	+"primary key (seq_num,ingredient_code)\n" 
	+"  )\n"};

	private static  String insertSQL = "insert into pat_diet_ingred(seq_num,\n" 
	+"patient_id,\n" 
	+"ingredient_code,\n" 
	+"amount,\n" 
	+"unit_code,\n" 
	+"basis_code\n" 
	+") values (?,?,?,?,?,?)"; 
	
	/**
	 * seq_num and ingredient_code only locate the row, so if ingredientCode changed on a stored
	 * row, the update addresses the row with the new code, not the old one.
	 */
	private static  String updateSQL = "update pat_diet_ingred set" 
	+" patient_id = ?,\n" 
	+"amount = ?,\n" 
	+"unit_code = ?,\n" 
	+"basis_code = ?\n" 
	+" where seq_num = ?\n" 
	+" and ingredient_code = ?\n";

	/**
	 * Both key columns are needed, since seq_num alone would match every ingredient stored under
	 * it.
	 */
	private static  String deleteSQL = "delete from pat_diet_ingred "  
	+" where seq_num = ?\n" 
	+" and ingredient_code = ?\n"; 
	
	/**
	 * No sequence or index is created for this table.
	 */
	private static  String [] createIndexSQL = {};

	public static String[] getCreateTableSQL() {    
        return createTableSQL;
    }

    public static String[] getCreateIndexSQL() {    
        return createIndexSQL;
    }
    
    public static String getInsertSQL() {    
        return insertSQL;
    }
    public static String getSelectSQL() {    
        return selectSQL;
    }

    public static String getTableName()    { return "PAT_DIET_INGRED";  
    }

    /**
     * 
     * @param column position
     * @return Column name
     */
    public static String getColumnName(int column)
    {
    	// Indexes at or past the end log and return an empty name, while negative ones throw.
    	if (column >= columnNames.length)
    	{
    		logger.error("getColumnName: " + column + " outside col count!");
    		return "";
    	}
    	else
    	{
    		if (columnNames[column] != null)
    		{
    			return columnNames[column];
    		}
    		else
    			return "";
    	}
    }
    
    /**
     * 
     * @param column position
     * @return Column type
     */
    public static Class getColumnClass (int column)  { return columnTypes[column]; }

    public static int getColumnCount()
    {
    	return columnNames.length;
    }

    protected static ArrayList<PatientDietIngredient> selectDataForPatientDiet(
    		String patientID, Long seqNum)
    {	

    	// seqNum is written in as a number, so a null gives seq_num = null, which matches no row;
    	// the patient ID is trimmed and its single quotes doubled.
    	String SQL = selectSQL+" where seq_num = "+ seqNum +" and patient_id = "+"'"+patientID.trim().replace("'", "''")+"'"+defaultSortOrder;
     	return doSelect(SQL);
	}
    
    public static ArrayList<PatientDietIngredient> selectAll()
    {   return doSelect(selectSQL+defaultSortOrder); }

    /**
     * Returns null rather than an empty list when no row matched.
     */
    private static ArrayList<PatientDietIngredient> doSelect(String SQL)
    {
    	ArrayList<PatientDietIngredient> set = new ArrayList<PatientDietIngredient>();
		logger.debug("Executing "+SQL);
    	query.setConnection(Common.getConnection());
    	query.executeQuery(SQL);
        Vector dataSet = query.getData();
    	if (dataSet!=null)
        {

    			for (int i=0;i<dataSet.size();i++)
    			{
    				Vector currentRow = (Vector)dataSet.elementAt(i);
    				PatientDietIngredient row = new PatientDietIngredient();
    				row.create(currentRow);
    				set.add(row);
    			}
        }
    	if (set.size()>0)
    		return set;
    	else
    		return null;
    	}
    /**
     * Can make a copy of an exiting record
     */

    public Object clone() throws CloneNotSupportedException {
    	// Shallow copy of all fields.
    	return super.clone();
    }
    protected Object getColumn(int aColumn) {
    	if (aColumn == 0)
    		return sequenceNumber;
    	else if (aColumn == 1)
    		return patientID;
    	else if (aColumn == 2)
    		return ingredientCode;
    	else if (aColumn == 3)
    		return amount;
    	else if (aColumn == 4)
    		return unitCode;
    	else if (aColumn == 5)
    		return basisCode;
    	else
    		return null;
    }
    protected boolean delete() {
    	try (PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL))
        {
            psql.setLong(1, sequenceNumber);
            psql.setString(2, ingredientCode);

            psql.executeUpdate();
    		return true;
        }
        catch (SQLException sexx)
        {
            logger.error(sexx);
            return false;
        }
    }

    boolean isNew() {
    	return isNewRow;
    }
    /**
     * The value for column 3 must be a Double, and the other columns take a Number or a String; a
     * wrong type throws ClassCastException.
     */
    boolean setColumn(int aColumn, Object value) {

    	if (aColumn == 0)
    		return setSequenceNumber((Number)value);
    	else if (aColumn == 1)
    		return setPatientID((String)value);
    	else if (aColumn == 2)
    		return setIngredientCode((String)value);
    	else if (aColumn == 3)
    		return setAmount((Double)value);
    	else if (aColumn == 4)
    		return setUnitCode ((String)value);
    	else if (aColumn == 5)
    		return setBasisCode((String)value);
    	else
    		return false;
    }

    public void setNew(boolean newRow) { isNewRow = newRow; 
    }
    
    /**
     * Insert this row
     */

    public boolean insert() {
    	try (PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL))
        {
            psql.setLong(1, sequenceNumber);
            psql.setString(2, patientID);
            psql.setString(3, ingredientCode);
            psql.setDouble(4, amount);
            psql.setString(5, unitCode);
            psql.setString(6, basisCode);

    		psql.executeUpdate();
    		// The flag is cleared only after the statement succeeds, so a failed insert is tried
    		// again as an insert on the next update().
    		isNewRow = false;
    		return true;
        }
        catch (SQLException sexx)
        {
            logger.error(sexx);
            return false;
        }
    }

    public boolean update() {
        if (isNewRow)
        	return insert();
        //else fall through to update existing row
          try (PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL))
        {
            // Parameters follow updateSQL: the four data columns first, then the two key columns.
            psql.setString(1, patientID);
            psql.setDouble(2,amount);
            psql.setString(3, unitCode.trim());
            psql.setString(4, basisCode);
            psql.setLong(5, sequenceNumber);
            psql.setString(6, ingredientCode);

    		psql.executeUpdate();
    		return true;
        }
        catch (SQLException sexx)
        {
            logger.error(sexx);
            return false;
        }    }
    
    /**
     * Create a row from the SQLWrapper Vector
     * @param currentRow
     */
    private void create(Vector currentRow)
    {
    	// Goes through the same setters as edits, so the loaded text is trimmed.
    	setSequenceNumber((Number)currentRow.elementAt(0));
    	setPatientID((String)currentRow.elementAt(1));
    	setIngredientCode((String)currentRow.elementAt(2));
    	// The decimal column may arrive as any Number, e.g. a BigDecimal 12.5000, which setAmount
    	// stores as the Double 12.5.
    	setAmount((Number)currentRow.elementAt(3));
    	setUnitCode((String)currentRow.elementAt(4));
    	setBasisCode ((String)currentRow.elementAt(5));		
    }
    /**
     * 
     * @param val the amount to set
     */
    public boolean setAmount(Number val) {
    	// A null amount is accepted and clears the value, so unlike the code setters this never
    	// reports failure.
    	if (val != null)
    		amount = val.doubleValue();
    	else
    		amount = null;
    	return true;
    }
    /**
     * @param value the IngredientCode to set
     */
    public boolean setIngredientCode(String value) {
    	if (value != null)
    	{
    		ingredientCode = value.trim();
    		return true;
    	}
    	else
    		return false;
    }
    
    /**
     * @param seqNum the sequence number to set
     */
    public boolean setSequenceNumber (Number seqNum) {
    	// Any Number is stored as its long value; null is refused and keeps the old key.
    	if (seqNum != null)
    	{
    		sequenceNumber = seqNum.longValue();
    		return true;
    	}
    	else
    		return false;
    }
	
    /**
     * @param value the unit code to set
     */
    public boolean setUnitCode(String value) {
    	if (value != null)
    	{
    		unitCode = value.trim();;
    		return true;
    	}
    	else
    		return false;
    }
    /**
     * @param value the basis code to set
     */
    public boolean setBasisCode(String value) {
    	if (value != null)
    	{
    		basisCode = value.trim();
    		return true;
    	}
    	else
    		return false;
    }
    /**
     * @param value the patientID to set
     */
    public boolean setPatientID(String value) {
    	// Null keeps the previous ID yet still returns true, so setColumn reports success.
    	if (value != null)
    	{
    		patientID = value.trim();;
    		return true;
    	}
    	else
    		return true;
    }
}
