/*
 * Wraps a text field in a labelled field component and lets the user fill it with a file path
 * picked from a dialog. A right click opens a plain chooser whose mode comes from
 * setFileSelectionMode and appends the chosen file to newFiles. A left double click opens an
 * image-filtered chooser whose approvals arrive through propertyChange and are appended to the
 * same vector. After either dialog the text field shows a canonical path, or "Multiple Selection"
 * when the double-click dialog left more than one file. Callers read the gathered files with
 * getSelectedFiles and isMultipleSelection.
 */
package org.bratezo.flotsam.dbms;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bratezo.util.FileFilterImpl;
import org.bratezo.util.FilePreviewer;
import org.bratezo.util.FileViewImpl;
import org.bratezo.util.MultiFileChooser;
import org.bratezo.util.basicField;

public class ObjectLocationField extends basicField implements PropertyChangeListener
{

  protected JTextField x = new JTextField();
  protected String codeText = "";
  /**
   * Files gathered from both dialogs: right-click picks are appended to whatever is already here,
   * while a double-click dialog that adds files first drops everything gathered before it.
   */
  protected Vector newFiles = new Vector();
  /**
   * Set only by the double-click path; right-click picks leave it as it was.
   */
  boolean isMultipleSelection = false;

  /**
   * Used only by the right-click chooser and defaults to files and directories; the double-click
   * chooser does not read it.
   */
  private int fileSelectionMode = JFileChooser.FILES_AND_DIRECTORIES;

  public ObjectLocationField()
  {
    super();
    this.setText("");
    this.setToolTipText("Enter file subdirectory if known");
    this.setLabel("File Location");
    x.setColumns(20);
    x.setBackground(Color.cyan);
    // Clicks on the text field itself, not on the label, are routed to this_mouseClicked.
    x.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        this_mouseClicked(e);
      }
    });
    setDataField(x);
  }

  public void setVerifier()
  {
    // Passes defaultVerifier to the base class's setVerifier, not to the one-argument override
    // below, which installs a verifier directly on the text field.
    super.setVerifier(new defaultVerifier());
  }

  public void setVerifier(InputVerifier v)
  {
    x.setInputVerifier(v);
  }

  public void setText(String t)
  {
    x.setText(t);
  }

  public void setEditable(boolean isEditable)
  {
    x.setEditable(isEditable);
  }

  /**
   * Returns codeText, which starts as "" and is not assigned anywhere in this class, rather than
   * the text field's contents.
   */
  public String getName()
  {
    return codeText;
  }

  class defaultVerifier extends InputVerifier
  {
    /**
     * Accepts every input, so focus can always leave the field.
     */
    public boolean verify(JComponent input)
    {
      JTextField data = (JTextField) input;
      return true;
    }
  }

  public void setFileSelectionMode(int mode)
  {
    fileSelectionMode = mode;
  }

  void this_mouseClicked(MouseEvent e)
  {

    // Only the event with a click count of exactly 2 opens the dialog; the first click of a double
    // click, and any third click, do nothing here.
    if (SwingUtilities.isLeftMouseButton(e) &&
            e.getClickCount() == 2)
    {
      doLeftDoubleClick();

    }
    if (SwingUtilities.isMiddleMouseButton(e))
    {

    } //if middleMouseButton

    if (SwingUtilities.isRightMouseButton(e))
    {

      JFileChooser chooser = new JFileChooser();

      // Applied per dialog, so a mode set later affects only dialogs opened afterwards.
      chooser.setFileSelectionMode(fileSelectionMode);

      int option = chooser.showOpenDialog(this);

      if (option == JFileChooser.APPROVE_OPTION)
      {
        try
        {
          File f = chooser.getSelectedFile();
          // Appended to earlier selections without clearing them; isMultipleSelection is not
          // changed on this path.
          newFiles.add(f);
          x.setText(f.getCanonicalPath());
        } catch (IOException iex)
        {
        }

      }
    }    //if RightMouse

  }

  private void doLeftDoubleClick()
  {
    MultiFileChooser fc = new MultiFileChooser();

    FileFilterImpl filter = new FileFilterImpl(new String[]{"jpg", "gif", "tif", "tiff"});

    FileViewImpl fileView = new FileViewImpl();
    fc.setFileView(fileView);

    fc.addChoosableFileFilter(filter);
    fc.setFileFilter(filter);
    fc.setMultiSelectionEnabled(false);
    fc.setAccessory(new FilePreviewer(fc));
    // Registers this field so approval events from the chooser reach propertyChange, which appends
    // each approved file to newFiles while the dialog is open.
    fc.addPropertyChangeListener(this);

    // Remembers how many files were held before the dialog so its own additions can be told apart,
    // e.g. 2 earlier files plus 1 approved gives size 3, the first 2 are cleared, and the one
    // remaining file's path is shown.
    int earlierFiles = newFiles.size();
    fc.showOpenDialog(this);

    // Once this dialog adds a file, the files of earlier dialogs are dropped, so the count covers
    // only this dialog; a dialog that adds none leaves the earlier selection as it was.
    if (newFiles.size() > earlierFiles)
    {
      newFiles.subList(0, earlierFiles).clear();
      if (newFiles.size() == 1)
      {
        File selectedFile = (File) newFiles.elementAt(0);
        isMultipleSelection = false;
        try
        {
          x.setText(selectedFile.getCanonicalPath());
        } catch (IOException ioex)
        {
          ioex.printStackTrace();
        }
      }
      else
      {
        x.setText("Multiple Selection");
        isMultipleSelection = true;
      }
    }

  }

  public void propertyChange(PropertyChangeEvent e)
  {
    String prop = e.getPropertyName();
    // The name is matched ignoring case, and every other property change is ignored.
    if (prop.equalsIgnoreCase("ApproveSelection"))
    {
      File f = (File) e.getNewValue();
      newFiles.addElement(f);
    }

  }

  public Vector getSelectedFiles()
  {
    // Returns the field's own vector, not a copy, so changes made by the caller show up in later
    // selections.
    return newFiles;
  }

  public boolean isMultipleSelection()
  {
    return isMultipleSelection;
  }

}
