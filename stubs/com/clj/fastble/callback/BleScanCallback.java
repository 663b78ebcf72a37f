// Stand-in for the FastBle library (com.clj.fastble), which is not served: scan progress. a(dev)
// reports a matching device while scanning, b(dev) every device seen.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public abstract void a(BleDevice bleDevice);

    public void b(BleDevice bleDevice) {
    }

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
