/*
 * Looks up a DataDelivery remote object bound as "mailrmi" in an RMI registry and asks it to
 * deliver a query's results to a recipient by email or ftp. Callers construct it with the
 * recipient and query, call connectToRegistry, and send only if that returned true. Sending
 * without a stored reference fails, and the catch block prints the error.
 */
package org.bratezo.rmi;

/**
* Client for the DataDelivery RMI service: sends the results
* of a query to a recipient by email or ftp.
*/
public class DataDeliveryClient implements SiteInformation {
 
  DataDelivery servlet;
  String registryName = "";
  String rcptTo = "";
  String query = "";
  public DataDeliveryClient() {}
    
  public DataDeliveryClient(String rcpt, String qu) {
	rcptTo = rcpt;
    query = qu;
  }
  
public boolean connectToRegistry() {
	return connectToRegistry(DEFAULT_RMI_SERVER_NAME, DEFAULT_FTP_SERVER_PORT);
}
	
  // look up the naming registry maintained by the DataDelivery servlet
  public boolean connectToRegistry(String registry, int port) {
	  try {
		  // For host "db1" and port 1099 this builds "//db1:1099/mailrmi". It is kept in a field
		  // so the failure messages can print it.
		  registryName = "//" + registry + ":" + port + "/mailrmi";
		try {
			System.out.println("DataDeliveryClient: Looking up RMI registry on host " + registry + " / port " + port + "\n");
			servlet = (DataDelivery) java.rmi.Naming.lookup(registryName);
			System.out.println("DataDeliveryClient: Got good reference to RMI server.\n");
			return true;
			} catch (Exception ex)  {
			System.out.println("DataDeliveryClient: Naming lookup for mailrmi using " + registryName.trim() + " FAILED\n");
			System.out.println(ex.toString() + "\n");
			}
		} catch(Exception e) {
    		System.out.println("DataDeliveryClient: Cannot connect to RMI registry for mailrmi using " + registryName.trim() + "\n");
    	}
    // Reached only when the lookup threw, so servlet keeps its earlier value, which is null for a
    // fresh client.
    return false;
  }
  
  public void sendEmail() {
	  try {
		  System.out.println("DataDeliveryClient.sendEmail:start send data to " + rcptTo);
		  servlet.sendMail(this.rcptTo, this.query);
		System.out.println("DataDeliveryClient:sent data to " + rcptTo);
		} catch (Exception e) {System.err.println("DataDeliveryClient.sendEmail: " + e.getMessage());
		e.printStackTrace();
		}
	}
	
  public void ftpSite() {
	  try {
		  System.out.println("DataDeliveryClient.ftpSite:start send data to " + rcptTo);
		  servlet.ftpSite(this.rcptTo, this.query);
		System.out.println("DataDeliveryClient:posted data to " + rcptTo);
		} catch (Exception e) {System.err.println("DataDeliveryClient.ftpSite: " + e.getMessage());
		e.printStackTrace();
		}
	}
	
  /**
   * Later send calls fail until connectToRegistry succeeds again.
   */
  public void disconnectFromRegistry() { servlet = null; }

  public static void main(String[] args) {
	  if (args.length < 5) {
		  System.out.println("DataDeliveryClient: usage: DataDeliveryClient <host> <port> <email|ftp> <rcptTo> <query>");
		  return;
	  }
	  DataDeliveryClient client = new DataDeliveryClient(args[3], args[4]);
	  // A non-numeric port makes parseInt throw out of main.
	  if (client.connectToRegistry(args[0].trim(), Integer.parseInt(args[1].trim()))) {
		  // The match is exact and case-sensitive, so any other mode, such as "FTP", sends email.
		  if (args[2].equals("ftp")) client.ftpSite();
		  else client.sendEmail();
	  }
  }
}
