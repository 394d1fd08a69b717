/*
 * Represents one row of the `qualvals` table: a test ID, twelve nullable numeric values and two
 * control codes. `select` runs a query keyed on the test ID and fills the fields from the first
 * row through `create`. `insert` and `update` first run `validateData` against `boundValue`, then
 * build SQL with values inlined through `SQL_Encode` and `SQL_GetVal`, and run it via
 * `Common.executeSQL`. On failure, the reason is kept for `getLastErrorMessage`. The "WithPrefix"
 * getters turn values and control codes into labels built from `SystemParameters` prefixes.
 */
package org.bratezo.LabMaster.dbms;

import java.text.DecimalFormat;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.SQLWrapper;

/**
 * the object that fetches and manages the quality and standard values data from the table
 */
public class QualityValues implements Cloneable {

  /**
   * Every generated SQL statement is written to this logger at debug level before it runs.
   */
  static private Logger logger = Logger.getLogger(QualityValues.class.getName());

  /**
   * The key used in the where clause of `update`, `delete` and `select`.
   */
  private String testID = null;
  /**
   * A null here means no value and is written to the database as SQL NULL.
   */
  private Double qc1 = null;
  private Double qc2 = null;
  private Double qc3 = null;
  private Double qc4 = null;
  private Double qc5 = null;
  private Double qc6 = null;
  private Double qc7 = null;
  private Double qc8 = null;
  private Double qc9 = null;
  private Double qc10 = null;
  private Double qc11 = null;
  private Double qc12 = null;
  /**
   * Stored as given; trimming happens when it is read and when it is encoded for SQL.
   */
  private String control1 = null;
  private String control2 = null;

  /**
   * Used only by `select`. A shallow clone shares this wrapper with the original.
   */
  protected SQLWrapper query = new SQLWrapper(Common.getConnection());

  /**
   * Set true only when `select` loaded a row, and false when the query returned no data.
   */
  private boolean isDatabaseSelection = false;
  /**
   * Formats with one decimal place and no forced integer digit. For example, 12.34 becomes "12.3"
   * and 0.5 becomes ".5".
   */
  private DecimalFormat numberFormatter = new DecimalFormat("#####.0");

  /**
   * Empty after a successful validation; otherwise it holds the validation text or the database
   * exception message.
   */
  private String lastErrorMessage = "";
  public static Double baseValue = new Double(0.0);
  /**
   * The upper limit checked by `validateData`. It is public and static, so changing it affects
   * every instance; there is no lower limit check.
   */
  public static Double boundValue = new Double(9999.9);

  public QualityValues() {
  }

  public static void main(String[] args) {
    QualityValues standard = new QualityValues();
  }

  /**
   * Accepts any `Number`, such as an `Integer` or `BigDecimal` from a query row, and stores its
   * double value; null clears the slot. The other eleven setters work the same way.
   */
  public void setStd_1(Number val) {
    if (val == null) qc1 = null;
    else qc1 = new Double(val.doubleValue());
  }

  public void setStd_2(Number val) {
    if (val == null) qc2 = null;
    else qc2 = new Double(val.doubleValue());
  }

  public void setStd_3(Number val) {
    if (val == null) qc3 = null;
    else qc3 = new Double(val.doubleValue());
  }

  public void setStd_4(Number val) {
    if (val == null) qc4 = null;
    else qc4 = new Double(val.doubleValue());
  }

  public void setStd_5(Number val) {
    if (val == null) qc5 = null;
    else qc5 = new Double(val.doubleValue());
  }

  public void setStd_6(Number val) {
    if (val == null) qc6 = null;
    else qc6 = new Double(val.doubleValue());
  }

  public void setStd_7(Number val) {
    if (val == null) qc7 = null;
    else qc7 = new Double(val.doubleValue());
  }

  public void setStd_8(Number val) {
    if (val == null) qc8 = null;
    else qc8 = new Double(val.doubleValue());
  }

  public void setStd_9(Number val) {
    if (val == null) qc9 = null;
    else qc9 = new Double(val.doubleValue());
  }

  public void setStd_10(Number val) {
    if (val == null) qc10 = null;
    else qc10 = new Double(val.doubleValue());
  }

  public void setStd_11(Number val) {
    if (val == null) qc11 = null;
    else qc11 = new Double(val.doubleValue());
  }

  public void setStd_12(Number val) {
    if (val == null) qc12 = null;
    else qc12 = new Double(val.doubleValue());
  }

  public void setControl_A(String s) {
    control1 = s;
  }

