/*
 * Holds one row of the classification table (code, description and sort order) and can load,
 * insert, update or delete that row by building SQL text. Text values are trimmed and
 * quote-escaped, while sort order is written as a bare number. With DEBUG on, as it is here, each
 * statement is printed before it runs.
 */
package org.bratezo.flotsam.dbms;

import java.util.Vector;

import org.bratezo.util.SQLWrapper;

/**
 * <p>Description: Representation of a Classification object on the database.</p>
 */

public class Classification implements Cloneable
{
  private String classificationCode = null;
  private String description = null;
  private Integer sortOrder = null;

	protected SQLWrapper query = new SQLWrapper();

	private boolean DEBUG = true;

  // Doubles single quotes so a value can sit inside a SQL string literal.
  private static String quoteSQL(String value)
  {
    return value.replace("'", "''");
  }

  public void setClassificationCode(String code)
  {
    classificationCode = code;
  }

  public String getClassificationCode()
  {
    return classificationCode;
  }

  public void setDescription(String desc)
  {
    description = desc;
  }

  public String getDescription()
  {
    return description;
  }

  /**
   * Boxes the int, so the field itself can still be null when no order has been set.
   */
  public void setSortOrder(int order)
  {
    sortOrder = new Integer(order);
  }

	public void setSortOrder(Integer order)
	{
		sortOrder = order;
	}

  public Integer getSortOrder()
  {
    return sortOrder;
  }

  /**
   * Returns false only when the query yields no data vector. Otherwise the first row overwrites
   * all three fields, and sort_order must come back as an Integer or the cast throws.
   */
  public boolean select(String code)
  {
    String sql = "select class_code,description,sort_order from classification " +
    "where class_code = " + "'" + quoteSQL(code.trim()) + "'";

		if(DEBUG) System.out.println(sql);
		query.executeQuery(sql);

		Vector data = query.getData();
		if (data == null)
			return false;

    Vector row = (Vector)data.elementAt(0);

    this.classificationCode = (String)row.elementAt(0);
    this.description = (String)row.elementAt(1);
    this.sortOrder = (Integer)row.elementAt(2);
    return true;
  }

  public boolean delete()
  {
    String sql = "delete from classification where class_code = " + "'" + quoteSQL(classificationCode.trim()) + "'";
		if(DEBUG) System.out.println(sql);
		return Common.executeSQL(sql);
  }

  /**
   * A null sortOrder is concatenated as the text null, which SQL stores as NULL. A null code or
   * description throws NullPointerException at trim.
   */
  public boolean insert()
  {
    String sql = "insert into classification(class_code,description,sort_order) " +
    "values (" + "'" + quoteSQL(classificationCode.trim()) + "'" + "," +
    "'" + quoteSQL(description.trim()) + "'" + "," +
    sortOrder + ")";

		if(DEBUG) System.out.println(sql);
		return Common.executeSQL(sql);
  }

  public boolean update()
  {
    String sql = "update classification set description = " + "'" + quoteSQL(description.trim()) + "'" + "," +
    " sort_order = " + sortOrder + " " +
    "where class_code = " + "'" + quoteSQL(classificationCode.trim()) + "'";

		if(DEBUG) System.out.println(sql);
		return Common.executeSQL(sql);
  }

  /**
   * Indexes follow the table columns: 0 is the code, 1 the description and 2 the sort order. Any
   * other index gives null.
   */
  public Object getColumn(int col)
  {
    if(col == 0)
      return classificationCode;
    else
      if(col == 1)
        return description;
      else
        if(col == 2)
          return sortOrder;
    return null;
  }

  /**
   * Object.clone copies the fields, so the clone shares the immutable String and Integer values
   * and the same SQLWrapper instance.
   */
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
