/*
 * Shows a row of seven equally sized navigation buttons and turns each click into a property
 * change event that carries a command name, so a parent listens with addPropertyChangeListener
 * instead of reaching into the buttons. Each button's anonymous listener calls a matching handler
 * method, and that handler fires the command name with null old and new values. The middle button
 * has no listener and sends nothing. ObjectDetailsForm compares the names case-insensitively and
 * maps them to moves through the image stream.
 */
package org.bratezo.flotsam.dbms;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * All of the layout and wiring is done by jbInit when the panel is constructed. The panel keeps no
 * state beyond its buttons.
 */
public class NavigationButtonPanel extends JPanel
{
    private JButton fastBackwardsButton = new JButton();
    private JButton previousFrameButton = new JButton();
    private JButton lastFrameButton = new JButton();
    private JButton middleButton = new JButton();
    private JButton nextFrameButton = new JButton();
    private JButton fastForwardButton = new JButton();
    private JButton firstFrameButton = new JButton();
    private FlowLayout flowLayout1 = new FlowLayout();

	/**
	 * Any exception from jbInit is printed and then swallowed, and the panel keeps whatever setup
	 * finished before it. For example, a malformed icon URL would stop the steps that follow it.
	 */
	public NavigationButtonPanel() {
	    try  {
	        jbInit();
	    }
	    catch(Exception ex)  {
	        ex.printStackTrace();
	    }
	}

	void jbInit() throws Exception  {
	    this.setBorder(BorderFactory.createEtchedBorder());
	    // The width fits the row on one line: 7 buttons × 35 px = 245, plus 8 default FlowLayout
	    // gaps of 5 px = 285, plus 4 px of etched border = 289.
	    this.setPreferredSize(new Dimension(300, 48));
	    nextFrameButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                nextFrameButton_actionPerformed(e);
            }
	    });
	    // Each icon comes from a fixed absolute file URL. The new URL call throws only when the
	    // text is malformed, and the constructor's catch block handles that.
	    nextFrameButton.setIcon(new ImageIcon(new URL("file:c:/synthesis/ButtonImages/play24.gif")));
	    nextFrameButton.setToolTipText("Go to the next image");
	    nextFrameButton.setPreferredSize(new Dimension(35, 35));
	    middleButton.setText("");
	    middleButton.setPreferredSize(new Dimension(35, 35));
	    middleButton.setToolTipText("This button is reserved for future use");
	    lastFrameButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                lastFrameButton_actionPerformed(e);
            }
	    });
	    lastFrameButton.setIcon(new ImageIcon(new URL("file:c:/synthesis/ButtonImages/pause24.gif")));
	    lastFrameButton.setToolTipText("Go to the last image");
	    lastFrameButton.setPreferredSize(new Dimension(35, 35));
	    previousFrameButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                previousFrameButton_actionPerformed(e);
            }
	    });
	    previousFrameButton.setIcon(new ImageIcon(new URL("file:c:/synthesis/ButtonImages/rewind24.gif")));
	    previousFrameButton.setToolTipText("Go to the previous image");
	    previousFrameButton.setPreferredSize(new Dimension(35, 35));
	    fastBackwardsButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                fastBackwardsButton_actionPerformed(e);
            }
	    });
	    fastBackwardsButton.setIcon(new ImageIcon(new URL("file:c:/synthesis/ButtonImages/fastBackwards24.gif")));
	    fastBackwardsButton.setToolTipText("Go back a block of images");
	    fastBackwardsButton.setPreferredSize(new Dimension(35, 35));
	    // FlowLayout centres the buttons and keeps the preferred 35×35 size set on each one.
	    this.setLayout(flowLayout1);
	    fastForwardButton.setPreferredSize(new Dimension(35, 35));
	    fastForwardButton.setToolTipText("Go forward a block of images");
	    fastForwardButton.setIcon(new ImageIcon(new URL("file:c:/synthesis/ButtonImages/fastForward24.gif")));
	    fastForwardButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                fastForwardButton_actionPerformed(e);
            }
	    });
	    firstFrameButton.setPreferredSize(new Dimension(35, 35));
	    firstFrameButton.setToolTipText("Go to the first image");
	    firstFrameButton.setIcon(new ImageIcon(new URL("file:c:/synthesis/ButtonImages/pause24.gif")));
	    firstFrameButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                firstFrameButton_actionPerformed(e);
            }
	    });
	    // Insertion order is the left-to-right order on screen: first, previous, fast back,
	    // middle, fast forward, next, last.
	    this.add(firstFrameButton, null);
	    this.add(previousFrameButton, null);
	    this.add(fastBackwardsButton, null);
	    this.add(middleButton, null);
	    this.add(fastForwardButton, null);
	    this.add(nextFrameButton, null);
	    this.add(lastFrameButton, null);
	}

	/**
	 * Component.firePropertyChange skips an event only when both values are non-null and equal.
	 * Passing null for both values makes every click fire, even repeated clicks of the same
	 * button.
	 */
	void fastBackwardsButton_actionPerformed(ActionEvent e)  {
    	// The property name is the whole message. It must match a name tested in
    	// ObjectDetailsForm.buttonPanel_propertyChange, or the click does nothing there.
    	firePropertyChange("FAST_BACK", null, null);	    
	}

	void previousFrameButton_actionPerformed(ActionEvent e)  {
	    firePropertyChange("PREVIOUS", null, null);
	}

	void lastFrameButton_actionPerformed(ActionEvent e)  {
	    firePropertyChange("LAST", null, null);
	}

	void nextFrameButton_actionPerformed(ActionEvent e)  {
	    firePropertyChange("NEXT", null, null);
	}

	void fastForwardButton_actionPerformed(ActionEvent e)  {
	    firePropertyChange("FAST_FORWARD", null, null);
	}

	void firstFrameButton_actionPerformed(ActionEvent e)  {
	    firePropertyChange("FIRST", null, null);    	    
	}
}
