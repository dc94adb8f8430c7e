/*
 * Tests the local-address step of the installer. It checks which detected address and class-based
 * subnet mask get stored in the runner's property list and in static resource fields. It checks
 * how the mask field follows the selected address and how typed masks are judged. It also checks
 * how a silent install refuses missing or invalid values. The interactive cases drive a wizard
 * built by the Wizard helper in a temporary folder. Each silent case runs in its own JVM, so its
 * System.exit and log file stay apart from the test JVM.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valbeza.JExpress.Installer.Installer;
import com.valbeza.util.PropertyList;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The local address and subnet mask, with the silent rules. */
class LocalAddressTest {

  /**
   * JUnit makes a new folder for each test and removes it afterwards, so every wizard and silent
   * run writes its files there.
   */
  @TempDir
  Path theTempDir;

  @AfterEach
  void tearDown() {
    // Runs after every test, failed ones included, because the panels write static fields such as
    // the stored address and mask.
    Wizard.reset();
  }

  @Test
  void theFirstDetectedAddressAndItsClassMaskAreStored() throws Exception {
    // Goes past the address panel, so by now it has stored its values.
    Installer theRunner = addressPanelPassed();
    String theAddress = Wizard.firstLocalAddress();
    PropertyList theProperties = theRunner.getPropertyList();
    assertEquals(theAddress, theProperties.getProperty("hostIP"));
    int theFirst = Integer.parseInt(theAddress.substring(0, theAddress.indexOf('.')));
    assertEquals(theFirst < 127 ? "255.0.0.0" : theFirst >= 128 && theFirst < 192 ? "255.255.0.0" : "255.255.255.0",
        theProperties.getProperty("subnetmask"));
    // The same two values also land in the static resource fields, not only in the property list.
    assertEquals(theAddress, OmahaResources.LocalhostAddressValue);
    assertEquals(theProperties.getProperty("subnetmask"), OmahaResources.LocalSubnetMaskValue);
  }

  @Test
  void aFirstVisitBackFromTheSecurityPanelDetectsTheAddresses() throws Exception {
    Installer theRunner = Wizard.start("unix", null, theTempDir);
    theRunner.abort();  // the wizard stopped, so that the panel's own moves do nothing
    // Naming the security panel as the last one makes this visit a move backwards.
    theRunner.getPropertyList().setProperty("lastPanel", "OmahaSecurityPanel");
    OmahaMultipleIPPanel thePanel = (OmahaMultipleIPPanel) theRunner.getPanel("OmahaMultipleIPPanel");
    // Activating and then leaving the panel with no input stores the first detected address.
    thePanel.setActive(true);
    thePanel.setActive(false);
    assertEquals(Wizard.firstLocalAddress(), theRunner.getPropertyList().getProperty("hostIP"));
  }

  @Test
  void theMaskFollowsTheAddressClassAndMustBeValid() throws Exception {
    Installer theRunner = addressPanelPassed();
    OmahaMultipleIPPanel thePanel = (OmahaMultipleIPPanel) theRunner.getPanel("OmahaMultipleIPPanel");
    // The panel shows only on a host with several addresses; it is driven here as the runner
    // drives it there, with the wizard stopped so that its own moves do nothing.
    theRunner.abort();
    // With the default panel as the last one, this visit counts as a forward move.
    theRunner.getPropertyList().setProperty("lastPanel", "OmahaDefaultPanel");
    thePanel.setActive(true);
    // The controls are private, so the helper below reads them by reflection.
    JComboBox theAddresses = field(thePanel, "theIPListControl");
    JTextField theMask = field(thePanel, "theSubnetText");

    // The cases sit at the class edges: 126 and 128 on either side of 127, then 191 and 192, and
    // 223 as the highest class C address.
    String[][] theClasses = {{"10.1.2.3", "255.0.0.0"}, {"126.0.0.1", "255.0.0.0"}, {"128.0.0.1", "255.255.0.0"},
        {"172.16.5.4", "255.255.0.0"}, {"191.255.0.1", "255.255.0.0"}, {"192.168.1.1", "255.255.255.0"},
        {"223.1.1.1", "255.255.255.0"}};
    for (String[] theCase : theClasses) {
      // Selecting an item makes the panel rewrite the mask field for that address's class.
      theAddresses.setSelectedItem(theCase[0]);
      // The address is the failure message, so a failing case names itself.
      assertEquals(theCase[1], theMask.getText(), theCase[0]);
    }

    // A detected address is chosen, so only the mask can be at fault.
    theAddresses.setSelectedIndex(0);
    // Too few parts, an octet above 255, and too many parts each give the same message.
    for (String theBad : new String[] {"255.255.0", "255.255.255.256", "255.255.255.0.0"}) {
      theMask.setText(theBad);
      assertEquals(OmahaResources.MultipleIPPanelMustEnterValidSubnetMask, Wizard.errorsOf(() -> assertFalse(thePanel.isOk())));
    }
    // An empty mask has its own message, separate from a malformed one.
    theMask.setText("");
    assertEquals(OmahaResources.MultipleIPPanelMustEnterSubnetMask, Wizard.errorsOf(() -> assertFalse(thePanel.isOk())));

    theAddresses.setSelectedItem("10.1.2.3");  // typed in: not among the detected addresses
    // A mask narrower than the class default is accepted, since the class only sets the starting
    // value.
    theMask.setText("255.255.255.128");
    assertTrue(thePanel.isOk());
    thePanel.setActive(false);
    assertEquals("10.1.2.3", theRunner.getPropertyList().getProperty("hostIP"));
    assertEquals("255.255.255.128", theRunner.getPropertyList().getProperty("subnetmask"));
    assertEquals("255.255.255.128", OmahaResources.LocalSubnetMaskValue);
  }

