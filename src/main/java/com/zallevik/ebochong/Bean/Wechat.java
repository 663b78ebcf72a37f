/*
 * Serializable holder for the WeChat app-pay parameters that the server signs for an order.
 * BalanceRechargeActivity copies appid, partnerid, prepayid, noncestr, timestamp and sign
 * one-to-one into a WeChat PayReq. These values must reach the request unchanged, or the server's
 * signature no longer matches them. paymentNo is not copied into that request.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * 微信支付参数
 */
public class Wechat implements Serializable {
    private static final long serialVersionUID = -608267341754741711L;
    private String appid;
    private String partnerid; // 商户号
    private String prepayid; // 预支付交易会话id
    private String noncestr; // 随机字符串
    private String timestamp; // 时间戳
    private String sign; // 签名
    private String paymentNo; // 支付流水号

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPaymentNo() {
        return paymentNo;
    }

    public void setPaymentNo(String paymentNo) {
        this.paymentNo = paymentNo;
    }
}
