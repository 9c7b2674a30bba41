package com.dorvarix.android.flip.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * An ad as the server describes it: shown when enable is "true", url loaded in a WebView, its design
 * size in pixels, and how long it stays (ms).
 */
@XStreamAlias("ad")
public class Ad {
	private String enable;
	private String url;
	private Integer width;
	private Integer height;
	private Integer displayTime;

	public String getEnable() {
		return enable;
	}

	public String getUrl() {
		return url;
	}

	public Integer getWidth() {
		return width;
	}

	public Integer getHeight() {
		return height;
	}

	public Integer getDisplayTime() {
		return displayTime;
	}
}