  public String getControl_A() {
    if (control1 == null) return null;
    return control1.trim();
  }    

  /**
   * Joins the QC prefix, "A_" and the trimmed code. A code of "L1  " gives the prefix followed by
   * "A_L1". A null code gives null.
   */
  public String getControl_AWithPrefix() {
    if (control1 == null) return null;
    return(SystemParameters.getSampleQCPrefix() + "A_" + control1.trim());
  }

  public void setControl_B(String s) {
    control2 = s;
  }

  public String getControl_B() {
    if (control2 == null) return null;
    return control2.trim();
  }    

  public String getControl_BWithPrefix() {
    if (control2 == null) return null;
    return(SystemParameters.getSampleQCPrefix() + "B_" + control2.trim());
  }

  public void setTestCode(String test) {
    testID = test;
  }

  public String getTestCode() {
    return testID;
  }

  /**
   * Joins the standards prefix, the slot number, "_" and the formatted value. For example, qc1 =
   * 12.34 gives the prefix followed by "1_12.3". An empty slot returns null, so callers can skip
   * it.
   */
  public String getStd_1WithPrefix() {
    if (qc1 == null) return null;
    return(SystemParameters.getSampleStandardsPrefix() + "1_" + numberFormatter.format(qc1));
  }

  public String getStd_2WithPrefix() {
    if (qc2 == null) return null;
    return(SystemParameters.getSampleStandardsPrefix() + "2_" + numberFormatter.format(qc2));
  }

  public String getStd_3WithPrefix() {
    if (qc3 == null) return null;
    return(SystemParameters.getSampleStandardsPrefix() + "3_" + numberFormatter.format(qc3));
  }

  public String getStd_4WithPrefix() {
    if (qc4 == null) return null;
    return(SystemParameters.getSampleStandardsPrefix() + "4_" + numberFormatter.format(qc4));
  }

  public String getStd_5WithPrefix() {
    if (qc5 == null) return null;
    return(SystemParameters.getSampleStandardsPrefix() + "5_" + numberFormatter.format(qc5));
  }

  public String getStd_6WithPrefix() {
    if (qc6 == null) return null;
    return(SystemParameters.getSampleStandardsPrefix() + "6_" + numberFormatter.format(qc6));
  }

  public String getStd_7WithPrefix() {
    if (qc7 == null) return null;
    return(SystemParameters.getSampleStandardsPrefix() + "7_" + numberFormatter.format(qc7));
  }

  public String getStd_8WithPrefix() {
    if (qc8 == null) return null;
    return(SystemParameters.getSampleStandardsPrefix() + "8_" + numberFormatter.format(qc8));
  }

  public String getStd_9WithPrefix() {
    if (qc9 == null) return null;
    return(SystemParameters.getSampleStandardsPrefix() + "9_" + numberFormatter.format(qc9));
  }

  public String getStd_10WithPrefix() {
    if (qc10 == null) return null;
    return(SystemParameters.getSampleStandardsPrefix() + "10_" + numberFormatter.format(qc10));
  }

  public String getStd_11WithPrefix() {
    if (qc11 == null) return null;
    return(SystemParameters.getSampleStandardsPrefix() + "11_" + numberFormatter.format(qc11));
  }

  public String getStd_12WithPrefix() {
    if (qc12 == null) return null;
    return(SystemParameters.getSampleStandardsPrefix() + "12_" + numberFormatter.format(qc12));
  }

  public Double getStd_1() {
    return qc1;
  }

  public Double getStd_2() {
    return qc2;
  }

  public Double getStd_3() {
    return qc3;
  }

  public Double getStd_4() {
    return qc4;
  }

  public Double getStd_5() {
    return qc5;
  }

  public Double getStd_6() {
    return qc6;
  }

  public Double getStd_7() {
    return qc7;
  }

  public Double getStd_8() {
    return qc8;
  }

  public Double getStd_9() {
    return qc9;
  }

  public Double getStd_10() {
    return qc10;
  }

  public Double getStd_11() {
    return qc11;
  }

  public Double getStd_12() {
    return qc12;
  }

