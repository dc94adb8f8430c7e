import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.io.File;

/**
 * JvmConfigurationPanel regenerates the class data sharing archive of a
 * natively installed JVM on Windows and then moves on to the next panel.
 */
 
public class JvmConfigurationPanel extends WizardPanel implements JExpressConstants {
  
  private WindowsOS winOS;
  
  public JvmConfigurationPanel(PropertyList p_propertyList, Log p_log) {
    super(p_propertyList, p_log);
    initializePanel();
  }
  
  /**
   * Runs once in the constructor, not on activation, and only on Windows when nativeJvmInstalled
   * is "true" in any case. java -Xshare:dump regenerates the JVM's class data sharing archive. The
   * constructor blocks until the process exits, and its exit code is ignored.
   */
  private void initializePanel() {
    getPropertyList().setProperty("lastPanel", "JvmConfigurationPanel");
    
    String installJvm = getPropertyList().getProperty("nativeJvmInstalled", "");
    
    if(isWindows() && installJvm.equalsIgnoreCase("true")) {
      
      String javaHomeDir = getPropertyList().getProperty("nativeJvmHomeDir", "");
      
      if( javaHomeDir != null ) {
        CommandExecutor.Execute(javaHomeDir + File.separator +
                                "bin" + File.separator + "java.exe" +
                                " -Xshare:dump");
      }
    }
  }
  
  public void setActive(boolean p_active) {
    if (p_active) {
      // WelcomePanel is disabled so the user cannot return to it. This panel then advances at once
      // and never waits for input.
      setEnabledNamedPanel("WelcomePanel", false);
      showNextPanel();
    }
  }
  
  public boolean isNextButtonEnabled() {
    return false;
  }
  
  public boolean isPreviousButtonEnabled() {
    return false;
  } 
  
  /** Returns name of this panel.
   * @return Name of the panel
   */
  public String getName() {
    return "JvmConfigurationPanel";
  }
}
