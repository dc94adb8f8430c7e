/*
 * Tests the steps that run after the files are copied, on each platform. On Windows these are the
 * launchers, one registry service per group, the start menu and the uninstall manifest. On Unix
 * they are script permissions and paths, extra uninstall steps, stop commands placed before the
 * uninstall script, and a single inittab entry. On NetWare they are the Autoexec.ncf edits,
 * including the failure when that file is absent. The last case checks that the JVM archive is
 * rebuilt only on Windows. Results are read back from the temporary folder, and NetWare runs in a
 * child JVM whose working directory holds its relative "SYS:" paths.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valbeza.JExpress.Installer.Installer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The Windows, Unix and NetWare post-install, the JVM archive. */
class PostInstallTest {

  /**
   * A fresh folder per test. It serves as the install root, the home folder and the registry
   * store.
   */
  @TempDir
  Path theDir;

  @AfterEach
  void tearDown() {
    Wizard.reset();
  }

  @Test
  void windowsPostInstallFillsLaunchersRegistryMenuAndUninstallSteps() throws Exception {
    // Two groups, each with a loopback card, so two of everything per group should appear.
    Installer theRunner = Wizard.start("windows", "Windows 10", theDir, "installGroupCount=2",
        "group1CardIP=127.0.0.2", "group1CardPort=80", "group2CardIP=127.0.0.3", "group2CardPort=80",
        "hostIP=127.0.0.1");
    // Showing the install panel runs the copy and the post-install steps. Reaching FinishPanel
    // means none of them stopped the wizard.
    theRunner.showPanel("InstallPanel");
    assertEquals("FinishPanel", theRunner.getCurrentPanel().getName());

    Path theApp = theDir.resolve("app");
    // gui.cmd opens the group's HTTPS port and gui.std opens its HTTP port, both taken from the
    // resource methods for group 1.
    assertTrue(lines(theApp.resolve("group1/gui.cmd")).get(0).matches("start https://.+:" + OmahaResources.getGroupHttpsPort(1)));
    assertTrue(lines(theApp.resolve("group1/gui.std")).get(0).matches("start http://.+:" + OmahaResources.getGroupHttpPort(1)));

    // The keys end with a tab and the value name, which the filters in valuesOf match.
    Properties theRegistry = Wizard.readRegistry(theDir);
    assertEquals(List.of(OmahaResources.PCNSVersion), valuesOf(theRegistry, "\tVersion"));
    assertEquals(List.of(theApp.toString()), valuesOf(theRegistry, "\tImagePath"));
    // One service per group: its parameters name the group's folder.
    assertEquals(List.of(theApp + "/group1", theApp + "/group2"), valuesOf(theRegistry, "\\Parameters\tAppDirectory"));
    // Both group services get the same type value.
    assertEquals(List.of("272", "272"), valuesOf(theRegistry, "\tType"));
    // Only two groups were set, so no folder is made for a third.
    assertFalse(Files.exists(theApp.resolve("group3")));

    File theMenu = theDir.resolve("home/JExpress/Start Menu/" + theRunner.getPropertyList().getProperty("packageName")).toFile();
    // The menu folder, named after the package, holds exactly two entries.
    assertEquals(2, theMenu.list().length);

    List<String> theSteps = lines(theApp.resolve("JExpress/uninstall"));
    // Every [$AppDir] placeholder has been replaced with the real folder.
    assertFalse(String.join("\n", theSteps).contains("[$AppDir]"));
    assertTrue(theSteps.contains("delfile\t" + theApp + "/group1/silentInstall.ini"));
    // Group 2 is removed by running a program in its folder with "-remove".
    assertTrue(theSteps.stream().anyMatch(s -> s.startsWith("runapp\t" + theApp + "/group2/") && s.endsWith("\t-remove")));
    assertTrue(theSteps.contains("deltree\t" + theApp + "/group2"));
    assertTrue(theSteps.contains("delmanifest\t" + theApp + "/JExpress/uninstall"));
  }

