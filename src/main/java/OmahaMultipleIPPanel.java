import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.UiPopups;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Asks which local address and subnet mask to register; on a single-address host or a silent
 * install the choice is made without showing the panel.
 */
public class OmahaMultipleIPPanel extends WizardPanel implements JExpressConstants, ActionListener
{
	public OmahaMultipleIPPanel(PropertyList properties, Log log)
	{
		super(properties, log);

		EmptyBorder emptyline = new EmptyBorder(20, 20, 20, 20);
		Font titleFont = new Font("Bold", Font.BOLD, 12);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS) );
		setBorder(emptyline);
		// Create the information panel at the top, and add it:
		GridBagConstraints c = GridBagControl.getDefaultConstraints();

		c.anchor = GridBagConstraints.CENTER;

		GridBagConstraints c1 = GridBagControl.getDefaultConstraints();

		c1.fill = GridBagConstraints.HORIZONTAL;

		GridBagControl.getDefaultConstraints().anchor = GridBagConstraints.CENTER;

		// Create the "Multiple NICs Detected Panel".
		JPanel mainPanel = new JPanel();
		GridBagControl g = new GridBagControl(mainPanel);

		JLabel title1 = new JLabel(OmahaResources.MultipleIPPanelTitle);
		title1.setFont(new Font("Bold", Font.BOLD, 12));
		g.endRow(title1);

		g.addVerticalSpace();
		theIPListControl = new JComboBox();
		theIPListControl.setToolTipText(
		OmahaResources.MultipleIPPanelIPToRegisterToolTipMsg);

		// Editable, so an address not in the detected list can be typed in.
		theIPListControl.setEditable(true);


		theIPListControl.setActionCommand(kAlteredActionName);
		theIPListControl.addActionListener(this);

		g.add(c, new JLabel(OmahaResources.MultipleIPPanelMsg));
		g.add(c1, theIPListControl);
		g.endRow();

		g.addVerticalSpace();
		//subnet
		g.add(c, new JLabel(OmahaResources.MultipleIPPanelSubnetMsg));
		theSubnetText = new JTextField();
		theSubnetText.setToolTipText(OmahaResources.
										MultipleIPPanelSubnetMaskToolTipMsg);
		theSubnetText.setEditable(true);
		g.add(c1, theSubnetText);

		g.endRow();

		g.addVerticalSpace();

		// Finish building the panel:
		add(mainPanel);
	} // constructor

	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getActionCommand().equals(kAlteredActionName))
		{
			// Until setActive records a selection, events, including those fired while the list is
			// filled, leave the mask alone; after that a changed selection replaces the mask field
			// with the default for the new address.
			if ((theCurrentlySelectedIP != null) &&
				(!theCurrentlySelectedIP.equals(theIPListControl.getSelectedItem())))
			{
				theCurrentlySelectedIP = theIPListControl.getSelectedItem();

				resetDefaultSubnetMask();
			}
		}
	} // actionPerformed

	// -------------------------------------------------------------------------
	// Select the local IP address and subnet mask to use, skipping this
	// panel where no choice is needed.
	// -------------------------------------------------------------------------
	public void setActive(boolean active)
	{
		String yesValue = "yes";
		String securityPanelName = "OmahaSecurityPanel";

		OmahaInstallLogger.debug
			("OmahaMultipleIPPanel"
				+ "setActive(): " + "active=" + active);

		// if this is the security panel and they have already registered
		// additional IP addr, and they are not doing multiple install on this
		// IP or they are not on a multiple NIC box THEN skip showing this panel.
		if ((securityPanelName.compareTo(
				getPropertyList().getProperty("lastPanel", "")) == 0)
			&&
			((getGroupCurrentlyBeingInstalled() > 1)
				||
				((theHostIPAddresses != null) && (theHostIPAddresses.size() == 1))))
		{
			// lastPanel is written before any navigation. Arriving with lastPanel
			// "OmahaSecurityPanel" on a later group or a single-address host jumps straight to
			// OmahaDefaultPanel.
			getPropertyList().setProperty("lastPanel",
				"OmahaMultipleIPPanel");
			// skip this one
			showPanel("OmahaDefaultPanel");
		}
		else // skip just this one as user was just on install panel
		{
			getPropertyList().setProperty("lastPanel",
					"OmahaMultipleIPPanel");

			if (active)
			{
				// if we are installing another group at this IP
				if (getGroupCurrentlyBeingInstalled() > 1)
				{
					// Later groups keep the hostIP already stored, so the panel is passed over.
					showNextPanel();
				} // if installing another group at this IP
				else
				{
					IPUtils netInfo = new IPUtils();
					theHostIPAddresses =
						netInfo.getLocalHostIPs();

					// we really should be more clever than this as other
					// functions might still need this...
					if (theHostIPAddresses.size() < 1)
					{
						// The loopback address keeps the list non-empty, which firstElement()
						// below and the item count in isOk() rely on.
						theHostIPAddresses.add("127.0.0.1");
					}
					boolean goForSimpleInstall = false;

					// if we are doing a silentInstall
					if (OmahaResources.isSilentInstall)
					{
						// 1. get the localIPaddress and subnetMask
						String fileName = getPropertyList().getProperty(
							"silentConfigFilename", "");

						SilentInstallProperties spl = new
								SilentInstallProperties(fileName);

						String localIPAddress = spl.getTheLocalHostAddress();
						String subnetMask = spl.getTheLocalSubnetMask();

						// 2. validate the info found above
						// apply the following rules in order of their sequence in this list
						// a. if locIP == null && subnetMask != null = abort
						// b. if locIP != null && subnetMask == null = abort
						// c. localIP & subnetMask are valid and localip is one of the hostip then install on it
		  				boolean doAbort = false;
		  				// With one detected address, giving neither value is allowed and leads to
		  				// the simple install; giving only one of them aborts. With several, both
		  				// must be given.
		  				if (theHostIPAddresses.size() == 1)
		  				{
							if ((localIPAddress == null) && (subnetMask != null))
							{
								OmahaInstallLogger.debug("OmahaMultipleIPPanel.setActive(): localIPAddress not specified");
								doAbort = true;
							}

							if ((localIPAddress != null) && (subnetMask == null))
							{
								OmahaInstallLogger.debug("OmahaMultipleIPPanel.setActive(): subnetMask not specified");
								doAbort = true;
							}
		  				}
		  				else
		  				{
							// IF multiple IP addresses ..
							// and no userhostaddr set..
							// tell them to enter localhost addr and subnetMask
							OmahaInstallLogger.debug("OmahaMultipleIPPanel.setActive(): Multiple local network interfaces detected");
							if ((localIPAddress == null) && (subnetMask != null))
							{
								OmahaInstallLogger.debug("OmahaMultipleIPPanel.setActive(): localIPAddress not specified");
								doAbort = true;
							}

							if ((localIPAddress != null) && (subnetMask == null))
							{
								OmahaInstallLogger.debug("OmahaMultipleIPPanel.setActive(): subnetMask not specified");
								doAbort = true;
							}

							if ((localIPAddress == null) && (subnetMask == null))
							{
								OmahaInstallLogger.debug("OmahaMultipleIPPanel.setActive(): localIPAddress and subnetMask not specified");
								doAbort = true;
							}
		  				}

						if (doAbort)
						{
							OmahaInstallLogger.debug(
								OmahaResources.InstallationAbortedMsg);
							// Exits the whole installer with status 1 after logging the abort
							// message.
							System.exit(1);
		  				}

						if ((localIPAddress != null) && (subnetMask != null))
						{
							boolean foundLocalIP = false;
							// The configured address must match one of the detected ones, as
							// judged by areIPsEqual.
							for (int i = 0; i < theHostIPAddresses.size(); i++)
							{
								if (netInfo.areIPsEqual(localIPAddress,
									(String)theHostIPAddresses.get(i)))
									{
									foundLocalIP = true;
									}
							}

							if (foundLocalIP)
							{
								if (netInfo.isIPValid(subnetMask))
								{
									getPropertyList().setProperty("hostIP",
										localIPAddress);
									getPropertyList().setProperty("subnetmask",
										subnetMask);

									OmahaResources.LocalhostAddressValue = localIPAddress;
									OmahaResources.LocalSubnetMaskValue = subnetMask;

									showNextPanel();
									// Returns before the list is filled and before
									// theSaveSettingsFlag is set.
									return;
								}
								else
								{
									OmahaInstallLogger.debug("OmahaMultipleIPPanel.setActive(): subnetMask value not valid");
									doAbort = true;
								}
							}	// if our localIP is in
							else
							{
								OmahaInstallLogger.debug(
										"OmahaMultipleIPPanel.setActive(): localIPAddress value not valid");
								doAbort = true;
							} // if our localIP is NOT in
						} // if localIP && subnetMask

						// This second check catches an address that matched none of the detected
						// ones or a mask that failed isIPValid.
						if (doAbort)
						{
							OmahaInstallLogger.debug(
								OmahaResources.InstallationAbortedMsg);
							System.exit(1);
		  				}
						else
							// if we have no configfileloc nor localipinfo and have single NIC
							// just assume they are doing simple install on primary ethernet card
							if ((localIPAddress == null) &&
								(subnetMask == null) &&
								(theHostIPAddresses.size() == 1))
								{
									goForSimpleInstall = true;
								}
					} // if we are doing a silentInstall "config file not IP!"
					// the mask entered on an earlier visit, which refilling the list resets
					String enteredSubnetMask = theSubnetText.getText();
					theIPListControl.removeAllItems();

					// The copy is drained instead of theHostIPAddresses, which is still read below
					// and on later activations.
					Vector tHostIPAddresses = new Vector(theHostIPAddresses);

					while (tHostIPAddresses.size() > 0)
					{
						theIPListControl.addItem((String)tHostIPAddresses.remove(0));
					}

					// -1 means no earlier selection was saved; with a single item the default
					// selection is kept.
					if (theSelectedHostIPCache != -1)
						if (theIPListControl.getItemCount() > 1)
						{
							theIPListControl.setSelectedIndex(theSelectedHostIPCache);
						}


					// Recorded before the mask is reset so actionPerformed can tell later
					// selection changes from this one.
					theCurrentlySelectedIP =
													theIPListControl.getSelectedItem();

					// An earlier visit's saved choice keeps its mask.
					if (theSelectedHostIPCache == -1)
						resetDefaultSubnetMask();
					else
						theSubnetText.setText(enteredSubnetMask);

					// If there is only one IP then skip this screen
					if ((theHostIPAddresses.size() == 1) || goForSimpleInstall)
					{
						// goForSimpleInstall is only set on a single-address host, so the first
						// element is the only one, paired with the default mask just put in the
						// field.
						HostIP = (String)theHostIPAddresses.firstElement();
						getPropertyList().setProperty("hostIP", HostIP);
						OmahaResources.LocalhostAddressValue = HostIP;

						String lstrSubnet = theSubnetText.getText();
						getPropertyList().setProperty("subnetmask", lstrSubnet);
						OmahaResources.LocalSubnetMaskValue = lstrSubnet;

						showNextPanel();
					} // if quick skip hit
					getNextButton().requestFocusInWindow();

					// Set so the next deactivation saves the chosen address and mask; it is
					// cleared there, so each showing saves once.
					theSaveSettingsFlag = true;
				} // if new install on single NIC
			} // if have been activated
			else
			{
				if (theSaveSettingsFlag)
				{
					theSaveSettingsFlag = false;
					// The index is cached so a return to the panel reselects the same entry.
					theSelectedHostIPCache = theIPListControl.getSelectedIndex();

					HostIP = (String)theIPListControl.
										getSelectedItem();
					getPropertyList().setProperty("hostIP", HostIP);
					OmahaResources.LocalhostAddressValue = HostIP;

					String lstrSubnet = theSubnetText.getText();
					getPropertyList().setProperty("subnetmask", lstrSubnet);
					OmahaResources.LocalSubnetMaskValue = lstrSubnet;
				}
			}
		} // if not skipping this panel
	} // setActive

	// -------------------------------
	// Overiding the isOk() function
	// its when the Next button is clicked
	// -------------------------------
	public boolean isOk()
	{
		// Next is refused while the list has entries and the mask is empty or fails isIPValid; an
		// error popup says which.
		boolean isIPOk = false;
		// if there is an IP address available
		if (theIPListControl.getItemCount() > 0)
		{
			// make sure a subnet is given
			if (theSubnetText.getText().length() > 0)
			{
				// test if it is a valid subnet
				IPUtils ipUtils = new IPUtils();

				// if the subnet is valid let them proceed
				if (ipUtils.isIPValid(theSubnetText.getText()))
				{
					isIPOk = true;
				}
				else
				{
					// let them know what is wrong
					UiPopups.noteError(OmahaResources.ErrorTitle,
						OmahaResources.MultipleIPPanelMustEnterValidSubnetMask,
						OmahaResources.OK);
				}
			}
			else
			{
				// let them know what is wrong
				UiPopups.noteError(OmahaResources.ErrorTitle,
						OmahaResources.MultipleIPPanelMustEnterSubnetMask,
						OmahaResources.OK);
			}
		}
		else  // if no IP address
		{
			// then let them doit
			isIPOk = true;
		}

		return (isIPOk);
	}

	public boolean isNextButtonEnabled()
	{
		return true;
	}

	// needed if any properties are forwarded or part of installInfo
	public String getName()
	{
		return "OmahaMultipleIPPanel";
	} // getName

	/**
	   Resets the default subnet mask value based on the currently
	   selected IP.
	 */
	private void resetDefaultSubnetMask()
	{
		String subnetMask = "255.255.255.0";

		String ip = (String)theIPListControl.getSelectedItem();
		if (ip != null)
		{
			// what class of net is ip on ?
			int dotIndex = ip.indexOf('.');
			String firstOctetStr = (dotIndex != -1) ? ip.substring(0, dotIndex) : ip;

			int firstOctet = 192;
			try
			{
				firstOctet = new Integer(firstOctetStr).intValue();
			}
			catch (Exception nfex)
			{
				//ignore
			}

			if ((firstOctet >= 0) && (firstOctet <= 126))
				subnetMask = "255.0.0.0";
			else
				if ((firstOctet >= 128) && (firstOctet <= 191))
					subnetMask = "255.255.0.0";
		}

		theSubnetText.setText(subnetMask);
	} // resetDefaultSubnetMask

	private int getGroupCurrentlyBeingInstalled()
	{
		// A missing, empty or non-numeric property counts as group 1.
		int theInt = 1;
		try
		{
			String theValue = getPropertyList().getProperty(
							"groupCurrentlyBeingInstalled", "");
			if ((theValue != null) && (theValue.length() > 0))
			{
				theInt = (new Integer(theValue)).intValue();
			}
		}
		catch (Exception nfex)
		{
			//ignore -- use default value
		}

		return theInt;
	} // getGroupCurrentlyBeingInstalled

	// data members

	private JComboBox theIPListControl;
	private int theSelectedHostIPCache = -1;

	private JTextField theSubnetText;
	private Vector theHostIPAddresses;
	private String HostIP;
	private boolean theSaveSettingsFlag = false;

	/**
	 * Null until the first activation fills the list.
	 */
	private Object theCurrentlySelectedIP = null;

	private static final String kAlteredActionName = "Altered";

} // OmahaMultipleIPPanel
