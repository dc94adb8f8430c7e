// Stands in for a UPS network management card, a device that is not rebuilt. It plays the card's
// side of the protocol (control set with a challenge, digest-checked registration form, status
// datagram to the registered host) so that the installer's registration code runs for real.
import com.apcc.m11.util.MD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardStandIn
{
   private static final String kClientField = "macontrol1_config_client_1=";
   private static final String kClientSuffix = ",FFFF,";
   private static final int kDigestLength = 32;
   private static final long[] kSendDelaysMillisecs = { 300, 700, 1000 };   // at 300 ms, 1 s, 2 s

   private final InetAddress theAddress;
   private final String theUser, thePhrase, theModel;
   private final int theParallel, theEventPort;
   private final HttpServer theServer;
   private final SecureRandom theRandom = new SecureRandom();
   private volatile String theChallenge;
   private volatile boolean theStopped;

   private CardStandIn(String address, int port, String user, String phrase, String model,
         int parallel, int eventPort) throws IOException
   {
      theAddress = InetAddress.getByName(address);
      theUser = user; thePhrase = phrase; theModel = model;
      theParallel = parallel; theEventPort = eventPort;
      theServer = HttpServer.create(new InetSocketAddress(theAddress, port), 0);
      theServer.createContext("/macontrol1", this::controlSet);
      theServer.createContext("/Forms/macontrol1", this::register);
      theServer.start();
   }

   /** Starts a card on address:port (port 0: any free port). */
   public static CardStandIn start(String address, int port, String user, String phrase,
         String model, int parallel, int eventPort) throws IOException
   {
      return new CardStandIn(address, port, user, phrase, model, parallel, eventPort);
   }

   public int getPort() { return theServer.getAddress().getPort(); }

   public void stop()
   {
      theStopped = true;
      theServer.stop(0);
   }

   private void controlSet(HttpExchange x) throws IOException
   {
      String query = x.getRequestURI().getRawQuery(), user = null;
      for (String pair : query == null ? new String[0] : query.split("&"))
         if (pair.startsWith("user="))
            user = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
      if (!"GET".equals(x.getRequestMethod()) || !theUser.equals(user)) {
         reply(x, 403, "");
      } else {
         theChallenge = String.format("%032x", new BigInteger(128, theRandom));
         reply(x, 200, "CS=" + theChallenge + "\n");
      }
   }

   private void register(HttpExchange x) throws IOException
   {
      String form;
      try (InputStream in = x.getRequestBody()) {
         form = URLDecoder.decode(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
      } catch (IllegalArgumentException e) { form = ""; }
      int split = form.length() - kDigestLength;
      String args = split > 0 ? form.substring(0, split) : "";
      String challenge = theChallenge;
      if (!"POST".equals(x.getRequestMethod()) || challenge == null || !args.startsWith(kClientField)
            || !args.endsWith(kClientSuffix) || args.length() <= kClientField.length() + kClientSuffix.length()) {
         reply(x, 403, "");
         return;
      }
      MD5 digest = new MD5();
      digest.Init();
      digest.Update(args + challenge + theUser + thePhrase);
      boolean right = digest.asHex().equalsIgnoreCase(form.substring(split));
      reply(x, right ? 200 : 403, "");
      if (!right)
         return;
      String host = args.substring(kClientField.length(), args.length() - kClientSuffix.length());
      Thread sender = new Thread(() -> sendStatus(host), "card status to " + host);
      sender.setDaemon(true);
      sender.start();
   }

   /** Sends the status datagram a few times: the installer opens its port only after posting. */
   private void sendStatus(String host)
   {
      String status = "MASTATUS\nPC=" + theAddress.getHostAddress() + "\n01=" + theModel + "\n08=" + theParallel + ":1";
      byte[] data = status.getBytes(StandardCharsets.US_ASCII);
      try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(theAddress, 0))) {
         DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(host), theEventPort);
         for (long delay : kSendDelaysMillisecs) {
            Thread.sleep(delay);
            if (theStopped)
               return;
            socket.send(packet);
         }
      } catch (IOException | InterruptedException e) {
         System.err.println("CardStandIn: no status sent to " + host + ": " + e);
      }
   }

   private static void reply(HttpExchange x, int status, String text) throws IOException
   {
      byte[] body = text.getBytes(StandardCharsets.US_ASCII);
      x.getResponseHeaders().set("Content-Type", "text/plain");
      x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
      try (OutputStream out = x.getResponseBody()) {
         out.write(body);
      }
   }

   /** --user, --phrase and --model are needed; the others default as below. */
   public static void main(String[] args) throws IOException
   {
      Map<String, String> flags = new HashMap<>(Map.of("--address", "127.0.0.2", "--port", "8080",
         "--parallel", "1", "--event-port", "3052"));
      for (int i = 0; i + 1 < args.length && args[i].startsWith("--"); i += 2)
         flags.put(args[i], args[i + 1]);
      if (flags.size() != 7 || args.length % 2 != 0 || !flags.keySet().containsAll(List.of("--user", "--phrase", "--model"))) {
         System.err.println("usage: CardStandIn --user U --phrase P --model M [--address A] [--port N] [--parallel N] [--event-port N]");
         System.exit(2);
      }
      CardStandIn card = start(flags.get("--address"), Integer.parseInt(flags.get("--port")),
         flags.get("--user"), flags.get("--phrase"), flags.get("--model"),
         Integer.parseInt(flags.get("--parallel")), Integer.parseInt(flags.get("--event-port")));
      System.out.println("CardStandIn: card " + card.theAddress.getHostAddress() + " on port " + card.getPort()
         + ", status datagrams to event port " + flags.get("--event-port"));
   }
}
