/*
 * Shows six buttons in a three-by-two grid, each tied to one stored sequence code string. A press
 * starts a new thread that creates its own DBMSStreamNavigator, gives it that button's code, loads
 * its files, shows it and plays it. Codes come from the six setters or from build, which reads key
 * and value pairs from a text file; whichever wrote a field last before the thread reads it
 * decides what plays. Every field starts as an empty string, so a button pressed before any code
 * is set passes "" to the navigator.
 */
package org.bratezo.flotsam;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class SixButtonGrid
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
  /**
   * These six codes are read only when a button's thread runs, not when the button is created.
   */
  protected String colourSequence = "";
  protected String scaleSequence = "";
  protected String motionSequence = "";
  protected String timeSequence = "";
  protected String formSequence = "";
  protected String lineSequence = "";

  GridLayout gridLayout1 = new GridLayout();
  JButton colourButton = new JButton();
  JButton scaleButton = new JButton();
  JButton timeButton = new JButton();
  JButton lineButton = new JButton();
  JButton motionButton = new JButton();
  JButton formButton = new JButton();

  public SixButtonGrid() {
    try {
      // Building a URL that is not well formed throws out of jbInit, which skips every later step,
      // including adding the buttons to the panel.
      jbInit();
    }catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void main(String[] args){
    JFrame f = new JFrame();
    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    f.getContentPane().add(new SixButtonGrid());
    f.setSize(400,400);
    f.setVisible(true);
  }

  void jbInit() throws Exception {
    gridLayout1.setRows(3);
    gridLayout1.setColumns(2);
    this.setLayout(gridLayout1);
    colourButton.setToolTipText("Colour");
    // The icon path is URLBase followed by a relative path, so changing URLBase moves every button
    // image at once.
    colourButton.setIcon(new ImageIcon(new URL(URLBase + "ButtonImages/colourbutton.gif")));
    colourButton.addActionListener(new java.
                                   awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        colourButton_actionPerformed(e);
      }
    });
    scaleButton.setToolTipText("Scale");
    scaleButton.setText("Scale");
    scaleButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        scaleButton_actionPerformed(e);
      }
    });
    timeButton.setToolTipText("Time");
    ImageIcon thumbnail = null;
    ImageIcon tmpIcon = new ImageIcon(new URL(URLBase + "images/FullScreen/bird6.jpg"));
    // A width above 200 scales the image to 250 by 100, for example 640 wide becomes 250 by 100; a
    // 150-wide image is used unchanged. An image that fails to load reports width -1, so it is
    // also used as it is.
    if (tmpIcon.getIconWidth() > 200) {
      thumbnail = new ImageIcon(tmpIcon.getImage().
                                getScaledInstance(250, 100,
        java.awt.Image.SCALE_DEFAULT));
    }else {
      thumbnail = tmpIcon;
    }
    timeButton.setIcon(thumbnail);
    timeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        timeButton_actionPerformed(e);
      }
    });
    lineButton.setText("Line");
    lineButton.setToolTipText("Lines");
    lineButton.setIcon(new ImageIcon(new URL(URLBase + "ButtonImages/linebutton.gif")));
    lineButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        lineButton_actionPerformed(e);
      }
    });
    motionButton.setToolTipText("Motion");
    motionButton.setIcon(new ImageIcon(new URL(URLBase + "ButtonImages/linebutton.gif")));
    motionButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        motionButton_actionPerformed(e);
      }
    });
    // This icon replaces the one set a few lines above, so the motion button shows this image.
    motionButton.setIcon(new ImageIcon(new URL(URLBase + "images/FullScreen/Feb04BegG.gif")));
    formButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        formButton_actionPerformed(e);
      }
    });
    formButton.setToolTipText("Form");
    formButton.setText("Form");
    // The grid fills row by row, giving line and time on the first row, form and motion on the
    // second, and colour and scale on the third.
    this.add(lineButton, null);
    this.add(timeButton, null);
    this.add(formButton, null);
    this.add(motionButton, null);
    this.add(colourButton, null);
    this.add(scaleButton, null);
  }

  void colourButton_actionPerformed(ActionEvent e) {
    // Loading and playing run off the event thread, so the window stays responsive. Each press
    // opens a separate navigator window.
    Thread t = new Thread() {
      public void run() {
        DBMSStreamNavigator dataStream = new DBMSStreamNavigator();
        dataStream.setDebugMode(false);
        dataStream.setImageSet(colourSequence);
        dataStream.getFiles();
        dataStream.setVisible(true);
        dataStream.playSequence();
      }
    };
    t.start();

  }

  void motionButton_actionPerformed(ActionEvent e) {
    Thread t = new Thread() {
      public void run() {
        DBMSStreamNavigator dataStream = new DBMSStreamNavigator();
        dataStream.setDebugMode(false);
        dataStream.setImageSet(motionSequence);
        dataStream.getFiles();
        dataStream.setVisible(true);
        dataStream.playSequence();
      }
    };
    t.start();

  }

  void lineButton_actionPerformed(ActionEvent e) {
    Thread t = new Thread() {
      public void run() {
        DBMSStreamNavigator dataStream = new DBMSStreamNavigator();
        dataStream.setDebugMode(false);
        dataStream.setImageSet(lineSequence);
        dataStream.getFiles();
        dataStream.setVisible(true);
        dataStream.playSequence();
      }
    };
    t.start();

  }

  void scaleButton_actionPerformed(ActionEvent e) {
    Thread t = new Thread() {
      public void run() {
        DBMSStreamNavigator dataStream = new DBMSStreamNavigator();
        dataStream.setDebugMode(false);
        dataStream.setImageSet(scaleSequence);
        dataStream.getFiles();
        dataStream.setVisible(true);
        dataStream.playSequence();
      }
    };
    t.start();

  }

  void formButton_actionPerformed(ActionEvent e) {
    Thread t = new Thread() {
      public void run() {
        DBMSStreamNavigator dataStream = new DBMSStreamNavigator();
        dataStream.setDebugMode(false);
        dataStream.setImageSet(formSequence);
        dataStream.getFiles();
        dataStream.setVisible(true);
        dataStream.playSequence();
      }
    };
    t.start();

  }

  void timeButton_actionPerformed(ActionEvent e) {
    Thread t = new Thread() {
      public void run() {
        DBMSStreamNavigator dataStream = new DBMSStreamNavigator();
        dataStream.setDebugMode(false);
        dataStream.setImageSet(timeSequence);
        dataStream.getFiles();
        dataStream.setVisible(true);
        dataStream.playSequence();
      }
    };
    t.start();


  }

  /**
   * The six setters only store the code; nothing plays until the matching button is pressed.
   */
  public void setColourSequence(String sequenceCode) {
    colourSequence = sequenceCode;
  }

  public void setFormSequence(String sequenceCode) {
    formSequence = sequenceCode;
  }

  public void setLineSequence(String sequenceCode) {
    lineSequence = sequenceCode;
  }

  public void setMotionSequence(String sequenceCode) {
    motionSequence = sequenceCode;
  }

  public void setScaleSequence(String sequenceCode) {
    scaleSequence = sequenceCode;
  }

  public void setTimeSequence(String sequenceCode) {
    timeSequence = sequenceCode;
  }

  /**
   * Reads the file specified and
   * picks up the sequence codes for the buttons
   *
   */
  public void build(String fileName) {
    // A blank or all-space name returns at once; fileName must not be null, because it is trimmed
    // before any check.
    if (fileName.trim().equalsIgnoreCase("")) {
      return;
    }
    System.out.println("SixButtonGrid: Building from: " + fileName);
    try {
      BufferedReader input = new BufferedReader(new FileReader(fileName));
      String key = "";
      String value = "";
      String textLine;
      while (true) {
        textLine = input.readLine();
        if (textLine == null) {
          break;
        } //end of file
        // ignore comment, section and blank lines
        if (textLine.trim().startsWith("//") ||
            textLine.trim().startsWith("[") || (textLine.trim().length() == 0)) {
          continue; // not a keyword line - - skip it
        }
        try {
          // Tokens are split on whitespace. "COLOUR_SEQUENCE ABC" gives key COLOUR_SEQUENCE and
          // value ABC, and any tokens after the second are ignored. A line with one token throws
          // at the second nextToken, and the empty catch skips that line.
          StringTokenizer st = new StringTokenizer(textLine);
          key = st.nextToken();
          value = st.nextToken();
          assignValues(key, value);
          // This prints every two-token line, including lines whose key matched no field.
          System.out.println(key + " = " + value);
        }
        catch (NoSuchElementException nse) {}
      }
      input.close();
    }
    catch (IOException e) {
      // A missing file or read error is printed and build returns, leaving any codes already
      // assigned from earlier lines in place.
      System.out.println("SixButtonGrid: IO error for file " + fileName);
      e.printStackTrace();
    }
  }

  /**
   * sets up the values for the variables contained within the file
   *
   * @param key String
   * @param value String
   */
  private void assignValues(String key, String value) {

    // Keys match without regard to case, and an unknown key changes nothing. If a key appears
    // twice, the later line wins, since each match overwrites the field.
    if (key.equalsIgnoreCase("FORM_SEQUENCE")) {
      this.formSequence = value;
    }
    if (key.equalsIgnoreCase("COLOUR_SEQUENCE")) {
      this.colourSequence = value;
    }
    if (key.equalsIgnoreCase("LINE_SEQUENCE")) {
      this.lineSequence = value;
    }
    if (key.equalsIgnoreCase("MOTION_SEQUENCE")) {
      this.motionSequence = value;
    }
    if (key.equalsIgnoreCase("SCALE_SEQUENCE")) {
      this.scaleSequence = value;
    }
    if (key.equalsIgnoreCase("TIME_SEQUENCE")) {
      this.timeSequence = value;
    }

  }

}
