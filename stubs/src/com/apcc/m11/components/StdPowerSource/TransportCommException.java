// Stands in for the network shutdown agent's library: the checked exception its transport to
// the management card throws when the card cannot be reached or answers out of protocol.
package com.apcc.m11.components.StdPowerSource;

public class TransportCommException extends Exception
{
   public TransportCommException(String theMessage)
   {
      super(theMessage);
   }

   public TransportCommException(String theMessage, Throwable theCause)
   {
      super(theMessage, theCause);
   }
}
