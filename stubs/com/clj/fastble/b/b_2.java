// Stand-in for the FastBle library (com.clj.fastble, obfuscated connection callback), which is not
// served: a() connecting, a(dev, ex) failed, a(dev, gatt, status) connected, a(active, dev, gatt,
// status) disconnected.
package com.clj.fastble.b;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

public abstract class b_2 {
    public abstract void a();

    public abstract void a(BleDevice bleDevice, BleException exception);

    public abstract void a(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void a(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
