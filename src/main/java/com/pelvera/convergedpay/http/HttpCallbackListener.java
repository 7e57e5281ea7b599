/*
 * id echoes the request id that Http passed; noNetWork receives a localized message.
 */
package com.pelvera.convergedpay.http;

import org.json.JSONObject;

/**
 * Http请求回调，在主线程执行
 */
public interface HttpCallbackListener {

	void onFinish(int id, JSONObject json);

	void onError(int id, String errorMsg);

	void noNetWork(String msg);
}
