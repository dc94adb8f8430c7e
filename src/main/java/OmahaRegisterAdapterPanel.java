import com.apcc.m11.arch.datasource.SetResult;
import com.apcc.m11.components.StdPowerSource.HttpFormPoster;
import com.apcc.m11.components.StdPowerSource.SecureHttpTransportAdapter;
import com.apcc.m11.components.StdPowerSource.TransportCommException;
import com.apcc.m11.util.MD5;
import com.valbeza.JExpress.Installer.CustomInstaller;
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
* This class displays all the work done when registering the service
* with the smart card. All the modules that actually does the work are
* contained in here.
**/

public class OmahaRegisterAdapterPanel extends WizardPanel implements JExpressConstants, Runnable
{//BEGIN CLASS OmahaRegisterAdapterPanel

   //------------------------------------------------------------------------
   //
   // member variables
   //
   //------------------------------------------------------------------------
   String theCardIPList;
   Vector theCardIPAddresses;
   String theRegistrationPortStr;
   Integer theRegistrationPort;
   String theUsername;
   String thePassword;
   String theMD5Phrase;
   String theEventPortStr;
   Integer theEventPort;
   int[] theRegistrationResults;
   SecureHttpTransportAdapter[] theAdapters;
   String[] theChallengeStrings;
   String theLocalHost;
   String theRegistrationMessage;
   int theSuccessfulRegistrationCount;
   // state of the event port in the firewall's exception list before it was configured
   int thePortStateBeforeInstall;
   JTextArea theTextArea;

   /**
    * These are indexes into the switch in run(). kTimeOut and the model codes are only set by
    * listenForResponses.
    */
   static final int kRegOK = 0;
   static final int kBadHostname = 1;
   static final int kCantConnect = 2;
   static final int kCantRegister = 3;
   static final int kBadSecurity = 4;
   static final int kNotInList = 5;
   static final int kRegNotParallel = 6;
   static final int kRegNotSmartUps = 7;
   static final int kRegNotSymmetra = 8;
   static final int kRegNotSameModels = 9;
   static final int kTimeOut = 10;

   //------------------------------------------------------------------------
   //
   // public constructors
   //
   //------------------------------------------------------------------------

   /**
    *
    * @param aPreferences A PropertyList used to share information among the panels.
    *
    */
   public OmahaRegisterAdapterPanel(PropertyList aPreferences, Log aLog)
   {
      super(aPreferences, aLog);

      EmptyBorder border;
      border = new EmptyBorder(20,20,20,20);
      Font boldFont = new Font("Bold",Font.BOLD,12);

      setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
      setBorder(border);

      GridBagControl.getDefaultConstraints().anchor = GridBagConstraints.CENTER;

      // set control to horizontal orientation
      GridBagConstraints con = GridBagControl.getDefaultConstraints();
      con.weightx = 1.0;
      con.fill = GridBagConstraints.HORIZONTAL;

      GridBagControl.getDefaultConstraints().fill = con.fill;

      JPanel panel = new JPanel();
      GridBagControl gc = new GridBagControl(panel);

      gc.addVerticalSpace();

      theTextArea = new JTextArea(OmahaResources.RegisteringWithCards,10, 50);
      theTextArea.setEditable(false);
      gc.addCentered(new JScrollPane(theTextArea));

      add(panel);



   }//END CONSTRUCTOR

   /**
    *  Used to change state of the panel. Going forward starts the registration
    *  in a background thread; going backward resets the text area.
    *
    * @param aGoForward If true, parent is assuming a going-forward direction,
    *                   if false it is assuming a going-backward direction.
    *
    */
   public void setActive(boolean aGoForward)
   {
		// Each forward entry starts a new registration thread, so coming back to this panel
		// registers again.
		getPropertyList().setProperty("lastPanel", "OmahaRegisterAdapterPanel");

		if(aGoForward){

			Thread thread;
			thread = new Thread(this);
			thread.start();


		}//end if aGoForward
		
		else {
			
			
			// Going back resets the text to the initial message so that a later run starts with a
			// clean log.
			theTextArea.setText(OmahaResources.RegisteringWithCards);
			
		}

   }//end setActive()