  /**
   * Expects a row in select column order with at least 15 elements. Element 0 and elements 13–14
   * must be String or null, and 1–12 must be Number or null; otherwise a `ClassCastException` is
   * thrown.
   */
  public void create(Vector currentRow) {
    setTestCode((String)currentRow.elementAt(0));
    setStd_1((Number)currentRow.elementAt(1));
    setStd_2((Number)currentRow.elementAt(2));
    setStd_3((Number)currentRow.elementAt(3));
    setStd_4((Number)currentRow.elementAt(4));
    setStd_5((Number)currentRow.elementAt(5));
    setStd_6((Number)currentRow.elementAt(6));
    setStd_7((Number)currentRow.elementAt(7));
    setStd_8((Number)currentRow.elementAt(8));
    setStd_9((Number)currentRow.elementAt(9));
    setStd_10((Number)currentRow.elementAt(10));
    setStd_11((Number)currentRow.elementAt(11));
    setStd_12((Number)currentRow.elementAt(12));
    setControl_A((String)currentRow.elementAt(13));
    setControl_B((String)currentRow.elementAt(14));
  }

  /**
   * Stops with false before any SQL if a value is over the limit, leaving the reason in
   * `lastErrorMessage`. Values are inlined as literals rather than bound as parameters.
   */
  public boolean insert() {
    if (!validateData()) return false;
    String sql = "insert into qualvals("+
                 " test_id "+","+
                 " qc1 "+","+
                 " qc2 "+","+
                 " qc3 "+","+
                 " qc4 "+","+
                 " qc5 "+","+
                 " qc6 "+","+
                 " qc7 "+","+
                 " qc8 "+","+
                 " qc9 "+","+
                 " qc10 "+","+
                 " qc11 "+","+
                 " qc12 "+","+
                 " cont1 "+","+
                 " cont2 "+") values ("+
                 SQL_Encode(testID)+" , "+
                 SQL_GetVal(qc1)+" , "+
                 SQL_GetVal(qc2)+" , "+
                 SQL_GetVal(qc3)+" , "+
                 SQL_GetVal(qc4)+" , "+
                 SQL_GetVal(qc5)+" , "+
                 SQL_GetVal(qc6)+" , "+
                 SQL_GetVal(qc7)+" , "+
                 SQL_GetVal(qc8)+" , "+
                 SQL_GetVal(qc9)+" , "+
                 SQL_GetVal(qc10)+" , "+
                 SQL_GetVal(qc11)+" , "+
                 SQL_GetVal(qc12)+" , "+
                 SQL_Encode(control1)+" , "+
                 SQL_Encode(control2)+")";
    logger.debug("insert: executing '"+sql+"'");
    boolean ok = Common.executeSQL(sql);
    // `Common.executeSQL` reports failure only as false, so the message is taken from the
    // exception `Common` kept.
    if (!ok) lastErrorMessage = Common.getSQLException().getMessage();
    return ok;
  }

  // method to make sure the data has acceptable ranges
  private boolean validateData() {
    // Checks `qc1` through `qc12` in order and reports only the first one over the limit. Equality
    // passes: 9999.9 is accepted and 10000.0 is rejected. Null slots are skipped.
    double maxVal = boundValue.doubleValue();
    if (qc1 != null && qc1.doubleValue() > maxVal) {
      lastErrorMessage = "Your QC1 value exceeds the allowable limit of "+maxVal;
      return false;
    }
    if (qc2 != null && qc2.doubleValue() > maxVal) {
      lastErrorMessage = "Your QC2 value exceeds the allowable limit of "+maxVal;
      return false;
    }
    if (qc3 != null && qc3.doubleValue() > maxVal) {
      lastErrorMessage = "Your QC3 value exceeds the allowable limit of "+maxVal;
      return false;
    }
    if (qc4 != null && qc4.doubleValue() > maxVal) {
      lastErrorMessage = "Your QC4 value exceeds the allowable limit of "+maxVal;
      return false;
    }
    if (qc5 != null && qc5.doubleValue() > maxVal) {
      lastErrorMessage = "Your QC5 value exceeds the allowable limit of "+maxVal;
      return false;
    }
    if (qc6 != null && qc6.doubleValue() > maxVal) {
      lastErrorMessage = "Your QC6 value exceeds the allowable limit of "+maxVal;
      return false;
    }
    if (qc7 != null && qc7.doubleValue() > maxVal) {
      lastErrorMessage = "Your QC7 value exceeds the allowable limit of "+maxVal;
      return false;
    }
    if (qc8 != null && qc8.doubleValue() > maxVal) {
      lastErrorMessage = "Your QC8 value exceeds the allowable limit of "+maxVal;
      return false;
    }
    if (qc9 != null && qc9.doubleValue() > maxVal) {
      lastErrorMessage = "Your QC9 value exceeds the allowable limit of "+maxVal;
      return false;
    }
    if (qc10 != null && qc10.doubleValue() > maxVal) {
      lastErrorMessage = "Your QC10 value exceeds the allowable limit of "+maxVal;
      return false;
    }
    if (qc11 != null && qc11.doubleValue() > maxVal) {
      lastErrorMessage = "Your QC11 value exceeds the allowable limit of "+maxVal;
      return false;
    }
    if (qc12 != null && qc12.doubleValue() > maxVal) {
      lastErrorMessage = "Your QC12 value exceeds the allowable limit of "+maxVal;
      return false;
    }
    // Cleared so that a message from an earlier failed attempt does not remain after a successful
    // check.
    lastErrorMessage = "";
    return true;
  }

