/*
 * When the wizard reaches it, this panel installs a multi-group Windows service setup and then
 * moves on by itself. installOnWindows does the work in order: it writes browser launcher scripts,
 * adds Start menu items, writes registry values, removes surplus group folders, then registers and
 * starts one service per group. After that it may configure the firewall, and it calls
 * updateUninstaller to queue the removal steps and patch the uninstall file. The static winOS and
 * path fields are set in installOnWindows and read by later steps, so the required call order is
 * setUpdate (on updates only), then installOnWindows, then updateUninstaller. The
 * installGroupCount property sets how many groupN folders, services and firewall ports are
 * handled.
 */
import com.valbeza.JExpress.Installer.CustomInstaller;
import com.valbeza.JExpress.Installer.CustomUninstaller;
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsMenus;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The Cancel, Previous and Next buttons are all disabled, so the only way off this panel is the
 * showNextPanel call at the end of setActive.
 */
public class OmahaWindowsPanel extends WizardPanel implements JExpressConstants {

	/**
	 * These paths are rewritten on each pass of the per-group loop in installOnWindows, so the
	 * values left at the end belong to the last group.
	 */
	static String jvmHomeDir;
	static String jvmName;
	static String utilDirectory;
	/**
	 * Set from the applicationDirectory property in installOnWindows and set again in
	 * removeNonInstalledClusterGroupFiles; setUpdate, updateUninstaller and jExpressUninstallerFix
	 * read the property into local variables instead.
	 */
	static String applicationDirectory;
	static String jvmInstalled;

	/**
	 * Base name for both launcher files; installOnWindows adds .cmd or .bat for the HTTPS launcher
	 * and .std for the HTTP one.
	 */
	private static final String kLaunchGuiFile = "gui";
	private static final String kJreExe = "jre.exe";
	private static final String kJavaExe = "java.exe";
	/**
	 * Written into each group folder only on Windows 95 and 98.
	 */
	private static final String kStopFileWindows98 = "stop.bat";
	/**
	 * The same titles are passed to deleteWindowsMenuItem in updateUninstaller, so a change here
	 * must match the items that were created.
	 */
	private static final String kMenuOption = "Launch User Interface";
	private static final String kUninstallOption = "Uninstall";
	private static final String kUninstallExe = "Uninstall.exe";

	JLabel hint1;
	JLabel hint2;

	/**
	 * Assigned only in installOnWindows, yet updateUninstaller uses it to write the
	 * uninstall-entry values, so updateUninstaller must run after installOnWindows has assigned
	 * it.
	 */
	static WindowsOS winOS;
	//----------------------------------------------------
	public OmahaWindowsPanel(PropertyList pl, Log log) {
		super(pl, log);

		EmptyBorder emptyBorder = new EmptyBorder(20,20,20,20);
		// Shared by both labels so that the status text and the blank spacer line get the same
		// metrics.
		Font boldFont = new Font("Bold",Font.BOLD, 12);

		//  Specify a box layout for this panel.
		this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		this.setBorder(emptyBorder);

		// These default constraints are changed before the GridBagControl below is built and
		// before any label is added.
		GridBagControl.getDefaultConstraints().anchor = GridBagConstraints.CENTER;
		GridBagControl.getDefaultConstraints().weightx = 1.0d;
		GridBagControl.getDefaultConstraints().fill = GridBagConstraints.HORIZONTAL;

		// Create flat version of panel
		JPanel flatPanel = new JPanel();

		//  Lay out the panel contents with a grid bag.
		GridBagControl gb = new GridBagControl(flatPanel);
		gb.addVerticalSpace();

		//  Show text for label 1.
		hint1 = new JLabel(OmahaResources.WinNTInstallingServiceMsg);
		hint1.setFont(boldFont);
		gb.addCentered( hint1 );
		gb.addVerticalSpace();

		// A run of spaces gives this second label a width without showing any text; no shown code
		// changes its text later.
		hint2 = new JLabel("                                                        ");
		hint2.setFont(boldFont);
		gb.addCentered( hint2 );
		gb.addVerticalSpace();

		// The grid bag panel sits inside this panel's vertical box layout, so the empty border
		// frames the whole content.
		this.add( flatPanel );
	}

	//----------------------------------------------------
	public void setActive(boolean active) {
		// Deactivation does nothing; all work happens on activation.
		if (active) {
			// On an update, saved event logs are moved back into group1 before installation writes
			// to that folder.
			if (OmahaResources.isUpdate)
				setUpdate();
			installOnWindows();
			// The panel advances on its own because all navigation buttons are disabled.
			this.showNextPanel();
		}
	}

