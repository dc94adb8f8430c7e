// Stand-in for the JExpress runtime's platform checks.
package com.valbeza.runtime;

/**
 * The platform is read from the system property jexpress.os.name when it is set, else from
 * os.name, so that the other platforms' branches can run on this machine on the stand-ins.
 */
public class OS {

  public static String getName() {
    return System.getProperty("jexpress.os.name", System.getProperty("os.name"));
  }

  private static boolean nameStartsWith(String prefix) {
    return getName().toLowerCase().startsWith(prefix.toLowerCase());
  }

  public static boolean isWindows() {
    return nameStartsWith("Windows");
  }

  public static boolean isWindows95() {
    return getName().equalsIgnoreCase("Windows 95");
  }

  public static boolean isWindows98() {
    return getName().equalsIgnoreCase("Windows 98");
  }

  public static boolean isMac() {
    return nameStartsWith("Mac");
  }

  public static boolean isMacOsX() {
    return nameStartsWith("Mac OS X");
  }

  public static boolean isLinux() {
    return nameStartsWith("Linux");
  }

  public static boolean isSolaris() {
    return nameStartsWith("Solaris") || nameStartsWith("SunOS");
  }

  public static boolean isAix() {
    return nameStartsWith("AIX");
  }

  public static boolean isHpUnix() {
    return nameStartsWith("HP-UX");
  }

  public static boolean isNetware() {
    return getName().toUpperCase().indexOf("NETWARE") != -1;
  }

  /** Solaris, Linux, AIX and HP-UX. */
  public static boolean isUnix() {
    return isSolaris() || isLinux() || isAix() || isHpUnix();
  }
}
