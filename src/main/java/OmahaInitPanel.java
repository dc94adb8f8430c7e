/*
 * Checks the environment once when the wizard reaches this panel and then moves on without user
 * input, since both Next and Previous are disabled. It rejects unsupported platforms, Windows
 * 95/98, a Japanese user language and machines where a particular Windows service key exists,
 * showing an error and calling abort for each. It caches the application directory and sets the
 * shared silent-install flag before advancing. When it is reached from the check-requirements
 * panel, it jumps straight to the license panel instead.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.runtime.WindowsRegistry;
import com.valbeza.ui.UiPopups;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

/**
 * The class <code>OmahaInitPanel</code> is the introductory panel for the installation.
 * This panel provides setup with information used for initialization.
 */
public class OmahaInitPanel extends WizardPanel implements JExpressConstants
{
    /**
     * Static, so the directory read on activation is shared by every instance and stays available
     * after this panel is left.
     */
    static String applicationDirectory;
    WindowsOS winOS;
   
	public OmahaInitPanel(PropertyList propertyList, Log log) 
	{
		super(propertyList, log);
	}

	public void setActive( boolean active )
	{
	    if (active) 
	    {
    	    String checkRequirementsPanel = "OmahaCheckRequirementsPanel";
    	    // The previous panel name must be read before lastPanel is overwritten on the next
    	    // line, or the check below would always see this panel's own name.
    	    String fromPanel = getPropertyList().getProperty("lastPanel","");
    	    getPropertyList().setProperty("lastPanel", "OmahaInitPanel");

    	    // A first visit finds lastPanel empty (the default), so it fails this exact match and
    	    // runs the environment checks.
    	    if (checkRequirementsPanel.compareTo(fromPanel) == 0)
    	    {
    	        // Coming from the check requirements panel, show the License panel.
            	showPanel("LicensePanel");
            	return;
    	    }
    	    
    	    if ((!isSolaris() && !isLinux() && !isWindows() && !isNetware()  && !isMacOsX()) )
    	    {
    	    	UiPopups.noteError(OmahaResources.ErrorTitle, OmahaResources.PlatformNotSupportedMsg, OmahaResources.OK);
    	    	abort();
    	    }
    	    // For windows
    	    else if (isWindows95() || isWindows98() )
    	    {
            	UiPopups.noteError(OmahaResources.ErrorTitle, OmahaResources.PlatformNotSupportedMsg, OmahaResources.OK);
            	abort();
    	    }
    	    // Compared ignoring case, so "JA" is rejected as well as "ja".
    	    if (System.getProperty("user.language").compareToIgnoreCase("ja") == 0)
    	    {
                UiPopups.noteError(OmahaResources.ErrorTitle, OmahaResources.JapaneseNotSupportedMsg, OmahaResources.OK);
                abort();
    	    }
    	    if(isHyperVInstalled())
            {
                UiPopups.noteError(OmahaResources.ErrorTitle, OmahaResources.HyperVBlockMsg, OmahaResources.OK);
                abort();
            }
    	    applicationDirectory = getPropertyList().getProperty( "applicationDirectory", "" );
    	    // The flag is only ever set to true here; other panels such as OmahaDefaultPanel read
    	    // it to autofill the card IP and port.
    	    if (OmahaInstallUtilities.isSilentInstall(getPropertyList()))
            {
                OmahaResources.isSilentInstall = true;
            }
    	    
    		showNextPanel();
	    }
	}

    public boolean isNextButtonEnabled()
    {
         return false;
    }
	
	public boolean isPreviousButtonEnabled()
	{
		return false;
	}
    
	public String getName() {
		return "OmahaInitPanel";
	}
         
    private boolean isHyperVInstalled()
    {
        boolean installed = false;
        // The registry is only consulted on Windows; on every other platform the result stays
        // false.
        if (isWindows())
        {
            WindowsRegistry reg = new WindowsRegistry();
            if (reg.exists("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\vmms"))
                installed = true;
        }
        return installed;
    }

}
