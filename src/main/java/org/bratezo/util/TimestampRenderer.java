package org.bratezo.util;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer for Timestamp & Date values.
 *
 */
public class TimestampRenderer extends DefaultTableCellRenderer {
  SimpleDateFormat formatter;

  public TimestampRenderer() {
    // Default output shows fractional seconds, for example "2024-02-01 15:30:00.0".
    this(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S"));
  }

  public TimestampRenderer(String pattern) {
    this(new SimpleDateFormat(pattern));
  }

  public TimestampRenderer(SimpleDateFormat formatter) {
    this.formatter = formatter;
    setHorizontalAlignment(SwingConstants.LEFT);
  }


  /**
   * Set the text to the correctly formatted string representation of the value
   *
   * @param value
   */
  @Override
  public void setValue(Object value) {
    if (value == null) {
      setText("");
    } else {
      // Exact class checks, so subclasses of Timestamp or Date and any other type leave the
      // previous text in place.
      if (value.getClass() == Timestamp.class) {
        setText(formatter.format((Timestamp) value));
      } else {
        if (value.getClass() == Date.class) {setText(formatter.format((Date) value));
        }
      }
    }
  }
}
