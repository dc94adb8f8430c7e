/*
 * Drives the wizard through Custom to group 1's multi-card panel and checks how its Add and Remove
 * commands fill ipListVector, which addresses they refuse and with which message, and how many
 * cards each redundant mode allows. It also checks which per-group properties Next saves, and the
 * last test does the same for the single-card panel reached through Typical. Each test builds a
 * fresh Installer in the temporary folder, types into the panel's fields and fires ActionEvents by
 * command name, as a click would. tearDown resets Wizard after every test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valbeza.JExpress.Installer.Installer;
import com.valbeza.util.PropertyList;

import java.awt.event.ActionEvent;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The card addresses of a redundant group, and one card's address and port. */
class CardAddressTest {

  /**
   * JUnit makes a new folder for each test, and every Installer here is started in it.
   */
  @TempDir
  Path theTempDir;

  @AfterEach
  void tearDown() {
    // Runs after every test, passing or failing, so a failed assertion cannot leave wizard state
    // behind for the next test.
    Wizard.reset();
  }

  @Test
  void redundantGroupSavesItsCardList() throws Exception {
    // Mode button 1 is the first redundant mode, the one that allows up to nine cards.
    Installer theRunner = cardListShown(1);
    OmahaMultipleWebCardPanel thePanel = (OmahaMultipleWebCardPanel) theRunner.getCurrentPanel();
    add(thePanel, "127.0.0.2", "127.0.0.3", "127.0.0.4");
    thePanel.ipList.setSelectedIndex(1);
    thePanel.actionPerformed(new ActionEvent(thePanel, 0, "Remove"));
    thePanel.cardPort.setText("8080");
    // Next returns true only once the panel accepts its entries, and only then are the list, port
    // and HTTPS port written under the group1 keys.
    assertTrue(theRunner.next());

    PropertyList theProperties = theRunner.getPropertyList();
    assertEquals("127.0.0.2,127.0.0.4", theProperties.getProperty("group1MultipleCardIPs"));
    assertEquals("8080", theProperties.getProperty("group1CardPort"));
    // The HTTPS port is never typed on the panel; it is the per-group value from OmahaResources.
    assertEquals(OmahaResources.getGroupHttpsPort(1), theProperties.getProperty("group1HttpsPort"));
  }

  @Test
  void addressFieldAndAddButtonLieInTheirOwnCells() throws Exception {
    OmahaMultipleWebCardPanel thePanel = (OmahaMultipleWebCardPanel) cardListShown(1).getCurrentPanel();
    // Giving the panel a size and a peer before validate makes the layout assign real bounds;
    // without a peer validate lays nothing out, every bound stays empty and the intersection check
    // would pass for no reason.
    thePanel.setSize(thePanel.getPreferredSize());
    thePanel.addNotify();
    thePanel.validate();
    assertFalse(thePanel.cardIP.getBounds().intersects(thePanel.addButton.getBounds()));
  }

  @Test
  void addRefusesPastTheLimitAndBadAddresses() throws Exception {
    // Mode button 2 is the second redundant mode, which allows three cards.
    OmahaMultipleWebCardPanel thePanel = (OmahaMultipleWebCardPanel) cardListShown(2).getCurrentPanel();
    // The fourth Add is refused with NoMoreThan3, and the first three stay in ipListVector in the
    // order they were entered.
    assertEquals(OmahaResources.NoMoreThan3, Wizard.errorsOf(() -> add(thePanel, "10.0.0.1", "10.0.0.2", "10.0.0.3", "10.0.0.4")));
    assertEquals(List.of("10.0.0.1", "10.0.0.2", "10.0.0.3"), thePanel.ipListVector);

    // Cleared directly, so the address checks below start from an empty list and the limit cannot
    // get in the way.
    thePanel.ipListVector.clear();
    assertEquals(OmahaResources.MustEnterIP, Wizard.errorsOf(() -> add(thePanel, "")));
    // Covers a three-octet address, an octet above 255, a letter, and the loopback, all-zero and
    // broadcast addresses, each refused with the same message.
    for (String theBad : new String[] {"10.0.0", "10.0.0.256", "10.0.a.1", "127.0.0.1", "0.0.0.0", "255.255.255.255"})
      assertEquals(OmahaResources.MustEnterValidIP, Wizard.errorsOf(() -> add(thePanel, theBad)), theBad);
    // The same address twice in one group is dropped without a message.
    assertEquals("", Wizard.errorsOf(() -> add(thePanel, "10.0.0.1", "10.0.0.1")));
    // Only the first of the two equal Adds is kept.
    assertEquals(List.of("10.0.0.1"), thePanel.ipListVector);
  }