  @Test
  void silentInstallNeedsBothAddressAndMask() throws Exception {
    // Each call forks a JVM and returns "code reason". Code 1 with a reason means the panel
    // stopped the install.
    assertEquals("1 subnetMask not specified", silent("localIPAddress=" + Wizard.firstLocalAddress()));
    assertEquals("1 localIPAddress not specified", silent("subnetMask=255.255.255.0"));
    // A well-formed address that is not one of this host's addresses is refused.
    assertEquals("1 localIPAddress value not valid", silent("localIPAddress=203.0.113.77\nsubnetMask=255.255.255.0"));
    assertEquals("1 subnetMask value not valid", silent("localIPAddress=" + Wizard.firstLocalAddress() + "\nsubnetMask=255.255"));
    // Passing null leaves the ini file unwritten, so it cannot be read.
    assertEquals("1 Silent install properties file could not be read", silent(null));
    // A detected address in another spelling is taken as it is written in the file.
    String theZeros = String.format("%03d.%03d.%03d.%03d", (Object[]) toIntegers(Wizard.firstLocalAddress().split("\\.")));
    assertEquals("7 hostIP=" + theZeros + " subnetmask=255.255.0.0",
        silent("localIPAddress=" + theZeros + "\nsubnetMask=255.255.0.0"));
  }

  /** Runs the silent local address panel in its own JVM: "exit-code reason-or-stored-values"; a null ini is missing. */
  private String silent(String ini) throws Exception {
    // Each call gets its own folder, passed to the child as java.io.tmpdir. The log read below is
    // taken from that folder.
    Path theDir = Files.createTempDirectory(theTempDir, "silent");
    Path theIni = theDir.resolve("silentInstall.ini");
    if (ini != null)
      Files.writeString(theIni, ini + "\n");
    // Starts the same java and classpath without a display. Error output is merged into standard
    // output, so a single stream has to be drained.
    Process theProcess = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-Djava.awt.headless=true", "-Djava.io.tmpdir=" + theDir, "-cp", System.getProperty("java.class.path"),
        SilentAddress.class.getName(), theDir.toString(), theIni.toString())
        .redirectErrorStream(true).start();
    // All output is read before waitFor, so the child cannot stall on a full pipe.
    String theOutput = new String(theProcess.getInputStream().readAllBytes());
    int theCode = theProcess.waitFor();
    if (theCode == 7)
      return theCode + " " + theOutput.substring(theOutput.indexOf("hostIP=")).trim();
    // Any other code means the install was aborted, and the log has to end with the abort message.
    String theLog = Files.readString(theDir.resolve("pcnsinst.log"));
    assertTrue(theLog.trim().endsWith(OmahaResources.InstallationAbortedMsg), theLog);
    // The reason is the text after the last "(): " up to the end of its line. A line ending in
    // "(): subnetMask not specified" gives "subnetMask not specified".
    String theReason = theLog.substring(theLog.lastIndexOf("(): ") + "(): ".length());
    return theCode + " " + theReason.substring(0, theReason.indexOf('\n')).trim();
  }

  /** The silent run of the panel; ends with 7 and the stored values when the panel does not stop it. */
  static class SilentAddress {
    public static void main(String[] args) throws Exception {
      // args[0] is the working folder and args[1] is the ini file, given to the runner as the
      // silentConfigFilename property.
      Installer theRunner = Wizard.start("unix", null, Path.of(args[0]), "silentConfigFilename=" + args[1]);
      OmahaResources.isSilentInstall = true;
      // A forward visit, as when the panel follows the default panel.
      theRunner.getPropertyList().setProperty("lastPanel", "OmahaDefaultPanel");
      // When the panel refuses the values, the process ends with another code before the print
      // below.
      theRunner.showPanel("OmahaMultipleIPPanel");
      System.out.println("hostIP=" + theRunner.getPropertyList().getProperty("hostIP")
          + " subnetmask=" + theRunner.getPropertyList().getProperty("subnetmask"));
      // The parent takes 7 as the sign that the panel let the run finish.
      System.exit(7);
    }
  }

  /** Group 1 with one card, through the local address panel to the credentials panel. */
  private Installer addressPanelPassed() throws Exception {
    // Walks the wizard as a user would, so each earlier panel stores its values first.
    Installer theRunner = Wizard.start("unix", null, theTempDir);
    Wizard.nextUntil(theRunner, "OmahaInstallTypePanel");
    OmahaInstallTypePanel theTypePanel = (OmahaInstallTypePanel) theRunner.getCurrentPanel();
    // The "Typical" action command is the choice the type panel reacts to.
    theTypePanel.actionPerformed(new ActionEvent(theTypePanel, 0, "Typical"));
    ((OmahaDefaultPanel) theRunner.getCurrentPanel()).cardIP.setText("10.0.0.1");
    // Stopping at the security panel means the address panel has already been left.
    Wizard.nextUntil(theRunner, "OmahaSecurityPanel");
    return theRunner;
  }

  /**
   * Parses each dotted part. A part that is not a number throws NumberFormatException.
   */
  private static Integer[] toIntegers(String[] parts) {
    Integer[] theValues = new Integer[parts.length];
    for (int i = 0; i < parts.length; i++)
      theValues[i] = Integer.valueOf(parts[i]);
    return theValues;
  }

  /**
   * The cast is unchecked: a wrong target type surfaces as a ClassCastException at the caller.
   */
  @SuppressWarnings("unchecked")
  private static <T> T field(Object owner, String name) throws Exception {
    // getDeclaredField sees only fields declared on the panel's own class, not inherited ones.
    java.lang.reflect.Field theField = owner.getClass().getDeclaredField(name);
    theField.setAccessible(true);
    return (T) theField.get(owner);
  }
}
