// Stand-in for the push service client's XGPushRegisterResult (com.tencent.android.tpush); this app reads
// nothing from it.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
