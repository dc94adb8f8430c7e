// Stand-in for the JExpress runtime's wizard panel. The running installer (the runner
// com.valbeza.JExpress.Installer.Installer) carries out the navigation calls.
package com.valbeza.ui;

import com.valbeza.JExpress.Installer.Installer;
import com.valbeza.io.Log;
import com.valbeza.runtime.OS;
import com.valbeza.util.PropertyList;

import javax.swing.JButton;
import javax.swing.JPanel;

public class WizardPanel extends JPanel {

  private final PropertyList thePropertyList;
  private final Log theLog;

  public WizardPanel(PropertyList propertyList, Log log) {
    thePropertyList = propertyList;
    theLog = log;
  }

  public PropertyList getPropertyList() {
    return thePropertyList;
  }

  // Overridable by the panels; the runner asks these when a panel is shown.

  public void setActive(boolean active) {
  }

  public boolean isOk() {
    return true;
  }

  public boolean isNextButtonEnabled() {
    return true;
  }

  public boolean isPreviousButtonEnabled() {
    return true;
  }

  public boolean isCancelButtonEnabled() {
    return true;
  }

  /** Null keeps the runner's own label. */
  public String getNextButtonLabel() {
    return null;
  }

  // Navigation, carried out by the running installer.

  public void showNextPanel() {
    Installer.getInstaller().showNextPanel();
  }

  public void showPreviousPanel() {
    Installer.getInstaller().showPreviousPanel();
  }

  public void showPanel(String name) {
    Installer.getInstaller().showPanel(name);
  }

  public void abort() {
    Installer.getInstaller().abort();
  }

  public void setEnabledNamedPanel(String name, boolean enabled) {
    Installer.getInstaller().setEnabledNamedPanel(name, enabled);
  }

  public JButton getNextButton() {
    return Installer.getInstaller().getNextButton();
  }

  public JButton getPreviousButton() {
    return Installer.getInstaller().getPreviousButton();
  }

  public boolean ask(String message, String title, String yesLabel, String noLabel) {
    return Installer.getInstaller().ask(message, title, yesLabel, noLabel);
  }

  // Platform checks.

  public boolean isWindows() {
    return OS.isWindows();
  }

  public boolean isWindows95() {
    return OS.isWindows95();
  }

  public boolean isWindows98() {
    return OS.isWindows98();
  }

  public boolean isMac() {
    return OS.isMac();
  }

  public boolean isMacOsX() {
    return OS.isMacOsX();
  }

  public boolean isLinux() {
    return OS.isLinux();
  }

  public boolean isSolaris() {
    return OS.isSolaris();
  }

  public boolean isAix() {
    return OS.isAix();
  }

  public boolean isHpUnix() {
    return OS.isHpUnix();
  }

  public boolean isNetware() {
    return OS.isNetware();
  }

  public boolean isUnix() {
    return OS.isUnix();
  }
}
