// Stand-in for the JExpress installer's constants interface; nothing in it is read.
package com.valbeza.JExpress.Installer;

public interface InstallerConstants {
}
