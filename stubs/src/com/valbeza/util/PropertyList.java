// Stand-in for the JExpress runtime's property list: the installer's shared key/value settings.
package com.valbeza.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties with the runtime's extras. Files are read with the Properties escape rules, so a
 * doubled backslash in silentInstall.ini reads as one.
 */
public class PropertyList extends Properties {

  /** Reads the file into this list; false when it cannot be read. */
  public boolean load(String file) {
    try (InputStream theStream = new FileInputStream(file)) {
      load(theStream);
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  public boolean getBooleanProperty(String key, boolean defaultValue) {
    String theValue = getProperty(key);
    return theValue == null ? defaultValue : Boolean.parseBoolean(theValue.trim());
  }

  public void setBooleanProperty(String key, boolean value) {
    setProperty(key, String.valueOf(value));
  }
}
