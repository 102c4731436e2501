// Stand-in for the Facebook SDK 3.x Session (no login screen): opens at once as the account whose access token the system property oreblitz.facebook.token names; with none set it fails as a cancelled login.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final Activity mActivity;
		final List<String> mPermissions;
		int mRequestCode = 0xface;

		public NewPermissionsRequest(Activity pActivity, List<String> pPermissions) {
			mActivity = pActivity;
			mPermissions = new ArrayList<String>(pPermissions);
		}

		public NewPermissionsRequest setRequestCode(int pRequestCode) {
			mRequestCode = pRequestCode;
			return this;
		}

		/**
		 * The behavior argument is ignored and not stored, unlike the Facebook SDK, where it
		 * selects how the login is shown.
		 */
		public NewPermissionsRequest setLoginBehavior(SessionLoginBehavior pLoginBehavior) {
			return this;
		}
	}

	private static Session sActiveSession;

	private final String mApplicationId;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<String> mPermissions = new ArrayList<String>();
	private SessionState mState = SessionState.CREATED;
	private String mAccessToken;
	private StatusCallback mCallback;
	private NewPermissionsRequest mPendingRequest;

	private Session(Context pContext) {
		String applicationId = null;
		try {
			Bundle metaData = pContext.getPackageManager().getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object id = (metaData == null) ? null : metaData.get("com.facebook.sdk.ApplicationId");
			applicationId = (id instanceof Integer) ? pContext.getString((Integer) id) : (String) id;
		} catch (PackageManager.NameNotFoundException e) {
		}
		mApplicationId = applicationId;
	}

	// The state changes at once; the callback comes later on the main looper, as the SDK posts it.
	public static Session openActiveSession(Activity pActivity, boolean pAllowLoginUI, StatusCallback pCallback) {
		final String token = System.getProperty("oreblitz.facebook.token");
		final boolean hasToken = token != null && token.length() > 0;
		if (!hasToken && !pAllowLoginUI) {
			return null;
		}
		final Session session = new Session(pActivity);
		session.mCallback = pCallback;
		setActiveSession(session);
		if (hasToken) {
			session.mAccessToken = token;
			session.mPermissions.add("basic_info");
			session.changeState(SessionState.OPENED, null);
		} else {
			session.changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("User canceled login"));
		}
		return session;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session pSession) {
		sActiveSession = pSession;
	}

	public String getApplicationId() {
		return mApplicationId;
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	public SessionState getState() {
		return mState;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(mPermissions);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	/**
	 * Only the in-memory token and permissions are cleared, unlike the SDK, which also clears its
	 * cached token.
	 */
	public void closeAndClearTokenInformation() {
		if (mState.isClosed()) {
			return;
		}
		mAccessToken = null;
		mPermissions.clear();
		mPendingRequest = null;
		changeState(SessionState.CLOSED, null);
	}

	// No dialog is shown: the grant comes back at once through the activity's onActivityResult, as the SDK's login activity's result does.
	public void requestNewPublishPermissions(final NewPermissionsRequest pRequest) {
		mPendingRequest = pRequest;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(pRequest.mActivity, pRequest.mRequestCode, Activity.RESULT_OK, new Intent());
				} catch (InvocationTargetException e) {
					throw (e.getCause() instanceof RuntimeException) ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	public boolean onActivityResult(Activity pActivity, int pRequestCode, int pResultCode, Intent pData) {
		if (mPendingRequest == null || pRequestCode != mPendingRequest.mRequestCode) {
			return false;
		}
		List<String> permissions = mPendingRequest.mPermissions;
		mPendingRequest = null;
		if (pResultCode == Activity.RESULT_OK) {
			for (String permission : permissions) {
				if (!mPermissions.contains(permission)) {
					mPermissions.add(permission);
				}
			}
			changeState(SessionState.OPENED_TOKEN_UPDATED, null);
		}
		return true;
	}

	private void changeState(final SessionState pState, final Exception pException) {
		mState = pState;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallback.call(Session.this, pState, pException);
			}
		});
	}
}
