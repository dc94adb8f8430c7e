import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/** Class that performs some needed basic utility functions to validate
 *  and manipulate IP addresses. Note that all methods assume IPv4 addresses
 */
public class IPUtils{  
 /**
  * Collects distinct dotted IPv4 strings from every interface, leaving out the three reserved
  * values. IPv6 strings fail isIPValid and are dropped. Any exception stops the scan and returns
  * what was gathered so far.
  */
 public Vector getLocalHostIPs(){

  Vector ips = new Vector();

  try{
   Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
   while(interfaces.hasMoreElements()){
    Enumeration addresses = interfaces.nextElement().getInetAddresses();
    while(addresses.hasMoreElements()){
     String ip = ((InetAddress)addresses.nextElement()).getHostAddress();
     if(isIPValid(ip) &&
        !ips.contains(ip)   &&
        !isIPReserved(ip)){
      ips.add(ip);
     }
    }
   }
  }
  catch(Exception e){
  }

  return ips;
 }

 /** Returns true if the two IP addresses are the same; else false.
  */
 public boolean areIPsEqual(String IP1, String IP2){

  boolean result = false;

  String ip1 = removeLeadingZerosFromIP(IP1);
  String ip2 = removeLeadingZerosFromIP(IP2);

  if(ip1 != null && ip2 != null){
   if(ip1.equals(ip2))
    result = true;
  }
  else if(ip1 == null && ip2 == null){
   result = true;
  }

  return result;
 }

 /** Returns the IP address unchanged if it isn't valid else returns a string without
  *  leading zeros in the IP address.
  */
 public String removeLeadingZerosFromIP(String IP){

  String result = IP;

  if(isIPValid(IP) == true){
   boolean nonZeroFound       = false;
   int     numberOfZerosInARow = 0;

   result = new String();

   for(int i = 0; i < IP.length(); i++){
    if(IP.charAt(i) == '.'){
     numberOfZerosInARow = 0;
     nonZeroFound        = false;
    }
    else{
     // The last digit of an octet is always kept.
     if((IP.charAt(i) != '0') || numberOfZerosInARow == 2 ||
        i + 1 == IP.length() || IP.charAt(i + 1) == '.'){
      nonZeroFound = true;
      numberOfZerosInARow = 0;
     }
    }

    if((IP.charAt(i) == '0') && nonZeroFound == false)
     numberOfZerosInARow++;

    if((IP.charAt(i) != '0') || nonZeroFound != false)
     result = result + IP.charAt(i);
   }
  }

  return result;
 }

 /** Returns true if the IP address string looks valid.
  */
 public boolean isIPValid(String IP){

  boolean result = false;

  if(IP != null && IP.length() > 0){
   result = true;

   // Make sure leading and trailing chars are valid.
   if(IP.charAt(0) == '.' ||
      IP.charAt(IP.length() - 1) == '.')
    result = false;

   // Look for double .'s in a row.
   boolean lastCharWasDot = false;
   for(int i = 0; i < IP.length() && result; i++){
    if(IP.charAt(i) == '.'){
     if(lastCharWasDot){
      result = false;
     }
     else{
      lastCharWasDot = true;
     }
    }
    else{
     lastCharWasDot = false;
    }
   }

   // StringTokenizer skips empty tokens, so "1..2.3.4" would yield four tokens; the doubled-dot
   // scan above is what rejects it.
   StringTokenizer tk = new StringTokenizer(IP, ".");
   if(tk.countTokens() == 4){
    while(tk.hasMoreTokens() && result != false){
     String token = tk.nextToken();
     if(token.length() > 3){
      result = false;
     }

     for(int i = 0; i < token.length(); i++){
      if(Character.isDigit(token.charAt(i)) == false){
       result = false;
      }
     }

     int val = -1;

     try{
      val = Integer.parseInt(token);
     }
     catch(Exception e){
      result = false;
     }

     // val stays -1 when parsing fails, so that case also lands here.
     if(val < 0 || val > 255){
      result = false;
     }
    }
   }
   else{
    result = false;
   }
  }

  return result;
 }

 /** Returns true if the IP address string is a reserved address i.e. cannot be assigned
  *  to an interface
  */
 public boolean isIPReserved(String IP){

  boolean result = false;

  if(IP != null && IP.length() > 0){
   StringTokenizer tk = new StringTokenizer(IP, ".");
   if(tk.countTokens() == 4){
    String token1 = tk.nextToken();
    String token2 = tk.nextToken();
    String token3 = tk.nextToken();
    String token4 = tk.nextToken();

    if(token1 != null && token2 != null && token3 != null && token4 != null){
     int val1 = 0;
     int val2 = 0;
     int val3 = 0;
     int val4 = 0;

     try{
      val1 = Integer.parseInt(token1);
      val2 = Integer.parseInt(token2);
      val3 = Integer.parseInt(token3);
      val4 = Integer.parseInt(token4);
 
      if(val1 >= 0 && val2 >= 0 && val3 >= 0 && val4 >= 0){

       // Check to see if we are a broadcast.
       if(val1 == 255 && val2 == 255 && val3 == 255 && val4 == 255){
        result = true;
       }

       // Check to see if we are a localhost.
       else if(val1 == 127 && val2 == 0 && val3 == 0 && val4 == 1){
        result = true;
       }

       // Check to see if we are all zeros.
       else if(val1 == 0 && val2 == 0 && val3 == 0 && val4 == 0){
        result = true;
       }
      }
     }
     catch(Exception e){
     }
    }
   }
  }

  return result;
 }
}
