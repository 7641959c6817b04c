// Stand-in for the push service client's XGPushBaseReceiver (com.tencent.android.tpush), written
// from this app's receiver. A clicked notification arrives as a broadcast with ACTION_FEEDBACK,
// carrying the message's custom content (a JSON string) in EXTRA_CUSTOM_CONTENT and the action
// type (a long, 0 for a click) in EXTRA_ACTION_TYPE; a message arrives with ACTION_PUSH_MESSAGE.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_ACTION_TYPE = "action_type";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_FEEDBACK.equals(intent.getAction())) {
			// An int extra counts as well as a long one.
			Object type = intent.getExtras() == null ? null : intent.getExtras().get(EXTRA_ACTION_TYPE);
			long actionType = type instanceof Number ? ((Number) type).longValue() : 0L;
			onNotifactionClickedResult(context, new XGPushClickedResult(
					intent.getStringExtra(EXTRA_CUSTOM_CONTENT), actionType));
		} else if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage());
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);
}
