package com.mw.commonutils;

import android.os.Handler;
import android.os.Looper;

import com.mw.secure.S;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.nio.charset.StandardCharsets;

/**
 * A signed HTTP GET on a worker thread. The reply comes back once through the callback, posted to
 * the main thread: bytes when binary is set, text otherwise, or a failure (the HTTP status, or -1
 * when no reply was had). After stopAndCleanup no callback arrives.
 */
public class MWHttpConnection implements Runnable {
	// System properties give the JVM's trust store and proxy settings; gzip replies are unpacked.
	private static final CloseableHttpClient client = HttpClients.createSystem();

	public int id;
	public boolean binary = false;
	public int SO_TIMEOUT = 15000;
	public int CONN_TINEOUT = 7000;

	private final String url;
	private final MWHttpCallback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean stopped = false;
	private volatile HttpGet request;

	public MWHttpConnection(String url, MWHttpCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	public void fetch() {
		stopped = false;
		new Thread(this, "MWHttpConnection").start();
	}

	public void stopAndCleanup() {
		stopped = true;
		HttpGet r = request;
		if (r != null) {
			r.abort();
		}
	}

	public void cancel(boolean interrupt) {
		stopAndCleanup();
	}

	public void run() {
		int code = -1;
		String message;
		byte[] data = null;
		try {
			HttpGet get = S.getHttpGet(url);
			get.setConfig(RequestConfig.custom().setConnectTimeout(CONN_TINEOUT)
					.setSocketTimeout(SO_TIMEOUT).build());
			request = get;
			if (stopped) {
				return;
			}
			HttpResponse response = client.execute(get);
			code = response.getStatusLine().getStatusCode();
			message = response.getStatusLine().getReasonPhrase();
			data = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
		} catch (Exception e) {
			code = -1;
			message = e.toString();
		}
		deliver(code, message, data);
	}

	private void deliver(final int code, final String message, final byte[] data) {
		handler.post(new Runnable() {
			public void run() {
				if (stopped) {
					return;
				}
				stopped = true;
				if (code < 200 || code > 299) {
					callback.connectionFailed(MWHttpConnection.this, code, message);
				} else if (binary) {
					callback.connectionSuccessful(MWHttpConnection.this, data, data.length);
				} else {
					callback.connectionSuccessful(MWHttpConnection.this, new String(data, StandardCharsets.UTF_8));
				}
			}
		});
	}
}
