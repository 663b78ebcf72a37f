// Stand-in for the FastBle library (com.clj.fastble), which is not served: data notified by a
// characteristic, or why the subscription failed.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {
    public abstract void onCharacteristicChanged(byte[] data);

    public abstract void onNotifyFailure(BleException exception);
}
