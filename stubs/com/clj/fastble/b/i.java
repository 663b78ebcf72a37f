// Stand-in for the FastBle library (com.clj.fastble, obfuscated scan callback), which is not
// served: a(success) scan started, a(dev) matching device, b(dev) any device seen, a(list) scan
// finished.
package com.clj.fastble.b;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class i {
    public abstract void a(boolean success);

    public abstract void a(BleDevice bleDevice);

    public void b(BleDevice bleDevice) {
    }

    public abstract void a(List<BleDevice> scanResultList);
}
