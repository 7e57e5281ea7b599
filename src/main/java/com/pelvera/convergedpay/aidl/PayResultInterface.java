/*
 * Binder interface for asking about a payment by reference number and currency code, and for
 * adding or removing PayResultCallBack listeners. The Proxy writes the token and arguments under
 * one of three codes, and the service's Stub reads them back in the same order in onTransact
 * before calling its own payResult, registerListener or unRegisterListener. payResult returns
 * nothing, so any answer goes out through a registered callback.
 */
package com.pelvera.convergedpay.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 提供支付结果查询接口，结果通过PayResultCallBack回调；
 *
 */
public interface PayResultInterface extends IInterface{
	
	abstract class Stub extends Binder implements PayResultInterface {
		/**
		 * Written by each Proxy call and checked on arrival; a mismatch makes enforceInterface
		 * throw SecurityException.
		 */
		private static final String DESCRIPTOR = "com.pelvera.convergedpay.aidl.PayResultInterface";
		
		/**
		 * Client and service must number these three codes the same way.
		 */
		static final int TRANSACTION_payResult = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_unRegisterListener = IBinder.FIRST_CALL_TRANSACTION + 2;
		
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}
		
		public static PayResultInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// If the binder lives in this process, the local implementation is returned and no
			// parcelling happens.
			if (iin != null && iin instanceof PayResultInterface) {
				return (PayResultInterface) iin;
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
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_payResult:
				data.enforceInterface(DESCRIPTOR);
				// The reference number is read before the currency code, matching the Proxy's
				// order.
				String referNum =data.readString();
				String currencyCode =data.readString();
				payResult(referNum,currencyCode);
				reply.writeNoException();
				return true;
			case TRANSACTION_registerListener:
				data.enforceInterface(DESCRIPTOR);
				// Remote callers get a fresh Proxy per transaction, so the same listener can be
				// recognised only through asBinder().
				registerListener(PayResultCallBack.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_unRegisterListener:
				data.enforceInterface(DESCRIPTOR);
				unRegisterListener(PayResultCallBack.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy  implements PayResultInterface{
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
			public void payResult(String referNum,String currencyCode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null string is written as null and read back as null.
					_data.writeString(referNum);
					_data.writeString(currencyCode);
					// Blocks until the service replies, because flags are 0.
					mRemote.transact(TRANSACTION_payResult, _data, _reply, 0);
					// Propagates an exception written by the service.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void registerListener(PayResultCallBack callBack) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder.
					_data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
					mRemote.transact(TRANSACTION_registerListener, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unRegisterListener(PayResultCallBack callBack) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
					mRemote.transact(TRANSACTION_unRegisterListener, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
	/**
	 * payResult  查询支付结果
	 * 
	 * referNum 参考号
	 * currencyCode 币种代码
	 */
		void payResult(String referNum,String currencyCode) throws RemoteException;
		void registerListener(PayResultCallBack callBack) throws RemoteException;
		void unRegisterListener(PayResultCallBack callBack) throws RemoteException;
}
