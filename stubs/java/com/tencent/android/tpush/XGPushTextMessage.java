// Stand-in for the push service client's XGPushTextMessage (com.tencent.android.tpush); this app reads
// nothing from it.
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
