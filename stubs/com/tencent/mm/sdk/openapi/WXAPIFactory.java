// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which is not served. A sign-in and
// payment service with no WeChat client present: registering the app succeeds, the client reports
// not installed and unsupported, and every request is refused (sendReq answers false), so no
// payment or sign-in ever completes.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NoClientApi(appId);
    }

    private static final class NoClientApi implements IWXAPI {
        private String appId;

        NoClientApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }
    }
}
