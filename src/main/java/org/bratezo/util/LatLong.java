package org.bratezo.util;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * LatLong is a single Longitude Latitude vector that holds the stored
 * Latitude and Longitude values in decimal degrees. LatLong will parse any String that
 * is in the formats "lat long" OR "latNlong[E/W]", where lat, and long are
 * numbers expressed in either decimal degrees or in the following format:
 * degrees [:;] minutes [:;] seconds [Blank; and will also accept formats where
 * the degrees are separated by a hash '#' ]. i.e 51 52 42.989N is 51.878 degrees
 * North, 00 38 55.999E is 0.6481 degrees East. The CSV output formats the values
 * as 51.87800,0.64800.
 */
public class LatLong
    implements Cloneable
{

    public static Double EARTH_RADIUS = 6370000.0;

  /**
   * A simple method that formats minutes correctly. That is, the Minutes from a
   * decimal degree conversion should be of the format MM.mmm.
   */
  protected final static NumberFormat minute_format__;
  /**
   * The minutes format always has three decimals and at least two integer digits, so 4.35 minutes
   * renders as "04.350" and the 60.0 carry check below sees rounded text.
   */
  static
  {
    minute_format__ = NumberFormat.getNumberInstance(Locale.US);
    minute_format__.setMinimumFractionDigits(3);
    minute_format__.setMaximumFractionDigits(3);
    minute_format__.setMinimumIntegerDigits(2);
  }

  /** Shared NumberFormat for decimal degrees (5 fraction digits) */
  protected final static NumberFormat degree_format__ ;
  /**
   * Five fixed decimals give the CSV form, e.g. 51.878 becomes "51.87800".
   */
  static
  {
    degree_format__ = NumberFormat.getNumberInstance();
    degree_format__.setMinimumFractionDigits(5);
    degree_format__.setMaximumFractionDigits(5);
  }

   private double latitude;
   private double longitude;
   private byte quality_;

  /**
   * Default Constructor: initialise the lat and long to Double.NaN, quality_ to
   * ZERO.
   */
  public LatLong()
  {
    latitude = Double.NaN;
    longitude = Double.NaN;
    quality_ = 0;
  }

  /**
   * Constructor to set the private members latitude and longitude to the
   * values defined by double parameters lat and lon. The quality is set to ONE.
   *
   * @param lat double Latitutude in decimal degrees.
   * @param lon double Longitutude in decimal degrees.
   */
  public LatLong(double lat, double lon)
  {
    this(lat, lon, (byte)1);
  }

  /**
   * Constructor to set the private members latitude,
   * longitude and quality_ to the
   * values defined by double parameters lat and lon, and byte quality respectively.
   * If either value is out of range, both are set to NaN and the quality to ZERO.
   *
   * @param lat double Latitutude in decimal degrees.
   * @param lon double Longitutude in decimal degrees.
   * @param quality byte the quality of this Latitude & Longitude
   */
  public LatLong (double lat, double lon, byte quality)
  {
    // Both values and the quality are stored first and then reset together, so a failed range
    // check never leaves one coordinate valid and the other NaN.
    latitude = lat;
    longitude = lon;
    quality_ = quality;

    if (!checkLat(lat)) {
      latitude = Double.NaN;
      longitude = Double.NaN;
      quality_ = 0;
    }
    if (!checkLon(lon)) {
      latitude = Double.NaN;
      longitude = Double.NaN;
      quality_ = 0;
    }
  }

  /**
   * Constructor to set the private members latitude and longitude to the
   * values defined by int, double latD, latM, and int, double lonD, lonM.
   * The quality is set to ONE.
   * @param latD int Latitude degrees.
   * @param latM double Latitude minutes.
   * @param lonD int Longitude degrees.
   * @param lonM double Longitude minutes.
   *
   */
  public LatLong(int latD, double latM, int lonD, double lonM)
  {
    this((double) latD + latM / 60.0, (double) lonD + lonM / 60.0, (byte)1);
  }

  /**
   * Constructor parsing a combined latitude/longitude String.
   * The quality is set to ONE.
   *
   * @param s String &quot;lat long&quot; OR &quot;latNlong[E/W]&quot;, where
   *   lat, and long are numbers expressed in either decimal degrees or in the
   *   following format: degrees [:;] minutes [:;] seconds [Blank; and will
   *   also accept formats where the degrees are separated by a hash '#' ].
   */
  public LatLong(String s)
  {
    // parse() throws NumberFormatException for an unparseable string, so the constructor fails;
    // this constructor and the two-string one never range-check their values.
    parse(s);
    quality_=1;
  }

  /**
   * Constructor parsing separate latitude and longitude Strings.
   * The quality is set to ONE.
   *
   * @param lat string representation of the latitude.
   * @param lon string representation of the longitude.
   */
  public LatLong(String lat, String lon)
  {
    // Each string goes through parseOne, which derives the sign from its own S/W letter, so "51 52
    // 42.989N" and "00 38 55.999W" parse independently.
    latitude = parseOne(lat);
    longitude = parseOne(lon);
    quality_ = 1;
  }

  /**
   * Getter method for the private member data &quot;latitude&quot; for this
   * object of type LatLong.
   *
   * @return double - the Latitude in decimal degrees.
   */
  public double getLatitude()
  {
    return latitude;
  }

  /**
   * Getter method for the private member data &quot;longitude&quot; for this
   * object of type LatLong.
   *
   * @return double - the Longitude in decimal degrees.
   */
  public double getLongitude()
  {
    return longitude;
  }

  /**
   * Accessor method to return the quality of the LatLong.
   * @return byte quality_
   */
  public byte getQuality()
  {
    return quality_;
  }

  /**
   * Method used to return the latitude value of this vector formatted as a
   * degree, decimal minutes position i.e., 51.65332 = 51 39.199 N
   *
   * @return getLat String - the String Latitude position
   */
  public String getLatString(String delim)
  {
    return formatLatitude(latitude, delim);
  }

  public static String formatLatitude(String latitude)
  {
	try {
		// Any parse failure, including null input, yields "NAN", spelled unlike the "NaN" the
		// double overload returns.
		return formatLatitude(Double.parseDouble(latitude), " ");
	} catch (Exception e) {
		return "NAN";
	}

  }

  public static String formatLatitude(double latitude)
  {
	    return formatLatitude(latitude,  " " );
  }

  /**
   * Method to format the Latitude (in decimal degrees) in
   * degrees and decimal minutes format. This method also
   * renders correctly Latitudes between -1.000 and 0.000 degrees.
   *
   * @params lat double the Latitude to format
   * @params delim String The delimeter between degrees, minutes and hemisphere.
   * @return String of latitude in following format e.g.
   *    51.65332 = 51 39.199 N
   */
  public static String formatLatitude(double latitude, String delim)
  {
    double m;
    int latD;
    String latM;

    if (Double.isNaN(latitude)) {
        return "NaN";
    }

    /*
    *  take the sign out of the Latitude before any calculations so that
    *  -1.0 < Lat < 0.0 is rendered correctly; the sign becomes "S" or "N"
    */
    boolean neg = ((latitude < 0.0));
    // The cast truncates toward zero, so -0.5 gives latD 0 and the sign is carried only by the
    // hemisphere letter; e.g. -0.5 renders "0 30.000 S".
    latD = (int) latitude;
    if (neg) latD = -latD;
    // The remainder keeps the sign of the latitude, so the factor is negated for southern values
    // to keep minutes positive; 51.65332 gives 0.65332 * 60 = 39.199.
    m = (latitude % 1.0) * (neg ? -60.0 : 60.0);
    // The shared NumberFormat is not safe for concurrent use, so every use locks on the instance.
    synchronized(minute_format__)
    {
      latM = minute_format__.format(m);
    }
    /*
    *  minutes rounded up to 60 carry over into the degrees:
    *  00° 59.9999' south should be 01° 00.000' south
    */
    if (Double.parseDouble(latM) == 60.0) {
      latD++;
      latM = "00.000";
    }
    String NS = neg ? "S" : "N";
    return latD + delim + latM + delim + NS;

  }


  /** Generate the raw string of the latitude */
  public String getRawLatString()
  {
    return "" + latitude;
  }

  /** Generate the raw string of the longitude */
  public String getRawLonString()
  {
    return "" + longitude;
  }

  /**
   * Gets the latitude.
   *
   * @return the latitude.
   */
  public String getLatString()
  {/*delegate*/
    return formatLatitude(latitude, " ");
  }

  /**
   * Method used to return the longitude value of this vector formatted as a
   * degree, decimal minutes position i.e., -0.0725 = 0 04.350 W
   *
   * @return getLon String - the String Longitude position
   */
  public String getLonString(String delim)
  {
    return formatLongitude(longitude, delim);
  }

  /**
   * Formats the longitude with a single space delimiter.
   *
   * @return the formatted longitude.
   */
  public static String formatLongitude(double longitude)
  {
    return formatLongitude(longitude, " ");
  }

  /**
   * Method to format the Longitude (in decimal degrees) in
   * degrees and decimal minutes format. This method also
   * renders correctly Longitude between -1.000 and 0.000 degrees.
   *
   * @params lon double the Longitude to format
   * @params delim String The delimeter between degrees, minutes and hemisphere.
   * @return String of longitude in following format e.g.
   *    -0.0725 = 0 04.350 W
   */
  public static String formatLongitude(double longitude, String delim)
  {
      double m;
      int lonD;
      String lonM;

      if(Double.isNaN(longitude))
      {
          return "NaN";
      }

      /*
       *  take the sign out of the Longitude before any calculations so that
       *  -1.0 < Lon < 0.0 is rendered correctly; the sign becomes "W" or "E"
       */
      boolean neg = ((longitude < 0.0));
      // As with latitude, truncation toward zero plus negation gives the magnitude in whole
      // degrees; -0.0725 gives 0 degrees and 4.350 minutes West.
      lonD = (int) longitude;
      if (neg) lonD = -lonD;
      m = (longitude % 1) * (neg ? -60.0 : 60.0);

      // synchronized because NumberFormat cannot be re-entered.
      synchronized(minute_format__)
      {
          lonM = minute_format__.format(m);
      }

      /*
       *  minutes rounded up to 60 carry over into the degrees:
       *  00° 59.9999' west should be 01° 00.000' west
       */
      if (Double.parseDouble(lonM) == 60.0) {
          lonD++;
          lonM = "00.000";
      }
      String EW = neg ? "W" : "E";
      return lonD + delim + lonM + delim + EW;
  }

  public static String formatLongitude(String longitude)
  {
	try {
		// Any parse failure, including null, yields "NAN" with this spelling, not the "NaN" of the
		// double overload.
		return formatLongitude(Double.parseDouble(longitude), " ");
	} catch (Exception e) {
		return "NAN";
	}
  }

  public String getLonString()
  {/*delegate*/
    return formatLongitude(longitude, " ");
  }

  /**
   * Method to return the String representation of this class.
   *
   * @return String the CSV representation, see toCSVString()
   */
  public String toString()
  {
    return this.toCSVString();
  }

  /**
   * Method to generate a nice String representation of this LatLong object.
   * The string is formatted as follows:
   *    latD delim latM delim [N or S] delim lonD delim lonM delim [E or W]
   * i.e.,
   *    51 40.724 N 0 04.355 W
   *
   * @param delim String the delimeter between all parts.
   * @return String nice representation of the LatLong.
   */
  public String toDMString(String delim)
  {
    return getLatString(delim) + delim + getLonString(delim);
  }

  public String toDMString()
  {
    return toDMString(" ");
  }


  /**
   * Method to produce a Comma Separated value of this object for flat-file dumps
   * of the system.
   *
   * @return String CSV latitude comma longitude.
   */
 public String toCSVString()
  {
    String s;
    // synchronized because NumberFormat cannot be re-entered.
    synchronized(degree_format__)
    {
        // Both values are formatted under one lock; NaN coordinates render through NumberFormat's
        // NaN symbol, not "NaN".
        s = degree_format__.format(latitude) + ',' + degree_format__.format(longitude);
    }
    return s;
  }

  /**
   * Method to retrieve prefered order of columns in output by the toCSVString()
   * method.
   * @return String returns prefered column order of the values from the
   * toCSVString() method.
   */
  public String getHeader()
  {
    return "Latitude,Longitude";
  }

  /**
   * Method to check an input String for validity. You send in a string and it
   * will tell you if it will be parsed or not, within parsing limits set
   * throughout this class.
   *
   * @param s String input parameter.
   * @return boolean true if the String can be parsed as a single latitude or longitude.
   */
  static public boolean check(String s)
  {
    boolean retVal_;

    retVal_ = true;
    try
    {
      // Only parseability is tested; no range check happens here, so "500" passes.
      parseOne(s);
    }
    catch(Exception e)
    {
      retVal_ = false;
    }

    return retVal_;
  }

  /**
   * Static method to check a latitude string expression for validity.
   * @param s String the latitude to check.
   * @return boolean whether it is a valid latitude.
   */
  static public boolean checkLat(String s)
  {
    boolean pass = check(s);
    if (pass)
    {
      return checkLat(parseOne(s));
    }
    return false;
  }

  /**
   * Static method to check a latitude double value for validity. The valid latitude range is between
   * -90 and 90. Anything outside this range will return false.
   * @param lat double the latitude to check. This is in decimal degrees.
   * @return boolean whether it is a valid latitude.
   */
  static public boolean checkLat(double lat)
  {
      // Bounds are inclusive, and NaN fails both comparisons, so a NaN latitude is never valid.
      if (lat >= -90.0 && lat <= 90)
          return true;
      return false;
  }

  /**
   * Static method to check a longitude string expression for validity.
   * @param s String the longitude to check.
   * @return boolean whether it is a valid longitude.
   */
  static public boolean checkLon(String s)
  {
    boolean pass = check(s);
    if (pass)
    {
      return checkLon(parseOne(s));
    }
    return false;
  }

  /**
   * Static method to check a longitude double value for validity. The valid longitude range is between
   * -180 and 180. Anything outside this range will return false.
   * @param lon double the longitude to check.
   * @return boolean whether it is a valid longitude.
   */
  static public boolean checkLon(double lon)
  {
    // Inclusive bounds; NaN fails, so a LatLong built from out-of-range input is never valid.
    if (lon >= -180.0 && lon <= 180.0)
      return true;
    return false;
  }

  /**
   * Instance method checking if the longitude of this object is valid.
   * @return boolean whether it is a valid longitude.
   */
  public boolean checkLon()
  {
    return checkLon(longitude);
  }

  /**
   * Instance method checking if the latitude of this object is valid.
   * @return boolean whether it is a valid latitude.
   */
  public boolean checkLat()
  {
    return checkLat(latitude);
  }

  /**
   * Instance method to check if the both latitude and longitude contained within this
   * LatLong are valid. Actually uses checkLat() and checkLon() for the logic checking.
   * @return boolean whether both latitude and longitude are valid.
   */
  public boolean isValid()
  {
    if (!checkLon()) return false;
    if (!checkLat()) return false;
    return true;
  }

  /**
   * Method to clone this LatLong object.
   */
  public Object clone()
  {/*delegate*/
    try
    {
      // Fields are primitives, so the shallow copy from super.clone() is fully independent.
      return super.clone();
    }
    catch (CloneNotSupportedException cnse)
    {
      return null;
    }
  }

  /**
   * Method to return the distance to a given coordinate.
   * @param ll LatLong the coordinate to find the distance to.
   * @return double the approximate straight-line distance to this other
   * location, scaled by about 60 units per degree.
   */
  public double distanceTo(LatLong ll)
  {
    // Flat approximation: degree differences scaled by fac, with the
    // longitude difference shrunk by the cosine of the mean latitude.
    double fac = 60.04045842333;

    // Longitude difference is not wrapped across 180, so points either side of the antimeridian
    // measure as far apart.
    double dlon = (ll.longitude - longitude);
    double dlat = (ll.latitude - latitude);
    // Cosine of the mean latitude converts longitude degrees to equivalent latitude degrees; at 60
    // degrees a 1 degree longitude step counts as half.
    double ddlon = fac*Math.cos(Math.PI/180.0*(latitude + ll.latitude)/2.0)*dlon;
    double ddlat = (fac*dlat);
    return Math.sqrt(ddlat*ddlat + ddlon*ddlon);
  }

  /**
   * Method to calculate the bearing to another coordinate set.
   * @param ll LatLong LatLong to find the bearing to.
   * @return double the bearing in degrees, 180 being due south.
   */
  public double bearingTo(LatLong ll)
  {
    double dlon = (ll.longitude - longitude);
    double dlat = (ll.latitude - latitude);
    double ddlon = Math.cos(Math.PI/180.0*(latitude + ll.latitude)/2.0)*dlon;
    double ddlat = (dlat);

    double alpha;
    // A zero east-west step would divide by zero in atan, so the angle is set directly: 90 (north)
    // or -90 (south) in math convention.
    if (ddlon==0.0)
      if (dlat>=0.0) alpha=90.0; 
      else           alpha=-90.0;
    else
      alpha = (180.0/Math.PI)*Math.atan(ddlat/ddlon);
    // atan only covers -90..90; adding 180 for westward steps gives the full circle before
    // converting.
    if (ddlon<0.0) alpha += 180.0;
    // Converts from math angle (east = 0, counter-clockwise) to compass bearing (north = 0,
    // clockwise); e.g. due south: -90 becomes 180.
    alpha = 90.0 - alpha;
    if (alpha<0.0) alpha += 360.0;

    return alpha;
  }

  /**
   * Method to parse an incoming String, and set the local members latitude
   * and longitude accordingly. The String will be in the form of either
   * &quot;latNlong[E/W]&quot;, OR &quot;lat long&quot; where lat and long are
   * double values representing the latitude and longitude held in this class
   * in ascii.
   *
   * @param s String As described above.
   *
   * @throws NumberFormatException if Northing and Easting can not be
   * determined.
   */
  protected void parse(String s) throws NumberFormatException
  {
    int north = -1;
    int east = -1;
    int ns,ew;
    // Upper-casing lets lower-case hemisphere letters match; an S or W found first sets the sign
    // to -1, otherwise N/E give +1.
    s = s.trim().toUpperCase();
    ns=s.indexOf('S');
    if (ns==-1)
    {
      ns=s.indexOf('N');
      north = 1;
    }
    ew=s.indexOf('W');
    if (ew==-1)
    {
      ew=s.indexOf('E');
      east = 1;
    }
    // With no N or S the string is treated as two bare numbers split on blank, comma or colon,
    // else on '#'; anything but two tokens throws.
    if (ns==-1)
    {
      StringTokenizer st;
      st=new StringTokenizer(s," ,:");
      if (st.countTokens()==2)
      {
        latitude = parseL(st.nextToken());
        longitude = parseL(st.nextToken());
      }
      else
      {
        st=new StringTokenizer(s,"#");
        if (st.countTokens()!=2) throw new NumberFormatException("Can not determine Northing and Easting");
        latitude = parseL(st.nextToken());
        longitude = parseL(st.nextToken());
      }
    }
    else
    {
      // A leading hemisphere letter ("N51 E0") is stripped; indices are shifted by one and the
      // closing end becomes the string length.
      if (ns==0)
      {
        s=s.substring(1);
        ns = ew-1;
        ew = s.length();
      }
      if (ew==0)
      {
        s=s.substring(1);
        ew = ns-1;
        ns = s.length();
      }
      // Whichever letter comes first ends the first number, so "51N0E" splits at N into latitude
      // and the rest up to E into longitude.
      if (ns<ew)
      {
        latitude = parseL(s.substring(0,ns));
        longitude = parseL(s.substring(ns+1,ew));
      }
      else
      {
        longitude = parseL(s.substring(0,ew));
        latitude = parseL(s.substring(ew+1,ns));
      }
      // Signs are applied only in the lettered form; the bare-number form keeps the signs typed in
      // the numbers.
      latitude = latitude * north;
      longitude = longitude * east;
    }
  }


  /**
   * Method to parse an incoming String, and return the parsed Lat/Long
   * without setting the local members latitude and longitude accordingly.
   * The String will be in the form of either
   * &quot;[Blank]latN[Blank]long[E/W]&quot;, OR &quot;[Blank]lat[Blank][+/-]long&quot; where lat and long are
   * double values representing the latitude and longitude held in this class
   * in ascii.
   *
   * @param s String As described above.
   *
   * @return double of the Latitude or Longitude supplied.
   *
   * @throws NumberFormatException if Northing and Easting can not be
   * determined.
   */
  protected static double parseOne(String s) throws NumberFormatException
  {
	  double value_;
	  int index;
	  int multiplier = -1;

	  // Any S or W anywhere makes the result negative; N or E only marks where the number ends.
	  s = s.trim().toUpperCase();
	  index=s.indexOf('S');
	  if (index==-1)
	  {
		  index=s.indexOf('W');
	  }
	  if (index==-1)
	  {
		  multiplier=1;
	  }
	  if (index==-1)
	  {
		  index=s.indexOf('N');
	  }
	  if (index==-1)
	  {
		  index=s.indexOf('E');
	  }
	  // Text from the hemisphere letter onward is dropped, and a leading letter is removed
	  // instead.
	  if (index > 0)
	  {
		  s=s.substring(0, index);
	  }
	  if (index == 0)
	  {
		  s = s.substring(1);
	  }

	  value_ = parseL(s);
      return multiplier*value_;
  }

  /**
   * Method which takes a String in one or other of the following formats
   * and returns a double value:
   * decimal degree or in the following format:
   * degrees [:;] minutes [:;] seconds
   *
   * @param s String as described above.
   * @return double in the differences case:
   *    Decimal degrees
   *    decimal degrees:decimal minutes
   *    degree:minutes:seconds
   *    degrees minutes seconds
   *    degrees decimal minutes
   */
  protected static double parseL(String s)
  {
    double deg=0.0;
    double min=0.0;
    double sec=0.0;
    StringTokenizer st;
    st=new StringTokenizer(s," :,");
    // An empty or blank string leaves no token, so nextToken throws NoSuchElementException, not
    // NumberFormatException.
    deg = Double.valueOf(st.nextToken()).doubleValue();
    if (st.hasMoreTokens())
    {
      min = Double.valueOf(st.nextToken()).doubleValue();
      if (st.hasMoreTokens())
        sec = Double.valueOf(st.nextToken()).doubleValue();
    }
    else if (deg > 180.0)
    {
      min = deg%100.0;
      if (min < 60)
        deg = (int)deg/100;
      else
        min=0;
    }

    // Minutes and seconds take the sign of the degrees so "-0 30" style negative degrees grow away
    // from zero; a "-0" degree counts as negative here.
    if (Math.copySign(1.0, deg) > 0.0)
    {
      deg += min/60.0;
      deg += sec/3600.0;
    }
    else
    {
      deg -= min/60.0;
      deg -= sec/3600.0;
    }
    return deg;
  }

  /**Method will return an ArrayList of LatLongs being the bounds of a square
   * centered at the given co-ordinates
   * @param centre the central coordinate of the bounds desired.
   * @param radius the radius, in kilometres.
   * @return a list of LatLongs. Get(0) is the bottom left corner. Get(1) is the
   * top right corner.
   *
   */
  public static ArrayList<LatLong> getBoundingBox(LatLong centre, double radius)
  {
    // Radius arrives in kilometres and EARTH_RADIUS is in metres; 1 km gives about 0.009 degrees
    // of latitude.
    radius *= 1000.0;
    ArrayList<LatLong> bounds = new ArrayList<LatLong>();

    double maxLat = centre.latitude + Math.toDegrees(radius/EARTH_RADIUS);
    double minLat = centre.latitude - Math.toDegrees(radius/EARTH_RADIUS);
    // Longitude span is widened by 1/cos(latitude); at a pole the cosine is near zero and the span
    // becomes huge or infinite, and the range check in the constructor then turns corners into
    // NaN.
    double maxLong = centre.longitude + Math.toDegrees(radius/EARTH_RADIUS / Math.cos(Math.toRadians(centre.latitude)));
    double minLong = centre.longitude - Math.toDegrees(radius/EARTH_RADIUS / Math.cos(Math.toRadians(centre.latitude)));

    // Corners outside the valid range become NaN points through the three-argument constructor
    // rather than being clamped.
    bounds.add(new LatLong(minLat, minLong));
    bounds.add(new LatLong(maxLat, maxLong));
    return bounds;
  }

  /**Method will return an ArrayList of LatLongs being the bounds of a square
   * centered at the given co-ordinates
   * @param centre_latitude the central coordinate Latitude of the bounds desired.
   * @param centre_longitude the central coordinate Longitude of the bounds desired.
   * @radius the radius of the square, in kilometres.
   * @return a list of LatLongs. Get(0) is the bottom left corner. Get(1) is the
   * top right corner.
   *
   */
  public static ArrayList<LatLong> getBoundingBox(double centre_latitude, double centre_longitude, double radius)
  {
    radius *= 1000.0;

    ArrayList<LatLong> bounds = new ArrayList<LatLong>();

    double maxLat = centre_latitude + Math.toDegrees(radius/EARTH_RADIUS);
    double minLat = centre_latitude - Math.toDegrees(radius/EARTH_RADIUS);
    double maxLong = centre_longitude + Math.toDegrees(radius/EARTH_RADIUS / Math.cos(Math.toRadians(centre_latitude)));
    double minLong = centre_longitude - Math.toDegrees(radius/EARTH_RADIUS / Math.cos(Math.toRadians(centre_latitude)));

    bounds.add(new LatLong(minLat, minLong));
    bounds.add(new LatLong(maxLat, maxLong));
    return bounds;
  }


  /**
   * Method will return the smallest latitude and longitude for the given co-ordinates and radius
   * @param centre_latitude the central coordinate Latitude of the bounds desired.
   * @param centre_longitude the central coordinate Longitude of the bounds desired.
   * @radius the radius of the circle, in kilometres.
   * @return the smallest longitude and latitude possible to reach from the given latitude, longitude coordinates.
   * NOTE This uses spherical geoid approx.
   *
   */
  public static LatLong getMinimumLatLongFor(double centre_latitude, double centre_longitude, double radius)
  {
    // Only the minimum corner is returned; the maximum values are computed but not used.
    radius *= 1000.0;

    double maxLat = centre_latitude + Math.toDegrees(radius/EARTH_RADIUS);
    double minLat = centre_latitude - Math.toDegrees(radius/EARTH_RADIUS);
    double maxLong = centre_longitude + Math.toDegrees(radius/EARTH_RADIUS / Math.cos(Math.toRadians(centre_latitude)));
    double minLong = centre_longitude - Math.toDegrees(radius/EARTH_RADIUS / Math.cos(Math.toRadians(centre_latitude)));

    return new LatLong(minLat, minLong);
  }

  /**
   * Method will return the largest latitude and longitude for the given co-ordinates and radius
   * @param centre_latitude the central coordinate Latitude of the bounds desired.
   * @param centre_longitude the central coordinate Longitude of the bounds desired.
   * @radius the radius of the circle, in kilometres.
   * @return the largest longitude and latitude possible to reach from the given latitude, longitude coordinates.
   * NOTE This uses spherical geoid approx.
   *
   */
  public static LatLong getMaximumLatLongFor(double centre_latitude, double centre_longitude, double radius)
  {
    // Only the maximum corner is returned; the minimum values are computed but not used.
    radius *= 1000.0;

    double maxLat = centre_latitude + Math.toDegrees(radius/EARTH_RADIUS);
    double minLat = centre_latitude - Math.toDegrees(radius/EARTH_RADIUS);
    double maxLong = centre_longitude + Math.toDegrees(radius/EARTH_RADIUS / Math.cos(Math.toRadians(centre_latitude)));
    double minLong = centre_longitude - Math.toDegrees(radius/EARTH_RADIUS / Math.cos(Math.toRadians(centre_latitude)));

    return new LatLong(maxLat, maxLong);
  }
}
