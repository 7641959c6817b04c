// Stand-in for the push service client's XGPushClickedResult (com.tencent.android.tpush), written
// from this app's receiver: the clicked notification's custom content and action type.
package com.tencent.android.tpush;

public class XGPushClickedResult {

	private final String customContent;
	private final long actionType;

	public XGPushClickedResult(String customContent, long actionType) {
		this.customContent = customContent;
		this.actionType = actionType;
	}

	/** The message's custom key-values as a JSON string. */
	public String getCustomContent() {
		return customContent;
	}

	/** 0 when the notification was clicked. */
	public long getActionType() {
		return actionType;
	}
}
