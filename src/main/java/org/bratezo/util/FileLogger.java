/*
 * Writes text lines to a file that is opened on the first receive and replaced by a new file when
 * a size or time limit is crossed. With a File given to the constructor, every open reuses that
 * file and no limits are set. Otherwise each open builds a name from a MessageFormat pattern with
 * the current date as argument 0, then adds an underscore, a counter and the suffix; unless
 * overwriting, it steps the counter past names that already exist. Only receive is synchronized.
 */
package org.bratezo.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Date;

public class FileLogger
{
  public static final int MILLIS_PER_HOUR = 3600000;
  public static final int MILLIS_PER_DAY  = 86400000;
  public static final int LOG_FILE_SIZE   = 10000000; // 10 million characters

  protected String filename_;
  protected String fileSuffix = null;
  protected int count_;
  protected FileOutputStream outFile_;
  protected PrintWriter    out_;
  protected boolean isopen_;
  protected int maxSize_;
  /**
   * Length of one time period in milliseconds. Zero turns off time rollover, just as a zero
   * maxSize_ turns off size rollover.
   */
  protected long maxTime_;
  protected int size_;
  protected long firstTime_;

  protected File currentFile = null;

  protected boolean useLiteralFileName = true;

  private String fullFileName = "";

  private boolean fixedFile = false;

  /**
   * constructs a file logger that will use any existing output file or create one
   * for writing if necessary
   * @param logFile
   */
  public FileLogger(File logFile)
  {
    this.currentFile = logFile;
    this.fixedFile = true;

    this.filename_ = currentFile.getName();

    fullFileName = currentFile.getAbsolutePath();
  }

  public FileLogger()
  {
    this("logfile");
  }

  public FileLogger(String name)
  {
    this(name, LOG_FILE_SIZE, MILLIS_PER_DAY);
  }

  public FileLogger(String name, String suffix)
  {
    this(name, suffix, LOG_FILE_SIZE, MILLIS_PER_DAY);
  }

  public FileLogger(String name, int maxSize, long maxTime)
  {
    this.filename_ = name;
    this.fileSuffix = null;
    count_ = 0;
    isopen_ = false;
    maxSize_ = maxSize;
    maxTime_ = maxTime;
  }

  public FileLogger(String name, String suffix, int maxSize, long maxTime)
  {
    this.filename_ = name;
    this.fileSuffix = suffix;
    count_ = 0;
    isopen_ = false;
    maxSize_ = maxSize;
    maxTime_ = maxTime;
  }

  public void close()
  {
    if(isopen_)
    try
    {
      outFile_.close();
    }
    catch (IOException ioe)
    {
    }
  }

  public void open(boolean overwriteFile) throws IOException
  {
    open(overwriteFile, true);
  }

  public void open(boolean overwriteFile, boolean appendCounter) throws IOException
  {
    File file;

    // A file given to the constructor is reused by every open(); otherwise a name is generated
    // on each open().
    if (!fixedFile)
    {
      if (isopen_)
      {
        outFile_.close();
      }

      Object[] args = new Object[10];

      args[0] = new Date();

      String fname = MessageFormat.format(filename_, args); // treat pattern arg as date

      if(!overwriteFile)
      {
        do
        {
          fullFileName = fname + "_" + count_ + "." + fileSuffix;

          file = new File(fullFileName);

          currentFile = file;

          count_++;

          // count_ is never reset, so once it passes 999 over the logger's life, every
          // non-overwriting open fails.
          if (count_ > 999)
          {
            System.err.println("FileLogger:open: 999 tries to generate file - quitting!");

            throw new IOException("Can't open file!");
          }

        }
        while (file.exists());

      }
      else //overwriteFile == true
      {
        // Uses the current counter without advancing it, so repeated opens rewrite the same file.
        if (appendCounter)
        {
          fullFileName = fname + "_" + count_ + "." + fileSuffix;
        }
        else
        {
          fullFileName = fname + "." + fileSuffix;
        }

        file = new File(fullFileName);
        currentFile = file;
      }

    }
    else // use currentFile which exists
    {
      file = currentFile; // already denotes the correct name
    }

    try
    {
      outFile_ = new FileOutputStream(file);
    }
    catch (IOException e)
    {
      System.err.println("Cannot create/open file with name of " + file.getName());
      System.out.println("FileLogger open: " + e);

      throw e;

    }

    out_ = new PrintWriter(outFile_);
    size_ = 0;

    firstTime_ = 0;

    isopen_ = true;
  }

  public void open() throws IOException
  {
    open(false);
  }

  public synchronized void receive(Object dr) throws IOException
  {
    String line = dr.toString();

    if(!isopen_)
      open ();

    if(maxTime_ > 0)
      {
	// Counts whole periods since the epoch. With a maxTime_ of 3600000, a line written in a later
	// hour than the first gives a larger index and starts a new file.
	long time =  System.currentTimeMillis() / maxTime_ ;

	if(firstTime_ == 0)
          firstTime_ = time;

        if(time > firstTime_)
	{
	  open();
        }
      }

    if(maxSize_ > 0)
      {
	// With maxSize_ 100, size_ 95 and a 10-character line, a new file is opened; open resets size_
	// to 0, so it ends at 10. Line separators are not counted.
	if(size_ + line.length() > maxSize_)
	  {
	    open();
	  }

	size_ += line.length();
      }

    out_.println(line);

    out_.flush(); // write each line through to the file immediately
  }

  public String toString()
  {
    return "File Logger";
  }

  public String getName()
  {
    return filename_.trim();
  }

  public File getFile()
  {
    return currentFile;
  }

  public String getFullName()
  {
    return fullFileName;
  }

  public void setFileNameMangling(boolean mangle)
  {
    useLiteralFileName = mangle;
  }



}
