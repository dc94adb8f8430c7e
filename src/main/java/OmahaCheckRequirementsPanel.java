import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.UiPopups;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * This panel checks to see if the software conditions are met to allow installation to proceed.
 * If any conditions are not met up to our standards then an error pops up to abort installation.
 */
public class OmahaCheckRequirementsPanel extends WizardPanel implements JExpressConstants
{
    /**
     * The constructor builds two centered bold labels; setActive later replaces their texts.
     */
    public OmahaCheckRequirementsPanel(PropertyList inPropertyList, Log inLog)
    {
        super(inPropertyList, inLog);

        // Initialize class specific state
        EmptyBorder border = new EmptyBorder(20, 20, 20, 20);
        // "Bold" is not a standard font family, and java.awt.Font falls back to the Dialog family
        // for unknown names. The bold style still applies.
        Font font = new Font("Bold", Font.BOLD, 12);

        // Setup the layout of the panel
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(border);  // Empty border around entire panel

        // Align components to be centered
        GridBagControl.getDefaultConstraints().anchor = GridBagConstraints.CENTER;
        // These constraint settings are made before mainControl is created and before the labels
        // are added.
        GridBagConstraints constraints = GridBagControl.getDefaultConstraints();
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        GridBagControl.getDefaultConstraints().fill = GridBagConstraints.HORIZONTAL;
        JPanel mainPanel = new JPanel();
        GridBagControl mainControl = new GridBagControl(mainPanel);

        mainControl.addVerticalSpace();

        hint1 = new JLabel(OmahaResources.CheckRequirementsPanelMsg);
        hint1.setFont(font);
        mainControl.addCentered(hint1);

        mainControl.addVerticalSpace();

        hint2 = new JLabel(OmahaResources.CheckRequirementsPanelPleaseWaitMsg);
        hint2.setFont(font);
        mainControl.addCentered(hint2);

        mainControl.addVerticalSpace();

        add(mainPanel);

    }

    /**
     * This method gets called every time you navigate to this panel whether going forward or backward.
     */
    public void setActive(boolean active)
    {
        if (active)
        {
            // See if we've gone to this panel from the reinstall update panel
            // and exit if we have, since we don't need to go through these
            // checks again

            String reinstallPanelName = "OmahaReinstallUpdatePanel";

            // Initialize the lastPanel property to the empty string, in case
            // the value of the lastPanel property doesn't exist
            String lastPanel = getPropertyList().getProperty("lastPanel", "");
            // The old value is read on the line above before this overwrite, so the comparison
            // below sees the panel we came from, and the next panel to read lastPanel sees this
            // one.
            getPropertyList().setProperty("lastPanel", "OmahaCheckRequirementsPanel");

            // Arriving from OmahaReinstallUpdatePanel skips every check and jumps to
            // OmahaInitPanel, so the "installed" property keeps whatever value it had before.
            if ( reinstallPanelName.compareTo(lastPanel) == 0 )
            {
                showPanel( "OmahaInitPanel" );
                return;
            }

            // Check to see if any co-dependant software packages are installed or any thing else which can cause
            // the PowerChute install to be aborted. This is done for all OSes in a general manner.
            isPowerChutePlusInstalled();

            isPCBEAgentInstalled();

            checkPCBEServer();

            if ( isPCSInstalled() )
            {
                abortInstallation( OmahaResources.PCSDetectedMsg );
            }

            // Check if PCNS has been installed.
            boolean isPCNSInstalled = isPCNSInstalled();

            // isPCNSInstalled() only returns true on Windows. On every other system a detected
            // install ends the process inside that call, so this branch runs only on Windows.
            if (isPCNSInstalled)
            {                
                getPropertyList().setProperty("installed", "yes" );
                OmahaInstallLogger.debug( "OmahaCheckRequirementsPanel.setActive(): PCNS has been detected on this system." );

                if ( isWindows() )
                {
                    // Both unsupported results show the same message.
                    int result = getWindowsPCNSVersionSupported();
                    
                    // Abort the installation when using an unsupported version of PCNS (i.e. version prior to 2.2).
                    if( result == kUnsupportedPreviousPCNSVersion )
                    {
                        abortInstallation( OmahaResources.PreviousVersionDetectedMsg );
                    }
    
                    // Abort the installation when using an unsupported version of PCNS (i.e. future or 'newer' version).
                    if( result == kUnsupportedFuturePCNSVersion )
                    {
                        abortInstallation( OmahaResources.PreviousVersionDetectedMsg );
                    }

                    // Do not install on top of a system that has a multiple
                    // instance installation (a "group2" directory).
                    if (isMultipleInstanceInstalled(installedDirectory))
                    {
                        abortInstallation( OmahaResources.PreviousMultipleInstanceVersionDetectedMsg );
                    }                    
                }
            }
            else
            {
                getPropertyList().setProperty("installed", "no" );
            }
            
            // The panel moves on by itself because the Next and Previous buttons are disabled.
            showNextPanel();
        }
        else
        {
            // Leaving the panel swaps in the retry texts. Nothing in this class restores the
            // original texts on a later visit.
            hint1.setText(OmahaResources.RetryMsg01);
            hint2.setText(OmahaResources.RetryMsg02);
        }
    }

