/*
 * Shows a wizard step that checks the card settings stored for the group being installed, then
 * either moves on or shows why they were rejected. When the panel becomes active, setActive
 * reloads the group's values into the string fields through getDefaultFields. It then runs
 * allFieldsFilledIn and, only if that passes, validateDefaultFields. The validators share errorMsg
 * and errorMsg2 with setActive, which copies them into the hint labels on failure. The installer
 * property list carries state between panels, including lastPanel, groupCurrentlyBeingInstalled
 * and the group-prefixed field values.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class OmahaCheckPanel extends WizardPanel implements JExpressConstants
{
    /**
     * These start as key-like names and are overwritten with the current group's stored values by
     * getDefaultFields; the validators then check those values.
     */
    String CardIP = "CardIP";
    String CardPort = "CardPort";
    String UserName = "username";
    String PassWord = "password";
    String MD5Phrase = "MD5phrase";
    String HttpsPort = "HttpsPort";
    /**
     * Default failure text. setActive resets it before each check, and validPort and validPhrase
     * replace it with a more specific message.
     */
    String errorMsg = OmahaResources.EmptyFieldErrorMsg;
    String errorMsg2 = "";

    //Labels
    JLabel hint1;
    JLabel hint2;
    JLabel hint3;
    JLabel hint4;

    public OmahaCheckPanel(PropertyList properties, Log log)
    {
        super(properties, log);

        EmptyBorder border = new EmptyBorder(20 ,20, 20, 20);
        Font fontBold     = new Font("Bold",  Font.BOLD,  12);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        setBorder(border);

        GridBagConstraints c = GridBagControl.getDefaultConstraints();
        c.anchor = GridBagConstraints.CENTER;

        c = GridBagControl.getDefaultConstraints();
        c.weightx = 1;
        c.fill    = GridBagConstraints.HORIZONTAL;

        GridBagControl.getDefaultConstraints().fill= GridBagConstraints.HORIZONTAL;

        JPanel inputFields = new JPanel();
        GridBagControl grid = new GridBagControl(inputFields);

        grid.addVerticalSpace();
        hint1 = new JLabel(OmahaResources.CheckPanelMsg);
        grid.add(hint1);

        grid.addVerticalSpace();
        hint2 = new JLabel(OmahaResources.PleaseWaitMsg);
        grid.add(hint2);

        grid.addVerticalSpace();
        // A run of spaces gives the label a width before any retry text is placed in it.
        hint3 = new JLabel("                                                            ");
        grid.add(hint3);

        grid.addVerticalSpace();
        hint4 = new JLabel("                                                             ");
        grid.add(hint4);

        grid.addVerticalSpace();

        add(inputFields);

    }

    /**
     * Both wizard buttons start disabled. The check either advances by itself, or setActive
     * enables Previous on failure.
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
        return "OmahaCheckPanel";
    }

    public void setActive(boolean active)
    {
        // Coming back from OmahaRegisterAdapterPanel skips the whole check and forwards to
        // OmahaSecurityPanel. lastPanel is set first, so a later activation does not forward again
        // unless lastPanel is changed back.
        if ("OmahaRegisterAdapterPanel".compareTo(getPropertyList().getProperty("lastPanel", "")) == 0)  //Came from OmahaRegisterAdapterPanel, move to Security Panel.
        {
    		getPropertyList().setProperty("lastPanel", "OmahaCheckPanel");
        	showPanel("OmahaSecurityPanel");
        }
        else
        {
	        // Recorded before validation so that validPhrase can overwrite it with
	        // OmahaSecurityPanel when the phrase is rejected.
	        getPropertyList().setProperty("lastPanel", "OmahaCheckPanel");

	        if (active)
	        {
	        	hint1.setText(OmahaResources.CheckPanelMsg);
	        	hint2.setText(OmahaResources.PleaseWaitMsg);
	        	hint3.setText("                                                            ");
	        	hint4.setText("                                                            ");

	        	// Must run before the checks, since validateDefaultFields reads the values this
	        	// loads into the fields.
	        	getDefaultFields();

		        // allFieldsFilledIn runs first and short-circuits, so on empty fields the
		        // empty-field message set here is shown. The validators overwrite errorMsg and
		        // errorMsg2, and the first failing check sets the text shown.
		        errorMsg = OmahaResources.EmptyFieldErrorMsg;
		        errorMsg2 = "";
		        if (allFieldsFilledIn() && validateDefaultFields())
		        {
	                showNextPanel();
	            }
		        else
		        {
	                // On failure Previous is the only button enabled here, since
	                // isNextButtonEnabled reports false.
	                getPreviousButton().setEnabled(true);
	                getPreviousButton().requestFocusInWindow();

	               	hint1.setText(errorMsg);
		        	hint2.setText(errorMsg2);
		        	hint3.setText(OmahaResources.RetryMsg01);
		        	hint4.setText(OmahaResources.RetryMsg02);
		        }
	        }
        }

        // Deactivation restores the waiting text so the next visit does not show an old error.
        // This block also runs after the forwarding branch above.
        if (!active)
        {
        	hint1.setText(OmahaResources.CheckPanelMsg);
        	hint2.setText(OmahaResources.PleaseWaitMsg);
        	hint3.setText("                                                            ");
        	hint4.setText("                                                            ");
        }
    }

    /**
     * A setup counts as redundant when any of the three group flags equals yes. Redundant setups
     * check every comma-separated address in the group's MultipleCardIPs instead of the single
     * CardIP. Both paths then check the card port, phrase and HTTPS port in that order, stopping
     * at the first failure so that errorMsg describes it.
     */
    boolean validateDefaultFields()
    {
        String yes = "yes";

        boolean redundantSilcons = false;
        boolean redundantSmartUPS = false;
        boolean redundantSymmetra = false;

        int groupId = getGroupCurrentlyBeingInstalled();

        String group = "group"+groupId;

    	if (yes.compareTo(getPropertyList().getProperty(group+"RedundantSilcons", ""))==0)
    		redundantSilcons = true;

    	if (yes.compareTo(getPropertyList().getProperty(group+"RedundantSmartUPS", ""))==0)
    		redundantSmartUPS = true;

    	if (yes.compareTo(getPropertyList().getProperty(group+"RedundantSymmetra", ""))==0)
    		redundantSymmetra = true;

    	if (redundantSilcons || redundantSmartUPS || redundantSymmetra)
    	{
    		boolean val = true;

    		String multiCardIP = getPropertyList().getProperty(group+"MultipleCardIPs", "");

    	    // StringTokenizer splits on commas only, so "a, b" yields "a" and " b" with its
    	    // leading space. An empty list yields no tokens and leaves val true.
    	    StringTokenizer st = new StringTokenizer(multiCardIP, ",");
    	    while(st.hasMoreElements())
    	    {
    	    	String ip = (String)st.nextElement();
    	    	// Once val is false, && skips validIP for the remaining addresses.
    	    	val = ((val) && validIP(ip));
    	    }

            return  (val && validPort(CardPort) && validPhrase(MD5Phrase) && validPort(HttpsPort));
    	}
    	else
    		return  (validIP(CardIP) && validPort(CardPort) && validPhrase(MD5Phrase) && validPort(HttpsPort));
    }

    /**
     * Uses the same redundancy test as validateDefaultFields to choose which address key must be
     * present. Keys are read with the group prefix, for example group2Username when group 2 is
     * installed.
     */
    boolean allFieldsFilledIn()
    {
        String yes = "yes";
        boolean redundantSilcons = false;
        boolean redundantSmartUPS = false;
        boolean redundantSymmetra = false;

        int groupId = getGroupCurrentlyBeingInstalled();

        String group = "group"+groupId;

    	if (yes.compareTo(getPropertyList().getProperty(group+"RedundantSilcons", ""))==0)
    		redundantSilcons = true;

    	if (yes.compareTo(getPropertyList().getProperty(group+"RedundantSmartUPS", ""))==0)
    		redundantSmartUPS = true;

    	if (yes.compareTo(getPropertyList().getProperty(group+"RedundantSymmetra", ""))==0)
    		redundantSymmetra = true;

    	if (redundantSilcons || redundantSmartUPS || redundantSymmetra)
    	{
	        boolean complete = fieldFilledIn(group+"MultipleCardIPs");

	        complete = complete && fieldFilledIn(group+"CardPort");
	        complete = complete && fieldFilledIn(group+"HttpsPort");
	        complete = complete && fieldFilledIn(group+"Username");
	        complete = complete && fieldFilledIn(group+"Password");
	        complete = complete && fieldFilledIn(group+"MD5phrase");

	        return complete;
    	}
    	else
    	{
	        boolean complete = fieldFilledIn(group+"CardIP");

	        complete = complete && fieldFilledIn(group+"CardPort");
	        complete = complete && fieldFilledIn(group+"HttpsPort");
	        complete = complete && fieldFilledIn(group+"Username");
	        complete = complete && fieldFilledIn(group+"Password");
	        complete = complete && fieldFilledIn(group+"MD5phrase");

	        return complete;
    	}

    }

    boolean fieldFilledIn(String fieldName)
    {
        // Whitespace-only values count as empty after trim.
        return getPropertyList().getProperty(fieldName, "").trim().length() > 0;
    }

    void getDefaultFields()
    {
       	int groupId = getGroupCurrentlyBeingInstalled();

    	String group = "group"+groupId;

    	// For ids other than 2 or 3, the address and port keys fall back to group1. The phrase,
    	// user name and password below still use the group prefix, for example group4MD5phrase for
    	// id 4.
    	if (groupId ==2)
    	{
        	CardIP         = getPropertyList().getProperty("group2CardIP",        "");
        	CardPort       = getPropertyList().getProperty("group2CardPort",      "");
        	HttpsPort      = getPropertyList().getProperty("group2HttpsPort",     "");
    	}
    	else if (groupId ==3)
    	{
        	CardIP         = getPropertyList().getProperty("group3CardIP",        "");
        	CardPort       = getPropertyList().getProperty("group3CardPort",      "");
        	HttpsPort      = getPropertyList().getProperty("group3HttpsPort",     "");
    	}
    	else //Default to group 1 if not group 2 or 3.
    	{
        	CardIP         = getPropertyList().getProperty("group1CardIP",        "");
        	CardPort       = getPropertyList().getProperty("group1CardPort",      "");
        	HttpsPort      = getPropertyList().getProperty("group1HttpsPort",     "");
    	}

        MD5Phrase      = getPropertyList().getProperty(group+"MD5phrase",     "");
        UserName       = getPropertyList().getProperty(group+"Username",      "");
        PassWord       = getPropertyList().getProperty(group+"Password",      "");
    }


    /**
     * The address must pass IPUtils.isIPValid and fail isIPReserved. Unlike the other validators,
     * this one leaves errorMsg unchanged.
     */
    boolean validIP(String ip)
    {
        boolean      valid        = false;
        IPUtils      iputils      = new IPUtils();

        //IP must be valid and not reserved.
        if ((! iputils.isIPValid(ip)) || (iputils.isIPReserved(ip)))
        {
        	OmahaInstallLogger.debug("OmahaCheckPanel::validIP(): IP invalid: " + ip);
        }
        else
        {
        	valid = true;
        	OmahaInstallLogger.debug("OmahaCheckPanel::validIP(): IP valid: " + ip);
        }

        return valid;
    }


    /**
     * Accepts whole numbers from 1 to 65535. "443" passes, "0" and "70000" fail the range test,
     * and "abc" or an empty string fail parsing.
     */
    boolean validPort(String p)
    {
    	boolean valid = true;
    	int port = 0;

    	try
    	{
    		port = Integer.parseInt(p);

    		if (port <1 || port >65535)
    		{
    			valid = false;
    		}
    	}
    	catch(NumberFormatException nfe)
    	{
    		valid = false;
    	}

    	if (valid == false)
    	{
    		errorMsg = p + " " + OmahaResources.InvalidPortMsg01;
    		errorMsg2 = OmahaResources.InvalidPortMsg02;
    		OmahaInstallLogger.debug(errorMsg);
    	}

    	return valid;
    }


    /**
     * The phrase must be 15 to 32 characters long, inclusive. A 10-character phrase sets the
     * too-short text and a 40-character one the too-long text.
     */
    boolean validPhrase(String p)
    {
    	boolean valid = true;

    	if (p.length()<15)
    		{valid = false; errorMsg2 = OmahaResources.PhraseTooShortMsg;}

    	if (p.length()>32)
    		{valid = false; errorMsg2 = OmahaResources.PhraseTooLongMsg;}

    	if (valid == false)
    	{
    		errorMsg = OmahaResources.PhraseInvalidMsg;
    		OmahaInstallLogger.debug(errorMsg);
        	// Replaces the lastPanel value that setActive wrote, so lastPanel reads
        	// OmahaSecurityPanel after a rejected phrase.
        	getPropertyList().setProperty("lastPanel", "OmahaSecurityPanel");
    	}

    	return valid;
    }


    //Collects the registration values into a local property list.
    void saveRegistration()
    {

        // Each addProperty call below uses the field's current string both as the key read from
        // the installer list and as the key written to the new list.
        String dir = getPropertyList().getProperty("applicationDirectory","");

    	if (dir != null)
        {
            PropertyList omahaproperties = new PropertyList();

            addProperty(omahaproperties, CardIP);
            addProperty(omahaproperties, CardPort);
            addProperty(omahaproperties, UserName);
            addProperty(omahaproperties, PassWord);
            addProperty(omahaproperties, MD5Phrase);
            addProperty(omahaproperties, HttpsPort);

        }

    }

    void addProperty(PropertyList omahaproperties, String name)
    {
    	omahaproperties.setProperty(name, getPropertyList().getProperty(name,""));
    }



    /**
     * Returns the parsed groupCurrentlyBeingInstalled value, or 1 when it is missing, empty or not
     * a number; "3" gives 3 and "x" gives 1. Other numbers, such as 0 or 7, pass through
     * unchanged.
     */
    private int getGroupCurrentlyBeingInstalled()
    {
    	int groupId = 1;

    	try
    	{
	        String groupStr     = getPropertyList().getProperty("groupCurrentlyBeingInstalled", "");

	        if (groupStr !=null && groupStr.length() >0)
	        	groupId = new Integer(groupStr).intValue();
    	}
        catch(Exception ex)
        {
        	//Default to 1 if the currently being installed groupId cannot be found for some reason.
        }

    	return groupId;
    }

}
