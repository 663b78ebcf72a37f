// Stand-in for the Umeng push SDK (com.umeng.message), which is not served: told the device token
// once registration ends.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