    public boolean isMultipleInstanceInstalled(String installDir)
    {
        boolean multipleInstanceInstalled = false;

        if (installDir != null)
        {
            try {
                // Only existence is checked, so a file named group2 counts the same as a
                // directory. Any exception leaves the result false.
                File group2Dir = new File(installDir + File.separator + "group2");
                if (group2Dir.exists())
                {
                    multipleInstanceInstalled = true;
                }
            } catch (Exception e) {}
        }

        return multipleInstanceInstalled;
    }

    static String getPCNSHomeDir()
    {
        File autoExec = new File("SYS:\\System\\autoexec.ncf");
        String APCPCNSFindString = "APCPCNS";
        String pcnsLine = null;
        String foundHomePath = null;

        try
        {
            FileInputStream fis = new FileInputStream(autoExec);
            BufferedReader is = new BufferedReader(new InputStreamReader(fis));
            while ((pcnsLine = is.readLine())!= null)
            {
                // The match is case-insensitive and may fall anywhere in the line. Lines starting
                // with # or ; are skipped.
                if (pcnsLine.toUpperCase().indexOf(APCPCNSFindString) != -1) // found PCNS Line
                {
                    pcnsLine = pcnsLine.trim();
                    // The trimmed line cannot be empty because it contains the search string, so
                    // index 0 always exists.
                    char pcnsLineTestArray[] = pcnsLine.toCharArray();                   
                    if (pcnsLineTestArray[0] != '#' && pcnsLineTestArray[0] != ';')	// No hash or semicolon at the beginning of the line
                    {
                        String PCNSHomePath = pcnsLine.toString();
                        // For the line LOAD SYS:\PCNS\APCPCNS.NLM this yields SYS:\PCNS. With no
                        // backslash on the line, substring(0, -1) throws; the catch then ends the
                        // scan and the result found so far is returned.
                        int indexTo = PCNSHomePath.lastIndexOf("\\");
                        foundHomePath = PCNSHomePath.substring(0,indexTo);
                        OmahaInstallLogger.debug("Found Line: " + pcnsLine);
                    }
                }
            }
            is.close();
        }
        catch (Exception e) { OmahaInstallLogger.debug("Error: " + e);	}

        // The last matching line wins
        return foundHomePath;
    }

    static void removeAllPCNSEntries()
    {
        File autoExec = new File("SYS:\\System\\autoexec.ncf");
        String APCPCNSFindString = "APCPCNS";
        String pcnsLine = null;

        try
        {
            FileInputStream fis = new FileInputStream(autoExec);
            BufferedReader is = new BufferedReader(new InputStreamReader(fis));
            StringBuffer newContents = new StringBuffer();
            while ((pcnsLine = is.readLine())!= null)
            {
                if (pcnsLine.toUpperCase().indexOf(APCPCNSFindString) != -1) // found PCNS Line
                {
                    pcnsLine = pcnsLine.trim();
                    char pcnsLineTestArray[] = pcnsLine.toCharArray();

                    if (pcnsLineTestArray[0] != '#' && pcnsLineTestArray[0] != ';')	// No hash or semicolon at the beginning of the line
                    {
                        pcnsLine = "#" + pcnsLine; // add the comment character at the beginning of the line.
                    }
                }
                newContents.append(pcnsLine).append(System.getProperty("line.separator"));
            }
            is.close();
            // write the file back with the entries commented out
            FileWriter fw = new FileWriter(autoExec);
            fw.write(newContents.toString());
            fw.close();
        }
        catch (Exception e) { OmahaInstallLogger.debug("Error: " + e);	}
    }

