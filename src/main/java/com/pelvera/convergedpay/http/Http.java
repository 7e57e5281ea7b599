/*
 * Each public request builds a query path and hands it, with its id, to get. get checks
 * connectivity, then fetches http_url plus that path on a new thread and parses the body as one
 * JSON object. Results and errors are posted to the main looper, so onFinish and onError run on
 * the UI thread; noNetWork is called directly on the caller's thread before any thread starts.
 */
package com.pelvera.convergedpay.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.pelvera.convergedpay.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 与后台的Http请求：1 检查更新，2 交易列表，3 汇率
 */
public class Http {
	/**
	 * Bound to the main looper; this is the route from worker threads back to the listener.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Each string parameter passes through encode before it is joined into the path.
	 */
	public void updateCheck(Context context, String appName, String version, String sn, HttpCallbackListener listener) {
		get(context, 1, "version?appName=" + encode(appName) + "&version=" + encode(version) + "&sn=" + encode(sn), listener);
	}

	/**
	 * page and perPage are ints and go in unencoded; every string filter is encoded.
	 */
	public void getTradeList(Context context, int page, int perPage, String merId, String termId, String startDate,
			String endDate, String payType, String status, String tranCode, HttpCallbackListener listener) {
		get(context, 2, "trades?page=" + page + "&perPage=" + perPage + "&merId=" + encode(merId) + "&termId=" + encode(termId)
				+ "&startDate=" + encode(startDate) + "&endDate=" + encode(endDate) + "&payType=" + encode(payType)
				+ "&status=" + encode(status) + "&tranCode=" + encode(tranCode), listener);
	}

	public void getRate(Context context, HttpCallbackListener listener) {
		get(context, 3, "rate", listener);
	}

	/**
	 * Null becomes an empty value, so an unset filter sends "key=" instead of failing.
	 */
	private static String encode(String value) {
		try {
			// UnsupportedEncodingException extends IOException; every Java platform supports
			// UTF-8.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Only the active network's connected state is checked; whether the server can be reached
	 * shows up later as a request error.
	 */
	private static boolean isNetWorkConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	private void get(final Context context, final int id, final String path, final HttpCallbackListener listener) {
		if (!isNetWorkConnect(context)) {
			listener.noNetWork(context.getResources().getString(R.string.please_check_network));
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Plain concatenation, so http_url must end where a path such as "rate" can
					// follow directly.
					URL url = new URL(Cup8583PacketUtil.loadRealm(context).getProperty("http_url") + path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					try {
						int code = conn.getResponseCode();
						// Any status other than 200, even another 2xx, reaches onError as "HTTP
						// <code>".
						if (code != HttpURLConnection.HTTP_OK) {
							throw new IOException("HTTP " + code);
						}
						InputStream is = conn.getInputStream();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						int len;
						while ((len = is.read(buf)) != -1) {
							baos.write(buf, 0, len);
						}
						is.close();
						// A body that is not a single JSON object throws here and is reported
						// through onError.
						final JSONObject json = new JSONObject(baos.toString("UTF-8"));
						handler.post(new Runnable() {
							public void run() {
								listener.onFinish(id, json);
							}
						});
					} finally {
						// Runs after success or failure, before the outer catch posts any error.
						conn.disconnect();
					}
				} catch (final Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						public void run() {
							// valueOf turns a null message into the text "null" rather than
							// passing null.
							listener.onError(id, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}).start();
	}
}
