/*
 * Holds one category row and reads or writes it with SQL built by string concatenation, escaping
 * text values through quote. select fills the fields from the database by code. insert, update and
 * delete act on the current field values and report success as the boolean from Common.executeSQL.
 */
package org.bratezo.flotsam.dbms;

import java.util.Vector;

import org.bratezo.util.SQLWrapper;

public class Category implements Cloneable {
  private String     categoryCode   = null;
  private String     description    = null;
  private Integer    sortOrder      = null;
  protected SQLWrapper query        = new SQLWrapper();  

  private boolean  DEBUG = true;
  
  public Category(){
  }
  public void setCategoryCode(String code){
    categoryCode = code;
  }
  public String getCategoryCode(){
    return categoryCode;
  }
  public void setDescription(String desc){
    description = desc;
  }
  public String getDescription(){
    return description;
  }
  public void setSortOrder(int order) {
    sortOrder = new Integer(order);
  }
  public void setSortOrder(Integer order) {
    sortOrder = order;
  }
  public Integer getSortOrder() {
	return sortOrder;
  }
  // Doubles single quotes so a value can be placed inside an SQL string literal.
  private static String quote(String value) {
    // For example, it's becomes it''s, which the database reads back as it's.
    return value.replace("'", "''");
  }
  public boolean select(String code){
	String sql = "select category_code,description,sort_order from category where category_code = '"+quote(code.trim())+"'";
	if (DEBUG){System.out.println(sql);}
	query.executeQuery(sql);
	Vector data = query.getData();
	if (data==null) {
	  return false;
	}
	// When several rows match, only the first is loaded.
	Vector row = (Vector)data.elementAt(0);
	categoryCode  = (String)row.elementAt(0);
	description   = (String)row.elementAt(1);
	sortOrder     = (Integer)row.elementAt(2);
	return true;
  }
  public boolean delete(){
    String sql = "delete from category where category_code = '"+quote(categoryCode.trim())+"'";
    if (DEBUG){System.out.println(sql);}
    return Common.executeSQL(sql);
  }
  public boolean insert(){
    // categoryCode and description must be non-null because both are trimmed; sortOrder is written
    // unquoted, so 3 appears as 3 and a null sort order as the SQL keyword null.
    String sql =     "insert into category(category_code,description,sort_order) values ('"
                     +quote(categoryCode.trim())+"',"
                     +"'"+quote(description.trim())+"',"
                     + sortOrder+")";
    if (DEBUG){System.out.println(sql);}
    return Common.executeSQL(sql);
  }
  public boolean update() {
    String sql = "update category set description = '"
                 + quote(description.trim())+"'"+","
                 +" sort_order = "+ sortOrder
                 +" where category_Code = "
                 +"'"+ quote(categoryCode.trim())+"'";
    if (DEBUG){System.out.println(sql);}
    return Common.executeSQL(sql);
  }
  /**
   * Column order matches the table model: 0 is the code, 1 the description and 2 the sort order;
   * any other index gives null.
   */
  public Object getColumn(int col){
	if (col==0) {
		return categoryCode;
	} else if (col==1) {
		return description;
	} else if (col==2) {
		return sortOrder;
	}
	return null;
  }
 public Object clone() throws CloneNotSupportedException  {
	  // Object.clone makes a shallow copy, so a clone shares this object's SQLWrapper and field
	  // values.
	  return super.clone();
 }
}