    // Allows ability to query specific config file and specific tag to find.
    static String getPCNSHomeDirUnix(String FindInFileLocation)
    {
        File startupScript = new File(FindInFileLocation);
        String installPathFindString = "INSTALL_PATH=";
        String pcnsLine = null;
        String PCNSHomePath = null;

        try
        {
            FileInputStream fis = new FileInputStream(startupScript);
            BufferedReader is = new BufferedReader(new InputStreamReader(fis));
            while ((pcnsLine = is.readLine())!= null)
            {
                // The key match is case-insensitive because the line is uppercased first. Any
                // exception, including a missing file, is logged and ends the scan.
                if (pcnsLine.toUpperCase().indexOf(installPathFindString) != -1) // found PCNS Line
                {
                    pcnsLine = pcnsLine.trim();
                    char pcnsLineTestArray[] = pcnsLine.toCharArray();                   
                    if (pcnsLineTestArray[0] != '#' && pcnsLineTestArray[0] != ';')	// No hash or semicolon at the beginning of the line
                    {
                        String fileContents = pcnsLine.toString();
                        // The path is the text between the first and last double quote, so
                        // INSTALL_PATH="/opt/x" gives /opt/x. A line with a single quote character
                        // gives equal indexes and is ignored.
                        int indexFrom = fileContents.indexOf("\"");
                        int indexTo = fileContents.lastIndexOf("\"");
                        if(indexFrom > -1 && indexTo > -1 && indexTo > indexFrom)
                            PCNSHomePath = fileContents.substring((indexFrom+1),indexTo);
                    }
                }
            }
            is.close();
        }
        catch (Exception e) { OmahaInstallLogger.debug("Error: " + e);	}

        // The last quoted path found wins
        return PCNSHomePath;
    }

    boolean isPCNSInstalled()
    {
        boolean returnValue = false;

        String registryentry;
        String imagepathKey = "ImagePath";
        String previousimagedirectory;

        // A hit on the service key alone marks the product as installed but leaves
        // installedDirectory unset. Only the product key supplies the directory.
        if (isWindows())
        {
            winOS = new WindowsOS();
            registryentry = "HKEY_LOCAL_MACHINE\\SOFTWARE\\APC\\PowerChuteNetworkShutdown";
            String previousserviceName = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\PowerChuteNetShut";

            previousimagedirectory = winOS.queryWindowsRegistry(registryentry,imagepathKey);
            String previousservicedirectory = winOS.queryWindowsRegistry(previousserviceName,imagepathKey);

            if (previousservicedirectory != null)
            {
                returnValue = true;
            }

            if (previousimagedirectory != null)
            {
                installedDirectory = previousimagedirectory;
                returnValue = true;
            }
        }

        if (isMacOsX())
        {
            File macStartupScript = new File("/Library/StartupItems/comapcpcns/comapcpcns");

            if (macStartupScript != null && macStartupScript.exists())
            {
                returnValue = true;
            }
        }

        if (isUnix()) // Only look for PCNS if this operating system is a Unix-based version (i.e. AIX, HP-UX, Linux, Solaris)
        {
           // Use different search defaults based on OS
           String theDirectoryDefault = "/etc";
           String theFileDefault = "S99PowerChute";

           if (isSolaris())
            theDirectoryDefault = "/etc/rc2.d";

           if(isLinux())
            theDirectoryDefault = "/etc/rc.d/rc2.d";

           if(isAix() || isHpUnix())
            theFileDefault = "rc.APCpcns";

           try
            {
                // Check to see if file exists
                File theFile = new File(theDirectoryDefault, theFileDefault);

                if ( theFile.exists() )
                {
                    // Detection needs both the startup file and a quoted INSTALL_PATH= line. The
                    // file alone is not enough, and a null result also overwrites
                    // installedDirectory.
                    installedDirectory = getPCNSHomeDirUnix(theFile.toString());
                    if (installedDirectory != null)
                        returnValue = true;
                }
            }
            catch (Exception e) { OmahaInstallLogger.debug(e.toString()); }
          }

        // This branch exits as soon as the home directory exists, whatever the silent setting, and
        // never sets returnValue.
        if (isNetware())
        {
            String NetwareDir = getPCNSHomeDir();
            if (NetwareDir != null)
            {
                if(new File(NetwareDir).exists())
                {
                    if ( !OmahaInstallUtilities.isSilentInstall( getPropertyList() ) )
                    {
                        UiPopups.noteError( OmahaResources.ErrorTitle, OmahaResources.PreviousVersionDetectedMsg, OmahaResources.OK );
                    }
                    else
                    {
                        OmahaInstallLogger.debug( OmahaResources.PreviousVersionDetectedMsg );
                    }
                    System.exit(1);
                }
            }
        }

        // Abort if returnValue is true AND the Operating System is NOT Windows.
        if ( returnValue && !isWindows() )
        {
            OmahaInstallLogger.debug( OmahaResources.PreviousVersionDetectedMsg );
            if ( !OmahaInstallUtilities.isSilentInstall( getPropertyList() ) )
            {
                UiPopups.noteError( OmahaResources.ErrorTitle, OmahaResources.PreviousVersionDetectedMsg, OmahaResources.OK );
            }
            System.exit(1);
        }

        return returnValue;
    }



