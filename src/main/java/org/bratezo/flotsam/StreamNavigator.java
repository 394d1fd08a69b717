package org.bratezo.flotsam;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * <p>Description: Simple Java image navigator</p>
 *
 */


public class StreamNavigator extends JFrame  {


  protected String URLBase = null;
  protected String URLPath = null;
  protected String ObjectName = null;
  protected boolean dieNow = false;
  protected boolean DEBUGMODE = true;
  protected boolean isFrameCentred = false;
  ImageIcon image = new ImageIcon();
  protected int minDisplayTime =2000;

  BorderLayout borderLayout1 = new BorderLayout();
  JPanel viewerPanel = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JButton imageButton = new JButton();
  JMenuItem jMenuItem1 = new JMenuItem();
  JMenuItem jMenuItem2 = new JMenuItem();
  JMenuItem jMenuItem3 = new JMenuItem();
  JMenuItem jMenuItem4 = new JMenuItem();

  public StreamNavigator() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  public static void main(String[] args) {
    StreamNavigator sn = new StreamNavigator();
    if (args.length > 0) {
      sn.setBufferedImage(args[0]);
    } else {
      sn.setBufferedImage("file:D:\\Athena\\R1998.40.35");
    }
    sn.setVisible(true);
  }

  protected void jbInit() throws Exception  {
    this.getContentPane().setLayout(borderLayout1);
    viewerPanel.setLayout(borderLayout2);
    imageButton.setBorder(null);
    imageButton.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        imageButton_mouseClicked(e);
      }
    });
    imageButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
      }
    });
    // Closing only disposes this window and never calls System.exit, so a host application keeps
    // running.
    this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    this.getContentPane().add(viewerPanel, BorderLayout.CENTER);
    viewerPanel.add(imageButton, BorderLayout.CENTER);
// initial size, adjusted once an image is shown
    this.setSize(600, 380);
    // The frame is centred for the 600x380 size set above. Later resizes only re-centre when
    // isFrameCentred is set.
    centreFrame();
  }

  /**
   * Clamping to the screen size keeps the location at 0 or more. A 600x380 frame on a 1920x1080
   * screen lands at (660, 350).
   */
  public void centreFrame() {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = getSize();
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
  }

  public void setCentred(boolean centred) {
    isFrameCentred = centred;
  }


  public void setMinimumDisplayTime(int time) {
    minDisplayTime = time;
  }

  /**
   * URLRef and imageRef are joined with no separator, so URLRef must already end with '/' or the
   * path separator.
   */
  public synchronized void setImage(String URLRef, String imageRef) {
    setImage(URLRef+imageRef);
  }

  /**
  * Method setImage
  * @param imageRef
  */
  public synchronized void setImage(String imageRef)  {
  if(DEBUGMODE)
    System.out.println("StreamNavigator: Fetching image "+imageRef);
    // An absolute reference with a scheme loads directly. Anything that fails to parse as a URL is
    // retried with "file:" in front, so "/tmp/a.png" becomes "file:/tmp/a.png".
    try	{
      image = new ImageIcon(new URL(imageRef));
      setImage(image);
    } catch (MalformedURLException mue) {
      try {
      if(DEBUGMODE)
        System.out.println("StreamNavigator:setImage: Fetching image ref file:"+imageRef);
        image = new ImageIcon (new URL("file:"+imageRef));
        setImage (image);
      } catch (MalformedURLException mue2) {
        mue2.printStackTrace();
      }
      return;
    }
  }

/**
 * setBufferedImage
 * @param imageRef
 */
  public synchronized void setBufferedImage(String imageRef) {
  if(DEBUGMODE)
    System.out.println("StreamNavigator: BufferedImage: Fetching image "+imageRef);
    // This local icon hides the field, so loading through this method leaves the image field
    // unchanged.
    ImageIcon image = null;
    Image rawImage = null;
    try	{
      image = new ImageIcon(new URL(imageRef));
      rawImage = image.getImage();
    } catch (MalformedURLException mue) {
      mue.printStackTrace();
      return;
    }
	  // ImageIcon waits for loading to finish, so the sizes are already known here. BufferedImage
	  // rejects a width or height below 1.
	  int iw = rawImage.getWidth(this);
	  int ih = rawImage.getHeight(this);
	  if (iw < 1 || ih < 1)
	    return;


  // Create a BufferedImage to draw Image on.
    BufferedImage bi = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_RGB);

