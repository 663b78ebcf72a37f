// Stand-in for the bank's WeChat-pay helper callback (wx.pay.net.callback), which is not served:
// the outcome of a pay request.
package wx.pay.net.callback;

import java.util.Map;

public interface WxPayCallback {
    void onSuccess(Map<String, String> result);

    void onFailure(String message);
}
