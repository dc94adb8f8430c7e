import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.UiPopups;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

// Dialog asks the user what install type they want
public class OmahaInstallTypePanel extends WizardPanel implements JExpressConstants, ActionListener
{
	public OmahaInstallTypePanel ( PropertyList properties, Log log )
	{
		super(properties, log);

		EmptyBorder emptyline = new EmptyBorder(20,20,20,20);
		Font titleFont = new Font("Bold", Font.BOLD, 12);

		setLayout( new BoxLayout(this, BoxLayout.Y_AXIS) );
		setBorder( emptyline );
		GridBagControl.getDefaultConstraints().anchor = GridBagConstraints.CENTER;

		// Build the window's main body:
		GridBagConstraints c = GridBagControl.getDefaultConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;

		GridBagControl g;

		GridBagControl.getDefaultConstraints().fill = GridBagConstraints.HORIZONTAL;
		JPanel panel = new JPanel();
		g = new GridBagControl( panel );

		JLabel title1 = new JLabel(OmahaResources.InstallTypePanelTitle);
		title1.setFont(new Font("Bold", Font.BOLD, 12));

		g.endRow(title1);
		g.addVerticalSpace();

		// add Typical install
		typicalInstallButton = new JButton(OmahaResources.TypicalInstallButtonLabel);
		typicalInstallButton.setActionCommand ("Typical");
		typicalInstallButton.addActionListener(this);

		// add custom install
		customInstallButton = new JButton(OmahaResources.CustomInstallButtonLabel);
		customInstallButton.setActionCommand ("Custom");
		customInstallButton.addActionListener(this);

		g.addCentered ( c, typicalInstallButton );
		g.endRow();

		g.addBlankRow();
		g.addBlankRow();

		g.addCentered ( c, customInstallButton );
		g.addVerticalSpace();

		// Finish building the window:
		add( panel );
	} // constructor

	/** This class implements the ActionListener interface. Actions from the buttons within the
	dialog are handled here. */
	public void actionPerformed( ActionEvent e )
	{
		int i;
		// The strings compared here must match the action commands set on the two buttons in the
		// constructor.
		if( e.getActionCommand().equals("Typical") )
		{
			// disable redundancy for all groups
			for ( i = 1; i <= kMaximumGroupCount; ++i )
			{
				// Properties group1 to group3 are written, one set for each group up to
				// kMaximumGroupCount.
				getPropertyList().setProperty("group" + i + "RedundantSilcons", "no");
				getPropertyList().setProperty("group" + i + "RedundantSmartUPS", "no");
				getPropertyList().setProperty("group" + i + "RedundantSymmetra", "no");
			}
			// The static copies in OmahaResources are kept equal to the property values written
			// above.
			OmahaResources.RedundantSilcons = "no";
			OmahaResources.RedundantSmartUPS = "no";
			OmahaResources.RedundantSymmetra = "no";

			// set install type to true
			OmahaResources.isTypical = true;

			// skip to the Omaha Setup panel
			showPanel("OmahaDefaultPanel");
		}
		else if( e.getActionCommand().equals("Custom") )
		{
			// set install type to custom
			OmahaResources.isTypical = false;

			// show the next panel
			showNextPanel();
		}
	} // actionPerformed


	// The install type is chosen with the buttons, so Next stays disabled
	public boolean isNextButtonEnabled ()
	{
		return false;
	} // isNextButtonEnabled

	public boolean isPreviousButtonEnabled ()
	{
		return true;
	} // isPreviousButtonEnabled

	public void setActive(boolean active)
	{
		String yesValue = "yes";

		// These properties are rewritten on every call, active or not, so each visit restarts at
		// group 1 of 1 and lastPanel names this panel.
		getPropertyList().setProperty("lastPanel", "OmahaInstallTypePanel");
		getPropertyList().setProperty("installGroupCount", "1");
		getPropertyList().setProperty("groupCurrentlyBeingInstalled", "1");
		getPropertyList().setProperty("maximumGroupCount",
		Integer.toString(kMaximumGroupCount));

		OmahaInstallLogger.debug("InstallType setActive "
		+ " Active=" + active);
		if (active)
		{
			UiLayoutUtilities.setFocus(typicalInstallButton);
			// A missing "installed" property reads as the empty string, so only an explicit "yes"
			// sends the user back with the reinstall message.
			if (yesValue.compareTo(getPropertyList().
			getProperty("installed", "")) == 0)
			{
				UiPopups.noteError(OmahaResources.ErrorTitle,
				OmahaResources.ReinstallUpdateMsg,
				OmahaResources.OK);
				showPreviousPanel();
			}

			// A silent install never waits for a button: it always takes the custom path and moves
			// on.
			if (OmahaResources.isSilentInstall)
			{
				OmahaResources.isTypical = false;
				showNextPanel();
			}
		}
	} // setActive

	public String getName()
	{
		// This string matches the lastPanel value written in setActive.
		return "OmahaInstallTypePanel";
	} // getName

	// data members

	private JButton typicalInstallButton;
	private JButton customInstallButton;
	static WindowsOS       winOS = null;

	// Maximum number of groups that can be installed
	private static final int kMaximumGroupCount = 3;
} // OmahaInstallTypePanel
