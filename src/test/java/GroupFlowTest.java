import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valbeza.JExpress.Installer.Installer;
import com.valbeza.util.PropertyList;

import java.awt.event.ActionEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The install type, group count, redundant mode per group, loop-back. */
class GroupFlowTest {

  @TempDir
  Path theTempDir;

  @AfterEach
  void tearDown() {
    Wizard.reset();
  }

  @Test
  void typicalJumpsToTheCardPanelWithoutRedundancy() throws Exception {
    Installer theRunner = typePanelShown();
    choose(theRunner, "Typical");

    assertEquals("OmahaDefaultPanel", theRunner.getCurrentPanel().getName());
    assertTrue(OmahaResources.isTypical);
    for (int i = 1; i <= 3; i++)
      assertEquals(List.of("no", "no", "no"), new ArrayList<>(flags(theRunner.getPropertyList(), i).values()));
  }

  @Test
  void customWithTwoGroupsAsksTheModeOfEachGroup() throws Exception {
    Installer theRunner = typePanelShown();
    PropertyList theProperties = theRunner.getPropertyList();
    choose(theRunner, "Custom");
    assertEquals("OmahaInstallGroupPanel", theRunner.getCurrentPanel().getName());
    ((OmahaInstallGroupPanel) theRunner.getCurrentPanel()).group2.setSelected(true);
    assertTrue(theRunner.next());

    // Group 1: normal install, one card, then the local address, the credentials and the check.
    OmahaRedundantSilconPanel theModePanel = (OmahaRedundantSilconPanel) theRunner.getCurrentPanel();
    assertEquals("2", theProperties.getProperty("installGroupCount"));
    assertTrue(theModePanel.title.getText().endsWith("1):"), theModePanel.title.getText());
    assertTrue(theRunner.next());
    assertEquals("OmahaDefaultPanel", theRunner.getCurrentPanel().getName());
    ((OmahaDefaultPanel) theRunner.getCurrentPanel()).cardIP.setText("127.0.0.2");
    // The registration itself is tested by RegistrationTest; here it is skipped so that the loop-back follows at once.
    ((OmahaRegisterAdapterPanel) theRunner.getPanel("OmahaRegisterAdapterPanel")).skipRegistration = true;
    Wizard.nextUntil(theRunner, "OmahaSecurityPanel");
    assertTrue(theRunner.next());

    // The loop-back panel sends the wizard back to the mode panel for group 2.
    Wizard.awaitProperty(theRunner, "groupCurrentlyBeingInstalled", "2");
    Wizard.awaitNext(theRunner, 5);
    assertEquals(theModePanel, theRunner.getCurrentPanel());
    assertTrue(theModePanel.title.getText().endsWith("2):"), theModePanel.title.getText());
    assertEquals(List.of("no", "no", "no"), new ArrayList<>(flags(theProperties, 1).values()));

    mode(theModePanel, 1).setSelected(true);
    assertTrue(theRunner.next());
    assertEquals("OmahaMultipleWebCardPanel", theRunner.getCurrentPanel().getName());
    assertEquals(List.of(), chosen(theProperties, 1));
    assertEquals(1, chosen(theProperties, 2).size());
    assertEquals(3, flags(theProperties, 2).size());
  }

  @Test
  void eachModeButtonSetsOnlyItsOwnFlag() throws Exception {
    Installer theRunner = typePanelShown();
    choose(theRunner, "Custom");
    assertTrue(theRunner.next());
    OmahaRedundantSilconPanel theModePanel = (OmahaRedundantSilconPanel) theRunner.getCurrentPanel();
    Set<String> theFlags = new HashSet<>();
    for (int i = 1; i <= 3; i++) {
      // Back from the card list to the mode panel: a new choice clears the earlier one.
      mode(theModePanel, i).setSelected(true);
      assertTrue(theRunner.next());
      assertEquals(1, chosen(theRunner.getPropertyList(), 1).size());
      theFlags.addAll(chosen(theRunner.getPropertyList(), 1));
      theRunner.previous();
      assertEquals(theModePanel, theRunner.getCurrentPanel());
    }
    assertEquals(3, theFlags.size());
  }

  private Installer typePanelShown() throws Exception {
    Installer theRunner = Wizard.start("unix", null, theTempDir);
    Wizard.nextUntil(theRunner, "OmahaInstallTypePanel");
    return theRunner;
  }

  private static void choose(Installer runner, String command) {
    ((OmahaInstallTypePanel) runner.getCurrentPanel())
        .actionPerformed(new ActionEvent(runner.getCurrentPanel(), 0, command));
  }

  /** The mode buttons in their order: normal, then the three redundant modes. */
  private static AbstractButton mode(OmahaRedundantSilconPanel panel, int index) {
    return Collections.list(panel.installType.getElements()).get(index);
  }

  /** The group's redundant mode flags (groupNRedundant...), by key. */
  private static Map<String, String> flags(PropertyList properties, int group) {
    Map<String, String> theFlags = new TreeMap<>();
    for (String theKey : properties.stringPropertyNames())
      if (theKey.startsWith("group" + group + "Redundant"))
        theFlags.put(theKey, properties.getProperty(theKey));
    return theFlags;
  }

  /** The keys of the group's flags that are set to yes. */
  private static List<String> chosen(PropertyList properties, int group) {
    List<String> theKeys = new ArrayList<>();
    flags(properties, group).forEach((theKey, theValue) -> { if (theValue.equals("yes")) theKeys.add(theKey); });
    return theKeys;
  }
}