   boolean skipRegistration = false;
   public void run()
   {
   	theTextArea.append(OmahaResources.RegisterAdapterPleaseWaitMsg) ;
	theTextArea.append(OmahaResources.GatheringAddresses) ;
		
		if (!OmahaResources.isSilentInstall)
		{
			getDefaultFields();
		} else {
			
			// setInstallData must come first: readPropertiesFile overrides its defaults with
			// values from the silent configuration file.
			setInstallData();
			readPropertiesFile();
			
			}

		
      //Construct Vector of IP Addresses to register with from
      //the comma seperated list of IP Addresses taken from the text field.
      if (!skipRegistration)
      {
      	// The list is split on commas only. With an empty list, all tables are empty, nothing is
      	// sent or awaited, and the panel goes on as a success.
      	theCardIPAddresses = new Vector();
		
      	StringTokenizer st = new StringTokenizer(theCardIPList,",");


		
				while (st.hasMoreElements())
				{
					String host;
					host = (String)st.nextElement();
					theCardIPAddresses.add(host);
				}
				
				//Construct a table to hold the registrations results information.
				theRegistrationResults = new int[theCardIPAddresses.size()];
				//Construct a table of adapters used to make a connection,
				//authenticate and move data.
				theAdapters = new SecureHttpTransportAdapter[theCardIPAddresses.size()];
				//Construct a table to holed the challenge string from the
				//smart card that is passed in when the
				//adapter class is contructed.
				theChallengeStrings = new String[theCardIPAddresses.size()];
				//Attempt to make connection with the card.
				//The results of each attempt is store in the
				//results table
				try {
					// If either port string is not a number, the Integer fields keep their earlier
					// values, which are null on the first pass.
					theRegistrationPort = new Integer(theRegistrationPortStr);
					theEventPort = new Integer(theEventPortStr);
				}
				catch (NumberFormatException nfe) {
				   // ignore malformed port numbers
				}
				
				theLocalHost = getPropertyList().getProperty("hostIP", "");
				// The local address is read from the shared "hostIP" property and followed by
				// ",FFFF". This text is sent to every card.
				theRegistrationMessage = new String( theLocalHost + ",FFFF");

				theTextArea.append(OmahaResources.ConnectingToCards) ;
				for (int i=0; i < theCardIPAddresses.size(); i++)
				{
					try {
						InetAddress ia = InetAddress.getByName((String)theCardIPAddresses.elementAt(i));
						// The host name is replaced by its dotted address. listenForResponses
						// matches cards by comparing this string with the address text in the
						// status packet and with the sender's address.
						theCardIPAddresses.setElementAt(ia.getHostAddress(), i);

						theAdapters[i] = new SecureHttpTransportAdapter(ia,theRegistrationPort , theUsername,theMD5Phrase);
						Hashtable h = theAdapters[i].getControlSet();
						
						Object challenge = h.get("CS");
						theChallengeStrings[i] = (String)challenge;
						theRegistrationResults[i] = kRegOK;
					}
					catch (UnknownHostException uhe) {
						theRegistrationResults[i] = kBadHostname;
					}
					
					catch (TransportCommException tce) {
						theRegistrationResults[i] = kCantConnect;
					}
					catch(SecurityException se)
					{
					theRegistrationResults[i] = kBadSecurity;
					
					}
				}
				
				//Send all information to all the cards so they can run the config simultaneously.
				
				theTextArea.append(OmahaResources.SendingRegistration) ;
				theSuccessfulRegistrationCount = 0;
		
				for (int i=0; i < theCardIPAddresses.size(); i++)
				{
		
					if(theRegistrationResults[i]==kRegOK)
					{
						boolean clientResult;
						
						// A card that failed to connect keeps its error code and is never sent a
						// request.
						clientResult = sendRequestToAdapter(
		
							(String)theCardIPAddresses.elementAt(i),
							theRegistrationPort,
							"macontrol1_config_client_1=",
							theRegistrationMessage,
							theChallengeStrings[i]);
		
					if(clientResult){
						theRegistrationResults[i] = kRegOK;
						theSuccessfulRegistrationCount = theSuccessfulRegistrationCount+1;
						}
						else
						{
							theRegistrationResults[i] = kCantRegister;
						
						}
					}
			 }
				// The UDP event port is only opened when at least one request was sent.
				if( theSuccessfulRegistrationCount > 0 ) {
					theTextArea.append(OmahaResources.VerifyingCommunication) ;
					listenForResponses(); }
				
				
					// Check for any redundant card not registered
			boolean abortInstallation = false;
			boolean isRegistrationError = false;
			theTextArea.append(OmahaResources.RegistrationResults) ;
			for (int i=0; i < theCardIPAddresses.size(); i++)
			{
					switch (theRegistrationResults[i])
					{
	
						case kRegOK :
							theTextArea.append("   " + theCardIPAddresses.elementAt(i) + " " + OmahaResources.RegCommunicatedSuccesfully);
							if (OmahaResources.isSilentInstall)
							{
								OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.run(): " +  theCardIPAddresses.elementAt(i)  + " " +OmahaResources.RegCommunicatedSuccesfully) ;
								}											
						break;
						case kBadHostname:
							theTextArea.append("   " + theCardIPAddresses.elementAt(i) + " " + OmahaResources.RegInvalidHost);
							abortInstallation = true;
							if (OmahaResources.isSilentInstall)
							{
								OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.run(): " +  theCardIPAddresses.elementAt(i)  + " " +OmahaResources.RegInvalidHost) ;
								}
							break;
						case kCantConnect:
							theTextArea.append("   " + OmahaResources.RegUnableToConnect + " " + theCardIPAddresses.elementAt(i) + "\n");
							abortInstallation = true;
							if (OmahaResources.isSilentInstall)
							{
								OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.run(): " + OmahaResources.RegUnableToConnect + " " + theCardIPAddresses.elementAt(i)) ;
					
								}
							break;
						case kCantRegister:
							theTextArea.append("   " + OmahaResources.RegUnableToRegister + " " + theCardIPAddresses.elementAt(i)  + "\n");
							abortInstallation = true;
							if (OmahaResources.isSilentInstall)
							{
								OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.run(): " + OmahaResources.RegUnableToRegister + " " + theCardIPAddresses.elementAt(i)) ;
								
								}
							break;
						case kBadSecurity:
							theTextArea.append("   " + OmahaResources.RegBadSecurity + " " + theCardIPAddresses.elementAt(i) + "\n");
							abortInstallation = true;
							if (OmahaResources.isSilentInstall)
							{
								OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.run(): " + OmahaResources.RegBadSecurity + " " + theCardIPAddresses.elementAt(i)) ;
								
								}
							break;
						case kNotInList:
							theTextArea.append("   " + OmahaResources.RegNotListed + " " + theCardIPAddresses.elementAt(i) + "\n");
							abortInstallation = true;
							if (OmahaResources.isSilentInstall)
							{
								OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.run(): " + OmahaResources.RegNotListed + " " + theCardIPAddresses.elementAt(i)) ;
								
								}
							break;
						case kRegNotParallel:
							theTextArea.append("   " + OmahaResources.RegNotParallel + " " + theCardIPAddresses.elementAt(i) + "\n");
							abortInstallation = true;
							isRegistrationError = true;
							if (OmahaResources.isSilentInstall)
							{
								OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.run(): " + OmahaResources.RegNotParallel + " " + theCardIPAddresses.elementAt(i) ) ;
								
								}
							
							break;
						case kRegNotSmartUps:
							theTextArea.append("   " + OmahaResources.NotSmartUps + " " + theCardIPAddresses.elementAt(i)+ "\n");
							abortInstallation = true;
							isRegistrationError = true;
							if (OmahaResources.isSilentInstall)
							{
								OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.run(): " + OmahaResources.NotSmartUps + " " + theCardIPAddresses.elementAt(i)) ;
								}
							
							break;
						case kRegNotSymmetra:
							theTextArea.append("   " + OmahaResources.NotSymmetra + " " + theCardIPAddresses.elementAt(i)  + "\n");
							abortInstallation = true;
							isRegistrationError = true;
							if (OmahaResources.isSilentInstall)
							{
								OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.run(): " + OmahaResources.NotSymmetra + " " + theCardIPAddresses.elementAt(i)) ;
								}
							break;
						case kRegNotSameModels:
							theTextArea.append("   " + OmahaResources.NotSameModels + " " + theCardIPAddresses.elementAt(i)  + "\n");
							abortInstallation = true;
							isRegistrationError = true;
							if (OmahaResources.isSilentInstall)
							{
								OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.run(): " + OmahaResources.NotSameModels + " " + theCardIPAddresses.elementAt(i)) ;
								}
							break;
						case kTimeOut:
							theTextArea.append("   " + OmahaResources.RegTimeout + " " + theCardIPAddresses.elementAt(i)  + "\n");
							abortInstallation = true;
							if (OmahaResources.isSilentInstall)
							{
								OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.run(): " + OmahaResources.RegTimeout + " " + theCardIPAddresses.elementAt(i)) ;
							}
							break;
					}
			}
			// Any result other than kRegOK aborts. Model errors (isRegistrationError) do not offer
			// "continue anyway"; a silent install exits with status 1.
			if (abortInstallation)
			{
				if (!OmahaResources.isSilentInstall)
				{
					
					if (!isRegistrationError && ask(OmahaResources.ContinueAnyways, 
							OmahaResources.ContinueAnywaysTitle, OmahaResources.ContinueAnywaysYes, OmahaResources.ContinueAnywaysNo))
					{
						 
						 showNextPanel();
						 return;
						}
						 
						 // The user stays here: only Previous is offered.
						 getPreviousButton().setEnabled(true);
						 getPreviousButton().requestFocusInWindow();
						 getNextButton().setEnabled(false);
					
					
				}
				else
				{
					OmahaInstallLogger.debug(OmahaResources.InstallationAbortedMsg);
					System.exit(1);
				}
			}
			else
			{
				theTextArea.append( OmahaResources.ClickToContinue );
				getNextButton().setEnabled(true);
				getNextButton().requestFocusInWindow();
			}
				
      }//END skipRegistration
      else {
      
      showNextPanel();
      
      }
      


   }//end run()
  /**
	*  Reads the registration settings of the group currently being installed
	*  from the preferences Property list.
	*
   */
   void getDefaultFields()
   {

	String groupPrefix="group" + getGroupCurrentlyBeingInstalled();
	theRegistrationPortStr = getPropertyList().getProperty(groupPrefix + "CardPort", "");
	theEventPortStr = OmahaResources.PowerChutePortNumDefaultValue;

        theUsername = getPropertyList().getProperty(groupPrefix + "Username", "");
			thePassword = getPropertyList().getProperty(groupPrefix + "Password" , "");
			theMD5Phrase = getPropertyList().getProperty(groupPrefix + "MD5phrase", "");
		
			 // The flags must equal "yes" exactly, in lower case. The keys carry the group number,
			 // for example "group2CardPort".
			 if(( kYes.compareTo(getPropertyList().getProperty(groupPrefix + "RedundantSilcons", "")) == 0)||
					(kYes.compareTo(getPropertyList().getProperty(groupPrefix + "RedundantSmartUPS", "")) == 0) ||
					(kYes.compareTo(getPropertyList().getProperty(groupPrefix + "RedundantSymmetra", "")) == 0) )
							{
								theCardIPList = getPropertyList().getProperty(groupPrefix + "MultipleCardIPs", "");
								
								
							}
							else {
								
								theCardIPList = getPropertyList().getProperty(groupPrefix + "CardIP", "");
								
								}
			
	

   }//END


