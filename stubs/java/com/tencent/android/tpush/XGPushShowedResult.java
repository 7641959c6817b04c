// Stand-in for the push service client's XGPushShowedResult (com.tencent.android.tpush); this app reads
// nothing from it.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