// Get a graphics object for the BufferedImage which we can use to draw on
    Graphics2D big = bi.createGraphics();
  // Draw Image. Note the ImageObserver is this frame.
    big.drawImage(rawImage, 0, 0, this);
    int height = image.getIconHeight()+20;
    int width = image.getIconWidth()+10;
  // set the Icon's Image object to be our BufferedImage object
    image.setImage(bi);
    setImage(image);
  }

  /**
   * Load an Image File From the File object given, and display it
   * @param fileName
   */
  public synchronized void setImage(File fileName) {
    image=null;
    try  {
      if(DEBUGMODE)
        System.out.println("StreamNavigator: reading "+fileName.getAbsolutePath());
      ObjectName = fileName.getName() ;
      URLPath = fileName.getCanonicalPath();
      URLBase = fileName.getParent() ;
      image = new ImageIcon (fileName.getAbsolutePath());
      setImage (image);
    } catch (Exception mue) {
      mue.printStackTrace();
    }
  return;
  }

  private void setImage(ImageIcon image) {
    if(image==null)
      System.err.println("StreamNavigator:setImage: null Image object, can't display!");

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Only width is limited. At 1920 screen pixels the limit is 1536, so a 2000x1000 image is
    // scaled to 1536x768. A width of -1 keeps the aspect ratio.
    if(image.getIconWidth() > (screenSize.getWidth() *0.8)) {
  // rescale so we don't have to resize window and the image will fit on screen
      if(DEBUGMODE)
        System.out.println("StreamNavigator: Image width greater than max; rescaling to 80% ");
  // take 80% of the screen width, maintain aspect ratio (height)
      image = new ImageIcon (image.getImage().getScaledInstance((int)Math.abs(screenSize.getWidth()*0.8),-1,Image.SCALE_DEFAULT));
    }
    // The image gets a 10-pixel margin and the frame 20 more in height. A 1536x768 image gives a
    // 1546x778 panel and a 1546x798 frame.
    int height = image.getIconHeight()+10;
    int width = image.getIconWidth()+10;
    ImageIcon newImage = image;
    imageButton.setIcon(image);
  // set the size of the display objects to the image size
    imageButton.setSize(width, height);
    viewerPanel.setSize(width, height);
  // now set the overall window size based on these values to perfectly fit the image
    setSize(width, viewerPanel.getHeight()+20);
    validate();
    // Centring runs after the resize so it uses the new frame size.
    if(isFrameCentred )
      centreFrame() ;
  }

/**
 * Change the base URL to be used for fetching images, etc
 * @param base
 */
  public void setURLBase(String base) {
    URLBase = base;
  }



  void imageButton_actionPerformed(ActionEvent e) {
  }

/**
 * Handles mouse clicks on the image button
 * @param e MouseEvent
 */
  void imageButton_mouseClicked(MouseEvent e) {

    if (SwingUtilities.isLeftMouseButton(e)){

      // A double click also delivers a click with count 1 first, so the single-click action runs
      // before the double-click branch.
      if (e.getClickCount()==1) {
        imageButton_actionPerformed(null);
      } else {
        if(e.getClickCount()==2) {
          System.out.println("Mouse double click");
        }
      }
    }
    if (SwingUtilities.isMiddleMouseButton(e)){
    }
    if (SwingUtilities.isRightMouseButton(e)){
    }
  }

  public void setDebugMode(boolean mode) {
    DEBUGMODE = mode;
  }

  protected URL getURL(String filename) {
  URL url = null;
    try {
      URL codeBase = new URL(URLBase);
      url = new URL(codeBase, filename);
      return url;
    } catch(MalformedURLException e) {
      System.out.println("Couldn't create image: badly specified URL");
      return null;
    }
  }

  /**
   * Blocks the calling thread until the process exits, keeping a black 800x600 centred frame up
   * for the whole run. cmd is split on whitespace, as exec does; its output is discarded.
   */
  public void executeSystemCommand(String cmd, int time) {
  try {
// set up a frame to pop up first then wait for the process to finish
    JFrame f = new JFrame();
      f.setSize(800,600);
        f.getContentPane().setBackground(Color.black);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = f.getSize();
        if (frameSize.height > screenSize.height) {
          frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
          frameSize.width = screenSize.width;
        }
        f.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
        f.setVisible(true);
        Process p = new ProcessBuilder(cmd.trim().split("\\s+")).redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .redirectError(ProcessBuilder.Redirect.DISCARD).start();

    try {

      // An interrupt ends the wait early, and the frame is still closed.
      p.waitFor();
    } catch (InterruptedException iex) {
 }
    f.setVisible(false);
    f.dispose();
    f=null;
    } catch (IOException ioe){ System.out.println(ioe);}
}

  /**
   * Sets the same flag as setCentred.
   */
  public void alwaysCentreFrame(boolean isCentred) {
    isFrameCentred = isCentred;
  }


private void showTiffImage() {

  }
}
