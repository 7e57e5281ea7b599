/*
 * Binder interface for placing an order by amount and currency code, and for adding or removing
 * result callbacks. Clients wrap the service binder with Stub.asInterface and call the Proxy,
 * which parcels the token and arguments under one of three transaction codes. The service's Stub
 * subclass gets them in onTransact, verifies the token, reads the arguments in the same order and
 * calls its own orderPay, registerListener or unRegisterListener. orderPay returns nothing;
 * results arrive later through an OrderPayCallBack.
 */
package com.pelvera.convergedpay.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 提供下单接口，结果通过OrderPayCallBack回调；
 *
 */
public interface OrderPayInterface extends IInterface{
	
	abstract class Stub extends Binder implements OrderPayInterface {
		/**
		 * Token that every Proxy call writes and enforceInterface checks; both processes must use
		 * the same string.
		 */
		private static final String DESCRIPTOR = "com.pelvera.convergedpay.aidl.OrderPayInterface";
		
		/**
		 * Codes are positional from FIRST_CALL_TRANSACTION, so renumbering breaks clients built
		 * against the old values.
		 */
		static final int TRANSACTION_orderPay = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_unRegisterListener = IBinder.FIRST_CALL_TRANSACTION + 2;
		
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}
		
		public static OrderPayInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof OrderPayInterface) {
				return (OrderPayInterface) iin;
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
			case TRANSACTION_orderPay:
				data.enforceInterface(DESCRIPTOR);
				// Parcels carry no field names: the amount and then the currency must match the
				// Proxy's write order.
				double payAmount =data.readDouble();
				String currencyCode =data.readString();
				orderPay(payAmount,currencyCode);
				reply.writeNoException();
				return true;
			case TRANSACTION_registerListener:
				data.enforceInterface(DESCRIPTOR);
				// For a remote caller each transaction builds a new Proxy, so a registered
				// listener and the one later removed match only by asBinder(); a null binder gives
				// null.
				registerListener(OrderPayCallBack.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_unRegisterListener:
				data.enforceInterface(DESCRIPTOR);
				unRegisterListener(OrderPayCallBack.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			// Codes not handled above fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy  implements OrderPayInterface{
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
			public void orderPay(double payAmount,String currencyCode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeDouble(payAmount);
					_data.writeString(currencyCode);
					// Flags 0 makes this a two-way call, so the thread waits for the service's
					// reply.
					mRemote.transact(TRANSACTION_orderPay, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Both pooled parcels are recycled whether or not the call succeeds.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void registerListener(OrderPayCallBack callBack) throws RemoteException {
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
			public void unRegisterListener(OrderPayCallBack callBack) throws RemoteException {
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
	 * orderPay  下单
	 * 
	 * payAmount 金额
	 * currencyCode 币种代码
	 */
		void orderPay(double payAmount,String currencyCode) throws RemoteException;
		void registerListener(OrderPayCallBack callBack) throws RemoteException;
		void unRegisterListener(OrderPayCallBack callBack) throws RemoteException;
}
