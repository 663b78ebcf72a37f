// Stand-in for ShareSDK (cn.sharesdk), which is not served: sharing to WeChat Moments.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    @Override
    protected Throwable clientMissing() {
        return new WechatClientNotExistException();
    }
}
