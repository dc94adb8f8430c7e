// Stands in for the network shutdown agent's library: its Base64 coder, used for the saved
// credentials and for HTTP basic authentication. java.util.Base64 does the work.
package com.apcc.m11.util;

public class Base64
{
   public static char[] encode(byte[] theData)
   {
      return java.util.Base64.getEncoder().encodeToString(theData).toCharArray();
   }

   public static byte[] decode(char[] theText)
   {
      return java.util.Base64.getDecoder().decode(new String(theText));
   }
}
