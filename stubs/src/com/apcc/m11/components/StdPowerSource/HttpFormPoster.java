// Stands in for the network shutdown agent's library: the thread that posts a form to the
// management card. run() POSTs the body as application/x-www-form-urlencoded and records the
// HTTP status in the SetResult (it stays -1 when the post fails).
package com.apcc.m11.components.StdPowerSource;

import com.apcc.m11.arch.datasource.SetResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpFormPoster extends Thread
{
   private static final int kConnectTimeoutMillisecs = 5000;
   private static final int kReadTimeoutMillisecs = 10000;

   private final URL theUrl;
   private final String theBody;
   private final SetResult theResult;

   public HttpFormPoster(URL theUrl, String theBody, SetResult theResult)
   {
      this.theUrl = theUrl;
      this.theBody = theBody;
      this.theResult = theResult;
      setDaemon(true);
   }

   public void run()
   {
      HttpURLConnection connection = null;
      try {
         byte[] body = theBody.getBytes(StandardCharsets.ISO_8859_1);
         connection = (HttpURLConnection) theUrl.openConnection(Proxy.NO_PROXY);
         connection.setConnectTimeout(kConnectTimeoutMillisecs);
         connection.setReadTimeout(kReadTimeoutMillisecs);
         connection.setRequestMethod("POST");
         connection.setDoOutput(true);
         connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
         connection.setFixedLengthStreamingMode(body.length);
         try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
         }
         int status = connection.getResponseCode();
         InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
         if (in != null)
            in.close();
         theResult.setStatus(status);
      }
      catch (IOException e) {
         theResult.setStatus(-1);
      }
      finally {
         if (connection != null)
            connection.disconnect();
      }
   }
}
