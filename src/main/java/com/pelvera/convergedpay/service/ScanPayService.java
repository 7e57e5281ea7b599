/*
 * Handles a scan payment for bound clients: each payResult call sends the amount and scanned code
 * on a new thread. If that reply's response code is "00", a follow-up query runs by reference
 * number. Success needs "00" from both exchanges. The result code, order number, reference number
 * and pay date are then broadcast to every registered callback.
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
import com.pelvera.convergedpay.aidl.ScanPayCallBack;
import com.pelvera.convergedpay.aidl.ScanPayInterface;
import com.pelvera.convergedpay.http.HttpTrades;
import com.pelvera.convergedpay.util.DateUtil;
import com.pelvera.convergedpay.util.ToastUtil;
import com.lornelix.commons.iso8583.Cup8583Packet;

public class ScanPayService extends Service {
	private static final String TAG = "ScanPayService";
	private RemoteCallbackList<ScanPayCallBack> callbackList = new RemoteCallbackList<ScanPayCallBack>();
	
	
	/**
	 * Returned by onBind, so every bound client calls into this same stub and shares one callback
	 * list.
	 */
	ScanPayInterface.Stub stub = new ScanPayInterface.Stub() {
		@Override
		public void unRegisterListener(ScanPayCallBack callBack) throws RemoteException {
			callbackList.unregister(callBack);
		}
		@Override
		public void registerListener(ScanPayCallBack callBack) throws RemoteException {
			if(callbackList==null){
				ToastUtil.show(ScanPayService.this, R.string.order_failure);
			}else{
				callbackList.register(callBack);
			}
		}
		
		@Override
		public void payResult(final double payAmount, final String licenseCode, final String currencyCode) throws RemoteException {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The amount is formatted with String.valueOf, so 10 is sent as "10.0".
					Cup8583Packet scanRsp = HttpTrades.wxScan(ScanPayService.this,String.valueOf(payAmount),licenseCode, currencyCode);
					String rspCode = scanRsp.getFieldAscValue(39);

					// The reference number and pay date come from the scan reply and are sent to
					// callbacks even when the payment fails.
					String referNum = scanRsp.getFieldAscValue(37);
					String resultCode = OrderPayResult.PAY_RESULT_FAILUE;
					String orderNo = "";
					String payDate = "";
					if (!"".equals(scanRsp.getFieldAscValue(13))) {
						payDate = DateUtil.getStringToDate(scanRsp.getFieldAscValue(13));
					}
					
					if ("00".equals(rspCode)) {
						// The follow-up query uses the scan reply's reference number; when the
						// scan code is not "00", it is never sent.
						Cup8583Packet queryRsp = HttpTrades.wxQueryResult2(ScanPayService.this,referNum,currencyCode);
						String responseCode = queryRsp.getFieldAscValue(39);
						if("00".equals(responseCode)){
							resultCode = OrderPayResult.PAY_RESULT_SUCCESS;
							// The order number is read from field 62 of the scan reply, not the
							// query reply.
							orderNo = scanRsp.getFieldAscValue(62);
						}else{
							resultCode = OrderPayResult.PAY_RESULT_FAILUE;
						}
					} else{
						resultCode = OrderPayResult.PAY_RESULT_FAILUE;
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
									callbackList.getBroadcastItem(i).result(resultCode, orderNo, referNum, payDate);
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

	@Override
	public IBinder onBind(Intent intent) {
		Log.e(TAG, "onBind() called");
		return stub;
	}
}
