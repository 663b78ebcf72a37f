/*
 * Serializable holder for the registration reply: the account and the mobile number. Both are
 * stored as given through plain accessors, with no validation or formatting.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * 注册结果
 */
public class RegisterBean implements Serializable {
    private static final long serialVersionUID = 2842935642692770996L;
    private String account; // 账号
    private String mobile; // 手机号

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
