import com.apcc.m11.util.Base64;
import com.valbeza.io.FileSystem;
import com.valbeza.util.PropertyList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.StringCharacterIterator;
import java.util.StringTokenizer;

public class OmahaInstallUtilities
{
	// -----  Directory utilities  ------------------------------------------------------------------------------------------

	public static String getTargetDir(String source)
	{
		// A source with no ":" gets the "SYS:" volume prefix. With "/" as separator, "apps/x" and
		// "/apps/x" both become "SYS:/apps/x", while "VOL:/x" is returned unchanged.
		StringBuffer fullTarget = new StringBuffer();
		int colonIndex = source.indexOf(":");
		int separatorIndex = source.indexOf(File.separator);

		// if no ":" then fully qualified name with Volume
		if (colonIndex == -1)
		{
			fullTarget.append("SYS:");

			// if no leading "/" then fully qualified name with leading "/"
			if (separatorIndex != 0)
				fullTarget.append(File.separator);
		}

			// remove path prefix
		if (separatorIndex < colonIndex)
			fullTarget.append(source.substring(separatorIndex + 1));
		else
			fullTarget.append(source);

		return (fullTarget.toString());
	} // getTargetDir

	public static int replaceString(String fileName, String oldString, String newString)
	{
		File f = new File(fileName);
		// The temporary file is named "temp" in the working directory; a file already there by
		// that name is overwritten and then removed.
		String tempFileName = "temp";
		File temp = new File(tempFileName);
		String input;
		StringBuffer output;
		int counter = 0;

		try
		{
			FileInputStream inStream = new FileInputStream(f);
			FileOutputStream outStream = new FileOutputStream(temp);
			// Lines are written back with the platform line separator, whatever separator the
			// input used.
			PrintWriter outFile = new PrintWriter(outStream);
			BufferedReader inFile =
			new BufferedReader(new InputStreamReader(inStream));

			// read each line in input file
			while ( (input = inFile.readLine ()) != null)
			{
				// the search goes on after the text just put in, which may hold the old string
				int searchPosition = 0;
				// as long as there is another occurrence of old string...
				while (input.indexOf(oldString, searchPosition) != -1)
				{
					// ...replace old string with the new string
					output = new StringBuffer();
					// Each pass rebuilds the line from its start with the next occurrence after
					// the last replacement replaced, so "a-a" with "a" to "b" takes two passes,
					// gives "b-b" and adds 2 to counter.
					int startPosition = 0;
					int endPosition = input.indexOf(oldString, searchPosition);

					// read up to oldString
					output.append(input.substring(startPosition, endPosition));

					// add newString
					output.append(newString);

					// set new start point
					startPosition =
					endPosition + oldString.length();

					// read remainder of input line
					output.append(input.substring(startPosition));

					// replace input string
					input = output.toString();
					searchPosition = endPosition + newString.length();

					// anticipate multiple instances of old string
					counter++;
				}

				// write out oldString-free input line
				outFile.println (input);
			}

			// flush buffered contents and close write file
			outFile.close();
			outStream.close();

			// close read file
			inStream.close();

			// transfer contents of temp file to input file
			FileSystem.copyFile(tempFileName, fileName);

			// delete temp file
			FileSystem.removeFile(tempFileName);
		}
		catch (Exception ioEx)
		{
			System.out.println("ERROR: " + ioEx);
		}

		// After an error this is the count reached so far, and the file may be left unchanged.
		return (counter);
	} // replaceString

	public static URLConnection connectToURL(String url, String username, String password)
	throws Exception
	{
		try
		{
			URL urlClass = new URL(url);
			URLConnection connector = urlClass.openConnection();

			// specify output now so that it can be issued later
			// by URLConnection.setRequestProperty()
			connector.setDoOutput(true);
			connector.setDoInput(true);
			connector.setUseCaches(false);

			// Base64-encode the username/password pair for basic authentication
			String authString = username + ":" + password;
			// getBytes() uses the platform default charset, so non-ASCII credentials are encoded
			// according to it.
			authString = new String (Base64.encode(authString.getBytes()));

			// add header info telling server users are valid
			connector.setRequestProperty("Authorization",
			"Basic " + authString);
			return (connector);
		}
		catch (MalformedURLException mEx)
		{
			// Only a malformed URL yields null; other exceptions reach the caller.
			System.out.println("Invalid URL");
			OmahaInstallLogger.debug("Invalid URL: " + mEx.toString());
			return (null);
		}
	} // connectToURL

	public static String repairJVMHomeDir(String jvmHome)
	{
		// The order matters: with "/" as separator, "/usr/java/bin/.." loses "..", then "/", then
		// "bin", then "/", giving "/usr/java"; "/usr/java/bin/" gives the same. A last component
		// that merely contains "bin" is dropped too.
		return (stripTrailingSubString	(
		stripTrailingSubString (
		stripTrailingSubString (
		stripTrailingSubString (repairDoubleSlash		(jvmHome),
		".."),	File.separator),
			"bin"), File.separator));
	} // repairJVMHomeDir

	static String repairDoubleSlash(String inVal)
	{
		StringTokenizer st = new StringTokenizer(inVal, File.separator, true); // return delimitors too
		StringBuffer buffer = new StringBuffer();
		// inVal needs at least two characters for the check below. With "/" as separator,
		// "//opt/jdk" becomes "/opt/jdk"; only a leading pair is collapsed.
		char[] charArray = inVal.toCharArray();

		// if the first two chars are "//"
		if ((charArray[0] == '/') && (charArray[1] == '/'))
		{
			// then make the first instance of "//" blank
			st.nextToken();
		}

		while (st.hasMoreTokens())
		{
			String token = st.nextToken();
			buffer.append(token);
		}

		return (buffer.toString());
	} // repairDoubleSlash

