/*
 * Robolectric tests of the engine's handle-based HTTP calls on GaJNI, plus GaHTTP.httpProtocol.
 * openHTTP, openHTTP_Wcf and downloadHTTP return an id; addPostDataHTTP adds form fields,
 * requestHTTP starts the request, and updateHTTP reports the state (1 not yet finished, 2
 * finished, 0 for a closed id). getHTTP gives the body only after a success, and closeHTTP
 * releases the id and answers the outcome. Answers arrive on the main looper, so poll idles it. A
 * TestServer on loopback replies "got " plus the request line and body, and tests change its
 * status or close it to force failures.
 */
package com.syranor.EngineV4s;

import static org.junit.Assert.*;

import com.syranor.EngineV4s.utils.GaHTTP;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** GaJNI's HTTP calls over loopj and GaHTTP.httpProtocol against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	/**
	 * Downloads are written under this activity's files directory.
	 */
	GaApp_google activity;
	TestServer server;

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(GaApp_google.class).setup().get();
		server = new TestServer(r -> "got " + r);
	}

	@After
	public void stop() {
		server.close();
	}

	static int poll(int id) throws Exception {
		// MainLooper.until idles the main looper while the state is 1, then the state is read once
		// more so its final value is returned.
		MainLooper.until(10, () -> GaJNI.updateHTTP(id) != 1);
		return GaJNI.updateHTTP(id);
	}

	/** requestSyncHTTP off the main thread, as the engine calls it; how long it blocked. */
	static long sync(int id) throws Exception {
		long t = System.currentTimeMillis();
		// requestSyncHTTP blocks its caller, so it runs on its own thread while this thread keeps
		// idling the main looper until that thread ends.
		Thread caller = new Thread(() -> GaJNI.requestSyncHTTP(id));
		caller.start();
		MainLooper.until(10, () -> !caller.isAlive());
		return System.currentTimeMillis() - t;
	}

	int download(String savePath, String md5) throws Exception {
		// Timeouts are in milliseconds. The download must reach state 2 whether it worked or not;
		// closeHTTP then reports how it went.
		int id = GaJNI.downloadHTTP(server.url("/file"), savePath, md5, 5000);
		assertEquals(2, poll(id));
		return id;
	}

	@Test
	public void formPostPolledUntilDoneAndFailureAnswersNothing() throws Exception {
		int id = GaJNI.openHTTP(server.url("/form"), 5000);
		GaJNI.addPostDataHTTP(id, "a", "1".getBytes());
		GaJNI.addPostDataHTTP(id, "b", "x y&z".getBytes());
		// An opened request already reads as 1 before requestHTTP is called.
		assertEquals(1, GaJNI.updateHTTP(id));
		GaJNI.requestHTTP(id);
		assertNull(GaJNI.getHTTP(id));
		assertEquals(2, poll(id));
		String body = new String(GaJNI.getHTTP(id));
		// Form fields are URL-encoded: "x y&z" becomes "x+y%26z".
		assertTrue(body, body.startsWith("got POST /form ") && body.contains("a=1") && body.contains("b=x+y%26z"));
		// A request that succeeded closes with 1; afterwards the id is unknown.
		assertEquals(1, GaJNI.closeHTTP(id));
		assertEquals(0, GaJNI.updateHTTP(id)); // closed: forgotten
		server.status = 404;
		// Runs twice, first with the server answering 404 and then, after the loop's
		// server.close(), with nothing listening; both end in state 2 with no body and close with
		// 0.
		for (int i = 0; i < 2; i++, server.close()) {
			id = GaJNI.openHTTP(server.url("/form"), 5000);
			GaJNI.requestHTTP(id);
			assertEquals(2, poll(id));
			assertNull(GaJNI.getHTTP(id));
			assertEquals(0, GaJNI.closeHTTP(id));
		}
	}

	@Test
	public void wcfPostsUrlEncodedValuesAsJson() throws Exception {
		// Echoes the Content-Type header list, printed in brackets, followed by the raw request
		// body.
		server.server.createContext("/wcf", ex -> {
			byte[] b = (ex.getRequestHeaders().get("Content-Type") + " "
					+ new String(ex.getRequestBody().readAllBytes())).getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		int id = GaJNI.openHTTP_Wcf(server.url("/wcf"), 5000);
		GaJNI.addPostDataHTTP(id, "k", "a b&c/".getBytes());
		GaJNI.addPostDataHTTP(id, "n", "1".getBytes());
		GaJNI.requestHTTP(id);
		assertEquals(2, poll(id));
		// Each value is URL-encoded first ("a b&c/" becomes "a+b%26c%2F") and then written as a
		// JSON string.
		assertEquals("[application/json] {\"k\":\"a+b%26c%2F\",\"n\":\"1\"}", new String(GaJNI.getHTTP(id)));
		id = GaJNI.openHTTP_Wcf(server.url("/wcf"), 5000); // no fields: an empty object
		GaJNI.requestHTTP(id);
		assertEquals(2, poll(id));
		assertEquals("[application/json] {}", new String(GaJNI.getHTTP(id)));
	}

	@Test
	public void requestsEndOnAnswerOrAfterTheirTimeout() throws Exception {
		int id = GaJNI.openHTTP(server.url("/sync"), 5000);
		assertTrue(sync(id) < 5000);
		assertEquals("got POST /sync ", new String(GaJNI.getHTTP(id)));
		// The socket is never accepted, so the request gets no answer and can only end by its
		// timeout.
		try (ServerSocket mute = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			String url = "http://127.0.0.1:" + mute.getLocalPort() + "/";
			id = GaJNI.openHTTP(url, 500);
			// The synchronous call blocks for at least its 500 ms timeout.
			assertTrue(sync(id) >= 500);
			id = GaJNI.openHTTP(url, 1500);
			long t = System.currentTimeMillis();
			GaJNI.requestHTTP(id);
			assertEquals(2, poll(id));
			// The asynchronous request with a 1500 ms timeout still ends, in state 2 with no body,
			// well under 5 s.
			assertTrue(System.currentTimeMillis() - t < 5000);
			assertNull(GaJNI.getHTTP(id));
		}
	}

	@Test
	public void downloadWritesFileOnlyWhenMd5Fits() throws Exception {
		// The server's reply to a GET of /file with an empty body.
		String data = "got GET /file ";
		File dir = activity.getFilesDir();
		// A matching MD5 writes the file and closes with 1.
		assertEquals(1, GaJNI.closeHTTP(download("dl.bin", GaHTTP.getMD5(data))));
		assertEquals(data, new String(Files.readAllBytes(new File(dir, "dl.bin").toPath())));
		// With an empty MD5 the file is written unchecked, under the name exactly as given.
		assertEquals(1, GaJNI.closeHTTP(download("!full.bin", "")));
		assertEquals(data, new String(Files.readAllBytes(new File(dir, "!full.bin").toPath())));
		// A wrong MD5 closes with -1 and leaves no file.
		assertEquals(-1, GaJNI.closeHTTP(download("bad.bin", GaHTTP.getMD5("other"))));
		assertFalse(new File(dir, "bad.bin").exists());
		// A path into a directory that does not exist closes with -2.
		assertEquals(-2, GaJNI.closeHTTP(download("!no/dir.bin", "")));
		server.status = 404;
		// A 404 download ends with no body and no file, closes with 0, and leaves the id unknown.
		int id = download("gone.bin", "");
		assertNull(GaJNI.getHTTP(id));
		assertEquals(0, GaJNI.closeHTTP(id));
		assertEquals(0, GaJNI.updateHTTP(id));
		assertFalse(new File(dir, "gone.bin").exists());
	}

	@Test
	public void httpProtocolSwapsPlusAndAnswersFalseOnFailure() throws Exception {
		String url = server.url("/p");
		// '+' goes out as '!' (the server saw data=a!b), and the '!' in the reply comes back as
		// '+', so the body reads data=a+b.
		assertEquals("got POST /p data=a+b&encoding_type=1&security_type=1",
				new String(GaHTTP.httpProtocol(url, "a+b".getBytes(), 2000)));
		assertEquals("POST /p data=a!b&encoding_type=1&security_type=1", server.requests.get(0));
		// A malformed URL and a closed server both answer the bytes "FALSE".
		assertEquals("FALSE", new String(GaHTTP.httpProtocol("no url", "x".getBytes(), 2000)));
		server.close();
		assertEquals("FALSE", new String(GaHTTP.httpProtocol(url, "x".getBytes(), 2000)));
	}
}
