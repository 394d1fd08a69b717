package org.bratezo.control;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * A class used to collect data from a non-XML string based tcp/ip socket server
 * and rebroadcast this data via a UDP socket
 */

public class SimpleDataLogger {

   int DEFAULT_DATA_PORT = 2001;
   int DEFAULT_UDP_BROADCAST_PORT = 9001;
   String DEFAULT_IP_ADDRESS = "127.0.0.1";
   String DEFAULT_LOG_FILE = "datalog";
   MulticastServer udp_socket = null;

   Socket dataSocket =null;
   PrintWriter out = null;
   BufferedReader in = null;
   private boolean BROADCAST_DATA = true;
   private boolean ADD_TIMESTAMP = true;
   SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


   public  static void main(String[] args) {
      SimpleDataLogger sdl = new SimpleDataLogger();
      // One argument names a properties file; any other count runs with the defaults.
      if(args.length == 1) {
         sdl.init(args[0]);
      } else {
         sdl.init();
      }

   }
   /** Set the data IP address */
   public void setIPAddress(String ip) {
      DEFAULT_IP_ADDRESS = ip;
   }

   /** Set the incoming socket port  */
   public void setDataPort(int port) {
      DEFAULT_DATA_PORT = port;
   }

   /** Set the UDP broadcast port */
   public void setBroadcastPort(int port) {
      DEFAULT_UDP_BROADCAST_PORT = port;
   }

   /** Set the local logging filename */
   public void setFileName(String fileName) {
      DEFAULT_LOG_FILE = fileName;
   }

   /** open the incoming socket port (tcp/ip) and the UDP
    * socket port */
   public void openDataPorts(){
      int retries = 0;
      // The UDP server and log file are made before the TCP connection is tried, so they exist
      // even when connecting fails.
      udp_socket = new MulticastServer(DEFAULT_UDP_BROADCAST_PORT, DEFAULT_LOG_FILE);
      udp_socket.setBroadcastEnabled(BROADCAST_DATA);
      while(true) {
         try {
            dataSocket = new Socket(DEFAULT_IP_ADDRESS, DEFAULT_DATA_PORT);
            out = new PrintWriter(dataSocket.getOutputStream(), true);
            in = new BufferedReader(
                  new InputStreamReader(
                  dataSocket.getInputStream()));
         } catch (UnknownHostException e) {
            System.err.println("SimpleDataLogger: Don't know about host: " + DEFAULT_IP_ADDRESS);
            // An unknown host cannot recover by waiting, so it returns at once without retrying.
            return;
         } catch (IOException e) {
            System.err.println("SimpleDataLogger: Couldn't get I/O for the connection to: " +
               DEFAULT_IP_ADDRESS+ " on port "+DEFAULT_DATA_PORT+" - sleeping 10 seconds.");
            // Gives up after 11 failed attempts at 10 seconds each, about 110 seconds of waiting.
            if(++retries > 10) {
               System.err.println("SimpleDataLogger: 10 I/O failures - quitting.");
               return;
            }
            try{Thread.sleep(10000);}catch(InterruptedException iex){};
            continue;
         }
         System.out.println("SimpleDataLogger: Successfully connected to "+DEFAULT_IP_ADDRESS+ " on port "+DEFAULT_DATA_PORT);
         break; // success, so escape loop
      }
   }

   public void startLogging() {
      String serverOutput ;
      // Both are null if openDataPorts gave up, so logging is skipped with a message.
      if(dataSocket != null && in != null) {
         try {
            // Blocks until the server closes the stream, which ends the loop; each line becomes
            // one record.
            while((serverOutput=in.readLine()) != null){
               logData(serverOutput);
            }
         } catch (IOException ioex) {
            System.out.println("SimpleDataLogger: IO Error on data read.");
            ioex.printStackTrace();
         }
      } else {
         System.out.println("SimpleDataLogger: startLogging: no socket or input stream - can't log!");
      }
   }

