package org.bratezo.control;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import org.apache.log4j.Logger;
import org.bratezo.util.TextFileLogger;

/**
 * Broadcasts data strings to a UDP multicast group and/or logs them
 * to a local file (with an optional backup file).
 */
public class MulticastServer {

   private static Logger logger = Logger.getLogger(MulticastServer.class.getName());

   private int DEFAULT_PORT = 9999; // used as default broadcast port
   private String DEFAULT_BROADCAST_GROUP = "224.0.0.0";
   private String instanceName = "MulticastServer";
   private int currentPort;
   private String current_path = "";
   private String backup_path = null;
   private String current_logFile = "udp_logfile";
   private String backup_logFile = "udp_backup";
   private String currentGroup;

   /** Flag to indicate if data should be written to a log file */
   private boolean isLoggingEnabled = true;
   /** Flag to indicate if data should be broadcast via UDP sockets */
   private boolean isBroadcastEnabled = true;

   private TextFileLogger fileLogger;
   // backup data log
   private TextFileLogger backup_logger;

   private int UDP_PACKET_LENGTH = 256;
   protected MulticastSocket socket = null;
   private boolean DEBUG = false;
   private boolean isFirstRecord = true;

   /** Default constructor - uses defaults to intialise : initialise() must
    * be called before starting the server!
    */
   public MulticastServer(){
      // Opens nothing, so initialise must be called, or broadcast will open the socket on first
      // send.
      currentPort = DEFAULT_PORT;
      currentGroup = DEFAULT_BROADCAST_GROUP;
   }

   /** Create a new instance of MulticastServer using the port passed in.
    * This constructor automatically initialises the socket
    * @param port - an integer value for the port to broadcast from
    */
   public MulticastServer(int port) {
      // Failures are printed rather than thrown, so a caller gets an object with possibly no
      // socket or logger.
      try {
         currentPort = port;
         currentGroup = DEFAULT_BROADCAST_GROUP;
         init();
      } catch(Exception ioe) {
         ioe.printStackTrace();
      }
   }

   /** Create a new instance of MulticastServer using the port passed in.
    * This constructor automatically initialises the socket
    * @param port - an integer value for the port to broadcast from
    * @param logFile - the name of the log file to use.
    */
   public MulticastServer(int port, String logFile) {
      try {
         currentPort = port;
         current_logFile = logFile;
         currentGroup = DEFAULT_BROADCAST_GROUP;
         init();
      } catch(Exception ioe) {
         ioe.printStackTrace();
      }
   }

   /** Create a new instance of MulticastServer using the port and broadcast group passed in.
    * This constructor automatically initialises the socket
    * @param port - an integer value for the port to broadcast from
    * @param logFile - the name of the log file to use.
    * @param broadcastGroup - the multicast group to send to
    */
   public MulticastServer(int port, String logFile, String broadcastGroup) {
      try {
         currentPort = port;
         current_logFile = logFile;
         currentGroup = broadcastGroup;
         init();
      } catch(Exception ioe) {
         ioe.printStackTrace();
      }
   }

   /** Create a new instance of MulticastServer using the port passed in.
    * This constructor automatically initialises the socket
    * @param port - an integer value for the port to broadcast from
    * @param logFile - the name of the log file to use.
    * @param filePath - the path to the log file
    * @param backupPath - the path of the backup log file
    * @param broadcastGroup - the multicast group to send to
    */
   public MulticastServer(int port,String logFile, String filePath, String backupPath, String broadcastGroup) {
      try {
         currentPort = port;
         // Null arguments throw here and the exception is only printed, so init never runs and the
         // object stays uninitialised.
         current_logFile = logFile.trim();
         current_path = filePath.trim();
         // one logfile name for both backup & current
         backup_logFile = logFile.trim();
         backup_path = backupPath.trim();
         currentGroup = broadcastGroup;
         init();
      } catch(Exception ioe) {
         ioe.printStackTrace();
      }
   }