    /**
     * Determine whether or not PCPlus is installed. If it is, abort the installation. Do not uninstall PC+ at
     * this stage.
     */
    void isPowerChutePlusInstalled()
    {
        if ( isWindows() ) {
            WindowsOS winOS = new WindowsOS();
            String registryentry = "HKEY_LOCAL_MACHINE\\Software\\APC\\PowerChute plus\\CurrentVersion";
            String pcPlusDirectory = winOS.queryWindowsRegistry(registryentry, "ImagePath");
            if ( pcPlusDirectory != null )
            {
                try
                {
                    // Interactive runs call abort() after the popup, while silent runs log and
                    // exit with status 1.
                    if ( !OmahaInstallUtilities.isSilentInstall( getPropertyList() ) )
                    {   // interactive install
                        UiPopups.noteError( OmahaResources.ErrorTitle, OmahaResources.PcPlusDetectedMsg, OmahaResources.OK );
                        abort();
                    }
                    else
                    {
                        OmahaInstallLogger.debug( OmahaResources.PcPlusDetectedMsg );
                        OmahaInstallLogger.debug( OmahaResources.InstallationAbortedMsg );
                        System.exit( 1 );
                    }
                }
                catch (Exception e) { OmahaInstallLogger.debug(e.toString()); }
            }
        }
        else if ( isLinux() || isSolaris() )
        {
            File thePCPlusFileToLookFor = new File( "/etc/apc_repository" );
            // On Linux and Solaris a detection always exits with status 1, after a popup only when
            // the run is not silent.
            if ( thePCPlusFileToLookFor != null && thePCPlusFileToLookFor.exists() )
            {
                if ( !OmahaInstallUtilities.isSilentInstall( getPropertyList() ) )
                {
                    UiPopups.noteError( OmahaResources.ErrorTitle, OmahaResources.PcPlusDetectedMsg, OmahaResources.OK );
                }
                else
                {
                    OmahaInstallLogger.debug( OmahaResources.PcPlusDetectedMsg );
                }
                System.exit( 1 );
            }
        }
        else if ( isNetware() )
        {
            File thePCPlusFileToLookFor = new File( "SYS:\\System\\Autoexec.ncf" );
            String thePCPlusCommandToFind = "LOAD PWRCHUTE";

            if ( thePCPlusFileToLookFor != null ) {
                try
                {
                    // read the whole autoexec file into a char array, to parse it line by line
                    FileReader theAutoexecFile = new FileReader( thePCPlusFileToLookFor );
                    Long theAutoexecFileLength = new Long( thePCPlusFileToLookFor.length() );
                    // An empty file skips the scan, so nothing is detected.
                    if ( theAutoexecFileLength.intValue() > 0 )
                    {
                        char[] theAutoexecCharacterBuffer = new char[ theAutoexecFileLength.intValue() ];
                        theAutoexecFile.read( theAutoexecCharacterBuffer, 0, theAutoexecFileLength.intValue() );
                        String theAutoexecData = new String( theAutoexecCharacterBuffer );
                        // Splitting on \n alone is enough because trim() below also removes a
                        // trailing \r.
                        StringTokenizer theAutoexecTokens = new StringTokenizer( theAutoexecData, "\n" );

                        while ( theAutoexecTokens.hasMoreTokens() )
                        {
                            String theAutoexecLine = theAutoexecTokens.nextToken().trim();
                            // The line is uppercased and must start with the command after
                            // trimming, so leading blanks and any letter case match.
                            if ( theAutoexecLine.toUpperCase().startsWith( thePCPlusCommandToFind ) )
                            {
                                if ( !OmahaInstallUtilities.isSilentInstall( getPropertyList() ) )
                                {
                                    UiPopups.noteError( OmahaResources.ErrorTitle, OmahaResources.PcPlusDetectedMsg, OmahaResources.OK );
                                }
                                else
                                {
                                    OmahaInstallLogger.debug( OmahaResources.PcPlusDetectedMsg );
                                }
                                System.exit( 1 );
                            }
                        }
                    }
                    theAutoexecFile.close();
                }
                catch ( FileNotFoundException e )
                {
                    // Ignored: no autoexec file means PC+ is not loaded from it
                }
                catch ( IOException e )
                {
                    // Ignored: an unreadable autoexec file is treated as no PC+ found
                }
            }
        }
    }

