package com.raldavo.oreblitz;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Mends two faults of loopj 1.4.4 that lose answers in the host (robolectric.properties): a client's parallel requests
 * share one HttpContext, where httpclient keeps each request's connection ("Connection has been shut down"), and the
 * main looper's handler holds the response handler only weakly, so a GC before the looper runs drops the answer.
 */
@Implements(AsyncHttpClient.class)
public class ShadowAsyncHttpClient {
	private static final List<ResponseHandlerInterface> sHandlers = Collections.synchronizedList(new ArrayList<ResponseHandlerInterface>());

	@RealObject
	private AsyncHttpClient mClient;

	@Implementation
	protected RequestHandle sendRequest(DefaultHttpClient pClient, HttpContext pContext, HttpUriRequest pRequest, String pContentType,
			ResponseHandlerInterface pHandler, Context pAndroidContext) {
		sHandlers.add(pHandler);
		return reflector(Sender.class, mClient).sendRequest(pClient, new BasicHttpContext(pContext), pRequest, pContentType, pHandler, pAndroidContext);
	}

	/** Forgets the previous game's response handlers. */
	public static void reset() {
		sHandlers.clear();
	}

	@ForType(AsyncHttpClient.class)
	interface Sender {
		@Direct
		RequestHandle sendRequest(DefaultHttpClient pClient, HttpContext pContext, HttpUriRequest pRequest, String pContentType,
				ResponseHandlerInterface pHandler, Context pAndroidContext);
	}
}