  @Test
  void unixPostInstallMakesTheScriptsAndStopsAtTheSystemFolder() throws Exception {
    // The test relies on the copy into /etc/rc.d failing, so it cannot run where that folder
    // exists.
    Assumptions.assumeFalse(new File("/etc/rc.d").exists(), "this machine has /etc/rc.d");
    // A folder name with a space: the commands get it as one argument.
    Installer theRunner = Wizard.start("unix", "Linux", theDir, "group1CardIP=127.0.0.2", "group1CardPort=80",
        "applicationDirectory=" + theDir.resolve("agent dir"));
    // The install folder has a space in its name, which tests the quoting of each command.
    theRunner.showPanel("InstallPanel");
    assertEquals("FinishPanel", theRunner.getCurrentPanel().getName());

    Path theGroup1 = theDir.resolve("agent dir/group1");
    for (String theScript : List.of("bin/shutdown", "bin/notifier")) {
      // Owner has all rights and others only read. The ".sh" suffix is dropped from each script.
      assertEquals("rwxr--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(theGroup1.resolve(theScript))));
      assertFalse(Files.exists(theGroup1.resolve(theScript + ".sh")));
    }
    // The path is quoted, so the space stays inside a single shell word.
    assertTrue(lines(theGroup1.resolve(OmahaUnixPanel.startScript)).contains("INSTALL_PATH=\"" + theGroup1 + "\""));
    assertFalse(Files.exists(theGroup1.resolve("startup.sh")));
    assertEquals("/etc/rc.d/init.d/" + OmahaUnixPanel.startScript, OmahaUnixPanel.etcDirStartScript);
    // The copy into the system folder failed, so the later steps did not run.
    assertTrue(lines(theGroup1.resolve("silentInstall.ini")).contains("InstallDirectory=GSUB_INSTALL_PATH"));

    // The later steps, on the files of this install.
    List<String> theManifest = lines(theGroup1.resolve("JExpress/uninstall"));
    // Run by hand to do the steps the failed copy skipped.
    OmahaUnixPanel.setUninstall();
    List<String> theSteps = lines(theGroup1.resolve("JExpress/uninstall"));
    // Nine lines are added, and the manifest's last line stays last.
    assertEquals(theManifest.size() + 9, theSteps.size());
    assertEquals(theManifest.get(theManifest.size() - 1), theSteps.get(theSteps.size() - 1));
    assertTrue(theSteps.contains("delfile\t" + OmahaUnixPanel.etcDirStartScript));
    assertTrue(theSteps.contains("delfile\t" + theGroup1 + "/bin/shutdown"));

    // The stop commands go before every line of the uninstall script.
    Path theUninstall = theGroup1.resolve("uninstallPowerChutenetworkshutdown");
    // A marker line lets the check below see that the old content follows the added block.
    Files.writeString(theUninstall, "echo last step\n", StandardOpenOption.APPEND);
    List<String> theUninstallSteps = lines(theUninstall);
    ((OmahaUnixPanel)theRunner.getPanel("OmahaUnixPanel")).setupUninstallScript();
    // Exactly one file in the group folder holds the stop line: the uninstall script.
    List<Path> theScripts = filesHolding(theGroup1, OmahaUnixPanel.etcDirStartScript + " stop");
    assertEquals(List.of(theUninstall), theScripts);
    List<String> theScript = lines(theScripts.get(0));
    // The stop command is guarded by a readability test on a file in the group folder.
    assertTrue(theScript.get(0).startsWith("if [ -r \"" + theGroup1 + "/"));
    assertEquals(List.of("then", OmahaUnixPanel.etcDirStartScript + " stop", "fi"), theScript.subList(1, 4));
    // After the four-line guard the original lines follow unchanged, the marker included.
    assertEquals(theUninstallSteps, theScript.subList(4, theScript.size()));

    // AIX and HP-UX start it from inittab: one entry, marked with the start script's name.
    Path theInittab = theDir.resolve("inittab");
    // The old entry is recognised by the start script's name after '#'.
    Files.write(theInittab, List.of("id:3:initdefault:", "old:2:wait:run #" + OmahaUnixPanel.startScript));
    String theEntry = "new:2:wait:run start #" + OmahaUnixPanel.startScript;
    OmahaUnixPanel.appendInitTab(theInittab.toString(), theEntry);
    // Called twice. The first call swaps the old entry for the new one. The second finds it
    // already there and adds nothing.
    OmahaUnixPanel.appendInitTab(theInittab.toString(), theEntry);
    assertEquals(List.of("id:3:initdefault:", theEntry), lines(theInittab));
    // The backup is taken before each call. After the second call it holds the file as the first
    // call left it.
    assertEquals(List.of("id:3:initdefault:", theEntry), lines(theDir.resolve("inittab.old")));
  }

  @Test
  void netWarePostInstallCommentsOutTheOldStartLines() throws Exception {
    // "SYS:" is only a folder name here. The child works relative to it.
    Path theSystem = Files.createDirectories(theDir.resolve("SYS:/System"));
    Path theGroup1 = Files.createDirectories(theDir.resolve("SYS:/agent/group1"));
    Files.write(theSystem.resolve("Autoexec.ncf"), List.of("LOAD CONLOG"));
    // Twice, as a second install over the first: the first start line gets commented out.
    String theRun = netWareRun(theDir);
    assertTrue(theRun.startsWith("0 "), theRun);

    List<String> theAutoexec = lines(theSystem.resolve("Autoexec.ncf"));
    // The file's last line is the group's start line.
    String theStart = theAutoexec.get(theAutoexec.size() - 1);
    assertTrue(theStart.startsWith("SYS:/agent/group1/"), theStart);
    // Trace: the first run adds a line and a start line. The second comments out that start line
    // with '#', then adds the line and a new start line again.
    assertEquals(List.of("LOAD CONLOG", theAutoexec.get(1), "#" + theStart, theAutoexec.get(1), theStart), theAutoexec);
    // Beside it only the backup of the file as it was before, no temporary copy.
    List<Path> theBackups = filesHolding(theSystem, "LOAD CONLOG");
    theBackups.remove(theSystem.resolve("Autoexec.ncf"));
    assertEquals(1, theBackups.size());
    // The backup is the file as the first run left it, just before the second run.
    assertEquals(List.of("LOAD CONLOG", theAutoexec.get(1), theStart), lines(theBackups.get(0)));
    // Autoexec.ncf and one backup: no temporary copy is left.
    assertEquals(2, theSystem.toFile().list().length);
    List<Path> theNcf = filesHolding(theGroup1, "envset CWD=SYS:/agent/group1");
    assertEquals(1, theNcf.size());
    assertEquals("load java", lines(theNcf.get(0)).get(0));
    // "load java" appears once, even after two runs.
    assertEquals(1, Collections.frequency(lines(theNcf.get(0)), "load java"));

    // Without an Autoexec.ncf to edit, the install ends as failed and leaves the folder alone.
    Path theBare = theDir.resolve("bare");
    Files.createDirectories(theBare.resolve("SYS:/System"));
    Files.createDirectories(theBare.resolve("SYS:/agent/group1"));
    theRun = netWareRun(theBare);
    // Exit code 1: the run failed because there was no Autoexec.ncf.
    assertTrue(theRun.startsWith("1 "), theRun);
    // The system folder stays empty, with no backup and no new file.
    assertEquals(0, theBare.resolve("SYS:/System").toFile().list().length);
  }

  /** Runs NetWareRun in the folder, its working directory: "exit-code output". */
  private static String netWareRun(Path xDir) throws Exception {
    // The OS name is passed as jexpress.os.name, and the working directory is set to the folder,
    // so "SYS:/..." resolves inside it.
    Process theFork = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), "-Djexpress.os.name=NetWare 6.5", "-Djava.awt.headless=true",
        NetWareRun.class.getName(), xDir.toString()).directory(xDir.toFile()).redirectErrorStream(true).start();
    String theOutput = new String(theFork.getInputStream().readAllBytes());
    // Waits at most a minute. exitValue below is valid only once the process has ended.
    assertTrue(theFork.waitFor(60, TimeUnit.SECONDS));
    return theFork.exitValue() + " " + theOutput;
  }

  /** Runs the NetWare post-install in its own working directory (args[0]), twice. */
  static class NetWareRun {
    public static void main(String[] args) throws Exception {
      // Unlike start, this only builds the runner. The panel's step is called directly instead.
      Installer theRunner = Wizard.create("netware", "NetWare 6.5", Path.of(args[0]), "applicationDirectory=SYS:/agent");
      ((OmahaNetWarePanel)theRunner.getPanel("OmahaNetWarePanel")).installOnNetWare();
      ((OmahaNetWarePanel)theRunner.getPanel("OmahaNetWarePanel")).installOnNetWare();
    }
  }

  @ParameterizedTest
  @CsvSource({"Windows 10, true, true", "Windows 10, TRUE, true", "Windows 10, no, false", "Linux, true, false"})
  void jvmArchiveIsRegeneratedOnWindowsOnly(String xPlatform, String xInstalled, boolean xRun) throws Exception {
    // A fake java.exe records its arguments in the "args" file, so the test sees both that it ran
    // and how.
    Path theJava = Files.createDirectories(theDir.resolve("jvm/bin")).resolve("java.exe");
    Files.write(theJava, List.of("#!/bin/sh", "echo \"$@\" > " + theDir.resolve("args")));
    assertTrue(theJava.toFile().setExecutable(true));
    // Building the runner is enough to start the regeneration check.
    Wizard.create("windows", xPlatform, theDir, "nativeJvmInstalled=" + xInstalled, "nativeJvmHomeDir=" + theDir.resolve("jvm"));
    assertEquals(xRun, Files.exists(theDir.resolve("args")));
    if (xRun)
      assertEquals(List.of("-Xshare:dump"), lines(theDir.resolve("args")));
  }

  private static List<String> valuesOf(Properties xRegistry, String xNameEnd) {
    // Sorting the keys puts group 1's value before group 2's.
    return xRegistry.stringPropertyNames().stream().filter(k -> k.endsWith(xNameEnd)).sorted()
        .map(xRegistry::getProperty).collect(Collectors.toList());
  }

  private static List<Path> filesHolding(Path xFolder, String xLine) throws Exception {
    try (Stream<Path> theFiles = Files.list(xFolder)) {
      // Matches whole lines exactly. The try closes the directory stream that Files.list opens.
      return theFiles.filter(p -> Files.isRegularFile(p) && lines(p).contains(xLine)).collect(Collectors.toList());
    }
  }

  private static List<String> lines(Path xFile) {
    try {
      // ISO-8859-1 decodes any byte, so reading never fails on malformed input.
      return Files.readAllLines(xFile, StandardCharsets.ISO_8859_1);
    }
    catch (Exception e) {
      // Turns I/O errors into an unchecked failure, so this helper can be used inside lambdas.
      throw new AssertionError(e);
    }
  }
}