    /**
     * Determine whether or not PCBE Agent is installed. If it is, abort the installation. Do not uninstall PCBE Agent at
     * this stage.
     */
    void isPCBEAgentInstalled()
    {
        if ( isWindows() )
        {
            WindowsOS winOS = new WindowsOS();
            String registryentry = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\APCPBEAgent";
            String pcbeAgentDirectory = winOS.queryWindowsRegistry(registryentry, "ImagePath");
            if ( pcbeAgentDirectory != null )
            {
                try
                {
                    if ( !OmahaInstallUtilities.isSilentInstall( getPropertyList() ) )
                    {   // interactive install
                        UiPopups.noteError( OmahaResources.ErrorTitle, OmahaResources.PBEAgentDetectedMsg, OmahaResources.OK );
                        abort();
                    }
                    else
                    {
                        OmahaInstallLogger.debug( OmahaResources.PBEAgentDetectedMsg );
                        OmahaInstallLogger.debug( OmahaResources.InstallationAbortedMsg );
                        System.exit( 1 );
                    }
                }
                catch (Exception e) { OmahaInstallLogger.debug(e.toString()); }
            }
        }
        else if (isNetware())
        {
            File thePBEAgentFileToLookFor = new File( "SYS:\\System\\Autoexec.ncf" );

            if ( thePBEAgentFileToLookFor != null )
            {
                try
                {
                    // read the whole autoexec file into a char array, to parse it line by line
                    FileReader theAutoexecFile = new FileReader( thePBEAgentFileToLookFor );
                    Long theAutoexecFileLength = new Long( thePBEAgentFileToLookFor.length() );
                    if ( theAutoexecFileLength.intValue() > 0 )
                    {
                        char[] theAutoexecCharacterBuffer = new char[ theAutoexecFileLength.intValue() ];
                        theAutoexecFile.read( theAutoexecCharacterBuffer, 0, theAutoexecFileLength.intValue() );
                        String theAutoexecData = new String( theAutoexecCharacterBuffer );
                        StringTokenizer theAutoexecTokens = new StringTokenizer( theAutoexecData, "\n" );

                        while ( theAutoexecTokens.hasMoreTokens() )
                        {
                            String theAutoexecLine = theAutoexecTokens.nextToken().trim();
                            // This match is case-sensitive and compares the line's ending against
                            // thePBEAgentCommand, which has no extension.
                            if ( theAutoexecLine.endsWith( thePBEAgentCommand ) )
                            {
                                if ( !OmahaInstallUtilities.isSilentInstall( getPropertyList() ) )
                                {
                                    UiPopups.noteError( OmahaResources.ErrorTitle, OmahaResources.PBEAgentDetectedMsg, OmahaResources.OK );
                                }
                                else
                                {
                                    OmahaInstallLogger.debug( OmahaResources.PBEAgentDetectedMsg );
                                }
                                System.exit( 1 );
                            }
                        }
                    }
                    theAutoexecFile.close();
                }
                catch ( FileNotFoundException e )
                {
                    // Ignored: no autoexec file means the PBE Agent is not loaded from it
                }
                catch ( IOException e )
                {
                    // Ignored: an unreadable autoexec file is treated as no PBE Agent found
                }
            }
        }
        else
        {
            String thePBEAgentFilePath = "";

            if ( isLinux() )
            {
                thePBEAgentFilePath = "/etc/rc.d/init.d/PBEAgent";
            }
            else if ( isSolaris() )
            {
                thePBEAgentFilePath = "/etc/rc2.d/S99PBEAgent";
            }

            File thePBEAgentFileToLookFor = new File( thePBEAgentFilePath );
            if ( thePBEAgentFileToLookFor != null && thePBEAgentFileToLookFor.exists() )
            {
                if ( !OmahaInstallUtilities.isSilentInstall( getPropertyList() ) )
                {
                    UiPopups.noteError( OmahaResources.ErrorTitle, OmahaResources.PBEAgentDetectedMsg, OmahaResources.OK );
                }
                else
                {
                    OmahaInstallLogger.debug( OmahaResources.PBEAgentDetectedMsg );
                }
                System.exit( 1 );
            }
        }
    }

