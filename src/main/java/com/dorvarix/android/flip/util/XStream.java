package com.dorvarix.android.flip.util;

/**
 * XStream that lets the app's own model classes through its type security.
 */
public class XStream extends com.thoughtworks.xstream.XStream {

	public XStream() {
		super();
		allowTypesByWildcard(new String[] { "com.dorvarix.android.flip.**" });
	}
}
