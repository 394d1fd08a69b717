/*
 * Drop-down of active qualification IDs, loaded once at construction, with a blank entry at index
 * 0. Choosing an ID writes that qualification's description into an optional linked field. Callers
 * can read the chosen Qualification object, which is found, like the description, through
 * codes.get(index - 1).
 */
package org.bratezo.core.dbms.fields;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.util.ArrayList;

import javax.swing.JComboBox;

import org.apache.log4j.Logger;
import org.bratezo.core.dbms.Qualification;
import org.bratezo.util.BasicCombo;
import org.bratezo.util.basicField;

public class QualificationCombo extends BasicCombo
{
    private static Logger logger = Logger.getLogger(QualificationCombo.class.getName());

    private JComboBox combo = null;
    
    private basicField descriptionField = null;
    
    /**
     * Null or empty when no active qualifications exist, in which case only the blank entry is
     * listed.
     */
    ArrayList<Qualification> codes = null;

    /**
     * Last non-blank qualification chosen; picking the blank does not reset it.
     */
    private Qualification selected = null;


    public QualificationCombo( )
    {
        setLabel("Qualification");
        combo = new JComboBox();

        codes = Qualification.selectAllActiveCodes();

        if ( codes != null && codes.size() > 0)
        {
            // The blank at index 0 shifts every qualification one place, matched by the minus 1 in
            // the listener and in getSelectedQualification.
            combo.addItem("");

            for ( int i = 0; i < codes.size(); i++)
            {
                Qualification ps = codes.get(i);

                combo.addItem(ps.getQualificationID());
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
              // Deselect events are ignored, so each change writes the description once.
              if ( e.getStateChange() == e.SELECTED)
              {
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

    /**
     * Registers the adapter on the inner combo rather than on this wrapper.
     */
    public void addMouseListener(MouseAdapter ma)
    {
        combo.addMouseListener(ma);
    }

    public void clearField()
    {
        // Clears the description explicitly as well, since selecting index 0 when it is already
        // selected fires no item event.
        combo.setSelectedIndex(0);
        setDescriptionText("");
    }

    /**
     * Index 0 (the blank) or no selection (-1) gives null; index 2 gives codes.get(1).
     */
    public Qualification getSelectedQualification()
    {
        if ( combo.getSelectedIndex() > 0)
        {
            return codes.get(combo.getSelectedIndex()-1);
        }
        else
            return null;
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
     * The value is passed on as given, without trimming or null handling, so it must match a
     * listed ID exactly.
     */
    public void setSelectedItem( String item)
    {
        combo.setSelectedItem(item);
    }

    /**
     * Editability is mapped onto enabling the inner combo.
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
