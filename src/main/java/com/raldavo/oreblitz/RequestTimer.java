/*
 * Holds one friend's uid and the seconds since something was sent to them; RequestTimerList
 * advances the count each tick and drops the timer at 3600 seconds.
 */
package com.raldavo.oreblitz;

public class RequestTimer 
{
	String mReceiverUid;
	double mTimeSinceSent;
	
	public RequestTimer(String pReceiverUid, double pTimeSinceSent)
	{
		mReceiverUid = pReceiverUid;
		mTimeSinceSent = pTimeSinceSent;
	}
	
	public String getReceiverUid()
	{
		return mReceiverUid;
	}
	
	public double getTimeSinceSent()
	{
		return mTimeSinceSent;
	}
	
	public double increaseTimeSinceSent(double pDeltaTime)
	{
		mTimeSinceSent += pDeltaTime;
		return mTimeSinceSent;
	}
}
