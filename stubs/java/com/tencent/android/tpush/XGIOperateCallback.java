// Stand-in for the push service client's XGIOperateCallback (com.tencent.android.tpush), written
// from this app's calls: the answer to XGPushManager.registerPush.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	/** data is the device token (a String). */
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
