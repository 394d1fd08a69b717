package org.bratezo.util;

import java.util.StringTokenizer;

public class NullStringTokenizer extends StringTokenizer
{
  protected String delims_;

  /**
   * Delimiters are returned as tokens so that empty fields between adjacent delimiters can be
   * detected.
   */
  public NullStringTokenizer(String str, String delim)
    { super(str, delim, true); delims_ = delim; }

  /**
   * With delimiter "," the string "a,,b" yields "a", "", "b".
   */
  public String nextToken()
  {
    String token_ = super.nextToken();
    if (delims_.indexOf(token_) >= 0) return ""; // Token was a delimiter
    // Skip the delimiter that follows this token
    if (hasMoreTokens()) super.nextToken();
    return token_;
  }

  /**
   * The new delimiter set stays in force for later nextToken calls, as in StringTokenizer.
   */
  public String nextToken(String delim)
  {
    delims_ = delim;
    // The inherited call dispatches to nextToken(), which handles empty fields and skipping
    return super.nextToken(delim);
  }
}