	//----------------------------------------------------
	void installOnWindows() {

		OmahaInstallLogger.debug("OmahaWindowsPanel::installOnWindows(): Entered");

		// A new instance replaces the static one on each call; updateUninstaller reads this same
		// object later.
		winOS = new WindowsOS();

		applicationDirectory = getPropertyList().getProperty( "applicationDirectory", "");

		//  determine local machine host name
		try {

			// An empty hostIP gives the local host name, while a value such as an IP address is
			// resolved to its canonical host name; either lookup failing with UnknownHostException
			// falls back to the loopback address.
			String serverName = getPropertyList().getProperty( "hostIP", "" );
			try {

				if (serverName.length() == 0)
					serverName = java.net.InetAddress.getLocalHost().getHostName();
				else
					serverName = java.net.InetAddress.getByName(serverName).getCanonicalHostName();
			}
			catch ( java.net.UnknownHostException e ) {
				serverName = "127.0.0.1";
			}

			OmahaInstallLogger.debug("OmahaWindowsPanel::installOnWindows(): serverName=" + serverName);

			// Read once here and used as the upper bound of the per-group loop below.
			int installedClusterGroupCount = getInstalledClusterGroupCount();

			String APCPCNSRunSvcEXE = new String(winOS.getAncientShortPath(applicationDirectory));
			APCPCNSRunSvcEXE = APCPCNSRunSvcEXE + File.separator + "group1" +
			   File.separator + "runcmd.exe" + " ";

			// Registry paths are built by plain string joins; every write below uses
			// replaceWindowsRegistry and only logs a failure.
			String softwareKey = "HKEY_LOCAL_MACHINE\\SOFTWARE";
			String runServicesKey = softwareKey + "\\Microsoft\\Windows\\CurrentVersion\\RunServices";
			String aPCKey = softwareKey + "\\" + "APC";
			String aPCPCNSKey = aPCKey + "\\" + "PowerChuteNetworkShutdown";
			String servicesKey = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services";

			//  Create the Launch User Interface executable
			String launcherName = kLaunchGuiFile;
			String browserName = kLaunchGuiFile + ".std";
			// On Windows 95 and 98 the launcher is gui.bat; on any other Windows it is gui.cmd.
			if (!(OmahaInstallUtilities.isWindows95() || OmahaInstallUtilities.isWindows98()))
				launcherName += ".cmd";
			else
				launcherName += ".bat";

			// Both launchers go in group1, because only group 1's web ports are written into them.
			File launcherFile = new File( applicationDirectory + File.separator + "group1", launcherName);
			File browserFile  = new File( applicationDirectory + File.separator + "group1", browserName);

			// Both files are opened in append mode, so an existing launcher keeps its earlier
			// lines and gets one more start line.
			try {

				//  Write the commands that open the PowerChute Network Shutdown web interface
				FileOutputStream                out     = new FileOutputStream( launcherFile.getPath(), true );
				PrintWriter                     pw      = new PrintWriter( out );

				pw.println( "start https://" + serverName + ":" + OmahaResources.getGroupHttpsPort(1) );
				pw.close();
				out.close();

				FileOutputStream                out_browserFile   = new FileOutputStream( browserFile.getPath(), true );
				PrintWriter                     pw_browserFile    = new PrintWriter( out_browserFile );

				// The .std file gets the same command using the plain HTTP port of group 1.
				pw_browserFile.println( "start http://" + serverName +  ":" + OmahaResources.getGroupHttpPort(1) );
				pw_browserFile.close();
				out_browserFile.close();

			} catch ( Exception e ) {

				// A failure here is only logged, and installation goes on to the menu items.
				OmahaInstallLogger.debug("OmahaWindowsPanel::installOnWindows(): Error creating browser launch script");
				OmahaInstallLogger.debug("OmahaWindowsPanel::installOnWindows(): Exception: " + e.toString());
			}

			WindowsMenus wm = new WindowsMenus();
			// The menu item runs the launcher from group1 and uses group1's icon; if it is not
			// created, only a log line is written.
			if (!wm.addMenuItem(getPropertyList().getProperty( "packageName", "" ), kMenuOption,
			   launcherFile.getParent(), launcherName, "", "",
			   applicationDirectory + File.separator + "group1" + File.separator + "pwrchute.ico" ))
				OmahaInstallLogger.debug("OmahaWindowsPanel::installOnWindows(): Start menu icon could not be created");

			// The uninstall item points at Uninstall.exe in the application directory itself, not
			// in a group folder.
			if (!wm.addMenuItem(getPropertyList().getProperty( "packageName", "" ), kUninstallOption,
			   applicationDirectory, kUninstallExe, "", "", applicationDirectory + File.separator + "group1" + File.separator + "pwrchute.ico" ))
				OmahaInstallLogger.debug("OmahaWindowsPanel::installOnWindows(): Uninstall menu item could not be created");

			// doubleSlashes turns C:\App into C:\\App before it replaces the GSUB_INSTALL_PATH
			// token in silentInstall.ini.
			OmahaInstallUtilities.replaceString( applicationDirectory + File.separator + "group1" + File.separator + "silentInstall.ini","GSUB_INSTALL_PATH", doubleSlashes(applicationDirectory));

			// Version and ImagePath are written under the product key that updateUninstaller later
			// queues for deletion.
			if (!winOS.replaceWindowsRegistry( aPCPCNSKey, "Version", OmahaResources.PCNSVersion ))
				OmahaInstallLogger.debug("OmahaWindowsPanel::installOnWindows(): Failed to write \"Version\" registry key");
			if (!winOS.replaceWindowsRegistry( aPCPCNSKey, "ImagePath", applicationDirectory))
				OmahaInstallLogger.debug("OmahaWindowsPanel::installOnWindows(): Failed to write \"ImagePath\" registry key");
			String strPCNSEventLogKey =  servicesKey + "\\Eventlog\\Application\\PCNS";
			String strPCNSEventMessageFile =  applicationDirectory + File.separator +
			   "group1" + File.separator + "SystemLogger" + File.separator +
			   "PCNSmsgs.dll";
			if (!winOS.replaceWindowsRegistry( strPCNSEventLogKey, "EventMessageFile", strPCNSEventMessageFile))
				OmahaInstallLogger.debug("OmahaWindowsPanel::installOnWindows(): Failed to write \"EventMessageFile\" registry key");
			// Passed as an Integer rather than a String, so the value is handed to
			// replaceWindowsRegistry as a number.
			Integer typesSupported =  new Integer(7);
			if (!winOS.replaceWindowsRegistry( strPCNSEventLogKey, "TypesSupported", typesSupported))
				OmahaInstallLogger.debug("OmahaWindowsPanel::installOnWindows(): Failed to write \"TypesSupported\" registry key");

			// Surplus group folders are removed before the loop, so only folders group1 up to the
			// installed count stay.
			removeNonInstalledClusterGroupFiles();

			// The loop runs from 1 to the count inclusive; a count of 3 handles group1, group2 and
			// group3 and creates services PCNS1 to PCNS3.
			for(int i = 1; i < installedClusterGroupCount + 1; i++){

				String groupDirectory = applicationDirectory + File.separator + "group" + i;
				// The short path form is used for every pcns.exe command line in this loop, which
				// keeps spaces out of those paths.
				String shortGroupPath = new String(winOS.getAncientShortPath(groupDirectory));
				FileOutputStream out_stopBat = null;
				PrintWriter pw_stopBat = null;

				// Only Windows 95 and 98 get a stop.bat; it runs the group's pcns.exe with the
				// stop argument, using the long quoted path.
				if ( OmahaInstallUtilities.isWindows95() || OmahaInstallUtilities.isWindows98() ) {

					//  Create the stop.bat file.  This is needed for Windows 95 and
					//  Windows 98 to stop the service within this group.
					File stopFile = new File( groupDirectory, kStopFileWindows98);
					out_stopBat = new FileOutputStream( stopFile.getPath(), true );
					pw_stopBat = new PrintWriter( out_stopBat );

					pw_stopBat.println(new String("\"" + groupDirectory + File.separator + "pcns.exe" + "\" stop"));
					pw_stopBat.close();
					out_stopBat.close();
				}

				// The JVM of the running installer becomes the service's Application value.
				jvmHomeDir = System.getProperty( "java.home" );
				jvmInstalled = getPropertyList().getProperty( "nativeJvmInstalled", "" );
				jvmName = jvmHomeDir + File.separator + "bin" + File.separator + kJavaExe;
				// If bin\java.exe is missing, bin\jre.exe is tried; if that is missing too, the
				// jre.exe path is only logged and still written to the registry.
				if (!(new File( jvmName).isFile())) {

					jvmName = jvmHomeDir + File.separator + "bin" + File.separator + kJreExe;
					if (!(new File( jvmName).isFile()))
						OmahaInstallLogger.debug("OmahaWindowsPanel::installOnWindows(): Can not find JVM executable: " + jvmName);
				}

				utilDirectory = applicationDirectory + File.separator + "JExpress";

				String applicationName = shortGroupPath + File.separator + "pcns.exe";
				// The classpath entries are relative paths, so they resolve against the process's
				// working directory; the last token is the main class.
				String appParameters = " -Xrs -cp .\\lib\\jetty-6.0.0.jar;.\\lib\\jetty-util-6.0.0.jar;.\\lib\\servlet-api-2.5-6.0.0.jar;.\\lib\\collections.jar;.\\lib\\jsdk.jar;.\\lib\\m11.jar;.\\comp\\ds.jar;.\\comp\\AAOL.jar;.\\comp\\CommandFileRunner.jar;.\\comp\\EventLogger.jar;.\\comp\\Notifier.jar;.\\comp\\Omaha.jar;.\\comp\\PacketRepeater.jar;.\\comp\\PowerSourceAggregator.jar;.\\comp\\PSAggregator.jar;.\\comp\\RunTimeVerifier.jar;.\\comp\\Shutdowner.jar;.\\comp\\StdPowerSource.jar;.\\comp\\WebServer.jar;.\\comp\\shutdownerlets\\OSShutdownerlet.jar com.apcc.m11.arch.application.Application";

				if(!(OmahaInstallUtilities.isWindows95() || OmahaInstallUtilities.isWindows98())){

						// On NT-family systems pcns.exe -install runs before the service's
						// registry values are written below.
						CommandExecutor.Execute( shortGroupPath + File.separator + "pcns.exe" + " -install" );
				}

				// Service names follow the group number, giving PCNS1, PCNS2 and so on; they match
				// the net start command further down.
				String strServiceName = "PCNS" + i;
				String strServiceKey = servicesKey + "\\" + strServiceName;
				String strServiceParametersKey = strServiceKey + "\\" + "Parameters";

				if (!winOS.replaceWindowsRegistry( strServiceKey, "Description", OmahaResources.ServiceDescription))
					OmahaInstallLogger.debug("OmahaWindowsPanel::installOnWindows(): Failed to write \"Description\" registry key");
				// Each service's parameters point at its own group folder together with the shared
				// JVM path and arguments.
				if (!winOS.replaceWindowsRegistry( strServiceParametersKey, "AppDirectory", groupDirectory))
					OmahaInstallLogger.debug("OmahaWindowsPanel::installOnWindows(): Failed to write \"AppDirectory\" registry key");
				if (!winOS.replaceWindowsRegistry( strServiceParametersKey, "Application", jvmName))
					OmahaInstallLogger.debug("OmahaWindowsPanel::installOnWindows(): Failed to write \"Application\" registry key");
				if (!winOS.replaceWindowsRegistry( strServiceParametersKey, "AppParameters", appParameters))
					OmahaInstallLogger.debug("OmahaWindowsPanel::installOnWindows(): Failed to write \"AppParameters\" registry key");
				// Windows 95 and 98 have no service manager, so there the group's pcns.exe is
				// registered under RunServices instead.
				if((OmahaInstallUtilities.isWindows95() || OmahaInstallUtilities.isWindows98())){

					if (!winOS.replaceWindowsRegistry( runServicesKey, strServiceName, shortGroupPath + File.separator + "pcns.exe"))
						OmahaInstallLogger.debug("OmahaWindowsPanel::installOnWindows(): Failed to write \"RunServices\" registry key");

				}

				// Written as an Integer after the -install step on NT-family systems.
				Integer desktopInteractionCode = new Integer(272);

				if (!winOS.replaceWindowsRegistry( strServiceKey, "Type", desktopInteractionCode))
					OmahaInstallLogger.debug("OmahaWindowsPanel::installOnWindows(): Failed to set desktop interaction code");

				// NT-family systems start the service by name; 95 and 98 run pcns.exe directly.
				if(!(OmahaInstallUtilities.isWindows95() || OmahaInstallUtilities.isWindows98())){
					CommandExecutor.Execute("net start " + strServiceName);
				}else{

					String startCommand = shortGroupPath + File.separator + "pcns.exe";
					CommandExecutor.Execute(startCommand);
				}
			}

			// Configure the Windows Firewall if needed and enabled.
			String strJVMDataModel = System.getProperty ("sun.arch.data.model");
			// The firewall is configured only when this property is present and does not contain
			// "64"; a value of "32" configures it, while "64" or a missing property skips it.
			if (strJVMDataModel != null && strJVMDataModel.length() > 0){

				OmahaInstallLogger.debug("OmahaWindowsPanel::installOnWindows(): JVM data model: " + strJVMDataModel);
				if (strJVMDataModel.indexOf ("64") == -1) {

					configureWindowsFirewall();
				}
			}

			// Runs only if every step above finished without throwing.
			updateUninstaller();
		}
		catch (Exception e) {

			// Any exception skips every step after the one that threw, including the firewall and
			// uninstaller setup, and is only logged.
			OmahaInstallLogger.debug("OmahaWindowsPanel::installOnWindows(): Exception: " + e.toString());
		}
	}

