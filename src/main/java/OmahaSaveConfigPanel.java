/*
 * Status panel that writes the configuration for each installation group as soon as it is shown,
 * then advances on its own. For groups 1 through installGroupCount it works in
 * applicationDirectory/groupN/. On an interactive fresh install it first copies that group's
 * properties into static OmahaResources fields. It then keeps one power-source component according
 * to the group's redundancy flags, deleting the unneeded aggregator jars and appending the kept
 * class to comps.m11. Finally it updates or writes the config file, depending on
 * OmahaResources.isUpdate. Both navigation buttons are disabled, because the panel moves on by
 * itself.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

//---------------------------------------------------------------------------**
//OmahaSaveConfigPanel
//---------------------------------------------------------------------------**

public class OmahaSaveConfigPanel
        extends WizardPanel
        implements JExpressConstants
{
    /**
     * Stacks four bold, centered labels with vertical spaces between them. hint3 and hint4 start
     * as strings of spaces, so they take up width before any text is set.
     */
    public OmahaSaveConfigPanel( PropertyList props, Log sysLog )
    {
        super( props, sysLog );
        EmptyBorder border = new EmptyBorder( 20, 20, 20, 20 );
        Font boldFont = new Font( "Bold", Font.BOLD, 12 );
        setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
        setBorder( border );
        GridBagControl.getDefaultConstraints().anchor = GridBagConstraints.CENTER;
        GridBagConstraints cons = GridBagControl.getDefaultConstraints();
        // weightx 1.0 lets the column take any extra horizontal space in the grid.
        cons.weightx = 1.0;
        cons.fill = GridBagConstraints.HORIZONTAL;
        GridBagControl.getDefaultConstraints().fill = GridBagConstraints.HORIZONTAL;
        // The controller and GBC handle the spacing and placement for us.
        JPanel panel = new JPanel();
        GridBagControl controller = new GridBagControl( panel );
        controller.addVerticalSpace();
        hint1 = new JLabel( OmahaResources.SaveConfigPanelMsg );
        hint1.setFont(boldFont);
        controller.addCentered(hint1);
        controller.addVerticalSpace();
        hint2 = new JLabel( OmahaResources.SaveConfigPanelPleaseWaitMsg );
        hint2.setFont(boldFont);
        controller.addCentered(hint2);
        controller.addVerticalSpace();
        hint3 = new JLabel( "                                                            " );
        hint3.setFont(boldFont);
        controller.addCentered(hint3);
        controller.addVerticalSpace();
        hint4 = new JLabel( "                                                             " );
        hint4.setFont(boldFont);
        controller.addCentered(hint4);
        controller.addVerticalSpace();
        add(panel);
    }

    /**
     * All work runs inside this one activation call. For each group, the redundancy flags are
     * checked in a fixed order, and the first flag equal to "yes" chooses the component setup. The
     * same aggregator setup serves two of the flags. When no flag is "yes", the normal
     * single-source setup is used.
     */
    public void setActive( boolean a )
    {
        int groupCount = 1;

        if ( a )
        {
            hint1.setText(OmahaResources.SaveConfigPanelMsg);
            hint2.setText(OmahaResources.SaveConfigPanelPleaseWaitMsg);
            // Falls back to 1 when installGroupCount is unset or cannot be parsed.
            groupCount = getInstalledClusterGroupCount();
            String mainAppDir = getPropertyList().getProperty("applicationDirectory", "");

             // z runs from 1 to groupCount inclusive. For example, a count of 3 visits group1,
             // group2 and group3. A count of 0 skips the loop, but the panel still advances.
             for ( int z = 1; z < groupCount + 1; z++)
            {
                String cluster = "group" + z;
                // Example: mainAppDir "C:\App" with z = 2 gives "C:\App\group2\". The trailing
                // separator matters, because the make*Install methods append "comp" and
                // "comps.m11" directly to this path.
                String applicationDirectory = mainAppDir + File.separator + cluster  + File.separator;

                // For an interactive fresh install, take the group's data
                // from the property list.
                if  (  (OmahaResources.isSilentInstall == false) && (OmahaResources.isUpdate == false) )
                {
                    // Copies this group's values into the OmahaResources static fields before that
                    // group's events are read and its config is written.
                    setInstallData(z);
                    OmahaResources.ReadFlexEvents(applicationDirectory + "m11.cfg");
                }

                //If they chose redundant UPSes, need to set it up as a redundant install.
                if ( getPropertyList().getProperty( cluster + "RedundantSilcons", "").compareTo("yes") == 0 )
                    makeSilconAggregateInstall( applicationDirectory );
                else if( getPropertyList().getProperty( cluster + "RedundantSmartUPS", "").compareTo("yes") == 0 )
                    makeAggregateInstall( applicationDirectory );
                else if( getPropertyList().getProperty( cluster + "RedundantSymmetra", "").compareTo("yes") == 0 )
                    makeAggregateInstall( applicationDirectory );
                else
                    makeNormalInstall( applicationDirectory );

                // Write out the cfg file.
                try
                {
                    // On an update, updateConfigFile receives mainAppDir rather than the group
                    // directory, so every iteration passes the same path. A fresh install passes
                    // the group directory and group number. A failure is logged for that group
                    // only, and the loop goes on to the next group.
                    if ( OmahaResources.isUpdate == true )
                        OmahaResources.updateConfigFile(mainAppDir);
                    else
                        OmahaResources.writeConfigFile(applicationDirectory, z);
                }
                catch( Exception e )
                {
                    OmahaInstallLogger.debug("OmahaSaveConfigPanel::setActive(): Configuration data write for group " + z + " failed");
                    OmahaInstallLogger.debug("OmahaSaveConfigPanel::setActive(): " + e.toString());
                }
            }

            // Runs even if some group's write failed, because those failures are caught above.
            showNextPanel();
        }
    }

    /**
     * Reads group-prefixed keys; for example, cluster 2 reads "group2CardIP" and "group2Username".
     * hostIP and subnetmask have no prefix, so every group gets the same values. Missing keys
     * become "", and a cluster of 0 or less changes nothing.
     */
    void setInstallData(int cluster)
    {
        if (cluster > 0 )
        {
            String clusterPrefix = "group" + cluster;
            OmahaResources.CardIPFieldValue = getPropertyList().getProperty(clusterPrefix+"CardIP", "");
            OmahaResources.CardPortNumDefaultValue = getPropertyList().getProperty(clusterPrefix+"CardPort", "");
            OmahaResources.MultipleIPs = getPropertyList().getProperty(clusterPrefix+"MultipleCardIPs", "");
            OmahaResources.SecurityPhraseFieldDefault = getPropertyList().getProperty(clusterPrefix+"MD5phrase", "");
            OmahaResources.UserNameFieldDefault = getPropertyList().getProperty(clusterPrefix+"Username", "");
            OmahaResources.PasswordFieldDefault = getPropertyList().getProperty(clusterPrefix+"Password", "");
            OmahaResources.RedundantSilcons = getPropertyList().getProperty(clusterPrefix+"RedundantSilcons", "");
            OmahaResources.RedundantSmartUPS = getPropertyList().getProperty(clusterPrefix+"RedundantSmartUPS", "");
            OmahaResources.RedundantSymmetra = getPropertyList().getProperty(clusterPrefix+"RedundantSymmetra", "");
            OmahaResources.LocalhostAddressValue = getPropertyList().getProperty("hostIP", "");
            OmahaResources.LocalSubnetMaskValue = getPropertyList().getProperty("subnetmask", "");
        }
    }

    // ---
    // This panel is just a status information panel.
    // ---

    public boolean isNextButtonEnabled() { return false; }
    /**
     * The panel leaves only through the showNextPanel call in setActive.
     */
    public boolean isPreviousButtonEnabled() { return false; }
    public String getName() { return "OmahaSaveConfigPanel"; }

    String errorMsg = OmahaResources.FillInAllFieldsMsg;
    String errorMsg2 = "";
    JLabel hint1;
    JLabel hint2;
    JLabel hint3;
    JLabel hint4;

    // Number of installation groups from the property list; 1 if not set.
    private int getInstalledClusterGroupCount()
    {
        // A non-numeric value makes the Integer constructor throw NumberFormatException, which is
        // swallowed, so the count stays 1.
        int groupCount = 1;
        try
        {
            String groupCountString = getPropertyList().getProperty("installGroupCount", "");
            if ( (groupCountString != null) && (groupCountString.length() > 0) )
                groupCount = new Integer( groupCountString ).intValue();

        }
        catch( Exception e )
        {
        }
        return groupCount;
    }

    /**
     * Keeps only the PSAggregator component: deletes PowerSourceAggregator.jar from appDir's comp
     * folder and registers the PSAggregator class in comps.m11. appDir must end with a separator.
     * The result of delete is ignored, so a jar that is already missing is not an error.
     */
    private void makeSilconAggregateInstall(String appDir)
    {
        if ( (appDir != null) && (appDir.length() > 0) )
        {
            String compAppDir = appDir + "comp" + java.io.File.separator;

            // Delete the Smart-UPS aggregator component.
            File f = new File( compAppDir + "PowerSourceAggregator.jar" );
            f.delete();

            // Add the Silcon Power source component.
            appendLineToFile( appDir + "comps.m11", "com.apcc.m11.components.PSAggregator.PSAggregator" );
        }
    }

    /**
     * The opposite choice: deletes PSAggregator.jar and registers PowerSourceAggregator in
     * comps.m11. Used for both the second and third redundancy flags.
     */
    private void makeAggregateInstall(String appDir)
    {
        if ( (appDir != null) && (appDir.length() > 0) )
        {
            String compAppDir = appDir + "comp" + java.io.File.separator;

            // Delete the Silcon Power source component.
            File f1 = new File( compAppDir + "PSAggregator.jar" );
            f1.delete();

            appendLineToFile( appDir + "comps.m11", "com.apcc.m11.components.PowerSourceAggregator.PowerSourceAggregator" );
        }
    }

    /**
     * Deletes both aggregator jars and registers only the standard power-source component, so
     * neither aggregator remains in the group's comp folder.
     */
    private void makeNormalInstall(String appDir)
    {
        if ( (appDir != null) && (appDir.length() > 0) )
        {
            String compAppDir = appDir + "comp" + java.io.File.separator;

            // Delete the Silcon Power source component.
            File f = new File( compAppDir + "PSAggregator.jar" );
            f.delete();
            // Delete the Smart-UPS aggregator component.
            File f1 = new File( compAppDir + "PowerSourceAggregator.jar" );
            f1.delete();

            appendLineToFile( appDir + "comps.m11", "com.apcc.m11.components.StdPowerSource.PowerSourceComponent" );
        }
    }

    /**
     * Writes a line break before the text, so each entry starts on its own line even if the file
     * had no final newline. FileWriter in append mode creates a missing file. I/O errors are
     * logged, and the file is left without a trailing newline.
     */
    private void appendLineToFile(String file, String line)
    {
        BufferedWriter bw = null;
        if ( (file != null) && (line != null) )
        {
            try
            {
                bw = new BufferedWriter(new FileWriter(file, true));

                if (bw != null)
                {
                    bw.newLine();
                    bw.write(line);
                }
            }
            catch (IOException ioe)
            {
                OmahaInstallLogger.debug("OmahaSaveConfigPanel::appendLineToFile(): " + line + " not added to " + file + ": " + ioe.toString());
            }
            try
            {
                // Closing sits in its own try, so it runs whether or not the write failed. Closing
                // also flushes the BufferedWriter; without it the buffered text might never reach
                // the file.
                if (bw != null)
                    bw.close();
            }
            catch (IOException ioe) {}
        }
    }
}
