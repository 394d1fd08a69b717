/*
 * Date entry text field. A DateVerifier checks typed text against several day-first patterns, and
 * focus loss rewrites a parsable entry into dd-MMM-yyyy form while keeping any leading comparison
 * operators. setDate and getDate convert between the text and a java.sql.Date.
 */
package org.bratezo.util;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class DateField extends dbTextField implements Serializable
{
    /**
     * Fixed display format, used by setDate and by the rewrite on focus loss.
     */
    SimpleDateFormat SQL_format;
    String SQL_date_text="", SQLEscapeText="";
    Date currentDate = null;
    private DateVerifier dv = new DateVerifier();
    public DateField()
    {
        this(new SimpleDateFormat("dd MMM yyyy"));
    }
    public DateField(String pattern)
    {
        this(new SimpleDateFormat(pattern));
    }
    public DateField(SimpleDateFormat format)
    {
        SQL_format = new SimpleDateFormat("dd-MMM-yyyy");
        setInputVerifier(dv);
        try
        {
            jbInit();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    private void jbInit() throws Exception
    {
        this.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(FocusEvent e)
            {
                this_focusLost(e);
            }
        });
    }
    void writeObject(ObjectOutputStream oos) throws IOException
    {
        oos.defaultWriteObject();
    }
    void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();
    }
    /**
     * In QBE mode, text <=1/2/2021 parses as 1 February 2021; the loop keeps the prefix <= and the
     * text becomes <=01-Feb-2021 in an English locale. Text that does not parse is left as typed.
     */
    void this_focusLost(FocusEvent e)
    {
        Date d = getDate();
        if (d != null)
        {
            String text = getText().trim();
            int i = 0;
            while (i < text.length() && "<>=! \t".indexOf(text.charAt(i)) >= 0)
                i++;
            setText(text.substring(0, i) + SQL_format.format(d));
        }
    }
    public synchronized void setDate(Date newDate)
    {
        if (newDate != null)
        {
            SQL_date_text = SQL_format.format(newDate);
            setText(SQL_date_text);
            currentDate = newDate;
        }
        else
        {
            SQL_date_text = SQLEscapeText = "";
            setText(SQL_date_text);
            currentDate = newDate;
        }
    }
    /**
     * Blank text returns null without running the verifier; otherwise the verifier's parse result
     * is cached in currentDate and returned, or null when no pattern matches.
     */
    public Date getDate()
    {
        if (getText().trim().isEmpty())
            return null;
        dv.verify(this);
        currentDate = dv.getParsedDate();
        return currentDate;
    }
}