   /** Create a new instance of MulticastServer using the port passed in.
    * This constructor automatically initialises the socket
    * @param port - an integer value for the port to broadcast from
    * @param logFile - the name of the log file to use.
    * @param filePath - the path to the log file
    * @param backupPath - the path of the backup log file
    */
   public MulticastServer(int port,String logFile, String filePath, String backupPath) {
      try {
         currentPort = port;
         current_logFile = logFile.trim();
         current_path = filePath.trim();
         // one logfile name for both backup & current
         backup_logFile = logFile.trim();
         backup_path = backupPath.trim();
         currentGroup = DEFAULT_BROADCAST_GROUP;
         init();
      } catch(Exception ioe) {
         ioe.printStackTrace();
      }
   }
   /** Allow clients to initialise the socket */
   public void initialise(){
      init();
   }


   /**
    * Set up the socket connection by creating it and starting the TextFileLogger
    */
   private void init(){
      logger.trace(
         " :init: using params:\n"+
         " Broadcast Enabled "+isBroadcastEnabled +"\n"+
         " Broadcast Port "+currentPort+"\n"+
         " Broadcast Group "+currentGroup+"\n"+
         " Local logging enabled "+isLoggingEnabled);
      // The flags are read when init runs, so setters called on an object already built by a
      // constructor have no effect until startLogging or initialise runs again.
      try {
         if(isBroadcastEnabled)
            openPort(currentPort);
         if(isLoggingEnabled)
            startLogging();
      } catch(Exception ioe) {
         ioe.printStackTrace();
      }
   }
   /**
    * Open a UDP Socket using the currently set port
    */
   private void openPort(){
      openPort(currentPort);
   }

   /**
    * Open a UDP Socket using the parametered port
    */
   private void openPort(int port){
      try {
         logger.trace(" : opening port " + port +
            " using broadcast address "+DEFAULT_BROADCAST_GROUP);
         // The group joined here is always DEFAULT_BROADCAST_GROUP, not currentGroup; the two
         // differ only when a constructor was given a group, because setBroadcastGroup updates
         // both.
         socket = new MulticastSocket(port);
         InetAddress connectionGroup = InetAddress.getByName(DEFAULT_BROADCAST_GROUP);
         if(socket != null)
            socket.joinGroup(connectionGroup);
         logger.trace(" : port " + port +" opened.");
      } catch(BindException bex) {
         logger.error(" - socket open for port "+port+" failed!");
         logger.error(bex);
      } catch(IOException ioe) {
         logger.error(ioe);
      }
   }

   /**
    * Set the name of this multicaster. The name is used in logging
    * @param name - a String to use as the name of this multicaster
    */
   public void setName(String name) {
      instanceName = name;
   }

   /**
    * Obtain the name of this multicaster. The name is used in logging
    * @return String name
    */
   public String getName(){
      return instanceName;
   }

   /** Query the current state of logging - true if we are logging to file */
   public boolean isLoggingEnabled() {
      return isLoggingEnabled;
   }

   /** Set the state of the local file logging */
   public void setLoggingEnabled(boolean logStatus) {
      isLoggingEnabled = logStatus;
   }

   /** Set the state of the UDP broadcasting */
   public void setBroadcastEnabled(boolean bStatus) {
      isBroadcastEnabled = bStatus;
   }

   /** change the broadcast group for this multicast server */
   public void setBroadcastGroup(String bg) {
      // Changing the default as well means a later openPort joins this group too.
      currentGroup = bg;
      // also change default so if a connection is reset, the new group not default will be set
      DEFAULT_BROADCAST_GROUP = bg;
   }

   /** Change the broadcast port for this multicast server */
   public void setBroadcastPort(int port) {
      // Takes effect only when the socket is next opened; an open socket stays bound to the old
      // port.
      currentPort = port;
      // also change default so if a connection is reset, the new port not default will be set
      DEFAULT_PORT = port;
   }

