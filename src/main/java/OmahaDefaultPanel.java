import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.UiPopups;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

/**
 * Wizard panel that collects the card IP and port for the group currently being installed.
 * Redundant groups skip it, and the fields are saved as group1/2/3 properties when a non-redundant
 * group leaves it.
 */
public class OmahaDefaultPanel extends WizardPanel implements JExpressConstants
{

    JPasswordField cardIP, cardPort, httpsPort;
    JLabel hint;
    
    public OmahaDefaultPanel(PropertyList propertyList, Log log) 
    {
		super(propertyList, log);
		
    	final EmptyBorder emptyline = new EmptyBorder(20, 20, 20, 20);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(emptyline);
        
        // Create template panel.
        // Leftside panel
        
        GridBagConstraints  constraintsL = GridBagControl.getDefaultConstraints();
        constraintsL.anchor = GridBagConstraints.WEST;
        
        GridBagConstraints  constraintsR = GridBagControl.getDefaultConstraints();
        constraintsR.weightx = 1.0;
        constraintsR.fill = GridBagConstraints.HORIZONTAL;
        
        GridBagConstraints  constraintsC = GridBagControl.getDefaultConstraints();
        constraintsC.fill = GridBagConstraints.HORIZONTAL;
        
        JPanel labels = new JPanel();
        GridBagControl control = new GridBagControl(labels);
        
        JLabel topLabel = new JLabel( OmahaResources.DefaultPanelTitle );
        topLabel.setFont( new Font( "Bold", Font.BOLD, 12 ) );
        control.endRow( topLabel );
        control.addVerticalSpace();
        
        control.add(constraintsL, new JLabel(OmahaResources.CardIPFieldLabel) );
        cardIP = new JPasswordField();
        cardIP.setToolTipText( OmahaResources.CardIPFieldHelp );
        cardIP.setEditable(true);
        // An echo char of 0 shows the text as typed, so these password fields behave as plain text
        // fields.
        cardIP.setEchoChar((char)0);
        control.add(constraintsR, cardIP);
        control.addVerticalSpace();
        
        control.add(constraintsL, new JLabel( OmahaResources.CardPortNumFieldLabel ) );
        cardPort = new JPasswordField(OmahaResources.CardPortNumDefaultValue);
        cardPort.setToolTipText( OmahaResources.CardPortNumFieldHelp );
        cardPort.setEditable(true);
        cardPort.setEchoChar((char)0);
        
        control.add(constraintsR, cardPort);
        control.addVerticalSpace();

        control.add(constraintsL, new JLabel( OmahaResources.PowerChutePortNumFieldLabel ) );
        httpsPort = new JPasswordField(OmahaResources.PowerChutePortNumDefaultValue);
        httpsPort.setToolTipText( OmahaResources.PowerChutePortNumFieldHelp );
        // Display-only: setActive overwrites it with the current group's HTTPS port on every call.
        httpsPort.setEditable(false);
        httpsPort.setEchoChar((char)0);
        
        control.add(constraintsR, httpsPort);
        control.addVerticalSpace();
        
        add( labels );
        
    }
        
