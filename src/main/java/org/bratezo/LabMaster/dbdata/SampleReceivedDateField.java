package org.bratezo.LabMaster.dbdata;

import java.awt.Color;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.util.TimeStampField;
import org.bratezo.util.TimeStampVerifier;

/**
 * Date field for when a sample was received; blank means now, and dates up to 30 days ahead are
 * allowed.
 */
public class SampleReceivedDateField extends TimeStampField
{
    private static Logger logger = Logger.getLogger(SampleReceivedDateField.class.getName());

    public SampleReceivedDateField()
    {
        super();

        setOrientation(1);
        setColumns(12);
        setText("");
        setToolTipText("Enter sample receipt date");
        setLabel("Date Received");
        setFormatMask("dd MMM yyyy HH:mm");

        // Keeps the date readable in black when the field is disabled.
        x.setDisabledTextColor(Color.BLACK);
    }

    /*******************************************************************************************
     Public methods
     ********************************************************************************************/

    /**
     * Overridden to add customised input verifier
     */
    public void setVerifier()
    {
        // Replaces the base verifier with one that fills a blank field with the current time and
        // limits future dates.
        x.setInputVerifier(new ReceiptDateVerifier());
    }


    public void setEditable(boolean editStatus)
    {
        x.setEditable(editStatus);
    }


    public void setEnabled(boolean isEnabled)
    {
        x.setEnabled(isEnabled);
    }

    /**
     * Overridden to add specialised behaviour after verification is performed
     */
    public boolean verifySelf()
    {
        return super.verifySelf();
    }

    /****************************************************************************************************
     Input verification classes
     ****************************************************************************************************/

    /**
     * The verifier to check for dates in the past/future
     */
    class ReceiptDateVerifier extends TimeStampVerifier
    {

        /**
         * Ensure receipt date is in a valid period
         *
         * @param input The control to be verified
         * @return true if input is a valid date, false if not
         */
        public boolean verify(JComponent input)
        {
            JTextField data = ((JTextField) input);

            // A blank entry is never rejected: it is stamped with Common.current() and accepted.
            if (data.getText().trim().isEmpty())
            {
                SampleReceivedDateField.this.setTimestamp(Common.current());

                return true;
            }

            // if we can succesfully format it then we have a valid date

            if (super.verify(input))
            {
                SampleReceivedDateField.logger.trace(": valid date, checking offset from today...");

                Calendar cal = GregorianCalendar.getInstance();
                // The limit is now plus 30 days, to the minute; e.g. at 10:00 on day 1, day 31 at
                // 10:01 fails.
                cal.add(Calendar.DAY_OF_YEAR, 30);

                Calendar cal2 = GregorianCalendar.getInstance();
                cal2.setTime(SampleReceivedDateField.this.getTimestamp());

                SampleReceivedDateField.logger.trace(": offset from today is " + cal.getTime());

                if (cal.before(cal2)) // day is more than 30 days in future
                {
                    // Unlike the collection date verifier, these messages are only set on the
                    // verifier and are not passed to the host control.
                    messageText = "You cannot enter a receipt date for more than 30 days in the future.";
                    dialogTitle = "Receipt Date Error";

                    return false;
                }
                else
                {
                    SampleReceivedDateField.logger.trace(": " + cal2.getTime() + " is earlier than " + cal.getTime() + " - OK. ");
                    return true;
                }
            }
            else
            {
                messageText = "Date " + data.getText().trim() + " is not a valid format - please re-enter.";
                dialogTitle = "Invalid Date Format";

                return false;
            }
        }
    }
}
