/*
 * Installs the product's daemon as a boot-time service when the panel becomes active, then
 * advances the wizard. setActive works from the applicationDirectory property with group1
 * appended. It picks an init directory and script name per OS, turns the shipped .sh templates
 * into executables and writes the install and Java paths into the scripts. It then registers the
 * start script: run-level links on Linux, an inittab entry on AIX and HP-UX, a StartupItems folder
 * on macOS. The static fields it fills are read afterwards by setUninstall, setupUninstallScript
 * and setMacUninstall, so those only see real paths once setActive has set them.
 */
import com.valbeza.JExpress.Installer.CustomUninstaller;
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.runtime.Exec;
import com.valbeza.ui.GridBagControl;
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

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Wizard panel that writes files specific to the UNIX operating
 * system.
 *
 */
public class OmahaUnixPanel extends WizardPanel implements JExpressConstants
{
   /**
    * File name of the start script chosen for the current OS; the same name is used for the copy
    * kept in appDir and for the one placed in the init directory.
    */
   static String startScript;
   /**
    * Full path of the installed start script, the init directory plus startScript; the uninstall
    * code calls it with stop, and Linux links every run level to it.
    */
   static String etcDirStartScript;
   /**
    * Path of the inittab file, edited at install time on AIX and HP-UX and again by the generated
    * uninstall shell code.
    */
   static String inittabFile;
   /**
    * Full paths under appDir/bin without the .sh suffix; set in setActive and listed for deletion
    * by setUninstall.
    */
   static String shutdownScriptName;
   static String notifierScriptName;

    //=========================================================================
    // Constructor
   //=========================================================================
   public OmahaUnixPanel(PropertyList pl, Log log)
   {
      super(pl, log);
      
      // A 20-pixel margin on all four sides of the panel.
      EmptyBorder centerAllWithMargin = new EmptyBorder(20, 20, 20, 20);
      Font bold = new Font("Bold", Font.BOLD, 12);

      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      setBorder(centerAllWithMargin);
      
      // Labels are centred and stretched horizontally with weight 1, so they span the panel width.
      GridBagControl.getDefaultConstraints().anchor =
         GridBagConstraints.CENTER;
      GridBagConstraints constraints = GridBagControl.getDefaultConstraints();
      constraints.weightx = 1;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      GridBagControl.getDefaultConstraints().fill =
         GridBagConstraints.HORIZONTAL;

      JPanel gridPanel = new JPanel();
      GridBagControl gridBagControl = new GridBagControl(gridPanel);

      gridBagControl.addVerticalSpace();
      
      // hint1 shows the introductory message until setActive swaps in the installing message.
      hint1 = new JLabel(OmahaResources.UnixPanelMsg);
      hint1.setFont(bold);
      gridBagControl.addCentered(hint1);
      gridBagControl.addVerticalSpace();
      // hint2 is padded with spaces so the label reserves width in the layout; setActive clears
      // it.
      hint2 = new JLabel
         ("                                                        ");
      hint2.setFont(bold);
      gridBagControl.addCentered(hint2);
      gridBagControl.addVerticalSpace();
      add(gridPanel);
    }

