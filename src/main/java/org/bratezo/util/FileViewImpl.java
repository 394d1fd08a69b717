package org.bratezo.util;

import java.io.File;

import javax.swing.filechooser.FileView;

/**
 * File chooser view that names the image types in the chooser's type column; every other file
 * keeps the look and feel's own name, description and icon.
 */
public class FileViewImpl extends FileView
{
  @Override
  public String getTypeDescription(File file)
  {
    String name = file.getName().toLowerCase();

    if (name.endsWith(".jpg") || name.endsWith(".jpeg"))
      return "JPEG Image";
    else if (name.endsWith(".gif"))
      return "GIF Image";
    else if (name.endsWith(".tif") || name.endsWith(".tiff"))
      return "TIFF Image";
    else
      return null;
  }
}
