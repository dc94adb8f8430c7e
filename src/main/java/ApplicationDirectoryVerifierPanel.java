import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.UiPopups;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

/**
 * Panel with no buttons of its own. On activation it either sends the user to DirectoryPanel or
 * checks applicationDirectory, then moves on, returns to DirectoryPanel, or aborts.
 */
public class ApplicationDirectoryVerifierPanel extends WizardPanel
	implements JExpressConstants {

  public ApplicationDirectoryVerifierPanel(PropertyList p_propertyList, Log p_log) {
    super(p_propertyList, p_log);
  }

  public void setActive(boolean p_active){
    // The previous panel's name must be read before lastPanel is overwritten with this panel's
    // name on the next line.
    String last = getPropertyList().getProperty("lastPanel");
    getPropertyList().setProperty("lastPanel", getName());

    OmahaInstallLogger.debug(getName() + " setActive Active=" + p_active + " lastPanel=" + last);

    if(p_active){

      // Arriving straight from OmahaInstallTypePanel skips the check, because no directory has
      // been chosen yet.
      if(last.equals("OmahaInstallTypePanel")){
        //Go to the directory choice panel.
        showPanel("DirectoryPanel");
      }
      else{

        //Is the path missing or does it contain non-ASCII characters?
        String path = getPropertyList().getProperty("applicationDirectory", "");
        // Starts out invalid so a missing or empty path fails without being decoded.
        boolean invalid = true;

        if(path != null && (path.length() > 0)){
          byte b[] = path.getBytes(Charset.forName("UTF-8"));
          // The decoder reports malformed input by default, so any byte of 0x80 or above throws
          // and leaves invalid true.
          CharsetDecoder dec = Charset.forName("US-ASCII").newDecoder();
          try{
            dec.decode(ByteBuffer.wrap(b));
            invalid = false;
          }
          catch(Exception e){
          }
        }

        // Based on whether or not we are an update or a new install we take different actions:
        // 1. If we are installing afresh then a failure dumps us back to the directory
        //    choice panel, or aborts in a silent install.
        // 2. If we are updating then we have to abort.

        if(invalid){
          if(OmahaResources.isUpdate){
            OmahaInstallLogger.debug(OmahaResources.InvalidInstallationDirectoryUpdate);
            if(!OmahaResources.isSilentInstall){
              UiPopups.noteError(OmahaResources.ErrorTitle,
                                 OmahaResources.InvalidInstallationDirectoryUpdate,
                                 OmahaResources.OK);
            }
            abort();
          }
          else{  //Not an update.
            OmahaInstallLogger.debug(OmahaResources.InvalidInstallationDirectory);
            // A silent install cannot prompt for another directory, so it aborts even for a new
            // install.
            if(!OmahaResources.isSilentInstall){
              UiPopups.noteError(OmahaResources.ErrorTitle,
                                 OmahaResources.InvalidInstallationDirectory,
                                 OmahaResources.OK);
              showPanel("DirectoryPanel");
            }
            else{
              abort();
            }
          }
        }
        else{
          this.showNextPanel();
        }
      }
    }


    return;
  }

  public boolean isNextButtonEnabled() {
    return false;
  }

  public boolean isPreviousButtonEnabled() {
    return false;
  }

  public String getName() {
    return "ApplicationDirectoryVerifierPanel";
  }
}
