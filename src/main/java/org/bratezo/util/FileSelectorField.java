/*
 * Wraps an editable text field in a labelled field and lets a right-click open a file chooser,
 * whose choice is written back into the text. The text is the reference value: selectedFile caches
 * the last File, and the getters compare it with the text and rebuild it when the user has typed
 * something else. mustSelectFile and showSubdirectoriesOnly decide whether directories are
 * acceptable, and nameFilter with isCaseSensitive drives the chooser's MyFilter.
 */
package org.bratezo.util;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;
import org.bratezo.core.Common;

/**
 *
 * <p>Title: org.bratezo.util.FileSelectorField</p>
 * <p>Description: An editable field; right-clicking it opens a file selector dialog
 *
 */

public class FileSelectorField extends basicField
{

  private static Logger logger = Logger.getLogger(org.bratezo.util.FileSelectorField.class.getName());


  private File selectedFile = null; // directory or file

  private boolean showSubdirectoriesOnly = false;

  /**
   * While true, a cached directory is checked again, and it yields null if the text still names a
   * directory.
   */
  private boolean mustSelectFile = true;

  private String nameFilter = null;

  private boolean isCaseSensitive = true;

  private SettableCaseJTextField textField = new SettableCaseJTextField();

  public FileSelectorField()
  {
    this.setLabel("File Name");

    textField.setBackground(Color.cyan);

    textField.setColumns(35);

    textField.setEditable(true);

    textField.setEnabled(true);

    textField.addMouseListener(new MouseAdapter()
      {
	public void mouseClicked(MouseEvent e)
	{
	  this_mouseClicked(e);
	}
      });

    setDataField(textField);

  }

  public void setDefaultDirectory(String reportDirectory)
  {
    textField.setText(reportDirectory);

    selectedFile = new File(textField.getText()); // compute selectedFile
  }


void this_mouseClicked(MouseEvent e)
{
  if (SwingUtilities.isLeftMouseButton(e))
  {
    if (e.getClickCount() == 2)
    {

    }
  }

  if (SwingUtilities.isMiddleMouseButton(e))
  {

  }

  if (SwingUtilities.isRightMouseButton(e))
  {
    lookup();
  }


}


  /**
   * Empty text gives null. Otherwise the cached File is returned, rebuilt from the text when their
   * paths differ. A cached directory under mustSelectFile goes through findOrCreateFile, which
   * gives null when the text still names an existing directory.
   */
  public File getSelectedFile()
  {
    if (textField.getText().trim().isEmpty())
    {
      selectedFile = null;

      return selectedFile;

    }


    if (selectedFile != null)
    {
      if (selectedFile.isDirectory()) //selectedFile is a directory!
      {
        if (mustSelectFile)
        {

          return findOrCreateFile();

        }
        else
        {
          if (selectedFile.compareTo(new File(textField.getText().trim())) != 0)
          {
            selectedFile = new File(textField.getText());
          }
          return selectedFile;
        }

      }

      // compare selectedFile with value in the text field to see if user finagled with input field

      int sameFile = selectedFile.compareTo(new File(textField.getText().trim()));

      if (sameFile != 0)
      {
        selectedFile = new File(textField.getText());
      }

      return selectedFile;

    }
    else
    {
      return findOrCreateFile();
    }

  }

  /**
   * Builds a File object only; nothing is created on disk. A path that does not exist yet is
   * returned, since isDirectory is false for it.
   */
  private File findOrCreateFile()
  {
    // take the file from the text field; a directory does not count as a file

    selectedFile = new File(textField.getText());

    if (selectedFile != null && selectedFile.isDirectory())
    {
      return null;
    }
    else
    {
      return selectedFile;
    }
  }

  public String getSelectedFileName()
  {
    return textField.getText();
  }

  /**
   * With a cached file and a text of /data/in.csv that is not a directory, the result is /data. A
   * bare name with no separator has no parent and gives null.
   */
  public String getSelectedDirectory()
  {
    if (selectedFile == null)
    {
      return Common.getReportDirectory(); // fall back to the standard report directory
    }

    // The text is compared, ignoring case, against the cached absolute path. On a mismatch the
    // cache is rebuilt from the text.
    if (textField.getText().equalsIgnoreCase(selectedFile.getAbsolutePath()))
    {
      if (selectedFile.isDirectory())
      {
        return selectedFile.getAbsolutePath();
      }
      else
      {
        return selectedFile.getParent();
      }
    }
    else
    {
      selectedFile = new File(textField.getText());

      if (selectedFile.isDirectory())
      {
        return selectedFile.getAbsolutePath();
      }
      else
      {
        return selectedFile.getParent();
      }

    }

  }

  public void allowSubdirectorySelection(boolean b)
  {
    if (b)
    {
      mustSelectFile = false;
    }
    else
    {
      mustSelectFile = true;
    }
  }

  public void setSubdirectoriesOnly(boolean subdirs)
  {
    // Turning this on also lifts the file requirement; turning it off leaves mustSelectFile
    // unchanged.
    showSubdirectoriesOnly = subdirs;

    if (showSubdirectoriesOnly)
    {
      mustSelectFile = false;
    }

  }

  public void setFileName(String name)
  {
    textField.setText(name);

    // A null name leaves the cached File as it was.
    if (name != null)
    {
      selectedFile = new File(name); // treat as file
    }

  }

  // file name ending to match, e.g. mdb
  public void setFileFilter(String filter)
  {
    // The match is a plain suffix test, so "mdb" accepts any name ending in those letters, with or
    // without a dot.
    nameFilter = filter;
  }

  private void lookup()
  {
    // set up file chooser
    final JFileChooser fc = new JFileChooser();

    if (showSubdirectoriesOnly)
    {
      fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }
    else
    {
      fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    }

    // optional: add file filter
    if (nameFilter != null)
    {
      fc.setFileFilter(new MyFilter());
    }

    fc.setSelectedFile(selectedFile); // set to current selection

    // show dialog
    int returnVal = fc.showOpenDialog(this);

    // process result
    if (returnVal == JFileChooser.APPROVE_OPTION)
    {
      // user approved a selection
      selectedFile = fc.getSelectedFile();

      // Writing the absolute path keeps the text and the cache equal, so the getters return the
      // chooser's File.
      textField.setText(selectedFile.getAbsolutePath());

    }
    else
    {
      logger.debug("Save command cancelled by user.");
    }

  }

  public void setCaseSensitive(boolean b)
  {
    isCaseSensitive = b;
  }

  class MyFilter extends FileFilter
    {
    @Override
    public boolean accept(File file)
    {
      // Directories always pass, so the user can move through the tree.
      if (file.isDirectory())
        return true;

      String filename = file.getName();

      if (!isCaseSensitive)
      {
        nameFilter = nameFilter.toUpperCase();
        filename = filename.toUpperCase();
      }

      return filename.endsWith(nameFilter);
    }

    @Override
    public String getDescription()
    {
      return "*." + nameFilter;
    }
  }

}
