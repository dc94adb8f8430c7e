/*
 * Starts the wizard on various platforms, with and without an earlier install, and checks where it
 * stops or aborts. Unsupported platforms, languages or a Hyper-V host stop it at the init panel,
 * and an old install it cannot update stops it at the requirements panel. An updatable install
 * leads to the update panel, and a fresh install to the folder panel. oldInstall lays out an
 * earlier install by running the Windows post-install step and writing a group 1 configuration.
 * editRegistry changes its registry values, and stop presses Next until a panel that needs input.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valbeza.JExpress.Installer.Installer;
import com.valbeza.io.FileSystem;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.util.PropertyList;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The platform gate, requirements, fresh/update routing, folder check. */
class GateTest {

  @TempDir
  Path theDir;

  @AfterEach
  void tearDown() {
    Wizard.reset();
  }

  @ParameterizedTest
  @CsvSource({"Windows 98,en", "AIX,en", "Windows 10,ja"})
  void initPanelAbortsOnUnsupportedPlatformOrLanguage(String platform, String language) throws Exception {
    // The language is a JVM-wide system property, so it is saved first and restored in finally
    // whatever the outcome.
    String theLanguage = System.getProperty("user.language");
    System.setProperty("user.language", language);
    try {
      // Windows 98 and AIX are refused as platforms, and Japanese as a language on an otherwise
      // accepted Windows 10.
      Installer theRunner = Wizard.start("windows", platform, theDir);
      assertEquals("OmahaInitPanel", stop(theRunner));
      assertTrue(theRunner.isAborted());
    }
    finally {
      System.setProperty("user.language", theLanguage);
    }
  }

  @Test
  void hyperVHostIsRefusedByTheWindowsEditionOnly() throws Exception {
    // create, unlike start, does not run the wizard yet, so the registry value can be written
    // first.
    Installer theRunner = Wizard.create("windows", "Windows 10", theDir);
    new WindowsOS().replaceWindowsRegistry("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\vmms", "Start", 2);
    theRunner.start();
    assertEquals("OmahaInitPanel", stop(theRunner));
    assertTrue(theRunner.isAborted());
    // The same registry value does not stop the hyperv edition, which reaches the folder panel.
    assertEquals("DirectoryPanel", stop(Wizard.start("hyperv", "Windows 10", theDir)));
  }

  @ParameterizedTest
  @CsvSource({"2.1,false", "1.5,false", "99.0,false", ",true"})
  void requirementsAbortOnAnUnsupportedOldInstall(String version, boolean group2) throws Exception {
    Path theOld = oldInstall(theDir);
    if (version != null)
      editRegistry(theDir, "Version", version);
    if (group2)
      Files.createDirectories(theOld.resolve("group2"));
    Installer theRunner = Wizard.start("windows", "Windows 10", theDir);
    assertEquals("OmahaCheckRequirementsPanel", stop(theRunner));
    assertTrue(theRunner.isAborted());
    // Even when it aborts, the wizard has recorded that an earlier install exists.
    assertEquals("yes", theRunner.getPropertyList().getProperty("installed"));
  }

  @Test
  void supportedOldInstallIsUpdatedInItsFolderWithoutTheConfigurationPanels() throws Exception {
    Path theOld = oldInstall(theDir);
    Installer theRunner = Wizard.start("windows", "Windows 10", theDir);
    PropertyList theProperties = theRunner.getPropertyList();
    assertEquals("OmahaReinstallUpdatePanel", stop(theRunner));
    assertEquals("yes", theProperties.getProperty("installed"));
    assertTrue(OmahaResources.isUpdate);
    // The install folder is taken from the earlier install instead of being asked for.
    assertEquals(theOld.toString(), theProperties.getProperty("applicationDirectory"));
    assertEquals(OmahaResources.UpdateNextButtonLabel, theRunner.getNextButton().getText());

    // Previous runs back through the requirements and init panels to the licence.
    theRunner.previous();
    assertEquals("LicensePanel", theRunner.getCurrentPanel().getName());
    assertTrue(theRunner.next());
    assertEquals("OmahaReinstallUpdatePanel", theRunner.getCurrentPanel().getName());

    // The update runs on this Next and works through java.io.tmpdir, so that property is pointed
    // into the test folder.
    assertTrue(nextWithTmpDir(theRunner, theDir));
    assertEquals("FinishPanel", theRunner.getCurrentPanel().getName());
    assertNull(theProperties.getProperty("installGroupCount"));  // set by the skipped type panel
    assertNull(theProperties.getProperty("group1CardIP"));
    assertEquals(InetAddress.getByName("127.0.0.2"), Wizard.readConfig(theOld.resolve("group1/m11.cfg"))
        .get("StdPowerSource.PowerSourceHostAddress"));
  }

