import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.runtime.Exec;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.UiPopups;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * This panel sets the options for installing the NetWare NLM.
 *
 */
public class OmahaNetWarePanel extends WizardPanel
	implements JExpressConstants {

	public OmahaNetWarePanel( PropertyList propertyList, Log log ) {
		super( propertyList, log );

		// Set up the user interface.

		EmptyBorder eb = new EmptyBorder( 20, 20, 20, 20 );
		Font headingFont = new Font( "Bold", Font.BOLD, 12 );
		setLayout( new BoxLayout(this, BoxLayout.Y_AXIS) );
		setBorder( eb );

		GridBagControl.getDefaultConstraints().anchor =
			GridBagConstraints.CENTER;

		JPanel northPanel;
		GridBagControl northGBC;

		GridBagConstraints c = GridBagControl.getDefaultConstraints();
		c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

		GridBagControl.getDefaultConstraints().fill =
			GridBagConstraints.HORIZONTAL;
		northPanel = new JPanel();
		northGBC = new GridBagControl( northPanel );

		northGBC.addVerticalSpace();

		hint1 = new JLabel( OmahaResources.ConfiguringNetWareMsg );
		hint1.setFont( headingFont );
		northGBC.addCentered( hint1 );

		northGBC.addVerticalSpace();

		// The blank text gives the row its width until setActive replaces it.
		hint2 = new JLabel(
			"                                                        " );
		hint2.setFont( headingFont );
		northGBC.addCentered( hint2 );

		northGBC.addVerticalSpace();

		add( northPanel );
	}

	public String getName() {
		return "OmahaNetWarePanel";
	}

	/**
	 * All three navigation buttons stay disabled because the panel ends the process itself and
	 * offers no way back or out.
	 */
	public boolean isCancelButtonEnabled() {
		return false;
	}

	public boolean isPreviousButtonEnabled() {
		return false;
	}

	public boolean isNextButtonEnabled() {
		return false;
	}

	/**
	 * Activation does all the work at once: it installs, starts the program, then ends the JVM, so
	 * this call never returns when isActive is true.
	 */
	public void setActive( boolean isActive ) {
		if ( isActive ) {
			hint1.setText( OmahaResources.InstallPCNSNetWareMsg );
			hint2.setText( "" );
			// Install the files and set up the APC Pcns.NLM startup.
			installOnNetWare();
			// Start PowerChute from the application directory.
			startNetwarePowerChute();
			// Now, just shut down this installation utility and we're done
			System.exit(0);
		}
	}

	void startNetwarePowerChute() {
		try {
			Exec.runCommand(
				applicationDirectory + File.separator + "APCpcns",
				applicationDirectory );
		} catch ( Exception e ) {
			// Failures are only logged
			OmahaInstallLogger.debug(
				"OmahaNetWarePanel.startNetwarePowerChute(): " +
					"Exception = " + e.toString()
			);
		}
	}

	void installOnNetWare() {

		if ( !isWindows() ) {
			// We're on NetWare or Linux or what ever.
			// So modify the autoexec.ncf file

			applicationDirectory = getPropertyList().
				getProperty( "applicationDirectory", "" );
			applicationDirectory = OmahaInstallUtilities.
				getTargetDir( applicationDirectory );
			// applicationDirectory is static and copyAutoExecNcf reads it, so it must be set
			// before that call. For example, a target of SYS:ETC/APC becomes SYS:ETC/APC/group1.
			applicationDirectory += File.separator + "group1";

		   // For SYS:ETC/APC/group1 this gives SYS:, so systemDir is SYS:/System.
		   rootDrive = getFileSysRoot( applicationDirectory );
		   String systemDir = rootDrive + File.separator + "System";
		   targetDirectory = getInstallDirectory(applicationDirectory);
		   String oldAutoExec = systemDir + File.separator + "Autoexec.ncf";
		   String newAutoExec = systemDir + File.separator + "Autoexec.apc";
		   String backupAutoExec = systemDir + File.separator + "Autoexec.bak";

		   try {
				// copyAutoExecNcf logs and rethrows its failures, so the prompt below follows only
				// a complete Autoexec.apc.
				copyAutoExecNcf( oldAutoExec, newAutoExec );
				if ( ask( OmahaResources.OverwritePrompt,
					"Autoexec.ncf",
					OmahaResources.NetWareYesLabel,
					OmahaResources.NetWareNoLabel
				) ) {
					// Swap Autoexec.ncf and Autoexec.apc, using
					// Autoexec.bak as a temporary copy
					FileSystem.copyFile(oldAutoExec, backupAutoExec);
					// After these three copies, Autoexec.ncf holds the edited content and
					// Autoexec.apc holds the user's original.
					FileSystem.copyFile(newAutoExec, oldAutoExec);
					FileSystem.copyFile(backupAutoExec, newAutoExec);
					UiPopups.note( OmahaResources.BackupAutoexecMsg,
						OmahaResources.OK
					);
				} else {
					// They don't want us to overwrite their Autoexec.ncf file,
					// warn them!
					UiPopups.note( OmahaResources.StoreAutoexecChangesMsg,
						OmahaResources.OK
					);
				}

				// The temporary copy is no longer needed
				FileSystem.removeFile( backupAutoExec );

				// Now, for execution, we create our own version of the
				// APCpcns.ncf file.

				File f = new File(applicationDirectory, "APCpcns.ncf");
				// The file is rewritten, so an install over an earlier one leaves a single copy of
				// these lines.
				FileOutputStream fos = new FileOutputStream(f.getPath());
				PrintWriter pw = new PrintWriter(fos);

				// Load JAVA.NLM
				pw.println( "load java" );

				// Next, set up the environment variables. Set DISPLAY=127.0.0.7:0 for NetWare
				pw.println( "envset DISPLAY=127.0.0.7:0" );
				pw.println( "envset CWD=" + applicationDirectory );

				// These paths are built with backslashes and ';' separators, whatever
				// File.separator is.
				String libDirectory = applicationDirectory + "\\lib\\netware";
				// Set search path to include the lib directory for NLM's
				pw.println( "SEARCH ADD " + libDirectory );

				String m11JarPath = applicationDirectory + "\\lib\\m11.jar;";
				m11JarPath += applicationDirectory + "\\lib\\collections.jar;";
				m11JarPath += applicationDirectory + "\\lib\\jetty-6.0.0.jar;";
				m11JarPath += applicationDirectory + "\\lib\\jetty-util-6.0.0.jar;";
				m11JarPath += applicationDirectory + "\\lib\\servlet-api-2.5-6.0.0.jar;";
				m11JarPath += applicationDirectory + "\\lib\\jsdk.jar";

				String agentJarPath = applicationDirectory + "\\comp\\AAOL.jar;";
				agentJarPath += applicationDirectory + "\\comp\\CommandFileRunner.jar";
				agentJarPath += ";" + applicationDirectory + "\\comp\\EventLogger.jar";
				agentJarPath += ";" + applicationDirectory + "\\comp\\ds.jar";
				agentJarPath += ";" + applicationDirectory + "\\comp\\Notifier.jar";
				agentJarPath += ";" + applicationDirectory + "\\comp\\Omaha.jar";
				agentJarPath += ";" + applicationDirectory + "\\comp\\PacketRepeater.jar";
				agentJarPath += ";" + applicationDirectory + "\\comp\\PowerSourceAggregator.jar";
				agentJarPath += ";" + applicationDirectory + "\\comp\\PSAggregator.jar";
				agentJarPath += ";" + applicationDirectory + "\\comp\\RunTimeVerifier.jar";

				String shutdownerJarPath = applicationDirectory + "\\comp\\Shutdowner.jar";
				shutdownerJarPath += ";" + applicationDirectory + "\\comp\\StdPowerSource.jar";
				shutdownerJarPath += ";" + applicationDirectory + "\\comp\\WebServer.jar";

				shutdownerJarPath += ";" + applicationDirectory + "\\comp\\shutdownerlets\\OSshutdownerlet.jar";

				// Each envset extends $CLASSPATH, so the final order is m11 jars, then agent jars,
				// then shutdowner jars.
				pw.println( "envset CLASSPATH=$CLASSPATH;" + m11JarPath );
				pw.println( "envset CLASSPATH=$CLASSPATH;" + agentJarPath );
				pw.println( "envset CLASSPATH=$CLASSPATH;" + shutdownerJarPath );

				// Finally, run the application
				pw.println("java -Dorg.mortbay.util.FileResource.checkAliases=False -ns com.apcc.m11.arch.application.Application");
				// Closing the PrintWriter flushes the buffered lines to fos.
				pw.close();
				fos.close();
		   } catch (Exception e){
				OmahaInstallLogger.debug(
					"OmahaNetWarePanel.installOnNetWare(): " +
						"Exception = " + e.toString()
				);
				// the agent could not be set up to start: tell the user and end as failed
				UiPopups.noteError( OmahaResources.ErrorTitle, OmahaResources.InstallationAbortedMsg,
					OmahaResources.OK );
				System.exit(1);
		   }
		}
	}

 	/**
	 * Utility method to get the the root of the file system
	 * i.e. get's "SYS:" from SYS:ETC/APC/PowerChute
	 */
	static String getFileSysRoot( String fn ){
		// Returns the text before the first ':' plus ':'. SYS:ETC/APC gives SYS:, and a path with
		// no colon, such as ETC, gives ETC:. An empty string throws NoSuchElementException.
		StringTokenizer st = new StringTokenizer( fn, ":" );
		StringBuffer sb = new StringBuffer();
		sb.append( st.nextToken() );
		sb.append( ":" );
		return sb.toString();
	}

	/**
	 * Utility method to get the installation directory
	 * i.e. returns "ETC/APC/PowerChute" from "SYS:ETC/APC/PowerChute";
	 */
	static String getInstallDirectory( String fn ){
		// Returns only the text between the first and second ':'. A path with no colon throws
		// NoSuchElementException.
		StringTokenizer st = new StringTokenizer( fn, ":" );
		StringBuffer sb = new StringBuffer();
		st.nextToken(); // dump the first one
		sb.append( st.nextToken() );
		return sb.toString();
	}

	/**
	 * Every failure inside is logged and thrown on to the caller.
	 */
	static void copyAutoExecNcf( String oldFilePath, String newFilePath )
	throws IOException {
		int i = 0;
		boolean found = false;

		String MATCH1 = "PWRCHUTE";
	 	String MATCH2 = "APCPCNS";

		File oldFileName = new File( oldFilePath );
		File newFileName = new File( newFilePath );
		try {
			// open up input and output streams
			FileInputStream is = new FileInputStream( oldFileName );
			FileOutputStream os = new FileOutputStream( newFileName );
			PrintWriter ps = new PrintWriter( os );
			BufferedReader br = new BufferedReader(
				new InputStreamReader( is ) );

			// scan the input for any references to APCPCNS or PWRCHUTE
			// if found put comment char "#" as the first char of that line
			// all input is copied to the new autoexec.ncf file
			// finally, the new APC startup sequence is added
			String buffer = null;
			while ( (buffer = br.readLine()) != null) {
				// The match ignores case, so "load PwrChute" becomes "#load PwrChute".
				if (buffer.toUpperCase().indexOf( MATCH1 ) != -1 ||
					buffer.toUpperCase().indexOf( MATCH2 ) != -1) {
			   	  	buffer = "#" + buffer;
			   	  	found = true;
				}
				ps.println( buffer );
			}
			ps.println( "# Start APC's PowerChute Network Shutdown application" );
			// Relies on the static applicationDirectory already holding the group1 path.
			ps.println( applicationDirectory + File.separator + "APCpcns" );
			ps.close();
			os.close();
			br.close();
		} catch (Exception e){
			OmahaInstallLogger.debug(
				"OmahaNetWarePanel.copyAutoExecNcf(): " +
					"Exception = " + e.toString()
			);
			throw e;
		}
	}

	/**
	 * These fields are shared by all instances and are filled in by installOnNetWare.
	 */
	static String applicationDirectory = "DefaultDirectory";
	static String rootDrive = null;
	static String targetDirectory = null;

	JLabel hint1;
	JLabel hint2;
}
