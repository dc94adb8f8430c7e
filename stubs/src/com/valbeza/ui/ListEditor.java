// Stand-in for the JExpress runtime's list editor: holds the items of an edited list.
package com.valbeza.ui;

import java.util.Vector;

public class ListEditor {

  final Vector theItems = new Vector();
}
