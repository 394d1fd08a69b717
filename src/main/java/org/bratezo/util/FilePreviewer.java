package org.bratezo.util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * File chooser accessory that shows a thumbnail of the selected image file, scaled to fit its
 * 150 by 150 area; nothing is shown for a directory or a file that is not a readable image.
 */
public class FilePreviewer extends JComponent implements PropertyChangeListener
{
  private static final int SIZE = 150;

  private BufferedImage thumbnail = null;

  public FilePreviewer(JFileChooser fc)
  {
    setPreferredSize(new Dimension(SIZE, SIZE));
    fc.addPropertyChangeListener(this);
  }

  public void propertyChange(PropertyChangeEvent e)
  {
    if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName()))
    {
      thumbnail = null;
      File f = (File) e.getNewValue();

      if (f != null && f.isFile())
      {
        try
        {
          thumbnail = ImageIO.read(f);
        }
        catch (IOException ioex)
        {
          ioex.printStackTrace();
        }
      }
      repaint();
    }
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    if (thumbnail != null)
    {
      double scale = Math.min(1.0, (double) (Math.min(getWidth(), getHeight()) - 10)
          / Math.max(thumbnail.getWidth(), thumbnail.getHeight()));
      int width = Math.max(1, (int) (thumbnail.getWidth() * scale));
      int height = Math.max(1, (int) (thumbnail.getHeight() * scale));
      g.drawImage(thumbnail, (getWidth() - width) / 2, (getHeight() - height) / 2, width, height, this);
    }
  }
}
