// Stand-in for the JExpress runtime's file helpers.
package com.valbeza.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class FileSystem {

  /**
   * Copies a file, or a directory with its contents. A target that is an existing directory or
   * ends with the separator receives the file under its own name. Missing parent folders are not
   * created, so a copy into a folder that does not exist fails.
   */
  public static void copyFile(String from, String to) throws IOException {
    File theSource = new File(from);
    File theTarget = new File(to);
    if (theTarget.isDirectory() || to.endsWith(File.separator))
      theTarget = new File(theTarget, theSource.getName());
    copy(theSource, theTarget);
  }

  private static void copy(File from, File to) throws IOException {
    if (from.isDirectory()) {
      if (!to.isDirectory() && !to.mkdir())
        throw new IOException("Can not create " + to);
      for (File theChild : from.listFiles())
        copy(theChild, new File(to, theChild.getName()));
    }
    else
      try (OutputStream theStream = new FileOutputStream(to)) {
        // Written through a stream, so a file that is overwritten keeps its mode.
        Files.copy(from.toPath(), theStream);
      }
  }

  public static boolean removeFile(String path) {
    return new File(path).delete();
  }

  /** Removes the directory and everything below it; true when nothing of it is left. */
  public static boolean removeDirectory(String path) {
    File theDirectory = new File(path);
    removeTree(theDirectory);
    return !theDirectory.exists();
  }

  private static void removeTree(File file) {
    File[] theChildren = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
    if (theChildren != null)
      for (File theChild : theChildren)
        removeTree(theChild);
    file.delete();
  }
}