   /** Send a String of data to the logger and UDP broadcaster
    * @param serverOutput - a String of data in comma delimited form */
   public void logData(String serverOutput) {
      if(ADD_TIMESTAMP) {
         // A timestamped record looks like "2000-01-01 12:00:00,<line>", in GMT as set by init.
         udp_socket.send(sd.format(new Date())+","+serverOutput);
      } else {
         udp_socket.send(serverOutput);
      }
   }

   /** Stop data logging  - close all open streams and
    * sockets
    */
   public void stopLogging(){
      try {
         // Any null stream, such as after a failed connection, throws NullPointerException, which
         // is not caught here.
         out.close();
         in.close();
         dataSocket.close();
         udp_socket.close();
      } catch (IOException ioex) {
         System.out.println("SimpleDataLogger: IO Error on port close.");
         ioex.printStackTrace();
      }
   }

   /** Stop logging to disk. If data is still being broadcast,
    * it can still be received over the network.
    */
   public void stopFileLogging(){
      udp_socket.setLoggingEnabled(false);
      udp_socket.stopLogging();
   }
   /** Begin logging to a new disk file
    * @param fileName - name of the file to use
    * Uses default path for data files
    */
   public void startFileLogging(String fileName){
      udp_socket.stopLogging();
      udp_socket.setLogFileName(fileName);
      udp_socket.setLoggingEnabled(true);
      udp_socket.startLogging();
   }
   /** Read properties from a text file
    * Each line is split at whitespace into a key and a value.
    * Allowable command lines
    * //       - comment line this is ignored.
    * [       - scenario marker, this is ignored.
    * key value pairs for DATA_PORT, UDP_BROADCAST_PORT, IP_ADDRESS,
    * LOG_FILE, UDP_BROADCAST and/or ADD_TIMESTAMP.
    *
    * @param fileName - String: file path to properties file from working dir.
    */
   public void build(String fileName){
      System.out.println("SimpleDataLogger: Building from: "+fileName);
      try {
         BufferedReader input = new BufferedReader(new FileReader(fileName));
         String textLine ;
         while ((textLine = input.readLine()) != null) {
            // jump over comments and scenario name lines
            if(textLine.trim().startsWith("//")
               || textLine.trim().startsWith("[")
                  || textLine.trim().length() == 0)
                     continue;
            // Lines with only one token throw NoSuchElementException and are skipped; tokens past
            // the second are ignored.
            try {
               StringTokenizer st = new StringTokenizer(textLine);
               String key = st.nextToken();
               String value = st.nextToken();
               assignValues(key, value);
               System.out.println(key+" = "+value);
            } catch (NoSuchElementException nse){}
         }
         input.close();
      } catch (IOException e) {
         System.out.println("SimpleDataLogger: IO error for file "+fileName);
         e.printStackTrace();
      }
   }

   private void assignValues(String key, String value){
      if(key.equalsIgnoreCase("DATA_PORT"))
         DEFAULT_DATA_PORT = new Integer(value);
      if(key.equalsIgnoreCase("UDP_BROADCAST_PORT"))
         DEFAULT_UDP_BROADCAST_PORT = new Integer(value);
      if(key.equalsIgnoreCase("IP_ADDRESS"))
         DEFAULT_IP_ADDRESS = value;
      if(key.equalsIgnoreCase("LOG_FILE"))
         DEFAULT_LOG_FILE = value;
      if(key.equalsIgnoreCase("UDP_BROADCAST"))
         BROADCAST_DATA = new Boolean(value);
      if(key.equalsIgnoreCase("ADD_TIMESTAMP"))
         ADD_TIMESTAMP = new Boolean(value);
   }

   /** Open the data ports and start the logger */
   public void init(){
      // Set before connecting so every timestamp is GMT regardless of the local zone.
      sd.setTimeZone(TimeZone.getTimeZone("GMT"));
      openDataPorts();
      startLogging();
   }
   /** Build from a property filename text file and initialise */
   public void init(String fileName){
      // A blank name skips the file and keeps the defaults; a null name throws.
      if(!fileName.trim().equals(""))
         build(fileName);
      init();
   }


}
