/*
 * Wraps a decimal entry field in a BorderLayout panel with a caption that sits either to the west
 * of the field or above it in the north. jbInit places the two labels and the field, sets the
 * field's default base and bound, and applies the current orientation through layoutFields and
 * setLabelText. Most other methods forward to fieldText, which setDataField can replace on the
 * event thread. verifySelf runs the stored verifier against whichever field is current.
 */
package org.bratezo.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.FocusAdapter;
import java.awt.event.KeyAdapter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.InputVerifier;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class labelledDecimalField extends JPanel implements Serializable {

    /**
     * Entry field that most methods forward to. setDataField replaces it asynchronously.
     */
    DecimalField fieldText = new DecimalField();
    /**
     * When true, setValue(Double) prints each value it receives to standard output.
     */
    private boolean DEBUG = false;
    JLabel fieldLabel = new JLabel();
    JLabel topLabel = new JLabel();
    String labelText = "";
    String ttText = "";
    // 0 = label beside the field, 1 = label above the field
    int currentOrientation = 0;
    /**
     * Verifier last stored by setVerifier. verifySelf checks against this reference rather than
     * asking the field for its verifier.
     */
    InputVerifier iv = null;
    BorderLayout borderLayout1 = new BorderLayout();

    /**
     * Any exception from jbInit is printed and swallowed, so a partly set up panel can still be
     * returned.
     */
    public labelledDecimalField() {
        try {
            jbInit();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        fieldText.setColumns(10);
        // Default range for the field: base -1e6 (that is, -1,000,000) and bound 999,999,999.0.
        // setBase and setBound can change both later.
        fieldText.setBase(-1e6);
        fieldText.setBound(999999999.0);
        fieldLabel.setBackground(SystemColor.control);
        fieldLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        fieldLabel.setText("Text:");
        topLabel.setBackground(SystemColor.control);
        topLabel.setHorizontalAlignment(SwingConstants.CENTER);
        topLabel.setText("");
        this.setRequestFocusEnabled(false);
        // The side label goes WEST, the field goes in CENTER where it takes the spare width, and
        // the top label goes NORTH.
        this.add(fieldLabel, BorderLayout.WEST);
        this.add(fieldText, BorderLayout.CENTER);
        this.add(topLabel, BorderLayout.NORTH);
        // Orientation starts at 0 here, so once the queued layout runs, the top label is hidden
        // and the caption sits to the west.
        layoutFields();
    }

    public void setOrientation(int orient) {
        currentOrientation = orient;
        layoutFields();
    }

    public void setTextFont(Font f) {
        fieldText.setFont(f);
    }

    /**
     * The work is queued with invokeLater. BorderLayout works from preferred sizes and visibility,
     * so showing or hiding the top label is what adds or removes the top row. Orientations other
     * than 0 and 1 change nothing.
     */
    private void layoutFields() {
        RepaintManager.currentManager(this);
        if (currentOrientation == 0) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    topLabel.setMaximumSize(new Dimension(1, 1));
                    topLabel.setVisible(false);
                    fieldLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                    setLabelText();
                }
            });
        } else if (currentOrientation == 1) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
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
     * For the caption "Amount", orientation 0 sets the west label to "Amount:" and the top label
     * to two spaces. Orientation 1 sets the top label to "Amount" and the west label to one space.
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

    public void setText(String text) {
        fieldText.setText(text);
    }

    public void setValue(double val) {
        fieldText.setValue(val);
    }

    public void setValue(Double val) {
        if (DEBUG) {
            System.out.println("labelledDecimalField:setValue: recieved Double value " + val);
        }
        fieldText.setValue(val);
    }

    public String getText() {
        return fieldText.getText();
    }

    /**
     * getValue and getDoubleValue read the same field value, one as a double and one as a Double.
     */
    public double getValue() {
        return fieldText.getDoubleValue();
    }

    public Double getDoubleValue() {
        return fieldText.getDoubleValue();
    }

    /**
     * Stores the verifier and installs it on the current field. A field swapped in later by
     * setDataField does not get it installed, but verifySelf still runs it against that field.
     */
    public void setVerifier(InputVerifier i) {
        iv = i;
        fieldText.setInputVerifier(iv);
    }

    /**
     * Goes through the overload above, so the new DecimalVerifier is both stored in iv and
     * installed on the field.
     */
    public void setVerifier() {
        setVerifier(new DecimalVerifier());
    }

    public void setDecimals(int d) {
        fieldText.setDecimals(d);
    }

    /**
     * The tooltip is set on the new field at once. The swap itself runs later on the event thread:
     * the old field is removed, the new one is stored and added in CENTER, then validate lays out
     * the panel again.
     */
    public void setDataField(DecimalField f) {
        final DecimalField xfieldText = f;
        xfieldText.setToolTipText(ttText);
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                remove(fieldText);
                fieldText = xfieldText;
                add(fieldText, BorderLayout.CENTER);
                validate();
            }
        });

    }

    void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
    }

    void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        ois.defaultReadObject();
    }

    public JTextField getDataField() {
        return fieldText;
    }

    public String getLabel() {
        return labelText;
    }

    public int getOrientation() {
        return currentOrientation;
    }

    public void setColumns(int cols) {
        fieldText.setColumns(cols);
    }

    public int getColumns() {
        return fieldText.getColumns();
    }

    @Override
    public void setToolTipText(String newText) {
        ttText = newText;
        fieldText.setToolTipText(ttText);
    }

    /**
     * Returns true when no verifier is stored. Otherwise it returns the verifier's result for the
     * current field, without moving focus.
     */
    public boolean verifySelf() {
        if (iv != null) {
            return iv.verify(fieldText);
        } else {
            return true;
        }
    }

    @Override
    public void requestFocus() {
        fieldText.requestFocus();

    }

    /**
     * Only the text is emptied. No numeric value is set directly, so what getValue reads
     * afterwards depends on how the field parses empty text.
     */
    public void clearField() {
        fieldText.setText("");

    }

    /**
     * This overload takes FocusAdapter arguments and sends the listener to the entry field, not
     * the panel.
     */
    public void addFocusListener(FocusAdapter fa) {
        fieldText.addFocusListener(fa);
    }

    public void addKeyListener(KeyAdapter ka) {
        fieldText.addKeyListener(ka);
    }

    public void setEditable(boolean editStatus) {
        fieldText.setEditable(editStatus);
    }

    /**
     * These range accessors forward to the field and replace the -1e6 and 999999999.0 set in
     * jbInit.
     */
    public void setBase(double newBase) {
        fieldText.setBase(newBase);
    }

    public double getBase() {
        return fieldText.getBase();
    }

    public void setBound(double newBound) {
        fieldText.setBound(newBound);
    }

    public double getBound() {
        return fieldText.getBound();
    }
}
