/*
 * Static date arithmetic on java.sql Date and Timestamp values. Day and hour differences come from
 * dividing millisecond gaps, and day and time shifts go through a Calendar in the default time
 * zone. Rounding moves a value to the first or last second of its local day, by taking the local
 * date and adding a time to it.
 */
package org.bratezo.util;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtilities
{
    /**
     * Fixed-length days, so a Timestamp span crossing a daylight-saving change can come out an hour
     * short and lose a whole day; daysBetween for Dates adds each date's zone offset first.
     */
    public static long MILLIS_PER_HOUR = 1000*60*60;
    public static long MILLIS_PER_DAY = 1000*60*60*24;
    
    public static int daysBetween(Date d1, Date d2)
    {
         // Adding each instant's zone offset turns both into local wall-clock millis, so local
         // midnights across a spring-forward change, 23 real hours apart, still differ by
         // 86,400,000 and give 1. The division truncates toward zero and gives a negative count
         // when d2 is earlier.
         long t1 = d1.getTime() + TimeZone.getDefault().getOffset(d1.getTime());
         long t2 = d2.getTime() + TimeZone.getDefault().getOffset(d2.getTime());
  	       long timeDiff = t2-t1;
         return (int)(timeDiff/MILLIS_PER_DAY);
    }
    public static int daysBetween(Timestamp d1, Timestamp d2)
    {
         long t1 = d1.getTime();
         long t2 = d2.getTime();
  	       long timeDiff = t2-t1;
         // Truncates: a gap of 47 hours gives 1 day.
         return (int)(timeDiff/MILLIS_PER_DAY);
    }
    public static long hoursBetween(Timestamp t1, Timestamp t2)
    {
         long time1 = t1.getTime();
         long time2 = t2.getTime();
  	       long timeDiff = time2-time1;
         // Whole hours, truncated: a 90-minute gap gives 1.
         return timeDiff/MILLIS_PER_HOUR;
    }
    public static Date addDays(Date start, int addedDays)
    {
        // Calendar.add carries into larger fields, so adding 1 day to 31 December gives 1 January
        // of the next year, with the time of day kept.
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(start);
        cal.add(Calendar.DAY_OF_YEAR,addedDays);
        return new Date(cal.getTimeInMillis());
    }
    public static Timestamp addDays(Timestamp start, int addedDays)
    {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(start);
        cal.add(Calendar.DAY_OF_YEAR,addedDays);
        return new Timestamp(cal.getTimeInMillis());
    }
    /**
     * The end (23:59:59) of the day of start, whatever its time of day.
     */
    public static Timestamp roundUpTime(Date start)
    {
        return addTime(roundDownTime(start),23,59,59);
    }
    public static Timestamp roundUpTime(Timestamp start)
    {
        return addTime(roundDownTime(start),23,59,59);
    }
    /**
     * The start (midnight) of the day of start, whatever its time of day.
     */
    public static Timestamp roundDownTime(Date start)
    {
        // Date.valueOf of the local date gives local midnight of that day; the zero offsets only
        // turn it into a Timestamp.
        return addTime(Date.valueOf(start.toLocalDate()),0,0,0);
    }
    public static Timestamp roundDownTime(Timestamp start)
    {
        // Going through the local date drops the time of day and any nanoseconds.
        return addTime(Date.valueOf(start.toLocalDateTime().toLocalDate()),0,0,0);
    }
    public static Timestamp addTime(Date start, int hours, int minutes, int seconds)
    {
        // Hours, minutes and seconds are added in turn in the default zone; negative values move
        // the time back, so 10:00 with minus 30 minutes gives 09:30.
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(start);
        cal.add(Calendar.HOUR,hours);
        cal.add(Calendar.MINUTE,minutes);
        cal.add(Calendar.SECOND,seconds);
        return new Timestamp(cal.getTimeInMillis());
    }
    public static Timestamp addTime(Timestamp start, int hours, int minutes, int seconds)
    {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(start);
        cal.add(Calendar.HOUR,hours);
        cal.add(Calendar.MINUTE,minutes);
        cal.add(Calendar.SECOND,seconds);
        return new Timestamp(cal.getTimeInMillis());
    }
}
