// Stand-in for the JExpress runtime's registry reader, over the registry file of WindowsOS.
package com.valbeza.runtime;

public class WindowsRegistry {

  /** True when the key holds a value or a subkey. */
  public boolean exists(String key) {
    for (Object theEntry : WindowsOS.loadRegistry().keySet())
      if (((String)theEntry).startsWith(key + "\t") || ((String)theEntry).startsWith(key + "\\"))
        return true;
    return false;
  }
}
