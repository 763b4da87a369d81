/*
 * Holds the version reply from the server: version name, description, the forced value and the
 * download URL, plus an error message. Each is set separately by whichever code parses the reply.
 */
package com.zenvotec.passenger.common.util;

/**
 * 服务器返回的版本信息
 */
public class UpdataInfo {

	private String errMsg;
	private String versionName;
	private String description;
	private int forced;
	private String url;

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getForced() {
		return forced;
	}

	public void setForced(int forced) {
		this.forced = forced;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
