package cn.com.calrera.icar.http;

import static org.junit.Assert.*;

import cn.com.calrera.icar.AppTest;
import cn.com.calrera.icar.CarApp;
import cn.com.calrera.icar.CommonException;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** HttpImpl against a local server that records the last request: headers, body, proxy, errors. */
public class HttpImplTest extends AppTest {

	HttpServer server;
	String url;
	volatile Headers headers;
	volatile String body;
	volatile URI uri;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			headers = ex.getRequestHeaders();
			uri = ex.getRequestURI();
			body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(uri.getPath().endsWith("missing") ? 404 : 200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void headersAndFormBodyAreSent() throws Exception {
		HttpImpl http = new HttpImpl();
		http.setRequestHeader("X-icar-Client-Version", "9.9");
		Response r = http.post(url + "post", new PostParameter[] {
				new PostParameter("name", "深圳 南山&1"), new PostParameter("page", "0") });
		assertTrue(r.asJSONObject().getBoolean("ok"));
		assertEquals("name=%E6%B7%B1%E5%9C%B3+%E5%8D%97%E5%B1%B1%261&page=0", body);
		assertEquals("application/x-www-form-urlencoded", headers.getFirst("Content-Type"));
		assertEquals("9.9", headers.getFirst("X-icar-Client-Version"));
		http.get(url + "later");
		assertEquals("9.9", headers.getFirst("X-icar-Client-Version"));
	}

	@Test(expected = CommonException.class)
	public void non200AnswerThrows() throws Exception {
		new HttpImpl().get(url + "missing");
	}

	@Test
	public void refusedConnectionThrowsAfterTheRetries() {
		CarApp.setRetryCount(2);
		CarApp.setRetryIntervalMillis(200);
		long start = System.currentTimeMillis();
		try {
			new HttpImpl().get("http://127.0.0.1:1/");
			fail();
		} catch (CommonException e) {
			assertTrue(System.currentTimeMillis() - start >= 400);
		}
	}

	@Test
	public void proxyGetsTheRequestAndCredentials() throws Exception {
		CarApp.setProxyHost("127.0.0.1");
		CarApp.setProxyPort(server.getAddress().getPort());
		CarApp.setProxyAuthUser("u");
		CarApp.setProxyAuthPassword("p");
		new HttpImpl().get("http://api.example:8080/service/x.json");
		assertEquals("http://api.example:8080/service/x.json", uri.toString());
		assertEquals("Basic dTpw", headers.getFirst("Proxy-Authorization"));
	}
}