   //=========================================================================
   // Activation of this panel
   //=========================================================================
   public void setActive(boolean active)
   {
      // Work happens only on activation; deactivation returns without touching any file.
      if (!active)
         return;
      hint1.setText(OmahaResources.UnixInstallingDaemonMsg);
      hint2.setText("");
      String appDirDisplayStr = getPropertyList().getProperty
         ("applicationDirectory", "");
      // appDirDisplayStr keeps the directory as entered, which is used for silentInstall.ini and
      // on macOS, while appDir gets the suffix; for example, /opt/app becomes /opt/app/group1.
      appDir = appDirDisplayStr;
      // All the files are installed in the group1 folder
      appDir += File.separator + "group1";
      
      // Defaults apply when no OS check below matches: the rc2.d directory, an S99 start script
      // and an inittab line for run levels 0 to 6.
      String path = "/etc/rc2.d/";
       String startupScriptTemplateName = "startup.sh";
       startScript = "S99PowerChute";
       String powerchuteShutdown = 
           "PCNS:0123456:wait:/etc/rc.APCpcns start" +
           " #PowerChute network shutdown";
       inittabFile = "/etc/inittab";
       // The OS checks are separate ifs rather than else-ifs, so if more than one matched, the
       // last one would set path and startScript.
       if (isSolaris())
         {
            path = "/etc/rc2.d/";
            startScript = "S99PowerChute";
         }
      if (isLinux())
      {
         path = "/etc/rc.d/init.d/";
         startScript = "PowerChute";
      }
      // AIX puts the script under /etc and uses an inittab line limited to run level 2.
      if(isAix())
      {
         path = "/etc/";
         startScript = "rc.APCpcns";
   powerchuteShutdown = "PCNS:2:wait:/etc/rc.APCpcns start" +
        " #PowerChute network shutdown";
      }
      
        if(isHpUnix())
        {
            path = "/etc/";
         startScript = "rc.APCpcns";
            powerchuteShutdown = "PCNS:0123456:wait:/etc/rc.APCpcns start" +
                " #PowerChute network shutdown";
        }
         // On macOS the StartupItems folders are created with mode 0755 if absent, the parent in
         // group wheel, and the plist template is copied beside the start script.
         if(isMac())
	  {
		try {
		if (!(new File("/Library/StartupItems")).isDirectory())
                {
                    Exec.runCommand("mkdir /Library/StartupItems");
                    Exec.runCommand("chmod 0755 /Library/StartupItems");
                    Exec.runCommand("chgrp wheel /Library/StartupItems");
                }
                    if (!(new File("/Library/StartupItems/comapcpcns").isDirectory()))
                {
                     Exec.runCommand("mkdir /Library/StartupItems/comapcpcns");
                     Exec.runCommand("chmod 0755 /Library/StartupItems/comapcpcns");
                 }
                   
                           path = "/Library/StartupItems/comapcpcns/";
                           startScript = "comapcpcns";
                    // Under Mac, the template "plist" file is copied as well
                    FileSystem.copyFile(appDir + File.separator + "StartupParameters.plist", "/Library/StartupItems/comapcpcns/");
                 
		} catch (Exception e)
 		{
		// A failure here is only logged, and the script copy below still runs with whichever path
		// had been set.
		OmahaInstallLogger.debug("OmahaUnixPanel::setActive(): Exception: "
                                                + e.toString());
                }
	  }
      // The startup.sh template in appDir is renamed to sourcePath, appDir plus startScript, and
      // made owner-executable before its placeholders are filled.
      String sourcePath = appDir + File.separator + startScript;
      String startupScriptPath = appDir + File.separator + 
         startupScriptTemplateName;
      etcDirStartScript = path + startScript;
      try {
         String appDirBin = appDir + File.separator + "bin";
         shutdownScriptName = appDirBin + File.separator + "shutdown";
         notifierScriptName = appDirBin + File.separator + "notifier";
         // Each .sh script is copied to its suffix-free name, the original is removed and the copy
         // gets mode 0744; for example, bin/shutdown.sh becomes bin/shutdown.
         FileSystem.copyFile(shutdownScriptName + ".sh", shutdownScriptName);
         // delete file from target dir
         FileSystem.removeFile(shutdownScriptName + ".sh");
         Exec.runCommand(new String[] {"chmod", "0744", shutdownScriptName});
         FileSystem.copyFile(notifierScriptName + ".sh", notifierScriptName);
         // delete file from target dir
         FileSystem.removeFile(notifierScriptName + ".sh");
         Exec.runCommand(new String[] {"chmod", "0744", notifierScriptName});
         FileSystem.copyFile(startupScriptPath, sourcePath);
         FileSystem.removeFile(startupScriptPath);
         Exec.runCommand(new String[] {"chmod", "0744", sourcePath});
         // Double quotes around the application directory
         String quotedAppDir = "\"" + appDir + "\"";
         // Replace GSUB_INSTALL_PATH in the start script with the application directory
         OmahaInstallUtilities.replaceString(sourcePath, "GSUB_INSTALL_PATH", quotedAppDir);
         // The script is copied into the init directory only after GSUB_INSTALL_PATH has been
         // replaced, so the installed copy points at appDir; it is then made readable and
         // executable by all.
         FileSystem.copyFile(sourcePath, path);
         Exec.runCommand("chmod 0755 " + etcDirStartScript);
         /* Replace GSUB_INSTALL_PATH in silentInstall.ini with the
          * application directory */
         OmahaInstallUtilities.replaceString(appDir + File.separator + "silentInstall.ini",
            "GSUB_INSTALL_PATH", appDirDisplayStr);
         // On AIX and HP-UX the inittab file, not the rc directories, registers the start command.
         if(isAix() || isHpUnix())
			appendInitTab(inittabFile, powerchuteShutdown);
         if (isLinux())
         {
            // The start script is linked into each run-level directory from 0 to 6 under the same
            // S99 name.
            Exec.runCommand("ln -s " + etcDirStartScript +
                                   " /etc/rc.d/rc0.d/S99PowerChute");
            Exec.runCommand("ln -s " + etcDirStartScript +
                                   " /etc/rc.d/rc1.d/S99PowerChute");
            Exec.runCommand("ln -s " + etcDirStartScript +
                                   " /etc/rc.d/rc2.d/S99PowerChute");
            Exec.runCommand("ln -s " + etcDirStartScript +
                                   " /etc/rc.d/rc3.d/S99PowerChute");
            Exec.runCommand("ln -s " + etcDirStartScript +
                                   " /etc/rc.d/rc4.d/S99PowerChute");
            Exec.runCommand("ln -s " + etcDirStartScript +
                                   " /etc/rc.d/rc5.d/S99PowerChute");
            Exec.runCommand("ln -s " + etcDirStartScript +
                                   " /etc/rc.d/rc6.d/S99PowerChute");
         }

         // replace JAVA_HOME in powerchute.sh with the java executable path
         // and GSUB_INSTALL_PATH with the application directory
         String powerChuteShell = appDir + File.separator + "powerchute.sh";
	  // The installer's own JVM, adjusted by repairJVMHomeDir, supplies the bin/java path that
	  // replaces JAVA_HOME in powerchute.sh.
	  String JVMdir = System.getProperty("java.home");
          JVMdir = OmahaInstallUtilities.repairJVMHomeDir(JVMdir);
          File javaExec = new File(JVMdir,"bin" + File.separator +"java");
	  OmahaInstallUtilities.replaceString(powerChuteShell, "JAVA_HOME", javaExec.toString());
           
         
         // appDir is substituted in double quotes so that a path containing spaces stays one shell
         // word.
         OmahaInstallUtilities.replaceString(powerChuteShell, "GSUB_INSTALL_PATH", quotedAppDir);

         //Set default script permissions on uninstall.command
         if (isMac())
         {
           // uninstall.command sits in the directory as entered, not in group1.
           Exec.runCommand(new String[] {"chmod", "755", appDirDisplayStr + File.separator + "uninstall.command"});
           // The whole startup folder chosen above is set to group wheel, matching the folders
           // created for it.
           Exec.runCommand("chgrp -R wheel " + path);
	   // macOS registers uninstall steps through CustomUninstaller; other systems edit the
	   // manifest and then the uninstall shell script, which needs etcDirStartScript and
	   // inittabFile already set.
	   setMacUninstall();		
         }else
	 {
           setUninstall();
           setupUninstallScript();
         }
      
         //make powerchute.sh executable
         Exec.runCommand(new String[] {"chmod", "0755", powerChuteShell});
         // powerchute.sh must be made executable first because it is run directly as a command; it
         // is run on every OS except AIX.
         if(!isAix())
             Exec.runCommand(new String[] {powerChuteShell});
          }
      catch (Exception e)
         {
         OmahaInstallLogger.debug("OmahaUnixPanel::setActive(): Exception: "
                                  + e.toString());
	 }
      // The wizard advances whatever happened above, because every failure is caught and logged.
      showNextPanel();
   }

