/*
 * Calls the helpers directly, without a wizard. IPUtils validates, flags reserved, compares and
 * trims dotted addresses, and OmahaInstallUtilities fixes target folders, JVM home paths,
 * backslashes, text in files and Windows version detection. CommandExecutor reports the exit codes
 * of external commands. The Windows test sets os.name and os.version for each case and restores
 * both in finally.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The IP rules, path and string helpers and external commands that the panels rest on. */
class HelpersTest {

  @TempDir
  Path theTempDir;

  private final IPUtils theIPUtils = new IPUtils();

  @Test
  void ipAddressesAreCheckedComparedAndCleaned() {
    for (String theGood : new String[] {"10.0.0.1", "255.255.255.255", "0.0.0.0", "010.001.000.100"})
      assertTrue(theIPUtils.isIPValid(theGood), theGood);
    // Null, empty, three or five octets, empty octets, octets out of range or negative, letters
    // and a trailing space all fail.
    for (String theBad : new String[] {null, "", "1.2.3", "1.2.3.4.5", ".1.2.3", "1.2.3.", "1..2.3", "1.2.3.256",
        "1.2.3.-1", "1.2.3.1000", "a.b.c.d", "1.2.3.4 "})
      assertFalse(theIPUtils.isIPValid(theBad), theBad);

    for (String theReserved : new String[] {"127.0.0.1", "127.000.000.001", "0.0.0.0", "255.255.255.255"})
      assertTrue(theIPUtils.isIPReserved(theReserved), theReserved);
    for (String theFree : new String[] {"127.0.0.2", "10.0.0.1", "255.255.255.0", "1.2.3", null})
      assertFalse(theIPUtils.isIPReserved(theFree), theFree);

    assertEquals("10.1.0.100", theIPUtils.removeLeadingZerosFromIP("010.001.000.100"));
    // A three-octet address comes back unchanged, not trimmed.
    assertEquals("1.02.3", theIPUtils.removeLeadingZerosFromIP("1.02.3"));
    assertTrue(theIPUtils.areIPsEqual("10.0.0.1", "010.000.000.001"));
    // Two nulls count as equal, but null and an address do not.
    assertTrue(theIPUtils.areIPsEqual(null, null));
    assertFalse(theIPUtils.areIPsEqual("10.0.0.1", "10.0.0.10"));
    assertFalse(theIPUtils.areIPsEqual("10.0.0.1", null));
    // The loopback address is excluded from the local addresses.
    assertFalse(theIPUtils.getLocalHostIPs().contains("127.0.0.1"));
  }

