/*
 * Fixed list of qualification statuses with a blank first entry; setSelectedItem trims String
 * values and ignores null or non-String values.
 */
package org.bratezo.core.dbms.fields;

import javax.swing.JComboBox;

public class QualificationStatusCombo extends JComboBox
{
    public QualificationStatusCombo()
    {
        super();

        addItem("");
        addItem("CURRENT");
        addItem("EXPIRED");
        addItem("SUPERCEDED");
    }

    public void setSelectedItem(Object val)
    {
        if ( val != null && val instanceof String)
            super.setSelectedItem(((String)val).trim());

    }
}
