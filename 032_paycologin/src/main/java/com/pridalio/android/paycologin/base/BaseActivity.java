package com.pridalio.android.paycologin.base;

import android.app.Activity;

import com.pridalio.android.paycologin.util.NetworkStateUtils;

/**
 * Base of the SDK's screens: a plain Activity (its permission request codes do not fit in the
 * 16 bits that a FragmentActivity allows), with the network-state helpers its subclasses use.
 */
public class BaseActivity extends Activity {

    public boolean isDataConnected() {
        return NetworkStateUtils.isDataConnected(this);
    }

    public void showMsgNetworkAvailableOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NetworkStateUtils.showMsgNetworkAvailable(BaseActivity.this);
            }
        });
    }
}
