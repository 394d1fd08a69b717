/*
 * Wraps a text field for entering a sequence code and keeps the matched sequence's description,
 * author and creation date beside it. Three paths fill that state. The sequenceVerifier checks the
 * typed code against sequence_header, a left double-click takes a code from a SequenceChooser, and
 * a right-click picks one from a LookupTable listing every sequence. All three write the same
 * private fields, so the getters report whichever path ran last. Call isNewSequence before
 * verification runs, because that flag decides whether a code with no database row is accepted.
 */
package org.bratezo.flotsam.dbms;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bratezo.util.LookupTable;
import org.bratezo.util.SettableCaseJTextField;
import org.bratezo.util.basicField;

// --------------------------------
// Sequence Field (Sequence Code)
// --------------------------------
public class SequenceField extends basicField {
    private SettableCaseJTextField codeField;
    /**
     * Description of the current sequence. It is set by verify, the chooser and lookup, and can be
     * null when the database column is NULL, which getName covers.
     */
    private String sequenceName;
    private String author;
    /**
     * Stays null until verify finds a matching row, and is null again if that row's created_on is
     * NULL.
     */
    private java.sql.Date created;
    /**
     * When true, verify accepts a code with no row in sequence_header. When false, such a code is
     * rejected with a warning dialog.
     */
    private boolean isNewSequence;

