/*
 * Renders cell values as text, giving a DateTimeField value this renderer's display pattern and
 * showing its text, and showing any other value through its toString.
 */
package org.bratezo.table;

import java.text.SimpleDateFormat;

import javax.swing.table.DefaultTableCellRenderer;

class DateTimeRenderer extends DefaultTableCellRenderer 
{
    String dtFormat = "yyyy-MM-dd HH:mm:ss";
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // Constructor:
    public DateTimeRenderer() {}

    public void setDateTimeFormat ( String format ){
        this.dtFormat = format;
        formatter.applyPattern( this.dtFormat );
    }
   
    public void setValue(Object value) {
        if (value ==null)
            setText("");
        else {
            // Only the field's display pattern changes here; its current text is reformatted on
            // its next parse or setValue(Timestamp), not now.
            try{
                ((DateTimeField) value ).setDateTimeFormat( dtFormat );
                setText(((DateTimeField) value ).getText());
            }
            catch (Exception ex){
                // Any value that is not a DateTimeField is shown as its text.
                setText(value.toString());
            }
        }
    }
}