    private void checkPCBEServer()
    {
        String PCBEServerRunning = null;

        // Only Windows is checked; every other system returns without doing anything.
        if( isWindows() ) {
            WindowsOS winOS = new WindowsOS();
            String registryentry = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\APCPBEServer";
            PCBEServerRunning = winOS.queryWindowsRegistry(registryentry, "ImagePath");

            if ( PCBEServerRunning != null )
            {
                // show an error so PBE Server is uninstalled first prior to continuing installation.
                try
                {
                    if ( !OmahaInstallUtilities.isSilentInstall( getPropertyList() ) )
                    {   // interactive install
                        UiPopups.noteError( OmahaResources.ErrorTitle, OmahaResources.PBEServerDetectedMsg, OmahaResources.OK );
                        abort();
                    }
                    else
                    {
                        OmahaInstallLogger.debug( OmahaResources.PBEServerDetectedMsg );
                        OmahaInstallLogger.debug( OmahaResources.InstallationAbortedMsg );
                        System.exit( 1 );
                    }
                }
                catch (Exception e) { OmahaInstallLogger.debug(e.toString()); }
            }
        }
        else
        {
            return; // For all other operating systems don't do anything here.
        }
    }

    /**
     * This must match the literal written to lastPanel in setActive.
     */
    public String getName()
    {
        return "OmahaCheckRequirementsPanel";
    }

    public boolean isNextButtonEnabled()
    {
        // Disabled so the user cannot move on or back while the checks run; setActive advances the
        // wizard itself.
        return false;
    }

    public boolean isPreviousButtonEnabled()
    {
        return false;
    }

    /**
     * Obtains the major, minor or sub-minor element from a version string. A "version string"
     * is defined as a string of elements separated by '.' characters, where each element
     * represents an unsigned integer. Element 1 is the leftmost (major) element, element 2 the
     * minor element and element 3 the sub-minor element.
     * 
     * @param aVersionString A version string formatted as described above.
     * @param anElement The element number to obtain (i.e. 1, 2 or 3).
     * @return The unsigned integer element value, or 0 if there was a problem.
     */
    private int getElementFromVersionString(String aVersionString, int anElement)
    {
        int theElement = 0;

        // Only elements kMajor..kSubMinor (1..3) are accepted; null, empty or out-of-range input
        // gives 0. For "2.2.1", element 2 gives 2.
        if ( aVersionString == null || aVersionString.length() <= 0 || anElement < kMajor || anElement > kSubMinor )
        {
            // The version string is not formatted correctly or an out-of-range element was specified.
            return theElement;
        }

        String theElementStr = null;
        StringTokenizer tokens = new StringTokenizer( aVersionString, "." );

        // walk the tokens up to the requested element.
        for( int i = 0; i < anElement; i++ )
        {
            // Once the tokens run out, the element becomes null. new Integer(null) then throws and
            // the catch leaves 0, so "2" asked for element 2 gives 0.
            theElementStr = ( tokens.hasMoreTokens() ) ? tokens.nextToken() : null;
        }

        try {
            // A non-numeric element such as "2a" also falls back to 0, so 0 cannot be told apart
            // from a parse failure.
            theElement = new Integer( theElementStr );
        } catch (Exception ex) { }      // Default theElement to 0 if anything goes wrong.

        return( theElement );
    }

