// Stand-in for the JExpress installer runtime: a short runner that reads the installer's
// configuration, creates every wizard panel with (PropertyList, Log), shows them in order and
// carries out their navigation calls, in a window or, for a silent install, without one.
package com.valbeza.JExpress.Installer;

import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.runtime.OS;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.UiPopups;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Start: java -jar omaha-installer.jar [config=EDITION] [key=value]... The edition's
 * configuration (install/EDITION.properties) names the custom panels of each slot; each
 * key=value is laid over it.
 */
public class Installer implements InstallPropertyNames {

  /** The panel order: standard panels and, after each slot name, the panels configured in it. */
  private static final String[] kSequence = { "WelcomePanel", CustomAfterWelcomeWizardPanelClass,
      "LicensePanel", CustomAfterLicenseWizardPanelClass, CustomAfterReadMeWizardPanelClass,
      "DirectoryPanel", CustomAfterDirectoryWizardPanelClass, "InstallTypesPanel",
      CustomAfterMultipleInstallsWizardPanelClass, CustomBeforeInstallWizardPanelClass, "InstallPanel",
      CustomAfterFilesInstalledWizardPanelClass, CustomAfterMenusWizardPanelClass,
      CustomAfterInstallWizardPanelClass, "FinishPanel" };
  private static final String kNextLabel = "Next >";

  private static Installer theInstaller;

  private final PropertyList theProperties;
  private final Log theLog;
  private final List<WizardPanel> thePanels = new ArrayList<>();
  private final Set<String> theDisabledPanels = new HashSet<>();
  private final JButton thePreviousButton = new JButton("< Back");
  private final JButton theNextButton = new JButton(kNextLabel);
  private final JButton theCancelButton = new JButton("Cancel");
  private final JPanel theCards = new JPanel(new CardLayout());
  private JFrame theFrame;
  private int theCurrent = -1;
  private Integer thePending;
  private boolean theMovingFlag;
  private boolean theAbortedFlag;
  private boolean theEndedFlag;

  /** Creates the log and every panel of the configured sequence. */
  public Installer(PropertyList properties) throws Exception {
    theInstaller = this;
    theProperties = properties;
    if (properties.getProperty(StartDirectory) == null)
      properties.setProperty(StartDirectory, System.getProperty("user.dir"));
    if (properties.getProperty(ApplicationDirectory) == null)
      properties.setProperty(ApplicationDirectory, properties.getProperty(DefaultApplicationDirectory, ""));
    theLog = new Log(System.getProperty("java.io.tmpdir"), "install");
    for (String theSlot : kSequence) {
      if (theSlot.endsWith("Panel"))
        addPanel(theSlot);
      else
        for (StringTokenizer theNames = new StringTokenizer(properties.getProperty(theSlot, ""), ", ");
            theNames.hasMoreTokens();)
          addPanel(theNames.nextToken());
    }
    thePreviousButton.addActionListener(e -> previous());
    theNextButton.addActionListener(e -> next());
    theCancelButton.addActionListener(e -> abort());
    // A panel that enables Next from its own thread wakes a silent run up.
    theNextButton.addPropertyChangeListener("enabled", e -> wakeUp());
  }

  private void addPanel(String name) throws Exception {
    WizardPanel thePanel;
    if (name.equals("InstallTypesPanel")) {
      if (theProperties.getProperty(FileGroupsTypes, "").trim().length() == 0)
        return;
      thePanel = new InstallSingleTypePanel(theProperties, theLog);
    }
    else if (name.equals("WelcomePanel") || name.equals("LicensePanel") || name.equals("FinishPanel"))
      thePanel = new TextPanel(name);
    else if (name.equals("DirectoryPanel"))
      thePanel = new DirectoryPanel();
    else if (name.equals("InstallPanel"))
      thePanel = new InstallPanel();
    else
      thePanel = (WizardPanel)Class.forName(name).getConstructor(PropertyList.class, Log.class)
          .newInstance(theProperties, theLog);
    theCards.add(thePanel, String.valueOf(thePanels.size()));
    thePanels.add(thePanel);
  }

  public static Installer getInstaller() {
    return theInstaller;
  }

  public String getLocalizedString(String key) {
    return new LocaleTranslator(".res").getString(key);
  }

  public PropertyList getPropertyList() {
    return theProperties;
  }

  public boolean isSilent() {
    return theProperties.getBooleanProperty(SilentInstall, false);
  }

  /** True where no dialog may block: no display, or a silent install. */
  public static boolean isQuiet() {
    return GraphicsEnvironment.isHeadless() || (theInstaller != null && theInstaller.isSilent());
  }

  /** A line in the installer log and on standard error. */
  public static void log(String text) {
    System.err.println(text);
    if (theInstaller != null) {
      theInstaller.theLog.write(text);
      theInstaller.theLog.flush();
    }
  }

