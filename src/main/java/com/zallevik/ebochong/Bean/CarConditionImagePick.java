/*
 * Serializable state for one image entry: whether it has an image, whether its upload succeeded,
 * its URL, its position index and a default image value.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class CarConditionImagePick implements Serializable {

	/**
	 * The defaults describe an empty entry: no image, not uploaded, null URL, index and default
	 * image 0. The Boolean setters accept null, which would throw if a caller unboxes the getter
	 * result.
	 */
	private Boolean uploadSuccess = false;
	private Boolean hasImage = false;
	private String url = null;
	private int index = 0;
	private int defaultImage = 0;

	public int getDefaultImage() {
		return defaultImage;
	}
	public Boolean getHasImage() {
		return hasImage;
	}
	public int getIndex() {
		return index;
	}
	public Boolean getUploadSuccess() {
		return uploadSuccess;
	}
	public String getUrl() {
		return url;
	}
	public void setDefaultImage(int defaultImage) {
		this.defaultImage = defaultImage;
	}
	public void setHasImage(Boolean hasImage) {
		this.hasImage = hasImage;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setUploadSuccess(Boolean uploadSuccess) {
		this.uploadSuccess = uploadSuccess;
	}
	public void setUrl(String url) {
		this.url = url;
	}

}
