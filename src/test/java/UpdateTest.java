/*
 * Checks the Windows update's pre-copy actions against an old install built in a temporary
 * directory. The test writes a redundant two-card configuration, an event log and a specreg file
 * naming two registry keys. It then walks the update route with the copy and post-install panels
 * disabled. After that it checks four things: the redundancy mode survives as a group1 property,
 * the event log reappears as tmp/pcnsel.txt, the old folder is gone, and the named registry keys
 * lose their values while an unnamed key keeps its value.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valbeza.JExpress.Installer.Installer;
import com.valbeza.runtime.WindowsOS;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The Windows update's actions before the files are copied. */
class UpdateTest {

  @TempDir
  Path theDir;

  @AfterEach
  void tearDown() {
    Wizard.reset();
  }

  @ParameterizedTest
  @ValueSource(strings = {"RedundantSilcons", "RedundantSmartUPS", "RedundantSymmetra"})
  void updateRemovesTheOldInstallAndKeepsItsEventLogAndMode(String mode) throws Exception {
    Path theOld = GateTest.oldInstall(theDir);
    // The old configuration: a redundant group of two cards.
    OmahaResources.class.getField(mode).set(null, "yes");
    // The two card addresses, separated by a comma.
    OmahaResources.MultipleIPs = "127.0.0.2,127.0.0.3";
    OmahaResources.LocalhostAddressValue = "127.0.0.1";
    OmahaResources.LocalSubnetMaskValue = "255.0.0.0";
    // The configuration goes into the old install's group1 folder, where the update reads the mode
    // back from.
    OmahaResources.writeConfigFile(theOld.resolve("group1") + File.separator, 1);
    Files.writeString(theOld.resolve("group1/EventLog.txt"), "old events\n");
    // specreg names the product key (of Version) and the first service key (of Description).
    Properties theRegistry = Wizard.readRegistry(theDir);
    String theProductKey = keyOf(theRegistry, "Version");
    String theServiceKey = keyOf(theRegistry, "Description");
    // Each specreg line is "key", a tab, then the key path with only its first backslash turned
    // into a tab, e.g. ROOT\A\B becomes key, ROOT, A\B. The trailing line without that layout must
    // not stop the update.
    Files.writeString(Files.createDirectories(theOld.resolve("JExpress")).resolve("specreg"),
        "key\t" + theProductKey.replaceFirst("\\\\", "\t") + "\nkey\t" + theServiceKey.replaceFirst("\\\\", "\t")
        + "\nincomplete line\n");

    // The update route up to the pre-copy actions; the copy and post-install panels are skipped here.
    Installer theRunner = Wizard.start("windows", "Windows 10", theDir);
    // With these panels disabled, Next after the update panel runs the pre-copy actions and lands
    // on FinishPanel.
    for (String thePanel : new String[] {"InstallPanel", "OmahaSaveConfigPanel", "OmahaWindowsPanel"})
      theRunner.setEnabledNamedPanel(thePanel, false);
    Wizard.nextUntil(theRunner, "OmahaReinstallUpdatePanel");
    assertTrue(GateTest.nextWithTmpDir(theRunner, theDir));  // the event log lands in dir/tmp
    assertEquals("FinishPanel", theRunner.getCurrentPanel().getName());

    assertEquals("PreFileCopyUpdateActionsPanel", theRunner.getPropertyList().getProperty("lastPanel"));
    assertEquals("yes", theRunner.getPropertyList().getProperty("group1" + mode));
    // The old EventLog.txt content is expected byte for byte under the new name.
    assertEquals("old events\n", Files.readString(theDir.resolve("tmp/pcnsel.txt")));
    assertFalse(Files.exists(theOld));
    WindowsOS theWindows = new WindowsOS();
    // Both keys listed in specreg must have lost their values, including the Parameters subkey of
    // the service key.
    assertNull(theWindows.queryWindowsRegistry(theProductKey, "ImagePath"));
    assertNull(theWindows.queryWindowsRegistry(theServiceKey + "\\Parameters", "AppDirectory"));
    // The Publisher value's key is not named in specreg and must survive the update.
    assertNotNull(theWindows.queryWindowsRegistry(keyOf(theRegistry, "Publisher"), "Publisher"));
  }

  /** The key that holds the first value of that name. */
  private static String keyOf(Properties registry, String valueName) {
    // Entries have the form "key<TAB>valueName"; stringPropertyNames has no defined order, so
    // "first" is whichever matching entry the iteration meets first.
    for (String theEntry : registry.stringPropertyNames())
      if (theEntry.endsWith("\t" + valueName))
        return theEntry.substring(0, theEntry.indexOf('\t'));
    // A missing value fails the test with its name rather than passing null on.
    throw new AssertionError("no registry value " + valueName);
  }
}