  /** Shows the first panel, in a window unless the install is silent or there is no display. */
  public void start() {
    if (!isQuiet()) {
      theFrame = new JFrame(theProperties.getProperty(PackageName, "Installer"));
      JPanel theButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      theButtons.add(thePreviousButton);
      theButtons.add(theNextButton);
      theButtons.add(theCancelButton);
      theFrame.getContentPane().add(theCards, BorderLayout.CENTER);
      theFrame.getContentPane().add(theButtons, BorderLayout.SOUTH);
      theFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      theFrame.pack();
      theFrame.setSize(Math.max(theFrame.getWidth(), 640), Math.max(theFrame.getHeight(), 460));
      theFrame.setLocationRelativeTo(null);
      theFrame.setVisible(true);
    }
    go(find(0, 1));
  }

  /**
   * Presses Next whenever it is enabled, as a silent install does, until the wizard ends. A panel
   * that refuses (isOk false, or Next off with Previous on) ends the install with an error.
   */
  public synchronized boolean runToEnd() throws InterruptedException {
    while (!theAbortedFlag && !theEndedFlag) {
      if (!theMovingFlag && theNextButton.isEnabled()) {
        if (!next()) {
          log("The install stopped at " + getCurrentPanel().getName());
          abort();
        }
      }
      else if (!theMovingFlag && thePreviousButton.isEnabled()) {
        log("The install stopped at " + getCurrentPanel().getName());
        abort();
      }
      else
        wait(1000);
    }
    return !theAbortedFlag;
  }

  /** Waits until the user finishes or the install is aborted; true when it finished. */
  public synchronized boolean waitForEnd() throws InterruptedException {
    while (!theAbortedFlag && !theEndedFlag)
      wait();
    return !theAbortedFlag;
  }

  private synchronized void wakeUp() {
    notifyAll();
  }

  public synchronized WizardPanel getCurrentPanel() {
    return theCurrent < 0 ? null : thePanels.get(theCurrent);
  }

  public synchronized WizardPanel getPanel(String name) {
    int theIndex = indexOf(name);
    return theIndex < 0 ? null : thePanels.get(theIndex);
  }

  public synchronized boolean isAborted() {
    return theAbortedFlag;
  }

  /** Presses Next: true when the wizard moved on (or, on the last panel, finished). */
  public synchronized boolean next() {
    if (theCurrent < 0 || !theNextButton.isEnabled() || theAbortedFlag || !getCurrentPanel().isOk())
      return false;
    if (theCurrent == thePanels.size() - 1) {
      end(false);
      return true;
    }
    go(find(theCurrent + 1, 1));
    return true;
  }

  /** Presses Previous. */
  public synchronized void previous() {
    if (thePreviousButton.isEnabled())
      showPreviousPanel();
  }

  public synchronized void showNextPanel() {
    go(find(theCurrent + 1, 1));
  }

  public synchronized void showPreviousPanel() {
    go(find(theCurrent - 1, -1));
  }

  public synchronized void showPanel(String name) {
    int theIndex = indexOf(name);
    if (theIndex < 0)
      log("No panel named " + name);
    else
      go(theIndex);
  }

  public synchronized void abort() {
    log("The install was aborted");
    end(true);
  }

  public synchronized void setEnabledNamedPanel(String name, boolean enabled) {
    if (enabled)
      theDisabledPanels.remove(name);
    else
      theDisabledPanels.add(name);
  }

  public JButton getNextButton() {
    return theNextButton;
  }

  public JButton getPreviousButton() {
    return thePreviousButton;
  }

  /** A yes/no dialog; where it can not be shown the question is logged and answered yes. */
  public boolean ask(String message, String title, String yesLabel, String noLabel) {
    if (isQuiet()) {
      log(title + ": " + message + " -> " + yesLabel);
      return true;
    }
    return UiPopups.showDialog(theFrame, title, message, JOptionPane.QUESTION_MESSAGE, new Object[] { yesLabel, noLabel }) == 0;
  }

  private void end(boolean aborted) {
    theAbortedFlag = aborted;
    theEndedFlag = true;
    if (theFrame != null)
      SwingUtilities.invokeLater(theFrame::dispose);
    notifyAll();
  }

  private int indexOf(String name) {
    for (int i = 0; i < thePanels.size(); i++)
      if (name.equals(thePanels.get(i).getName()))
        return i;
    return -1;
  }

  /** The first enabled panel from index on in the given direction, or -1. */
  private int find(int index, int step) {
    while (index >= 0 && index < thePanels.size() && theDisabledPanels.contains(thePanels.get(index).getName()))
      index += step;
    return index >= 0 && index < thePanels.size() ? index : -1;
  }

  /**
   * Leaves the current panel and shows the target. A move asked for while a panel is being
   * activated is carried out once that activation returns.
   */
  private synchronized void go(int target) {
    if (target < 0 || theEndedFlag)
      return;
    if (theMovingFlag) {
      thePending = target;
      return;
    }
    theMovingFlag = true;
    try {
      while (true) {
        if (theCurrent >= 0)
          thePanels.get(theCurrent).setActive(false);
        theCurrent = target;
        thePending = null;
        WizardPanel thePanel = thePanels.get(theCurrent);
        thePreviousButton.setEnabled(thePanel.isPreviousButtonEnabled());
        theNextButton.setEnabled(thePanel.isNextButtonEnabled());
        theCancelButton.setEnabled(thePanel.isCancelButtonEnabled());
        String theLabel = thePanel.getNextButtonLabel();
        theNextButton.setText(theLabel != null ? theLabel
            : theCurrent == thePanels.size() - 1 ? "Finish" : kNextLabel);
        ((CardLayout)theCards.getLayout()).show(theCards, String.valueOf(theCurrent));
        thePanel.setActive(true);
        if (thePending == null || theEndedFlag)
          break;
        target = thePending;
      }
    }
    finally {
      theMovingFlag = false;
      notifyAll();
    }
  }