	void setInstallData()
	{
		
		OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.setInstallData()");
		String groupPrefix="group" + getGroupCurrentlyBeingInstalled();
	
	
			 if(( kYes.compareTo(getPropertyList().getProperty(groupPrefix + "RedundantSilcons", "")) == 0)||
					(kYes.compareTo(getPropertyList().getProperty(groupPrefix + "RedundantSmartUPS", "")) == 0) ||
					(kYes.compareTo(getPropertyList().getProperty(groupPrefix + "RedundantSymmetra", "")) == 0) )
							{
								
								theCardIPList = OmahaResources.RedundantIPList;
								
								
								
							}
							else {
								
								theCardIPList = OmahaResources.CardIPFieldValue;
								
								}
			theRegistrationPortStr = OmahaResources.CardPortNumDefaultValue;
         
			theEventPortStr = OmahaResources.PowerChutePortNumDefaultValue;
			
			theMD5Phrase = OmahaResources.SecurityPhraseFieldDefault ;
			theUsername = OmahaResources.UserNameFieldDefault;
			thePassword = OmahaResources.PasswordFieldDefault;
		
		


	}

	void readPropertiesFile()
	{
		OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.readPropertiesFile()");
		String propsFilename = null;
		
			propsFilename = getPropertyList().getProperty("silentConfigFilename", "");
			
			
		
		
		PropertyList propsList;
		propsList = new PropertyList();
		
		try
    	{
	    	// A file that fails to load is only logged. The checks below then see empty values and
	    	// exit.
	    	if(propsList.load(propsFilename))
	    	{
				OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.readPropertiesFile(): Using silent install parameters from " + propsFilename);
			}
    		else
    		{
    			OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.readPropertiesFile(): Can't find silent install parameters file: " + propsFilename);

    		}

			String regWithAdapter = propsList.getProperty("RegisterWithAdapter", "");
			// Only "no", in any letter case, skips registration; any other value, including a
			// missing one, registers.
			if(regWithAdapter.equalsIgnoreCase("no"))
			{
				skipRegistration = true;
				OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.readPropertiesFile(): Will not register with the Management Card.");
			}
			else
			{
				OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.readPropertiesFile(): Will register with the Management Card.");
			}
		
    		// The user name and password must be non-empty. Otherwise the install exits with
    		// status 1.
    		String silentUsername = propsList.getProperty("AdministratorUserName", "");
    		if(silentUsername != null && silentUsername.length() > 0)
			{
    			theUsername = silentUsername;
				OmahaResources.UserNameFieldDefault = silentUsername;
				
				getPropertyList().setProperty("group1Username" , silentUsername);
								
    			OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.readPropertiesFile(): Loaded Administrator User Name.");
			}
			else
			{
				OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.readPropertiesFile(): Administrator User Name invalid.");
				OmahaInstallLogger.debug(OmahaResources.InstallationAbortedMsg);
				System.exit(1);
			}
    		String silentPassword = propsList.getProperty("AdministratorPassword", "");
    		if(silentPassword != null && silentPassword.length() > 0)
			{
				thePassword = silentPassword;
				OmahaResources.PasswordFieldDefault = silentPassword;
				getPropertyList().setProperty("group1Password" , silentPassword);
				
				OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.readPropertiesFile(): Loaded Administrator Password.");
			}
			else{
				OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.readPropertiesFile(): Administrator Password invalid.");
				OmahaInstallLogger.debug(OmahaResources.InstallationAbortedMsg);
				System.exit(1);
			}
    		String silentPhrase = propsList.getProperty("AuthenticationPhrase", "");
    		// The phrase must be 15 to 32 characters long, both ends included.
    		if(silentPhrase != null && ( silentPhrase.length() >= 15) && (silentPhrase.length() <= 32) )
			{
				theMD5Phrase = silentPhrase;
				OmahaResources.SecurityPhraseFieldDefault = silentPhrase;
				getPropertyList().setProperty("group1MD5phrase" , silentPhrase);
				OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.readPropertiesFile(): Loaded Authentication Phrase.");
			}
			else{
				OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.readPropertiesFile(): Authentication Phrase invalid.");
				OmahaInstallLogger.debug(OmahaResources.InstallationAbortedMsg);
				System.exit(1);
			}

			//Adapter IP addresses given in the silent install file override
			//the configured ones.

			OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.readPropertiesFile(): OmahaResources.RedundantSilconInstall=" + OmahaResources.RedundantSilconInstall);

		String groupPrefix="group" + getGroupCurrentlyBeingInstalled();
    		String adapterIPs = propsList.getProperty("adapterIPAddress", "");
    		if(!adapterIPs.equalsIgnoreCase(""))
			{
				IPUtils ipUtil;
				boolean ipAddressesValid = true;
				int ipNum = 0;
				ipUtil = new IPUtils();
				String ipAddr;

				
				StringTokenizer st = new StringTokenizer(adapterIPs,",");
					
				
				while (st.hasMoreElements())
				{		
					ipAddr = (String)st.nextElement();
							
					// Each address must pass isIPValid and must not be reserved. One bad address
					// rejects the whole list and exits.
					if(!ipUtil.isIPValid(ipAddr) || ipUtil.isIPReserved(ipAddr)){
						ipAddressesValid = false;
						break;

					}
					ipNum++;

				}
				
				
	  if(ipAddressesValid && ipNum > 0){
					OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.readPropertiesFile(): Overriding Adapter IP: " + adapterIPs);

					theCardIPList = adapterIPs;
					 // A single address is stored as CardIP; two or more are stored as
					 // MultipleCardIPs and RedundantIPList.
					 if(ipNum==1){
						getPropertyList().setProperty(groupPrefix + "CardIP" , theCardIPList);
						OmahaResources.CardIPFieldValue = adapterIPs;
					}
					else {
					
						 getPropertyList().setProperty(groupPrefix + "MultipleCardIPs" , theCardIPList);
						OmahaResources.MultipleIPs = adapterIPs;
						OmahaResources.RedundantIPList = adapterIPs;
					}
				}
				else{

								OmahaInstallLogger.debug("OmahaRegisterAdapterPanel.readPropertiesFile(): Specified IP address is invalid: " + adapterIPs);
								OmahaInstallLogger.debug(OmahaResources.InstallationAbortedMsg);
								System.exit(1);

				}
			}

      }
			catch (Exception ex)
      {

	OmahaInstallLogger.debug("Silent Install ERROR: " + ex);
	System.out.println("Silent Install ERROR: " + ex);
        // Any exception while reading the silent settings ends the install with status 1.
        System.exit(1);

      }
		

	}



