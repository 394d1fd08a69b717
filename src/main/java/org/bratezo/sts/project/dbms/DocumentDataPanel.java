/*
 * Edits one document record in a form, either to add a new row or to change an existing one.
 * setDocument switches from the default insert mode to update mode, keeps the caller's object and
 * edits a clone of it. Save copies the form values into the clone and calls insert or update; only
 * after a successful update are the same values copied into the caller's object. Every close path
 * goes through quitButton_actionPerformed, which hides the parent frame or dialog. Any command
 * other than SUCCESS marks an insert as abandoned, so getDocument returns null, or reloads the
 * form from the kept object in update mode.
 */
package org.bratezo.sts.project.dbms;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.bratezo.sts.project.dbms.dbFields.DocumentStatusCombo;
import org.bratezo.sts.project.dbms.dbFields.DocumentTypeCombo;
import org.bratezo.sts.project.dbms.dbFields.ProjectIDField;
import org.bratezo.sts.project.dbms.dbFields.STSStaffCombo;
import org.bratezo.util.basicField;
import org.bratezo.util.labelledComboBox;
import org.bratezo.util.labelledDateField;
import org.bratezo.util.labelledIntegerField;

/** Document/project linkage maintenance
 */

public class DocumentDataPanel extends JPanel
  {
    // parent
    private JFrame parentFrame = null;

    // dialog reference
    private JDialog parentDialog = null;

    /**
     * The object handed in by setDocument and returned by getDocument. In update mode it is the
     * caller's own instance, changed only after a successful update. In insert mode it starts as a
     * fresh Document, is replaced by the inserted object on success, and is set to null when the
     * edit is abandoned.
     */
    private Document savedItem = new Document ();
    /**
     * The working copy that Save fills and writes to the database. In insert mode it is a fresh
     * Document; in update mode it is a clone of savedItem.
     */
    private Document editableItem = new Document ();

    /**
     * The two flags are always opposite in this code: insert until setDocument turns on update.
     */
    private boolean insertMode = true;
    private boolean updateMode = false;

    private Connection dbConn;

    boolean isUpdateMode = false;

    private labelledIntegerField documentNumberField = new
            labelledIntegerField ();
    private ProjectIDField projectIDField = new ProjectIDField ();
    private basicField descriptionField = new basicField ();

    JPanel namePanel = new JPanel();
    JPanel nameSubPanel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    TitledBorder titledBorder1;
    TitledBorder titledBorder2;
    BorderLayout borderLayout2 = new BorderLayout();
    TitledBorder titledBorder3;
    private JButton quitButton = new JButton();
    private JPanel buttonPanel = new JPanel();
    private JButton cancelButton = new JButton();
    private JButton saveButton = new JButton();
    private JLabel jLabel5 = new JLabel();
    private labelledDateField requiredCompletionDate = new labelledDateField ();
    private labelledDateField actualCompletionDate = new labelledDateField ();
    private STSStaffCombo authorIDField = new STSStaffCombo ();
    private STSStaffCombo enteredByIDField = new STSStaffCombo ();
    private basicField locationURLField = new basicField ();
    private Component component1;
    private JPanel jPanel1 = new JPanel();
    private DocumentTypeCombo documentTypeCombo = new DocumentTypeCombo ();
    private DocumentStatusCombo documentStatusCombo = new DocumentStatusCombo ();
    private Component component2;

    /**
     * Default constructor
     */
    public DocumentDataPanel ()
      {
        // Layout errors are printed and swallowed, so construction always returns a panel,
        // possibly only partly built.
        try
          {
            jbInit ();
          }
        catch (Exception e)
          {
            e.printStackTrace ();
          }
      }

    /**
     * Initialise user interface
     *
     * @throws Exception
     */
    private void jbInit () throws Exception
      {
        component1 = Box.createHorizontalStrut (18);
        component2 = Box.createHorizontalStrut (20);
        this.setLayout (borderLayout1);
        titledBorder2 = new TitledBorder ("Document Details");
        namePanel.setBorder (titledBorder2);
        namePanel.setPreferredSize (new Dimension (675, 88));
        namePanel.setLayout (borderLayout2);
        documentNumberField.setOrientation (SwingConstants.HORIZONTAL);
        documentNumberField.setLabel ("Document ID");
        documentNumberField.setVerifier ();
        quitButton.setText ("Quit");
        quitButton.setToolTipText ("");
        quitButton.addActionListener (new ActionListener ()
          {
            public void actionPerformed (ActionEvent e)
              {
                quitButton_actionPerformed (e);
              }
          });
        buttonPanel.setBorder (BorderFactory.createEtchedBorder ());
        cancelButton.setText ("Cancel");
        cancelButton.addActionListener (new ActionListener ()
          {
            public void actionPerformed (ActionEvent e)
              {
                cancelButton_actionPerformed (e);
              }
          }
        );
        saveButton.setText ("Save");
        saveButton.addActionListener (new ActionListener ()
          {
            public void actionPerformed (ActionEvent e)
              {
                saveButton_actionPerformed (e);
              }
          }
        );
        jLabel5.setText ("              ");
        jLabel5.setToolTipText ("     ");
        this.setPreferredSize (new Dimension (600, 300));
        this.setToolTipText ("");
        projectIDField.setOrientation (SwingConstants.HORIZONTAL);
        projectIDField.setLabel (" Project");
        projectIDField.setColumns (12);
        descriptionField.setLabel ("Description");
        descriptionField.setColumns (45);
        nameSubPanel1.setPreferredSize (new Dimension (584, 62));
        requiredCompletionDate.setLabel ("Req Completion Date");
        actualCompletionDate.setLabel ("Actual Completion Date");
        authorIDField.setPreferredSize (new Dimension (320, 43));
        authorIDField.setLabel ("Document Author");
        enteredByIDField.setPreferredSize (new Dimension (320, 43));
        enteredByIDField.setLabel ("Entered By");
        locationURLField.setLabel ("Location URL");
        locationURLField.setText ("");
        locationURLField.setColumns (45);
        documentTypeCombo.setPreferredSize (new Dimension (300, 43));
        documentTypeCombo.setLabel ("Document Type");
        documentStatusCombo.setPreferredSize (new Dimension (300, 43));
        documentStatusCombo.setLabel ("Document Status");
        // nameSubPanel1 keeps JPanel's default FlowLayout, so the fields wrap left to right in
        // this order within its preferred width.
        nameSubPanel1.add (documentNumberField, null);
        nameSubPanel1.add (projectIDField, null);
        nameSubPanel1.add (descriptionField, null);
        nameSubPanel1.add (requiredCompletionDate, null);
        nameSubPanel1.add (component1, null);
        nameSubPanel1.add (actualCompletionDate, null);
        nameSubPanel1.add (authorIDField, null);
        nameSubPanel1.add (enteredByIDField, null);
        nameSubPanel1.add (locationURLField, null);
        nameSubPanel1.add (jPanel1, null);
        jPanel1.add (documentStatusCombo, null);
        jPanel1.add (component2, null);
        jPanel1.add (documentTypeCombo, null);
        this.add (buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add (saveButton, null);
        buttonPanel.add (cancelButton, null);
        buttonPanel.add (jLabel5, null);
        buttonPanel.add (quitButton, null);
        this.add (namePanel, BorderLayout.EAST);
        namePanel.add (nameSubPanel1, BorderLayout.CENTER);
      }

    /**
     * Initialisation code for edit panel
     */
    public void initialise ()
      {
        this.fillComboBoxes ();
      }

    /**
     * Clear all fields on form
     */
    public void clearForm ()
      {
        // Only these three text fields are blanked; the dates and combo selections keep whatever
        // they show.
        this.documentNumberField.setText ("");
        this.projectIDField.setText ("");
        this.descriptionField.setText ("");
      }

    /**
     * Set document number  field.
     *
     * @param num Integer new value
     */
    public void setDocumentNumber (Integer num)
      {
        // A null value leaves the field's current contents in place; the other field setters below
        // follow the same rule.
        if (num != null)
          {
            this.documentNumberField.setValue (num);
          }
      }

    /**
     * Set description field.
     *
     * @param s String new value
     */
    public void setDescriptionField (String s)
      {
        if (s != null)
          {
            this.descriptionField.setText (s.trim ());
          }
      }

    /**
     * Set location URL field.
     *
     * @param s String new value
     */
    public void setLocationURLField (String s)
      {
        if (s != null)
          {
            this.locationURLField.setText (s.trim ());
          }
      }

    /**
     * Set project ID field.
     *
     * @param s String new value
     */
    public void setProjectIDField (String s)
      {
        if (s != null)
          {
            this.projectIDField.setText (s.trim ());
          }
      }

    /**
     * Return trimmed form text.
     *
     * @return String field contents
     */
    public String getDescriptionField ()
      {
        // Save stores these trimmed strings, so an empty field becomes an empty string here, which
        // Document.encode later writes as NULL.
        return this.descriptionField.getText ().trim ();
      }

    /**
     * Return trimmed form text.
     *
     * @return String field contents
     */
    public String getLocationURLField ()
      {
        return this.locationURLField.getText ().trim ();
      }

    /**
     * Return trimmed form text.
     *
     * @return String field contents
     */
    public String getProjectIDField ()
      {
        return this.projectIDField.getText ().trim ();
      }

    /**
     * Return document id as integer.
     *
     * @return Integer field contents
     */
    public Integer getDocumentIDField ()
      {
        return this.documentNumberField.getIntegerValue ();
      }

    /**
     * Copy in an document object.
     *
     * @param me Document object to be edited
     */
    public void setDocument (Document me)
      {
        // The caller's reference is kept, not copied, so later changes to savedItem are seen by
        // whoever holds it, such as the table row in DocumentCollection.
        this.savedItem = me;

        try
          {
            // Document implements Cloneable, so for a Document instance Object.clone does not
            // throw here.
            this.editableItem = (Document) me.clone ();
          }
        catch (CloneNotSupportedException cne)
          {
            System.out.println (
          "DocumentDataPanel: attempt to clone object failed.");
          }

        this.updateMode = true;
        this.insertMode = false;
        // The form is loaded from the clone, which at this point holds the same values as
        // savedItem.
        this.setDocumentNumber (this.editableItem.getDocumentNumber ());

        this.setLocationURLField (this.editableItem.getLocationURL ());
        this.setDescriptionField (this.editableItem.getDescription ());
        this.setOtherFields (this.editableItem);

        // forbid editing primary key fields

        this.documentNumberField.setEditable (false);
        // Project ID and number form the key that Document.update uses in its where clause.
        // Locking them keeps Save aimed at the row being edited.
        this.projectIDField.setEditable (false);
      }

    /**
     * Load the project, dates, status, type and staff of a document into the form; a save reads
     * all of them back.
     *
     * @param doc Document shown
     */
    private void setOtherFields (Document doc)
      {
        this.setProjectIDField (doc.getProjectID ());
        this.requiredCompletionDate.setDate (doc.getRequiredCompletionDate ());
        this.actualCompletionDate.setDate (doc.getActualCompletionDate ());
        this.authorIDField.setSelectedItem (doc.getAuthorID ());
        this.enteredByIDField.setSelectedItem (doc.getEnteredBy ());
        this.documentStatusCombo.setSelectedItem (doc.getCurrentStatus ());
        this.documentTypeCombo.setSelectedItem (doc.getDocumentType ());
      }

    /**
     * Return edited document object.
     *
     * @return Document document
     */
    public Document getDocument ()
      {
        // Returns null after Quit in insert mode and the inserted object after a successful
        // insert. In update mode it returns the caller's object, carrying any saved edits.
        return this.savedItem;
      }

    /**
     * Provide a reference to a parent window. If this parentFrame is
     * not null, then closing the form will close the window.
     * <p>
     * Frame and dialog are mutually exclusive.
     *
     * @param parent JFrame parent frame or null
     */
    public void setParent (JFrame parent)
      {
        this.parentFrame = parent;
      }

    /**
     * Provide a reference to a parent dialog box. If this
     * parentDialog is not null, then closing the form will close the
     * window.
     * <p>
     * Frame and dialog are mutually exclusive.
     *
     * @param parent JDialog parent dialog or null
     */
    public void setParentDialog (JDialog parent)
      {
        this.parentDialog = parent;
        if (parent != null)
          {
            // Closing the window behaves like the Quit button.
            parent.addWindowListener (new WindowAdapter ()
              {
                public void windowClosing (WindowEvent e)
                  {
                    // The command "Quit" is not SUCCESS, so closing the window counts as
                    // abandoning the edit.
                    quitButton_actionPerformed (new ActionEvent (DocumentDataPanel.this, 0, "Quit"));
                  }
              });
          }
      }

    /**
     * Quit panel
     *
     * @param e ActionEvent details
     */
    void quitButton_actionPerformed (ActionEvent e)
      {
        // A successful save passes SUCCESS, so the saved state stands. Quit, Cancel-on-quit and
        // window close pass other commands and roll the edit back.
        if (!e.getActionCommand ().equalsIgnoreCase ("SUCCESS"))
          {
            if (this.insertMode)
              {
                // This makes getDocument return null. Closing the window comes here too.
                this.savedItem = null;
              }
            else if (this.updateMode)
              {
                // Restores the form text from savedItem. Unsaved edits live only in the form and
                // the clone, so the caller's object needs no rollback.
                cancelButton_actionPerformed (null);
              }
          }

        if (this.parentFrame != null)
          {
            // Sets dispose as the close operation before hiding and disposing, so the frame is
            // released rather than left hidden.
            this.parentFrame.setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
            this.parentFrame.setVisible (false);
            this.parentFrame.dispose ();
          }
        else if (this.parentDialog != null)
          {
            // Hiding the dialog, which DocumentDialog makes modal, returns control to the code
            // that showed it. DocumentCollection then reads getDocument.
            this.parentDialog.setVisible (false);
          }
      }
    /**
     * Cancel current edit
     *
     * @param e ActionEvent details
     */
    void cancelButton_actionPerformed (ActionEvent e)
      {
        // Update mode reloads the saved values; insert mode just blanks the text fields.
        if (this.updateMode)
          {
            this.setDocumentNumber (this.savedItem.getDocumentNumber ());
            this.setLocationURLField (this.savedItem.getLocationURL ());
            this.setDescriptionField (this.savedItem.getDescription ());
            this.setOtherFields (this.savedItem);
          }
        else
          {
            clearForm ();
          }
      }

    /**
     * Save edits.
     *
     * @param e ActionEvent details
     */
    void saveButton_actionPerformed (ActionEvent e)
      {
        // Stops before touching the record if the number field's own check fails, leaving the form
        // open.
        boolean OK = this.documentNumberField.verifySelf ();

        if (!OK)
          {
            return;
          }

        // Every form value is copied into the working copy, including the key fields. In update
        // mode those fields are locked, so they still hold the loaded key.
        this.editableItem.setLocationURL (this.getLocationURLField ());
        this.editableItem.setDescription (this.getDescriptionField ());
        this.editableItem.setActualCompletionDate (this.actualCompletionDate.getDate ());
        this.editableItem.setAuthorID (this.authorIDField.getSelectedItem ());
        this.editableItem.setCurrentStatus (this.documentStatusCombo.getSelectedItem ());
        this.editableItem.setDocumentType (this.documentTypeCombo.getSelectedItem ());
        this.editableItem.setEnteredBy (this.enteredByIDField.getSelectedItem ());

        // The raw, untrimmed text is stored here; Document.encode trims it when the SQL is built.
        this.editableItem.setProjectID (this.projectIDField.getText ());
        this.editableItem.setRequiredCompletionDate (
                                  this.requiredCompletionDate.getDate ());

        if (this.insertMode)
          {
            // The number is taken from the form only in insert mode; in update mode the clone
            // keeps the number it was loaded with.
            this.editableItem.setDocumentNumber (this.getDocumentIDField ());
            // If the insert fails, Document.insert has already shown the error. The dialog then
            // stays open so the user can correct the entry.
            OK = this.editableItem.insert ();

            if (OK)
              {
                // Replaces the fresh placeholder, so getDocument hands the inserted object to the
                // caller.
                this.savedItem = this.editableItem;

                quitButton_actionPerformed (new ActionEvent (this,
                     0, "SUCCESS"));
              }
          }
        else if (this.updateMode)
          {
            // The clone, not savedItem, is written, so a failed update leaves the caller's object
            // as it was.
            OK = this.editableItem.update ();

            if (OK)
              {
                // These are the same values given to the clone. Writing them into the caller's
                // object lets a table holding it show the changes without a reload.
                this.savedItem.setLocationURL (this.getLocationURLField ());
                this.savedItem.setDescription (this.getDescriptionField ());
                this.savedItem.setActualCompletionDate (this.actualCompletionDate.getDate ());
                this.savedItem.setAuthorID (this.authorIDField.getSelectedItem ());
                this.savedItem.setCurrentStatus (this.documentStatusCombo.getSelectedItem ());
                this.savedItem.setDocumentType (this.documentTypeCombo.getSelectedItem ());
                this.savedItem.setEnteredBy (this.enteredByIDField.getSelectedItem ());

                this.savedItem.setProjectID (this.projectIDField.getText ());
                this.savedItem.setRequiredCompletionDate (
                                          this.requiredCompletionDate.getDate ());

                quitButton_actionPerformed (new ActionEvent (this,
                     0, "SUCCESS"));
              }
          }
      }

    /*
     * Do any database retrievals necessary for initialisation time
     * combo box initialisation.
     */
    private void fillComboBoxes ()
      {
        // Called from initialise, which DocumentDialog runs when built and before any setDocument,
        // so these combos are filled before setOtherFields selects values in them.
        this.documentTypeCombo.selectData ();
        this.documentStatusCombo.selectData ();
        this.authorIDField.selectData ();
        this.enteredByIDField.selectData ();
      }

    /**
     * Inner class for visual display of Boolean value as 'Yes' or 'No'
     * in a labelledcombobox.
     */

    class yesNoCombo extends labelledComboBox
      {

        /**
         * Constructor
         */

        public yesNoCombo ()
          {
          }

        /**
         * Overridden to select 'YES' for Boolean true, 'NO' for
         * Boolean false, and an empty string for anything else.
         *
         * @param item Object value to be displayed
         */

        public void setSelectedItem (Object item)
          {
            // Any item that is not a Boolean, including null, leaves s empty, so the combo selects
            // an empty string.
            String s = "";
            boolean b = false;

            if (item instanceof Boolean)
              {
                b = ((Boolean) item).booleanValue ();

                if (b)
                  {
                    s = "YES";
                  }
                else
                  {
                    s = "NO";
                  }
              }

            super.setSelectedItem (s);
          }

        /**
         * Force a text value into the combo.
         *
         * @param s String contents.
         */

        public void setText (String s)
          {
            // Null clears the selection outright instead of mapping to YES or NO.
            if (s == null)
              {
                super.setSelectedItem (null);

                return;
              }

            // This is a case-insensitive prefix test: "yes" and "Y" give YES, while "no", "" and
            // "maybe" all give NO.
            if (s.toUpperCase ().startsWith ("Y"))
              {
                super.setSelectedItem ("YES");
              }
            else
              {
                super.setSelectedItem ("NO");
              }
          }
      }
  }
