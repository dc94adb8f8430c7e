// Stand-in for the JExpress runtime's message dialogs.
package com.valbeza.ui;

import com.valbeza.JExpress.Installer.Installer;

import javax.swing.JOptionPane;

/**
 * Modal message dialogs. With no display, or in a silent install, the text goes to standard
 * error and the installer log and the call returns.
 */
public class UiPopups {

  public static void note(String msg, String okLabel) {
    show("", msg, okLabel, JOptionPane.INFORMATION_MESSAGE);
  }

  public static void noteError(String msg) {
    show("Error", msg, "OK", JOptionPane.ERROR_MESSAGE);
  }

  public static void noteError(String[] lines) {
    noteError(String.join("\n", lines));
  }

  public static void noteError(String title, String msg, String okLabel) {
    show(title, msg, okLabel, JOptionPane.ERROR_MESSAGE);
  }

  private static void show(String title, String msg, String okLabel, int type) {
    if (Installer.isQuiet())
      Installer.log(title + ": " + msg);
    else
      JOptionPane.showOptionDialog(null, msg, title, JOptionPane.DEFAULT_OPTION, type, null,
          new Object[] { okLabel }, okLabel);
  }
}
