/*
 * Sends an email by speaking SMTP directly over a socket. sendHeader opens the connection, runs
 * the sender, recipient and DATA exchange, and writes the message headers; sendBoundary and
 * sendData write the body; sendEnd finishes the data, quits and closes the streams, so on one
 * instance these calls must come in that order. getResponse reads each server reply into
 * last_line_ and returns its three-digit code, which each step checks against the reply-code
 * constants. base64Encode is a standalone helper, and email is the static entry point that chains
 * the steps for a single text message.
 */
package org.bratezo.rmi;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SMTPMessage {

    /**
     * TEXT and ZIP select the part type in sendBoundary; the remaining constants are SMTP reply
     * codes compared with getResponse results.
     */
    public static final int TEXT = 0;
    public static final int ZIP = 1;
    public static final int SMTP_PORT = 25;
    public static final int STATUS = 211;
    public static final int HELP = 214;
    public static final int READY = 220;
    public static final int CLOSING = 221;
    public static final int OK = 250;
    public static final int FORWARD = 251;
    public static final int INPUT = 354;
    public static final int UNAVAILABLE = 421;
    public static final int BUSY = 450;
    public static final int ABORTED = 451;
    public static final int OUTOFMEMORY = 452;
    public static final int UNKNOWN = 500;
    public static final int PARAM_ERROR = 501;
    public static final int UNSUPPORTED_COMMAND = 502;
    public static final int BAD_SEQUENCE = 503;
    public static final int UNSUPPORTED_PARAMETER = 504;
    public static final int NO_MAILBOX = 550;
    public static final int NOT_LOCAL = 551;
    public static final int DISK_FULL = 552;
    public static final int MAILBOX_ERROR = 553;
    public static final int FAILURE = 554;
    /**
     * Defaults used whenever a constructor leaves them unset, notably by the one-argument
     * constructor that email uses.
     */
    protected String host_ = "smtp.example";
    protected int port_ = SMTP_PORT;
    protected String sender_ = "noreply@mail.example";
    protected String recipient_;
    protected String subject_ = "Query results";
    /**
     * The socket and streams are created by sendHeader and closed by sendEnd; write and
     * getResponse need them open.
     */
    protected Socket smtpsock_;
    protected BufferedReader smtpin_;
    protected Writer smtpout_;
    protected String last_line_;
    protected String boundary_ = "Message-Boundary--";

    public SMTPMessage() {}

    public SMTPMessage(String host, int port) {
        this();
        // An out-of-range port falls back to 25, so 70000 becomes 25; the host is taken as given.
        if(port < 0 || port > 65535)
        port = SMTP_PORT;
        host_ = host;
        port_ = port;
    }

    public SMTPMessage(String host, int port, String to, String from, String subject) {
        this(host, port);
        recipient_ = to;
        sender_ = from;
        subject_ = subject;
    }

    public SMTPMessage(String to) {
        recipient_ = to;
    }

    protected void sendHeader() throws IOException {
        sendHeader(subject_);
    }

    protected void sendHeader(String subject) throws IOException {
        sendHeader(subject, false);
    }

    protected void sendHeader(String subject, boolean multi) throws IOException {
        /* The connection should not require authentication */
        smtpsock_ = new Socket(host_, port_);
        // set 150 second read timeout
        smtpsock_.setSoTimeout(150000);
        smtpin_ = new BufferedReader(new InputStreamReader(smtpsock_.getInputStream()));
        smtpout_ = new BufferedWriter(new OutputStreamWriter(smtpsock_.getOutputStream()));
        /* Check that the connection was OK */
        if(getResponse() != READY)
        throw new IOException("SMTP server not ready, it said: "
        + last_line_);
        /* Reset the session. */
        write("RSET" + "\r\n");
        // Each command must produce one expected code; any other code aborts with an IOException
        // that carries the server's last line.
        if(getResponse() != OK)
        throw new IOException("SMTP server not reset, it said: " + last_line_);
        /* Send the greeting. */
        write("HELO " + InetAddress.getLocalHost().toString() + "\r\n");
        if(getResponse() != OK)
        throw new IOException("SMTP server not OK, it said: " + last_line_);
        /* Send the sender. */
        write("MAIL FROM:" + sender_ + "\r\n");
        // If the bare address is refused, the command is retried once with the address in angle
        // brackets before giving up; the recipient below gets the same single retry.
        if(getResponse() != OK) {
            write("MAIL FROM:<" + sender_ + ">\r\n");
            if(getResponse() != OK)
            throw new IOException("Bad sender <" + sender_ + "> "
            + last_line_);
        }
        /* Send the recipient. */
        write("RCPT TO:" + recipient_ + "\r\n");
        if(getResponse() != OK) {
            write("RCPT TO:<" + recipient_ + ">\r\n");
            if(getResponse() != OK)
            throw new IOException("Bad address <" + recipient_ + "> "
            + last_line_);
        }
        /* Send the start of the message. */
        write("DATA" + "\r\n");
        // DATA must be answered with 354 (INPUT); from here on, everything written is message
        // content until the lone dot in sendEnd.
        if(getResponse() != INPUT)
        throw new IOException("SMTP server not ready for input, it said: "
        + last_line_);
        /* Send the header. */
        write("To: " + recipient_ + "\r\n");
        write("From: " + sender_ + "\r\n");
        write("Subject: " + subject + "\r\n");
        // Formatted in the JVM default time zone; the CRLF ending this header is written
        // separately.
        DateFormat format = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm:ss z");
        write("Date: " + format.format(new Date()));
        write("\r\n");
        // With multi set, the Content-type header names boundary_, which sendBoundary then writes
        // between parts.
        if(multi) {
            // MIME multipart
            write("Mime-Version: 1.0\r\n");
            write("Content-type: Multipart/Mixed; boundary=");
            write(boundary_);
            write("\r\n");
        }
        // The blank line ends the header block, and everything written after it is body.
        write("\r\n");
    }

    protected void sendBoundary(int type, String data) throws IOException {
        // Each part opens with CRLF, two dashes and boundary_, then the part headers; data is the
        // description for TEXT and the file name for ZIP, and any other type writes only the
        // boundary line.
        write("\r\n--");
        write(boundary_);
        write("\r\n");
        switch(type) {
            case TEXT:
                write("Content-type: text/plain; charset=US-ASCII\r\n");
                write("Content-transfer-encoding: 7BIT\r\n");
                write("Content-description: ");
                write(data);
                write("\r\n\r\n");
                break;
            case ZIP:
                write("Content-type: Application/ZIP; name=\"");
                write(data);
                write("\"\r\n");
                write("Content-disposition: attachment; filename=\"");
                write(data);
                write("\"\r\n");
                write("Content-transfer-encoding: BASE64\r\n\r\n");
                break;
            default:
                break;
        }
    }

    protected void sendData(String data) throws IOException {
        // A body that is exactly one dot becomes ". ", so it cannot join with the CRLF, dot and
        // CRLF from sendEnd to end the data early.
        if (data.equals(".")) {
            data = ". ";
        }
        write(data);
    }

    protected void sendEnd() throws IOException {
        /* Send a dot on a line by itself to end the message. */
        write("\r\n" + "." + "\r\n");
        // The server must answer 250 after the dot and 221 after QUIT; the streams and the socket
        // are closed only when both replies match.
        if(getResponse() != OK)
        throw new IOException("SMTP server didn't acknowledge data");
        /* Close the connection. */
        write("QUIT\r\n");
        if(getResponse() != CLOSING)
        throw new IOException("SMTP server didn't close");
        smtpout_.close();
        smtpin_.close();
        smtpsock_.close();
    }

    protected int getResponse() throws IOException {
        try {
            last_line_ = smtpin_.readLine();
            // loop to skip multi-line SMTP responses
            while (last_line_.charAt(3)=='-') {
                last_line_ = smtpin_.readLine();
            }
            // A continuation line has '-' after the code, so "250-SIZE" is skipped and "250 HELP"
            // ends the loop, returning 250 from the first three characters.
            return Integer.parseInt(last_line_.substring(0, 3));
        // if readLine returns null for end of file
        } catch (NullPointerException npe) {
            throw new EOFException();
        }
    }

        // sends a String directly out over 'smtpout_'
    protected void write(String s) throws IOException {
        smtpout_.write(s);
        // Flushing on each call puts every fragment on the wire at once, so a command has been
        // sent before getResponse waits for its reply.
        smtpout_.flush();
    }

    // converts byte array into BASE64 encoded bytes
    public static final byte[] base64Encode(byte[] byteData) {
        if (byteData == null) return null;
        // Output length rounds up to whole 4-character groups: 4 input bytes give ((4+2)/3)*4 = 8,
        // and empty input gives an empty array.
        byte[] byteDest = new byte[((byteData.length+2)/3)*4];
        int iSrcIdx = 0;
        int iDestIdx = 0;
        // Each full 3-byte group becomes four 6-bit values; the octal masks 077 and 017 (63 and
        // 15) keep only the wanted bits, since bytes are sign-extended when promoted to int.
        for ( ; iSrcIdx < byteData.length-2; iSrcIdx+=3) {
            byteDest[iDestIdx++] = (byte)((byteData[iSrcIdx] >>> 2)&077);
            byteDest[iDestIdx++] = (byte)(((byteData[iSrcIdx+1] >>> 4)&017) |
                                                ((byteData[iSrcIdx] << 4)&077));
            byteDest[iDestIdx++] = (byte)(((byteData[iSrcIdx+2] >>> 6)&003) |
                                                ((byteData[iSrcIdx+1] << 2)&077));
            byteDest[iDestIdx++] = (byte)(byteData[iSrcIdx+2]&077);
        }
        // One leftover byte yields two values and two leftover bytes yield three; the remaining
        // slots are left for padding.
        if (iSrcIdx<byteData.length) {
            byteDest[iDestIdx++] = (byte)((byteData[iSrcIdx] >>> 2)&077);
            if (iSrcIdx<byteData.length-1) {
                byteDest[iDestIdx++] = (byte)(((byteData[iSrcIdx+1] >>> 4)&017) |
                                                ((byteData[iSrcIdx] << 4)&077));
                byteDest[iDestIdx++] = (byte)((byteData[iSrcIdx+1] << 2)&077);
            } else {
                byteDest[iDestIdx++] = (byte)((byteData[iSrcIdx] << 4)&077);
            }
        }
        // Maps each 6-bit value to its character: 0-25 to A-Z, 26-51 to a-z, 52-61 to digits, 62
        // to '+' and 63 to '/'; iSrcIdx is reused as the index.
        for (iSrcIdx=0; iSrcIdx<iDestIdx; iSrcIdx++) {
            if (byteDest[iSrcIdx] < 26) byteDest[iSrcIdx] += 'A';
            else if (byteDest[iSrcIdx] < 52)
                  byteDest[iSrcIdx] = (byte)(byteDest[iSrcIdx] +'a'-26);
            else if (byteDest[iSrcIdx] < 62)
                  byteDest[iSrcIdx] = (byte)(byteDest[iSrcIdx] + '0'-52);
            else if (byteDest[iSrcIdx] < 63) byteDest[iSrcIdx] = '+';
            else byteDest[iSrcIdx] = '/';
        }
        // Slots past iDestIdx become '=' padding: for 4 input bytes, iDestIdx stops at 6, so
        // positions 6 and 7 become '='.
        for ( ; iSrcIdx < byteDest.length; iSrcIdx++) byteDest[iSrcIdx] = '=';
        return byteDest;
    }

    public static void email(String address, String message) throws IOException {
        // only send email if an address was provided
        if ((address != null) && (!address.equals(""))) {
            // check if a null message was passed
            if (message == null) message = "Query completed.";
            // Built with the one-argument constructor, so the server, sender and subject come from
            // the field defaults, and a null message has already been replaced with "Query
            // completed.".
            SMTPMessage mail;
            mail = new SMTPMessage(address);
            mail.sendHeader();
            /* Send the email body */
            mail.sendData(message);
            mail.sendEnd();
        }
    }

}
