/*
 * Carries one user's identity-verification images as a serializable bean: for the ID card front,
 * the driving licence front and the hand-held ID photo it keeps both a URL and a picture string,
 * plus the reason text when the submission was refused.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class IdentityImage implements Serializable {

	/**
	 * Fixed serialization identifier; changing it stops previously serialized instances from being
	 * read back.
	 */
	private static final long serialVersionUID = -8831242710478522884L;

	private String refusedReason;// 拒绝的原因
	/**
	 * Each image has a URL field and a separate picture field; the setters do not keep a pair in
	 * step, so callers update both.
	 */
	private String idCardFrontUrl;// 身份证正面url
	private String idCardFrontPic;// 身份证正面照
	private String driveLicenseUrl;// 驾驶证正面url
	private String driveLicensePic;// 驾驶证正面照
	private String idFaceUrl;// 手持身份证的url
	private String idFacePic;// 手持身份证照片

	public String getDriveLicensePic() {
		return driveLicensePic;
	}

	public String getDriveLicenseUrl() {
		return driveLicenseUrl;
	}

	public String getIdCardFrontPic() {
		return idCardFrontPic;
	}

	public String getIdCardFrontUrl() {
		return idCardFrontUrl;
	}

	public String getIdFacePic() {
		return idFacePic;
	}

	public String getIdFaceUrl() {
		return idFaceUrl;
	}

	public String getRefusedReason() {
		return refusedReason;
	}

	public void setDriveLicensePic(String driveLicensePic) {
		this.driveLicensePic = driveLicensePic;
	}

	public void setDriveLicenseUrl(String driveLicenseUrl) {
		this.driveLicenseUrl = driveLicenseUrl;
	}

	public void setIdCardFrontPic(String idCardFrontPic) {
		this.idCardFrontPic = idCardFrontPic;
	}

	public void setIdCardFrontUrl(String idCardFrontUrl) {
		this.idCardFrontUrl = idCardFrontUrl;
	}

	public void setIdFacePic(String idFacePic) {
		this.idFacePic = idFacePic;
	}

	public void setIdFaceUrl(String idFaceUrl) {
		this.idFaceUrl = idFaceUrl;
	}

	public void setRefusedReason(String refusedReason) {
		this.refusedReason = refusedReason;
	}

}
