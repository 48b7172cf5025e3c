package com.velsalin;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Starts the stub server once per test JVM and points every outside host that the code names at it,
 * before any app class reads its setting. Each test starts from the server's data files.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		if (server != null) {
			return;
		}
		server = new StubServer(new File("stubs/server/data"));
		String base = "http://127.0.0.1:" + server.start(0);
		System.setProperty("fizy.api.url", base);
		System.setProperty("fizy.web.url", base);
		System.setProperty("fizy.download.url", base);
		System.setProperty("seamless.ads.url", base + "/ads/manifest");
		System.setProperty("seamless.video.url", base + "/video/manifest");
		System.setProperty("seamless.collect.url", base + "/survey");
		System.setProperty("facebook.graph.url", base + "/graph");
	}

	@Before
	public void resetServer() {
		server.reset();
	}
}