	public static String appendSlash (String aDir)
	{
		String result = aDir;
		StringCharacterIterator iter = new StringCharacterIterator (result);
		// An empty string yields just the separator, since last() on an empty iterator returns
		// DONE.
		if ( iter.last() != File.separator.charAt(0))
			result = result + File.separator;
		return result;
	} // appendSlash

	/** If receive ("abc/", "/") return "abc" not "", but
	* if receive ("/abc/", "/") return "/abc". */
	public static String stripTrailingSubString ( String value, String subString )
	{
		boolean lastToken;
		StringTokenizer s = new StringTokenizer( value, File.separator, true );
		StringBuffer tempResult = new StringBuffer();

		while ( s.hasMoreTokens () )
		{
			String token = s.nextToken();
			lastToken = !s.hasMoreTokens();

			// Only the final token is tested, and by containment: "/opt/jdk/bin" with "bin" gives
			// "/opt/jdk/".
			if ( lastToken && (token.indexOf( subString ) != -1 ) )
			{ 	// remove trailing subString
				 ;
			}
			else
			{
				tempResult.append( token );
			}
		}
		return tempResult.toString();
	} // stripTrailingSubString

	/**
	 *	This method will take the value a double all occurences of "\"
	 *  to "\\".
	 */
	public static String doubleSlashes (String inVal)
	{
		StringTokenizer s = new StringTokenizer ( inVal, "\\", true );
		StringBuffer tempResult = new StringBuffer();

		while (s.hasMoreTokens ())
		{
			String token = s.nextToken();

			// Only backslash tokens that have a token after them are doubled, so "C:\a\" becomes
			// "C:\\a\" with its trailing backslash left single.
			if (s.hasMoreTokens ())
			{
				if (token.indexOf('\\') != -1)
				{
					tempResult.append('\\');
				}
			}

			tempResult.append(token);
		}

		return tempResult.toString();
	} // doubleSlashes

	// -----  Methods  ---------------------------------

	static public boolean isSilentInstall (PropertyList pl)
	{
		boolean yes = false;
		// if we are doing a silentInstall
		if (pl.getProperty("silentInstall", "").equalsIgnoreCase("true"))
		{
			yes = true;
		}
		return yes;
	} //isSilentInstall

	// Determines if the OS is Windows 95
	public static boolean isWindows95()
	{
		String str1 = new String ( System.getProperty(kOsName) );
		String str2 = new String ( kWindows95 );
		// parseDouble throws NumberFormatException for a version string with two dots.
		double value = Double.parseDouble(System.getProperty(kOsVersion));
		boolean truth = false;
		if( 0 == str1.compareToIgnoreCase(str2) )
			if ( (value >= kOsVersion4_0) && (value < kOsVersion4_10) )
				truth = true;
		return truth;
	} // isWindows95

	// Determines if the OS is Windows 98
	public static boolean isWindows98()
	{
		String str1 = new String ( System.getProperty(kOsName) );
		String str2 = new String ( kWindows95 );
		String str3 = new String ( kWindows98 );
		double value = Double.parseDouble(System.getProperty(kOsVersion));
		boolean truth = false;
		// A "Windows 95" name with version 4.1 or above is treated as Windows 98.
		if( 0 == str1.compareToIgnoreCase(str2) )
		{
			if( value >= kOsVersion4_10 )
			{
				truth = true;
			}
		}
		else if( 0 == str1.compareToIgnoreCase(str3) )
		{
			truth = true;
		}
		return truth;
	} // isWindows98

	// Determines if the OS is Windows NT
	public static boolean isWindowsNT()
	{
		String str1 = new String ( System.getProperty(kOsName) );
		String str2 = new String ( kWindowsNT );
	  	double value = Double.parseDouble(System.getProperty(kOsVersion));
		boolean truth = false;
		if( 0 == str1.compareToIgnoreCase(str2) )
			if( (value >= kOsVersion4_0) && (value < kOsVersion5_0) )
				truth = true;
		return truth;
	} // isWindowsNT

	// Determines if the OS is Windows 2000
	public static boolean isWindows2000()
	{
		String str1 = new String ( System.getProperty(kOsName) );
		String str2 = new String ( kWindowsNT );
		String str3 = new String ( kWindows2000 );
	 	double value = Double.parseDouble(System.getProperty(kOsVersion));
		boolean truth = false;
		// Any "Windows NT" version of 5.0 or above counts here, not just 5.0.
		if( 0 == str1.compareToIgnoreCase(str2) )
		{
			if( value >= kOsVersion5_0 )
			{
				truth = true;
			}
		}
		else if( 0 == str1.compareToIgnoreCase (str3) )
		{
			truth = true;
		}
		return truth;
	} // isWindows2000

	// Constant strings for determining the operating system
	private static final String kOsName = "os.name";
	private static final String kOsVersion = "os.version";
	private static final String kWindows95 = "Windows 95";
	private static final String kWindows98 = "Windows 98";
	private static final String kWindowsNT = "Windows NT";
	private static final String kWindows2000 = "Windows 2000";

	// Constant values for determining the operating system
	private static final double kOsVersion4_0 = 4.0;
	/**
	 * "4.10" parses to 4.1, so this bound puts version 4.10 outside the Windows 95 range and
	 * inside the Windows 98 one.
	 */
	private static final double kOsVersion4_10 = 4.1;
	private static final double kOsVersion5_0 = 5.0;

} // OmahaInstallUtilities
