package org.bratezo.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out components in a ring: the first component added sits at the centre of the container
 * and the others are spaced evenly round a circle about it, in the order they were added,
 * starting at the top and going clockwise. Each component is given its preferred size, and the
 * circle is as large as the container allows.
 */
public class RadialLayout implements LayoutManager
{
  public void addLayoutComponent(String name, Component comp)
  {
  }

  public void removeLayoutComponent(Component comp)
  {
  }

  /**
   * The largest preferred width and height of the components, found among the visible ones.
   */
  private Dimension largestComponent(Container parent)
  {
    Dimension largest = new Dimension(0, 0);

    for (int i = 0; i < parent.getComponentCount(); i++)
    {
      Component c = parent.getComponent(i);
      // Only visible components set the size, yet layoutContainer places all of them.
      if (c.isVisible())
      {
        Dimension d = c.getPreferredSize();
        largest.width = Math.max(largest.width, d.width);
        largest.height = Math.max(largest.height, d.height);
      }
    }
    return largest;
  }

  /**
   * Room for the centre component and a ring whose circumference holds the others side by side.
   */
  public Dimension preferredLayoutSize(Container parent)
  {
    Dimension largest = largestComponent(parent);
    int ringCount = Math.max(parent.getComponentCount() - 1, 0);
    int cell = Math.max(largest.width, largest.height);
    // The circumference must fit the ring side by side: 12 cells of 30 px need ceil(360 / 6.283) =
    // 58, and the radius is never less than one cell.
    int radius = Math.max(cell, (int) Math.ceil(ringCount * cell / (2 * Math.PI)));
    Insets insets = parent.getInsets();

    return new Dimension(2 * radius + largest.width + insets.left + insets.right,
                         2 * radius + largest.height + insets.top + insets.bottom);
  }

  public Dimension minimumLayoutSize(Container parent)
  {
    Dimension largest = largestComponent(parent);
    Insets insets = parent.getInsets();

    // The minimum leaves room for the centre component plus one of the largest on each side.
    return new Dimension(3 * largest.width + insets.left + insets.right,
                         3 * largest.height + insets.top + insets.bottom);
  }

  public void layoutContainer(Container parent)
  {
    int count = parent.getComponentCount();
    if (count == 0)
      return;

    Insets insets = parent.getInsets();
    Dimension largest = largestComponent(parent);
    int width = parent.getWidth() - insets.left - insets.right;
    int height = parent.getHeight() - insets.top - insets.bottom;
    int centreX = insets.left + width / 2;
    int centreY = insets.top + height / 2;
    // The radius is cut by half the largest component, so components on the ring stay inside the
    // insets.
    int radiusX = Math.max(0, (width - largest.width) / 2);
    int radiusY = Math.max(0, (height - largest.height) / 2);
    int radius = Math.min(radiusX, radiusY);

    Component centre = parent.getComponent(0);
    Dimension d = centre.getPreferredSize();
    centre.setBounds(centreX - d.width / 2, centreY - d.height / 2, d.width, d.height);

    // With a single component this loop never runs, so count - 1 below is never zero.
    for (int i = 1; i < count; i++)
    {
      Component c = parent.getComponent(i);
      d = c.getPreferredSize();
      // The angles are evenly spaced from 0; four ring components sit at 0, 90, 180 and 270
      // degrees.
      double angle = 2 * Math.PI * (i - 1) / (count - 1);
      int x = centreX + (int) Math.round(radius * Math.sin(angle));
      // Screen y grows downward, so subtracting the cosine puts angle 0 at the top and a rising
      // angle goes clockwise.
      int y = centreY - (int) Math.round(radius * Math.cos(angle));
      c.setBounds(x - d.width / 2, y - d.height / 2, d.width, d.height);
    }
  }
}
