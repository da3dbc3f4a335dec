/*
 * Holds one audio story entry: an id, a name, a url, a date string, a play flag and a total-time
 * string, with plain accessors. The bean is Serializable with a fixed serialVersionUID. It also
 * percent-encodes the file-name part of a url that is passed in.
 */
package com.milavan.entity;

import java.io.Serializable;
import java.net.URLEncoder;

public class ListenStory implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mediaId;
	private String name;
	private String url;
	private String adate;
	private boolean isPlay;
	private String totalTime;

	public int getMediaId() {
		return mediaId;
	}

	public void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAdate() {
		return adate;
	}

	public void setAdate(String adate) {
		this.adate = adate;
	}

	public boolean isPlay() {
		return isPlay;
	}

	public void setPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}

	public String encodeUrl(String url) {
		String str = "";
		if (!("".equals(url)) && (null != url)) {
			int sIdx = url.lastIndexOf("/");
			int eIdx = url.lastIndexOf(".");
			if (eIdx <= sIdx) {
				eIdx = url.length();
			}
			String dir = url.substring(0, sIdx + 1);
			String fileName = url.substring(sIdx + 1, eIdx);
			String ext = url.substring(eIdx);
			// URLEncoder turns spaces into "+", so they are rewritten as "%20" for use in a path.
			str = dir + URLEncoder.encode(fileName).replace("+", "%20") + ext;
		}
		return str;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}
}
