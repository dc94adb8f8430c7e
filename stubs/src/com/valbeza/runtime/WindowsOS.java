// Stand-in for the JExpress runtime's Windows access. The registry is played by one text file,
// registry.txt in the user's JExpress folder, so a later run sees what an earlier one wrote.
package com.valbeza.runtime;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

public class WindowsOS {

  /** The user's JExpress folder, where the Windows stand-ins keep their state. */
  static File getDirectory() {
    return new File(System.getProperty("user.home"), "JExpress");
  }

  /** Entries are "key<TAB>valueName" = value. */
  static synchronized Properties loadRegistry() {
    Properties theRegistry = new Properties();
    try (Reader theReader = new FileReader(new File(getDirectory(), "registry.txt"))) {
      theRegistry.load(theReader);
    }
    catch (Exception e) {
    }
    return theRegistry;
  }

  static synchronized boolean storeRegistry(Properties registry) {
    getDirectory().mkdirs();
    try (Writer theWriter = new FileWriter(new File(getDirectory(), "registry.txt"))) {
      registry.store(theWriter, "Windows registry stand-in");
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  /** The value's text, or null when the key or value is absent. */
  public String queryWindowsRegistry(String key, String valueName) {
    return loadRegistry().getProperty(key + "\t" + valueName);
  }

  /** Stores a String or Integer value; true once stored. */
  public boolean replaceWindowsRegistry(String key, String valueName, Object value) {
    Properties theRegistry = loadRegistry();
    theRegistry.setProperty(key + "\t" + valueName, String.valueOf(value));
    return storeRegistry(theRegistry);
  }

  /** Removes hive\key with its values and everything below it. */
  public boolean deleteWindowsRegistry(String hive, String key) {
    String theKey = hive + "\\" + key;
    Properties theRegistry = loadRegistry();
    theRegistry.keySet().removeIf(entry -> ((String)entry).startsWith(theKey + "\t")
        || ((String)entry).startsWith(theKey + "\\"));
    return storeRegistry(theRegistry);
  }

  /** There are no 8.3 names off Windows, so the path is returned as it is. */
  public String getAncientShortPath(String path) {
    return path;
  }
}
