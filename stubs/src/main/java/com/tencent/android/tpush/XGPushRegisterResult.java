// Stand-in for Tencent XG push's XGPushRegisterResult (passed to XGPushBaseReceiver; nothing here reads it).
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
