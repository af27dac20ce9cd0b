package com.mw.commonutils;

import android.os.Handler;
import android.os.Looper;

import com.mw.secure.S;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * A signed HTTP GET on a worker thread. The reply comes back once through the callback, posted to
 * the main thread: bytes when binary is set, text otherwise, or a failure (the HTTP status, or -1
 * when no reply was had). After stopAndCleanup no callback arrives.
 */
public class MWHttpConnection implements Runnable {
	public int id;
	public boolean binary = false;
	public int readTimeout = 15000;
	public int connectTimeout = 7000;

	private final String url;
	private final MWHttpCallback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean stopped = false;
	private volatile HttpURLConnection request;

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
		HttpURLConnection r = request;
		if (r != null) {
			r.disconnect();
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
			// The signed request's headers go out on the JVM's own connection (its trust store and
			// host look-up); a gzip reply is unpacked.
			HttpGet get = S.getHttpGet(url);
			HttpURLConnection con = (HttpURLConnection) new URL(get.getURI().toString()).openConnection();
			for (Header h : get.getAllHeaders()) {
				con.setRequestProperty(h.getName(), h.getValue());
			}
			con.setConnectTimeout(connectTimeout);
			con.setReadTimeout(readTimeout);
			request = con;
			if (stopped) {
				return;
			}
			code = con.getResponseCode();
			message = con.getResponseMessage();
			InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				try {
					if ("gzip".equalsIgnoreCase(con.getContentEncoding())) {
						in = new GZIPInputStream(in);
					}
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			}
			data = out.toByteArray();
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
