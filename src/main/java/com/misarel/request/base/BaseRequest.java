/*
 * Runs each request in a fixed order. startRequest tells the load observers a load begins and
 * computes the URL and JSON body on the calling thread. A new thread posts them, and the reply is
 * handed back to the main looper. onReply stores the raw text and tells the load observers the
 * load finished. It then passes parseResult's output to handleResult. A null reply becomes a
 * FailSessionException with code -4097; that exception, or one thrown by handleResult, reaches
 * every fail observer.
 */
package com.misarel.request.base;

import android.os.Handler;
import android.os.Looper;

import com.misarel.exception.FailSessionException;
import com.misarel.request.action.OnFailSessionObserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Posts getParams() as JSON to getUrl() off the main thread, then on the main thread tells the
 * load observers, parses the reply and hands it to handleResult; a FailSessionException from there,
 * or a failed connection, goes to the fail observers.
 */
public abstract class BaseRequest<T> {
	public interface LoadObserver {
		void onPreLoadObserver();

		void onLoadFinishObserver();
	}

	/**
	 * Bound to the main looper, so onReply and every observer it calls run on the UI thread,
	 * whatever thread started the request.
	 */
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	private List<LoadObserver> loadObservers = new ArrayList<LoadObserver>();
	private List<OnFailSessionObserver> failObservers = new ArrayList<OnFailSessionObserver>();
	private String rawData = null;

	public void registerLoadObserver(LoadObserver observer) {
		loadObservers.add(observer);
	}

	public void registerFailObserver(OnFailSessionObserver observer) {
		failObservers.add(observer);
	}

	public String getRawData() {
		return rawData;
	}

	protected void startRequest() {
		for (LoadObserver o : loadObservers) {
			o.onPreLoadObserver();
		}
		final String url = getUrl();
		// getUrl and getParams are evaluated here, on the caller's thread, before the worker
		// starts, so subclasses read their fields on that thread.
		final byte[] params = getParams().toString().getBytes();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String data = null;
				try {
					data = post(url, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String reply = data;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onReply(reply);
					}
				});
			}
		}).start();
	}

	private void onReply(String data) {
		// Stored before the observers run, so getRawData inside a finish callback already returns
		// this reply, or null after a failed connection.
		rawData = data;
		for (LoadObserver o : loadObservers) {
			o.onLoadFinishObserver();
		}
		try {
			if (null == data) {
				throw new FailSessionException("网络连接失败", -4097);
			}
			handleResult(parseResult(data));
		} catch (FailSessionException e) {
			for (OnFailSessionObserver o : failObservers) {
				o.onFailSession(e.getMessage(), e.getFailCode());
			}
		}
	}

	private static String post(String url, byte[] params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = conn.getOutputStream();
		out.write(params);
		out.close();
		// For status 400 or above, reads the error stream, so a server's error body still reaches
		// parseResult instead of getInputStream throwing here.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// getErrorStream can return null when there is no body; the loop then reads nothing and
		// post returns an empty string.
		for (int n; null != in && (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		conn.disconnect();
		return bytes.toString("UTF-8");
	}

	protected abstract T parseResult(String srcData);

	protected abstract void handleResult(T result) throws FailSessionException;

	protected abstract String getUrl();

	protected abstract JSONObject getParams();
}
