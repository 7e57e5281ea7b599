package com.pelvera.convergedpay.model;

/**
 * 版本检查结果
 */
public class VersionInfo {
	// "0"表示无需升级
	private String upgrade;
	// 安装包下载地址
	private String url;
	// 安装包校验值
	private String hash;

	public String getUpgrade() {
		return upgrade;
	}

	public void setUpgrade(String upgrade) {
		this.upgrade = upgrade;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}
}
