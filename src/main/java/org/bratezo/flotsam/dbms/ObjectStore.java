/*
 * Holds one objectstore row in fields and moves it to and from the database through an SQLWrapper
 * bound to the connection from Common. Setters fill the fields; insertFileReference writes them as
 * a new row, or as an update when a row with that name already exists, and reads the row's
 * object_id back by name. selectObjectData loads one row, by name or by id, into the fields
 * through queryObjectData. The getSQL helpers turn each field into an SQL literal or the bare
 * keyword null, trimming text and cutting fractional seconds from timestamps. loadFiles instead
 * inserts one row per directory entry with prepared statements and collects their ids.
 */
package org.bratezo.flotsam.dbms;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.StringTokenizer;
import java.util.Vector;

import org.bratezo.util.SQLWrapper;

public class ObjectStore
{

  /**
   * Every query in this class except those in loadFiles goes through this wrapper; loadFiles asks
   * Common for a connection itself.
   */
  protected SQLWrapper dbms = new SQLWrapper();

  /**
   * Cleared when a write succeeds and set to the wrapper's exception message when one fails;
   * getErrorMessage returns it.
   */
  protected String currentErrorMessage = "";
  protected boolean DEBUGMODE = true;
  protected boolean bulkLoadMode = true;
  /**
   * Filled by loadFiles with the ids found after each insert and emptied at the start of each
   * call.
   */
  Vector loadedObjectIDList = new Vector();

  // primary key
  protected int objectID;

  // Other fields

  protected String name;
  protected String description;
  protected String ObjectTypeCode;
  protected String ObjectSubCode; //use this for linking to other rudimentary
  // queryable tables, like doc subtypes
  protected String author;
  protected Timestamp creationTime;
  protected Timestamp referenceTime;
  protected Double latitude;
  protected Double longitude;
  protected String URLPath; // System PATH for creating or locating a sub-dir in a multi-dir situation
  protected String URLBase; // URL for this object in non-system mode


  public ObjectStore()
  {
    // The wrapper is given its connection here, before any insert, select or update can run.
    dbms.setConnection(Common.getConnection());

  }

  public static void main(String[] args)
  {
    // Only builds an instance, which binds the connection and does nothing more.
    new ObjectStore();
  }

  public void setURLBase(String base)
  {
    this.URLBase = base;
  }

  public void setURLPath(String path)
  {
    this.URLPath = path;
  }


  public void setName(String fileName)
  {
    this.name = fileName;
  }


  public void setObjectTypeCode(String type)
  {
    this.ObjectTypeCode = type;
  }

  public void setObjectSubCode(String code)
  {
    this.ObjectSubCode = code;
  }

  public void setAuthor(String who)
  {
    this.author = who;
  }

  /**
   * Text fields become empty strings, which the getSQL helpers write as null, while times and
   * coordinates become null and objectID goes to 0.
   */
  public void clearFields()
  {
    this.author = "";
    this.creationTime = null;
    this.description = "";
    this.latitude = null;
    this.longitude = null;
    this.name = "";
    this.ObjectTypeCode = "";
    this.ObjectSubCode = "";
    this.referenceTime = null;
    this.URLBase = "";
    this.URLPath = "";
    this.objectID = 0;
  }


  public void setLatitude(double lat)
  {
    this.latitude = new Double(lat);
  }

  public void setLatitude(Double lat)
  {
    this.latitude = lat;
  }

  /**
   * Used by queryObjectData when the driver returns a BigDecimal instead of a Double; the value
   * passes through doubleValue.
   */
  public void setLat(BigDecimal lat)
  {
    this.latitude = new Double(lat.doubleValue());
  }

  public void setLongitude(double lon)
  {
    this.longitude = new Double(lon);
  }

  public void setLongitude(Double lon)
  {
    this.longitude = lon;
  }

  public void setLong(BigDecimal lon)
  {
    this.longitude = new Double(lon.doubleValue());
  }


  public void setCreationTime(Timestamp t)
  {
    this.creationTime = t;
  }

  public void setReferenceTime(Timestamp t)
  {
    this.referenceTime = t;
  }

  public void setDescription(String desc)
  {
    this.description = desc;
  }

