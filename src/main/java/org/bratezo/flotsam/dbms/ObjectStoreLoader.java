/*
 * Shows an ObjectStorePanel in a 500 by 400 window that becomes visible while it is being
 * constructed, and main only builds it. The panel's initialise runs after the frame is set up, and
 * an exception from either step is printed instead of being thrown. Closing the window hides and
 * disposes it.
 */
package org.bratezo.flotsam.dbms;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class ObjectStoreLoader extends JFrame
{
  ObjectStorePanel panel = new ObjectStorePanel();
  public ObjectStoreLoader()
  {
    try
    {
      jbInit();
      panel.initialise();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public static void main(String[] args)
  {
    new ObjectStoreLoader();
  }

  public void setRunStatus(boolean status)
  {
    panel.setRunStatus(status);
  }

  private void jbInit() throws Exception
  {
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        this_windowClosing(e);
      }
    });
    getContentPane().add(panel, BorderLayout.CENTER);
    setSize(500, 400);
    setTitle("Synthesis Object Bulk Loader");

    setVisible(true);

  }

  void this_windowClosing(WindowEvent e)
  {
    setVisible(false);
    dispose();

  }


}
