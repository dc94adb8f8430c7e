// Stand-in for the JExpress runtime's translator: localized strings from <language><suffix> files.
package com.valbeza.ui;

import java.awt.Font;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JComponent;

/**
 * Loads "<language><suffix>" (for example en.res), else "en<suffix>", from the root of the class
 * path as key=value text.
 */
public class LocaleTranslator {

  private final Properties theStrings = new Properties();

  public LocaleTranslator(String suffix) {
    if (!load(Locale.getDefault().getLanguage() + suffix))
      load("en" + suffix);
  }

  private boolean load(String name) {
    try (InputStream theStream = LocaleTranslator.class.getResourceAsStream("/" + name)) {
      if (theStream == null)
        return false;
      theStrings.load(new InputStreamReader(theStream, StandardCharsets.UTF_8));
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  /** The text for the key, or the key itself when it has none. */
  public String getString(String key) {
    return theStrings.getProperty(key, key);
  }

  public static void setFont(JComponent component, Font font) {
    component.setFont(font);
  }
}