  /**
   * Looks up the name first: if any row has it, the first row's id is taken and that row is
   * overwritten through updateObjectData, so the name acts as the match key. Otherwise all twelve
   * columns are inserted and the row is re-selected by name to learn its id. Returns the
   * executeSQL result, and on failure the wrapper's exception message becomes the error message.
   */
  public boolean insertFileReference()
  {

    // A blank name yields name = null, which SQL never matches, so a nameless object always takes
    // the insert path.
    dbms.executeQuery("select object_id from objectstore where name = " + this.getSQLName());

    Vector existing = dbms.getData();

    // A null from getData is treated as no matching row.
    if (existing != null) // file already exists in System so do an update
    {
      Vector row = (Vector) existing.elementAt(0);
      objectID = ((Integer) row.elementAt(0)).intValue();
      // do an 'Update' command
      return this.updateObjectData(objectID);

    }

    // Each value is already a quoted literal or the bare keyword null from its getSQL helper, so
    // the column list and the order of helper calls must stay aligned; the key expression comes
    // from Common.getSerialKey.
    String sql = "insert into objectstore(object_id,name,description,object_type_code,object_subcode,author,created_at,reference_time,latitude,longitude,url_path,url_base)" +
            " values(" +
            Common.getSerialKey("objectstore") + "," +
            this.getSQLName() + "," +
            this.getSQLDescription() + "," +
            this.getSQLObjectTypeCode() + "," +
            this.getSQLObjectSubCode() + "," +
            this.getSQLAuthor() + "," +
            this.getSQLCreationTime() + "," +
            this.getSQLReferenceTime() + "," +
            this.getSQLLatitude() + "," +
            this.getSQLLongitude() + "," +
            this.getSQLURLPath() + "," +
            this.getSQLURLBase() +
            ")";

    if (DEBUGMODE) System.out.println(sql);

    boolean ok = dbms.executeSQL(sql);
    if (ok)
    {
      currentErrorMessage = "";
      // The new id is read back by name, so if several rows share the name, the first one returned
      // is taken.
      dbms.executeQuery("select object_id from objectstore where name = " + this.getSQLName());
      Vector fetched = dbms.getData();
      if (fetched != null)
      {
        Vector row = (Vector) fetched.elementAt(0);
        objectID = ((Integer) row.elementAt(0)).intValue();
      }
      else
      {
        System.out.println("ObjectStore: insertFileReference: Cannot re-select by name!");

      }
    }
    else
    {
      SQLException sqlErr = dbms.getException();
      if (sqlErr != null)
        currentErrorMessage = sqlErr.getMessage();
    }
    return ok;
  }

  /**
   * find an object by name of object
   *
   * @param objectName name of the object to look up
   *
   * @return If object is not found, returns null; if found, returns count
   * of number of rows loaded
   */
  public Integer selectObjectData(String objectName)
  {
    String query = "select object_id,name,description,object_type_code,object_subcode,author,"
            + "created_at,reference_time,latitude,longitude,url_path,url_base"
            + " from objectstore where name = " + toSQLString(objectName.trim());
    // The name is trimmed and quoted; the result is the row count, or null when nothing matched.
    return this.queryObjectData(query);
  }

  /**
   * find an object by object ID
   *
   * @param objectID int
   *
   * @return true if object was found and loaded, otherwise false
   */
  public boolean selectObjectData(int objectID)
  {
    String query = "select object_id,name,description,object_type_code,object_subcode,author,"
            + "created_at,reference_time,latitude,longitude,url_path,url_base"
            + " from objectstore where object_id = " + objectID;
    // True only for exactly one row; no row or several rows give false.
    Integer rows = this.queryObjectData(query);
    if (rows == null)
      return false;
    else if (rows.intValue() == 1)
      return true; //only 1 row found matching objectID
    else
      return false; // something weird has happened since objectID should be unique
  }

