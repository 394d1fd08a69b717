/*
 * A Swing form that creates a new Classification or changes the description and sort order of an
 * existing one, saving through the object's own insert or update. The panel starts in insert mode.
 * setClassification switches it to update mode, keeps the passed object as the saved result and
 * edits the object that its clone method returns. Save copies the field values into that working
 * object and, on success, closes the host window through the Quit path with a SUCCESS command.
 * Quitting without success either drops the result (insert) or restores the fields (update), so
 * getClassification tells the caller what was saved. The host window is either a JFrame given to
 * setParent, which is disposed, or a JDialog given to setParentDialog, which is only hidden.
 */
package org.bratezo.flotsam.dbms;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.bratezo.util.basicField;
import org.bratezo.util.labelledIntegerField;

/**
 * <p>This panel allows user to add new Classifications or modify details of an
 * existing classification.</p>
 */

public class ClassificationEditPanel extends JPanel {
    /**
     * Result handed back by getClassification. It is the object passed to setClassification in
     * update mode, the inserted object after a successful insert, or null after an insert is
     * abandoned.
     */
    private Classification savedClassification = new Classification();
    /**
     * Working object the form writes into before insert or update. In update mode it is the clone
     * of the object passed to setClassification.
     */
    private Classification editableClassification = new Classification();

    /**
     * insertMode and updateMode are changed only by setClassification, and together, so once a
     * classification is set the panel stays in update mode.
     */
    private boolean insertMode = true;
    private boolean updateMode = false;
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel buttonPanel = new JPanel();
    JButton saveButton = new JButton();
    JButton cancelButton = new JButton();
    JPanel dataPanel = new JPanel();
    basicField classificationCodeField = new basicField();
    basicField descriptionField = new basicField();
    labelledIntegerField sortOrderField = new labelledIntegerField();
    /**
     * When closing, the frame takes precedence: the dialog is only hidden if no frame was set.
     */
    private JFrame parentFrame = null;
    private JDialog parentDialog = null;
    private JLabel jLabel2 = new JLabel();
    private JButton quitButton = new JButton();

    /**
     * The two struts pad the top and bottom of dataPanel by 8 pixels.
     */
    private Component component1 = Box.createVerticalStrut(8);
    private Component component3 = Box.createVerticalStrut(8);

    /**
     * Creates the panel in insert mode. Any exception from jbInit is printed rather than thrown.
     */
    public ClassificationEditPanel() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Overloaded constructor.
     *
     * @param me Classification
     */
    public ClassificationEditPanel(Classification me) {
        // setClassification fills the fields, so it relies on the components that this() has just
        // laid out.
        this();
        setClassification(me);
    }


    public void setParent(JFrame parent) {
        parentFrame = parent;
    }


