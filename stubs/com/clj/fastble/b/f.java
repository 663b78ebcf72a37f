// Stand-in for the FastBle library (com.clj.fastble, obfuscated notify callback), which is not
// served: a(data) notified data, a(ex) subscription failed.
package com.clj.fastble.b;

import com.clj.fastble.exception.BleException;

public abstract class f {
    public abstract void a(byte[] data);

    public abstract void a(BleException exception);
}
