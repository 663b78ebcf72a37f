// Stand-in for the FastBle library (com.clj.fastble), which is not served: a Bluetooth LE device
// seen by a scan, with its advertised name.
package com.clj.fastble.data;

public class BleDevice {
    private final String name;

    public BleDevice(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
