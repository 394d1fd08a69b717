package org.bratezo.util;

/**
 * Contains useful methods to manipulate string representations
 */
public class StringUtilities {
  /**
   * DO NOT USE THIS CONSTRUCTOR!
   */
  public StringUtilities() {
  }

  /**
   * Converts a <code>null</code> into a blank character string to
   * minimise <code>NullPointerExceptions</code>.
   *
   * @param s A valid, set String object or <code>null</code>
   *
   * @return A String with the original value of 's', or a blank String (i.e. "") if and only if 's' is <code>null</code>.
   */
  public static String blankNull(String s) {
    // Non-null input is trimmed as well, so "  a " becomes "a", not just the null case.
    if (s == null) {
      return "";
    }
    else {return s.trim();}
  }

  /**
   * Get a String representation of a Boolean value.
   * Null and false Booleans are returned as "N" strings,
   * while true Booleans are returned as "Y" strings
   *
   * @param b A Boolean to convert to a String representation.
   *
   * @return A String with the original value of 'b' either "Y" or "N"
   */
  public static String getBooleanAsString(Boolean b) {
    // false is better than null - calls getBooleanAsString with a default of false
    return getBooleanAsString(b, new Boolean(false));
  }

  /**
   * Get a String representation of a Boolean value.
   * First param is the value to be returned
   * Second param is a default that is set when the first param is null
   *
   * @param val A Boolean to convert to a String representation if not null
   * @param defaultVal A Boolean that is used if the first param is null
   *
   * @return A String with the original value of 'b' either "Y" or "N"
   */
  public static String getBooleanAsString(Boolean val, Boolean defaultVal) {
    // A null default counts as false, so both Booleans null gives "N".
    if (val == null) {
      // what if default val is set to be null - then also return an N
      if (defaultVal != null && defaultVal) {return "Y";}
      else {return "N";}

    }
    else {
      if (val) {return "Y";}
      else {return "N";}}
  }

  /**
   * Conversion of token to Boolean.  If the token is "Y", "T", "YES" or "TRUE" (in any case), then true is returned.  Otherwise, the resulting Boolean is false.  If token is null, false is returned.
   *
   * @param token  A String to convert to a Boolean value.
   *
   * @return True if the token matches the criteria.  False otherwise.
   */
  public static Boolean getBooleanFromString(String token) {
    if (token == null) {
      return new Boolean(false);
    }

    // Upper-casing first lets "yes", "Yes" and "t" all match.
    token = token.toUpperCase();
    // matches takes a regular expression; these literal patterns must match the whole token, so
    // "YESS" or " Y" give false.
    if (token.matches("Y") || (token.matches("T")) || token.matches("YES") || token.matches("TRUE")) {
      return new Boolean(true);
    }
    else {
      return new Boolean(false);
    }
  }

  /**
   * Strips quote marks from a String
   *
   * @param input String to strip
   *
   * @return String stripped of all quote characters, whether trailing, middle, or lead. Null if input string is null.
   */
  public static String stripQuote(String input) {
    if (input==null) {
      return null;
    }
    String output = input;
    // Input is trimmed before stripping and again after, so "' a '" ends up as "a".
    if (input.trim().indexOf("'") > -1) {
      char[] contents = input.trim().toCharArray();
      StringBuffer x = new StringBuffer();
      for (int i = 0; i < contents.length; i++) {
        if (contents[i] == '\'') {
          ;
        }
        else {
          x.append(contents[i]);
        }
      }
      output = x.toString();
    }
    // we trim it because that might be the only thing that was there
    return output.trim();
  }

  /**
   * Strips a character from a String
   *
   * @param stripChar Character to strip from character strings (if present)
   * @param input String to strip
   * @return String stripped of all stripChar, whether trailing, middle, or lead. Null if input string is null.
   */
  public static String stripChar(String stripChar, String input) {
    if (stripChar != null) {
      // Only the first character of stripChar is used; an empty stripChar throws
      // StringIndexOutOfBoundsException.
      return stripChar(Character.valueOf(stripChar.charAt(0)), input);
    } else {
      return null;
    }
  }
  
