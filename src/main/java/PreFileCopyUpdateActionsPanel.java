import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsMenus;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Wizard panel that is displayed right before files are copied to
 * the target installation machine and performs actions required as part of
 * the update for Windows machines.
 *
 */
public class PreFileCopyUpdateActionsPanel extends WizardPanel implements
 JExpressConstants
    {
   public PreFileCopyUpdateActionsPanel(PropertyList pl, Log log)
      {
      super(pl, log);                          
      }

   public void setActive(boolean active)
      {
      if (!active)
         return;

      // lastPanel is recorded before the update work, whether or not an update runs.
      getPropertyList().setProperty("lastPanel","PreFileCopyUpdateActionsPanel");
      if (OmahaResources.isUpdate)
         preFileCopyUpdateActions();
      // The panel advances itself even when no update is done.
      showNextPanel();
      }

   /**
    * Both buttons stay disabled, since setActive moves on by itself.
    */
   public boolean isNextButtonEnabled()
      {
      return false;
      }

   public boolean isPreviousButtonEnabled()
      {
      return false;
      }

   public String getName()
      {
      return "PreFileCopyUpdateActionsPanel";
      }

   void preFileCopyUpdateActions()
      {
      OmahaInstallLogger.debug("PreFileCopyUpdateActionsPanel." +
         "preFileCopyUpdateActions(): Entered");
      // All update work happens only on Windows. On other systems the method just logs its entry.
      if (isWindows())
         {
         String appPath = getPropertyList().getProperty("applicationDirectory", "");

         // First check to see if we already installed into the Group1
         // directory
         boolean hasGroup1Dir = false;
         // An m11.cfg under group1 marks an earlier install in the group1 layout. Otherwise the
         // earlier files are taken to sit directly in the application directory.
         File m11cfg = new File(appPath + File.separator + "group1" +
            File.separator + "m11.cfg");
         if (m11cfg.exists())
            hasGroup1Dir = true;

         // Build the path to the pcns.exe and call it.
         String pcnsPath = appPath;
         if (hasGroup1Dir)
            {
            pcnsPath += File.separator + "group1";
            }
         // The remove command is run from wherever the earlier install lives.
         CommandExecutor.Execute(pcnsPath + File.separator +
          "pcns.exe -remove");

         // Remove Registry entries using the specreg file
         try
            {
            WindowsOS winOS = new WindowsOS();

            // Read the specreg file
            File specreg = new File(appPath + File.separator +
             "JExpress" + File.separator + "specreg");
            FileInputStream in = new FileInputStream(specreg);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            boolean endOfSpecregFile = false;
            String line = null;
            String hiveKey = null;
            StringTokenizer tokenizer = null;
            String hive = null;
            String key = null;
            // specreg lines are tab separated: the first field is skipped, the second is the hive
            // and the third is the key. A line with fewer than three fields is logged and skipped,
            // and extra fields are ignored. The loop ends only when readLine returns null.
            while (endOfSpecregFile == false)
               {
               line = br.readLine();
               try
                  {
                  if (line != null)
                     {
                     tokenizer = new StringTokenizer(line, "\t");

                     // Read and discard the first token
                     tokenizer.nextToken();

                     hive = tokenizer.nextToken();
                     key = tokenizer.nextToken();

                     // Remove the Registry settings
                     winOS.deleteWindowsRegistry(hive, key);
                     }
                  else
                     endOfSpecregFile = true;
                  }
               catch (NoSuchElementException ex)
                  {
                  // Log an error and keep on going.

                  OmahaInstallLogger.debug("PreFileCopyUpdateActionsPanel." +
                     "preFileCopyUpdateActions(): (?) PCNS v2.0.1 specreg " +
                     "file: " + ex.toString());
                  }
               }
            br.close();
            } // end of try
         catch (Exception e)
            {
            OmahaInstallLogger.debug("PreFileCopyUpdateActionsPanel." +
               "preFileCopyUpdateActions(): Error reading specreg file");
            OmahaInstallLogger.debug("PreFileCopyUpdateActionsPanel." +
               "preFileCopyUpdateActions(): Exception = " + e.toString());
            }

        String tempPath = null;

        try
            {
            // File names are appended without a separator, so they land in the temp directory only
            // when this value ends with one. A null value gives names such as "nullpcnsel".
            tempPath = System.getProperty("java.io.tmpdir");
            }
        catch (Exception e)
            {
            tempPath = null;

            OmahaInstallLogger.debug("PreFileCopyUpdateActionsPanel." +
               "preFileCopyUpdateActions(): The system temp directory could" +
            " not be established");
            }

        // Removal failures are ignored, e.g. when no earlier copy exists.
        try
            {
            // Delete pcnsel file from the temp directory
            FileSystem.removeFile(tempPath + "pcnsel");
            }
        catch (Exception e)
            {
            }

        try
            {
            // Delete pcnsel.txt file from the temp directory
            FileSystem.removeFile(tempPath + "pcnsel.txt");
            }
        catch (Exception e)
            {
            }

        // Copy the EventLog from the previous install to the temp
        // directory
        try
            {
            // The group1 layout copies EventLog.txt to pcnsel.txt. The older layout copies
            // EventLog to pcnsel.
            String fromFile = pcnsPath + File.separator + "EventLog";
            String toFile = tempPath + "pcnsel";
            if (hasGroup1Dir)
                {
                fromFile += ".txt";
                toFile += ".txt";
                }
            FileSystem.copyFile(fromFile,toFile);
            }
        catch (Exception e)
            {
            }

        // Read the configuration file to setup the Redundant Install
        // booleans. Note, pcnsPath holds the path of the previous install.
        try
            {
            String cfgPath = pcnsPath + File.separator + "m11.cfg";
            // pcnsPath is the earlier install, so the flags reflect its configuration.
            OmahaResources.ReadConfigFile(cfgPath);
            }
        catch (Exception e)
            {
            OmahaInstallLogger.debug("PreFileCopyUpdateActionsPanel." +
               "preFileCopyUpdateActions(): Error reading the m11.cfg");
            OmahaInstallLogger.debug("PreFileCopyUpdateActionsPanel." +
               "preFileCopyUpdateActions(): Exception: " + e);
            }

        // Now, set the Redundant Install properties to TRUE
        if (OmahaResources.RedundantSilconInstall)
            getPropertyList().setProperty("group1RedundantSilcons", "yes");
        else if (OmahaResources.RedundantSmartUPSInstall)
            getPropertyList().setProperty("group1RedundantSmartUPS", "yes");
         else if (OmahaResources.RedundantSymmetraInstall)
            getPropertyList().setProperty("group1RedundantSymmetra", "yes");

        // Delete the files from the previous install
        OmahaResources.deletePreviousProductFiles(appPath);

        // Delete folders from the Windows Start Menu and Programs
        String userHome = System.getProperty("user.home");
        // The first character of user.home is taken as the drive, e.g. "C:\Users\x" gives "C".
        String driveLetter = userHome.substring(0, 1);
        if (driveLetter == null || driveLetter.length() != 1)
            driveLetter = "C";
        String packageName = getPropertyList().getProperty("packageName", "");

        // All-Users
        String globalMenuFolder = driveLetter + ":" +
            "\\ProgramData\\Microsoft\\Windows\\StartM~1\\" +
            "Programs\\" + packageName;

        // Current User
        String userMenuFolder = userHome +
            "\\AppData\\Roaming\\Microsoft\\" +
            "Windows\\Start Menu\\Programs\\" + packageName;

        // Both the all-users and the current-user menu folders for packageName are removed.
        FileSystem.removeDirectory(globalMenuFolder);
        FileSystem.removeDirectory(userMenuFolder);

        // Now remove the start menu item
        String menuItem = "User Interface";
        WindowsMenus winMenu = new WindowsMenus();
        // A failed menu removal is only logged and does not stop the install.
        if(!winMenu.deleteMenuItem(packageName, menuItem))
            OmahaInstallLogger.debug("PreFileCopyUpdateActionsPanel." +
                                         "preFileCopyUpdateActions(): " +
                                         "Error removing start menu item - Launch "
                                         + menuItem);
         }
      } // end of preFileCopyUpdateActions      				
   } // end of PreFileCopyUpdateAction class