   /**
     * Determine whether or not the version of PCNS installed on this host is supported by
     * the version of PCNS being installed.
     * 
     * The following is the algorithm used to determine the appropriate return value.
     * <ul>
     *   <li>If the operating system is Windows:
     *     <ul><li>If no installed version can be read, or the installed version is earlier
     *             than 2.2, the version is flagged as an UNSUPPORTED
     *             previous version</li>
     *       <li>If the installer has a PCNS version number that is earlier than the one already
     *             installed, this installer will flag the number as an UNSUPPORTED future version</li>
     *     </ul>
     * </ul>
     * 
     * @return <code>kUnsupportedPreviousPCNSVersion</code> if the version of PCNS installed
     *           is unsupported by this installer.
     *         <code>kSupportedPCNSVersion</code> if the installed PCNS version is supported.
     *         <code>kUnsupportedFuturePCNSVersion</code> if the version of PCNS installed
     *           is unsupported by this installer (i.e. the version number is greater than the version
     *           being installed).
     *         <code>kNotWindows</code> if the operating system is not Windows.
     */
    private int getWindowsPCNSVersionSupported()
    {
        int result = kNotWindows;

        if ( isWindows() ) {
            result = kSupportedPCNSVersion;

            // Get the installer's PCNS version
            final String theInstallerVersionStr = OmahaResources.PCNSVersion;
            
            OmahaInstallLogger.debug("OmahaCheckRequirementsPanel.getWindowsPCNSVersionSupported(): Installer's PCNS version = " + theInstallerVersionStr);
            
            final int theInstallerVersionMajor = getElementFromVersionString( theInstallerVersionStr, kMajor );
            final int theInstallerVersionMinor = getElementFromVersionString( theInstallerVersionStr, kMinor );
            final int theInstallerVersionSubMinor = getElementFromVersionString( theInstallerVersionStr, kSubMinor );

            // Get the currently-installed PCNS version (if there is one).
            WindowsOS winOS = new WindowsOS();
            final String theCurInstalledVersionStr = winOS.queryWindowsRegistry( "HKEY_LOCAL_MACHINE\\SOFTWARE\\APC\\PowerChuteNetworkShutdown", "Version" );

            // An empty Version value is treated the same as a missing key and counts as an
            // unsupported previous version.
            if ( theCurInstalledVersionStr != null && theCurInstalledVersionStr.length() > 0 ) 
            {
                OmahaInstallLogger.debug("OmahaCheckRequirementsPanel.getWindowsPCNSVersionSupported(): Currently installed version = " + theCurInstalledVersionStr);

                // Get its major, minor and sub-minor components.
                final int theInstalledVersionMajor = getElementFromVersionString( theCurInstalledVersionStr, kMajor );
                final int theInstalledVersionMinor = getElementFromVersionString( theCurInstalledVersionStr, kMinor );
                final int theInstalledVersionSubMinor = getElementFromVersionString( theCurInstalledVersionStr, kSubMinor );

                // Installed versions earlier than 2.2 are unsupported previous versions.
                if( (theInstalledVersionMajor < 2) || ((theInstalledVersionMajor == 2) && (theInstalledVersionMinor < 2)) )
                {
                    result = kUnsupportedPreviousPCNSVersion;
                }
                
                // Perform the check to see if a value greater than the installer's PCNS version is found.
                if( theInstalledVersionMajor > theInstallerVersionMajor ) 
                {
                	// Installed PCNS version is a greater major number
                    result = kUnsupportedFuturePCNSVersion;
                }
                else if( theInstalledVersionMajor == theInstallerVersionMajor )
                {
                    if( theInstalledVersionMinor > theInstallerVersionMinor )
                    {
                    	// Installed PCNS version is a greater minor number
                        result = kUnsupportedFuturePCNSVersion;
                    }
                    else if( theInstalledVersionMinor == theInstallerVersionMinor && theInstalledVersionSubMinor > theInstallerVersionSubMinor )
                    {
                    	// Installed PCNS version is a greater sub-minor number
                        result = kUnsupportedFuturePCNSVersion;
                    }
                }
            } 
            else 
            {
                // No version registry key: treat it as an unsupported previous version.
                result = kUnsupportedPreviousPCNSVersion;
                OmahaInstallLogger.debug("OmahaCheckRequirementsPanel.getWindowsPCNSVersionSupported(): Could not read PCNS version number registry key");
                OmahaInstallLogger.debug("OmahaCheckRequirementsPanel.getWindowsPCNSVersionSupported(): PCNS version is earlier than 2.2");
            }
        }
                
        return result;
    }

