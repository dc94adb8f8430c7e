// Stands in for the network shutdown agent's library: its HTTP transport to the management card,
// as far as the registration uses it. getControlSet() asks the card for its control values
// (GET /macontrol1?user=<user>, answered with KEY=VALUE lines, CS being the challenge).
package com.apcc.m11.components.StdPowerSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

public class SecureHttpTransportAdapter
{
   private static final int kConnectTimeoutMillisecs = 5000;
   private static final int kReadTimeoutMillisecs = 10000;

   private final InetAddress theCard;
   private final Integer thePort;
   private final String theUser;

   /** The phrase is not sent: the card checks it through the registration digest. */
   public SecureHttpTransportAdapter(InetAddress theCard, Integer thePort, String theUser, String thePhrase)
   {
      this.theCard = theCard;
      this.thePort = thePort;
      this.theUser = theUser;
   }

   /**
    * 200 gives the KEY=VALUE lines; 403 (not the card's administrator) throws SecurityException;
    * no connection, a time-out or any other status throws TransportCommException.
    */
   public Hashtable<String, String> getControlSet() throws TransportCommException
   {
      if (thePort == null)
         throw new TransportCommException("no port for " + theCard.getHostAddress());
      HttpURLConnection connection = null;
      try {
         URL url = new URL("http", theCard.getHostAddress(), thePort.intValue(),
            "/macontrol1?user=" + URLEncoder.encode(theUser, StandardCharsets.UTF_8));
         connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
         connection.setConnectTimeout(kConnectTimeoutMillisecs);
         connection.setReadTimeout(kReadTimeoutMillisecs);
         int status = connection.getResponseCode();
         if (status == HttpURLConnection.HTTP_FORBIDDEN)
            throw new SecurityException("user " + theUser + " refused by " + url.getHost());
         if (status != HttpURLConnection.HTTP_OK)
            throw new TransportCommException("status " + status + " from " + url);
         Hashtable<String, String> values = new Hashtable<>();
         try (BufferedReader in = new BufferedReader(
               new InputStreamReader(connection.getInputStream(), StandardCharsets.ISO_8859_1))) {
            String line;
            while ((line = in.readLine()) != null) {
               int equals = line.indexOf('=');
               if (equals > 0)
                  values.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
         }
         return values;
      }
      catch (IOException e) {
         throw new TransportCommException("cannot reach " + theCard.getHostAddress() + ":" + thePort, e);
      }
      finally {
         if (connection != null)
            connection.disconnect();
      }
   }
}