  /** Reads an edition's configuration from the class path. */
  public static PropertyList loadConfiguration(String edition) throws Exception {
    PropertyList theConfiguration = new PropertyList();
    try (InputStream theStream = Installer.class.getResourceAsStream("/install/" + edition + ".properties")) {
      if (theStream == null)
        throw new IllegalArgumentException("No configuration for the edition " + edition);
      theConfiguration.load(theStream);
    }
    return theConfiguration;
  }

  public static void main(String[] args) throws Exception {
    String theEdition = OS.isWindows() ? "windows" : OS.isMac() ? "mac" : OS.isNetware() ? "netware" : "unix";
    for (String theArg : args)
      if (theArg.startsWith("config="))
        theEdition = theArg.substring("config=".length());
    PropertyList theProperties = loadConfiguration(theEdition);
    for (String theArg : args)
      if (theArg.indexOf('=') > 0 && !theArg.startsWith("config="))
        theProperties.setProperty(theArg.substring(0, theArg.indexOf('=')), theArg.substring(theArg.indexOf('=') + 1));
    Installer theRunner = new Installer(theProperties);
    theRunner.start();
    boolean theFinishedFlag = isQuiet() ? theRunner.runToEnd() : theRunner.waitForEnd();
    System.exit(theFinishedFlag ? 0 : 1);
  }

  /** The standard panels that show a line of text: WelcomePanel, LicensePanel, FinishPanel. */
  class TextPanel extends WizardPanel {

    private final String theName;

    TextPanel(String name) {
      super(theProperties, theLog);
      theName = name;
      String thePackage = theProperties.getProperty(PackageName, "");
      add(new JLabel(name.equals("WelcomePanel") ? "Welcome to the installation of " + thePackage + "."
          : name.equals("LicensePanel") ? "Press Next to accept the licence of " + thePackage + "."
          : "The installation of " + thePackage + " is finished."));
    }

    /** Only the licence goes back: Finish follows post-install panels that must run once. */
    public boolean isPreviousButtonEnabled() {
      return theName.equals("LicensePanel");
    }

    public String getName() {
      return theName;
    }
  }

  /** The standard panel that asks for the application directory. */
  class DirectoryPanel extends WizardPanel {

    final JTextField theField = new JTextField(40);

    DirectoryPanel() {
      super(theProperties, theLog);
      add(new JLabel("Install into:"));
      add(theField);
    }

    public void setActive(boolean active) {
      if (active)
        theField.setText(theProperties.getProperty(ApplicationDirectory, ""));
      else
        theProperties.setProperty(ApplicationDirectory, theField.getText().trim());
    }

    public String getName() {
      return "DirectoryPanel";
    }
  }

  /**
   * The install step: copies the tree under basePath into the application directory, writes its
   * uninstall manifest (a delfile line per copied file, then the delmanifest line) and moves on.
   */
  class InstallPanel extends WizardPanel {

    InstallPanel() {
      super(theProperties, theLog);
      add(new JLabel("Installing the files..."));
    }

    public void setActive(boolean active) {
      if (!active)
        return;
      File theTarget = new File(theProperties.getProperty(ApplicationDirectory, ""));
      File theManifest = CustomUninstaller.getManifest(theTarget.getPath());
      theManifest.getParentFile().mkdirs();
      try (PrintWriter theWriter = new PrintWriter(theManifest)) {
        File[] theFiles = new File(theProperties.getProperty(BasePath, "")).listFiles();
        for (File theFile : theFiles == null ? new File[0] : theFiles) {
          FileSystem.copyFile(theFile.getPath(), theTarget.getPath());
          record(theWriter, new File(theTarget, theFile.getName()), theFile.getName());
        }
        theWriter.println("delmanifest\t[$AppDir]" + File.separator + "JExpress" + File.separator + "uninstall");
      }
      catch (Exception e) {
        log("The files could not be installed: " + e);
        abort();
        return;
      }
      showNextPanel();
    }

    private void record(PrintWriter writer, File file, String relativePath) {
      File[] theChildren = file.listFiles();
      if (theChildren == null)
        writer.println("delfile\t[$AppDir]" + File.separator + relativePath);
      else
        for (File theChild : theChildren)
          record(writer, theChild, relativePath + File.separator + theChild.getName());
    }

    public boolean isNextButtonEnabled() {
      return false;
    }

    public boolean isPreviousButtonEnabled() {
      return false;
    }

    public String getName() {
      return "InstallPanel";
    }
  }
}
