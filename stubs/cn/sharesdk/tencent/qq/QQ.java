// Stand-in for ShareSDK (cn.sharesdk), which is not served: sharing to QQ friends.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    @Override
    protected Throwable clientMissing() {
        return new IllegalStateException("QQ client is not installed");
    }
}
