/*
 * Builds a white panel of eighteen 61x61 buttons, placed by a RadialLayout in the panel's center,
 * whose clicks open image viewer windows or start an external program. Icon images and the image
 * references handed to viewers are resolved against URLBase. The constructor runs jbInit, which
 * configures every button before adding any of them. Most buttons call createImageFrame, which
 * opens a StreamNavigator on a new thread. B3 opens a DirectedStreamNavigator and loads a
 * directory listing into it. B16 and B17 both call executeSystemCommand.
 */
package org.bratezo.flotsam;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.bratezo.util.RadialLayout;

public class DataDisplay extends JPanel {
	
	/**
	 * Prefix for every icon path and viewer image reference, so it must end with a slash. For
	 * example, it joins "ButtonImages/001b.jpg" into one file: URL. Each viewer also receives it
	 * through setURLBase.
	 */
	private String URLBase = "file:c:/synthesis/";

	BorderLayout borderLayout1 = new BorderLayout();
	JPanel dataPanel = new JPanel();
	RadialLayout dataPanelLayout = new RadialLayout();
	JButton B1 = new JButton();
	JButton B2 = new JButton();
	JButton B3 = new JButton();
	JButton B4 = new JButton();
	JButton B5 = new JButton();
	JButton B6 = new JButton();
	JButton B7 = new JButton();
	JButton B8 = new JButton();
	JButton B9 = new JButton();
	JButton B10 = new JButton();
	JButton B11 = new JButton();
	JButton B12 = new JButton();
	JButton B13 = new JButton();
	JButton B14 = new JButton();
	JButton B15 = new JButton();
	JButton B16 = new JButton();
	JButton B17 = new JButton();
	JButton B18 = new JButton();
	