   /**
    * Update the PowerChute network shutdown entry in /etc/inittab so it
    * will start automatically at boot time.
    *
    * @param inittab the name of the /etc/inittab file
    * @param powerchuteShutdown the PCNS entry
    */
    static void appendInitTab(String inittab, String powerchuteShutdown)
        throws IOException
    {
        // inittab is rewritten through a scratch file named temp in the working directory. Every
        // line containing the search string is dropped and the new entry is appended, so a
        // repeated install still leaves one entry.
        File ini = new File(inittab);
        File tmp = new File("temp");
        FileInputStream in;
        FileOutputStream out ;
        PrintWriter pw;
        String line;
        String search = "PowerChute";
        try {
            in = new FileInputStream(ini);
            out = new FileOutputStream(tmp);
            pw = new PrintWriter(out);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            while ((line = br.readLine()) != null)
            {
                if (line.indexOf(search) == -1)
                    pw.println(line);
            }//while
            //Now write the shutdown line
            pw.println(powerchuteShutdown);
            // cleanup
            pw.close();
            out.close();
            in.close();
            // save original inittab file
            FileSystem.copyFile(inittab, inittab + ".old");
            // update the new inittab file
            FileSystem.copyFile("temp", inittab);
            // delete temp
            FileSystem.removeFile("temp");
        }
        catch(Exception e)
        {
            // Failures are only logged, so the declared IOException never reaches callers;
            // inittab.old exists only if the copy of the original succeeded.
            OmahaInstallLogger.debug("OmahaUnixPanel::appendInitTab(): " +
                                     "Exception: " + e.toString());
        }
      
    }

