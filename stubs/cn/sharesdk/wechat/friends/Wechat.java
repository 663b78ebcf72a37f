// Stand-in for ShareSDK (cn.sharesdk), which is not served: sharing to WeChat friends.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    @Override
    protected Throwable clientMissing() {
        return new WechatClientNotExistException();
    }
}
