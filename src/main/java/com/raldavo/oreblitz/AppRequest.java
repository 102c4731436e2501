package com.raldavo.oreblitz;

/**
 * One pending Facebook app request: a gift of energy or a request for energy from a friend.
 */
public class AppRequest {
	public enum RequestType {
		GIFT,
		REQUEST
	}

	private final String mRequestId;
	private final RequestType mRequestType;
	private final String mSenderUid;
	private final String mSenderName;

	public AppRequest(String pRequestId, RequestType pRequestType, String pSenderUid, String pSenderName) {
		mRequestId = pRequestId;
		mRequestType = pRequestType;
		mSenderUid = pSenderUid;
		mSenderName = pSenderName;
	}

	public String getRequestId() {
		return mRequestId;
	}

	public String getSenderUid() {
		return mSenderUid;
	}

	public String getSenderName() {
		return mSenderName;
	}

	public boolean isGift() {
		return mRequestType == RequestType.GIFT;
	}

	public boolean isRequest() {
		return mRequestType == RequestType.REQUEST;
	}
}