	//----------------------------------------------------
	public void updateUninstaller() {

		// The same group count as installOnWindows, so uninstall covers the same groupN folders
		// and services.
		int installedClusterGroupCount = getInstalledClusterGroupCount();

		String applicationDir_updateUninstaller = getPropertyList().getProperty( "applicationDirectory", "" );

		// Remove the contents of the PowerChuteNetworkShutdown key under HKEY_LOCAL_MACHINE\\SOFTWARE\\APC and delete the key itself
		try {

			// Each section has its own CustomUninstaller and its own try with an empty catch, so a
			// failure in one section does not stop the later ones.
			CustomUninstaller registryUninstaller = new CustomUninstaller();

			// Values are deleted before their keys, and child keys before their parents: the
			// product key before APC, and PCNS before its parent.
			registryUninstaller.deleteSubkeyEntry("HKEY_LOCAL_MACHINE\\SOFTWARE\\APC\\PowerChuteNetworkShutdown", "Version");
			registryUninstaller.deleteSubkeyEntry("HKEY_LOCAL_MACHINE\\SOFTWARE\\APC\\PowerChuteNetworkShutdown", "ImagePath");

			registryUninstaller.deleteSubkeyEntry("HKEY_LOCAL_MACHINE\\SOFTWARE\\APC", "PowerChuteNetworkShutdown");
			registryUninstaller.deleteSubkeyEntry("HKEY_LOCAL_MACHINE\\SOFTWARE", "APC");

			registryUninstaller.deleteSubkeyEntry("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\Eventlog\\Application\\PCNS", "EventMessageFile");
			registryUninstaller.deleteSubkeyEntry("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\Eventlog\\Application\\PCNS", "TypesSupported");
			registryUninstaller.deleteSubkeyEntry("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\Eventlog\\Application", "PCNS");

			// The registry steps are appended to the uninstall data in the application directory.
			registryUninstaller.append(applicationDir_updateUninstaller);
		}
		catch (Exception e) {
		}

		// Remove all PCNS services, leaving the PCNS binary files intact.
		try {
			CustomUninstaller serviceUninstaller = new CustomUninstaller();
			// One -remove run of each group's pcns.exe is queued, without deleting any files.
			String[] args = { "-remove" };

			for(int i = 1; i < installedClusterGroupCount + 1; i++){

				serviceUninstaller.runThirdPartyApp( applicationDir_updateUninstaller + File.separator + "group" + i + File.separator + "pcns.exe", args);
			}

			// The service removals are prepended, while the registry, menu and directory steps are
			// appended.
			serviceUninstaller.prepend(applicationDir_updateUninstaller);
		}
		catch (Exception e) {
		}
		// Delete firewall exceptions if firewall enabled
		try {

			// Uses the same data model test as installOnWindows, so firewall cleanup is queued
			// only when installation could have configured the firewall.
			String strJVMDataModel = System.getProperty ("sun.arch.data.model");
			if (strJVMDataModel != null && strJVMDataModel.length() > 0){

				if (strJVMDataModel.indexOf ("64") == -1) {

					CustomUninstaller firewallUninstaller = new CustomUninstaller();

					// fwalldel.exe from group1\bin is queued with no arguments and, like the
					// service removals, is prepended.
					firewallUninstaller.runThirdPartyApp( applicationDir_updateUninstaller + File.separator + "group1" + File.separator + "bin" + File.separator + "fwalldel.exe", null );

					firewallUninstaller.prepend(applicationDir_updateUninstaller);
				}
			}
		}
		catch (Exception e) {
		}

		// Delete start Menu <applicationDirectory> directory
		try {

			// Menu cleanup removes the two items added in installOnWindows and then any empty
			// package folder.
			CustomUninstaller menuUninstaller = new CustomUninstaller();


			// The menu folder may be in either of these places:
			//    C:\ProgramData\Microsoft\Windows\StartM~1\Programs\<packageName>
			//    <user.home>\AppData\Roaming\Microsoft\Windows\Start Menu\Programs\<packageName>

			String packageName = getPropertyList().getProperty( "packageName", "" );

			// Remove both menu items
			menuUninstaller.deleteWindowsMenuItem( packageName, kMenuOption, "currentUser" );
			// Both deletions use the "currentUser" scope, with the same titles that were used to
			// create the items.
			menuUninstaller.deleteWindowsMenuItem( packageName, kUninstallOption, "currentUser" );

			// Build the path for both locations

			// Get the user home
			String userHome  = System.getProperty( "user.home" );
			// Get C: from the user home
			String userDrive = userHome.substring( 0, 1 );
			// Uses the first character of user.home as the drive letter and falls back to C if
			// that character cannot be read.
			if ( userDrive == null || userDrive.length() != 1 )
				userDrive = "C"; // Fall back to drive C

			// Build the current machine location
			String currentMachine = userDrive  + ":" + "\\" + "ProgramData\\Microsoft\\Windows\\StartM~1\\Programs" + "\\" + packageName;
			// Build the current user location
			String currentUser = userHome + "\\" + "AppData\\Roaming\\Microsoft\\Windows\\Start Menu\\Programs" + "\\" + packageName;

			// Delete both locations if they are empty
			menuUninstaller.deleteDirIfEmpty( currentMachine );
			// Each folder is deleted only if it is empty, so other items in it are left alone.
			menuUninstaller.deleteDirIfEmpty( currentUser );

			menuUninstaller.append(applicationDir_updateUninstaller);


		}
		catch (Exception e) {
		}

		// Delete clusterGroup(n) directories
		try {

			// Whole group folder trees are queued for deletion, group1 through the installed
			// count.
			CustomUninstaller groupDirectoryUninstaller = new CustomUninstaller();

			for(int i = 1; i < installedClusterGroupCount + 1; i++){

				groupDirectoryUninstaller.deleteDirTree(applicationDir_updateUninstaller + File.separator + "group" + i);
			}

			groupDirectoryUninstaller.append(applicationDir_updateUninstaller);
		}
		catch (Exception e) {
		}

		// JExpress fix
		jExpressUninstallerFix();

		// These uninstall-entry values use the static winOS from installOnWindows; failures are
		// only logged.
		String subKey = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\PowerChute Network Shutdown";

		String DisplayIcon = applicationDir_updateUninstaller + File.separator + "group1" + File.separator + "pwrchute.ico";

		if (!winOS.replaceWindowsRegistry( subKey, "DisplayIcon", DisplayIcon))
			OmahaInstallLogger.debug("OmahaWindowsPanel::updateUninstaller(): Failed to write \"DisplayIcon\" registry key");
		if (!winOS.replaceWindowsRegistry( subKey, "Publisher", OmahaResources.Publisher))
			OmahaInstallLogger.debug("OmahaWindowsPanel::updateUninstaller(): Failed to write \"Publisher\" registry key");
	}

