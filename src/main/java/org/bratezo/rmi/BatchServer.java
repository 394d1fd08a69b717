package org.bratezo.rmi;

import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.util.TimeZone;

/**
 * Starts an RMI registry in this JVM and binds an SQLBatchServer to it under the name batchrmi.
 */
public class BatchServer implements SiteInformation {
  static String SERVER_HOST;
  static int SERVER_PORT;
  
public static void main(String[] args) {
  
/////////////////////////////////////////
//manage command line arguments
/////////////////////////////////////////
if (args.length < 2) {
  System.out.println("BatchServer: usage: BatchServer <host> <port> ");
  // With fewer than two arguments both defaults are used, so a single argument is ignored.
  System.out.println("BatchServer: defaulting to <host = " + DEFAULT_RMI_SERVER_NAME + ">  <port = " + DEFAULT_BATCH_SERVER_PORT + "> ");
  SERVER_HOST = DEFAULT_RMI_SERVER_NAME;
  SERVER_PORT = DEFAULT_BATCH_SERVER_PORT;
} else {
  try {
    SERVER_HOST = args[0].trim();
    // The port is not trimmed, so surrounding spaces make parsing fail and the process exits.
    SERVER_PORT = new Integer(args[1]).intValue();
  } catch (Exception ex) {
    System.out.println("BatchServer: cannot parse port number from " + args[1]);
    System.exit(-999);
  }
}
  
/////////////////////////////////////////
//attempt to instantiate JR implementation class
/////////////////////////////////////////
  System.out.println("BatchServer: Starting batchrmi......");
  //here we startup the server and register it
  try {
     //first things first - make sure that our timezone settings work >
	  //effectively, this ensures that we are operating with respect to a 
	  //single timezone regardless of where the machine is deployed
	  TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
  		
	  //start the registry on localhost
	  System.out.println("BatchServer: Creating registry on port " + SERVER_PORT);
	  LocateRegistry.createRegistry(SERVER_PORT);
	  
	  //create a distributed SQL servlet
      System.out.println("BatchServer: Creating JDBC connection pool.");
      JRImpl servlet = new SQLBatchServer();
      
	  //and register it with the RMI naming service
      System.out.println("BatchServer: Binding to the RMI registry on Host " +  
    		  SERVER_HOST + " port " + SERVER_PORT + "...");
      // rebind replaces any existing batchrmi binding instead of failing; SERVER_HOST must reach
      // the registry created above.
      Naming.rebind("//" + SERVER_HOST + ":" + SERVER_PORT + "/batchrmi", servlet);        
      System.out.println("BatchServer: BATCHCRMI is started and ready to accept connections."); 
  } catch (Exception e) {
      System.out.println("BatchServer: SQLBatchServer.main: an exception occurred: " + e.getMessage());
      e.printStackTrace();
  }
}
}
