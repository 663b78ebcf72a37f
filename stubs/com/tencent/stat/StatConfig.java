// Stand-in for the Tencent MTA analytics SDK's configuration class (com.tencent.stat.StatConfig),
// which is not served: setDebugEnable(true) turns on debug logging of the page and event records.
package com.tencent.stat;

public class StatConfig {
    static boolean debug;

    public static void setDebugEnable(boolean debugEnable) {
        debug = debugEnable;
    }
}
