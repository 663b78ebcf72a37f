// Stand-in for the Tencent MTA analytics SDK (com.tencent.stat, obfuscated config class), which
// is not served: a(true) turns on debug logging of the page and event records.
package com.tencent.stat;

public class d {
    static boolean debug;

    public static void a(boolean debugEnable) {
        debug = debugEnable;
    }
}
