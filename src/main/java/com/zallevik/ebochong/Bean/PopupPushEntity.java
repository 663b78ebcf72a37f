/*
 * Serializable holder for a home-screen pop-up campaign: id, title, description, image and link
 * addresses, end time and frequency code. Every value is a String stored exactly as set. Nothing
 * here parses the end time or checks the frequency against its listed codes.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * 首页弹窗活动推送
 */
public class PopupPushEntity implements Serializable {
    private static final long serialVersionUID = -3309509826249937229L;
    private String popupId; // 弹窗id
    private String title; // 标题
    private String descriptionStr; // 描述
    private String imgStr; // 图片地址
    private String url; // 活动链接
    private String endTime; // 结束时间
    /**
     * Held as text, so a frequency code is matched as a string, not a number.
     */
    private String frequency; // 弹出频率（2:每天一次 3:不再弹出）

    public String getPopupId() {
        return popupId;
    }

    public void setPopupId(String popupId) {
        this.popupId = popupId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescriptionStr() {
        return descriptionStr;
    }

    public void setDescriptionStr(String descriptionStr) {
        this.descriptionStr = descriptionStr;
    }

    public String getImgStr() {
        return imgStr;
    }

    public void setImgStr(String imgStr) {
        this.imgStr = imgStr;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }
}
