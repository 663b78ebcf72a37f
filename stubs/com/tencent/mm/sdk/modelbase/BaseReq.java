// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which is not served: a request sent to
// the WeChat client.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
