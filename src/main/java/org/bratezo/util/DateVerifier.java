/*
 * Input verifier for DateField. verify accepts blank text; otherwise it parses the text against a
 * fixed list of day-first patterns, or in QBE mode only the part from the first digit on. It
 * records the parsed date for getParsedDate, and on failure fills the inherited message and title
 * fields.
 */
package org.bratezo.util;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JComponent;

public class DateVerifier extends PatchedInputVerifier
{
    private Date parsedDate = null;
    public DateVerifier(){}
    public boolean verify(JComponent input)
    {
            // Any component other than a DateField throws ClassCastException here.
            DateField data = (DateField)input;
            if ((data.getText().trim().isEmpty())) // blank date ok
                {parsedDate=null; return true;}
            else if (data.isQBEMode())
            {
                // For example, splitDate(">= 12/03/2020") returns ">=" and "12/03/2020", and only
                // the date part is parsed.
                String dateParts[] = splitDate(data.getText().trim());
                boolean OK = parseDate(dateParts[1].toString());
                if (OK == false)
                {
                    messageText = "Date "+data.getText()+" is not a known Date format - "+" use 'dd MMM yyyy format'";
                    dialogTitle = "Incorrect Date Format";
                    return false;
                }
            }
            else
            {
                boolean OK = parseDate(data.getText().trim());
                if (OK == false)
                {
                    messageText = "Date "+data.getText()+" is not a known Date format - "+" use 'dd MMM yyyy format'";
                    dialogTitle = "Incorrect Date Format";
                    return false;
                }
            }
            return true;
    }
    /**
     * Empty text, or text with no digit, returns two empty strings, which parseDate then rejects.
     */
    String[] splitDate(String dateString)
    {
        String[] splitString = {"",""};
        char test[] = dateString.toCharArray();
        if (test.length != 0)
        {
            for (int i=0;i<test.length;i++)
            {
                if (Character.isDigit(test[i]))
                {
                    if (i > 0)
                        splitString[0] = dateString.substring(0,i-1);
                    splitString[1] = dateString.substring(i);
                    break;
                }
            }
        }
        return splitString;
    }
    /**
     * Patterns are tried in order and the first one that parses wins; DateFormat.parse may stop
     * before the end of the text. parsedDate is cleared first, so a failed call leaves it null.
     */
    public boolean parseDate(String testDate)
    {
        boolean parseOK = false;
        java.util.Date d;
        DateFormat df1;
        parsedDate=null;
        String formats[]={"dd-MMM-yy","dd MMM yy",
                          "dd-MM-yy","dd/MM/yy",
                          "dd MM yy","ddMMyy",
                          "dd-MMM-yyyy","dd MMM yyyy",
                          "dd-MM-yyyy","dd/MM/yyyy",
                          "dd MM yyyy","ddMMMyyyy","ddMMyyyy"};
        for (int i=0;i<formats.length;i++)
        try
        {
            df1 = new SimpleDateFormat(formats[i]);
            ((SimpleDateFormat)df1).setLenient(false);
            d = df1.parse(testDate);
            parsedDate = new Date(d.getTime());
            parseOK = true;
            break;
        }
        catch(ParseException pe2){continue;}
        return parseOK;
    }
    public Date getParsedDate(){return parsedDate;}
}
