package org.bratezo.util;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Date;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * Labelled date entry. Its data field x is installed through setDataField in the constructor.
 */
public class labelledDateField extends basicField {

    protected DateField x = new DateField();

    public labelledDateField() {
        
        setText("");

        setToolTipText("Enter the required date");
        setLabel("Date");
        x.setColumns(10);
        x.setDisabledTextColor(Color.BLACK);

        setDataField(x);
        
    }

  public void addFocusListener(FocusAdapter fa){
    x.addFocusListener(fa);
  }
  
  public void FocusGained(FocusEvent evt) {
    throw new UnsupportedOperationException("Not yet implemented");
  }

    public void selectAll(){
        x.selectAll();
    }

    /**
     * Converts through epoch milliseconds. A null argument fails at getTime().
     */
    public void setDate(Date date){
        setDate(new java.sql.Date(date.getTime()));
    }

    public void setVerifier(){
      setVerifier(new CustomDateVerifier());
    }

    public void setVerifier(InputVerifier v){
        iv = v;
        x.setInputVerifier(v);
    }


    public void setEnabled(boolean isEnabled){
        x.setEnabled(isEnabled);
    }

    public void setEditable(boolean isEditable){
        x.setEditable(isEditable);
    }

   public java.sql.Date getDate(){
       return x.getDate();
   }

   public void setDate(java.sql.Date d){
       x.setDate(d);
   }

   class CustomDateVerifier extends DateVerifier {
        public CustomDateVerifier() {
        }

        /**
         * Blank or whitespace-only text fails if entry is mandatory, with the dialog title and
         * message set for the parent verifier and for the field (verifySelf's callers show the
         * field's). Otherwise the date is cleared and the field is accepted. Non-blank text goes
         * to DateVerifier.
         */
        public boolean verify(JComponent input) {
            DateField data = (DateField)input;
            if (data.getText() == null || data.getText().trim().isEmpty()) {

                if (isMandatoryDataEntry()) {
                    dialogTitle = "Mandatory Date Entry";
                    messageText = "You must enter a date in this field.";
                    setDialogTitle(dialogTitle);
                    setDialogMessage(messageText);
                    return false;
                }else{
                    // we can leave the field blank
                    x.setDate(null);
                    return true;
                }
            }

            boolean valid = super.verify(input);
            setDialogTitle(dialogTitle);
            setDialogMessage(messageText);
            return valid;
        }
   }
}