  @Test
  void freshInstallChecksTheFolder() throws Exception {
    Installer theRunner = Wizard.start("windows", "Windows 10", theDir);
    assertEquals("DirectoryPanel", stop(theRunner));
    assertEquals("no", theRunner.getPropertyList().getProperty("installed"));
    assertFalse(OmahaResources.isUpdate);

    // An empty folder name and one with a non-ASCII letter are both refused: Next returns true,
    // but the folder panel stays current.
    for (String theFolder : new String[] {"", theDir.resolve("dossier-\u00e9").toString()}) {
      field(theRunner.getCurrentPanel()).setText(theFolder);
      assertTrue(theRunner.next());
      assertEquals("DirectoryPanel", theRunner.getCurrentPanel().getName(), theFolder);
    }
    // A plain ASCII name is accepted and leads on to the install type panel.
    field(theRunner.getCurrentPanel()).setText(theDir.resolve("ascii").toString());
    assertTrue(theRunner.next());
    assertEquals("OmahaInstallTypePanel", theRunner.getCurrentPanel().getName());
  }

  @Test
  void multipleAdaptersNeedTheLocalAddressOfTheOldConfiguration() throws Exception {
    Path theOld = oldInstall(theDir);
    Installer theRunner = Wizard.create("windows", "Windows 10", theDir, "applicationDirectory=" + theOld);
    OmahaReinstallUpdatePanel thePanel = (OmahaReinstallUpdatePanel)theRunner.getPanel("OmahaReinstallUpdatePanel");
    // The check is private, so it is reached through reflection.
    Method theCheck = OmahaReinstallUpdatePanel.class.getDeclaredMethod("canSubnetMaskBeDetermined");
    theCheck.setAccessible(true);
    // With the old configuration holding a local address and mask, the mask can be determined.
    assertTrue((Boolean)theCheck.invoke(thePanel));
    // Without a local address and mask only a single-address machine can go on.
    Wizard.reset();
    OmahaResources.CardIPFieldValue = "127.0.0.2";
    // This configuration is written after the reset, with only the card address set again.
    OmahaResources.writeConfigFile(theOld.resolve("group1") + File.separator, 1);
    // The result then depends on the machine running the test: true only when it has at most one
    // local address.
    assertEquals(new IPUtils().getLocalHostIPs().size() <= 1, theCheck.invoke(thePanel));
  }

  /**
   * An earlier install in dir/old: the payload, the registry values that the Windows post-install
   * panel writes, and group1/m11.cfg with card 127.0.0.2 and a local address and mask.
   */
  static Path oldInstall(Path dir) throws Exception {
    // The earlier install lives in an old subfolder of the given folder.
    Path theOld = dir.resolve("old");
    FileSystem.copyFile("stubs/payload", theOld.toString());
    // This wizard is created but never started; it only supplies a property list, with the old
    // folder as applicationDirectory, to the Windows panel.
    Installer theEarlier = Wizard.create("windows", "Windows 10", dir, "applicationDirectory=" + theOld);
    new OmahaWindowsPanel(theEarlier.getPropertyList(), null).installOnWindows();
    OmahaResources.CardIPFieldValue = "127.0.0.2";
    OmahaResources.LocalhostAddressValue = "127.0.0.1";
    OmahaResources.LocalSubnetMaskValue = "255.0.0.0";
    OmahaResources.writeConfigFile(theOld.resolve("group1") + File.separator, 1);
    // The reset comes only after writeConfigFile has used the values set above.
    Wizard.reset();
    return theOld;
  }

  /**
   * Presses Next with java.io.tmpdir in dir/tmp, ending with a separator as the update panels
   * expect: they append file names to it.
   */
  static boolean nextWithTmpDir(Installer runner, Path dir) throws Exception {
    String theTmpDir = System.getProperty("java.io.tmpdir");
    // Files.createDirectories returns the folder's path, and the separator is appended to it
    // before it becomes the property.
    System.setProperty("java.io.tmpdir", Files.createDirectories(dir.resolve("tmp")) + File.separator);
    try {
      return runner.next();
    }
    finally {
      // Restored even when Next throws, so later tests see the JVM's own temporary folder.
      System.setProperty("java.io.tmpdir", theTmpDir);
    }
  }

  /** Sets every value of that name in the registry stand-in's file. */
  static void editRegistry(Path dir, String valueName, String value) throws Exception {
    // Registry keys end with a tab and the value name, so endsWith finds that value under every
    // registry key.
    Properties theRegistry = Wizard.readRegistry(dir);
    for (String theKey : theRegistry.stringPropertyNames())
      if (theKey.endsWith("\t" + valueName))
        theRegistry.setProperty(theKey, value);
    // The whole property set is written back over home/JExpress/registry.txt, so values that did
    // not match keep what they held.
    try (Writer theWriter = Files.newBufferedWriter(dir.resolve("home/JExpress/registry.txt"))) {
      theRegistry.store(theWriter, null);
    }
  }

  /** Presses Next until the wizard stops or waits for the user on the folder or update panel. */
  static String stop(Installer runner) {
    // At most nine presses, so a wizard that keeps moving cannot loop forever; the loop also ends
    // as soon as Next returns false.
    for (int i = 0; i < 9 && runner.next(); i++)
      if (runner.getCurrentPanel().getName().matches("DirectoryPanel|OmahaReinstallUpdatePanel"))
        break;
    // The folder and update panels wait for input, so pressing on past them would leave the panel
    // the caller asserts.
    return runner.getCurrentPanel().getName();
  }

  private static JTextField field(Component panel) {
    for (Component theChild : ((Container)panel).getComponents())
      if (theChild instanceof JTextField)
        return (JTextField)theChild;
    // Reached when the panel has no direct text field child; nested containers are not searched.
    throw new AssertionError("no text field");
  }
}
