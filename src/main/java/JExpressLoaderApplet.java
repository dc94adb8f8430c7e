/*
 * Runs in a browser page as the starter for an install wizard. init builds a status label, reads
 * the control parameter and resolves it against the page's address. If a writable local folder is
 * confirmed, it passes the result to load.main as the pair -a and the URL. Each failure ends with
 * a popup and an error text on the status label, and a folder failure also opens a help page
 * chosen by operating system.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.runtime.OS;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.UiPopups;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.File;
import java.io.FileWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class JExpressLoaderApplet extends JApplet implements JExpressConstants {
  
  final static boolean debugging = false;
  String controlUrl;  // Where to get JExpress Control
  /**
   * Created in init before any check, because havePermissions and the error paths write to it.
   */
  JLabel status;
  
  public void init() {
    debugLog("Started init");
    try {
      final int MaxWidth = 400;
      final int MaxHeight = 200;
      UiLayoutUtilities.setLookAndFeel();
      // Set the size to something reasonable.
      setSize(MaxWidth, MaxHeight);
      Container c = getContentPane();
      c.setLayout(new BorderLayout());
      JPanel p = new JPanel();
      p.setLayout(new BorderLayout());
      p.setBorder(new BevelBorder(BevelBorder.RAISED));
      status = new JLabel("Preparing JExpress Install Wizard. Please wait...", JLabel.CENTER);
      status.setSize(MaxWidth, MaxHeight);
      p.add(status, BorderLayout.CENTER);
      c.add(p, BorderLayout.CENTER);
      // Shown before the slower work so the wait message is visible.
      this.show();
      debugLog("Called show");
      controlUrl = getParameter("control");
      URL fullControlUrl;
      String commandString = "load";
      // Slot 1 starts empty and receives the resolved URL just before the wizard is started.
      String[] commandFragments = {
        "-a", // controlUrl
        "",
      };
      if(controlUrl != null  &&  controlUrl.length() > 0) {
        try {
          debugLog("controlUrl: " + controlUrl);
          // Relative values resolve against the page: a page at site/dir/page.html with control
          // c.xml gives site/dir/c.xml, while an absolute value is kept as given.
          fullControlUrl = new URL(getDocumentBase(), controlUrl);
          debugLog("full controlUrl: " + fullControlUrl);
          commandString += "-a " + fullControlUrl;
          debugLog("command: " + commandString);
          // On failure havePermissions has already reported to the user, so nothing more is done
          // here.
          if(havePermissions()) {
            commandFragments[1] = fullControlUrl.toString();
            load.main(commandFragments);
            UiLayoutUtilities.update(status, "JExpress Install Wizard runs in another window");
          }
        }
        // Report a control url that can't be parsed.
        catch(MalformedURLException mue) {
          String[] lines = {"Bad control url:", controlUrl};
          debugLog(lines[0] + lines[1]);
          UiPopups.noteError(lines);
          UiLayoutUtilities.update(status, "Error");
        }
      }
      else {
        String msg = "No control url specified.";
        debugLog(msg);
        UiPopups.noteError(msg);
        UiLayoutUtilities.update(status, "Error");
      }
    }
    catch (Exception e) {
      // Any other exception is logged and marks the status as an error.
      debugLog(e);
      load.log(e);
      UiLayoutUtilities.update(status, "Error");
    }
  }
  
  /* Check to see if we can write to user's JExpress folder.
   */
  boolean havePermissions() throws MalformedURLException {
    boolean result;
    try {
      File directory = InstallerInstaller.getDirectory();
      // Passes if the folder already exists or can be created.
      result = directory.exists()  ||  directory.mkdirs();
      if(result) {
        
        // Writing and then deleting a probe file is the real write test, since creating the folder
        // alone does not prove it.
        File temp = new File(directory, "xyzzy");
        FileWriter fw;
        try {
          fw = new FileWriter(temp);
          fw.write("test");
          fw.close();
        }
        catch(Throwable t) {
          result = false;
        }
        // Deleted even when the write failed, so no probe file is left behind.
        temp.delete();
      }
    }
    catch(Throwable t) {
      result = false;
    }        
    if(!result) {
      String msg;
      msg = "Permissions file (identitydb.obj) is not in the correct directory.";
      UiLayoutUtilities.update(status, msg);
      UiPopups.noteError(msg);
      URL url;
      if(OS.isWindows()) {
        url = new URL("http://www.valbeza.com/JExpress/Eval/ewinapp.html");
      }
      else {
        url = new URL("http://www.valbeza.com/JExpress/Eval/eapp.html");
      }
      getAppletContext().showDocument(url);
    }
    debugLog("havePermissions: " + result);
    return result;
  }
  
  boolean installLoader() throws MalformedURLException {
    InstallerInstaller inst = new InstallerInstaller();
    inst.getFile("JExpressLoader", controlUrl);
    boolean result = inst.isOk();
    if(inst.isFirewallError()) {
      debugLog("Firewall error while installing loader");
      String hostname;
      try {
        // A control value that is not an absolute URL makes this throw, and the raw string is used
        // as the host name instead.
        URL url = new URL(controlUrl);
        hostname = url.getHost();
      }
      catch(Exception e) {
        hostname = controlUrl;
      }
      firewallExit(hostname);
    }
    debugLog("installLoader: " + result);
    return result;
  }
  
  void firewallExit(String hostname) throws MalformedURLException {
    UiPopups.noteError("Detected proxy or firewall. Use Firewall installer version.");
    URL url = new URL("http://www.valbeza.com/JExpress/Eval/esa.html");
    getAppletContext().showDocument(url);
  }
  
  void addParameter(String keyword, Vector argsVector) {
    String argString = getParameter(keyword);
    if(argString != null  &&  argString.length() > 0) {
      // Stored as keyword=value: keyword lang with value en gives lang=en, and missing or empty
      // values add nothing.
      argsVector.addElement(keyword + '=' + argString);
    }
  }
  
  void debugLog(String str) {
  }
  
  void debugLog(Throwable throwable) {
  }
}