  public String getLastErrorMessage() {
    return lastErrorMessage;
  }

  public boolean update() {
    if (!validateData()) return false;
    // Every value and control column is overwritten, so a null field clears the stored value; only
    // `test_id` is left unchanged.
    String sql = "update qualvals set "+
                 "qc1 = "+SQL_GetVal(qc1)+","+
                 " qc2 = "+SQL_GetVal(qc2)+","+
                 " qc3 = "+SQL_GetVal(qc3)+","+
                 " qc4 = "+SQL_GetVal(qc4)+","+
                 " qc5 = "+SQL_GetVal(qc5)+","+
                 " qc6 = "+SQL_GetVal(qc6)+","+
                 " qc7 = "+SQL_GetVal(qc7)+","+
                 " qc8 = "+SQL_GetVal(qc8)+","+
                 " qc9 = "+SQL_GetVal(qc9)+","+
                 " qc10 = "+SQL_GetVal(qc10)+","+
                 " qc11 = "+SQL_GetVal(qc11)+","+
                 " qc12 = "+SQL_GetVal(qc12)+","+
                 " cont1 = "+SQL_Encode(control1)+","+
                 " cont2 = "+SQL_Encode(control2)+
                 " where test_id = "+SQL_Encode(testID);
    logger.debug("update: executing '"+sql+"'");
    boolean ok = Common.executeSQL(sql);
    if (!ok) lastErrorMessage = Common.getSQLException().getMessage();
    return ok;
  }

  /**
   * Unlike `insert` and `update`, this neither validates nor updates `lastErrorMessage` on
   * failure.
   */
  public boolean delete() {
    String sql = "delete from qualvals where test_id = "+SQL_Encode(testID);
    logger.debug("delete: executing '"+sql+"'");
    return Common.executeSQL(sql);
  }

  public boolean select() {
    String sql = "select test_id "+","+
                 " qc1 "+","+
                 " qc2 "+","+
                 " qc3 "+","+
                 " qc4 "+","+
                 " qc5 "+","+
                 " qc6 "+","+
                 " qc7 "+","+
                 " qc8 "+","+
                 " qc9 "+","+
                 " qc10 "+","+
                 " qc11 "+","+
                 " qc12 "+","+
                 " cont1 "+","+
                 " cont2 "+
                 " from qualvals where test_id = "+SQL_Encode(testID);
    logger.debug("select: executing '"+sql+"'");
    // The result comes back as a Vector of row Vectors; null is taken to mean nothing was found.
    query.executeQuery(sql);
    Vector data = query.getData();
    if (data == null) {
      isDatabaseSelection = false;
      return false;
    }
    // Only the first row is used; the unique index on `test_id` allows at most one.
    Vector row = (Vector)data.elementAt(0);
    create(row);
    isDatabaseSelection = true;
    return true;
  }

  public boolean wasDatabaseSelection() {
    return isDatabaseSelection;
  }

  /**
   * The test code stays set to the argument even when no row is found.
   */
  public boolean select(String test) {
    setTestCode(test);
    return select();
  }

  // quote a string for SQL, doubling embedded single quotes
  public String SQL_Encode(String s) {
    // Null or blank input becomes an unquoted NULL. Other input is trimmed and quoted, so " ab'c "
    // becomes 'ab''c'.
    if (s == null || s.trim().length() == 0) return "NULL";
    else return "'"+s.trim().replace("'", "''")+"'";
  }

  /**
   * Uses `Double.toString`, so 12.5 becomes "12.5" and 0.0001 becomes "1.0E-4".
   */
  public String SQL_GetVal(Double d) {
    if (d == null) return "NULL";
    else return d.toString();
  }

  /**
   * `Object.clone` makes a shallow copy. The copy shares the SQL wrapper and the formatter with
   * the original, while its value fields can be reassigned independently.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