	public void setActive( boolean active ) 
	{
    	String defaultPanelName = "OmahaDefaultPanel";
    	String multipleIPPanelName =  "OmahaMultipleIPPanel";
    	String lastPanelViewed = "";
    	String yes = "yes";
    	int groupNumber = getGroupCurrentlyBeingInstalled();
 
    	// Arriving from the multiple webcard panel or the install type panel starts with an empty
    	// IP field.
    	lastPanelViewed = getPropertyList().getProperty("lastPanel","");
    	// If previous panel was multiple webcard or install type panel clear it.
    	if ((lastPanelViewed.compareTo("OmahaMultipleWebCardPanel") == 0) || (lastPanelViewed.compareTo("OmahaInstallTypePanel") == 0)) {
    		cardIP.setText("");
    	}
    	// See where we need to take user
    	if (multipleIPPanelName.compareTo(getPropertyList().getProperty("lastPanel","")) == 0) {
    		getPropertyList().setProperty("lastPanel", defaultPanelName);
    		// Continue if Webcard Panel needs to be shown
    		if ( (yes.compareTo(getPropertyList().getProperty("group" + groupNumber + "RedundantSilcons","")) == 0) ||
        			(yes.compareTo(getPropertyList().getProperty("group" + groupNumber + "RedundantSmartUPS","")) == 0) ||
        	    	(yes.compareTo(getPropertyList().getProperty("group" + groupNumber + "RedundantSymmetra","")) == 0)) {    	
        				showPanel("OmahaMultipleWebCardPanel");
        				return;
        				}
    		}
    	
		// Set on every call, active or not, so the next panel sees this panel as its predecessor.
		getPropertyList().setProperty("lastPanel", defaultPanelName);
    	// Refreshed before the save below, so deactivation stores the current group's port and not
    	// an earlier one.
    	httpsPort.setText(OmahaResources.getGroupHttpsPort(groupNumber));

    	// Only non-redundant groups save these fields. Redundant groups keep their IPs in
    	// groupNMultipleCardIPs, which isIPAlreadyRegistered reads.
    	if (!active)
    	{
    		// If we are not doing redundant install capture this panels information
    		if ((yes.compareTo(getPropertyList().getProperty("group" + groupNumber + "RedundantSilcons","")) != 0) &&
    			(yes.compareTo(getPropertyList().getProperty("group" + groupNumber + "RedundantSmartUPS","")) != 0) &&
    	    	(yes.compareTo(getPropertyList().getProperty("group" + groupNumber + "RedundantSymmetra","")) != 0))    		
    			{
   			
          		// This branches on the raw property, not groupNumber. Any value other than "2" or
          		// "3", including empty or non-numeric, saves to group 1, which matches the
          		// fallback in getGroupCurrentlyBeingInstalled.
          		if (getPropertyList().getProperty("groupCurrentlyBeingInstalled","").compareTo("2") == 0) {
    			getPropertyList().setProperty("group2CardIP", cardIP.getText());
                getPropertyList().setProperty("group2CardPort", cardPort.getText());
                getPropertyList().setProperty("group2HttpsPort", httpsPort.getText());
          		}
          		else if (getPropertyList().getProperty("groupCurrentlyBeingInstalled","").compareTo("3") == 0) {
            			getPropertyList().setProperty("group3CardIP", cardIP.getText());
                        getPropertyList().setProperty("group3CardPort", cardPort.getText());
                        getPropertyList().setProperty("group3HttpsPort", httpsPort.getText());
                  		}
          		else {
        	    getPropertyList().setProperty("group1CardIP", cardIP.getText());
        	    getPropertyList().setProperty("group1CardPort", cardPort.getText());
        	    getPropertyList().setProperty("group1HttpsPort", httpsPort.getText());
    			}
    		}
    	}
        else {
            // Focus is requested before the redundant check, so it is also requested when the
            // panel is skipped.
            UiLayoutUtilities.setFocus( cardIP );  
    		// If we are doing redundant install bypass this panel
    		if ((yes.compareTo(getPropertyList().getProperty("group" + groupNumber + "RedundantSilcons","")) == 0) ||
        			(yes.compareTo(getPropertyList().getProperty("group" + groupNumber + "RedundantSmartUPS","")) == 0) ||
        	    	(yes.compareTo(getPropertyList().getProperty("group" + groupNumber + "RedundantSymmetra","")) == 0))
        	{
        		// Redundant groups bypass this panel on entry.
        		showNextPanel();
        	}
            else if (OmahaResources.isSilentInstall)
            {  // Autofill card IP and port with the silent install values.
                // The port is reset to the default, not to a silent-install value.
                cardIP.setText(OmahaResources.CardIPFieldValue);
                cardPort.setText(OmahaResources.CardPortNumDefaultValue);
            }
            getNextButton().requestFocusInWindow();
    	}
    	
    	
   }
	
	public boolean isPreviousButtonEnabled()
	{
		return true;
	}
        
	public String getName() {
		return "OmahaDefaultPanel";
	}
    
