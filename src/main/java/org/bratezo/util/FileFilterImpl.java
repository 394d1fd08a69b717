package org.bratezo.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows directories and the files whose name ends in one of the given
 * extensions (without the dot), compared without regard to case.
 */
public class FileFilterImpl extends FileFilter
{
  private String[] extensions;

  public FileFilterImpl(String[] extensions)
  {
    this.extensions = extensions;
  }

  @Override
  public boolean accept(File file)
  {
    if (file.isDirectory())
      return true;

    String filename = file.getName().toLowerCase();

    for (int i = 0; i < extensions.length; i++)
    {
      if (filename.endsWith("." + extensions[i].toLowerCase()))
        return true;
    }
    return false;
  }

  @Override
  public String getDescription()
  {
    StringBuilder description = new StringBuilder();

    for (int i = 0; i < extensions.length; i++)
    {
      if (i > 0)
        description.append(", ");
      description.append("*.").append(extensions[i]);
    }
    return description.toString();
  }
}
