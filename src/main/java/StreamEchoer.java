/*
 * Copies an input stream to standard output line by line on its own thread, putting a label and ":
 * " before each line; a null label becomes empty.
 */
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

class StreamEchoer
        extends Thread {

    public StreamEchoer(InputStream inputStream) {
        this.inputStream = inputStream;
        echoPrefix = "";
    }

    public StreamEchoer(InputStream inputStream,
            String echoPrefix) {
        this.inputStream = inputStream;
        if (echoPrefix != null) {
            this.echoPrefix = echoPrefix;
        }
        else {
            this.echoPrefix = "";
        }
    }

    public void run() {
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = null;
            // Stops at the end of the stream or at the first read error, which is swallowed; the
            // stream is not closed here.
            while ((line = bufferedReader.readLine()) != null) {
                System.out.println(echoPrefix + ": " + line);
            }
        }
        catch (Exception exception) {
            // do nothing
        }
    }

    private InputStream inputStream = null;
    private String echoPrefix = null;
}
