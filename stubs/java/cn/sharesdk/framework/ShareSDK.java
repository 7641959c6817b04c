// Stand-in for the sharing SDK's ShareSDK (cn.sharesdk.framework), written from this app's calls.
// Its only platform is Android's own share chooser (Platform), which needs no set-up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Does nothing in this stub, while ShareSDK's own initSDK sets the SDK up.
	 */
	public static void initSDK(Context context) {
	}
}
