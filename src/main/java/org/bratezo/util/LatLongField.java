/*
 * Presents a labelled twelve-column text entry for a combined latitude and longitude, and hands
 * out each coordinate as a nullable Double by reparsing the current text through its own
 * LatLongVerifier on every request.
 */
package org.bratezo.util;

import javax.swing.JTextField;

public class LatLongField extends basicField
{
   private JTextField x = new JTextField();
   private LatLongVerifier checker = new LatLongVerifier();


   public LatLongField()
   {
      setText("");
      setToolTipText("Enter lat & long in xx xx.x S xxx xx.x E format");
      setLabel("Lat/Long");
      x.setColumns(12);
      setDataField(x);
   }

   public void setVerifier()
   {
      super.setVerifier(checker);
   }

   public Double getLatitude()
   {
      // Blank text passes verification but yields null, while unreadable text shows a warning
      // dialog and also yields null.
      if (checker.verify(x))
      {
         if(x.getText().trim().equals(""))
            return null;
         return new Double(checker.getLatitude());
      }
      return null;
   }

   public Double getLongitude()
   {
      if (checker.verify(x))
      {
         if(x.getText().trim().equals(""))
            return null;
         return new Double(checker.getLongitude());
      }
      return null;
   }
   
}
