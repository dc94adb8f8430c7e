// Stand-in for the JExpress runtime's uninstall recorder: collects uninstall steps as
// tab-separated lines of the JExpress uninstall manifest (<appDir>/JExpress/uninstall).
package com.valbeza.JExpress.Installer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CustomUninstaller {

  private final List<String> theSteps = new ArrayList<>();

  public void deleteSubkeyEntry(String key, String name) {
    theSteps.add("delregvalue\t" + key + "\t" + name);
  }

  public void runThirdPartyApp(String path, String[] args) {
    theSteps.add("runapp\t" + path + (args == null ? "" : "\t" + String.join("\t", args)));
  }

  public void deleteWindowsMenuItem(String folder, String item, String scope) {
    theSteps.add("delmenu\t" + folder + "\t" + item + "\t" + scope);
  }

  public void deleteDirIfEmpty(String path) {
    theSteps.add("deldirifempty\t" + path);
  }

  public void deleteDirTree(String path) {
    theSteps.add("deltree\t" + path);
  }

  /** Writes the steps at the top of the manifest. */
  public void prepend(String appDir) throws Exception {
    write(appDir, true);
  }

  /** Writes the steps at the end of the manifest. */
  public void append(String appDir) throws Exception {
    write(appDir, false);
  }

  /** The uninstall manifest of the application directory. */
  static File getManifest(String appDir) {
    return new File(new File(appDir, "JExpress"), "uninstall");
  }

  private void write(String appDir, boolean atTop) throws Exception {
    File theManifest = getManifest(appDir);
    theManifest.getParentFile().mkdirs();
    List<String> theLines = new ArrayList<>(theManifest.exists() ? Files.readAllLines(theManifest.toPath()) : List.of());
    theLines.addAll(atTop ? 0 : theLines.size(), theSteps);
    Files.write(theManifest.toPath(), theLines);
  }
}