  /**
   * Runs the query, copies the first row into the fields by column position 0 to 11, and returns
   * the row count, or null when getData gives null. Both selectObjectData overloads must keep
   * their select lists in this order. Null text columns become empty strings, and null times and
   * coordinates become null; rows after the first are counted but not loaded.
   */
  private Integer queryObjectData(String query)
  {

    // use this routine because same selection goes through 2 paths

    currentErrorMessage = "";

    dbms.executeQuery(query);

    Vector data = dbms.getData(); //will be 1 row only if SELECT is by object_id

    if (data == null) //get data returned a null
      return null;

    if (data.size() > 1)
    {

    }

    Vector row = (Vector) data.elementAt(0);
    objectID = ((Integer) row.elementAt(0)).intValue();
    if (row.elementAt(1) == null)
      this.setName("");
    else
      this.setName((String) row.elementAt(1));
    if (row.elementAt(2) == null)
      this.setDescription("");
    else
      this.setDescription((String) row.elementAt(2));
    if (row.elementAt(3) == null)
      this.setObjectTypeCode("");
    else
      this.setObjectTypeCode((String) row.elementAt(3));
    if (row.elementAt(4) == null)
      this.setObjectSubCode("");
    else
      this.setObjectSubCode((String) row.elementAt(4));
    if (row.elementAt(5) == null)
      this.setAuthor("");
    else
      this.setAuthor((String) row.elementAt(5));
    if (row.elementAt(6) == null)
      this.setCreationTime(null);
    else
      this.setCreationTime((Timestamp) row.elementAt(6));
    if (row.elementAt(7) == null)
      this.setReferenceTime(null);
    else
      this.setReferenceTime((Timestamp) row.elementAt(7));
    if (row.elementAt(8) == null)
      this.setLatitude((Double) null);
    else
    {
      try
      {
        // The Double cast is tried first, and the BigDecimal path runs only when that cast throws.
        this.setLatitude((Double) row.elementAt(8));
      } catch (ClassCastException cce)
      {
        // remote database might return a BigDecimal for a Float
        this.setLat((BigDecimal) row.elementAt(8));
      }
    }
    if (row.elementAt(9) == null)
      this.setLongitude((Double) null);
    else
    {
      try
      {
        this.setLongitude((Double) row.elementAt(9));
      } catch (ClassCastException cce) // see above
      {
        this.setLong((BigDecimal) row.elementAt(9));
      }
    }
    if (row.elementAt(10) == null)
      this.setURLPath("");
    else
      this.setURLPath((String) row.elementAt(10));
    if (row.elementAt(11) == null)
      this.setURLBase("");
    else
      this.setURLBase((String) row.elementAt(11));

    // For example, two rows with the same name return 2, although only the first was loaded.
    return new Integer(data.size());
  }

  /**
   * Overwrites every column of the row chosen by the id parameter, not by the objectID field, with
   * the current fields, and blank text is written as null. The error message is handled the same
   * way as in insertFileReference.
   */
  public boolean updateObjectData(int objectID)
  {

    String sql =
            "update objectstore set name = " + this.getSQLName() + "," +
            "description = " + this.getSQLDescription() + "," +
            "object_type_code = " + this.getSQLObjectTypeCode() + "," +
            "object_subcode = " + this.getSQLObjectSubCode() + "," +
            "author = " + this.getSQLAuthor() + "," +
            "created_at = " + this.getSQLCreationTime() + "," +
            "reference_time = " + this.getSQLReferenceTime() + "," +
            "latitude = " + this.getSQLLatitude() + "," +
            "longitude = " + this.getSQLLongitude() + "," +
            "url_path = " + this.getSQLURLPath() + "," +
            "url_base = " + this.getSQLURLBase() +
            " where " +
            "object_id = " + objectID;

    if (DEBUGMODE) System.out.println(sql);

    boolean ok = dbms.executeSQL(sql);
    if (ok)
    {
      currentErrorMessage = "";
    }
    else
    {
      SQLException sqlErr = dbms.getException();
      if (sqlErr != null)
        currentErrorMessage = sqlErr.getMessage();
    }
    return ok;
  }

  public String getErrorMessage()
  {
    return currentErrorMessage;
  }

  public int getObjectID()
  {
    return objectID;
  }

  public Vector getLoadedIDList()

  {
    return loadedObjectIDList;
  }

  // quotes a value as an SQL string literal, doubling any embedded quotes
  private static String toSQLString(String value)
  {
    // For example, O'Neil becomes 'O''Neil'.
    return "'" + value.replace("'", "''") + "'";
  }

  /**
   * Null or blank text maps to the unquoted keyword null.
   */
  private String getSQLAuthor()
  {
    // Trims before quoting, so " abc " is stored as 'abc'.
    if (author == null || author.trim().equals(""))
      return "null";
    else
      return toSQLString(author.trim());
  }

  public String getAuthor()
  {
    // Gives the author with surrounding spaces removed.
    if (author.trim().equals(""))
      return "";
    else
      return author.trim();
  }


  /**
   * Timestamp.toString always has a dot before the fractional seconds, so splitting at '.' yields
   * two tokens and the fraction is dropped: a time ending 12:30:45.0 is written ending 12:30:45,
   * inside single quotes for the database to parse.
   */
  private String getSQLCreationTime()
  {
    if (creationTime == null)
      return "null";
    else
    {
      // you have to do this b/c postgres create_time can a 'decimal' part like '14.6'
      StringTokenizer st = new StringTokenizer(creationTime.toString(),".");
      if (st.countTokens() == 2)
      {
        return ("'" + st.nextToken() + "'");
      }
      else
        return ("'" + creationTime.toString() + "'");


    }
  }

