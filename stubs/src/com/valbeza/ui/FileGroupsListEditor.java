// Stand-in for the JExpress runtime's editor of the install types (fileGroupsTypes).
package com.valbeza.ui;

import com.valbeza.io.FileGroup;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads the install types from their text form: items separated by ';', each
 * "name=description" (a name alone has an empty description).
 */
public class FileGroupsListEditor {

  private final ListEditor theEditor;

  public FileGroupsListEditor(ListEditor editor) {
    theEditor = editor;
  }

  public void fromString(String types) {
    theEditor.theItems.clear();
    StringTokenizer theItems = new StringTokenizer(types, ";");
    while (theItems.hasMoreTokens()) {
      String theItem = theItems.nextToken().trim();
      int theEquals = theItem.indexOf('=');
      if (theItem.length() > 0)
        theEditor.theItems.add(theEquals < 0 ? new FileGroup(theItem, "")
            : new FileGroup(theItem.substring(0, theEquals).trim(), theItem.substring(theEquals + 1).trim()));
    }
  }

  /** The FileGroups in their configured order. */
  public Vector getItems() {
    return theEditor.theItems;
  }
}