   /** Get the current log file name for this multicast server */
   public String getLogFileName() {
      return current_logFile;
   }

   /** Change the filename for data logging */
   public void setLogFileName(String name) {
      current_logFile = name;
   }

   /** Change the path for data logging */
   public void setLogFilePath(String path) {
      current_path = path;
   }

  /** Change the path for data backup logging */
   public void setLogFileBackupPath(String path) {
      backup_path = path;
   }

   /**
    * Broadcast and/or log the string passed in, to network
    * and/or file respectively.
    */
   public void send(String data){
      if(isBroadcastEnabled)
         broadcast(data);
      if(isLoggingEnabled)
         log(data);
   }

   /**
    * Broadcast the string passed in, from the current socket
    */
   private void broadcast(String data) {
      if(isFirstRecord){
         logger.trace(" :broadcast: broadcasting first data record...");
         isFirstRecord = false;
      }
      if(socket == null) {
         // Opens lazily on first send when broadcasting was off at init or the open failed; if the
         // open fails again socket stays null, and the send throws and is only printed.
         openPort();
      }
      try {
         byte[] buf = new byte[UDP_PACKET_LENGTH];
         // getBytes replaces the 256 byte buffer with one sized to the data, so UDP_PACKET_LENGTH
         // sets no limit on packet size and the platform default charset decides the bytes.
         buf = data.getBytes();
         // Packets go to currentGroup and currentPort, which can differ from the group joined in
         // openPort when a constructor set the group.
         InetAddress group = InetAddress.getByName(currentGroup);
         DatagramPacket packet = new DatagramPacket(buf, buf.length, group, currentPort);
         socket.send(packet);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public void setDebugMode(boolean doDebug){
      DEBUG = doDebug;
   }
   /** Close the UDP socket and stop file logging */
   public void close(){
      // The socket may be null if it was never opened; both exceptions are swallowed so file
      // logging still stops.
      try{socket.close();} catch(NullPointerException npe){}
      catch(Exception ex){}
      stopLogging();
   }

   /** Log the passed parameter data string to disk */
   private void log(String data){
      try {
         // Locks on this, like stopLogging, so a record is never written while the loggers are
         // being closed.
         synchronized(this) {
            if(fileLogger != null)
               fileLogger.receive(data);
            // also send to backup logger if using one
            if(backup_logger != null)
               backup_logger.receive(data);
         }
      } catch( IOException ioe ){
         logger.error("MulticastServer: file logging failed for data: "+data);
         logger.error(ioe);
      }
   }

   /** Open the log file(s) and begin logging data */
   public void startLogging(){
      // Closing first means calling startLogging again reopens the files instead of leaving
      // earlier loggers open.
      stopLogging();
      if(isLoggingEnabled){

         // The path is joined to the file name with no separator, so a directory path must end in
         // one, e.g. "data/" plus "udp_logfile" gives "data/udp_logfile".
         fileLogger = new TextFileLogger(current_path.trim()+current_logFile);
         logger.trace(":"+" logging data to file "+current_path.trim()+current_logFile);

         // The backup logger is made only for a non blank backup path that differs from the main
         // path, ignoring case, so one file is never written twice.
         if(backup_path != null && backup_path.trim().length() > 0
                   && !backup_path.trim().equalsIgnoreCase(current_path.trim())) {
            backup_logger =new TextFileLogger(backup_path.trim()+backup_logFile);
            logger.trace(":"+" logging backup data to file "+backup_path.trim()+backup_logFile);
         }
      }
   }

   /** Close the log file(s) */
   public synchronized void stopLogging(){
      // The fields keep their closed loggers, so sending after stopLogging without startLogging
      // passes data to closed loggers.
      if(fileLogger != null)
         fileLogger.close();

      if(backup_logger != null)
         backup_logger.close();
   }
}
