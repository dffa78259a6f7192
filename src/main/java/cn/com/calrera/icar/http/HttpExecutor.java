/*
 * Base class for one HTTP request: each execute call runs the wrapped request on a new
 * DefaultHttpClient and hands a 200 body to the subclass's onSuccess, whose value it returns.
 * Other statuses go to onError, which does nothing by default, and execute then returns null. The
 * body is passed through handleHeader for gzip before onSuccess. The stream is closed and the
 * client shut down once execute ends, so onSuccess must read everything it needs before returning.
 */
package cn.com.calrera.icar.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class HttpExecutor<E> {

	HttpRequestBase mRequest;
	/**
	 * Content length of the last 200 response, negative when the server gives none.
	 */
	long mLength;

	public HttpExecutor(HttpRequestBase httpRequestBase) {
		mRequest = httpRequestBase;
	}
	
	public void cancel() {
		// The check avoids aborting a request that is already aborted.
		if (!mRequest.isAborted()) {
			mRequest.abort();
		}
	}

	@SuppressWarnings("resource")
    public E execute() throws IllegalStateException, IOException, Exception {
		InputStream in = null;
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response;
			response = client.execute(mRequest);
			StatusLine statusLine = response.getStatusLine();
			int status = statusLine.getStatusCode();
			if (status == HttpStatus.SC_OK) {
				mLength = response.getEntity().getContentLength();
				Header[] headArray = response.getAllHeaders();
				InputStream content = response.getEntity().getContent();
				in = handleHeader(headArray, content);
				return onSuccess(in);
			} else {
				onError(status);
			}
		} finally {
			// In finally, so it runs even when onSuccess or onError throws.
			client.getConnectionManager().shutdown();
			if (in != null) {
				in.close();
			}
		}
		return null;
	}

	protected void onError(int status) {

	}

	protected abstract E onSuccess(InputStream in);

	protected InputStream handleHeader(Header[] headArray, InputStream in)
			throws IOException {
		// 响应为 gzip 压缩时解压
		for (int i = 0; i < headArray.length; i++) {
			Header header = headArray[i];
			String name = header.getName();
			// Header names are compared case-insensitively, and the loop stops at the first gzip
			// encoding so the stream is wrapped only once.
			if ("Content-Encoding".equalsIgnoreCase(name)) {
				String encoding = header.getValue();
				if ("gzip".equalsIgnoreCase(encoding)) {
				    in = new GZIPInputStream(in);
				    break;
				}
			}
		}
		return in;
	}

	public long getLength() {
		return mLength;
	}
	
	public boolean isCancelled() {
		return mRequest.isAborted();
	}
}