    public void setParentDialog(JDialog parent) {
        parentDialog = parent;
        if (parent != null) {
            // Closing the window behaves like the Quit button.
            parent.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    // The "Quit" command is not SUCCESS, so closing the window counts as
                    // abandoning the edit: an unsaved insert is dropped and an update's fields are
                    // restored.
                    quitButton_actionPerformed(new ActionEvent(ClassificationEditPanel.this, 0, "Quit"));
                }
            });
        }
    }


    /**
     * setClassification
     *
     * @param me Classification
     */
    public void setClassification(Classification me) {
        // The caller's object becomes the saved result. Edits go to the clone, so the caller's
        // object only receives new values after a successful save.
        savedClassification = me;
        try {
            editableClassification = (Classification)me.clone();
        } catch (CloneNotSupportedException cne) {
            System.out.println("ClassificationEditPanel: attempt to clone object failed.");
        }

        updateMode = true;
        insertMode = false;
        // The code identifies the row being updated, so it is locked. The save handler reads this
        // field only in insert mode.
        classificationCodeField.setEditable(false);

        classificationCodeField.setText(editableClassification.
                                  getClassificationCode());
        descriptionField.setText(editableClassification.getDescription());
        sortOrderField.setValue(editableClassification.getSortOrder());
    }


    /**
     * jbInit
     *
     * @throws Exception
     */
    void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        this.setSize(new Dimension(399, 140));
        saveButton.setText("Save");
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveButton_actionPerformed(e);
            }
        });
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed(e);
            }
        });
        classificationCodeField.setLabel(" Classification Code");
        classificationCodeField.setPreferredSize(new Dimension(163, 22));
        classificationCodeField.setMaximumSize(new Dimension(400, 22));
        descriptionField.setLabel("Description");
        descriptionField.setPreferredSize(new Dimension(300, 22));
        descriptionField.setMaximumSize(new Dimension(400, 22));
        sortOrderField.setLabel("                   Sort Order");
        sortOrderField.setPreferredSize(new Dimension(300, 22));
        sortOrderField.setMaximumSize(new Dimension(400, 22));
        sortOrderField.setToolTipText("");
        dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.Y_AXIS));
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        dataPanel.setBorder(BorderFactory.createEtchedBorder());
        quitButton.setToolTipText("");
        quitButton.setText("Quit");
        quitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                quitButton_actionPerformed(e);
            }
        });
        jLabel2.setToolTipText("     ");
        // The blank label spaces Quit apart from Save and Cancel.
        jLabel2.setText("              ");
        this.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(saveButton, null);
        buttonPanel.add(cancelButton, null);
        buttonPanel.add(jLabel2, null);
        buttonPanel.add(quitButton, null);
        this.add(dataPanel, BorderLayout.CENTER);
        dataPanel.add(component1, null);
        dataPanel.add(classificationCodeField, null);
        dataPanel.add(descriptionField, null);
        dataPanel.add(sortOrderField, null);
        dataPanel.add(component3, null);
    }


    /**
     * saveButton_actionPerformed
     *
     * @param e ActionEvent
     */
    void saveButton_actionPerformed(ActionEvent e) {
        // Description and sort order are copied in both modes. The code is taken from the form
        // only for an insert.
        boolean OK = false;
        editableClassification.setDescription(descriptionField.getText());
        editableClassification.setSortOrder(sortOrderField.getIntegerValue());

        if (insertMode) {
            editableClassification.setClassificationCode(classificationCodeField.
                    getText());
            // If the insert fails, the panel stays open and savedClassification is unchanged, so
            // the user can correct the entry and save again.
            OK = editableClassification.insert();
            if (OK) {
                // After a successful insert, getClassification returns the inserted working object
                // itself.
                savedClassification = editableClassification;
                // The SUCCESS command makes quit skip its discard or restore step and just close
                // the window.
                quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
            }
        } else if (updateMode) {
            OK = editableClassification.update();
            if (OK) {
                // Only description and sort order are copied back, because the code cannot change
                // in update mode.
                savedClassification.setDescription(editableClassification.
                        getDescription());
                savedClassification.setSortOrder(editableClassification.
                        getSortOrder());
                quitButton_actionPerformed(new ActionEvent(this, 0, "SUCCESS"));
            }
        }
    }


    /**
     * cancelButton_actionPerformed
     *
     * @param e ActionEvent
     */
    void cancelButton_actionPerformed(ActionEvent e) {
        // Reverts the form to savedClassification without closing it. In insert mode that is the
        // Classification created with the panel.
        classificationCodeField.setText(savedClassification.getClassificationCode());
        descriptionField.setText(savedClassification.getDescription());
        sortOrderField.setValue(savedClassification.getSortOrder());
    }


    /**
     * Any command other than SUCCESS (compared ignoring case) counts as abandoning the edit.
     */
    void quitButton_actionPerformed(ActionEvent e) {
        if (!e.getActionCommand().equalsIgnoreCase("SUCCESS")) {
            if (insertMode) {
                // A null result tells the caller of getClassification that nothing was inserted.
                savedClassification = null;
            } else if (updateMode) {
                // The event argument is not read by the cancel handler, so null is enough here.
                cancelButton_actionPerformed(null);
            }
        }
        if (parentFrame != null) {
            // The frame is disposed, whereas a dialog below is only hidden, not disposed.
            parentFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            parentFrame.setVisible(false);
            parentFrame.dispose();
        } else if (parentDialog != null) {
            parentDialog.setVisible(false);
        }
    }


    /**
     * getClassification
     *
     * @return Classification
     */
    public Classification getClassification() {
        // Returns null after an abandoned insert. Otherwise it returns the saved object, which in
        // update mode is the one passed to setClassification, now carrying any saved description
        // and sort order.
        return savedClassification;
    }
}
