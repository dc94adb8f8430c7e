/*
 * Form panel that collects a user name, password and security phrase for one installation group
 * and stores them in the property list when the panel is left. When the panel is built, the fields
 * are prefilled from OmahaResources defaults. On deactivation the values are stored under keys
 * prefixed with "group" plus the groupCurrentlyBeingInstalled number, which defaults to 1. In
 * silent mode, fixed constants are written to the group1 keys instead, and the fields are ignored.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

//---------------------------------------------------------------------------**
// OmahaSecurityPanel
//---------------------------------------------------------------------------**

public class OmahaSecurityPanel
    extends WizardPanel
    implements JExpressConstants
{
    public OmahaSecurityPanel( PropertyList props, Log sysLog )
    {
        super( props, sysLog );
        EmptyBorder border = new EmptyBorder( 20, 20, 20, 20 );
        setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
        setBorder( border );
        GridBagConstraints cons = GridBagControl.getDefaultConstraints();
        cons.anchor = GridBagConstraints.WEST;
        GridBagConstraints rcons = GridBagControl.getDefaultConstraints();
        rcons.weightx = 1.0;
        rcons.fill = GridBagConstraints.HORIZONTAL;
        GridBagControl.getDefaultConstraints().fill = GridBagConstraints.HORIZONTAL;
        // The controller and GBC handle the spacing and placement for us.
        JPanel panel = new JPanel();
        GridBagControl controller = new GridBagControl( panel );
        Font boldFont = new Font( "Bold", Font.BOLD, 12 );
        JLabel title = new JLabel( OmahaResources.SecurityPanelTitle );
        title.setFont( boldFont );
        controller.endRow( title );
        controller.addBlankRow();
        controller.addCentered(new JLabel(OmahaResources.SecurityDescriptionMsg01));
        controller.addVerticalSpace();
        controller.add( cons, new JLabel( OmahaResources.UserNameFieldLabel ) );
        username = new JPasswordField( OmahaResources.UserNameFieldDefault );
        username.setToolTipText( OmahaResources.UserNameFieldHelp );
        username.setEditable( true );
        // An echo character of 0 turns off masking, so the user name shows as plain text even
        // though it is held in a JPasswordField.
        username.setEchoChar( (char)0 );
        controller.add( rcons, username );
        controller.addVerticalSpace();
        controller.add( cons, new JLabel( OmahaResources.PasswordFieldLabel ) );
        password = new JPasswordField( OmahaResources.PasswordFieldDefault );
        password.setToolTipText( OmahaResources.PasswordFieldHelp );
        password.setEditable( true );
        controller.add( rcons, password );
        controller.addVerticalSpace();
        controller.add( cons, new JLabel( OmahaResources.SecurityPhraseFieldLabel ) );
        MD5phrase = new JPasswordField( OmahaResources.SecurityPhraseFieldDefault );
        password.setEchoChar( '*' );
        MD5phrase.setToolTipText( OmahaResources.SecurityPhraseFieldHelp );
        MD5phrase.setEditable( true );
        controller.add( rcons, MD5phrase );
        controller.addVerticalSpace();
        add(panel);
    }

    public void setActive( boolean a )
    {
        // Set on both activation and deactivation, before the branch. OmahaReinstallUpdatePanel
        // reads this property to detect a repeat entry.
        getPropertyList().setProperty("lastPanel", "OmahaSecurityPanel" );
        if ( a )
        {
            UiLayoutUtilities.setFocus( username );
        }
        else
        {
            if ( OmahaResources.isSilentInstall == true )
            {
                // Silent mode always writes the group1 keys, whatever groupCurrentlyBeingInstalled
                // holds.
                getPropertyList().setProperty("group1MD5phrase", kMD5PhraseSilentDefault);
                getPropertyList().setProperty("group1Username", kUsernameSilentDefault);
                getPropertyList().setProperty("group1Password", kPasswordSilentDefault);
            }
            else
            {
                // Example: groupCurrentlyBeingInstalled "2" gives the keys group2MD5phrase,
                // group2Username and group2Password. OmahaSaveConfigPanel.setInstallData reads
                // back these same keys.
                String clusterPrefix = "group" + getGroupCurrentlyBeingInstalled();
                getPropertyList().setProperty(clusterPrefix + "MD5phrase", MD5phrase.getText());
                getPropertyList().setProperty(clusterPrefix + "Username", username.getText());
                getPropertyList().setProperty(clusterPrefix + "Password", password.getText());
            }
        }
    }

    public String getName() { return "OmahaSecurityPanel"; }

    JPasswordField username;
    JPasswordField password;
    JPasswordField MD5phrase;
    /**
     * These three constants are used only in the silent branch of setActive.
     */
    private static final String kMD5PhraseSilentDefault = "admin user phrase";
    private static final String kUsernameSilentDefault = "apc";
    private static final String kPasswordSilentDefault = "apc";

    /**
     * Returns 1 when the property is unset or cannot be parsed; the NumberFormatException is
     * swallowed.
     */
    private int getGroupCurrentlyBeingInstalled()
    {
        int groupFiguredOut = 1;
        try
        {
            String groupInstalling = getPropertyList().getProperty("groupCurrentlyBeingInstalled", "");
            if ( (groupInstalling != null) && (groupInstalling.length() > 0) )
                groupFiguredOut = new Integer( groupInstalling ).intValue();
        }
        catch( Exception e )
        {
        }
        return groupFiguredOut;
    }
}
