// Stand-in for the FastBle library (com.clj.fastble, obfuscated write callback), which is not
// served: a(current, total, justWrite) written, a(ex) failed.
package com.clj.fastble.b;

import com.clj.fastble.exception.BleException;

public abstract class k {
    public abstract void a(int current, int total, byte[] justWrite);

    public abstract void a(BleException exception);
}
