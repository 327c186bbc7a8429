/*
 * Runs a loopback HttpServer for each test and calls RequestExecutor's static request and upload
 * methods against it. The server's handler records the last request's method, URI, X-Test header
 * and body in received, plus its Transfer-Encoding. It answers with "echo:" plus the body, or with
 * a canned reply for /list, /denied and /broken. Each call reports through a Result callback,
 * which await polls while idling the Robolectric main looper. Tests then check both the callback
 * value and what the server saw.
 */
package com.s1.lib.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest {

	private HttpServer server;
	private String base;
	/** what the server last received: "METHOD uri header\nbody" */
	private volatile String received;
	/** the Transfer-Encoding of the last request, null when it had a Content-Length */
	private volatile String transferEncoding;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				try {
					String body = read(ex.getRequestBody());
					// getFirst gives null when X-Test was not sent, so the string then reads
					// "null", as postSendsAForm expects.
					received = ex.getRequestMethod() + " " + ex.getRequestURI() + " "
							+ ex.getRequestHeaders().getFirst("X-Test") + "\n" + body;
					transferEncoding = ex.getRequestHeaders().getFirst("Transfer-Encoding");
					String path = ex.getRequestURI().getPath();
					// Paths other than the three below get 200 and the echoed body.
					int code = 200;
					String reply = "echo:" + body;
					if (path.equals("/list")) {
						// The second entry has no err_detail, and the array sits under "result".
						reply = "{\"result\":[{\"err_code\":1,\"err_detail\":\"a\"},{\"err_code\":2}]}";
					} else if (path.equals("/denied")) {
						code = 401;
						reply = "{\"err_code\":1001,\"err_detail\":\"token expired\"}";
					} else if (path.equals("/broken")) {
						code = 500;
						reply = "oops";
					}
					byte[] out = reply.getBytes("UTF-8");
					// A fixed Content-Length of out.length must be sent before writing the body.
					ex.sendResponseHeaders(code, out.length);
					ex.getResponseBody().write(out);
				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					// Closing in finally ends the exchange even when reading or writing threw, so
					// the client is not left waiting.
					ex.close();
				}
			}
		});
		server.start();
		// The real port is only known from the bound address after binding to port 0.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void getSendsQueryAndHeadersAndHandsBackTheBody() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("sn", "a b");
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("X-Test", "h1");
		Result r = new Result();
		// The query shows the space as '+', so params are form-encoded into the URL.
		RequestExecutor.httpRequest("GET", base + "/q", params, headers, null, r);
		// A GET sends no body, so the echo is just the prefix.
		assertEquals("echo:", r.await());
		assertEquals("GET /q?sn=a+b h1\n", received);
	}

	@Test
	public void postSendsAForm() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userid", 42);
		Result r = new Result();
		// This overload takes no header map, so X-Test arrives absent; the Integer param is sent
		// as its decimal text in the form body.
		RequestExecutor.httpRequest("POST", base + "/bind", params, null, r);
		assertEquals("echo:userid=42", r.await());
		assertEquals("POST /bind null\nuserid=42", received);
	}

	@Test
	public void uploadSendsTextFieldsAndTheFileAsPartF() throws Exception {
		File f = tempFile("upload", ".txt", "FILEDATA");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("f", f.getAbsolutePath());
		params.put("type", "p_appPic");
		Result r = new Result();
		// The path under "f" becomes a file part named f whose filename is the first argument,
		// while "type" stays a plain text field.
		RequestExecutor.makeUploadFileRequest(f.getName(), base + "/up", params, r);
		String echo = (String) r.await();
		assertTrue(echo, echo.contains("name=\"type\"") && echo.contains("p_appPic"));
		assertTrue(echo, echo.contains("name=\"f\"; filename=\"" + f.getName() + "\"")
				&& echo.contains("FILEDATA"));
	}

	/** A video is streamed in chunks, so a large file is never held in memory whole. */
	@Test
	public void videoUploadStreamsTheFile() throws Exception {
		File f = tempFile("video", ".mp4", "VIDEODATA");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("f", f.getAbsolutePath());
		Result r = new Result();
		RequestExecutor.makeUploadVideoFileRequest(f.getName(), base + "/video", params, r);
		String echo = (String) r.await();
		assertTrue(echo, echo.contains("VIDEODATA"));
		// Chunked transfer means the request carried no Content-Length.
		assertEquals("chunked", transferEncoding);
	}

	/** A reply is parsed by its Type, and every failure comes back as a ServerError. */
	@Test
	public void repliesBecomeObjectsOrServerErrors() throws Exception {
		Type listType = new TypeToken<List<ServerError>>() {
		}.getType();
		Result r = new Result();
		// The Type argument decides what the reply is parsed into; here the array under "result"
		// becomes a List with two ServerError entries.
		RequestExecutor.httpRequest("GET", base + "/list", null, listType, r);
		List<?> list = (List<?>) r.await();
		assertEquals(2, ((ServerError) list.get(1)).err_code);

		r = new Result();
		RequestExecutor.httpRequest("GET", base + "/denied", null, null, r);
		ServerError se = (ServerError) r.await();
		// onSuccess and onFail both store into value, so only this flag tells them apart.
		assertTrue("a failure goes to onFail", r.failed);
		assertEquals(1001, se.err_code);
		assertEquals("token expired", se.err_detail);

		r = new Result();
		RequestExecutor.httpRequest("GET", base + "/broken", null, null, r);
		se = (ServerError) r.await();
		// A non-JSON error reply becomes a ServerError with the HTTP status as err_code and the
		// raw body as err_detail.
		assertEquals(500, se.err_code);
		assertEquals("oops", se.err_detail);

		int port = server.getAddress().getPort();
		// With the server stopped, nothing listens on the port, so the next request cannot
		// connect.
		server.stop(0);
		r = new Result();
		RequestExecutor.httpRequest("GET", "http://127.0.0.1:" + port + "/gone", null, null, r);
		// assertSame requires the very IO_ERROR instance, not an equal copy.
		assertSame(ResponseWrapper.IO_ERROR, r.await());
	}

	private static File tempFile(String prefix, String suffix, String text) throws Exception {
		File f = File.createTempFile(prefix, suffix);
		FileOutputStream fo = new FileOutputStream(f);
		fo.write(text.getBytes("UTF-8"));
		fo.close();
		return f;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		// Reads until end of stream and decodes the whole body as UTF-8.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	/** Collects the one callback; a failure is recorded as the ServerError itself. */
	private static class Result implements RequestCallback {
		volatile Object value;
		/**
		 * Set last by both callbacks, so await sees value and failed already stored.
		 */
		volatile boolean done;
		volatile boolean failed;

		@Override
		public void onSuccess(Object object) {
			value = object;
			done = true;
		}

		@Override
		public void onFail(ServerError error) {
			value = error;
			failed = true;
			done = true;
		}

		Object await() throws InterruptedException {
			// Waits at most 30 seconds for a callback.
			long end = System.currentTimeMillis() + 30000;
			while (!done && System.currentTimeMillis() < end) {
				// Runs tasks queued on the Robolectric main looper so a callback posted there can
				// fire; the sleep keeps the loop from spinning.
				ShadowLooper.idleMainLooper();
				Thread.sleep(10);
			}
			// Fails with "no callback" when the deadline passed first.
			assertTrue("no callback", done);
			return value;
		}
	}
}