   /**
    * Keeps the next button disabled; run() enables it once registration is done.
    *
    * @return always false
    */
   public boolean isNextButtonEnabled()
   {
      return false;
   }//END

   /**
    * Keeps the previous button disabled; run() enables it if registration fails.
    *
    * @return always false
    */
   public boolean isPreviousButtonEnabled()
   {
      return false;
   }//END



	/**
	* Required - must return a unique name if access to class is 
	* needed from anywhere other than ones own class.
	*
	* @return unique name
	*/
	public String getName()
	{
			return("OmahaRegisterAdapterPanel") ;
	}//END getName()





   private boolean sendRequestToAdapter(String theAdapter,
			Integer thePort,
			String theRouteFrame,
			String theMessage,
			String theChallenge ) {
		int port = thePort.intValue();
		URL url;

		try {
			url = new URL(kHttpProtocolId, theAdapter, port, "/Forms/macontrol1");

			//Package information into String
			String args = theRouteFrame + theMessage + ",";
			// The digest covers route frame + message + "," + challenge + username + phrase, all
			// unencoded. For the config client, only the posted text is replaced below by its
			// URL-encoded form; the digest stays over the raw text.
			String data = null;

			MD5 digest = new MD5();

			digest.Init();

			// The message to verify
			String args2 = theMessage + ",";

			// append message
			String data2 = args + theChallenge + theUsername + theMD5Phrase;
			digest.Update(data2);
			
			if (theRouteFrame.equals("macontrol1_config_client_1=")) {
				// Url encode on case of config client
				// try to URL encode args, then append MD5sum
				args = "macontrol1%5fconfig%5fclient%5f1="
						+ URLEncoder.encode(args2);
			}
			
			data = args + digest.asHex();

			SetResult result = new SetResult ();
									
			HttpFormPoster post = new HttpFormPoster (url, data, result);
			// true means only that the poster thread was started. The card's reply goes into
			// result and is not read here; whether the card really registered is judged later by
			// listenForResponses.
			post.start();

			return true;
		}
		catch (Exception e) {
			String msg = "Can not communicate with card " + e.toString();
			System.out.println(msg);
			OmahaInstallLogger.debug(msg);
			return false;
		}

	} //END sendRequestToAdapter()

   
	private void listenForResponses()
	{
	
		// This is one 90 s budget for all cards together, not per card. The time each receive took
		// is subtracted from it. For example, if the first packet arrives after 30 s, the next
		// receive waits at most 60 s.
		final int socketTimeoutInMillisecs = 90000;
		int timeLeftToListenInMillisecs = socketTimeoutInMillisecs;
	
		String destination = new String();
	

		//Buffer for received UDP packets
		byte[] receivBuf = new byte[kMaximumPacketSize];

		String data = null;

		// family of the first adapter that answered
		String supportedTypeForRegistration = null;

		// go through the results and see which cards we got a response from
		boolean waitingForThese[] = new boolean[theCardIPAddresses.size()];
		int totalWaitingForCards = 0;
		boolean needToCallFirewall = false;
		int firewallState = WindowsFirewallControl.kUnknown;
		boolean exceptionsNotAllowedByDefault = false;
		boolean aWindowsFirewallConfigurationChangeWasMade = false;
		WindowsFirewallControl windowsFirewallControl = null;

		if (isWindows())
		{
			String arch = System.getProperty("sun.arch.data.model");			// possibly "64" if 64-bit OS, possibly "32" or empty if 32-bit OS 
			if (arch != null && arch.length() > 0)
			{
				// The firewall control library is only used on a 32-bit JVM.
				needToCallFirewall = (arch.indexOf("64") == -1);
			}
		}
		
		if (needToCallFirewall)
		{
			CustomInstaller.extractFile(WindowsFirewallControl.kNativeLibraryName);

			windowsFirewallControl = new WindowsFirewallControl();
			firewallState = windowsFirewallControl.getFirewallState();

			OmahaInstallLogger.debug("OmahaRegisterAdapterPanel::listenForResponses(): firewall_state=" + firewallState);
			if (firewallState == WindowsFirewallControl.kEnabled)			// firewall on
			{
				int exceptionsNotAllowedState = windowsFirewallControl.getExceptionsNotAllowedState();
				exceptionsNotAllowedByDefault = (exceptionsNotAllowedState == WindowsFirewallControl.kEnabled);
				OmahaInstallLogger.debug("OmahaRegisterAdapterPanel::listenForResponses(): firewall exceptionsNotAllowed=" + exceptionsNotAllowedByDefault);
				aWindowsFirewallConfigurationChangeWasMade = configureWindowsFirewall(windowsFirewallControl);
			}
		}
		
		for (int i = 0; i < theCardIPAddresses.size(); i++)
		{
			if (theRegistrationResults[i] == kRegOK)
			{
				// theRegistrationResults also serves as the state here. run() leaves kRegOK only
				// for cards whose request was sent. This method turns those into kTimeOut and back
				// into kRegOK, or into a model error, as packets arrive.
				theRegistrationResults[i] = kTimeOut;					// counts as timed out until a response arrives
				waitingForThese[i] = true;
				totalWaitingForCards ++;							// if OK, we need to see if it got configured
			}
			else
				waitingForThese[i] = false;						// don't need to wait for cards that had registration errors
		}

		try
		{
			DatagramSocket socket = new DatagramSocket(theEventPort.intValue());
		

			try {
			while ((totalWaitingForCards > 0) && (timeLeftToListenInMillisecs > 0)) {
				
				DatagramPacket packet = new DatagramPacket(receivBuf, kMaximumPacketSize);
				
				Date begin = new Date(); 				
				/*
				* Non-positive values of milliseconds mean that the call will
				* return immediately.
				*/
				if (timeLeftToListenInMillisecs <= 0)
					break;
				
				socket.setSoTimeout(timeLeftToListenInMillisecs);
				try {
					/* Receive a packet (blocking operation) */
					socket.receive(packet);
				} catch (InterruptedIOException e) {
					// A receive timeout throws SocketTimeoutException, which is an
					// InterruptedIOException. That ends listening, and every card still awaited
					// keeps kTimeOut.
					break;
				}

				timeLeftToListenInMillisecs = (int) (timeLeftToListenInMillisecs - (new Date().getTime()
						- begin.getTime()));


				if (packet.getLength() > 0)
				{
				
					// The payload is decoded as US-ASCII and then parsed line by line by the
					// helpers below.
					data = new String(packet.getData(), 0, packet.getLength(), "US-ASCII");

					if (data.length() > 0)
					{
							if (isStatusPacket(data.toCharArray()))
							{
									int theUpsId;
									destination = getPacketSource(data.toCharArray());
									//Find which card responded.
									for (theUpsId = 0;  ( theUpsId < theCardIPAddresses.size()) && !(destination.equals(theCardIPAddresses.elementAt(theUpsId))); theUpsId++){
									}

									//Need to check if we even sent a request to that card first!.
									if (theUpsId < theCardIPAddresses.size() && waitingForThese[theUpsId]
										&& packet.getAddress() != null
										&& destination.equals(packet.getAddress().getHostAddress()))
									{
										waitingForThese[theUpsId] = false;							// don't wait for it anymore
										totalWaitingForCards --;

										// Now check if this Adapter is parallel silcon
										// if we are doing parallel silcon
										String groupPrefix="group" + getGroupCurrentlyBeingInstalled();			
										
										if (kYes.compareTo(getPropertyList().getProperty(groupPrefix + "RedundantSilcons", "")) == 0)
										{
											if (isParallelSilcon(getCtrlH(data.toCharArray())))
											{
												theTextArea.append("   " + OmahaResources.VerifiedCommunication + " " + destination + "\n");
												theRegistrationResults[theUpsId] = kRegOK;

											}
												else
												{
													theTextArea.append("   " + OmahaResources.NotParallelSilcon + " " + destination + "\n");
													theTextArea.append("   " + OmahaResources.CheckParallelSilcon1 + "\n");
													theTextArea.append("   " + OmahaResources.CheckParallelSilcon2 + "\n");
													theRegistrationResults[theUpsId] = kRegNotParallel;
												}

											// In the redundant modes, each branch decides the
											// result itself and skips the plain-success lines at
											// the end of the loop.
											continue;
										}

										if (kYes.compareTo(getPropertyList().getProperty(groupPrefix + "RedundantSmartUPS", "")) == 0)
										{
											String currentSupportedFamilyName = null;
											currentSupportedFamilyName = getSupportedFamilyName(getModel(data.toCharArray()));
											if (currentSupportedFamilyName != null)
											{
												// The indexOf test also accepts the kSmart_ups_rt
												// and kSmart_ups_dp families, since both contain
												// kSmart_ups.
												if (currentSupportedFamilyName.equals(kStallion)||
													currentSupportedFamilyName.equals(kGalaxy) ||
													currentSupportedFamilyName.equals(kSMX) ||
													currentSupportedFamilyName.equals(kSURTD) ||
													currentSupportedFamilyName.indexOf(kSmart_ups) != -1)
												{
													// first check family of first adapter
													if (supportedTypeForRegistration == null)
													{
														supportedTypeForRegistration = currentSupportedFamilyName;			// this is the first adapter, save its family
														OmahaInstallLogger.debug("OmahaRegisterAdapterPanel::listenForResponses(): registered UPS family=" + currentSupportedFamilyName);
													}

													// now check each response family for match with supportedTypeForRegistration
													if ((supportedTypeForRegistration.equals(kStallion) && currentSupportedFamilyName.equals(kStallion)) ||
														(supportedTypeForRegistration.equals(kGalaxy) && currentSupportedFamilyName.equals(kGalaxy)) ||
														(supportedTypeForRegistration.equals(kSMX) && currentSupportedFamilyName.equals(kSMX)) ||
														(supportedTypeForRegistration.equals(kSURTD) && currentSupportedFamilyName.equals(kSURTD)) ||
														(supportedTypeForRegistration.equals(kSmart_ups_rt) && currentSupportedFamilyName.equals(kSmart_ups_rt))||
														(supportedTypeForRegistration.equals(kSmart_ups_dp) && currentSupportedFamilyName.equals(kSmart_ups_dp))||
														(supportedTypeForRegistration.equals(kSmart_ups) && currentSupportedFamilyName.equals(kSmart_ups)))
													{
														theTextArea.append("   " + OmahaResources.VerifiedCommunication + " " + destination + "\n");
														theRegistrationResults[theUpsId] = kRegOK;
													}
													else
													{	
														theRegistrationResults[theUpsId] = kRegNotSameModels;
													}
												}
												else
												{
														theRegistrationResults[theUpsId] = kRegNotSmartUps;
												}
											}
											else
											{
												theRegistrationResults[theUpsId] = kRegNotSmartUps;
											}
											continue;
										}

										if( kYes.compareTo(getPropertyList().getProperty(groupPrefix + "RedundantSymmetra", "")) == 0 )
										{
											String currentSupportedFamilyName = null;

											currentSupportedFamilyName = getSupportedFamilyName(getModel(data.toCharArray()));
											if (currentSupportedFamilyName != null)
											{
												if (currentSupportedFamilyName.equals(kSymmetra))
												{
													// first check family of first adapter
													if (supportedTypeForRegistration == null)
													{
													supportedTypeForRegistration = currentSupportedFamilyName;			// this is the first adapter, save its family

													}

													// check family of current adapter
													if (supportedTypeForRegistration.equals(kSymmetra) && currentSupportedFamilyName.equals(kSymmetra))
													{
														theTextArea.append("   " + OmahaResources.VerifiedCommunication + " " + destination + "\n");
														theRegistrationResults[theUpsId] = kRegOK;
													}
													else
													{
														theRegistrationResults[theUpsId] = kRegNotSameModels;
													}
												}
												else
												{
													theRegistrationResults[theUpsId] = kRegNotSymmetra;
												}
											}
											else	// currentSupportedFamilyName == null
											{
												theRegistrationResults[theUpsId] = kRegNotSymmetra;
											}
											continue;
										}	// redundantSymmetra

										theTextArea.append("   " + OmahaResources.VerifiedCommunication + " " + destination + "\n");
										theRegistrationResults[theUpsId] = kRegOK;
		
									}
										
										}	// if isStatus

								}	// if data.length > 0

							}	// if packet.getLength > 0
						
					}	//END while (timeLeftToListenInMillisecs
			}
			catch (Exception e) {
			}

			//Close final socket.
			socket.setSoTimeout(0);
			socket.disconnect();
			socket.close();
	}//END try
	catch (Exception e) {
		OmahaInstallLogger.debug("OmahaRegisterAdapterPanel::listenForResponses(): " + e);
	} //END catch

	// Only a configuration that configureWindowsFirewall reports as changed is undone. This runs
	// after the socket is closed, whether listening succeeded or not.
	if (aWindowsFirewallConfigurationChangeWasMade)
		removeWindowsFirewallConfiguration(windowsFirewallControl, exceptionsNotAllowedByDefault);

}

private boolean configureWindowsFirewall(WindowsFirewallControl windowsFirewallControl)
{
	int err;
	int portState;
	boolean needToConfigureFirewall = false;
	boolean aWindowsFirewallConfigurationChangeWasMade = false;
	int defaultPort = 3052;

	// The state is read again here, so this method does nothing unless the firewall is on.
	if (windowsFirewallControl.getFirewallState() == WindowsFirewallControl.kEnabled)		// firewall on
	{
		int exceptionsNotAllowedState = windowsFirewallControl.getExceptionsNotAllowedState();

		// Make sure the firewall is configured to allow our packets through.
		try
		{
			// The port comes from the same resource as theEventPortStr. If the resource is not a
			// number, 3052 stays in use.
			defaultPort = new Integer(OmahaResources.PowerChutePortNumDefaultValue).intValue();
		}
		catch(Exception ex)
		{
		}

		// protocol 0 is UDP
		portState = windowsFirewallControl.getPortState(defaultPort, WindowsFirewallControl.kUDP);
		thePortStateBeforeInstall = portState;

		if (exceptionsNotAllowedState == WindowsFirewallControl.kEnabled)
		{
			// If exceptions are not allowed to traverse the firewall, PowerChute
			// packets won't be able to either, so we should temporarily allow
			// them while we wait to hear from the adapter.

			// In this case, it doesn't matter what the port state is, since
			// it gets overridden by global exceptions are not allowed.
			needToConfigureFirewall = true;
		}
		
		// Anything but 1 counts as not enabled. That includes -2, a port missing from the
		// exceptions list, which is added first below.
		if (portState != WindowsFirewallControl.kEnabled)		// port not enabled
		{
			// The port is not opened or it is opened, but will be blocked
			// by the firewall - so ensure the port is added to the firewall exceptions list
			// and is enabled in that list.
			
			needToConfigureFirewall = true;
		}
		
		if (needToConfigureFirewall)
		{
			aWindowsFirewallConfigurationChangeWasMade = true;
		
			if (portState == WindowsFirewallControl.kDoesntExist)		// port not in the exceptions list
			{
				// Ensure the PCNS port is in the exceptions list
				String portUri = "PCNS NMC Communication Port (UDP " + defaultPort + ")"; 
				err = windowsFirewallControl.addPortException(portUri, defaultPort, WindowsFirewallControl.kUDP);
				if (err != WindowsFirewallControl.kSuccess)		// 2 means no error
				{
					OmahaInstallLogger.debug("OmahaRegisterAdapterPanel::configureWindowsFirewall(): Failed adding UDP port "+defaultPort+" to the firewall exception list" );
				}
				else
				{
					OmahaInstallLogger.debug("OmahaRegisterAdapterPanel::configureWindowsFirewall(): Added UDP port "+defaultPort+" to the firewall exception list" );
				}
			}

			err = windowsFirewallControl.setPortState(defaultPort, WindowsFirewallControl.kUDP, WindowsFirewallControl.kEnabled);
			if (err != WindowsFirewallControl.kSuccess)
			{
				OmahaInstallLogger.debug("OmahaRegisterAdapterPanel::configureWindowsFirewall(): Failed to enable UDP port "+defaultPort+" in the firewall exception list" );
			}
			else
			{
				OmahaInstallLogger.debug("OmahaRegisterAdapterPanel::configureWindowsFirewall(): Enabled UDP port "+defaultPort+" in the firewall exception list" );
			}
			if (exceptionsNotAllowedState == WindowsFirewallControl.kEnabled)
			{
				// This is undone by removeWindowsFirewallConfiguration only when
				// exceptionsNotAllowedByDefault is true.
				err = windowsFirewallControl.setExceptionsNotAllowedState(WindowsFirewallControl.kDisabled);
				if (err != WindowsFirewallControl.kSuccess)
				{
					OmahaInstallLogger.debug("OmahaRegisterAdapterPanel::configureWindowsFirewall(): Exception not allowed setting could not be disabled");
				}
				else
				{
					OmahaInstallLogger.debug("OmahaRegisterAdapterPanel::configureWindowsFirewall(): Disabled exception not allowed setting");
				}
			}
		}
	}
	
	return aWindowsFirewallConfigurationChangeWasMade;
}

private void removeWindowsFirewallConfiguration(WindowsFirewallControl windowsFirewallControl, boolean exceptionsNotAllowedByDefault)
{
	// Here we return the firewall settings to their prior state,
	// to make sure we leave the user system in the state we found it.

	int defaultPort = 3052;
	try
	{
		defaultPort = new Integer(OmahaResources.PowerChutePortNumDefaultValue).intValue();
	}
	catch(Exception ex)
	{
	}

	if (exceptionsNotAllowedByDefault)
	{
		// Put back the "allow exception" flag to its "not allowed" state

		windowsFirewallControl.setExceptionsNotAllowedState(WindowsFirewallControl.kEnabled);
	}

	// Put the PCNS UDP port back to its "closed" state, unless it was enabled before

	if (thePortStateBeforeInstall != WindowsFirewallControl.kEnabled)
		windowsFirewallControl.setPortState(defaultPort, WindowsFirewallControl.kUDP, WindowsFirewallControl.kDisabled);

	// Remove the port from the Exception List, if it was added here

	if (thePortStateBeforeInstall == WindowsFirewallControl.kDoesntExist)
		windowsFirewallControl.removePortException(defaultPort, WindowsFirewallControl.kUDP);
}

static String bigEndianHexVal(String address)
{
	String ret;
	StringTokenizer number = new StringTokenizer(address,".");
	long val;
	StringBuffer buf = new StringBuffer();

	while (number.hasMoreTokens()) {
		val = Long.parseLong(number.nextToken());
		
		if (val < 16 )
			buf.append("0");
			
		buf.append(Long.toHexString(val));

	}

	ret = buf.toString();
	
	return ret.toUpperCase();
}

