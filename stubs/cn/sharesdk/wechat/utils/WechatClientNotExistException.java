// Stand-in for ShareSDK (cn.sharesdk), which is not served: reported when the WeChat client is
// not installed.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
