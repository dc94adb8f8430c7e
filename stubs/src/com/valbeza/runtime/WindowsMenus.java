// Stand-in for the JExpress runtime's Windows start menu: one file per menu item, under
// "Start Menu/<folder>/<item>" in the user's JExpress folder, describing the shortcut.
package com.valbeza.runtime;

import java.io.File;
import java.io.PrintWriter;

public class WindowsMenus {

  private static File getItemFile(String folder, String item) {
    return new File(new File(new File(WindowsOS.getDirectory(), "Start Menu"), folder), item);
  }

  public boolean addMenuItem(String folder, String item, String directory, String executable,
      String arguments, String description, String icon) {
    File theFile = getItemFile(folder, item);
    theFile.getParentFile().mkdirs();
    try (PrintWriter theWriter = new PrintWriter(theFile)) {
      theWriter.println("directory=" + directory);
      theWriter.println("executable=" + executable);
      theWriter.println("arguments=" + arguments);
      theWriter.println("description=" + description);
      theWriter.println("icon=" + icon);
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  public boolean deleteMenuItem(String folder, String item) {
    return getItemFile(folder, item).delete();
  }
}