	//----------------------------------------------------
    static String doubleSlashes( String source ) {
        // Splits on the separator and rejoins with a doubled separator; with a backslash
        // separator, C:\Program Files\App becomes C:\\Program Files\\App.
        String result;
        String filePathSeparator = "" + File.separator + File.separator ;
        // The tokenizer yields no empty tokens, so a run of separators becomes a single doubled
        // pair.
        StringTokenizer tok = new StringTokenizer( source, File.separator );
        StringBuffer buffer = new StringBuffer();
        // The first token is written with no separator before it, so the result does not start
        // with a separator.
        buffer.append( tok.nextToken() );
        while ( tok.hasMoreTokens() ) {
            String current = tok.nextToken();
            buffer.append( filePathSeparator + current );
        }
        result = buffer.toString();
        return result;
    }

    //--------------------------------------------------------------------
   	public void setUpdate() {

    	// Declare the necessary variables
    	String tempDirectoryPath     = null;
    	// This local hides the static field of the same name, so setUpdate leaves the static field
    	// unchanged.
    	String applicationDirectory  = null;

        // Try to load the temp directory path
        try {
            tempDirectoryPath = System.getProperty( "java.io.tmpdir" );
        }
        catch ( Exception e ) {
            OmahaInstallLogger.debug("OmahaWindowsPanel::setUpdate(): The system temp directory could not be established");
        }

        // Load applicationDirectory
        applicationDirectory = getPropertyList().getProperty( "applicationDirectory", "" );

		// Joined with no separator added, so these paths assume java.io.tmpdir ends with one.
		String tempEventLog = tempDirectoryPath + "pcnsel";
		String tempEventLogText = tempDirectoryPath + "pcnsel.txt";

		String groupEventLog = applicationDirectory + File.separator + "group1" + File.separator + "EventLog";
		String groupEventLogText = applicationDirectory + File.separator + "group1" + File.separator + "EventLog.txt";

		// Move the pcnsel dir
		try {
			// Copied into group1 and then removed from the temp folder; any failure is silently
			// ignored.
			if ((new File(tempEventLog)).exists()) {

				FileSystem.copyFile(tempEventLog, groupEventLog);
				FileSystem.removeFile(tempEventLog);
			}
		}
		catch (Exception e) {
		}

		// Move the pcnsel.txt file
		try {
			// The text log is handled the same way, in its own try, so it is still moved if the
			// folder move fails.
			if ((new File(tempEventLogText)).exists()) {

				FileSystem.copyFile(tempEventLogText, groupEventLogText);
				FileSystem.removeFile(tempEventLogText);
			}
		}
		catch (Exception e) {
		}
	}

