package cn.com.calrera.icar.http;

import android.util.Base64;
import android.util.Log;

import cn.com.calrera.icar.CarApp;
import cn.com.calrera.icar.CommonException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP client of CalreraApi. It reads CarApp's HTTP settings on every request: timeouts, the
 * retries of a failed connection and the proxy. Any status but 200 throws CommonException at once;
 * a connection that still fails after the retries throws it too.
 */
public class HttpImpl {

	private final Map<String, String> mRequestHeaders = new LinkedHashMap<String, String>();

	/**
	 * Sent on every later request; a second call with the same name replaces the value.
	 */
	public void setRequestHeader(String name, String value) {
		mRequestHeaders.put(name, value);
	}

	public Response get(String url) throws CommonException {
		return request("GET", url, null);
	}

	public Response post(String url, PostParameter[] params) throws CommonException {
		return request("POST", url, encodeParameters(params));
	}

	/**
	 * "name=value" pairs joined by "&", both URL-encoded as UTF-8.
	 */
	public static String encodeParameters(PostParameter[] params) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			if (i > 0)
				buf.append('&');
			buf.append(encode(params[i].name)).append('=').append(encode(params[i].value));
		}
		return buf.toString();
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private Response request(String method, String url, String body) throws CommonException {
		for (int retried = 0;; retried++) {
			try {
				return connect(method, url, body);
			} catch (IOException e) {
				if (retried >= CarApp.getRetryCount())
					throw new CommonException(method + " " + url + " failed: " + e, e);
				Log.w(CarApp.LOG_TAG, method + " " + url + " failed, retrying: " + e);
			}
			try {
				Thread.sleep(CarApp.getRetryIntervalMillis());
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new CommonException(method + " " + url + " interrupted", e);
			}
		}
	}

	private Response connect(String method, String url, String body) throws IOException,
			CommonException {
		String proxyHost = CarApp.getProxyHost();
		boolean useProxy = proxyHost != null && proxyHost.length() > 0;
		Proxy proxy = useProxy ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost,
				CarApp.getProxyPort())) : Proxy.NO_PROXY;
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection(proxy);
		try {
			con.setConnectTimeout(CarApp.getConnectionTimeout());
			con.setReadTimeout(CarApp.getReadTimeout());
			con.setRequestMethod(method);
			for (Map.Entry<String, String> header : mRequestHeaders.entrySet())
				con.setRequestProperty(header.getKey(), header.getValue());
			if (useProxy && CarApp.getProxyAuthUser() != null) {
				String auth = CarApp.getProxyAuthUser() + ":" + CarApp.getProxyAuthPassword();
				con.setRequestProperty("Proxy-Authorization", "Basic "
						+ Base64.encodeToString(auth.getBytes("UTF-8"), Base64.NO_WRAP));
			}
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = con.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = con.getResponseCode();
			if (status != 200)
				throw new CommonException(method + " " + url + " answered " + status + ": "
						+ read(con.getErrorStream()), null);
			return new Response(read(con.getInputStream()));
		} finally {
			con.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null)
			return "";
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] bytes = new byte[4096];
			int n;
			while ((n = in.read(bytes)) != -1)
				buf.write(bytes, 0, n);
			return buf.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
