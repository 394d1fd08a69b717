package org.bratezo.flotsam;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * <p>Title: NineButtonGrid</p>.
 * <p>Description: A grid of buttons that will each display a set of images</p>.
 * When a button is clicked a new DBMSStreamNavigator is opened for the
 * image set assigned to that button and pages through it.
 *
 */
public class NineButtonGrid
extends JPanel {
   private String URLBase = "file:c:/synthesis/";
   protected String airSequence = "";
   protected String iceSequence = "";
   protected String waterSequence = "";
   protected String humansSequence = "";
   protected String wildlifeSequence = "";
   protected String algaeSequence = "";
   protected String machinesSequence = "";
   protected String timeSequence = "";
   protected String placeSequence = "";
   GridLayout gridLayout1 = new GridLayout();
   JButton airButton = new JButton();
   JButton plantButton = new JButton();
   JButton waterButton = new JButton();
   JButton earthButton = new JButton();
   JButton animalsButton = new JButton();
   JButton iceButton = new JButton();
   /**
    * Any exception from building the layout is only printed, so the panel can come up partly built
    * rather than fail to construct.
    */
   public NineButtonGrid() {
      try {
         jbInit();
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public static void main(String[] args) {
      JFrame f = new JFrame();
      f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      f.getContentPane().add(new NineButtonGrid());
      f.setSize(400,400);
      f.setVisible(true);
   }
   void jbInit() throws Exception {
      // Three rows by two columns holds exactly the six buttons added at the end of jbInit. They
      // fill row by row: Air, Earth / Ice, Plants / Water, Animals.
      gridLayout1.setRows(3);
      gridLayout1.setColumns(2);
      this.setLayout(gridLayout1);
      airButton.setText("Air");
      airButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            airButton_actionPerformed(e);
         }
      });
      plantButton.setText("Plants");
      plantButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            plantButton_actionPerformed(e);
         }
      });
      // Only Water gets a preferred size. GridLayout makes all cells the same size, so this mainly
      // affects the panel's overall preferred size.
      waterButton.setPreferredSize(new Dimension(150, 100));
      waterButton.setText("Water");
      waterButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            waterButton_actionPerformed(e);
         }
      });
      earthButton.setText("Earth");
      earthButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            earthButton_actionPerformed(e);
         }
      });
      animalsButton.setText("Animals");
      animalsButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            animalsButton_actionPerformed(e);
         }
      });
      iceButton.setText("Ice");
      iceButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            iceButton_actionPerformed(e);
         }
      });
      this.add(airButton, null);
      this.add(earthButton, null);
      this.add(iceButton, null);
      this.add(plantButton, null);
      this.add(waterButton, null);
      this.add(animalsButton, null);
   }
   /**
    * Display the sequence selected in the startup parameters
    * @see DBMSStreamNavigator
    * @param e event
    */
   void airButton_actionPerformed(ActionEvent e) {
      // try to start a page frame with the required image set
      // the user can then view separate sets from different
      // buttons at once.
      Thread t = new Thread(){
         // Each click starts its own thread and its own navigator, so several sets can play at
         // once. The sequence field is read when the thread runs, not when the button is clicked.
         public void run() {
            DBMSStreamNavigator dataStream = new DBMSStreamNavigator();
            // specify the sequence to play
            dataStream.setImageSet(airSequence);
            dataStream.getFiles();
            dataStream.centreFrame();
            dataStream.setVisible(true);
            dataStream.playSequence();
         }
      };
      t.start();
   }

   /**
    * Display the sequence selected in the startup parameters
    * @see DBMSStreamNavigator
    * @param e event
    */
   void iceButton_actionPerformed(ActionEvent e) {
      // try to start a page frame with the required image set
      // the user can then view separate sets from different
      // buttons at once.
      Thread t = new Thread(){
         public void run() {
            DBMSStreamNavigator dataStream = new DBMSStreamNavigator();
            // specify the sequence to play
            dataStream.setImageSet(iceSequence);
            dataStream.getFiles();
            dataStream.centreFrame();
            dataStream.setVisible(true);
            dataStream.playSequence();
         }
      };
      t.start();
   }

   /**
    * Display the sequence selected in the startup parameters
    * @see DBMSStreamNavigator
    * @param e event
    */
   void waterButton_actionPerformed(ActionEvent e) {
      // try to start a page frame with the required image set
      // the user can then view separate sets from different
      // buttons at once.
      Thread t = new Thread(){
         public void run() {
            DBMSStreamNavigator dataStream = new DBMSStreamNavigator();
            // specify the sequence to play
            dataStream.setImageSet(waterSequence);
            dataStream.getFiles();
            dataStream.centreFrame();
            dataStream.setVisible(true);
            dataStream.playSequence();
         }
      };
      t.start();
   }

   /**
    * Display the sequence selected in the startup parameters
    * @see DBMSStreamNavigator
    * @param e event
    */
   void animalsButton_actionPerformed(ActionEvent e) {
      // try to start a page frame with the required image set
      // the user can then view separate sets from different
      // buttons at once.
      Thread t = new Thread(){
         // The Animals button plays wildlifeSequence. This field is set by setAnimalsSequence or
         // by the WILDLIFE_SEQUENCE ini key.
         public void run() {
            DBMSStreamNavigator dataStream = new DBMSStreamNavigator();
            // specify the sequence to play
            dataStream.setImageSet(wildlifeSequence);
            dataStream.getFiles();
            dataStream.centreFrame();
            dataStream.setVisible(true);
            dataStream.playSequence();
         }
      };
      t.start();
   }

   /**
    * Display the sequence selected in the startup parameters
    * @see DBMSStreamNavigator
    * @param e event
    */
   void plantButton_actionPerformed(ActionEvent e) {
      // try to start a page frame with the required image set
      // the user can then view separate sets from different
      // buttons at once.
      Thread t = new Thread(){
         // The Plants button plays algaeSequence. This field is set by setPlantsSequence or by the
         // ALGAE_SEQUENCE ini key.
         public void run() {
            DBMSStreamNavigator dataStream = new DBMSStreamNavigator();
            // specify the sequence to play
            dataStream.setImageSet(algaeSequence);
            dataStream.getFiles();
            dataStream.centreFrame();
            dataStream.setVisible(true);
            dataStream.playSequence();
         }
      };
      t.start();
   }

   /**
    * Display the sequence selected in the startup parameters
    * @see DBMSStreamNavigator
    * @param e event
    */
   void earthButton_actionPerformed(ActionEvent e) {
      // try to start a page frame with the required image set
      // the user can then view separate sets from different
      // buttons at once.
      Thread t = new Thread(){
         // The Earth button plays timeSequence. This field is set by setEarthSequence or by the
         // TIME_SEQUENCE ini key.
         public void run() {
            DBMSStreamNavigator dataStream = new DBMSStreamNavigator();
            // specify the sequence to play
            dataStream.setImageSet(timeSequence);
            dataStream.getFiles();
            dataStream.centreFrame();
            dataStream.setVisible(true);
            dataStream.playSequence();
         }
      };
      t.start();
   }

   /**
    * set the airSequence
    * @param sequenceCode String the code describing the airSequence
    */
   public void setAirSequence(String sequenceCode) {
      airSequence = sequenceCode;
   }

   /**
    * set the iceSequence
    * @param sequenceCode String the code describing the iceSequence
    */
   public void setIceSequence(String sequenceCode) {
      iceSequence = sequenceCode;
   }

   /**
    * set the waterSequence
    * @param sequenceCode String the code describing the waterSequence
    */
   public void setWaterSequence(String sequenceCode) {
      waterSequence = sequenceCode;
   }

   /**
    * set the animalsSequence
    * @param sequenceCode String the code describing the animalsSequence
    */
   public void setAnimalsSequence(String sequenceCode) {
      wildlifeSequence = sequenceCode;
   }

   /**
    * set the plantsSequence
    * @param sequenceCode String the code describing the plantsSequence
    */
   public void setPlantsSequence(String sequenceCode) {
      algaeSequence = sequenceCode;
   }

   /**
    * set the earthSequence
    * @param sequenceCode String the code describing the earthSequence
    */
   public void setEarthSequence(String sequenceCode) {
      timeSequence = sequenceCode;
   }

   /**
    * build the set of values obtained from an initialisation file (*.ini)  *
    * @param fileName String the file name to load.
    */
   public void build(String fileName) {
      // An empty or all-blank file name means no ini file was given, so the current sequence codes
      // stay as they are. A null name throws here.
      if(fileName.trim().equalsIgnoreCase(""))
         return;
      System.out.println("NineButtonGrid: Building from: "+fileName);
      try {
         BufferedReader input = new BufferedReader( new FileReader(fileName) );
         String textLine;
         // Each line is read as "KEY VALUE" split on whitespace. Lines starting with "//" or "["
         // are skipped, and so are blank lines, which lets the ini file carry comments and section
         // headers.
         while ((textLine = input.readLine()) != null) {
            if ( !(textLine.trim().startsWith("//") ||
                  textLine.trim().startsWith("[") ||
                  (textLine.trim().length() == 0)) ) {
               // A line with only one token throws NoSuchElementException at the second nextToken
               // and is ignored. Any tokens after the second are dropped, so a value cannot
               // contain spaces.
               try {
                  StringTokenizer st = new StringTokenizer(textLine);
                  String key = st.nextToken();
                  String value = st.nextToken();
                  assignValues(key,value);
                  System.out.println(key + " = " + value);
               } catch (NoSuchElementException nse) {}
            }
         }
         // This is reached only when the whole file reads without an IOException. If reading fails
         // partway, the reader stays open and any keys already read keep their values.
         input.close();
      } catch  (IOException e) {
         System.out.println("NineButtonGrid: IO error for file " + fileName);
         e.printStackTrace();
      }
   }
   /**
    * Keys are matched without regard to case, and an unknown key is silently ignored. If a key
    * appears twice, the later line wins. HUMANS, MACHINES and PLACE are stored but no button reads
    * them.
    */
   private void assignValues(String key, String value) {
      if (key.equalsIgnoreCase("AIR_SEQUENCE"))
         this.airSequence = value;
      if (key.equalsIgnoreCase("ALGAE_SEQUENCE"))
         this.algaeSequence = value;
      if (key.equalsIgnoreCase("HUMANS_SEQUENCE"))
         this.humansSequence = value;
      if (key.equalsIgnoreCase("ICE_SEQUENCE"))
         this.iceSequence = value;
      if (key.equalsIgnoreCase("MACHINES_SEQUENCE"))
         this.machinesSequence = value;
      if (key.equalsIgnoreCase("PLACE_SEQUENCE"))
         this.placeSequence = value;
      if (key.equalsIgnoreCase("TIME_SEQUENCE"))
         this.timeSequence = value;
      if (key.equalsIgnoreCase("WATER_SEQUENCE"))
         this.waterSequence = value;
      if (key.equalsIgnoreCase("WILDLIFE_SEQUENCE"))
         this.wildlifeSequence = value;
   }
}
