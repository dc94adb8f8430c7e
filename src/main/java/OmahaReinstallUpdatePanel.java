/*
 * Wizard panel that, when shown, decides whether the run is an update of an existing installation
 * or a fresh install. Each activation records itself in the "lastPanel" property, and a second
 * activation in a row jumps back to the requirements check. When "installed" is "yes",
 * prepareUpdate points applicationDirectory at the earlier install and disables the configuration
 * panels. canSubnetMaskBeDetermined then checks that the old serialized configuration holds a
 * local address and subnet mask, and the installer exits if not. Otherwise a silent run loads
 * m11.cfg from the start directory before advancing. State is shared through the wizard property
 * list and static OmahaResources flags.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.UiPopups;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

//---------------------------------------------------------------------------**
//OmahaReinstallUpdatePanel
//---------------------------------------------------------------------------**
//---------------------------------------------------------------------------**
public class OmahaReinstallUpdatePanel
    extends WizardPanel
    implements JExpressConstants
{
    /**
     * Builds a fixed page: a bold title and two instruction lines, separated by vertical spaces,
     * placed in one inner panel. That panel sits in a vertical BoxLayout with a 20-pixel empty
     * border on every side.
     */
    public OmahaReinstallUpdatePanel( PropertyList props, Log sysLog )
    {
        super( props, sysLog );
        EmptyBorder border = new EmptyBorder( 20, 20, 20, 20 );
        Font boldFont = new Font( "Bold", Font.BOLD, 12 );
        setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
        setBorder( border );
        // Sets anchor and fill on the constraints returned by GridBagControl.getDefaultConstraints
        // before the controller lays out any rows.
        GridBagControl.getDefaultConstraints().anchor = GridBagConstraints.CENTER;
        GridBagControl.getDefaultConstraints().fill = GridBagConstraints.HORIZONTAL;
        GridBagControl.getDefaultConstraints().fill = GridBagConstraints.HORIZONTAL;
        // The controller and GBC handle the spacing and placement for us.
        JPanel panel = new JPanel();
        GridBagControl controller = new GridBagControl( panel );
        JLabel labelInstTitle = new JLabel( OmahaResources.ReinstallUpdatePanelTitle );
        labelInstTitle.setFont( boldFont );
        controller.endRow( labelInstTitle );
        controller.addVerticalSpace();
        controller.endRow( new JLabel( OmahaResources.UpdateInstructions1 ) );
        controller.endRow( new JLabel( OmahaResources.UpdateInstructions2 ) );
        controller.addVerticalSpace();
        add( panel );
    }

    /**
     * Only activation does work; a false argument leaves the property list and all panel state
     * unchanged.
     */
    public void setActive( boolean a )
    {
        String yes = "yes";
        String thisPanelName = "OmahaReinstallUpdatePanel";

        if ( a )
        {
            // The previous name is read before it is overwritten so the comparison below sees the
            // prior panel. The "" default can never match this panel's name on a first entry.
            String lastPanelName = getPropertyList().getProperty("lastPanel", "");
            getPropertyList().setProperty("lastPanel", thisPanelName);

            // Entered this panel twice in a row: go back to the requirements check
            if ( thisPanelName.compareTo(lastPanelName) == 0 )
            {
                // Jumping away skips the update and install logic below, so prepareUpdate and the
                // subnet check do not run again on a repeat entry. "lastPanel" still holds this
                // panel's name afterwards.
                showPanel("OmahaCheckRequirementsPanel");
            }
            else
            {
                  // compareTo is case-sensitive, so only the exact value "yes" counts as
                  // installed. A missing property reads as "" and takes the fresh-install branch.
                  if (yes.compareTo(getPropertyList().getProperty("installed", "")) == 0)
                  {
                    // Must come before the subnet check, because it sets applicationDirectory,
                    // which canSubnetMaskBeDetermined uses to locate the old configuration. On
                    // non-Windows hosts prepareUpdate does nothing, and applicationDirectory keeps
                    // whatever value it already had.
                    prepareUpdate();

//---------------------------------------------------------------------------**
// On a host with more than one network adapter the old configuration must
// hold the local address and subnet mask.  If it doesn't, the subnet mask
// can't be determined and the installation is aborted.
//---------------------------------------------------------------------------**
                    boolean subnetMaskDetermined = canSubnetMaskBeDetermined();

                    if ( subnetMaskDetermined == false )
                    {
                        OmahaInstallLogger.debug(OmahaResources.MultipleAdapterAbort);
                        if ( ! OmahaResources.isSilentInstall )
                               UiPopups.noteError(OmahaResources.ErrorTitle, OmahaResources.MultipleAdapterAbort, OmahaResources.OK);
                        // Exits the JVM with status 1 once the error has been shown or logged, so
                        // no later panel runs.
                        System.exit(1);
                    }
//---------------------------------------------------------------------------**
                    if ( OmahaResources.isSilentInstall )
                    {
                        // A silent update advances by itself. An interactive update stays on this
                        // panel until Next, labelled with UpdateNextButtonLabel, is pressed.
                        showNextPanel();
                    }
                  }
                  else  // Not installed yet.
                  {
                      // Read the configuration for a silent install
                      if ( OmahaResources.isSilentInstall )
                      {
                          // silentInstall exits the JVM on any read failure, so reaching
                          // showNextPanel means the configuration loaded.
                          silentInstall();
                      }
                      showNextPanel();
                  }
                  // Runs after both the update branch and the install branch, but not after the
                  // redirect to the requirements check.
                  getNextButton().requestFocusInWindow();
            }
        }
    }

    /**
     * Takes effect only on Windows. It sets OmahaResources.isUpdate, which makes
     * OmahaSaveConfigPanel call updateConfigFile instead of writeConfigFile. It also copies the
     * static OmahaCheckRequirementsPanel.installedDirectory into applicationDirectory, so the
     * update lands in the earlier install location.
     */
    void prepareUpdate()
    {
        OmahaInstallLogger.debug("OmahaReinstallUpdatePanel::prepareUpdate(): Entered");
        if ( isWindows() )
        {
            OmahaResources.isUpdate = true;
            // Update into the previously installed directory and skip the configuration panels.
            getPropertyList().setProperty("applicationDirectory", OmahaCheckRequirementsPanel.installedDirectory );
            // Disables, by name, every directory, install-type, network, security and group panel,
            // so the update reuses the existing settings instead of asking again.
            setEnabledNamedPanel("DirectoryPanel", false);
            setEnabledNamedPanel("OmahaInstallTypePanel", false);
            setEnabledNamedPanel("OmahaRedundantSilconPanel", false);
            setEnabledNamedPanel("OmahaMultipleWebCardPanel", false);
            setEnabledNamedPanel("OmahaDefaultPanel", false);
            setEnabledNamedPanel("OmahaMultipleIPPanel", false);
            setEnabledNamedPanel("OmahaSecurityPanel", false);
            setEnabledNamedPanel("OmahaCheckPanel", false);
            setEnabledNamedPanel("OmahaRegisterAdapterPanel", false);
            setEnabledNamedPanel("OmahaInstallGroupPanel", false);
            setEnabledNamedPanel("OmahaGroupLoopBackPanel", false);
        }
    }

    /**
     * Loads silent-install settings from m11.cfg in "startDirectory". Any failure, including a
     * missing file, ends the installer with status 1; there are no fallback defaults.
     */
    void silentInstall()
    {
        OmahaInstallLogger.debug("OmahaReinstallUpdatePanel::silentInstall() - Silent install started");
        String delim = File.separator;
        String startDir = getPropertyList().getProperty("startDirectory", "");
        String configFile = "m11.cfg";
        // Example: startDirectory "C:\setup" on Windows gives "C:\setup\m11.cfg". If
        // startDirectory is unset, the path becomes the separator followed by "m11.cfg", which is
        // a file in the root directory.
        String fLocName = startDir + delim + configFile;

        try
        {
            OmahaInstallLogger.debug("OmahaReinstallUpdatePanel::silentInstall() - Using data from " + fLocName);
            // The FileNotFoundException handler must come before the general Exception handler; in
            // the reverse order the general one would catch everything.
            OmahaResources.ReadConfigFile(fLocName);
        }
        catch( FileNotFoundException fnfe )
        {
            OmahaInstallLogger.debug("OmahaReinstallUpdatePanel::silentInstall() - Can't find " + fLocName);
            // Each failure message goes both to the installer log and to standard output before
            // the exit.
            System.out.println("OmahaReinstallUpdatePanel::silentInstall() - Can't find " + fLocName);
            OmahaInstallLogger.debug(fnfe.toString());
            System.out.println(fnfe.toString());
            System.exit(1);
        }
        catch( Exception e  )
        {
            OmahaInstallLogger.debug("OmahaReinstallUpdatePanel::silentInstall() - Silent install exception: " + e.toString());
            System.out.println("OmahaReinstallUpdatePanel::silentInstall() - Silent install exception: " + e.toString());
            System.exit(1);
        }
    }

    /**
     * On Windows the result is true when the registry value ImagePath under the named service key
     * is non-null. On Unix the method looks for the startup script S99PowerChute in a
     * platform-specific directory. If the script exists and a home directory resolves from it, the
     * method reports an error and exits with status 1. So a true result is returned only on
     * Windows.
     */
    boolean isPCNSInstalled()
    {
        String keyExists = null;
        boolean pcnsFound = false;

        if ( isWindows() )
        {
            // Assigns the static winOS field, so every instance of this panel shares the latest
            // WindowsOS object.
            winOS = new WindowsOS();
            keyExists = winOS.queryWindowsRegistry("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\PowerChuteNetShut", "ImagePath");
            if ( keyExists != null )
                pcnsFound = true;
        }
        if ( isUnix() )
        {
            String unixPath = "/etc/";
            String unixFile = "S99PowerChute";

            if ( isSolaris() )
            {
                // Solaris and Linux each override the "/etc/" default; any other Unix keeps
                // "/etc/".
                unixPath = "/etc/rc2.d/";
            }
            if ( isLinux() )
            {
                unixPath = "/etc/rc.d/rc2.d/";
            }
            try
            {
                File startupScript = new File( unixPath, unixFile );
                if ( startupScript.exists() )
                {
                    String location = null;
                    location = OmahaCheckRequirementsPanel.getPCNSHomeDirUnix(startupScript.toString());
                    if ( location != null )
                    {
                        pcnsFound = true;
                        if ( !OmahaInstallUtilities.isSilentInstall(getPropertyList()) )
                            UiPopups.noteError(OmahaResources.ErrorTitle, OmahaResources.StopPowerChuteFirstMsg02, OmahaResources.OK);
                        else
                            OmahaInstallLogger.debug(OmahaResources.StopPowerChuteFirstMsg02);
                        // Exits even though pcnsFound was just set; in interactive mode this
                        // happens after the error dialog, and in silent mode after the log entry.
                        System.exit(1);
                    }
                }
            }
            catch( Exception e  )
            {
                // Failures of the file check or the home-directory lookup are only logged, and the
                // result stays false.
                OmahaInstallLogger.debug(e.toString());
            }
        }

        return pcnsFound;
    }

    /**
     * With zero or one local address, the method returns true without touching any file. With more
     * than one, it deserializes the old m11.cfg as a Hashtable and requires both the local-address
     * entry and the subnet-mask entry to be non-null InetAddress values.
     */
    private boolean canSubnetMaskBeDetermined()
    {
        boolean canDetermine = true;

        int count = new IPUtils().getLocalHostIPs().size();
        if ( count > 1 ) // multiple adapters - can we get a subnet mask?
        {
            OmahaInstallLogger.debug("OmahaReinstallUpdatePanel.canSubnetMaskBeDetermined(): Multiple network adapters exist");
            String applicationDirectory = getPropertyList().getProperty("applicationDirectory", "");
            // Example: applicationDirectory "C:\App" gives "C:\App\group1\m11.cfg". If that file
            // is absent, the fallback below gives "C:\App\m11.cfg".
            String m11FileName = applicationDirectory + java.io.File.separator + "group1" + java.io.File.separator + "m11.cfg";

            File m11File = new File(m11FileName);
            if ( m11File.exists() == false )
            {
                m11FileName = applicationDirectory + java.io.File.separator + "m11.cfg";
            }

            OmahaInstallLogger.debug("OmahaReinstallUpdatePanel.canSubnetMaskBeDetermined(): Determined old m11 path: " + m11FileName);
            Hashtable m11Table = null;

            try
            {
                // The file is read as a Java-serialized object, not as text. The finally block
                // closes the stream even when readObject throws.
                ObjectInputStream ins = new ObjectInputStream(new FileInputStream( m11FileName ));
                try { m11Table = (Hashtable)ins.readObject(); }
                finally { ins.close(); }
            }
            catch( Exception e )
            {
                OmahaInstallLogger.debug("OmahaReinstallUpdatePanel.canSubnetMaskBeDetermined(): Could not read the old m11 file");
                OmahaInstallLogger.debug("OmahaReinstallUpdatePanel.canSubnetMaskBeDetermined(): Exception: " + e.toString());
            }

            InetAddress localHostAddr = null;
            InetAddress localHostnetMask = null;

            // If reading failed, m11Table is still null; the resulting NullPointerException is
            // swallowed and the value stays null. A value that is not an InetAddress fails the
            // same way, through a ClassCastException. Both cases end in false below.
            try
            { localHostAddr = (InetAddress) m11Table.get("StdPowerSource.PowerSourceLocalAddress"); }
            catch( Exception e )
            { }

            try
            { localHostnetMask = (InetAddress)m11Table.get("StdPowerSource.PowerSourceLocalSubnetMask"); }
            catch( Exception e )
            { }

            if ( (localHostAddr == null) || (localHostnetMask == null) )
            {
                canDetermine = false;
            }
        }
        return canDetermine;
    }

    // ---
    // Exterior controls.
    // ---
    public String getName() { return "OmahaReinstallUpdatePanel"; }
    /**
     * Both navigation buttons are always enabled; only the Next label differs from the defaults.
     */
    public boolean isPreviousButtonEnabled() { return true; }
    public boolean isNextButtonEnabled() { return true; }
    public String getNextButtonLabel() { return OmahaResources.UpdateNextButtonLabel; }

    /**
     * Holds the WindowsOS instance created in isPCNSInstalled.
     */
    static WindowsOS winOS;
	static String applicationDirectory;
}
