/*
 * Serializable carrier for the fields of a new-version reply, passed between screens as an intent
 * extra. It only stores strings; comparing versions and downloading are left to its callers.
 */
package com.comm.function;

import java.io.Serializable;

/**
 * 新版本信息（dotype=version），经 intent 附加项 "VersionInfo" 传递。
 */
public class UpdateInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String version;	// 版本号，按浮点数比较
	private String url;	// 安装包地址
	private String remark;	// 更新说明
	private String adate;	// 发布日期

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAdate() {
		return adate;
	}

	public void setAdate(String adate) {
		this.adate = adate;
	}
}
