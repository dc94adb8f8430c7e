// Stand-in for the JExpress runtime's log: appends lines to <dir>/<name>.log.
package com.valbeza.io;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class Log {

  private final File theFile;
  private boolean theLoggingFlag = true;
  private PrintWriter theWriter;

  public Log(String dir, String name) {
    theFile = new File(dir, name + ".log");
  }

  /** A log in the working directory. */
  public Log(String name) {
    theFile = new File(name + ".log");
  }

  public void setLogging(boolean logging) {
    theLoggingFlag = logging;
  }

  public synchronized void startLogging() {
    if (theWriter == null) {
      try {
        theWriter = new PrintWriter(new FileWriter(theFile, true));
      }
      catch (Exception e) {
        theLoggingFlag = false;
      }
    }
  }

  public synchronized void write(String line) {
    startLogging();
    if (theLoggingFlag)
      theWriter.println(line);
  }

  public synchronized void write(Exception e) {
    startLogging();
    if (theLoggingFlag)
      e.printStackTrace(theWriter);
  }

  public synchronized void flush() {
    if (theWriter != null)
      theWriter.flush();
  }
}
