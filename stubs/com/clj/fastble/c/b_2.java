// Stand-in for the FastBle library (com.clj.fastble, obfuscated scan rule and its builder a_2),
// which is not served. Builder names kept: a(uuids) service UUIDs, a(fuzzy, names) device names,
// a(mac) device MAC, a(autoConnect), a(timeOut) scan time-out, a() build.
package com.clj.fastble.c;

import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.UUID;

public class b_2 {
    private final BleScanRuleConfig config;

    b_2(BleScanRuleConfig config) {
        this.config = config;
    }

    public BleScanRuleConfig getConfig() {
        return config;
    }

    public static class a_2 {
        private final BleScanRuleConfig.Builder builder = new BleScanRuleConfig.Builder();

        public a_2 a(UUID[] uuids) {
            builder.setServiceUuids(uuids);
            return this;
        }

        public a_2 a(boolean fuzzy, String... names) {
            builder.setDeviceName(fuzzy, names);
            return this;
        }

        public a_2 a(String mac) {
            builder.setDeviceMac(mac);
            return this;
        }

        public a_2 a(boolean autoConnect) {
            builder.setAutoConnect(autoConnect);
            return this;
        }

        public a_2 a(long timeOut) {
            builder.setScanTimeOut(timeOut);
            return this;
        }

        public b_2 a() {
            return new b_2(builder.build());
        }
    }
}
