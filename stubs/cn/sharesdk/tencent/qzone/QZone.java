// Stand-in for ShareSDK (cn.sharesdk), which is not served: sharing to QZone.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    @Override
    protected Throwable clientMissing() {
        return new IllegalStateException("QQ client is not installed");
    }
}
