/*
 * Records a snapshot of the running process: Java version, user name, operating system and the
 * addresses of every network interface, together with a start time and a "now" time. It renders
 * them as one comma-separated line whose columns follow getHeader. The fields are package-level,
 * so other classes in the package fill in the version, the configuration and now directly before
 * each use.
 */
package org.bratezo.control;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

public class ApplicationDataRecord
{
    /**
     * Starting value of every text field; the address loop uses it to tell "nothing gathered yet"
     * from an existing list that new entries are joined onto.
     */
    protected static final String UNSPECIFIED = "Unspecified";
    String configuration = UNSPECIFIED;
    String noodlesVersion = UNSPECIFIED;
    String ipAddress = UNSPECIFIED;
    String hostName = UNSPECIFIED;
    String javaVersion = UNSPECIFIED;
    String user = UNSPECIFIED;
    String os = UNSPECIFIED;
    /**
     * startTime is fixed at construction, while now is meant to be stamped again by the owner, so
     * getUptime measures the gap between the two.
     */
    Date startTime = new Date();
    Date now = new Date();
    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss dd-MMM-yyyy");

    public ApplicationDataRecord()
    {
        // now get various system data
        javaVersion = System.getProperty("java.version", "");
        // An empty default keeps these fields non-null if the property is absent.
        user = System.getProperty("user.name", "");
        os = System.getProperty("os.name", "");

        // attempt to work out the IP data!
        try
        {
            Enumeration e = NetworkInterface.getNetworkInterfaces();

            while (e.hasMoreElements())
            {
                NetworkInterface networkCard = (NetworkInterface)e.nextElement();
                Enumeration ip = networkCard.getInetAddresses();

                while (ip.hasMoreElements())
                {
                    InetAddress address = (InetAddress)ip.nextElement();

                    if (address != null)
                    {
                        boolean inet4Address = address instanceof Inet4Address;
                        String ipString = address.getHostAddress();
                        // InetAddress.getHostName may perform a reverse name lookup, so building a
                        // record can take time on a slow network.
                        String hostString = address.getHostName();

                        // Loopback and 192.-prefixed addresses add their IP only and skip the
                        // host-name step; all other addresses, IPv6 included, add both.
                        if (ipString.equalsIgnoreCase("127.0.0.1") || ipString.startsWith("192."))
                        {
                            // loopback and 192.x addresses only contribute the IP, not the host name
                            if (this.ipAddress.equals(UNSPECIFIED))
                            {
                                this.ipAddress = ipString;
                            }
                            else
                            {
                                this.ipAddress += ("|" + ipString);
                            }

                            continue;
                        }


                        if (this.ipAddress.equals(UNSPECIFIED))
                        {
                            this.ipAddress = ipString;
                        }
                        else
                        {
                            this.ipAddress += ("|" + ipString);
                        }

                        if (this.hostName.equals(UNSPECIFIED))
                        {
                            this.hostName = hostString;
                        }
                        else
                        {
                            this.hostName += ("|" + hostString);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // If nothing was gathered before the failure, the exception message replaces the IP;
            // otherwise the partial list is kept and an error marker is appended.
            if (this.ipAddress.equalsIgnoreCase(UNSPECIFIED))
            {
                this.ipAddress = "Issue : " + ex.getMessage();
            }
            else
            {
                this.ipAddress += (" : ERROR RETRIEVING ");
            }
        }
    } // ApplicationDataRecord ()

    public Date getTime()
    {
        return now;
    }

    /**
     * toString, toCSVString and toLogString all return the same line as toText.
     */
    public String toString()
    {
        return toText();
    } // toString ()

    public String toCSVString()
    {
        return toText();
    } // toCSVString ()


    public String toLogString()
    {
        return toText();
    } // toLogString ()


    /**
     * The columns are now, start, configuration, IP addresses, version, Java, user and OS; the
     * host names are gathered but not written.
     */
    public String toText()
    {
        StringBuilder text = new StringBuilder();
        text.append(df.format(now));
        text.append(',');
        text.append(df.format(startTime));
        text.append(',');
        text.append(this.configuration);
        text.append(',');
        text.append(this.ipAddress);
        text.append(',');
        text.append(this.noodlesVersion);
        text.append(',');
        text.append(this.javaVersion);
        text.append(',');
        text.append(this.user);
        text.append(',');
        text.append(this.os);

        return text.toString();
    } // toText ()

    /**
     * The constructor runs again, repeating the system and network queries, before each field is
     * copied. hostName is not copied, so the copy keeps its own fresh lookup.
     */
    public Object clone()
    {
        ApplicationDataRecord cloned = new ApplicationDataRecord();

        // copy over all of the fields!
        cloned.os = (new StringBuilder()).append(os).toString();
        cloned.configuration = (new StringBuilder()).append(configuration).toString();
        cloned.ipAddress = (new StringBuilder()).append(ipAddress).toString();
        cloned.startTime = new Date(startTime.getTime());
        cloned.now = new Date(now.getTime());
        cloned.noodlesVersion = (new StringBuilder()).append(noodlesVersion).toString();
        cloned.user = (new StringBuilder()).append(user).toString();
        cloned.javaVersion = (new StringBuilder()).append(javaVersion).toString();

        return cloned;
    } // clone ()


    public String getHeader()
    {
        return "Time, Started, Configuration, IP Address, Version, Java, User, OS";
    } // getHeader()


    /**
     * The result is in whole seconds, truncated: 90,500 ms between start and now gives 90.
     */
    public long getUptime()
    {
        return (now.getTime() - startTime.getTime()) / 1000;
    } // getUptime ()


    public String getLogLineIdentifier()
    {
        return "CLIENT";
    } // getLogLineIdentifier ()
}
