// Stand-in for the JExpress loader's installer: keeps files in the user's JExpress folder.
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class InstallerInstaller {

  private boolean theOkFlag = false;
  private boolean theFirewallErrorFlag = false;

  /** The user's JExpress folder. */
  public static File getDirectory() {
    return new File(System.getProperty("user.home"), "JExpress");
  }

  /** Downloads url into the JExpress folder under name. */
  public void getFile(String name, String url) {
    getDirectory().mkdirs();
    try (InputStream theStream = new URL(url).openStream()) {
      Files.copy(theStream, new File(getDirectory(), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
      theOkFlag = true;
    }
    catch (java.net.ConnectException | java.net.UnknownHostException e) {
      theFirewallErrorFlag = true;
    }
    catch (Exception e) {
    }
  }

  public boolean isOk() {
    return theOkFlag;
  }

  /** True when the connection itself failed. */
  public boolean isFirewallError() {
    return theFirewallErrorFlag;
  }
}