	//----------------------------------------------------
	public String getName() {
	   // A fixed panel name, independent of the class name.
	   return "OmahaWindowsPanel";
	}

	//--------------------------------------------------------------
	public boolean isCancelButtonEnabled() {
		// Together with the two methods below, this keeps the user from leaving the panel while
		// installation runs.
		return false;
	}

	//--------------------------------------------------------------
	public boolean isPreviousButtonEnabled() {
	   return false;
	}

	//--------------------------------------------------------------
	public boolean isNextButtonEnabled() {
	   return false;
	}


	/**
	 *  Configures the Windows Firewall so that the PCNS ports can
	 *  communicate through it.
	 *
	 *  Firewall states: -4 = dll not loaded, 0 = disabled, 1 = enabled.
	 *  Protocols: 0 = UDP, 1 = TCP.  Port states: -2 = not found, 1 = enabled.
	 *  Control operations return 2 on success.
	 */
	private boolean configureWindowsFirewall() {

        // Returns false if the native library is not loaded or if any add or state change fails;
        // the other failures are only logged.
        OmahaInstallLogger.debug("OmahaWindowsPanel::configureWindowsFirewall(): Entered");

		boolean success = true;
	    boolean applyChanges;

		int installedClusterGroupCount = getInstalledClusterGroupCount();

		// Extract the windows firewall control dll from the installer
		CustomInstaller.extractFile( WindowsFirewallControl.kNativeLibraryName );

	    // Create the firewall control object.
	    WindowsFirewallControl firewallControl = new WindowsFirewallControl();

	    // Only the Enabled and Disabled states lead to any changes below; an unloaded library or
	    // an unknown state leaves the firewall untouched.
	    int firewallStatus = firewallControl.getFirewallState();
	    switch (firewallStatus) {
	    case WindowsFirewallControl.kEnabled:
	    	OmahaInstallLogger.debug("OmahaWindowsPanel::configureWindowsFirewall(): Firewall State = Enabled");
	    	break;
	    case WindowsFirewallControl.kDisabled:
	    	OmahaInstallLogger.debug("OmahaWindowsPanel::configureWindowsFirewall(): Firewall State = Disabled");
	    	break;
	    case WindowsFirewallControl.kNativeLibraryNotLoaded:
	    	OmahaInstallLogger.debug("OmahaWindowsPanel::configureWindowsFirewall(): fwallctl.dll could not be loaded");
	    	success = false;
	    	break;
	    default:
	    	OmahaInstallLogger.debug("OmahaWindowsPanel::configureWindowsFirewall(): Firewall State = Unknown");
	    	break;
	    }

	    // If the firewall is enabled or disabled configure it.
	    if (firewallStatus == WindowsFirewallControl.kEnabled ||
	    	firewallStatus == WindowsFirewallControl.kDisabled) {

		    // Determine whether the firewall configuration needs to change.

		    // Obtain the exceptions-not-allowed state
	    	int exceptionsAllowed = firewallControl.getExceptionsNotAllowedState();

	    	//
	    	// Obtain a Listing Of The Ports Used
	    	//
	    	int[] httpPortNumber = new int[installedClusterGroupCount];
	    	// One entry per group, indexed from zero, while the OmahaResources getters take group
	    	// numbers starting at 1.
	    	int[] httpsPortNumber = new int[installedClusterGroupCount];
	    	int[] statusOfTheHttpPort = new int[installedClusterGroupCount];
	    	int[] statusOfTheHttpsPort = new int[installedClusterGroupCount];

	    	// Set the default values.
	    	for (int i = 0; i < installedClusterGroupCount; i++) {
		    	// If a port cannot be parsed, its number stays -1 and is still queried.
		    	httpPortNumber[i] = -1;
		    	httpsPortNumber[i] = -1;
		    	statusOfTheHttpPort[i] = WindowsFirewallControl.kNativeLibraryNotLoaded;
		    	statusOfTheHttpsPort[i] = WindowsFirewallControl.kNativeLibraryNotLoaded;
	    	}

	    	// Get the http/https web agent port numbers
		    for (int i = 0; i < installedClusterGroupCount; i++) {

				// A port value that cannot be parsed as an integer throws, the exception is
				// caught, and -1 is kept.
				try {

					httpPortNumber[i] = (new Integer(OmahaResources.getGroupHttpPort(i + 1))).intValue();
				}
				catch (Exception e) {

				}
				try {

					httpsPortNumber[i] = (new Integer(OmahaResources.getGroupHttpsPort(i + 1))).intValue();
				}
				catch (Exception e) {

				}

				// Check the Firewall State of each of the web interface ports.
				statusOfTheHttpPort[i] = firewallControl.getPortState(httpPortNumber[i], WindowsFirewallControl.kTCP);
				// Each group's HTTP and HTTPS port states are read once here and checked again
				// when changes are applied.
				statusOfTheHttpsPort[i] = firewallControl.getPortState(httpsPortNumber[i], WindowsFirewallControl.kTCP);
		    }

		    // Get the PowerChute Port Number
			int PowerChutePortNumber = 3052;
			// The UDP port starts at 3052 and is replaced by the resource value when that parses
			// as an integer.
			int status = WindowsFirewallControl.kNativeLibraryNotLoaded;

			try {

				PowerChutePortNumber = (new Integer(OmahaResources.PowerChutePortNumDefaultValue)).intValue();
			}
			catch (Exception e) {

			}
			// Obtain the state of the exception the port number
			status = firewallControl.getPortState(PowerChutePortNumber, WindowsFirewallControl.kUDP);

			// Decides whether any change is needed before the user is asked.
			boolean needConfigUpdate = false;

		    // If the exceptions-not-allowed setting is on while the firewall is enabled, an update
		    // is always needed.
		    if (exceptionsAllowed == WindowsFirewallControl.kEnabled &&
		    	firewallStatus == WindowsFirewallControl.kEnabled) {

		    	// The firewall doesn't allow exceptions, so that setting
		    	// must be changed to let the PowerChute port communicate.
		    	needConfigUpdate = true;
		    }
		    else {

		    	// If UDP PowerChute port is not excluded from the firewall allow exceptions
		    	if (firewallStatus == WindowsFirewallControl.kEnabled) {

				    // With the firewall enabled, an update is needed when the UDP port exception
				    // exists but is not enabled, or does not exist at all.
				    if (status != WindowsFirewallControl.kEnabled) {

				    	needConfigUpdate = true;
				    }
		    	}
	    		// the firewall is disabled
	    		else if (status == WindowsFirewallControl.kDoesntExist) {

	    			// With the firewall disabled, an update is needed only when the UDP exception
	    			// is missing entirely.
	    			needConfigUpdate = true;
	    		}

		    	// Any group whose HTTP or HTTPS exception is missing also forces an update.
		    	for (int i = 0; i < installedClusterGroupCount; i++) {

					if ((statusOfTheHttpPort[i] == WindowsFirewallControl.kDoesntExist) || (statusOfTheHttpsPort[i] == WindowsFirewallControl.kDoesntExist)){

				    	needConfigUpdate = true;
				    	break;
				    }
		    	}
		    }

		    // If the configuration of the firewall might allow client to server communication, then warn the user.
		    applyChanges = false;
		    // Silent installs, and installs where the firewall is disabled, apply the changes
		    // without asking; only a non-silent install with the firewall enabled prompts the
		    // user.
		    if (needConfigUpdate == true) {

		    	// If the install is not silent and the firewall is enabled, prompt the user for permission to change the firewall
		    	applyChanges = true;
		    	// For example, a firewall that is enabled, with the UDP port not found, in a
		    	// non-silent install: the user is asked, and on Yes the exception is added and
		    	// left enabled.
		    	if (OmahaResources.isSilentInstall == false && firewallStatus == WindowsFirewallControl.kEnabled) {

		    		applyChanges = ask( OmahaResources.WindowsPanelFirewallMsg, OmahaResources.WindowsPanelFirewallTitle,
		    									OmahaResources.WinNTYesLabel, OmahaResources.WinNTNoLabel );
		    	}
		    }

		    // Nothing below runs unless a change was needed and, where asked, approved.
		    if (applyChanges == true) {

		    	// A missing UDP exception is added, while an existing one is only re-enabled, and
		    	// only when the firewall is on.
		    	if (status == WindowsFirewallControl.kDoesntExist) {

			    	if (firewallControl.addPortException("PCNS NMC Communication Port (UDP " + PowerChutePortNumber + ")",
					  PowerChutePortNumber, WindowsFirewallControl.kUDP) == WindowsFirewallControl.kSuccess) {

		    			// If the firewall is disabled we need to disable the port.
		    			// Enable everything to get the port added, then disable the port.
		    			if (firewallStatus == WindowsFirewallControl.kDisabled) {

		    				// When the firewall is disabled, the newly added exception is set to
		    				// disabled right after it is added.
		    				if (firewallControl.setPortState(PowerChutePortNumber, WindowsFirewallControl.kUDP,
		    				WindowsFirewallControl.kDisabled) != WindowsFirewallControl.kSuccess) {

				    			OmahaInstallLogger.debug("OmahaWindowsPanel::configureWindowsFirewall(): Failed to disable UDP port " + PowerChutePortNumber + " in the firewall exception list");
				    			success = false;
		    				}
		    			}
			    	}
			    	else {

			    		OmahaInstallLogger.debug("OmahaWindowsPanel::configureWindowsFirewall(): Failed adding UDP port " + PowerChutePortNumber + " to the firewall exception list");
			    		success = false;
			    	}
		    	}
		    	else {

		    		// If the firewall is enabled, enable the existing port exception
		    		if ( firewallStatus == WindowsFirewallControl.kEnabled ) {

		    			// An existing UDP exception is turned on only while the firewall is
		    			// enabled; when it is disabled, the existing exception is left as it is.
		    			if (firewallControl.setPortState(PowerChutePortNumber, WindowsFirewallControl.kUDP,
				    	WindowsFirewallControl.kEnabled) != WindowsFirewallControl.kSuccess) {

			    			OmahaInstallLogger.debug("OmahaWindowsPanel::configureWindowsFirewall(): Failed to enable UDP port " + PowerChutePortNumber + " in the firewall exception list");
			    			success = false;
			    		}
		    		}


		    	}


		    	// Each missing web port exception is added and then set to disabled, whatever the
		    	// firewall state; existing ones are not touched.
		    	for (int i = 0; i < installedClusterGroupCount; i++) {

			    	// Check the Firewall State of the HTTP port.
			    	if (statusOfTheHttpPort[i] == WindowsFirewallControl.kDoesntExist) {

				    	// The exception name includes the 1-based group number and the port, for
				    	// example "PCNS Group 2 HTTP Web Interface Port (TCP 3053)".
				    	if (firewallControl.addPortException("PCNS Group " + (i + 1) + " HTTP Web Interface Port (TCP " + httpPortNumber[i] + ")",
				    	httpPortNumber[i], WindowsFirewallControl.kTCP) == WindowsFirewallControl.kSuccess) {

				    		// Disable the port
				    		if (firewallControl.setPortState(httpPortNumber[i], WindowsFirewallControl.kTCP,
				    		WindowsFirewallControl.kDisabled) != WindowsFirewallControl.kSuccess) {
				    			OmahaInstallLogger.debug("OmahaWindowsPanel::configureWindowsFirewall(): Failed to disable TCP port " + httpPortNumber[i] + " in the firewall exception list");
				    			success = false;
				    		}
				    	}
				    	else {

				    		OmahaInstallLogger.debug("OmahaWindowsPanel::configureWindowsFirewall(): Failed adding TCP port " + httpPortNumber[i] + " to the firewall exception list");
				    		success = false;
				    	}
			    	}

			    	// Check the Firewall State of the HTTPS port.
			    	if (statusOfTheHttpsPort[i] == WindowsFirewallControl.kDoesntExist) {

				    	if (firewallControl.addPortException("PCNS Group " + (i + 1) + " HTTPS Web Interface Port (TCP " + httpsPortNumber[i] + ")",
				    	httpsPortNumber[i], WindowsFirewallControl.kTCP) == WindowsFirewallControl.kSuccess) {

				    		// Disable the port
				    		if (firewallControl.setPortState(httpsPortNumber[i], WindowsFirewallControl.kTCP,
				    		WindowsFirewallControl.kDisabled) != WindowsFirewallControl.kSuccess) {

				    			OmahaInstallLogger.debug("OmahaWindowsPanel::configureWindowsFirewall(): Failed to disable TCP port " + httpsPortNumber[i] + " in the firewall exception list");
				    			success = false;
				    		}
				    	}
				    	else {

				    		OmahaInstallLogger.debug("OmahaWindowsPanel::configureWindowsFirewall(): Failed adding TCP port " + httpsPortNumber[i] + " to the firewall exception list");
				    		success = false;
				    	}
			    	}
		    	}

		    	// If the firewall does not allow exceptions, disable this setting.
		    	if (exceptionsAllowed == WindowsFirewallControl.kEnabled &&
		    		firewallStatus == WindowsFirewallControl.kEnabled) {

		    		// The exceptions-not-allowed setting is turned off only when it was on with
		    		// the firewall enabled, so the added exceptions can take effect.
		    		if (firewallControl.setExceptionsNotAllowedState(
		    		WindowsFirewallControl.kDisabled) != WindowsFirewallControl.kSuccess) {

		    			OmahaInstallLogger.debug("OmahaWindowsPanel::configureWindowsFirewall(): Exception not allowed setting could not be disabled");
		    			success = false;
		    		}
		    	}
		    	// If the firewall is disabled, also clear the exceptions-not-allowed setting.
		    	else if (firewallStatus == WindowsFirewallControl.kDisabled) {

		    		// When the firewall is disabled, the setting is written as disabled only if it
		    		// already reads disabled.
		    		if (exceptionsAllowed == WindowsFirewallControl.kDisabled) {

			    		if (firewallControl.setExceptionsNotAllowedState(
			    		WindowsFirewallControl.kDisabled) != WindowsFirewallControl.kSuccess) {

			    			OmahaInstallLogger.debug("OmahaWindowsPanel::configureWindowsFirewall(): Exception not allowed setting could not be disabled");
			    			success = false;
			    		}
		    		}
		    	}
		    }
	    }

	    // A true result can still hide unparsed ports that were queried as -1.
	    return success;
	}

