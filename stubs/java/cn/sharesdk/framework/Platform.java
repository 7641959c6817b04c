// Stand-in for the sharing SDK's Platform (cn.sharesdk.framework), written from this app's calls.
// The one platform here shares plain text through Android's share chooser (ACTION_SEND) and tells
// its listener whether the chooser could be started.
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class Platform {

	/** The action reported to the listener for a share. */
	public static final int ACTION_SHARE = 9;

	private final Context context;
	private PlatformActionListener listener;

	public Platform(Context context) {
		this.context = context;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** The text is sent with the URL appended unless it already holds it. */
	public void share(String title, String text, String url) {
		String body = text == null ? "" : text;
		if (url != null && !"".equals(url) && !body.contains(url)) {
			body = body + " " + url;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
		} catch (RuntimeException e) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, e);
			}
			return;
		}
		// Here onComplete means only that the chooser started, while the sharing SDK reports it
		// once the platform has shared.
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