	private boolean isStatusPacket(char[] packet)
	{
		CharArrayReader cr = new CharArrayReader(packet);

		BufferedReader br = new BufferedReader(cr);

		String s;
		boolean ret=false;

		try{
			while((s=br.readLine()) != null){
				// The test is case-insensitive; any line containing MASTATUS marks a status
				// packet.
				if(s.toUpperCase().indexOf("MASTATUS") != -1){
					ret=true;
					break;
				}
			}
		}catch(Exception e){

		}
		return ret;
	}

	private String getPacketSource(char[] packet)
	{
		CharArrayReader cr = new CharArrayReader(packet);

		BufferedReader br = new BufferedReader(cr);

		String s;
		String ret=new String();

		try{
			while((s=br.readLine()) != null){
				if(s.toUpperCase().indexOf("PC") != -1){
					ret = s.substring(s.indexOf("PC")+3);
					break;
				}
			}
		}catch(Exception e){

		}
		return ret;
	}


	private boolean isParallelSilcon(String val)
	{
		boolean ret=false;
		
		if(val!=null){
	      // This is true only when the text before the first ':' is an integer above 1. For
	      // example, "2:..." gives true, while "1:...", "x:..." and text with no ':' give false.
	      if(val.indexOf(":")!=-1){
	       try {
	        StringTokenizer st = new StringTokenizer(val,":");
	        String parallel = st.nextToken();
					if (Integer.parseInt(parallel) > 1)
							ret=true;
	       }
	       
	      catch(  NoSuchElementException ex ) {
	      		ret=false;
	      }
			catch(NumberFormatException ex)
			{
					ret=false;
			}
	    
	    }
		}
		return ret;
	}

