import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valbeza.JExpress.Installer.Installer;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The card registration: OmahaRegisterAdapterPanel with stand-in cards on loopback. */
class RegistrationTest {

  private static final String kUser = "admin";
  private static final String kPhrase = "admin user phrase";

  @TempDir
  Path theTempDir;

  private final List<CardStandIn> theCards = new ArrayList<>();
  private int theEventPort;

  @AfterEach
  void tearDown() {
    theCards.forEach(CardStandIn::stop);
    theCards.clear();
    Wizard.reset();
  }

  @Test
  void oneCardWithTheRightCredentialsIsRegistered() throws Exception {
    Installer theRunner = start();
    int thePort = card("127.0.0.2", 0, model("kStallion"), 1);
    String theText = register(theRunner, "group1CardIP=127.0.0.2", "group1CardPort=" + thePort);

    assertTrue(theText.contains("127.0.0.2 " + OmahaResources.RegCommunicatedSuccesfully), theText);
    assertTrue(theText.endsWith(OmahaResources.ClickToContinue), theText);
    assertTrue(theRunner.getNextButton().isEnabled());
  }

  @Test
  void wrongUserOrNoCardIsReportedAndTheWizardMayGoOn() throws Exception {
    Installer theRunner = start();
    int thePort = card("127.0.0.2", 0, model("kStallion"), 1);
    String theText = register(theRunner, "group1CardIP=127.0.0.2", "group1CardPort=" + thePort,
        "group1Username=nobody");
    assertTrue(theText.contains(OmahaResources.RegBadSecurity + " 127.0.0.2"), theText);
    assertFalse(theText.contains(OmahaResources.RegCommunicatedSuccesfully), theText);
    // The headless runner answers "continue anyway" with yes: the wizard moves on, and the
    // buttons stay as the next panel set them.
    assertEquals("OmahaGroupLoopBackPanel", theRunner.getCurrentPanel().getName());
    assertFalse(theRunner.getPreviousButton().isEnabled());

    theRunner = start();
    int theClosedPort;
    try (ServerSocket theSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.2"))) {
      theClosedPort = theSocket.getLocalPort();
    }
    theText = register(theRunner, "group1CardIP=127.0.0.2", "group1CardPort=" + theClosedPort);
    assertTrue(theText.contains(OmahaResources.RegUnableToConnect + " 127.0.0.2"), theText);
    assertEquals("OmahaGroupLoopBackPanel", theRunner.getCurrentPanel().getName());
  }

  @Test
  void redundantGroupsRefuseCardsOfOtherFamiliesOrSingleUnits() throws Exception {
    Installer theRunner = start();
    int thePort = card("127.0.0.2", 0, model("kStallion"), 1);
    card("127.0.0.3", thePort, model("kStallion") + "\u0001", 1);
    String theText = register(theRunner, "group1RedundantSmartUPS=yes",
        "group1MultipleCardIPs=127.0.0.2,127.0.0.3", "group1CardPort=" + thePort);
    // The first answer sets the group's family; the other card's family is refused.
    assertTrue(theText.contains(OmahaResources.VerifiedCommunication + " 127.0.0."), theText);
    assertTrue(theText.contains(OmahaResources.NotSameModels + " 127.0.0."), theText);
    // A model error offers no "continue anyway": the panel stays, with Previous only.
    assertEquals("OmahaRegisterAdapterPanel", theRunner.getCurrentPanel().getName());
    assertFalse(theRunner.getNextButton().isEnabled());

    tearDown();
    theRunner = start();
    thePort = card("127.0.0.2", 0, model("kStallion"), 1);
    theText = register(theRunner, "group1RedundantSilcons=yes", "group1MultipleCardIPs=127.0.0.2",
        "group1CardPort=" + thePort);
    assertTrue(theText.contains(OmahaResources.NotParallelSilcon + " 127.0.0.2"), theText);
    assertTrue(theText.contains(OmahaResources.RegNotParallel + " 127.0.0.2"), theText);
    assertFalse(theRunner.getNextButton().isEnabled());
  }

  /**
   * A runner on the unix edition whose panels after the registration loop are off, so that going
   * on ends at OmahaGroupLoopBackPanel (the install step and start-up files are tested elsewhere).
   */
  private Installer start() throws Exception {
    Installer theRunner = Wizard.start("unix", null, theTempDir);
    for (String theName : new String[] {"InstallPanel", "OmahaSaveConfigPanel", "OmahaUnixPanel", "FinishPanel"})
      theRunner.setEnabledNamedPanel(theName, false);
    try (DatagramSocket theSocket = new DatagramSocket(0)) {
      theEventPort = theSocket.getLocalPort();
    }
    OmahaResources.PowerChutePortNumDefaultValue = String.valueOf(theEventPort);
    return theRunner;
  }

  private int card(String xAddress, int xPort, String xModel, int xParallel) throws Exception {
    CardStandIn theCard = CardStandIn.start(xAddress, xPort, kUser, kPhrase, xModel, xParallel, theEventPort);
    theCards.add(theCard);
    return theCard.getPort();
  }

  /** Sets the group as the earlier panels do, shows the panel and waits for its thread to end. */
  private String register(Installer xRunner, String... xKeyValues) throws Exception {
    OmahaRegisterAdapterPanel thePanel = (OmahaRegisterAdapterPanel) xRunner.getPanel("OmahaRegisterAdapterPanel");
    String[] theDefaults = {"hostIP=127.0.0.1", "groupCurrentlyBeingInstalled=1", "group1Username=" + kUser,
        "group1Password=secret", "group1MD5phrase=" + kPhrase};
    for (String[] theList : new String[][] {theDefaults, xKeyValues})
      for (String theKeyValue : theList)
        xRunner.getPropertyList().setProperty(theKeyValue.substring(0, theKeyValue.indexOf('=')),
            theKeyValue.substring(theKeyValue.indexOf('=') + 1));
    // Going on clears the text area (setActive(false)), so everything appended is kept here.
    StringBuffer theText = new StringBuffer();
    thePanel.theTextArea.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent xEvent) {
        try {
          theText.append(xEvent.getDocument().getText(xEvent.getOffset(), xEvent.getLength()));
        } catch (BadLocationException e) {
          throw new IllegalStateException(e);
        }
      }
      public void removeUpdate(DocumentEvent xEvent) {}
      public void changedUpdate(DocumentEvent xEvent) {}
    });
    xRunner.showPanel("OmahaRegisterAdapterPanel");
    // The thread ends by enabling Next (all registered) or Previous (an error).
    for (int i = 0; i < 80 && !xRunner.getNextButton().isEnabled() && !xRunner.getPreviousButton().isEnabled(); i++)
      Thread.sleep(100);
    assertTrue(theText.indexOf(OmahaResources.RegistrationResults) >= 0, theText.toString());
    return theText.toString();
  }

  /** A model text of a family, from the panel's own constant. */
  private static String model(String xConstant) throws Exception {
    Field theField = OmahaRegisterAdapterPanel.class.getDeclaredField(xConstant);
    theField.setAccessible(true);
    return (String) theField.get(null);
  }
}
