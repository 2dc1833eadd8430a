/*
 * Reports the state and type of the active network through ConnectivityManager and notifies a
 * listener when connectivity broadcasts arrive. The static methods take any Context, and the
 * instance methods call them with the context given at construction. Constructing an instance
 * registers it as a receiver for CONNECTIVITY_ACTION. Each broadcast is logged, then the current
 * type is read again and handed to the listener. Every query asks ConnectivityManager at call
 * time, and nothing is cached between calls.
 */
package com.pridalio.android.gamebase.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * 네트워크 상태를 조회하고 변경을 알린다.
 */
public class NetworkManager extends BroadcastReceiver {
    // Type
    public static final int TYPE_NOT = -1;
    /**
     * These match ConnectivityManager.TYPE_MOBILE and TYPE_WIFI numerically, but getType maps them
     * explicitly rather than passing the platform value through.
     */
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI = 1;
    /**
     * Any active network that is neither mobile nor Wi-Fi, such as Ethernet or Bluetooth.
     */
    public static final int TYPE_ANY = 2;

    private static final String TAG = NetworkManager.class.getSimpleName();

    private final Context mContext;

    public interface OnChangedStatusListener {
        void onChangedStatus(int type);
    }

    private OnChangedStatusListener mListener;

    /**
     * Constructor.
     *
     * @param context Context
     */
    public NetworkManager(Context context) {
        // Registration happens as soon as an instance is constructed. CONNECTIVITY_ACTION is a
        // sticky broadcast, so onReceive can fire soon after with the state as it stands then.
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mContext = context;
    }

    /**
     * ConnectivityManager.getActiveNetworkInfo().
     *
     * @param context Context
     * @return NetworkInfo
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service yields null info, which every query below treats as no network: false for
        // the boolean checks, TYPE_NOT for getType and null for getTypeName.
        return null == cm ? null : cm.getActiveNetworkInfo();
    }

    /**
     * NetworkInfo.isAvailable().
     *
     * @param context Context
     * @return 사용 가능한지 여부
     */
    public static boolean isAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    /**
     * NetworkInfo.isConnected().
     *
     * @param context Context
     * @return 접속 가능한지 여부
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * NetworkInfo.isConnectedOrConnecting().
     *
     * @param context Context
     * @return 접속 중인지 여부
     */
    public static boolean isActiveConnectedOrConnecting(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Reports the type even when the network is not connected yet, so pair it with isConnected
     * when connectivity matters. Example: an active Wi-Fi network gives 1, an Ethernet network
     * gives 2, and no active network gives -1.
     */
    public static int getType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            }
            return TYPE_ANY;
        }
        return TYPE_NOT;
    }

    /**
     * NetworkInfo.getTypeName().
     *
     * @param context Context
     * @return 네트워크 타입명
     */
    public static String getTypeName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return null == info ? null : info.getTypeName();
    }

    /**
     * NetworkInfo.isAvailable().
     *
     * @return 사용 가능한지 여부
     */
    public boolean isAvailable() {
        return isAvailable(mContext);
    }

    /**
     * NetworkInfo.isConnected().
     *
     * @return 네트워크에 접속 가능한지 여부
     */
    public boolean isConnected() {
        return isConnected(mContext);
    }

    /**
     * NetworkInfo.isConnectedOrConnecting().
     *
     * @return 네트워크에 접속 중인지 여부
     */
    public boolean isActiveConnectedOrConnecting() {
        return isActiveConnectedOrConnecting(mContext);
    }

    public int getType() {
        return getType(mContext);
    }

    /**
     * NetworkInfo.getTypeName().
     *
     * @return 네트워크 타입명
     */
    public String getTypeName() {
        return getTypeName(mContext);
    }

    /**
     * 네트워크 상태 변경 리스너를 위한 설정.
     *
     * @param listener OnChangedStatusListener
     */
    public void setOnChangedNetworkStatusListener(OnChangedStatusListener listener) {
        mListener = listener;
    }

    /**
     * With no listener set, the change is dropped after logging.
     */
    private void onChangedNetworkStatus(int type) {
        if (mListener != null) {
            mListener.onChangedStatus(type);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        debugIntent(intent, TAG);

        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // The type passed on comes from querying the active network now, not from the
            // broadcast's extras.
            onChangedNetworkStatus(getType());
        }
    }

    /**
     * Logs the action, the component and every extra at verbose level for each broadcast received.
     */
    private void debugIntent(Intent intent, String tag) {
        Logger.v(tag, "== Intent debug ==");
        Logger.v(tag, "action: " + intent.getAction());
        Logger.v(tag, "component: " + intent.getComponent());

        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Logger.v(tag, "[" + key + "]: " + extras.get(key));
            }
        } else {
            Logger.v(tag, "no extras");
        }
    }
}
