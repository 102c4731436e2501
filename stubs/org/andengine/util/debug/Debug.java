// Stand-in for AndEngine's Debug: logs through android.util.Log.
package org.andengine.util.debug;

import android.util.Log;

public class Debug {
	private static final String TAG = "AndEngine";

	public static void d(final String pTag, final String pMessage) {
		// Always logs; AndEngine's Debug first checks its settable debug level.
		Log.d(pTag, pMessage);
	}

	public static void e(final Throwable pThrowable) {
		Log.e(TAG, String.valueOf(pThrowable), pThrowable);
	}
}
