// Stand-in for the JExpress runtime's services to custom install code.
package com.valbeza.JExpress.Installer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CustomInstaller {

  /** Copies the named file from the installer's class path into the working directory. */
  public static void extractFile(String name) {
    try (InputStream theStream = CustomInstaller.class.getResourceAsStream("/" + name)) {
      if (theStream != null)
        Files.copy(theStream, new File(name).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    catch (Exception e) {
    }
  }

  public static void logToInstaller(String text) {
    Installer.log(text);
  }
}
