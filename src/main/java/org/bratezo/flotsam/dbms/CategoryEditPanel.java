/*
 * Swing form for entering a new category or editing an existing one, backed by two Category
 * objects: savedCategory is what getCategory hands back, and editableCategory is the working copy.
 * A freshly built panel is in insert mode. setCategory switches it to update mode, locks the code
 * field and loads the form from a clone. Save copies the form into the working copy, calls insert
 * or update on it and, on success, closes through the Quit path. Quit without success abandons the
 * edit, so an abandoned insert leaves getCategory returning null.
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
 * <p>Description: Used as a panel for adding or editing categories.</p>
 */

public class CategoryEditPanel extends JPanel
{
  /**
   * Returned by getCategory. In update mode this is the caller's own object, so a successful save
   * changes that object in place.
   */
  private Category savedCategory = new Category();
  private Category editableCategory = new Category();
  /**
   * Exactly one of these two flags is true; setCategory is the only place that flips the panel
   * into update mode.
   */
  private boolean insertMode = true;
  private boolean updateMode = false;

  BorderLayout borderLayout1 = new BorderLayout();
  JPanel buttonPanel = new JPanel();
  JButton saveButton = new JButton();
  JButton cancelButton = new JButton();
  JPanel dataPanel = new JPanel();
  basicField categoryCodeField = new basicField();
  basicField descriptionField = new basicField();
  labelledIntegerField sortOrderField = new labelledIntegerField();
  private JFrame parentFrame = null;
  private JDialog parentDialog = null;
  private JLabel jLabel2 = new JLabel();
  private JButton quitButton = new JButton();
  private Component component1;
  private Component component3;

  public CategoryEditPanel()
  {
    try
    {
      jbInit();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

	public CategoryEditPanel(Category me)
	{
		this();
		setCategory(me);
	}

	public void setParent(JFrame parent)
	{
		parentFrame = parent;
	}

  public void setParentDialog(JDialog parent)
  {
    parentDialog = parent;
    if (parent != null)
    {
      // Closing the window behaves like the Quit button.
      parent.addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          quitButton_actionPerformed(new ActionEvent(CategoryEditPanel.this, 0, "Quit"));
        }
      });
    }
  }

	/**
	 * Keeps the caller's reference but edits a clone, so the caller's object changes only when an
	 * update succeeds. The code field is locked because a save in update mode never copies it back
	 * from the form.
	 */
	public void setCategory(Category me)
	{
		savedCategory = me;
    try {
      editableCategory = (Category)me.clone();
    }
    catch (CloneNotSupportedException cne)
    {
      System.out.println("CategoryEditPanel: attempt to clone object failed.");
    }

		updateMode = true;
		insertMode = false;

    categoryCodeField.setEditable(false);

    categoryCodeField.setText(editableCategory.getCategoryCode());
    descriptionField.setText(editableCategory.getDescription());
    sortOrderField.setValue(editableCategory.getSortOrder());
	}

  /**
   * Puts Save, Cancel and Quit in an etched strip along the bottom, and stacks the three labelled
   * fields vertically between two 8-pixel struts in the centre.
   */
  void jbInit() throws Exception
  {
    component1 = Box.createVerticalStrut(8);
    component3 = Box.createVerticalStrut(8);

    this.setLayout(borderLayout1);
    this.setSize(new Dimension(399, 140));
    saveButton.setText("Save");
    saveButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        saveButton_actionPerformed(e);
      }
    });
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        cancelButton_actionPerformed(e);
      }
    });
    categoryCodeField.setLabel(" Category Code");
    categoryCodeField.setPreferredSize(new Dimension(163, 22));
    categoryCodeField.setMaximumSize(new Dimension(400, 22));
    descriptionField.setLabel("       Description");
    descriptionField.setPreferredSize(new Dimension(300, 22));
    descriptionField.setMaximumSize(new Dimension(400, 22));
    sortOrderField.setLabel("         Sort Order");
    sortOrderField.setPreferredSize(new Dimension(300, 22));
    sortOrderField.setMaximumSize(new Dimension(400, 22));
    sortOrderField.setToolTipText("");
    dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.Y_AXIS));
    buttonPanel.setBorder(BorderFactory.createEtchedBorder());
    dataPanel.setBorder(BorderFactory.createEtchedBorder());
    quitButton.setToolTipText("");
    quitButton.setText("Quit");
    quitButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        quitButton_actionPerformed(e);
      }
    });
    // A blank label used only as a spacer, separating Quit from Save and Cancel.
    jLabel2.setToolTipText("     ");
    jLabel2.setText("              ");
    this.add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(saveButton, null);
    buttonPanel.add(cancelButton, null);
    buttonPanel.add(jLabel2, null);
    buttonPanel.add(quitButton, null);
    this.add(dataPanel, BorderLayout.CENTER);
    dataPanel.add(component1, null);
    dataPanel.add(categoryCodeField, null);
    dataPanel.add(descriptionField, null);
    dataPanel.add(sortOrderField, null);
    dataPanel.add(component3, null);
  }

  /**
   * If insert or update reports failure, nothing else happens: the panel stays open and the user's
   * entries are kept.
   */
  void saveButton_actionPerformed(ActionEvent e)
  {
		boolean OK = false;

    // Copy the edited values, then insert or update the record.
    editableCategory.setDescription(descriptionField.getText());
    editableCategory.setSortOrder(sortOrderField.getIntegerValue());

		if(insertMode)
    {
      // The code is read from the form only when inserting, since the field is locked in update
      // mode.
      editableCategory.setCategoryCode(categoryCodeField.getText());
			OK = editableCategory.insert();
			if(OK)
      {
        // The working copy becomes the result, so getCategory now returns the newly inserted
        // record.
        savedCategory = editableCategory;
        quitButton_actionPerformed(new ActionEvent(this,0,"SUCCESS"));
      }
    }
		else if(updateMode)
    {
			OK = editableCategory.update();
			if(OK)
      {
        // Only the two editable values are copied onto the caller's object; the working copy
        // itself is never handed back.
        savedCategory.setDescription(editableCategory.getDescription());
        savedCategory.setSortOrder(editableCategory.getSortOrder());

        quitButton_actionPerformed(new ActionEvent(this,0,"SUCCESS"));
      }
    }
  }

  /**
   * Reloads all three fields from savedCategory, discarding unsaved typing without closing the
   * panel.
   */
  void cancelButton_actionPerformed(ActionEvent e)
  {
    categoryCodeField.setText(savedCategory.getCategoryCode());
    descriptionField.setText(savedCategory.getDescription());
    sortOrderField.setValue(savedCategory.getSortOrder());
  }

  /**
   * Any action command other than SUCCESS, compared ignoring case, counts as abandoning the edit.
   * An insert clears the result to null, and an update resets the fields. A frame is disposed,
   * while a dialog (used only when no frame is set) is just hidden, leaving the panel and its
   * result readable.
   */
  void quitButton_actionPerformed(ActionEvent e)
  {
    if (!e.getActionCommand().equalsIgnoreCase("SUCCESS"))
    {
      if (insertMode)
      {
        savedCategory = null;
      }
      else if (updateMode)
      {
        cancelButton_actionPerformed(null);
      }
  }
    if (parentFrame != null)
    {
      parentFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      parentFrame.setVisible(false);
      parentFrame.dispose();
    }
    else
      if (parentDialog != null)
        parentDialog.setVisible(false);
  }

  public Category getCategory()
  {
    return savedCategory;
  }


}
