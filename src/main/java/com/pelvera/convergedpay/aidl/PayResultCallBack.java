/*
 * Delivers a payment result code and order number between processes over Binder. Stub is the
 * receiving side: onTransact checks the interface token, reads the two strings and calls the
 * abstract result. Proxy is the calling side: it writes the token and the same two strings in the
 * same order, then calls transact. asInterface hands back the local object when the binder lives
 * in the same process and wraps a remote binder in a Proxy otherwise.
 */
package com.pelvera.convergedpay.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 提供支付结果回调；
 *
 */
public interface PayResultCallBack extends IInterface{
	
	abstract class Stub extends Binder implements PayResultCallBack {
		/**
		 * Both sides must use this exact token. writeInterfaceToken in the proxy and
		 * enforceInterface in onTransact compare it, and a mismatch makes enforceInterface throw a
		 * SecurityException.
		 */
		private static final String DESCRIPTOR = "com.pelvera.convergedpay.aidl.PayResultCallBack";
		
		static final int TRANSACTION_result = IBinder.FIRST_CALL_TRANSACTION + 0;
		
		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// finds it when caller and callee share a process.
			attachInterface(this, DESCRIPTOR);
		}
		
		public static PayResultCallBack asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof PayResultCallBack) {
				return (PayResultCallBack) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query, letting a client confirm which interface
			// the binder implements.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_result:
				data.enforceInterface(DESCRIPTOR);
				String resultCode =data.readString();
				String orderNo =data.readString();
				result(resultCode,orderNo);
				reply.writeNoException();
				return true;
			}
			// Codes other than the two handled fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy  implements PayResultCallBack{
			private IBinder mRemote;
			Proxy(IBinder remote){
				this.mRemote = remote;
			}
			@Override
			public IBinder asBinder() {
				return mRemote;
			}
			
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
	
			@Override
			public void result(String resultCode,String orderNo) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(resultCode);
					_data.writeString(orderNo);
					// Flags 0 makes this a blocking call that waits for the remote side.
					// readException then rethrows any exception the remote side wrote into the
					// reply.
					mRemote.transact(TRANSACTION_result, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Parcels come from a pool, so both are returned in finally even when transact
					// throws.
					_reply.recycle();
					_data.recycle();
				}
				
			}
		}
	}
	/**
	 * result  返回支付结果
	 * 
	 * resultCode 支付结果 0000 成功 1111 失败
	 * orderNo 订单号
	 */
		void result(String resultCode,String orderNo) throws RemoteException;
}