  @Test
  void pathsAndStringsAreRepaired() throws Exception {
    String theSeparator = File.separator;
    // A path without a volume prefix goes under SYS:, and one starting with the separator loses it
    // first; a VOL: prefix is kept.
    assertEquals("SYS:" + theSeparator + "apps" + theSeparator + "x", OmahaInstallUtilities.getTargetDir("apps" + theSeparator + "x"));
    assertEquals("SYS:" + theSeparator + "apps", OmahaInstallUtilities.getTargetDir(theSeparator + "apps"));
    assertEquals("VOL:" + theSeparator + "x", OmahaInstallUtilities.getTargetDir("VOL:" + theSeparator + "x"));

    // A trailing bin, bin/ or bin/.. is stripped, and a leading double slash becomes one.
    assertEquals("/usr/java", OmahaInstallUtilities.repairJVMHomeDir("/usr/java/bin/.."));
    assertEquals("/usr/java", OmahaInstallUtilities.repairJVMHomeDir("/usr/java/bin/"));
    assertEquals("/opt/jdk", OmahaInstallUtilities.repairJVMHomeDir("//opt/jdk/bin"));
    assertEquals("/opt/jdk", OmahaInstallUtilities.repairJVMHomeDir("/opt/jdk"));

    // Each backslash becomes two: the Java literals show one backslash per separator in the input
    // and two in the result.
    assertEquals("C:\\\\Program Files\\\\agent", OmahaInstallUtilities.doubleSlashes("C:\\Program Files\\agent"));
    assertEquals("no slashes", OmahaInstallUtilities.doubleSlashes("no slashes"));

    // replaceString works through a file named "temp" in the working directory.
    Path theFile = Files.writeString(theTempDir.resolve("agent.sh"), "A=GSUB-GSUB\nkeep\nB=xGSUBx\n");
    // The count is 3: two replacements on the first line and one on the third, while the middle
    // line is copied unchanged.
    assertEquals(3, OmahaInstallUtilities.replaceString(theFile.toString(), "GSUB", "/opt/a b"));
    assertEquals(List.of("A=/opt/a b-/opt/a b", "keep", "B=x/opt/a bx"), Files.readAllLines(theFile));
    // The working file named temp is gone afterwards.
    assertFalse(new File("temp").exists());
    // A replacement that holds the searched text is not searched again.
    Path theScript = Files.writeString(theTempDir.resolve("java.sh"), "JAVA -version\n");
    // Run under a timeout because the replacement holds JAVA itself; one replacement is counted
    // and the run ends.
    assertEquals(1, assertTimeoutPreemptively(Duration.ofSeconds(10),
        () -> OmahaInstallUtilities.replaceString(theScript.toString(), "JAVA", "/opt/JAVA/bin/java")));
    assertEquals(List.of("/opt/JAVA/bin/java -version"), Files.readAllLines(theScript));
    // A missing file gives 0 replacements rather than an exception.
    assertEquals(0, OmahaInstallUtilities.replaceString(theTempDir.resolve("missing").toString(), "a", "b"));
  }

  @Test
  void windowsVersionsAreToldApart() {
    String theName = System.getProperty("os.name");
    String theVersion = System.getProperty("os.version");
    try {
      // name, version: expected isWindows95, isWindows98, isWindowsNT, isWindows2000
      String[][] theCases = {{"Windows 95", "4.0", "1000"}, {"Windows 95", "4.10", "0100"},
          {"Windows 98", "4.10", "0100"}, {"Windows NT", "4.0", "0010"}, {"Windows NT", "5.0", "0001"},
          {"Windows 2000", "5.0", "0001"}, {"Windows 10", "10.0", "0000"}, {"Linux", "6.1", "0000"}};
      for (String[] theCase : theCases) {
        System.setProperty("os.name", theCase[0]);
        System.setProperty("os.version", theCase[1]);
        // Each flag becomes one character, giving a four-character string in the column order
        // above; for example, Windows NT at 5.0 gives 0001 and Windows 95 at 4.10 gives 0100.
        String theFound = "" + bit(OmahaInstallUtilities.isWindows95()) + bit(OmahaInstallUtilities.isWindows98())
            + bit(OmahaInstallUtilities.isWindowsNT()) + bit(OmahaInstallUtilities.isWindows2000());
        assertEquals(theCase[2], theFound, theCase[0] + " " + theCase[1]);
      }
    }
    finally {
      System.setProperty("os.name", theName);
      System.setProperty("os.version", theVersion);
    }
  }

  @Test
  void commandsReportTheirExitCode() throws Exception {
    Path theScript = Files.writeString(theTempDir.resolve("exit3.sh"), "#!/bin/sh\necho done\nexit 3\n");
    theScript.toFile().setExecutable(true);
    // The script's exit status 3 is passed back, and true and false give 0 and 1.
    assertEquals(3, CommandExecutor.Execute(theScript.toString()));
    assertEquals(0, CommandExecutor.Execute("true"));
    assertEquals(1, CommandExecutor.Execute("false"));
    // A missing command and null both give -1 instead of throwing.
    assertEquals(-1, CommandExecutor.Execute(theTempDir.resolve("missing").toString()));
    assertEquals(-1, CommandExecutor.Execute(null));
  }

  private static char bit(boolean value) {
    return value ? '1' : '0';
  }
}
