package stubs.server;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the SDKs' collectors and config servers, which can't be had here: a small HTTP
 * server on loopback (okhttp's mockwebserver). It keeps every request body that it receives under
 * the request's path, and answers a GET with what it holds for that path: a body put there (a
 * config file, say), else 404. A POST or PUT is answered with what is held for its path, else
 * an empty 200; the push SDK's register (/register), else with a client id that it makes. The
 * app's settings point the SDKs' hosts at {@link #url()}.
 */
public final class StubServer extends Dispatcher {

	private final MockWebServer server = new MockWebServer();
	private final Map<String, String> held = new ConcurrentHashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final Map<String, List<RecordedRequest>> received = new ConcurrentHashMap<>();

	public StubServer start() throws IOException {
		server.setDispatcher(this);
		server.start(InetAddress.getLoopbackAddress(), 0);
		return this;
	}

	/** The server's base URL, ending with a slash. */
	public String url() {
		return server.url("/").toString();
	}

	/** What a request to this path is answered with from now on. */
	public void put(String path, String body) {
		held.put(path, body);
	}

	/** A file (binary) that a request to this path downloads from now on. */
	public void put(String path, byte[] file) {
		files.put(path, file);
	}

	/** The requests received on this path, oldest first. */
	public List<RecordedRequest> received(String path) {
		List<RecordedRequest> list = received.get(path);
		return list == null ? new ArrayList<RecordedRequest>() : new ArrayList<>(list);
	}

	public void stop() throws IOException {
		server.shutdown();
	}

	@Override
	public MockResponse dispatch(RecordedRequest request) {
		String path = request.getRequestUrl().encodedPath();
		received.computeIfAbsent(path, k -> new ArrayList<>()).add(request);
		if (files.containsKey(path)) {
			return new MockResponse().setBody(new okio.Buffer().write(files.get(path)));
		}
		String body = held.get(path);
		if (body != null) {
			return new MockResponse().setBody(body);
		}
		if ("/register".equals(path)) {
			return new MockResponse().setBody("{\"client_id\":\"" + UUID.randomUUID() + "\"}");
		}
		boolean read = "GET".equals(request.getMethod()) || "HEAD".equals(request.getMethod());
		return new MockResponse().setResponseCode(read ? 404 : 200);
	}
}
