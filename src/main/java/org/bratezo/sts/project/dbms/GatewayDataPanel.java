package org.bratezo.sts.project.dbms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.bratezo.util.basicField;
import org.bratezo.util.labelledComboBox;

/**
 * Edit form for one Gateway. savedItem is the caller's object, editableItem a working copy; insert
 * mode until setGateway is called.
 */
public class GatewayDataPanel extends JPanel {

    private JFrame parentFrame = null;
    private JDialog parentDialog = null;
    private Gateway savedItem    = new Gateway(); // reference to selected item
    private Gateway editableItem = new Gateway(); // clone for use in dialog
    private boolean insertMode   = true;
    private boolean updateMode   = false;

    private Connection dbConn;
    boolean isUpdateMode = false;


    private basicField typeIDField = new basicField();
    private basicField descriptionField = new basicField();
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

    /** Constructor for {@link GatewayDataPanel} objects. */
    public GatewayDataPanel() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Position specific user-interface objects. */
    private void jbInit() throws Exception {



        this.setLayout(borderLayout1);
        titledBorder2 = new TitledBorder("Staff Details");
        titledBorder3 = new TitledBorder(BorderFactory.createEtchedBorder
                (Color.white, new Color(140, 140, 140)), "General Details");

        namePanel.setBorder(titledBorder2);
        namePanel.setLayout(borderLayout2);
        typeIDField.setOrientation(0);
        typeIDField.setLabel("Type ID");
        quitButton.setText("Quit");
        quitButton.setToolTipText("");
        quitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                quitButton_actionPerformed(e);
            }
        });
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed(e);
            }
        });
        saveButton.setText("Save");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveButton_actionPerformed(e);
            }
        });
        jLabel5.setText("              ");
        jLabel5.setToolTipText("     ");
        this.setPreferredSize(new Dimension(600, 300));
        this.setToolTipText("");
        descriptionField.setLabel("Description");
        descriptionField.setColumns(30);
        nameSubPanel1.setPreferredSize(new Dimension(584, 62));
        nameSubPanel1.add(typeIDField, null);
        nameSubPanel1.add(descriptionField, null);
        this.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(saveButton, null);
        buttonPanel.add(cancelButton, null);
        buttonPanel.add(jLabel5, null);
        buttonPanel.add(quitButton, null);
        namePanel.add(nameSubPanel1, BorderLayout.NORTH);
        this.add(namePanel, BorderLayout.CENTER);

    }

    /**
     * Perform any initial population of the form.
     */

    public void initialise()  {
        fillComboBoxes();
    }


    /**
     * Clear down data in the form. Used to initialise the form for a new record.
     */

    public void clearForm() {
        this.typeIDField.setText("" );
        this.descriptionField.setText( "" );
    }

    /**
     * Move the passed value into the text field provided for its data.
     * @param s String - string to be moved into the Text object.
     */

    public void setTypeID( String s ) {
        if ( s != null )
           typeIDField.setText(s.trim());
    }

    public void setDescription( String s ) {
        if ( s != null )
           descriptionField.setText(s.trim());
    }

    /**
     * Return what ever is in the text field used to capture the
     * {@link Gateway#description}
     */

    public String getDescriptionField() {
        return(descriptionField.getText().trim());
    }

    public String getTypeIDField() {
        return(typeIDField.getText().trim());
    }


    /**
     * Store the reference to the current {@link Gateway} object in an instance
     * variable, and clone a copy to be the object's which will be modified.
     * Indicate that this is no longer a new row.
     */
    public void setGateway(Gateway me) {
        this.savedItem = me;
        try {
            // If cloning fails, editableItem keeps its previous value and the fields below are
            // filled from that instead.
            this.editableItem = (Gateway)me.clone();
        } catch ( CloneNotSupportedException cne ) {
            System.out.println("GatewayDataPanel: attempt to clone " +
                "object failed.");
        }
        updateMode = true;
        insertMode = false;
        this.setTypeID(this.editableItem.getGatewayID());
        this.setDescription(this.editableItem.getDescription());

        // The id is the update key, so it cannot change once an existing row is shown.
        this.typeIDField.setEditable(false);

   }

    /**
     * Return the saved item. After a successful insert this is the newly
     * inserted row; after a successful update it is the original object with
     * the new description copied into it. If an insert was abandoned, this
     * returns null.
     */

    public Gateway getGateway() {
        return(this.savedItem);
    }

    public void setParent ( JFrame parent ) {
        parentFrame = parent;
    }

    public void setParentDialog ( JDialog parent ) {
        parentDialog = parent;
        if ( parent != null ) {
            // Closing the window behaves like the Quit button.
            parent.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    quitButton_actionPerformed(new ActionEvent(GatewayDataPanel.this, 0, "Quit"));
                }
            });
        }
    }

    void quitButton_actionPerformed(ActionEvent e) {
        // "SUCCESS" comes only from a completed save; any other command is a user quit, which
        // discards an insert or restores the fields of an update.
        if ( ! e.getActionCommand().equalsIgnoreCase("SUCCESS")) {
            if ( insertMode ) {
                // Null tells the collection that no row was added.
                savedItem = null;
            }
            else {
              if ( updateMode == true ) {
                  cancelButton_actionPerformed(null);
               }
           }
       }
       if ( parentFrame == null ) {
           if ( parentDialog != null )
               parentDialog.setVisible(false);
       }
       else {
         // Only reached when a frame was set; the dialog path just hides, and the caller reads
         // getGateway afterwards.
         parentFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
         parentFrame.setVisible(false);
         parentFrame.dispose();
       }
    }

    void cancelButton_actionPerformed(ActionEvent e) {
        // In update mode the fields return to the stored values; in insert mode they are emptied.
        if ( updateMode ) {
            this.setTypeID(savedItem.getGatewayID());
            this.setDescription(savedItem.getDescription());
        }
        else
            clearForm();
    }

    void saveButton_actionPerformed(ActionEvent e) {

      // Saving stops if the id field rejects its own content; the description is not checked.
      boolean OK = typeIDField.verifySelf();
      if ( OK == false )
        return;

      // The description is copied for both modes; the id is taken from the form only on insert,
      // since it is locked on update.
      this.editableItem.setDescription(this.getDescriptionField());


      if ( insertMode ) {
          this.editableItem.setGatewayID(this.getTypeIDField());
          OK = this.editableItem.insert();
          if ( OK ) {
              // The working copy becomes the returned object only after the database accepts it.
              savedItem = this.editableItem;
              quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
          }
      }
      else {
          if ( updateMode ) {
              OK = this.editableItem.update();
              if ( OK ) {
                   /*
                    * update the row which is addressed by {@link #savedItem}
                    */

                   savedItem.setDescription(this.getDescriptionField());
                   quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
              }

           }
      }
    }


    /**
     * Maps Boolean or any string to "YES"/"NO"; a string counts as yes when it starts with Y in
     * any case, and null clears the selection.
     */
    class yesNoCombo extends labelledComboBox {

        public yesNoCombo () {

        }

        public void setSelectedItem ( Object item ) {
            String s = "";
            boolean b = false;
            // Anything other than a Boolean selects the empty string.
            if ( item instanceof Boolean ) {
                b = ( (Boolean) item ).booleanValue();

                if ( b ) s = "YES";
                else s = "NO";
            }
            super.setSelectedItem(s);
        }

        public void setText ( String s ) {
            if ( s == null )
                super.setSelectedItem(null);
            else {
                if ( s.toUpperCase().startsWith("Y"))
                    super.setSelectedItem("YES");
                else
                    super.setSelectedItem("NO");
            }
        }

    }

    private void fillComboBoxes() {


    }



} // end of file - {@link GatewayDataPanel} class.
