// Stand-in for the FastBle library (com.clj.fastble), which is not served. The car's Bluetooth key
// is a device, and this is a phone with Bluetooth on but no car in range: a scan starts, finds no
// device and finishes with an empty list once the scan rule's time-out has passed; connecting
// fails, and writes and notifications fail as nothing is connected. Callbacks arrive through the
// main looper.
package com.clj.fastble;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;

public class BleManager {
    private static final BleManager instance = new BleManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Application context;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private boolean logEnabled;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;
    private Runnable pendingScanEnd;

    public static BleManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.context = application;
    }

    public BleManager enableLog(boolean enable) {
        this.logEnabled = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        this.reConnectCount = count;
        this.reConnectInterval = interval;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        this.connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        this.operateTimeout = timeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        this.scanRule = config;
    }

    public void scan(final BleScanCallback callback) {
        if (pendingScanEnd != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onScanStarted(false);
                }
            });
            return;
        }
        pendingScanEnd = new Runnable() {
            @Override
            public void run() {
                pendingScanEnd = null;
                callback.onScanFinished(new ArrayList<BleDevice>());
            }
        };
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onScanStarted(true);
            }
        });
        mainHandler.postDelayed(pendingScanEnd, scanRule.getScanTimeOut());
    }

    /** The scan ends now, still without devices. */
    public void cancelScan() {
        if (pendingScanEnd != null) {
            mainHandler.removeCallbacks(pendingScanEnd);
            mainHandler.post(pendingScanEnd);
        }
    }

    /** No device is ever connected here. */
    public void disconnectAllDevice() {
    }

    /** The device was never connected here. */
    public void disconnect(BleDevice device) {
    }

    public void connect(final BleDevice device, final BleGattCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStartConnect();
                callback.onConnectFail(device, new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! "));
            }
        });
    }

    public void write(BleDevice device, String serviceUuid, String writeUuid, byte[] data, final BleWriteCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!"));
            }
        });
    }

    public void notify(BleDevice device, String serviceUuid, String notifyUuid, final BleNotifyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!"));
            }
        });
    }
}
