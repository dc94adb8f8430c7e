// Stand-in for the JExpress runtime's command runner.
package com.valbeza.runtime;

import java.io.File;
import java.io.InputStream;

public class Exec {

  public static int runCommand(String command) {
    return runCommand(command, null);
  }

  /** Runs the command given word by word, so a word may hold spaces, as runCommand(String) does. */
  public static int runCommand(String[] command) {
    try {
      return waitFor(Runtime.getRuntime().exec(command));
    }
    catch (Exception e) {
      return -1;
    }
  }

  /**
   * Runs the command (split on white space) in the directory, or the working directory when it
   * is null, and waits for it. Returns its exit code, or -1 when it can not be started.
   */
  public static int runCommand(String command, String directory) {
    try {
      return waitFor(Runtime.getRuntime().exec(command, null,
          directory == null ? null : new File(directory)));
    }
    catch (Exception e) {
      return -1;
    }
  }

  private static int waitFor(Process process) throws InterruptedException {
    drain(process.getErrorStream());
    drain(process.getInputStream());
    return process.waitFor();
  }

  private static void drain(InputStream stream) {
    Thread theThread = new Thread(() -> {
      try {
        stream.transferTo(System.out);
      }
      catch (Exception e) {
      }
    });
    theThread.setDaemon(true);
    theThread.start();
  }
}
