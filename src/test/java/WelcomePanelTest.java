/*
 * Builds each edition's welcome panel by class name and checks two things. Every label must show
 * real text, not blank, not "null" and not a raw key from en.res. Activating the panel must record
 * its name as lastPanel. A separate test writes a group-2 configuration through OmahaResources and
 * reads back the ports stored in the serialized table.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valbeza.io.Log;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The welcome screen: each edition's welcome panel, and the resource ports that saving relies on. */
class WelcomePanelTest {

  @TempDir
  Path theTempDir;

  @ParameterizedTest
  @ValueSource(strings = {"PCNSWelcomePanel", "MacWelcomePanel", "HyperVWelcomePanel", "NetwareWelcomePanel"})
  void welcomePanelShowsResourceTextAndRecordsItself(String xPanelName) throws Exception {
    PropertyList theProperties = new PropertyList();
    Log theLog = new Log(theTempDir.toString(), "install");
    // Each named class must be in the default package and have a public constructor taking a
    // PropertyList and a Log.
    WizardPanel thePanel = (WizardPanel) Class.forName(xPanelName)
        .getConstructor(PropertyList.class, Log.class).newInstance(theProperties, theLog);

    // The keys of en.res, read as UTF-8 properties, serve to spot a label that shows a key instead
    // of its text.
    Properties theKeys = new Properties();
    try (Reader theReader = new InputStreamReader(
        WelcomePanelTest.class.getResourceAsStream("/en.res"), StandardCharsets.UTF_8)) {
      theKeys.load(theReader);
    }
    List<JLabel> theLabels = new ArrayList<>();
    collectLabels(thePanel, theLabels);
    // Exactly seven labels are expected, counted at any depth of nesting.
    assertEquals(7, theLabels.size());
    for (JLabel theLabel : theLabels) {
      String theText = theLabel.getText();
      assertTrue(theText != null && !theText.isBlank(), xPanelName + ": empty label");
      // Catches text built by concatenating a resource that was never loaded.
      assertFalse(theText.contains("null"), xPanelName + ": " + theText);
      // Each space-separated word is checked, so a label such as "Welcome SomeKey" fails when
      // SomeKey is a key in en.res.
      for (String theWord : theText.split(" "))
        assertFalse(theKeys.containsKey(theWord), xPanelName + " shows the key " + theWord);
    }

    thePanel.setActive(true);
    assertEquals(xPanelName, theProperties.getProperty("lastPanel"));
  }

  @Test
  void writeConfigFileWritesTheGroupTwoPorts() throws Exception {
    // This class has no tearDown reset, so the resources are loaded and every field
    // writeConfigFile reads is set explicitly.
    OmahaResources.LoadResourceFile();
    OmahaResources.CardIPFieldValue = "10.0.0.5";
    OmahaResources.RedundantSilcons = "no";
    OmahaResources.RedundantSmartUPS = "no";
    OmahaResources.RedundantSymmetra = "no";
    OmahaResources.LocalSubnetMaskValue = null;

    // With group 2, the file is written directly into the given directory as m11.cfg.
    OmahaResources.writeConfigFile(theTempDir + File.separator, 2);

    Hashtable theTable = Wizard.readConfig(theTempDir.resolve("m11.cfg"));
    // The table holds Integer objects; the int literal is boxed, so Integer.equals decides the
    // comparison.
    assertEquals(3053, theTable.get("StdPowerSource.EventReceiverPort"));
    assertEquals(3053, theTable.get("WebServer.HTTPPortNumber"));
    assertEquals(6548, theTable.get("WebServer.HTTPSPortNumber"));
  }

  private static void collectLabels(Container xContainer, List<JLabel> xLabels) {
    // JLabel is itself a Container, so the recursion also descends into labels; labels nested in
    // inner panels are collected too.
    for (Component theChild : xContainer.getComponents()) {
      if (theChild instanceof JLabel)
        xLabels.add((JLabel) theChild);
      if (theChild instanceof Container)
        collectLabels((Container) theChild, xLabels);
    }
  }
}
