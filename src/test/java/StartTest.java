/*
 * Drives the installer through whole runs on a temporary directory: an interactive Windows walk
 * that chooses a Custom install, enters a card address and credentials and waits for the Finish
 * panel, and a silent run fed by an ini file. Both runs start through Wizard.start. Both check the
 * resulting properties and the m11.cfg saved under app/group1. The panels share static state in
 * OmahaResources, so Wizard.reset after each test puts it back before the next run starts.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valbeza.JExpress.Installer.Installer;
import com.valbeza.util.PropertyList;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starting the installer and walking its panels to the end, interactive and silent. */
class StartTest {

  /**
   * JUnit gives each test a fresh directory, and Wizard places home, app and the start directory
   * under it, so the group's m11.cfg is found at theDir/app/group1.
   */
  @TempDir
  Path theDir;

  @AfterEach
  void tearDown() {
    // Restores user.home and os.version, clears jexpress.os.name and resets the OmahaResources
    // statics, so the next test does not inherit this run's install type, redundancy flags or
    // addresses.
    Wizard.reset();
  }

  @Test
  void windowsWizardWalksToTheEndAsAUserWould() throws Exception {
    Installer theRunner = Wizard.start("windows", "Windows 10", theDir);
    Wizard.nextUntil(theRunner, "OmahaInstallTypePanel");
    OmahaInstallTypePanel theType = (OmahaInstallTypePanel)theRunner.getCurrentPanel();
    // Delivers the "Custom" command as a click would; the assertion that follows shows this choice
    // jumps straight to the group panel rather than waiting for Next.
    theType.actionPerformed(new ActionEvent(theType, 0, "Custom"));
    assertEquals("OmahaInstallGroupPanel", theRunner.getCurrentPanel().getName());
    Wizard.nextUntil(theRunner, "OmahaDefaultPanel");
    OmahaDefaultPanel theCard = (OmahaDefaultPanel)theRunner.getCurrentPanel();
    // These two values come back below as the group1CardIP and group1CardPort properties and as
    // the host address in the saved configuration.
    theCard.cardIP.setText("127.0.0.2");
    theCard.cardPort.setText("1");  // nothing answers: the registration asks "continue anyway?"
    Wizard.nextUntil(theRunner, "OmahaSecurityPanel");
    OmahaSecurityPanel theSecurity = (OmahaSecurityPanel)theRunner.getCurrentPanel();
    theSecurity.username.setText("operator");
    theSecurity.MD5phrase.setText("an authentication phrase");
    // next() is accepted at once, but the Finish panel is not checked immediately; awaitPanel
    // polls until it appears.
    assertTrue(theRunner.next());
    awaitPanel(theRunner, "FinishPanel");

    PropertyList theProperties = theRunner.getPropertyList();
    // lastPanel holds the last panel that recorded itself on activation, and the Finish panel
    // leaves it at the pre-copy actions panel.
    assertEquals("PreFileCopyUpdateActionsPanel", theProperties.getProperty("lastPanel"));
    assertEquals("1", theProperties.getProperty("installGroupCount"));
    assertEquals("no", theProperties.getProperty("installed"));
    assertEquals("127.0.0.2", theProperties.getProperty("group1CardIP"));
    assertEquals("1", theProperties.getProperty("group1CardPort"));
    assertEquals("operator", theProperties.getProperty("group1Username"));
    assertEquals("no", theProperties.getProperty("group1RedundantSilcons"));
    assertEquals(Wizard.firstLocalAddress(), theProperties.getProperty("hostIP"));
    assertFalse(theProperties.getProperty("subnetmask", "").isEmpty());
    // The file is a serialized Hashtable and the host address is stored as an InetAddress object,
    // hence the comparison with InetAddress.getByName.
    Hashtable theConfig = Wizard.readConfig(theDir.resolve("app/group1/m11.cfg"));
    assertEquals(InetAddress.getByName("127.0.0.2"), theConfig.get("StdPowerSource.PowerSourceHostAddress"));
    assertTrue(theRunner.next(), "Finish is offered after the registration panel");
    assertFalse(theRunner.isAborted());
  }

  @Test
  void silentInstallWalksToTheEndWithoutAWindow() throws Exception {
    Wizard.reset();  // loads the resource strings that writeConfigFile uses
    OmahaResources.CardIPFieldValue = "127.0.0.3";
    // The directory argument must end with a separator because the file name is appended to it;
    // group number 1 is passed.
    OmahaResources.writeConfigFile(theDir + File.separator, 1);
    Path theIni = theDir.resolve("silentInstall.ini");
    // replace inserts the value right after each "localIPAddress=" and "subnetMask=", so the
    // template's keys must be empty for a clean value.
    Files.writeString(theIni, Files.readString(Path.of("stubs/payload/group1/silentInstall.ini"))
        .replace("localIPAddress=", "localIPAddress=" + Wizard.firstLocalAddress())
        .replace("subnetMask=", "subnetMask=255.255.255.0"));
    // Registration stays off, so the silent run needs no card to answer.
    assertTrue(Files.readString(theIni).contains("RegisterWithAdapter=no"));

    // Each "key=value" argument becomes an installer property, split at its first "=".
    Installer theRunner = Wizard.start("windows", "Windows 10", theDir, "silentInstall=true",
        "silentConfigFilename=" + theIni);
    assertTrue(theRunner.runToEnd());
    assertEquals("FinishPanel", theRunner.getCurrentPanel().getName());
    Hashtable theConfig = Wizard.readConfig(theDir.resolve("app/group1/m11.cfg"));
    assertEquals(InetAddress.getByName("127.0.0.3"), theConfig.get("StdPowerSource.PowerSourceHostAddress"));
  }

  private static void awaitPanel(Installer runner, String name) throws InterruptedException {
    // This waits at most 300 × 100 ms = 30 s; the assertion afterwards then reports the panel
    // actually showing.
    for (int i = 0; i < 300 && !name.equals(runner.getCurrentPanel().getName()); i++)
      Thread.sleep(100);
    assertEquals(name, runner.getCurrentPanel().getName());
  }
}
