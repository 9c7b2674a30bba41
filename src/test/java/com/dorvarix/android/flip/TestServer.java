package com.dorvarix.android.flip;

import android.content.Context;

import com.dorvarix.server.EzServer;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/** Starts the magazine server's replacement once, on the port the app's URLs name. */
public final class TestServer {
	private static EzServer server;

	public static synchronized EzServer start(Context context) throws IOException {
		if (server == null) {
			server = new EzServer(new File("stubs/server/data"));
			server.start(new URL(context.getString(R.string.get_info)).getPort());
		}
		return server;
	}
}