	public DataDisplay() {
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// jbInit throws MalformedURLException if a built icon URL is malformed. The catch only
		// prints the trace. Because buttons are added to dataPanel only at the end of jbInit, a
		// failure at any icon leaves this panel with no buttons shown.
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception	{
		this.setLayout(borderLayout1);
		dataPanel.setLayout(dataPanelLayout);
		this.setSize(new Dimension(654, 522));
		// Each image button gets the same treatment: no text, no border, and no filled content
		// area, so only its icon shows at a fixed 61x61 preferred size.
		B1.setText("");
		B1.setBackground(Color.white);
		B1.setBorder(null);
		B1.setPreferredSize(new Dimension(61, 61));
		B1.setBorderPainted(false);
		B1.setContentAreaFilled(false);
		B1.setIcon(new ImageIcon(new URL(URLBase+ "ButtonImages/001b.jpg")));
		B1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				B1_actionPerformed(e);
			}
		});
		B2.setText("");
		B2.setBorder(null);
		B2.setBackground(Color.white);
		B2.setPreferredSize(new Dimension(61, 61));
		B2.setBorderPainted(false);
		B2.setContentAreaFilled(false);
		B2.setIcon(new ImageIcon(new URL(URLBase+ "ButtonImages/002b.jpg")));
		B2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				B2_actionPerformed(e);
			}
		});
		B3.setText("");
		B3.setBorder(null);
		B3.setBackground(Color.white);
		B3.setPreferredSize(new Dimension(61, 61));
		B3.setBorderPainted(false);
		B3.setContentAreaFilled(false);
		B3.setIcon(new ImageIcon(new URL(URLBase+ "ButtonImages/003b.jpg")));
		B3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				B3_actionPerformed(e);
			}
		});
		B5.setText("");
		B5.setBorder(null);
		B5.setBackground(Color.white);
		B5.setPreferredSize(new Dimension(61, 61));
		B5.setBorderPainted(false);
		B5.setContentAreaFilled(false);
		B5.setIcon(new ImageIcon(new URL(URLBase+ "ButtonImages/005b.jpg")));
		B5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				B5_actionPerformed(e);
			}
		});
		B6.setText("");
		B6.setBorder(null);
		B6.setBackground(Color.white);
		B6.setPreferredSize(new Dimension(61, 61));
		B6.setBorderPainted(false);
		B6.setIcon(new ImageIcon(new URL(URLBase+ "ButtonImages/006b.jpg")));
		B6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				B6_actionPerformed(e);
			}
		});
		B4.setText("");
		B4.setBorder(null);
		B4.setBackground(Color.white);
		B4.setPreferredSize(new Dimension(61, 61));
		B4.setBorderPainted(false);
		B4.setContentAreaFilled(false);
		B4.setIcon(new ImageIcon(new URL(URLBase+ "ButtonImages/004b.jpg")));
		B4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				B4_actionPerformed(e);
			}
		});
		// From B7 on, the listener is registered before the appearance settings. This order has no
		// effect, since nothing fires while jbInit is running.
		B7.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				B7_actionPerformed(e);
			}
		});
		B7.setIcon(new ImageIcon(new URL(URLBase+ "ButtonImages/007b.jpg")));
		B7.setPreferredSize(new Dimension(61, 61));
		B7.setBorderPainted(false);
		B7.setContentAreaFilled(false);
		B7.setBorder(null);
		B7.setBackground(Color.white);
		B7.setText("");
		B8.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				B8_actionPerformed(e);
			}
		});
		B8.setIcon(new ImageIcon(new URL(URLBase+ "ButtonImages/008b.jpg")));
		B8.setPreferredSize(new Dimension(61, 61));
		B8.setBorderPainted(false);
		B8.setContentAreaFilled(false);
		B8.setBorder(null);
		B8.setBackground(Color.white);
		B8.setText("");
		B9.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				B9_actionPerformed(e);
			}
		});
		B9.setIcon(new ImageIcon(new URL(URLBase+ "ButtonImages/009b.jpg")));
		B9.setPreferredSize(new Dimension(61, 61));
		B9.setBorderPainted(false);
		B9.setContentAreaFilled(false);
		B9.setBorder(null);
		B9.setBackground(Color.white);
		B9.setText("");
		B10.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				B10_actionPerformed(e);
			}
		});
		B10.setIcon(new ImageIcon(new URL(URLBase+ "ButtonImages/010b.jpg")));
		B10.setPreferredSize(new Dimension(61, 61));
		B10.setBorderPainted(false);
		B10.setContentAreaFilled(false);
		B10.setBorder(null);
		B10.setBackground(Color.white);
		B10.setText("");
		B11.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				B11_actionPerformed(e);
			}
		});
		B11.setIcon(new ImageIcon(new URL(URLBase+ "ButtonImages/011b.jpg")));
		B11.setPreferredSize(new Dimension(61, 61));
		B11.setBorderPainted(false);
		B11.setContentAreaFilled(false);
		B11.setBorder(null);
		B11.setBackground(Color.white);
		B11.setText("");
		B12.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				B12_actionPerformed(e);
			}
		});
		B12.setIcon(new ImageIcon(new URL(URLBase+ "ButtonImages/012b.jpg")));
		B12.setPreferredSize(new Dimension(61, 61));
		B12.setBorderPainted(false);
		B12.setContentAreaFilled(false);
		B12.setBorder(null);
		B12.setBackground(Color.white);
		B12.setText("");
		B13.setText("");
		B13.setBorder(null);
		B13.setBackground(Color.white);
		B13.setPreferredSize(new Dimension(61, 61));
		B13.setBorderPainted(false);
		B13.setContentAreaFilled(false);
		B13.setIcon(new ImageIcon(new URL(URLBase+ "ButtonImages/013b.jpg")));
		B13.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				B13_actionPerformed(e);
			}
		});
		B14.setText("");
		B14.setBorder(null);
		B14.setBackground(Color.white);
		B14.setPreferredSize(new Dimension(61, 61));
		B14.setBorderPainted(false);
		B14.setContentAreaFilled(false);
		B14.setIcon(new ImageIcon(new URL(URLBase+ "ButtonImages/014b.jpg")));
		B14.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				B14_actionPerformed(e);
			}
		});
		B15.setText("");
		// B15 has both a mouse listener and an action listener. A left click therefore reaches
		// B15_mouseClicked as well as B15_actionPerformed, which opens the viewer.
		B15.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				B15_mouseClicked(e);
			}
		});
		B15.setBorder(null);
		B15.setBackground(Color.white);
		B15.setPreferredSize(new Dimension(61, 61));
		B15.setBorderPainted(false);
		B15.setContentAreaFilled(false);
		B15.setIcon(new ImageIcon(new URL(URLBase+ "ButtonImages/001Jan27.jpg")));
		B15.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				B15_actionPerformed(e);
			}
		});
		B16.setText("");
		B16.setBackground(Color.white);
		B16.setBorder(null);
		B16.setPreferredSize(new Dimension(61, 61));
		B16.setBorderPainted(false);
		B16.setContentAreaFilled(false);
		B16.setIcon(new ImageIcon(new URL(URLBase+ "ButtonImages/016b.jpg")));
		B16.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				B16_actionPerformed(e);
			}
		});
		// The buttons do not fill their content area, so the white set on this panel and on
		// dataPanel is what shows around each icon.
		this.setBackground(Color.white);
		this.setForeground(Color.white);
		dataPanel.setBackground(Color.white);
		B17.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				B17_actionPerformed(e);
			}
		});
		// B17 gets no icon. It shows the text "B17" instead, at the same 61x61 size.
		B17.setPreferredSize(new Dimension(61, 61));
		B17.setContentAreaFilled(false);
		B17.setBorder(null);
		B17.setBackground(Color.white);
		B17.setText("B17");
		B18.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				B18_actionPerformed(e);
			}
		});
		B18.setIcon(new ImageIcon(new URL(URLBase+ "ButtonImages/lightning24.gif")));
		B18.setPreferredSize(new Dimension(61, 61));
		B18.setBorderPainted(false);
		B18.setContentAreaFilled(false);
		B18.setBorder(null);
		B18.setBackground(Color.white);
		B18.setText("");
		// Buttons are added in the order B18 down to B7, then B1 to B6, which fixes their index
		// order inside dataPanel.
		dataPanel.add(B18, null);
		dataPanel.add(B17, null);
		dataPanel.add(B16, null);
		dataPanel.add(B15, null);
		dataPanel.add(B14, null);
		dataPanel.add(B13, null);
		dataPanel.add(B12, null);
		dataPanel.add(B11, null);
		dataPanel.add(B10, null);
		dataPanel.add(B9, null);
		dataPanel.add(B8, null);
		dataPanel.add(B7, null);
		dataPanel.add(B1, null);
		dataPanel.add(B2, null);
		dataPanel.add(B3, null);
		dataPanel.add(B4, null);
		dataPanel.add(B5, null);
		dataPanel.add(B6, null);
		// dataPanel takes the CENTER region of the BorderLayout and so receives all the space this
		// panel has.
		this.add(dataPanel, BorderLayout.CENTER);
	}
 
	void B1_actionPerformed(ActionEvent e) {
     createImageFrame("FullScreen/001.jpg");

	}

	/**
	 * Opens the directory-driven viewer on a new thread, so the click handler returns at once. The
	 * viewer gets URLBase, a first image and visibility before its file list is loaded.
	 */
	void B3_actionPerformed(ActionEvent e) {
		new Thread() {
			public void run() {
				DirectedStreamNavigator sn = new DirectedStreamNavigator();
				sn.setURLBase(URLBase);
        sn.setImage("images/FullScreen/003.jpg");
        sn.setVisible(true);
				// The listing is loaded only after setVisible. Until getFiles returns, the
				// viewer's pixList holds its single empty entry.
				sn.getFiles("W:\\synthesis\\FullScreen");
      }
    }.start();   
	}

  /**
   * Convenience routine to create a new image frame, from a new thread
   */
  private void createImageFrame(String imageRef) {
		// Each call starts its own thread and builds a separate StreamNavigator, so repeated
		// clicks open repeated windows. setImage receives URLBase and imageRef as two arguments,
		// while setURLBase receives the base on its own.
		new Thread() {
			public void run() {
				StreamNavigator sn = new StreamNavigator();
				
        sn.setURLBase(URLBase);
        sn.setImage(URLBase, imageRef);
        sn.setVisible(true);
      }
    }.start();    	
  }

	/**
	 * B2 and B4 through B14 follow one mapping: button N opens images/FullScreen/0NN.jpg. For
	 * example, B9 opens images/FullScreen/009.jpg and B12 opens images/FullScreen/012.jpg.
	 */
	void B2_actionPerformed(ActionEvent e) {
    createImageFrame("images/FullScreen/002.jpg");
	}

	void B4_actionPerformed(ActionEvent e) {
    createImageFrame("images/FullScreen/004.jpg");
	}

	void B5_actionPerformed(ActionEvent e) {
    createImageFrame("images/FullScreen/005.jpg");
	}

	void B6_actionPerformed(ActionEvent e) {
    createImageFrame("images/FullScreen/006.jpg");
	}

	void B7_actionPerformed(ActionEvent e) {
    createImageFrame("images/FullScreen/007.jpg");
	}

	void B8_actionPerformed(ActionEvent e) {
    createImageFrame("images/FullScreen/008.jpg");
	}

	void B9_actionPerformed(ActionEvent e) {
    createImageFrame("images/FullScreen/009.jpg");
	}

	void B10_actionPerformed(ActionEvent e) {
    createImageFrame("images/FullScreen/010.jpg");
	}

	void B11_actionPerformed(ActionEvent e) {
    createImageFrame("images/FullScreen/011.jpg");
	}

	void B12_actionPerformed(ActionEvent e) {
    createImageFrame("images/FullScreen/012.jpg");
	}

	void B13_actionPerformed(ActionEvent e) {
    createImageFrame("images/FullScreen/013.jpg");
	}

	void B14_actionPerformed(ActionEvent e) {
    createImageFrame("images/FullScreen/014.jpg");
	}

	/**
	 * B15 opens a .gif whose name differs from its icon file, 001Jan27.jpg.
	 */
	void B15_actionPerformed(ActionEvent e) {
    createImageFrame("images/FullScreen/01Jan27.gif");
	}

	/**
	 * B16 and B17 both launch the same external executable.
	 */
	void B16_actionPerformed(ActionEvent e) {
    executeSystemCommand();
	}

	void B15_mouseClicked(MouseEvent e){
		if (SwingUtilities.isLeftMouseButton(e)) {
			if (e.getClickCount() == 2) {
			}
		}
		if (SwingUtilities.isMiddleMouseButton(e)) {

		}
		if (SwingUtilities.isRightMouseButton(e)) {

		}	
	}
  
  private void buttonSupply_actionPerformed(int buttonNum, ActionEvent e) {
    DecimalFormat df = new DecimalFormat("00");

		double randomRef = Math.random() * 1000;
		int refNo = (int)(randomRef % 15);
		String picRef = "FullScreen/0" + df.format(refNo) + ".jpg";
    createImageFrame(picRef);
	}
  
  /**
   * Runtime.exec starts the program and returns without waiting for it to finish. Only a failure
   * to start, reported as an IOException, is caught and printed to standard output.
   */
  private void executeSystemCommand() {
  	try {
			Runtime.getRuntime().exec("c:\\synthesis\\ExecutablePrograms\\bergs01.exe");
		} catch(IOException ioe) {
			System.out.println(ioe);
		}
  }

	void B17_actionPerformed(ActionEvent e) {
    executeSystemCommand();
  }

	/**
	 * B18 is the one button that opens an image from the DataGraphs folder instead of FullScreen.
	 */
	void B18_actionPerformed(ActionEvent e) {
    String picRef = "images/DataGraphs/WaterTemp20020201.jpg";
    createImageFrame(picRef);
	}
}
