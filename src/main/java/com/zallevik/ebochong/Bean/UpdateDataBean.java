/*
 * Serializable holder for an app update check result: version, update flag, change text and
 * download link, filled and read through plain accessors with no validation.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class UpdateDataBean implements Serializable {
	
	private String appVersion;//版本号
    /**
     * A String whose values are not checked or interpreted here.
     */
    private String flagType;//是否更新
    private String updateContent;//更新内容
    private String url;//下载链接
    public String getAppVersion() {
		return appVersion;
	}
	public String getFlagType() {
		return flagType;
	}
	public String getUpdateContent() {
		return updateContent;
	}
	public String getUrl() {
		return url;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public void setFlagType(String flagType) {
		this.flagType = flagType;
	}
	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	
}