   //=========================================================================
   // Adds delfile entries for the installed files to the JExpress
   // uninstall manifest, before its delmanifest line.
   //========================================================================
   static void setUninstall()
   {
      // The uninstall manifest in appDir's JExpress folder is rewritten through a temp file in the
      // same folder.
      String JExpressDir = appDir + File.separator + "JExpress";
      File uninstall = new File(JExpressDir, "uninstall");
      File tmp = new File(JExpressDir, "temp");
      FileInputStream in ;
      FileOutputStream out ;
      PrintWriter pw;
      String line;
      String search = "delmanifest";
      try {
         in = new FileInputStream(uninstall);
         out = new FileOutputStream(tmp);
         pw = new PrintWriter(out);
         BufferedReader br = new BufferedReader(new InputStreamReader(in));
         while ((line = br.readLine()) != null)
         {
            // The delfile lines, tab-separated keyword and path, are written before each line
            // containing delmanifest; a manifest without such a line gets none.
            if (line.indexOf(search) != -1)
                {
               // Listed are the renamed scripts, the installed start script and several further
               // files in appDir.
               pw.println("delfile\t" + shutdownScriptName);
               pw.println("delfile\t" + notifierScriptName);
               pw.println("delfile\t" + etcDirStartScript);
               pw.println("delfile\t" + appDir + File.separator + "m11.cfg");
               pw.println("delfile\t" + appDir + File.separator + "gui.cmd");
               pw.println("delfile\t" + appDir + File.separator + "EventLog");
               pw.println("delfile\t" + appDir + File.separator + "m11.apc");
               pw.println("delfile\t" + appDir + File.separator + "pcns.pid");
               pw.println("delfile\t" + appDir + File.separator + startScript);
            }//if
            // Every original line is kept, including the matching one, which now follows the
            // inserted entries.
            pw.println(line);
      }//while
         pw.close();
         out.close();
      in.close();
      // The temp copy replaces the manifest and is then removed; a failure before this leaves the
      // manifest unchanged.
      FileSystem.copyFile(JExpressDir + File.separator + "temp", JExpressDir +
          File.separator + "uninstall");
         FileSystem.removeFile(JExpressDir + File.separator + "temp");	

      }//try
      catch (Exception e)
      {
         OmahaInstallLogger.debug("OmahaUnixPanel::setUninstall(): " +
            "Exception: " + e.toString());
      }//catch

   }//setUninstall

