/*
 * Runs the wizard with a fileGroupsTypes setting up to the install type chooser. It checks the
 * chooser's radio buttons, its labels and the stored installType, both when a type is picked and
 * on a silent run. collect walks the panel's component tree for buttons and label texts.
 * silentChoice adds silentInstall=true to the settings and reads what the chooser stored.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valbeza.JExpress.Installer.Installer;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Choosing one install type from the configured types. */
class InstallTypeChooserTest {

  /**
   * Types are separated by semicolons, each a name with an optional description after an equals
   * sign; the space before Agent is trimmed, and Docs has no description.
   */
  private static final String kTypes = "fileGroupsTypes=Full=Agent and documents; Agent=The agent only;Docs";

  @TempDir
  Path theTempDir;

  @AfterEach
  void tearDown() {
    Wizard.reset();
  }

  @Test
  void theConfiguredTypesAreOfferedAndTheSelectedOneIsStored() throws Exception {
    Installer theRunner = Wizard.start("unix", null, theTempDir, kTypes);
    Wizard.nextUntil(theRunner, "InstallTypesPanel");
    List<JRadioButton> theButtons = new ArrayList<>();
    List<String> theLabels = new ArrayList<>();
    collect(theRunner.getCurrentPanel(), theButtons, theLabels);

    assertEquals(List.of("Full", "Agent", "Docs"), theButtons.stream().map(JRadioButton::getText).toList());
    assertTrue(theLabels.containsAll(List.of("Agent and documents", "The agent only")), theLabels.toString());
    // The first type is selected when the panel opens.
    assertTrue(theButtons.get(0).isSelected());

    theButtons.get(1).setSelected(true);
    assertTrue(theRunner.next());
    // The button's text, not its description, is stored as installType.
    assertEquals("Agent", theRunner.getPropertyList().getProperty("installType"));
    assertEquals("OmahaInstallTypePanel", theRunner.getCurrentPanel().getName());
  }

  @Test
  void silentInstallKeepsAPresetTypeOrTakesTheFirst() throws Exception {
    // The silent run is shown the chooser directly: the earlier panels' silent paths are tested by StartTest.
    assertEquals("Docs", silentChoice(kTypes, "installType=Docs"));
    // With nothing preset, the first configured type, Full, is stored.
    assertEquals("Full", silentChoice(kTypes));
    // A list of blanks offers no type, so installType stays unset and multipleFileGroups reads
    // false although it was preset to true.
    assertEquals("false", silentChoice("fileGroupsTypes= ; ", "multipleFileGroups=true"));
  }

  /** The stored type (or, when nothing could be chosen, the multiple file groups flag). */
  private String silentChoice(String... keyValues) throws Exception {
    List<String> theSettings = new ArrayList<>(List.of(keyValues));
    theSettings.add("silentInstall=true");
    Installer theRunner = Wizard.start("unix", null, theTempDir, theSettings.toArray(new String[0]));
    // On a silent run the chooser does not wait, and the wizard is already on the next panel.
    theRunner.showPanel("InstallTypesPanel");
    assertEquals("OmahaInstallTypePanel", theRunner.getCurrentPanel().getName());
    return theRunner.getPropertyList().getProperty("installType",
        theRunner.getPropertyList().getProperty("multipleFileGroups"));
  }

  private static void collect(Container container, List<JRadioButton> buttons, List<String> labels) {
    for (Component theChild : container.getComponents()) {
      if (theChild instanceof JRadioButton)
        buttons.add((JRadioButton) theChild);
      else if (theChild instanceof JLabel)
        labels.add(((JLabel) theChild).getText());
      // Every container is searched, buttons and labels included, so controls inside nested panels
      // are found.
      if (theChild instanceof Container)
        collect((Container) theChild, buttons, labels);
    }
  }
}
