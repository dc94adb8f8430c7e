/**
 * This class provides access to the Microsoft Windows Firewall.
 */
public class WindowsFirewallControl {

	/**
	 * Success return value.
	 */
	public static final int kSuccess = 2;
	/**
	 * Enabled (Firewall) return value.
	 */
	public static final int kEnabled = 1;
	/**
	 * Disabled (Firewall) return value.
	 */
	public static final int kDisabled = 0;
	/**
	 * Unknown (failure) return value.
	 */
	public static final int kUnknown = -1;
	/**
	 * Doesn't exist (failure) return value.
	 */
	public static final int kDoesntExist = -2;
	/**
	 * Operation failed return value.
	 */
	public static final int kFailed = -3;
	/**
	 * Native library not loaded return value.
	 */
	public static final int kNativeLibraryNotLoaded = -4;
	/**
	 * TCP protocol constant.
	 */
	public static final int kTCP = 1;
	/**
	 * UDP protocol constant.
	 */
	public static final int kUDP = 0;
	/**
	 * Windows Firewall control native library file name.
	 */
	public static final String kNativeLibraryName = "fwallctl.dll";
	// ---------------------------------------
	/**
	 * Firewall controls native library name.
	 */
	private static final String kNativeLibrary = "fwallctl";

	/**
	 * Constructor.
	 */
	public WindowsFirewallControl() {

		// UnsatisfiedLinkError is an Error, not an Exception, so it has to be named here. Without
		// it a missing library would fail construction instead of making every call return
		// kNativeLibraryNotLoaded.
		try {
			// loadLibrary maps this base name to the platform file name, such as fwallctl.dll on
			// Windows, which matches kNativeLibraryName. Loading it again in the same class loader
			// does nothing, so several instances can be created.
			System.loadLibrary(kNativeLibrary);
			theNativeLibraryLoadedFlag = true;
		} catch (Exception | UnsatisfiedLinkError ex) {
			theNativeLibraryLoadedFlag = false;
		}
	}

	/**
	 * Returns the current state of the Windows Firewall.
	 *
	 * @return The current state of the Windows Firewall.
	 * @see #kEnabled
	 * @see #kDisabled
	 * @see #kUnknown
	 * @see #kFailed
	 * @see #kNativeLibraryNotLoaded
	 */
	public int getFirewallState() {

		// State results are kEnabled (1) or kDisabled (0); every failure code is negative.
		int firewallState = kNativeLibraryNotLoaded;

		if (theNativeLibraryLoadedFlag) {

			firewallState = kFailed;

			firewallState = getFirewallState_Native();
		}

		return firewallState;
	}

	/**
	 * Returns the current application state for the application referenced by
	 * the provided application path string.
	 *
	 * @param applicationPath The application path string.
	 * @return The current application state.
	 * @see #kEnabled
	 * @see #kDisabled
	 * @see #kUnknown
	 * @see #kDoesntExist
	 * @see #kFailed
	 * @see #kNativeLibraryNotLoaded
	 */
	public int getApplicationState(String applicationPath) {

		int applicationState = kNativeLibraryNotLoaded;

		if (theNativeLibraryLoadedFlag) {

			applicationState = kFailed;

			// A null path returns kFailed without reaching native code.
			if (applicationPath != null) {
				applicationState =
					getApplicationState_Native(applicationPath);
			}
		}

		return applicationState;
	}

	/**
	 * Sets the current application state for the application referenced by the
	 * provided application path string.
	 *
	 * @param applicationPath The application path string.
	 * @param enabled The desired application state.
	 * @return The status.
	 * @see #kSuccess
	 * @see #kUnknown
	 * @see #kDoesntExist
	 * @see #kFailed
	 * @see #kNativeLibraryNotLoaded
	 */
	public int setApplicationState(String applicationPath,
			int enabled) {

		// Status results use kSuccess (2), which is kept apart from the state values 1 and 0, so
		// states and statuses share one int space.
		int status = kNativeLibraryNotLoaded;

		if (theNativeLibraryLoadedFlag) {

			status = kFailed;

			if (applicationPath != null) {
				status = setApplicationState_Native(applicationPath,
						enabled);
			}
		}

		return status;
	}

	/**
	 * Adds the application referenced by the provided application path and
	 * application name strings to the Windows Firewall authorized applications
	 * list.
	 *
	 * @param friendlyName The application name string
	 * @param applicationPath The application path string.
	 * @return The status.
	 * @see #kSuccess
	 * @see #kUnknown
	 * @see #kDoesntExist
	 * @see #kFailed
	 * @see #kNativeLibraryNotLoaded
	 */
	public int addApplication(String friendlyName,
			String applicationPath) {

		int status = kNativeLibraryNotLoaded;

		if (theNativeLibraryLoadedFlag) {

			status = kFailed;

			// Both strings must be non-null, otherwise the result is kFailed.
			if ((friendlyName != null) &&
					(applicationPath != null)) {
				status = addApplication_Native(friendlyName,
						applicationPath);
			}
		}

		return status;
	}

