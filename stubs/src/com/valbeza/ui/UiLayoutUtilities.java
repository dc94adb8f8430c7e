// Stand-in for the JExpress runtime's Swing helpers.
package com.valbeza.ui;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;

public class UiLayoutUtilities {

  public static void setLookAndFeel() {
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception e) {
    }
  }

  public static void update(JLabel label, String text) {
    label.setText(text);
    label.repaint();
  }

  public static void setFocus(JComponent component) {
    component.requestFocusInWindow();
  }
}