    /**
     * Determine whether or not PCS is installed on this host.
     * 
     * NOTE: This method does nothing if the operating system is not Windows.
     * 
     * @return true if PCS is detected, false otherwise.
     */
    private boolean isPCSInstalled()
    {
        boolean result = false;

        if ( isWindows() )
        {
            // Look for the PCS Version registry entry
            final String theVersion = new WindowsOS().queryWindowsRegistry( "HKEY_LOCAL_MACHINE\\SOFTWARE\\APC\\PowerChuteServer", "Version" );
            // A present but empty Version value does not count as installed.
            if ( theVersion != null && theVersion.length() > 0 )
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * This method shows the error dialog, if a message is given, and aborts the installation.
     * 
     * @param msg The message to display in the dialog.
     */
    private void abortInstallation( String msg )
    {
        // A null or empty message skips the log and the popup, but abort() is still called.
        if ( msg != null && msg.length() > 0 ) {
            OmahaInstallLogger.debug( msg );
            if ( !OmahaInstallUtilities.isSilentInstall( getPropertyList() ) )
            {
                UiPopups.noteError( OmahaResources.ErrorTitle, msg, OmahaResources.OK );	// show error with given message.
            }
        }

        abort();
    }

    /**
     * Returns true if the path given in the String argument exists and the path represents a file.
     * 
     * @param aRunCmdUtil The file path for runcmdutil.
     * @return true if the path is valid, false otherwise.
     */
    private boolean isRunCmdUtilAvailable( String aRunCmdUtil )
    {
        boolean result = false;

        // Make sure the passed in value is valid and file exists.
        if ( aRunCmdUtil.length() != 0 && new File(aRunCmdUtil).isFile() )
        {
            result = true;
        }

        return result;
    }

    // class attributes
    public static String thePBEAgentScriptName = "bin\\pbeagent.ncf";
    /**
     * This must stay after thePBEAgentScriptName because static fields initialize in textual
     * order. It holds the name up to the first '.', here bin\pbeagent.
     */
    public static String thePBEAgentCommand = thePBEAgentScriptName.substring( 0, thePBEAgentScriptName.indexOf( '.' ) );
    /**
     * This is shared by every instance and is written only by isPCNSInstalled.
     */
    public static String installedDirectory = null;
    // -------------------------------------------------------------------------------------------
    // These constants are used to determine the PCNS version, if installed, prior to installation.
    // -------------------------------------------------------------------------------------------
    private static final int kSupportedPCNSVersion = 1;             // General return value for any supported PCNS version.
    private static final int kNotWindows = 0;                       // Operating system is not Windows.
    /**
     * setActive compares results by equality, so these values must stay distinct.
     */
    private static final int kUnsupportedPreviousPCNSVersion = -1;  // A previous PCNS version exists that is not supported,
                                                                    // or that previous PCNS version is earlier than 2.2
    private static final int kUnsupportedFuturePCNSVersion = -2;// A future, unsupported PCNS version exists.
    private static final int kMajor = 1;
    private static final int kMinor = 2;
    private static final int kSubMinor = 3;
    /**
     * Only isPCNSInstalled assigns this field; the other methods use their own local WindowsOS.
     */
    static WindowsOS winOS;
    JLabel hint1;
    JLabel hint2;

    private static final String kStopFileWindows98 = "stop.bat";
}
