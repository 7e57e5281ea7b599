/*
 * Lets bound clients register callbacks and ask for the result of an earlier payment by its
 * reference number. Each payResult call runs the query on a new thread and reduces the reply to a
 * result code and an order number. It then broadcasts both to every registered callback.
 */
package com.pelvera.convergedpay.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.aidl.OrderPayResult;
import com.pelvera.convergedpay.aidl.PayResultCallBack;
import com.pelvera.convergedpay.aidl.PayResultInterface;
import com.pelvera.convergedpay.http.HttpTrades;
import com.pelvera.convergedpay.util.ToastUtil;
import com.lornelix.commons.iso8583.Cup8583Packet;

public class PayResultService extends Service {
	/**
	 * Shared by all binder calls and worker threads; a registration stays until it is unregistered
	 * or the client process dies.
	 */
	private RemoteCallbackList<PayResultCallBack> callbackList = new RemoteCallbackList<PayResultCallBack>();
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.e("PayResultService", "onBind() called");
		return stub;
	}

	PayResultInterface.Stub stub = new PayResultInterface.Stub() {
		@Override
		public void unRegisterListener(PayResultCallBack callBack) throws RemoteException {
			callbackList.unregister(callBack);
		}
		@Override
		public void registerListener(PayResultCallBack callBack) throws RemoteException {
			if (callbackList == null) {
				ToastUtil.show(PayResultService.this, R.string.order_failure);
			} else {
				callbackList.register(callBack);
			}
		}

		@Override
		public void payResult(final String referNum, final String currencyCode) throws RemoteException {
			// Running on a new thread keeps the query off the binder thread; payResult returns
			// before the answer arrives, and only the callbacks receive it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Cup8583Packet result = HttpTrades.wxQueryResult(PayResultService.this, referNum, currencyCode);
					String rspCode = result.getFieldAscValue(39);
					String wxTId = result.getFieldAscValue(62);
					String resultCode = OrderPayResult.PAY_RESULT_FAILUE;
					String orderNo = "";
					// An empty or null field 62 means failure whatever the response code. Example:
					// code "00" with field 62 "ABC" gives success and order "ABC"; code "00" with
					// an empty field 62 gives failure and an empty order.
					if (wxTId == null || "".equals(wxTId)) {
						resultCode = OrderPayResult.PAY_RESULT_FAILUE;
					} else {
						if ("00".equals(rspCode)) {
							resultCode = OrderPayResult.PAY_RESULT_SUCCESS;
							orderNo = result.getFieldAscValue(62);
						} else if("E0".equals(rspCode)){
							// Response code "E0" is passed through to clients as its own result
							// code rather than folded into failure.
							resultCode = "E0";
						} else {
							resultCode = OrderPayResult.PAY_RESULT_FAILUE;
						}
					}
					// Every beginBroadcast must be matched by finishBroadcast, including the early
					// return when nobody is registered.
					// Broadcasts of calls that finish together take turns: the list allows one at a time.
					synchronized (callbackList) {
						final int N = callbackList.beginBroadcast();
						if (N == 0) {
							callbackList.finishBroadcast();
							return;
						}
						try {
							for (int i = 0; i < N; i++) {
								try {
									callbackList.getBroadcastItem(i).result(resultCode, orderNo);
								} catch (RemoteException e) {
									e.printStackTrace();
									// a failed callback does not stop the others
									continue;
								}
							}
						} finally {
							callbackList.finishBroadcast();
						}
					}
				}
			}).start();
		}
	};
}
