/*
 * A text field that parses typed date-times against a fixed list of patterns into a
 * java.sql.Timestamp and shows the result in one display pattern. Blank text passes isValidFormat
 * without a parse. Otherwise the patterns are tried in order with strict parsing, and the first
 * that parses sets the timestamp and rewrites the text as yyyy-MM-dd HH:mm:ss, or in the pattern
 * given to setDateTimeFormat. getValue returns the last parsed or set timestamp.
 */
package org.bratezo.table;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class DateTimeField extends JTextField
	implements Serializable
{

	private static Logger logger =
		Logger.getLogger(DateTimeField.class.getName());

	private SimpleDateFormat f1 = new SimpleDateFormat("dd-MMM-yyyy");
	private SimpleDateFormat dfDisplay = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat formatter;
	private Timestamp dateTime;
	private String timeString; // Holds text as entered



	public DateTimeField() {
		super(20);
		this.dateTime = null;
		this.timeString="";
		this.dfDisplay.set2DigitYearStart(new Date(System.currentTimeMillis()));
		this.dfDisplay.setLenient(false);
	}

	public DateTimeField(Timestamp t) {
		this.dateTime = t;
		setText(dfDisplay.format(this.dateTime));
		this.timeString=dfDisplay.format(this.dateTime);
	}

	public DateTimeField(String dt) {
		this.timeString=dt;
		setText(this.timeString);
		if (isValid() == false)
			setText("");
	}

	void writeObject(ObjectOutputStream oos) throws IOException{
		oos.defaultWriteObject();
	}

	void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException{
		ois.defaultReadObject();
	}

	public String getText() {
		return(super.getText());
	}

	/**
	 * Blank or unparsable text leaves this value as it was, which is why DateTimeEditor maps blank
	 * text to null itself.
	 */
	public Timestamp getValue() {
		return (this.dateTime);
	}

	public String toString(){
		return(getText());
	}

	public void setValue(String val){
		this.timeString=val;
		setText(this.timeString);
		if (isValid() == false)
			setText ("");
	}

	public void setValue(Timestamp val){
		this.dateTime=val;
		setText(dfDisplay.format(this.dateTime));
	}

	public boolean isValidFormat(){
		// Make sure it's not a blank entry first:
		try {
			String cellText = super.getText();
			if (cellText == null || cellText.trim().isEmpty())
				return true;
		}
		catch (NullPointerException npe){
			return true;
		}

		//  Set up an array of formats to try against the parsed string:
		SimpleDateFormat df = new SimpleDateFormat();
		df.setLenient(false);
		df.set2DigitYearStart(new Date(System.currentTimeMillis()));

		// Patterns without seconds give zero seconds and "ddMMyyyy" gives midnight; "ddMMyy HHmm"
		// reads its two-digit year in the hundred years from now, set by the pivot above.
		String[] dateFormats = {"yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm",
			"yyyyMMdd HHmmss",
			"yyyyMMdd HHmm",
			"yyyyMMddHHmmss",
			"yyyyMMddHHmm",
			"ddMMyy HHmm",
			"ddMMyyyy HHmm",
			"ddMMyyyy",
			"HHmmssddMMyyyy",
			"HHmmss ddMMyyyy",
			"HHmm ddMMyyyy",
			"HH:mm:ss dd-MM-yyyy",
			"HH:mm:ss dd/MM/yyyy",
			"HHmm ddMMyyyy",
			"HH:mm dd-MM-yyyy",
			"HHmm dd-MM-yyyy",
			"HH:mm dd/MM/yyyy",
			"HHmm dd/MM/yyyy",
			"HH:mm dd MM yyyy"};

		for (int i = 0; i < dateFormats.length; i++){
			df.applyPattern (dateFormats[i]);
			// Each failing pattern logs an error, so an entry matched by a later pattern still
			// leaves one error line for every earlier pattern.
			try{
				long time = df.parse(super.getText()).getTime();
				this.dateTime = new java.sql.Timestamp(time);
				setText(this.dfDisplay.format(this.dateTime));
				return true;
			}
			catch (ParseException nfe){
				// Try next value
				logger.error("Parse of date string " + super.getText() + " failed.");
			}
		}
		return false;
	}

	public void setDateTimeFormat(String format){
		this.dfDisplay.applyPattern(format);
	}
}
