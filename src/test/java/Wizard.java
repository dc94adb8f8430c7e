import com.valbeza.JExpress.Installer.Installer;
import com.valbeza.util.PropertyList;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Test support: starts the runner as the README's start command does, on temporary folders, and
 * resets the state that the panels keep in static fields between runs.
 */
class Wizard {

  private static final String kUserHome = System.getProperty("user.home");
  private static final String kOsVersion = System.getProperty("os.version");

  /**
   * A started runner of the edition on the given platform (null: this machine's). The user's
   * JExpress folder, the application directory (dir/app) and the start directory (dir) lie in dir.
   */
  static Installer start(String edition, String platform, Path dir, String... keyValues) throws Exception {
    Installer theRunner = create(edition, platform, dir, keyValues);
    theRunner.start();
    return theRunner;
  }

  static Installer create(String edition, String platform, Path dir, String... keyValues) throws Exception {
    reset();
    if (platform != null)
      System.setProperty("jexpress.os.name", platform);
    // The Windows panels parse os.version as a number, as it is on Windows.
    if (platform != null && platform.startsWith("Windows"))
      System.setProperty("os.version", "10.0");
    System.setProperty("user.home", dir.resolve("home").toString());
    PropertyList theProperties = Installer.loadConfiguration(edition);
    theProperties.setProperty("applicationDirectory", dir.resolve("app").toString());
    theProperties.setProperty("startDirectory", dir.toString());
    theProperties.setProperty("basePath", "stubs/payload");
    for (String theKeyValue : keyValues)
      theProperties.setProperty(theKeyValue.substring(0, theKeyValue.indexOf('=')),
          theKeyValue.substring(theKeyValue.indexOf('=') + 1));
    return new Installer(theProperties);
  }

  /** Presses Next until the named panel shows; fails when the wizard gets stuck first. */
  static void nextUntil(Installer runner, String name) {
    for (int i = 0; i < 40 && !name.equals(runner.getCurrentPanel().getName()); i++)
      if (!runner.next())
        throw new AssertionError("Next refused at " + runner.getCurrentPanel().getName());
    if (!name.equals(runner.getCurrentPanel().getName()))
      throw new AssertionError("Did not reach " + name);
  }

  /** Waits (at most the given seconds) until Next is enabled. */
  static void awaitNext(Installer runner, int seconds) throws InterruptedException {
    for (int i = 0; i < seconds * 10 && !runner.getNextButton().isEnabled(); i++)
      Thread.sleep(100);
  }

  /** Waits (at most 5 s) until the property holds the value, as a panel's own thread sets it. */
  static void awaitProperty(Installer runner, String key, String value) throws InterruptedException {
    for (int i = 0; i < 50 && !value.equals(runner.getPropertyList().getProperty(key)); i++)
      Thread.sleep(100);
  }

  /** This machine's first address as the local address panel offers it. */
  static String firstLocalAddress() {
    Vector theAddresses = new IPUtils().getLocalHostIPs();
    return theAddresses.isEmpty() ? "127.0.0.1" : (String)theAddresses.firstElement();
  }

  /** A saved m11.cfg: the serialized Hashtable it is. */
  static Hashtable readConfig(Path file) throws Exception {
    try (ObjectInputStream theStream = new ObjectInputStream(new FileInputStream(file.toFile()))) {
      return (Hashtable)theStream.readObject();
    }
  }

  /** The registry stand-in's file under dir/home: "key<TAB>valueName" = value. */
  static Properties readRegistry(Path dir) throws Exception {
    Properties theRegistry = new Properties();
    try (Reader theReader = Files.newBufferedReader(dir.resolve("home/JExpress/registry.txt"))) {
      theRegistry.load(theReader);
    }
    return theRegistry;
  }

  /** The text of the error popups the action raised (the runner sends them to standard error). */
  static String errorsOf(Runnable action) {
    PrintStream theErr = System.err;
    ByteArrayOutputStream theBytes = new ByteArrayOutputStream();
    System.setErr(new PrintStream(theBytes, true));
    try {
      action.run();
    }
    finally {
      System.setErr(theErr);
    }
    return theBytes.toString().trim().replaceFirst("^" + OmahaResources.ErrorTitle + ": ", "");
  }

  /** The shared state of the panels back to a fresh start, and this machine's platform. */
  static void reset() {
    System.clearProperty("jexpress.os.name");
    System.setProperty("user.home", kUserHome);
    System.setProperty("os.version", kOsVersion);
    OmahaResources.isSilentInstall = false;
    OmahaResources.isUpdate = false;
    OmahaResources.isTypical = false;
    OmahaResources.RedundantSilconInstall = false;
    OmahaResources.RedundantSmartUPSInstall = false;
    OmahaResources.RedundantSymmetraInstall = false;
    OmahaResources.RedundantSilcons = "no";
    OmahaResources.RedundantSmartUPS = "no";
    OmahaResources.RedundantSymmetra = "no";
    OmahaResources.RedundantIPList = null;
    OmahaResources.MultipleIPs = null;
    OmahaResources.CardIPFieldValue = null;
    OmahaResources.LocalhostAddressValue = null;
    OmahaResources.LocalSubnetMaskValue = null;
    OmahaResources.theStorageEntries = new Hashtable();
    OmahaCheckRequirementsPanel.installedDirectory = null;
    OmahaResources.LoadResourceFile();
  }
}