	/**
	 *  Removes any group directories in excess of the installed cluster's group count.
	 *
	 *  @return         boolean value indicating success or failure
	 */
	private boolean removeNonInstalledClusterGroupFiles() {

		// Starts false, so an empty applicationDirectory property returns false and removes
		// nothing.
		boolean result = false;
		int installedClusterGroupCount = getInstalledClusterGroupCount();

		applicationDirectory = getPropertyList().getProperty( "applicationDirectory", "");
		// The static applicationDirectory is set again here from the property.
		if ( applicationDirectory != null && applicationDirectory.length() > 0 ) {

			// Only group2 and group3 are handled: a count of 1 removes both, and true is returned
			// only if both removals report success.
			if ( installedClusterGroupCount == 1 ) {

				boolean returnCode2 = FileSystem.removeDirectory( applicationDirectory + File.separator + "group2" );
				boolean returnCode3 = FileSystem.removeDirectory( applicationDirectory + File.separator + "group3" );
				result = returnCode2 && returnCode3;
			}
			else if ( installedClusterGroupCount == 2 ) {

				result = FileSystem.removeDirectory( applicationDirectory + File.separator + "group3" );
			}
			else {

				// Any other count, including 3 or an out-of-range value, removes nothing and
				// returns true.
				result = true;
			}
		}

		return result;
	}

