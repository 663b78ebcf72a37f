/*
 * Serializable holder for one push message: its text and its creation time. The creation time is
 * kept as a String of milliseconds, and nothing here converts it to a number.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * 推送消息
 */
public class PushMessage implements Serializable {
    private static final long serialVersionUID = -1606980785996273302L;
    private String text; // 消息内容
    private String createDate; // 创建时间（毫秒数）

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
