// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which is not served: the WeChat sign-in
// request.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