  /**
   * Same cut as getSQLCreationTime, but the result is unquoted and null gives "".
   */
  public String getCreationTime()
  {
    if (creationTime == null)
      return "";
    else
    {
      // you have to do this b/c postgres create_time can a 'decimal' part like '14.6'
      StringTokenizer st = new StringTokenizer(creationTime.toString(),".");
      if (st.countTokens() == 2)
      {
        return ( st.nextToken() );
      }
      else
        return ( creationTime.toString() );


    }
  }


  private String getSQLDescription()
  {
    if (description == null || description.trim().equals(""))
      return "null";
    else
      return toSQLString(description.trim());
  }

  public String getDescription()
  {
    if (description.trim().equals(""))
      return "";
    else
      return description.trim();
  }

  /**
   * Written as a plain unquoted number, e.g. 45.5 stays 45.5.
   */
  private String getSQLLatitude()
  {
    if (latitude == null)
      return "null";
    else
      return ("" + latitude.doubleValue());
  }

  public Double getLatitude() {return latitude;}

  /**
   * Both coordinates must be set, e.g. 45.5 and -122.6 give "45.5 -122.6"; if either is missing
   * the result is "".
   */
  public String getLatLong()
  {
    if ( (this.getLatitude() == null) ||
         (this.getLongitude() == null) )
      return "";
    else
      return ("" + this.getLatitude().toString() + " " + this.getLongitude().toString());
  }

  private String getSQLLongitude()
  {
    if (longitude == null)
      return "null";
    else
      return ("" + longitude.doubleValue());
  }

  public Double getLongitude() {return longitude;}

  /**
   * Same rule as the other text helpers; a blank name is written as null.
   */
  private String getSQLName()
  {
    if (this.name == null || this.name.trim().equals(""))
      return "null";
    else
      return toSQLString(this.name.trim());
      }

  public String getName()
  {

    if (this.name.trim().equals(""))
      return "";
    else
      return this.name.trim();
  }

  private String getSQLObjectSubCode()
  {
    if (this.ObjectSubCode == null || this.ObjectSubCode.trim().equals(""))
      return "null";
    else
      return toSQLString(this.ObjectSubCode.trim());
  }

  public String getObjectSubCode()
  {
    if (this.ObjectSubCode.trim().equals(""))
      return "";
    else
      return this.ObjectSubCode.trim();
  }

  private String getSQLObjectTypeCode()
  {
    if (this.ObjectTypeCode == null || this.ObjectTypeCode.trim().equals(""))
      return "null";
    else
      return toSQLString(this.ObjectTypeCode.trim());
  }

  public String getObjectTypeCode()
  {
    if (this.ObjectTypeCode.trim().equals(""))
      return "";
    else
      return this.ObjectTypeCode.trim();
  }

  /**
   * Same cut as getSQLCreationTime: the fractional seconds are dropped and the rest is quoted.
   */
  private String getSQLReferenceTime()
  {
    if (referenceTime == null)
      return "null";
    else
    {
      // you have to do this b/c postgres create_time can a 'decimal' part like '14.6'
      StringTokenizer st = new StringTokenizer(referenceTime.toString(),".");
      if (st.countTokens() == 2)
      {
        return ("'" + st.nextToken() + "'");
      }
      else
        return ("'" + referenceTime.toString() + "'");


    }
  }

  /**
   * Unquoted form of getSQLReferenceTime, with "" for null.
   */
  public String getReferenceTime()
  {
    if (referenceTime == null)
      return "";
    else
    {
      // you have to do this b/c postgres create_time can a 'decimal' part like '14.6'
      StringTokenizer st = new StringTokenizer(referenceTime.toString(),".");
      if (st.countTokens() == 2)
      {
        return (st.nextToken());
      }
      else
        return (referenceTime.toString());


    }
  }


  private String getSQLURLBase()
  {
    if (this.URLBase == null || this.URLBase.trim().equals(""))
      return "null";
    else
      return toSQLString(this.URLBase.trim());
  }

  /**
   * Like the other text helpers, this one accepts a null path and writes NULL.
   */
  private String getSQLURLPath()
  {

    if (this.URLPath == null)
      return "null";
    if (this.URLPath.trim().equals(""))
      return "null";
    else
      return toSQLString(this.URLPath.trim());

  }

