/*
 * Drop-down of active document type codes, loaded once when the combo is built, with a blank entry
 * first. Picking an entry writes that type's description into an optional linked field. Combo
 * index i maps to codes.get(i - 1), and index 0 is the blank.
 */
package org.bratezo.core.dbms.fields;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComboBox;

import org.apache.log4j.Logger;
import org.bratezo.core.dbms.DocumentType;
import org.bratezo.util.BasicCombo;
import org.bratezo.util.basicField;

public class DocumentTypeCombo extends BasicCombo
{
    private static Logger logger = Logger.getLogger(DocumentTypeCombo.class.getName());

    JComboBox combo = null;
    
    private basicField descriptionField = null;
    
    /**
     * Null or empty when no active codes exist, in which case the combo holds only the blank
     * entry.
     */
    ArrayList<DocumentType> codes = null;

    /**
     * Last non-blank type picked; choosing the blank row does not reset it.
     */
    private DocumentType selected = null;

    public DocumentTypeCombo( )
    {
        setLabel("Doc Type");
        combo = new JComboBox();

        codes = DocumentType.selectAllActiveCodes();

        if ( codes != null && codes.size() > 0)
        {
            // The leading blank shifts every code one place down, which the listener undoes by
            // subtracting 1.
            combo.addItem("");

            for ( int i = 0; i < codes.size(); i++)
            {
                DocumentType ps = codes.get(i);

                combo.addItem(ps.getDocumentType());

            }
        }
        else
        {
            combo.addItem("");
        }

        ItemListener il = new ItemListener()
        {
          @Override
          public void itemStateChanged(ItemEvent e)
          {
              // Deselect events are ignored, so each change updates the description once.
              if ( e.getStateChange() == e.SELECTED)
              {
                  // With codes A, B, C the combo holds blank, A, B, C; picking B gives index 2 - 1
                  // = 1, and codes.get(1) is B. The blank gives -1.
                  int index = combo.getSelectedIndex() - 1;
                  if ( index < 0)
                  {
                      logger.debug("Selected blank row");
                      setDescriptionText("");
                  }
                  else
                  {
                    selected = codes.get(index);

                    if ( selected != null)
                    {
                        setDescriptionText(selected.getDescription());
                    }
                    else
                    {
                        logger.debug("Selected item is null");
                        setDescriptionText("");
                    }
                  }
              }
          }
         };

        combo.addItemListener(il);

        setDataField(combo);

        setPreferredSize(new Dimension(60,36));
    }

    public void clearField()
    {
        // Selecting index 0 fires the listener only if the selection actually changes, so the
        // description is also cleared explicitly.
        combo.setSelectedIndex(0);
        setDescriptionText("");
    }


    public void setDescriptionField( basicField field)
    {
        descriptionField = field;
    }
    
    private void setDescriptionText( String text)
    {
        if ( descriptionField != null )
        {
            descriptionField.setText(text);
        }
    }
    public int getSelectedIndex()
    {
        return combo.getSelectedIndex();
    }

    /**
     * The text must match a listed code after trimming, and null selects the blank. JComboBox
     * ignores a value that is not in a non-editable list.
     */
    public void setSelectedItem( String item)
    {
        logger.debug("Setting selection to " +item);
        if ( item != null)
            combo.setSelectedItem(item.trim() );
        else
            combo.setSelectedItem("");
    }

    /**
     * Editing is mapped onto enabling the inner combo.
     */
    public void setEditable(boolean isEditable)
    {
        setEnabled(isEditable);
    }

    public void setEnabled(boolean isEditable)
    {
        combo.setEnabled(isEditable);
    }

}