	/**
	 *  Obtains the cluster group count value from the install property list,
	 *  returning a value of one if there is no property value defined or if
	 *  it cannot be parsed.
	 *
	 *  @return         int value
	 */
	private int getInstalledClusterGroupCount() {

		// Defaults to 1 when the property is missing or empty.
		int installedClusterGroupCount = 1;
		try {

			String clusterGroupCountString = getPropertyList().getProperty( "installGroupCount", "" );
			if ( clusterGroupCountString != null && clusterGroupCountString.length() > 0 ) {

				// A value that cannot be parsed, such as "two", throws; the exception is caught,
				// and the count stays 1.
				installedClusterGroupCount = new Integer( clusterGroupCountString ).intValue();

			}
		}
		catch (Exception e) {
		}

		return installedClusterGroupCount;
	}

	/**
	 *  Replaces the [$AppDir] token in the JExpress uninstall file with the
	 *  application directory.
	 */
	private void jExpressUninstallerFix() {

		// Works in the JExpress subfolder of the application directory, reading "uninstall" and
		// writing the result to "temp" beside it.
		String applicationDirectory  = getPropertyList().getProperty( "applicationDirectory", "" );
		String outputFilePath = applicationDirectory + File.separator + "JExpress";

		//  Define the token string to look for and the replacement string to use.
		String token = "[$AppDir]";
		// The replacement is the raw application directory, without the doubling applied for
		// silentInstall.ini.
		String tokenReplacement = applicationDirectory;

		try {

			File uninstall = new File( outputFilePath, "uninstall");
			File temp = new File( outputFilePath, "temp");
			// The whole rewrite shares one try, so a failure anywhere leads to the catch that
			// deletes the temp file.
			FileInputStream file_rdr = new FileInputStream( uninstall );
			BufferedReader buff_rdr = new BufferedReader( new InputStreamReader( file_rdr ) );
			FileOutputStream fos = new FileOutputStream( temp );
			PrintWriter pw = new PrintWriter( fos );
			String inline = null;
			String outline = null;

			// readLine drops line endings, and println adds the platform line separator on each
			// line it writes.
			while ( ( inline = buff_rdr.readLine() ) != null ) {

				outline = inline;

				//  Replace every occurrence of the token in the line.
				while ( outline.indexOf( token ) != -1 ) {

					// Each pass replaces the first remaining token, and the loop repeats until the
					// line has none.
					String result = new String();
					// For the line del [$AppDir]\x with directory C:\App, previous is "del ",
					// trailing is "\x", and the result is del C:\App\x.
					String previous = outline.substring( 0 , outline.indexOf( token ) );
					String trailing = outline.substring( outline.indexOf( token ) + token.length() );

					//  Build up the new string with the token replacement string.
					result = previous + tokenReplacement + trailing;
					outline = result;
				}

				// Lines without the token are copied through unchanged.
				pw.println( outline );
			}
			buff_rdr.close();
			file_rdr.close();
			pw.close();
			fos.close();
		}
		catch ( Exception e ) {
			// A partial temp file must not replace the uninstall file.
			FileSystem.removeFile( outputFilePath + File.separator + "temp" );
			// Returning here skips the copy below, so the uninstall file is replaced only after
			// the temp file has been fully written.
			return;
		}

		// Runs only after a complete rewrite above.
		try {
			//  Copy the temporary file over the uninstall file.
			FileSystem.copyFile( outputFilePath + File.separator + "temp", outputFilePath + File.separator + "uninstall");

			//  Remove the temporary file.
			FileSystem.removeFile( outputFilePath + File.separator + "temp" );
		}
		catch ( Exception e ) {
		}
	}
}
