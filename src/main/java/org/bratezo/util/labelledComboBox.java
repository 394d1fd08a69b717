/*
 * Wraps a combo box in a panel with two labels, so a form can show a caption either beside the
 * field or above it. The constructor builds the panel through jbInit. Each later change of
 * orientation or caption goes through layoutFields and setLabelText, which decide which label
 * carries the caption text. Most public methods pass straight through to fieldText, and
 * setDataField can replace that box, so the delegates act on whichever box is current at call
 * time. Selection changes on the original box are re-sent from the panel as a
 * COMBO_SELECTION_CHANGE property change.
 */
package org.bratezo.util;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class labelledComboBox extends JPanel implements Serializable, PropertyChangeListener {

    /**
     * Inner combo box that nearly every delegate acts on. setDataField swaps it later on the event
     * thread, so a reference taken earlier from getDataField may point at the old box.
     */
    JComboBox fieldText = new JComboBox();
    JLabel fieldLabel = new JLabel();
    JLabel topLabel = new JLabel();
    String labelText = "";
    /**
     * Tooltip kept here so that a box supplied through setDataField gets the same tooltip as the
     * one it replaces.
     */
    String ttText = "";
    // 0 = label beside the field, 1 = label above the field
    int currentOrientation = 1;
    InputVerifier iv = null;
    private FlowLayout flowLayout1 = new FlowLayout();
    /**
     * Any exception from jbInit is printed and swallowed, so construction still returns a panel
     * even if setup stopped partway.
     */
    public labelledComboBox() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setModel(DefaultComboBoxModel m) {
        fieldText.setModel(m);
    }

    /**
     * Builds a fresh DefaultComboBoxModel from the array, which replaces the current items and
     * drops the current selection.
     */
    public void setModel(Object[] data) {
        DefaultComboBoxModel m = new DefaultComboBoxModel(data);
        fieldText.setModel(m);
    }

    public void setSelectedIndex(int index) {
        fieldText.setSelectedIndex(index);
    }

    /**
     * Maps values onto the box's items. Null clears the selection through index -1. A Boolean
     * selects "YES" or "NO". A String is trimmed first, so " A " selects "A". Anything else is
     * passed as is.
     */
    public void setSelectedItem(Object item) {
        if (item == null) {
            fieldText.setSelectedIndex(-1);
            return;
        }

        // A Boolean only selects something if the model holds items equal to "YES" and "NO".
        // Otherwise a non-editable box keeps its current selection.
        if (item instanceof Boolean) {
            if (((Boolean) item).booleanValue()) {
                fieldText.setSelectedItem("YES");
            } else {
                fieldText.setSelectedItem("NO");
            }
        } else if (item instanceof String) {
            fieldText.setSelectedItem(((String) item).trim());
        } else {
            fieldText.setSelectedItem(item);
        }
    }

    /**
     * Sets a FlowLayout and adds the side label, the combo box and the top label in that order,
     * then calls layoutFields so the starting orientation of 1 takes effect.
     */
    void jbInit() throws Exception {
        this.setLayout(flowLayout1);
        fieldLabel.setBackground(SystemColor.control);
        fieldLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        fieldLabel.setText("Text:");
        topLabel.setBackground(SystemColor.control);
        topLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The run of spaces gives the top label some width under FlowLayout before any caption is
        // set.
        topLabel.setText("          ");
        this.addFocusListener(new FocusAdapter() {

            public void focusGained(FocusEvent e) {
                this_focusGained(e);
            }
        });
        // The box prefers 100 by 20 pixels and the panel 200 by 28. setComboBoxWidth changes only
        // the box's preferred width.
        fieldText.setMinimumSize(new Dimension(60, 20));
        fieldText.setPreferredSize(new Dimension(100, 20));
        setPreferredSize(new Dimension(200, 28));
        // The panel does not take focus when clicked. requestFocus below hands focus to the combo
        // box instead.
        this.setRequestFocusEnabled(false);
        this.addContainerListener(new ContainerAdapter() {

            public void componentAdded(ContainerEvent e) {
                this_componentAdded(e);
            }
        });
        // Only the box present at construction gets this listener, so a box installed later
        // through setDataField does not re-send selection changes.
        fieldText.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                combo_itemStateChanged(e);
            }
        });
        // FlowLayout places components left to right in the order added, so the top label follows
        // the box on the same row when there is room.
        this.add(fieldLabel, null);
        this.add(fieldText, null);
        this.add(topLabel, null);
        layoutFields();
    }

    public void setOrientation(int orient) {
        currentOrientation = orient;
        layoutFields();
    }

    /**
     * The label changes are queued on the event dispatch thread with invokeLater, so they apply
     * after the current event finishes. Any orientation other than 0 or 1 leaves the labels
     * unchanged.
     */
    private void layoutFields() {
        RepaintManager.currentManager(this);
        if (currentOrientation == 0) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Orientation 0 hides the top label and limits its maximum size to 1 by 1,
                    // while the side label is right-aligned.
                    topLabel.setMaximumSize(new Dimension(1, 1));
                    topLabel.setVisible(false);
                    fieldLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                    setLabelText();
                }
            });
        } else if (currentOrientation == 1) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Passing null clears the maximum size set for orientation 0, so the label's
                    // own computed maximum applies again.
                    topLabel.setMaximumSize(null);
                    topLabel.setVisible(true);
                    fieldLabel.setHorizontalAlignment(SwingConstants.CENTER);
                    setLabelText();
                }
            });
        }
    }

    public void setLabel(String text) {
        labelText = text;
        setLabelText();
    }

    /**
     * For the caption "Name", orientation 0 sets the side label to "Name:" and the top label to
     * two spaces. Orientation 1 sets the top label to "Name" and the side label to one space.
     * Called from setLabel, this runs at once rather than being queued.
     */
    private void setLabelText() {
        if (currentOrientation == 0) {
            topLabel.setText("  ");
            fieldLabel.setText(labelText + ":");
        } else if (currentOrientation == 1) {
            fieldLabel.setText(" ");
            topLabel.setText(labelText);
        }

    }

    public void setVerifier(InputVerifier i) {
        iv = i;
        fieldText.setInputVerifier(iv);
    }

    /**
     * Keeps the current preferred height, which is 20 after jbInit, so setComboBoxWidth(150) gives
     * 150 by 20.
     */
    public void setComboBoxWidth(int width) {
        Dimension currentSize = fieldText.getPreferredSize();
        Dimension preferredSize = new Dimension(width, currentSize.height);
        fieldText.setPreferredSize(preferredSize);
    }

    /**
     * The swap runs later on the event thread. The old box is removed, the new one gets the stored
     * tooltip and is added, and validate lays out the panel again.
     */
    public void setDataField(final JComboBox f) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // Allow this field to be of diff type than the basic combo
                remove(fieldText);
                fieldText = f;
                fieldText.setToolTipText(ttText);
                // FlowLayout ignores the constraint argument, so the new box is placed after the
                // top label, at the end of the row.
                add(fieldText, java.awt.BorderLayout.CENTER);
                validate();
            }
        });

    }

    /**
     * This overload takes FocusAdapter arguments and sends them to the combo box instead of the
     * panel. The anonymous FocusAdapter registered in jbInit also resolves to this overload, so it
     * too lands on the box.
     */
    public void addFocusListener(FocusAdapter fa) {
        fieldText.addFocusListener(fa);
    }

    public void requestFocus() {
        fieldText.requestFocus();
      
    }

    void this_focusGained(FocusEvent e) {
    }

    void this_focusLost(FocusEvent e) {
    }

    void this_componentAdded(ContainerEvent e) {

    }

    void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
    }

    void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        ois.defaultReadObject();
    }

    public JComboBox getDataField() {
        return fieldText;
    }

    public String getLabel() {
        return labelText;
    }

    public int getOrientation() {
        return currentOrientation;
    }

    /**
     * Returns null when nothing is selected, otherwise the selected item's toString. A Boolean set
     * earlier therefore reads back as "YES" or "NO".
     */
    public String getText() {
        if (fieldText.getSelectedItem() == null) {
            return null;
        }
        return fieldText.getSelectedItem().toString();
    }

    /**
     * Only the combo box is enabled or disabled. The panel and both labels keep their state.
     */
    public void setEnabled(boolean isEnabled) {
        fieldText.setEnabled(isEnabled);
    }

    /**
     * Appends the string to the box's items. It does not select it.
     */
    public void setItem(String item) {
        fieldText.addItem(item);
    }

    public void addItem(Object item) {
        fieldText.addItem(item);
    }

    public Object getSelectedItem() {
        return fieldText.getSelectedItem();
    }

    public int getSelectedIndex() {
        return fieldText.getSelectedIndex();
    }

    public void setToolTipText(String newText) {
        ttText = newText;
        fieldText.setToolTipText(ttText);
    }

    public void setEditable(boolean isEditable) {
        fieldText.setEditable(isEditable);
    }

    public void addItemListener(ItemListener listener) {
        fieldText.addItemListener(listener);
    }

    /**
     * The selected item is sent as the old value and null as the new one. A selection change fires
     * item events for deselection and selection, so one change can send two events. When nothing
     * is selected, both values are null and no event is sent.
     */
    public void combo_itemStateChanged(ItemEvent e) {
        firePropertyChange("COMBO_SELECTION_CHANGE", fieldText.getSelectedItem(), null);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
