/*
 * Exposes a bound service through which clients register callbacks and request an order. Each
 * orderPay call sends the order on a new thread. The reply counts as success only when its
 * response code is "00" and its MAC matches one computed locally. The service then fills an
 * OrderPayResult from the reply and broadcasts it to every registered callback. The callback list
 * is shared between binder calls and these worker threads.
 */
package com.pelvera.convergedpay.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.aidl.OrderPayCallBack;
import com.pelvera.convergedpay.aidl.OrderPayInterface;
import com.pelvera.convergedpay.aidl.OrderPayResult;
import com.pelvera.convergedpay.http.HttpTrades;
import com.pelvera.convergedpay.http.TraceNoUtil;
import com.pelvera.convergedpay.util.DateUtil;
import com.pelvera.convergedpay.util.ToastUtil;
import com.lornelix.commons.iso8583.Cup8583Packet;

public class OrderPayService extends Service {
	private static final String TAG = "OrderPayService";
	/**
	 * RemoteCallbackList keys callbacks by their binder and drops those whose process dies, so a
	 * crashed client is skipped at broadcast time.
	 */
	private RemoteCallbackList<OrderPayCallBack> callbackList = new RemoteCallbackList<OrderPayCallBack>();
	

	@Override
	public IBinder onBind(Intent intent) {
		Log.e(TAG, "onBind() called");
		return stub;
	}

	OrderPayInterface.Stub stub = new OrderPayInterface.Stub() {

		@Override
		public void orderPay(final double payAmount, final String currencyCode) throws RemoteException {//下单
			
			// The network exchange runs off the binder thread, so orderPay returns at once and the
			// outcome reaches clients only through the callbacks.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// String.valueOf formats the amount as Java prints a double: 10 becomes "10.0"
					// and 12.5 stays "12.5".
					Cup8583Packet packet = HttpTrades.wxOrder(OrderPayService.this, String.valueOf(payAmount), currencyCode);
					String responseCode = packet.getFieldAscValue(39);
					OrderPayResult result = new OrderPayResult();
					if ("00".equals(responseCode)) {
						try {
							String serverMac = packet.getFieldAscValue(64);
							// A success code alone is not enough: the MAC in field 64 must equal
							// one computed locally over the packet, and any exception in this
							// block gives failure.
							String localMac = TraceNoUtil.getMac(OrderPayService.this, packet);
							boolean isEqual = TraceNoUtil.valuesEqual(serverMac, localMac);
							if (isEqual) {
								System.out.println("==下单成功");
								result.setResultCode(OrderPayResult.PAY_RESULT_SUCCESS);
								result.setResultUrl(packet.getFieldAscValue(62));
								result.setReferNum(packet.getFieldAscValue(37));
								String payDate = "";
								// An empty field 13 leaves the pay date as an empty string instead
								// of converting it.
								if (!"".equals(packet.getFieldAscValue(13))) {
									payDate = DateUtil.getStringToDate(packet.getFieldAscValue(13));
								}
								result.setPayDate(payDate);
								
							} else
								result.setResultCode(OrderPayResult.PAY_RESULT_FAILUE);
						} catch (Exception e) {
							result.setResultCode(OrderPayResult.PAY_RESULT_FAILUE);
						}
					} else{
						result.setResultCode(OrderPayResult.PAY_RESULT_FAILUE);
					}
					// Every beginBroadcast must be matched by finishBroadcast, including the early
					// return when nobody is registered, or the next broadcast fails.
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
									callbackList.getBroadcastItem(i).result(result);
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

		@Override
		public void registerListener(OrderPayCallBack callBack) throws RemoteException {
			if (callbackList == null) {
				ToastUtil.show(OrderPayService.this, R.string.order_failure);
			} else {
				callbackList.register(callBack);
			}
		}

		@Override
		public void unRegisterListener(OrderPayCallBack callBack) throws RemoteException {
			callbackList.unregister(callBack);
		}
	};
}
