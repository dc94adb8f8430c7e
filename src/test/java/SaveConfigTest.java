/*
 * Tests the step that writes each installed group's m11.cfg and comps.m11. One case is a fresh
 * two-group install with a single card and a redundant group of three cards. The others are
 * updates that carry an old serialized configuration over, one of them an older file with
 * different credential keys. kSaveOnly leaves the save panel as the only panel after the files are
 * copied. updateFrom writes the old table, marks the run as an update and loads the table before
 * the install panel is shown. The credentials are checked after Base64 decoding under the keys the
 * save step writes them to.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valbeza.JExpress.Installer.Installer;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Saving each group's configuration, fresh and on update. */
class SaveConfigTest {

  /** The install step copies the payload, then only the save panel runs after it. */
  private static final String kSaveOnly = "customAfterFilesInstalledWizardPanelClass=OmahaSaveConfigPanel";

  /**
   * The install root. Group folders are made under "app".
   */
  @TempDir
  Path theDir;

  @AfterEach
  void tearDown() {
    // The tests set static resource fields, so state is reset after each one.
    Wizard.reset();
  }

  @Test
  void freshTwoGroupInstallWritesEachGroupsConfiguration() throws Exception {
    // Group 2 is redundant with three cards on port 8080, so it should get aggregator settings.
    Installer theRunner = Wizard.start("unix", null, theDir, kSaveOnly, "installGroupCount=2",
        "group1CardIP=127.0.0.2", "group1CardPort=80", "group1Username=user-one",
        "group1Password=secret-one", "group1MD5phrase=phrase of group one",
        "group2RedundantSilcons=yes", "group2MultipleCardIPs=127.0.0.3,127.0.0.4,127.0.0.5",
        "group2CardPort=8080", "group2Username=user-two", "group2Password=secret-two",
        "group2MD5phrase=phrase of group two", "hostIP=127.0.0.1", "subnetmask=255.0.0.0");
    // Copies the payload and then runs only the save panel.
    theRunner.showPanel("InstallPanel");
    assertEquals("FinishPanel", theRunner.getCurrentPanel().getName());

    Path theGroup1 = theDir.resolve("app/group1");
    // readConfig returns the group's stored table.
    Hashtable theTable = Wizard.readConfig(theGroup1.resolve("m11.cfg"));
    assertEquals("SingleUps", theTable.get("Omaha.InstallType"));
    assertEquals(InetAddress.getByName("127.0.0.2"), theTable.get("StdPowerSource.PowerSourceHostAddress"));
    assertEquals(80, theTable.get("StdPowerSource.PowerSourcePortNumber"));
    // Group 1 uses 3052 for events and HTTP and 6547 for HTTPS. Group 2 gets one more of each,
    // 3053 and 6548.
    assertEquals(3052, theTable.get("StdPowerSource.EventReceiverPort"));
    assertEquals(3052, theTable.get("WebServer.HTTPPortNumber"));
    assertEquals(6547, theTable.get("WebServer.HTTPSPortNumber"));
    assertEquals(InetAddress.getByName("127.0.0.1"), theTable.get("StdPowerSource.PowerSourceLocalAddress"));
    assertEquals(theGroup1.toString(), theTable.get("host.ApplicationDirectory"));
    assertCredentials(theTable, "user-one", "secret-one", "phrase of group one");
    assertComponent(theGroup1, "StdPowerSource.PowerSourceComponent");
    // A single-card group keeps neither aggregator jar.
    assertFalse(Files.exists(theGroup1.resolve("comp/PSAggregator.jar")));
    assertFalse(Files.exists(theGroup1.resolve("comp/PowerSourceAggregator.jar")));

    Path theGroup2 = theDir.resolve("app/group2");
    theTable = Wizard.readConfig(theGroup2.resolve("m11.cfg"));
    assertTrue(((String) theTable.get("Omaha.InstallType")).startsWith("Multi"));
    assertFalse(theTable.containsKey("StdPowerSource.PowerSourceHostAddress"), "group 1's card is not carried over");
    // The three cards are numbered 1 to 3 in the order given, so card i is 127.0.0.(i+2).
    assertEquals(3, theTable.get("PSAggregator.NumberOfPowerSourceInstances"));
    for (int i = 1; i <= 3; i++)
      assertEquals(InetAddress.getByName("127.0.0." + (i + 2)), theTable.get("StdPowerSource." + i + ".PowerSourceHostAddress"));
    // The aggregate event port is group 2's port, 3053.
    assertEquals(3053, theTable.get("PSAggregator.AggregateEventPort"));
    assertEquals(8080, theTable.get("StdPowerSource.PowerSourcePortNumber"));
    assertEquals(3053, theTable.get("WebServer.HTTPPortNumber"));
    assertEquals(6548, theTable.get("WebServer.HTTPSPortNumber"));
    assertEquals(2, theTable.get("PacketRepeater.InstallGroup"));
    assertCredentials(theTable, "user-two", "secret-two", "phrase of group two");
    assertComponent(theGroup2, "PSAggregator.PSAggregator");
    // Only the aggregator jar named PSAggregator is kept.
    assertTrue(Files.exists(theGroup2.resolve("comp/PSAggregator.jar")));
    assertFalse(Files.exists(theGroup2.resolve("comp/PowerSourceAggregator.jar")));
    // The third group is not installed: its files are left as copied.
    assertEquals(0, Files.size(theDir.resolve("app/group3/comps.m11")));
  }

