/*
 * Runs a local HTTP server for tests on a port the system picks. Each request, on any path, is
 * recorded as one line of method, URI and body. It is then answered as plain UTF-8 text with
 * whatever the given function returns for that line, under the current status.
 */
package com.syranor.EngineV4s;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** A server on 127.0.0.1 that records each request ("METHOD path?query body") and answers from it. */
class TestServer implements AutoCloseable {
	final List<String> requests = new CopyOnWriteArrayList<String>();
	final HttpServer server;
	int status = 200;

	TestServer(Function<String, String> answer) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				in.transferTo(body);
			}
			// For example, a POST to /a?x=1 with body id=7 is recorded as "POST /a?x=1 id=7"; an
			// empty body leaves a trailing space.
			String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body;
			requests.add(request);
			byte[] out = answer.apply(request).getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/plain");
			exchange.sendResponseHeaders(status, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
