// Stand-in for the FastBle library (com.clj.fastble), which is not served: why a Bluetooth
// operation failed.
package com.clj.fastble.exception;

import java.io.Serializable;

public class BleException implements Serializable {
    public static final int ERROR_CODE_GATT = 101;
    public static final int ERROR_CODE_OTHER = 102;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "'}";
    }
}
