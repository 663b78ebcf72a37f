// Stand-in for the FastBle library (com.clj.fastble, obfuscated manager), which is not served.
// Keeps the called names and hands each call to BleManager, the same phone without the car in
// range: n() instance, a(app) init, a(bool) log, a(count, interval) reconnects, a(long) connect
// time-out, a(int) operation time-out, a(rule) scan rule, a(scanCallback) scan, b() cancel scan,
// a() disconnect all, a(dev) disconnect, a(dev, callback) connect, a(dev, svc, chr, data, callback)
// write, a(dev, svc, chr, callback) notify.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothGatt;

import com.clj.fastble.b.b_2;
import com.clj.fastble.b.f;
import com.clj.fastble.b.i;
import com.clj.fastble.b.k;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.List;

public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 n() {
        return instance;
    }

    private BleManager manager() {
        return BleManager.n();
    }

    public void a(Application application) {
        manager().init(application);
    }

    public a_2 a(boolean enableLog) {
        manager().enableLog(enableLog);
        return this;
    }

    public a_2 a(int count, long interval) {
        manager().setReConnectCount(count, interval);
        return this;
    }

    public a_2 a(long connectOverTime) {
        manager().setConnectOverTime(connectOverTime);
        return this;
    }

    public a_2 a(int operateTimeout) {
        manager().a(operateTimeout);
        return this;
    }

    public void a(com.clj.fastble.c.b_2 scanRule) {
        manager().initScanRule(scanRule.getConfig());
    }

    public void a(final i callback) {
        manager().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                callback.a(success);
            }

            @Override
            public void a(BleDevice bleDevice) {
                callback.a(bleDevice);
            }

            @Override
            public void b(BleDevice bleDevice) {
                callback.b(bleDevice);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                callback.a(scanResultList);
            }
        });
    }

    public void b() {
        manager().b();
    }

    public void a() {
        manager().a();
    }

    public void a(BleDevice device) {
        manager().a(device);
    }

    public void a(BleDevice device, final b_2 callback) {
        manager().connect(device, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                callback.a();
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                callback.a(bleDevice, exception);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                callback.a(bleDevice, gatt, status);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                callback.a(isActiveDisConnected, bleDevice, gatt, status);
            }
        });
    }

    public void a(BleDevice device, String serviceUuid, String writeUuid, byte[] data, final k callback) {
        manager().write(device, serviceUuid, writeUuid, data, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                callback.a(current, total, justWrite);
            }

            @Override
            public void onWriteFailure(BleException exception) {
                callback.a(exception);
            }
        });
    }

    public void a(BleDevice device, String serviceUuid, String notifyUuid, final f callback) {
        manager().notify(device, serviceUuid, notifyUuid, new BleNotifyCallback() {
            @Override
            public void onCharacteristicChanged(byte[] data) {
                callback.a(data);
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                callback.a(exception);
            }
        });
    }
}

