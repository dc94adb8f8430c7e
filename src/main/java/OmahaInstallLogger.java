/*
 * Writes installer debug messages to one shared Log named "pcnsinst". The log is created lazily on
 * first write, in the java.io.tmpdir directory when that property can be read and at the Log
 * default otherwise. Every message is flushed right away.
 */
import com.valbeza.io.Log;

/**
 * <br>The class <code>OmahaInstallLogger</code> provides support for Omaha install logger.
 */
public class OmahaInstallLogger
{

    /**
     * Null until the first write; after that, every caller shares this one instance.
     */
    static private Log envLog;
    /**
     * A constant true, so debug always forwards its message to the log.
     */
    private static final boolean debugging = true;

    private static final String kLogFilename = "pcnsinst";  
    
	static void debug( String message )
        {
          if ( debugging )
          {
		    log( message );
          }
        }

	private static void log( String message )
	{
          startLog();
 		envLog.write(message);
	    envLog.flush();
        }
        
    private static void log( Exception e )
    {
          startLog();
        envLog.write( e );
        envLog.flush();
    }
    
    private static void startLog()
    {
        if ( envLog == null ) 
        {
            String tempDirectory = null;
         // Any exception while reading the property is ignored, leaving tempDirectory null and
         // choosing the default-location constructor below.
         try { tempDirectory = System.getProperty( "java.io.tmpdir" ); } catch (Exception e) {}
         if ( tempDirectory != null )
             envLog = new Log( tempDirectory, kLogFilename );
             else envLog = new Log( kLogFilename );
             
         envLog.setLogging( true );
         envLog.startLogging();
        }
		
    }
    
}