  /**
   * Strips a character from a String
   *
   * @param stripChar Character to strip from character strings (if present)
   * @param input String to strip
   *
   * @return String stripped of all stripChar, whether trailing, middle, or lead. Null if input string is null.
   */
  public static String stripChar(Character stripChar, String input) {
    if (input==null) {
      return null;
    }
    String output = input;
    // The Character is unboxed to its char value, so a null stripChar throws NullPointerException
    // here.
    if (input.trim().indexOf(stripChar) > -1) {
      char[] contents = input.trim().toCharArray();
      StringBuffer x = new StringBuffer();
      for (int i = 0; i < contents.length; i++) {
        if (contents[i] == stripChar) {
          ;
        }
        else {
          x.append(contents[i]);
        }
      }
      output = x.toString();
    }
    // we trim it because that might be the only thing that was there
    return output.trim();
  }
  
  /**
   * Extracts the digits from a String
   *
   * @param input String to extract digits from
   *
   * @return String containing only the digits of the input, in order. Null if input string is null.
   */
  public static String extractDigits(String input) {
    if (input==null) {
      return null;
    }
    String output = input;
      // Leading and trailing blanks are dropped; for example "a1 b2" gives "12", and input with no
      // digits gives "".
      char[] contents = input.trim().toCharArray();
      StringBuffer x = new StringBuffer();
      for (int i = 0; i < contents.length; i++) {
        if (Character.isDigit(contents[i])) {
          x.append(contents[i]);
        }
        else {
          ;
        }
      }
      output = x.toString();
    // we trim it because that might be the only thing that was there
    return output.trim();
  }

 
  /**
   * Escapes single quote marks from a String.  Single Quote marks will be doubled from ' to ''.
   *
   * @param input String to escape
   *
   * @return String with all single quote marks escaped
   */
  public static String escapeQuote(String input) {
    if (input==null) {
      return null;
    }
    String output = input;
    // Quotes are doubled for SQL literals, so "O'Neil" becomes "O''Neil"; the result is also
    // trimmed.
    if (input.trim().indexOf("'") > -1) {
      char[] contents = input.trim().toCharArray();
      StringBuffer x = new StringBuffer();
      for (int i = 0; i < contents.length; i++) {
        if (contents[i] == '\'') {
           x.append("'");
        }
          x.append(contents[i]);
      }
      output = x.toString();
    }
    // we trim it because that might be the only thing that was there
    return output.trim();
  }

  /**
   * Quotes a String.  A String with escaped quote marks, surrounded by
   * single quote marks is returned.  A null input is returned as NULL and a blank string is
   * also returned as NULL.
   *
   * @param input String to quote
   *
   * @return String with all quotes escaped and surrounded ' '
   */
  public static String quoteString(String input) {
    if (input == null) {
      return "NULL";
    }
    // Blank input maps to the unquoted SQL keyword NULL, the same as null input.
    if (input.trim().isEmpty()) {
      return "NULL";
    }
    // For example "it's" becomes "'it''s'".
    return "'" + escapeQuote(input) + "'";
  }

  /**
   * Centres a string in a line of the given width by adding leading spaces. A blank string gives a
   * single space; a string as wide as the line or wider is returned as it is.
   *
   * @param str string to centre
   * @param width width of the line
   * @return padded and centred string
   */
  public static String centreString(String str, int width) {
    int stringSize = str.trim().length();
    if (stringSize == 0) {
      return " ";
    }
    int padAmount = (width - stringSize) / 2;
    if (padAmount <= 0) {
      return str;
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < padAmount; i++) {
      sb.append(" ");
    }
    sb.append(str.trim());
    return sb.toString();
  }
}
