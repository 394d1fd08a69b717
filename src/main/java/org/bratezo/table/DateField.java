/*
 * A text field that turns dates typed in several patterns into a java.sql.Date and shows them in
 * one display pattern. isValidFormat treats blank text as valid without parsing. Otherwise it
 * tries its patterns in order with strict parsing, and the first match stores the date and
 * rewrites the text with the display pattern, dd-MMM-yyyy unless setDateTimeFormat changed it.
 */
package org.bratezo.table;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class DateField extends JTextField
	implements Serializable
{

	private static Logger logger =
		Logger.getLogger(DateField.class.getName());

	private SimpleDateFormat f1 = new SimpleDateFormat("dd-MMM-yyyy");
	private SimpleDateFormat dfDisplay = new SimpleDateFormat("dd-MMM-yyyy");
	private Date date;
	private String timeString; // Holds text as entered



	public DateField() {
		super(20);
		this.date = null;
		this.timeString="";
		this.dfDisplay.set2DigitYearStart(new Date(System.currentTimeMillis()));
		this.dfDisplay.setLenient(false);
	}

	public DateField(Date t) {
		this.date = t;
		setText(dfDisplay.format(this.date));
		this.timeString=dfDisplay.format(this.date);
	}

	public DateField(String dt) {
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
	 * Holds whatever the last successful parse or setValue(Date) stored; blank or unparsable text
	 * leaves it unchanged.
	 */
	public Date getValue() {
		return (this.date);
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

	public void setValue(Date val){
		this.date=val;
		setText(dfDisplay.format(this.date));
	}

	public boolean isValidFormat(){
		// Make sure it's not a blank entry first:
		try {
			String cellText = super.getText();
			if (cellText == null || cellText.trim().isEmpty()){
				return true;
			}
		}
		catch (NullPointerException npe){
			return true;
		}

		//  Set up an array of formats to try against the parsed string:
		SimpleDateFormat df = new SimpleDateFormat();
		// Strict parsing rejects a day of 32 instead of rolling it into the next month, and the
		// pivot makes the two-digit years of "ddMMyy" fall in the hundred years starting now.
		df.setLenient(false);
		df.set2DigitYearStart(new Date(System.currentTimeMillis()));

		// Order decides ambiguous input: eight digits are read as yyyyMMdd first and reach
		// ddMMyyyy only when that strict parse fails.
		String[] dateFormats = {"yyyy-MM-dd", "yyyyMMdd", "ddMMyy",
			"ddMMyyyy", "dd/MM/yyyy", "dd MMM yyyy"};

		for (int i = 0; i < dateFormats.length; i++){
			df.applyPattern (dateFormats[i]);
			try{
				long time = df.parse(super.getText()).getTime();
				this.date = new java.sql.Date(time);
				setText(this.dfDisplay.format(this.date));
				return true;
			}
			catch (ParseException nfe){
				// Try next value
			}
		}
		logger.error("All attempts to parse date string " + super.getText() + " failed.");
		return false;
	}

	public void setDateTimeFormat(String format){
		this.dfDisplay.applyPattern(format);
	}
}
