/*
 * Checks and parses text holding a latitude and longitude pair, and keeps the last parsed pair for
 * the getters. verify accepts blank text and otherwise runs parse, turning number or substring
 * errors into a warning dialog and false. parse splits the text at hemisphere letters or at a
 * separator and hands each half to parseL, which folds degree, minute and second tokens into
 * decimal degrees.
 */
package org.bratezo.util;

import java.util.StringTokenizer;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class LatLongVerifier extends InputVerifier
{
   private double lat_;
   private double lon_;

   @Override
   public boolean verify(JComponent input)
   {
      JTextField data = (JTextField) input;
      if(data.getText().trim().equals(""))
         return true;

      try
      {
         parse(data.getText().trim());
         return true;
      }
      catch (java.lang.NumberFormatException | StringIndexOutOfBoundsException nfe)
      {
         JOptionPane.showMessageDialog(
            JOptionPane.getRootFrame(),
            "Value " + data.getText().trim() + " is not a valid Latitude/Longitude entry.",
            "Invalid Lat/Long Data", JOptionPane.WARNING_MESSAGE);
         return false;
      }
   }


   protected void parse(String s)
      throws NumberFormatException
   {
      // Multipliers start negative for S and W; finding N or E, or no letter at all, sets them to
      // 1.
      int north = -1;
      int east = -1;

      s = s.trim().toUpperCase();
      int ns = s.indexOf('S');
      if(ns == -1)
      {
         ns = s.indexOf('N');
         north = 1;
      }

      int ew = s.indexOf('W');
      if(ew == -1)
      {
         ew = s.indexOf('E');
         east = 1;
      }

      // Without N or S, each value keeps the sign it was typed with, so "-33.5,151.2" gives -33.5
      // and 151.2.
      if(ns == -1)
      {
         StringTokenizer st = new StringTokenizer(s, " ,:");
         if(st.countTokens() == 2)
         {
            lat_ = parseL(st.nextToken());
            lon_ = parseL(st.nextToken());
         }
         else
         {
            st = new StringTokenizer(s, "#");
            if(st.countTokens() == 2)
            {
               lat_ = parseL(st.nextToken());
               lon_ = parseL(st.nextToken());
            }
            else
               throw new NumberFormatException("Can not determine Northing and Easting");
         }
      }
      else
      {
         // hemisphere letters may precede the values
         if(ns == 0)
         {
            // For "S33 30 E151 12" the S is dropped, the E (now at 5) becomes the split point and
            // the end of the string closes the longitude.
            s = s.substring(1);
            ns = ew - 1;
            ew = s.length();
         }
         if(ew == 0)
         {
            s = s.substring(1);
            ew = ns - 1;
            ns = s.length();
         }

         // "33 30.0 S 151 12.0 E" splits at S (8) and E (19), so latitude 33.5 becomes -33.5 and
         // longitude 151.2 stays positive.
         if(ns < ew)
         {
            lat_ = parseL(s.substring(0,ns));
            lon_ = parseL(s.substring(ns+1,ew));
         }
         else
         {
            lon_ = parseL(s.substring(0,ew));
            lat_ = parseL(s.substring(ew+1,ns));
         }
         lat_ *= north;
         lon_ *= east;
      }
   }

   protected static double parseL(String s)
   {
      double deg = 0.0;
      double min = 0.0;
      double sec = 0.0;

      StringTokenizer st = new StringTokenizer(s, " :,");

      deg = Double.valueOf(st.nextToken()).doubleValue();
      if(st.hasMoreTokens())
      {
         min = Double.valueOf(st.nextToken()).doubleValue();
         if(st.hasMoreTokens())
            sec = Double.valueOf(st.nextToken()).doubleValue();
      }
      else
      {
         if(deg > 180.0) // assume degrees and minutes packed as DDDMM
         {
            // Packed 15130 gives 30 minutes and 151 degrees, which is 151.5; a remainder of 60 or
            // more keeps the whole number as degrees.
            min = (deg % 100.0);
            if(min < 60.0)
               deg = (int)deg / 100;
            else
               min = 0.0;
         }
      }
      // Minutes and seconds move away from zero on the degrees' side; copySign treats -0 as
      // negative, so "-0 30" gives -0.5.
      if(Math.copySign(1.0, deg) > 0)
      {
         deg += min / 60.0;
         deg += sec / 3600.0;
      }
      else
      {
         deg -= min / 60.0;
         deg -= sec / 3600.0;
      }
      return deg;
   }

   public double getLatitude()
   {
      return lat_;
   }

   public double getLongitude()
   {
      return lon_;
   }
}
