/*
 * Lays out seven 61-by-61 buttons on a white panel using RadialLayout. The first button shows only
 * an image, with no border or fill. When pressed, it starts a thread that loads image files from a
 * fixed directory into a FileStreamNavigator and shows them one after another. B2 opens a
 * StreamNavigator at a fixed base and image. B7 opens a DBMSStreamNavigator for a fixed image set
 * without playing it. Each press creates a new thread and a new window.
 */
package org.bratezo.flotsam;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.bratezo.util.RadialLayout;

public class SnowflakeDisplay
  extends JPanel {

/**
 * The URL base of the images which are located via
 * the network.<br> 
 * All images are read as
 * <code>new ImageIcon(new URL(URLBase + fname));</code>
 * so this can be set to any URL base. In particular, it can be
 * used to read the images from the local file store by setting
 * the URLBase to point to the local store, e.g., file:\\c\synthesis
 * would instruct read requests to be directed to the local file store.
 */
  private String URLBase = "file:c:/synthesis/";

  RadialLayout panelLayout = new RadialLayout();
  JButton randomButton = new JButton();
  JButton B2 = new JButton();
  JButton executablesButton = new JButton();
  JButton ImagesButton = new JButton();
  JButton B5 = new JButton();
  JButton B6 = new JButton();
  JButton B7 = new JButton();

  public SnowflakeDisplay() {
    try {
      // An image URL that is not well formed throws from the first line of jbInit, so no button is
      // added; the constructor only prints the exception.
      jbInit();
    }catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static void main(String[] args){
    SnowflakeDisplay sd = new SnowflakeDisplay();
    JFrame f = new JFrame();
    f.getContentPane().add(sd);
    f.setSize(600,400);
    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    f.setVisible(true);
  }

  void jbInit() throws Exception {
    randomButton.setIcon(new ImageIcon(new URL(URLBase + "ButtonImages/001b.jpg")));
    // Removing the border and content fill leaves only the icon visible, sized by the preferred 61
    // by 61.
    randomButton.setBorder(null);
    randomButton.setPreferredSize(new Dimension(61, 61));
    randomButton.setBorderPainted(false);
    randomButton.setContentAreaFilled(false);
    randomButton.setText("");
    randomButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        randomButton_actionPerformed(e);
      }
    });
    // The layout is set before any button is added, so RadialLayout handles all seven.
    this.setLayout(panelLayout);
    B2.setText("B2");
    B2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        B2_actionPerformed(e);
      }
    });
    B2.setPreferredSize(new Dimension(61, 61));
    executablesButton.setText("B3");
    executablesButton.addActionListener(new java.
                                        awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        executablesButton_actionPerformed(e);
      }
    });
    executablesButton.setPreferredSize(new Dimension(61, 61));
    ImagesButton.setText("B4");
    ImagesButton.addActionListener(new java.
                                   awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ImagesButton_actionPerformed(e);
      }
    });
    ImagesButton.setPreferredSize(new Dimension(61, 61));
    B5.setText("B5");
    B5.addActionListener(new java.
                         awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        B5_actionPerformed(e);
      }
    });
    B5.setPreferredSize(new Dimension(61, 61));
    B6.setText("B6");
    B6.addActionListener(new java.
                         awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        B6_actionPerformed(e);
      }
    });
    B6.setPreferredSize(new Dimension(61, 61));
    B7.setText("B7");
    B7.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        B7_actionPerformed(e);
      }
    });
    B7.setPreferredSize(new Dimension(61, 61));
    this.setBackground(Color.white);
    this.add(randomButton, null);
    this.add(B2, null);
    this.add(executablesButton, null);
    this.add(ImagesButton, null);
    this.add(B5, null);
    this.add(B6, null);
    this.add(B7, null);
  }

  void randomButton_actionPerformed(ActionEvent e) {
    System.out.println("firing up search...");
    Thread t = new Thread() {
      public void run() {
        FileStreamNavigator dataStream = new FileStreamNavigator();
        dataStream.setDebugMode(false);
        dataStream.getFiles("W:\\synthesis\\WebCam\\AmeryShelf");
        // Image 0 is shown before the window appears, which is why the loop starts at 1.
        dataStream.showImage(0);
        dataStream.setVisible(true);
        // step through the remaining images, two seconds apart
        for (int i = 1; i < dataStream.getImageCount(); i++) {
          try {
            Thread.sleep(2000);
          }catch (InterruptedException iex) {}
          dataStream.showImage(i);
        }
      }
    };
    t.start();

  }

  void B2_actionPerformed(ActionEvent e) {
    Thread t = new Thread() {
      public void run() {
        StreamNavigator sn = new StreamNavigator();
        // The same base is passed to setURLBase and as the first argument to setImage, so the
        // image is found under that base.
        sn.setURLBase("http://media-host.example/synthesis/FullScreen/");
        sn.setImage("http://media-host.example/synthesis/FullScreen/", 
                    "sunday_wash1.jpg");
        sn.setVisible(true);

      }

    };
    t.start();
  }

  void executablesButton_actionPerformed(ActionEvent e) {

  }

  void ImagesButton_actionPerformed(ActionEvent e) {
  }

  void B5_actionPerformed(ActionEvent e) {

  }

  void B6_actionPerformed(ActionEvent e) {

  }

  void B7_actionPerformed(ActionEvent e) {
    System.out.println("firing up search...");
    Thread t = new Thread() {
      public void run() {
        DBMSStreamNavigator dataStream = new DBMSStreamNavigator();
        // This navigator gets no setDebugMode call and no playSequence, so after loading it is
        // only shown, not played.
        dataStream.setImageSet("PDWJUNK");
        dataStream.getFiles();
        dataStream.setVisible(true);

      }
    };
    t.start();

  }
}
