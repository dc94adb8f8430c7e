// Stand-in for the JExpress runtime's file group: one configured install type.
package com.valbeza.io;

public class FileGroup {

  private final String theName;
  private final String theDescription;

  public FileGroup(String name, String description) {
    theName = name;
    theDescription = description;
  }

  public String getName() {
    return theName;
  }

  public String getDescription() {
    return theDescription;
  }
}