  @Test
  void updateCarriesTheOldConfigurationOver() throws Exception {
    // A table in the newer layout, with the credentials under the keys the save step writes.
    Hashtable<String, Object> theOld = new Hashtable<>();
    theOld.put("Omaha.InstallType", "SingleUps");
    theOld.put("StdPowerSource.PowerSourceHostAddress", InetAddress.getByName("127.0.0.9"));
    theOld.put("StdPowerSource.PowerSourcePortNumber", 8000);
    theOld.put("StdPowerSource.UPSTurnOffPoint", encode("old-user"));
    theOld.put("StdPowerSource.PowerSourceUPSSerialNumber", encode("old-secret"));
    theOld.put("StdPowerSource.PowerSourceUPSId", encode("the old phrase of it"));
    theOld.put("EventLogger.SizeOfEventLog", 500);
    // A Vector compares equal to List.of, since both follow the List equality rule.
    theOld.put("shutdowner.Triggers", new Vector<>(List.of("old trigger")));
    // The old folder should be replaced by the new one.
    theOld.put("host.ApplicationDirectory", "/old/place/group1");
    Installer theRunner = updateFrom(theOld);
    // Reading the old file also fills the field defaults the earlier panels show.
    assertEquals("127.0.0.9", OmahaResources.CardIPFieldValue);
    assertEquals("old-user", OmahaResources.UserNameFieldDefault);

    theRunner.showPanel("InstallPanel");

    Path theGroup1 = theDir.resolve("app/group1");
    Hashtable theTable = Wizard.readConfig(theGroup1.resolve("m11.cfg"));
    assertEquals("SingleUps", theTable.get("Omaha.InstallType"));
    assertEquals(InetAddress.getByName("127.0.0.9"), theTable.get("StdPowerSource.PowerSourceHostAddress"));
    assertEquals(8000, theTable.get("StdPowerSource.PowerSourcePortNumber"));
    assertCredentials(theTable, "old-user", "old-secret", "the old phrase of it");
    assertEquals(500, theTable.get("EventLogger.SizeOfEventLog"));
    assertEquals(List.of("old trigger"), theTable.get("shutdowner.Triggers"));
    // Values missing from the old table take the group default.
    assertEquals(3052, theTable.get("StdPowerSource.EventReceiverPort"));
    // The paths follow the new folder.
    assertEquals(theGroup1.toString(), theTable.get("host.ApplicationDirectory"));
    assertComponent(theGroup1, "StdPowerSource.PowerSourceComponent");
  }

