/*
 * Labelled drop-down panel. A BorderLayout panel holds a caption label on the west, a combo in the
 * centre and a second label on the north, and the orientation value decides which label shows the
 * caption. Callers and subclasses can swap in their own combo with setDataField, after which the
 * accessors, the tooltip, focus calls and getText all act on the new combo. setOrientation and
 * setDataField queue their work on the Swing event thread, so their effects appear only after the
 * queued tasks have run.
 */
package org.bratezo.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class BasicCombo extends JPanel implements Serializable
{
    /**
     * Replaced by setDataField; every accessor reads this field, so it refers to whichever combo
     * is currently in the panel.
     */
    JComboBox fieldText = new JComboBox();
    JLabel  fieldLabel = new JLabel();
    JLabel  topLabel = new JLabel();
    String  labelText = "";
    /**
     * Kept so that a tooltip set before setDataField is copied onto the replacement combo.
     */
    String  ttText = "";
    // 0 = label to the left of the combo, 1 = label above the combo
    int currentOrientation = 1;
    InputVerifier iv = null;
    BorderLayout borderLayout1 = new BorderLayout();

    /**
     * Errors from building the layout are printed, and the panel is still returned, possibly only
     * partly built.
     */
    public BasicCombo()
    {
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    void jbInit() throws Exception
    {
        this.setLayout(borderLayout1);
        fieldLabel.setBackground(SystemColor.control);
        fieldLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        fieldLabel.setText("Text:");
        topLabel.setBackground(SystemColor.control);
        topLabel.setHorizontalAlignment(SwingConstants.CENTER);
        topLabel.setText("          ");
        this.setRequestFocusEnabled(false);
        this.addContainerListener(new java.awt.event.ContainerAdapter() {
            public void componentAdded(ContainerEvent e)
            {
                this_componentAdded(e);
            }
        });
        fieldText.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                fieldText_itemStateChanged(e);
            }
        });
        // Caption label on the west, combo in the centre, top label on the north; setDataField
        // later reuses the centre slot.
        this.add(fieldLabel,BorderLayout.WEST);
        this.add(fieldText,BorderLayout.CENTER);
        this.add(topLabel,BorderLayout.NORTH);
    }
    public void setOrientation(int orient)
    {
        currentOrientation = orient;
        layoutFields();
    }
    /**
     * Both branches run later on the event thread; an orientation other than 0 or 1 changes
     * nothing here, and setLabelText ignores it too.
     */
    private void layoutFields()
    {
        RepaintManager.currentManager(this);
        if (currentOrientation == 0)
        {
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    // Hiding the top row lets the combo take the full height in side-by-side mode.
                    topLabel.setMaximumSize(new Dimension(1,1));
                    topLabel.setVisible(false);
                    fieldLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                    setLabelText();
                }
            });
        }
        else
        if (currentOrientation == 1)
        {
              SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    topLabel.setVisible(true);
                    fieldLabel.setHorizontalAlignment(SwingConstants.CENTER);
                    setLabelText();
                }
            });
        }
    }
    public void setLabel(String text)
    {
        labelText = text;
        setLabelText();
    }
    /**
     * With labelText Name, orientation 0 puts Name: on the side label and blanks the top label,
     * while orientation 1 shows Name on top and leaves a one-space side label. Unlike
     * setOrientation, setLabel reaches this at once on the calling thread.
     */
    private void setLabelText()
    {
        if (currentOrientation == 0)
        {
            topLabel.setText("  ");
            fieldLabel.setText(labelText+":");
        }
        else
        if (currentOrientation == 1)
        {
            fieldLabel.setText(" ");
            topLabel.setText(labelText);
        }
    }
    /**
     * The verifier goes on the current combo only; a combo swapped in later by setDataField does
     * not receive it.
     */
    public void setVerifier(InputVerifier i)
    {
        iv = i;
        fieldText.setInputVerifier(iv);
    }
    /**
     * The swap runs later on the event thread, so getDataField still returns the old combo right
     * after this call. The new combo gets the saved tooltip, but not the item listener from jbInit
     * or a verifier set on the old combo.
     */
    public void setDataField(JComboBox f)
    {
        final JComboBox fp = f;;
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                remove(fieldText);
                fieldText = fp;
                fieldText.setToolTipText(ttText);
                add(fieldText,BorderLayout.CENTER);
                validate();
            }
        });
    }
    /**
     * Focus listeners and focus requests go to the combo, not to the panel, which jbInit marks as
     * not requesting focus.
     */
    public void addFocusListener(FocusAdapter fa){fieldText.addFocusListener(fa);}
    public void requestFocus(){fieldText.requestFocus();}
    void this_componentAdded(ContainerEvent e)
    {
    }
    void writeObject(ObjectOutputStream oos) throws IOException
    {
        oos.defaultWriteObject();
    }
    void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();
    }
    public JComboBox getDataField(){return fieldText;}
    public String getLabel(){return labelText;}
    public int getOrientation(){return currentOrientation;}
    /**
     * Returns null when nothing is selected; otherwise returns the selected item's toString.
     */
    public String getText()
    {
        if (fieldText.getSelectedItem() != null)
            return fieldText.getSelectedItem().toString();
        else
            return null;
    }
    public void setItem(String item){fieldText.addItem(item);}
    public Object getSelectedItem(){return fieldText.getSelectedItem();}
    public int getSelectedIndex(){return fieldText.getSelectedIndex();}
    public void setToolTipText(String newText){ttText = newText;fieldText.setToolTipText(ttText);}
    /**
     * Only SELECTED events print, so a change of choice, which also fires DESELECTED for the old
     * item, prints once.
     */
    void fieldText_itemStateChanged(ItemEvent e)
    {
        if (e.getStateChange() == ItemEvent.SELECTED){
            System.out.println("Selection state changed");
        }
    }
}