   //========================================================================
   // Puts the commands that stop the daemon in front of the first line
   // of the PowerChute uninstall script
   //=========================================================================
   void setupUninstallScript()
   {
      // The first line is read before the inserted commands are written but printed afterwards by
      // the loop, so the new commands precede the whole original script; an empty script yields
      // only the inserted commands.
      File uninstallScript = 
          new File(appDir, "uninstallPowerChutenetworkshutdown");
         File tmp = new File(appDir, "temp");
      FileInputStream in ;
            FileOutputStream out ;
        PrintWriter pw;
        String line;

      try {
         in = new FileInputStream(uninstallScript);
         out = 
             new FileOutputStream(tmp);
            pw = new PrintWriter(out);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            line = br.readLine();
            // The generated shell code stops the daemon through the installed start script only
            // when appDir/pcns.pid is readable.
            pw.println("if [ -r \"" + appDir + File.separator + "pcns.pid\" ]");
            pw.println("then");
            pw.println(etcDirStartScript +  " stop");
            pw.println("fi");
            // On AIX and HP/UX remove the line that starts the PCNS
            // shutdown process from the /etc/inittab file
         if(isAix() || isHpUnix())
         {
                // The generated shell code backs up inittab to .bak2 and rebuilds it with sed
                // minus the entry line; if the backup is unreadable, inittab is left alone and an
                // error is echoed.
                pw.println("cp " + inittabFile + " " + inittabFile + ".bak2");
                pw.println("if [ -r " + inittabFile + ".bak2 ]");
                pw.println("then");
                pw.println("rm -f " + inittabFile);
                pw.println("sed '/PowerChute network shutdown/d' " +
                    inittabFile + ".bak2 > " + inittabFile);
                pw.println("else");
                pw.println("echo \"Error writing" + inittabFile +
                    ". Quitting.\"");
                pw.println("fi");
                pw.println("echo \"Loading uninstall program, please wait.\"");
            }// if
            // The loop prints the held first line, then the rest, so nothing from the original
            // script is lost.
            for (; line != null; line = br.readLine())
                pw.println(line);
            // insure all changes to target uninstall are written to script
            pw.close();
            out.close();
            in.close();
            // The temp file replaces the uninstall script only after all writers are closed.
            FileSystem.copyFile(appDir + File.separator + "temp", appDir +
                    File.separator + "uninstallPowerChutenetworkshutdown");
            // now remove temp file
            FileSystem.removeFile(appDir + File.separator + "temp");
        }
        catch (Exception e)
        {
        OmahaInstallLogger.debug("OmahaUnixPanel::setupUninstallScript(): " +
            "Exception: " + e.toString());
        }//catch

   }//setupUninstallScript()

   public String getName()
      {
      return "OmahaUnixPanel";
      }

   // Uninstall the power chute for MAC.

    void setMacUninstall() {
        // This method derives its directories from the property itself, the same way setActive
        // builds group1.
        String appDirDisplayStr = getPropertyList().getProperty("applicationDirectory", "");
        String group1 = appDirDisplayStr + File.separator + "group1";

        // Stop the processes.
        try {
            // One uninstaller holds the stop call for the start script and is passed to prepend;
            // failures in either block are silently ignored.
            CustomUninstaller u = new CustomUninstaller();
            String[] args = {"stop"};
            u.runThirdPartyApp(etcDirStartScript, args);
            u.prepend(appDirDisplayStr);
        } catch (Exception e) { }

        // Now update the uninstall.
        try {
            CustomUninstaller u = new CustomUninstaller();
            // The trees are listed innermost first: the startup folder, then group1, then the
            // install directory that contains it.
            u.deleteDirTree("/Library/StartupItems/comapcpcns");
            u.deleteDirTree(group1);
            u.deleteDirTree(appDirDisplayStr);
            u.append(appDirDisplayStr);
        } catch (Exception e) { }
    }

    /**
     * Stays DefaultDirectory until setActive sets it, so the static helpers use real paths only
     * after activation.
     */
    static String appDir = "DefaultDirectory";
    JLabel hint1;
    JLabel hint2;
}