  @Test
  void theFirstRedundantModeTakesNineCards() throws Exception {
    OmahaMultipleWebCardPanel thePanel = (OmahaMultipleWebCardPanel) cardListShown(1).getCurrentPanel();
    for (int i = 1; i <= 9; i++)
      add(thePanel, "10.0.0." + i);
    assertEquals(OmahaResources.NoMoreThan9, Wizard.errorsOf(() -> add(thePanel, "10.0.0.10")));
    assertEquals(9, thePanel.ipListVector.size());
  }

  @Test
  void aRedundantGroupNeedsTwoCards() throws Exception {
    // Mode button 3 is the third redundant mode.
    Installer theRunner = cardListShown(3);
    OmahaMultipleWebCardPanel thePanel = (OmahaMultipleWebCardPanel) theRunner.getCurrentPanel();
    // With an empty list Next stays put and reports MustEnterIP; with one card it reports
    // MoreThan1, so a redundant group needs at least two cards.
    assertEquals(OmahaResources.MustEnterIP, Wizard.errorsOf(() -> assertFalse(theRunner.next())));
    add(thePanel, "10.0.0.1");
    assertEquals(OmahaResources.MoreThan1, Wizard.errorsOf(() -> assertFalse(theRunner.next())));
    // A refused Next leaves the same panel instance current.
    assertEquals(thePanel, theRunner.getCurrentPanel());
    add(thePanel, "10.0.0.2");
    assertTrue(theRunner.next());
  }

  @Test
  void addRefusesTheCardsOfEarlierGroups() throws Exception {
    Installer theRunner = cardListShown(1);
    PropertyList theProperties = theRunner.getPropertyList();
    OmahaMultipleWebCardPanel thePanel = (OmahaMultipleWebCardPanel) theRunner.getCurrentPanel();
    // Group 1 is the redundant one on this panel, with a list; group 2 has one card; group 3 is
    // being entered.
    theProperties.setProperty("group1MultipleCardIPs", "10.0.0.2,10.0.0.3");
    theProperties.setProperty("group2CardIP", "10.0.0.1");
    // With group 3 current, both the group 1 list and the group 2 single card count as cards of
    // earlier groups.
    theProperties.setProperty("groupCurrentlyBeingInstalled", "3");
    for (String theUsed : new String[] {"10.0.0.1", "010.000.000.001", "10.0.0.3"})
      assertEquals(OmahaResources.IPAlreadyUsed, Wizard.errorsOf(() -> add(thePanel, theUsed)), theUsed);
    // An unused address is accepted and becomes the only entry.
    add(thePanel, "10.0.0.4");
    assertEquals(List.of("10.0.0.4"), thePanel.ipListVector);
  }