	private String getCtrlH(char[] packet)
	{
		CharArrayReader cr = new CharArrayReader(packet);

		BufferedReader br = new BufferedReader(cr);

		String s;
		final String key="08=";
		String ret=new String();

		try{
			while((s=br.readLine()) != null){
				if(s.toUpperCase().indexOf(key) != -1){
					// This returns the rest of the first line containing "08=", or an empty string
					// if there is none.
					ret = s.substring(s.indexOf(key) + key.length());
					break;
				}
			}
		}catch(Exception e){

		}
		return ret;
	}

	private String getModel(char[] packet)
	{
		CharArrayReader cr = new CharArrayReader(packet);

		BufferedReader br = new BufferedReader(cr);

		String s;
		final String key="01=";
		String ret=new String();

		try{
			while((s=br.readLine()) != null){
				if(s.toUpperCase().indexOf(key) != -1){
					// The model is returned upper-cased so that the upper-case family constants
					// can match it.
					ret = s.toUpperCase().substring(s.indexOf(key) + key.length());
					break;
				}
			}
		}catch(Exception e){

		}
		return ret;
	}

	private String getSupportedFamilyName(String model)
	{
		String familyName = null;

		if (model != null)
		{
			int ctrlAIndex;
			
			// Order matters here: the SMART-UPS RT, RC and DP tests must come before the plain
			// kSmart_ups test, because each of those names contains "SMART-UPS" and would
			// otherwise be classed as kSmart_ups. The model is upper-cased by getModel, so the
			// constants must stay upper case. An empty or unmatched model returns null.
			if (model.indexOf(kSymmetra) != -1) {
				familyName = kSymmetra;
			} else if (model.indexOf(kStallion) != -1) {
				ctrlAIndex = model.indexOf(CTRL_A);
				if (ctrlAIndex >= kStallion.length())
					familyName = kSURTD;
				else
					familyName = kStallion;
			} else if (model.indexOf(kStallion2) != -1) {
				familyName = kStallion;
			} else if (model.indexOf(kGalaxy) != -1) {
				familyName = kGalaxy;			
			} else if (model.indexOf(kSmart_ups_rt) != -1) {
				// this is a Smart-UPS RT model
				ctrlAIndex = model.indexOf(CTRL_A);
				if (ctrlAIndex >= kSmart_ups_rt.length())
					familyName = kSURTD;
				else
					familyName = kSmart_ups_rt;
			} else if (model.indexOf(kSmart_ups_rc) != -1) {
				// An RC model is reported as the kSmart_ups_rt family, so RC and RT adapters count
				// as the same model in listenForResponses.
				familyName = kSmart_ups_rt;		// this is a Smart-UPS RC model

			} else if (model.indexOf(kSmart_ups_dp) != -1) {
				familyName = kSmart_ups_dp;
			} else if (model.indexOf(kSmart_ups) != -1) {
				ctrlAIndex = model.indexOf(CTRL_A);
				if (ctrlAIndex >= kSmart_ups.length())
					familyName = kSMX;
				else
					familyName = kSmart_ups;
			}
		}

		return familyName;
	}

