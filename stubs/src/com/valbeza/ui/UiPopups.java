// Stand-in for the JExpress runtime's message dialogs.
package com.valbeza.ui;

import com.valbeza.JExpress.Installer.Installer;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JOptionPane;

/**
 * Modal message dialogs. With no display, or in a silent install, the text goes to standard
 * error and the installer log and the call returns.
 */
public class UiPopups {

  /** The longest line a dialog shows; longer lines are wrapped at a space. */
  private static final int kLineLength = 80;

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
      showDialog(null, title, msg, type, new Object[] { okLabel });
  }

  /**
   * A modal dialog with the given buttons, its long lines wrapped and its own line breaks kept;
   * returns the index of the button pressed, or -1.
   */
  public static int showDialog(Component parent, String title, String msg, int type, Object[] options) {
    JOptionPane thePane = new JOptionPane(msg, type, JOptionPane.DEFAULT_OPTION, null, options, options[0]) {
      public int getMaxCharactersPerLineCount() {
        return kLineLength;
      }
    };
    thePane.createDialog(parent, title).setVisible(true);
    return Arrays.asList(options).indexOf(thePane.getValue());
  }
}
