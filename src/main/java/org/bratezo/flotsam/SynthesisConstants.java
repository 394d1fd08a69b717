package org.bratezo.flotsam;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
* Configuration loader utility class.
* Holds the constants and methods used globally.
*/


public class SynthesisConstants {
	/**
	 * Static, so a build call changes the value for every user in the JVM.
	 */
	public static String DBMS_ENGINE = "INFORMIX";


  public SynthesisConstants() {
  }

  /**
  * Obtain the configuration specified in the file named by configVars
  * @param configVars  Filename or URL of file with configuration values
  */
  public SynthesisConstants(String configVars) {
	build(configVars);
  }

  /**
  * Obtain the configuration specified in the file named by in
  * @param in  Filename or URL of file with configuration values
  */
  public static void build(String in) {
	if(in.toUpperCase().startsWith("HTTP://")||
	   in.toUpperCase().startsWith("HTTPS://")||
	   in.toUpperCase().startsWith("FTP://")||
	   in.toUpperCase().startsWith("GOPHER://")) {
		System.out.println("Building from URL "+in);
// open a connection to the specified URI
		try {
			URL urlAddr  = new URL(in);
			URLConnection urlConn = urlAddr.openConnection();

      build(urlConn.getInputStream());
 		} catch (Exception e) {
	  		System.err.println("Couldn't open URL: "+e);
		}
	} else {
	    System.out.println("Building from file "+in);
// read the data from the filename
			try {
				build(new FileInputStream(in));
      		} catch(IOException ioe){
		 		System.err.println("Couldn't open file: "+ioe);
		 	}
		}
	}

  /**
  * Obtain the configuration specified in the stream attached to the variable 'in'
  * @param in InputStream
  */

	public static void build(InputStream in) {
		String textLine;

	    try {
			BufferedReader input = new BufferedReader(new InputStreamReader(in));
			while((textLine=input.readLine()) != null) {
				StringTokenizer st = null;
				try {
					// Blank lines, "//" comments and "[" section headers are skipped. Only the
					// first two whitespace-separated tokens count, so "DBMS_ENGINE X trailing"
					// sets X.
					if(!textLine.trim().startsWith("//")&&!textLine.trim().startsWith("[")&&textLine.trim().length()!=0) {
						st = new StringTokenizer(textLine);
						String key = st.nextToken();
				        String value = st.nextToken();
						assignValues(key, value);
						System.out.println(key+" = "+value);
					}
				} catch (NoSuchElementException nse) {
		  	    	// line without a value ... just throw it away
	 			}
			}
			input.close();
			in.close();
		} catch (IOException ioe) {
			// A read error ends loading, and values assigned before it stay in effect.
			return;
		}
	}

	private static void assignValues(String key, String value) {
		// Only DBMS_ENGINE is recognised, matched without regard to case. Other keys are printed
		// and dropped.
		if(key.equalsIgnoreCase("DBMS_ENGINE"))
			DBMS_ENGINE = value;
	}
}
