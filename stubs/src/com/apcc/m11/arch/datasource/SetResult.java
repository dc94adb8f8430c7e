// Stands in for the network shutdown agent's library: the outcome of a set request sent to the
// management card, here the HTTP status the poster got (-1 until known, or when the post failed).
package com.apcc.m11.arch.datasource;

public class SetResult
{
   private volatile int theStatus = -1;

   public int getStatus()
   {
      return theStatus;
   }

   public void setStatus(int theValue)
   {
      theStatus = theValue;
   }
}