  /**
   * Both null and blank give "".
   */
  public String getURLBase()
  {
    if ( this.URLBase == null )
      return "";
    if (this.URLBase.trim().equals(""))
      return "";
    else
      return this.URLBase.trim();
  }

  public String getURLPath()
  {
    if ( this.URLPath == null )
      return "";
    if (this.URLPath.trim().equals(""))
      return "";
    else
      return this.URLPath.trim();
  }


  /**
   * Bulk-inserts each non-hidden entry of the named directory as its own row: the name is the
   * entry name, created_at is its last-modified time, the author and codes come from the fields,
   * and url_path and url_base come from the fields or else from the directory's canonical path.
   * After each insert, the ids found under that name are appended to loadedObjectIDList. A name
   * that is not a directory only shows a message.
   */
  public void loadFiles(String fileName)

      {

      // A blank name returns here, before the id list is cleared, so the previous load's ids stay
      // available.
      if (fileName.trim().equals(""))
      {
        Common.showMessage("You didn't enter a file name. Right-click to search.");
        return;
      }

      // Cleared so the list covers only this call.
      loadedObjectIDList.removeAllElements();

      String filePath = "./";

      // The key expression is fixed once in the statement text, and the seven placeholders are
      // bound again for each entry.
      String sql = "insert into objectstore(object_id,name,author,created_at,object_type_code,object_subcode,url_path,url_base)" +
                   " values(" +
                   Common.getSerialKey() + "," +
                   "?,?,?,?,?,?,?)";


      String fetchSql =
          "select object_id from objectstore where name = ?";

      Connection dbConn = Common.getConnection();

      try
      {
        PreparedStatement insertSQL = dbConn.prepareStatement(sql);
        PreparedStatement fetchID = dbConn.prepareStatement(fetchSql);

        if (fileName.length()>0)
            {
            // this is typical case

            File f = new File(fileName);

            if (f.isDirectory()) // test if Dir.
                {
                File[] fs = f.listFiles();

                try{
                  // If the canonical path cannot be resolved, entries fall back to "./" as their
                  // path.
                  filePath = f.getCanonicalPath();
                 }catch(IOException ioe)
                 {filePath = "./";}

                for (int i = 0; i < fs.length; i++)
                    {
                    if (!fs[i].isHidden()) // just in case
                        {

                        insertSQL.setString(1, fs[i].getName());
                        fetchID.setString(1,fs[i].getName());
                        insertSQL.setString(2, author);
                        insertSQL.setTimestamp(3, new Timestamp(fs[i].lastModified()));
                        insertSQL.setString(4, ObjectTypeCode);
                        insertSQL.setString(5, ObjectSubCode);
                        // Only null falls back to the directory path; an empty string, as left by
                        // clearFields, is stored as it is.
                        if (URLPath != null)
                          insertSQL.setString(6, URLPath);
                        else
                          insertSQL.setString(6, filePath);
                        if (URLBase != null)
                          insertSQL.setString(7, URLBase);
                        else
                          insertSQL.setString(7, filePath);


                        try{
                            insertSQL.execute();
                            if(DEBUGMODE)
                              System.out.println("Loaded file "+fs[i].getName()+" into database.");
                            // Every non-null id with this name is collected, so an earlier row
                            // with the same name adds its id as well.
                            ResultSet rs = fetchID.executeQuery(); //load new keys into vector
                            while(rs.next())
                              {
                              Object o = rs.getObject(1);
                              if ( !rs.wasNull() )
                                loadedObjectIDList.add(o);
                             }//while rs.next()




                        }catch(SQLException sex)
                        {
                        // bulkLoadMode starts true, so the per-file message is skipped by default;
                        // the stack trace is printed either way and the loop goes on with the next
                        // entry.
                        if (!bulkLoadMode)
                           Common.showMessage("File "+fs[i].getName()+" failed to load.\n"+
                                           "Most likely it's already loaded or a\n"+
                                           "file with that name already exists.");

                        sex.printStackTrace();
                        }

                        }

                    }

                }
            else
            {
              if (DEBUGMODE)System.out.println("ObjectStore: Error in file names??? ");
              // Reached for a plain file or a path that does not exist.
              Common.showMessage("Can't understand file/subdir "+fileName);
              }

            }

        }catch(SQLException sex)
         {sex.printStackTrace();}

    }

}
