import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valbeza.JExpress.Installer.Installer;
import com.valbeza.util.PropertyList;

import java.awt.event.ActionEvent;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The card credentials per group, and the check of the entries. */
class CheckPanelTest {

  @TempDir
  Path theTempDir;

  @AfterEach
  void tearDown() {
    Wizard.reset();
  }

  @Test
  void credentialsAreStoredUnderTheCurrentGroup() throws Exception {
    Installer theRunner = securityPanelShown();
    PropertyList theProperties = theRunner.getPropertyList();
    // The loop-back panel sets this for each further group (see GroupFlowTest).
    theProperties.setProperty("groupCurrentlyBeingInstalled", "2");
    enter(theRunner, "operator", "secret", "a phrase of twenty");
    // Only the stored properties are checked, so this Next's result is not asserted.
    theRunner.next();

    assertEquals("operator", theProperties.getProperty("group2Username"));
    assertEquals("secret", theProperties.getProperty("group2Password"));
    assertEquals("a phrase of twenty", theProperties.getProperty("group2MD5phrase"));
    // Nothing is written under group 1's keys, although the wizard began with group 1.
    assertNull(theProperties.getProperty("group1Username"));
  }

  @Test
  void completeEntriesGoOnToTheRegistration() throws Exception {
    Installer theRunner = securityPanelShown();
    PropertyList theProperties = theRunner.getPropertyList();
    // Two groups, so that after the registration (skipped here) the wizard loops back
    // instead of installing.
    theProperties.setProperty("installGroupCount", "2");
    ((OmahaRegisterAdapterPanel) theRunner.getPanel("OmahaRegisterAdapterPanel")).skipRegistration = true;
    // Fifteen characters is the shortest phrase accepted; fourteen is refused below.
    enter(theRunner, "operator", "secret", "p".repeat(15));
    assertTrue(theRunner.next());
    // Waits for the counter to reach 2 and then for the wizard to move on; with installGroupCount
    // at 2 it comes back to the mode panel instead of installing.
    Wizard.awaitProperty(theRunner, "groupCurrentlyBeingInstalled", "2");
    Wizard.awaitNext(theRunner, 5);
    assertEquals("OmahaRedundantSilconPanel", theRunner.getCurrentPanel().getName());
  }

  @Test
  void eachBadEntryStopsTheCheckWithItsMessage() throws Exception {
    Installer theRunner = securityPanelShown();
    enter(theRunner, "", "secret", "a phrase of twenty");
    // An empty username gives EmptyFieldErrorMsg with an empty second hint.
    assertStopped(theRunner, OmahaResources.EmptyFieldErrorMsg, "");

    // Both 14 and 33 characters are refused, each with its own detail, so an accepted phrase has
    // 15 to 32 characters.
    enter(theRunner, "operator", "secret", "p".repeat(14));
    assertStopped(theRunner, OmahaResources.PhraseInvalidMsg, OmahaResources.PhraseTooShortMsg);
    enter(theRunner, "operator", "secret", "p".repeat(33));
    assertStopped(theRunner, OmahaResources.PhraseInvalidMsg, OmahaResources.PhraseTooLongMsg);

    // A 32-character phrase passes, so in the cases below only the port stops the check.
    enter(theRunner, "operator", "secret", "p".repeat(32));
    for (String thePort : new String[] {"0", "70000", "http"}) {
      // The port is typed on the card panel, so each case goes back there, changes it and walks
      // forward to the credentials again.
      theRunner.showPanel("OmahaDefaultPanel");
      ((OmahaDefaultPanel) theRunner.getCurrentPanel()).cardPort.setText(thePort);
      Wizard.nextUntil(theRunner, "OmahaSecurityPanel");
      // 0, 70000 and a non-number are each refused, and the first hint starts with the port as
      // typed.
      assertStopped(theRunner, thePort + " " + OmahaResources.InvalidPortMsg01, OmahaResources.InvalidPortMsg02);
    }
  }

  /** Group 1 (Typical) with the card 127.0.0.2, at the credentials panel. */
  private Installer securityPanelShown() throws Exception {
    Installer theRunner = Wizard.start("unix", null, theTempDir);
    Wizard.nextUntil(theRunner, "OmahaInstallTypePanel");
    OmahaInstallTypePanel theTypePanel = (OmahaInstallTypePanel) theRunner.getCurrentPanel();
    theTypePanel.actionPerformed(new ActionEvent(theTypePanel, 0, "Typical"));
    ((OmahaDefaultPanel) theRunner.getCurrentPanel()).cardIP.setText("127.0.0.2");
    Wizard.nextUntil(theRunner, "OmahaSecurityPanel");
    return theRunner;
  }

  private static void enter(Installer runner, String user, String password, String phrase) {
    OmahaSecurityPanel thePanel = (OmahaSecurityPanel) runner.getCurrentPanel();
    thePanel.username.setText(user);
    thePanel.password.setText(password);
    thePanel.MD5phrase.setText(phrase);
  }

  /** Next from the credentials runs the check; it stops with the message and only Previous on. */
  private static void assertStopped(Installer runner, String message, String detail) {
    // Next itself succeeds, because the entries are checked on the check panel it leads to, not on
    // the credentials panel.
    assertTrue(runner.next());
    OmahaCheckPanel thePanel = (OmahaCheckPanel) runner.getCurrentPanel();
    assertEquals(message, thePanel.hint1.getText());
    assertEquals(detail, thePanel.hint2.getText());
    assertEquals(OmahaResources.RetryMsg01, thePanel.hint3.getText());
    // With Next disabled, Previous is the only way on.
    assertFalse(runner.getNextButton().isEnabled());
    runner.previous();
    assertEquals("OmahaSecurityPanel", runner.getCurrentPanel().getName());
  }
}