    public SequenceField() {
        codeField = new SettableCaseJTextField("UPPER");
        sequenceName = "";
        author = "";
        created = null;
        isNewSequence = false; // Sequences cannot be created here by default

        setText("");
        setToolTipText("Enter sequence code if known");
        setLabel("Sequence Code");
        codeField.setColumns(10);
        codeField.setBackground(Color.cyan);
        // Every mouse click on the code field is routed to this_mouseClicked, which sorts clicks
        // by button and click count.
        codeField.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                this_mouseClicked(e);
            }
        });

        setDataField(codeField);
    } //SequenceField

    /**
     * This overloads Component.addFocusListener rather than overriding it, because the parameter
     * type is FocusAdapter. The listener is attached to the inner code field, not to this
     * component.
     */
    public void addFocusListener(FocusAdapter fa) {
        codeField.addFocusListener(fa);
    }

    public void isNewSequence(boolean isNew) {
        isNewSequence = isNew;
    }

    /**
     * super. binds to basicField's setVerifier, so the new sequenceVerifier goes to the base class
     * rather than through the override below.
     */
    public void setVerifier() {
        super.setVerifier(new sequenceVerifier());
    }

    public void setVerifier(javax.swing.InputVerifier v) {
        codeField.setInputVerifier(v);
    }

    public void setText(String t) {
        codeField.setText(t);
    }

    public void setEditable(boolean isEditable) {
        codeField.setEditable(isEditable);
    }

    /**
     * Falls back to an empty string because JDBC getString returns null for a NULL description.
     */
    public String getName() {
        if (sequenceName != null) {
            return sequenceName;
        }

        return "";
    } //getName

    /**
     * Trimmed, so a code typed as spaces only comes back as an empty string, the same test verify
     * uses for a blank entry.
     */
    public String getSequenceCode() {
        return codeField.getText().trim();
    } //getSequenceCode

    public String getAuthor() {
        if (author != null) {
            return author;
        }

        return "";
    } //getAuthor

    public java.sql.Date getCreationDate() {
        return created;
    } //getCreationDate

    /**
     * Returning false keeps the entry from being accepted. The checks run in order: blank text
     * first, then a query by the trimmed code that also copies description, author and created_on
     * into the outer fields.
     */
    class sequenceVerifier extends javax.swing.InputVerifier {
        public boolean verify (JComponent input) {
            // See if a code has been entered
            JTextField data = (JTextField) input;

            if (data.getText().trim().length() == 0) {
                JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
                    "Sequence Code must be entered.", "Blank Data Field",
                    JOptionPane.WARNING_MESSAGE);

                return false;
            }

            // Do we have a Sequence Code which is already in the database?
            // Pull down other info for this code if it is.
            int recordCount = 0;

            // Declared outside the try so the finally block can close it even when the query
            // throws.
            PreparedStatement s = null;
            try {
                Connection c = Common.getConnection();
                s = c.prepareStatement(
                        "select description, author,created_on from sequence_header " +
                        "where sequence_code = ?");
                s.setString(1, data.getText().trim());
                ResultSet rs = s.executeQuery();

                // Each matching row overwrites the three fields, so if several rows match, the
                // last one read wins, and recordCount counts them all.
                while (rs.next()) {
                    // Pull down other really helpful information
                    sequenceName = rs.getString(1);
                    author = rs.getString(2);
                    created = rs.getDate(3);
                    recordCount++;
                } //while
            }
            catch (java.sql.SQLException sex) {
                // A failed query leaves recordCount at 0, so the code is then handled as not
                // found.
                sex.printStackTrace();
            }
            finally {
                // Closing the statement also closes its result set
                if (s != null) {
                    try {
                        s.close();
                    }
                    catch (java.sql.SQLException cex) {
                        cex.printStackTrace();
                    }
                }
            }

            // Outcomes: no row with isNewSequence true is accepted. No row with isNewSequence
            // false shows a dialog and is rejected. One or more rows are accepted whatever the
            // flag is.
            if (recordCount == 0) {
                // Test to see if we are entering a new Sequence Code       
                if (isNewSequence) {           
                    return true;
                }
                else {
                
                    // Not new Sequence Code
                    JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
                        "Duplicate sequence code entered - please pick another.",
                        "Duplicate Sequence Code", JOptionPane.WARNING_MESSAGE);

                    return false;
                }
            }

            return true;
        } //verify
    } //class sequenceVerifier

    /**
     * A left double-click opens a SequenceChooser in new-sequence mode, and a right-click runs
     * lookup. A single left click and any middle click do nothing.
     */
    void this_mouseClicked(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			// Double-click
			if (e.getClickCount() == 2) {        
        		// Show sequence chooser        
                SequenceChooser sc = new SequenceChooser(null,
                                                         "New Sequence Code",
                                                         true);
                               
                sc.setNewSequenceStatus(true);    
                sc.setVisible(true);
                
                // A null code means no choice was made, and the field keeps its earlier text.
                String newSequence = sc.getSequenceCode();
                
                if (newSequence == null) {            
                    Common.showMessage("New Sequence", "No valid selection made.");  
                }
                else {    
                    this.setText(newSequence);
                    // Only code and description are taken from the chooser; author and created
                    // keep whatever values they held before.
                    this.sequenceName = sc.getDescription();            
                    
                    sc.dispose();            
                    sc = null;        
                }		
            }     
		}

		if (SwingUtilities.isMiddleMouseButton(e)) {
		}

		if (SwingUtilities.isRightMouseButton(e)) {
			lookup();
		}
	} //this_mouseClicked

    /**
     * Checks for a usable connection and retries once after Common.closeConnection. It then shows
     * every sequence ordered by code and copies the chosen row back. It returns without showing
     * anything if the retry also fails or the check throws.
     */
    private void lookup() {
        System.out.println("Mouse right click");

        String headerText = "";
        String sql = "";
        String[] labels = { "" };

        Connection conn = Common.getConnection();

        try {
            if ((conn == null) || conn.isClosed()) {
                System.out.println("SequenceField: Can't pass valid SQL Connection - retrying.");
                Common.closeConnection();
                conn = Common.getConnection();

                if ((conn == null) || conn.isClosed()) {
                    System.out.println("SequenceField: Still can't pass valid SQL Connection - quitting!");

                    return;
                }
            }
        }
        catch (java.sql.SQLException sqle) {
            System.out.println("SequenceField: SQL Exception");
            sqle.printStackTrace();

            return;
        }

        // sql & headerText is set up OK
        headerText = "List of Sequences";
        sql = "select sequence_code,description from sequence_header " +
              " order by sequence_code";
        // The labels match the two selected columns in the same order.
        labels = new String[] { "Sequence Code", "Description" };

        try {
            LookupTable sequenceList = new LookupTable(null, headerText, true,
                                                       conn, sql, labels);
            sequenceList.setVisible(true);

            java.util.Vector v = sequenceList.getSelectedRow();
            sequenceList.dispose();

            // v is null if nothing has been selected (cancel was pressed)
            if (v != null) {
                // Element 0 is sequence_code and element 1 is description, following the column
                // order of the select above.
                codeField.setText((String) v.elementAt(0));
                sequenceName = (String) v.elementAt(1);
            }
        }
        catch (Exception exe) {
            System.out.println(
                    "SequenceField: lookup: Exception running TableInfo code.");
            exe.printStackTrace();
        }
    } //lookup
} //class SequenceField
