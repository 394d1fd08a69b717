package org.bratezo.util;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Object to redirect an IO stream to a text file.<p>
 *
 * Subclass of FileLogger that adds an internal output PrintWriter to a new object
 * that can receive a stream. The target file can be rolled over based on over-time or data-size<p>
 */
public class TextFileLogger extends FileLogger {

  public TextFileLogger() {
    super();
  }

    /**
   * Creates a logger for the given file name with the "txt" extension.
   *
   */
  public TextFileLogger(String fileName) {
    super(fileName, "txt");
  }

  /**
   * Creates a logger for the given file name and suffix.
   *
   */
  public TextFileLogger(String fileName, String suffix) {
    super(fileName, suffix);
  }

    /**
   * Creates a logger for the given file.
   *
   */
  public TextFileLogger(File file) {
    super(file);
  }


  /**
   * Re-directs a String to the PrintWriter.
   *
   */
  public synchronized void receive(String line) throws IOException {

    // The log opens lazily on the first line received.
    if (!isopen_) {
      open();
    }
    // check for time setting
    if (maxTime_ > 0) {
      // Dividing the clock by maxTime_ numbers each period; when the number grows past firstTime_
      // the file is reopened. With maxTime_ 3600000, a new file each clock hour.
      long time = (new Date().getTime()) / maxTime_;
      if (firstTime_ == 0) {
        firstTime_ = time;
      }
      if (time > firstTime_) {
        open();
      }
    }
    // check for size
    if (maxSize_ > 0) {
      // Size counts characters, not bytes, and leaves out line separators, so a file may run
      // slightly past maxSize_.
      if (size_ + line.length() > maxSize_) {
        open();
      }
      size_ += line.length();
    }
    out_.println(line);
    out_.flush();
  }

    /**
   * Re-directs a String to the PrintWriter.
   *
   */
  public synchronized void receiveLine(String line) {
    // Swallows IOException for callers that cannot declare it, printing the stack trace instead.
    try {
      receive(line);
    } catch (IOException ioeee) {
      ioeee.printStackTrace();
    }
  }

  /**
   * Close the log.
   *
   */
  @Override
  public void close() {
    try {
      if (isopen_) {
        outFile_.close();
        // currentFile is cleared only when the log was open; the flags below reset in every case,
        // even after a failed close.
        currentFile = null;
      }

    }
    catch(IOException ioe) {
      // ignored - the log is marked closed below
    }

    outFile_ = null;
    isopen_ = false;
    return;
  }
}
