package org.bratezo.flotsam.dbms;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Frame holding an ImageDetailsPanel for loading hand-picked images.
 */
public class ImageGroupLoader
    extends JFrame {
  protected ImageDetailsPanel detailsPanel = new ImageDetailsPanel();

  protected boolean isStandAlone = true;

  public ImageGroupLoader() {
    try {
      jbInit();
      detailsPanel.setParentFrame(this);
      // The panel follows this frame's isStandAlone flag, so Quit and closing the window agree.
      detailsPanel.setRunStatus(isStandAlone);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Entry point for this class running in stand alone mode, where the
   * details panel will be running as part of a separate frame.
   */
  public static void main(String[] args) {
    ImageGroupLoader ig = new ImageGroupLoader();
    ig.initialise();
  }

  private void jbInit() throws Exception {
    this.setTitle("Selected Images Loader");
    this.addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        this_windowClosing(e);
      }
    });
    this.getContentPane().add(detailsPanel, BorderLayout.CENTER);
  }

  /**
   * Switches this frame (and, by implication, the details panel) to run in
   * stand alone mode (if the incoming parameter is false, the frame and panel
   * will be active in peer mode).
   */
  public void setRunStatus(boolean status) {
    // Sets the frame and the panel together, so closing the window and pressing Quit agree.
    isStandAlone = status;
    detailsPanel.setRunStatus(status);
  }

  public void initialise() {
    setSize(550, 520);
    setVisible(true);
  }

  void this_windowClosing(WindowEvent e) {
    if (isStandAlone) {
      // Closing the window in standalone mode ends the JVM; in peer mode the frame is only
      // disposed.
      System.exit(0);
    }
    else {
      setVisible(false);
      dispose();
    }
  }
}
