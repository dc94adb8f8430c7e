// Stands in for the network shutdown agent's library: its MD5 digest, used for the management
// card's registration digest. java.security.MessageDigest does the work. Update(String) takes
// the text as ISO-8859-1 bytes (one byte a character, as the card's ASCII text needs).
package com.apcc.m11.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5
{
   private MessageDigest theDigest;

   public void Init()
   {
      try {
         theDigest = MessageDigest.getInstance("MD5");
      }
      catch (NoSuchAlgorithmException e) {
         throw new IllegalStateException(e);
      }
   }

   public void Update(String theText)
   {
      if (theDigest == null)
         Init();
      theDigest.update(theText.getBytes(StandardCharsets.ISO_8859_1));
   }

   /** Finishes the digest and returns it as 32 lower-case hex digits; the digest starts anew. */
   public String asHex()
   {
      if (theDigest == null)
         Init();
      StringBuilder hex = new StringBuilder();
      for (byte b : theDigest.digest())
         hex.append(String.format("%02x", b & 0xff));
      return hex.toString();
   }
}
