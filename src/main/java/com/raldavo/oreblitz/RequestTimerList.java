/*
 * Tracks, per friend uid, how long ago this player sent them an energy request or a gift. It runs
 * itself as a TimerTask on its own Timer, started in the constructor, and calls update every
 * second. Each update adds the elapsed wall time to every timer and drops those that reach 3600
 * seconds. Adding a timer also posts the send to the game server, and requestRequestTimerList
 * replaces both lists with the server's copy. The synchronized methods share one lock with that
 * reply handler, and mTimersChanged records changes so hasTimersChanged can report them once.
 */
package com.raldavo.oreblitz;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.andengine.util.debug.Debug;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestTimerList extends TimerTask {
	/**
	 * Posts run asynchronously; replies arrive on the handler callbacks, not on the caller's
	 * stack.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
    Vector<RequestTimer> mTimerOfRequests;
    Vector<RequestTimer> mTimerOfGifts;
    OnlinePlayer mPlayer;
    Timer mTimer;
    Date mBeginDate;
    /**
     * Wall clock in seconds at the last tick; update measures each delta from here and then moves
     * it forward.
     */
    double mBeginTime;
    boolean mTimersChanged;
   
    public RequestTimerList(OnlinePlayer pPlayer) 
    {
    	mBeginDate = new Date();
    	mTimerOfRequests = new Vector<RequestTimer>();
    	mTimerOfGifts = new Vector<RequestTimer>();
    	mPlayer = pPlayer;
    	mBeginTime = (double)mBeginDate.getTime() / 1000;
    	
    	mTimer = new Timer("CounterUpdate");
    	// Ticks start at once with no delay, every 1000 ms, on the Timer's own thread.
    	mTimer.schedule(this, 0, 1000);
    }

    synchronized void update()
    {
    	double currentTime = (double)System.currentTimeMillis() / 1000;
    	// The delta is the time since the previous tick, not since construction, because
    	// mBeginTime is reset at the end; e.g. ticks at 100.0 s and 101.2 s add 1.2 to every
    	// timer.
    	double delta_time = currentTime - mBeginTime;
    	for (int iter = 0; iter < mTimerOfGifts.size(); iter++)
    	{
    		RequestTimer my_timer = mTimerOfGifts.elementAt(iter);
    		double new_time =  my_timer.increaseTimeSinceSent(delta_time);
    		
    		if (new_time >= 3600)
    		{
    			// Stepping iter back after the removal stops the element that slid into this index
    			// from being skipped.
    			mTimerOfGifts.remove(iter);
    			iter--;
    			mTimersChanged = true;
    		}
    	}
    	
    	for (int iter = 0; iter < mTimerOfRequests.size(); iter++)
    	{
    		RequestTimer my_timer = mTimerOfRequests.elementAt(iter);
    		double new_time =  my_timer.increaseTimeSinceSent(delta_time);
    		
    		if (new_time >= 3600)
    		{
    			mTimerOfRequests.remove(iter);
    			iter--;
    			mTimersChanged = true;
    		}
    	}
    	
    	mBeginTime = currentTime;
    }
    
    /**
     * Joins the request uids into a bracketed, comma-separated list; e.g. uids 12 and 34 give
     * "[12, 34]". With no request timers it returns null rather than "[]".
     */
    public synchronized String getExcludeUidRequestList()
    {
    	String retval;
    	
    	if (mTimerOfRequests.size() <= 0)
    		retval = null;
    	else
	    {
	    	retval = "[";
	    	int count = mTimerOfRequests.size();
	    	for (int iter = 0; iter < count; iter++)
	    	{
	    		RequestTimer my_timer = mTimerOfRequests.elementAt(iter);
	    		retval = retval + my_timer.getReceiverUid();
	    		
	    		if (iter == count - 1)
	    			retval = retval + "]";
	    		else
	    			retval = retval + ", ";
	    	}
	    }
    	
    	return retval;
    }
    
    public synchronized boolean hasRequestTimerForUid(String inuid)
    {   	
    	int timerSize = mTimerOfRequests.size();
    	for (int iter = 0; iter < timerSize; iter++)
    	{
    		RequestTimer my_timer = mTimerOfRequests.elementAt(iter);
    		// Exact string match on the uid; inuid must be non-null or compareTo throws.
    		if (my_timer.getReceiverUid().compareTo(inuid) == 0)
    		{
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    public synchronized boolean hasGiftTimerForUid(String inuid)
    {   	
    	int timerSize = mTimerOfGifts.size();
    	for (int iter = 0; iter < timerSize; iter++)
    	{
    		RequestTimer my_timer = mTimerOfGifts.elementAt(iter);
    		if (my_timer.getReceiverUid().compareTo(inuid) == 0)
    		{
    			return true;
    		}
    	}
    	
    	return false;
    } 
    
    public void addRequestTimerForUid(String inuid)
    {
    	// Recorded locally before the server post, so hasRequestTimerForUid is true at once,
    	// before any reply.
    	mTimerOfRequests.add(new RequestTimer(inuid, 0.01f));
    	requestSetRequestTimer(inuid);
    	mTimersChanged = true;
    }

    void requestSetRequestTimer(String inuid)
    {
    	RequestParams params = new RequestParams();
		params.put("sender_uid", mPlayer.getUid());
		params.put("receiver_uid", inuid);
		String url;

		// The server base comes from the oreblitz.server system property, falling back to the
		// default shown.
		url = System.getProperty("oreblitz.server", "https://game-server.example") + "/send_request_for_energy.php";
		// The reply is ignored; whatever the post's outcome, the local timer already added stays
		// in place.
		client.post(url, params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String response) {
		        		    	
		    }
		});
    }
    
    public void addGiftTimerForUid(String inuid)
    {
    	mTimerOfGifts.add(new RequestTimer(inuid, 0.01f));
    	requestSetGiftTimer(inuid);
    	mTimersChanged = true;
    }
    
    void requestSetGiftTimer(String inuid)
    {
    	RequestParams params = new RequestParams();
		params.put("sender_uid", mPlayer.getUid());
		params.put("receiver_uid", inuid);
		String url;

		url = System.getProperty("oreblitz.server", "https://game-server.example") + "/send_energy.php";
		client.post(url, params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String response) {
		    	
		    }
		});
    }
    
    /**
     * Reads and clears the flag in one call, so each change is reported to only one caller.
     */
    boolean hasTimersChanged()
    {
    	if (mTimersChanged)
    	{
    		mTimersChanged = false;
    		return true;
    	}
    	
    	return false;
    }
    
    public void requestRequestTimerList()
    {
        // Request list of timers for request_timers
        RequestParams params = new RequestParams();
		params.put("sender_uid", mPlayer.getUid());
		String url;
		
		url = System.getProperty("oreblitz.server", "https://game-server.example") + "/ios_request_timer_list.php";
		
		client.post(url, params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String response) {
		    	// retrieve data
		    	Debug.d("RequestTimerList", response);
		    	
		    	try 
		    	{
					JSONObject myjson = new JSONObject(response);
					// Only a "request_timers" reply replaces the local lists. Any reply that
					// parses still sets the changed flag below.
					// Filled under the lock that update() ticks under on the Timer thread.
					if (myjson.getString("m_type").compareTo("request_timers") == 0)
					synchronized (RequestTimerList.this)
					{
						JSONArray json = myjson.getJSONArray("request_timers");
				    	mTimerOfRequests.removeAllElements();
				    	mTimerOfGifts.removeAllElements();
						
						int jsonArrayLength = json.length();
						for (int iter = 0; iter < jsonArrayLength; iter++)
						{
							JSONObject jsonObject = json.getJSONObject(iter);
							RequestTimer newTimer = new RequestTimer(jsonObject.getString("receiver_uid"), jsonObject.getDouble("time_since_sent"));
							// Entries already at 3600 seconds or more are skipped, the same cutoff
							// update uses.
							if (newTimer.getTimeSinceSent() >= 3600) continue;
								
							// Type 1 goes to the gift list and type 2 to the request list; any
							// other type is dropped.
							if (jsonObject.getInt("request_type") == 1)
							{
								mTimerOfGifts.add(newTimer);
							}
							else if (jsonObject.getInt("request_type") == 2)
							{
								mTimerOfRequests.add(newTimer);
							}
						}

					}
					
					mTimersChanged = true;
		    	}
		    	catch (JSONException e) 
		    	{
					// A missing request_timers array fails before the clear and leaves both lists
					// untouched. A bad entry inside the loop leaves them holding only the entries
					// read so far. In both cases the changed flag is not set.
					e.printStackTrace();
				}
		    }
		});
    }

	/**
	 * Timer thread entry point, called once per second.
	 */
	@Override
	public void run() 
	{
		update();		
	}
}
