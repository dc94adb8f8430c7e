import com.valbeza.util.PropertyList;

//
// Container for per-install properties that are read in during a silent
// installation
//
public class SilentInstallProperties {

    /**
     * Every failure path below ends the process through abortSilentInstall, so a constructed
     * object always holds values read from a readable file.
     */
    public SilentInstallProperties(String silentConfigFilename) {

        if ((silentConfigFilename == null) || (silentConfigFilename.length() <= 0)) {

            abortSilentInstall("SilentInstallProperties.loadProperties(): " +
				"Silent install properties filename invalid");
        }
        else {

            PropertyList silentInstallProperties = new PropertyList();

            //
            // Attempt to read the silent install properties file
            //
	    try {

                if (silentInstallProperties.load(silentConfigFilename)) {

                    OmahaInstallLogger.debug("SilentInstallProperties.loadProperties(): " +
						"Reading silent install " +
						"properties file: " +
						silentConfigFilename);

                    loadSilentInstallProperties(silentInstallProperties);

		} else {
                    // PropertyList.load returning false is handled the same way as an exception:
                    // both abort the install.
                    abortSilentInstall("SilentInstallProperties.loadProperties(): " +
				    "Silent install properties file " +
				    "could not be read");
		}

	    } catch (Exception ex) {

		    // Exceptions thrown while reading values in loadSilentInstallProperties also end up
		    // here and abort.
		    abortSilentInstall("SilentInstallProperties.loadProperties(): " +
				    "Silent install properties file " +
				    "could not be read");
	    }
	}
    }


    public String getTheLocalHostAddress() {
	return theLocalHostAddress;
    }

    public String getTheLocalSubnetMask() {
	return theLocalSubnetMask;
    }

    private void loadSilentInstallProperties(PropertyList silentInstallProperties) {

        //
        // Determine if the local Host Address for the machine has been specified
        //
        theLocalHostAddress = silentInstallProperties.getProperty
	    ("localIPAddress", "");

        // An absent or empty entry is stored as null, so the getters return null, never "", for a
        // value that was not specified.
        if ((theLocalHostAddress == null) || (theLocalHostAddress.length() <= 0)) {
            theLocalHostAddress = null;
        }
	else {

	    OmahaInstallLogger.debug("SilentInstallProperties." +
		"loadSilentInstallProperties(): " +
		"localIPAddress read: " +
		theLocalHostAddress);
	}


        //
        // Determine if the local Subnet Mask for the machine has been specified
        //
        theLocalSubnetMask = silentInstallProperties.getProperty
	    ("subnetMask", "");

        if ((theLocalSubnetMask == null) || (theLocalSubnetMask.length() <= 0)) {
            theLocalSubnetMask = null;
        }
	else {

	    OmahaInstallLogger.debug("SilentInstallProperties." +
		"loadSilentInstallProperties(): " +
		"subnetMask read: " +
		theLocalSubnetMask);
	}

    }

    /**
     * Logs the message if there is one, then the aborted notice, then terminates the JVM, so this
     * never returns to the caller.
     */
    private void abortSilentInstall(String errorMsg) {

	//
	// Print the provided error message
	//
	if ((errorMsg != null) && (errorMsg.length() > 0)) {

	    OmahaInstallLogger.debug(errorMsg);
	}

	//
	// Indicate to the user that the installation has been aborted
	//
	OmahaInstallLogger.debug(OmahaResources.InstallationAbortedMsg);

	//
	// Ensure that the entire program is terminated
	//
	System.exit(1);
    }

    private IPUtils theIPUtils = new IPUtils();

    private String theLocalHostAddress = null;
    private String theLocalSubnetMask = null;
}