   private int getGroupCurrentlyBeingInstalled() {

		int thisGroup=1;
		
		try{
		
			// This defaults to 1 when the property is missing, empty or not a number.
			String groupValue=getPropertyList().getProperty("groupCurrentlyBeingInstalled", "");
			
			if (groupValue!=null && groupValue.length() >0)
			{
			
				thisGroup=new Integer(groupValue);
			
			
			}
			
			
		}
		catch(Exception x){}
		
	

		
		return thisGroup;
		
		
	}//end getCurrentGroupBeingInstalled

	private static final String kHttpProtocolId = "http";
	/**
	 * Datagrams longer than this are cut to 1200 bytes by DatagramSocket.receive.
	 */
	private static final int kMaximumPacketSize = 1200;
	private static final String kBroadcastMaskForAllSegments = "255.255.255.255";
	private static final char CTRL_A = 0x01;
   private static final String kSmart_ups = "SMART-UPS";
   private static final String kSmart_ups_rt = "SMART-UPS RT";
   private static final String kSmart_ups_rc = "SMART-UPS RC";
   private static final String kSmart_ups_dp = "SMART-UPS DP";
   private static final String kStallion = "IBM UPS";
   private static final String kStallion2 = "IBM_UPS";
   private static final String kSymmetra = "SYMMETRA";
   private static final String kGalaxy = "GALAXY";
   private static final String kSURTD = "SURTD";
   private static final String kSMX = "SMX";

   private static final String kYes = "yes";

}//END CLASS OmahaRegisterAdapterPanel
