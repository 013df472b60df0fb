package com.eltetro.android.siji.model;

/**
 * The newest driver app version on the server.
 */
public class VersionModel {
	private String Version = "";
	private String Message = "";	// 更新说明
	private String Necessary = "";	// "0"：非强制更新
	private String Url = "";	// 下载地址

	public String getVersion() {
		return Version;
	}
	public void setVersion(String version) {
		Version = version;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	/**
	 * Only "0" is named as a non-forced update; the default "" is a different value from "0".
	 */
	public String getNecessary() {
		return Necessary;
	}
	public void setNecessary(String necessary) {
		Necessary = necessary;
	}
	public String getUrl() {
		return Url;
	}
	public void setUrl(String url) {
		Url = url;
	}
}