  @Test
  void updateCarriesAnOlderRedundantConfigurationOver() throws Exception {
    // An older file: the credentials under their first keys, and no aggregate event port.
    Hashtable<String, Object> theOld = new Hashtable<>();
    // The older credential keys have to be read and written back under the newer ones.
    theOld.put("StdPowerSource.PowerSourceUsername", encode("old-user"));
    theOld.put("StdPowerSource.PowerSourcePassword", encode("old-secret"));
    theOld.put("StdPowerSource.PowerSourcePasswordPhrase", encode("the old phrase of it"));
    theOld.put("PSAggregator.NumberOfPowerSourceInstances", 2);
    theOld.put("StdPowerSource.1.PowerSourceHostAddress", InetAddress.getByName("127.0.0.8"));
    theOld.put("StdPowerSource.2.PowerSourceHostAddress", InetAddress.getByName("127.0.0.9"));
    theOld.put("StdPowerSource.PowerSourcePortNumber", 80);
    Installer theRunner = updateFrom(theOld);
    assertEquals("old-user", OmahaResources.UserNameFieldDefault);

    theRunner.showPanel("InstallPanel");

    Hashtable theTable = Wizard.readConfig(theDir.resolve("app/group1/m11.cfg"));
    assertCredentials(theTable, "old-user", "old-secret", "the old phrase of it");
    assertEquals(2, theTable.get("PSAggregator.NumberOfPowerSourceInstances"));
    assertEquals(InetAddress.getByName("127.0.0.9"), theTable.get("StdPowerSource.2.PowerSourceHostAddress"));
    // The missing aggregate port is filled with group 1's 3052.
    assertEquals(3052, theTable.get("PSAggregator.AggregateEventPort"));
  }

  /** The runner of the save panel, with the old configuration read as an update reads it. */
  private Installer updateFrom(Hashtable<String, Object> xOld) throws Exception {
    Path theOldFile = theDir.resolve("old.cfg");
    try (ObjectOutputStream theStream = new ObjectOutputStream(new FileOutputStream(theOldFile.toFile()))) {
      // Java serialization of the table, as the update step reads it.
      theStream.writeObject(xOld);
    }
    Installer theRunner = Wizard.start("unix", null, theDir, kSaveOnly);
    // Marks the run as an update before the old file is read.
    OmahaResources.isUpdate = true;
    OmahaResources.ReadConfigFile(theOldFile.toString());
    return theRunner;
  }

  /** The empty comps.m11 got one line break and the component's class, in the library's package. */
  private static void assertComponent(Path xGroup, String xClass) throws Exception {
    List<String> theLines = Files.readAllLines(xGroup.resolve("comps.m11"));
    // One empty line, then the class, so comps.m11 started out empty.
    assertEquals(2, theLines.size());
    assertEquals("", theLines.get(0));
    assertTrue(theLines.get(1).endsWith(".m11.components." + xClass), theLines.get(1));
  }

  /**
   * Any of the three values being absent makes decode throw, which fails the test.
   */
  private static void assertCredentials(Hashtable xTable, String xUser, String xPassword, String xPhrase) {
    assertEquals(xUser, decode(xTable.get("StdPowerSource.UPSTurnOffPoint")));
    assertEquals(xPassword, decode(xTable.get("StdPowerSource.PowerSourceUPSSerialNumber")));
    assertEquals(xPhrase, decode(xTable.get("StdPowerSource.PowerSourceUPSId")));
  }

  private static String encode(String xText) {
    // Uses the default charset. The ASCII test values encode the same under any common one.
    return Base64.getEncoder().encodeToString(xText.getBytes());
  }

  private static String decode(Object xValue) {
    // The value is cast to String. A missing key gives null and then a NullPointerException.
    return new String(Base64.getDecoder().decode((String) xValue));
  }
}
