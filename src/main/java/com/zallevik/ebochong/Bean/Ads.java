/*
 * Serializable holder for one banner or carousel entry: its preview image address, click-through
 * address, title and creation time. Each value is stored as a String through plain getters and
 * setters, with no checks or conversion.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * 广告/轮播图
 */
public class Ads implements Serializable {
    private static final long serialVersionUID = -3678992669676275805L;
    private String preImg; // 预览图片地址
    private String url; // 点击跳转地址
    private String title; // 标题
    private String createDate; // 创建时间（毫秒数）

    public String getPreImg() {
        return preImg;
    }

    public void setPreImg(String preImg) {
        this.preImg = preImg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
