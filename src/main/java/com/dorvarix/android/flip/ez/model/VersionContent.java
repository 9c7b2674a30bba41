package com.dorvarix.android.flip.ez.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Answer of get_version: forceUdpate "true" means this version must be updated, message says why.
 */
@XStreamAlias("version")
public class VersionContent {
	private String forceUdpate;
	private String message;

	public String getForceUdpate() {
		return forceUdpate;
	}

	public String getMessage() {
		return message;
	}
}
