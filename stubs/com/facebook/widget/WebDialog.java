// Stand-in for the Facebook SDK 3.x WebDialog (nothing is shown): sends the dialog's app request or feed post to the Graph stand-in (system property oreblitz.graph) and completes at once on the main looper.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final String mAction;
	private final Session mSession;
	private final Bundle mParameters;
	private final OnCompleteListener mListener;

	private WebDialog(String pAction, Session pSession, Bundle pParameters, OnCompleteListener pListener) {
		mAction = pAction;
		mSession = pSession;
		mParameters = pParameters;
		mListener = pListener;
	}

	/**
	 * show() sends the request on the calling thread and blocks until the reply is read, unlike
	 * the SDK, whose dialog loads the page in a WebView and completes only when the user finishes
	 * or cancels it.
	 */
	public void show() {
		Bundle values = null;
		FacebookException error = null;
		try {
			JSONObject answer = post();
			values = new Bundle();
			if (mAction.equals("feed")) {
				values.putString("post_id", answer.getString("id"));
			} else {
				values.putString("request", answer.getString("request"));
				JSONArray to = answer.getJSONArray("to");
				for (int i = 0; i < to.length(); i++) {
					values.putString("to[" + i + "]", to.getString(i));
				}
			}
		} catch (FacebookException e) {
			values = null;
			error = e;
		} catch (IOException | JSONException e) {
			values = null;
			error = new FacebookException(e.toString());
		}
		final Bundle completeValues = values;
		final FacebookException completeError = error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onComplete(completeValues, completeError);
			}
		});
	}

	// POST <graph>/<action> with the sender's token and the dialog's parameters; Graph errors become FacebookException.
	private JSONObject post() throws IOException, JSONException {
		StringBuilder form = new StringBuilder("access_token=" + URLEncoder.encode(mSession.getAccessToken(), "UTF-8"));
		for (String key : mParameters.keySet()) {
			String value = mParameters.getString(key);
			if (value != null) {
				form.append('&').append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("oreblitz.graph", "https://graph.facebook.com") + "/" + mAction).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		InputStream in = (connection.getResponseCode() < 400) ? connection.getInputStream() : connection.getErrorStream();
		JSONObject answer = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		connection.disconnect();
		if (answer.has("error")) {
			throw new FacebookException(answer.getJSONObject("error").getString("message"));
		}
		return answer;
	}

	public static class BuilderBase<T extends BuilderBase<T>> {
		private final String mAction;
		private final Session mSession;
		private final Bundle mParameters;
		private OnCompleteListener mListener;

		/**
		 * pContext is ignored here, while the SDK builds its dialog window from it.
		 */
		BuilderBase(Context pContext, Session pSession, String pAction, Bundle pParameters) {
			mAction = pAction;
			mSession = pSession;
			mParameters = pParameters;
		}

		@SuppressWarnings("unchecked")
		public T setOnCompleteListener(OnCompleteListener pListener) {
			mListener = pListener;
			return (T) this;
		}

		public WebDialog build() {
			return new WebDialog(mAction, mSession, mParameters, mListener);
		}
	}

	public static class RequestsDialogBuilder extends BuilderBase<RequestsDialogBuilder> {
		public RequestsDialogBuilder(Context pContext, Session pSession, Bundle pParameters) {
			super(pContext, pSession, "apprequests", pParameters);
		}
	}

	public static class FeedDialogBuilder extends BuilderBase<FeedDialogBuilder> {
		public FeedDialogBuilder(Context pContext, Session pSession, Bundle pParameters) {
			super(pContext, pSession, "feed", pParameters);
		}
	}
}
