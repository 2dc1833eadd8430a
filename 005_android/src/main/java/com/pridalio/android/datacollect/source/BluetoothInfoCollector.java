package com.pridalio.android.datacollect.source;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.pridalio.android.bluetooth.BluetoothInfo;
import com.pridalio.android.util.PermissionUtil;

import java.util.Set;

/**
 * Collects information about the paired Bluetooth devices.
 */
class BluetoothInfoCollector implements BluetoothInfoSource {

    private static final char FIELD_SEPARATOR = ',';
    private static final char ITEM_SEPARATOR = '|';
    private static final char ENTRY_SEPARATOR = '|';

    /**
     * Either permission is enough: BLUETOOTH on older releases, BLUETOOTH_CONNECT on Android 12
     * and later.
     */
    @SuppressLint("MissingPermission") // Already check BLUETOOTH or BLUETOOTH_CONNECT has permission.
    @Override
    public Object getInfo(@NonNull Context context) {
        boolean hasPermission = PermissionUtil.hasPermission(context, "android.permission.BLUETOOTH")
                || PermissionUtil.hasPermission(context, "android.permission.BLUETOOTH_CONNECT");
        if (!hasPermission) {
            return null;
        }

        if (!BluetoothInfo.isEnabled()) { // Bluetooth is not enabled.
            return null;
        }

        Set<BluetoothInfo.BondedDevice> pairedDevices = BluetoothInfo.getBondedDevices();
        // Returns null rather than an empty string when no devices are paired.
        if (pairedDevices == null || pairedDevices.isEmpty()) {
            return null;
        }

        return format(pairedDevices);
    }

    @RequiresPermission(anyOf = {"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_CONNECT"})
    @NonNull
    private Object format(@NonNull Set<BluetoothInfo.BondedDevice> pairedDevices) {
        StringBuilder sb = new StringBuilder();
        // Each device becomes "name,address,type,bondState,class" followed by '|'. For example,
        // two devices give "n1,a1,t1,b1,c1|n2,a2,t2,b2,c2".
        for (BluetoothInfo.BondedDevice device : pairedDevices) {
            String deviceName = device.getName();
            if (deviceName != null) { // Avoid NPE
                // Commas in the name are replaced so they cannot split fields. A null name is
                // appended as the text "null".
                deviceName = deviceName.replace(FIELD_SEPARATOR, ITEM_SEPARATOR);
            }

            sb.append(deviceName).append(FIELD_SEPARATOR);
            sb.append(device.getAddress()).append(FIELD_SEPARATOR);
            sb.append(device.getType()).append(FIELD_SEPARATOR);
            sb.append(device.getBondState()).append(FIELD_SEPARATOR);
            sb.append(device.getDeviceClass()).append(ENTRY_SEPARATOR);
        }

        // Removes last entry separator.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

}