	/**
	 * Removes the application referenced by the provided application path
	 * string from the Windows Firewall authorized applications list.
	 *
	 * @param applicationPath The application path string.
	 * @return The status.
	 * @see #kSuccess
	 * @see #kUnknown
	 * @see #kDoesntExist
	 * @see #kFailed
	 * @see #kNativeLibraryNotLoaded
	 */
	public int removeApplication(String applicationPath) {

		int status = kNativeLibraryNotLoaded;

		if (theNativeLibraryLoadedFlag) {

			status = kFailed;

			if (applicationPath != null) {
				status = removeApplication_Native(applicationPath);
			}
		}

		return status;
	}

	/**
	 * Returns the current exceptions not allowed state.
	 *
	 * @return The current exceptions not allowed state.
	 * @see #kEnabled
	 * @see #kDisabled
	 * @see #kUnknown
	 * @see #kDoesntExist
	 * @see #kFailed
	 * @see #kNativeLibraryNotLoaded
	 */
	public int getExceptionsNotAllowedState() {

		int exceptionsNotAllowed = kNativeLibraryNotLoaded;

		if (theNativeLibraryLoadedFlag) {

			exceptionsNotAllowed = kFailed;

			exceptionsNotAllowed =
				getExceptionsNotAllowedState_Native();
		}

		return exceptionsNotAllowed;
	}

	/**
	 * Sets the user configuration exceptions not allowed state.
	 *
	 * @param exceptionsNotAllowed The desired exceptions not allowed state.
	 * @return The status.
	 * @see #kSuccess
	 * @see #kUnknown
	 * @see #kDoesntExist
	 * @see #kFailed
	 * @see #kNativeLibraryNotLoaded
	 */
	public int setExceptionsNotAllowedState(int exceptionsNotAllowed) {

		int status = kNativeLibraryNotLoaded;

		if (theNativeLibraryLoadedFlag) {

			status = kFailed;
			
			status = setExceptionsNotAllowedState_Native(exceptionsNotAllowed);
		}

		return status;
	}

	/**
	 * Add an application port in the exception list.
	 *
	 * @param friendlyName The friendly name for a port.
	 * @param port The port number.
	 * @param protocol The protocol.
	 * @return The status.
	 * @see #kSuccess
	 * @see #kUnknown
	 * @see #kDoesntExist
	 * @see #kFailed
	 * @see #kNativeLibraryNotLoaded
	 */
	public int addPortException(String friendlyName, int port,
			int protocol) {

		int status = kNativeLibraryNotLoaded;

		if (theNativeLibraryLoadedFlag) {

			status = kFailed;

			// protocol is expected to be kTCP (1) or kUDP (0); port and protocol are passed to
			// native code unchecked.
			if (friendlyName != null) {
				status = addPortException_Native(friendlyName, port, protocol);
			}
		}

		return status;
	}

	/**
	 * Removes an application port and protocol in the exception list.
	 *
	 * @param port The port number.
	 * @param protocol The protocol.
	 * @return The status.
	 * @see #kSuccess
	 * @see #kUnknown
	 * @see #kDoesntExist
	 * @see #kFailed
	 * @see #kNativeLibraryNotLoaded
	 */
	public int removePortException(int port, int protocol) {

		int status = kNativeLibraryNotLoaded;

		if (theNativeLibraryLoadedFlag) {

			status = kFailed;

			status = removePortException_Native(port, protocol);
		}

		return status;
	}

	/**
	 * Returns the current port state.
	 *
	 * @param port The port number.
	 * @param protocol The port protocol.
	 * @return The current port state.
	 * @see #kEnabled
	 * @see #kDisabled
	 * @see #kUnknown
	 * @see #kDoesntExist
	 * @see #kFailed
	 * @see #kNativeLibraryNotLoaded
	 */
	public int getPortState(int port, int protocol) {

		int portState = kNativeLibraryNotLoaded;

		if (theNativeLibraryLoadedFlag) {

			portState = kFailed;

			portState = getPortState_Native(port, protocol);
		}

		return portState;
	}

	/**
	 * Sets the user configuration port state for the port and protocol
	 * indicated.
	 *
	 * @param port The port number.
	 * @param protocol The port protocol.
	 * @param enabled The desired port state.
	 * @return The status.
	 * @see #kSuccess
	 * @see #kUnknown
	 * @see #kDoesntExist
	 * @see #kFailed
	 * @see #kNativeLibraryNotLoaded
	 */
	public int setPortState(int port, int protocol, int enabled) {

		int status = kNativeLibraryNotLoaded;

		if (theNativeLibraryLoadedFlag) {

			status = kFailed;

			status = setPortState_Native(port, protocol, enabled);
		}

		return status;
	}

	// ---------------------------------------
	private native int getFirewallState_Native();

	private native int getApplicationState_Native(
			String applicationPath);

	private native int setApplicationState_Native(
			String applicationPath, int enabled);

	private native int addApplication_Native(
			String friendlyName, String applicationPath);

	private native int removeApplication_Native(
			String applicationPath);

	private native int getExceptionsNotAllowedState_Native();

	private native int setExceptionsNotAllowedState_Native(
			int exceptionsNotAllowed);
	
	private native int addPortException_Native(
			String friendlyName, int port, int protocol);

	private native int removePortException_Native(int port, int protocol);

	private native int getPortState_Native(int port, int protocol);

	private native int setPortState_Native(int port, int protocol,
			int enabled);

	// ---------------------------------------
	private boolean theNativeLibraryLoadedFlag = false;
}