  @Test
  void cardPanelChecksTheAddressAndSavesItPerGroup() throws Exception {
    // Typical leads straight to the single-card panel, OmahaDefaultPanel, with no group-count or
    // mode panel in between.
    Installer theRunner = Wizard.start("unix", null, theTempDir);
    Wizard.nextUntil(theRunner, "OmahaInstallTypePanel");
    OmahaInstallTypePanel theTypePanel = (OmahaInstallTypePanel) theRunner.getCurrentPanel();
    theTypePanel.actionPerformed(new ActionEvent(theTypePanel, 0, "Typical"));
    OmahaDefaultPanel thePanel = (OmahaDefaultPanel) theRunner.getCurrentPanel();
    PropertyList theProperties = theRunner.getPropertyList();

    // Each refusal keeps the wizard on the panel, so the same instance is reused for every bad
    // address.
    assertEquals(OmahaResources.MustEnterIP, refusal(theRunner, thePanel, ""));
    for (String theBad : new String[] {"10.0.0", "10.0.0.300", "10.0.0.1.", "127.0.0.1", "0.0.0.0"})
      assertEquals(OmahaResources.MustEnterValidIP, refusal(theRunner, thePanel, theBad), theBad);
    thePanel.cardIP.setText("10.0.0.1");
    thePanel.cardPort.setText("8080");
    assertTrue(theRunner.next());
    assertEquals("10.0.0.1", theProperties.getProperty("group1CardIP"));
    assertEquals("8080", theProperties.getProperty("group1CardPort"));
    assertEquals(OmahaResources.getGroupHttpsPort(1), theProperties.getProperty("group1HttpsPort"));

    // Group 2 may not take group 1's card, in any spelling.
    theProperties.setProperty("groupCurrentlyBeingInstalled", "2");
    // Once the current group is switched to 2, showing the same panel again makes it save under
    // group2 keys.
    theRunner.showPanel("OmahaDefaultPanel");
    assertEquals(thePanel, theRunner.getCurrentPanel());
    assertEquals(OmahaResources.IPAlreadyUsed, refusal(theRunner, thePanel, "10.0.0.01"));
    thePanel.cardIP.setText("10.0.0.2");
    assertTrue(theRunner.next());
    assertEquals("10.0.0.2", theProperties.getProperty("group2CardIP"));
    assertEquals(OmahaResources.getGroupHttpsPort(2), theProperties.getProperty("group2HttpsPort"));
    // Saving group 2 leaves group 1's entry as it was.
    assertEquals("10.0.0.1", theProperties.getProperty("group1CardIP"));
  }

  /** The card list of group 1 after Custom, one group and the given mode button (1 to 3: the redundant modes). */
  private Installer cardListShown(int modeButton) throws Exception {
    Installer theRunner = Wizard.start("unix", null, theTempDir);
    Wizard.nextUntil(theRunner, "OmahaInstallTypePanel");
    OmahaInstallTypePanel theTypePanel = (OmahaInstallTypePanel) theRunner.getCurrentPanel();
    // Custom does not move on by itself; the Next after it passes the group-count panel, which is
    // left at its default.
    theTypePanel.actionPerformed(new ActionEvent(theTypePanel, 0, "Custom"));
    assertTrue(theRunner.next());
    OmahaRedundantSilconPanel theModePanel = (OmahaRedundantSilconPanel) theRunner.getCurrentPanel();
    // getElements yields the buttons in the order they were added, with index 0 the normal mode,
    // so 1 to 3 pick the redundant modes; selecting one unselects the others in the ButtonGroup.
    Collections.list(theModePanel.installType.getElements()).get(modeButton).setSelected(true);
    assertTrue(theRunner.next());
    // Confirms that the chosen mode led to the multi-card panel before callers cast to it.
    assertEquals("OmahaMultipleWebCardPanel", theRunner.getCurrentPanel().getName());
    return theRunner;
  }

  private static void add(OmahaMultipleWebCardPanel panel, String... addresses) {
    for (String theAddress : addresses) {
      panel.cardIP.setText(theAddress);
      // Each address goes through the same field and Add command a user would use, so the panel's
      // own checks run; a refused address leaves the list unchanged and the loop goes on with the
      // next one.
      panel.actionPerformed(new ActionEvent(panel, 0, "Add"));
    }
  }

  private static String refusal(Installer runner, OmahaDefaultPanel panel, String address) {
    panel.cardIP.setText(address);
    // Next must fail for the address to count as refused; the returned text is the message that
    // was reported.
    return Wizard.errorsOf(() -> assertFalse(runner.next()));
  }
}