    /**
     * Redundant groups pass unchecked. Otherwise the IP must be non-empty, valid and not reserved.
     * Group 2 must not reuse group 1's IP, and group 3 must not reuse group 1's or 2's. Each
     * failure shows an error and returns false. Group numbers other than 2 or 3 skip the duplicate
     * check.
     */
    public boolean isOk() 
	{
        boolean ok = false;
        String yes = "yes";
    	int groupNumber = getGroupCurrentlyBeingInstalled();
    	//Is this a card redundant install?
		if ((yes.compareTo(getPropertyList().getProperty("group" + groupNumber + "RedundantSilcons","")) == 0) ||
    			(yes.compareTo(getPropertyList().getProperty("group" + groupNumber + "RedundantSmartUPS","")) == 0) ||
    	    	(yes.compareTo(getPropertyList().getProperty("group" + groupNumber + "RedundantSymmetra","")) == 0)) {    														// Yes, so no need to validate, just return ok and go to the next panel
			ok = true;
		}
		else {
			// Not a redundant install, check that the provided IP is valid.
		    if (cardIP.getText().length() > 0)
		    {
		        IPUtils ut = new IPUtils();
		    	
		        // An empty field and an invalid IP get different messages.
		        if (ut.isIPValid(cardIP.getText()) && !ut.isIPReserved(cardIP.getText()))
		        {
		        	// For more than 1 group, we need to check if IPs are already used.
		        	if (groupNumber == 2) {
		        		// Check if IP for group 2 is previously used by group 1.
		        		if (isIPAlreadyRegistered(1)) {
		        	        UiPopups.noteError(OmahaResources.ErrorTitle, OmahaResources.IPAlreadyUsed, OmahaResources.OK);
			            	ok = false;		        			
		        		}
		        		else {
		        			// IP has not yet been used by any group.
		        	         	ok = true;
		        		}
		        	}
		        	else if (groupNumber == 3) {
		        		// Check if IP for group 3 is previously used by group 1 or 2.
		        		if (isIPAlreadyRegistered(1) || 
		        				isIPAlreadyRegistered(2)) {
		        	        UiPopups.noteError(OmahaResources.ErrorTitle, OmahaResources.IPAlreadyUsed, OmahaResources.OK);
			            	ok = false;		        			
		        		}
		        		else {
		        			// IP has not yet been used by any group.
		        	         	ok = true;
		        		}
		        	}
		        	else {
		        		// No need to perform check for group 1.
		        		ok = true;
		        	}
		        }
		        else {
		            UiPopups.noteError(OmahaResources.ErrorTitle, OmahaResources.MustEnterValidIP, OmahaResources.OK);
		        }
	    	}
		    else 
		    {
		        UiPopups.noteError(OmahaResources.ErrorTitle, OmahaResources.MustEnterIP, OmahaResources.OK);
		    }
		}
	    
    	return ok;
	}
	/* 
	 * Check if IP is already registered by another group.
	 */
	private boolean isIPAlreadyRegistered(int groupIndex) {
		boolean ipRegistered = false;
		String yes = "yes";
		IPUtils ut = new IPUtils();
		
		//Is this a card redundant install?
		if ((yes.compareTo(getPropertyList().getProperty("group" + groupIndex + "RedundantSilcons","")) == 0) ||
    			(yes.compareTo(getPropertyList().getProperty("group" + groupIndex + "RedundantSmartUPS","")) == 0) ||
    	    	(yes.compareTo(getPropertyList().getProperty("group" + groupIndex + "RedundantSymmetra","")) == 0)) {    			// Retrieve list of card IPs.
					String cardIPs = getPropertyList().getProperty("group" + groupIndex + "MultipleCardIPs","");									// Check if IP being evaluated is present in existing groups
					if (cardIPs != null) {
						StringTokenizer st = new StringTokenizer(cardIPs, ",");
						while (st.hasMoreTokens()) {
							if (ut.areIPsEqual(cardIP.getText(), st.nextToken())) {
								ipRegistered = true;
							}
						}
					}
		}
		else {		    										// Retrieve the group's single card IP.
					// This is the value setActive saved on deactivation. An unset group compares
					// against "".
					String groupCardIP = getPropertyList().getProperty("group" + groupIndex + "CardIP", "");									// Check if IP being evaluated is present in existing groups
					if (ut.areIPsEqual(cardIP.getText(), groupCardIP)) {
						ipRegistered = true;
					}
				}
		return ipRegistered;
	}
	
    /* 
     * Get group currently being installed.
     */
	private int getGroupCurrentlyBeingInstalled() {
		
		// Empty, missing or non-numeric values fall back to 1, e.g. "abc" gives 1 and "2" gives 2.
		// There is no range check, so "0" or "5" are returned as is.
		int groupNumber = 1;
		try {
			String groupValue = getPropertyList().getProperty("groupCurrentlyBeingInstalled", "");
			if ((groupValue != null) && (groupValue.length() > 0)) {
				groupNumber = new Integer(groupValue).intValue();
			}
		}
		catch(Exception e) {
			groupNumber = 1;
		}

		return groupNumber;
	}
}
