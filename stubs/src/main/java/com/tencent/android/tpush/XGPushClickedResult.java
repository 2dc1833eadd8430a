// Stand-in for Tencent XG push's XGPushClickedResult (passed to XGPushBaseReceiver; nothing here reads it).
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
