// Stand-in for the JExpress loader class that the loader applet calls: reads the installer's
// configuration from the control URL and starts the wizard (the runner) with it.
import com.valbeza.JExpress.Installer.Installer;
import com.valbeza.util.PropertyList;

import java.io.InputStream;
import java.net.URL;

public class load {

  /** Arguments: -a <control URL>. */
  public static void main(String[] args) throws Exception {
    String theControlUrl = null;
    for (int i = 0; i + 1 < args.length; i++)
      if (args[i].equals("-a"))
        theControlUrl = args[i + 1];
    PropertyList theConfiguration = new PropertyList();
    try (InputStream theStream = new URL(theControlUrl).openStream()) {
      theConfiguration.load(theStream);
    }
    new Installer(theConfiguration).start();
  }

  public static void log(Throwable throwable) {
    throwable.printStackTrace();
    Installer.log(throwable.toString());
  }
}
